import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the character selection view.
 */
public class ScoreView {
    
    /**
     * Which character is currently selected (highlighted).
     */
    public static int selectedFrame;
    
    /**
     * The current x position of the sliding label text.
     */
    public static int currentSlideX;

    /**
     * Used to slide the text label caption when the selection
     * changes via an arrow key.  This value holds the previously
     * highlighted character index.
     */
    public static int previousSelection;

    /**
     * Used to scroll out the label of the previously selected
     * character.
     */
    public static int previousSlideX;

    public static String title;
    public static boolean mirrored = false;
    /**
     * Centres a 3-column grid of three frames and two 3-pixel gaps.
     */
    public static final int boxStartX = (BowlingCanvas.screenWidth - Character.FRAME_WIDTH * 3 - 3 * 2) / 2;
    /**
     * Two sevenths of the screen width, e.g. 50 for a width of 176.
     */
    public static final int labelX = (BowlingCanvas.screenWidth * 2) / 7;

    public static void setup (String title, boolean mirror)  {
        mirrored = mirror;
        selectedFrame = 0;
        // Starting at -100, animate moves the label 10 pixels per call until it reaches -20, which
        // takes eight calls.
        currentSlideX = -100;
        previousSelection = -1;
        previousSlideX = -100;

        ScoreView.title = title;
    }

    /**
     * Draws the character select view, into the backGraphics.
     */
    public static void render () {
        BowlingCanvas.backGraphics.setColor( 0x61C3EC );
        BowlingCanvas.backGraphics.fillRect( 0, 0, 176, 204 );

        BowlingCanvas.drawText( BowlingCanvas.backGraphics, null, title, BowlingCanvas.screenWidth / 2, 0, Graphics.HCENTER, false );

        // When mirrored, the gauge keeps the same distance from the right edge as labelX has from
        // the left.
        int gaugeX = mirrored ? BowlingCanvas.screenWidth - labelX - Character.GAUGE_WIDTH : labelX;
        Character.drawGauges( BowlingCanvas.backGraphics, gaugeX, 127, selectedFrame );

        for ( int i = 0; i < Character.SELECTABLE_COUNT; i++ ) {

            // xPos and yPos are within the shifted standby menu view,
            // not the game panel (DrawPanel) itself.
            int xPos = boxStartX + (i % 3) * (Character.FRAME_WIDTH + 3);
            // Index i sits in column i % 3 and row i / 3, so 4 is column 1, row 1.
            int yPos = 39 + (i / 3) * (Character.FRAME_HEIGHT + 3);
            if ( i == selectedFrame ) {
                // The highlight is drawn first so the frame image covers its middle.
                BowlingCanvas.backGraphics.setColor( 0xFFFFFF );
                BowlingCanvas.backGraphics.fillRect( xPos - 3, yPos - 2, 36, 33 );
                BowlingCanvas.backGraphics.drawRect( xPos - 2, yPos - 3, 33, 34 );
                BowlingCanvas.backGraphics.setColor( 0x62CAFF );
                BowlingCanvas.backGraphics.drawRect( xPos - 1, yPos - 1, 31, 30 );
            }

            ImageCache.drawLazy( BowlingCanvas.backGraphics, Character.panelFrames[i], xPos, yPos, Graphics.TOP | Graphics.LEFT );
        }

        BowlingCanvas.drawSoftKeys( BowlingCanvas.backGraphics );
    }

    public static void drawSlideLabel ( Graphics g ) {
        // animate moves the slide positions, but the label is always drawn centred.
        BowlingCanvas.drawText( g, null, Character.CHARACTER_NAMES[selectedFrame], BowlingCanvas.screenWidth / 2, 106, Graphics.HCENTER, true );
    }

    public static void animate () {
        if ( currentSlideX < -20 )
            currentSlideX += 10;
        // The outgoing label keeps sliding out. At -100 it is dropped by setting previousSelection
        // to -1.
        previousSlideX -= 10;

        if ( previousSlideX <= -100 )
            previousSelection = -1;
    }

    /**
     * Handles keys (or pointer events, if a touch screen phone) while
     * the standby menu is showing.  The polled keys are cleared afterwards.
     * @return 14 if fire was pressed, 21 for the second soft key, otherwise 0.
     */
    public static int handleKeys (Vector polledKeys) {
        int result = 0;
        int oldSelection;
        for ( Enumeration e = polledKeys.elements(); e.hasMoreElements(); ) {
            int key = ((Integer) e.nextElement()).intValue();
            oldSelection = selectedFrame;
            switch (key) {
                case 4: // left
                    // Adding SELECTABLE_COUNT - 1 instead of subtracting 1 keeps the modulo
                    // non-negative, so 0 wraps to the last index.
                    selectedFrame = (selectedFrame + Character.SELECTABLE_COUNT - 1) % Character.SELECTABLE_COUNT;
                    break;
                case 6: // right
                    selectedFrame = (selectedFrame + 1) % Character.SELECTABLE_COUNT;
                    break;
                case 2: // up
                case 8: { // down
                    // Up and down both step +3, wrapping by CHARACTER_COUNT. When that differs
                    // from SELECTABLE_COUNT, index 2 does not move.
                    if ( selectedFrame == 2 && Character.SELECTABLE_COUNT != Character.CHARACTER_COUNT )
                        break;
                    selectedFrame = (selectedFrame + 3) % Character.CHARACTER_COUNT;
                    break;
                }
                case 5: { // fire
                    result = 14;
                    break;
                }
                case 12: { // second soft key
                    result = 21;
                    break;
                }
            }
            // A changed selection turns the current label into the outgoing one and restarts the
            // new label at -100.
            if ( selectedFrame != oldSelection ) {
                previousSelection = oldSelection;
                previousSlideX = currentSlideX;
                currentSlideX = -100;
                ScoreView.render();
                ScoreView.animate();
            }
        }
        // Keys are consumed. If several fire or soft keys were queued, the last one decides the
        // result.
        polledKeys.removeAllElements();
        return result;
    }
}
