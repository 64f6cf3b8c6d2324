/*
 * Renders a string of digits, colons and dashes as a row of image glyphs rather than font text.
 * setText stores the string and a color name, then requests a redraw. onDraw walks the characters
 * from left to right, picks a drawable from each character and the color, decodes it, and scales
 * it to the full view height while keeping its aspect ratio. Each glyph starts where the previous
 * one ended, so the row's width depends on the glyph shapes and the view height.
 */
package ir.syvavik.navyab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CustomTextView extends View {

    /**
     * Empty by default, so the drawing loop runs zero times and nothing is drawn until setText
     * supplies characters.
     */
    String text = "";
    /**
     * Compared with equals against exactly blue, green, yellow and red, case-sensitively; any
     * other value matches none of the branches in onDraw and selects no new glyph.
     */
    String textColor = "blue";

    /**
     * This is the two-argument constructor that layout inflation calls when the view is declared
     * in XML.
     */
    public CustomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    /**
     * Both values are stored unchecked and are only read during the next onDraw.
     */
    public void setText(String inText,String inColor) {
        text = inText;
        textColor = inColor;

        // invalidate schedules a redraw so that the new text and color actually appear on screen.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();

        // The options end with inJustDecodeBounds false, so decodeStream returns full pixel
        // bitmaps; inSampleSize 1 keeps full resolution and inScaled false stops density scaling.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inSampleSize = 1;
        o.inScaled = false;
        o.inJustDecodeBounds = false;

        // Both rectangles are reused for every glyph; per character, only their right and bottom
        // edges and targetRect.left change.
        Rect sourceRect = new Rect();
        RectF targetRect = new RectF();
        sourceRect.left = sourceRect.top = 0;
        targetRect.left = targetRect.top = 0;
        // Every glyph is stretched to the full canvas height, and its width then follows from the
        // bitmap's aspect ratio.
        targetRect.bottom = canvas.getHeight();

        Bitmap bitmap ;
        // Declared outside the loop, so a character or color that matches no case keeps the id
        // chosen for the previous character.
        int drawableID = 0;
        for (int i=0 ; i < text.length() ; i++){
            // Each ASCII digit shares a case with its Extended Arabic-Indic counterpart, so '3'
            // and '۳' draw the same image.
            switch (text.charAt(i)){
                case '0':
                case '۰':
                    if (textColor.equals("blue")) drawableID = R.drawable.n0_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.n0_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.n0_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.n0_ghermez_koochak;
                    break;
                case '1':
                case '۱':
                    if (textColor.equals("blue")) drawableID = R.drawable.n1_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.n1_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.n1_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.n1_ghermez_koochak;
                    break;
                case '2':
                case '۲':
                    if (textColor.equals("blue")) drawableID = R.drawable.n2_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.n2_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.n2_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.n2_ghermez_koochak;
                    break;
                case '3':
                case '۳':
                    if (textColor.equals("blue")) drawableID = R.drawable.n3_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.n3_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.n3_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.n3_ghermez_koochak;
                    break;
                case '4':
                case '۴':
                    if (textColor.equals("blue")) drawableID = R.drawable.n4_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.n4_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.n4_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.n4_ghermez_koochak;
                    break;
                case '5':
                case '۵':
                    if (textColor.equals("blue")) drawableID = R.drawable.n5_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.n5_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.n5_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.n5_ghermez_koochak;
                    break;
                case '6':
                case '۶':
                    if (textColor.equals("blue")) drawableID = R.drawable.n6_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.n6_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.n6_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.n6_ghermez_koochak;
                    break;
                case '7':
                case '۷':
                    if (textColor.equals("blue")) drawableID = R.drawable.n7_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.n7_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.n7_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.n7_ghermez_koochak;
                    break;
                case '8':
                case '۸':
                    if (textColor.equals("blue")) drawableID = R.drawable.n8_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.n8_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.n8_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.n8_ghermez_koochak;
                    break;
                case '9':
                case '۹':
                    if (textColor.equals("blue")) drawableID = R.drawable.n9_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.n9_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.n9_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.n9_ghermez_koochak;
                    break;
                // The colon and the dash have their own glyph sets in the same four colors as the
                // digits.
                case ':':
                    if (textColor.equals("blue")) drawableID = R.drawable.donoghte_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.donoghte_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.donoghte_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.donoghte_ghermez_koochak;
                    break;
                case '-':
                    if (textColor.equals("blue")) drawableID = R.drawable.khat_abi_koochak;
                    else if (textColor.equals("green")) drawableID = R.drawable.khat_sabz_koochak;
                    else if (textColor.equals("yellow")) drawableID = R.drawable.khat_zard_koochak;
                    else if (textColor.equals("red")) drawableID = R.drawable.khat_ghermez_koochak;
                    break;
            }        //Get a bitmap for the drawable resource
            // The resource is opened as a raw byte stream and decoded with the options prepared
            // above.
            InputStream glyph = getResources().openRawResource(drawableID);
            bitmap = BitmapFactory.decodeStream(glyph, null, o);
            // Any failure while closing is ignored, because the bitmap has already been decoded by
            // this point.
            try {
                glyph.close();
            } catch (IOException e) {
            }

            //Define a sourceRect equal to the whole source bitmap
            sourceRect.right = bitmap.getWidth();
            // The source rectangle spans the whole decoded bitmap, so each glyph is drawn without
            // cropping.
            sourceRect.bottom = bitmap.getHeight();

            //Define a targetRect of where you want your bigger bitmap positioned
            targetRect.right = targetRect.left + (float)canvas.getHeight()/bitmap.getHeight()*bitmap.getWidth();

            //Draw your bitmap
            canvas.drawBitmap(bitmap, sourceRect, targetRect, paint);

            //Continue at the right side of the current targetRect
            targetRect.left=targetRect.right;
        }
        super.onDraw(canvas);
    }
}
