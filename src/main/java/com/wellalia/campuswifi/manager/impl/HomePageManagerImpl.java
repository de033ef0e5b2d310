/*
 * Loads home-page content (carousel items, footer ads and the Android app list) from three GET
 * endpoints whose URLs carry no user token. Each response with stateCode "0" has its data array
 * parsed element by element with Gson into PageConfigItem or HomePageAppItme objects. Date fields
 * are handled by a DateSerizlier adapter, and the resulting list is handed to the listener as a
 * SUCCESS Result. Code "302" returns that code as the message, other codes return stateDesc, and
 * null bodies, parse errors and transport failures all share one fixed fallback message.
 */
package com.wellalia.campuswifi.manager.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.HomePageManager;
import com.wellalia.campuswifi.model.HomePageAppItme;
import com.wellalia.campuswifi.model.PageConfigItem;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.utils.DateSerizlier;
import com.wellalia.campuswifi.utils.MyHttpCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

public class HomePageManagerImpl implements HomePageManager {
    @Override
    public void getAdBar(String pageConfigId, final HttpRequestListener listener) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("pageConfig", pageConfigId);

        String url = "http://api.campuswifi.example:6116/home/carousel";
        kjh.get(url, params, false, new MyHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {

                if (json != null) {
                    try {
                        String code = json.getString("stateCode");
                        if ("0".equals(code)) {
                            // Date fields go through the DateSerizlier adapter registered for
                            // java.util.Date, not through a date pattern as in the coupon calls; a
                            // fresh Gson is built for each response.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerizlier()).create();
                            JSONArray jsonArray = json.getJSONArray("data");
                            List<PageConfigItem> list = new ArrayList<PageConfigItem>();

                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                // Each element's text from getString is handed to Gson; an element
                                // that Gson cannot map to PageConfigItem throws, and the whole
                                // call then fails through the catch.
                                PageConfigItem pageConfigItem = gson.fromJson(jsonArray.getString(i), PageConfigItem.class);
                                list.add(pageConfigItem);
                            }
                            // An empty data array still yields SUCCESS with an empty list.
                            listener.onResponse(new Result(Result.ReturnValue.SUCCESS, "", list));

                        } else if (code.equals("302")) {
                            // For 302 the Result message is the code itself, not a description.
                            listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateCode")));
                        } else {
                            // A missing stateDesc key throws and is reported with the fallback
                            // message instead.
                            listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
                        }

                    } catch (Exception e) {
                        // Any exception while reading or mapping the response gives the same
                        // message as a null body or a transport failure.
                        listener.onResponse(new Result(Result.ReturnValue.FAILURE, "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
                    }
                } else {
                    listener.onResponse(new Result(Result.ReturnValue.FAILURE, "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // The superclass handler runs first; errorNo and strMsg are not passed to the
                // listener.
                super.onFailure(errorNo, strMsg);
                listener.onResponse(new Result(Result.ReturnValue.FAILURE,
                        "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
            }
        });


    }

    @Override
    public void getFooterAd(final HttpRequestListener listener) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();

        String url = "http://api.campuswifi.example:6116/home/footerAd";
        kjh.get(url, params, false, new MyHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {

                if (json != null) {
                    try {

                        String code = json.getString("stateCode");
                        if ("0".equals(code)) {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerizlier()).create();
                            JSONArray jsonArray = json.getJSONArray("data");
                            List<PageConfigItem> list = new ArrayList<PageConfigItem>();

                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                // The footer ads use the same item type as the carousel, so both
                                // feed the same PageConfigItem model.
                                PageConfigItem pageConfigItem = gson.fromJson(jsonArray.getString(i), PageConfigItem.class);
                                list.add(pageConfigItem);
                            }
                            listener.onResponse(new Result(Result.ReturnValue.SUCCESS, "", list));

                        } else if (code.equals("302")) {
                            listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateCode")));
                        } else {
                            listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
                        }

                    } catch (Exception e) {
                        listener.onResponse(new Result(Result.ReturnValue.FAILURE, "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
                    }
                } else {
                    listener.onResponse(new Result(Result.ReturnValue.FAILURE, "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onResponse(new Result(Result.ReturnValue.FAILURE,
                        "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
            }
        });

    }

    @Override
    public void getAppList(final HttpRequestListener listener) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();

        String url = "http://api.campuswifi.example:6116/app/android/list";
        kjh.get(url, params, false, new MyHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {

                if (json != null) {
                    try {

                        String code = json.getString("stateCode");
                        if ("0".equals(code)) {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerizlier()).create();
                            JSONArray jsonArray = json.getJSONArray("data");
                            List<HomePageAppItme> list = new ArrayList<HomePageAppItme>();

                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                // One malformed entry throws and fails the whole list; the list is
                                // never reported partly parsed.
                                HomePageAppItme appItem = gson.fromJson(jsonArray.getString(i), HomePageAppItme.class);
                                list.add(appItem);
                            }
                            // The listener receives the list as the Result payload, in the
                            // server's order.
                            listener.onResponse(new Result(Result.ReturnValue.SUCCESS, "", list));

                        } else if (code.equals("302")) {
                            listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateCode")));
                        } else {
                            listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
                        }

                    } catch (Exception e) {
                        listener.onResponse(new Result(Result.ReturnValue.FAILURE, "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
                    }
                } else {
                    listener.onResponse(new Result(Result.ReturnValue.FAILURE, "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // The superclass handler runs first, then the listener gets the fixed message.
                super.onFailure(errorNo, strMsg);
                listener.onResponse(new Result(Result.ReturnValue.FAILURE,
                        "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
            }
        });

    }
}
