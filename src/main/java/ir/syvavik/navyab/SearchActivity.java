/*
 * Looks up a puzzle by the typed puzzle ID through DatabaseHandler.findPuzzle. An empty field or a
 * missed lookup ends with a toast and opens nothing. A match plays the page-change sound and
 * starts NewAlertPage with that puzzle's row id.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Admin search: finds a puzzle by its puzzle ID in the local database and opens it as the puzzle
 * list does.
 */
public class SearchActivity extends Activity {

	SoundClass soundClass = new SoundClass(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		((EditText) findViewById(R.id.searchPuzzleID)).setTypeface(MyTableView.typeAatB_Mahsa);
		((Button) findViewById(R.id.searchPuzzleButton)).setTypeface(MyTableView.typeAatB_Mahsa);
	}

	public void onSearchClick(View view) {
		// trim makes " 1003 " find puzzle 1003, and makes a field holding only spaces count as
		// empty.
		String puzzleID = ((EditText) findViewById(R.id.searchPuzzleID)).getText().toString().trim();
		if (puzzleID.equals("")) {
			Toast.makeText(this, "شماره ماموریت را وارد کنید", Toast.LENGTH_SHORT).show();
			return;
		}
		DatabaseHandler db = new DatabaseHandler(this);
		Puzzle puz = db.findPuzzle(puzzleID);
		if (puz == null) {
			Toast.makeText(this, "ماموریتی با این شماره پیدا نشد", Toast.LENGTH_SHORT).show();
			return;
		}
		soundClass.onChangePageSound();
		Intent myIntent = new Intent(this, NewAlertPage.class);
		// The row id from get_id is sent, not the typed ID: puzzle ID 1003, stored as id 3, sends
		// 3.
		myIntent.putExtra("puzzleNumber", puz.get_id());
		startActivity(myIntent);
	}
}
