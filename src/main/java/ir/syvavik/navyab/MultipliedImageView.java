/*
 * An ImageView that draws through a hardware layer whose paint uses PorterDuff MULTIPLY, so its
 * image is multiplied with the content beneath it instead of painted over it.
 */
package ir.syvavik.navyab;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MultipliedImageView extends ImageView {
    public MultipliedImageView (Context context, AttributeSet attrs) {
        super(context, attrs);
        Paint multiplyPaint = new Paint();
        multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        setLayerType(View.LAYER_TYPE_HARDWARE, multiplyPaint);
    }
}
