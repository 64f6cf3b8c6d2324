/*
 * Shows a banner for the puzzle whose id is stored under "CurrentPuzzle" in shared preferences,
 * and hides itself when no id is stored. On construction it loads that puzzle from the database
 * and compares the hours since its start time with the limit for its difficulty. An unsolved
 * puzzle past the limit is closed out as rejected, the user is told in a dialog, and the
 * unregistered results are sent to the server. Otherwise a Timer refreshes the elapsed-time text
 * every second on the main thread. Tapping the banner image opens the puzzle, asking first for the
 * stored password when one is set.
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
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class CurrentPuzzleView extends LinearLayout {
	
	/**
	 * Preferences file shared with the rest of the app; the keys read from it here are
	 * "CurrentPuzzle" and "Password".
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	
	public CurrentPuzzleView(Context context, AttributeSet attrs) {
		 super(context, attrs);
	    if (!isInEditMode()) {
	    	  // Inflation happens before any findViewById below and before onFinishInflate, whose
	    	  // click listener depends on R.id.imageCurrent from this layout.
	    	  LayoutInflater.from(context).inflate(R.layout.current_puzzle, this);
	    	   
	    	   ctx = context;   
	    	   db = new DatabaseHandler(context);
	    	   SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		        currentPuzzle = settings.getString("CurrentPuzzle", "");
		        // An empty stored id means there is nothing to resume, so the banner collapses and
		        // no timer is started.
		        if (currentPuzzle.equals(""))
		        { //there is no unsolved puzzle;
		        	this.setVisibility(View.GONE);
		        }
		        
		        else
		        { //There is an unsolved puzzle
		        	textTimer = (TextView) findViewById(R.id.timer_Text);
		    		
		    		TextView textPuzzleID =((TextView) findViewById(R.id.puzzleID_Text)); 
		    		textPuzzleID.setText("ماموریت \r\n" + formatHelper.toPersianNumber(currentPuzzle));
		    		textPuzzleID.setTypeface(MyTableView.typeAatB_Mahsa);
		    		Puzzle puz = db.findPuzzle(currentPuzzle);
		    		// The start time is in epoch milliseconds, so subtracting it from the current
		    		// calendar time gives the elapsed milliseconds that both the expiry check and
		    		// the timer use.
		    		startTime = puz.getStartTime();
		    		
		    		GregorianCalendar gc = new GregorianCalendar();
		    		timeInMilliseconds = gc.getTimeInMillis() - startTime;
		        	// n is the allowed number of hours for this difficulty; it is used both as the
		        	// expiry threshold and as the solve time recorded on expiry.
		        	int n = PuzzleActivity.getPuzzleValue(puz.get_difficulty());
		        	
		    		// Both operands of the non-short-circuit & are always evaluated; the branch
		    		// runs only when the fractional hours exceed n and the puzzle is still
		    		// unsolved, e.g. 25.5 hours against n = 24.
		    		if (Sec2Hour(timeInMilliseconds)>n & puz.get_solved()==0){ // puzzle is expired	    			
		    	    	
		    			this.setVisibility(View.GONE);

			    		// The shared alert layout is reused here: only the "not now" button stays
			    		// visible, relabelled as an acknowledgement, and the close image is
			    		// hidden.
			    		final Dialog dialogExit=new Dialog(ctx,R.style.FullHeightDialog);
				    	dialogExit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		   
				    	dialogExit.setContentView(R.layout.my_alert_dialog);
				    	dialogExit.setCanceledOnTouchOutside(false);
				    	
				    	dialogExit.setOnKeyListener(new Dialog.OnKeyListener() {
				    		
				    	        @Override
				    	        public boolean onKey(DialogInterface arg0, int keyCode,
				    	                KeyEvent event) {					    	        	
				    	            // Returning true for every key stops the dialog's default key
				    	            // handling; back is the only key that closes it.
				    	            if (keyCode == KeyEvent.KEYCODE_BACK ) //dismiss on back button, consume all other keys
				    	            {dialogExit.dismiss();} 
				    	            return true;
				    	        }
				    	    });	    	    	
				    	
				    	TextView welcomeText1=((TextView) dialogExit.findViewById(R.id.welcomeText1)); 
				    	Button dialogReadyButton=(Button) dialogExit.findViewById(R.id.readyButton);
				    	Button dialogNotNowButton=(Button) dialogExit.findViewById(R.id.notNowButton);
				    	Button dialogYesBuyButton=(Button) dialogExit.findViewById(R.id.yesBuyButton); 
				    	ImageView dialogButton = (ImageView) dialogExit.findViewById(R.id.closeWelcome); 
				   
				    	Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay(); 
				    	
				    	// The width comes from MainActivity's static dialogWidth and the height is
				    	// 35% of the display height, e.g. 560 px on a 1600 px screen.
				    	dialogExit.getWindow().setLayout(MainActivity.dialogWidth, (int)(0.35*display.getHeight()));
				    	welcomeText1.setTypeface(MyTableView.typeAatB_Mahsa);
				    	
		    			welcomeText1.setText("شما بیشتر از " + n +" ساعته که معمای شماره " + currentPuzzle + " را حل نکرده رها کردی! این معما متوقف شد و زمان " + n + " ساعت برای شما در اون ثبت شد");	

		    			dialogReadyButton.setVisibility(View.GONE);
                        dialogNotNowButton.setVisibility(View.VISIBLE);
		    			dialogYesBuyButton.setVisibility(View.GONE);
		    			dialogButton.setVisibility(View.GONE);
						dialogNotNowButton.setText("خب");
						dialogNotNowButton.setTypeface(MyTableView.typeAatB_Mahsa);
						
				    	dialogNotNowButton.setOnClickListener(new View.OnClickListener() {
				    		
				    	        @Override
				    	        public void onClick(View arg0) {
				    	        	dialogExit.dismiss();
				    	        }
				    	    });
				    	
				    	dialogExit.show();
				    	
				    	// Clearing the stored id means the next constructed banner finds no
				    	// current puzzle and hides itself.
				    	final SharedPreferences.Editor editor = settings.edit();
		                editor.putString("CurrentPuzzle","");
		                editor.commit();
		                
		    			puz.solved = 1;
		    			// The solve time is the full limit in milliseconds computed in int
		    			// arithmetic, e.g. n = 24 gives 24*60*60*1000 = 86,400,000.
		    			puz.set_solveTime(n*60*60*1000);
		    			db.updatePuzzle(puz);	
		    			
		    			// The pending Solve record is finalised as rejected, with the current time
		    			// as its end time and the current score as its post score, before it is
		    			// read back with the other unregistered solves below.
		    			Solve solve = db.getSolve();
		    			solve.setEndTime(gc.getTimeInMillis());
		    			solve.setSolveTime(n*60*60*1000);
		    			solve.setSolveStatus(Solve.STATUS_REJECT);
		    			solve.setPostScore(MyTableView.scores);	
		    			db.updateSolve(solve);
		    			
		    			//send expired result to the server
		    			Solve[] unSolves = db.GetUnregisteredSolves();
			    		
			    		// Each unregistered solve becomes one parenthesised, comma-separated tuple
			    		// appended to the string with no separator between tuples; with no
			    		// unregistered solves the string stays empty.
			    		String str = "";

			    		for (Solve unSol: unSolves){
			    			str = str + "(" + unSol.getPuzzleID() + "," + unSol.getSolveStatus() + "," + unSol.getHelps() + "," + unSol.getStartTime() + "," +
			    					unSol.getEndTime() + "," + unSol.getSolveTime() + "," + unSol.getStatus() + "," + unSol.getScore() + "," +
			    					unSol.getPreScore() +  "," + unSol.getPostScore() + "," + unSol.getPreCredit() + "," + unSol.getPostCredit() + 
				    				"," + unSol.getBeforeMissions() +  ")";
			    		}
		    			// The upload runs as an async task with the user name, the tuple string,
		    			// the score, this puzzle's id and its recorded solve time.
		    			AsyncCallWS task = new AsyncCallWS(MainActivity.IP_Address, MainActivity.UserName, str, MyTableView.scores
		    					,ctx, false, puz.getPuzzleID(), puz.get_solveTime()); 
		    			task.execute();		
		    		}
		    		else
		    		{

						// The Handler is created on the thread running the constructor, so the
						// timer thread's posts run updateTimerThread there, where touching the
						// TextView is allowed.
						final Handler customHandler = new Handler();							
						timer = new Timer();
						TimerTask timerTask = new TimerTask() {			  
						    @Override
						    public void run() {
						        customHandler.post(updateTimerThread); //run on main thread
						    }
						};
						
						// The first tick runs at once and then every 1000 ms until
						// onDetachedFromWindow cancels the timer.
						timer.schedule(timerTask, 0, 1000);
		    		}		    		
		        }

	    
		    }
	}
	
	PuzzleActivity.FormatHelper formatHelper = new PuzzleActivity.FormatHelper();
	private LinearLayout mContentView;
	/**
	 * Id of the puzzle this banner shows, read once in the constructor; LoadPuzzle looks it up
	 * again when the banner is tapped.
	 */
	String currentPuzzle = "";
	DatabaseHandler db;
	
	long startTime;	
	long timeInMilliseconds = 0L;
	/**
	 * Added to the elapsed time in updateTimerThread to give updatedTime, the value shown on the
	 * timer text.
	 */
	long timeSwapBuff = 0L;
	long updatedTime = 0L;
	TextView textTimer;
	Timer timer;
	
	Context ctx;

	/**
	 * Converts milliseconds to fractional hours by splitting into whole hours, minutes and seconds
	 * and dropping leftover milliseconds, e.g. 5,430,500 ms gives 5430 s, 90 min, 1 h 30 min 30 s,
	 * so 1 + (30 + 0.5)/60 ≈ 1.508.
	 */
	public double Sec2Hour (long miliSecs){
		int secs = (int) (miliSecs/1000);
        int mins = secs / 60;
        secs = secs % 60;
        int hours = mins / 60;
        mins = mins % 60;
        
        return hours +(mins + secs/60.0)/60.0;		
	}
	
 public void setTimeText()
 {
 	// Formats updatedTime with MyTableView's shared formatter and writes it under a fixed label
 	// prefix.
 	String timeText = MyTableView.Sec2HMS(updatedTime);
 
 	textTimer.setText("زمان تا این لحظه:\r\n" + timeText);
 	textTimer.setTypeface(MyTableView.typeAatB_Mahsa);
 	
 }
 
/**
 * Runs on the main thread once per timer tick, recomputing elapsed time from startTime each time
 * rather than adding to the previous value.
 */
private Runnable updateTimerThread = new Runnable() {

	public void run() {

	GregorianCalendar gc = new GregorianCalendar();
	timeInMilliseconds = gc.getTimeInMillis() - startTime;
	
	updatedTime = timeSwapBuff + timeInMilliseconds;
	setTimeText();
	}

};
 
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		if (!isInEditMode())		
		{
			// The listener reads ctx and currentPuzzle at tap time, after the constructor has set
			// both.
			findViewById(R.id.imageCurrent)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							 SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
							 String Password = settings.getString("Password", "");
							 // A non-empty stored password puts the dialog in "ask" mode; with no
							 // password the puzzle opens straight away.
							 if (!Password.equals("")){
								 showDialog(Password, "ask");
							 }
							 else {
								 LoadPuzzle();
							 }							 
						}
					});
	
		}
	}
	
	/** The banner's timer stops with it; a banner built again starts its own. */
	@Override
	protected void onDetachedFromWindow() {
		if (timer != null)
			timer.cancel();
		super.onDetachedFromWindow();
	}

	/**
	 * In edit mode children are dropped; otherwise they go into mContentView when it is set and
	 * into this layout when it is null.
	 */
	@Override
	public void addView(View child) {
		if (!isInEditMode()){
			if (mContentView == null) {
				super.addView(child);
			} else {
				mContentView.addView(child);
			}
		}
	}
	
	/**
	 * Builds a password dialog whose visible fields depend on the arguments; prevPass is also the
	 * value the typed password must match.
	 */
	public void showDialog(String prevPass, String askMode) {
		
		
 		LayoutInflater li = LayoutInflater.from(ctx);
 		View promptsView = li.inflate(R.layout.password_prompt, null);
 		

 		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
 		alertDialogBuilder.setView(promptsView);
 		
 		final EditText userPass = (EditText) promptsView.findViewById(R.id.editPassword);
 		final EditText userPrevPass = (EditText) promptsView.findViewById(R.id.editPrevPassword);
 		final EditText userRePass = (EditText) promptsView.findViewById(R.id.editRePassword);
 		
 		// An empty previous password hides the previous-password field and its label.
 		if (prevPass.equals("")){
 			userPrevPass.setVisibility(View.GONE);
 			promptsView.findViewById(R.id.textView1).setVisibility(View.GONE);
 		}
 		// In "ask" mode only the single password field stays visible, with its label changed to a
 		// plain password prompt.
 		if (askMode.equals("ask")){
 			userPrevPass.setVisibility(View.GONE);
 			userRePass.setVisibility(View.GONE);
 			promptsView.findViewById(R.id.textView1).setVisibility(View.GONE);
 			promptsView.findViewById(R.id.textView3).setVisibility(View.GONE);
 			((TextView) promptsView.findViewById(R.id.textView2)).setText("پسورد :");
 			((TextView) promptsView.findViewById(R.id.textView2)).setTypeface(MyTableView.typeAatB_Mahsa); 			
 		}
 		
 		final String previousPass = prevPass;
 			
 		// set dialog message
 		alertDialogBuilder
 				.setCancelable(false)
 				.setNegativeButton("Go",
 						new DialogInterface.OnClickListener() {
 							@Override
 							public void onClick(DialogInterface dialog, int id) {
 								String user_text = userPass.getText().toString();
 								// On a match the puzzle opens; on a mismatch the dialog just
 								// closes, since the builder's buttons dismiss it and nothing else
 								// happens.
 								if (user_text.equals (previousPass)){
 									LoadPuzzle();
 								}
 							}
 						})
 				.setPositiveButton("Cancel",
 						new DialogInterface.OnClickListener() {
 							public void onClick(DialogInterface dialog, int id) {
 								dialog.cancel();
 							}
 						});

 		// create alert dialog
 		AlertDialog alertDialog = alertDialogBuilder.create();

 		// show it
 		alertDialog.show();
 	}
	
	/**
	 * Pauses background music through MusicServiceBack, copies the puzzle's difficulty and
	 * dimension into MainActivity's static fields, and starts PuzzleActivity for the current
	 * puzzle.
	 */
	public void LoadPuzzle(){
		Intent serviceIntent = new Intent(ctx, MusicServiceBack.class);
        serviceIntent.setAction("ir.syvavik.navyab.action.PAUSE_BACK");
        ctx.startService(serviceIntent);
        
		Puzzle puz = db.findPuzzle(currentPuzzle);
 		MainActivity.puzzleDiff = puz.get_difficulty();
 		MainActivity.puzzleDimen = puz.get_Dim();
 		// Maps the difficulty key to its localized string; a key matching none of the six leaves
 		// puzzleDiffFarsi at its previous value.
 		if (MainActivity.puzzleDiff.equals("Very easy"))
 			MainActivity.puzzleDiffFarsi = ctx.getString(R.string.very_easy);
 		if (MainActivity.puzzleDiff.equals("Easy"))
 			MainActivity.puzzleDiffFarsi = ctx.getString(R.string.easy);
 		if (MainActivity.puzzleDiff.equals("Medium"))
 			MainActivity.puzzleDiffFarsi = ctx.getString(R.string.medium);
 		if (MainActivity.puzzleDiff.equals("Medium plus"))
 			MainActivity.puzzleDiffFarsi = ctx.getString(R.string.medium_plus);
 		if (MainActivity.puzzleDiff.equals("Hard"))
 			MainActivity.puzzleDiffFarsi = ctx.getString(R.string.hard);
 		if (MainActivity.puzzleDiff.equals("Very hard"))
 			MainActivity.puzzleDiffFarsi = ctx.getString(R.string.very_hard);
 		
		// create intent to puzzle
		Intent myIntent = new Intent(ctx, PuzzleActivity.class);
		// The extras mark this as a non-private puzzle opened from this banner and pass its bought
		// and solved flags as booleans.
		myIntent.putExtra("puzzleNumber", puz.get_id());
		myIntent.putExtra("Private", false);
		myIntent.putExtra("isBuyed", puz.get_buyed() == 1);
		myIntent.putExtra("isSolved", puz.get_solved() != 0);				
		myIntent.putExtra("prePage", "CurrentPuzzle");

		ctx.startActivity(myIntent);		
		
		
	}
	

}
