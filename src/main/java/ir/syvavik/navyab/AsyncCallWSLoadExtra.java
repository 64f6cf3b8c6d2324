/*
 * Downloads extra puzzles for this device and appends them to the local puzzle database, returning
 * a user-facing message. The request sends a device identifier made from the wlan0 and eth0 MAC
 * addresses plus ANDROID_ID, together with the local puzzle count. The new puzzles are shuffled
 * and stored with the solved ones first. An empty message means puzzles were added: doInBackground
 * sets the "ExtraPuzzle" preference to false after adding them, and onPostExecute then sets it
 * back to true. A non-empty message leaves the preference unchanged.
 */
package ir.syvavik.navyab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class AsyncCallWSLoadExtra extends AsyncTask<String, Void, String> {

	Context ctx;
	boolean puzzlesLoaded = false;

	public AsyncCallWSLoadExtra(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected String doInBackground(String... params) {
		String IP_Address = Utils.getMACAddress("wlan0") + Utils.getMACAddress("eth0");
		IP_Address += "_" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		DatabaseHandler db = new DatabaseHandler(ctx);
		// The current local count is sent so the service can tell which puzzles the device already
		// holds; a null result means the call failed.
		WebService.PuzzleData Puzzles[] = WebService.invokeLoadExtraPuzzlesWS(IP_Address, db.getPuzzlesCount(), "LoadExtraPuzzlesSql", ctx);
		String message = "";
		if (Puzzles != null) {
			Log.d("coord", "PuzzleListFragment::PuzzlesCount = " + Puzzles.length);
			// Zero returned puzzles is treated as nothing new, and none is added.
			if (Puzzles.length > 0) {
				// Create a Random-order Integer array
				ArrayList<Integer> list = new ArrayList<Integer>();
				int i;
				for (i = 0; i < Puzzles.length; i++) {
					list.add(i);
				}
				Collections.shuffle(list);
				// Order the shuffled puzzles with solved ones first
				ArrayList<Integer> listSolved = new ArrayList<Integer>();
				ArrayList<Integer> listUnsolved = new ArrayList<Integer>();
				for (i = 0; i < Puzzles.length; i++) {
					if (Puzzles[list.get(i)].Solved == 1)
						listSolved.add(list.get(i));
					else
						listUnsolved.add(list.get(i));
				}
				// After this, the solved indices come first and the unsolved ones follow, each
				// group keeping its shuffled order. For example, shuffled [2,0,3,1] with 0 and 1
				// solved gives [0,1,2,3].
				listSolved.addAll(listUnsolved);
				int buyed = 0;
				for (i = 0; i < Puzzles.length; i++) {
					// The count is read again on each pass, so each new puzzle's first argument is
					// one more than the rows present at that moment. Every added puzzle starts
					// with buyed 0.
					Puzzle puz = new Puzzle(db.getPuzzlesCount() + 1, Puzzles[listSolved.get(i)].PuzzleID, Puzzles[listSolved.get(i)].Difficulty,
							Puzzles[listSolved.get(i)].CorrectFlag, Puzzles[listSolved.get(i)].FirstFlag, 0, -1, "", Puzzles[listSolved.get(i)].Dim, buyed,
							"0000000", 0, false);
					db.addPuzzle(puz);
				}
				db.close();
				SharedPreferences settings = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("ExtraPuzzle", false);
				editor.commit();
				puzzlesLoaded = true;
			} else
				message = "فعلا ماموریت دیگری در سایت وجود ندارد";
		} else
			message = "اتصال به اینترنت وجود ندارد";
		return message;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String result) {
		// Only the success path returns an empty message.
		if (result.isEmpty()) {
			SharedPreferences settings = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("ExtraPuzzle", true);
			editor.commit();
		}

	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

}
