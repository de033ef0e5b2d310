/*
 * Serializable, so a whole order, snapshot included, can travel as an Intent extra, as the tests
 * pass it to the order-detail screen. Its fields are read-only here and arrive through
 * reflection-based parsing.
 */
package com.wellalia.campuswifi.model;

import java.io.Serializable;

/**
 * An order of an item; state is UnPay, Paid, Shipped, Closed or Completed, and mailAddress is
 * "name&tel&address".
 */
public class ItemOrder implements Serializable {
    private String serialNumber;
    private String orderTime;
    private String state;
    /**
     * Boxed Double, so an order parsed without a price holds null, and unboxing it then throws.
     */
    private Double price;
    private String mailAddress;
    private String redeemCode;
    private String expressNo;
    private String expressCompany;
    private ItemSnapshot itemSnapshot;

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getState() {
        return state;
    }

    public Double getPrice() {
        return price;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public ItemSnapshot getItemSnapshot() {
        return itemSnapshot;
    }
}
