/*
 * Activity that shows only the settings layout, calling setContentView before super.onCreate.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.os.Bundle;

public class ToolsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_activity);
		super.onCreate(savedInstanceState);
	}

	
}
