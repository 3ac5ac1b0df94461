/*
 * Maps device key codes to game actions and back for a canvas built on a full-screen base class.
 * Keypad digits act as a direction pad with 5 as fire, and 7, 9, star and pound serve as the four
 * extra game keys. Negative codes and both soft keys also yield directions or fire. getKeyCode
 * gives back the keypad digit for each action. In both directions, any value not listed falls
 * through to the base class. paint and the key hooks do nothing.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class KeyMapCanvas extends FullCn {

    private long lastTick = 0;
    public static final int SOFT_KEY_LEFT = -6;
    public static final int SOFT_KEY_RIGHT = -7;
    private static long startTime = 0;

    /**
     * Passes the flag straight to the base class's setFullScreenMode.
     */
    public void applyFullScreen(boolean fullscreen) {
        super.setFullScreenMode(fullscreen);
    }

    public int getGameAction(int keyCode) {
        int action;
        // Negative key codes are device-specific rather than MIDP constants. Here -1 to -4 act as
        // up, down, left and right, and -5 and -10 as fire. The left and right soft keys double as
        // LEFT and RIGHT.
        switch (keyCode) {
            case -10:
            case -5: {
                action = Canvas.FIRE;
                break;
            }
            case SOFT_KEY_RIGHT:
            case -4: {
                action = Canvas.RIGHT;
                break;
            }
            case SOFT_KEY_LEFT:
            case -3: {
                action = Canvas.LEFT;
                break;
            }
            case -2: {
                action = Canvas.DOWN;
                break;
            }
            case -1: {
                action = Canvas.UP;
                break;
            }
            case Canvas.KEY_POUND: {
                action = Canvas.GAME_D;
                break;
            }
            case Canvas.KEY_STAR: {
                action = Canvas.GAME_C;
                break;
            }
            // 0 equals none of the Canvas game action constants.
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3: {
                action = 0;
                break;
            }
            case Canvas.KEY_NUM2: {
                action = Canvas.UP;
                break;
            }
            case Canvas.KEY_NUM4: {
                action = Canvas.LEFT;
                break;
            }
            case Canvas.KEY_NUM5: {
                action = Canvas.FIRE;
                break;
            }
            case Canvas.KEY_NUM6: {
                action = Canvas.RIGHT;
                break;
            }
            case Canvas.KEY_NUM7: {
                action = Canvas.GAME_A;
                break;
            }
            case Canvas.KEY_NUM8: {
                action = Canvas.DOWN;
                break;
            }
            case Canvas.KEY_NUM9: {
                action = Canvas.GAME_B;
                break;
            }
            default:
                // Any other code gets the platform's own mapping.
                action = super.getGameAction(keyCode);
        }
        return action;
    }

    /**
     * Reverses getGameAction for the keypad keys. Action 0 returns KEY_NUM1 although KEY_NUM0 and
     * KEY_NUM3 also map to 0, so the round trip is not exact for those keys. Soft-key codes are
     * never returned.
     */
    public int getKeyCode(int gameAction) {
        int keyCode;
        switch (gameAction) {
            case 0: {
                keyCode = Canvas.KEY_NUM1;
                break;
            }
            case Canvas.UP: {
                keyCode = Canvas.KEY_NUM2;
                break;
            }
            case Canvas.LEFT: {
                keyCode = Canvas.KEY_NUM4;
                break;
            }
            case Canvas.RIGHT: {
                keyCode = Canvas.KEY_NUM6;
                break;
            }
            case Canvas.DOWN: {
                keyCode = Canvas.KEY_NUM8;
                break;
            }
            case Canvas.FIRE:
                keyCode = Canvas.KEY_NUM5;
                break;
            case Canvas.GAME_A: {
                keyCode = Canvas.KEY_NUM7;
                break;
            }

            case Canvas.GAME_B: {
                keyCode = Canvas.KEY_NUM9;
                break;
            }

            case Canvas.GAME_C: {
                keyCode = Canvas.KEY_STAR;
                break;
            }

            case Canvas.GAME_D: {
                keyCode = Canvas.KEY_POUND;
                break;
            }
            default:
                // Any other value is resolved by the base class.
                keyCode = super.getKeyCode(gameAction);
        }
        return keyCode;
    }

    public void paint(Graphics gr) {
    }

    /**
     * The key hooks ignore every code they receive.
     */
    public void onKeyDown(int keyCode) {
    }

    public void onKeyUp(int keyCode) {
    }
}
