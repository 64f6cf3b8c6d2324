package ir.syvavik.navyab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tomerrosenfeld.customanalogclockview.CustomAnalogClock;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * The puzzle board of PuzzleActivity. The board itself, its help flags and the views it updates
 * are statics, so the other screens can set them before or after the view is inflated.
 * Marks are 0 unmarked, 1 water and 2 ship, one per cell, row by row, as in Puzzle.workedFlags.
 */
public class MyTableView extends View {

	public static Typeface typeArial;
	public static Typeface typeYaqut;
	public static Typeface typeYekan;
	public static Typeface typeDNaskh;
	public static Typeface typeTownship;
	public static Typeface typeBVosta;
	public static Typeface typeAatB_Mahsa;

	public static boolean sound;
	public static int scores;
	public static boolean firstShow;
	/**
	 * Set to load the puzzle again from the database on the next draw.
	 */
	public static boolean firstTime;
	public static boolean adminUsers;
	/**
	 * The screen height, in pixels, that the layouts are designed against.
	 */
	public static int backImageHeight = 1920;
	/**
	 * One above the index that DatabaseHandler.getPuzzle takes.
	 */
	public static int puzzleNumber;
	public static Puzzle puz;
	public static String tableDifficulty = "";
	public static boolean tableMustSaved;
	public static boolean tablePaused;
	public static boolean intentFinish;
	/**
	 * Set by PuzzleActivity.onCheck; the wrong marks are shown until the next move.
	 */
	public static boolean showError;
	public static boolean showCorrect;
	public static boolean showCorrectAndExit;

	// The helps, in the order of the puzzle's helps string.
	public static boolean showShipConflict;
	public static boolean showShipError;
	public static boolean autoCompleteRC;
	public static boolean autoSurround;
	public static boolean shipCountError;
	public static boolean showRcError;
	// Ask the next draw to apply the auto helps.
	public static boolean setAutoSurround;
	public static boolean markAutoPoint;

	// Seconds, as the web service gives them.
	public static int meanTime;
	public static int bestTime;
	public static String bestUser = "";

	public static CustomAnalogClock customAnalogClock;
	public static View progressView;
	public static TextView congCapitan;
	public static ProgressBar simpleProgressBar;
	public static ImageView lampSaye;
	public static MultipliedImageView multiplyImageLamp;
	public static ImageView imageLamp;
	public static ImageView imageDifficulty;
	public static CustomTextView textTimer;
	public static CustomTextView textPuzzleNumber;
	public static CustomTextView textMean;
	public static CustomTextView textYour;
	public static CustomTextView textBest;

	static Context ctx;
	static int dim;
	static int[] marks;
	// Whole boards, so one undo also takes back the water the auto helps added.
	static ArrayList<int[]> undoList = new ArrayList<int[]>();
	static ArrayList<int[]> redoList = new ArrayList<int[]>();
	/**
	 * True once the board is solved; the timer stops and taps do nothing.
	 */
	static boolean tableSolved;

	SoundClass soundClass;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Runnable timerTick = new Runnable() {
		@Override
		public void run() {
			UpdateTime();
			postDelayed(this, 1000);
		}
	};

	public MyTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context.getApplicationContext();
		soundClass = new SoundClass(context);
		LoadTable();
	}

	/**
	 * Reads the puzzle of puzzleNumber, its helps, and its saved marks or else its givens.
	 */
	static void LoadTable() {
		DatabaseHandler db = new DatabaseHandler(ctx);
		puz = db.getPuzzle(puzzleNumber - 1);
		tableDifficulty = puz.get_difficulty();
		String helps = puz.getHelps();
		showShipConflict = helps.charAt(0) == '1';
		showShipError = helps.charAt(1) == '1';
		autoCompleteRC = helps.charAt(2) == '1';
		autoSurround = helps.charAt(3) == '1';
		shipCountError = helps.charAt(4) == '1';
		showRcError = helps.charAt(5) == '1';
		setAutoSurround = autoSurround;
		markAutoPoint = autoSurround;
		if (puz.get_workedFlag().equals("")) {
			RefreshTable();
		} else {
			dim = puz.get_Dim();
			marks = new int[dim * dim];
			for (int i = 0; i < dim * dim; i++)
				marks[i] = puz.get_workedFlag().charAt(i) - '0';
			undoList.clear();
			redoList.clear();
		}
		showError = false;
		tableSolved = false;
		tableMustSaved = false;
	}

	/**
	 * Difficulty name in Persian; any other text is returned as it is.
	 */
	public static String ChangeDiff(String difficulty) {
		String diffText = difficulty;
		if (difficulty.equals("Ultra easy"))
			diffText = ctx.getResources().getString(R.string.ultra_easy);
		if (difficulty.equals("Very easy"))
			diffText = ctx.getResources().getString(R.string.very_easy);
		if (difficulty.equals("Easy"))
			diffText = ctx.getResources().getString(R.string.easy);
		if (difficulty.equals("Medium"))
			diffText = ctx.getResources().getString(R.string.medium);
		if (difficulty.equals("Medium plus"))
			diffText = ctx.getResources().getString(R.string.medium_plus);
		if (difficulty.equals("Hard"))
			diffText = ctx.getResources().getString(R.string.hard);
		if (difficulty.equals("Very hard"))
			diffText = ctx.getResources().getString(R.string.very_hard);
		return diffText;
	}

	/**
	 * Milliseconds as hours:minutes:seconds in Persian digits, e.g. 3723000 gives "۱:۰۲:۰۳".
	 */
	public static String Sec2HMS(long miliSecs) {
		long secs = miliSecs / 1000;
		long hours = secs / 3600;
		long mins = (secs / 60) % 60;
		secs = secs % 60;
		String time = hours + ":" + (mins < 10 ? "0" : "") + mins + ":" + (secs < 10 ? "0" : "") + secs;
		return new PuzzleActivity.FormatHelper().toPersianNumber(time);
	}

	/**
	 * Back to the givens of puz; the start time, and so the timer, stays as it is.
	 */
	public static void RefreshTable() {
		dim = puz.get_Dim();
		marks = new int[dim * dim];
		for (int i = 0; i < dim * dim; i++)
			if (puz.get_firstFlag().charAt(i) == '1')
				marks[i] = (puz.get_correctFlag().charAt(i) == '1') ? 2 : 1;
		undoList.clear();
		redoList.clear();
		puz.workedFlags = MarksString();
		tableMustSaved = true;
	}

	public static void UndoTable() {
		if (undoList.size() > 0 && !tableSolved) {
			redoList.add(marks);
			marks = undoList.remove(undoList.size() - 1);
			puz.workedFlags = MarksString();
			tableMustSaved = true;
		}
	}

	public static void RedoTable() {
		if (redoList.size() > 0 && !tableSolved) {
			undoList.add(marks);
			marks = redoList.remove(redoList.size() - 1);
			puz.workedFlags = MarksString();
			tableMustSaved = true;
		}
	}

	public static void SaveTable(Context context) {
		puz.workedFlags = MarksString();
		DatabaseHandler db = new DatabaseHandler(context);
		db.updatePuzzle(puz);
		tableMustSaved = false;
	}

	/**
	 * Lets the timer run again for a new try of a solved puzzle.
	 */
	public static void ResetTime() {
		tableSolved = false;
	}

	static String MarksString() {
		StringBuilder sb = new StringBuilder();
		for (int m : marks)
			sb.append(m);
		return sb.toString();
	}

	static boolean IsShip(int r, int c) {
		return r >= 0 && r < dim && c >= 0 && c < dim && marks[r * dim + c] == 2;
	}

	/**
	 * Water is marked outside the board, so a ship may end at the edge.
	 */
	static boolean IsWater(int r, int c) {
		return r < 0 || r >= dim || c < 0 || c >= dim || marks[r * dim + c] == 1;
	}

	static int Clue(int index, boolean row) {
		int count = 0;
		for (int i = 0; i < dim; i++)
			if (puz.get_correctFlag().charAt(row ? index * dim + i : i * dim + index) == '1')
				count++;
		return count;
	}

	static int ShipMarks(int index, boolean row) {
		int count = 0;
		for (int i = 0; i < dim; i++)
			if (marks[row ? index * dim + i : i * dim + index] == 2)
				count++;
		return count;
	}

	/**
	 * Fills with water the unmarked cells of every row and column whose ship count is met.
	 */
	public void CompleteRC() {
		for (int i = 0; i < dim; i++)
			for (int k = 0; k < 2; k++) {
				boolean row = k == 0;
				if (ShipMarks(i, row) == Clue(i, row))
					for (int j = 0; j < dim; j++) {
						int cell = row ? i * dim + j : j * dim + i;
						if (marks[cell] == 0)
							marks[cell] = 1;
					}
			}
		puz.workedFlags = MarksString();
	}

	/**
	 * The length of the finished ship whose top or left cell is (r, c), or 0. A ship is finished
	 * when it is a straight line of ship marks closed at both ends by water marks or the edge.
	 */
	static int FinishedShip(int r, int c) {
		if (!IsShip(r, c) || IsShip(r - 1, c) || IsShip(r, c - 1))
			return 0;
		int dr = IsShip(r + 1, c) ? 1 : 0;
		int dc = 1 - dr;
		int len = 0;
		while (IsShip(r + dr * len, c + dc * len)) {
			if (IsShip(r + dr * len - dc, c + dc * len - dr) || IsShip(r + dr * len + dc, c + dc * len + dr))
				return 0;
			len++;
		}
		if (!IsWater(r - dr, c - dc) || !IsWater(r + dr * len, c + dc * len))
			return 0;
		// One cell is closed on all four sides.
		if (len == 1 && (!IsWater(r - 1, c) || !IsWater(r + 1, c)))
			return 0;
		return len;
	}

	/**
	 * Marks water all round every finished ship.
	 */
	static void SurroundShips() {
		for (int r = 0; r < dim; r++)
			for (int c = 0; c < dim; c++) {
				int len = FinishedShip(r, c);
				if (len == 0)
					continue;
				int dr = IsShip(r + 1, c) ? 1 : 0;
				for (int i = -1; i <= len; i++)
					for (int j = -1; j <= 1; j++) {
						int rr = r + (dr == 1 ? i : j);
						int cc = c + (dr == 1 ? j : i);
						if (rr >= 0 && rr < dim && cc >= 0 && cc < dim && marks[rr * dim + cc] == 0)
							marks[rr * dim + cc] = 1;
					}
			}
		puz.workedFlags = MarksString();
	}

	/**
	 * Counts of ships by length, index 0 unused: of the solution, or of the finished ships marked.
	 */
	static int[] Fleet(boolean solution) {
		int[] fleet = new int[dim + 1];
		int[] saved = marks;
		if (solution) {
			marks = new int[dim * dim];
			for (int i = 0; i < dim * dim; i++)
				marks[i] = (puz.get_correctFlag().charAt(i) == '1') ? 2 : 1;
		}
		for (int r = 0; r < dim; r++)
			for (int c = 0; c < dim; c++)
				fleet[FinishedShip(r, c)]++;
		marks = saved;
		return fleet;
	}

	static boolean IsSolved() {
		for (int i = 0; i < dim * dim; i++)
			if ((puz.get_correctFlag().charAt(i) == '1') != (marks[i] == 2))
				return false;
		return true;
	}

	static int TimeColor(long miliSecs, int n) {
		if (miliSecs < n * 60 * 1000L)
			return 0;
		if (miliSecs <= n * 2 * 60 * 1000L)
			return 1;
		return 2;
	}

	/**
	 * The grid has the column clues above it, the row clues at its right and the fleet below.
	 */
	float CellSize() {
		return Math.min((float) getWidth() / (dim + 1), (float) getHeight() / (dim + 2));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(timerTick);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(timerTick);
		super.onDetachedFromWindow();
	}

	/**
	 * Shows the time since the start in the tier's colour, with the warning sound at the tier
	 * changes, and the times, number, difficulty and lamp beside the board.
	 */
	void UpdateTime() {
		int n = PuzzleActivity.getPuzzleValue(tableDifficulty);
		if (!tableSolved && !showCorrect) {
			long time = new GregorianCalendar().getTimeInMillis() - puz.getStartTime();
			textTimer.setText(Sec2HMS(time), new String[] {"green", "yellow", "red"}[TimeColor(time, n)]);
			soundClass.onWarningSound((int) (time / 1000), n);
		}
		textYour.setText(puz.get_solved() != 0 ? Sec2HMS(puz.get_solveTime()) : "-:--:--", "blue");
		textMean.setText(Sec2HMS(meanTime * 1000L), "blue");
		textBest.setText(Sec2HMS(bestTime * 1000L), "blue");
		textPuzzleNumber.setText(puz.getPuzzleID(), "blue");
		imageDifficulty.setImageLevel(n);
		imageLamp.setSelected(tableSolved);
		lampSaye.setSelected(tableSolved);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		int c = (int) (event.getX() / CellSize());
		int r = (int) (event.getY() / CellSize()) - 1;
		if (showCorrect || tableSolved || r < 0 || r >= dim || c < 0 || c >= dim
				|| puz.get_firstFlag().charAt(r * dim + c) == '1')
			return true;
		soundClass.onPencilSound();
		undoList.add(marks.clone());
		redoList.clear();
		marks[r * dim + c] = (marks[r * dim + c] + 1) % 3;
		if (autoCompleteRC)
			CompleteRC();
		if (autoSurround)
			SurroundShips();
		puz.workedFlags = MarksString();
		tableMustSaved = true;
		showError = false;
		if (IsSolved())
			Solved();
		invalidate();
		return true;
	}

	/**
	 * The first solve scores by the time tier less n*10 for each help, records it, uploads it and
	 * opens the results after the countdown; a practice solve shows PuzzleActivity's practice result.
	 */
	void Solved() {
		long now = new GregorianCalendar().getTimeInMillis();
		long solveTime = now - puz.getStartTime();
		tableSolved = true;
		customAnalogClock.setAutoUpdate(false);
		congCapitan.setVisibility(View.VISIBLE);
		UpdateTime();
		if (puz.get_solved() != 0) {
			((PuzzleActivity) getContext()).AlertSecondCorrectAnswer(puz, solveTime);
			return;
		}
		int n = PuzzleActivity.getPuzzleValue(tableDifficulty);
		int scoreTier = new int[] {n * 160, n * 130, n * 80}[TimeColor(solveTime, n)];
		int scorePayed = 0;
		for (int i = 0; i < puz.getHelps().length(); i++)
			if (puz.getHelps().charAt(i) == '1')
				scorePayed += n * 10;
		int scoreLeft = scoreTier - scorePayed;
		scores += scoreLeft;
		SharedPreferences settings = getContext().getSharedPreferences(PuzzleActivity.PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("scores", scores);
		editor.putString("CurrentPuzzle", "");
		editor.commit();

		DatabaseHandler db = new DatabaseHandler(getContext());
		puz.solved = 1;
		puz.set_solveTime(solveTime);
		db.updatePuzzle(puz);
		tableMustSaved = false;
		Solve solve = db.getSolve();
		solve.setEndTime(now);
		solve.setSolveTime(solveTime);
		solve.setSolveStatus(Solve.STATUS_SUCCESS);
		solve.setScore(scoreLeft);
		solve.setPostScore(scores);
		db.updateSolve(solve);
		Solve[] solves = db.GetUnregisteredSolves();
		String solvedPuzzles = "";
		for (Solve s : solves) {
			solvedPuzzles = solvedPuzzles + "(" + s.getPuzzleID() + "," + s.getSolveStatus() + "," + s.getHelps() + "," + s.getStartTime() + "," + s.getEndTime() + "," + s.getSolveTime() + "," + s.getStatus() + "," + s.getScore() + "," + s.getPreScore() + "," + s.getPostScore() + "," + s.getPreCredit() + "," + s.getPostCredit() + "," + s.getBeforeMissions() + ")";
		}
		AsyncCallWS task = new AsyncCallWS(MainActivity.IP_Address, MainActivity.UserName, solvedPuzzles, scores, getContext(), false, puz.getPuzzleID(), solveTime);
		task.execute();

		Intent rankingAfterFight = new Intent(getContext(), FightAnimActivity.class);
		rankingAfterFight.putExtra("puzzleNumber", puz.get_id());
		rankingAfterFight.putExtra("firstTime", true);
		rankingAfterFight.putExtra("solveTime", solveTime);
		rankingAfterFight.putExtra("reject", false);
		rankingAfterFight.putExtra("scorePayed", scorePayed);
		rankingAfterFight.putExtra("scoreLeft", scoreLeft);
		// As after giving up: the buttons stop, back leaves, and the results open when the bar is
		// full, by when this solve's ranks have arrived.
		showCorrect = true;
		progressView.setVisibility(View.VISIBLE);
		ShowResultsWhenFull(0, rankingAfterFight);
	}

	/** Fills the progress bar a step a second, then opens the results and closes the puzzle screen. */
	void ShowResultsWhenFull(final int progress, final Intent results) {
		simpleProgressBar.setProgress(progress);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (progress < simpleProgressBar.getMax()) {
					ShowResultsWhenFull(progress + 1, results);
				} else {
					getContext().startActivity(results);
					((Activity) getContext()).finish();
				}
			}
		}, 1000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (firstTime) {
			firstTime = false;
			LoadTable();
		}
		if (markAutoPoint) {
			if (autoCompleteRC)
				CompleteRC();
			if (setAutoSurround && autoSurround)
				SurroundShips();
			setAutoSurround = false;
			markAutoPoint = false;
		}
		float cs = CellSize();
		PuzzleActivity.FormatHelper formatHelper = new PuzzleActivity.FormatHelper();
		paint.setTypeface(typeAatB_Mahsa);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(cs * 0.6F);
		for (int r = 0; r < dim; r++)
			for (int c = 0; c < dim; c++) {
				int cell = r * dim + c;
				float x = c * cs, y = (r + 1) * cs;
				boolean given = puz.get_firstFlag().charAt(cell) == '1';
				boolean ship = puz.get_correctFlag().charAt(cell) == '1';
				int mark = showCorrect ? (ship ? 2 : 1) : marks[cell];
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(given ? Color.rgb(200, 200, 200) : Color.WHITE);
				canvas.drawRect(x, y, x + cs, y + cs, paint);
				if (mark == 1) {
					paint.setColor(Color.rgb(120, 180, 240));
					canvas.drawCircle(x + cs / 2, y + cs / 2, cs / 6, paint);
				}
				if (mark == 2) {
					paint.setColor(Color.rgb(60, 60, 70));
					canvas.drawRect(x + cs / 6, y + cs / 6, x + cs * 5 / 6, y + cs * 5 / 6, paint);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(cs / 10);
				if (!showCorrect && mark != 0 && showError && (mark == 2) != ship) {
					paint.setColor(Color.RED);
					canvas.drawLine(x, y, x + cs, y + cs, paint);
					canvas.drawLine(x + cs, y, x, y + cs, paint);
				}
				if (!showCorrect && mark == 2 && showShipError && !ship) {
					paint.setColor(Color.rgb(255, 140, 0));
					canvas.drawRect(x + cs / 10, y + cs / 10, x + cs * 9 / 10, y + cs * 9 / 10, paint);
				}
				if (!showCorrect && mark == 2 && showShipConflict
						&& (IsShip(r - 1, c - 1) || IsShip(r - 1, c + 1) || IsShip(r + 1, c - 1) || IsShip(r + 1, c + 1))) {
					paint.setColor(Color.MAGENTA);
					canvas.drawCircle(x + cs / 2, y + cs / 2, cs * 0.45F, paint);
				}
				paint.setStrokeWidth(1);
				paint.setColor(Color.GRAY);
				canvas.drawRect(x, y, x + cs, y + cs, paint);
			}
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < dim; i++) {
			paint.setColor(showRcError && ShipMarks(i, false) > Clue(i, false) ? Color.RED : Color.BLACK);
			canvas.drawText(formatHelper.toPersianNumber(Clue(i, false)), i * cs + cs / 2, cs * 0.75F, paint);
			paint.setColor(showRcError && ShipMarks(i, true) > Clue(i, true) ? Color.RED : Color.BLACK);
			canvas.drawText(formatHelper.toPersianNumber(Clue(i, true)), dim * cs + cs / 2, (i + 1) * cs + cs * 0.75F, paint);
		}
		// The fleet: each length once, as its cells then its count; with shipCountError, the count
		// of finished ships marked before it, red when there are more than the fleet has, and also
		// the lengths the fleet lacks.
		int[] fleet = Fleet(true);
		int[] found = Fleet(false);
		float x = 0, y = (dim + 1) * cs, s = cs / 3;
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(cs * 0.5F);
		for (int len = dim; len > 0; len--) {
			if (fleet[len] == 0 && (!shipCountError || found[len] == 0))
				continue;
			paint.setColor(Color.rgb(60, 60, 70));
			for (int i = 0; i < len; i++)
				canvas.drawRect(x + i * s + 1, y + s, x + (i + 1) * s - 1, y + 2 * s, paint);
			x += len * s + s / 2;
			String count = "×" + formatHelper.toPersianNumber(fleet[len]);
			paint.setColor(Color.BLACK);
			if (shipCountError) {
				count = formatHelper.toPersianNumber(found[len]) + "/" + formatHelper.toPersianNumber(fleet[len]);
				paint.setColor(found[len] > fleet[len] ? Color.RED : Color.BLACK);
			}
			canvas.drawText(count, x, y + 2 * s, paint);
			x += paint.measureText(count) + s;
		}
	}
}
