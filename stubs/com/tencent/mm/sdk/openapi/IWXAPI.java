// Stand-in for the old WeChat SDK's IWXAPI (the com.tencent.mm.sdk package is not served by any
// package registry, and WeChat Pay is a billing service that can't run here).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Sends the request to the WeChat app; false when it can't be reached. */
    boolean sendReq(PayReq req);
}
