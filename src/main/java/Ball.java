/*
 * Keeps one ball's position, velocity, animation frame and counters. Each constructor picks a
 * setup: resting, with speed cap 304 and damping 128, or in flight, with speed cap 550 and damping
 * 640. getFrame derives an animation frame from Match.fillRate, and for a resting ball also from
 * its squared speed. loadImages fills static image tables that every instance shares.
 */
import javax.microedition.lcdui.Image;

public class Ball {

    public static final int[] FRAME_INDEX_TABLE
            = {1, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4};

    public static final int[] ANGLE_TABLE = {0, 16474, 24666, 8192, 180, 8282, 90, 16384};

    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int maxSpeed;
    public int damping;
    public int angle;
    public boolean idle;
    public int frame;
    public int nextFrame;
    public int limit;
    public byte mode;
    public int bounces;
    public int elapsed;
    public int pauses;
    public int steps;
    public int lastFrame;
    public int flash;

    public static Image[][] ballImages;
    public static Image ballImage;
    public static Image shadowImage;

    public Ball(int x, int y, int angle) {
        this.initIdle(x, y, angle);
    }

    public Ball(int x, int y, int velX, int velY) {
        this.initFlight(x, y, velX, velY);
    }

    public final int getFrame() {
        if (this.idle) {
            // Operator precedence makes this (fillRate times squared speed) shifted right by 7,
            // then divided by maxSpeed squared. With fillRate 128, velX 304, velY 0 and maxSpeed
            // 304 the index is 1, giving frame 2; indices of 16 or more give 5.
            int frameIndex = (Match.fillRate
                                  * (this.velX * this.velX + this.velY * this.velY) >> 7)
                    / (this.maxSpeed * this.maxSpeed);
            if (frameIndex < FRAME_INDEX_TABLE.length) {
                return FRAME_INDEX_TABLE[frameIndex];
            } else {
                System.err.println("WARNING: ball max updates hit");
                return 5;
            }
        } else {
            // In flight the frame ignores speed; fillRate 128 gives 128 * 8 >> 7 = 8.
            return Match.fillRate * 8 >> 7;
        }
    }

    public void initIdle(int x, int y, int angle) {
        this.posX = x;
        this.posY = y;
        this.velX = 0;
        this.velY = 0;
        this.angle = angle;
        this.mode = 0;
        this.bounces = 0;
        this.limit = 0;
        this.elapsed = 0;
        this.pauses = 0;
        this.maxSpeed = 304;
        this.damping = 128;
        this.idle = true;
        this.frame = 1;
        this.nextFrame = this.frame;
    }

    public void initFlight(int x, int y, int velX, int velY) {

        this.posX = x;
        this.posY = y;
        this.velX = velX;
        this.velY = velY;

        this.angle = 0;
        this.mode = 1;
        this.bounces = 0;
        this.limit = Integer.MAX_VALUE;
        this.maxSpeed = 550;
        this.damping = 640;
        // idle is cleared before getFrame runs, so the in-flight branch picks the starting frame.
        this.idle = false;
        this.frame = this.getFrame();
        this.nextFrame = this.frame;
    }

    public static void loadImages(Image[] images) {
        ballImage = images[1];
        shadowImage = images[11];
        // ballImages[0] reuses images[16] in its third slot. ballImages[2] and ballImages[3] are
        // one shared array, so a write through either shows in both. Slots not set here stay null.
        ballImages = new Image[4][];
        Image[] frames = new Image[4];
        frames[0] = images[16];
        frames[1] = images[17];
        frames[2] = images[16];
        ballImages[0] = frames;
        frames = new Image[4];
        frames[0] = images[13];
        frames[1] = images[14];
        ballImages[1] = frames;
        frames = new Image[8];
        frames[0] = images[12];
        ballImages[2] = frames;
        ballImages[3] = frames;
    }
}
