/*
 * Text view that applies the app's shared MyTableView typeface when it is constructed.
 */
package ir.syvavik.navyab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFarsiTextView extends TextView {

    public CustomFarsiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setTypeface(MyTableView.typeAatB_Mahsa);
        
    }
}
