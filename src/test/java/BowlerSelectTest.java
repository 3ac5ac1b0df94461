/*
 * Drives the bowler select with keypad digits and raw key codes: left and right wrap around the
 * five places, up and down move only where a bowler lies above or below, back returns to the main
 * menu, and fire starts a game with the highlighted bowler.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BowlerSelectTest {

    @Test
    public void keysMoveAmongTheFiveBowlersAndWrap() throws Exception {
        GameHarness.start();
        GameHarness.press('5');
        assertEquals(BowlingCanvas.SELECT, BowlingCanvas.screen);
        assertEquals(0, ScoreView.selectedFrame);
        // From the first place, left wraps to the last and right wraps back.
        GameHarness.press(-3);
        assertEquals(4, ScoreView.selectedFrame);
        GameHarness.press(-4);
        assertEquals(0, ScoreView.selectedFrame);
        GameHarness.press(-2);
        assertEquals(3, ScoreView.selectedFrame);
        GameHarness.press(-1, -1);
        assertEquals(3, ScoreView.selectedFrame);
        GameHarness.press('6', '6');
        assertEquals(0, ScoreView.selectedFrame);
        GameHarness.press('4', '4', '4', '2');
        // Index 2 has no bowler below it, so up and down leave it.
        assertEquals(2, ScoreView.selectedFrame);
        GameHarness.press('8', '4');
        assertEquals(1, ScoreView.selectedFrame);
        GameHarness.press('8');
        assertEquals(4, ScoreView.selectedFrame);

        // Back leaves the select for the main menu; Play again, then one step right from place 0,
        // starts a game with bowler 1.
        GameHarness.press(-6);
        assertEquals(BowlingCanvas.MAIN_MENU, BowlingCanvas.screen);
        GameHarness.press('5');
        GameHarness.press('6', '5');
        assertEquals(BowlingCanvas.GAME, BowlingCanvas.screen);
        assertEquals(1, Match.firstPlayer.characterIndex);
    }
}
