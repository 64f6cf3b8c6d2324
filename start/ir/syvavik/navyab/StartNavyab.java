package ir.syvavik.navyab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the game as a first-time user under Robolectric, the app's host here. It starts
 * the game-server stand-in on 127.0.0.1, points WebService at it, opens the launcher activity
 * SplashScreen, answers the name prompt with the name given on the command line, waits for the
 * puzzles to load and opens MainActivity, printing the texts of each screen's visible views.
 * Not part of the test run.
 */
public class StartNavyab {

	public static void main(String[] args) {
		// Run is loaded again in Robolectric's sandbox, so the name goes over as a property
		System.setProperty("navyab.player", args.length > 0 ? args[0] : "ناخدا");
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() throws Exception {
			gameserver.GameServer server = gameserver.GameServer.start(0);
			System.setProperty("navyab.server.url", "http://127.0.0.1:" + server.getPort() + "/NavyabService.asmx");
			// the host's part: tell Robolectric's media player that the app's sounds exist
			ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
			try {
				String name = System.getProperty("navyab.player");
				Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
				idle(500);
				print("SplashScreen", splash.getWindow().getDecorView());
				Dialog prompt = ShadowDialog.getLatestDialog();
				print("name prompt", prompt.getWindow().getDecorView());
				((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(name);
				System.out.println("> name: " + name + ", OK");
				prompt.findViewById(R.id.OKButton).performClick();
				Intent next = null;
				for (int i = 0; i < 200 && next == null; i++) {
					idle(50);
					next = shadowOf(splash).getNextStartedActivity();
				}
				if (next == null) {
					Dialog problem = ShadowDialog.getLatestDialog();
					print("dialog", problem.getWindow().getDecorView());
					throw new AssertionError("MainActivity did not open");
				}
				Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
				idle(1000);
				print("MainActivity", main.getWindow().getDecorView());
				// a first run also opens the welcome help page over the main screen
				Intent help = shadowOf(main).getNextStartedActivity();
				if (help != null)
					print("HelpActivityA", Robolectric.buildActivity(HelpActivityA.class, help).setup().get()
							.getWindow().getDecorView());
			} finally {
				server.stop();
			}
		}
	}

	static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void print(String screen, View root) {
		System.out.println("== " + screen);
		printTexts(root);
	}

	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
