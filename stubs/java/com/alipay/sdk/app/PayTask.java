/*
 * Stand-in: a small replacement, written for this project, of the Alipay SDK's PayTask; not the
 * real SDK. Alipay is a billing service that can't be had here, so every payment answers UNPAID
 * (resultStatus 6001, cancelled). Only test code may set testAnswer to answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** What every payment answers: not paid, cancelled. */
    public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    /**
     * Test hook: when set, it answers payments in place of Alipay. Null (the default) answers
     * UNPAID. Only test code sets it.
     */
    public static Answer testAnswer;

    public interface Answer {
        /** @return Alipay's raw result text for this order */
        String pay(String orderInfo);
    }

    public PayTask(Activity activity) {
    }

    /**
     * Pays the order; blocks until Alipay answers, so it is called off the main thread.
     */
    public String pay(String orderInfo) {
        Answer answer = testAnswer;
        return answer == null ? UNPAID : answer.pay(orderInfo);
    }
}
