/*
 * Runs a tap-through tour: each tap on the image loads the next tour drawable and advances
 * tourPage, and the tap after the last image calls MainActivity.onExit.
 */
package ir.syvavik.navyab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TourFragment extends Fragment {

	/**
	 * Index of the image the next tap loads, with 0 meaning tour1; it is reset to 1 on each view
	 * creation, so the first tap loads tour2.
	 */
	public int tourPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View rootView = inflater.inflate(
				R.layout.fragment_tour, container, false);
		 tourPage = 1;
		 final ImageView tourImage = (ImageView) rootView.findViewById(R.id.tourImage);
		 tourImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("coord","tourPage = "+tourPage);
				// Page n loads tour(n+1): pages 1 to 11 give tour2 to tour12, and page 12 falls to
				// default, loading nothing.
				switch (tourPage) {
				case 0:
					tourImage.setImageResource(R.drawable.tour1);
					break;
				case 1:
					tourImage.setImageResource(R.drawable.tour2);
					break;
				case 2:
					tourImage.setImageResource(R.drawable.tour3);
					break;
				case 3:
					tourImage.setImageResource(R.drawable.tour4);
					break;
				case 4:
					tourImage.setImageResource(R.drawable.tour5);
					break;
				case 5:
					tourImage.setImageResource(R.drawable.tour6);
					break;
				case 6:
					tourImage.setImageResource(R.drawable.tour7);
					break;
				case 7:
					tourImage.setImageResource(R.drawable.tour8);
					break;
				case 8:
					tourImage.setImageResource(R.drawable.tour9);
					break;
				case 9:
					tourImage.setImageResource(R.drawable.tour10);
					break;
				case 10:
					tourImage.setImageResource(R.drawable.tour11);
					break;
				case 11:
					tourImage.setImageResource(R.drawable.tour12);
					break;
				default:
					break;
				}
				// The tap after the one that loads tour12 (case 11) closes the tour as the back key does.
				tourPage++;
				// The test follows the increment, so the tap on page 12 raises it to 13 and exits;
				// the cast needs the host activity to be MainActivity.
				if(tourPage > 12){
					((MainActivity) getActivity()).onExit(null);
					
				}
			}
		});
		return rootView;
	}
}
