/*
 * Builds the list by asking the database for the puzzles of MainActivity.puzzleDiff at positions
 * 0, 1, 2 and on until it returns null, and turns each one into a row of its Persian number and a
 * state text. The puzzle database ids go into puzzleNumbers in the same order as the rows, so a
 * tapped row position picks its id for the NewAlertPage intent.
 */
package ir.syvavik.navyab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the puzzles of MainActivity.puzzleDimen and puzzleDiff, each with its number and state. A
 * tap opens NewAlertPage for it. The layout holds the CurrentPuzzleView banner.
 */
public class PuzzleListFragment extends Fragment {

	/**
	 * Database ids, index for index with the adapter rows; rebuilt on each onCreateView.
	 */
	List<Integer> puzzleNumbers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_puzzle_list, container, false);
		TextView title = (TextView) rootView.findViewById(R.id.puzzleListTitle);
		title.setTypeface(MyTableView.typeAatB_Mahsa);
		title.setText("ماموریت‌های " + MainActivity.puzzleDiffFarsi);

		PuzzleActivity.FormatHelper formatHelper = new PuzzleActivity.FormatHelper();
		DatabaseHandler db = new DatabaseHandler(getActivity());
		List<HashMap<String, Object>> puzzleList = new ArrayList<HashMap<String, Object>>();
		puzzleNumbers = new ArrayList<Integer>();
		int position = 0;
		Puzzle puz = db.findPuzzle(MainActivity.puzzleDiff, position);
		while (puz != null) {
			String state;
			// Solving outranks buying: a solved puzzle shows its solve time whether bought or not.
			// Otherwise a bought one shows free or purchased, and every other puzzle shows not
			// purchased.
			if (puz.get_solved() != 0)
				state = "انجام شده در زمان " + MyTableView.Sec2HMS(puz.get_solveTime());
			else if (puz.get_buyed() == 1)
				state = puz.isFree() ? "رایگان" : "خریداری شده";
			else
				state = "خریداری نشده";
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("number", "ماموریت " + formatHelper.toPersianNumber(puz.getPuzzleID()));
			row.put("state", formatHelper.toPersianNumber(state));
			puzzleList.add(row);
			puzzleNumbers.add(puz.get_id());
			position++;
			puz = db.findPuzzle(MainActivity.puzzleDiff, position);
		}
		// Closed only after the loop has read every puzzle, because the rows are already copied
		// into maps.
		db.close();

		String[] from = { "number", "state" };
		int[] to = { R.id.puzzleNumberText, R.id.puzzleStateText };
		ListView listView = (ListView) rootView.findViewById(R.id.puzzleListView);
		listView.setAdapter(new SimpleAdapter(getActivity(), puzzleList, R.layout.puzzle_list_row, from, to));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new SoundClass(getActivity()).onChangePageSound();
				Intent myIntent = new Intent(getActivity(), NewAlertPage.class);
				// The click position indexes puzzleNumbers directly, which works because no header
				// rows are added to this list.
				myIntent.putExtra("puzzleNumber", puzzleNumbers.get(position));
				startActivity(myIntent);
			}
		});
		return rootView;
	}
}
