/*
 * Shows the settings screen with entries for about, feedback and version checking. onClick opens
 * AboutUsActivity or SuggestionBackActivity directly, and for the version entry it posts the app's
 * version data. The reply arrives in initDataOnSucess, which parses it into AppVersion and hands
 * it to AppUpdateUtil.showDialog. onCreate shows the new-version icon when the static
 * AppUpdateUtil.isShowedDialog flag is set.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.AppVersion;
import com.bridania.uu.fitness.util.AppUpdateUtil;
import com.bridania.uu.fitness.util.GsonUtil;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_setting_title_back;// 标题栏的后退按钮
	private RelativeLayout rl_setting_about;// 关于我们的relativeLayout
	private RelativeLayout rl_setting_feedback;// 反馈意见的relativeLayout
	private RelativeLayout rl_setting_update;// 版本更新的relativeLayout
	/**
	 * Starts with whatever visibility the layout gives it; onCreate only ever makes it visible and
	 * never hides it.
	 */
	private ImageView iv_setting_update_new;// 升级新版本的小图标

	@Override
	protected int setContentView() {
		return R.layout.activity_setting;
	}

	@Override
	protected void findViews() {
		btn_setting_title_back = (Button) findViewById(R.id.btn_setting_title_back);
		rl_setting_about = (RelativeLayout) findViewById(R.id.rl_setting_about);
		rl_setting_feedback = (RelativeLayout) findViewById(R.id.rl_setting_feedback);
		rl_setting_update = (RelativeLayout) findViewById(R.id.rl_setting_update);
		iv_setting_update_new = (ImageView) findViewById(R.id.iv_setting_update_new);

	}

	@Override
	protected void setListensers() {
		btn_setting_title_back.setOnClickListener(this);
		rl_setting_about.setOnClickListener(this);
		rl_setting_feedback.setOnClickListener(this);
		rl_setting_update.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_setting_title_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.rl_setting_about:// 关于我们
			gotoActivity(AboutUsActivity.class);
			break;
		case R.id.rl_setting_update:// 版本更新
			// Each tap posts a new version check, and its reply is handled in initDataOnSucess.
			getAppVersion();
			break;
		case R.id.rl_setting_feedback:// 反馈意见
			gotoActivity(SuggestionBackActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initDataOnSucess(String result, String url) {
		AppVersion appVersion = GsonUtil.json2bean(result, AppVersion.class);
		// update 0 gives the up-to-date toast, but showDialog is still called for every reply, so
		// what appears for update 0 is decided inside AppUpdateUtil.
		if (appVersion.response.update == 0) {
			Toast.makeText(this, "当前版本已经是最新的", Toast.LENGTH_SHORT).show();
		}
		AppUpdateUtil.showDialog(this, appVersion);
	}

	/**
	 * 检查app更新
	 */
	private void getAppVersion() {
		String appVersionUrl = "http://203.0.113.1:80/index.php?r=api/client/check_version";
		// The request body comes from AppUpdateUtil and is wrapped by getJSONObjectForUSer in the
		// same way as the user requests.
		initDataByPost(appVersionUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), AppUpdateUtil.getAppVersionJsonObject(getApplicationContext())));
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// iv_setting_update_new must already be bound when super.onCreate returns, otherwise this
		// line throws NullPointerException.
		if (AppUpdateUtil.isShowedDialog) {
			iv_setting_update_new.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 跳转到指定页面
	 * 
	 * @param toActivityClass
	 *            目标页面
	 */
	private void gotoActivity(Class<?> toActivityClass) {
		Intent intent = new Intent(mContext, toActivityClass);
		startActivity(intent);
		// Unlike the back button, this does not call finish(), so returning from the target screen
		// lands here again.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
