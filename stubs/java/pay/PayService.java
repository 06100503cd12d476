/*
 * Stand-in for a payment (billing) SDK: the app hands it a recharge order and learns the outcome
 * through a callback. No payment is made here, so every order is answered "unpaid".
 */
package pay;

import android.app.Activity;

public class PayService {

    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    public static void pay(Activity activity, String payOrder, String price, PayCallback callback) {
        callback.onPayResult(false);
    }
}
