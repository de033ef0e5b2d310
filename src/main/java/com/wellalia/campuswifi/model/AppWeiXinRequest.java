package com.wellalia.campuswifi.model;

/**
 * Asks the server for a WeChat prepay id for an order; totalFee is in fen.
 */
public class AppWeiXinRequest {
    private int totalFee;
    private String serialNumber;

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
