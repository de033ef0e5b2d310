package com.wellalia.campuswifi.manager.impl;

import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.utils.MyHttpCallBack;

import org.json.JSONObject;

/**
 * Answers the listener from a reply: stateCode "0" gives the parsed data, "302" gives the reason
 * "302", another code gives its stateDesc, and a broken reply or connection the failure text.
 */
abstract class ResultCallBack extends MyHttpCallBack {
    static final String FAILURE_TEXT = "出现异常，无法连接到服务器！";

    private final HttpRequestListener listener;

    ResultCallBack(HttpRequestListener listener) {
        this.listener = listener;
    }

    /** The object of a successful reply, made from its data. */
    abstract Object parse(JSONObject json) throws Exception;

    @Override
    public void onSuccess(JSONObject json) {
        Result result;
        try {
            String code = json.getString("stateCode");
            if ("0".equals(code)) {
                result = new Result(Result.ReturnValue.SUCCESS, "", parse(json));
            } else if (code.equals("302")) {
                result = new Result(Result.ReturnValue.FAILURE, json.getString("stateCode"));
            } else {
                result = new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc"));
            }
        } catch (Exception e) {
            // A null json (no JSON reply) lands here too.
            result = new Result(Result.ReturnValue.FAILURE, FAILURE_TEXT);
        }
        listener.onResponse(result);
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        super.onFailure(errorNo, strMsg);
        listener.onResponse(new Result(Result.ReturnValue.FAILURE, FAILURE_TEXT));
    }
}
