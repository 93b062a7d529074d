/*
 * Stand-in: a small replacement, written for this project from what the app's WXUtil needs, of
 * WeChat's pay and share; not the real WeChat SDK. WeChat is an outside billing and share service
 * that can't be had here: a payment answers UNPAID (cancelled) and a share shares nothing
 * (cancelled). The answer comes back as WeChat's does, by starting the app's callback screen
 * <package>.wxapi.WXPayEntryActivity (pay) or <package>.wxapi.WXEntryActivity (share) with the
 * response in its extras, which handleIntent reads. Only test code may set testPayAnswer to answer
 * a payment otherwise.
 */
package com.tencent.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeChatApi {
    public static final int TYPE_SHARE = 2;
    public static final int TYPE_PAY = 5;
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    private static final String EXTRA_TYPE = "wechat_resp_type";
    private static final String EXTRA_ERR_CODE = "wechat_resp_err_code";

    /**
     * Test hook: when set, it gives the errCode a payment answers. Null (the default) answers
     * ERR_USER_CANCEL, not paid. Only test code sets it.
     */
    public static PayAnswer testPayAnswer;

    public interface PayAnswer {
        int answer(PayRequest request);
    }

    public interface ResponseHandler {
        void onResponse(WeChatResponse response);
    }

    private final Context mContext;

    private WeChatApi(Context context) {
        mContext = context;
    }

    public static WeChatApi create(Context context, String appId) {
        return new WeChatApi(context);
    }

    public boolean sendPayRequest(PayRequest request) {
        PayAnswer answer = testPayAnswer;
        int errCode = answer == null ? ERR_USER_CANCEL : answer.answer(request);
        answer(".wxapi.WXPayEntryActivity", TYPE_PAY, errCode);
        return true;
    }

    public boolean sendShareImageRequest(ShareImageRequest request) {
        answer(".wxapi.WXEntryActivity", TYPE_SHARE, ERR_USER_CANCEL);
        return true;
    }

    /**
     * Reads a response from the intent that started a callback screen.
     *
     * @return false when the intent carries none
     */
    public boolean handleIntent(Intent intent, ResponseHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        handler.onResponse(new WeChatResponse(intent.getIntExtra(EXTRA_TYPE, 0),
                intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL)));
        return true;
    }

    private void answer(String screen, int type, int errCode) {
        String packageName = mContext.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + screen);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
