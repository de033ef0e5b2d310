package com.wellalia.campuswifi.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * Hands a reply body on as a JSONObject, or null when the body is not JSON.
 */
public class MyHttpCallBack extends HttpCallBack {

    @Override
    public void onSuccess(String t) {
        JSONObject json;
        try {
            json = new JSONObject(t);
        } catch (JSONException e) {
            json = null;
        }
        onSuccess(json);
    }

    public void onSuccess(JSONObject json) {
    }
}
