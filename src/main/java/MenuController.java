/*
 * Holds shared static UI state and turns the two soft-key Commands into timed key presses.
 * setCommands puts the Commands on a KeyMapCanvas and makes CommandHandler their listener. On a
 * command, CommandHandler starts a thread that calls onKeyDown on that canvas, waits 200 ms, then
 * calls onKeyUp. drawRotated maps a rotation code to a Sprite transform for drawRegion.
 */
import com.hellomoto.fullscreen.FullCn;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MenuController {

    public static int columnCount = 4, rowCount = 3;

    private static KeyMapCanvas keyHandler;
    private static Command firstCommand;
    private static Command secondCommand;
   
    // dummy canvas that turns its commands into soft key presses
    private static CommandHandler commandListener = new CommandHandler();

    public static int gapX = 5, gapY = 5;
    public static int imageWidth = 128, imageHeight = 128;

    public static Displayable currentDisplay = null;
    public static KeyMapCanvas pendingHandler = null;
    public static boolean paused = false, loaded = false;

    public static Hashtable imageTable = new Hashtable(), soundTable = new Hashtable();
    public static Vector pendingEvents = new Vector();

    public static Hashtable imagesByName = new Hashtable();

    private static int frameCounter = 0;

    private static boolean busy = false;
    private static Thread requestThread = null;

    public static boolean fullScreen = false;
    public static FullCn fullScreenCanvas = null;
    public static ScreenManager screenManager = null;

    /**
     * Draws the image rotated by the given degrees; 8192 and 16384 mirror it.
     */
    public static void drawRotated(Graphics g, Image image, int x, int y, int anchor, int rotation)
    {
        int transform = 0;

        // Sprite rotations turn clockwise, so 90 maps to TRANS_ROT270 and 270 to TRANS_ROT90; any
        // code not listed, including 0, draws untransformed.
        switch (rotation)
        {
        case 90:
            transform = Sprite.TRANS_ROT270;
            break;

        case 180:
            transform = Sprite.TRANS_ROT180;
            break;

        case 270:
            transform = Sprite.TRANS_ROT90;
            break;

        case 8192:
            transform = Sprite.TRANS_MIRROR;
            break;

        case 16384:
            transform = Sprite.TRANS_MIRROR_ROT180;
            break;

        default:
            transform = Sprite.TRANS_NONE;
        }

        // The whole image is drawn as one region, and the anchor applies to the transformed size;
        // for example, a 20x10 image at 90 is placed as a 10x20 region.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x,y,
                anchor);
    }

    public static Command getFirstCommand(){
        return firstCommand;        
    }

    public static Command getSecondCommand(){
        return secondCommand;
    }

    public static KeyMapCanvas getKeyHandler(){
        return keyHandler;
    }

    /**
     * Puts the two soft-key Commands (either may be null) on the canvas in place of the earlier
     * ones, and lets the command handler press them as soft keys on that canvas.
     */
    public static void setCommands(KeyMapCanvas canvas, Command first, Command second){
        // The Commands stored by the previous call are removed from the canvas passed in; a null
        // slot is skipped, so either Command may be absent.
        if (firstCommand != null) {
            canvas.removeCommand(firstCommand);
        }
        if (secondCommand != null) {
            canvas.removeCommand(secondCommand);
        }
        // keyHandler is the canvas that CommandHandler's thread sends key presses to; the thread
        // reads it when it runs.
        keyHandler = canvas;
        firstCommand = first;
        secondCommand = second;
        if (first != null) {
            canvas.addCommand(first);
        }
        if (second != null) {
            canvas.addCommand(second);
        }
        // The one shared CommandHandler becomes the listener and replaces any listener the canvas
        // had.
        canvas.setCommandListener(commandListener);
    }

    private static class CommandHandler extends FullCn implements
            CommandListener {

        public static int pressedCommand;

        private CommandHandler() {
        }

        /**
         * Commands are matched by identity against the stored pair, and any other command is
         * ignored; synchronized makes calls on the single handler run one at a time.
         */
        public synchronized void commandAction(Command command,
                Displayable displayable) {
            try {
                if (command == getFirstCommand()) {
                    flashCommand(1);
                } else if (command == getSecondCommand()) {
                    flashCommand(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void flashCommand(int which) {

            // The static pressedCommand is read by the new thread when it runs, not captured at
            // this point.
            pressedCommand = which;
            Runnable r = new Runnable() {
                public void run() {
                    KeyMapCanvas canvas = getKeyHandler();
                    // The first Command maps to the right soft key and the second to the left,
                    // each held down for 200 ms.
                    if (pressedCommand == 1) {
                        canvas.onKeyDown(KeyMapCanvas.SOFT_KEY_RIGHT);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        canvas.onKeyUp(KeyMapCanvas.SOFT_KEY_RIGHT);

                    } else if (pressedCommand == 2) {
                        canvas.onKeyDown(KeyMapCanvas.SOFT_KEY_LEFT);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        canvas.onKeyUp(KeyMapCanvas.SOFT_KEY_LEFT);
                    }

                }
            };
            // A separate thread keeps the 200 ms sleep off the thread that delivered the command.
            new Thread(r).start();

        }

        /**
         * Nothing is painted; this canvas serves only as the command listener.
         */
        public void paint(Graphics graphics) {
        }

    }

}
