/*
 * Fetches coupon lists and a coupon count, and claims a coupon, through the campus WiFi HTTP API.
 * Each method starts one asynchronous KJHttp request with the current user's token appended to the
 * URL path, and the methods return nothing and share no state. Every response goes through the
 * same ladder: stateCode "0" gives a SUCCESS Result carrying parsed Coupon objects, an int or no
 * payload. Code "302" gives a FAILURE carrying that code, and any other code gives a FAILURE
 * carrying stateDesc. A null body, a parse error or a transport failure all give a FAILURE with
 * one fixed fallback message.
 */
package com.wellalia.campuswifi.manager.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.CouponManager;
import com.wellalia.campuswifi.model.Coupon;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.utils.MyHttpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Holds no fields; each method builds its own KJHttp client and HttpParams, so requests do not
 * share request objects.
 */
public class CouponManagerImpl implements CouponManager {

    @Override
    public void getCouponList(int page, final HttpRequestListener listener) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("page", page);

        // The token is read when the URL is built, so the app user and its token must already be
        // set before this call; the token becomes the last path segment.
        String url = "http://api.campuswifi.example:6116/api/coupon/list/" +
                AppContext.getInstance().getAppUser().getToken();
        // Results reach the caller only through the listener: every branch of onSuccess and
        // onFailure below hands it a Result.
        kjh.get(url, params, false, new MyHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    try {
                        // A missing stateCode key makes getString throw, which lands in the catch
                        // and reports the fixed fallback message.
                        String code = json.getString("stateCode");
                        if ("0".equals(code)) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            // A new Gson is built for each response so that Date fields in Coupon
                            // are read with the yyyy-MM-dd pattern.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                            List<Coupon> list = new ArrayList<Coupon>();

                            int length = jsonArray.length();
                            // An empty data array skips the loop and still reports SUCCESS with an
                            // empty list.
                            for (int i = 0; i < length; i++) {
                                // Each element is cast to JSONObject; a non-object element throws
                                // ClassCastException, and the catch then reports a failure and
                                // drops any coupons already parsed.
                                JSONObject jsonOb = (JSONObject) jsonArray.opt(i);
                                // The org.json object is turned back into text because Gson parses
                                // from a string, not from org.json types.
                                String str = jsonOb.toString();
                                Coupon coupon = gson.fromJson(str, Coupon.class);
                                list.add(coupon);
                            }

                            listener.onResponse(new Result(Result.ReturnValue.SUCCESS, "", list));
                        } else if (code.equals("302")) {
                            listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateCode")));
                        } else {
                            // Any other code passes on the server's stateDesc; if that key is
                            // absent, getString throws and the catch substitutes the fallback
                            // message.
                            listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
                        }

                    } catch (Exception e) {
                        // Any exception from JSON access, the cast or Gson ends here with the same
                        // message used for a null body and for transport failure, so the listener
                        // cannot tell these cases apart.
                        listener.onResponse(new Result(Result.ReturnValue.FAILURE, "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
                    }
                } else {
                    // A null body is reported exactly like a connection failure.
                    listener.onResponse(new Result(Result.ReturnValue.FAILURE, "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // The superclass handler runs first; errorNo and strMsg are not passed on, and the
                // listener only gets the fixed message.
                super.onFailure(errorNo, strMsg);
                listener.onResponse(new Result(Result.ReturnValue.FAILURE,
                        "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
            }
        });
    }

    @Override
    public void getMyCouponList(int page, final HttpRequestListener listener) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("page", page);

        String url = "http://api.campuswifi.example:6116/api/coupon/myCoupon/" +
                AppContext.getInstance().getAppUser().getToken();
        kjh.get(url, params, false, new MyHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    try {
                        String code = json.getString("stateCode");
                        if ("0".equals(code)) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                            List<Coupon> list = new ArrayList<Coupon>();

                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonOb = (JSONObject) jsonArray.opt(i);
                                String str = jsonOb.toString();
                                // Each element is parsed independently, so the list order follows
                                // the order of the server's data array.
                                Coupon coupon = gson.fromJson(str, Coupon.class);
                                list.add(coupon);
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
    public void getMyExpCouponList(int page, final HttpRequestListener listener) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("page", page);

        String url = "http://api.campuswifi.example:6116/api/coupon/myExpCoupon/" +
                AppContext.getInstance().getAppUser().getToken();
        kjh.get(url, params, false, new MyHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    try {
                        String code = json.getString("stateCode");
                        if ("0".equals(code)) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                            List<Coupon> list = new ArrayList<Coupon>();

                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonOb = (JSONObject) jsonArray.opt(i);
                                String str = jsonOb.toString();
                                Coupon coupon = gson.fromJson(str, Coupon.class);
                                list.add(coupon);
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
    public void couponReceive(Long couponId, final HttpRequestListener listener) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();
        // The id is concatenated into text, so a null couponId is sent as the string "null" rather
        // than throwing here.
        params.put("couponId", "" + couponId);

        String url = "http://api.campuswifi.example:6116/api/coupon/receive/" +
                AppContext.getInstance().getAppUser().getToken();
        // Sent as POST with couponId in the params; the response ladder matches the list calls
        // minus the data parsing.
        kjh.post(url, params, false, new MyHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    try {
                        String code = json.getString("stateCode");
                        if ("0".equals(code)) {
                            // No data field is read on success, so whatever else the body holds is
                            // ignored.
                            listener.onResponse(new Result(Result.ReturnValue.SUCCESS, ""));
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
    public void getMyCouponListCount(final HttpRequestListener listener) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();

        String url = "http://api.campuswifi.example:6116/api/coupon/myCouponCount/" +
                AppContext.getInstance().getAppUser().getToken();

        kjh.get(url, params, false, new MyHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    try {
                        String code = json.getString("stateCode");
                        if ("0".equals(code)) {

                            // getInt throws on a missing or non-numeric data value, and the catch
                            // then reports the fallback failure; otherwise the count is handed to
                            // the Result as its payload.
                            listener.onResponse(new Result(Result.ReturnValue.SUCCESS, "", json.getInt("data")));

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
                // The transport error details stay with the superclass; the listener gets only the
                // fixed message.
                super.onFailure(errorNo, strMsg);
                listener.onResponse(new Result(Result.ReturnValue.FAILURE,
                        "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
            }
        });
    }
}
