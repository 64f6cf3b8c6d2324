/*
 * Splash activity that plays the logo animation, starts the background music service, loads shared
 * fonts into MyTableView, converts the stored VersionIsOK preference to a string, builds a device
 * id and adds a launcher shortcut once. If no user name is stored, onResume shows a name dialog,
 * and a name accepted by AsyncCallWSCheckName is saved and followed by AsyncCallWSLoad, which
 * downloads the puzzles, orders them, marks which are free and writes them to the database before
 * opening MainActivity. If a name is stored, onResume opens MainActivity after a delay, or loads
 * the puzzles first when the database is empty. The static ctx, IP_Address and the MyPrefsFile
 * preferences are shared by the activity and its background tasks.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class SplashScreen extends Activity {
	// Splash screen timer
	private static int SPLASH_TIME_OUT = 8000;
	/**
	 * Name typed into the dialog, set on OK and read again when the server accepts it.
	 */
	public String UserName;
	private Dialog dialogAlarm;
	/**
	 * Set in onCreate and used by the background tasks and onResume to reach the database and web
	 * service.
	 */
	public static Context ctx;
	private String IS_ICON_CREATED = "icon_created";
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Device id sent with name checks and puzzle loads: the wlan0 and eth0 MAC strings joined,
	 * then "_" and the Android id.
	 */
	protected static String IP_Address;
	public static Handler myHandler = new Handler();
	/** Holds the delayed start of MainActivity, which onPause cancels and onResume posts again. */
	private Handler splashHandler = new Handler();
	/**
	 * Shows the name dialog, posted from onResume and removed once a name is accepted; dialogAlarm
	 * must already be built in onCreate.
	 */
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			dialogAlarm.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// check version
		AsyncCallWSCheckVersion task = new AsyncCallWSCheckVersion();
		// The version check starts before the task-root test, so it also runs when this instance
		// is about to finish.
		task.execute();

		// A splash that is not the root of its task closes at once and skips all setup below.
		if (!isTaskRoot()) {
			finish();
		} else {

			ctx = this;
			// create fonts
			MyTableView.typeArial = Typeface.createFromAsset(getAssets(),
					"fonts/arialbi.ttf");
			MyTableView.typeYaqut = Typeface.createFromAsset(getAssets(),
					"fonts/byagut_0.ttf");
			MyTableView.typeYekan = Typeface.createFromAsset(getAssets(),
					"fonts/BYekan.ttf");
			MyTableView.typeDNaskh = Typeface.createFromAsset(getAssets(),
					"fonts/DroidNaskh.ttf");
			MyTableView.typeTownship = Typeface.createFromAsset(getAssets(),
					"fonts/lfntB.ttf");
			MyTableView.typeBVosta = Typeface.createFromAsset(getAssets(),
					"fonts/BVosta.ttf");
			MyTableView.typeAatB_Mahsa = Typeface.createFromAsset(getAssets(),
					"fonts/aatB_Mahsa.ttf");

			ImageView mImageViewLogo = (ImageView) findViewById(R.id.imgLogo);
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImageViewLogo
					.getDrawable();
			mAnimationDrawable.start();

			// Start background music service
			Intent intent = new Intent(this, MusicServiceBack.class);
			intent.setAction("ir.syvavik.navyab.action.START_BACK");
			startService(intent);

			// Get the "MyPrefsFile" preferences
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

			// VersionIsOK may be stored as a boolean or an int; each try block reads one type and
			// rewrites it as the string "true" or "Server Error", and getBoolean or getInt throws
			// ClassCastException when the stored type differs, so that block is skipped. A missing
			// key reads as false here and becomes "Server Error".
			try {
				Boolean ver = settings.getBoolean("VersionIsOK", false);
				SharedPreferences.Editor editor = settings.edit();
				// The remove is committed first so the string put below replaces a value of
				// another type.
				editor.remove("VersionIsOK");
				editor.commit();
				if (ver) {
					editor.putString("VersionIsOK", "true");
				} else {

					editor.putString("VersionIsOK", "Server Error");
				}
				editor.commit();
			} catch (ClassCastException ex) {
			}
			try {
				int ver = settings.getInt("VersionIsOK", -1);
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("VersionIsOK");
				editor.commit();
				if (ver == 1) {
					editor.putString("VersionIsOK", "true");
				} else {

					editor.putString("VersionIsOK", "Server Error");
				}
				editor.commit();
			} catch (ClassCastException ex) {
			}

			String verSettings = settings.getString("VersionIsOK",
					"Server Error");
			// Sound and the saved user name load only for these two values; any other stored
			// result leaves MyTableView.sound and MainActivity.UserName unchanged.
			if (verSettings.equals("true") || verSettings.equals("Server Error")) {
				MyTableView.sound = settings.getBoolean("sound", true);
				MainActivity.UserName = settings.getString("UserName", "");

			}

			// create ip_adress
			IP_Address = Utils.getMACAddress("wlan0")
					+ Utils.getMACAddress("eth0");
			IP_Address += "_"
					+ Settings.Secure.getString(this.getContentResolver(),
							Settings.Secure.ANDROID_ID);

			// The icon_created flag is saved after the first addShortcut, so the shortcut
			// broadcast is sent only once per preferences file.
			settings = getSharedPreferences(PREFS_NAME, 0);
			Boolean flag = settings.getBoolean(IS_ICON_CREATED, false);
			if (flag == false) {
				addShortcut();
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(IS_ICON_CREATED, true);
				editor.commit();
			}

			// The dialog is only built here; onResume shows it through myRunnable.
			if (MainActivity.UserName.equals("")) {

				dialogAlarm = new Dialog(this, R.style.FullHeightDialog);
				dialogAlarm.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialogAlarm.setContentView(R.layout.prompts);
				TextView welcomeText = (TextView) dialogAlarm
						.findViewById(R.id.textView1);
				welcomeText
						.setText(Html.fromHtml(getResources().getString(
								R.string.welcome_string)));
				welcomeText.setTypeface(MyTableView.typeAatB_Mahsa);
				dialogAlarm.setCanceledOnTouchOutside(false);

				Button dialogOKButton = (Button) dialogAlarm
						.findViewById(R.id.OKButton);
				Button dialogCancelButton = (Button) dialogAlarm
						.findViewById(R.id.CancelButton);
				final EditText userInput = (EditText) dialogAlarm
						.findViewById(R.id.editTextDialogUserInput);
				userInput.addTextChangedListener(new TextWatcher() {
					// Snapshot from beforeTextChanged that onTextChanged restores when an edit is
					// rejected.
					String BeforeChange = "";// store text

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						String acceptedWords = "ئیهونملگکقفغعظطضصشسژزرذدخحچجثتپبا ";

						if (s.length() != 0) {
							// Names over 10 characters revert to the text from before the edit,
							// with the cursor at the end of the restored text, and the rejected
							// text is not checked again.
							if (s.length() > 10) {
								Toast.makeText(SplashScreen.this,
										"نام کاربری نمی تواند از 10 کاراکتر بیشتر باشد",
										Toast.LENGTH_SHORT).show();
								userInput.setText(BeforeChange);
								userInput.setSelection(userInput.length());
								return;
							}
							// Every character must be one of the Persian letters or the space in
							// acceptedWords; for "علیA" the 'A' gives -1 and the text reverts to
							// "علی". Restoring calls this watcher again, and the restored text
							// passes the checks.
							for (int i = 0; i < s.length(); i++) {
								if (acceptedWords.indexOf(s.charAt(i)) == -1) {
									Toast.makeText(
											SplashScreen.this,
											"نام نمی تواند از کاراکترهای غیر فارسی انتخاب شود",
											Toast.LENGTH_SHORT).show();
									userInput.setText(BeforeChange);
									userInput.setSelection(userInput.length());
									return;
								}

							}
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						BeforeChange = s.toString();// store text

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				dialogOKButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						UserName = userInput.getText().toString();
						// An empty name does nothing and the dialog stays open; otherwise the
						// dialog closes at once and onPostExecute shows it again for a duplicate
						// or old-version result.
						if (!UserName.equals("")) {
							// check for repeated names
							AsyncCallWSCheckName task = new AsyncCallWSCheckName(
									IP_Address, UserName);
							task.execute();

							dialogAlarm.dismiss();
						} 
					}
				});

				dialogCancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling the name prompt closes the splash without a user name.
						finish();
					}
				});

			}

		}

	}

	private class AsyncCallWSCheckVersion extends
			AsyncTask<String, Void, String> {
		String IP;
		String Name;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			return WebService.invokeCheckVersion("CheckVersionString",
					SplashScreen.this);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("coord", "SplashScreen:AsyncCallWSCheckVersion::result="
					+ result);
			// Get the "MyPrefsFile" preferences
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			// The server result is stored as a string and only read by onCreate at the next
			// launch.
			editor.putString("VersionIsOK", result);
			editor.commit();

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	private class AsyncCallWSCheckName extends
			AsyncTask<String, Void, Integer> {
		String IP;
		String Name;

		public AsyncCallWSCheckName(String IP, String name) {

			this.IP = IP;
			this.Name = name;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// An empty name skips the server call and returns 0, which onPostExecute handles as an
			// accepted name.
			if (!Name.equals(""))
				return WebService.invokeCheckName("CheckNameSql", IP, Name,
						SplashScreen.this);
			else
				return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// -1 shows the connection dialog, 1 (duplicate name) and -2 (older app version) reopen
			// the name dialog, and any other code accepts the name.
			if (result == -1) {
				ShowInternetProblem();

			} else if (result == 1) {
				Toast.makeText(SplashScreen.this, "نام تکراری انتخاب شده است",
						Toast.LENGTH_LONG).show();
				dialogAlarm.show();
			} else if (result == -2) {
				Toast.makeText(
						SplashScreen.ctx,
						"شما از نسخه پایین تر برنامه استفاده میکنید لذا اطلاعات معمایی حل شده در سایت ذخیره نخواهد شد",
						Toast.LENGTH_SHORT).show();
				dialogAlarm.show();
			} else {
				myHandler.removeCallbacks(myRunnable);
				// Uses the activity's UserName, which holds the same text passed to this task as
				// Name.
				MainActivity.UserName = UserName;
				// Get the "MyPrefsFile" preferences
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                 //store username and ip address in preferences 
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("UserName", UserName);
				// The device id is saved with the name; the puzzle load below reads the static
				// IP_Address.
				editor.putString("IP_Address", IP_Address);
				editor.commit();

				// name accepted: load the puzzles
				AsyncCallWSLoad task = new AsyncCallWSLoad();
				task.execute();

			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Uses the same target intent and name as addShortcut so the launcher can match the shortcut
	 * to remove.
	 */
	private void removeShortcut() {
		// Deleting home screen shortcut for this activity
		Intent shortcutIntent = new Intent(getApplicationContext(),
				this.getClass());

		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(R.string.app_name));

		addIntent
				.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}

	private void addShortcut() {
		// Adding home screen shortcut for this activity
		Intent shortcutIntent = new Intent(getApplicationContext(),
				this.getClass());

		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
						.fromContext(getApplicationContext(),
								R.drawable.new_logo));

		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second shortcut with the same name.
		addIntent.putExtra("duplicate", false);
		getApplicationContext().sendBroadcast(addIntent);

	}

	@Override
	protected void onResume() {

		// Relies on ctx having been set in onCreate.
		DatabaseHandler db = new DatabaseHandler(ctx);
		// Three paths: no user name shows the name dialog, a name with an empty puzzle table
		// downloads puzzles, and otherwise MainActivity opens after SPLASH_TIME_OUT.
		if (MainActivity.UserName.equals("")) {
			myHandler.post(myRunnable);
		} else {

			if (db.getPuzzlesCount() == 0) {
				AsyncCallWSLoad task = new AsyncCallWSLoad();
				task.execute();
			} else {

				// Splashscreen handler
				splashHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						StartMainActivity();

					}
				}, SPLASH_TIME_OUT);

			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Only the delayed start is cancelled here; a pending dialog post on myHandler and running
		// tasks keep going.
		splashHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

		
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		// True only when an active network exists and reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	
	public void StartMainActivity() {
		Intent i = new Intent(SplashScreen.this, MainActivity.class);
		startActivity(i);

		// close this activity
		finish();
	}

	public void ShowInternetProblem() {

		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.my_alert_dialog);
		dialog.setCanceledOnTouchOutside(false);

		TextView welcomeText1 = (TextView) dialog
				.findViewById(R.id.welcomeText1);
		Button dialogReadyButton = (Button) dialog
				.findViewById(R.id.readyButton);
		Button dialogNotNowButton = (Button) dialog
				.findViewById(R.id.notNowButton);
		Button dialogYesBuyButton = (Button) dialog
				.findViewById(R.id.yesBuyButton);
		// Only the message is shown; the three action buttons of this shared layout are hidden.
		dialogReadyButton.setVisibility(View.GONE);
		dialogNotNowButton.setVisibility(View.GONE);
		dialogYesBuyButton.setVisibility(View.GONE);
		welcomeText1.setTypeface(MyTableView.typeAatB_Mahsa);
		welcomeText1.setText(getString(R.string.internet_problem));
		Display display = getWindowManager().getDefaultDisplay();
		// Multiplying first keeps precision, since 460 / 480 alone is 0 in integer math; a 1080 px
		// wide display gives 1080 * 460 / 480 = 1035. The width is stored in
		// MainActivity.dialogWidth, which other code also reads.
		MainActivity.dialogWidth = (display.getWidth() * 460) / 480;
		LayoutParams dialogParams = new LayoutParams(
				MainActivity.dialogWidth,
				(int) getResources().getDimension(R.dimen.dialogInternetHeight));
		dialog.getWindow().setLayout(dialogParams.width, dialogParams.height);
		dialog.show();
		// now that the dialog is set up, it's time to show it

	}

	public class AsyncCallWSLoad extends AsyncTask<String, Void, Void> {
		boolean puzzlesLoaded = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			WebService.PuzzleData[] Puzzles = WebService.invokeLoadPuzzlesWS(
					SplashScreen.IP_Address, "LoadPuzzlesSql",
					SplashScreen.ctx);
			// Fewer than two entries leave puzzlesLoaded false, so onPostExecute shows the
			// connection dialog.
			if (Puzzles.length > 1) {
				DatabaseHandler db = new DatabaseHandler(SplashScreen.ctx);
				int veryEasyCount = 0;
				int easyCount = 0;
				int mediumCount = 0;
				int mediumPlusCount = 0;
				int hardCount = 0;
				int veryHardCount = 0;
				boolean isFree;

				// random puzzles order
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < Puzzles.length; i++)
					list.add(i);
				// Shuffled indices are split into solved and unsolved lists in shuffled order,
				// then joined with solved ones first, and a puzzle's place in that order becomes
				// its number i + 1.
				Collections.shuffle(list);
				ArrayList<Integer> listSolved = new ArrayList<Integer>();
				ArrayList<Integer> listUnsolved = new ArrayList<Integer>();
				for (int i = 0; i < Puzzles.length; i++) {
					if (Puzzles[list.get(i)].Solved == 1) {
						listSolved.add(list.get(i));
					} else {
						listUnsolved.add(list.get(i));

					}
				}
				ArrayList<Integer> solvedFirst = new ArrayList<Integer>(listSolved);
				solvedFirst.addAll(listUnsolved);

				for (int i = 0; i < Puzzles.length; i++) {

					int buyed = 1;
					isFree = true;
					// Only puzzles of dimension 8 are limited: in this order the first 4 Very
					// easy, 3 Easy, 2 Medium and 1 each of Medium plus, Hard and Very hard stay
					// free. Later ones get isFree false and buyed 0 unless already solved. For
					// example, the fifth Very easy puzzle makes veryEasyCount 5 > 4, so it is not
					// free, and its buyed stays 1 only if Solved is 1. Because solved puzzles come
					// first, they take the free places first.
					if (Puzzles[solvedFirst.get(i)].Dim == 8) {
						if (Puzzles[solvedFirst.get(i)].Difficulty
								.equals("Very easy")) {

							veryEasyCount++;
							if (veryEasyCount > 4) {
								isFree = false;
								if (Puzzles[solvedFirst.get(i)].Solved == 0)
									buyed = 0;
							}

						}
						if (Puzzles[solvedFirst.get(i)].Difficulty.equals("Easy")) {
							easyCount++;
							if (easyCount > 3) {
								if (Puzzles[solvedFirst.get(i)].Solved == 0)
									buyed = 0;
								isFree = false;
							}
						}
						if (Puzzles[solvedFirst.get(i)].Difficulty.equals("Medium")) {
							mediumCount++;
							if (mediumCount > 2) {
								if (Puzzles[solvedFirst.get(i)].Solved == 0)
									buyed = 0;
								isFree = false;
							}

						}
						if (Puzzles[solvedFirst.get(i)].Difficulty
								.equals("Medium plus")) {
							mediumPlusCount++;
							if (mediumPlusCount > 1) {
								if (Puzzles[solvedFirst.get(i)].Solved == 0)
									buyed = 0;
								isFree = false;
							}

						}
						if (Puzzles[solvedFirst.get(i)].Difficulty.equals("Hard")) {
							hardCount++;
							if (hardCount > 1) {
								if (Puzzles[solvedFirst.get(i)].Solved == 0)
									buyed = 0;
								isFree = false;
							}

						}
						if (Puzzles[solvedFirst.get(i)].Difficulty
								.equals("Very hard")) {
							veryHardCount++;
							if (veryHardCount > 1) {
								if (Puzzles[solvedFirst.get(i)].Solved == 0)
									buyed = 0;
								isFree = false;
							}

						}
					}
					Puzzle puz = new Puzzle(i + 1,
							Puzzles[solvedFirst.get(i)].PuzzleID,
							Puzzles[solvedFirst.get(i)].Difficulty,
							Puzzles[solvedFirst.get(i)].CorrectFlag,
							Puzzles[solvedFirst.get(i)].FirstFlag, 0, -1L, "",
							Puzzles[solvedFirst.get(i)].Dim, buyed, "0000000", 0L,
							isFree);

					// add puzzle to database
					db.addPuzzle(puz);

				}

				db.close();
				// Set only after every puzzle is written and the database closed; onPostExecute
				// chooses its path from this flag.
				puzzlesLoaded = true;

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(Void result) {

			if (puzzlesLoaded) {

				StartMainActivity();

			} else {
				ShowInternetProblem();

			}
		}

	}

}
