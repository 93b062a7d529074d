/*
 * Finishes sign-up by letting the user choose a password for the mobile number passed in the
 * "user_mobile" extra, then signs them in. verifyPwd checks the two fields and calls register,
 * which posts the hashed password with the mobile number and the JPush registration ID.
 * initDataOnSucess tells the two replies apart by comparing the url with mRegisterUrl and
 * mLoginUrl. A successful register triggers login, and the login reply stores uid, sid and
 * validtime through UserUtil before MainActivity opens. The mobile number is read in onCreate,
 * before any request body is built.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.User;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.UserUtil;
import com.bridania.uu.fitness.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 * 
 */
public class SetPwdActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_set_pwd_title_back;// 标题栏的后退按钮
	private Button btn_set_pwd_ok;// 完成按钮
	private EditText et_reset_pwd_reset;// 输入密码的edittext
	private EditText et_reset_pwd_again_input;// 再次输入密码的edittext
	/**
	 * This field and mRegisterUrl are set just before their request is sent, so the reply can be
	 * matched against them; until then they are null.
	 */
	private String mLoginUrl;// 登陆的地址
	private String mRegisterUrl;// 注册的地址
	/**
	 * Read from the launching intent in onCreate; it stays null if the extra is missing.
	 */
	private String mMoblie;// 注册的手机号

	@Override
	protected int setContentView() {
		return R.layout.activity_set_pwd;
	}

	@Override
	protected void findViews() {
		btn_set_pwd_title_back = (Button) findViewById(R.id.btn_set_pwd_title_back);
		btn_set_pwd_ok = (Button) findViewById(R.id.btn_set_pwd_ok);
		et_reset_pwd_reset = (EditText) findViewById(R.id.et_reset_pwd_reset);
		et_reset_pwd_again_input = (EditText) findViewById(R.id.et_reset_pwd_again_input);

	}

	@Override
	protected void setListensers() {
		btn_set_pwd_title_back.setOnClickListener(this);
		btn_set_pwd_ok.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			isHandle = true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	@Override
	protected void initDataOnSucess(String result, String url) {
		// url.equals on a field that is still null returns false, so a reply for a request type
		// not yet sent falls through and is ignored.
		if (url.equals(mRegisterUrl)) {
			if (!GsonUtil.isSuccess(result)) {
				Toast.makeText(mContext, getResources().getString(R.string.set_pwd_activity_register_no_success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, getResources().getString(R.string.set_pwd_activity_register_success), Toast.LENGTH_SHORT).show();
				// login reads the typed password again and hashes it itself, because register only
				// received the digest.
				login(et_reset_pwd_reset.getText().toString());
			}
		} else if (url.equals(mLoginUrl)) {
			if (!GsonUtil.isSuccess(result)) {
				Toast.makeText(mContext, getResources().getString(R.string.login_activity_login_no_success), Toast.LENGTH_SHORT).show();
			} else {
				User user = GsonUtil.json2bean(result, User.class);
				UserUtil.setUserUid(getApplicationContext(), user.response.uid);
				UserUtil.setUserSid(getApplicationContext(), user.response.sid);
				UserUtil.setValidTime(getApplicationContext(), user.response.validtime);
			}
			// This call sits after both branches, so MainActivity opens even when login fails,
			// just without the session values being stored.
			gotoMainActivity();
		}

	}

	/**
	 * 在注册成功后，请求登陆网络
	 * 
	 * @param password
	 *            传入的一个密码
	 */
	private void login(String password) {
		// Must be assigned before initDataByPost so that initDataOnSucess can recognise the reply.
		mLoginUrl = "http://203.0.113.1:80/index.php?r=api/user/login";
		String MD5pwd = Utils.md5(password);
		JSONObject loginJson = getLoginJson(MD5pwd);
		initDataByPost(mLoginUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), loginJson));
	}

	/**
	 * 获得登陆的JSON对象
	 * 
	 * @param password
	 *            传入的密码
	 * @return 登陆的json对象
	 */
	private JSONObject getLoginJson(String password) {
		JSONObject request = new JSONObject();
		try {
			request.put("account_type", 1);
			JSONObject accountInfoJsonObject = new JSONObject();
			accountInfoJsonObject.put("mobile", mMoblie);
			// The password here is already the md5 digest built in login.
			accountInfoJsonObject.put("password", password);
			request.put("account_info", accountInfoJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			// On failure null is returned, unlike getRegsterJsonObject, which returns the partly
			// filled object; the null is then passed to getJSONObjectForUSer.
			request = null;
		}
		return request;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_set_pwd_title_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.btn_set_pwd_ok:
			verifyPwd();
			break;

		default:
			break;
		}
	}

	/**
	 * 验证密码
	 */
	private void verifyPwd() {
		String password = et_reset_pwd_reset.getText().toString();
		// This is the same rule as in RevisePwdActivity: "run42x" passes, while "running" fails
		// because it has no digit.
		String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,}$";// 至少6位，只能是字母和数字，且必须同时包含两者
		String AgainPassword = et_reset_pwd_again_input.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, getResources().getString(R.string.set_pwd_activity_pwd_null), Toast.LENGTH_SHORT).show();
		} else if (!password.matches(regex)) {
			Toast.makeText(mContext, getResources().getString(R.string.set_pwd_activity_pwd_not_fit_rule), Toast.LENGTH_SHORT).show();
		} else if (!password.equals(AgainPassword)) {
			Toast.makeText(mContext, getResources().getString(R.string.set_pwd_activity_again_pwd_not_equals), Toast.LENGTH_SHORT).show();
		} else {
			// Only the digest is passed on, so register and its JSON builder never see the typed
			// password.
			register(Utils.md5(password));
		}
	}

	/**
	 * 发送网络请求
	 */
	private void register(String password) {
		// Assigned before the post so that initDataOnSucess can match the register reply by url.
		mRegisterUrl = "http://203.0.113.1:80/index.php?r=api/user/register";
		initDataByPost(mRegisterUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), getRegsterJsonObject(password)));
	}

	private JSONObject getRegsterJsonObject(String password) {
		JSONObject request = new JSONObject();
		try {
			request.put("password", password);
			request.put("mobile", mMoblie);
			request.put("device", "android");
			String registrationID = JPushInterface.getRegistrationID(getApplicationContext());// 获取極光ID
			request.put("uuid", registrationID);
			// location is always sent as an empty string.
			request.put("location", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 跳转到主界面
	 */

	private void gotoMainActivity() {
		Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
		// finish() takes this screen off the back stack, so pressing back in MainActivity does not
		// return to the password form.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read after super.onCreate and used by both JSON builders; if the extra is missing, every
		// request is built with a null mobile number.
		mMoblie = getIntent().getStringExtra("user_mobile");
	}

}
