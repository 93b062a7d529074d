/*
 * Lets a signed-in user change their password. onClick sends the OK button to verifyPwd, which
 * checks the three fields on the device and only then calls sendRevisePwd. sendRevisePwd hashes
 * both passwords into a JSON body, wraps it with GsonUtil.getJSONObjectForUSer and posts it
 * through the inherited initDataByPost. The server's reply comes back in initDataOnSucess, which
 * turns the status code into a toast and closes the screen only on success. The back key and the
 * title back button both close the screen with the same slide-out animation.
 */
package com.bridania.uu.fitness.activity;

import android.text.TextUtils;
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
 * 修改密码
 * 
 */
public class RevisePwdActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_revise_pwd_title_back;// 标题栏的后退按钮
	private Button btn_revise_pwd_ok;// 完成按钮
	private EditText et_revise_pwd_input_old_pwd;// 输入旧密码的edittext
	private EditText et_revise_pwd_new_pwd;// 输入新密码的edittext
	private EditText et_revise_pwd_again_input_new_pwd;// 再次输入新密码的edittext

	@Override
	protected int setContentView() {
		return R.layout.activity_revise_pwd;
	}

	@Override
	protected void findViews() {
		// Each cast assumes the id in activity_revise_pwd is that widget type; a mismatch throws
		// ClassCastException when the views are bound.
		btn_revise_pwd_title_back = (Button) findViewById(R.id.btn_revise_pwd_title_back);
		btn_revise_pwd_ok = (Button) findViewById(R.id.btn_revise_pwd_ok);
		et_revise_pwd_input_old_pwd = (EditText) findViewById(R.id.et_revise_pwd_input_old_pwd);
		et_revise_pwd_new_pwd = (EditText) findViewById(R.id.et_revise_pwd_new_pwd);
		et_revise_pwd_again_input_new_pwd = (EditText) findViewById(R.id.et_revise_pwd_again_input_new_pwd);

	}

	@Override
	protected void setListensers() {
		btn_revise_pwd_title_back.setOnClickListener(this);
		btn_revise_pwd_ok.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// overridePendingTransition has to follow finish() to replace the default closing
			// animation with the slide pair.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			// Returning true tells the framework the back key was consumed here, so its own back
			// handling does not run.
			isHandle = true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	@Override
	protected void initDataOnSucess(String result, String url) {
		IsSuccess isSuccess = GsonUtil.json2bean(result, IsSuccess.class);

		// Status "1" means the password was changed and "2" means the old password was rejected.
		// Any other value gives the generic failure toast, and so does a null status, because the
		// literal is on the left of equals.
		if ("1".equals(isSuccess.response.status)) {
			Toast.makeText(mContext, getResources().getString(R.string.revise_pwd_activity_revise_pwd_success), Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if ("2".equals(isSuccess.response.status)) {
			Toast.makeText(mContext, getResources().getString(R.string.revise_pwd_activity_revise_pwd_old_pwd_err), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.revise_pwd_activity_revise_pwd_not_success), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_revise_pwd_title_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.btn_revise_pwd_ok:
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
		// The checks below run in a fixed order and only the first failing one shows a toast.
		String oldPwd = et_revise_pwd_input_old_pwd.getText().toString();
		String newPwd = et_revise_pwd_new_pwd.getText().toString();
		String againNewPwd = et_revise_pwd_again_input_new_pwd.getText().toString();

		// For example, "abc123" passes. "123456" fails the first lookahead, "abcdef" fails the
		// second, "ab12" is too short and "abc_123" has a character outside the class.
		String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,}$";// 至少6位，只能是字母和数字，且必须同时包含两者
		// The old password is only checked for being empty; whether it is correct is left to the
		// server's status "2".
		if (TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(mContext, getResources().getString(R.string.revise_pwd_activity_old_pwd_null), Toast.LENGTH_SHORT).show();
		} else if (!newPwd.matches(regex)) {
			Toast.makeText(mContext, getResources().getString(R.string.set_pwd_activity_pwd_not_fit_rule), Toast.LENGTH_SHORT).show();
		} else if (!newPwd.equals(againNewPwd)) {
			Toast.makeText(mContext, getResources().getString(R.string.revise_pwd_activity_new_pwd_not_equals), Toast.LENGTH_SHORT).show();
		} else {
			sendRevisePwd(oldPwd, newPwd);
		}
	}

	/**
	 * 发送请求
	 */
	private void sendRevisePwd(String oldPwd, String newPwd) {
		String reviseUrl = "http://203.0.113.1:80/index.php?r=api/user/chang_pwd";
		// The typed passwords are hashed inside getReviseJsonObject before anything is posted.
		initDataByPost(reviseUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), getReviseJsonObject(oldPwd, newPwd)));
	}

	/**
	 * 获得revisePwdjson对象
	 */
	private JSONObject getReviseJsonObject(String oldPwd, String newPwd) {
		JSONObject request = new JSONObject();
		try {
			// Both passwords are sent as Utils.md5 digests rather than as typed text.
			request.put("oldpassword", Utils.md5(oldPwd));
			request.put("newpassword", Utils.md5(newPwd));
			// key由新密码的md5值经getMd5AndReverse生成
			request.put("key", GsonUtil.getMd5AndReverse(Utils.md5(newPwd)));
		} catch (JSONException e) {
			// On a JSONException the partly filled object is still returned, and sendRevisePwd
			// posts it anyway.
			e.printStackTrace();
		}
		return request;
	}

}
