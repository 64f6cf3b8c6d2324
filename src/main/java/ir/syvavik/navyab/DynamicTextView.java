/*
 * A text view that, when built from layout attributes, computes the screen height in pixels
 * divided by MyTableView.backImageHeight.
 */
package ir.syvavik.navyab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class DynamicTextView extends TextView {
    public DynamicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float ratio = (float) metrics.heightPixels / MyTableView.backImageHeight;
    }
}
