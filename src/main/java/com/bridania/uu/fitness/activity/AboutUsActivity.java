/*
 * Shows a fixed about-us text in a justified text view and closes the screen with a slide-out
 * animation, either from the title back button or from the hardware back key. The layout id, the
 * view lookups and the click wiring are handed to the base class through its overridden hooks, and
 * onCreate only sets the text.
 */
package com.bridania.uu.fitness.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.view.AlignTextView;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private AlignTextView tv_about_us_content_info;
	private Button btn_about_us_title_back;

	private String mAboutUsInfo = "        示例企业是一家从事运动健身的移动互联网公司，UU健身结合了移动互联网新技术和新的运动健身理念，给用户提供科学的健身指导和丰富的健身课程，帮助用户获得全新的健身体验。";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The text view is assigned only in findViews, so it must be bound by the time
		// super.onCreate returns or the setText below throws.
		super.onCreate(savedInstanceState);
		
		tv_about_us_content_info.setText(mAboutUsInfo);
	}
	
	@Override
	protected int setContentView() {
		return R.layout.activity_about_us;
	}
	
	@Override
	protected void findViews() {
		tv_about_us_content_info = (AlignTextView) findViewById(R.id.tv_about_us_content_info);
		btn_about_us_title_back = (Button) findViewById(R.id.btn_about_us_title_back);
	}
	
	@Override
	protected void setListensers() {
		btn_about_us_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about_us_title_back:
			finish();
			// Called right after finish so this screen leaves with the push-left animation instead
			// of the default one.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and reported as consumed (true); every other key goes to the
		// superclass and its answer is returned.
		boolean isConsume = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}
}
