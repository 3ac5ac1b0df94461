import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one bowler's stats, the human player's sweeping meter state and two cached HUD panels.
 * The static tables are shared by all bowlers.
 */
public class Character {

    public static int FRAME_WIDTH = 30;
    public static int FRAME_HEIGHT = 29;

    public static int PANEL_WIDTH = 146;
    public static int PANEL_HEIGHT = 32;

    public static int AIM_X_OFFSET = 35;

    /**
     * Computed once, when this class is initialized, from the screen width at that moment. Later
     * changes to the width are not picked up.
     */
    public static final int GAUGE_WIDTH = BowlingCanvas.screenWidth * 2 / 3;

    /**
     * The arrays below are parallel to this one and indexed by character index, so they must keep
     * its length. CHARACTER_COUNT is taken from it.
     */
    public static final String[] CHARACTER_NAMES = {"Sandy", "Patrick", "Mr. Krabs", "Squidward", "Gary", "Plankton"};
    /**
     * First image and image count per character in the array passed to loadImages. For example,
     * index 3 takes images 26 to 29.
     */
    public static final int[] IMAGE_INDEX_START = {19, 33, 38, 26, 36, 43};
    public static final int[] IMAGE_COUNTS = {3, 3, 2, 4, 2, 2};
    /**
     * Draw offsets used by drawCharacter. The x offset is mirrored when the sprite is flipped, and
     * the y offset is subtracted.
     */
    public static final int[] OFFSET_X = {-25, -5, -20, 0, 15, 0};
    public static final int[] OFFSET_Y = {34, 30, 0, 47, 0, 0};

    public static final int CHARACTER_COUNT = CHARACTER_NAMES.length;

    public static final int POWER_INDEX = 1;
    public static final int TRIGGER_INDEX = 2;

    /**
     * Ceiling per state slot. A gauge fills LEVEL_DATA[c][slot] / MAX_VALUES[slot] of its width,
     * so slot 0, whose ceiling is 0, must never be drawn as a gauge.
     */
    public static final int[] MAX_VALUES = {0, 1280, 30, 1280};
    /**
     * One row per character, with columns matching the four slots. Column 1 is the power ceiling,
     * column 2 the aim sweep time in tenths of a second, and column 3 the half width of the spin
     * range.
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
    public static final int[] END_POS = {1280, 0, 1632, 0};

    /**
     * (1280 + 64) / 2 = 672. Aim right of this reverses the spin sweep, and targets left of it
     * negate the launch spin.
     */
    public static final int MID_X = (END_POS[0] + START_POS[0]) / 2;
    public static final int[] TIMINGS = {75, 150, 150, 200, 100, 200};

    public static Image[][] sprites;
    public static Image[] panelFrames;
    public static Image bgImage;
    public static Image hudImage;
    public static int ROUND_COUNT = 5;

    public int characterIndex;
    public ScoreSheet labels;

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

    public Image panelImage;
    public Graphics panelGraphics;

    public Image mirrorImage;
    public Graphics mirrorGraphics;

    public Character(int characterIndex, boolean isCpu) {
        this.characterIndex = characterIndex;
        this.isCpu = isCpu;
        this.slideY = 0;
        this.targetY = 0;
        this.name = CHARACTER_NAMES[characterIndex];
        this.currentState = new int[4];

        // For row 0 the bounds become: slot 0 from 64 to 1280, slot 1 from 480 to 960, slot 2 from
        // -288 to 1632, and slot 3 from -800 to 800.
        if (!isCpu) {
            this.steps = new int[4];
            this.maxState = new int[4];
            this.minState = new int[4];
            for (int i = 0; i < 4; i++) {
                this.minState[i] = START_POS[i];
                this.maxState[i] = END_POS[i];
            }
            this.minState[3] = -LEVEL_DATA[this.characterIndex][3];
            this.maxState[3] = LEVEL_DATA[this.characterIndex][3];
            this.maxState[1] = LEVEL_DATA[this.characterIndex][1];
        }

        // The panel is a brown band with the character's frame drawn one pixel down. drawLabel
        // later fills its label window.
        this.panelImage = Image.createImage(PANEL_WIDTH, PANEL_HEIGHT);
        Graphics var_Graphics = this.panelImage.getGraphics();
        Image var_hudImage = hudImage;
        int var_Anchor = Graphics.TOP | Graphics.LEFT;
        int var_UnusedX = 0;
        int var_UnusedY = 0;
        Image var_Hud = var_hudImage;
        Graphics var_PanelGraphics = var_Graphics;
        var_PanelGraphics.setColor(0);
        var_PanelGraphics.fillRect(0, 0, 32, 31);
        var_PanelGraphics.setColor(0x906620);
        var_PanelGraphics.fillRect(0, 0, 146, 31);
        ImageCache.drawLazy(var_Graphics, panelFrames[characterIndex], 0, 1,
                var_Anchor);
        this.panelGraphics = var_Graphics;
        // The mirror panel gets the same frame but no brown fill, then the blend overlay row by
        // row.
        this.mirrorImage = Image.createImage(PANEL_WIDTH, PANEL_HEIGHT);
        this.mirrorGraphics = this.mirrorImage.getGraphics();
        ImageCache.drawLazy(this.mirrorGraphics, panelFrames[characterIndex], 0,
                1,
                Graphics.TOP | Graphics.LEFT);
        // alphaBlendImage is shared, so only the first bowler built loads it. A failed load is
        // printed and leaves it null.
        do {
            try {
                if (BowlingCanvas.alphaBlendImage == null) {
                    BowlingCanvas.alphaBlendImage = Image.createImage("/alphablend.png");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } while (false);
        // Keeps the row-by-row overlay inside the panel image.
        this.mirrorGraphics.setClip(0, 0, PANEL_WIDTH, PANEL_HEIGHT);
        for (int i = 0; i < PANEL_HEIGHT; i++) {
            // Odd rows are drawn one pixel right of even rows, which staggers the overlay.
            ImageCache.drawLazy(this.mirrorGraphics, BowlingCanvas.alphaBlendImage, i % 2 == 0 ? 0 : 1, i,
                    Graphics.LEFT | Graphics.TOP);
        }
        // Widens the clip again. drawLabel sets its own window before drawing.
        this.mirrorGraphics.setClip(0, 0, BowlingCanvas.screenWidth, BowlingCanvas.screenHeight);
    }

    /**
     * Must run after the constructor. drawLabel reads labels, so the ScoreSheet is created before
     * both panel copies are labelled.
     */
    public void setup() {
        this.labels = new ScoreSheet();
        this.drawLabel(true);
        this.drawLabel(false);
    }

    /**
     * Resets one slot and sets the per-frame step that bounce uses. Durations follow fps: slot 0
     * crosses its whole range in fps * 2 frames, so at 16 fps the step is 1216 / 32 = 38.
     */
    public void initStep(int var_InitStep) {
        switch (var_InitStep) {
            case 0: {
                this.currentState[0] = this.minState[0];
                this.steps[0] = (this.maxState[0] - this.minState[0]) / (BowlingCanvas.fps * 2);
                break;
            }
            case 1: {
                // Power restarts at 0 and sweeps from 480 up to the character's ceiling in fps * 3
                // / 2 frames.
                this.currentState[1] = 0;
                this.steps[1] = (this.maxState[1] - this.minState[1]) / (BowlingCanvas.fps * 3 / 2);
                break;
            }
            case 2: {
                // Aim starts where slot 0 stands and moves in slot 0's direction. Its sweep time
                // comes from column 2, so 25 gives 2.5 seconds.
                this.currentState[2] = this.currentState[0];
                this.steps[2] = (this.maxState[2] - this.minState[2]) / (LEVEL_DATA[this.characterIndex][2] * BowlingCanvas.fps / 10);
                if (this.steps[0] < 0) {
                    this.steps[2] *= -1;
                }
                break;
            }
            case 3: {
                // Spin starts at 0 and crosses its full range in two seconds. It starts toward
                // negative values when aim lies right of MID_X.
                this.currentState[3] = 0;
                this.steps[3] = (this.maxState[3] - this.minState[3]) / (BowlingCanvas.fps * 2);
                if (this.currentState[2] > MID_X) {
                    this.steps[3] *= -1;
                }
                break;
            }
        }
        Object variableInCharacter = null;
        // Initializing the aim slot also adds 50 to power, which can push it past maxState[1].
        // limitedProgress caps its result when that happens.
        if (var_InitStep == TRIGGER_INDEX) {
            this.currentState[POWER_INDEX] += 50;
        }
    }

    /**
     * Sets all four slots for a shot at var_LaunchTargetX, using the character's fixed power and
     * spin.
     */
    public void launch(int var_LaunchTargetX) {
        int var_characterPower = LEVEL_DATA[this.characterIndex][1];
        int var_LaunchFrame = LEVEL_DATA[this.characterIndex][3];
        if (var_LaunchTargetX < MID_X) {
            var_LaunchFrame *= -1;
        }
        int var_LaunchTimeStep = var_LaunchFrame * var_characterPower / MAX_VALUES[1];
        // For row 0, power 960 gives 23040 / 960 - 2 = 22, so the cubic term is 22 * 23 * 24 / 6 =
        // 2024 and the time step is 800 * 960 / 1280 = 600. Since every row has power of at least
        // 800, the product stays at or below 1,965,600, well within int.
        int var_LaunchAngle = 23040 / var_characterPower - 2;
        // (2n^3 + 6n^2 + 4n) / 12 == n(n+1)(n+2) / 6
        int var_LaunchSpeed = var_LaunchTimeStep * ((2 * var_LaunchAngle * var_LaunchAngle * var_LaunchAngle + 6 * var_LaunchAngle * var_LaunchAngle + 4 * var_LaunchAngle) / 12) / Match.wideCell;
        // These two targets put slot 0 at 672, the value of MID_X, instead of at the target.
        if (var_LaunchTargetX == -144 || var_LaunchTargetX == 1488) {
            this.currentState[0] = 672;
        } else {
            this.currentState[0] = var_LaunchTargetX;
        }
        this.currentState[1] = var_characterPower;
        // Aim is the target minus the drift, and the drift carries the spin's sign.
        this.currentState[2] = var_LaunchTargetX - var_LaunchSpeed;
        this.currentState[3] = var_LaunchFrame;
    }

    /**
     * Past a bound the value is clamped onto the bound, not reflected, and the step reverses. The
     * value therefore ping-pongs between minState and maxState.
     */
    public void bounce(int var_Bounce) {
        this.currentState[var_Bounce] += this.steps[var_Bounce];
        if (this.currentState[var_Bounce] > this.maxState[var_Bounce]) {
            this.currentState[var_Bounce] = this.maxState[var_Bounce];
            this.steps[var_Bounce] = -this.steps[var_Bounce];
        } else if (this.currentState[var_Bounce] < this.minState[var_Bounce]) {
            this.currentState[var_Bounce] = this.minState[var_Bounce];
            this.steps[var_Bounce] = -this.steps[var_Bounce];
        }
    }

    /**
     * Maps a value on the 0 to 800 scale (1280 - 480) onto this character's power span. For row 0,
     * whose span is 480, an input of 800 gives 480.
     */
    public int scaleToRange(int var_Scale) {
        return var_Scale * (this.maxState[1] - this.minState[1]) / (MAX_VALUES[1] - START_POS[1]);
    }

    /**
     * Scales var_Progress by where power sits in its span: power 720 within 480 to 960 gives half.
     * The result never exceeds var_Progress, but it goes negative while power is below 480.
     */
    public int limitedProgress(int var_Progress) {
        int var_RetVal = var_Progress * (this.currentState[1] - this.minState[1]) / (this.maxState[1] - this.minState[1]);
        return var_RetVal > var_Progress ? var_Progress : var_RetVal;
    }

    /**
     * Moves slideY toward targetY by 40 / fps per call, about 40 pixels per second, without
     * overshooting. Returns true once the two match.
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
     * true labels the panel from labels.background, and false labels the mirror from
     * labels.buffer. The clip stays at the 108 x 26 label window afterwards, and scrollX shifts
     * the content left.
     */
    public void drawLabel(boolean var_LabelSide) {
        Graphics var_Graphics = var_LabelSide ? this.panelGraphics : this.mirrorGraphics;
        var_Graphics.setClip(AIM_X_OFFSET, 3, 108, 26);
        ImageCache.drawLazy(var_Graphics, var_LabelSide ? this.labels.background : this.labels.buffer, AIM_X_OFFSET - this.labels.scrollX, 3,
                Graphics.TOP | Graphics.LEFT);
    }

    public void drawPanel(Graphics var_Graphics, boolean var_DrawLabels, int var_UiOffset, boolean var_DrawPower) {
        // Nothing is drawn once the panel has slid a full frame height (29) above the top.
        if (this.slideY > -FRAME_HEIGHT) {
            ImageCache.drawLazy(var_Graphics, var_DrawLabels ? this.panelImage : this.mirrorImage, var_UiOffset + 1,
                    this.slideY, Graphics.TOP | Graphics.LEFT);
            if (var_DrawPower) {
                // The caller's clip is saved here and restored after the label redraw.
                int var_ClipX = var_Graphics.getClipX();
                int var_ClipY = var_Graphics.getClipY();
                int var_ClipWdth = var_Graphics.getClipWidth();
                int var_ClipHt = var_Graphics.getClipHeight();
                var_Graphics.setClip(var_UiOffset + 1 + AIM_X_OFFSET, this.slideY + 3, 108, 26);
                ImageCache.drawLazy(var_Graphics, var_DrawLabels ? this.labels.background : this.labels.buffer,
                        var_UiOffset + 1 + AIM_X_OFFSET - this.labels.scrollX, this.slideY + 3,
                        Graphics.TOP | Graphics.LEFT);
                var_Graphics.setClip(var_ClipX, var_ClipY, var_ClipWdth, var_ClipHt);
            }
            var_Graphics.setColor(0);
            // Separator line in the column just left of the panel.
            var_Graphics.drawLine(var_UiOffset, this.slideY + 1, var_UiOffset, this.slideY + 30);
        }
    }

    /**
     * Flipping swaps the LEFT and RIGHT anchors, negates every x offset and passes var_Flip as the
     * transform. var_Anim and var_CharacterAngle index frames, so they must stay within each
     * character's frame count.
     */
    public static void drawCharacter(Graphics var_Graphics, int var_CharacterDrawX, int var_CharacterDrawY, int var_CharacterIndex,
            int var_CharacterAngle, int var_Anim, boolean var_IsFlipped, boolean var_DrawPower) {
        int var_Anchor = Graphics.LEFT;
        int var_DimAnchor = Graphics.RIGHT;
        int var_Flip = 0;
        int var_FlipMod = 1;
        if (var_IsFlipped) {
            var_Anchor = Graphics.RIGHT;
            var_DimAnchor = Graphics.LEFT;
            var_FlipMod = -1;
            var_Flip = 8192;
        }
        int var_AnimX = var_CharacterDrawX + OFFSET_X[var_CharacterIndex] * var_FlipMod;
        int var_AnimY = var_CharacterDrawY - OFFSET_Y[var_CharacterIndex];
        ImageDrawer var_BmpMask = GraphicsFactory.createCanvas(var_Graphics);
        switch (var_CharacterIndex) {
            case 0:
                Image[] var_Temp_Shoulders = sprites[0];
                if (var_DrawPower) {
                    ImageCache.drawLazy(var_Graphics, bgImage, var_AnimX, var_AnimY - 67, Graphics.TOP | Graphics.HCENTER);
                }
                ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Shoulders[0], var_AnimX, var_AnimY + 4, var_Anchor | Graphics.BOTTOM, var_Flip);
                if (var_Anim == 0) {
                    ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Shoulders[1], var_AnimX - 3 * var_FlipMod,
                            var_AnimY - 11,
                            var_Anchor | Graphics.TOP, var_Flip);
                } else {
                    ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Shoulders[2], var_AnimX - 15 * var_FlipMod, var_AnimY - 11,
                            var_Anchor | Graphics.TOP, var_Flip);
                }
                break;
            case 1:
                Image[] var_Temp_Body = sprites[1];
                if (var_DrawPower) {
                    ImageCache.drawLazy(var_Graphics, bgImage, var_AnimX + 67 * var_FlipMod, var_AnimY - 68, Graphics.BOTTOM | Graphics.HCENTER);
                }
                ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Body[0], var_AnimX, var_AnimY, var_Anchor | Graphics.BOTTOM, var_Flip);
                if (var_Anim == 0) {
                    ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Body[1], var_AnimX + 18 * var_FlipMod, var_AnimY,
                            var_Anchor | Graphics.TOP, var_Flip);
                } else {
                    ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Body[2], var_AnimX + 12 * var_FlipMod, var_AnimY,
                            var_Anchor | Graphics.TOP, var_Flip);
                }
                break;
            case 2:
                Image[] var_Temp_Legs = sprites[2];
                // sprites[2] holds two frames, so var_Anim must be 0 or 1.
                ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Legs[var_Anim], var_AnimX, var_AnimY + 4, var_Anchor | Graphics.BOTTOM, var_Flip);
                if (var_DrawPower) {
                    int var_BgX = var_AnimX + var_FlipMod * 71;
                    int var_BgY = var_AnimY - 70;
                    if (var_Anim == 1) {
                        var_BgX = var_AnimX + var_FlipMod * 63;
                        var_BgY = var_AnimY - 76;
                    }
                    ImageCache.drawLazy(var_Graphics, bgImage, var_BgX, var_BgY, var_Anchor | Graphics.BOTTOM);
                }
                break;
            case 3:
                Image[] var_Temp_Head = sprites[3];
                ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Head[0], var_AnimX, var_AnimY + 1, var_Anchor | Graphics.BOTTOM, var_Flip);
                switch (var_Anim) {
                    case 0:
                    case 2:
                        ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Head[1], var_AnimX - 31 * var_FlipMod, var_AnimY,
                                var_Anchor | Graphics.TOP, var_Flip);
                        break;
                    case 1:
                    case 3:
                        ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Head[2], var_AnimX - 22 * var_FlipMod, var_AnimY,
                                var_Anchor | Graphics.TOP, var_Flip);
                        break;
                }
                int var_RX = var_FlipMod;
                int var_RY = 1;
                int var_RAnchor = Graphics.TOP | var_DimAnchor;
                int var_FlipEx = 0;
                // Angle 1 rotates (-24, 42) to (42, 24), angle 2 to (24, -42) and angle 3 to (-42,
                // -24).
                int var_BgXEx = -24;
                int var_BgYEx = 42;
                // rotate the marker offset by 90 degrees per angle step
                for (int var_DrawOrder = 0; var_DrawOrder < var_CharacterAngle; var_DrawOrder++) {
                    int var_SwapEx = var_BgXEx;
                    var_BgXEx = var_BgYEx;
                    var_BgYEx = -var_SwapEx;
                }
                // Angles above 3 still rotate the offset but keep the angle-0 anchor and
                // transform.
                switch (var_CharacterAngle) {
                    case 0:
                        break;
                    case 1: {
                        var_RX *= -1;
                        var_RAnchor = Graphics.TOP | var_Anchor;
                        var_FlipEx = 90;
                        break;
                    }
                    case 2: {
                        var_RX *= -1;
                        var_RY = -1;
                        var_RAnchor = Graphics.BOTTOM | var_Anchor;
                        var_FlipEx = 180;
                        break;
                    }
                    case 3: {
                        var_RY = -1;
                        var_RAnchor = Graphics.BOTTOM | var_DimAnchor;
                        var_FlipEx = 270;
                        break;
                    }
                }
                int var_ArmX = var_AnimX + 21 * var_FlipMod + 1 * var_RX;
                int var_ArmY = var_AnimY - 24 - 3 * var_RY;
                if (var_DrawPower) {
                    ImageCache.drawLazy(var_Graphics, bgImage, var_ArmX + var_BgXEx * var_FlipMod, var_ArmY + var_BgYEx, Graphics.HCENTER | Graphics.VCENTER);
                }
                ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Head[3], var_ArmX, var_ArmY + 1, var_RAnchor, var_FlipEx | var_Flip);

                break;
            case 4:
                Image[] var_Temp_Army = sprites[4];
                // Angles below 6 use frame 1, and others use frame 0.
                Image var_Temp_Army_Legs = var_Temp_Army[var_CharacterAngle < 6 ? 1 : 0];
                ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Army_Legs, var_AnimX, var_AnimY - 24, var_Anchor | Graphics.BOTTOM, var_Flip);
                if (var_DrawPower) {
                    // bgImage height: angle 0 gives -39, angle 3 gives 7 - 17 - 39 = -49, and
                    // angle 6 gives 30 - 35 - 39 = -44. Each term truncates separately.
                    ImageCache.drawLazy(var_Graphics, bgImage, var_AnimX + 38 * var_FlipMod,
                            var_AnimY + 5 * var_CharacterAngle * var_CharacterAngle / 6 - 35 * var_CharacterAngle / 6 - 39,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 5: {
                Image[] var_Temp_Plankton = sprites[5];
                var_Graphics.setColor(0);
                var_Graphics.drawLine(var_AnimX + 24 * var_FlipMod, var_AnimY, var_AnimX + 44 * var_FlipMod, var_AnimY);
                if (var_DrawPower) {
                    var_AnimY -= 31;
                    ImageCache.drawLazyWrapped(var_BmpMask, bgImage, var_AnimX + 21 * var_FlipMod, var_AnimY, Graphics.TOP | var_Anchor, var_Anim * 90);
                }
                // sprites[5] holds two frames, so var_CharacterAngle must be 0 or 1.
                ImageCache.drawLazyWrapped(var_BmpMask, var_Temp_Plankton[var_CharacterAngle], var_AnimX, var_AnimY, var_Anchor | Graphics.BOTTOM, var_Flip);
                break;
            }
        }
    }

    /**
     * Rows are 18 pixels apart. They show var_GaugeIndex's LEVEL_DATA row for slots 2, 1 and 3.
     */
    public static void drawGauges(Graphics var_Graphics, int var_GaugeX, int var_GaugeY, int var_GaugeIndex) {
        drawGauge(var_Graphics, "Aim", var_GaugeX, var_GaugeY, var_GaugeIndex, 2);
        drawGauge(var_Graphics, "Power", var_GaugeX, var_GaugeY + 18, var_GaugeIndex, 1);
        drawGauge(var_Graphics, "Spin", var_GaugeX, var_GaugeY + 18 * 2, var_GaugeIndex, 3);
    }

    /**
     * The fill is the stat's share of GAUGE_WIDTH, so row 0's aim of 25 / 30 fills five sixths.
     * The meter always starts at x 25.
     */
    private static void drawGauge(Graphics var_Graphics, String var_GaugeName, int var_PadX, int var_GaugeY, int var_UiCount, int var_ControlType) {
        int var_MeterX = 25;
        var_Graphics.setColor(0xffffff);
        var_Graphics.fillRect(var_MeterX, var_GaugeY + 11, GAUGE_WIDTH, 11);

        var_Graphics.setColor(0xff0000);
        var_Graphics.fillRect(var_MeterX, var_GaugeY + 11,
                LEVEL_DATA[var_UiCount][var_ControlType] * GAUGE_WIDTH / MAX_VALUES[var_ControlType], 11);

        BowlingCanvas.drawText(var_Graphics, null, var_GaugeName, var_MeterX + 2, var_GaugeY + 2, Graphics.LEFT, false);
    }

    /**
     * Must run before any Character is built, because the constructor reads panelFrames. Image 39
     * is aliased to 38 first, so index 2 (start 38, two images) gets image 38 for both frames.
     */
    public static void loadImages(Image[] var_Images) {
        var_Images[39] = var_Images[38];
        Image var_CharacterPanel = var_Images[18];
        hudImage = var_Images[22];

        sprites = new Image[CHARACTER_COUNT][];
        for (int i = 0; i < CHARACTER_COUNT; i++) {
            Image[] var_Temp_Frame = new Image[IMAGE_COUNTS[i]];
            for (int j = 0; j < var_Temp_Frame.length; ++j) {
                var_Temp_Frame[j] = var_Images[IMAGE_INDEX_START[i] + j];
            }
            sprites[i] = var_Temp_Frame;
        }

        // Image 18 is a vertical strip of 29-pixel frames. Frame i is cut by drawing the strip
        // shifted up i * 29 into a 30 x 29 image, giving seven frames, one more than there are
        // characters.
        panelFrames = new Image[CHARACTER_COUNT + 1];
        for (int i = 0; i < CHARACTER_COUNT + 1; i++) {
            Image var_TempImage = Image.createImage(FRAME_WIDTH, FRAME_HEIGHT);
            ImageCache.drawLazy(var_TempImage.getGraphics(), var_CharacterPanel,
                    0, -i * FRAME_HEIGHT,
                    Graphics.TOP | Graphics.LEFT);
            panelFrames[i] = var_TempImage;
        }
        bgImage = var_Images[0];
    }
}
