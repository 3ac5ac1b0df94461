import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Wraps a Player for a single loaded sound.
 */
public class SoundPlayer implements PlayerListener {
    /**
     * The Player that was started most recently.  It is stopped and
     * deallocated when another Player starts.
     */
    public static Player currentPlayer;
    
    /**
     * The Player instance attached to this SoundPlayer.  load() replaces it.
     */
    private Player p;
    
    /**
     * Stores the raw sound data.  This value is set to null
     * after load() is called.
     */
    private byte[] midiSoundData = null;
    
    /**
     * The volume set for this sound (0 - 255).
     */
    private int volume = 255;
    
    /**
     * Number of times the sound is still to be played; -1 repeats forever.
     */
    private int loops = 1;
    
    // 0 started, 1 stopped, 3 closed
    private int state = 3;
    
    /**
     * An optional listener that receives state changes.
     */
    private PlayerStateListener psl;
    
    /**
     * Tone frequencies in Hz, each paired with its MIDI note number.
     */
    private final int[][] noteTable = {
        {28,21},
        {31,23},
        {33,24},
        {37,26},
        {41,28},
        {44,29},
        {49,31},
        {55,33},
        {62,35},
        {65,36},
        {73,38},
        {82,40},
        {87,41},
        {98,43},
        {110,45},
        {123,47},
        {131,48},
        {147,50},
        {165,52},
        {175,53},
        {196,55},
        {220,57},
        {247,59},
        {262,60},
        {294,62},
        {330,64},
        {349,65},
        {392,67},
        {440,69},
        {494,71},
        {523,72},
        {587,74},
        {659,76},
        {698,77},
        {784,79},
        {880,81},
        {988,83},
        {1047,84},
        {1175,86},
        {1319,88},
        {1397,89},
        {1568,91},
        {1760,93},
        {1976,95},
        {2093,96},
        {2349,98},
        {2637,100},
        {2793,101},
        {3136,103},
        {3520,105},
        {3951,107},
        {4186,108},
    };

    /**
     * A non-zero toneNote makes play() sound a tone for toneDuration instead of starting the
     * Player.
     */
    private int toneNote = 0;
    private int toneDuration;
    
    /**
     * Loads from an already-fetched byte array.
     * @param midiData The byte array containing raw sound data.
     * @param type 5 for AMR, anything else for MIDI.
     */
    public SoundPlayer (byte[] midiData, int type) {
		super();
		load( midiData, type );
    }
    
    /**
     * Creates a Player for the sound stored in midiData.  The Player is not
     * automatically started.  Call play(int) to play the sound.
     * @param midiData
     */
    public void load(byte[] midiData, int type) throws IllegalArgumentException {
		this.midiSoundData = midiData;

		createPlayer(type);
		state = 1;
    }
    
    private void createPlayer (int type) {
        try {
			ByteArrayInputStream bais = new ByteArrayInputStream(midiSoundData);
			// The data is dropped once the stream wraps it, so another Player needs another load.
			midiSoundData = null;
			if (type == 5) {
				this.p = Manager.createPlayer(bais, "audio/amr");
			} else {
				this.p = Manager.createPlayer(bais, "audio/midi");
			}
	                // Realizing here means play() does not have to.
	                this.p.realize();
			bais.close();
		} catch (Exception e) {
			System.out.println( e.toString() );
		}
    }

    /**
     * Starts the loaded Player, after stopping and deallocating the previously
     * started Player.  The idea is to ensure that only one Player is active at
     * one time.
     * @param loops The number of times to play the sound; 0 repeats forever.
     * @throws IllegalArgumentException
     */
    public synchronized void play (int loops) throws IllegalArgumentException {
		try {
			if ( toneNote != 0 ) {
				Manager.playTone( toneNote, toneDuration, 100 );
			}
			else {
				// Only a different active Player is stopped and deallocated, and p is prefetched
				// only in that case. A closed Player (the emulator closes a MIDI Player at its end)
				// can be neither stopped nor deallocated.
				if ( currentPlayer != null && currentPlayer != p && currentPlayer.getState() != Player.CLOSED ) {
					currentPlayer.stop();
					currentPlayer.deallocate();
					p.prefetch();
				}
				p.addPlayerListener(this);
				// 0 is stored as -1, meaning forever. The Player itself always plays once, and
				// playerUpdate restarts it on END_OF_MEDIA while loops remain.
				this.loops = loops == 0 ? -1 : loops;
				p.setLoopCount(1);
				p.start();
				currentPlayer = p;
			}
		} catch (MediaException me) {
			System.out.println( me.toString() );
		} catch (Exception e) {
			System.out.println( e.toString() );
		}
    }
    
    public void setVolume( int volume ) {
		this.volume = volume;
    }
    
    /**
     * An interface method from PlayerListener.  Repeats the sound while loops
     * remain, and forwards state changes to the PlayerStateListener, if one
     * has been set.
     */
    public void playerUpdate ( Player player, String event, Object eventData ) {
        int state;

        // Events are matched by identity with the PlayerListener constants; any other event is
        // ignored.
        if (event == PlayerListener.STARTED) {
			state = 0;
		} else if (event == PlayerListener.STOPPED) {
			state = 1;
		} else if (event == PlayerListener.END_OF_MEDIA) {
			try {
				player.stop();
				// play(0) keeps -1. For loops 3 the sound plays with 3, then 2, then 1, giving
				// three passes in all.
				if (this.loops == -1) {
					this.play(0);
					// Repeats return early, so the listener hears no stop between passes.
					return;
				} else if (this.loops > 1) {
					this.play(--this.loops);
					return;
				}
			} catch (MediaException me) {
			}
			state = 1;
		} else if (event == PlayerListener.CLOSED) {
			state = 3;
		} else {
			return;
		}

        if ( psl != null )
            psl.onStateChanged( this, state );
    }
}
