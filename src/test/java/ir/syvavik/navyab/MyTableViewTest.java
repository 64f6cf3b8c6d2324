/*
 * Robolectric tests that play puzzle 1 on a 4x4 board through PuzzleActivity and MyTableView.
 * addPuzzle seeds a puzzle row and its solve record, start() opens the activity, and tap() sends
 * touch events to cell centres on a board laid out at 500x600. draw() replays onDraw into a
 * recording Canvas, so the assertions can name what was drawn in which cell. MyTableView keeps its
 * state in static fields, among them scores, flags, the puzzle and the helps, so setUp resets them
 * before every test. The tests cover scoring tiers, uploads and results, practice, giving up, undo
 * and redo, the timer, the check, and the helps.
 */
package ir.syvavik.navyab;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing on a 4x4 board, the helps, giving up and solving. */
@RunWith(RobolectricTestRunner.class)
public class MyTableViewTest {
	// Ships: (0,0)-(0,1) and (2,3)-(3,3); (1,0) is given water.
	static final String CORRECT = "1100" + "0000" + "0001" + "0001";
	static final String FIRST = "0000" + "1000" + "0000" + "0000";
	/**
	 * The fill colour the board uses for ship cells; the tests compare drawn fills against it.
	 */
	static final int SHIP = Color.rgb(60, 60, 70);

	DatabaseHandler db;

	@Before
	public void setUp() {
		TestSupport.media();
		TestSupport.server();
		MainActivity.UserName = "tester";
		// MainActivity's 10 s sync timers from earlier tests would reset this device's scores
		MainActivity.sendDataToSite = false;
		MainActivity.IP_Address = TestSupport.deviceId();
		// The baseline score; a first solve worth 300 brings it to 800, and a check costing 3
		// brings it to 497.
		MyTableView.scores = 500;
		MyTableView.sound = false;
		MyTableView.firstShow = false;
		MyTableView.firstTime = false;
		MyTableView.showCorrect = false;
		MyTableView.intentFinish = false;
		PuzzleActivity.puzzleMustStop = true;
		db = new DatabaseHandler(RuntimeEnvironment.getApplication());
	}

	/** Puzzle 1 ("101") started the given seconds ago, with its solve record as NewAlertPage adds it. */
	void addPuzzle(String difficulty, int solved, String helps, long secsAgo) {
		long start = System.currentTimeMillis() - secsAgo * 1000;
		// An unsolved puzzle has solveTime -1; a solved one has 90000 ms, which the practice test
		// reads back as ۰:۰۱:۳۰.
		db.addPuzzle(new Puzzle(1, "101", difficulty, CORRECT, FIRST, solved, solved == 0 ? -1 : 90000, "", 4, 1,
				helps, start, false));
		db.addSolve(new Solve("101", 1, helps, "", start, -1L, -1L, 1, 0, 0, 500, 500, 0, 0, 0));
	}

	PuzzleActivity start() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class)
				.putExtra("puzzleNumber", 1).putExtra("isSolved", db.getPuzzle(0).get_solved() != 0);
		PuzzleActivity a = Robolectric.buildActivity(PuzzleActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The board at 500x600: 100 px cells, the clues above and right, the fleet below. */
	static MyTableView board(PuzzleActivity a) {
		MyTableView board = (MyTableView) a.findViewById(R.id.tableView);
		board.layout(0, 0, 500, 600);
		return board;
	}

	static void tap(PuzzleActivity a, int r, int c, int times) {
		for (int i = 0; i < times; i++) {
			// Taps the centre of cell (r, c), one row lower to skip the clue row; for example,
			// cell (2,3) is touched at x 350, y 350.
			MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c * 100 + 50, (r + 1) * 100 + 50, 0);
			board(a).dispatchTouchEvent(e);
		}
	}

	static void solve(PuzzleActivity a) {
		// Two taps take a cell from empty to 2, which marks a ship; these are the four ship cells
		// of CORRECT.
		tap(a, 0, 0, 2);
		tap(a, 0, 1, 2);
		tap(a, 2, 3, 2);
		tap(a, 3, 3, 2);
	}

	/** Records what the board draws, as "shape colour row col" of the cell it falls in. */
	static List<String> draw(PuzzleActivity a) {
		final List<String> ops = new ArrayList<String>();
		Canvas canvas = new Canvas() {
			void add(String shape, float x, float y, Paint p) {
				// A point maps to a cell by row = y/100 − 1 and col = x/100: a rectangle centred
				// at (350, 350) is recorded as row 2, col 3.
				ops.add(shape + " " + Integer.toHexString(p.getColor()) + " " + (int) (y / 100 - 1) + " " + (int) (x / 100));
			}
			@Override
			public void drawRect(float l, float t, float r, float b, Paint p) {
				// Any style other than FILL is recorded as a frame.
				add(p.getStyle() == Paint.Style.FILL ? "fill" : "frame", (l + r) / 2, (t + b) / 2, p);
			}
			@Override
			public void drawCircle(float x, float y, float radius, Paint p) {
				add("circle", x, y, p);
			}
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint p) {
				add("line", (x1 + x2) / 2, (y1 + y2) / 2, p);
			}
			@Override
			public void drawText(String text, float x, float y, Paint p) {
				// Text is recorded with its colour and content but no cell, because clue and fleet
				// labels lie outside the board.
				ops.add("text " + Integer.toHexString(p.getColor()) + " " + text);
			}
		};
		board(a).draw(canvas);
		return ops;
	}

	static String op(String shape, int color, int r, int c) {
		return shape + " " + Integer.toHexString(color) + " " + r + " " + c;
	}

	/** A first solve's countdown: its 16 one-second steps, once the upload has fetched the ranks. */
	static void countdown() {
		// idleFor moves the looper clock on by 16 seconds, running each one-second tick of the
		// countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
	}

	@Test
	public void firstSolveScoresRecordsUploadsAndOpensResults() {
		// Of the other captains, one solved it faster and two slower than this solve's minute.
		for (long secs : new long[] {30, 95, 185})
			WebService.invokeAddUserWS("dev" + secs, "ناخدا" + secs, "(101,2,0000000,1,2," + secs * 1000 + ",2,0,0,0,0,0,0)",
					0, "AddUserSql", RuntimeEnvironment.getApplication());
		addPuzzle("Easy", 0, "1000000", 60); // n = 2: under 2 minutes is 320, less 20 for the help
		PuzzleActivity a = start();
		solve(a);

		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, MyTableView.congCapitan.getVisibility());
		assertEquals(View.VISIBLE, MyTableView.progressView.getVisibility());
		assertTrue(MyTableView.imageLamp.isSelected());
		assertNull(shadowOf(a).peekNextStartedActivity());
		// The countdown runs only once the upload is finished, so waiting for zero unregistered
		// solves comes first.
		TestSupport.until(() -> db.GetUnregisteredSolveCount() == 0);
		countdown();
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FightAnimActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("reject", true));
		assertTrue(next.getBooleanExtra("firstTime", false));
		assertEquals(20, next.getIntExtra("scorePayed", -1));
		// 320 − 20 = 300 is what is left, and 500 + 300 = 800 is the new score.
		assertEquals(300, next.getIntExtra("scoreLeft", -1));
		assertEquals(800, MyTableView.scores);
		assertEquals(800, TestSupport.prefs().getInt("scores", 0));
		assertEquals("", TestSupport.prefs().getString("CurrentPuzzle", "x"));
		Puzzle puz = db.getPuzzle(0);
		assertEquals(1, puz.get_solved());
		// The puzzle started 60 s ago, so the recorded time falls in the first two minutes.
		assertTrue(puz.get_solveTime() >= 60000 && puz.get_solveTime() < 120000);
		Solve solve = db.getSolve();
		assertEquals(2, solve.getSolveStatus());
		assertEquals(300, solve.getScore());
		assertEquals(800, solve.getPostScore());
		assertEquals(puz.get_solveTime(), solve.getSolveTime());
		assertTrue(solve.getEndTime() >= solve.getStartTime() + 60000);

		FightAnimActivity results = Robolectric.buildActivity(FightAnimActivity.class, next).setup().get();
		TextView text = (TextView) results.findViewById(R.id.fight_alert_text);
		// The rank text appears only after it has been fetched, so it is polled for instead of
		// read once.
		TestSupport.until(() -> text.getText().toString().contains("تا این لحظه ۱ ناخدا")
				&& text.getText().toString().contains("و ۲ ناخدا ضعیف‌تر"));
		assertTrue(text.getText().toString(), text.getText().toString().contains(results.getString(R.string.easy))
				&& text.getText().toString().contains("۳۰۰"));
	}

	@Test
	public void scoreTiersFollowTheTimeAndTheHelps() {
		// n = 3 (Medium): under 3 minutes 480, up to 6 minutes 390, beyond 240; 30 for each help.
		long[][] cases = {{120, 480, 0}, {300, 390, 0}, {400, 240, 0}, {100, 420, 2}};
		addPuzzle("Medium", 0, "0000000", 0);
		for (long[] c : cases) {
			Puzzle puz = db.getPuzzle(0);
			// solved and the worked flags are reset so that every round is a first solve from an
			// empty board.
			puz.solved = 0;
			puz.workedFlags = "";
			puz.setHelps(c[2] == 0 ? "0000000" : "0100100");
			puz.setStartTime(System.currentTimeMillis() - c[0] * 1000);
			db.updatePuzzle(puz);
			db.addSolve(new Solve("101", 1, puz.getHelps(), "", puz.getStartTime(), -1L, -1L, 1, 0, 0, 0, 0, 0, 0, 0));
			MyTableView.showCorrect = false; // as the results screen leaves it
			PuzzleActivity a = start();
			solve(a);
			TestSupport.until(() -> db.GetUnregisteredSolveCount() == 0); // the upload is done with the puzzle
			countdown();
			// Each round starts a new activity, and each one's started intent is read from that
			// activity's shadow.
			assertEquals(c[1], shadowOf(a).getNextStartedActivity().getIntExtra("scoreLeft", -1));
		}
	}

	@Test
	public void practiceSolveShowsThePracticeResult() {
		addPuzzle("Easy", 1, "0000000", 30);
		PuzzleActivity a = start();
		// The solve time stored from before, 90000 ms, is shown as the player's time.
		assertEquals("۰:۰۱:۳۰", MyTableView.textYour.text);
		solve(a);

		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		String text = ((TextView) result.findViewById(R.id.welcomeText1)).getText().toString();
		// The regex allows zero or one minutes, because the practice time is measured from a start
		// about 30 s back.
		assertTrue(text, text.contains(a.getString(R.string.easy)) && text.matches("(?s).*۰:۰[۰۱]:[۰-۹]{2}.*"));
		assertEquals(MusicServiceSolved.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertEquals(500, MyTableView.scores);
		assertEquals(1, db.getSolve().getSolveStatus());
		// A practice solve leaves the score, the solve status and the stored best time as they
		// were.
		assertEquals(90000, db.getPuzzle(0).get_solveTime());
	}

	@Test
	public void givingUpShowsTheAnswerThenTheResults() {
		addPuzzle("Medium", 0, "0000000", 60);
		PuzzleActivity a = start();
		tap(a, 1, 1, 2);
		a.onBackPressed();
		MyTableView.simpleProgressBar.setMax(1); // two one-second steps instead of sixteen
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBuyButton).performClick();

		Puzzle puz = db.getPuzzle(0);
		assertEquals(1, puz.get_solved());
		// Giving up on this Medium puzzle records 3 × 4 minutes, 720000 ms.
		assertEquals(3 * 4 * 60 * 1000, puz.get_solveTime());
		assertEquals(3, db.getSolve().getSolveStatus());
		assertEquals(View.VISIBLE, MyTableView.progressView.getVisibility());
		List<String> ops = draw(a);
		// The answer is drawn: the true ship at (2,3) is filled, and the wrong mark at (1,1) is
		// not.
		assertTrue(ops.contains(op("fill", SHIP, 2, 3)));
		assertFalse(ops.contains(op("fill", SHIP, 1, 1)));
		tap(a, 2, 2, 1);
		// Index 10 is row 2, col 2, and it stays 0 because the board takes no more moves after
		// giving up.
		assertEquals('0', MyTableView.puz.get_workedFlag().charAt(10));

		TestSupport.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FightAnimActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("reject", false));
		// A rejected result carries a scoreLeft of 0.
		assertEquals(0, next.getIntExtra("scoreLeft", -1));
		TestSupport.until(() -> db.GetUnregisteredSolveCount() == 0);
	}

	@Test
	public void tapsCycleAndUndoRedoRefreshSave() {
		addPuzzle("Easy", 0, "0000000", 60);
		PuzzleActivity a = start();
		long started = MyTableView.puz.getStartTime();
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			tap(a, 0, 2, 1);
			seen.append(MyTableView.puz.get_workedFlag().charAt(2));
		}
		// Each tap moves a cell on through 0, 1, 2 and back to 0, so three taps from empty give 1,
		// 2, 0.
		assertEquals("120", seen.toString());
		tap(a, 1, 0, 1); // given
		// The given cell (1,0), index 4, ignores taps; only the cycled cell had changed, and it is
		// back at 0.
		assertEquals("0000100000000000", MyTableView.puz.get_workedFlag());
		assertTrue(MyTableView.tableMustSaved);

		a.onUndoOne(null);
		a.onUndoOne(null);
		// The first undo takes back the third tap, so the cell is 2; the second takes back the
		// second tap, so it is 1.
		assertEquals('1', MyTableView.puz.get_workedFlag().charAt(2));
		a.onRedoOne(null);
		assertEquals('2', MyTableView.puz.get_workedFlag().charAt(2));
		a.onSave(null);
		// Save writes the board as it is now to the database and clears tableMustSaved.
		assertEquals("0020100000000000", db.getPuzzle(0).get_workedFlag());
		assertFalse(MyTableView.tableMustSaved);

		a.onRefresh(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBuyButton).performClick();
		// Refresh restores the first flags but keeps the start time, so the clock is not reset.
		assertEquals("0000100000000000", MyTableView.puz.get_workedFlag());
		assertEquals(started, MyTableView.puz.getStartTime());
		a.onUndoOne(null);
		// Refresh also empties the undo history, so undo changes nothing.
		assertEquals("0000100000000000", MyTableView.puz.get_workedFlag());

		// A new board takes up the saved marks.
		tap(a, 3, 0, 1);
		a.onSave(null);
		start();
		// Index 12 is (3,0); the second activity loads the saved flags instead of the first ones.
		assertEquals('1', MyTableView.puz.get_workedFlag().charAt(12));
	}

	@Test
	public void timerShowsTheTierColour() {
		// Each case gives seconds since start and the timer colour expected for that tier with n =
		// 2.
		String[][] cases = {{"30", "green"}, {"150", "yellow"}, {"250", "red"}}; // n = 2
		addPuzzle("Easy", 0, "0000000", 0);
		PuzzleActivity a = null;
		for (String[] c : cases) {
			Puzzle puz = db.getPuzzle(0);
			puz.setStartTime(System.currentTimeMillis() - Long.parseLong(c[0]) * 1000);
			db.updatePuzzle(puz);
			a = start();
			String shown = MyTableView.textTimer.text;
			assertEquals(c[1], MyTableView.textTimer.textColor);
			// The Persian digits ۰ to ۹ have consecutive code points, so strings of the same
			// length compare in time order; the shown time must lie between the offset and the
			// time now.
			assertTrue(shown, MyTableView.Sec2HMS(Long.parseLong(c[0]) * 1000).compareTo(shown) <= 0
					&& shown.compareTo(MyTableView.Sec2HMS(System.currentTimeMillis() - puz.getStartTime())) <= 0);
		}
		assertEquals(2, MyTableView.imageDifficulty.getDrawable().getLevel());
		assertFalse(MyTableView.imageLamp.isSelected());
		assertNull(board(a).soundClass.mpWarning); // no player is made before the mark

		// The warning sounds as the time passes n minutes, on the next second's tick.
		MyTableView.puz.setStartTime(System.currentTimeMillis() - 120000 - 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(board(a).soundClass.mpWarning.isPlaying());
	}

	@Test
	public void checkMarksTheWrongMarksUntilTheNextMove() {
		addPuzzle("Easy", 0, "0000000", 60);
		PuzzleActivity a = start();
		tap(a, 0, 0, 2); // right ship
		tap(a, 2, 2, 2); // wrong ship
		tap(a, 2, 3, 1); // wrong water
		a.onCheck(null);
		// A check costs 3: 500 becomes 497.
		assertEquals(497, MyTableView.scores);
		List<String> ops = draw(a);
		assertTrue(ops.contains(op("line", Color.RED, 2, 2)));
		assertTrue(ops.contains(op("line", Color.RED, 2, 3)));
		assertFalse(ops.contains(op("line", Color.RED, 0, 0)));
		tap(a, 3, 0, 1);
		// The next move removes the red marks.
		assertFalse(draw(a).contains(op("line", Color.RED, 2, 2)));

		MyTableView.scores = 2;
		a.onCheck(null);
		assertFalse(MyTableView.showError);
		// With only 2 scores, less than the cost of 3, the check does nothing: no errors are shown
		// and no score is taken.
		assertEquals(2, MyTableView.scores);
	}

	@Test
	public void eachHelpShowsOnTheBoard() {
		addPuzzle("Easy", 0, "1100110", 60);
		PuzzleActivity a = start();
		tap(a, 0, 0, 2);
		tap(a, 0, 1, 1); // (0,0) is now a finished one-cell ship: the fleet has none
		tap(a, 1, 1, 2); // touches (0,0) corner to corner; no ship there; row 1 over its clue
		List<String> ops = draw(a);
		String red = "text " + Integer.toHexString(Color.RED) + " ";
		String black = "text " + Integer.toHexString(Color.BLACK) + " ";
		// Magenta circles mark the two one-cell ships that touch corner to corner.
		assertTrue(ops.contains(op("circle", Color.MAGENTA, 0, 0)));
		assertTrue(ops.contains(op("circle", Color.MAGENTA, 1, 1)));
		assertTrue(ops.contains(op("frame", Color.rgb(255, 140, 0), 1, 1)));
		assertFalse(ops.contains(op("frame", Color.rgb(255, 140, 0), 0, 0)));
		assertTrue(ops.contains(red + "۰")); // row 1
		assertFalse(ops.contains(red + "۱")); // column 0 and 1: met, not over
		assertTrue(ops.contains(black + "۰/۲")); // two-cell ships
		// The fleet counts read found/expected, and they turn red when they do not match.
		assertTrue(ops.contains(red + "۱/۰")); // one-cell ships

		// Helps off: none of it.
		MyTableView.showShipConflict = MyTableView.showShipError = MyTableView.showRcError = MyTableView.shipCountError = false;
		ops = draw(a);
		assertFalse(ops.contains(op("circle", Color.MAGENTA, 1, 1)));
		assertFalse(ops.contains(op("frame", Color.rgb(255, 140, 0), 1, 1)));
		assertFalse(ops.contains(red + "۰"));
		// With the helps off, the fleet line shows only the plain ×۲ count, with no found/expected
		// pair.
		assertTrue(ops.contains(black + "×۲"));
		assertFalse(ops.toString().contains("/"));
	}

	@Test
	public void autoHelpsFillInWater() {
		addPuzzle("Easy", 0, "0011000", 60);
		PuzzleActivity a = start();
		// Row 1 and column 2 have no ships.
		assertEquals("0010" + "1111" + "0010" + "0010", MyTableView.puz.get_workedFlag());
		tap(a, 0, 0, 2);
		tap(a, 0, 1, 2);
		// Row 0 and columns 0 and 1 are met.
		assertEquals("2211" + "1111" + "1110" + "1110", MyTableView.puz.get_workedFlag());

		// Switched on from the tools, auto-surround applies on the next draw.
		Puzzle puz = db.getPuzzle(0);
		puz.setHelps("0000000");
		puz.workedFlags = "";
		db.updatePuzzle(puz);
		a = start();
		tap(a, 3, 3, 2);
		tap(a, 2, 3, 2);
		tap(a, 1, 3, 1);
		// This is the board before the auto-surround helps are switched on: two ship cells at
		// (2,3) and (3,3), and water only at the given cell and at (1,3).
		assertEquals("0000" + "1001" + "0002" + "0002", MyTableView.puz.get_workedFlag());
		MyTableView.autoSurround = MyTableView.setAutoSurround = MyTableView.markAutoPoint = true;
		draw(a);
		// The draw fills water next to the ship at (1,2), (2,2) and (3,2); (1,3) already held
		// water.
		assertEquals("0000" + "1011" + "0012" + "0012", MyTableView.puz.get_workedFlag());
		// markAutoPoint is cleared once applied, so the fill happens once for each request.
		assertFalse(MyTableView.markAutoPoint);
	}

	@Test
	public void sec2HmsUsesTheDigitsTheTimeLabelsDraw() {
		// 999 ms is cut down to zero seconds; 3723000 ms is 1 h 2 min 3 s; hours go past 24
		// without wrapping.
		assertEquals("۰:۰۰:۰۰", MyTableView.Sec2HMS(999));
		assertEquals("۱:۰۲:۰۳", MyTableView.Sec2HMS(3723000));
		assertEquals("۲۶:۰۰:۵۹", MyTableView.Sec2HMS(26 * 3600000L + 59000));
	}

	@Test
	public void enablingAHelpAsksItsCostThenLocksIt() {
		addPuzzle("Medium", 0, "0000000", 60); // n = 3: each help costs 30
		PuzzleActivity a = start();
		a.onTools(null);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.autoSurround).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) ask.findViewById(R.id.welcomeText1)).getText().toString().contains("۳۰ امتیاز"));
		ask.findViewById(R.id.yesBuyButton).performClick();
		assertTrue(MyTableView.autoSurround);
		// Paying sets help bit 3 in both the puzzle and its solve record.
		assertEquals("0001000", MyTableView.puz.getHelps());
		assertEquals("0001000", db.getSolve().getHelps());

		a.getSupportFragmentManager().popBackStack();
		a.onTools(null);
		shadowOf(Looper.getMainLooper()).idle();
		// Once bought, the help shows as checked when the tools open again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.autoSurroundCheck).getVisibility());
		a.findViewById(R.id.autoSurround).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.welcomeText1)).getText().toString()
				.contains("نمی‌توانید غیرفعال"));
		// Clicking a second time shows the refusal message, and the help stays on.
		assertTrue(MyTableView.autoSurround);
	}
}
