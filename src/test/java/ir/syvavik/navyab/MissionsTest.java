/*
 * Robolectric tests that walk the mission flow through the real screens. setUp seeds six puzzles
 * and a returning user's preferences. The helpers then click from MainActivity through the size
 * and difficulty choices to the mission list, and on through NewAlertPage into PuzzleActivity or
 * PurchaseActivity. MyTableView.sound and MainActivity.sendDataToSite are static and shared by the
 * whole process, so setUp saves them and tearDown restores them, and tearDown also resets the
 * billing answer. Other tests cover expiry timed from a backdated start, resuming from the banner
 * with and without a password, the admin search and the music services' actions.
 */
package ir.syvavik.navyab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;

import billing.BillingService;

/** Choosing, entering, buying and resuming missions; expiry; the admin search; the music services. */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest {
	/**
	 * One shared 64-character correct board; puzzle() cuts it to dim*dim characters, so 8x8
	 * puzzles use all of it and the 6x6 one uses the first 36.
	 */
	static final String BOARD = "1111000000000000111011100000000011011010000000001010100000000000";
	/**
	 * One hour in milliseconds, used both to backdate start times and as the expected recorded
	 * solve time.
	 */
	static final long HOUR = 3600000L;

	Application app;
	DatabaseHandler db;
	ActivityController<MainActivity> mainController;
	MainActivity main;
	/**
	 * Values of static flags captured before each test and written back in tearDown, so a change
	 * made here cannot leak into later test classes.
	 */
	boolean sound, sendData;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sound = MyTableView.sound;
		sendData = MainActivity.sendDataToSite;
		TestSupport.media();
		TestSupport.server();
		MyTableView.sound = true;
		// no sync here: a fresh server answers "firsttime", which resets the tables under the test
		MainActivity.sendDataToSite = false;
		MainActivity.tourShouldShown = false;
		// commit writes synchronously, so these preferences are in place before openMain builds
		// MainActivity.
		TestSupport.prefs().edit().putBoolean("FirstTime", false).putString("UserName", "ناخدا").commit();
		db = new DatabaseHandler(app);
		// ids 1..6 in id order, as NewAlertPage reads them back by position
		db.addPuzzle(puzzle(1, "1001", "Very easy", 0, -1, 8, 1, true));
		// Solved in 125000 ms, which the list shows as ۰:۰۲:۰۵; puzzle 3 is neither bought nor
		// free, and puzzle 4 is bought.
		db.addPuzzle(puzzle(2, "1002", "Very easy", 1, 125000, 8, 1, false));
		db.addPuzzle(puzzle(3, "1003", "Very easy", 0, -1, 8, 0, false));
		db.addPuzzle(puzzle(4, "1004", "Very easy", 0, -1, 8, 1, false));
		// Puzzle 5 is Easy, so it stays out of the Very easy list, but missionExpiresAfterNHours
		// uses it for the 2-hour limit.
		db.addPuzzle(puzzle(5, "2001", "Easy", 0, -1, 8, 1, true));
		// Very easy but 6x6, so the 8x8 list leaves it out and the list keeps 4 rows.
		db.addPuzzle(puzzle(6, "6001", "Very easy", 0, -1, 6, 1, true));
	}

	@After
	public void tearDown() throws Exception {
		// Reset first so a PAID answer set by one test cannot make a purchase in the next.
		setBilling(BillingService.UNPAID);
		MyTableView.sound = sound;
		MainActivity.sendDataToSite = sendData;
		TestSupport.end();
		PuzzleActivity.puzzleMustStop = true;
	}

	static Puzzle puzzle(int id, String puzzleID, String diff, int solved, long solveTime, int dim, int buyed, boolean free) {
		// a distinct first flag per puzzle: addPuzzle skips equal boards
		String first = String.format("%64s", Integer.toBinaryString(id)).replace(' ', '0');
		// first.substring keeps the last dim*dim characters of the padded binary id: for id 6 and
		// dim 6, the last 36 characters, ending in 110.
		return new Puzzle(id, puzzleID, diff, BOARD.substring(0, dim * dim), first.substring(64 - dim * dim),
				solved, solveTime, "", dim, buyed, "0000000", 0L, free);
	}

	/**
	 * answer is a private static field, so setInt is given a null target; getDeclaredField throws
	 * if the field is renamed, which fails the caller.
	 */
	static void setBilling(int answer) throws Exception {
		Field f = BillingService.class.getDeclaredField("answer");
		f.setAccessible(true);
		f.setInt(null, answer);
	}

	/**
	 * Runs every task queued on the main looper, so fragment transactions and posted UI updates
	 * land before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void openMain() {
		// setup() takes the activity through create, start and resume; idle then flushes whatever
		// those steps posted.
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = TestSupport.main(mainController.get());
		idle();
	}

	void play() {
		main.findViewById(R.id.playPuzzle).performClick();
		idle();
	}

	void click8x8() {
		ArrayList<View> found = new ArrayList<View>();
		// The size button is found by its label, ۸ × ۸, inside frag_place; if no view matches,
		// get(0) throws and the test fails there.
		main.findViewById(R.id.frag_place).findViewsWithText(found, "۸ × ۸", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	/**
	 * The full path from a fresh MainActivity to the 8x8 Very easy mission list, holding rows for
	 * puzzles 1 to 4 in id order.
	 */
	ListView openList() {
		openMain();
		play();
		click8x8();
		main.findViewById(R.id.veryEasyButton).performClick();
		idle();
		return (ListView) main.findViewById(R.id.puzzleListView);
	}

	Intent started(Class<?> cls) {
		// getNextStartedActivity consumes the intent, so each call checks the next activity start
		// in order; a null means nothing was started.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	NewAlertPage alertFor(ListView list, int row) {
		// Pending starts are cleared first, so started() reads the intent this row click produces
		// rather than an older one.
		shadowOf(app).clearNextStartedActivities();
		// getView builds a fresh row view for the click, because a ListView that has not been laid
		// out has no child views to click.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return Robolectric.buildActivity(NewAlertPage.class, started(NewAlertPage.class)).setup().get();
	}

	/** Enters row's mission from the list; returns the PuzzleActivity intent. */
	Intent enter(ListView list, int row) {
		// yesBuyButton enters a free or bought mission directly;
		// missionWithNeitherGoesToPurchaseWhichStaysUnpaid shows that with too few scores and
		// credits it opens PurchaseActivity instead.
		NewAlertPage page = alertFor(list, row);
		page.findViewById(R.id.yesBuyButton).performClick();
		return started(PuzzleActivity.class);
	}

	void setCurrent(String puzzleID, long startedAgo) {
		Puzzle puz = db.findPuzzle(puzzleID);
		// Backdating by startedAgo milliseconds lets the expiry checks run at once without
		// waiting: for example, 65 minutes against a 1-hour limit.
		long start = System.currentTimeMillis() - startedAgo;
		puz.setStartTime(start);
		db.updatePuzzle(puz);
		db.addSolve(new Solve(puzzleID, 1, "0000000", "", start, -1L, -1L, 3, 0, 0, 0, 0, 0, 0, 0));
		// With CurrentPuzzle set, MainActivity and the list treat this puzzle as the unfinished
		// mission.
		TestSupport.prefs().edit().putString("CurrentPuzzle", puzzleID).commit();
	}

	String rowText(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.welcomeText1)).getText().toString();
	}

	/**
	 * The banner is found as the parent of imageCurrent, so the cast fails if imageCurrent moves
	 * out of a CurrentPuzzleView.
	 */
	View banner() {
		CurrentPuzzleView b = (CurrentPuzzleView) main.findViewById(R.id.imageCurrent).getParent();
		return b;
	}

	@Test
	public void freeMissionFromPlayThenResumedFromTheBanner() {
		ListView list = openList();
		assertEquals("ماموریت‌های " + app.getString(R.string.very_easy),
				((TextView) main.findViewById(R.id.puzzleListTitle)).getText().toString());
		// only the 8x8 Very easy puzzles, each with its state
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("ماموریت ۱۰۰۱", rowText(list, 0, R.id.puzzleNumberText));
		assertEquals("رایگان", rowText(list, 0, R.id.puzzleStateText));
		assertEquals("انجام شده در زمان ۰:۰۲:۰۵", rowText(list, 1, R.id.puzzleStateText));
		assertEquals("خریداری نشده", rowText(list, 2, R.id.puzzleStateText));
		assertEquals("خریداری شده", rowText(list, 3, R.id.puzzleStateText));
		// No CurrentPuzzle has been stored yet, so the list shows no banner.
		assertEquals(View.GONE, banner().getVisibility());

		Intent puzzle = enter(list, 0);
		assertEquals(1, puzzle.getIntExtra("puzzleNumber", 0));
		// Puzzle 1 is free, so it is entered as bought, with no scores taken: the score stays 0.
		assertTrue(puzzle.getBooleanExtra("isBuyed", false));
		assertEquals("1001", TestSupport.prefs().getString("CurrentPuzzle", ""));
		assertEquals(3, db.getSolve().getStatus());
		assertEquals(0, MyTableView.scores);
		Robolectric.buildActivity(PuzzleActivity.class, puzzle).setup();

		// back on the list, the re-attached fragment's banner offers the mission; no password
		mainController.pause().resume();
		idle();
		shadowOf(app).clearNextStartedActivities();
		assertEquals(View.VISIBLE, banner().getVisibility());
		main.findViewById(R.id.imageCurrent).performClick();
		Intent resumed = started(PuzzleActivity.class);
		assertEquals("CurrentPuzzle", resumed.getStringExtra("prePage"));
		assertEquals(1, resumed.getIntExtra("puzzleNumber", 0));
	}

	@Test
	public void missionPaidWithScores() {
		TestSupport.prefs().edit().putInt("scores", 150).commit();
		Intent puzzle = enter(openList(), 2);
		assertEquals(3, puzzle.getIntExtra("puzzleNumber", 0));
		// Puzzle 1003 costs 100 scores here: 150 falls to 50, and the solve status is 1.
		assertEquals(50, TestSupport.prefs().getInt("scores", 0));
		assertEquals(1, db.findPuzzle("1003").get_buyed());
		assertEquals(1, db.getSolve().getStatus());
	}

	@Test
	public void missionPaidWithCredits() {
		// 50 scores is under the 100 the mission costs, so the price is taken from credits
		// instead.
		TestSupport.prefs().edit().putInt("scores", 50).putFloat("credits", 1045 * 500 + 256).commit();
		enter(openList(), 2);
		assertEquals(50, TestSupport.prefs().getInt("scores", 0));
		// The n in the stored value 1045·n+256 falls from 500 to 400, the score stays at 50, and
		// the solve status is 2.
		assertEquals(1045 * 400 + 256, TestSupport.prefs().getFloat("credits", 0), 0);
		assertEquals(1, db.findPuzzle("1003").get_buyed());
		assertEquals(2, db.getSolve().getStatus());
	}

	@Test
	public void missionWithNeitherGoesToPurchaseWhichStaysUnpaid() throws Exception {
		// With 50 scores and n = 50, neither scores nor credits cover the price, so the mission is
		// not entered and CurrentPuzzle stays empty.
		TestSupport.prefs().edit().putInt("scores", 50).putFloat("credits", 1045 * 50 + 256).commit();
		NewAlertPage page = alertFor(openList(), 2);
		page.findViewById(R.id.yesBuyButton).performClick();
		Intent buy = started(PurchaseActivity.class);
		// The purchase screen is opened with a price of 1000.
		assertEquals(1000, buy.getIntExtra("price", 0));
		assertEquals("", TestSupport.prefs().getString("CurrentPuzzle", ""));

		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
		purchase.findViewById(R.id.buyButton).performClick();
		assertEquals("پرداخت انجام نشد و «اعتبار»ی افزوده نشد", ShadowToast.getTextOfLatestToast());
		assertEquals(1045 * 50 + 256, TestSupport.prefs().getFloat("credits", 0), 0);
		// After an unpaid answer the screen stays open, so the user can try again.
		assertFalse(purchase.isFinishing());

		// only a test may make the billing stand-in answer paid: the pack is added to the credits
		setBilling(BillingService.PAID);
		purchase.findViewById(R.id.buyButton).performClick();
		// n goes from 50 to 1050, which adds 1000, the price passed in; MainActivity.credits shows
		// the same 1050.
		assertEquals(1045 * 1050 + 256, TestSupport.prefs().getFloat("credits", 0), 0);
		assertEquals(1050, MainActivity.credits);
		assertTrue(purchase.isFinishing());
	}

	@Test
	public void unfinishedMissionBlocksANewOne() {
		// Thirty minutes in, which is under Very easy's one-hour limit, so the mission is still
		// open and blocks a new choice.
		setCurrent("1004", HOUR / 2);
		openMain();
		play();
		click8x8();
		assertTrue(dialogText().contains("تا وقتی ماموریت ناتمامی داشته باشید"));
		// The difficulty fragment is never added; the dialog is shown instead.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("diffFragment"));
	}

	@Test
	public void resumingWithAStoredPassword() {
		ListView list = openList();
		setCurrent("1004", HOUR / 2);
		// The stored password is what the banner's dialog compares the typed text against.
		TestSupport.prefs().edit().putString("Password", "12").commit();
		mainController.pause().resume();
		idle();
		shadowOf(app).clearNextStartedActivities();
		assertEquals(View.VISIBLE, banner().getVisibility());

		// the banner asks for the password; a wrong one opens nothing
		main.findViewById(R.id.imageCurrent).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.editPassword)).setText("99");
		// In this dialog the confirming button is the negative one.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		main.findViewById(R.id.imageCurrent).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.editPassword)).setText("12");
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(4, started(PuzzleActivity.class).getIntExtra("puzzleNumber", 0));

		// DimenFragment's tab resumes it directly; the list's banner, gone, stops its timer
		CurrentPuzzleView shown = (CurrentPuzzleView) banner();
		main.getSupportFragmentManager().popBackStack();
		main.getSupportFragmentManager().popBackStack();
		idle();
		assertTrue(TestSupport.cancelled(shown.timer));
		// zabane sits in DimenFragment and resumes the stored mission without asking for the
		// password again.
		main.findViewById(R.id.zabane).performClick();
		Intent resumed = started(PuzzleActivity.class);
		assertEquals(4, resumed.getIntExtra("puzzleNumber", 0));
		assertEquals("CurrentPuzzle", resumed.getStringExtra("prePage"));
	}

	@Test
	public void missionExpiresAfterNHours() {
		// Easy: n = 2 hours
		setCurrent("2001", 90 * 60000L);
		openMain();
		play();
		assertEquals(View.VISIBLE, main.findViewById(R.id.currentPuzzleLayout).getVisibility());
		assertEquals("2001", TestSupport.prefs().getString("CurrentPuzzle", ""));

		// Now 150 minutes, which is past the limit; the expiry is noticed when play() runs again.
		setCurrent("2001", 150 * 60000L);
		// The fragment's timer is read before the pop, which destroys the fragment and cancels
		// that timer.
		Timer shown = ((DimenFragment) main.getSupportFragmentManager().findFragmentByTag("dimenFragment")).timer;
		main.getSupportFragmentManager().popBackStack();
		idle();
		assertTrue(TestSupport.cancelled(shown)); // its view is gone
		play();
		assertEquals(View.GONE, main.findViewById(R.id.currentPuzzleLayout).getVisibility());
		assertTrue(dialogText().contains("ساعت برای شما در این ماموریت ثبت شد"));
		assertEquals("", TestSupport.prefs().getString("CurrentPuzzle", ""));
		assertEquals(1, db.findPuzzle("2001").get_solved());
		// The recorded time is the 2-hour limit, not the 150 minutes that passed: 2 × HOUR =
		// 7200000 ms.
		assertEquals(2 * HOUR, db.findPuzzle("2001").get_solveTime());
		assertEquals(3, db.getSolve().getSolveStatus());
		assertEquals(2 * HOUR, db.getSolve().getSolveTime());

		// CurrentPuzzleView on the list: Very easy, n = 1 hour
		click8x8();
		main.findViewById(R.id.veryEasyButton).performClick();
		idle();
		// 65 minutes against Very easy's 1 hour expires while the list shows, so the recorded time
		// is exactly HOUR.
		setCurrent("1004", 65 * 60000L);
		mainController.pause().resume();
		idle();
		assertEquals(View.GONE, banner().getVisibility());
		assertTrue(dialogText().contains("معمای شماره 1004"));
		assertEquals("", TestSupport.prefs().getString("CurrentPuzzle", ""));
		assertEquals(HOUR, db.findPuzzle("1004").get_solveTime());
		assertEquals(3, db.getSolve().getSolveStatus());
	}

	@Test
	public void adminSearchFromItsStart() {
		openMain();
		// this device is no admin: the search button stays hidden
		assertEquals(View.GONE, main.findViewById(R.id.SearchButton).getVisibility());

		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		EditText id = (EditText) search.findViewById(R.id.searchPuzzleID);
		View go = search.findViewById(R.id.searchPuzzleButton);
		shadowOf(app).clearNextStartedActivities();
		go.performClick();
		assertEquals("شماره ماموریت را وارد کنید", ShadowToast.getTextOfLatestToast());
		id.setText("9999");
		go.performClick();
		assertEquals("ماموریتی با این شماره پیدا نشد", ShadowToast.getTextOfLatestToast());
		// Neither the empty entry nor the unknown ID starts any activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		id.setText(" 1003 ");
		go.performClick();
		assertEquals(3, started(NewAlertPage.class).getIntExtra("puzzleNumber", 0));
	}

	static Intent action(Class<?> service, String name) {
		// Builds an explicit intent whose action is this prefix plus the given name, such as
		// START_BACK.
		return new Intent(RuntimeEnvironment.getApplication(), service).setAction("ir.syvavik.navyab.action." + name);
	}

	static ShadowMediaPlayer.State state(MediaPlayer player) {
		return shadowOf(player).getState();
	}

	@Test
	public void musicServicesFollowTheirActions() {
		ServiceController<MusicServiceBack> back = Robolectric
				.buildService(MusicServiceBack.class, action(MusicServiceBack.class, "START_BACK")).create().startCommand(0, 1);
		MediaPlayer player = back.get().player;
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		back.withIntent(action(MusicServiceBack.class, "PAUSE_BACK")).startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));
		back.withIntent(action(MusicServiceBack.class, "RESUME_BACK")).startCommand(0, 3);
		assertTrue(player.isPlaying());
		back.destroy();
		// destroy releases the player, which the shadow reports as END.
		assertEquals(ShadowMediaPlayer.State.END, state(player));

		ServiceController<MusicServicePuzzle> puzzle = Robolectric
				.buildService(MusicServicePuzzle.class, action(MusicServicePuzzle.class, "START_PUZZLE")).create().startCommand(0, 1);
		player = puzzle.get().player;
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		puzzle.withIntent(action(MusicServicePuzzle.class, "PAUSE_PUZZLE")).startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));
		puzzle.withIntent(action(MusicServicePuzzle.class, "RESUME_PUZZLE")).startCommand(0, 3);
		assertTrue(player.isPlaying());
		puzzle.destroy();
		assertEquals(ShadowMediaPlayer.State.END, state(player));

		// the solved tune starts with the action PuzzleActivity sends
		ServiceController<MusicServiceSolved> solved = Robolectric
				.buildService(MusicServiceSolved.class, action(MusicServiceSolved.class, "START_BACK")).create().startCommand(0, 1);
		player = solved.get().player;
		assertTrue(player.isPlaying());
		solved.destroy();
		assertEquals(ShadowMediaPlayer.State.END, state(player));

		// MusicManager keeps one looping player, and a change of music frees the old one
		MusicManager.start(app, MusicManager.MUSIC_MENU, true);
		player = MusicManager.mp;
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		MusicManager.start(app, MusicManager.MUSIC_GAME, true);
		// Switching to MUSIC_GAME moves the old player to END, and MusicManager.mp now holds a new
		// player that is playing.
		assertEquals(ShadowMediaPlayer.State.END, state(player));
		assertTrue(MusicManager.mp.isPlaying());
		// Released so this static player does not carry over into later tests.
		MusicManager.release();

		// sound off: none of them plays
		MyTableView.sound = false;
		// With sound off, each service leaves player null, even for a RESUME action.
		assertNull(Robolectric.buildService(MusicServiceBack.class, action(MusicServiceBack.class, "RESUME_BACK"))
				.create().startCommand(0, 1).get().player);
		assertNull(Robolectric.buildService(MusicServicePuzzle.class, action(MusicServicePuzzle.class, "START_PUZZLE"))
				.create().startCommand(0, 1).get().player);
		assertNull(Robolectric.buildService(MusicServiceSolved.class, action(MusicServiceSolved.class, "START_BACK"))
				.create().startCommand(0, 1).get().player);
	}

	@Test
	public void practiceDialogAndResultsScreenStopTheirMusic() {
		// A practice round on the already-solved puzzle 1002: MyTableView.puz and tableDifficulty
		// are static and are set directly here.
		MyTableView.puz = db.findPuzzle("1002");
		MyTableView.tableDifficulty = "Very easy";
		db.addSolve(new Solve("1002", 2, "0000000", "", 0L, 0L, 125000L, 4, 0, 0, 0, 0, 0, 0, 0));
		Intent i = new Intent(app, PuzzleActivity.class).putExtra("puzzleNumber", 2).putExtra("isBuyed", true)
				.putExtra("isSolved", true).putExtra("prePage", "PuzzleList");
		PuzzleActivity puzzle = Robolectric.buildActivity(PuzzleActivity.class, i).setup().get();
		// Service starts from the activity's own setup are cleared, so the next start read below
		// is the one AlertSecondCorrectAnswer makes.
		shadowOf(app).clearStartedServices();
		puzzle.AlertSecondCorrectAnswer(MyTableView.puz, 125000L);
		assertEquals(MusicServiceSolved.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBuyButton).performClick();
		// Confirming the dialog stops the solved tune first and then the puzzle music, in that
		// order.
		assertEquals(new ComponentName(app, MusicServiceSolved.class), shadowOf(app).getNextStoppedService().getComponent());
		assertEquals(new ComponentName(app, MusicServicePuzzle.class), shadowOf(app).getNextStoppedService().getComponent());
		// The default "x" tells an empty stored value apart from a missing key.
		assertEquals("", TestSupport.prefs().getString("CurrentPuzzle", "x"));

		Intent r = new Intent(app, FightAnimActivity.class).putExtra("puzzleNumber", 2).putExtra("solveTime", 125000L)
				.putExtra("reject", true);
		FightAnimActivity results = Robolectric.buildActivity(FightAnimActivity.class, r).setup().get();
		results.onBackPressed();
		assertEquals(new ComponentName(app, MusicServiceSolved.class), shadowOf(app).getNextStoppedService().getComponent());
		// Back on the results screen stops the solved tune and finishes the activity.
		assertTrue(results.isFinishing());
	}

	@Test
	public void toolsActivityIsRegisteredAndShowsItsLayout() throws Exception {
		// getActivityInfo throws NameNotFoundException when the activity is not declared, which
		// fails the test.
		assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, ToolsActivity.class), 0));
		ToolsActivity tools = Robolectric.setupActivity(ToolsActivity.class);
		// The content frame holds exactly the one root view the activity set.
		assertEquals(1, ((ViewGroup) tools.findViewById(android.R.id.content)).getChildCount());
	}
}
