/*
 * Drives the game's menus through Phone, which runs the game headless in MicroEmulator. Each test
 * starts from a phone with an empty record store, presses keys, then reads GameScreen's state
 * numbers and private fields, or counts lit pixels on the screen. The states seen are 0 loading, 1
 * splash, 2 main menu, 22 Instructions, 24 Top Score, 26 About, 27 the game-type choice and 44444
 * when the tries are over. One test reloads BitmapFont through its own class loader to feed it an
 * altered font file in short reads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {
    private static GameScreen screen() {
        return ShootGameMIDlet.gameScreen;
    }

    /**
     * menuIndex is private, so it is read by reflection and unboxed from the Integer that
     * Phone.field returns.
     */
    private static int menuIndex() {
        return (int) Phone.field(screen(), "menuIndex");
    }

    @Test
    public void startShowsLoadingThenSplashThenZoomsIntoTheMenu() {
        Phone.startNew();
        assertEquals(0, screen().state);
        // The first screen must be loading (0); waitFor paints frames until the splash (1) shows,
        // and five more frames show that the splash waits for a key.
        Phone.waitFor("splash", () -> screen().state == 1);
        Phone.frames(5);
        assertEquals(1, screen().state);
        Phone.press(Phone.FIRE);
        Phone.waitFor("main menu", () -> screen().state == 2);
        Phone.waitFor("the zoom's end", () -> (boolean) Phone.field(screen(), "transitionDone"));
    }

    @Test
    public void menuHighlightMovesOverTheSevenItemsAndStopsAtTheEnds() {
        Phone.toMenu();
        // UP on the first item leaves the index at 0, and eight DOWNs from 0 stop at 6, so the
        // seven items run from 0 to 6 with no wrap-around.
        Phone.press(Phone.UP);
        assertEquals(0, menuIndex());
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(2, menuIndex());
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(6, menuIndex());
        // UP from 6 selects item 5, About.
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals("About", 26, screen().state);
        // Phone.lit counts pixels brighter than the grey bars in the band from y 100 to 300, so
        // any drawn text makes it non-zero.
        assertTrue("its text shows", Phone.lit(0, 100, 240, 200) > 0);
        Phone.press(Phone.POUND);
        assertEquals(2, screen().state);
    }

    @Test
    public void instructionsTurnPagesAndGoBack() {
        Phone.toMenu();
        // Item 1 opens Instructions on page 1; DOWN turns the pages up to 2 and no further, and UP
        // turns them back to 1 and no further.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(22, screen().state);
        assertEquals(1, Phone.field(screen(), "pageIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.field(screen(), "pageIndex"));
        Phone.press(Phone.DOWN);
        assertEquals("the last page", 2, Phone.field(screen(), "pageIndex"));
        Phone.press(Phone.UP, Phone.UP);
        assertEquals("the first page", 1, Phone.field(screen(), "pageIndex"));
        Phone.press(Phone.POUND);
        assertEquals(2, screen().state);
        // The menu keeps index 1 after POUND, so the first FIRE reopens Instructions and the
        // second leaves it.
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals("5 goes back too", 2, screen().state);
    }

    @Test
    public void soundItemTogglesItsLabelAndFourSixSetTheVolume() {
        Phone.toMenu();
        // LEFT on item 0 must not touch the volume, which starts at 5.
        Phone.press(Phone.LEFT);
        assertEquals("the volume moves only on the sound item", 5, screen().volumeLevel);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // The array is read once and checked after each toggle, so the label must change in place
        // in that same array.
        String[] items = (String[]) Phone.field(screen(), "mainMenuItems");
        assertEquals("Sound Off", items[2]);
        assertTrue(!screen().soundOn);
        Phone.press(Phone.FIRE);
        assertEquals("Sound On", items[2]);
        assertTrue(screen().soundOn);
        // RIGHT at 5 leaves 5, and seven LEFTs stop at 0, so the volume stays within 0 to 5.
        Phone.press(Phone.RIGHT);
        assertEquals(5, screen().volumeLevel);
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(0, screen().volumeLevel);
        Phone.press(Phone.RIGHT);
        assertEquals(1, screen().volumeLevel);
    }

    @Test
    public void topScoreShowsTheFiveEmptyScoresOfANewPhoneThenATotalOverAHundredWithItsPoint() {
        Phone.toMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(24, screen().state);
        // A new phone lists the names A to E, each with a score of 0.
        for (int i = 0; i < 5; i++) {
            assertEquals(String.valueOf((char) ('A' + i)), screen().savedNames[i]);
            assertEquals(0, screen().savedScores[i]);
        }
        Phone.press(Phone.POUND);
        assertEquals(2, screen().state);

        // as No on the submit prompt saves a Tournament's total of 172.9
        ScoreSubmitForm.score = 1729;
        ShootGameMIDlet.instance.scoreForm.saveGame();
        // The menu still has Top Score selected, so FIRE opens it again with the new best score in
        // the first slot.
        Phone.press(Phone.FIRE);
        assertEquals(24, screen().state);
        assertEquals(1729, screen().savedScores[0]);
        boolean pointApart = false;
        // Looks for a 1-pixel column within 2 of x 0xb9 that is lit in the 18-pixel strip from y
        // 0x74 while both of its neighbours are dark, meaning a point with a gap on each side.
        for (int x = 0xb9 - 2; x <= 0xb9 + 2; x++) {
            pointApart |= Phone.lit(x - 1, 0x74, 1, 18) == 0 && Phone.lit(x, 0x74, 1, 18) > 0
                    && Phone.lit(x + 1, 0x74, 1, 18) == 0;
        }
        assertTrue("the point of 172.9 stands apart from the digits in row 1", pointApart);
    }

    // the menu's font file as a jar's stream may give it, a few bytes a read, with its last glyph, '~', moved to é
    @Test
    public void menuFontLoadsFromShortReadsWithAGlyphPastCode127() throws Exception {
        Phone.toMenu();
        ClassLoader game = MenuTest.class.getClassLoader();
        // A child loader defines its own BitmapFont from the same class bytes, so that class is
        // separate from the one already loaded and its resource lookups through this loader get
        // the altered stream below; every other class is left to the game's loader.
        ClassLoader shortReads = new ClassLoader(game) {
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("BitmapFont")) {
                    return super.loadClass(name, resolve);
                }
                Class<?> font = findLoadedClass(name);
                if (font == null) {
                    byte[] code = bytes(name + ".class");
                    font = defineClass(name, code, 0, code.length);
                }
                return font;
            }

            public InputStream getResourceAsStream(String name) {
                byte[] file = bytes(name);
                // Writes 0xE9, the code of é, over the byte that the note above gives to '~', so
                // the font must record a glyph for a code past 127.
                file[1 + 4 * 94] = (byte) 0xE9;
                return new ByteArrayInputStream(file) {
                    public synchronized int read(byte[] to, int offset, int length) {
                        // Each read hands back at most 16 bytes, so the loader must keep reading
                        // until it has the whole file.
                        return super.read(to, offset, Math.min(length, 16));
                    }
                };
            }

            private byte[] bytes(String name) {
                try (InputStream in = game.getResourceAsStream(name)) {
                    return in.readAllBytes();
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        };
        // load is invoked reflectively because this BitmapFont is not the class the test was
        // compiled against; null is passed as the int[][] argument.
        Object font = shortReads.loadClass("BitmapFont").getMethod("load", String.class, int[][].class)
                .invoke(null, "/n.fnt", null);
        int[][] glyphs = (int[][]) Phone.field(font, "glyphMetrics");
        // glyphMetrics is indexed by character code, so the moved glyph's three values sit at
        // 0xE9.
        assertArrayEquals(new int[] {0xb4, 6, 2}, glyphs[0xE9]);
        assertEquals("the whole glyph image", 192, ((Image[]) Phone.field(font, "images"))[0].getWidth());
    }

    @Test
    public void exitEndsTheGame() throws InterruptedException {
        Phone.toMenu();
        ShootGameMIDlet game = ShootGameMIDlet.instance;
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        // FIRE on Exit is pressed with no release and no frames, because Exit stops the emulator's
        // event thread and Phone.frames would then wait 10 seconds and fail.
        Phone.display().keyPressed(Phone.FIRE);
        assertTrue(Phone.ended(game));
    }

    @Test
    public void sixthStartGameShowsTheTriesAreOverAlsoAfterARestart() {
        Phone.toMenu();
        // restart keeps the record store, so the try count survives it: tries 1 to 5 open the
        // game-type choice (27), the sixth shows 44444, and one more press after the last restart
        // still does.
        for (int tries = 1; tries <= 6; tries++) {
            Phone.press(Phone.FIRE);
            assertEquals(tries, ShootGameMIDlet.instance.tryCounter.count);
            assertEquals("try " + tries, tries <= 5 ? 27 : 44444, screen().state);
            Phone.restart();
            Phone.waitFor("splash", () -> screen().state == 1);
            Phone.press(Phone.FIRE);
            Phone.waitFor("main menu", () -> screen().state == 2);
        }
        Phone.press(Phone.FIRE);
        assertEquals(44444, screen().state);
    }
}
