package ir.syvavik.navyab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** The host's part shared by the tests: sounds that exist, the game-server stand-in, the prefs. */
class TestSupport {
	private static GameServer server;
	private static final List<MainActivity> mains = new ArrayList<>();

	static void media() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/**
	 * A fresh stand-in on one port for the whole JVM: WebService reads the URL property once,
	 * and Robolectric keeps that static across tests.
	 */
	static GameServer server() {
		settle();
		if (server != null)
			server.stop();
		String port = System.getProperty("navyab.test.port");
		if (port == null) {
			try (ServerSocket s = new ServerSocket(0)) {
				port = String.valueOf(s.getLocalPort());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			System.setProperty("navyab.test.port", port);
			System.setProperty("navyab.server.url", "http://127.0.0.1:" + port + "/NavyabService.asmx");
		}
		server = GameServer.start(Integer.parseInt(port));
		return server;
	}

	/** A main screen that end() stops: its 10 s sync timer runs until it is destroyed, which a test leaves undone. */
	static MainActivity main(MainActivity main) {
		mains.add(main);
		return main;
	}

	/**
	 * At a test's end: its tasks finish, then its main screens' timers start no more syncs, and
	 * its windows close, so that the 1 s timers of a mission in play only update detached views.
	 */
	static void end() {
		settle(); // first, as a finishing sync sets repeatAsync again
		for (MainActivity main : mains)
			main.repeatAsync = false;
		mains.clear();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames())
			windows.removeView(windows.getRootView(name), true);
	}

	/**
	 * Waits until every AsyncTask queued so far has finished and its onPostExecute has run: they
	 * share one serial executor, and each posts its result before the next one starts. Again while
	 * results ran, as one may queue the next task.
	 */
	static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			FutureTask<Void> last = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(last);
			try {
				last.get();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (main.isIdle())
				return;
			main.idle();
		}
	}

	/** Whether the timer was cancelled: a cancelled Timer takes no more tasks. */
	static boolean cancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}

	/** The device key the app sends, built the way SplashScreen and MainActivity build it. */
	static String deviceId() {
		return Utils.getMACAddress("wlan0") + Utils.getMACAddress("eth0") + "_" + Settings.Secure
				.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Runs the main looper until the condition holds (background tasks run on real threads), then
	 * settles: the task that made it true may still be writing, or its onPostExecute still due.
	 */
	static void until(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				settle();
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in 10 s");
	}
}
