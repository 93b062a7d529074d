/*
 * Shows the sign-up success screen and reports back to the registration page with result code 1
 * and an is_continue_browse flag. The "continue browsing" button and the back key report true and
 * just close; "my course" reports false, opens MyFitnessMainActivity, then closes.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;

/**
 * 报名成功页面
 */
public class RegistrationSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_registration_success_my_course;
	private Button btn_registration_success_look_continue;

	@Override
	protected int setContentView() {
		return R.layout.activity_registration_success;
	}

	@Override
	protected void findViews() {
		btn_registration_success_my_course = (Button) findViewById(R.id.btn_registration_success_my_course);
		btn_registration_success_look_continue = (Button) findViewById(R.id.btn_registration_success_look_continue);
	}

	@Override
	protected void setListensers() {
		btn_registration_success_my_course.setOnClickListener(this);
		btn_registration_success_look_continue.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_registration_success_my_course: // 查看我的课程
			// The result is set before finish, so RegistrationActivity receives code 1, closes
			// itself and passes false on to its own caller.
			notifyPreActivity(false);
			gotoMyFitnessMainActivity();
			this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_registration_success_look_continue: // 继续浏览
			notifyPreActivity(true);
			this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		}
	}

	private void gotoMyFitnessMainActivity() {
		Intent intent = new Intent(mContext, MyFitnessMainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	// 加一个标识 让前一个页面刷新
	private void notifyPreActivity(boolean isContinueBrowse) {
		// Reuses the launch intent as the result data; code 1 is the value RegistrationActivity's
		// onActivityResult acts on.
		Intent data = this.getIntent();
		data.putExtra("is_continue_browse", isContinueBrowse);
		this.setResult(1, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back counts as continue browsing, so the registration page still gets code 1 and
			// closes rather than staying open behind.
			notifyPreActivity(true);
			this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
