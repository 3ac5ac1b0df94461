/*
 * Keeps six SoundPlayer slots, which reset must create before load fills them; play sounds only
 * when sound is on, and id 128 or more maps to slot id-128.
 */
import java.io.InputStream;

public class MusicPlayer {

	public static int currentTrack;
	public static SoundPlayer[] tracks;

	public static void reset() {
		currentTrack = 0;
		tracks = new SoundPlayer[6];
	}

	public static void load(byte[] data, int id) {
		tracks[id] = new SoundPlayer(data, 1);
		if (id == 0) {
			tracks[id].setVolume(40);
		}
	}

	public static void skipStream(InputStream s, int len) {
	}

	public static void play(int trackId) {
		if (BowlingCanvas.soundOn) {
			currentTrack = trackId;
			try {
				if (trackId >= 128) {
					tracks[trackId - 128].play(1);
				}
			} catch (Exception ignore) {
			}
		}
	}

	public static void stop() {
	}

}
