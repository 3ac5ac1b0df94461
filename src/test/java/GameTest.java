import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class GameTest {

    private static int standingDown() {
        int down = 0;
        for (int i = 1; i <= 10; i++) {
            Ball pin = PhysicsWorld.liveBodies[i];
            if (pin != null && pin.mode != 0) {
                down++;
            }
        }
        return down;
    }

    /** The score of a whole game from the pins of each ball, frame by frame. */
    static int score(Vector balls) {
        int total = 0;
        int ball = 0;
        for (int frame = 0; frame < 10; frame++) {
            int first = ((Integer) balls.elementAt(ball)).intValue();
            int second = ((Integer) balls.elementAt(ball + 1)).intValue();
            if (first == 10) {
                total += 10 + second + ((Integer) balls.elementAt(ball + 2)).intValue();
                ball++;
            } else if (first + second == 10) {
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

        Vector balls = new Vector();
        int shots = 0;
        while (Match.phase != 11 && shots < 30) {
            int phase = Match.phase;
            if (phase >= 1 && phase <= 5) {
                // Ready, then place and power near their middles, aim and spin at once.
                GameHarness.ticks(phase == 2 || phase == 3 ? 20 : 1);
                GameHarness.press('5');
                continue;
            }
            int down = standingDown();
            GameHarness.ticks(1);
            if (phase == 9 && Match.phase == 10) {
                balls.addElement(new Integer(down));
                shots++;
            }
        }
        assertEquals(11, Match.phase);
        ScoreSheet sheet = Match.firstPlayer.labels;
        assertEquals(10, sheet.currentFrame);
        assertEquals(score(balls), sheet.rolls[29]);

        GameHarness.press('5');
        assertEquals(BowlingCanvas.MAIN_MENU, BowlingCanvas.screen);
    }
}
