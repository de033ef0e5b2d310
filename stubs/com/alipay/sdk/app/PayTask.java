// Stand-in for the Alipay SDK's PayTask (a billing service that can't run here): no payment is
// ever made, so pay() always answers "not paid" (resultStatus 4000, the payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={4000};memo={Alipay is not available here};result={}";
    }
}
