/*
 * Drives the menus through key presses and menu choices, then checks the screen, pause and
 * settings state that each one leaves behind. The @Before step brings every test to the main menu
 * from whatever screen start leaves. It opens the in-game menu from the game, quits from there,
 * and backs out until the main menu shows. bowlToPhase then starts a game from the main menu and
 * bowls until the match reaches the wanted phase.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenusTest {

    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        if (BowlingCanvas.screen == BowlingCanvas.GAME) {
            GameHarness.press(-7);
        }
        if (BowlingCanvas.screen == BowlingCanvas.GAME_MENU) {
            GameHarness.choose("Quit");
        }
        while (BowlingCanvas.screen != BowlingCanvas.MAIN_MENU) {
            GameHarness.press(-6);
        }
    }

    private static void bowlToPhase(int phase) {
        GameHarness.choose("Play");
        GameHarness.press('5');
        // There is no cap here: the loop runs until Match.phase reaches the argument.
        while (Match.phase < phase) {
            GameHarness.ticks(2);
            if (Match.phase >= 1) {
                GameHarness.press('5');
            }
        }
    }

    @Test
    public void theInGameMenuPausesAndResumesTheGame() {
        bowlToPhase(3);
        GameHarness.press(-7);
        assertEquals(BowlingCanvas.GAME_MENU, BowlingCanvas.screen);
        // Tick and power are read while the game is paused. Thirty ticks later both must be
        // unchanged, and no ball may have been rolled.
        int tick = Match.tick;
        int power = Match.currentPlayer.currentState[1];
        GameHarness.ticks(30);
        assertEquals(tick, Match.tick);
        GameHarness.choose("Resume");
        assertEquals(BowlingCanvas.GAME, BowlingCanvas.screen);
        assertEquals(3, Match.phase);
        assertEquals(power, Match.currentPlayer.currentState[1]);
        assertEquals(0, Match.currentPlayer.scoreSheet.rollIndex);

        // The back key resumes too.
        GameHarness.press(-7);
        GameHarness.press(-6);
        assertEquals(BowlingCanvas.GAME, BowlingCanvas.screen);
        assertEquals(3, Match.phase);
    }

    @Test
    public void theMenuCommandPausesTheGame() throws Exception {
        bowlToPhase(3);
        // Sends the first menu command through the emulator's display access, the way a soft-key
        // command would arrive.
        MIDletBridge.getMIDletAccess(Bowling.instance).getDisplayAccess()
                .commandAction(MenuController.getFirstCommand(), Bowling.game);
        // The command reaches the game later, so this polls up to 50 times, 10 ms apart, ticking
        // the game each time.
        for (int i = 0; i < 50 && BowlingCanvas.screen != BowlingCanvas.GAME_MENU; i++) {
            Thread.sleep(10);
            GameHarness.ticks(1);
        }
        assertEquals(BowlingCanvas.GAME_MENU, BowlingCanvas.screen);
    }

    @Test
    public void quitReachesTheMainMenu() {
        bowlToPhase(2);
        GameHarness.press(-7);
        GameHarness.choose("Quit");
        assertEquals(BowlingCanvas.MAIN_MENU, BowlingCanvas.screen);
        // optionCodes holds indices into optionLabels, so this checks that the first main-menu
        // option is Play.
        assertEquals("Play", BowlingCanvas.optionLabels[BowlingCanvas.menu.optionCodes[0]]);
    }

    @Test
    public void theSoundSwitchReachesMusicPlayer() {
        GameHarness.choose("Settings");
        GameHarness.choose("Sound");
        assertFalse(BowlingCanvas.soundOn);
        assertEquals("Sound: Off", BowlingCanvas.optionLabels[6]);
        MusicPlayer.currentTrack = 0;
        // With sound off, play leaves currentTrack at the 0 set just above.
        MusicPlayer.play(133);
        assertEquals(0, MusicPlayer.currentTrack);
        // The selection is still on Sound, so select switches sound back on.
        GameHarness.press('5');
        assertTrue(BowlingCanvas.soundOn);
        MusicPlayer.play(133);
        assertEquals(133, MusicPlayer.currentTrack);
    }

    @Test
    public void theRunUpSwitchSendsTheShotStraightToFlight() {
        GameHarness.choose("Settings");
        GameHarness.choose("Run-up");
        assertFalse(BowlingCanvas.runUpOn);
        assertEquals("Run-up: Off", BowlingCanvas.optionLabels[4]);
        GameHarness.press(-6);
        bowlToPhase(5);
        GameHarness.press('5');
        assertEquals(8, Match.phase);

        // Quitting and choosing Run-up again turns run-up back on, so the second shot goes to
        // phase 7 instead of 8.
        GameHarness.press(-7);
        GameHarness.choose("Quit");
        GameHarness.choose("Settings");
        GameHarness.choose("Run-up");
        assertTrue(BowlingCanvas.runUpOn);
        GameHarness.press(-6);
        bowlToPhase(5);
        GameHarness.press('5');
        assertEquals(7, Match.phase);
    }

    @Test
    public void helpScrollsToItsEndAndNoFurther() {
        GameHarness.choose("Help");
        MenuScreen help = BowlingCanvas.menu;
        assertTrue(help.scrollable);
        assertTrue(help.maxScroll > 0);
        GameHarness.press(-1);
        assertEquals(0, help.targetScroll);
        int steps = 0;
        while (help.targetScroll < help.maxScroll && steps < 100) {
            GameHarness.press(-2);
            steps++;
        }
        assertEquals(help.maxScroll, help.targetScroll);
        // Both -2 and '8' are down keys, and at maxScroll neither one moves further.
        GameHarness.press(-2, '8');
        assertEquals(help.maxScroll, help.targetScroll);
        GameHarness.press(-1);
        // One up press moves back 30.
        assertEquals(help.maxScroll - 30, help.targetScroll);
        GameHarness.press(-6);
        assertEquals(BowlingCanvas.MAIN_MENU, BowlingCanvas.screen);
    }
}
