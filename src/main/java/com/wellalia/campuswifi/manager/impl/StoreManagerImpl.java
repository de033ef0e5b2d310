/*
 * Sends each points-store call as an HTTP request under one base URL and turns the reply into a
 * model object through a ResultCallBack, whose parse override chooses the Gson target type; parse
 * only runs for stateCode "0". Calls for the user's own data put the token from AppContext in the
 * path, so they need a prior login; with the logged-out empty token the path ends at the slash.
 * Each method returns at once and the listener receives the Result later.
 */
package com.wellalia.campuswifi.manager.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.StoreManager;
import com.wellalia.campuswifi.model.Item;
import com.wellalia.campuswifi.model.ItemOrder;
import com.wellalia.campuswifi.model.ItemZone;
import com.wellalia.campuswifi.model.MyPoint;
import com.wellalia.campuswifi.model.PageListResponse;
import com.wellalia.campuswifi.model.PointsChangeLog;

import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 积分商城业务实现类
 */
public class StoreManagerImpl implements StoreManager {
    /**
     * Each endpoint name is appended to this base, followed by a slash and the token for
     * user-specific calls.
     */
    private static final String STORE_URL = "http://api-server.example:6116/api/store/";

    /**
     * One Gson shared by every callback of this manager.
     */
    private final Gson gson = new Gson();

    /**
     * Read on every call instead of cached, so a login made after this manager was built is used
     * by the next request.
     */
    private static String token() {
        return AppContext.getInstance().getAppUser().getToken();
    }

    @Override
    public void getItemZone(String zoneId, HttpRequestListener listener) {
        HttpParams params = new HttpParams();
        params.put("zoneId", zoneId);
        // Zone lookups carry no token in the path, so they work while logged out.
        new KJHttp().get(STORE_URL + "zone", params, false, new ResultCallBack(listener) {
            @Override
            Object parse(JSONObject json) throws Exception {
                // A reply without a data object throws here, and ResultCallBack turns that into
                // the failure text.
                return gson.fromJson(json.getJSONObject("data").toString(), ItemZone.class);
            }
        });
    }

    @Override
    public void getMyPoints(HttpRequestListener listener) {
        new KJHttp().get(STORE_URL + "myPoints/" + token(), new HttpParams(), false, new ResultCallBack(listener) {
            @Override
            Object parse(JSONObject json) throws Exception {
                return gson.fromJson(json.getJSONObject("data").toString(), MyPoint.class);
            }
        });
    }

    @Override
    public void getItemList(String label, int page, HttpRequestListener listener) {
        HttpParams params = new HttpParams();
        params.put("label", label);
        params.put("page", page);
        new KJHttp().get(STORE_URL + "items", params, false, new ResultCallBack(listener) {
            @Override
            Object parse(JSONObject json) throws Exception {
                // The list's data is a JSON array, parsed into List<Item> through a TypeToken
                // because a generic list type cannot be given as a plain class.
                return gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<Item>>() {}.getType());
            }
        });
    }

    @Override
    public void getItemDetail(Long id, HttpRequestListener listener) {
        HttpParams params = new HttpParams();
        // The id travels as a string; String.valueOf turns a null id into "null".
        params.put("id", String.valueOf(id));
        new KJHttp().get(STORE_URL + "item/" + token(), params, false, new ResultCallBack(listener) {
            @Override
            Object parse(JSONObject json) throws Exception {
                return gson.fromJson(json.getJSONObject("data").toString(), Item.class);
            }
        });
    }

    @Override
    public void order(Long itemId, String mailAddress, int count, HttpRequestListener listener) {
        HttpParams params = new HttpParams();
        params.put("itemId", String.valueOf(itemId));
        params.put("mailAddress", mailAddress);
        // Count and page are put as ints, while mailAddress is sent exactly as given.
        params.put("count", count);
        // The only POST among these calls; its reply's data becomes the ItemOrder, the type
        // AliPayManager.getItemPayInfo takes.
        new KJHttp().post(STORE_URL + "order/" + token(), params, false, new ResultCallBack(listener) {
            @Override
            Object parse(JSONObject json) throws Exception {
                return gson.fromJson(json.getJSONObject("data").toString(), ItemOrder.class);
            }
        });
    }

    @Override
    public void orderList(int page, HttpRequestListener listener) {
        HttpParams params = new HttpParams();
        params.put("page", page);
        new KJHttp().get(STORE_URL + "orders/" + token(), params, false, new ResultCallBack(listener) {
            @Override
            Object parse(JSONObject json) throws Exception {
                // Orders come back as a bare array, unlike the points log below, whose data is an
                // object.
                return gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<ItemOrder>>() {}.getType());
            }
        });
    }

    @Override
    public void getPointsLogs(int page, HttpRequestListener listener) {
        HttpParams params = new HttpParams();
        params.put("page", page);
        new KJHttp().get(STORE_URL + "pointsLogs/" + token(), params, false, new ResultCallBack(listener) {
            @Override
            Object parse(JSONObject json) throws Exception {
                // The log's data object is parsed as a PageListResponse of PointsChangeLog
                // entries.
                return gson.fromJson(json.getJSONObject("data").toString(),
                        new TypeToken<PageListResponse<PointsChangeLog>>() {}.getType());
            }
        });
    }
}
