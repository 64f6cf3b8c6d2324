/*
 * Robolectric tests that build each screen, drive it with clicks and lifecycle calls, and then
 * check the intents, fragments, dialogs, toasts, preferences and services it starts. setUp gives
 * every test a server from TestSupport and a saved user name, and it turns the upload flag off so
 * MainActivity does not sync. open starts an activity and drains the main looper so that posted
 * work has run before any assertion. withText finds a view by its exact text, for buttons that
 * have no id to look up.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, its drawer and tour, the help pages, the settings screen, help rows and
 * password prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		TestSupport.media();
		TestSupport.server();
		// This is a static field, so it is set again before each test rather than left from an
		// earlier one; the click-sound check in soundToggleIsSavedAndSoonButtonsTellSo needs sound
		// on.
		MyTableView.sound = true;
		// no sync here: a fresh server answers "firsttime", which resets this device's scores
		MainActivity.sendDataToSite = false;
		// The drawer header check expects this name after its rank prefix.
		TestSupport.prefs().edit().putString("UserName", "علی").commit();
	}

	@After
	public void tearDown() {
		// This runs after every test, even one that failed, and pairs with the TestSupport calls
		// in setUp.
		TestSupport.end();
	}

	/**
	 * This is a depth-first search: a view is tested before its children, and the first match
	 * wins. Buttons are TextViews, so they match too. It returns null when nothing matches, and
	 * text must not be null.
	 */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static Activity open(Class<? extends Activity> c, Intent intent) {
		// setup() runs the create, start and resume callbacks in order; intent may be null, and
		// then the default launch intent is used.
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		if (a instanceof MainActivity)
			TestSupport.main((MainActivity) a);
		// Idling runs the runnables and fragment transactions posted during setup, so started
		// intents and added fragments are visible to the caller.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void firstRunOpensWelcomePageWhoseContinueStartsTheTourThatClosesAfterTour12() {
		// This flag makes MainActivity send the first run to help page 8, and the next assertion
		// shows that it clears the flag.
		TestSupport.prefs().edit().putBoolean("FirstTime", true).commit();
		MainActivity main = (MainActivity) open(MainActivity.class, null);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(8, help.getIntExtra("helpNumber", 0));
		assertFalse(TestSupport.prefs().getBoolean("FirstTime", true));

		HelpActivityA page = (HelpActivityA) open(HelpActivityA.class, help);
		View cont = page.findViewById(R.id.continueButton);
		assertEquals(View.VISIBLE, cont.getVisibility());
		cont.performClick();
		assertTrue(page.isFinishing());

		// A second main screen is opened, now with FirstTime false, so it shows the tour fragment
		// instead of the welcome page.
		main = (MainActivity) open(MainActivity.class, null);
		TourFragment tour = (TourFragment) main.getSupportFragmentManager().findFragmentByTag("tourFragment");
		ImageView image = (ImageView) tour.getView().findViewById(R.id.tourImage);
		// The tour image starts on the first picture, so 11 clicks step through tour2 up to
		// tour12; getCreatedFromResId gives back the drawable's resource id, which is then turned
		// into its entry name.
		for (int i = 2; i <= 12; i++) {
			image.performClick();
			assertEquals("tour" + i, RuntimeEnvironment.getApplication().getResources().getResourceEntryName(
							shadowOf(image.getDrawable()).getCreatedFromResId()));
		}
		// Pending transactions are run first, so the check below proves the fragment is still
		// there after tour12, not just that a removal has not run yet.
		main.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tourFragment"));
		// This twelfth click, taken on tour12, removes the fragment.
		image.performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("tourFragment"));
	}

	@Test
	public void drawerItemsOpenTheirHelpPageOrTheMissionChoice() {
		MainActivity main = (MainActivity) open(MainActivity.class, null);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// A ListView creates its row views only during layout, so without measure and layout
		// getChildAt would return null.
		drawer.measure(800, 1900);
		drawer.layout(0, 0, 800, 1900);
		View header = drawer.getChildAt(0);
		assertEquals(View.VISIBLE, header.findViewById(R.id.imageLayout).getVisibility());
		assertEquals("ناوبان سوم : علی", ((TextView) header.findViewById(R.id.drawerUserName)).getText());
		View item = drawer.getChildAt(2);
		assertEquals(View.VISIBLE, item.findViewById(R.id.itemLayout).getVisibility());
		assertNotNull(((ImageView) item.findViewById(R.id.drawer_icon)).getDrawable());
		assertEquals(main.getString(R.string.title_section2), ((TextView) item.findViewById(R.id.drawer_itemName)).getText());
		item.performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivityA.class.getName(), help.getComponent().getClassName());
		assertEquals(2, help.getIntExtra("helpNumber", 0));

		// the header's view, recycled for row 3, opens page 3 at a row's height
		View recycled = drawer.getAdapter().getView(3, header, drawer);
		assertEquals(item.getLayoutParams().height, recycled.getLayoutParams().height);
		recycled.performClick();
		assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("helpNumber", 0));

		// Row 9 is the entry that opens the mission-choice fragment tagged dimenFragment.
		drawer.getChildAt(9).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("dimenFragment"));
	}

	@Test
	public void helpPagesShowTitleFooterAndBody() {
		// This covers pages 1 to 8; only page 8, the welcome page, shows the continue button.
		for (int page = 1; page <= 8; page++) {
			Activity a = open(HelpActivityA.class, new Intent(RuntimeEnvironment.getApplication(),
					HelpActivityA.class).putExtra("helpNumber", page));
			assertTrue(((TextView) a.findViewById(R.id.textTitleHelp)).getText().length() > 0);
			assertNotNull(((ImageView) a.findViewById(R.id.footerImage)).getDrawable());
			String body = shadowOf((WebView) a.findViewById(R.id.myWebView)).getLastLoadDataWithBaseURL().data;
			// At least 20 characters must follow the body tag's position; if the tag is missing,
			// indexOf gives -1 and the check needs more than 19 characters.
			assertTrue(body.length() > body.indexOf("<body >") + 20);
			assertEquals(page == 8 ? View.VISIBLE : View.GONE,
					a.findViewById(R.id.continueButton).getVisibility());
		}

		// Left open, a help page pauses the music; closed back to the main screen, it does not.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ActivityController<HelpActivityA> help = Robolectric.buildActivity(HelpActivityA.class,
				new Intent(RuntimeEnvironment.getApplication(), HelpActivityA.class).putExtra("helpNumber", 1)).setup();
		// Services started during setup are discarded so that only the one started by pause is
		// seen.
		app.clearStartedServices();
		help.pause();
		assertEquals("ir.syvavik.navyab.action.PAUSE_BACK", app.getNextStartedService().getAction());
		help.resume();
		// The queue is cleared again so the null below refers only to the pause that follows back.
		app.clearStartedServices();
		help.get().onBackPressed();
		help.pause();
		assertNull(app.getNextStartedService());
	}

	@Test
	public void soundToggleIsSavedAndSoonButtonsTellSo() {
		MainActivity main = (MainActivity) open(MainActivity.class, null);
		View root = main.getWindow().getDecorView();
		// Each call flips the saved "sound" preference. The defaults in the two assertions are the
		// opposite of the expected value, so a missing key would fail.
		main.onSound(null);
		assertFalse(TestSupport.prefs().getBoolean("sound", true));
		main.onSound(null);
		assertTrue(TestSupport.prefs().getBoolean("sound", false));

		// This button is found by its text. Its click must play the button sound and show a toast
		// that contains the same word.
		withText(root, "رمز").performClick();
		assertTrue(main.soundClass.mpButtonClick.isPlaying());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("رمز"));
		withText(root, "تصویر").performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("تصویرتان"));
	}

	@Test
	public void backAsksBeforeExit() {
		MainActivity main = (MainActivity) open(MainActivity.class, null);
		// Pending fragments are run and the drawers closed before onExit, so the exit dialog is
		// the latest dialog.
		main.getSupportFragmentManager().executePendingTransactions();
		((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawers();
		main.onExit(null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("آیا قصد خروج از برنامه را دارید؟",
				((TextView) ask.findViewById(R.id.welcomeText1)).getText().toString());
		// The exit dialog reuses the layout ids welcomeText1 and yesBuyButton; the yes button
		// finishes the main screen.
		ask.findViewById(R.id.yesBuyButton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsScreenAndHelpRowsAndPasswordPrompt() {
		Activity tools = open(ToolsActivity.class, null);
		assertNotNull(tools.findViewById(android.R.id.content));

		List<HelpActivityA.Element> rows = new ArrayList<HelpActivityA.Element>();
		// The density is set before the help page opens, so its resources resolve at xhdpi.
		// getDimension then gives pixels at that density, the same unit getTextSize returns.
		RuntimeEnvironment.setQualifiers("+xhdpi"); // the text rows keep their size at any density
		HelpActivityA page = (HelpActivityA) open(HelpActivityA.class,
				new Intent(RuntimeEnvironment.getApplication(), HelpActivityA.class).putExtra("helpNumber", 1));
		// There is one Element for each row type 0 to 4, matched by index to the texts and images
		// below. Types 1 and 3 are picture rows, type 2 is a title, and type 4 is a link.
		for (int type = 0; type < 5; type++)
			rows.add(page.new Element(type));
		HelpListAdapter adapter = new HelpListAdapter(page, new String[] { "متن", "", "تیتر", "", "http://a.b" },
				new int[] { 0, R.drawable.help_b1, 0, R.drawable.help_b1, 0 }, rows);
		assertEquals("متن", ((TextView) adapter.getView(0, null, null)).getText().toString());
		assertTrue(adapter.getView(1, null, null) instanceof ImageView);
		// The link row shows its text with a trailing space.
		assertEquals("http://a.b ", ((TextView) adapter.getView(4, null, null)).getText().toString());
		// The title row, index 2, uses the title size, and the other text rows use the body size,
		// with a tolerance of half a pixel.
		for (int row : new int[] { 0, 2, 4 })
			assertEquals(page.getResources().getDimension(row == 2 ? R.dimen.help_titr_text_size : R.dimen.help_text_size),
					((TextView) adapter.getView(row, null, null)).getTextSize(), 0.5f);

		// The puzzle is stored first so PuzzleActivity can load puzzle number 1.
		Puzzle puz = new Puzzle(1, "101", "Easy", "1000", "0000", 0, -1L, "", 2, 1, "0000000",
				System.currentTimeMillis(), true);
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addPuzzle(puz);
		PuzzleActivity puzzle = (PuzzleActivity) open(PuzzleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class).putExtra("puzzleNumber", 1));
		// The "set" mode opens the prompt with two password fields, which must match to be saved.
		puzzle.showDialog("", "set");
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.editPassword)).setText("1234");
		((EditText) prompt.findViewById(R.id.editRePassword)).setText("1234");
		// In this dialog the negative button is the one that saves; the looper is idled so the
		// save can commit before the preference is read.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1234", TestSupport.prefs().getString("Password", ""));
	}
}
