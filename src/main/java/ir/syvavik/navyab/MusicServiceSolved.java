package ir.syvavik.navyab;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the solved tune once when started; stopping the service (STOP_SOLVED) stops it. It plays
 * only while sound is on.
 */
public class MusicServiceSolved extends Service {

	MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (MyTableView.sound) {
			if (player == null)
				player = MediaPlayer.create(this, R.raw.solved_tune);
			player.start();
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
