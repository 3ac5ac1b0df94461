/*
 * Checks the physics world on its own. rollStraight resets the bodies, launches body 0 from a
 * given x and steps 400 times. The tests then look at how many pins went down and where the world
 * keeps them.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class PhysicsWorldTest {

    @BeforeClass
    public static void startEmulator() throws Exception {
        GameHarness.start();
    }

    /** Rolls the ball from x at the foul line straight up the lane and returns the pins it knocks down. */
    private static int rollStraight(int x) {
        PhysicsWorld.init();
        PhysicsWorld.restoreBodies();
        PhysicsWorld.liveBodies[0].initFlight(x, 10240, 0, -1600);
        for (int i = 0; i < 400; i++) {
            PhysicsWorld.step(Match.fillRate);
            for (int j = 0; j < PhysicsWorld.activeCount; j++) {
                Ball ball = PhysicsWorld.activeBodies[j];
                ball.nextFrame = ball.frame;
            }
        }
        // The return value is the count of pins down. The first test shows that a fallen pin
        // leaves liveBodies for deadBodies.
        return PhysicsWorld.removeInactive();
    }

    @Test
    public void aStraightShotAtTheHeadPinKnocksPinsDown() {
        int down = rollStraight(PhysicsWorld.bodySpawnData[2]);
        assertTrue("pins down: " + down, down > 0);
        assertNull(PhysicsWorld.liveBodies[1]);
        assertNotNull(PhysicsWorld.deadBodies[1]);
    }

    @Test
    public void aShotPastThePinsKnocksNone() {
        assertEquals(0, rollStraight(6000));
        PhysicsWorld.restoreBodies();
        // After restoreBodies, all ten pins (indices 1 to 10) are back in mode 0.
        for (int i = 1; i <= 10; i++) {
            assertEquals(0, PhysicsWorld.liveBodies[i].mode);
        }
    }

    @Test
    public void theLastPinInAWallZoneIsPushedBackTowardItsCentre() {
        PhysicsWorld.init();
        PhysicsWorld.restoreBodies();
        Ball pin = PhysicsWorld.liveBodies[10];
        pin.mode = 2;
        pin.posX = -300;
        pin.velX = 0;
        PhysicsWorld.step(Match.fillRate);
        assertEquals(-138, pin.velX);
    }
}
