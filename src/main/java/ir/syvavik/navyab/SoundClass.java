package ir.syvavik.navyab;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Each method builds a new MediaPlayer per call, and its completion listener frees it (or it is
 * freed at once while the sound is off), so a sound never reuses an old player.
 */
public class SoundClass {

	Context ctx;
	MediaPlayer mpButtonClick, mpChangePage, mpPencil, mpReturnFirst,
			mpWarning;
	/**
	 * Shared by every warning player; it is set back to 0 right before each start.
	 */
	int currentReplay=0;

	public SoundClass(Context ctx) {
		this.ctx = ctx;
	}

	public void onEachButtonSound() {
		mpButtonClick = MediaPlayer.create(ctx, R.raw.button_click);
		// create has already prepared the player, so it starts here
		if (MyTableView.sound)
			mpButtonClick.start();
		else
			mpButtonClick.release();

		mpButtonClick
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.reset();
						mp.release();
					}
				});
	}

	public void onReturnFirstSound() {
		mpReturnFirst = MediaPlayer.create(ctx, R.raw.return_first);
		// create has already prepared the player, so it starts here
		if (MyTableView.sound)
			mpReturnFirst.start();
		else
			mpReturnFirst.release();

		mpReturnFirst
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.reset();
						mp.release();
					}
				});
	}

	/**
	 * Plays only at the two marks below; for n = 5 that is secs 300 or 600. Any other secs
	 * creates no player.
	 */
	public void onWarningSound(int secs, int n) {
		if (secs != n * 60 && secs != n * 2 * 60)
			return;
		mpWarning = MediaPlayer.create(ctx, R.raw.warning);
		if(mpWarning!=null)
			mpWarning
			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// replay the warning a few times before releasing it
					if (currentReplay < 4) {
						mp.start();
						currentReplay++;
					} else {
						mp.reset();
						mp.release();
					}
				}
			});
		if (secs == n * 60) {
			// With the listener above, the count runs from 1 to 4, so the clip plays four times in
			// total before it is released.
			currentReplay=0;
			mpWarning.start();
			currentReplay++;
			
		} else if (secs == n * 2 * 60) {
			currentReplay=0;
			mpWarning.start();
			currentReplay++;
		}

	}

	public void onPencilSound() {
		mpPencil = MediaPlayer.create(ctx, R.raw.draw_pencil);
		// create has already prepared the player, so it starts here
		if (MyTableView.sound)
			mpPencil.start();
		else
			mpPencil.release();

		mpPencil.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.reset();
				mp.release();
			}
		});
	}

	public void onChangePageSound() {
		mpChangePage = MediaPlayer.create(ctx, R.raw.change_page);
		// create has already prepared the player, so it starts here
		if (MyTableView.sound)
			mpChangePage.start();
		else
			mpChangePage.release();

		mpChangePage
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.reset();
						mp.release();
					}
				});
	}
}
