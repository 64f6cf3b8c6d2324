/*
 * Shows the pack's price in Persian digits and, on Buy, asks the billing service for the purchase.
 * A paid result raises the credits in memory and in preferences and closes the screen; any other
 * result only shows a failure toast and leaves the screen open.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import billing.BillingService;

/**
 * Offers the thousand-credit pack at the "price" extra. The purchase goes through the billing
 * service; only a paid answer adds the pack to the stored credits.
 */
public class PurchaseActivity extends Activity {

	int price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		// The caller must put the price in as an int extra; the same value is shown in the text
		// and passed to the billing call.
		price = getIntent().getExtras().getInt("price");

		PuzzleActivity.FormatHelper formatHelper = new PuzzleActivity.FormatHelper();
		TextView purchaseText = (TextView) findViewById(R.id.purchaseText);
		purchaseText.setTypeface(MyTableView.typeAatB_Mahsa);
		purchaseText.setText("بسته هزارتایی «اعتبار» با تخفیف ویژه "
				+ formatHelper.toPersianNumber(price) + " تومان");
		((Button) findViewById(R.id.buyButton)).setTypeface(MyTableView.typeAatB_Mahsa);
		((Button) findViewById(R.id.cancelBuyButton)).setTypeface(MyTableView.typeAatB_Mahsa);
	}

	public void onBuyClick(View view) {
		if (BillingService.purchase(this, "credit1000", price) == BillingService.PAID) {
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
			// Reads the stored value back before adding and decodes it as (stored - 256) / 1045.
			// The default 256 decodes to 0, and 10 credits, stored as 10706, decode back to 10.
			MainActivity.credits = (int) ((settings.getFloat("credits", 256) - 256) / 1045);
			MainActivity.credits += 1000;
			SharedPreferences.Editor editor = settings.edit();
			// credits are stored in encoded form
			editor.putFloat("credits", 1045.0F * MainActivity.credits + 256.0F);
			editor.commit();
			Toast.makeText(this, "۱۰۰۰ «اعتبار» به حساب شما افزوده شد", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(this, "پرداخت انجام نشد و «اعتبار»ی افزوده نشد", Toast.LENGTH_LONG).show();
		}
	}

	public void onCancelBuyClick(View view) {
		finish();
	}
}
