/*
 * Builds the order-info string for Alipay from an order and its item snapshot; the item's name
 * serves as both subject and body.
 */
package com.wellalia.campuswifi.manager.impl;

import com.wellalia.campuswifi.manager.AliPayManager;
import com.wellalia.campuswifi.model.Item;
import com.wellalia.campuswifi.model.ItemOrder;

import java.util.Locale;

/**
 * 支付宝支付业务实现类
 */
public class AliPayManagerImpl implements AliPayManager {
    @Override
    public String getItemPayInfo(ItemOrder order) {
        Item item = order.getItemSnapshot().getItemSnapShot();
        // Locale.US with %.2f keeps a dot separator and two decimals, so a price of 12.5 becomes
        // "12.50".
        return "out_trade_no=\"" + order.getSerialNumber() + "\""
                + "&subject=\"" + item.getName() + "\""
                + "&body=\"" + item.getName() + "\""
                + "&total_fee=\"" + String.format(Locale.US, "%.2f", order.getPrice()) + "\"";
    }
}
