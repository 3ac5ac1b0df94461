/**
 * Simulates eleven round bodies in fixed point: velocities carry 7 fraction bits and maxSpeed
 * serves as each body's radius. init makes body 0 the only moving body and puts bodies 1 to 10 at
 * their spawn pairs. step moves each body in activeBodies and tests it against the resting bodies
 * in allBodies. A hit can launch a resting body into mode 1, which moves it to the active list.
 * removeInactive and restoreBodies shift bodies between liveBodies and deadBodies, then
 * resetLayout re-idles the survivors.
 */
public class PhysicsWorld {

    public static Ball[] liveBodies;
    public static Ball[] deadBodies;
    /**
     * Only the first activeCount entries are moving bodies; a removal swaps the last entry into
     * the gap, so order is not kept.
     */
    public static Ball[] activeBodies;
    
    /**
     * Only the first bodyCount entries are resting bodies to test against. init leaves bodyCount
     * at 0, and resetLayout refills it.
     */
    public static Ball[] allBodies;
    public static int activeCount;
    public static int bodyCount;
    
    public static int elapsedTime;

    /**
     * Spawn x and y pairs, with slot i at indices 2i and 2i+1.
     */
    public final static int[] bodySpawnData = {
        0xa80, 0x3200, 0xa80, 0x1213, 0x780, 0xce2, 0xd80,
        0xce2, 0x480, 0x7b1, 0xa80, 0x7b1, 0x1080,
        0x7b1, 0x180, 0x280, 0x780, 0x280, 0xd80,
        0x280, 0x1380, 0x280
    };

    public static void init() {
        elapsedTime = 0;
        liveBodies = new Ball[11];
        deadBodies = new Ball[11];
        allBodies = new Ball[11];
        bodyCount = 0;
        for (int i = 1; i < 11; i++) {
            Ball body = new Ball(bodySpawnData[i * 2], bodySpawnData[i * 2 + 1], i);
            liveBodies[i] = body;
            allBodies[i - 1] = body;
        }
        liveBodies[0] = new Ball(bodySpawnData[0], bodySpawnData[1], 0, 0);
        activeBodies = new Ball[11];
        activeBodies[0] = liveBodies[0];
        activeCount = 1;
    }

    /**
     * Moves each body in slots 1 to 10 whose mode is not 0 into deadBodies, returns how many
     * moved, and re-idles the rest.
     */
    public static int removeInactive() {
        int count = 0;
        for (int i = 1; i < liveBodies.length; i++) {
            Ball body = liveBodies[i];
            if (body != null && body.mode != 0) {
                deadBodies[i] = body;
                liveBodies[i] = null;
                if (i != 0) {
                    count++;
                }
            }
        }
        resetLayout();
        return count;
    }

    public static void restoreBodies() {
        for (int i = 0; i < deadBodies.length; i++) {
            Ball body = deadBodies[i];
            if (body != null) {
                liveBodies[i] = body;
                deadBodies[i] = null;
            }
        }
        resetLayout();
    }

    /**
     * Body 0 stays where it is but becomes the only active body again; every live body in slots 1
     * to 10 is put back at its spawn pair and listed as resting.
     */
    private static void resetLayout() {
        activeCount = 1;
        activeBodies[0] = liveBodies[0];
        bodyCount = 0;
        for (int i = 1; i < liveBodies.length; i++) {
            Ball body = liveBodies[i];
            if (body != null) {
                body.initIdle(bodySpawnData[i * 2], bodySpawnData[i * 2 + 1], i);
                allBodies[bodyCount++] = body;
            }
        }
    }

    public static void step(int dt) {
        elapsedTime += dt;
        for (int i = 0; i < activeCount; i++) {
            Ball ball1 = activeBodies[i];
            // Substeps run while nextFrame counts down to zero. Each one moves the body by
            // velocity times dt/frame, shifted right 7.
            while (ball1.nextFrame > 0) {
                int scale = dt / ball1.frame;
                ball1.posX += ball1.velX * scale >> 7;
                ball1.posY += ball1.velY * scale >> 7;
                // A mode 1 body slows to 5/6 and becomes mode 2 once elapsedTime reaches its
                // limit. A mode 2 body with elapsed over 448 becomes mode 3 and the last active
                // body takes its slot; i-- makes the loop process that body next.
                if (ball1.mode == 1 && elapsedTime >= ball1.limit) {
                    ball1.mode = 2;
                    ball1.velX = ball1.velX * 5 / 6;
                    ball1.velY = ball1.velY * 5 / 6;
                    ball1.steps = elapsedTime - 1;
                } else if (ball1.mode == 2 && ball1.elapsed > 448) {
                    ball1.mode = 3;
                    activeBodies[i] = activeBodies[--activeCount];
                    i--;
                    break;
                }
                for (int j = 0; j < bodyCount; j++) {
                    Ball ball2 = allBodies[j];
                    if ((ball1.posX - ball2.posX) * (ball1.posX - ball2.posX) + (ball1.posY - ball2.posY) * (ball1.posY - ball2.posY) < (ball1.maxSpeed + ball2.maxSpeed) * (ball1.maxSpeed + ball2.maxSpeed)) {
                        collide(ball1, ball2);
                        if (ball2.mode == 1) {
                            activeBodies[activeCount++] = ball2;
                            allBodies[j] = allBodies[--bodyCount];
                        }
                    }
                }
                // Walls at x -1152 and 6528 act only on a body moving outward. Idle bodies bounce
                // back at 2/3 speed, and in mode 1 they also lose 42 from limit; other bodies just
                // stop moving sideways.
                if (ball1.posX - ball1.maxSpeed < -1152 && ball1.velX < 0 || ball1.posX + ball1.maxSpeed > 6528 && ball1.velX > 0) {
                    if (ball1.idle) {
                        ball1.velX = -2 * ball1.velX / 3;
                        if (ball1.mode == 1) {
                            ball1.limit -= 42;
                            ball1.bounces = 3 - ball1.bounces;
                        }
                    } else {
                        ball1.velX = 0;
                    }
                }
                // Friction applies once per step to idle bodies, on the pass where nextFrame still
                // equals frame. Mode 1 keeps 124/128 and other modes 115/128, so velX 1000 becomes
                // 968 or 898.
                if (ball1.nextFrame-- == ball1.frame && ball1.idle) {
                    if (ball1.mode == 1) {
                        scale = 124;
                    } else {
                        scale = 115;
                        if (ball1.steps < elapsedTime) {
                            ball1.bounces += ball1.pauses;
                            if (ball1.bounces < 0) {
                                ball1.bounces = 7;
                            } else if (ball1.bounces == 8) {
                                ball1.bounces = 0;
                            }
                            ball1.elapsed = ball1.elapsed * 7 / 6;
                            ball1.steps += ball1.elapsed;
                        }
                    }
                    // An arithmetic right shift rounds toward negative infinity, so without this
                    // nudge -1*115>>7 would stay -1 forever.
                    if (ball1.velX < 0) {
                        ball1.velX++;
                    }
                    if (ball1.velY < 0) {
                        ball1.velY++;
                    }
                    ball1.velX = ball1.velX * scale >> 7;
                    ball1.velY = ball1.velY * scale >> 7;
                }
            }
        }
        Ball ball;
        // A resting body with a wobble cycles bounces through 0..3, each interval 14/15 of the
        // last. When the interval is under 128 on an even phase, pauses is cleared and the wobble
        // stops.
        for (int i = 0; i < bodyCount; i++) {
            ball = allBodies[i];
            if (ball.pauses != 0 && ball.steps < elapsedTime) {
                ball.bounces = (ball.bounces + 1) % 4;
                ball.elapsed = ball.elapsed * 14 / 15;
                if (ball.elapsed < 128 && ball.bounces % 2 == 0) {
                    ball.pauses = 0;
                }
                ball.steps += ball.elapsed;
            }
        }
        for (int i = 1; i < liveBodies.length; i++) {
            ball = liveBodies[i];
            if (ball != null && ball.mode == 2) {
                int bounce = 0;
                // Mode 2 bodies inside either side band are pulled toward the band centre at -576
                // or 5952; posX -300 gives bounce 276, and velX drops by 138.
                if (-1152 + ball.maxSpeed < ball.posX && ball.posX < 0) {
                    bounce = ball.posX - -576;
                } else if (6528 - ball.maxSpeed > ball.posX && ball.posX > 5376) {
                    bounce = ball.posX - 5952;
                }
                if (bounce != 0) {
                    ball.velX -= bounce / 2;
                    ball.velY = ball.velY * 3 / 4;
                    int collision = (ball.bounces + ball.pauses) % 4;
                    if (collision == 1 || collision == 2) {
                        ball.elapsed = 99999;
                        ball.steps = elapsedTime;
                    }
                }
            }
        }
    }

    /**
     * Builds the square root of square/2 bit by bit and shifts it left 4. For collide's input
     * d*d>>7 this gives about d: d 1000 gives 7812, then 3906, root 62 and 992.
     */
    public static final int isqrt(int square) {
        int root = 0;
        int bit = 0x8000;
        square >>= 1;
        do {
            root |= bit;
            if (root * root > square) {
                root ^= bit;
            }
            bit >>= 1;
        } while (bit > 0);
        return root << 4;
    }

    private static final void collide(Ball ball1, Ball ball2) {
        int dx = ball1.posX - ball2.posX;
        int dy = ball1.posY - ball2.posY;
        int diameter = ball1.maxSpeed + ball2.maxSpeed;
        if (dx * dx + dy * dy < diameter * diameter) {
            int diameterSquared = (diameter * diameter) >> 7;
            int distanceSquared = (dx * dx + dy * dy) >> 7;
            int distance = isqrt(distanceSquared);
            if (distance == 0) {
                return;
            }
            int xUnit = (dx << 7) / distance;
            int yUnit = (dy << 7) / distance;
            if (distanceSquared < diameterSquared && distance < diameter) {
                int xPerp = -yUnit;
                int yPerp = xUnit;
                int speed1 = (ball1.velX * xUnit + ball1.velY * yUnit) >> 7;
                int speed2 = (ball2.velX * xUnit + ball2.velY * yUnit) >> 7;
                int perpSpeed1 = (ball1.velX * xPerp + ball1.velY * yPerp) >> 7;
                int perpSpeed2 = (ball2.velX * xPerp + ball2.velY * yPerp) >> 7;
                // The normal points from ball2 to ball1, so speed1 > speed2 means the bodies are
                // already separating and are left alone.
                if (speed1 > speed2) {
                    return;
                }
                // Damping acts as mass in a one-dimensional elastic exchange along the normal,
                // with the perpendicular parts kept; equal damping simply swaps the two normal
                // speeds.
                int newSpeed1 = speed1 - 2 * ball2.damping * (speed1 - speed2) / (ball1.damping + ball2.damping);
                int newSpeed2 = speed2 + 2 * ball1.damping * (speed1 - speed2) / (ball1.damping + ball2.damping);
                if (ball1.idle) {
                    newSpeed1 = newSpeed1 * 89 >> 7;
                }
                ball1.velX = (newSpeed1 * xUnit + perpSpeed1 * xPerp) >> 7;
                ball1.velY = (newSpeed1 * yUnit + perpSpeed1 * yPerp) >> 7;
                // A normal speed above 42 in size launches ball2. It is pushed 2 units past the
                // overlap, gets 89/128 of the new speed with a floor of -1701, and enters mode 1
                // with radius 486.
                if (newSpeed2 * newSpeed2 > 1764) {
                    int small = newSpeed2 * 89 >> 7;
                    if (small < -1701) {
                        small = -1701;
                    }
                    int overlap = diameter - distance + 2;
                    ball2.posX += -xUnit * overlap >> 7;
                    ball2.posY += -yUnit * overlap >> 7;
                    ball2.velX = (small * xUnit + perpSpeed2 * xPerp) >> 7;
                    ball2.velY = (small * yUnit + perpSpeed2 * yPerp) >> 7;
                    int kineticProxy = (ball2.velX * ball2.velX + ball2.velY * ball2.velY) >> 7;
                    if (kineticProxy < 10) {
                        ball2.elapsed = 99999;
                    } else {
                        // Slower launches get longer wobble intervals; kineticProxy 100 gives
                        // 236196/1800 + 20 = 151.
                        ball2.elapsed = 236196 / (18 * kineticProxy) + 20;
                        if (ball2.elapsed < 16) {
                            ball2.elapsed = 16;
                        }
                    }
                    ball2.pauses = BowlingCanvas.random.nextInt() > 0 ? 1 : -1;
                    ball2.mode = 1;
                    ball2.maxSpeed = 486;
                    // small is negative when ball2 moves away from ball1, so the launch lasts half
                    // its speed in elapsed time.
                    ball2.limit = elapsedTime + -small / 2;
                    if (ball2.velY < 0) {
                        // bounces takes one of four phases from vertical speed: below -256 gives
                        // 0, -256 to -1 gives 1, 0 to 256 gives 2, and above 256 gives 3.
                        ball2.bounces = ball2.velY < -256 ? 0 : 1;
                    } else {
                        ball2.bounces = ball2.velY > 256 ? 3 : 2;
                    }
                    int frameAdvance = ball2.getFrame() - ball2.frame;
                    if (frameAdvance > 0) {
                        ball2.frame += frameAdvance;
                        ball2.nextFrame += frameAdvance;
                    }
                    ball1.limit -= 64;
                } else {
                    // A soft touch only starts a wobble: phase 1, direction 1, and its next change
                    // 320 after now.
                    ball2.bounces = 1;
                    ball2.elapsed = 320;
                    ball2.pauses = 1;
                    ball2.steps = elapsedTime + ball2.elapsed;
                }
            }
        }
    }
}
