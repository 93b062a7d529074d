/*
 * Holds a splash screen for at least two seconds, then opens GuideActivity or LoginActivity and
 * finishes. Without a network connection a single delayed message fires after SPLASHTIME.
 * Otherwise a boot request is posted and a 3000 ms fallback message is queued, and the success or
 * failure callback replaces that message through sendMessage. The handler callback reads the
 * stored "bulid_viersion" value and the status left in mServiceStatu to choose where to go.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.ClientBoot;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.NetUtil;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;
import com.bridania.uu.fitness.util.ToastUtil;
import com.bridania.uu.fitness.util.UserUtil;
import com.bridania.uu.fitness.util.WeakHandler;

public class SplashActivity extends BaseActivity{

    private WeakHandler mWeakHandler ;
    /**
     * Set only when the boot request is sent; sendMessage subtracts it from the current time to
     * find how long the splash has shown.
     */
    private long mStartTime;
    private static final int SPLASHTIME = 2000;

    private String mClientBootUrl;
    private static final int SERVICE_STATUS_MAINTENANCE = 0;	//服务器维护
    private static final int SERVICE_STATUS_NORMAL = 1;			//正常
    private static final int SERVICE_STATUS_AGAIN_LOGIN = 2;	//异地登录
    /**
     * Stays at normal unless a parsed boot reply replaces it, so a failed or unparseable request
     * routes straight to login.
     */
    private int mServiceStatu=SERVICE_STATUS_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeakHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(getApplicationContext());
                // Stored values below 776 go to the guide screen, skipping the status check.
                if(sp.getInt("bulid_viersion") < 776){
                    Intent intent = new Intent(mContext, GuideActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }else{
                    // Only status 2 clears the saved user; the maintenance status was already
                    // toasted in initDataOnSucess and still reaches login.
                    if (SERVICE_STATUS_AGAIN_LOGIN == mServiceStatu) {
                        ToastUtil.showToast(mContext, "您的账号在异地登录，请重新登录");
                        UserUtil.removeUser(getApplicationContext());
                    }
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                // Finishing also makes isFinishing true, which stops sendMessage from queuing a
                // second route.
                finish();
                return false;
            }
        });
        if(!NetUtil.isNetConnect(mContext)){
            // Offline there is no request to wait for, so route after the plain two seconds.
            mWeakHandler.sendEmptyMessageDelayed(0, SPLASHTIME);
        }else{
            mStartTime = System.currentTimeMillis();
            mClientBootUrl = "http://203.0.113.10:80/index.php?r=api/client/boot";
            initDataByPost(mClientBootUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), null));
            //3s后如果msg 没有被重置， 就是是网络不好导致的
            mWeakHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListensers() {

    }

    @Override
    protected int setContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initDataOnSucess(String json, String url) {
        if (url.equals(mClientBootUrl)) {
            ClientBoot cb = GsonUtil.json2bean(json, ClientBoot.class);
            // An unparseable reply is handled like a failure: the status stays normal.
            if (cb==null) {
                sendMessage();
            }else {
                mServiceStatu = cb.response.status;
                if (mServiceStatu == SERVICE_STATUS_MAINTENANCE) {
                    ToastUtil.showToast(this, cb.response.txt);
                }
                sendMessage();
            }
        }
    }

    @Override
    protected void initDataOnFailure(String url) {
        sendMessage();
    }

    /**
     * Drops the pending 3000 ms fallback and queues a message timed so the splash shows for
     * SPLASHTIME in total.
     */
    private void sendMessage(){
        // A reply after the fallback has already routed is too late to route again.
        if (isFinishing()) {
            return;
        }
        mWeakHandler.removeMessages(0);
        long diffTime = System.currentTimeMillis() - mStartTime;
        // Example: a reply after 500 ms waits another 1500 ms, while one after 2500 ms routes at
        // once.
        if(diffTime <= SPLASHTIME){
            mWeakHandler.sendEmptyMessageDelayed(0, SPLASHTIME - diffTime);
        }else{
            mWeakHandler.sendEmptyMessage(0);
        }
    }
}
