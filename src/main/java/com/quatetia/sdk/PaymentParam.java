/*
 * Carries one purchase from the game to the store billing: the product id, price, currency and the
 * game's order number. Only the product id and order number have getters; price and currency
 * appear only in toString.
 */
package com.quatetia.sdk;

/**
 * One purchase: the store's product, its price and currency, and the game's order number.
 */
public class PaymentParam {

    private final String productId;
    private final String price;
    private final String currency;
    private final String orderNo;

    public PaymentParam(String productId, String price, String currency, String orderNo) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.orderNo = orderNo;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public String toString() {
        // Joins the four values with single spaces; a null field shows as "null".
        return productId + " " + price + " " + currency + " " + orderNo;
    }
}
