import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ScoreSheet keeps the rolls of a bowling game and draws its scorecard
 * in bitmap form.
 */
public class ScoreSheet {
    public static Image digitImage;
    public static Image markImage;
    
    /**
     * Contains offsets into digitImage to get the location of each glyph.  For example,
     * the difference between digitOffsets[8] and digitOffsets[9] is the width of the
     * image for the digit 8.
     */
    public static final int[] digitOffsets = {
        0, 7, 12, 19, 25, 33, 40, 46, 52, 59, // digits 0 - 9
        66,                                    // gutter mark
        70, 75,                                // spare mark, strike mark
        82
    };

    /**
     * Contains offsets into markImage of the large digits used for the frame numbers.
     */
    public static final int[] markOffsets = {
        0,
        14,
        23,
        36,
        50,
        66,
        80,
        93,
        107,
        120,
        133
    };

    /**
     * Sized to the 270 x 26 scorecard buffer.
     */
    public static short[] pixelData = new short[270 * 26];

    /**
     * Horizontal scroll position of the scorecard, in pixels.
     */
    public int scrollX;
    
    /**
     * Number of frames whose running total has been drawn.
     */
    public int currentFrame;
    
    /**
     * Template image with the frame grid and frame numbers; marks and scores
     * are drawn into it as the game goes on.
     */
    public Image background;
    
    /**
     * Contains a drawing context (Graphics object) to draw to the background canvas.
     */
    public Graphics backgroundGraphics;
    
    /**
     * The image that is shown: the template with a shading pattern drawn over it.
     */
    public Image buffer;
    
    /**
     * Context used for drawing to buffer.
     */
    public Graphics bufferGraphics;
    
    public ImageDrawer renderer;

    /**
     * Three slots per frame: the first roll, the second roll, and the
     * running total.  -1 marks an empty slot, -2 a spare and -3 the
     * slot skipped after a strike.
     */
    public int[] rolls = new int[36];

    public int rollIndex;

    /**
     * Clears the rolls, builds the template and the buffer the scorecard
     * is shown from.
     */
    public ScoreSheet () {
		// Every slot starts as -1 (empty); updateScores and strikeBonus stop at -1.
		for ( int i = 0; i < rolls.length; i++ )
			rolls[i] = -1;

		rollIndex = 0;

		scrollX = 0;
		currentFrame = 0;

		buildTemplate();
		
		buffer = Image.createImage( 270, 26 );
		bufferGraphics = buffer.getGraphics();
		renderer = GraphicsFactory.createDrawer( bufferGraphics );

		drawBackground();
    }

    /**
     * Copies the template into the buffer and draws the shading pattern
     * over it row by row.
     */
    private void drawBackground () {
        // The template goes first, then the pattern image, with every second row shifted one pixel
        // right.
        ImageCache.drawLazy( bufferGraphics, this.background, 0, 0, Graphics.TOP | Graphics.LEFT );
        Image pattern = null;
        try {
            pattern = BowlingCanvas.getAlphaBlendImage();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        // Clips to the whole buffer before the pattern rows are drawn.
        bufferGraphics.setClip( 0, 0, 270, 26 );
        for ( int y = 0; y < 26; y++ ) {
            ImageCache.drawLazy( bufferGraphics, pattern, (y % 2 == 0) ? 0 : 1, y, Graphics.TOP | Graphics.LEFT );
        }
    }

    /**
     * Draws one glyph, centred on cellX, from the frame-number strip
     * (isMark) or from the digit strip.
     */
    private void drawMarkSymbol ( Graphics g, int index, int cellX, int yStart, boolean isMark ) {
        int[] offsets;
        int cellSize;
        Image im;
        if ( isMark ) {
            offsets = markOffsets;
            im = markImage;
            cellSize = 26;
        }
        else {
            offsets = digitOffsets;
            im = digitImage;
            cellSize = 12;
        }
        // index must be below offsets.length - 1, since the next offset gives the width.
        int imageStartOffset = offsets[index];
        int markWidth = offsets[index + 1] - imageStartOffset;
        // The strip is drawn shifted left by the glyph's offset and clipped to its width, so only
        // that glyph shows. For digit 8 at cellX 20: width 7, clip from 17, strip drawn at -35.
        int cellPosX = cellX - markWidth / 2;
        g.setClip( cellPosX, yStart, markWidth, cellSize );
        ImageCache.drawLazy( g, im, cellPosX - imageStartOffset, yStart, Graphics.TOP | Graphics.LEFT );
    }

    private void drawDigits ( Graphics g, int score, int posX, int yStart, int anchor ) {
        // Handles scores up to 999.
        int digits = 1;
        if (score > 99)
            digits = 3;
        else if (score > 9)
            digits = 2;

        // Digits are drawn right to left from posX; shift for centred or left alignment.
        if ( anchor == Graphics.HCENTER ) {
            // 66 is the width of all ten digits, so 66 * digits / 10 estimates the text width: 13
            // for two digits, and half of that (6) when centring.
            posX += 66 * digits / 20;
        }
        else if ( anchor == Graphics.LEFT ) {
            posX += 66 * digits / 10;
        }

        for ( int i = 0; i < digits; i++ ) {
            // The lowest digit is drawn first, moving left.
            int d = score % 10;
            int imageOffset = digitOffsets[d];
            int digitWidth = digitOffsets[d + 1] - imageOffset;
            posX -= digitWidth;
            g.setClip( posX, yStart, digitWidth, 12 );
            ImageCache.drawLazy( g, digitImage, posX - imageOffset, yStart, Graphics.TOP | Graphics.LEFT );

            score /= 10;
        }
    }

    /**
     * Builds the template: the frame grid and the frame numbers.
     */
    private void buildTemplate () {
        // Ten frames of CELL_WIDTH 27.
        int width = 270;
        Image template = Image.createImage( width, 26 );

        Graphics templateGraphics = template.getGraphics();

        templateGraphics.setColor( 0xFFFFFF );
        templateGraphics.fillRect( 0, 0, width, 26 );

        templateGraphics.setColor( 0 );
        for ( int i = 0; i < 10; i++ ) {
            int left = i * CELL_WIDTH;
            if ( i < 9 ) {
                // Frames 1 to 9 take their number glyph; frame 10 is built from glyphs 1 and 0.
                drawMarkSymbol( templateGraphics, i + 1, left + CELL_WIDTH / 2 + 1, 0, true );
            }
            else {
                drawMarkSymbol( templateGraphics, 1, left + 7, 0, true );
                drawMarkSymbol( templateGraphics, 0, left + 20, 0, true );
            }
            // drawMarkSymbol leaves a narrow clip, so it is reset before the lines are drawn.
            templateGraphics.setClip(0, 0, width, 26);

            // Left and right borders of the frame, and the line under the roll boxes
            templateGraphics.drawLine( left, 0, left, 26 );
            // Frame i spans left to left + 26, e.g. 54 to 80 for i = 2.
            int rightX = left + CELL_WIDTH - 1;
            templateGraphics.drawLine( rightX, 0, rightX, 26 );
            // Row 13 divides the roll boxes above from the running total below.
            int y = 13;
            templateGraphics.drawLine( left, y, rightX, y );
            if ( i < 9 ) {
                int middleX = (left + rightX) / 2;
                templateGraphics.drawLine( middleX, y, middleX, 0 );
            }
            else {
                // The tenth frame gets three roll boxes. With left 243 and rightX 269 the dividers
                // fall at 251 and 260.
                int right1X = (2 * left + rightX) / 3;
                int right2X = (left + 2 * rightX) / 3;
                templateGraphics.drawLine( right1X, y, right1X, 0 );
                templateGraphics.drawLine( right2X, y, right2X, 0 );
            }
        }
        this.background = template;
        this.backgroundGraphics = templateGraphics;
    }

    private final static int CELL_WIDTH = 27;

    /**
     * Enters symbol data above a roll.
     * @param roll
     * @param slot
     */
    private void drawMark ( int roll, int slot ) {
        // Maps a roll to its glyph: spare 11, gutter 10, strike 12. Both -1 and -3 map to -1.
        switch ( roll ) {
            case -2: roll = 11; break;
            case -1:
            case -3: roll = -1; break;
            case 0: roll = 10; break;
            case 10: roll = 12; break;
        }
        int tx;
        if ( slot < 27 ) {
            // Slot 0 of a frame sits 26 pixels left of the next frame's edge, slot 1 sits 13
            // pixels left. For example, slot 4 gives 2 * 27 - 13 + 4 = 45.
            int offset = (2 - slot % 3) * 13;
            int bowNumber = slot / 3 + 1;
            tx = bowNumber * CELL_WIDTH - offset + 4;
        }
        else {
            int cellNumber = 0;
            // Tenth-frame roll indices map to box 0, 1 or 2. Index 30 is the second box after a
            // strike, since 28 then holds -3.
            switch ( slot ) {
                case 27: cellNumber = 0; break;
                case 28: cellNumber = 1; break;
                case 30: cellNumber = rolls[28] == -3 ? 1 : 2; break;
                case 31: cellNumber = 2; break;
                case 33: cellNumber = 2; break;
                default: {
                    System.err.println("Scorer: AGH!");
                    break;
                }
            }
            // Boxes are 9 pixels apart from 243, so box 1 gives 256.
            tx = 243 + (CELL_WIDTH * cellNumber) / 3 + 4;
        }
        this.drawMarkSymbol( backgroundGraphics, roll, tx, 1, false );
    }
    
    /**
     * Draws the given score in the lower cell of the given frame.
     */
    private void drawScore ( int totalScore, int bowNumber ) {
        // Centred in the frame's lower cell, e.g. frame 2 at 67.
        drawDigits( backgroundGraphics, totalScore, bowNumber * CELL_WIDTH + CELL_WIDTH / 2, 14, Graphics.HCENTER );
        // currentFrame advances only when frames are totalled in order.
        if ( bowNumber == this.currentFrame ) {
            this.currentFrame = bowNumber + 1;
        }
    }

    /**
     * Chooses a random number of pins to fall.  The chances of getting the maximum
     * number get higher as the game progresses, and the difficulty increases.
     * @param level The difficulty factor which, along with the bow number, determines
     * the skill the computer has.
     * @return The computer's decision on how many pins should fall.
     */
    public int pickPins (int level) {
        int previousRoll;
        if ( this.currentFrame == 0 ) {
            // The first frame uses a fixed base of 8.
            previousRoll = 8;
        }
        else {
            // Slot currentFrame * 3 - 1 holds the running total of the last totalled frame.
            previousRoll = rolls[currentFrame * 3 - 1];
            // For example, level 50 in frame 4 gives a plateau of 20. A total under it raises the
            // base; otherwise the base is 2.
            int plateau = (level * currentFrame / 10);
            if ( previousRoll < plateau ) {
                previousRoll = plateau - previousRoll;
            }
            else {
                previousRoll = 2;
            }
        }
        // Random.nextInt() can be negative, so this adds -4 to 4; the result is clamped below.
        int pinsLeft = previousRoll + BowlingCanvas.random.nextInt() % 5;

        // A second ball can only take the pins the first left standing.
        int leftoverLimit = rollIndex % 3 == 1 ? 10 - rolls[rollIndex - 1] : 10;
        if ( pinsLeft > leftoverLimit )
            pinsLeft = leftoverLimit;
        else if ( pinsLeft < 0 )
            pinsLeft = 0;
        return pinsLeft;
    }

    public String lastRollText () {
        int slot = rollIndex - 1;
        // From the running-total slot, step back to the second roll.
        if ( slot % 3 == 2 )
            slot--;
        int lastRoll = rolls[slot];

        // After a strike the second slot holds -3, so the first slot is read and reports the
        // strike.
        if ( lastRoll == -3 || lastRoll == -1 )
            lastRoll = rolls[slot - 1];
        switch ( lastRoll ) {
            case 10: return "a strike!";
            case -2: return "a spare";
            case 0: return "a gutter";
        }
        return Integer.toString( lastRoll );
    }

    /**
     * Marks the given roll, and changes things for the next; does not simply increase
     * the bowl index, since the next bowl's index may jump over 0 or 1 additional
     * elements.
     * @param pins
     * @return 1 while the current frame goes on, 2 when the frame or the game is
     * finished, 0 when the tenth frame ends and bonus rolls follow.
     */
    public int roll (int pins) {
        boolean isSecond = rollIndex % 3 == 1;

        // A second ball is added to the first to detect a spare.
        int total = isSecond ? pins + rolls[rollIndex - 1] : pins;

        if ( total == 10 ) {
            if ( isSecond ) {
                rolls[rollIndex] = -2;
                drawMark( -2, rollIndex );
                rollIndex += 2;
            }
            else {
                rolls[rollIndex] = 10;
                // A strike fills the second slot with -3 and moves to the next frame; it counts as
                // a finished frame.
                rolls[rollIndex + 1] = -3;
                drawMark( 10, rollIndex );
                rollIndex += 3;
                isSecond = true;
            }
        }
        else {
            drawMark( pins, rollIndex );
            rolls[rollIndex] = pins;
            // A first ball moves one slot; a second ball skips the total slot.
            rollIndex += isSecond ? 2 : 1;
        }

        updateScores();

        int result;

        // From the tenth frame on, the game ends once ten totals are drawn. Otherwise a finished
        // frame returns 0 so bonus rolls follow.
        if ( rollIndex < 28 ) {
            result = isSecond ? 2 : 1;
        }
        else if ( this.currentFrame == 10 ) {
            result = 2;
        }
        else {
            result = isSecond ? 0 : 1;
        }
        // The shown buffer is refreshed only when a frame or the game ends.
        if ( result != 1 ) {
            drawBackground();
        }
        return result;
    }
        
    private void updateScores () {
        // Starts at the total slot of the frame before the current one and walks back to the last
        // written total.
        int bowIndex = rollIndex - rollIndex % 3 - 1;
        if ( bowIndex > 0 ) do {
            if ( rolls[bowIndex] != -1 ) {
                break;
            }
            bowIndex -= 3;
        } while ( bowIndex >= 0 );
                
        int score;
        // With no total yet, counting starts from 0.
        if ( bowIndex < 0 ) {
            score = 0;
        }
        else {
            score = rolls[bowIndex];
        }

        bowIndex += 3;

        // Totals are filled in order up to slot 29, the tenth frame. Filling stops at the first
        // frame whose bonus balls are not yet thrown.
        while ( bowIndex < rollIndex && bowIndex <= 29 ) {
            if ( rolls[bowIndex - 2] == 10 ) {
                int totalScore = strikeBonus(bowIndex - 2);
                if (totalScore != -1) {
                    score += totalScore;
                    rolls[bowIndex] = score;
                    drawScore( score, (bowIndex - 2) / 3 );                    
                    bowIndex += 3;
                }
                else break;
            }
            else if ( rolls[bowIndex - 1] == -2 ) {
                int addValue = spareBonus( bowIndex - 1 );
                if ( addValue != -1 ) {
                    score += addValue;
                    rolls[bowIndex] = score;
                    drawScore( score, (bowIndex - 2) / 3 );
                    bowIndex += 3;
                }
                else break;
            }
            else {
                // An open frame needs its second ball before it can be totalled.
                if ( rolls[bowIndex - 1] == -1 ) {
                    break;
                }
                score += rolls[bowIndex - 2] + rolls[bowIndex - 1];
                rolls[bowIndex] = score;
                drawScore( score, (bowIndex - 2) / 3 );
                bowIndex += 3;
            }    
        }
    }
        
    private int strikeBonus ( int bowIndex ) {
        int bonus = 10;
        int ball;
        bowIndex += 3;
        // The next ball is the next frame's first slot.
        ball = rolls[bowIndex];
        if ( ball == -1 )
            return -1;

        bonus += ball;
        // If that was a strike, the ball after it is the first slot of the frame after. Otherwise
        // it is the same frame's second slot.
        ball = rolls[bowIndex + (ball == 10 ? 3 : 1)];
        if ( ball == -1 ) {
            return -1;
        }
        // A spare on the two bonus balls makes 10, so the frame is worth 20.
        if ( ball == -2 )
            return 20;
        
        // For example, a strike followed by 3 and 4 scores 17; strike, strike, 5 scores 25.
        return bonus + ball;
    }
    
    private int spareBonus ( int bowIndex ) {
        // The bonus is the next frame's first ball, so a spare followed by 6 scores 16.
        int nextBall = rolls[bowIndex + 2];
        return nextBall == -1 ? -1 : 10 + nextBall;
    }
    
    /**
     * Determines if the scorecard should be scrolled further, so that the
     * current frame stays in view.
     * @return
     */
    public boolean needsScroll () {
        // Keeps the current frame in view, with up to four frames left of it. For example,
        // rollIndex 21 (frame 8) asks for scrollX 108.
        int bowNumber = rollIndex / 3 + 1;
        if ( bowNumber > 10 )
            bowNumber = 10;
        bowNumber -= 4;
        if ( bowNumber < 0 )
            bowNumber = 0;
        // True while scrollX is short of the target; scroll() moves one pixel per call.
        return bowNumber * CELL_WIDTH > scrollX;
    }

    /**
     * Moves the scroll value for the scoresheet view window.
     */
    public void scroll () {
        scrollX++;
    }
}
