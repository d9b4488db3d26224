// Stand-in for the billing service (WeChat Pay, whose ids MTool holds): no payment can be made here, so every
// payment answers unpaid, on the main thread. Nothing here can make it answer paid: only test code sets the private
// field, by reflection, to see what a paid answer does.
package hyt.pay;

import android.os.Handler;
import android.os.Looper;

public class PayService {
	public interface Callback {
		void onResult(boolean paid);
	}

	private static boolean paid = false;

	public static void pay(String orderid, String amount, final Callback callback) {
		final boolean result = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
