/*
 * Callbacks for a payment's course: setup failure, start, failure, success with an order number,
 * other finish.
 */
package com.quatetia.sdk.interf;

public interface PaymentListener {

    void setupHelperFailed(String reason);

    void paymentStart(String productId);

    void paymentFailed(String reason);

    void paymentSuccess(String orderNo);

    void otherPaymentFinish();
}
