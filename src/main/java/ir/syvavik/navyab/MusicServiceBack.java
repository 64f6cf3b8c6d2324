package ir.syvavik.navyab;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Background music: START_BACK plays the background track looped, PAUSE_BACK pauses it and
 * RESUME_BACK plays it on. It plays only while sound is on. MusicServicePuzzle and
 * MusicServiceSolved are the same with their own actions and tracks.
 */
public class MusicServiceBack extends Service {

	MediaPlayer player;
	// The actions end in this name, and play this track.
	String actionName = "BACK";
	int track = R.raw.first_background;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (("ir.syvavik.navyab.action.PAUSE_" + actionName).equals(action)) {
			if (player != null && player.isPlaying())
				player.pause();
		} else if (("ir.syvavik.navyab.action.START_" + actionName).equals(action)
				|| ("ir.syvavik.navyab.action.RESUME_" + actionName).equals(action)) {
			play(true);
		}
		return START_NOT_STICKY;
	}

	void play(boolean looping) {
		if (MyTableView.sound) {
			if (player == null) {
				player = MediaPlayer.create(this, track);
				player.setLooping(looping);
			}
			if (!player.isPlaying())
				player.start();
		}
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
