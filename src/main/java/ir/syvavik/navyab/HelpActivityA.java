/*
 * Shows one help page chosen by the integer extra "helpNumber": onCreate sets a title and a footer
 * image, builds an HTML document from string resources and bundled drawables, and renders it in a
 * WebView. The pause and resume callbacks send PAUSE_BACK and RESUME_BACK actions to
 * MusicServiceBack so the background music follows this screen, but a pause caused by finishing
 * sends nothing. The back key, onClose and onContinue all finish the activity; onContinue also
 * raises MainActivity.tourShouldShown, and onDestroy sets MainActivity.musicShouldPause on every
 * destroy. Static fields hold the context and views that the static setHelpContext reads.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class HelpActivityA extends Activity {

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    static TextView textHelp;
    static Context ctx;
    /**
     * Page selector read by setHelpContext; only the value 1 has any effect there.
     */
    static int pageNumber;
    static boolean flinged = false;

    /**
     * Carries a row type code; HelpListAdapter.getItemViewType returns it to choose the row kind.
     * As a non-static inner class, each instance needs an enclosing HelpActivityA instance to be
     * created.
     */
    public class Element {
        public int type;

        public Element(int type) {
            this.type = type;
        }
    }

    static ImageView helpImage;
    static TextView pageNumberText;
    static WebView webView;

    @Override
    protected void onPause() {
        // True while this screen is closing back to the main screen, whose music goes on; the
        // PAUSE_BACK action is sent only while it is false.
        boolean musicShouldPause = isFinishing();
        Log.d("coord", "HelpActivityA::onPause . musicShouldPause = "+musicShouldPause);
        // pause music
        if (! musicShouldPause) {
            // Reached for any pause that is not a finish, such as another app coming to the front,
            // so the music service is asked to hold the background track until onResume.
            Intent i = new Intent(this, MusicServiceBack.class);
            i.setAction("ir.syvavik.navyab.action.PAUSE_BACK");
            startService(i);
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        // resume music
        if (MyTableView.sound) {
            Intent i = new Intent(this, MusicServiceBack.class);
            i.setAction("ir.syvavik.navyab.action.RESUME_BACK");
            startService(i);
        }
        super.onResume();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent objEvent)
    {
        boolean bRet;
        switch (keyCode)
        {
            // Back is handled on key release and reported as consumed by returning true; it goes
            // through onBackPressed, which only finishes.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                bRet = true;
                break;
            default:
                bRet = super.onKeyUp(keyCode, objEvent);
        }


        return bRet;
    }



    @Override
    public void onBackPressed()
    {
        // Finishing makes isFinishing return true, so the following onPause sends no PAUSE_BACK
        // request.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Set whatever path closed the screen: back key, close, continue or a system finish.
        MainActivity.musicShouldPause = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.help_activity);
        // Kept statically so the static setHelpContext can reach resources without an instance.
        ctx = this;
        Bundle extras = getIntent().getExtras();
        // getInt yields 0 when the key is absent, and 0 matches no case below.
        int helpNumber = extras.getInt("helpNumber");
        // Local variable, distinct from the static helpImage field, which onCreate leaves
        // unassigned.
        ImageView helpImage = (ImageView) findViewById(R.id.footerImage);
        TextView textTitleHelp = (TextView) findViewById(R.id.textTitleHelp);
        textTitleHelp.setTypeface(MyTableView.typeAatB_Mahsa);
        Button continueButton = (Button) findViewById(R.id.continueButton);
        // Shared header: images are capped to the page width, text uses the bundled aatB_Mahsa
        // font from assets, and the body is right-to-left and justified. The body tag is opened
        // here, and each case appends its content and closes it.
        String HelpString = "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "img {\n" +
                "max-width: 100%;\n" +
                "max-height: 100%;\n" +
                "}\n" +

                "#image_div{\n" +
                "  width:100%;\n" +
                "  height:200px;\n" +
                "  background-repeat:no-repeat;\n" +
                "  background-size:cover;}\n" +

                "p.a {font: 15px italic bold 12px/30px Georgia, serif;}\n" +


                "@font-face {\n" +
                "    font-family: MyFont;\n" +
                "    src: url(\"file:///android_asset/fonts/aatB_Mahsa.ttf\")\n" +
                "}\n" +


                "body {\n" +
                "    font-family: MyFont;\n" +
                "font-style: italic;\n" +
                "    font-size: medium;\n" +
                "    text-align: justify;\n" +
                "direction:rtl;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +

                "<body >";


        // Each case sets the title text and footer image and appends its page body. A number
        // outside 1 to 8 matches no case, so the title and image keep their layout values and the
        // page holds only the style header.
        switch (helpNumber) {
            case 1:
                helpImage.setImageResource(R.drawable.ketab);
                textTitleHelp.setText(getString(R.string.help_a_p0));
                HelpString += (getString(R.string.help_a_p1) + "</body>");

                break;
            case 2:

                HelpString += "<h1><font size=\"+2\">" + getString(R.string.help_b_1) + "</font></h1>" +
                        getString(R.string.help_b_2) +
                        "<br><div ><img src=\"file:///android_res/drawable/help_b1.jpg\"/></div><br>" +
                        getString(R.string.help_b_3) + "<br>" +
                        getString(R.string.help_b_4) +
                        "<br><div ><p style=\"text-align:center;\"><img style=\"width: 50%; height: auto; \" src=\"file:///android_res/drawable/help_b2.jpg\"/></p></div><br>" +
                        getString(R.string.help_b_5) +
                        "<br><div ><p style=\"text-align:center;\"><img style=\"width: 50%; height: auto; \" src=\"file:///android_res/drawable/help_b3.jpg\"/></p></div><br>" +
                        getString(R.string.help_b_6) +
                        "<br><div ><p style=\"text-align:center;\"><img style=\"width: 50%; height: auto; \" src=\"file:///android_res/drawable/help_b4.jpg\"/></p></div><br>" +
                        getString(R.string.help_b_7) +
                        "<br><div ><img src=\"file:///android_res/drawable/help_b5.jpg\"/></div><br>" +
                        "<h1><font size=\"+2\">" + getString(R.string.help_b_8) + "</font></h1>" +
                        getString(R.string.help_b_9) + "<br>" +
                        getString(R.string.help_b_10) +
                        "<br><div ><p style=\"text-align:center;\"><img style=\"width: 40%; height: auto; \" src=\"file:///android_res/drawable/help_b6.jpg\"/></p></div><br>" +
                        getString(R.string.help_b_11) + "<br>" +
                        getString(R.string.help_b_12) + "<br>" +
                        getString(R.string.help_b_13) + "<br>" +
                        getString(R.string.help_b_14) + "<br>" +
                        getString(R.string.help_b_15) +
                        "<br><br><h1><font size=\"+2\">" + getString(R.string.help_b_16) + "</font></h1> " + getString(R.string.help_b_17) + " <a href=\"http:/www." +
                        getString(R.string.help_b_18) + "\">" + getString(R.string.help_b_18) + "</a>" +
                        getString(R.string.help_b_19) +
                        "</body>";
                textTitleHelp.setText(getString(R.string.help_b_0));
                helpImage.setImageResource(R.drawable.sokkan_kaj);
                break;
            case 3:
                textTitleHelp.setText(getString(R.string.help_c_0));
                helpImage.setImageResource(R.drawable.ghalamdan);
                HelpString += getString(R.string.help_c_1) + "<br>" +
                        getString(R.string.help_c_2) + "<br>" +
                        getString(R.string.help_c_3) + " <a href=\"http:/www." +
                        getString(R.string.help_c_4) + "\">" + getString(R.string.help_c_4) + "</a>" +
                        "        " + getString(R.string.help_c_5) +
                        "<br></body>";

                break;
            case 4:
                textTitleHelp.setText(getString(R.string.help_d_0));
                helpImage.setImageResource(R.drawable.saatsheni);
                // PNG drawables follow each text resource in turn; the last image is held to 60%
                // width.
                HelpString += getString(R.string.help_d_1) +
                        "<br><div ><img src=\"file:///android_res/drawable/help_d1.png\"/></div>"
                        + getString(R.string.help_d_2) +
                        "<br><br><div ><img src=\"file:///android_res/drawable/help_d2.png\"/></div>"
                        + getString(R.string.help_d_3) +
                        "<br><br><div ><img src=\"file:///android_res/drawable/help_d3.png\"/></div>"
                        + getString(R.string.help_d_4) +
                        "<br><br><div ><img src=\"file:///android_res/drawable/help_d4.png\"/></div>"

                        + getString(R.string.help_d_6) +
                        "<br><br><div ><img src=\"file:///android_res/drawable/help_d5.png\"/></div>"
                        + getString(R.string.help_d_7) +
                        "<br><br><div ><img src=\"file:///android_res/drawable/help_d8.png\"/></div>"
                        + getString(R.string.help_d_71) +
                        "<br><br><div ><img src=\"file:///android_res/drawable/help_d7.png\"/></div>"
                        + getString(R.string.help_d_72) +
                        "<br>" + getString(R.string.help_d_73) +
                        "<br><div ><img style=\"width: 60%; height: auto; \"  src=\"file:///android_res/drawable/help_d6.png\"/></div><br>"
                        + getString(R.string.help_d_8) + "<br><br>" + getString(R.string.help_d_9) + "<br><br>" + getString(R.string.help_d_10) +
                        "<a href=\"http:/" + getString(R.string.help_d_11) + "\">" + getString(R.string.help_d_12) + "</a> " +
                        getString(R.string.help_d_13) + "</body>";
                break;
            case 5:
                textTitleHelp.setText(getString(R.string.help_e_0));
                helpImage.setImageResource(R.drawable.botri);
                HelpString += getString(R.string.help_e_1) +
                        "</body>";
                break;
            case 6:
                textTitleHelp.setText(getString(R.string.help_f_0));
                helpImage.setImageResource(R.drawable.ghotbnama);

                // Each odd-numbered text resource is followed by a link whose visible text is the
                // next resource, the same value used to build its href.
                HelpString += getString(R.string.help_f_1) +
                        "<br><a href=\"http:/www." + getString(R.string.help_f_2) + "\">" + getString(R.string.help_f_2) + "</a> <br>" +
                        getString(R.string.help_f_3) + "<br><a href=\"http:/www." + getString(R.string.help_f_4) + "\">" + getString(R.string.help_f_4) + "</a> <br>" +
                        getString(R.string.help_f_5) + "<br><a href=\"http:/www." + getString(R.string.help_f_6) + "\">" + getString(R.string.help_f_6) + "</a> <br>" +
                        getString(R.string.help_f_7) + "<br><a href=\"http:/www." + getString(R.string.help_f_8) + "\">" + getString(R.string.help_f_8) + "</a> <br>" +
                        getString(R.string.help_f_9) + "<br><a href=\"http:/www." + getString(R.string.help_f_10) + "\">" + getString(R.string.help_f_10) + "</a> <br>" +
                        getString(R.string.help_f_11) + "<br><a href=\"http:/www." + getString(R.string.help_f_12) + "\">" + getString(R.string.help_f_12) + "</a> " +
                        "</body>";

                break;
            case 7:
                textTitleHelp.setText(getString(R.string.help_g_0));
                helpImage.setImageResource(R.drawable.kolah);
                // Three text resources, each followed by an image held to 70% width, then a
                // closing text.
                HelpString += getString(R.string.help_g_1) +

                        "<br><div ><img style=\"width: 70%; height: auto;\" src=\"file:///android_res/drawable/mmranjbar.png\"/></div><br>"

                        + getString(R.string.help_g_2) +

                        "<div ><img style=\"width: 70%; height: auto;\" src=\"file:///android_res/drawable/mohaeri.png\"/></div><br>"


                        + getString(R.string.help_g_3) +

                        "<div ><img style=\"width: 70%; height: auto;\" src=\"file:///android_res/drawable/mhsafaii.png\"/></div><br>" + getString(R.string.help_g_4) + "</body>";


                break;
            case 8:
                textTitleHelp.setText(getString(R.string.help_h_0));
                helpImage.setImageResource(R.drawable.toyoop);
                HelpString += getString(R.string.help_h_1) +
                        "<br>" + getString(R.string.help_h_2) + "</body>";
                // Only page 8 makes continueButton visible; the other pages leave it as the layout
                // defines it.
                continueButton.setVisibility(Button.VISIBLE);
                break;
        }

        WebView wv = (WebView) this.findViewById(R.id.myWebView);
        wv.loadDataWithBaseURL("", HelpString, "text/html", "UTF-8", "");

        // Fully transparent, so the layout's background shows behind the help text.
        wv.setBackgroundColor(0x00000000);


        super.onCreate(savedInstanceState);

    }

    /**
     * Raises MainActivity.tourShouldShown before closing; the View parameter is the clicked view
     * and is not read.
     */
    public void onContinue(View view) {
        MainActivity.tourShouldShown = true;
        finish();
    }

    /**
     * Acts only when pageNumber is 1, putting the help_a_p1 text into textHelp and hiding
     * helpImage. Any other page number leaves both views unchanged.
     */
    public static void setHelpContext() {
        switch (pageNumber) {
            case 1:

                textHelp.setText(ctx.getResources().getString(R.string.help_a_p1));
                helpImage.setVisibility(ImageView.INVISIBLE);
                break;
        }
    }

    public void onClose(View v) {
        finish();
    }


}
