/*
 * Checks that hitting the wall starts the wall's sound only when sound is on. It reads
 * SoundPlayer's private field p by reflection to get each track's Player. It then bowls into the
 * wall and compares the player SoundPlayer holds and its state. With sound switched off, it clears
 * that state first, so null and 0 afterwards show that nothing was started.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    /** Bowls from the left edge, aimed past the right wall, and returns once the ball is at the wall. */
    private static void bowlIntoTheWall() {
        GameHarness.press('5');
        while (Match.phase != 1) {
            GameHarness.ticks(1);
        }
        GameHarness.press('5');
        GameHarness.press('5');
        GameHarness.ticks(20);
        GameHarness.press('5');
        GameHarness.ticks(40);
        GameHarness.press('5');
        GameHarness.press('5');
        while (Match.phase != 8) {
            GameHarness.ticks(1);
        }
        // Waits through the flight until Match.wallHit turns non-zero; the ball must still be in
        // phase 8 at that point.
        while (Match.phase == 8 && Match.wallHit == 0) {
            GameHarness.ticks(1);
        }
        assertEquals(8, Match.phase);
    }

    @Test
    public void theWallStartsTrackFiveOnlyWithSoundOn() throws Exception {
        GameHarness.start();
        Field player = SoundPlayer.class.getDeclaredField("p");
        player.setAccessible(true);
        Player wallTrack = (Player) player.get(MusicPlayer.tracks[5]);
        assertNotNull(wallTrack);

        GameHarness.choose("Play");
        bowlIntoTheWall();
        assertSame(wallTrack, SoundPlayer.currentPlayer);
        assertEquals(Player.STARTED, wallTrack.getState());
        assertEquals(133, MusicPlayer.currentTrack);

        // Once the wall's track is over, the strike's track starts.
        for (int i = 0; i < 300 && wallTrack.getState() == Player.STARTED; i++) {
            Thread.sleep(10);
        }
        // play(131) must then use the Player of tracks[3].
        MusicPlayer.play(131);
        Player strikeTrack = (Player) player.get(MusicPlayer.tracks[3]);
        assertSame(strikeTrack, SoundPlayer.currentPlayer);
        assertEquals(Player.STARTED, strikeTrack.getState());

        GameHarness.press(-7);
        GameHarness.choose("Quit");
        GameHarness.choose("Settings");
        GameHarness.choose("Sound");
        assertFalse(BowlingCanvas.soundOn);
        GameHarness.press(-6);
        SoundPlayer.currentPlayer = null;
        MusicPlayer.currentTrack = 0;
        GameHarness.choose("Play");
        bowlIntoTheWall();
        assertNull(SoundPlayer.currentPlayer);
        assertEquals(0, MusicPlayer.currentTrack);
    }
}
