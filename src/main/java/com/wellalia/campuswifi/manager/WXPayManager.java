package com.wellalia.campuswifi.manager;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.model.AppWeiXinRequest;
import com.wellalia.campuswifi.model.AppWeiXinResponse;

/**
 * WeChat payment of an order: the server gives the prepay fields, and genPayReq turns them into
 * the request sent to WeChat.
 */
public interface WXPayManager {
    void getPrePayId(AppWeiXinRequest request, HttpRequestListener listener);

    PayReq genPayReq(AppWeiXinResponse response);
}
