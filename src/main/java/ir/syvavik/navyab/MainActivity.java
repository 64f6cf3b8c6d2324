/*
 * Runs the home screen of a puzzle game. It reads saved settings, copies the bundled puzzle
 * database into private storage, shows the player's standing and a top-players list, and pushes
 * DimenFragment, DiffFragment and PuzzleListFragment in turn as the player picks. A Timer posts
 * every ten seconds to the main thread, where unregistered finished solves are packed into one
 * string and sent by AsyncCallWS. That task's background step parses rank data and solved puzzles
 * from the server, and its result step redraws the stats, the list and the drawer. Static fields
 * such as sendDataToSite, musicShouldPause, UserName, credits and MyTableView.scores are shared
 * between these steps and with other screens, and the fragment back-stack depth decides what
 * resume, back and exit do.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
{

	/**
	 * Rebuilt by onDrawer and after each successful upload, so the drawer content is refreshed
	 * from current data.
	 */
	BuildDrawer buildDrawer;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Whole credits decoded from the stored float "credits" as (stored - 256) / 1045; a stored
	 * 2346 gives (2346 - 256) / 1045 = 2, and the "firsttime" reset writes 1045 * 0 + 256 = 256,
	 * which decodes back to 0.
	 */
	public static int credits;

	public static TextView textUserInfo;
	static TextView newsTV;
	/**
	 * Pulsing view whose scale animation runs only while the back stack is empty; it is cleared
	 * whenever a fragment is pushed over the home screen.
	 */
	static View playPuzzle;

	private AudioManager audio;
	/**
	 * When true at onResume, the tour fragment is pushed once and the flag is cleared.
	 */
	public static boolean tourShouldShown = false;

	View c;
	public static int SelectedPos;
	public static int puzzleDimen;
	/**
	 * Set together with puzzleDiffFarsi by each difficulty click handler, the English key here and
	 * the localized label there, before the puzzle list is shown.
	 */
	public static String puzzleDiff;
	public static String puzzleDiffFarsi;
	public static String UserName = "";
	public static String userRank;
	/**
	 * Device key sent with every upload: the wlan0 MAC, then the eth0 MAC, then "_" and the
	 * ANDROID_ID.
	 */
	protected static String IP_Address;
	/**
	 * Raw "(...)(...)" user groups left after rank parsing; getUserList turns them into list rows.
	 */
	public String userList;
	public String userCount;
	/**
	 * Display width * 23 / 24, e.g. 1035 px on a 1080 px wide screen; used as the width of each
	 * dialog built here.
	 */
	public static int dialogWidth;
	/**
	 * The division is integer before widening to float, so a 1070 px wide display gives 26.0, not
	 * 26.75.
	 */
	public static float titleTextSize;
	long startTime;
	/**
	 * Static so the async tasks, dialogs and DatabaseHandler calls can reach the activity;
	 * reassigned on each onCreate.
	 */
	private static Context ctx;
	GregorianCalendar gc = new GregorianCalendar();

	public static View warnLayout;

	ListView userListView;
	/**
	 * Names the same file as the "MyPrefsFile" literals used in the other methods; changing one
	 * without the others would split the settings across two files.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";

	int scrolly;

	Animation scale_effect;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A true "EXIT" extra makes this instance finish at once and skip all the setup below.
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("EXIT", false))
		{
			finish();
		}
		else
		{

			SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			boolean firstTime = settings.getBoolean("FirstTime", true);

			// On first run the help screen opens; musicShouldPause is cleared first so the onPause
			// that follows does not pause the background music.
			if (firstTime)
			{
				MainActivity.musicShouldPause = false;
				Intent myIntent = new Intent(this, HelpActivityA.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.putExtra("helpNumber", 8);
				startActivity(myIntent);
			}

			// FirstTime is written false right away, so the help screen opens only on the first
			// launch.
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("FirstTime", false);
			editor.commit();

			// copy the puzzle database to the app's private files
			String NewFilePath = new File(getFilesDir(), "puzzles_test.sqlite").getPath();
			File oldFile = getDatabasePath("Puzzles.sqlite");
			try (FileInputStream fromFile = new FileInputStream(oldFile);
					FileOutputStream toFile = new FileOutputStream(NewFilePath))
			{
				// transferTo copies the whole file in one channel call; a missing source or a
				// write error is only logged under the tag "coord", and startup continues.
				fromFile.getChannel().transferTo(0, fromFile.getChannel().size(), toFile.getChannel());
			}
			catch (IOException e)
			{
				Log.d("coord", e.getMessage());
			}

			startTime = gc.getTimeInMillis();
			setContentView(R.layout.activity_main);
			// ctx must be set before BuildDrawer, DatabaseHandler and the async tasks below use
			// it.
			ctx = this;
			userList = "";
			userListView = (ListView) findViewById(R.id.userListView);

			// The list starts empty; AsyncCallWS.onPostExecute replaces both the list and the
			// adapter once rank data arrives. Each "from" key maps by position to the view ID at
			// the same index in "to".
			user_List = new ArrayList<HashMap<String, Object>>();
			String[] from =
			{ "row", "photo", "name", "degree", "missions", "scores" };
			int[] to =
			{ R.id.txtRow, R.id.imgPhoto, R.id.txtName, R.id.imgDegree, R.id.txtMissions, R.id.txtScore };
			sAdapter = new SimpleAdapter(this, user_List, R.layout.list_user_row, from, to);
			// Bind to our new adapter.
			userListView.setAdapter(sAdapter);

			if (MyTableView.sound == true)
			{
				ImageView imageView = (ImageView) findViewById(R.id.muteMain);
				imageView.setImageResource(R.drawable.seda_key_saye);
			}
			else
			{
				ImageView imageView = (ImageView) findViewById(R.id.muteMain);
				imageView.setImageResource(R.drawable.biseda_key_saye);
			}

			// MULTIPLY with black turns every colour channel to zero and keeps each pixel's alpha,
			// so the shadow images draw as black silhouettes on a hardware layer.
			Paint shadowPaint = new Paint();
			shadowPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
			((ImageView) findViewById(R.id.passwordSaye)).setLayerType(View.LAYER_TYPE_HARDWARE, shadowPaint);
			((ImageView) findViewById(R.id.uploadSaye)).setLayerType(View.LAYER_TYPE_HARDWARE, shadowPaint);
			((ImageView) findViewById(R.id.muteMainSaye)).setLayerType(View.LAYER_TYPE_HARDWARE, shadowPaint);
			((ImageView) findViewById(R.id.khoroojSaye)).setLayerType(View.LAYER_TYPE_HARDWARE, shadowPaint);

			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);

			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			// Scales the drawer from the reference height; if backImageHeight were 1920 and the
			// screen 960 px tall, tscale would be 0.5 and the drawer 350 px wide.
			float tscale = (float) screenHeight / MyTableView.backImageHeight;

			mDrawerList.getLayoutParams().width = (int) (700 * tscale);

			buildDrawer = new BuildDrawer(ctx, true, mDrawerLayout, mDrawerList);
			mDrawerLayout.openDrawer(Gravity.RIGHT);

			credits = (int) ((settings.getFloat("credits", 256) - 256) / 1045);
			// firstTime is reused here to hold the "showFirstDialog" flag rather than the launch
			// flag read above.
			firstTime = settings.getBoolean("showFirstDialog", true);
			MyTableView.firstShow = firstTime;
			MyTableView.scores = settings.getInt("scores", 0);
			UserName = settings.getString("UserName", "");

			IP_Address = Utils.getMACAddress("wlan0") + Utils.getMACAddress("eth0");
			IP_Address = IP_Address + "_" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// devices with these ids get admin access
			if (IP_Address.equals("00:00:5E:00:53:01") | IP_Address.equals("00:00:5E:00:53:02")
					| IP_Address.equals("00:00:5E:00:53:03_0000000000000000"))
			{
				MyTableView.adminUsers = true;
			}
			else
			{
				MyTableView.adminUsers = false;
			}

			// The search button is hidden for every device key other than those matched above.
			if (!MyTableView.adminUsers)
			{
				findViewById(R.id.SearchButton).setVisibility(View.GONE);
			}

			textUserInfo = (TextView) findViewById(R.id.TextUserInfo);

			// Fetches the news text in the background; newsTV receives it in that task's
			// onPostExecute.
			AsyncCallMessage wst = new AsyncCallMessage();
			wst.execute();

			warnLayout = findViewById(R.id.WarnInternet);
			TextView textWarning = (TextView) findViewById(R.id.textWarning);
			textWarning.setTypeface(MyTableView.typeAatB_Mahsa);

			Display display = getWindowManager().getDefaultDisplay();

			dialogWidth = display.getWidth() * 23 / 24;
			titleTextSize = display.getWidth() / 40;

			PuzzleActivity.FormatHelper formatHelper = new PuzzleActivity.FormatHelper();
			DatabaseHandler db = new DatabaseHandler(ctx);

			textUserInfo.setTypeface(MyTableView.typeAatB_Mahsa);

			// "--" stands in until AsyncCallWS parses a rank and a user count; the same text is
			// rebuilt in onPostExecute, so both copies must change together.
			textUserInfo.setText(formatHelper.toPersianNumber(new StringBuilder().append("رتبه شما بین ناخداها: ")
					.append(userRank != null ? userRank : "--").append("\r\n").append("امتیاز شما از ")
					.append(db.GetSolvedPuzzleCount()).append(" ماموریت: ").append(MyTableView.scores).append("\r\n")
					.append("درجه شما: ناوبان سوم").append("\r\n").append("اعتبار شما: ").append(credits).append("\r\n")
					.append("تعداد کل ناخداها: ").append(userCount != null ? userCount : "--").append("\r\n")
					.append("۱۰ ناخدای برتر را بشناسید:").toString()));

			TextView BestUserTitle = (TextView) findViewById(R.id.BestUserTitle);
			TextView BestUserPuzzleTitle = (TextView) findViewById(R.id.BestUserPuzzleTitle);
			TextView BestUserScoreTitle = (TextView) findViewById(R.id.BestUserScoreTitle);

			TextView TagUserTitle = (TextView) findViewById(R.id.TagUserTitle);
			TagUserTitle.setTypeface(MyTableView.typeAatB_Mahsa);

			BestUserTitle.setTypeface(MyTableView.typeAatB_Mahsa);
			BestUserPuzzleTitle.setTypeface(MyTableView.typeAatB_Mahsa);
			BestUserScoreTitle.setTypeface(MyTableView.typeAatB_Mahsa);
			BestUserTitle.setTextColor(Color.BLACK);
			BestUserPuzzleTitle.setTextColor(Color.BLACK);
			BestUserScoreTitle.setTextColor(Color.BLACK);

			// Starts the periodic upload: first run at once, then every 10 s until onDestroy
			// cancels the timer.
			callGetStatTask();
			initializePuzzles();
			audio = (AudioManager) this.getSystemService(AUDIO_SERVICE);

		}
	}

	/**
	 * Second gate checked on each timer tick, after sendDataToSite; set true again by every
	 * successful upload.
	 */
	boolean repeatAsync = true;
	Timer timer;
	SoundClass soundClass = new SoundClass(this);
	/**
	 * Static and shared with other screens; when false, onPause and onResume leave the background
	 * music service alone.
	 */
	public static boolean musicShouldPause = true;

	public void callGetStatTask()
	{
		// The Handler binds to the looper of the calling thread, which is the main thread when
		// called from onCreate, so the Timer thread only schedules while the database reads and
		// AsyncTask start run on the UI thread.
		final Handler handler = new Handler();
		timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						if (sendDataToSite) {
							try {
								if (repeatAsync) {
									DatabaseHandler db = new DatabaseHandler(ctx);
									Solve[] solves = db.GetUnregisteredSolves();
									String solvedPuzzles = "";
									for (Solve solve : solves) {
										// Solves still in progress are skipped; each other solve
										// becomes thirteen comma-separated getter values in
										// parentheses, appended with no separator, so two solves
										// give "(...)(...)".
										if (solve.getSolveStatus() != Solve.STATUS_DURING) {
											solvedPuzzles = solvedPuzzles + "(" + solve.getPuzzleID() + "," + solve.getSolveStatus() + ","
													+ solve.getHelps() + "," + solve.getStartTime() + "," + solve.getEndTime() + ","
													+ solve.getSolveTime() + "," + solve.getStatus() + "," + solve.getScore() + "," + solve.getPreScore()
													+ "," + solve.getPostScore() + "," + solve.getPreCredit() + "," + solve.getPostCredit() + ","
													+ solve.getBeforeMissions() + ")";
										}
									}
									// The task is started even when solvedPuzzles is empty, so
									// each tick still fetches fresh ranks.
									AsyncCallWS wst = new AsyncCallWS(
											IP_Address, UserName, solvedPuzzles);
									wst.execute();
								}
							} catch (Exception e) {
							}
						}
					}
				});
			}
		};
		timer.schedule(doAsynchronousTask, 0, 10000); // execute every 10000 ms
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Volume keys always drive the music stream and show the system volume UI; any other key
		// returns false without passing through super.
		boolean handled = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;

		default:
			handled = false;
			break;
		}
		return handled;

	}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			boolean handled = false;
			// Back is acted on at key-up and routed to onBackPressed, so the hardware key gets the
			// same drawer-then-exit order.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				onBackPressed();
				handled = true;
			}
			else
			{
				handled = super.onKeyUp(keyCode, event);
			}
			return handled;
		}

		@Override
		protected void onStop()
		{
			super.onStop();
		}

		@Override
		protected void onPause()
		{
			super.onPause();
			// The flag is false while another screen of the app was opened with music meant to
			// keep playing.
			if (MainActivity.musicShouldPause)
			{
				Intent music = new Intent(this, MusicServiceBack.class);
				music.setAction("ir.syvavik.navyab.action.PAUSE_BACK");
				startService(music);
			}
		}

		public void onUserTextClick(View v)
		{
		}

		@Override
		protected void onResume()
		{
			super.onResume();
			// The tour closes the drawer, turns timer uploads off, pushes TourFragment onto the
			// back stack and stops the home-screen animations.
			if (tourShouldShown)
			{
				if (mDrawerLayout.isDrawerOpen(Gravity.END))
				{
					mDrawerLayout.closeDrawer(Gravity.END);
				}

				soundClass.onChangePageSound();
				sendDataToSite = false;
				FragmentManager fm = getSupportFragmentManager();

				TourFragment tourFragmentF = new TourFragment();

				fm.beginTransaction().replace(R.id.frag_place_tour, tourFragmentF, "tourFragment").addToBackStack(null).commit();

				newsTV.clearAnimation();
				playPuzzle.clearAnimation();
			}
			// Cleared in every case so one request shows the tour once.
			tourShouldShown = false;

			// Looked up on each resume, which rebinds the static view fields to this instance's
			// layout.
			newsTV = (TextView) findViewById(R.id.NewsText);
			playPuzzle = findViewById(R.id.playPuzzle);
			newsTV.setTypeface(MyTableView.typeAatB_Mahsa);

			final HorizontalScrollView bannerNewsScroll = (HorizontalScrollView) findViewById(R.id.bannerNewsScroll);

			// Posted so the scroll runs after layout, leaving the news banner at its left edge.
			bannerNewsScroll.post(new Runnable() {
				public void run() {
					bannerNewsScroll.scrollTo(0, 0);
				}
			});

			if (MyTableView.sound == true)
			{
				ImageView imageView = (ImageView) findViewById(R.id.muteMain);
				imageView.setImageResource(R.drawable.seda_key_saye);
				// Music resumes only when sound is on and the pause flag is set.
				if (MainActivity.musicShouldPause)
				{
					Intent music = new Intent(this, MusicServiceBack.class);
					music.setAction("ir.syvavik.navyab.action.RESUME_BACK");
					startService(music);
				}
			}
			else
			{
				ImageView imageView = (ImageView) findViewById(R.id.muteMain);
				imageView.setImageResource(R.drawable.biseda_key_saye);
			}
			// The transaction is committed only in the depth-3 or depth-1 branch. At depth 3 the
			// puzzle list is on top, and detaching then attaching it rebuilds its view, which
			// reloads its contents.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (getSupportFragmentManager().getBackStackEntryCount() == 3)
			{
				Fragment frg = getSupportFragmentManager().findFragmentByTag("puzzleListFragment");
				ft.detach(frg);
				ft.attach(frg);
				ft.commit();
			}
			if (getSupportFragmentManager().getBackStackEntryCount() == 1)
			{
				Fragment frg = getSupportFragmentManager().findFragmentByTag("dimenFragment");
				if (frg != null) // the tour alone may be on the back stack
				{
					ft.detach(frg);
					ft.attach(frg);
				}
				ft.commit();
			}
			// An empty back stack means the home screen: start the news marquee and, after layout,
			// an endless one-second pulse on the play button. scale_effect is kept for onExit to
			// restart.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0)
			{
				newsTV.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scroll_animation));

				playPuzzle.post(new Runnable() {

					@Override
					public void run() {

						scale_effect = AnimationUtils.loadAnimation(ctx, R.anim.scale_effect);
						scale_effect.setDuration(1000);
						scale_effect.setFillAfter(true);
						scale_effect.setInterpolator(new AccelerateDecelerateInterpolator());
						scale_effect.setRepeatCount(Animation.INFINITE);
						playPuzzle.startAnimation(scale_effect);
					}
				});
			}
			else
			{
				newsTV.clearAnimation();
				playPuzzle.clearAnimation();
			}

			final SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			boolean extraPuzzle = settings.getBoolean("ExtraPuzzle", false);
			// While "ExtraPuzzle" is set, extra puzzles are requested on every resume and on every
			// exit attempt.
			if (extraPuzzle)
			{

				AsyncCallWSLoadExtra wst = new AsyncCallWSLoadExtra(this);
				wst.execute();
			}
		}

		public void onPassword(View v)
		{
			soundClass.onEachButtonSound();
			Toast.makeText(ctx, "به‌زودی با زدن این کلید می‌توانید برای ورود به برنامه، رمز تعیین کنید.", Toast.LENGTH_LONG).show();
		}

		public void onUploadPic(View v)
		{
			soundClass.onEachButtonSound();
			Toast.makeText(ctx, "به‌زودی با زدن این کلید می‌توانید تصویرتان را بارگزاری کنید", Toast.LENGTH_LONG).show();
		}

		public void onSound(View v)
		{
			soundClass.onEachButtonSound();
			if (MyTableView.sound == true)
			{
				MyTableView.sound = false;
				ImageView imageView = (ImageView) findViewById(R.id.muteMain);
				imageView.setImageResource(R.drawable.biseda_key_saye);
				Intent music = new Intent(this, MusicServiceBack.class);
				music.setAction("ir.syvavik.navyab.action.PAUSE_BACK");
				startService(music);
			}
			else
			{
				MyTableView.sound = true;
				ImageView imageView = (ImageView) findViewById(R.id.muteMain);
				imageView.setImageResource(R.drawable.seda_key_saye);
				Intent music = new Intent(this, MusicServiceBack.class);
				music.setAction("ir.syvavik.navyab.action.RESUME_BACK");
				startService(music);
			}

			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("sound", MyTableView.sound);
			editor.commit();
		}

		@Override
		public void onBackPressed()
		{
			// Back first closes an open end-side drawer; only with the drawer closed does it reach
			// onExit.
			if (!mDrawerLayout.isDrawerOpen(Gravity.END))
			{
				onExit(null);
			}
			else
			{
				mDrawerLayout.closeDrawer(Gravity.END);
			}
		}

		public void onBack(View v)
		{
			// Same order as onBackPressed, with a button sound played first.
			soundClass.onEachButtonSound();

			if (mDrawerLayout.isDrawerOpen(Gravity.END))
			{
				mDrawerLayout.closeDrawer(Gravity.END);
			}
			else
			{
				onExit(v);
			}
		}

		public void onExit(View v) {
			// With no fragment open, a yes/no confirmation is shown; otherwise one fragment is
			// popped.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

				soundClass.onEachButtonSound();
				final Dialog dialogExit = new Dialog(ctx, R.style.FullHeightDialog);

				// ColorDrawable(0) is fully transparent, so only the layout's own background
				// shows.
				dialogExit.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialogExit.setContentView(R.layout.my_alert_dialog);
				dialogExit.setCanceledOnTouchOutside(false);
				// Returning true consumes every key while the dialog is up; back only dismisses
				// the dialog instead of reaching the activity.
				dialogExit.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, android.view.KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogExit.dismiss();
						}
						return true;
					}
				});

				TextView welcomeText1 = (TextView) dialogExit
						.findViewById(R.id.welcomeText1);

				Button dialogReadyButton = (Button) dialogExit
						.findViewById(R.id.readyButton);
				Button dialogNotNowButton = (Button) dialogExit
						.findViewById(R.id.notNowButton);
				Button dialogYesBuyButton = (Button) dialogExit
						.findViewById(R.id.yesBuyButton);
				ImageView dialogButton = (ImageView) dialogExit
						.findViewById(R.id.closeWelcome);

				dialogExit.getWindow().setLayout(dialogWidth,
						(int) (getResources().getDimension(R.dimen.dialogAskExitHeight)));

				welcomeText1.setTypeface(MyTableView.typeAatB_Mahsa);

				welcomeText1.setText("آیا قصد خروج از برنامه را دارید؟");

				// my_alert_dialog is shared by several dialogs here; for exit only the no and yes
				// buttons are shown.
				dialogReadyButton.setVisibility(View.GONE);
				dialogNotNowButton.setVisibility(View.VISIBLE);
				dialogYesBuyButton.setVisibility(View.VISIBLE);
				dialogButton.setVisibility(View.GONE);
				dialogNotNowButton.setText("نه");
				dialogYesBuyButton.setText("بله");

				dialogNotNowButton.setTypeface(MyTableView.typeAatB_Mahsa);
				dialogYesBuyButton.setTypeface(MyTableView.typeAatB_Mahsa);

				dialogYesBuyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogExit.dismiss();
						// finish closes only this activity.
						finish();
					}
				});

				dialogNotNowButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogExit.dismiss();
					}
				});

				dialogExit.show();
			} else {
				// Leaving a fragment turns timer uploads back on.
				sendDataToSite = true;
				getSupportFragmentManager().popBackStack();
				// popBackStack is queued, so the count read right after still includes the entry
				// being popped; 1 means this pop returns to the home screen, where the animations
				// restart and unregistered solves are sent at once.
				if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
					newsTV.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scroll_animation));
					DatabaseHandler db = new DatabaseHandler(ctx);
					Solve[] solves = db.GetUnregisteredSolves();
					String solvedPuzzles = "";
					for (Solve solve : solves) {
						// Unlike the timer loop, this one does not skip in-progress solves.
						solvedPuzzles = solvedPuzzles + "(" + solve.getPuzzleID() + "," + solve.getSolveStatus() + "," + solve.getHelps()
								+ "," + solve.getStartTime() + "," + solve.getEndTime() + "," + solve.getSolveTime() + "," + solve.getStatus()
								+ "," + solve.getScore() + "," + solve.getPreScore() + "," + solve.getPostScore() + "," + solve.getPreCredit()
								+ "," + solve.getPostCredit() + "," + solve.getBeforeMissions() + ")";
					}
					AsyncCallWS wst = new AsyncCallWS(IP_Address, UserName, solvedPuzzles);
					wst.execute();
					playPuzzle.startAnimation(scale_effect);
				}
			}
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			boolean extraPuzzle = settings.getBoolean("ExtraPuzzle", false);
			if (extraPuzzle) {

				AsyncCallWSLoadExtra wst = new AsyncCallWSLoadExtra(this);
				wst.execute();
			}
		}

		private void WelcomeUser()
		{
			// Builds a text-only greeting with every button hidden, sized to the dialog width and
			// 15% of the display height, then finishes the activity right after showing it.
			final Dialog dialogHello = new Dialog(ctx, R.style.FullHeightDialog);
			dialogHello.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialogHello.setContentView(R.layout.my_alert_dialog);
			dialogHello.setCanceledOnTouchOutside(false);
			dialogHello.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, android.view.KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialogHello.dismiss();
					}
					return true;
				}
			});

			TextView welcomeText1 = (TextView) dialogHello
					.findViewById(R.id.welcomeText1);

			Button dialogReadyButton = (Button) dialogHello
					.findViewById(R.id.readyButton);
			Button dialogNotNowButton = (Button) dialogHello
					.findViewById(R.id.notNowButton);
			Button dialogYesBuyButton = (Button) dialogHello
					.findViewById(R.id.yesBuyButton);
			ImageView dialogButton = (ImageView) dialogHello
					.findViewById(R.id.closeWelcome);

			Display display = getWindowManager().getDefaultDisplay();

			dialogHello.getWindow().setLayout(dialogWidth,
			 (int) (display.getHeight() * 0.15));

			welcomeText1.setTypeface(MyTableView.typeAatB_Mahsa);

			welcomeText1.setText(UserName + "\r\n" + " به اپلیکیشن ناویاب خوش اومدی");

			dialogReadyButton.setVisibility(View.GONE);
			dialogNotNowButton.setVisibility(View.GONE);
			dialogYesBuyButton.setVisibility(View.GONE);
			dialogButton.setVisibility(View.GONE);

			dialogHello.show();
			finish();

		}

		/**
		 * Both sAdapter and user_List are replaced on each successful upload rather than updated
		 * in place.
		 */
		SimpleAdapter sAdapter;

		List<HashMap<String, Object>> user_List;

		/**
		 * Set false by onPlay and by the tour, set true again by onExit; the timer sends nothing
		 * while it is false.
		 */
		static boolean sendDataToSite = true;

		private void initializePuzzles()
		{
		}

		public void onSearch(View view)
		{
			// Opens SearchActivity with request code 0.
			Intent i = new Intent(this, SearchActivity.class);
			startActivityForResult(i, 0);
		}

		public void onPlay(View v)
		{
			soundClass.onChangePageSound();
			sendDataToSite = false;
			DimenFragment dimenFragment = new DimenFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.frag_place, dimenFragment, "dimenFragment").addToBackStack(null).commit();

			newsTV.clearAnimation();
			playPuzzle.clearAnimation();
		}

		public void onDimen6Click(View v)
		{
			// Only plays the button sound.
			soundClass.onEachButtonSound();
		}

		public void onDimen10Click(View v)
		{
			soundClass.onEachButtonSound();
		}

		public void onDimen8Click(View v) {
			soundClass.onChangePageSound();
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			String currentPuzzle = settings.getString("CurrentPuzzle", "");
			// A non-empty "CurrentPuzzle" blocks starting another puzzle; the dialog has one
			// dismiss button. Otherwise puzzleDimen becomes 8 and DiffFragment is pushed, and
			// executePendingTransactions applies it before returning.
			if (!currentPuzzle.equals("")) {
				final Dialog dialogExit = new Dialog(ctx, R.style.FullHeightDialog);
				dialogExit.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialogExit.setContentView(R.layout.my_alert_dialog);
				dialogExit.setCanceledOnTouchOutside(false);
				dialogExit.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, android.view.KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogExit.dismiss();
						}
						return true;
					}
				});

				TextView welcomeText1 = (TextView) dialogExit.findViewById(R.id.welcomeText1);

				Button dialogReadyButton = (Button) dialogExit.findViewById(R.id.readyButton);
				Button dialogNotNowButton = (Button) dialogExit.findViewById(R.id.notNowButton);
				Button dialogYesBuyButton = (Button) dialogExit.findViewById(R.id.yesBuyButton);
				ImageView dialogButton = (ImageView) dialogExit.findViewById(R.id.closeWelcome);

				dialogExit.getWindow().setLayout(dialogWidth, (int) (getResources().getDimension(R.dimen.dialogClickWhenCurrent)));

				welcomeText1.setTypeface(MyTableView.typeAatB_Mahsa);

				welcomeText1.setText("متاسفم ناخدا !\r\n" + "تا وقتی ماموریت ناتمامی داشته باشید،"
						+ " نمی‌توانید ماموریت جدیدی را به عهده بگیرید.\r\n" + "برای تعیین تکلیف ماموریت ناتمام‌تان،"
						+ " روی برگه سمت چپ بزنید.");

				dialogReadyButton.setVisibility(View.GONE);
				dialogNotNowButton.setVisibility(View.VISIBLE);
				dialogYesBuyButton.setVisibility(View.GONE);
				dialogButton.setVisibility(View.GONE);
				dialogNotNowButton.setText("بله توجیه شدم");
				dialogNotNowButton.setTypeface(MyTableView.typeAatB_Mahsa);
				dialogNotNowButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogExit.dismiss();
					}
				});

				dialogExit.show();
			} else {
				puzzleDimen = 8;
				DiffFragment diffFragment = new DiffFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.frag_place, diffFragment, "diffFragment").addToBackStack(null).commit();
				getSupportFragmentManager().executePendingTransactions();
			}
		}

		PuzzleListFragment puzzleListFragment;

		public void EachDimenClick()
		{
			soundClass.onChangePageSound();

			puzzleListFragment = new PuzzleListFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.frag_place, puzzleListFragment, "puzzleListFragment").addToBackStack(null).commit();
		}

		public void onVeryEasyClick(View v)
		{
			// Each difficulty handler sets the localized label and the English key before opening
			// the list.
			puzzleDiffFarsi = getString(R.string.very_easy);
			puzzleDiff = "Very easy";
			EachDimenClick();
		}

		public void onEasyClick(View v)
		{
			puzzleDiffFarsi = getString(R.string.easy);
			puzzleDiff = "Easy";
			EachDimenClick();

		}

		public void onMediumClick(View v)
		{
			puzzleDiffFarsi = getString(R.string.medium);
			puzzleDiff = "Medium";
			EachDimenClick();

		}

		public void onMediumPlusClick(View v)
		{
			puzzleDiffFarsi = getString(R.string.medium_plus);
			puzzleDiff = "Medium plus";
			EachDimenClick();

		}

		public void onHardClick(View v)
		{
			puzzleDiffFarsi = getString(R.string.hard);
			puzzleDiff = "Hard";
			EachDimenClick();

		}

		public void onVeryHardClick(View v)
		{
			puzzleDiffFarsi = getString(R.string.very_hard);
			puzzleDiff = "Very hard";
			EachDimenClick();

		}

		public void onDrawer(View v)
		{
			// The drawer is rebuilt before each open so its content matches current values.
			buildDrawer = new BuildDrawer(ctx, true, mDrawerLayout, mDrawerList);
			mDrawerLayout.openDrawer(Gravity.RIGHT);
		}

		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			// Stops future ticks; timer stays null when onCreate returned early on the EXIT extra.
			if (timer != null)
				timer.cancel();
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu)
		{
			return super.onPrepareOptionsMenu(menu);

		}

			private class AsyncCallWS extends AsyncTask<String, Void, String>
			{
				/**
				 * Set when the response lacks the "examplemaker_" marker; doInBackground still
				 * returns the raw response.
				 */
				String test = "";

				/**
				 * Time of the latest request, reset in doInBackground and again after success.
				 */
				GregorianCalendar gc = new GregorianCalendar();
				long startTime;
				AlertDialog dialog;
				String IP;
				String Name;
				String solvedPuzzles;

				public AsyncCallWS(String IP, String Name,
									   String solvedPuzzles)
				{
					// The device key, name and solve string are captured when the task is created,
					// not when it runs.
					this.IP = IP;
					this.Name = Name;
					this.solvedPuzzles = solvedPuzzles;

				}

				@Override
				protected String doInBackground(String... params)
				{
					String response;
					// With an empty Name only the add call is made; nothing is parsed and the
					// response is returned as is.
					if (!Name.equals(""))
					{
						gc = new GregorianCalendar();
						startTime = gc.getTimeInMillis();
						response = WebService.invokeAddUserWS(IP, Name,
								solvedPuzzles, MyTableView.scores, "AddUserSql",
								ctx);
						String ranksResponse = WebService.invokeGetUserRanksWS(IP, "GetUserRanksSql", ctx);
						// Rank data is parsed only from a response carrying "resp=" and neither
						// error marker.
						if (ranksResponse.contains("resp="))
						{

							// Example: "resp=a=120)b=5)(u1-12-340-1)" becomes
							// "a=120)b=5)(u1-12-340-1)"; userCount is "120", the rest is
							// "b=5)(u1-12-340-1)", userRank is "5", and userList is
							// "(u1-12-340-1)".
							ranksResponse = ranksResponse
									.substring(ranksResponse.indexOf("=")+1);

							if (ranksResponse.indexOf("Error occured") == -1
									&& ranksResponse.indexOf("oldVersion") == -1)
							{
								userCount = ranksResponse.substring(
										ranksResponse.indexOf("=")+1, ranksResponse.indexOf(")"));
								ranksResponse = ranksResponse.substring(ranksResponse
										.indexOf(")")+1);
								userRank = ranksResponse.substring(
										ranksResponse.indexOf("=")+1,ranksResponse.indexOf(")"));
								ranksResponse = ranksResponse.substring(ranksResponse
										.indexOf(")")+1);
								userList = ranksResponse;
							}

						}

						if (response.contains("oldVersion"))
						{

							// "oldVersion" is 10 characters, so the message shown is everything
							// after the marker.
							final String versionMessage = response
									.substring(
											(response.indexOf("oldVersion") + 10));
							((Activity) ctx).runOnUiThread(new Runnable() {
								public void run() {
									final Toast mToastToShow = Toast.makeText(ctx, versionMessage, Toast.LENGTH_LONG);
									int toastDurationInMilliSecounds = 10000;

									// A long toast on its own lasts only a few seconds, so it is
									// shown again every second for 10 s and cancelled in onFinish.
									CountDownTimer toastCountDown = new CountDownTimer(toastDurationInMilliSecounds, 1000) {
										public void onTick(long millisUntilFinished) {
											mToastToShow.show();
										}

										public void onFinish() {
											mToastToShow.cancel();
										}
									};

									// Show the toast and starts the countdown
									mToastToShow.show();
									toastCountDown.start();

								}
							});
						}
						// "examplemaker_" is 13 characters, so the name runs from just after it to
						// the first comma, and the scores from that comma to "_examplemaker";
						// "resp=examplemaker_u1,340_examplemaker(12,3400)" gives name "u1" and
						// scores 340.
						if (response.indexOf("examplemaker_") == -1)
						{
							test = "Error occured";
						}
						else {

							String UserName = response.substring(response
									.indexOf("examplemaker_")+13, response.indexOf(","));
							int scores = Integer.parseInt(response.substring(response
									.indexOf(",")+1,
									response.indexOf("_examplemaker")));

							// A name from the server that differs from the local one means another
							// name is registered for this device key.
							if (!MainActivity.UserName.equals(UserName)) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(MainActivity.this, "نام دیگری با این دستگاه ثبت شده است", Toast.LENGTH_SHORT).show();
									}
								});
							}
							if (response.indexOf("(") != -1) {

								// A score of -1 leaves the local scores unchanged.
								if (scores != -1) {

									SharedPreferences settings = ctx.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

									SharedPreferences.Editor editor = settings.edit();
									MyTableView.scores = scores;
									editor.putInt("scores", MyTableView.scores);
									editor.commit();

								}

								String resStr = response;

								// each solved puzzle comes as (puzzleID,solveTime)
								resStr = resStr.substring(resStr.indexOf("("));
								DatabaseHandler db = new DatabaseHandler(ctx);
								// Each pass cuts off one group; "(12,3400)(15,900)" marks puzzles
								// 12 and 15 solved with times 3400 and 900, then the loop ends on
								// "".
								while (!resStr.equals("")) {
									String puzzleID = resStr.substring(
											resStr.indexOf("(") + 1, resStr
													.indexOf(","));
									String solveTime = resStr.substring(
											resStr.indexOf(",") + 1, resStr
													.indexOf(")"));
									resStr = resStr.substring(resStr
											.indexOf(")")+1);
									Puzzle puz = db.findPuzzle(puzzleID);
									puz.solved = 1;
									puz.set_solveTime(Long
											.parseLong(solveTime));
									db.updatePuzzle(puz);
								}
								db.close();
							}
							else {
								// With no solved groups and a "firsttime" suffix, local progress
								// is wiped: tables reset, credits and scores zeroed, and
								// CurrentPuzzle cleared.
								if (response.endsWith("firsttime")) {
									DatabaseHandler db = new DatabaseHandler(ctx);
									db.resetTables();
									db.close();
									credits = 0;
									MyTableView.scores = 0;

									SharedPreferences settings = ctx.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

									SharedPreferences.Editor editor = settings.edit();
									editor.putString("CurrentPuzzle", "");
									editor.putInt("scores", MyTableView.scores);
									editor.putFloat("credits", 1045 * credits + 256);
									editor.commit();
								}
							}

							// The server's name replaces the static UserName; onPostExecute then
							// saves it.
							MainActivity.UserName = UserName;
						}
					}
					else
					{
						response = WebService.invokeAddUserWS(IP, Name,
								solvedPuzzles, MyTableView.scores, "AddUserSql",
								ctx);
					}
					return response;
				}

				@Override
				protected void onPreExecute()
				{

				}

				@Override
				protected void onPostExecute(String result)
				{

					// Success means "resp=" is present and "Error occured" is absent; anything
					// else leaves the screen unchanged and the warning visible.
					if (result.contains("resp=")
							&& result.indexOf("Error occured") == -1)
					{
						// Hides the no-internet warning.
						warnLayout.setVisibility(View.GONE);
						gc = new GregorianCalendar();
						startTime = gc.getTimeInMillis();
						repeatAsync = true;
						SharedPreferences settings = getSharedPreferences(
								"MyPrefsFile", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Saves the name and device key only after a successful round trip.
						editor.putString("UserName", UserName);
						editor.putString("IP_Address", IP_Address);
						editor.commit();

						PuzzleActivity.FormatHelper formatHelper = new PuzzleActivity.FormatHelper();
						DatabaseHandler db = new DatabaseHandler(ctx);

						textUserInfo.setTypeface(MyTableView.typeAatB_Mahsa);
						// Same text as in onCreate, now with the parsed rank and count.
						textUserInfo.setText(formatHelper.toPersianNumber(new StringBuilder().append("رتبه شما بین ناخداها: ")
								.append(userRank != null ? userRank : "--").append("\r\n").append("امتیاز شما از ")
								.append(db.GetSolvedPuzzleCount()).append(" ماموریت: ").append(MyTableView.scores).append("\r\n")
								.append("درجه شما: ناوبان سوم").append("\r\n").append("اعتبار شما: ").append(credits).append("\r\n")
								.append("تعداد کل ناخداها: ").append(userCount != null ? userCount : "--").append("\r\n")
								.append("۱۰ ناخدای برتر را بشناسید:").toString()));

						user_List = getUserList(userList);
						// The first visible row is saved so that swapping in the new adapter keeps
						// the scroll position.
						int i = userListView.getFirstVisiblePosition();
						String[] from =
						{ "row", "photo", "name", "degree", "missions", "scores" };
						int[] to =
						{ R.id.txtRow, R.id.imgPhoto, R.id.txtName, R.id.imgDegree, R.id.txtMissions, R.id.txtScore };
						sAdapter = new SimpleAdapter(getBaseContext(), user_List, R.layout.list_user_row, from, to);
						// Bind to our new adapter.
						userListView.setAdapter(sAdapter);
						userListView.setSelection(i);
						// Uses the same in-progress filter as the timer, so only the solves just
						// sent become REGISTERED and in-progress ones are sent again later.
						Solve[] solves = db.GetUnregisteredSolves();
						for (Solve solve : solves)
						{
							if (solve.getSolveStatus() != Solve.STATUS_DURING)
							{
								solve.setRegisterType(Solve.REGISTERED);
								db.updateSolve(solve);
							}

						}
						TextView BestUserTitle = (TextView) findViewById(R.id.BestUserTitle);
						TextView BestUserPuzzleTitle = (TextView) findViewById(R.id.BestUserPuzzleTitle);
						TextView BestUserScoreTitle = (TextView) findViewById(R.id.BestUserScoreTitle);

						TextView TagUserTitle = (TextView) findViewById(R.id.TagUserTitle);
						TagUserTitle.setTypeface(MyTableView.typeAatB_Mahsa);

						BestUserTitle.setTypeface(MyTableView.typeAatB_Mahsa);
						BestUserPuzzleTitle.setTypeface(MyTableView.typeAatB_Mahsa);
						BestUserScoreTitle.setTypeface(MyTableView.typeAatB_Mahsa);

						BestUserTitle.setTextColor(Color.BLACK);
						BestUserPuzzleTitle.setTextColor(Color.BLACK);
						BestUserScoreTitle.setTextColor(Color.BLACK);
						db.close();

						gc = new GregorianCalendar();

						// Rebuilt with fresh data; reopened if it was open.
						buildDrawer = new BuildDrawer(ctx, true, mDrawerLayout, mDrawerList);
						if (mDrawerLayout.isDrawerOpen(Gravity.END))
						{
							mDrawerLayout.openDrawer(Gravity.RIGHT);
						}
					}

			}

			// each user comes as (name-puzzles-score-rank)
			public List<HashMap<String, Object>> getUserList(String userList)
			{
				// Builds one row map per "(...)" group, with keys matching the adapter's "from"
				// array; photo and degree are fixed drawables and "row" shows the rank.
				// "(u1-12-340-1)" gives row "1", name "u1", missions "12", scores "340"; an empty
				// string gives an empty list.
				List<HashMap<String, Object>> all_data = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> userRow = new HashMap<String, Object>();

				while (!userList.equals("")) {
					userRow = new HashMap<String, Object>();
					String userText = userList.substring(userList.indexOf("(")+1, userList.indexOf(")"));
					// Fields are taken by position after splitting on "-": name, puzzles, score,
					// rank.
					String[] userFields = userText.split("-");

					String userName = userFields[0];
					String userPuzzles = userFields[1];
					String userScore = userFields[2];
					String userRank = userFields[3];
					// Advances past the current group so the loop ends on an empty string.
					userList = userList.substring(userList.indexOf(")") + 1);

				userRow.put("row", "" + userRank);
				userRow.put("photo", R.drawable.aks_new);
				userRow.put("name", userName);
				userRow.put("degree", R.drawable.navban_3);
				userRow.put("missions", userPuzzles);
				userRow.put("scores", userScore);

				all_data.add(userRow);
			}
			return all_data;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{

		}

	}

	private class AsyncCallMessage extends AsyncTask<String, Void, Void>
	{
		/**
		 * Filled off the UI thread in doInBackground and written to newsTV in onPostExecute, which
		 * runs on the UI thread.
		 */
		String message;

		@Override
		protected Void doInBackground(String... arg0)
		{
			message = WebService.invokeGetMessage("GetMessage", ctx);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			newsTV.setText(message);
			super.onPostExecute(result);
		}
	}

}
