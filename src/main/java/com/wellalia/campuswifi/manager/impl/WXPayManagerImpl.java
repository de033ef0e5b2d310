/*
 * Asks the server for WeChat prepay fields and copies such a reply into the SDK's PayReq.
 * getPrePayId sends the request object serialised by Gson as a JSON body, with the user's token
 * from AppContext in the path, and its reply's data becomes an AppWeiXinResponse. genPayReq makes
 * no request and does no signing itself; it passes on the server's sign.
 */
package com.wellalia.campuswifi.manager.impl;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.WXPayManager;
import com.wellalia.campuswifi.model.AppWeiXinRequest;
import com.wellalia.campuswifi.model.AppWeiXinResponse;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 微信支付业务实现类
 */
public class WXPayManagerImpl implements WXPayManager {
    private final Gson gson = new Gson();

    @Override
    public void getPrePayId(AppWeiXinRequest request, HttpRequestListener listener) {
        HttpParams params = new HttpParams();
        // The whole request object goes as one JSON body instead of form fields, which is why
        // jsonPost is used below.
        params.putJsonParams(gson.toJson(request));
        new KJHttp().jsonPost("http://api-server.example:6116/api/pay/weixin/prepay/"
                + AppContext.getInstance().getAppUser().getToken(), params, false, new ResultCallBack(listener) {
            @Override
            Object parse(JSONObject json) throws Exception {
                return gson.fromJson(json.getJSONObject("data").toString(), AppWeiXinResponse.class);
            }
        });
    }

    @Override
    public PayReq genPayReq(AppWeiXinResponse response) {
        // Every field, sign included, is copied unchanged from the server reply; a null field in
        // the response stays null in the request.
        PayReq req = new PayReq();
        req.appId = response.getAppId();
        req.partnerId = response.getPartnerId();
        req.prepayId = response.getPrepayId();
        req.nonceStr = response.getNonceStr();
        req.timeStamp = response.getTimeStamp();
        req.packageValue = response.getPackageValue();
        req.sign = response.getSign();
        return req;
    }
}
