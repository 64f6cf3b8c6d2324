/*
 * Runs the puzzle screen. onCreate reads the puzzle number and flags from the launching intent,
 * binds layout views into static fields of MyTableView, turns on help flags from the puzzle's
 * helps string, starts a background fetch of mean and best solve times, and starts puzzle music
 * when sound is on. Button handlers change the shared MyTableView statics (refresh, undo, redo,
 * save, reveal answer, sound) and then invalidate the table view so it redraws. Giving up or
 * revealing the answer marks the puzzle solved, stores a rejected Solve, sends unregistered solves
 * to a web service, and runs a one-second-per-step progress countdown that starts
 * FightAnimActivity and finishes. onResume takes a screen wake lock that onPause releases, and
 * onStop saves the puzzle until returnBack clears puzzleMustStop.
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
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tomerrosenfeld.customanalogclockview.CustomAnalogClock;

import java.util.GregorianCalendar;

/**
 * The activity is registered as a DialogInterface.OnClickListener, but its onClick below is empty;
 * every dialog here wires its own button listeners instead.
 */
public	class PuzzleActivity extends AppCompatActivity implements DialogInterface.OnClickListener{
	/**
	 * Set in onCreate and used only by onKeyDown to move the music stream volume.
	 */
	private AudioManager audio;
	/**
	 * A new lock is created and acquired in every onResume and released in onPause, so each
	 * resume/pause pair works on its own lock object.
	 */
	PowerManager.WakeLock wakeLock;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private ListView mDrawerList;
	/**
	 * Set in onCreate; onBackPressed and onDrawer open and close its right-hand drawer.
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * Opened in onCreate; the two give-up flows use it to mark the puzzle solved and to store the
	 * rejected Solve.
	 */
	DatabaseHandler db;
	/**
	 * Taken from the "Private" intent extra in onCreate.
	 */
	public boolean isPrivate = false;
	public int scores;
	/**
	 * The MyTableView from the layout. Handlers change static state on MyTableView and then call
	 * invalidate on this view so the new state is drawn; onResume looks it up again.
	 */
	View tableView;
	/**
	 * One preferences file holds the CurrentPuzzle, scores, sound and Password keys written by
	 * this class.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Set by the give-up flows: true when the puzzle had not been solved before, false otherwise,
	 * and passed on as the "firstTime" extra when setProgressValue starts FightAnimActivity.
	 */
	boolean firstTime;
	/**
	 * The activity itself, kept final so anonymous listeners and the countdown thread can reach
	 * it.
	 */
	final Context ctx = this;
	String prePage = "";
	/**
	 * Plays the click sound at the start of most button handlers; it is built when the field is
	 * initialised, before onCreate runs.
	 */
	SoundClass soundClass = new SoundClass(this);
	View.OnTouchListener gestureListener;
	/**
	 * While true, onStop writes the puzzle to the database. returnBack sets it to false. Because
	 * it is static, the value outlives this instance and carries over to later instances in the
	 * same process, and nothing in this class sets it back to true.
	 */
	static boolean puzzleMustStop = true;

	/**
	 * Maps a difficulty label to a multiplier from 1 to 6, used as n*4 minutes in the give-up
	 * penalty. For example "Medium" gives 3, so 12 minutes, or 720000 ms, is recorded. Matching is
	 * exact and case-sensitive. A null label throws at the first equals call.
	 */
	public static int getPuzzleValue(String difficulty){
		// Any label not listed below keeps this default of 1, the same value as the two easiest
		// labels.
		int n = 1;
		if(difficulty.equals("Ultra easy"))
			n = 1;
		if(difficulty.equals("Very easy"))
			n = 1;
		if(difficulty.equals("Easy"))
			n = 2;
		if(difficulty.equals("Medium"))
			n = 3;
		if(difficulty.equals("Medium plus"))
			n = 4;
		if(difficulty.equals("Hard"))
			n = 5;
		if(difficulty.equals("Very hard"))
			n = 6;
		return n;
	}

	/**
	 * Turns Latin digits in a number or string into Persian digit characters for display in the
	 * warning texts.
	 */
	public static class FormatHelper{
		/**
		 * Indexed by digit value, so entry 0 is the Persian zero and entry 9 the Persian nine.
		 */
		private String []	persianNumbers = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};

		/**
		 * Goes through String.valueOf, so a minus sign stays as it is: -12 becomes "-" followed by
		 * the Persian 1 and 2.
		 */
		public String	toPersianNumber(int _number){
			String s = String.valueOf(_number);
			return	toPersianNumber(s);
		}
		/**
		 * Builds the result one character at a time. An ASCII digit is swapped for its Persian
		 * form, the Arabic decimal separator becomes the Arabic comma, and every other character
		 * is copied unchanged. For example "12" yields the Persian characters for 1 and 2. A null
		 * argument throws on isEmpty.
		 */
		public String	toPersianNumber(String s){
			String out ="";
			if ( s.isEmpty())
				out = "";
			else{
				int length = s.length();
				for (int i = 0; i < length; i++){
					char c = s.charAt(i);         
					if ('0' <= c && c <= '9'){
						String number = String.valueOf(c);
						// The character was just checked to lie between '0' and '9', so the parsed
						// value is always a valid index into the 10-entry array.
						int num = Integer.parseInt(number);
						out += persianNumbers[num];
					}else if (c == '٫') 
						out += '،';
					else 
						out += c; 
				} 
			}
			return out;
		}
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
	}

	/**
	 * Clears tablePaused so that the next instance's onResume takes the plain redraw branch and
	 * does not set firstTime.
	 */
	@Override
	protected void onDestroy() {
		MyTableView.tablePaused = false;
		super.onDestroy();
	}

	/**
	 * Handles the back key on release and consumes it. onKeyDown below returns false for back
	 * without calling super, so this is where back is acted on.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Back is handled in this order: close the open drawer, else pop the tools fragment, else
	 * leave through returnBack if the answer is already shown, else hide the topButtons4 panel if
	 * it is visible, else show the give-up dialog.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT | Gravity.END)) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT | Gravity.END);
		} else {
			// One back-stack entry is popped here, even if the tools were opened twice. With none,
			// handling falls through to the branches below.
			if (getSupportFragmentManager().getBackStackEntryCount() >= 1){
				getSupportFragmentManager().popBackStack();
				// Redraws the table once the tools fragment has been popped off the screen.
				tableView.invalidate();
			}else{
				Log.d("coord","findViewById(R.id.topButtons4).VISIBLE="+(findViewById(R.id.topButtons4).getVisibility()));
				// Once the answer has been revealed, back leaves through returnBack with no
				// confirmation dialog.
				if (MyTableView.showCorrect){
					returnBack();
				}else{
					// onClockClick shows this panel, so a back press first hides it before any
					// give-up question is asked.
					if ((findViewById(R.id.topButtons4).getVisibility()) == View.VISIBLE){
						findViewById(R.id.topButtons4).setVisibility(View.INVISIBLE);
					}else{
						Log.d("coord","PuzzleActivity::Im here");
						// The give-up dialog. The close icon and the continue button only dismiss
						// it. The rules button opens HelpActivityA. The help button opens
						// ToolsFragment. The yes button runs the reject flow. Touches outside the
						// dialog do not close it.
						final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.setContentView(R.layout.cancel_alert_dialog);
						dialog.setCanceledOnTouchOutside(false);
						TextView welcomeText1 = (TextView) dialog.findViewById(R.id.welcomeText1);
						Button dialogReadyButton = (Button) dialog.findViewById(R.id.readyButton);
						Button dialogReadRulesButton = (Button) dialog.findViewById(R.id.readRulesButton);
						Button dialogNotNowButton = (Button) dialog.findViewById(R.id.notNowButton);
						Button dialogYesBuyButton = (Button) dialog.findViewById(R.id.yesBuyButton);
						ImageView dialogButton = (ImageView) dialog.findViewById(R.id.closeWelcome);
						dialogButton.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialogReadRulesButton.setTypeface(MyTableView.typeAatB_Mahsa);
						dialogReadRulesButton.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent	myIntent = new Intent(getBaseContext(),HelpActivityA.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
								myIntent.putExtra("helpNumber",2);	//You can also put more values using myIntent
								startActivity(myIntent);
							}
						});
						dialogReadyButton.setVisibility(View.VISIBLE);
						dialogReadyButton.setTypeface(MyTableView.typeAatB_Mahsa);
						dialogReadyButton.setText("از کمک‌ها استفاده می‌کنم");
						dialogReadyButton.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ToolsFragment toolsFragment = new ToolsFragment();
								// Added to the back stack, so the next back press pops it through
								// the fragment branch above.
								getSupportFragmentManager().beginTransaction().replace(R.id.puzzle_frag_place,toolsFragment).addToBackStack(null).commit();
								dialog.dismiss();
							}
						});
						dialogNotNowButton.setText("ادامه خواهم داد");
						dialogNotNowButton.setTypeface(MyTableView.typeAatB_Mahsa);
						dialogNotNowButton.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialogYesBuyButton.setText("نمایش ادوات دشمن");
						dialogYesBuyButton.setTypeface(MyTableView.typeAatB_Mahsa);
						// Read once, when the dialog is built, so the penalty uses the difficulty
						// in force at that moment.
						final int n = getPuzzleValue(MyTableView.tableDifficulty);
						dialogYesBuyButton.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// On a first attempt the stored solve time is raised to at least
								// n*4 minutes. For example, with "Hard" n is 5 and the floor is
								// 1200000 ms: a time of 300000 becomes 1200000, while 1500000
								// stays as it is. A puzzle that was already solved keeps its time
								// and firstTime becomes false.
								if (MyTableView.puz.get_solved() == 0){
									if (MyTableView.puz.get_solveTime() < n*4*60*1000){
										MyTableView.puz.set_solveTime(n*4*60*1000);
									}
									MyTableView.tableMustSaved = false;
									firstTime = true;
								}else
									firstTime = false;
								// solved is set directly before updatePuzzle, so a puzzle the
								// player gave up on is stored as solved.
								MyTableView.puz.solved = 1;
								db.updatePuzzle(MyTableView.puz); 
								// The current Solve record gets the end time now, the fixed
								// penalty n*4 minutes as its solve time whatever the puzzle's own
								// time is, the reject status and the current score.
								Solve	solve = db.getSolve();
								GregorianCalendar gc = new GregorianCalendar();
								solve.setEndTime(gc.getTimeInMillis());
								solve.setSolveTime(n*4*60*1000);
								solve.setSolveStatus(Solve.STATUS_REJECT);
								solve.setPostScore(MyTableView.scores);
								db.updateSolve(solve);
								// Each unregistered solve becomes a parenthesised group of 13
								// comma-separated fields, and the groups are joined with no
								// separator, as in "(a,...)(b,...)". An empty array sends an empty
								// string.
								Solve[] solves = db.GetUnregisteredSolves();
								String solvedPuzzles = "";
								for(Solve s: solves){
									solvedPuzzles = solvedPuzzles + "("+s.getPuzzleID() + ","+s.getSolveStatus()+","+s.getHelps() + ","+s.getStartTime()+","+s.getEndTime()+","+s.getSolveTime()+","+s.getStatus()+","+s.getScore()+","+s.getPreScore()+","+s.getPostScore()+","+s.getPreCredit()+","+s.getPostCredit()+","+s.getBeforeMissions()+")";
								}
								AsyncCallWS task=new AsyncCallWS(MainActivity.IP_Address,MainActivity.UserName,solvedPuzzles,MyTableView.scores,ctx,false,MyTableView.puz.getPuzzleID(),MyTableView.puz.get_solveTime());
							    task.execute();
								SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
							    SharedPreferences.Editor editor = settings.edit();
							    // Empties the CurrentPuzzle preference; returnBack does the same.
							    editor.putString("CurrentPuzzle", "");
							    editor.commit();
							    // With showCorrect set, onTools, onRefresh and onShowCorrect do
							    // nothing, and back goes straight to returnBack.
							    MyTableView.showCorrect = true;
							    MyTableView.showCorrectAndExit = true;
							    MyTableView.tableMustSaved=true;
							    // Stops the clock, shows the progress panel and starts the
							    // countdown, which ends by opening FightAnimActivity and finishing
							    // this activity.
							    MyTableView.customAnalogClock.setAutoUpdate(false);
								MyTableView.progressView.setVisibility(View.VISIBLE);
								MyTableView.congCapitan.setVisibility(View.INVISIBLE);
								setProgressValue(0);
								tableView.invalidate();
								dialog.dismiss();
							}
						});
						welcomeText1.setTypeface(MyTableView.typeAatB_Mahsa);
						FormatHelper formatHelper= new FormatHelper();
						String	warnText="";
						// Only a first attempt gets the red warning, built as HTML with the n*4
						// minutes in Persian digits ("Medium" shows twelve), the return sound and
						// the taller dialog height.
						if (MyTableView.puz.get_solved() == 0){
							new SoundClass(ctx).onReturnFirstSound();
							warnText = "<font color=#cc0029> اخطار!</font><br>انصراف دادن، باعث می‌شود هیچ امتیازی از این ماموریت نگیرید!<br> زمان این ماموریت هم<font color=#cc0029> "+formatHelper.toPersianNumber(n*4) + "</font> دقیقه در سوابق‌تان ثبت خواهدشد!<br><br>اگر انجام این ماموریت برای شما دشوار است، از کلید «کمک» استفاده کنید.<br>اگر قوانین و ترفندها را نمی دانید از منوی سمت راست صفحه استفاده کنید!";
	
							welcomeText1.setText(Html.fromHtml(warnText));
							dialog.getWindow().setLayout(MainActivity.dialogWidth, (int)getResources().getDimension(R.dimen.dialogRejectHeight1));
						}else{
							// An already solved puzzle gets a one-line question and the shorter
							// dialog height.
							welcomeText1.setText("از این ماموریت تمرینی انصراف می‌دهید؟");
							dialog.getWindow().setLayout(MainActivity.dialogWidth, (int)getResources().getDimension(R.dimen.dialogRejectHeight2));
						}
						dialog.show();
	
					}
				}
			}
		}
	}

	/**
	 * Shows the topButtons4 panel; the next back press hides it again.
	 */
	public void onClockClick(View view){
		findViewById(R.id.topButtons4).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides whatever view was clicked.
	 */
	public void onTimeClick(View view){
		view.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Plays the click sound and shows a toast; printing itself is not done here.
	 */
	public void onPrint(View view){
		soundClass.onEachButtonSound();
		Toast.makeText(ctx, "به زودی با زدن این کلید می‌توانید، ماموریت را روی کاغذ چاپ کنید", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Stops the puzzle music, clears CurrentPuzzle and resumes background music if sound is on. It
	 * does not finish the activity.
	 */
	public void returnBack(){
		stopService(new Intent("ir.syvavik.navyab.action.STOP_PUZZLE").setClass(this, MusicServicePuzzle.class));
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("CurrentPuzzle", "");
	    editor.commit();
		if(MyTableView.sound==true){
			Intent startServiceback = new Intent(this, MusicServiceBack.class);
			startServiceback.setAction("ir.syvavik.navyab.action.RESUME_BACK");
			startService(startServiceback);
		}
	    // Clearing this makes onStop skip saving the puzzle from now on.
	    puzzleMustStop=false;
		// With max at -1, or whatever value it is clamped to, no progress of zero or more is below
		// it, so a running setProgressValue chain takes its launch branch at its next tick.
		MyTableView.simpleProgressBar.setMax(-1);
	}
	
	/**
	 * Plays the click sound, then follows the same path as the back key.
	 */
	public void onBackward(View view){
		soundClass.onEachButtonSound();
		onBackPressed();
	}


	/**
	 * Shows the player's difficulty and solve time. Every way of dismissing the dialog runs the
	 * dismiss listener, which stops the solved music and calls returnBack. The solved music is
	 * started after show.
	 */
	public	void AlertSecondCorrectAnswer(Puzzle puz,final long solveTime){
		final Dialog dialog = new Dialog(ctx,R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.my_alert_dialog);
		dialog.setCanceledOnTouchOutside(false);
		TextView welcomeText1 = (TextView) dialog.findViewById(R.id.welcomeText1);
		Button dialogReadyButton = (Button) dialog.findViewById(R.id.readyButton);
		Button dialogNotNowButton = (Button) dialog.findViewById(R.id.notNowButton);
		Button dialogYesBuyButton = (Button) dialog.findViewById(R.id.yesBuyButton);
		ImageView dialogButton = (ImageView) dialog.findViewById(R.id.closeWelcome);
		dialogButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The ready button is hidden, so only the two text buttons and the close icon remain.
		dialogReadyButton.setVisibility(View.GONE);
		dialogNotNowButton.setText("کارنامه ناویابی من چه شکلیه الآن");
		dialogNotNowButton.setTypeface(MyTableView.typeAatB_Mahsa);
		dialogNotNowButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialogYesBuyButton.setText("فعلا کارنامه لازم ندارم");
		dialogYesBuyButton.setTypeface(MyTableView.typeAatB_Mahsa);
		dialogYesBuyButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopService(new Intent("ir.syvavik.navyab.action.STOP_SOLVED").setClass(ctx, MusicServiceSolved.class));
				returnBack();
			}
		});
		welcomeText1.setTypeface(MyTableView.typeDNaskh);
		// Sec2HMS formats solveTime, and ChangeDiff formats the difficulty label.
		String	commentString = "درجه سختی ناویابی که حل کردی: " + MyTableView.ChangeDiff(MyTableView.tableDifficulty) + "\r\n" +
								"زمانی که برای این ناویاب صرف کردی: " + MyTableView.Sec2HMS(solveTime) + " \r\n" +
								"میانگین زمان بقیه ی کاربران برای این ناویاب:؟؟؟";
		dialog.getWindow().setLayout(MainActivity.dialogWidth, (int)getResources().getDimension(R.dimen.dialogShowResultHeight));
		welcomeText1.setText(commentString);
		welcomeText1.setTypeface(MyTableView.typeAatB_Mahsa);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog){
				stopService(new Intent("ir.syvavik.navyab.action.STOP_SOLVED").setClass(ctx, MusicServiceSolved.class));
				returnBack();
			}
		});
		dialog.show();
	    Intent startServiceSolved = new Intent(this, MusicServiceSolved.class);
	    startServiceSolved.setAction("ir.syvavik.navyab.action.START_BACK");
	    startService(startServiceSolved);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * While puzzleMustStop is true, writes the current puzzle through a fresh handler and clears
	 * tableMustSaved. This runs after super.onStop.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (puzzleMustStop){
			DatabaseHandler db = new DatabaseHandler(ctx);
			db.updatePuzzle(MyTableView.puz);
			MyTableView.tableMustSaved = false;
		}
	}

	/**
	 * Sends PAUSE_PUZZLE whether or not sound is on, redraws the table and releases the lock that
	 * onResume acquired.
	 */
	@Override
	protected void onPause() {
		Intent startServicePuzzle = new Intent(this, MusicServicePuzzle.class);
		startServicePuzzle.setAction("ir.syvavik.navyab.action.PAUSE_PUZZLE");
		startService(startServicePuzzle);
		tableView.invalidate();
		wakeLock.release();
		super.onPause();
	}
	
	/**
	 * Needs intent extras: getExtras must not be null. A missing puzzleNumber, Private or isSolved
	 * reads as 0 or false, and a missing prePage reads as null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Keeps the screen on for as long as this window is shown, in addition to the wake lock
	    // taken in onResume.
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle bundle = getIntent().getExtras();
		MyTableView.puzzleNumber = bundle.getInt("puzzleNumber");	//Extracting the stored data from the Intent
	    isPrivate = bundle.getBoolean("Private");
	    boolean isSolved = bundle.getBoolean("isSolved");
	    prePage = bundle.getString("prePage");

		setContentView(R.layout.puzzle_activity);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The drawer width scales 700 px by screen height over backImageHeight. For example, a
		// screen half as tall as backImageHeight gives a drawer 350 px wide.
		float scaleFactor = 	(float) displayMetrics.heightPixels/ MyTableView.backImageHeight;
		mDrawerList.getLayoutParams().width = (int)(700.0F*scaleFactor);

	    new BuildDrawer(ctx,false,mDrawerLayout,mDrawerList);

	    // The drawer is opened and then closed at once, so the screen starts with it closed.
	    mDrawerLayout.openDrawer(Gravity.RIGHT);
	    mDrawerLayout.closeDrawer(mDrawerList);

		db = new DatabaseHandler(ctx);
		// These statics now point at this activity's views so that MyTableView and the reject flow
		// can reach them.
		MyTableView.progressView = findViewById(R.id.topButtons5);
		MyTableView.congCapitan = (TextView) findViewById(R.id.congCapitan);
		MyTableView.congCapitan.setTypeface(MyTableView.typeAatB_Mahsa);
	    MyTableView.simpleProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	    // Fifteen steps: setProgressValue(0) sleeps once at each of progress 0 to 15, so
	    // FightAnimActivity starts about 16 seconds later.
	    MyTableView.simpleProgressBar.setMax(15);
		MyTableView.customAnalogClock = (CustomAnalogClock) findViewById(R.id.analog_clock);
		MyTableView.customAnalogClock.setAutoUpdate(true);
	    MyTableView.lampSaye = (ImageView) findViewById(R.id.lampSaye);
	    ((TextView)findViewById(R.id.TimeLabel)).setTypeface(MyTableView.typeAatB_Mahsa);
	    ((TextView)findViewById(R.id.PreTimeLabel)).setTypeface(MyTableView.typeAatB_Mahsa);
	    ((TextView)findViewById(R.id.MeanTimeLabel)).setTypeface(MyTableView.typeAatB_Mahsa);
	    ((TextView)findViewById(R.id.BestTimeLabel)).setTypeface(MyTableView.typeAatB_Mahsa);
	    // The isSolved extra picks which stage image is shown.
	    if (isSolved == false)
	    	((ImageView)findViewById(R.id.imageSolveStage)).setImageResource(R.drawable.sabt_nakhost);
	    else
	    	((ImageView)findViewById(R.id.imageSolveStage)).setImageResource(R.drawable.bedoon_e_sabt_tamrini);
		
	    // Each touch event on the time text, whether down, move or up, shows the popup at the
	    // touch point and posts another dismiss 5000 ms later. Returning false lets the view
	    // handle the touch as well.
	    final QuickAction2 mQuickAction = new QuickAction2(this,"اولین باری که این معما را دیدی در این زمان حلش کردی");

	    findViewById(R.id.yourTimeText).setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	mQuickAction.show(v, event.getX(), event.getY());
	        	mQuickAction.setAnimStyle(3);
	        	final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() { 
                    	mQuickAction.dismiss();
                    }
                }, 5000);
                return false;
	        }
	    });

	    final QuickAction2 mQActionBest = new QuickAction2(this,"کمترین زمانی که برای حل این معما ثبت شده اینه");

	    findViewById(R.id.bestTimeText).setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	mQActionBest.show(v, event.getX(), event.getY());
	        	mQActionBest.setAnimStyle(3);
	        	final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() { 
                    	mQActionBest.dismiss();
                    }
                }, 5000);
                return false;
	        }
	    });

	    tableView = findViewById(R.id.tableView);
	    // Resets the shared times so values from an earlier puzzle are not shown before the fetch
	    // returns. MyTableView.puz must already be set when this activity starts.
	    MyTableView.meanTime = 0;MyTableView.bestTime = 0;MyTableView.bestUser = "";
	    AsyncCallGetMeanTimeWS	task = new AsyncCallGetMeanTimeWS(MyTableView.puz.getPuzzleID(),this);
	    task.execute();

	    MyTableView.textMean = (CustomTextView) findViewById(R.id.meanTimeText);
	    MyTableView.textYour = (CustomTextView) findViewById(R.id.yourTimeText);
	    MyTableView.textBest = (CustomTextView) findViewById(R.id.bestTimeText);

		// On a first show, firstTime is set and a redraw is requested.
		if(MyTableView.firstShow==true){
			MyTableView.firstTime = true;
			tableView.invalidate();
		}
	    
	    if (MyTableView.sound == true)
	    	((ImageView)findViewById(R.id.mute)).setImageResource(R.drawable.seda_baz);
	    else
	    	((ImageView)findViewById(R.id.mute)).setImageResource(R.drawable.seda_ghat);
	    
	    // The first six characters of the helps string are one flag each, so the string must be at
	    // least six characters long or substring throws. A '1' switches the matching static on;
	    // nothing here switches any off, as MyTableView has already set every flag from this string.
	    StringBuffer	helpStr = new StringBuffer(MyTableView.puz.getHelps());
	    if(helpStr.substring(0, 1).equals("1"))
	    	MyTableView.showShipConflict = true;
	    if(helpStr.substring(1, 2).equals("1"))
	    	MyTableView.showShipError = true;
	    if(helpStr.substring(2, 3).equals("1"))
	    	MyTableView.autoCompleteRC = true;
	    // The fourth flag turns on three related statics together.
	    if(helpStr.substring(3, 4).equals("1")){
	    	MyTableView.autoSurround = true;
	    	MyTableView.setAutoSurround = true;
			MyTableView.markAutoPoint = true;
		}
	    if(helpStr.substring(4, 5).equals("1"))
	    	MyTableView.shipCountError = true;
	    if(helpStr.substring(5, 6).equals("1"))
	    	MyTableView.showRcError = true;

	    audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    // Puzzle music starts only when sound is on; onResume then sends RESUME_PUZZLE.
	    if(MyTableView.sound==true){
	    	Intent startServicePuzzle = new Intent(this, MusicServicePuzzle.class);
	    	startServicePuzzle.setAction("ir.syvavik.navyab.action.START_PUZZLE");
	    	startService(startServicePuzzle);
	    }
	}
		
	/**
	 * Fetches the mean and best solve times for one puzzle off the UI thread. The pre, progress
	 * and post callbacks are empty.
	 */
	private class AsyncCallGetMeanTimeWS extends AsyncTask<String, Void, Void>{
		String puzzleID;
		Activity activity;

		public AsyncCallGetMeanTimeWS(String puzzleID, Activity activity) {
			super();
			this.puzzleID = puzzleID;
			this.activity = activity;
		}

		@Override
	    protected void onPreExecute() {
	    }
		@Override
	    protected Void doInBackground(String... params) {
			// Runs on the background thread and writes the three MyTableView statics directly from
			// there.
			WebService.PuzzleTimes puzzleTimes = WebService.invokeGetMeanTimeWS(puzzleID, "GetMeanSolveTimeSql", PuzzleActivity.this);
			MyTableView.meanTime = puzzleTimes.MeanTime;
			MyTableView.bestTime = puzzleTimes.BestTime;
			MyTableView.bestUser = puzzleTimes.BestUser;
			// postInvalidate is used because invalidate must be called on the UI thread.
			tableView.postInvalidate();
	        return null;
	    }
	    @Override
	    protected void onProgressUpdate(Void... values) {
	    }
	    @Override
	    protected void onPostExecute(Void result) {
	    }
	}

	/**
	 * Volume keys change the music stream volume, show the system volume UI and are consumed.
	 * Every other key returns false without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	            return true;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	            return true;
	        default:
	            return false;
	    }
	}
	/**
	 * Resumes music if sound is on and acquires a bright-screen wake lock that onPause releases.
	 * If MyTableView.intentFinish is set, it finishes instead of binding views.
	 */
	@Override
	protected void onResume(){
	    super.onResume();
	    if(MyTableView.sound==true){
		    Intent startServicePuzzle = new Intent(this, MusicServicePuzzle.class);
		    startServicePuzzle.setAction("ir.syvavik.navyab.action.RESUME_PUZZLE");
		    this.startService(startServicePuzzle);
	    }
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"PuzzleActivity");
	    wakeLock.acquire();

		if (MyTableView.intentFinish){
			finish();
		}else{
			MyTableView.textTimer = (CustomTextView) findViewById(R.id.timerText);
			MyTableView.imageLamp = (ImageView)findViewById(R.id.imageLamp);
			MyTableView.multiplyImageLamp = (MultipliedImageView) findViewById(R.id.lampSaye);
			MyTableView.imageDifficulty = (ImageView)findViewById(R.id.textDifficulty);
			MyTableView.textPuzzleNumber = (CustomTextView) findViewById(R.id.textPuzzleNumber);
			tableView = findViewById(R.id.tableView);
			// When the auto-complete help is on, rows and columns are completed again on every
			// resume.
			if (MyTableView.autoCompleteRC == true){
				((MyTableView)tableView).CompleteRC();
				((MyTableView)tableView).invalidate();
			}
			// After a pause the flag is cleared and firstTime is set in place of a plain redraw.
			if (MyTableView.tablePaused){
				MyTableView.tablePaused = false;
				MyTableView.firstTime = true;
			}else{
				tableView.invalidate();
			}
		}
	}
	/**
	 * A check costs 3 points. With 5 points the check is turned on and 2 points are saved to the
	 * preferences; with 2 points a low-score dialog is shown and nothing is spent.
	 */
	public void onCheck(View v) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if(MyTableView.scores-3>=0){
			MyTableView.showError = true;
			MyTableView.scores = MyTableView.scores-3;
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putInt("scores", MyTableView.scores);
		    editor.commit();
		}else{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle( getResources().getString(R.string.low_score_question));
			TextView text = new TextView(this);
			text.setText(getResources().getString(R.string.buy_score_question));
			alert.setView(text);
			// The empty listener means the button only closes the dialog, as AlertDialog buttons
			// dismiss by default.
			alert.setPositiveButton(getResources().getString(R.string.yes),
			      new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog,int whichButton) {
			         }
	      					});
			AlertDialog alertDialog=alert.create();
			alertDialog.show();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
			// The size is set after show, at 7/8 of the screen width and 400 px high.
			alertDialog.getWindow().setLayout(width*7/8,400);
		}
		tableView.invalidate();

	 }
	/**
	 * Refresh is offered only while the answer is hidden. The yes button resets the table through
	 * RefreshTable, and the dialog text warns that the timer is not reset.
	 */
	public void onRefresh(View v) {
		soundClass.onEachButtonSound();
		if (MyTableView.showCorrect == false){		//This means that You can use refresh Button;
			final	View myTableView = tableView;
			final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.my_alert_dialog);
			dialog.setCanceledOnTouchOutside(false);
			TextView welcomeText1 = (TextView) dialog.findViewById(R.id.welcomeText1);
			Button dialogReadyButton = (Button) dialog.findViewById(R.id.readyButton);
			Button dialogNotNowButton = (Button) dialog.findViewById(R.id.notNowButton);
			Button dialogYesBuyButton = (Button) dialog.findViewById(R.id.yesBuyButton);
			dialogReadyButton.setVisibility(View.GONE);
			dialogNotNowButton.setTypeface(MyTableView.typeAatB_Mahsa);
			dialogNotNowButton.setText("خیر ادامه می دهم");
			dialogNotNowButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialogYesBuyButton.setTypeface(MyTableView.typeAatB_Mahsa);
			dialogYesBuyButton.setText("بله موافقم");
			dialogYesBuyButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyTableView.RefreshTable();
					myTableView.invalidate();
					dialog.dismiss();
				}
			});
			welcomeText1.setTypeface(MyTableView.typeAatB_Mahsa);
			String	warnText = "واقعا می خواهید این ماموریت را از نو آغاز کنید؟\r\nتوجه داشته باشید که زمان برای شما صفر نخواهد شد و همچنان در حال از دست رفتن است.";
			welcomeText1.setText(warnText);
			dialog.getWindow().setLayout(MainActivity.dialogWidth, (int)getResources().getDimension(R.dimen.dialogAskRefreshHeight));
			dialog.show();
		}
	 }

	/**
	 * Plays the click sound, redoes one move on the shared table and redraws.
	 */
	public void onRedoOne(View v) {
		soundClass.onEachButtonSound();
		MyTableView.RedoTable();
		tableView.invalidate();
	 }
	/**
	 * Plays the click sound, undoes one move on the shared table and redraws.
	 */
	public void onUndoOne(View v) {
		soundClass.onEachButtonSound();
		MyTableView.UndoTable();
		tableView.invalidate();
	 }
	/**
	 * Plays the click sound, saves the table through MyTableView with this activity as context,
	 * and redraws.
	 */
	public void onSave(View v) {
		soundClass.onEachButtonSound();
		MyTableView.SaveTable(this);
		tableView.invalidate();
 	 }
	/**
	 * Sets the bar, then starts a new thread that sleeps one second and either calls itself with
	 * progress+1 or, once progress is no longer below max, starts FightAnimActivity with reject
	 * set and zero scores, then finishes. Each step uses its own thread.
	 */
	private void setProgressValue(final int progress) {
		MyTableView.simpleProgressBar.setProgress(progress);
	      Thread thread = new Thread(new Runnable(){
	           @Override
	           public void run() {
	               try {
	                   // If the sleep is interrupted, the stack trace is printed and the step goes
	                   // on as if the second had passed.
	                   Thread.sleep(1000);
	               } catch (InterruptedException e) {
	                   e.printStackTrace();
	               }
	               if(progress < MyTableView.simpleProgressBar.getMax()){
	            	   setProgressValue(progress+1);
	               }else{
	               	Intent rankingBeforeFight = new Intent(ctx, FightAnimActivity.class);
	               	rankingBeforeFight.putExtra("puzzleNumber", MyTableView.puz.get_id());
	               	rankingBeforeFight.putExtra("firstTime", firstTime);
	               	rankingBeforeFight.putExtra("solveTime", MyTableView.puz.get_solveTime());
	               	rankingBeforeFight.putExtra("reject", true);
	               	rankingBeforeFight.putExtra("scorePayed", 0);
	               	rankingBeforeFight.putExtra("scoreLeft", 0);
	        		ctx.startActivity(rankingBeforeFight);
	        		finish();
	               }
	           }
	      });
	      thread.start();
	}
	/**
	 * Works only while the answer is hidden. A puzzle not yet solved gets the cancel layout with
	 * the warning, the rules button and the help button. A solved puzzle gets a short question.
	 * Both use the same reject flow.
	 */
	public void onShowCorrect(View v) {
		soundClass.onEachButtonSound();
		if (MyTableView.showCorrect == false){
			final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (MyTableView.puz.solved == 0)
				dialog.setContentView(R.layout.cancel_alert_dialog);
			else
				dialog.setContentView(R.layout.my_alert_dialog);
			dialog.setCanceledOnTouchOutside(false);
			TextView welcomeText1 = (TextView) dialog.findViewById(R.id.welcomeText1);
			Button dialogReadyButton = (Button) dialog.findViewById(R.id.readyButton);
			Button dialogNotNowButton = (Button) dialog.findViewById(R.id.notNowButton);
			Button dialogYesBuyButton = (Button) dialog.findViewById(R.id.yesBuyButton);
			welcomeText1.setTypeface(MyTableView.typeAatB_Mahsa);
			dialogNotNowButton.setTypeface(MyTableView.typeAatB_Mahsa);
			dialogYesBuyButton.setTypeface(MyTableView.typeAatB_Mahsa);
			dialogReadyButton.setTypeface(MyTableView.typeAatB_Mahsa);
			dialogNotNowButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialogReadyButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToolsFragment toolsFragment = new ToolsFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.puzzle_frag_place,toolsFragment).addToBackStack(null).commit();
		    		dialog.dismiss();
				}
			});
			dialogYesBuyButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the back-press dialog, n is read when the button is pressed, not when
					// the dialog is built.
					final int n = getPuzzleValue(MyTableView.tableDifficulty);
					if (MyTableView.puz.get_solved() == 0){
						if (MyTableView.puz.get_solveTime() < n*4*60*1000){
							MyTableView.puz.set_solveTime(n*4*60*1000);
						}
						MyTableView.tableMustSaved = false;
						firstTime = true;
					}else
						firstTime = false;
					MyTableView.puz.solved = 1;
					db.updatePuzzle(MyTableView.puz); 
					Solve	solve = db.getSolve();
					GregorianCalendar gc = new GregorianCalendar();
					Log.d("coord", "gc.getTimeInMillis()=" + gc.getTimeInMillis());
					solve.setEndTime(gc.getTimeInMillis());
					solve.setSolveTime(n*4*60*1000);
					solve.setSolveStatus(Solve.STATUS_REJECT);
					solve.setPostScore(MyTableView.scores);
					db.updateSolve(solve);
					Solve[] solves = db.GetUnregisteredSolves();
					String solvedPuzzles = "";
					for(Solve s: solves){
						solvedPuzzles = solvedPuzzles + "("+s.getPuzzleID() + ","+s.getSolveStatus()+","+s.getHelps() + ","+s.getStartTime()+","+s.getEndTime()+","+s.getSolveTime()+","+s.getStatus()+","+s.getScore()+","+s.getPreScore()+","+s.getPostScore()+","+s.getPreCredit()+","+s.getPostCredit()+","+s.getBeforeMissions()+")";
					}
					AsyncCallWS task=new AsyncCallWS(MainActivity.IP_Address,MainActivity.UserName,solvedPuzzles,MyTableView.scores,ctx,false,MyTableView.puz.getPuzzleID(),MyTableView.puz.get_solveTime());
				    task.execute();
					SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
				    SharedPreferences.Editor editor = settings.edit();
				    editor.putString("CurrentPuzzle", "");
				    editor.commit();
				    MyTableView.showCorrect = true;
				    MyTableView.showCorrectAndExit = true;
				    MyTableView.tableMustSaved=true;
					MyTableView.customAnalogClock.setAutoUpdate(false);
					MyTableView.progressView.setVisibility(View.VISIBLE);
					MyTableView.congCapitan.setVisibility(View.INVISIBLE);
					setProgressValue(0);
					tableView.invalidate();
					dialog.dismiss();
				}
			});

			// The rules button is looked up and wired only in this branch, where the
			// cancel_alert_dialog layout is in use.
			if (MyTableView.puz.solved == 0){
				Button dialogReadRulesButton = (Button) dialog.findViewById(R.id.readRulesButton);
				dialogReadRulesButton.setTypeface(MyTableView.typeAatB_Mahsa);
				dialogReadRulesButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent	myIntent = new Intent(getBaseContext(),HelpActivityA.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						myIntent.putExtra("helpNumber",2);	//You can also put more values using myIntent
						startActivity(myIntent);
					}
				});
				
				new SoundClass(ctx).onReturnFirstSound();
				final int n = getPuzzleValue(MyTableView.tableDifficulty);
				FormatHelper formatHelper= new FormatHelper();
				String	warnText = "<font color=#cc0029> اخطار!</font><br>نمایش ادوات دشمن، باعث می شود هیچ امتیازی از این ماموریت نگیرید!<br> زمان این ماموریت هم<font color=#cc0029> "+formatHelper.toPersianNumber(n*4) + "</font> دقیقه در سوابق‌تان ثبت خواهدشد!<br><br>اگر انجام این ماموریت برای شما دشوار است، از کلید «کمک» استفاده کنید.<br>اگر قوانین و ترفندها را نمی دانید از منوی سمت راست صفحه استفاده کنید!";

				welcomeText1.setText(Html.fromHtml(warnText));
				dialogReadyButton.setVisibility(View.VISIBLE);
				dialogNotNowButton.setText("ادامه خواهم داد");
				dialogYesBuyButton.setText("نمایش ادوات دشمن");
				dialogReadyButton.setText("از کمک‌ها استفاده می‌کنم");
				dialog.getWindow().setLayout(MainActivity.dialogWidth, (int)getResources().getDimension(R.dimen.dialogShowCorrectHeight1));
				dialog.show();
			}else{
				welcomeText1.setText("محل استقرار ادوات دشمن نمایش داده شود؟");
				dialogReadyButton.setVisibility(View.GONE);
				dialogNotNowButton.setText("ادامه می دهم");
				dialogYesBuyButton.setText("نمایش پاسخ صحیح");
				ImageView dialogButton = (ImageView) dialog.findViewById(R.id.closeWelcome);
				dialogButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.getWindow().setLayout(MainActivity.dialogWidth, (int)getResources().getDimension(R.dimen.dialogShowCorrectHeight2));
				dialog.show();
			}
		}
	}
	/**
	 * Toggles the shared sound flag, swaps the icon, sends PAUSE_PUZZLE or RESUME_PUZZLE to the
	 * music service and saves the new flag under "sound".
	 */
	public void onSound(View v) {
		soundClass.onEachButtonSound();
		if (MyTableView.sound == true){
			MyTableView.sound = false;
			((ImageView)v).setImageResource(R.drawable.seda_ghat);
			Intent startServicePuzzle = new Intent(this, MusicServicePuzzle.class);
			startServicePuzzle.setAction("ir.syvavik.navyab.action.PAUSE_PUZZLE");
			startService(startServicePuzzle);
		}else{
			MyTableView.sound = true;
			((ImageView)v).setImageResource(R.drawable.seda_baz);
		    Intent startServicePuzzle = new Intent(PuzzleActivity.this, MusicServicePuzzle.class);
			startServicePuzzle.setAction("ir.syvavik.navyab.action.RESUME_PUZZLE");
		    PuzzleActivity.this.startService(startServicePuzzle);
		}
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
	  	editor.putBoolean("sound", MyTableView.sound);
	    editor.commit();
	}
	/**
	 * Opens the tools fragment on the back stack, only while the answer is hidden; the click sound
	 * plays only in that case.
	 */
	public void onTools(View v) {
		if (MyTableView.showCorrect == false){
			soundClass.onEachButtonSound();
			ToolsFragment fr = new ToolsFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.puzzle_frag_place, fr).addToBackStack(null).commit();
		}
	}
    /**
     * Password prompt. An empty previousPass hides the previous-password field, and askMode "ask"
     * leaves only the password field with a short label. Go saves "Password" only when the
     * previous field matches previousPass and both new entries match. Back cannot cancel it.
     */
    public void showDialog(final String previousPass,final String askMode){

		LayoutInflater layoutInflater = LayoutInflater.from(ctx);
		View promptView = layoutInflater.inflate(R.layout.password_prompt, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
		alertDialogBuilder.setView(promptView);
		final EditText userPass = (EditText) promptView.findViewById(R.id.editPassword);
		final EditText userPrevPass = (EditText) promptView.findViewById(R.id.editPrevPassword);
		final EditText userRePass = (EditText) promptView.findViewById(R.id.editRePassword);
		if (previousPass.equals("")){
			userPrevPass.setVisibility(View.GONE);
			promptView.findViewById(R.id.textView1).setVisibility(View.GONE);
		}

		if (askMode.equals("ask")){
			userPrevPass.setVisibility(View.GONE);
			userRePass.setVisibility(View.GONE);
			promptView.findViewById(R.id.textView1).setVisibility(View.GONE);
			promptView.findViewById(R.id.textView3).setVisibility(View.GONE);
			((TextView) promptView.findViewById(R.id.textView2)).setText("پسورد :");
		}

		alertDialogBuilder.setCancelable(false).setNegativeButton("Go", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	String user_text = userPass.getText().toString();
		    	String user_retext = userRePass.getText().toString();
		    	String user_prevtext = userPrevPass.getText().toString();
		    	
		    	if (user_prevtext.equals(previousPass) && (user_text.equals(user_retext) ) ){
				    SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				    SharedPreferences.Editor editor = settings.edit();
				    editor.putString("Password", user_text);
				    editor.commit();
		    	}
		    }
		  }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		      	dialog.cancel();
		    }
		  });

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		
    }
	
	/**
	 * Opens the right-hand drawer; onBackPressed closes it again.
	 */
	public void onDrawer(View v) {
		mDrawerLayout.openDrawer(Gravity.RIGHT);
	 }
	public void onScore(View v) {
	 }

	/**
	 * Required by the DialogInterface.OnClickListener interface the class implements; it does
	 * nothing.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}


}
