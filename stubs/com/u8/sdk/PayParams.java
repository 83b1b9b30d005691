package com.u8.sdk;

/**
 * Stand-in for the U8 framework (not served): what the game fills in for one purchase. The price
 * is in cents.
 */
public class PayParams {

    private String tdProductId;
    private int price;
    private String currency;
    private String orderID;
    private String roleId;
    private int realPrice;

    public String getTdProductId() {
        return tdProductId;
    }

    public void setTdProductId(String tdProductId) {
        this.tdProductId = tdProductId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }
}
