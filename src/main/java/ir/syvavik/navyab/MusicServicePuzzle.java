package ir.syvavik.navyab;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Puzzle music: START_PUZZLE plays the puzzle tune looped, PAUSE_PUZZLE pauses it, RESUME_PUZZLE
 * plays it on; stopping the service (STOP_PUZZLE) stops it. It plays only while sound is on.
 */
public class MusicServicePuzzle extends Service {

	MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if ("ir.syvavik.navyab.action.PAUSE_PUZZLE".equals(action)) {
			if (player != null && player.isPlaying())
				player.pause();
		} else if ("ir.syvavik.navyab.action.START_PUZZLE".equals(action)
				|| "ir.syvavik.navyab.action.RESUME_PUZZLE".equals(action)) {
			if (MyTableView.sound) {
				if (player == null) {
					player = MediaPlayer.create(this, R.raw.puzzle_tune);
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
