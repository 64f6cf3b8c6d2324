/*
 * Builds one text popup in the constructor and reuses it. show places it at a touch point given
 * relative to the anchor view, and dismiss hides it.
 */
package ir.syvavik.navyab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A small tip popup that shows its text near the touch point. */
public class QuickAction2 {

	private PopupWindow mWindow;
	private int animStyle;

	public QuickAction2(Context context, String text) {
		TextView tipText = new TextView(context);
		tipText.setText(text);
		tipText.setTextColor(Color.WHITE);
		tipText.setPadding(16, 8, 16, 8);
		tipText.setTypeface(MyTableView.typeAatB_Mahsa);
		mWindow = new PopupWindow(tipText, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		mWindow.setOutsideTouchable(true);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	/** Shows the tip at the touch point (x, y) inside anchor. */
	public void show(View anchor, float x, float y) {
		// A call while the tip is visible is ignored, so the tip keeps its first position.
		if (mWindow.isShowing())
			return;
		int[] location = new int[2];
		// With NO_GRAVITY, showAtLocation takes screen coordinates, so the anchor's screen corner
		// plus the touch offset is used: an anchor at (100, 300) and a touch at (20, 40) give
		// (120, 340).
		anchor.getLocationOnScreen(location);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + (int) x,
				location[1] + (int) y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
