/*
 * Login screen: it either skips straight to MainActivity when a stored validity time is still in
 * the future, or shows phone and password fields, posts the credentials and opens MainActivity
 * once the server accepts them. Requests go out through initDataByPost. initDataOnSucess tells
 * replies apart by comparing its url argument with mLoginUrl or mAppVersionUrl, so each field must
 * be set before its matching request is sent. Focus listeners on the two inputs swap highlight
 * drawables. The screen also registers itself as a temporary back-stack entry, which MainActivity
 * clears when it is created.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.base.MyApplication;
import com.bridania.uu.fitness.bean.AppVersion;
import com.bridania.uu.fitness.bean.User;
import com.bridania.uu.fitness.util.AppUpdateUtil;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.UserUtil;
import com.bridania.uu.fitness.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_login_phone;
    private EditText et_login_pwd;
    private ImageView iv_login_phone;
    private ImageView iv_login_lock;
    private RelativeLayout rl_login_phone;
    private RelativeLayout rl_login_pwd;
    private Button btn_login_regiester_now;
    private ImageView btn_login_forget;
    private Button btn_login;
    /**
     * Set in login() and compared in initDataOnSucess to recognise the login reply; it stays null
     * until the first login attempt, so no reply can match it before then.
     */
    private String mLoginUrl;
    private String mAppVersionUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored validity is compared with the current time divided by 1000, so it is held in
        // seconds. For example, a stored value 600 above now/1000 opens MainActivity and finishes
        // this screen; any value not above now/1000 shows the login form.
        long validTime = UserUtil.getValidTime(getApplicationContext());
        if (validTime > System.currentTimeMillis() / 1000) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The version check runs only while AppUpdateUtil has not yet shown its dialog;
            // MainActivity resets that flag in onDestroy.
            if (!AppUpdateUtil.isShowedDialog) {
                getAppVersion();
            }

            // Registered as a temporary back-stack activity so that MainActivity's
            // clearTempActivityInBackStack can act on it later.
            MyApplication myApplication = (MyApplication) getApplication();
            myApplication.addTempActivityInBackStack(this);
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void findViews() {
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login_forget = (ImageView) findViewById(R.id.btn_login_forget);
        btn_login_regiester_now = (Button) findViewById(R.id.btn_login_regiester_now);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        rl_login_phone = (RelativeLayout) findViewById(R.id.rl_login_phone);
        rl_login_pwd = (RelativeLayout) findViewById(R.id.rl_login_pwd);
        iv_login_phone = (ImageView) findViewById(R.id.iv_login_phone);
        iv_login_lock = (ImageView) findViewById(R.id.iv_login_lock);
    }

    @Override
    protected void setListensers() {
        btn_login.setOnClickListener(this);
        btn_login_forget.setOnClickListener(this);
        btn_login_regiester_now.setOnClickListener(this);
        et_login_phone.setOnFocusChangeListener(new MyPhoneOnFocusChangeListener());
        et_login_pwd.setOnFocusChangeListener(new MyPwdOnFocusChangeListener());
    }

    private void getAppVersion() {
        mAppVersionUrl = "http://203.0.113.1:80/index.php?r=api/client/check_version";
        // The version payload from AppUpdateUtil goes through GsonUtil.getJSONObjectForUSer, the
        // same wrapper the login request uses; the reply is matched in initDataOnSucess.
        initDataByPost(mAppVersionUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(),
                AppUpdateUtil.getAppVersionJsonObject(getApplicationContext())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_forget:
                gotoValidationReviseActivity();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_login_regiester_now:
                gotoValidationPhoneNumActivity(true);
                break;
        }
    }

    /**
     * Reads both inputs with surrounding spaces trimmed, hashes the password with Utils.md5 and
     * posts the request, so only the hash goes into the JSON.
     */
    private void login() {
        mLoginUrl = "http://203.0.113.1:80/index.php?r=api/user/login";

        String name = et_login_phone.getText().toString().trim();
        String pwd = et_login_pwd.getText().toString().trim();
        String MD5pwd = Utils.md5(pwd);
        JSONObject loginJson = getLoginJson(name, MD5pwd);

        initData(mLoginUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), loginJson));
        // The mobile number is stored once the request call returns, independent of the ret value
        // in any later reply.
        UserUtil.setUserMobile(mContext, name);
    }

    @Override
    protected void initDataOnSucess(String result, String url) {
        // Only replies whose url equals one of the two stored request urls are handled; any other
        // reply is ignored here.
        if (url.equals(mLoginUrl)) {
            User user = GsonUtil.json2bean(result, User.class);
            // A ret of 0 counts as success: the parsed User is persisted through UserUtil and
            // MainActivity opens. Any other ret only shows a toast and leaves the fields as typed.
            if (user.ret == 0) {
                UserUtil.setUser(getApplicationContext(), user);
                gotoMainActivity();
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.login_activity_login_no_success), Toast.LENGTH_SHORT).show();
            }
        } else if (url.equals(mAppVersionUrl)) {
            // The version reply is passed to AppUpdateUtil.showDialog with this activity as the
            // host.
            AppVersion appVersion = GsonUtil.json2bean(result, AppVersion.class);
            AppUpdateUtil.showDialog(this, appVersion);
        }
    }

    /**
     * Thin wrapper that forwards both arguments unchanged to initDataByPost.
     */
    private void initData(String loginUrl, JSONObject loginJson) {
        initDataByPost(loginUrl, loginJson);
    }

    /**
     * Builds {"account_type":1,"account_info":{"mobile":name,"password":MD5pwd}}; if any put
     * throws JSONException, it returns null instead of a partial object.
     */
    private JSONObject getLoginJson(String name, String MD5pwd) {
        JSONObject request = new JSONObject();
        try {
            request.put("account_type", 1);

            JSONObject accountInfoJsonObject = new JSONObject();
            accountInfoJsonObject.put("mobile", name);
            accountInfoJsonObject.put("password", MD5pwd);
            request.put("account_info", accountInfoJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            request = null;
        }

        return request;
    }

    /**
     * Finishes this screen right after starting MainActivity, so going back from MainActivity does
     * not return here.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Puts "login_set_pwd" under login_set_pwd_key when isSetPwd is true and "login_reset_pwd"
     * otherwise; onClick only calls it with true, from the register button.
     */
    private void gotoValidationPhoneNumActivity(boolean isSetPwd) {
        Intent intent = new Intent(mContext, ValidationPhoneNumActivity.class);
        if (isSetPwd) {
            intent.putExtra("login_set_pwd_key", "login_set_pwd");
        } else {
            intent.putExtra("login_set_pwd_key", "login_reset_pwd");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void gotoValidationReviseActivity() {
        Intent intent = new Intent(mContext, ValidationReviseActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDownSuper;
        // Back closes the screen with the reverse slide animation and returns true, so the event
        // is consumed; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            isDownSuper = true;
        } else {
            isDownSuper = super.onKeyDown(keyCode, event);
        }
        return isDownSuper;
    }

    /**
     * Highlights the focused input's background and icon and resets the other pair, so the two
     * fields never look active together; true means the phone field has focus.
     */
    private void changeInputUI(boolean isPhone) {
        if (isPhone) {
            rl_login_phone.setBackground(mContext.getResources().getDrawable(R.drawable.login_input_bg_pressed));
            rl_login_pwd.setBackground(mContext.getResources().getDrawable(R.drawable.login_input_bg_normal));
            iv_login_phone.setBackground(mContext.getResources().getDrawable(R.drawable.login_phone_pressed));
            iv_login_lock.setBackground(mContext.getResources().getDrawable(R.drawable.login_lock_normal));
        } else {
            rl_login_phone.setBackground(mContext.getResources().getDrawable(R.drawable.login_input_bg_normal));
            rl_login_pwd.setBackground(mContext.getResources().getDrawable(R.drawable.login_input_bg_pressed));
            iv_login_phone.setBackground(mContext.getResources().getDrawable(R.drawable.login_phone_normal));
            iv_login_lock.setBackground(mContext.getResources().getDrawable(R.drawable.login_lock_pressed));
        }
    }

    /**
     * Reacts only to gaining focus. When focus moves to the password field, that field's listener
     * repaints both pairs, so losing focus needs no handling.
     */
    private class MyPhoneOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean focus) {
            if (focus) {
                changeInputUI(true);
            }
        }
    }

    private class MyPwdOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean focus) {
            if (focus) {
                changeInputUI(false);
            }
        }
    }
}
