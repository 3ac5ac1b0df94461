/**
 * Receives state changes from a SoundPlayer: 0 started, 1 stopped, 3 closed.
 */
public interface PlayerStateListener
{
    void onStateChanged(SoundPlayer player, int state);
}
