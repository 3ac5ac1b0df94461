/*
 * Plays a whole match through the key interface. Menu presses reach the game screen with a human
 * first player and a computer second player. A loop then ticks the game, pressing select for the
 * human while the match is in phases 1 to 5, until the match reaches phase 11. Each computer ball
 * that ends, seen as phase 8 turning into 10, is checked against its sheet, and both sheets must
 * finish all ten frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MatchTest {

    @Test
    public void aMatchIsPlayedToTheFinalScores() throws Exception {
        GameHarness.start();
        GameHarness.press(-2);
        GameHarness.press('5');
        GameHarness.press('5');
        assertTrue(ScoreView.mirrored);
        GameHarness.press(-6);
        assertFalse(ScoreView.mirrored);
        GameHarness.press('6', '5');
        GameHarness.press('6', '6', '5');
        assertEquals(BowlingCanvas.GAME, BowlingCanvas.screen);
        Character player = Match.firstPlayer;
        Character computer = Match.secondPlayer;
        assertEquals(1, player.characterIndex);
        assertFalse(player.isCpu);
        assertEquals(2, computer.characterIndex);
        assertTrue(computer.isCpu);

        int computerBalls = 0;
        // The cap of 30 computer balls ends the loop if phase 11 never comes.
        while (Match.phase != 11 && computerBalls < 30) {
            int phase = Match.phase;
            if (phase >= 1 && phase <= 5 && !Match.currentPlayer.isCpu) {
                GameHarness.ticks(phase == 2 || phase == 3 ? 20 : 1);
                GameHarness.press('5');
                continue;
            }
            ScoreSheet sheet = computer.scoreSheet;
            int ball = sheet.rollIndex;
            // This is read before the tick, because the tick moves the phase on from 8.
            boolean computersTurn = Match.currentPlayer == computer && phase == 8;
            GameHarness.ticks(1);
            if (computersTurn && Match.phase == 10) {
                // The computer's ball knocks down exactly the pins pickPins chose.
                int down = sheet.rolls[ball] == -2 ? 10 - sheet.rolls[ball - 1] : sheet.rolls[ball];
                assertEquals(Match.lastResult, down);
                computerBalls++;
                if (sheet.rollIndex % 3 == 0 && sheet.rollIndex < 27) {
                    assertSame(player, Match.currentPlayer);
                }
            }
        }
        assertEquals(11, Match.phase);
        assertTrue(computerBalls >= 10);
        assertEquals(10, player.scoreSheet.currentFrame);
        assertEquals(10, computer.scoreSheet.currentFrame);
        assertTrue(player.scoreSheet.rolls[29] >= 0);
        assertTrue(computer.scoreSheet.rolls[29] >= 0);
    }
}
