/*
 * Stand-in for the Alipay SDK's PayTask, which can not be had here. No payment service is
 * reached: every order answers unpaid (resultStatus 4000) unless a test's own call has set
 * another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    public static final String UNPAID = "4000";
    private static volatile String resultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next payments answer with. */
    public static void answerForTest(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo) {
        Log.i("PayTask", "stand-in, not paid: " + orderInfo);
        return "resultStatus={" + resultStatus + "};memo={stand-in, no payment service};result={}";
    }
}
