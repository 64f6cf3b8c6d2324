/*
 * Feeds a list of help rows whose kind comes, per position, from the Element list: plain text,
 * scaled image, bold title, unscaled image, a link, or an empty image. siteNames sets the row
 * count and supplies the texts, while list and imageList are read at the same position. list must
 * therefore cover every position, and imageList every image position. getView builds a fresh view
 * on each call and ignores convertView. Type 1 images go through scaleImage, which fits them to a
 * 250dp square and then resizes the row.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.NoSuchElementException;

public class HelpListAdapter extends BaseAdapter {
    String siteNames[];
    Activity activity;
    private Context ctx;
    private int[] imageList;
    private List<HelpActivityA.Element> list;

    public HelpListAdapter(Activity activity, String siteNames[], int[] imageList, List<HelpActivityA.Element> list) {
        this.activity = activity;
        this.siteNames = siteNames;
        this.list = list;
        this.imageList = imageList;
        // Base context used for the text dimension resources and for the screen density in dpToPx.
        ctx = activity.getBaseContext();

    }

    @Override
    public int getCount() {
        return siteNames.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is just its own position; callers get no data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns this position's Element.type, which getView switches on to pick the row kind.
        return list.get(position).type;
    }


    /**
     * Scales the bitmap uniformly so that its larger side fills a 250dp box, enlarging images
     * smaller than the box. For example, at density 2 the box is 500 px: a 1000×400 bitmap gets
     * xScale 0.5 and yScale 1.25, the smaller value 0.5 wins, and the result is 500×200.
     */
    private void scaleImage(ImageView view) throws NoSuchElementException {
        // Image provided by the view, may contain your image of interest.
        View imageCopy = view;
        Bitmap bitmap = null;

        // Get bitmap from the the ImageView.
        try {

            Drawable drawing = view.getDrawable();
            bitmap = ((BitmapDrawable) drawing).getBitmap();


        } catch (NullPointerException e) {
            // A view with no drawable makes getBitmap throw on null, which surfaces here as
            // NoSuchElementException.
            throw new NoSuchElementException("No drawable on given view");
        } catch (ClassCastException e) {
            // not a BitmapDrawable; bitmap stays null
        }

        // Get current dimensions AND the desired bounding box
        int width = 0;

        try {
            // A drawable that is not a BitmapDrawable leaves bitmap null, so this second check
            // reports it.
            width = bitmap.getWidth();
        } catch (NullPointerException e) {
            throw new NoSuchElementException("Can't find bitmap on given view/drawable");
        }

        int height = bitmap.getHeight();
        int bounding = dpToPx(250);


        // Determine how much to scale: the dimension requiring less scaling is
        // closer to the its side. This way the image always stays inside your
        // bounding box AND either x/y axis touches it.
        float xScale = ((float) bounding) / width;
        float yScale = ((float) bounding) / height;
        float newScale = (xScale <= yScale) ? xScale : yScale;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(newScale, newScale);

        // Create a new bitmap and convert it to a format understood by the ImageView
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        width = scaledBitmap.getWidth(); // re-use
        height = scaledBitmap.getHeight(); // re-use
        BitmapDrawable result = new BitmapDrawable(scaledBitmap);

        // Apply the scaled bitmap
        view.setImageDrawable(result);

        // Now change ImageView's dimensions to match the scaled image
        final int scaledWidth = width;
        final int scaledHeight = height;
        // Deferred to a later pass of the UI thread; the cast expects the list's own
        // AbsListView.LayoutParams on the row.
        view.post(new Runnable() {
            @Override
            public void run() {
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) imageCopy.getLayoutParams();
                params.width = scaledWidth;
                params.height = scaledHeight;
                imageCopy.setLayoutParams(params);
            }
        });
    }

    private int dpToPx(int dp) {
        float density = ctx.getApplicationContext().getResources().getDisplayMetrics().density;
        // Rounds dp times density, for example 250 dp at density 1.5 gives 375 px.
        return Math.round((float) dp * density);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myView;
        // 0 is body text, 1 a scaled image, 2 a bold title at the larger help_titr size, 3 an
        // image at natural size, and 4 a link. Any other code gives an empty ImageView.
        switch (getItemViewType(position)) {  // see the value returned in above method
            case 0:
                myView = new TextView(activity.getBaseContext());
                ((TextView) myView).setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.help_text_size));
                ((TextView) myView).setTextColor(Color.BLACK);
                ((TextView) myView).setText(siteNames[position]);
                ((TextView) myView).setLineSpacing(0, 1.7f);
                ((TextView) myView).setTypeface(MyTableView.typeAatB_Mahsa);
                break;
            case 1:
                myView = new ImageView(activity.getBaseContext());
                ((ImageView) myView).setImageResource(imageList[position]);
                // Runs after the image resource is set, since scaleImage reads the view's
                // drawable.
                scaleImage((ImageView) myView);
                break;
            case 2:
                myView = new TextView(activity.getBaseContext());
                ((TextView) myView).setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.help_titr_text_size));
                ((TextView) myView).setTextColor(Color.BLACK);
                ((TextView) myView).setText(siteNames[position]);
                ((TextView) myView).setLineSpacing(0, 1.7f);
                ((TextView) myView).setTypeface(MyTableView.typeAatB_Mahsa, Typeface.BOLD);
                break;
            case 3:
                myView = new ImageView(activity.getBaseContext());
                ((ImageView) myView).setImageResource(imageList[position]);
                break;
            case 4:
                TextView tv = new TextView(activity.getBaseContext());
                myView = tv;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.help_text_size));
                tv.setTextColor(Color.BLACK);
                tv.setLinkTextColor(Color.rgb(0, 0, 176));
                // Wraps the same string as both the href and the visible text, shown in dark blue.
                tv.setText(
                        Html.fromHtml("<a href=\"" + siteNames[position] + "\">" + siteNames[position] + "</a> "));
                break;
            default:
                myView = new ImageView(activity.getBaseContext());
                break;
        }
        return myView;
    }
}
