/*
 * Lets the user edit gender, body shape, level and age, posts them to the server and, on a
 * successful reply, stores the user locally. onCreate loads the stored user, fills defaults into
 * empty fields and selects the matching radio buttons and age wheel item. Those selections fire
 * the shared check-change listener and the wheel listener, which write codes straight into
 * mUserResponse, the same object mUser holds. The OK button checks shape and level, builds JSON
 * from mUserResponse and posts it. initDataOnSucess handles the reply: it opens
 * FitnessGoalActivity when launched with is_skip, saves mUser and closes the screen.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.MyWheelAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.User;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.UserUtil;
import com.bridania.uu.fitness.view.AbstractWheel;
import com.bridania.uu.fitness.view.OnWheelChangedListener;
import com.bridania.uu.fitness.view.WheelHorizontalView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup rg_user_info_sex;
	private RadioGroup rg_user_info_figure_type;
	private RadioGroup rg_user_info_grade_type;
	private RadioButton rb_user_info_sex_women;
	private RadioButton rb_user_info_sex_man;
	private RadioButton rb_user_info_figure_external;
	private RadioButton rb_user_info_figure_middle;
	private RadioButton rb_user_info_figure_internal;
	private RadioButton rb_user_info_grade_primary;
	private RadioButton rb_user_info_grade_middle;
	private RadioButton rb_user_info_grade_senior;
	private Button btn_user_info_ok;
	private Button btn_user_info_title_back;
	private TextView tv_user_info_age_num;
	private TextView tv_user_info_figure_selected_type;
	private TextView tv_user_info_grade_selected_type;
	private WheelHorizontalView whv_user_info_age;
	/**
	 * Last age string picked on the wheel; after any wheel change it equals mUserResponse.age.
	 */
	private String mAge;
	private User mUser;
	/**
	 * Alias of mUser.response, so every edit made here also changes the object that
	 * UserUtil.setUser later saves.
	 */
	private User.Response mUserResponse;
	/**
	 * Set from the is_skip intent extra; when true, a successful save also opens
	 * FitnessGoalActivity before this screen closes.
	 */
	private boolean isSkip = false;
	private ArrayList<String> mHeightdatas;
	private ArrayList<String> mWeightdatas;
	/**
	 * Age labels "5" to "85"; an item's index is its age minus 5, which initWheelViewAge and the
	 * wheel listener both rely on.
	 */
	private ArrayList<String> mAgeDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSkip = getIntent().getBooleanExtra("is_skip", false);
		mUser = UserUtil.getUser(getApplicationContext());
		mUserResponse = mUser.response;
		// Gender code "2" selects women; anything else, including empty, selects man, and an empty
		// code is first set to "1". performClick goes through the radio group, so the shared
		// listener writes the code again; the radio buttons must already be bound here.
		if ("2".equals(mUserResponse.gender)) {
			rb_user_info_sex_women.performClick();
		} else {
			if (TextUtils.isEmpty(mUserResponse.gender)) {
				mUser.response.gender = "1";
			}
			rb_user_info_sex_man.performClick();
		}
		initWheelViewHeight();
		initWheelViewWeight();
		initWheelViewAge();
		// initShape and initLevel fill an empty shape or level with "1", so the OK-button checks
		// normally pass.
		initShape();
		initLevel();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_user_info;
	}

	@Override
	protected void findViews() {
		rg_user_info_sex = (RadioGroup) findViewById(R.id.rg_user_info_sex);
		rg_user_info_figure_type = (RadioGroup) findViewById(R.id.rg_user_info_figure_type);
		rg_user_info_grade_type = (RadioGroup) findViewById(R.id.rg_user_info_grade_type);
		btn_user_info_ok = (Button) findViewById(R.id.btn_user_info_ok);
		btn_user_info_title_back = (Button) findViewById(R.id.btn_user_info_title_back);
		tv_user_info_age_num = (TextView) findViewById(R.id.tv_user_info_age_num);
		tv_user_info_figure_selected_type = (TextView) findViewById(R.id.tv_user_info_figure_selected_type);
		tv_user_info_grade_selected_type = (TextView) findViewById(R.id.tv_user_info_grade_selected_type);
		whv_user_info_age = (WheelHorizontalView) findViewById(R.id.whv_user_info_age);
		rb_user_info_sex_women = (RadioButton) findViewById(R.id.rb_user_info_sex_women);
		rb_user_info_sex_man = (RadioButton) findViewById(R.id.rb_user_info_sex_man);
		rb_user_info_figure_external = (RadioButton) findViewById(R.id.rb_user_info_figure_external);
		rb_user_info_figure_middle = (RadioButton) findViewById(R.id.rb_user_info_figure_middle);
		rb_user_info_figure_internal = (RadioButton) findViewById(R.id.rb_user_info_figure_internal);
		rb_user_info_grade_primary = (RadioButton) findViewById(R.id.rb_user_info_grade_primary);
		rb_user_info_grade_middle = (RadioButton) findViewById(R.id.rb_user_info_grade_middle);
		rb_user_info_grade_senior = (RadioButton) findViewById(R.id.rb_user_info_grade_senior);
	}

	@Override
	protected void setListensers() {
		btn_user_info_title_back.setOnClickListener(this);
		btn_user_info_ok.setOnClickListener(this);
		rg_user_info_sex.setOnCheckedChangeListener(mOnCheckedChangeListener);
		rg_user_info_figure_type
				.setOnCheckedChangeListener(mOnCheckedChangeListener);
		rg_user_info_grade_type
				.setOnCheckedChangeListener(mOnCheckedChangeListener);
		whv_user_info_age.addChangingListener(new MyOnWheelChangedListener());
	}

	private class MyOnWheelChangedListener implements OnWheelChangedListener {

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			// Dispatches on the wheel's view id; index newValue maps to an age label, e.g. index
			// 20 gives "25".
			switch (wheel.getId()) {
			case R.id.whv_user_info_age:
				mAge = mAgeDatas.get(newValue);
				mUserResponse.age = mAge;
				tv_user_info_age_num.setText(mAge);
				break;
			default:
				break;
			}
		}

	}


	/**
	 * Shared by all three radio groups: each button id maps to a code "1" to "3" stored on
	 * mUserResponse, and shape and level also update their label text. Gender buttons have no
	 * label.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_user_info_sex_man:
				mUserResponse.gender = "1";
				break;
			case R.id.rb_user_info_sex_women:
				mUserResponse.gender = "2";
				break;
			case R.id.rb_user_info_figure_external:
				mUserResponse.shape = "1";
				tv_user_info_figure_selected_type
						.setText(getString(R.string.user_info_activity_figure_select_type_external));
				break;
			case R.id.rb_user_info_figure_middle:
				mUserResponse.shape = "2";
				tv_user_info_figure_selected_type
						.setText(getString(R.string.user_info_activity_figure_select_type_middle));
				break;
			case R.id.rb_user_info_figure_internal:
				mUserResponse.shape = "3";
				tv_user_info_figure_selected_type
						.setText(getString(R.string.user_info_activity_figure_select_type_internal));
				break;
			case R.id.rb_user_info_grade_primary:
				mUserResponse.level = "1";
				tv_user_info_grade_selected_type
						.setText(getString(R.string.user_info_activity_grade_select_type_primary));
				break;
			case R.id.rb_user_info_grade_middle:
				mUserResponse.level = "2";
				tv_user_info_grade_selected_type
						.setText(getString(R.string.user_info_activity_grade_select_type_middle));
				break;
			case R.id.rb_user_info_grade_senior:
				mUserResponse.level = "3";
				tv_user_info_grade_selected_type
						.setText(getString(R.string.user_info_activity_grade_select_type_senior));
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same slide-out animation as the title back button; returning true
		// stops the default back handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initDataOnSucess(String result, String url) {
		// 保存失败时留在本页，改动还在
		if (!GsonUtil.isSuccess(result)) {
			Toast.makeText(mContext, "个人信息修改失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The goal screen is started before finish, so it follows this one when is_skip was set.
		if (isSkip) {
			gotoActivity(FitnessGoalActivity.class);
		}
		if (GsonUtil.isSuccess(result)) {
			// Persists the whole user, including the fields edited here through mUserResponse.
			UserUtil.setUser(getApplicationContext(), mUser);
		}
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_info_title_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.btn_user_info_ok:
			// Shape is checked before level, so only the first missing one is reported.
			if (TextUtils.isEmpty(mUserResponse.shape)) {
				Toast.makeText(mContext,
						getString(R.string.user_info_activity_shpe_null),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mUserResponse.level)) {
				Toast.makeText(mContext,
						getString(R.string.user_info_activity_level_null),
						Toast.LENGTH_SHORT).show();
			} else {
				sendChangeUser();
			}
			break;
		default:
			break;
		}
	}

	private void sendChangeUser() {
		// The profile fields are wrapped by GsonUtil.getJSONObjectForUSer before posting; the
		// reply arrives in initDataOnSucess.
		String changerUserUrl = "http://203.0.113.1:80/index.php?r=api/user/change_profile";
		initDataByPost(changerUserUrl, GsonUtil.getJSONObjectForUSer(
				getApplicationContext(), getChangeUserJsonObject()));
	}

	private JSONObject getChangeUserJsonObject() {
		// Sends the four codes as strings exactly as mUserResponse holds them, e.g.
		// {"shape":"1","level":"2","age":"25","gender":"1"}.
		JSONObject request = new JSONObject();
		try {
			request.put("shape", mUserResponse.shape);
			request.put("level", mUserResponse.level);
			request.put("age", mUserResponse.age);
			request.put("gender", mUserResponse.gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	private void gotoActivity(Class<?> toActivityClass) {
		Intent intent = new Intent(mContext, toActivityClass);
		startActivity(intent);
		// Slide-in animation for moving forward, the mirror of the push_left_in/push_right_out
		// pair used when closing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}


	private void initWheelViewHeight() {
		// 初始化height bar list
		mHeightdatas = getSetHeightData();
		// 新建适配器
		MyWheelAdapter myWheelAdapter = new MyWheelAdapter(this, mHeightdatas);
		myWheelAdapter.setItemResource(R.layout.wheel_text_centered);
		myWheelAdapter.setItemTextResource(R.id.text);
	}

	private void initWheelViewWeight() {
		// 初始化weight bar list
		mWeightdatas = getSetWeightData();
		// 新建适配器
		MyWheelAdapter myWheelAdapter = new MyWheelAdapter(this, mWeightdatas);
		myWheelAdapter.setItemResource(R.layout.wheel_text_centered);
		myWheelAdapter.setItemTextResource(R.id.text);
	}

	private void initWheelViewAge() {
		// 初始化age bar list
		mAgeDatas = getSetAgeData();
		// 新建适配器
		MyWheelAdapter myWheelAdapter = new MyWheelAdapter(this, mAgeDatas);
		myWheelAdapter.setItemResource(R.layout.wheel_text_centered);
		myWheelAdapter.setItemTextResource(R.id.text);
		whv_user_info_age.setViewAdapter(myWheelAdapter);
		// An empty age defaults to 25 and is shown at index 25 - 5 = 20. A stored age is parsed
		// and offset the same way, so "30" selects index 25; a non-numeric age makes parseInt
		// throw.
		if (TextUtils.isEmpty(mUserResponse.age)) {
			mUserResponse.age = Integer.valueOf(25).toString();
			whv_user_info_age.setCurrentItem(25 - 5);
		} else {
			whv_user_info_age.setCurrentItem(Integer
					.parseInt(mUserResponse.age) - 5);
		}
	}

	/**
	 * Heights 60 to 230 inclusive as strings, 171 items.
	 */
	private ArrayList<String> getSetHeightData() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 60; i <= 230; i++) {
			list.add("" + i);
		}
		return list;
	}

	/**
	 * Weights 25 to 205 inclusive, 181 items.
	 */
	private ArrayList<String> getSetWeightData() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 25; i <= 205; i++) {
			list.add("" + i);
		}
		return list;
	}

	/**
	 * Ages 5 to 85 inclusive, 81 items; index 0 is age 5.
	 */
	private ArrayList<String> getSetAgeData() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 5; i <= 85; i++) {
			list.add("" + i);
		}
		return list;
	}

	private void initShape() {
		// A stored shape other than "1", "2" or "3" is kept and no button is clicked, so its label
		// text stays unset.
		if (!TextUtils.isEmpty(mUserResponse.shape)) {
			if ("1".equals(mUserResponse.shape))
				rb_user_info_figure_external.performClick();
			else if ("2".equals(mUserResponse.shape))
				rb_user_info_figure_middle.performClick();
			else if ("3".equals(mUserResponse.shape))
				rb_user_info_figure_internal.performClick();
		} else {
			// The default shape "1" matches the external button clicked next.
			mUserResponse.shape = "1";
			rb_user_info_figure_external.performClick();
		}
	}

	private void initLevel() {
		if (!TextUtils.isEmpty(mUserResponse.level)) {
			if ("1".equals(mUserResponse.level))
				rb_user_info_grade_primary.performClick();
			else if ("2".equals(mUserResponse.level))
				rb_user_info_grade_middle.performClick();
			else if ("3".equals(mUserResponse.level))
				rb_user_info_grade_senior.performClick();
		} else {
			// The default level "1" matches the primary button clicked next.
			mUserResponse.level = "1";
			rb_user_info_grade_primary.performClick();
		}
	}
}
