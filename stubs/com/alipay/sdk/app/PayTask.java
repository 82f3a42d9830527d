// Stand-in for Alipay's PayTask: billing stand-in that answers unpaid (6001, cancelled) unless a test sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Tests only: when true, pay() answers paid (9000) and echoes the order. */
    static boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
