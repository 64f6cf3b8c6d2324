/*
 * Pads a linear layout on both sides so its content keeps a fixed width-to-height ratio centred in
 * the width it is measured with, and records the last non-zero padding in a static field for other
 * code to read.
 */
package ir.syvavik.navyab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        
    }
    
    /**
     * Shared across all instances; holds the last non-zero padding any instance computed.
     */
    public static float padLeft = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
    	ViewGroup.LayoutParams params = getLayoutParams();
    	if (params instanceof LinearLayout.LayoutParams){
	    	LinearLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
	    	
	    	// The content width is height*8 divided by weight/7, and the rest is split in two,
	    	// e.g. weight 7, width 1200, height 100 give (1200 - 800)/2 = 200.
	    	float padLeft = (View.MeasureSpec.getSize(widthMeasureSpec)
	    			-View.MeasureSpec.getSize(heightMeasureSpec)*8/(lp.weight/7))/2;

	    	// A layout tagged "timeLinearLayout" uses ratio 11 instead of 8, so the same sizes
	    	// give (1200 - 1100)/2 = 50.
	    	if (this.getTag() != null && this.getTag().toString().equals("timeLinearLayout"))
	    		padLeft = (View.MeasureSpec.getSize(widthMeasureSpec)
	    				- View.MeasureSpec.getSize(heightMeasureSpec)*11.0F/(lp.weight/7))/2;
	    	    
	    	if (padLeft != 0)
	    		CustomLinearLayout.padLeft = padLeft;
	    	
	    	this.setPadding((int) padLeft, 0, (int) padLeft, 0);
    	}
    	
    	else if (params instanceof RelativeLayout.LayoutParams){
    		// With relative params the divisor is a fixed 14 and the arithmetic is integer until
    		// assignment, e.g. width 1000, height 140 give 140*8/14 = 80 and (1000 - 80)/2 = 460.
    		float padLeft = (View.MeasureSpec.getSize(widthMeasureSpec)
	    			-View.MeasureSpec.getSize(heightMeasureSpec)*8/14)/2;
    		
    		if (this.getTag() != null && this.getTag().toString().equals("timeLinearLayout"))
    			padLeft = (View.MeasureSpec.getSize(widthMeasureSpec)
	    				- View.MeasureSpec.getSize(heightMeasureSpec)*11.0F/14.0F)/2.0F;
    	    
    		if (padLeft != 0)
    			CustomLinearLayout.padLeft = padLeft;
    		
    		this.setPadding((int) padLeft, 0, (int) padLeft, 0);    		
    	}

        // Padding is set before the normal measure so the children are measured inside the
        // narrowed width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);             
    }
}
