package com.wellalia.campuswifi.manager;

import com.wellalia.campuswifi.listener.HttpRequestListener;

/**
 * The points store: zones, items, the balance, orders and the points log. Lists are paged from
 * page 1; a reason of "302" means the user must log in.
 */
public interface StoreManager {
    void getItemZone(String zoneId, HttpRequestListener listener);

    void getMyPoints(HttpRequestListener listener);

    void getItemList(String label, int page, HttpRequestListener listener);

    void getItemDetail(Long id, HttpRequestListener listener);

    void order(Long itemId, String mailAddress, int count, HttpRequestListener listener);

    void orderList(int page, HttpRequestListener listener);

    void getPointsLogs(int page, HttpRequestListener listener);
}
