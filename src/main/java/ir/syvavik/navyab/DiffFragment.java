/*
 * Builds the difficulty-choice screen. It inflates the fragment layout and gives the heading and
 * all six difficulty buttons the shared typeface from MyTableView, which must already be loaded
 * when the view is created.
 */
package ir.syvavik.navyab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The six difficulty buttons; their onClick handlers (onVeryEasyClick etc.) are MainActivity's.
 */
public class DiffFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; attaching it here as well would add it twice.
		View rootView = inflater.inflate(R.layout.fragment_diff, container, false);
		((TextView) rootView.findViewById(R.id.diffText)).setTypeface(MyTableView.typeAatB_Mahsa);
		((Button) rootView.findViewById(R.id.veryEasyButton)).setTypeface(MyTableView.typeAatB_Mahsa);
		((Button) rootView.findViewById(R.id.easyButton)).setTypeface(MyTableView.typeAatB_Mahsa);
		((Button) rootView.findViewById(R.id.mediumButton)).setTypeface(MyTableView.typeAatB_Mahsa);
		((Button) rootView.findViewById(R.id.mediumPlusButton)).setTypeface(MyTableView.typeAatB_Mahsa);
		((Button) rootView.findViewById(R.id.hardButton)).setTypeface(MyTableView.typeAatB_Mahsa);
		((Button) rootView.findViewById(R.id.veryHardButton)).setTypeface(MyTableView.typeAatB_Mahsa);
		return rootView;
	}
}
