import java.util.Vector;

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
        for (int i = 0; !BowlingCanvas.optionLabels[menu.optionCodes[menu.selectedIndex]].startsWith(label); i++) {
            if (i == menu.optionCodes.length) {
                throw new AssertionError("no option " + label);
            }
            press('8');
        }
        press('5');
    }

    /**
     * Bowls the player's shots until the game is over: fire when ready, place and power near their
     * middles, aim and spin at once. Returns the pins that each ball knocked down.
     */
    public static Vector bowlToGameOver() {
        Vector balls = new Vector();
        while (Match.phase != 11 && balls.size() < 30) {
            int phase = Match.phase;
            if (phase >= 1 && phase <= 5 && !Match.currentPlayer.isCpu) {
                ticks(phase == 2 || phase == 3 ? 20 : 1);
                press('5');
                continue;
            }
            int down = 0;
            for (int i = 1; i <= 10; i++) {
                Ball pin = PhysicsWorld.liveBodies[i];
                if (pin != null && pin.mode != 0) {
                    down++;
                }
            }
            ticks(1);
            if (phase == 9 && Match.phase == 10) {
                balls.addElement(new Integer(down));
            }
        }
        return balls;
    }
}
