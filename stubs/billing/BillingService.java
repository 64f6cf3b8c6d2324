// Stand-in for the app-store billing service (in-app purchase of credit packs); the real billing
// library is not part of this build. It answers every purchase UNPAID. Only test code sets it to
// paid (through the private field, by reflection); the app has no way to.
package billing;

import android.content.Context;

public class BillingService {

	public static final int PAID = 0;
	public static final int UNPAID = 1;

	private static int answer = UNPAID;

	public static int purchase(Context context, String sku, int price) {
		return answer;
	}
}
