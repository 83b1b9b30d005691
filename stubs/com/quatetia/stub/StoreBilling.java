package com.quatetia.stub;

import com.quatetia.sdk.PaymentParam;

/**
 * Plain stand-in for the app store's billing service (not rebuilt). Every purchase answers unpaid,
 * unless a test's own call has set it to paid.
 */
public class StoreBilling {

    public interface Listener {
        void onPaid(String orderNo);

        void onFailed(String reason);
    }

    private static boolean paid = false;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void purchase(PaymentParam param, Listener listener) {
        if (paid) {
            listener.onPaid(param.getOrderNo());
        } else {
            listener.onFailed("Not paid: " + param);
        }
    }
}
