/*
 * Shows the result screen after a puzzle is finished. It reads the solve details from the
 * launching intent, loads the puzzle from the local database and fills an HTML summary of times,
 * score deductions and rank counts. A background task then fetches the mean time, best time and
 * best user, stores them in static fields of MyTableView, and redraws the same summary. Leaving
 * through the back key or the decline button stops the solved-music service and, when sound is on,
 * resumes the background music.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class FightAnimActivity extends Activity {

	public Context ctx = this;
	/**
	 * Created during field initialisation with the activity itself as context, before onCreate
	 * runs.
	 */
	DatabaseHandler db = new DatabaseHandler(ctx);
	/**
	 * Static, so the background task's onPostExecute can reach the text view.
	 */
	public static TextView fightAlertText;
	Puzzle puz;
	PuzzleActivity.FormatHelper formatHelper = new PuzzleActivity.FormatHelper();
	int puzzleNumber;
	boolean firstTime;
	long solveTime;
	int scorePayed;
	int scoreLeft;
	boolean reject = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.fight_activity);
		Bundle bundle = getIntent().getExtras();
		// All of these extras are required: getExtras() is dereferenced directly, so a launching
		// intent with no extras fails here.
		puzzleNumber = bundle.getInt("puzzleNumber");
		firstTime = bundle.getBoolean("firstTime");
		solveTime = bundle.getLong("solveTime");
		scorePayed = bundle.getInt("scorePayed");
		scoreLeft = bundle.getInt("scoreLeft");
		reject = bundle.getBoolean("reject");
		MyTableView.showCorrect = false;
		// The button animation is only started on a non-rejected result.
		if (!reject) {
			ImageView mImageViewLogo = (ImageView) findViewById(R.id.imgBattlesFight);
			((AnimationDrawable) mImageViewLogo.getDrawable()).start();
		}
		// The database lookup index is one less than the passed number, so puzzleNumber 5 loads
		// getPuzzle(4).
		puz = db.getPuzzle(puzzleNumber - 1);

		// First pass uses whatever meanTime, bestTime and rank values are already in the static
		// fields; the task below replaces the text once fresh values arrive.
		String commentString = GetCommentString();

		// Get mean time;

		AsyncCallWSGetMean task = new AsyncCallWSGetMean(
				MyTableView.puz.getPuzzleID(), this);
		// onPostExecute runs on the main thread after onCreate returns, so fightAlertText is
		// assigned by the time it is used.
		task.execute();

		fightAlertText = (TextView) findViewById(R.id.fight_alert_text);

		Button notShowStat = (Button) findViewById(R.id.not_show_stat);
		Button yesShowStat = (Button) findViewById(R.id.yes_show_stat);

		notShowStat.setTypeface(MyTableView.typeAatB_Mahsa);
		yesShowStat.setTypeface(MyTableView.typeAatB_Mahsa);

		fightAlertText.setText(Html.fromHtml(commentString));
		fightAlertText.setTypeface(MyTableView.typeAatB_Mahsa);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Called once on the main thread and again from doInBackground, so it reads only fields and
	 * static state.
	 */
	private String GetCommentString() {
		Solve solve = db.getSolve();
		int puzzleDiff = PuzzleActivity
				.getPuzzleValue(MyTableView.tableDifficulty);
		// solveTime is divided by 1000 here and compared against seconds below; meanTime and
		// bestTime are multiplied by 1000 before Sec2HMS to match the unit solveTime is passed in.
		long timeSpent = solveTime / 1000;
		String commentString = " شماره ماموریت: " + "<font color=#0000aa>"
				+ puz.getPuzzleID() + "</font> سطح دشواری: "
				+ "<font color=#0000aa>"
				+ MyTableView.ChangeDiff(MyTableView.tableDifficulty)
				+ "</font>" + "<br>";
		if (firstTime) {
			commentString += "زمان ثبت شده برای شما: " + "<font color=#0000aa>"
					+ MyTableView.Sec2HMS(solveTime) + "</font><br>";
			commentString += "میانگین زمان ناخداها "
					+ "برای انجام این ماموریت: " + "<font color=#0000aa>"
					+ MyTableView.Sec2HMS(MyTableView.meanTime * 1000)
					+ "</font><br>";
			// Entry cost is shown only when the solve status is 1 or 2: difficulty value 3 gives
			// 300, any other status gives 0.
			commentString += "امتیاز کسر شده بابت ورود به ماموریت: "
					+ "<font color=#0000aa>"
					+ ((solve.getStatus() == 2 || solve
							.getStatus() == 1) ? puzzleDiff * 100
							: 0) + "</font><br>";
			commentString += "امتیاز کسر شده بابت استفاده از کمک‌ها: "
					+ "<font color=#0000aa>"
					+ formatHelper.toPersianNumber(scorePayed) + "</font><br>";
			commentString += "امتیاز شما از این ماموریت: "
					+ "<font color=#0000aa>"
					+ formatHelper.toPersianNumber(scoreLeft) + "</font><br>";
			// A rank count of 0 is shown as "--" instead of a number.
			commentString += "تا این لحظه "
					+ "<font color=#0000aa>"
					+ ((AsyncCallWS.userRanks.AboveUsers != 0) ? formatHelper
							.toPersianNumber(AsyncCallWS.userRanks.AboveUsers)
							: "-- ")
					+ "</font>"
					+ " ناخدا در اولین مواجهه با این ماموریت بهتر از شما بوده‌اند و "
					+ "<font color=#0000aa>"
					+ ((AsyncCallWS.userRanks.BelowUsers != 0) ? formatHelper
							.toPersianNumber(AsyncCallWS.userRanks.BelowUsers)
							: "-- ")
					+ "</font>"
					+ " ناخدا ضعیف‌تر از شما عمل کرده‌اند.<br>";
			if (MyTableView.bestTime != 0) {
				commentString += "بهترین رکورد حل این معما "
						+ "<font color=#0000aa>"
						+ MyTableView.Sec2HMS(MyTableView.bestTime * 1000)
						+ "</font>" + " بوده که در اختیار ناخدا "
						+ "<font color=#0000aa>" + MyTableView.bestUser
						+ "</font> بوده است.";
			}
			// Advice appears when the time exceeds two minutes per difficulty point: value 3 gives
			// 360 seconds, so a 400000 ms solve (400 s) triggers it.
			if (timeSpent > puzzleDiff * 2 * 60) {
				commentString += "<font color=#cc0029>پیشنهاد: "
						+ "به قوانین ناویاب بیشتر دقت کنید! "
						+ "تا قبل از حرفه‌ای شدن "
						+ "از «کمک‌ها» بیشتر استفاده کنید" + "</font>";
			}
		} else { // is not first time
			commentString += "زمان انجام این ماموریت تمرینی: "
					+ "<font color=#0000aa>" + MyTableView.Sec2HMS(solveTime)
					+ "</font>" + "<br>";
			commentString += "زمان شما در بار نخست این ماموریت: "
					+ "<font color=#0000aa>"
					+ MyTableView.Sec2HMS(puz.get_solveTime()) + "</font>"
					+ "<br><br>";
			commentString += "میانگین زمان ناخداها "
					+ "برای انجام این ماموریت: " + "<font color=#0000aa>"
					+ MyTableView.Sec2HMS(MyTableView.meanTime * 1000)
					+ "</font>";
		}

		// A best time of 0 is taken to mean the statistics were not fetched, so a note about
		// missing internet access is appended.
		if (MyTableView.bestTime == 0) {
			commentString += "<br> اگر آمارهای بالا کامل"
					+ " نیست، به اینترنت دسترسی ندارید";
		}
		return commentString;
	}

	public void onShowScoresClick(View view) {
		Toast.makeText(
				ctx,
				"به‌زودی با زدن این کلید، کارنامه سوابق‌تان را خواهید دید",
				Toast.LENGTH_LONG).show();
	}

	public void onNotShowScoresClick(View view) {
		returnBack();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent objEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyUp(keyCode, objEvent);
		}
	}

	@Override
	public void onBackPressed() {
		returnBack();
	}

	/**
	 * Shared by the back key and the decline button, so both exits restore the music the same way.
	 */
	public void returnBack() {
		ctx.stopService(new Intent("ir.syvavik.navyab.action.STOP_SOLVED").setClass(this, MusicServiceSolved.class));
		if (MyTableView.sound) {
			Intent i = new Intent(this, MusicServiceBack.class);
			i.setAction("ir.syvavik.navyab.action.RESUME_BACK");
			startService(i);
		}
		finish();
	}

	private class AsyncCallWSGetMean extends AsyncTask<String, Void, Void> {
		String puzzleID;
		Activity activity;
		String commentString;

		public AsyncCallWSGetMean(String puzzleID, Activity activity) {
			this.puzzleID = puzzleID;
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the main thread; the results go into MyTableView's static fields, which
			// GetCommentString reads.
			WebService.PuzzleTimes puzzleTimes = WebService.invokeGetMeanTimeWS(puzzleID,
					"GetMeanSolveTimeSql", FightAnimActivity.this);
			MyTableView.meanTime = puzzleTimes.MeanTime;
			MyTableView.bestTime = puzzleTimes.BestTime;
			// An empty best-user name is replaced with a fixed fallback label.
			MyTableView.bestUser = (puzzleTimes.BestUser.equals("")) ? "ناشناس"
					: puzzleTimes.BestUser;
			puz = db.getPuzzle(puzzleNumber - 1);

			// Rebuild the text with the fetched statistics
			commentString = GetCommentString();
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			fightAlertText.setText(Html.fromHtml(commentString));
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
