/*
 * Checks that choosing Exit ends every thread running in BowlingCanvas.run or Bowling.run, and
 * that the emulator no longer holds this MIDlet as current.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    /**
     * True when any live thread's stack has a run frame of either class.
     */
    private static boolean gameThreadsRunning() {
        // Ten spare slots leave room for threads started between the count and the enumeration.
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        int count = Thread.enumerate(threads);
        for (int i = 0; i < count; i++) {
            StackTraceElement[] stack = threads[i].getStackTrace();
            for (int j = 0; j < stack.length; j++) {
                if (stack[j].getMethodName().equals("run")
                        && (stack[j].getClassName().equals("BowlingCanvas") || stack[j].getClassName().equals("Bowling"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void exitStopsTheGameThreads() throws Exception {
        BowlingCanvas game = GameHarness.start();
        assertTrue(gameThreadsRunning());
        MenuScreen mainMenu = BowlingCanvas.menu;
        while (BowlingCanvas.optionLabels[mainMenu.optionCodes[mainMenu.selectedIndex]] != "Exit") {
            GameHarness.press(-2);
        }
        // With paused cleared, the game thread ticks again itself, takes the queued key and
        // carries out Exit.
        MenuController.paused = false;
        game.keyPressed(-5);
        // Waits up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && gameThreadsRunning(); i++) {
            Thread.sleep(20);
        }
        assertFalse(gameThreadsRunning());
        assertNotSame(Bowling.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
