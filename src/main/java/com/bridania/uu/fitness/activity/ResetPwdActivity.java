/*
 * Sets a new password using a uid and code received as intent extras. The new password is checked
 * against a format rule and against its confirmation, then posted together with the code. The
 * server's status decides what follows: 1 opens LoginActivity and closes this page, while 2 and
 * any other value only show a message.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.IsSuccess;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新设置密码
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_reset_pwd_reset; // 新密码
	private EditText et_reset_pwd_again_input; // 再次输入新密码
	private Button btn_rereset_pwd_title_back;
	private Button btn_reset_pwd_ok;
	private String mSmsUId;
	private String mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Both extras are read only when the reset request is built; a caller that omits them
		// leaves them null.
		mCode = intent.getStringExtra("code");
		mSmsUId = intent.getStringExtra("rest_uid");
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_reset_pwd;
	}

	@Override
	protected void findViews() {
		btn_rereset_pwd_title_back = (Button) findViewById(R.id.btn_rereset_pwd_title_back);
		btn_reset_pwd_ok = (Button) findViewById(R.id.btn_rereset_pwd_ok);
		et_reset_pwd_reset = (EditText) findViewById(R.id.et_reset_pwd_reset);
		et_reset_pwd_again_input = (EditText) findViewById(R.id.et_reset_pwd_again_input);
	}

	@Override
	protected void setListensers() {
		btn_rereset_pwd_title_back.setOnClickListener(this);
		btn_reset_pwd_ok.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initDataOnSucess(String response, String url) {
		// Every reply to this page is treated as the reset response, since sendResetPwd is its
		// only request.
		IsSuccess isSuccess = GsonUtil.json2bean(response, IsSuccess.class);
		String status = isSuccess.response.status;
		if ("1".equals(status)) {
			Toast.makeText(
					mContext,
					getResources().getString(
							R.string.reset_pwd_activity_reset_success),
					Toast.LENGTH_SHORT).show();
			gotoLoginActivity();
		} else if ("2".equals(status)) {
			Toast.makeText(
					mContext,
					getResources().getString(
							R.string.reset_pwd_activity_reset_no_phone),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					mContext,
					getResources().getString(
							R.string.reset_pwd_activity_reset_not_success),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rereset_pwd_title_back:
			this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_rereset_pwd_ok:
			verifyPwd();
			break;
		default:
			break;
		}
	}

	private void verifyPwd() {
		String pwd = et_reset_pwd_reset.getText().toString();
		String againPwd = et_reset_pwd_again_input.getText().toString();
		// Needs at least six ASCII letters or digits and rejects strings made only of digits or
		// only of letters: abc123 passes, 123456 and abcdef fail, and abc_12 fails because
		// underscore is not allowed.
		String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,}$";

		if (!pwd.matches(regex)) {
			Toast.makeText(
					mContext,
					getResources().getString(
							R.string.set_pwd_activity_pwd_not_fit_rule),
					Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(againPwd)) {
			Toast.makeText(
					mContext,
					getResources().getString(
							R.string.revise_pwd_activity_new_pwd_not_equals),
					Toast.LENGTH_SHORT).show();
		} else {
			// The confirmation is compared only after the format check passes, so a bad password
			// reports the rule message first.
			sendResetPwd(pwd);
		}
	}

	private void sendResetPwd(String pwd) {
		// 重置密码
		String resetPwdUrl = "http://203.0.113.10:80/index.php?r=api/user/reset_pwd";
		initDataByPost(resetPwdUrl, GsonUtil.getJSONObjectForUSer(
				getApplicationContext(), getResetJsonObject(pwd)));
	}

	// 重置密码请求
	private JSONObject getResetJsonObject(String pwd) {
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("uid", mSmsUId);
			jsonBody.put("code", mCode);
			// Neither the typed password nor the code is sent as the key: the password goes
			// through Utils.md5, and key is derived from mCode by GsonUtil.getMd5AndReverse.
			jsonBody.put("newpassword", Utils.md5(pwd));
			jsonBody.put("key", GsonUtil.getMd5AndReverse(mCode));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonBody;
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		// finish runs after startActivity, so going back from the login page does not return here.
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
