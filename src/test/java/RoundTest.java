/*
 * Plays whole rounds through Phone: it chooses game type, mode, name and army on GameScreen, then
 * aims and fires on ShootGameCanvas. It checks the scores the canvas keeps against the ranked
 * totals that GameScreen shows on the scorecard. Sniper Shot records one score string per shot in
 * airScores, while Rapid Fire keeps one per target in rapidScores, with 0 for a miss. A Tournament
 * runs seven rounds and ends, as Quick Play does, in the submit prompt, state 13. The last test
 * covers the pause key and the pause menu's four items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

public class RoundTest {
    private static GameScreen screen() {
        return ShootGameMIDlet.gameScreen;
    }

    private static ShootGameCanvas canvas() {
        return ShootGameMIDlet.gameCanvas;
    }

    private static int number(String name) {
        return (int) Phone.field(canvas(), name);
    }

    private static boolean flag(String name) {
        return (boolean) Phone.field(canvas(), name);
    }

    /**
     * Joins the first nameLength cells of nameChars, the letters typed so far.
     */
    private static String typedName() {
        String[] letters = (String[]) Phone.field(screen(), "nameChars");
        StringBuffer name = new StringBuffer();
        for (int i = 0; i < (int) Phone.field(screen(), "nameLength"); i++) {
            name.append(letters[i]);
        }
        return name.toString();
    }

    @Test
    public void startGamePicksModeAndGameThenTypesANameAndPicksAnArmy() {
        Phone.toMenu();
        Phone.press(Phone.FIRE);
        // Start Game opens the game-type choice (27), FIRE there opens the mode choice (30), and
        // FIRE there opens the name page (29); DOWN then UP on each checks both values before
        // Sniper Shot and Quick Play are picked.
        assertEquals(27, screen().state);
        Phone.press(Phone.DOWN);
        assertEquals("Rapid Fire", 1, screen().gameType);
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals("Sniper Shot", 0, screen().gameType);
        assertEquals(30, screen().state);
        Phone.press(Phone.DOWN);
        assertEquals("Tournament", 1, screen().mode);
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals("Quick Play", 0, screen().mode);
        assertEquals(29, screen().state);

        // Three DOWNs reach OK, which keeps the page while the name is empty.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("OK without a name", 29, screen().state);
        Phone.press(Phone.UP, Phone.UP, Phone.UP);
        // On the keyboard FIRE types A, RIGHT then FIRE types B, and the key two to the left of B
        // types a space.
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.LEFT, Phone.FIRE);
        assertEquals("AB ", typedName());
        assertTrue("the keyboard's letters show", Phone.lit(0, 165, 240, 30) > 0);
        // DOWN reaches DELETE, which removes the last character, the space.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("DELETE", "AB", typedName());
        Phone.press(Phone.RIGHT);
        // With 2 letters already typed, only 6 of the 8 presses add an N, so the name stops at 8
        // letters.
        for (int i = 0; i < 8; i++) {
            Phone.press(Phone.FIRE);
        }
        assertEquals("at most 8 letters", "ABNNNNNN", typedName());

        Phone.press(Phone.DOWN, Phone.LEFT);
        // LEFT at the first country leaves 0, and 16 RIGHTs stop at 14, the last index.
        assertEquals(0, Phone.field(screen(), "countryIndex"));
        for (int i = 0; i < 16; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(14, Phone.field(screen(), "countryIndex"));
        // LEFT moves to 13, then DOWN and FIRE start the round; 13 gives the army name British and
        // the lower-case country british.
        Phone.press(Phone.LEFT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("loading the round", () -> ShootGameMIDlet.state == 2);
        assertEquals("ABNNNNNN", canvas().playerName);
        assertEquals("British", canvas().countryName);
        assertEquals("british", ShootGameMIDlet.playerCountry);
    }

    @Test
    public void sniperShotMovesTheSightAndScoresTenShotsIntoTheScorecard() {
        Phone.toMenu();
        Phone.startRound(Phone.SNIPER_SHOT, Phone.QUICK_PLAY);
        // roundFont draws here between frames, outside any paint, on the Graphics that TextDrawer
        // picks when none is given.
        Fonts.roundFont.drawText("Final Round", 134, 300, 17);
        int x = number("cursorX");
        // The sight is moved toward cursorX 0: a positive x gives direction -1 and LEFT, and
        // multiplying the change by direction makes a move in the right direction positive.
        int direction = x > 0 ? -1 : 1;
        Phone.hold(direction > 0 ? Phone.RIGHT : Phone.LEFT, 20);
        assertTrue("4/6 move the sight", (number("cursorX") - x) * direction >= 6);
        int y = number("cursorY");
        // Holding UP lowers cursorY, so the sight must rise by at least 10.
        Phone.hold(Phone.UP, 30);
        assertTrue("2/8 move the sight", number("cursorY") <= y - 10);

        // The Vector is read once and grows in place, one score string per shot.
        Vector shots = (Vector) Phone.field(canvas(), "airScores");
        int total = 0;
        for (int shot = 1; shot <= 10; shot++) {
            // FIRE is pressed only once aiming is on and triggerLocked is off.
            Phone.waitFor("the sight", () -> flag("aiming") && !flag("triggerLocked"));
            Phone.press(Phone.FIRE);
            if (shot == 1) {
                Phone.waitFor("the zoomed target", () -> flag("zoomShown"));
            }
            int score = Integer.parseInt((String) shots.elementAt(shot - 1));
            // 109 is the score at the centre, as worked out in FixedPointTest, so every shot here
            // scores from 1 to 109.
            assertTrue("score " + score, score > 0 && score <= 109);
            total += score;
            assertEquals(total, canvas().totalScore);
        }
        Phone.waitForScorecard();
        assertEquals(String.valueOf(total), canvas().roundScores.elementAt(0));
        assertEquals("8 armies and the player", 9, screen().playerEntries.size());
        int[] totals = (int[]) Phone.field(screen(), "sniperTotals");
        int[] order = (int[]) Phone.field(screen(), "sniperOrder");
        int rank = -1;
        // sniperTotals must run from high to low, and sniperOrder maps each rank to an index in
        // playerEntries, whose entry for the player is the name and army, AB,austria.
        for (int i = 0; i < totals.length; i++) {
            assertTrue("ranked by total", i == 0 || totals[i - 1] >= totals[i]);
            if (screen().playerEntries.elementAt(order[i]).equals("AB,austria")) {
                rank = i;
            }
        }
        assertEquals(total, totals[rank]);
        Phone.press(Phone.FIRE);
        assertEquals("Quick Play ends with the submit prompt", 13, screen().state);
    }

    @Test
    public void rapidFireShootsOnlyOverATargetAndScoresHitsAndMisses() {
        Phone.toMenu();
        Phone.startRound(Phone.RAPID_FIRE, Phone.QUICK_PLAY);
        // Waits for a locked trigger with the sight more than 77 pixels to the right of targetX,
        // where FIRE must not count a shot.
        Phone.waitFor("the sight away from the targets", () -> flag("triggerLocked") && 120 + number("cursorX") - Phone.targetX() > 77);
        Phone.press(Phone.FIRE);
        assertEquals("no shot away from the targets", 0, number("shotCount"));
        // fireMiss fires below the centre, and that target's score is 0; the hit that follows is
        // then the whole total.
        assertEquals("Miss", 0, Phone.fireMiss());
        int hit = Phone.fireHit();
        assertTrue("hit " + hit, hit > 0 && hit <= 109);
        assertEquals(hit, canvas().totalScore);
        // waitForScorecard gives the highest targetIndex it saw, 19, so the round had 20 targets.
        assertEquals("20 targets in Quick Play", 19, Phone.waitForScorecard());
        assertEquals(String.valueOf(hit), canvas().roundScores.elementAt(0));
        assertEquals("6 armies and the player", 7, screen().playerEntries.size());
        Phone.press(Phone.FIRE);
        assertEquals(13, screen().state);
    }

    @Test
    public void tournamentPlaysSevenRoundsAndAddsUpTheTotals() {
        Phone.toMenu();
        Phone.startRound(Phone.RAPID_FIRE, Phone.TOURNAMENT);
        int total = 0;
        for (int round = 1; round <= 7; round++) {
            assertEquals(round, canvas().round);
            total += Phone.fireHit();
            // Rounds 1 to 6 have 10 targets and round 7 has 20; each round adds one hit to the
            // running total, which must match the player's ranked total.
            assertEquals(round < 7 ? 9 : 19, Phone.waitForScorecard());
            assertEquals(round, canvas().roundScores.size());
            int[] totals = (int[]) Phone.field(screen(), "rapidTotals");
            int[] order = (int[]) Phone.field(screen(), "rapidOrder");
            int player = 0;
            while (!screen().playerEntries.elementAt(order[player]).equals("AB,austria")) {
                player++;
            }
            assertEquals("after round " + round, total, totals[player]);
            assertEquals("this round's armies and the player", 7, screen().playerEntries.size());
            // gameOver is set only after round 7; before that, FIRE on the scorecard loads the
            // next round.
            assertEquals(round == 7, canvas().gameOver);
            Phone.press(Phone.FIRE);
            if (round < 7) {
                Phone.waitFor("the next round", () -> ShootGameMIDlet.state == 2 && flag("aiming"));
            }
        }
        assertEquals(13, screen().state);
    }

    @Test
    public void pauseAndThePauseMenu() throws InterruptedException {
        Phone.toMenu();
        Phone.startRound(Phone.RAPID_FIRE, Phone.QUICK_PLAY);
        // The shot Player is kept before the pause menu so that its state can be checked after the
        // canvas lets it go.
        Player shot = (Player) Phone.field(canvas(), "shotPlayer");
        Phone.press(Phone.POUND);
        // POUND pauses, so scrollX holds for 10 frames and PAUSE is drawn; POUND again resumes the
        // scrolling.
        int scroll = number("scrollX");
        Phone.frames(10);
        assertEquals("paused", scroll, number("scrollX"));
        assertTrue("PAUSE shows", Phone.lit(0, 152, 240, 16) > 0);
        Phone.press(Phone.POUND);
        Phone.frames(2);
        assertTrue("resumed", number("scrollX") > scroll);

        Phone.press(Phone.STAR);
        // STAR opens the pause menu, state 4, and hands the display back to GameScreen
        // (ShootGameMIDlet.state 1).
        Phone.waitFor("the pause menu", () -> screen().state == 4 && ShootGameMIDlet.state == 1);
        assertEquals("the round's shot sound is let go", Player.CLOSED, shot.getState());
        scroll = number("scrollX");
        // Continue, the first item, returns to the same round, so scrollX moves on from where it
        // stopped.
        Phone.press(Phone.FIRE);
        Phone.waitFor("Continue", () -> ShootGameMIDlet.state == 2);
        Phone.frames(2);
        assertTrue("the same round goes on", number("scrollX") > scroll);

        Phone.press(Phone.STAR);
        Phone.waitFor("the pause menu", () -> screen().state == 4);
        // New Game goes back to the mode choice (30); Quick Play and OK on the name page then
        // start a round with scrollX at 0.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("New Game", 30, screen().state);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("a new round", () -> ShootGameMIDlet.state == 2 && number("scrollX") == 0);

        Phone.press(Phone.STAR);
        Phone.waitFor("the pause menu", () -> screen().state == 4);
        // The third item, Main Menu, returns to state 2.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("Main Menu", 2, screen().state);

        Phone.startRound(Phone.RAPID_FIRE, Phone.QUICK_PLAY);
        Phone.press(Phone.STAR);
        Phone.waitFor("the pause menu", () -> screen().state == 4);
        ShootGameMIDlet game = ShootGameMIDlet.instance;
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        // Exit is pressed with no release and one repaint, because it stops the event thread that
        // Phone.frames waits on.
        Phone.display().keyPressed(Phone.FIRE);
        Phone.display().repaint();
        assertTrue("Exit", Phone.ended(game));
    }
}
