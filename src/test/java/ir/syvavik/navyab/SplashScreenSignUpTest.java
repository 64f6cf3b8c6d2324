/*
 * Launches SplashScreen, the launcher, and checks what a first run and a returning user go
 * through: the name dialog, the filter on typed names, the puzzle download and the start of
 * MainActivity. setUp clears the static MainActivity.UserName and starts a fresh server, so the
 * splash finds no name in memory. prompt, answer and internetProblemShown wrap starting the
 * splash, submitting a name and spotting the connection-error dialog. The failure tests check that
 * a rejected name or a failed download saves no name and starts no screen.
 */
package ir.syvavik.navyab;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start and sign-up: the first run's name prompt, the puzzle download and its failures, against
 * the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenSignUpTest {
	private GameServer server;

	@Before
	public void setUp() {
		TestSupport.media();
		server = TestSupport.server();
		MainActivity.UserName = "";
	}

	/** Starts the launcher activity as a first run and returns its name prompt. */
	private static Dialog prompt() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The dialog appears after a background step, so this waits until it is both created and
		// showing.
		TestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(splash.isTaskRoot());
		return prompt;
	}

	private static void answer(Dialog prompt, String name) {
		((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(name);
		prompt.findViewById(R.id.OKButton).performClick();
	}

	private static boolean internetProblemShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The error dialog reuses the welcomeText1 id; its text is compared with the
		// internet_problem string.
		TextView text = d.findViewById(R.id.welcomeText1);
		return d.isShowing() && text != null
				&& text.getText().toString().equals(d.getContext().getString(R.string.internet_problem));
	}

	@Test
	public void nameAcceptedLoadsPuzzlesWithFreeQuotasAndOpensMain() {
		Dialog prompt = prompt();
		// SplashScreen keeps its activity in the static ctx field, which the test uses as the
		// starting point for checks.
		SplashScreen splash = (SplashScreen) SplashScreen.ctx;
		answer(prompt, "علی");
		TestSupport.until(() -> shadowOf(splash).peekNextStartedActivity() != null);

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("علی", TestSupport.prefs().getString("UserName", ""));
		DatabaseHandler db = new DatabaseHandler(splash);
		assertEquals(36, db.getPuzzlesCount());
		Map<String, Integer> free = new HashMap<String, Integer>();
		for (int i = 0; i < 36; i++) {
			Puzzle p = db.getPuzzle(i);
			if (p.isFree())
				free.merge(p.get_difficulty(), 1, Integer::sum);
			// Free puzzles are stored as already bought (1), and every other puzzle as 0.
			assertEquals(p.isFree() ? 1 : 0, p.get_buyed());
		}
		// The TreeMap sorts the keys so the string can be compared; the 12 free puzzles are split
		// 3, 1, 2, 1, 4 and 1 by difficulty.
		assertEquals("{Easy=3, Hard=1, Medium=2, Medium plus=1, Very easy=4, Very hard=1}",
				new TreeMap<String, Integer>(free).toString());
	}

	@Test
	public void promptTakesOnlyTheListedPersianLettersUpToTen() {
		EditText name = (EditText) prompt().findViewById(R.id.editTextDialogUserInput);
		// These seven characters, the space included, are accepted, while the Latin "x" is
		// dropped.
		name.append("علی رضا");
		name.append("x");
		assertEquals("علی رضا", name.getText().toString());
		name.append("بپت");
		// The three letters bring the name to ten characters, so this eleventh one is refused and
		// the text does not change.
		name.append("ث");
		assertEquals("علی رضابپت", name.getText().toString());
	}

	@Test
	public void pastingARejectedTextKeepsTheEarlierText() {
		EditText name = (EditText) prompt().findViewById(R.id.editTextDialogUserInput);
		name.append("علی");
		// Each paste, inserted inside the word, is rejected as a whole; the text and the cursor at
		// its end, 3, stay as they were.
		for (String paste : new String[] {"Ali", "رضا رضا رضا", "abcdefghij"}) {
			// The toast record is reset so the check below sees the toast raised by this paste.
			ShadowToast.reset();
			name.getText().insert(1, paste);
			assertEquals(paste, "علی", name.getText().toString());
			assertEquals(3, name.getSelectionEnd());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("نام"));
		}
	}

	@Test
	public void knownNameWithAnEmptyDatabaseDownloadsWithoutAPrompt() {
		TestSupport.prefs().edit().putString("UserName", "علی").commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TestSupport.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(36, new DatabaseHandler(splash).getPuzzlesCount());
		assertNull(ShadowDialog.getLatestDialog());

		// Now the puzzles are here: the main screen opens once after the wait, though the splash
		// was left and shown again, and not at all after back.
		ActivityController<SplashScreen> again = Robolectric.buildActivity(SplashScreen.class).setup();
		again.pause().resume();
		ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(MainActivity.class.getName(),
				shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
		// A second null shows the screen that was paused and resumed started the main screen only
		// once.
		assertNull(shadowOf(again.get()).getNextStartedActivity());
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void emptyOrTakenNameKeepsThePrompt() {
		// Another device already holds this name, so the server refuses it for this one.
		WebService.invokeAddUserWS("another-device", "علی", "", 0, "AddUserSql", RuntimeEnvironment.getApplication());
		Dialog prompt = prompt();
		answer(prompt, "");
		assertTrue(prompt.isShowing());

		answer(prompt, "علی");
		// The prompt closes while the name is checked and opens again once the refusal arrives.
		assertFalse(prompt.isShowing());
		TestSupport.until(prompt::isShowing);
		assertEquals("", TestSupport.prefs().getString("UserName", ""));
		assertNull(shadowOf((SplashScreen) SplashScreen.ctx).peekNextStartedActivity());
	}

	@Test
	public void serverAboveTheAppVersionWarnsAndPromptsAgain() {
		// TestSupport.server() reads this property when it starts, so it is set before that call
		// and cleared after it, which keeps it from reaching later servers.
		System.setProperty("navyab.server.minVersion", "1.1");
		TestSupport.server();
		System.clearProperty("navyab.server.minVersion");
		Dialog prompt = prompt();
		answer(prompt, "علی");
		TestSupport.until(prompt::isShowing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("شما از نسخه پایین تر برنامه"));
		assertEquals("", TestSupport.prefs().getString("UserName", ""));
	}

	@Test
	public void noServerOrTooFewPuzzlesShowTheInternetProblem() {
		server.stop();
		answer(prompt(), "علی");
		TestSupport.until(SplashScreenSignUpTest::internetProblemShown);
		assertEquals("", TestSupport.prefs().getString("UserName", ""));
		// The old dialog is dismissed so that prompt() waits for the new splash's own dialog.
		ShadowDialog.getLatestDialog().dismiss();

		server = TestSupport.server();
		// The server is left with a single puzzle, too few to download, which gives the same error
		// and leaves the local database empty.
		server.keepPuzzles(1);
		answer(prompt(), "علی");
		TestSupport.until(SplashScreenSignUpTest::internetProblemShown);
		assertEquals(0, new DatabaseHandler(SplashScreen.ctx).getPuzzlesCount());
		assertNull(shadowOf((SplashScreen) SplashScreen.ctx).peekNextStartedActivity());
	}
}
