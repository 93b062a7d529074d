package com.bridania.uu.fitness.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.wechat.WeChatApi;
import com.tencent.wechat.WeChatResponse;

/**
 * The screen WeChat returns to. After a share it tells ShareActivity that WeChat is back, which
 * then closes; after a payment it tells RegistrationActivity that the pay screen is back, which
 * then asks the server whether the order is paid. It closes too.
 */
public class WXEntryActivity extends Activity implements WeChatApi.ResponseHandler {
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
        if (response.type == WeChatApi.TYPE_SHARE) {
            sendBroadcast(new Intent("action.com.bridania.share.exit"));
        } else if (response.type == WeChatApi.TYPE_PAY) {
            sendBroadcast(new Intent("action.com.bridania.pay.exit"));
        }
        finish();
    }
}
