import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas with its own key-code to game-action mapping.
 */
public class KeyMapCanvas extends FullCn {

    private long lastTick = 0;
    public static final int SOFT_KEY_LEFT = -6;
    public static final int SOFT_KEY_RIGHT = -7;
    private static long startTime = 0;

    public void applyFullScreen(boolean fullscreen) {
        super.setFullScreenMode(fullscreen);
    }

    /**
     * Fixed codes are matched first, and super.getGameAction handles only the rest. Both soft keys
     * act as LEFT and RIGHT, digits 2, 4, 6 and 8 form a pad with 5 as FIRE, and 0, 1 and 3 give
     * action 0.
     */
    public int getGameAction(int keyCode) {
        int var_KeyCode = keyCode;
        switch (var_KeyCode) {
            case -10:
            case -5: {
                var_KeyCode = Canvas.FIRE;
                break;
            }
            case SOFT_KEY_RIGHT: //-7
            case -4: {
                var_KeyCode = Canvas.RIGHT;
                break;
            }
            case SOFT_KEY_LEFT: //-6
            case -3: {
                var_KeyCode = Canvas.LEFT;
                break;
            }
            case -2: {
                var_KeyCode = Canvas.DOWN;
                break;
            }
            case -1: {
                var_KeyCode = Canvas.UP;
                break;
            }
            case 35: { //#
                var_KeyCode = Canvas.GAME_D;
                break;
            }
            case 42: { //*
                var_KeyCode = Canvas.GAME_C;
                break;
            }
            case 48: //0
            case 49: //1
            case 51: { //3
                var_KeyCode = 0;
                break;
            }
            case 50: { //2
                var_KeyCode = Canvas.UP;
                break;
            }
            case 52: { //4
                var_KeyCode = Canvas.LEFT;
                break;
            }
            case 53: { //5
                var_KeyCode = Canvas.FIRE;
                break;
            }
            case 54: { //6
                var_KeyCode = Canvas.RIGHT;
                break;
            }
            case 55: { //7
                var_KeyCode = Canvas.GAME_A;
                break;
            }
            case 56: { //8
                var_KeyCode = Canvas.DOWN;
                break;
            }
            case 57: { //9
                var_KeyCode = Canvas.GAME_B;
                break;
            }
            default:
                var_KeyCode = super.getGameAction(keyCode);
        }
        return var_KeyCode;
    }

    /**
     * Reverses getGameAction for the digit keys, where a character literal equals its key code
     * ('1' is 49). Action 0 returns '1' although 48 and 51 also map to 0, so the round trip is not
     * exact for those keys. Soft-key codes are never returned.
     */
    public int getKeyCode(int GameAction) {
        int var_KeyCode = GameAction;
        switch (var_KeyCode) {
            case 0: {
                var_KeyCode = '1';//1
                break;
            }
            case Canvas.UP: {
                var_KeyCode = '2';//2
                break;
            }
            case Canvas.LEFT: {
                var_KeyCode = '4';//4
                break;
            }
            case Canvas.RIGHT: {
                var_KeyCode = '6';//6
                break;
            }
            case Canvas.DOWN: {
                var_KeyCode = '8';//8
                break;
            }
            case Canvas.FIRE:
                var_KeyCode = '5';//5
                break;
            case Canvas.GAME_A: {
                var_KeyCode = '7';//7
                break;
            }

            case Canvas.GAME_B: {
                var_KeyCode = 57;//9
                break;
            }

            case Canvas.GAME_C: {
                var_KeyCode = 42;//*
                break;
            }

            case Canvas.GAME_D: {
                var_KeyCode = 35;//#
                break;
            }
            default:
                var_KeyCode = super.getKeyCode(GameAction);
        }
        return var_KeyCode;
    }

    public void paint(Graphics gr) {
    }

    public void onKeyDown(int keyCode) {
    }

    public void onKeyUp(int keyCode) {
    }
}
