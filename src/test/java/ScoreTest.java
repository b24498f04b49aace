import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The score jobs, against the score server stand-in of stubs/, which the game reaches through an HTTP proxy setting.
public class ScoreTest {
    private static final String BOARD =
            "http://www.scores.example/backend/globalhighscore1.asp?game=ArmySniperAcademy&series=N60&top=10";
    private static Process server;
    private static String port;

    @BeforeClass
    public static void startScoreServer() throws Exception {
        // A port is found by binding port 0 and closing it again, so another process could still
        // take it before the server binds it.
        port = String.valueOf(freePort());
        // Runs the server from its source file in the working directory, with its output and
        // errors going to target/score-server.log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", port)
                .redirectErrorStream(true).redirectOutput(new File("target/score-server.log")).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // Polls for up to 300 × 100 ms = 30 s. If the server never accepts a connection, setup
        // still returns and the failure shows in the tests instead.
        for (int i = 0; i < 300 && !answers(port); i++) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopScoreServer() {
        // The submitted scores live only in that process, so they end with it.
        server.destroy();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static boolean answers(String port) {
        // A connection that opens is enough to show the server is bound. It is closed again at
        // once.
        try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String get(String url) throws IOException {
        // No timeouts are set. An HTTP error status makes getInputStream throw, which fails the
        // calling test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static GameScreen screen() {
        // Reads the static field on every call instead of keeping a reference.
        return ShootGameMIDlet.gameScreen;
    }

    // plays a Quick Play round of Rapid Fire with one hit, up to the submit prompt
    private static int playToSubmitPrompt(int army) {
        Phone.startRound(Phone.RAPID_FIRE, Phone.QUICK_PLAY, army);
        int hit = Phone.fireHit();
        Phone.waitForScorecard();
        Phone.press(Phone.FIRE);
        // State 13 is the submit prompt. The returned hit score is the expected total, since the
        // round has exactly one hit.
        assertEquals(13, screen().state);
        return hit;
    }

    private static void waitForBoardRow(String row) throws Exception {
        // Submission happens asynchronously, so this polls for up to 30 s. The final assertion
        // puts the whole board text in its failure message.
        for (int i = 0; i < 300 && !get(BOARD).contains(row); i++) {
            Thread.sleep(100);
        }
        assertTrue(get(BOARD), get(BOARD).contains(row));
    }

    @Test
    public void yesSavesAndSubmitsTheTotalAgainInTheSameRun() throws Exception {
        Phone.toMenu();
        int first = playToSubmitPrompt(0);
        Phone.press(Phone.STAR);
        // Rows read as rank.name,country-score~~. The match starts at '.' because the rank depends
        // on scores that other tests have already put on the board.
        waitForBoardRow(".AB,austria-" + first + "~~");
        Phone.waitFor("the main menu", () -> screen().state == 2 && Phone.display().getCurrent() == screen());
        assertEquals(first, screen().savedScores[0]);
        assertEquals("AB", screen().savedNames[0]);

        int second = playToSubmitPrompt(2);
        // The name is read at the prompt, because the second submit is expected to use the game's
        // current player name and not a fixed one.
        String name = ShootGameMIDlet.gameCanvas.playerName;
        Phone.press(Phone.STAR);
        waitForBoardRow("." + name + ",czech republic-" + second + "~~");
        Phone.waitFor("the main menu", () -> screen().state == 2 && Phone.display().getCurrent() == screen());

        // After the restart, the saved totals are expected highest first. For example, first 40
        // and second 60 give slots 60, 40 and 0.
        Phone.restart();
        assertEquals(Math.max(first, second), screen().savedScores[0]);
        assertEquals(Math.min(first, second), screen().savedScores[1]);
        assertEquals(0, screen().savedScores[2]);
    }

    @Test
    public void noSavesTheTotalWithoutSubmittingIt() throws Exception {
        Phone.toMenu();
        int hit = playToSubmitPrompt(0);
        // A snapshot taken before # is pressed, so that an unchanged board after 20 frames shows
        // nothing was submitted.
        String board = get(BOARD);
        Phone.press(Phone.POUND);
        assertEquals(2, screen().state);
        assertEquals(hit, screen().savedScores[0]);
        Phone.frames(20);
        assertEquals(board, get(BOARD));
    }

    @Test
    public void globalScorecardShowsTheServersTopRows() throws Exception {
        get("http://www.scores.example/backend/scoresubmission.asp?game=ArmySniperAcademy&name=Ann&score=1090"
                + "&series=N60&email=ann%40mail.example&country=u.s.a");
        get("http://www.scores.example/backend/scoresubmission.asp?game=ArmySniperAcademy&name=Bob&score=1080"
                + "&series=N60&email=bob%40mail.example&country=czech%20republic");
        Phone.toMenu();
        // Four presses of DOWN and then FIRE open the menu entry whose first step is state 5.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("the notice", 5, screen().state);
        Phone.press(Phone.POUND);
        assertEquals(2, screen().state);
        Phone.press(Phone.FIRE);
        // # at once after *: the log's lock holds the first fetch back before it opens a connection
        synchronized (Log.entries) {
            Phone.press(Phone.STAR);
            Phone.press(Phone.POUND);
        }
        // The wait passes only if the # pressed under the lock brings the menu back while the
        // first fetch is still blocked.
        Phone.waitFor("back at once", () -> screen().state == 2 && Phone.display().getCurrent() == screen());
        Phone.press(Phone.FIRE, Phone.STAR);
        GlobalScoreCanvas board = GameScreen.popupScreen;
        Phone.waitFor("the rows", () -> board.state > 1);
        String[] rows = (String[]) Phone.field(board, "scoreRows");
        // These two rows lead the board only while every total submitted by the other tests stays
        // below 1080.
        assertEquals("1.Ann,u.s.a-1090", rows[0]);
        assertEquals("2.Bob,czech republic-1080", rows[1]);
        // Phone.lit must find something drawn in the title band and in the rows area.
        assertTrue("the title shows", Phone.lit(0, 20, 240, 15) > 0);
        assertTrue("the rows show", Phone.lit(0, 98, 140, 40) > 0);
        Phone.press(Phone.POUND);
        assertEquals(2, screen().state);
        assertSame(screen(), Phone.display().getCurrent());
    }

    @Test
    public void globalScorecardWithNoServerGoesBackToTheMenu() {
        // Pointing the proxy at port 1 makes the board fetch fail. The finally block restores the
        // real port so later tests still reach the server.
        System.setProperty("http.proxyPort", "1");
        try {
            Phone.toMenu();
            Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.STAR);
            Phone.waitFor("the main menu", () -> screen().state == 2 && Phone.display().getCurrent() == screen());
            Phone.press(Phone.UP);
            // After the four presses of DOWN, UP moving the index from 4 to 3 shows the menu still
            // takes input after the failed fetch.
            assertEquals("the game keeps running", 3, Phone.field(screen(), "menuIndex"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void formAsksForNameAndEmailThenSavesOrCancels() {
        Phone.toMenu();
        ScoreSubmitForm form = ShootGameMIDlet.instance.scoreForm;
        Command ok = (Command) Phone.field(form, "okCommand");
        ((TextField) Phone.field(form, "nameField")).setString("");
        int items = form.size();
        form.commandAction(ok, form);
        // An empty name adds one prompt item to the form and saves nothing.
        assertEquals("asks for both", items + 1, form.size());
        assertEquals(0, screen().savedScores[0]);

        ((TextField) Phone.field(form, "nameField")).setString("Zed");
        ((TextField) Phone.field(form, "emailField")).setString("zed@mail.example");
        // Sets the static score directly, so the form is tested without playing a round.
        ScoreSubmitForm.score = 500;
        form.commandAction(ok, form);
        assertEquals(500, screen().savedScores[0]);
        assertEquals("Zed", screen().savedNames[0]);
        // A valid name and email save the score and leave the MIDlet in state 3 with a scene set.
        assertEquals(3, ShootGameMIDlet.state);
        assertTrue(ShootGameMIDlet.instance.scene != null);

        // Cancel is expected to return to the main menu.
        form.commandAction((Command) Phone.field(form, "cancelCommand"), form);
        Phone.waitFor("the main menu", () -> screen().state == 2 && Phone.display().getCurrent() == screen());
    }
}
