/*
 * Sets up every screen in one fixed order and posts JSON requests for it. onCreate fills mContext,
 * a BitmapUtils and the shared HttpUtils, then shows the layout id from setContentView() before
 * calling findViews() and then setListensers(), so views are found before listeners are wired to
 * them. initDataByPost sends a request and routes its start, success and failure to overridable
 * hooks that receive the url, so one screen can tell its requests apart.
 */
package com.bridania.uu.fitness.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bridania.uu.fitness.engine.XUtilsManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * Base of every screen: shows the layout that setContentView() names, then runs findViews() and
 * setListensers(), and posts requests to the server with their replies handed back by url.
 */
public abstract class BaseActivity extends Activity {
    protected Context mContext;
    protected BitmapUtils mBitmapUtils;
    protected HttpUtils mHttpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mBitmapUtils = new BitmapUtils(this);
        // Every screen gets the same HttpUtils instance from XUtilsManager.
        mHttpUtils = XUtilsManager.getInstance(this).getHttpUtils();
        // The abstract setContentView() overloads the platform method; it only returns the layout
        // id that the platform's setContentView(int) then shows.
        setContentView(setContentView());
        findViews();
        setListensers();
    }

    protected abstract int setContentView();

    protected abstract void findViews();

    protected abstract void setListensers();

    /**
     * Passes no view, so nothing is disabled while this request runs.
     */
    protected void initDataByPost(String url, JSONObject json) {
        initDataByPost(url, json, null);
    }

    /**
     * POSTs json as the form field "json"; view, when given, stays disabled until the reply.
     */
    protected void initDataByPost(final String url, JSONObject json, final View view) {
        RequestParams params = new RequestParams();
        // String.valueOf sends the text "null" when json is null rather than throwing.
        params.addBodyParameter("json", String.valueOf(json));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The view, such as a submit button, stays disabled until onSuccess or onFailure
                // enables it again, so it can't send the same request twice.
                if (view != null) {
                    view.setEnabled(false);
                }
                initDataOnStart(url);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (view != null) {
                    view.setEnabled(true);
                }
                // responseInfo.result is the reply body as text; url tells a screen with several
                // requests which one answered.
                initDataOnSucess(responseInfo.result, url);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (view != null) {
                    view.setEnabled(true);
                }
                initDataOnFailure(url);
            }
        });
    }

    /**
     * The hooks do nothing by default; a subclass overrides only the ones it needs.
     */
    protected void initDataOnStart(String url) {
    }

    protected void initDataOnSucess(String result, String url) {
    }

    protected void initDataOnFailure(String url) {
    }
}
