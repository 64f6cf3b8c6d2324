package ir.syvavik.navyab;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Background music: START_BACK plays the background track looped, PAUSE_BACK pauses it and
 * RESUME_BACK plays it on. It plays only while sound is on.
 */
public class MusicServiceBack extends Service {

	MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if ("ir.syvavik.navyab.action.PAUSE_BACK".equals(action)) {
			if (player != null && player.isPlaying())
				player.pause();
		} else if ("ir.syvavik.navyab.action.START_BACK".equals(action)
				|| "ir.syvavik.navyab.action.RESUME_BACK".equals(action)) {
			if (MyTableView.sound) {
				if (player == null) {
					player = MediaPlayer.create(this, R.raw.first_background);
					player.setLooping(true);
				}
				if (!player.isPlaying())
					player.start();
			}
		}
		return START_NOT_STICKY;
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
