import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in this JVM, as the emulator does, and drives its game loop tick by tick.
 */
public class GameHarness {

    public static BowlingCanvas start() throws Exception {
        if (Bowling.game == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Bowling" });
        }
        for (int i = 0; i < 500 && !(MenuController.loaded && BowlingCanvas.frameCounter > 0); i++) {
            Thread.sleep(20);
        }
        // The loop's own thread stops ticking; the tests tick it themselves.
        MenuController.paused = true;
        Thread.sleep(100);
        return Bowling.game;
    }

    /** Presses the keys, then runs one tick of the loop. */
    public static void press(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            Bowling.game.keyPressed(keyCodes[i]);
        }
        Bowling.game.tick();
    }

    public static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            Bowling.game.tick();
        }
    }

    /** Moves the highlight of the current menu to the option whose label starts so, and chooses it. */
    public static void choose(String label) {
        MenuScreen menu = BowlingCanvas.menu;
        while (!BowlingCanvas.optionLabels[menu.optionCodes[menu.selectedIndex]].startsWith(label)) {
            press('8');
        }
        press('5');
    }
}
