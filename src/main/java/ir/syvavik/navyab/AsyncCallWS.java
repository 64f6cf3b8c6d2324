/*
 * Sends the player's name, solved-puzzle list and current score to a web service off the UI
 * thread, and reads the reply to update the score, the user name and the local solve records. It
 * shares state through static fields: MyTableView.scores is both sent and possibly overwritten,
 * and MainActivity.UserName is compared with and then replaced by the server's name. On the UI
 * thread, onPostExecute saves the name and device id to preferences and marks unregistered solves
 * as registered when the call succeeded. It then always starts the nested rank task, which stores
 * its reply in the static userRanks field.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	String IP, Name, solvedPuzzles, puzzleID;
	long updatedTime;
	boolean getScore;
	Context ctx;
	/**
	 * Holds a default Ranks instance until the rank task started from onPostExecute replaces it;
	 * readers see the old value until that background call returns.
	 */
	public static WebService.Ranks userRanks =new WebService.Ranks();


	public AsyncCallWS(String IP, String Name, String solvedPuzzles, int scores, Context ctx,boolean getScore, String puzzleID, long updatedTime) {
		this.IP=IP;
		this.Name=Name;
		this.solvedPuzzles=solvedPuzzles;
		this.ctx=ctx;
		this.getScore=getScore;
		this.puzzleID=puzzleID;
		this.updatedTime=updatedTime;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// An empty Name skips the call entirely and reports failure, so no solve is marked registered.
		if (!Name.equals("")) {
			Log.d("coord","IP="+IP+", Name="+Name+", solvedPuzzles="+solvedPuzzles+", MyTableView.scores="+MyTableView.scores);
			String response = WebService.invokeAddUserWS(IP, Name, solvedPuzzles, MyTableView.scores, "AddUserSql",ctx);
			Log.d("coord","MyTableView.doInBackground:response="+response);			
			// doInBackground runs off the UI thread, so the toast is posted through runOnUiThread;
			// ctx must therefore be an Activity. An old-version reply is still parsed below.
			if(response.contains("oldVersion"))
				((Activity)ctx).runOnUiThread(new Runnable() {
					public void run()
					{
						Toast.makeText(ctx, "شما از نسخه پایین تر برنامه استفاده میکنید لذا اطلاعات معمای حل شده در سایت ذخیره نخواهد شد", Toast.LENGTH_SHORT).show();
					};
				});
			// A reply lacking "resp=" counts as failure and skips all parsing.
			if (!response.contains("resp="))
				return false;
			if (response.indexOf("Error occured")==0)
				return false;
			if (response.indexOf("examplemaker") != -1) {
				// The name sits between "examplemaker_" (13 chars) and the first comma, and the
				// score between that comma and "_examplemaker". For example
				// "resp=examplemaker_u1,42_examplemaker" gives "u1" and 42.
				String UserName = response.substring(response.indexOf("examplemaker_") + 13, response.indexOf(","));
				// Only when getScore is set does the server's score overwrite the shared
				// MyTableView.scores.
				if (getScore){
					MyTableView.scores = Integer.parseInt(response.substring(response.indexOf(",") + 1, response.indexOf("_examplemaker")));
				}

				// A differing name is only logged; the server's name still replaces
				// MainActivity.UserName further down.
				if (!MainActivity.UserName.equals(UserName)) {
					Log.d("coord", "نام دیگری با این دستگاه ثبت شده است");
				}
				// Update Already Solved Puzzles
				if(response.indexOf("(")!=-1)
				{
					// The reply is cut down to its "(id,time)" groups, and each pass consumes one
					// group. For example "(p7,1200)(p9,300)" marks p7 solved at 1200, then p9 at
					// 300, and the loop ends when the string is empty.
					response=response.substring(response.indexOf("("));
					String puzzleID,solveTime;
					while(!response.equals(""))
					{
						puzzleID=response.substring(response.indexOf("(")+1,response.indexOf(","));
						solveTime=response.substring(response.indexOf(",")+1,response.indexOf(")"));
						response=response.substring(response.indexOf(")")+1);
						DatabaseHandler db = new DatabaseHandler(ctx);
						Puzzle puz=db.findPuzzle(puzzleID);
						puz.solved = 1;
						puz.set_solveTime(Long.parseLong(solveTime));
						db.updatePuzzle(puz);
					}
					
				}
				MainActivity.UserName = UserName;
			}
		}
		// Any non-empty Name that got past the early failure returns counts as success, even if
		// the reply had no examplemaker block.
		return !Name.equals("");
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The preferences are saved whatever the result, so a failed call still stores the current
		// static name and address.
		SharedPreferences settings = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("UserName", MainActivity.UserName);
		editor.putString("IP_Address", MainActivity.IP_Address);
		editor.commit();
		if (result) {
			DatabaseHandler db = new DatabaseHandler(ctx);
			Solve[] solves = db.GetUnregisteredSolves();
			for (Solve solve : solves) {
				solve.setRegisterType(Solve.REGISTERED);
				db.updateSolve(solve);
			}
		}
		
		
		// The rank fetch runs after every call, successful or not, using the puzzle id and time
		// given to the constructor.
		AsyncCallRanksWS ranksTask = new AsyncCallRanksWS(puzzleID, updatedTime);
		ranksTask.execute();

	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}
	/**
	 * Its reply reaches callers only through the static userRanks field; its UI callbacks do
	 * nothing.
	 */
	private class AsyncCallRanksWS extends AsyncTask<String, Void, Void> {
		String puzzleID;
		long solveTime;
		public AsyncCallRanksWS(String puzzleID, long solveTime) {
			this.puzzleID=puzzleID;
			this.solveTime=solveTime;
		}
		@Override
		protected Void doInBackground(String... params) {
			userRanks = WebService.invokeGetRanksWS(puzzleID,solveTime ,"GetUserRankSql",ctx);
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

}
