package com.bridania.uu.fitness.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.wechat.WeChatApi;
import com.tencent.wechat.WeChatResponse;

/**
 * The screen WeChat returns to after a payment. It tells RegistrationActivity that the pay screen
 * is back, which then asks the server whether the order is paid, and closes.
 */
public class WXPayEntryActivity extends Activity implements WeChatApi.ResponseHandler {
    private WeChatApi mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WeChatApi.create(this, WXUtil.APP_ID);
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onResponse(WeChatResponse response) {
        if (response.type == WeChatApi.TYPE_PAY) {
            sendBroadcast(new Intent("action.com.bridania.pay.exit"));
        }
        finish();
    }
}
