/*
 * Checks the first screen and the key path. keyPressed turns each key into a game code queued in
 * MenuController.pendingEvents, and presses move the main menu's selection.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsToTheMainMenu() throws Exception {
        BowlingCanvas game = GameHarness.start();
        assertTrue(game.isShown());
        assertEquals(BowlingCanvas.MAIN_MENU, BowlingCanvas.screen);
        assertEquals("Exit", BowlingCanvas.optionLabels[BowlingCanvas.menu.optionCodes[BowlingCanvas.menu.optionCodes.length - 1]]);
    }

    @Test
    public void keysReachTheGameAsTheirCodes() throws Exception {
        BowlingCanvas game = GameHarness.start();
        Vector keys = MenuController.pendingEvents;
        // Arrows, the keypad's 2, 8 and 5, the select key, the two soft keys, # and 1, which maps to nothing.
        int[] pressed = { -1, -2, -3, -4, '2', '8', '4', '6', '5', -5, -7, -6, '#', '1' };
        // codes[i] is the queued code for pressed[i]. The queue is emptied afterwards, so it holds
        // only what the presses below add.
        int[] codes = { 2, 8, 4, 6, 2, 8, 4, 6, 5, 5, 13, 12, 17, 1 };
        for (int i = 0; i < pressed.length; i++) {
            game.keyPressed(pressed[i]);
            assertEquals("key " + pressed[i], new Integer(codes[i]), keys.lastElement());
        }
        keys.removeAllElements();

        MenuScreen mainMenu = BowlingCanvas.menu;
        int options = mainMenu.optionCodes.length;
        GameHarness.press(-2);
        // 1 % options gives 0 if the menu has only one option.
        assertEquals(1 % options, mainMenu.selectedIndex);
        GameHarness.press('2', '1');
        assertEquals(0, mainMenu.selectedIndex);
        // Two downs and one up leave the selection one below the top.
        GameHarness.press('8', '8', -1);
        assertEquals(1 % options, mainMenu.selectedIndex);
        GameHarness.press(-1);
        assertSame(mainMenu, BowlingCanvas.menu);
        assertTrue(keys.isEmpty());
    }
}
