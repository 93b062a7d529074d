/*
 * Drives phone-number verification: the user enters a number, requests a code, types it in and
 * confirms. Requesting a code first posts the number to the validate endpoint, and only a
 * successful reply triggers the send-SMS request. Meanwhile the button runs a 60-second countdown
 * driven by mWeakHandler messages. Confirming posts number and code to check_sms, and success
 * opens SetPwdActivity with the number. initDataOnSucess tells replies apart by comparing the
 * reply URL with the stored request URLs; the remaining seconds are saved to shared preferences on
 * destroy and resumed on the next create.
 */
package com.bridania.uu.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;
import com.bridania.uu.fitness.util.WeakHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手机号码的界面
 */
public class ValidationPhoneNumActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_validation_phone_num_back;
	private Button btn_validation_ok;
	private Button btn_get_validation_num;
	protected EditText et_input_validation_phone_num;
	protected EditText et_input_validation_num;
	protected String mValidateUrl;
	private String mSendSmsUrl;
	protected String mCheckSmsUrl;
	/**
	 * START disables the button and starts the ING ticks, ING ticks once per second, and END
	 * resets the button.
	 */
	private static final int MSG_GET_VALIDATION_START = 1;
	protected static final int MSG_GET_VALIDATION_ING = 2;
	protected static final int MSG_GET_VALIDATION_END = 3;
	/**
	 * Seconds left before a new code can be requested; 0 means idle.
	 */
	private int mCountDownTime;
	private static final int COUNT_DOWN_TIME = 60;
	/** The phone of the last validate or check_sms request, which its reply goes on with. */
	protected String mMobileNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initGetValidationButtonUi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the timestamp and remaining seconds so initGetValidationButtonUi can resume the
		// countdown; pending messages are then dropped so no tick runs against this destroyed
		// screen.
		saveCurrentDownTime();
		mWeakHandler.removeMessages(MSG_GET_VALIDATION_START);
		mWeakHandler.removeMessages(MSG_GET_VALIDATION_ING);
		mWeakHandler.removeMessages(MSG_GET_VALIDATION_END);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_validation_phone_num;
	}

	@Override
	protected void findViews() {
		btn_validation_phone_num_back = (Button) findViewById(R.id.btn_validation_phone_num_back);
		btn_validation_ok = (Button) findViewById(R.id.btn_validation_ok);
		btn_get_validation_num = (Button) findViewById(R.id.btn_get_validation_num);
		et_input_validation_phone_num = (EditText) findViewById(R.id.et_input_validation_phone_num);
		et_input_validation_num = (EditText) findViewById(R.id.et_input_validation_num);
	}

	@Override
	protected void setListensers() {
		btn_validation_phone_num_back.setOnClickListener(this);
		btn_validation_ok.setOnClickListener(this);
		btn_get_validation_num.setOnClickListener(this);
	}

	@Override
	protected void initDataOnSucess(String result, String url) {
		// Replies are matched by URL; each URL field stays null until its request is first sent,
		// so equals fails for requests not yet made.
		if (url.equals(mValidateUrl)) {
			if (!GsonUtil.isSuccess(result)) { // 手机号码已经存在
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.validation_num_activity_input_phone_exist),
						Toast.LENGTH_SHORT).show();
				// The pending tick is cancelled before END so the countdown cannot continue and
				// the button is re-enabled at once.
				mWeakHandler.removeMessages(MSG_GET_VALIDATION_ING);
				mWeakHandler.sendEmptyMessage(MSG_GET_VALIDATION_END);
			} else {
				// The number stored by sendValidate is reused, so the SMS goes to the checked
				// number even if the field was edited since.
				sendSendSms(mMobileNum);
			}
		} else if (url.equals(mSendSmsUrl)) {
			if (!GsonUtil.isSuccess(result)) { // 发送验证码失败
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.validation_num_activity_input_num_no_success),
						Toast.LENGTH_SHORT).show();
				mWeakHandler.removeMessages(MSG_GET_VALIDATION_ING);
				mWeakHandler.sendEmptyMessage(MSG_GET_VALIDATION_END);
			}
		} else if (url.equals(mCheckSmsUrl)) {
			if (!GsonUtil.isSuccess(result)) { // 验证码错误
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.validation_num_activity_input_num_error),
						Toast.LENGTH_SHORT).show();
			} else {
				gotoSetPwdActivity();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both fields are read before the switch on every click, including back.
		String mobileNum = et_input_validation_phone_num.getText().toString();
		String validationCode = et_input_validation_num.getText().toString();
		switch (v.getId()) {
		case R.id.btn_validation_phone_num_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.btn_get_validation_num:
			if (TextUtils.isEmpty(mobileNum)) {
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.validation_num_activity_input_phone_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Reset to 60 before START; the first tick shows 59.
			mCountDownTime = COUNT_DOWN_TIME;
			mWeakHandler.sendEmptyMessage(MSG_GET_VALIDATION_START);
			hideKeyboard();
			sendValidate(mobileNum);
			break;
		case R.id.btn_validation_ok:
			if (TextUtils.isEmpty(mobileNum)) {
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.validation_num_activity_input_phone_null),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(validationCode)) {
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.validation_num_activity_input_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			sendCheckSms(mobileNum, validationCode);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送检查验证码
	 */
	private void sendCheckSms(String mobileNum, String validationCode) {
		// Stored so gotoSetPwdActivity passes the confirmed number on.
		mMobileNum = mobileNum;
		mCheckSmsUrl = "http://203.0.113.1:80/index.php?r=api/user/check_sms";
		initDataByPost(mCheckSmsUrl,
				GsonUtil.getJSONObjectForUSer(getApplicationContext(),
						getCheckSmsJSONObject(mobileNum, validationCode)));
	}

	/**
	 * 发送获取验证码
	 */
	protected void sendSendSms(String mobileNum) {
		mSendSmsUrl = "http://203.0.113.1:80/index.php?r=api/user/send_sms";
		initDataByPost(mSendSmsUrl, GsonUtil.getJSONObjectForUSer(
				getApplicationContext(), getSendSmsJSONObject(mobileNum)));
	}

	/**
	 * 检查手机号码
	 */
	private void sendValidate(String mobileNum) {
		mMobileNum = mobileNum;
		mValidateUrl = "http://203.0.113.1:80/index.php?r=api/user/validate";
		initDataByPost(mValidateUrl, GsonUtil.getJSONObjectForUSer(
				getApplicationContext(), getValidateJsonObject(mobileNum)));
	}

	private JSONObject getCheckSmsJSONObject(String mobileNum,
			String validationCode) {
		JSONObject request = new JSONObject();
		try {
			request.put("mobile", mobileNum);
			request.put("code", validationCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	private JSONObject getSendSmsJSONObject(String mobileNum) {
		JSONObject request = new JSONObject();
		try {
			request.put("mobile", mobileNum);
			// key is derived from the number by GsonUtil.getMd5AndReverse and sent alongside it.
			request.put("key", GsonUtil.getMd5AndReverse(mobileNum));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	private JSONObject getValidateJsonObject(String mobileNum) {
		JSONObject request = new JSONObject();
		try {
			request.put("mobile", mobileNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every countdown state change runs through this callback, on messages posted by this class.
	 */
	protected WeakHandler mWeakHandler = new WeakHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_VALIDATION_START:
				getValidationStart();
				break;
			case MSG_GET_VALIDATION_ING:
				getValidationIng();
				break;
			case MSG_GET_VALIDATION_END:
				getValidationEnd();
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void initGetValidationButtonUi() {
		long lastTimeMillis = getLastTimeMillis();
		long lastDownTime = getLastDownTime();
		if (lastTimeMillis != 0) {
			long currentTimeMillis = System.currentTimeMillis();
			// The division is on longs, so elapsed time is whole seconds. The formula reduces to
			// saved remaining minus elapsed: 40 s saved and reopened 15 s later gives 60 - 15 -
			// (60 - 40) = 25.
			float elapsedSeconds = (currentTimeMillis - lastTimeMillis) / 1000;
			mCountDownTime = COUNT_DOWN_TIME - (int) elapsedSeconds
					- (COUNT_DOWN_TIME - (int) lastDownTime);
			// Resumes only with 2 to 58 seconds left; a count of 1 or less, or 59 or more, leaves
			// the button as it is.
			if (mCountDownTime > 1 && mCountDownTime < COUNT_DOWN_TIME - 1) {
				mWeakHandler.sendEmptyMessage(MSG_GET_VALIDATION_START);
			}
		}
	}

	private void getValidationStart() {
		btn_get_validation_num.setEnabled(false);
		btn_get_validation_num.setBackground(mContext.getResources()
				.getDrawable(R.drawable.validation_get_num_ing));
		btn_get_validation_num.setPadding(15, 0, 15, 0);
		mWeakHandler.sendEmptyMessage(MSG_GET_VALIDATION_ING);
	}

	private void getValidationIng() {
		// Removes any queued tick first, so START and ING cannot leave two tick chains running at
		// once.
		mWeakHandler.removeMessages(MSG_GET_VALIDATION_ING);
		// Decrement then show: 60 displays 59 first, and after 0 is shown the next tick posts END.
		if (mCountDownTime > 0) {
			mCountDownTime--;
			btn_get_validation_num.setText(mCountDownTime + "秒后重发");
			Message msg = Message.obtain();
			msg.what = MSG_GET_VALIDATION_ING;
			mWeakHandler.sendMessageDelayed(msg, 1000);
		} else {
			mWeakHandler.sendEmptyMessage(MSG_GET_VALIDATION_END);
		}
	}

	private void getValidationEnd() {
		// Zeroing here lets a later onDestroy save 0, so the next create does not resume.
		mCountDownTime = 0;
		btn_get_validation_num.setText("");
		btn_get_validation_num.setEnabled(true);
		btn_get_validation_num.setBackground(mContext.getResources()
				.getDrawable(R.drawable.validation_get_num_selector));
	}

	private void gotoSetPwdActivity() {
		Intent intent = new Intent(mContext, SetPwdActivity.class);
		intent.putExtra("user_mobile", mMobileNum);
		startActivity(intent);
		// Finishing removes this screen from the back stack once the code is accepted.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void saveCurrentDownTime() {
		// Stored under two keys that getLastTimeMillis and getLastDownTime read back.
		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil
				.getInstance(mContext);
		sharedPreferencesUtil.putLong(
				"validation_current_time_millis_key", System.currentTimeMillis());
		sharedPreferencesUtil.putLong(
				"validation_current_down_time_key", mCountDownTime);
	}

	private long getLastTimeMillis() {
		return SharedPreferencesUtil.getInstance(mContext).getLong(
				"validation_current_time_millis_key");
	}

	private long getLastDownTime() {
		return SharedPreferencesUtil.getInstance(mContext).getLong(
				"validation_current_down_time_key");
	}

	private void hideKeyboard() {
		int softInputMode = getWindow().getAttributes().softInputMode;
		// Hides the keyboard only when the window is not set to start hidden and some view has
		// focus, because the window token comes from the focused view.
		if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
