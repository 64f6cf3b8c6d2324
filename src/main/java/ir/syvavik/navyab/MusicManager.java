package ir.syvavik.navyab;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Class to manage device music
 */

public class MusicManager {

    public static final int MUSIC_MENU = 0;
    public static final int MUSIC_GAME = 1;
    public static final int MUSIC_END_GAME = 2;

    public static final int MUSIC_PREVIOUS = -1;

    private static final String TAG = "MusicManager";

    /**
     * -1 means nothing recorded yet; it equals MUSIC_PREVIOUS.
     */
    private static int currentMusic = -1;
    private static int previousMusic = -1;
    static MediaPlayer mp;

    /**
     * Start playing a music. If music is the same as the one who is playing currently, nothing happens
     * @param context Context, activity, etc to let Android know from where it's being called
     * @param music Music id to record as current (MUSIC_MENU, MUSIC_GAME, MUSIC_END_GAME or MUSIC_PREVIOUS)
     */
    public static void start(Context context, int music) {
        start(context, music, false);
    }

    /**
     * Start playing a music
     * @param context Context, activity, etc to let Android know from where it's being called
     * @param music Music id to record as current (MUSIC_MENU, MUSIC_GAME, MUSIC_END_GAME or MUSIC_PREVIOUS)
     * @param force If true, proceeds even when a music is already set as current
     */
    public static void start(Context context, int music, boolean force) {
        // Without force this proceeds only while no music is recorded. After the first id is
        // stored, non-forced calls do nothing.
        if (currentMusic <= MUSIC_PREVIOUS || force) {

            // MUSIC_PREVIOUS is swapped for the stored id before the comparison. If none was
            // stored, the result is -1 again.
            if (music == MUSIC_PREVIOUS) {
                Log.d(TAG, "Using previous music [" + previousMusic + "]");
                music = previousMusic;
            }

            if (currentMusic == music) {

            } else {

                // Only a real id is moved to previousMusic, so just one step of history is kept.
                if (currentMusic != -1) {
                    // There is current music going on
                    previousMusic = currentMusic;
                    Log.d(TAG, "Previous music was [" + previousMusic + "]");
                    pause();
                }

                currentMusic = music;
                Log.d(TAG, "Current music is now [" + currentMusic + "]");
                // The same raw track plays whatever id is passed; the id only affects the
                // bookkeeping. create returns null when the player cannot be built.
                release();
                mp = MediaPlayer.create(context, R.raw.first_background);

                float volume = 10.0f;
                Log.d(TAG, "Setting music volume to " + volume);
                if (mp != null) {
                    mp.setVolume(volume, volume);
                }

                if (mp == null) {
                    Log.e(TAG, "player was not created successfully");
                } else {

                    // Start music
                    try {
                        mp.setLooping(true);
                        mp.start();
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    }

                }
            }
        }

    }

    /**
     * Does nothing; start releases the old player itself.
     */
    public static void pause() {
    }

    /**
     * Does nothing yet.
     * @param context
     */
    public static void updateVolumeFromPrefs(Context context) {
    }

    /**
     * Releases the current player, if any.
     */
    public static void release() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }
}
