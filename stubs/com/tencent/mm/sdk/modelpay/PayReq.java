// Stand-in for the old WeChat SDK's PayReq (the com.tencent.mm.sdk package is not served by any
// package registry): the fields of a pay request.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
