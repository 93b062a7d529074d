package com.bridania.uu.fitness.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.wechat.WeChatApi;
import com.tencent.wechat.WeChatResponse;

/**
 * The screen WeChat returns to after a share. It tells ShareActivity that WeChat is back, which
 * then closes, and closes too.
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
        }
        finish();
    }
}
