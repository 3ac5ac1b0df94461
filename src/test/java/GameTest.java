/*
 * Bowls a whole solo game and checks the sheet's total against a score worked out apart from the
 * game, from the pins each ball knocked down; fire after the last ball must open the high scores.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class GameTest {

    /** The score of a whole game from the pins of each ball, frame by frame. */
    static int score(Vector balls) {
        int total = 0;
        int ball = 0;
        for (int frame = 0; frame < 10; frame++) {
            int first = ((Integer) balls.elementAt(ball)).intValue();
            int second = ((Integer) balls.elementAt(ball + 1)).intValue();
            // A strike adds the next two balls and uses one ball, e.g. 10, 3, 4 makes 17; in the
            // tenth frame those two are the bonus balls at the end of the list.
            if (first == 10) {
                total += 10 + second + ((Integer) balls.elementAt(ball + 2)).intValue();
                ball++;
            } else if (first + second == 10) {
                // A spare adds the one ball after it, e.g. 6, 4, 5 makes 15.
                total += 10 + ((Integer) balls.elementAt(ball + 2)).intValue();
                ball += 2;
            } else {
                total += first + second;
                ball += 2;
            }
        }
        return total;
    }

    @Test
    public void aGameIsBowledToTheFinalScore() throws Exception {
        GameHarness.start();
        GameHarness.press('5');
        assertEquals(BowlingCanvas.SELECT, BowlingCanvas.screen);
        GameHarness.press('6', '6', '5');
        assertEquals(BowlingCanvas.GAME, BowlingCanvas.screen);
        assertEquals(2, Match.firstPlayer.characterIndex);
        assertNull(Match.secondPlayer);
        for (int i = 0; i < 20; i++) {
            GameHarness.press('#');
        }
        assertEquals("A shout out to_the crew.", Match.banner);

        Vector balls = GameHarness.bowlToGameOver();
        assertEquals(11, Match.phase);
        ScoreSheet sheet = Match.firstPlayer.scoreSheet;
        assertEquals(10, sheet.currentFrame);
        // rolls[29] holds the running total of the last frame, the value posted as the game score.
        assertEquals(score(balls), sheet.rolls[29]);

        // Fire goes on to the high scores.
        GameHarness.press('5');
        assertEquals(BowlingCanvas.HIGH_SCORES, BowlingCanvas.screen);
    }
}
