/*
 * Shows the entry page for one puzzle before play starts, and decides whether and how the player
 * may enter it. `onCreate` loads the puzzle by its number from the intent. It then picks one of
 * four cases and builds matching HTML text and button labels: already bought (first attempt or
 * practice replay), pay with score, pay with credit, or cannot afford. An `AsyncTask` later
 * fetches the best and mean solve times and rewrites the text. `onYesClick` reads the flags set in
 * `onCreate` (`buyScore`, `buyCredit`, `playPuzzle`, `isSolved`), deducts the cost, records a
 * `Solve` and starts `PuzzleActivity`, or sends the player to the purchase page.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.GregorianCalendar;

public class NewAlertPage extends Activity {
	public Context ctx = this;
	static int puzzleNumber;
	DatabaseHandler db = new DatabaseHandler(ctx);
	public String noText;
	public String yesText;
	public String readyText;
	public static boolean buyScore;
	public static boolean buyCredit;
	public static TextView alertTextView;
	public static boolean playPuzzle;
	static boolean isSolved;
	static boolean isBuyed;
	public String alertText;
	public String alertTextBase;

	/**
	 * Appends the record-holder and mean-time lines to `alertTextBase`, so `alertTextBase` must be
	 * set first. Both times are multiplied by 1000 before `Sec2HMS` formats them. A zero
	 * `bestTime` is treated as "no statistics received" and adds the offline hint.
	 */
	private String getLastAlertText() {
		String alertText = alertTextBase
				+ "بهترین رکورد این ماموریت با زمان "
				+ "<font color=#0000aa>" + MyTableView.Sec2HMS(MyTableView.bestTime * 1000) + "</font>"
				+ " در اختیار ناخدا "
				+ "<font color=#0000aa>" + MyTableView.bestUser + "</font>"
				+ " است."
				+ "<br>"
				+ "میانگین زمان ناخداها برای انجام این ماموریت: "
				+ "<font color=#0000aa>" + MyTableView.Sec2HMS(MyTableView.meanTime * 1000) + "</font>";
		if (MyTableView.bestTime == 0) {
			alertText += "<br>اگر آمارهای بالا کامل نیست، به اینترنت دسترسی ندارید";
		}
		return alertText;
	}
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_alert_page);

		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		// Scales layout sizes to the screen height relative to the background image. For example,
		// a 1920 px screen with a 1280 px image gives ratio 1.5, so the drawer below becomes 1050
		// px wide.
		float ratio = (float) heightPixels / MyTableView.backImageHeight;

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.getLayoutParams().width = (int)(700 * ratio);
		new BuildDrawer(ctx, false, mDrawerLayout, mDrawerList);
		// Opening and then closing the drawer at once leaves it closed after the drawer has been
		// built.
		mDrawerLayout.openDrawer(Gravity.RIGHT);
		mDrawerLayout.closeDrawer(mDrawerList);
		
		Bundle extras = getIntent().getExtras();
		puzzleNumber = extras.getInt("puzzleNumber");
		// The puzzle number from the intent is treated as one-based, so puzzle 1 is read at
		// database index 0.
		MyTableView.puz = db.getPuzzle(puzzleNumber - 1);
		alertTextView = (TextView) findViewById(R.id.alertText);
		isSolved = MyTableView.puz.get_solved() != 0;
		isBuyed = MyTableView.puz.get_buyed() == 1;
		// The task is only created here; it is executed at the end of `onCreate`, after
		// `alertTextView` is assigned, because `onPostExecute` writes to that view.
		AsyncCallWSGetMean task = new AsyncCallWSGetMean( MyTableView.puz.getPuzzleID(), this);
		String tableDifficulty = MyTableView.puz.get_difficulty();
		// `n` scales every score and cost below. With n = 10, finishing in under 10 minutes gives
		// 1600 points, 10 to 20 minutes gives 1300, over 20 minutes gives 800, and entry costs
		// 1000.
		n = PuzzleActivity.getPuzzleValue(tableDifficulty);
		PuzzleActivity.FormatHelper formatHelper = new PuzzleActivity.FormatHelper();
		
		String yourTime;
		if (MyTableView.puz.get_solveTime() == -1)
			yourTime = "«هنوز این ماموریت را انجام نداده اید، پس زمانی برای شما در این ماموریت ثبت نشده است»";
		else
			yourTime = MyTableView.Sec2HMS(MyTableView.puz.get_solveTime());
		String scores = "انجام این ماموریت در زمان:"
				+ "<br>"
				+ "کمتر از <font color=#118000>"
				+ formatHelper.toPersianNumber(n)
				+ "</font>"
				+ " دقیقه، "
				+ "<font color=#118000>"
				+ formatHelper.toPersianNumber(n * 160)
				+ "</font>"
				+ " امتیاز،"
				+ "<br>"
				+ "<font color=#da8326>"
				+ formatHelper.toPersianNumber(n)
				+ "</font>"
				+ " تا "
				+ "<font color=#da8326>"
				+ formatHelper.toPersianNumber(n * 2)
				+ "</font>"
				+ " دقیقه، "
				+ "<font color=#da8326>"
				+ formatHelper.toPersianNumber(n * 130)
				+ "</font>"
				+ " امتیاز،"
				+ "<br>"
				+ "و بیش از "
				+ "<font color=#cf0e4a>"
				+ formatHelper.toPersianNumber(n * 2)
				+ "</font>"
				+ " دقیقه، "
				+ "<font color=#cf0e4a>"
				+ formatHelper.toPersianNumber(n * 80)
				+ "</font>" + " امتیاز" + "<br>" + "برای شما خواهد داشت." + "<br>";
		// These flags are static, so they keep values from an earlier visit. `buyCredit` is reset
		// here and set again only in the credit branch.
		buyCredit = false;
		if (isBuyed) {
			buyScore = false;
			playPuzzle = true;
			if (!isSolved) {
				alertTextBase = "به این ماموریت خوش آمدید ناخدا"
					+ "<br>"
					+ "بابت ورود به ماموریت، امتیاز یا اعتباری از شما کسر نخواهد شد!"
					+ "<br>"
					+ "در عوض فقط یک بار فرصت دارید تا بیشترین امتیاز ممکن را از انجام این ماموریت در سوابق حرفه‌ای‌تان ذخیره کنید."
					+ "<br>"
					+ scores;
			} else {
				// A solved puzzle that is already bought is reopened as practice with status 4.
				MyTableView.puz.setStatus(4);
				alertTextBase = "به ماموریت تمرینی شماره "
					+ "<font color=#0000aa>"
					+ MyTableView.puz.getPuzzleID()
					+ "</font>"
					+ " خوش آمدید ناخدا"
					+ "<br>"
					+ "<br>"
					+ "شما این ماموریت را قبلا در زمان "
					+ "<font color=#0000aa>"
					+ yourTime
					+ "</font>" 
					+ " انجام داده‌اید."
					+ "<br>"
					+ "انجام مجدد این ماموریت، تاثیری در امتیاز، رتبه یا درجه  شما ندارد"
					+ "<br>"
					+ "و فقط برای تمرین است."
					+ "<br>" + "<br>";
			}
			noText = "از ماموریت منصرف شدم";
			yesText = "پیش به سوی ماموریت";
			readyText = "";
		} else {
			// Score is tried first. With n = 10 a balance of exactly 1000 is enough, because the
			// comparison is `>=`.
			if (MyTableView.scores >= n * 100) {
				alertTextBase = "به این ماموریت خوش آمدید ناخدا"
					+ "<br>"
					+ "<br>"
					+ "بابت ورود به ماموریت، "
					+ "<font color=#0000aa>"
					+ formatHelper.toPersianNumber(n * 100)
					+ "</font>"
					+ " امتیاز " 
					+ " از شما کسر خواهد شد!"
					+ "<br>"
					+ "فقط یک بار فرصت دارید تا بیشترین امتیاز ممکن را از انجام این ماموریت در سوابق حرفه‌ای‌تان ذخیره کنید."
					+ "<br>"
					+ scores;
				noText = "فعلا نه!";
				yesText = "بله میخرم";
				readyText = "";
				buyScore = true;
				playPuzzle = true;
			} else {
				// Credits are consulted only when the score is too low, and with the same `n *
				// 100` threshold.
				if (MainActivity.credits >= n * 100) {
					alertTextBase = "به این ماموریت خوش آمدید ناخدا"
						+ "<br>"
						+ "<br>"
						+ "بابت ورود به ماموریت، "
						+ formatHelper.toPersianNumber(n * 100)
						+ " امتیاز " 
						+ " باید از شما کسر شود، اما امتیاز شما کافی نیست!"
						+ "<br>"
						+ "به جای امتیاز از «اعتبار»تان کسر می‌شود."
						+ "<br>"
						+ scores;
					noText = "فعلا نه!";
					yesText = "بله میخرم";
					readyText = "";
					buyScore = false;
					buyCredit = true;
					playPuzzle = true;
				} else {
					alertTextBase = "به این ماموریت خوش آمدید ناخدا"
						+ "<br>"
						+ "<br>"
						+ "بابت ورود به ماموریت، "
						+ formatHelper.toPersianNumber(n * 100)
						+ " امتیاز " 
						+ " باید از شما کسر شود، اما امتیاز شما کافی نیست!"
						+ "<br>"
						+ "«اعتبار»تان هم کافی نیست تا به جای امتیاز خرج شود!"
						+ "<br>"
						+ "بسته هزارتایی «اعتبار» با تخفیف ویژه فعلا "
						+ " هزارتومان قیمت دارد."
						+ "<br>"
						+ scores;
					noText = "فعلا نه";
					yesText = "بله میخرم";
					readyText = "";
					buyScore = false;
					// With `playPuzzle` false, the yes button leads to `PurchaseActivity` instead
					// of the puzzle.
					playPuzzle = false;
				}
			}
		}

		// The first text uses whatever best and mean times the static fields hold now; the task
		// replaces it once the web service answers.
		alertText = getLastAlertText();

		alertTextView.setText(Html.fromHtml(alertText));
		alertTextView.setTypeface(MyTableView.typeAatB_Mahsa);
		Button noButton = (Button) findViewById(R.id.notNowButton);
		Button yesButton = (Button) findViewById(R.id.yesBuyButton);
		noButton.setTypeface(MyTableView.typeAatB_Mahsa);
		yesButton.setTypeface(MyTableView.typeAatB_Mahsa);

		// An empty label hides its button while keeping its space in the layout.
		if (noText.equals(""))
			noButton.setVisibility(View.INVISIBLE);
		else
			noButton.setVisibility(View.VISIBLE);

		if (yesText.equals(""))
			yesButton.setVisibility(View.INVISIBLE);
		else
			yesButton.setVisibility(View.VISIBLE);

		yesButton.setText(yesText);
		noButton.setText(noText);

		// Needed by `onKeyDown`, which is only reached after `onCreate` has run.
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		task.execute();
	}

	// Fetches the mean and best solve times of the puzzle and refreshes the alert text
	private class AsyncCallWSGetMean extends AsyncTask<String, Void, Void> {
		String puzzleID;
		Activity activity;

		public AsyncCallWSGetMean(String puzzleID, Activity activity) {
			this.puzzleID = puzzleID;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread and stores the results in static `MyTableView` fields, so
			// other screens see the last fetched values.
			WebService.PuzzleTimes puzzleTimes = WebService.invokeGetMeanTimeWS(puzzleID, "GetMeanSolveTimeSql", NewAlertPage.this);
			MyTableView.meanTime = puzzleTimes.MeanTime;
			MyTableView.bestTime = puzzleTimes.BestTime;
			// An empty best-user name is replaced by a fixed placeholder word.
			MyTableView.bestUser = puzzleTimes.BestUser.equals("") ? "ناشناس" : puzzleTimes.BestUser;
			Log.d("coord", "NewAlertPage::puzzleTimes.MeanTime=" + puzzleTimes.MeanTime + ", puzzleTimes.BestTime=" + puzzleTimes.BestTime+ ", puzzleTimes.BestUser=" + puzzleTimes.BestUser);
			// The text is only rebuilt here; the view is updated in `onPostExecute`, which runs on
			// the UI thread.
			alertText = getLastAlertText();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			alertTextView.setText(Html.fromHtml(alertText));
		}

	}
	
	public int n;
	private AudioManager audio;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Volume keys change the music stream and show the system volume bar. Any other key
		// returns false without calling the superclass, and the back key is handled in `onKeyUp`
		// instead.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			handled = true;
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			handled = true;
			break;

		default:
			break;
		}
		return handled;
	}
	
	/**
	 * Opens the navigation drawer from the right edge.
	 */
	public void onDrawer(View v) {
		mDrawerLayout.openDrawer(Gravity.RIGHT);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	public void onBackPressed() {
		finish();
	}

	/**
	 * Deducts the entry cost from score only when `buyScore` is set, persists it under "scores"
	 * and marks the puzzle bought. It then closes the page without starting the puzzle.
	 */
	public void onReadyClick(View view) {
		if (buyScore) {
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);

			MyTableView.scores -= n * 100;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("scores", MyTableView.scores);
			editor.commit();
			MyTableView.puz.set_buyed(1);
		}
		MyTableView.firstTime = true;
		finish();
	}

	/**
	 * Maps the English difficulty names to localized string resources; any other value is returned
	 * unchanged.
	 */
	public String ChangeDiff(String tableDifficulty) {
		String diffText = tableDifficulty;
		if (tableDifficulty.equals("Ultra easy"))
			diffText = ctx.getResources().getString(R.string.ultra_easy);
		if (tableDifficulty.equals("Very easy"))
			diffText = ctx.getResources().getString(R.string.very_easy);
		if (tableDifficulty.equals("Easy"))
			diffText = ctx.getResources().getString(R.string.easy);
		if (tableDifficulty.equals("Medium"))
			diffText = ctx.getResources().getString(R.string.medium);
		if (tableDifficulty.equals("Medium plus"))
			diffText = ctx.getResources().getString(R.string.medium_plus);
		if (tableDifficulty.equals("Hard"))
			diffText = ctx.getResources().getString(R.string.hard);
		if (tableDifficulty.equals("Very hard"))
			diffText = ctx.getResources().getString(R.string.very_hard);
		return diffText;
	}

	/**
	 * Asks `MusicServiceBack` to pause the background music whenever this page leaves the
	 * foreground.
	 */
	protected void onPause() {
		super.onPause();
		Intent musicServiceIntent = new Intent(this, MusicServiceBack.class);
		musicServiceIntent.setAction("ir.syvavik.navyab.action.PAUSE_BACK");
		startService(musicServiceIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Background music resumes only if sound is enabled.
		if (MyTableView.sound) {
			Intent musicServiceIntent = new Intent(this, MusicServiceBack.class);
			musicServiceIntent.setAction("ir.syvavik.navyab.action.RESUME_BACK");
			startService(musicServiceIntent);
		}
	}

	public void onNoClick(View view) {
		onBackPressed();
	}

	public void onYesClick(View view) {
		if (playPuzzle) {
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
			SharedPreferences.Editor editor = settings.edit();

			// The balances are captured before any deduction so the `Solve` record holds both the
			// before and after values.
			int preScore = MyTableView.scores;
			int preCredit = MainActivity.credits;
			
			// Status codes used here: 1 paid with score, 2 paid with credit, 3 already bought, 4
			// replay of a solved puzzle.
			int status = 3;

			if (buyScore) {
				status = 1;
				MyTableView.scores -= (n * 100);
				editor.putInt("scores", MyTableView.scores);
				editor.commit();
				MyTableView.puz.set_buyed(1);
				MyTableView.puz.setStatus(status);
			} else
				if (buyCredit) {
					status = 2;
					MainActivity.credits -= (n * 100);
					// credits are stored in encoded form
					editor.putFloat("credits", 1045.0F * MainActivity.credits + 256.0F);
					editor.commit();
					MyTableView.puz.set_buyed(1);
					MyTableView.puz.setStatus(status);
				} else {
					// Reached when the puzzle was already bought, so nothing is deducted.
					MyTableView.puz.setStatus(3);
				}

			// A replay clears the used helps and worked flags and resets the table and timer, so
			// practice starts from a blank state. The local status becomes 4 for the `Solve`
			// record.
			if (isSolved) {
				status = 4;
				MyTableView.puz.setHelps("0000000");
				MyTableView.puz.workedFlags = "";
				db.updatePuzzle(MyTableView.puz);
				MyTableView.RefreshTable();
				MyTableView.ResetTime();
			}

			MyTableView.firstTime = true;
			// Marks any running puzzle to stop, and saves this puzzle's ID as the current one so
			// it can be found later.
			PuzzleActivity.puzzleMustStop = true;
			editor = settings.edit();
			editor.putString("CurrentPuzzle", MyTableView.puz.getPuzzleID());
			editor.commit();

			GregorianCalendar gc = new GregorianCalendar();
			// The same timestamp becomes the puzzle's start time and the `Solve` start time. The
			// two -1L values after it are left unset while the `Solve` is in the `STATUS_DURING`
			// state.
			MyTableView.puz.setStartTime(gc.getTimeInMillis());
			db.updatePuzzle(MyTableView.puz);

			Solve solve = new Solve(MyTableView.puz.getPuzzleID(), Solve.STATUS_DURING,
					MyTableView.puz.getHelps(), MyTableView.puz.get_workedFlag(), gc.getTimeInMillis(),
					-1L, -1L, status, 0, Solve.UNREGISTERED,
					preScore, MyTableView.scores, preCredit, MainActivity.credits,
					db.GetSolvedPuzzleCount());
			db.addSolve(solve);

			// pause the background music service
			Intent musicServiceIntent = new Intent(this, MusicServiceBack.class);
			musicServiceIntent.setAction("ir.syvavik.navyab.action.PAUSE_BACK");
			// Music is paused before the game screen opens.
			startService(musicServiceIntent);
			// enter the game
			Intent myIntent = new Intent(this, PuzzleActivity.class);
			myIntent.putExtra("puzzleNumber", puzzleNumber);
			myIntent.putExtra("Private", false);
			myIntent.putExtra("isBuyed", isBuyed);
			myIntent.putExtra("isSolved", isSolved);
			myIntent.putExtra("prePage", "PuzzleList");
			startActivity(myIntent);
			// This page finishes, so going back from the puzzle does not return here.
			finish();
		} else {
			// Opens the purchase page with a fixed price of 1000. This page stays open, so the
			// player comes back to it after purchasing.
			Intent myIntent = new Intent(this, PurchaseActivity.class);
			myIntent.putExtra("price", 1000);
			myIntent.putExtra("puzzleNumber", puzzleNumber);
			startActivity(myIntent);
		}
	}
}
