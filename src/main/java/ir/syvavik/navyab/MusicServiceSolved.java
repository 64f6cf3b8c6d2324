package ir.syvavik.navyab;

import android.content.Intent;

/**
 * Plays the solved tune once when started; stopping the service (STOP_SOLVED) stops it. It plays
 * only while sound is on.
 */
public class MusicServiceSolved extends MusicServiceBack {

	public MusicServiceSolved() {
		track = R.raw.solved_tune;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		play(false);
		return START_NOT_STICKY;
	}
}
