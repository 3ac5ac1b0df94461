/*
 * Tracks one bowler and draws bowlers and their HUD. The constructor reads panelFrames, so the
 * static loadImages must run first. It then sets a human bowler's meter ranges and renders a full
 * and a dimmed panel, and setup must follow to create the ScoreSheet and label both panels. During
 * a throw, initStep resets one of a human's meter slots and bounce sweeps it each frame, while
 * launch fills all four slots at once for a computed shot. drawCharacter and drawGauges paint from
 * the shared sprite and level tables.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one bowler's stats, the human player's sweeping meter state and two cached HUD panels.
 * The static tables are shared by all bowlers.
 */
public class Character {

    /**
     * Size of one portrait cell. loadImages cuts each cell from a vertical strip, so cell i starts
     * i * 29 pixels down.
     */
    public static int FRAME_WIDTH = 30;
    public static int FRAME_HEIGHT = 29;

    /**
     * Size of the panelImage and dimmedImage that each bowler renders once in its constructor.
     */
    public static int PANEL_WIDTH = 146;
    public static int PANEL_HEIGHT = 32;

    /**
     * Left edge of the score label window inside a panel; drawLabel and drawPanel clip to 108 x 26
     * pixels from here.
     */
    public static int LABEL_X = 35;

    /**
     * Fixed at class initialization from the screen width, so a later change to screenWidth does
     * not resize the gauges.
     */
    public static final int GAUGE_WIDTH = BowlingCanvas.screenWidth * 2 / 3;

    public static final String[] CHARACTER_NAMES = {"Sandy", "Patrick", "Mr. Krabs", "Squidward", "Gary", "Plankton"};
    /**
     * Parallel tables indexed by characterIndex. IMAGE_INDEX_START and IMAGE_COUNTS slice the
     * loaded image array into sprites, and OFFSET_X and OFFSET_Y move the point where
     * drawCharacter anchors the body.
     */
    public static final int[] IMAGE_INDEX_START = {19, 33, 38, 26, 36, 43};
    public static final int[] IMAGE_COUNTS = {3, 3, 2, 4, 2, 2};
    public static final int[] OFFSET_X = {-25, -5, -20, 0, 15, 0};
    public static final int[] OFFSET_Y = {34, 30, 0, 47, 0, 0};

    public static final int CHARACTER_COUNT = CHARACTER_NAMES.length;

    public static final int POWER_INDEX = 1;
    public static final int AIM_INDEX = 2;

    /**
     * Full scale per slot. drawGauge divides by these for slots 1 to 3, and scaleToRange and
     * launch divide by the power entry. Slot 0 holds 0 and is never used as a divisor.
     */
    public static final int[] MAX_VALUES = {0, 1280, 30, 1280};
    /**
     * One row per character, indexed by slot: slot 1 is the power cap and slot 3 the spin bound,
     * used as plus or minus. Slot 2 sets the length of one aim sweep as L * fps / 10 frames (see
     * initStep).
     */
    public static final int[][] LEVEL_DATA = {
        {0, 960, 25, 800},
        {0, 1248, 14, 640},
        {0, 1120, 12, 960},
        {0, 1056, 20, 1280},
        {0, 864, 30, 320},
        {0, 800, 25, 960}
    };

    /**
     * Default lower and upper bound per slot for a human player. The constructor overrides
     * slots 1 and 3 from LEVEL_DATA.
     */
    public static final int[] START_POS = {64, 480, -288, 0};
    /**
     * The constructor replaces slots 1 and 3 of the upper bounds, so a human's power runs from 480
     * up to the character's own cap.
     */
    public static final int[] END_POS = {1280, 0, 1632, 0};

    /**
     * (1280 + 64) / 2 = 672, the centre of slot 0's range. launch and initStep use it to tell left
     * targets from right ones.
     */
    public static final int MID_X = (END_POS[0] + START_POS[0]) / 2;
    public static final int[] CPU_LEVELS = {75, 150, 150, 200, 100, 200};

    public static Image[][] sprites;
    public static Image[] panelFrames;
    public static Image heldBallImage;
    public static Image hudImage;
    public static int SELECTABLE_COUNT = 5;

    public int characterIndex;
    public ScoreSheet scoreSheet;

    /**
     * Vertical offset of the HUD panel; slideToTarget moves slideY toward targetY, and drawPanel
     * draws at slideY.
     */
    public int slideY;
    public int targetY;

    public String name;
    public boolean isCpu;

    /**
     * currentState exists for every bowler, but steps, maxState and minState exist only for
     * human players. Never call initStep, bounce, scaleToRange or limitedProgress on a computer
     * bowler.
     */
    public int[] currentState;
    public int[] steps;
    public int[] maxState;
    public int[] minState;

    /**
     * Rendered once in the constructor; the Graphics are kept so drawLabel can repaint the label
     * window later.
     */
    public Image panelImage;
    public Graphics panelGraphics;

    public Image dimmedImage;
    public Graphics dimmedGraphics;

    public Character(int characterIndex, boolean isCpu) {
        this.characterIndex = characterIndex;
        this.isCpu = isCpu;
        this.slideY = 0;
        this.targetY = 0;
        this.name = CHARACTER_NAMES[characterIndex];
        this.currentState = new int[4];

        if (!isCpu) {
            this.steps = new int[4];
            this.maxState = new int[4];
            this.minState = new int[4];
            for (int i = 0; i < 4; i++) {
                this.minState[i] = START_POS[i];
                this.maxState[i] = END_POS[i];
            }
            // Spin becomes symmetric around zero: row 0 gives a spin range of -800 to 800 and a
            // power range of 480 to 960.
            this.minState[3] = -LEVEL_DATA[this.characterIndex][3];
            this.maxState[3] = LEVEL_DATA[this.characterIndex][3];
            this.maxState[1] = LEVEL_DATA[this.characterIndex][1];
        }

        // The fills cover rows 0 to 30 of the 32, with the portrait drawn at (0, 1).
        this.panelImage = Image.createImage(PANEL_WIDTH, PANEL_HEIGHT);
        Graphics graphics = this.panelImage.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 32, 31);
        graphics.setColor(0x906620);
        graphics.fillRect(0, 0, PANEL_WIDTH, 31);
        ImageCache.drawLazy(graphics, panelFrames[characterIndex], 0, 1,
                Graphics.TOP | Graphics.LEFT);
        this.panelGraphics = graphics;
        // The dimmed panel gets the same frame but no brown fill, then the blend overlay row by
        // row.
        this.dimmedImage = Image.createImage(PANEL_WIDTH, PANEL_HEIGHT);
        this.dimmedGraphics = this.dimmedImage.getGraphics();
        ImageCache.drawLazy(this.dimmedGraphics, panelFrames[characterIndex], 0,
                1,
                Graphics.TOP | Graphics.LEFT);
        // The blend image is loaded into a static field on BowlingCanvas the first time and reused
        // by every later bowler. A load failure is only printed.
        try {
            if (BowlingCanvas.alphaBlendImage == null) {
                BowlingCanvas.alphaBlendImage = Image.createImage("/alphablend.png");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.dimmedGraphics.setClip(0, 0, PANEL_WIDTH, PANEL_HEIGHT);
        // Each row i draws the blend image at height i, one pixel further right on odd rows, and
        // the clip keeps it inside the panel. Afterwards the clip is widened to the whole screen.
        for (int i = 0; i < PANEL_HEIGHT; i++) {
            ImageCache.drawLazy(this.dimmedGraphics, BowlingCanvas.alphaBlendImage, i % 2 == 0 ? 0 : 1, i,
                    Graphics.LEFT | Graphics.TOP);
        }
        this.dimmedGraphics.setClip(0, 0, BowlingCanvas.screenWidth, BowlingCanvas.screenHeight);
    }

    /**
     * Must run after the constructor. drawLabel reads scoreSheet, so the ScoreSheet is created
     * before both panel copies are labelled.
     */
    public void setup() {
        this.scoreSheet = new ScoreSheet();
        this.drawLabel(true);
        this.drawLabel(false);
    }

    /**
     * Resets one meter slot and sets its per-frame step, so that bounce crosses the slot's range
     * in a fixed number of frames.
     */
    public void initStep(int slot) {
        switch (slot) {
            case 0: {
                this.currentState[0] = this.minState[0];
                // At fps 20, slot 0 moves (1280 - 64) / 40 = 30 per frame.
                this.steps[0] = (this.maxState[0] - this.minState[0]) / (BowlingCanvas.fps * 2);
                break;
            }
            case 1: {
                // Power starts at 0, below its 480 minimum, so the first bounce clamps it to 480
                // and flips the step's sign. For row 0 at fps 20 the step is (960 - 480) / 30 =
                // 16.
                this.currentState[1] = 0;
                this.steps[1] = (this.maxState[1] - this.minState[1]) / (BowlingCanvas.fps * 3 / 2);
                break;
            }
            case 2: {
                // Aim starts where slot 0 stopped and keeps slot 0's last direction. For row 0 at
                // fps 20 the step is (1632 + 288) / (25 * 20 / 10) = 1920 / 50 = 38.
                this.currentState[2] = this.currentState[0];
                this.steps[2] = (this.maxState[2] - this.minState[2]) / (LEVEL_DATA[this.characterIndex][2] * BowlingCanvas.fps / 10);
                if (this.steps[0] < 0) {
                    this.steps[2] *= -1;
                }
                break;
            }
            case 3: {
                this.currentState[3] = 0;
                this.steps[3] = (this.maxState[3] - this.minState[3]) / (BowlingCanvas.fps * 2);
                // Spin covers its range in fps * 2 frames and starts moving negative when aim lies
                // right of MID_X; row 0 at fps 20 gives 1600 / 40 = 40.
                if (this.currentState[2] > MID_X) {
                    this.steps[3] *= -1;
                }
                break;
            }
        }
        // Entering the aim stage adds 50 to the stored power with no clamp to maxState[1].
        if (slot == AIM_INDEX) {
            this.currentState[POWER_INDEX] += 50;
        }
    }

    /**
     * Sets all four slots for a shot at targetX, using the character's fixed power and spin.
     */
    public void launch(int targetX) {
        int power = LEVEL_DATA[this.characterIndex][1];
        int spin = LEVEL_DATA[this.characterIndex][3];
        if (targetX < MID_X) {
            spin *= -1;
        }
        // Spin is scaled by power over full scale, and the tick count falls as power rises. For
        // row 0 aimed right of centre, timeStep = 800 * 960 / 1280 = 600 and ticks = 23040 / 960 -
        // 2 = 22.
        int timeStep = spin * power / MAX_VALUES[1];
        int ticks = 23040 / power - 2;
        // (2n^3 + 6n^2 + 4n) / 12 == n(n+1)(n+2) / 6
        int drift = timeStep * ((2 * ticks * ticks * ticks + 6 * ticks * ticks + 4 * ticks) / 12) / Match.wideCell;
        // These two targets put slot 0 at MID_X (672) instead of at the target.
        if (targetX == -144 || targetX == 1488) {
            this.currentState[0] = MID_X;
        } else {
            this.currentState[0] = targetX;
        }
        this.currentState[1] = power;
        // For row 0 the sum is 22 * 23 * 24 / 6 = 2024, so drift = 600 * 2024 / Match.wideCell. A
        // left target negates spin and drift, so the aim then shifts right of the target.
        this.currentState[2] = targetX - drift;
        this.currentState[3] = spin;
    }

    /**
     * Advances a slot one step. On passing either bound it clamps to that bound and reverses
     * direction, so the value ping-pongs: slot 0 at 1270 with step 30 becomes 1280, and the step
     * becomes -30.
     */
    public void bounce(int slot) {
        this.currentState[slot] += this.steps[slot];
        if (this.currentState[slot] > this.maxState[slot]) {
            this.currentState[slot] = this.maxState[slot];
            this.steps[slot] = -this.steps[slot];
        } else if (this.currentState[slot] < this.minState[slot]) {
            this.currentState[slot] = this.minState[slot];
            this.steps[slot] = -this.steps[slot];
        }
    }

    /**
     * Maps a value from the full power span (1280 - 480 = 800) onto this bowler's span; row 0 has
     * 960 - 480 = 480, so 800 maps to 480.
     */
    public int scaleToRange(int value) {
        return value * (this.maxState[1] - this.minState[1]) / (MAX_VALUES[1] - START_POS[1]);
    }

    /**
     * Scales progress by where power sits in its span: power 720 within 480 to 960 gives half.
     * The result never exceeds progress, but it goes negative while power is below 480.
     */
    public int limitedProgress(int progress) {
        int result = progress * (this.currentState[1] - this.minState[1]) / (this.maxState[1] - this.minState[1]);
        return result > progress ? progress : result;
    }

    /**
     * Moves slideY toward targetY by 40 / fps each call (2 at fps 20), snapping to the target
     * rather than passing it. When slideY already equals targetY, the else branch steps away and
     * clamps back, so the method returns true at once.
     */
    public boolean slideToTarget() {
        if (this.slideY < this.targetY) {
            this.slideY += 40 / BowlingCanvas.fps;
            if (this.slideY > this.targetY) {
                this.slideY = this.targetY;
            }
        } else {
            this.slideY -= 40 / BowlingCanvas.fps;
            if (this.slideY < this.targetY) {
                this.slideY = this.targetY;
            }
        }
        return this.slideY == this.targetY;
    }

    /**
     * true labels the panel from scoreSheet.background, and false labels the dimmed panel from
     * scoreSheet.buffer. The clip stays at the 108 x 26 label window afterwards, and scrollX shifts
     * the content left.
     */
    public void drawLabel(boolean active) {
        Graphics g = active ? this.panelGraphics : this.dimmedGraphics;
        g.setClip(LABEL_X, 3, 108, 26);
        ImageCache.drawLazy(g, active ? this.scoreSheet.background : this.scoreSheet.buffer, LABEL_X - this.scoreSheet.scrollX, 3,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the panel at x + 1, with a black line at x as its left edge. Nothing is drawn once the
     * panel has slid up by 29 or more.
     */
    public void drawPanel(Graphics g, boolean active, int x, boolean redrawLabel) {
        if (this.slideY > -FRAME_HEIGHT) {
            ImageCache.drawLazy(g, active ? this.panelImage : this.dimmedImage, x + 1,
                    this.slideY, Graphics.TOP | Graphics.LEFT);
            if (redrawLabel) {
                // The caller's clip is saved and restored, so narrowing it to the label window
                // does not carry over, unlike in drawLabel.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                g.setClip(x + 1 + LABEL_X, this.slideY + 3, 108, 26);
                ImageCache.drawLazy(g, active ? this.scoreSheet.background : this.scoreSheet.buffer,
                        x + 1 + LABEL_X - this.scoreSheet.scrollX, this.slideY + 3,
                        Graphics.TOP | Graphics.LEFT);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            g.setColor(0);
            g.drawLine(x, this.slideY + 1, x, this.slideY + 30);
        }
    }

    /**
     * Flipping swaps the LEFT and RIGHT anchors, negates every x offset and mirrors the sprites.
     * anim and angle index frames, so they must stay within each character's frame count.
     */
    public static void drawCharacter(Graphics g, int x, int y, int characterIndex,
            int angle, int anim, boolean flipped, boolean withBall) {
        int anchor = Graphics.LEFT;
        int oppositeAnchor = Graphics.RIGHT;
        int transform = 0;
        int sign = 1;
        if (flipped) {
            anchor = Graphics.RIGHT;
            oppositeAnchor = Graphics.LEFT;
            sign = -1;
            transform = 8192;
        }
        int baseX = x + OFFSET_X[characterIndex] * sign;
        // OFFSET_Y lifts the anchor: index 3 draws 47 pixels above y, while index 2 uses y as is.
        int baseY = y - OFFSET_Y[characterIndex];
        ImageDrawer drawer = GraphicsFactory.createDrawer(g);
        switch (characterIndex) {
            case 0:
                Image[] sandyFrames = sprites[0];
                // Indices 0, 1 and 5 draw the held ball before the body, so the body paints over
                // it. Indices 2 and 4 draw it after the body, and index 3 between the body and the
                // arm.
                if (withBall) {
                    ImageCache.drawLazy(g, heldBallImage, baseX, baseY - 67, Graphics.TOP | Graphics.HCENTER);
                }
                ImageCache.drawLazyWrapped(drawer, sandyFrames[0], baseX, baseY + 4, anchor | Graphics.BOTTOM, transform);
                // anim 0 picks limb frame 1; any other anim picks frame 2.
                if (anim == 0) {
                    ImageCache.drawLazyWrapped(drawer, sandyFrames[1], baseX - 3 * sign,
                            baseY - 11,
                            anchor | Graphics.TOP, transform);
                } else {
                    ImageCache.drawLazyWrapped(drawer, sandyFrames[2], baseX - 15 * sign, baseY - 11,
                            anchor | Graphics.TOP, transform);
                }
                break;
            case 1:
                Image[] patrickFrames = sprites[1];
                if (withBall) {
                    ImageCache.drawLazy(g, heldBallImage, baseX + 67 * sign, baseY - 68, Graphics.BOTTOM | Graphics.HCENTER);
                }
                ImageCache.drawLazyWrapped(drawer, patrickFrames[0], baseX, baseY, anchor | Graphics.BOTTOM, transform);
                if (anim == 0) {
                    ImageCache.drawLazyWrapped(drawer, patrickFrames[1], baseX + 18 * sign, baseY,
                            anchor | Graphics.TOP, transform);
                } else {
                    ImageCache.drawLazyWrapped(drawer, patrickFrames[2], baseX + 12 * sign, baseY,
                            anchor | Graphics.TOP, transform);
                }
                break;
            case 2:
                Image[] krabsFrames = sprites[2];
                // sprites[2] holds two frames, so anim must be 0 or 1.
                ImageCache.drawLazyWrapped(drawer, krabsFrames[anim], baseX, baseY + 4, anchor | Graphics.BOTTOM, transform);
                if (withBall) {
                    int ballX = baseX + sign * 71;
                    int ballY = baseY - 70;
                    // The second frame moves the ball 8 pixels inward and 6 pixels up.
                    if (anim == 1) {
                        ballX = baseX + sign * 63;
                        ballY = baseY - 76;
                    }
                    ImageCache.drawLazy(g, heldBallImage, ballX, ballY, anchor | Graphics.BOTTOM);
                }
                break;
            case 3:
                Image[] squidwardFrames = sprites[3];
                ImageCache.drawLazyWrapped(drawer, squidwardFrames[0], baseX, baseY + 1, anchor | Graphics.BOTTOM, transform);
                // Even anim values pick limb frame 1 and odd ones frame 2; anim above 3 draws no
                // limb.
                switch (anim) {
                    case 0:
                    case 2:
                        ImageCache.drawLazyWrapped(drawer, squidwardFrames[1], baseX - 31 * sign, baseY,
                                anchor | Graphics.TOP, transform);
                        break;
                    case 1:
                    case 3:
                        ImageCache.drawLazyWrapped(drawer, squidwardFrames[2], baseX - 22 * sign, baseY,
                                anchor | Graphics.TOP, transform);
                        break;
                }
                int armDirX = sign;
                int armDirY = 1;
                int armAnchor = Graphics.TOP | oppositeAnchor;
                int armRotation = 0;
                int ballOffsetX = -24;
                int ballOffsetY = 42;
                // Rotates the ball offset by 90 degrees per angle step.
                for (int step = 0; step < angle; step++) {
                    // From (-24, 42), one step gives (42, 24), two give (24, -42) and three give
                    // (-42, -24).
                    int swap = ballOffsetX;
                    ballOffsetX = ballOffsetY;
                    ballOffsetY = -swap;
                }
                // Each angle step turns the arm 90 degrees and moves its anchor to the matching
                // corner. armDirX and armDirY shift the pivot by 1 pixel across and 3 pixels
                // vertically.
                switch (angle) {
                    case 0:
                        break;
                    case 1: {
                        armDirX *= -1;
                        armAnchor = Graphics.TOP | anchor;
                        armRotation = 90;
                        break;
                    }
                    case 2: {
                        armDirX *= -1;
                        armDirY = -1;
                        armAnchor = Graphics.BOTTOM | anchor;
                        armRotation = 180;
                        break;
                    }
                    case 3: {
                        armDirY = -1;
                        armAnchor = Graphics.BOTTOM | oppositeAnchor;
                        armRotation = 270;
                        break;
                    }
                }
                // Unflipped at angle 0, the arm pivot is (baseX + 22, baseY - 27).
                int armX = baseX + 21 * sign + armDirX;
                int armY = baseY - 24 - 3 * armDirY;
                if (withBall) {
                    ImageCache.drawLazy(g, heldBallImage, armX + ballOffsetX * sign, armY + ballOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                }
                ImageCache.drawLazyWrapped(drawer, squidwardFrames[3], armX, armY + 1, armAnchor, armRotation | transform);

                break;
            case 4:
                Image[] garyFrames = sprites[4];
                // angle below 6 picks frame 1, otherwise frame 0.
                Image garyFrame = garyFrames[angle < 6 ? 1 : 0];
                ImageCache.drawLazyWrapped(drawer, garyFrame, baseX, baseY - 24, anchor | Graphics.BOTTOM, transform);
                if (withBall) {
                    // The ball's height: angle 0 gives -39, angle 3 gives 7 - 17 - 39 = -49, and
                    // angle 6 gives 30 - 35 - 39 = -44. Each term truncates separately.
                    ImageCache.drawLazy(g, heldBallImage, baseX + 38 * sign,
                            baseY + 5 * angle * angle / 6 - 35 * angle / 6 - 39,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 5: {
                Image[] planktonFrames = sprites[5];
                g.setColor(0);
                g.drawLine(baseX + 24 * sign, baseY, baseX + 44 * sign, baseY);
                if (withBall) {
                    // Lifting baseY also raises the body frame drawn below, so holding the ball
                    // moves the whole figure up 31 pixels.
                    baseY -= 31;
                    ImageCache.drawLazyWrapped(drawer, heldBallImage, baseX + 21 * sign, baseY, Graphics.TOP | anchor, anim * 90);
                }
                // sprites[5] holds two frames, so angle must be 0 or 1.
                ImageCache.drawLazyWrapped(drawer, planktonFrames[angle], baseX, baseY, anchor | Graphics.BOTTOM, transform);
                break;
            }
        }
    }

    /**
     * Rows are 18 pixels apart. They show characterIndex's LEVEL_DATA row for slots 2, 1 and 3.
     */
    public static void drawGauges(Graphics g, int x, int y, int characterIndex) {
        drawGauge(g, "Aim", x, y, characterIndex, 2);
        drawGauge(g, "Power", x, y + 18, characterIndex, 1);
        drawGauge(g, "Spin", x, y + 18 * 2, characterIndex, 3);
    }

    /**
     * Paints a white bar GAUGE_WIDTH wide at x 25, y + 11, then a red fill in proportion to the
     * character's value over MAX_VALUES, then the name at y + 2. Aim 25 of 30 on a 120-pixel gauge
     * fills 25 * 120 / 30 = 100 pixels.
     */
    private static void drawGauge(Graphics g, String name, int x, int y, int characterIndex, int slot) {
        int meterX = 25;
        g.setColor(0xffffff);
        g.fillRect(meterX, y + 11, GAUGE_WIDTH, 11);

        g.setColor(0xff0000);
        g.fillRect(meterX, y + 11,
                LEVEL_DATA[characterIndex][slot] * GAUGE_WIDTH / MAX_VALUES[slot], 11);

        BowlingCanvas.drawText(g, null, name, meterX + 2, y + 2, Graphics.LEFT, false);
    }

    /**
     * Must run before any Character is built, since the constructor reads panelFrames.
     */
    public static void loadImages(Image[] images) {
        // Runs before the slicing, so index 2's two frames, taken from entries 38 and 39, are the
        // same image.
        images[39] = images[38];
        Image portraitStrip = images[18];
        hudImage = images[22];

        sprites = new Image[CHARACTER_COUNT][];
        for (int i = 0; i < CHARACTER_COUNT; i++) {
            Image[] frames = new Image[IMAGE_COUNTS[i]];
            for (int j = 0; j < frames.length; ++j) {
                frames[j] = images[IMAGE_INDEX_START[i] + j];
            }
            sprites[i] = frames;
        }

        panelFrames = new Image[CHARACTER_COUNT + 1];
        // One more cell than there are characters is cut. Cell i is drawn with the strip shifted
        // up by i * 29, so each 30 x 29 image holds only its own cell.
        for (int i = 0; i < CHARACTER_COUNT + 1; i++) {
            Image frame = Image.createImage(FRAME_WIDTH, FRAME_HEIGHT);
            ImageCache.drawLazy(frame.getGraphics(), portraitStrip,
                    0, -i * FRAME_HEIGHT,
                    Graphics.TOP | Graphics.LEFT);
            panelFrames[i] = frame;
        }
        heldBallImage = images[0];
    }
}
