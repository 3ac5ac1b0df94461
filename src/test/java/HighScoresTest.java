/*
 * Runs the high-score client against loopback HTTP servers and reads its state number after each
 * step: downloading the board, posting a top-five game score through the name form, error states
 * for refused, short and malformed answers, cancelling, and cleaning typed names. Each test starts
 * from the main menu, and the loop is ticked by hand, so a page change shows only after a tick.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HighScoresTest {

    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        // Back is pressed until whatever screen an earlier test left gives way to the main menu.
        while (BowlingCanvas.screen != BowlingCanvas.MAIN_MENU) {
            GameHarness.press(-6);
        }
    }

    /** Ticks the loop until the high-score run leaves the state. */
    private static int waitWhile(int state) throws InterruptedException {
        // Up to 500 × 10 ms = 5 s, ticking so the canvas follows each state; the tick after the
        // loop shows the page of the state reached.
        for (int i = 0; i < 500 && HighScoreClient.getState() == state; i++) {
            Thread.sleep(10);
            GameHarness.ticks(1);
        }
        GameHarness.ticks(1);
        return HighScoreClient.getState();
    }

    /** A server on a free loopback port that answers each path with its text, after a wait. */
    private static String answering(final long wait, final String[] pathsAndAnswers) throws Exception {
        // Port 0 lets the system pick a free port, read back for the returned URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (int i = 0; i < pathsAndAnswers.length; i += 2) {
            final byte[] answer = pathsAndAnswers[i + 1].getBytes("UTF-8");
            server.createContext(pathsAndAnswers[i], new HttpHandler() {
                public void handle(HttpExchange exchange) throws java.io.IOException {
                    try {
                        // The wait holds each request open, long enough for a test to cancel
                        // before the answer.
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                    }
                    exchange.sendResponseHeaders(200, answer.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(answer);
                    out.close();
                }
            });
        }
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void aGamesScoreIsDownloadedAgainstTheBoardAndUploaded() throws Exception {
        String base = "http://127.0.0.1:" + ScoreServer.start(0, "stubs/scoreserver/scores.txt").getAddress().getPort();
        HighScoreClient.downloadUrl = base + "/download";
        HighScoreClient.uploadUrl = base + "/upload";
        HighScoreClient.screens[5] = null;

        GameHarness.choose("High Scores");
        assertEquals(BowlingCanvas.HIGH_SCORES, BowlingCanvas.screen);
        assertSame(HighScoreClient.screens[0], BowlingCanvas.menu);
        GameHarness.choose("Download");
        // Download runs with gameScore -1, so the results page comes without the name form.
        assertEquals(5, waitWhile(1));
        assertSame(HighScoreClient.screens[5], BowlingCanvas.menu);
        assertEquals("Ace", HighScoreClient.names[0]);
        assertEquals(60, HighScoreClient.scores[4]);
        GameHarness.choose("Continue");
        assertEquals(BowlingCanvas.MAIN_MENU, BowlingCanvas.screen);

        GameHarness.choose("Play");
        GameHarness.press('5');
        GameHarness.bowlToGameOver();
        int score = Match.firstPlayer.scoreSheet.rolls[29];
        // Beating the stub board's lowest entry of 60 is what makes the name form appear.
        assertTrue(score > 60);
        // Fire at game over sets this score as gameScore and starts a download with it.
        GameHarness.press('5');
        assertEquals(5, waitWhile(1));
        assertTrue(HighScoreClient.screens[5].message.endsWith("Your score: " + score));
        Display display = Display.getDisplay(Bowling.instance);
        // The form is asked for on the tick that shows the results page; the display is polled for
        // up to 1 s.
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof Form); i++) {
            Thread.sleep(10);
        }
        assertTrue(display.getCurrent() instanceof Form);

        // The loop stands still while the form is shown, and the upload may end meanwhile.
        Bowling.game.onNameEntered("Te st,er");
        // Waits up to 5 s without ticking, then one tick brings the results page.
        for (int i = 0; i < 500 && HighScoreClient.getState() != 5; i++) {
            Thread.sleep(10);
        }
        GameHarness.ticks(1);
        assertSame(HighScoreClient.screens[5], BowlingCanvas.menu);
        int place = 0;
        // The space and comma are dropped, so the score lands under Tester.
        while (!"Tester".equals(HighScoreClient.names[place])) {
            place++;
        }
        assertEquals(score, HighScoreClient.scores[place]);
        for (int i = 1; i < 5; i++) {
            assertTrue(HighScoreClient.scores[i - 1] >= HighScoreClient.scores[i]);
        }

        // The server keeps the board it sent.
        HighScoreClient.names = null;
        // Clearing names first means the check sees only what this download fills in.
        new HighScoreClient().startDownload(-1);
        assertEquals(5, waitWhile(1));
        assertEquals("Tester", HighScoreClient.names[place]);
    }

    @Test
    public void shortAndMalformedAnswersShowTheErrorPage() throws Exception {
        // Besides the upload answer: a one-entry board, a board holding a score that is not a
        // number, and text with no scoreBoard field, each of which must end in state 2.
        String base = answering(0, new String[] { "/short", "&scoreBoard=a,1", "/bad", "&scoreBoard=a,1 b,2 c,x d,4 e,5",
                "/noheader", "<html>no scores here</html>", "/upload", "&output=insert count: 0" });
        String[] paths = { "/short", "/bad", "/noheader" };
        for (int i = 0; i < paths.length; i++) {
            HighScoreClient.downloadUrl = base + paths[i];
            new HighScoreClient().startDownload(-1);
            assertEquals(paths[i], 2, waitWhile(1));
        }
        HighScoreClient.uploadUrl = base + "/upload";
        HighScoreClient.scores = new int[] { 5, 4, 3, 2, 1 };
        new HighScoreClient().startUpload("Name", 3);
        // An upload answered with an insert count of 0 ends in state 4, not on the results.
        assertEquals(4, waitWhile(3));
    }

    @Test
    public void anUploadBelowTheWholeBoardEndsOnTheResultsAndLeavesTheBoard() throws Exception {
        HighScoreClient.uploadUrl = answering(0, new String[] { "/upload", "&output=insert count: 1" }) + "/upload";
        HighScoreClient.scores = new int[] { 5, 4, 3, 2, 1 };
        HighScoreClient.names = new String[] { "a", "b", "c", "d", "e" };
        new HighScoreClient().startUpload("Low", 0);
        // A score of 0 under the whole board still ends on the results, and the board keeps its
        // lowest entry.
        assertEquals(5, waitWhile(3));
        assertEquals(1, HighScoreClient.scores[4]);
        assertEquals("e", HighScoreClient.names[4]);
    }

    @Test
    public void theServerDownShowsTheErrorPageAndCancelGoesBack() throws Exception {
        // Binding and then closing a socket leaves a loopback port with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        HighScoreClient.downloadUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/download";
        closed.close();
        HighScoreClient.screens[5] = null;
        GameHarness.choose("High Scores");
        GameHarness.choose("Download");
        assertEquals(2, waitWhile(1));
        assertSame(HighScoreClient.screens[2], BowlingCanvas.menu);
        // Cancel drops the run to state 0 at once, but each tick follows the state before reading
        // keys, so the page changes one tick later.
        GameHarness.choose("Cancel");
        assertEquals(0, HighScoreClient.getState());
        GameHarness.ticks(1);
        assertSame(HighScoreClient.screens[0], BowlingCanvas.menu);
    }

    @Test
    public void aCancelledDownloadLeavesTheBoardAlone() throws Exception {
        HighScoreClient.downloadUrl = answering(300, new String[] { "/download", "&scoreBoard=a,5 b,4 c,3 d,2 e,1" }) + "/download";
        String[] names = { "Kept", "Kept", "Kept", "Kept", "Kept" };
        HighScoreClient.names = names;
        HighScoreClient client = new HighScoreClient();
        client.startDownload(-1);
        // Cancel comes before the 300 ms answer; the 600 ms sleep lets the answer arrive, and
        // neither the state nor the names array may change.
        client.cancel();
        assertEquals(0, HighScoreClient.getState());
        Thread.sleep(600);
        assertEquals(0, HighScoreClient.getState());
        assertSame(names, HighScoreClient.names);
    }

    @Test
    public void sanitizeNameKeepsWhatNamesMayHold() throws Exception {
        // Commas, underscores, &, =, ?, %, +, # and spaces go; letters and -.! stay; nothing left
        // becomes NoName.
        assertEquals("abcdefghi", HighScoreClient.sanitizeName("a,b_c&d=e?f%g+h#i j"));
        assertEquals("Ab-c.!", HighScoreClient.sanitizeName("Ab-c.!"));
        assertEquals("NoName", HighScoreClient.sanitizeName(""));
        assertEquals("NoName", HighScoreClient.sanitizeName(",_& "));
        // A name of wide letters is cut to at most nine characters so that a board line, the 7
        // characters of a rank and 300 plus the name, fits across the screen in the text font.
        String name = HighScoreClient.sanitizeName("WWWWWWWWWWWW");
        assertTrue(name.length() <= 9);
        assertTrue(BowlingCanvas.measureText("5. 300 " + name, 0, name.length() + 7, null) < BowlingCanvas.screenWidth);
    }
}
