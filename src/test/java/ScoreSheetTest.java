/*
 * Checks ScoreSheet's bookkeeping through roll, lastRollText and pickPins. As the asserts show,
 * each frame takes three slots of rolls. The third slot holds the frame's running total, or -1
 * while a bonus ball is awaited, and a spare's second ball is stored as -2. currentFrame counts
 * the frames whose total is settled. roll returns 1 when the frame needs another ball and 2 when
 * the frame ends. It returns 0 when a tenth-frame ball earns more balls.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreSheetTest {

    @BeforeClass
    public static void startEmulator() throws Exception {
        GameHarness.start();
    }

    /** A new score sheet with the balls rolled. */
    private static ScoreSheet bowl(int[] balls) {
        ScoreSheet sheet = new ScoreSheet();
        for (int i = 0; i < balls.length; i++) {
            sheet.roll(balls[i]);
        }
        return sheet;
    }

    @Test
    public void openFramesAddUpInOrder() {
        ScoreSheet sheet = new ScoreSheet();
        assertEquals(1, sheet.roll(3));
        assertEquals(2, sheet.roll(4));
        assertEquals(7, sheet.rolls[2]);
        assertEquals(1, sheet.currentFrame);
        sheet.roll(0);
        sheet.roll(9);
        // Frame two's 0 and 9 add to the first frame's 7, giving 16.
        assertEquals(16, sheet.rolls[5]);
        assertEquals("9", sheet.lastRollText());
    }

    @Test
    public void aSpareWaitsForItsBonusBall() {
        ScoreSheet sheet = bowl(new int[] { 6, 4 });
        assertEquals(-2, sheet.rolls[1]);
        assertEquals(-1, sheet.rolls[2]);
        assertEquals("a spare", sheet.lastRollText());
        sheet.roll(5);
        assertEquals(15, sheet.rolls[2]);
        sheet.roll(2);
        // Frame one is 6 + 4 + a bonus of 5 = 15, and frame two adds 5 + 2 for 22.
        assertEquals(22, sheet.rolls[5]);
    }

    @Test
    public void aStrikeWaitsForTwoBonusBalls() {
        ScoreSheet sheet = bowl(new int[] { 10, 10 });
        assertEquals("a strike!", sheet.lastRollText());
        assertEquals(0, sheet.currentFrame);
        sheet.roll(5);
        // The first strike settles at 10 + 10 + 5 = 25.
        assertEquals(25, sheet.rolls[2]);
        assertEquals(1, sheet.currentFrame);
        sheet.roll(5);
        // The second strike's bonus is a spare: 10 + 10.
        assertEquals(45, sheet.rolls[5]);
        assertEquals(2, sheet.currentFrame);
    }

    @Test
    public void theTenthFrameGivesItsBonusBalls() {
        // Eighteen zero balls fill frames one to nine, so the next roll opens the tenth frame.
        int[] nineOpenFrames = new int[18];
        ScoreSheet spare = bowl(nineOpenFrames);
        assertEquals(1, spare.roll(7));
        assertEquals(0, spare.roll(3));
        assertEquals(2, spare.roll(8));
        assertEquals(18, spare.rolls[29]);
        assertEquals(10, spare.currentFrame);

        ScoreSheet open = bowl(nineOpenFrames);
        open.roll(7);
        assertEquals(2, open.roll(2));
        assertEquals(9, open.rolls[29]);

        ScoreSheet strike = bowl(nineOpenFrames);
        assertEquals(0, strike.roll(10));
        assertEquals(1, strike.roll(3));
        assertEquals(2, strike.roll(4));
        assertEquals(17, strike.rolls[29]);
    }

    @Test
    public void aPerfectGameScores300() {
        ScoreSheet sheet = bowl(new int[] { 10, 10, 10, 10, 10, 10, 10, 10, 10 });
        // The tenth frame's strike and the first bonus ball go on; the second bonus ball ends it.
        assertEquals(0, sheet.roll(10));
        assertEquals(0, sheet.roll(10));
        assertEquals(2, sheet.roll(10));
        assertEquals(300, sheet.rolls[29]);
        assertEquals(10, sheet.currentFrame);
        // Frame one, after three strikes, is 30.
        assertEquals(30, sheet.rolls[2]);
    }

    @Test
    public void pickPinsNeverAsksForMorePinsThanStand() {
        for (int first = 0; first < 10; first++) {
            ScoreSheet sheet = bowl(new int[] { 3, 4, first });
            for (int i = 0; i < 200; i++) {
                // Whatever the frame's first ball left standing, 200 draws must stay between 0 and
                // 10 minus that ball.
                int pins = sheet.pickPins(Character.CPU_LEVELS[3]);
                assertTrue(pins + " after " + first, pins >= 0 && pins <= 10 - first);
            }
        }
        // The tenth frame's bonus ball after a strike and a 3.
        ScoreSheet tenth = bowl(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 3 });
        for (int i = 0; i < 200; i++) {
            // The bonus ball after the 3 can take at most the 7 pins still standing.
            assertTrue(tenth.pickPins(200) <= 7);
        }
    }
}
