package com.wellalia.campuswifi.manager;

import com.wellalia.campuswifi.model.ItemOrder;

/**
 * Alipay payment of an order.
 */
public interface AliPayManager {
    /** The order-info string that PayTask.pay takes. */
    String getItemPayInfo(ItemOrder order);
}
