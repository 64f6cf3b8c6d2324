/*
 * Runs the jobs that sync with the game server after sign-up against a GameServer from
 * TestSupport.server(), with users seeded through WebService.invokeAddUserWS and puzzles and
 * solves through DatabaseHandler. Each test starts a screen or an AsyncCallWS task, and
 * TestSupport.until waits for its background result before the local database, preferences or
 * static fields are checked. setUp turns sendDataToSite on and clears FirstTime, so MainActivity
 * syncs and skips the welcome page.
 */
package ir.syvavik.navyab;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The jobs that talk to the game-server stand-in after sign-up: the main screen's ranks, top ten
 * and news, the sync of MainActivity and of AsyncCallWS (upload, registered marks, restore,
 * firsttime), the extra missions, and the mean and best times and ranks of a mission.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * The application context is shared by the WebService calls, the database and the tasks.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The server is kept so a test can stop it or replace it with a new one.
	 */
	private GameServer server;
	private String me;

	@Before
	public void setUp() {
		TestSupport.media();
		server = TestSupport.server();
		// This is the id this device reports; users added under it are the ones the server treats
		// as this device.
		me = TestSupport.deviceId();
		MainActivity.UserName = "علی";
		MainActivity.sendDataToSite = true;
		// A score of 40 matches the score that most tests register for this device.
		TestSupport.prefs().edit().putString("UserName", "علی").putBoolean("FirstTime", false).putInt("scores", 40)
				.commit();
	}

	@After
	public void tearDown() {
		TestSupport.end();
	}

	/**
	 * This builds one solve record of 13 comma-separated fields, with solveStatus in the second
	 * and seventh fields; for example, tuple("8101", 2, 65000) gives
	 * "(8101,2,0000000,1,2,65000,2,0,0,0,0,0,0)".
	 */
	private static String tuple(String puzzleID, int solveStatus, long solveTime) {
		return "(" + puzzleID + "," + solveStatus + ",0000000,1,2," + solveTime + "," + solveStatus + ",0,0,0,0,0,0)";
	}

	/** The first count puzzles of the server, stored as SplashScreen stores them. */
	private DatabaseHandler seed(int count) {
		DatabaseHandler db = new DatabaseHandler(app);
		// The whole puzzle list is fetched from the server; count must not exceed its length, or
		// p[i] throws.
		WebService.PuzzleData[] p = WebService.invokeLoadPuzzlesWS("seed", "LoadPuzzlesSql", app);
		// Local puzzle numbers start at 1, in server order, so seed(2) stores puzzles 8101 and
		// 8102, the ids the tests use.
		for (int i = 0; i < count; i++)
			db.addPuzzle(new Puzzle(i + 1, p[i].PuzzleID, p[i].Difficulty, p[i].CorrectFlag, p[i].FirstFlag, 0, -1L, "",
					p[i].Dim, 1, "0000000", 0L, true));
		return db;
	}

	private void addUser(String device, String name, String tuples, int scores) {
		// A second call for the same device updates that user rather than adding a row, which is
		// why the top ten in mainScreenShowsRankTopTenAndNews holds only two users.
		WebService.invokeAddUserWS(device, name, tuples, scores, "AddUserSql", app);
	}

	private static MainActivity startMain() {
		return TestSupport.main(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	@Test
	public void mainScreenShowsRankTopTenAndNews() {
		// dev2 is registered first with no solves, then updated with 500 points.
		addUser("dev2", "رضا", "", 0);
		addUser("dev2", "رضا", "", 500);
		addUser(me, "علی", "", 40);
		MainActivity main = startMain();
		ListView topTen = main.findViewById(R.id.userListView);
		TestSupport.until(() -> topTen.getAdapter().getCount() == 2);
		String info = MainActivity.textUserInfo.getText().toString();
		// The counts appear in Persian digits; ۲ is 2.
		assertTrue(info, info.contains("ناخداها: ۲\r\n") && info.contains("تعداد کل ناخداها: ۲"));
		String news = WebService.invokeGetMessage("GetMessage", app);
		// The news line must equal exactly what the server's GetMessage returns.
		TestSupport.until(() -> MainActivity.newsTV.getText().toString().equals(news));
	}

	@Test
	public void mainSyncUploadsFinishedSolvesAndMarksThemRegistered() {
		DatabaseHandler db = seed(2);
		addUser(me, "علی", "", 40);
		// Status 2 with a time of 65000 ms is a finished solve; the status-1 solve below is still
		// in play.
		db.addSolve(new Solve("8101", 2, "0000000", "", 1L, 2L, 65000L, 2, 500, 0, 0, 0, 0, 0, 0));
		db.addSolve(new Solve("8102", 1, "0000000", "", 1L, -1L, -1L, 1, 0, 0, 0, 0, 0, 0, 0));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.main(controller.get());
		TestSupport.until(() -> db.GetUnregisteredSolves().length == 1);
		// The mission still in play stays unregistered.
		assertEquals("8102", db.GetUnregisteredSolves()[0].getPuzzleID());
		// A closed main screen syncs no more: its timer is cancelled.
		controller.pause().stop().destroy();
		// Destroying the screen must cancel the timer that drives the periodic sync.
		assertTrue(TestSupport.cancelled(controller.get().timer));
		WebService.PuzzleTimes times = WebService.invokeGetMeanTimeWS("8101", "GetMeanSolveTimeSql", app);
		assertEquals("علی", times.BestUser);
		// The uploaded 65000 ms becomes a best time of 65, so the server keeps whole seconds.
		assertEquals(65, times.BestTime);
	}

	@Test
	public void mainSyncRestoresKnownSolvesAndResetsANewDevice() {
		DatabaseHandler db = seed(2);
		addUser(me, "علی", "", 40);
		// The second call attaches a solve of 8101 in 65000 ms, which the sync copies back into
		// the local puzzle.
		addUser(me, "علی", tuple("8101", 2, 65000), 40);
		startMain();
		TestSupport.until(() -> db.findPuzzle("8101").get_solved() == 1);
		assertEquals(65000, db.findPuzzle("8101").get_solveTime());

		// A device the server has not seen: the local progress and credit start again.
		server = TestSupport.server();
		Puzzle solved = db.findPuzzle("8102");
		solved.solved = 1;
		db.updatePuzzle(solved);
		// The credit starts at 1045 × 5 + 256 = 5481 and must end at 256, while scores drop to 0,
		// puzzle 8102 becomes unsolved again, and both puzzles stay stored.
		TestSupport.prefs().edit().putFloat("credits", 1045 * 5 + 256).commit();
		startMain();
		TestSupport.until(() -> db.findPuzzle("8102").get_solved() == 0);
		assertEquals(0, TestSupport.prefs().getInt("scores", -1));
		assertEquals(256f, TestSupport.prefs().getFloat("credits", 0), 0);
		assertEquals(2, db.getPuzzlesCount());
	}

	@Test
	public void closingTheTourOrTheMissionChoiceOnScreenResumesTheSync() {
		DatabaseHandler db = seed(2);
		addUser(me, "علی", "", 40);
		// With uploads off and a tour requested, opening the screen alone does not sync; the waits
		// below show that closing the tour and the mission choice starts it.
		MainActivity.sendDataToSite = false;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.tourShouldShown = true; // as the first run's help page leaves it
		MainActivity main = TestSupport.main(controller.pause().resume().get());
		ListView topTen = main.findViewById(R.id.userListView);
		TestSupport.settle();
		controller.pause().resume(); // leaving and coming back while the tour shows keeps it
		// These changes are made on the server and locally only after the screen opened, so only a
		// sync run later can pick them up.
		addUser("dev2", "رضا", "", 500);
		db.addSolve(new Solve("8101", 2, "0000000", "", 1L, 2L, 65000L, 2, 500, 0, 0, 0, 0, 0, 0));
		View tour = main.getSupportFragmentManager().findFragmentByTag("tourFragment").getView();
		// Eleven clicks reach tour12 and the twelfth closes the tour.
		for (int i = 0; i < 12; i++)
			tour.findViewById(R.id.tourImage).performClick();
		TestSupport.until(() -> db.GetUnregisteredSolveCount() == 0 && topTen.getAdapter() != null
				&& topTen.getAdapter().getCount() == 2);

		// onPlay opens the mission choice, and onBack with the drawer closed leaves it, after
		// which the solve added in between must upload.
		main.onPlay(null);
		main.getSupportFragmentManager().executePendingTransactions();
		TestSupport.settle();
		db.addSolve(new Solve("8102", 3, "0000000", "", 1L, 2L, 240000L, 3, 0, 0, 0, 0, 0, 0, 0));
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END, false);
		main.onBack(null);
		TestSupport.until(() -> db.GetUnregisteredSolveCount() == 0);
	}

	@Test
	public void asyncCallWSUploadsRestoresAndFetchesRanks() throws Exception {
		DatabaseHandler db = seed(2);
		addUser("dev2", "رضا", "", 0);
		addUser("dev2", "رضا", tuple("8101", 2, 30000), 0);
		addUser(me, "علی", "", 0);
		addUser(me, "علی", tuple("8102", 2, 90000), 0);
		db.addSolve(new Solve("8101", 2, "0000000", "", 1L, 2L, 65000L, 2, 500, 0, 0, 0, 0, 0, 0));
		// With no name yet nothing is sent, so the solve stays unregistered.
		new AsyncCallWS(me, "", tuple("8101", 2, 65000), 0, app, false, "8101", 65000).execute().get();
		TestSupport.settle();
		assertEquals(1, db.GetUnregisteredSolves().length);
		// The static ranks are reset so the wait below can only pass on a new answer.
		AsyncCallWS.userRanks = new WebService.Ranks();
		new AsyncCallWS(me, "علی", tuple("8101", 2, 65000), 0, app, false, "8101", 65000).execute().get();
		// dev2 solved 8101 in 30000 ms, faster than 65000, so exactly one user ranks above this
		// device.
		TestSupport.until(() -> AsyncCallWS.userRanks.AboveUsers == 1);
		assertEquals(0, db.GetUnregisteredSolves().length);
		// The restore reads the server's token.
		assertEquals(1, db.findPuzzle("8102").get_solved());
		assertEquals(90000, db.findPuzzle("8102").get_solveTime());
	}

	@Test
	public void extraMissionsLoadWhenThePreferenceIsSet() throws Exception {
		// Thirty puzzles are stored locally; with ExtraPuzzle set, the main screen downloads the
		// rest up to the server's 36.
		DatabaseHandler db = seed(30);
		addUser(me, "علی", "", 40);
		TestSupport.prefs().edit().putBoolean("ExtraPuzzle", true).commit();
		startMain();
		TestSupport.until(() -> db.getPuzzlesCount() == 36);
		assertTrue(TestSupport.prefs().getBoolean("ExtraPuzzle", false));

		// Nothing above the local count, then no server: a message and no new puzzle.
		assertEquals("فعلا ماموریت دیگری در سایت وجود ندارد", new AsyncCallWSLoadExtra(app).execute().get());
		server.stop();
		assertEquals("اتصال به اینترنت وجود ندارد", new AsyncCallWSLoadExtra(app).execute().get());
		assertEquals(36, db.getPuzzlesCount());
	}

	@Test
	public void missionTimesOnEntryAndResultsWithRanks() throws Exception {
		DatabaseHandler db = seed(2);
		addUser("dev2", "رضا", "", 0);
		// dev2 at 30000 ms and dev3 at 150000 ms give a best of 30000 and a mean of (30000 +
		// 150000) / 2 = 90000 ms.
		addUser("dev2", "رضا", tuple("8101", 2, 30000), 0);
		addUser("dev3", "حسن", "", 0);
		addUser("dev3", "حسن", tuple("8101", 2, 150000), 0);
		Robolectric.buildActivity(NewAlertPage.class, new Intent(app, NewAlertPage.class).putExtra("puzzleNumber", 1))
				.setup();
		TestSupport.until(() -> NewAlertPage.alertTextView.getText().toString().contains("رضا"));
		String entry = NewAlertPage.alertTextView.getText().toString();
		assertTrue(entry, entry.contains(MyTableView.Sec2HMS(30000)) && entry.contains(MyTableView.Sec2HMS(90000)));

		// The puzzle screen fetches them again for its time panel.
		MyTableView.bestUser = "";
		MyTableView.meanTime = 0;
		Robolectric.buildActivity(PuzzleActivity.class, new Intent(app, PuzzleActivity.class).putExtra("puzzleNumber", 1)
				.putExtra("isBuyed", true).putExtra("prePage", "PuzzleList")).setup();
		TestSupport.until(() -> MyTableView.bestUser.equals("رضا") && MyTableView.meanTime == 90);

		// After a solve in 65 s: the upload fetches the ranks, the results screen the times.
		db.addSolve(new Solve("8101", 2, "0000000", "", 1L, 2L, 65000L, 2, 500, 0, 0, 0, 0, 0, 0));
		AsyncCallWS.userRanks = new WebService.Ranks();
		new AsyncCallWS(me, "علی", tuple("8101", 2, 65000), 0, app, false, "8101", 65000).execute().get();
		// Only dev3, at 150000 ms, is slower than 65000, so one user ranks below.
		TestSupport.until(() -> AsyncCallWS.userRanks.BelowUsers == 1);
		// FightAnimActivity reads these static fields; getPuzzle(0) is the first stored puzzle,
		// 8101.
		MyTableView.ctx = app;
		MyTableView.puz = db.getPuzzle(0);
		MyTableView.tableDifficulty = MyTableView.puz.get_difficulty();
		Robolectric.buildActivity(FightAnimActivity.class, new Intent(app, FightAnimActivity.class)
				.putExtra("puzzleNumber", 1).putExtra("firstTime", true).putExtra("solveTime", 65000L)).setup();
		// With three solves the mean is (30 + 150 + 65) / 3 s, about 81.7 s, shown as 81 whole
		// seconds, so the text holds Sec2HMS(81000).
		TestSupport.until(() -> FightAnimActivity.fightAlertText.getText().toString().contains(MyTableView.Sec2HMS(81000)));
		String results = FightAnimActivity.fightAlertText.getText().toString();
		assertTrue(results, results.contains("تا این لحظه ۱ ناخدا") && results.contains("رضا")
				&& results.contains(MyTableView.Sec2HMS(30000)));
	}
}
