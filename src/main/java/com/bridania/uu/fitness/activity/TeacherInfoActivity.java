/*
 * Shows a teacher's profile, taken from the serialized LessonBean.Teacher passed under the
 * "lesson_teacher" extra. onCreate reads that extra after the base class has set up the layout and
 * views. setTeacherData then fills the avatar and the text fields, and setQualificationData adds
 * one row for each qualification string. Both the title back button and the hardware back key
 * close the screen with the same slide animation.
 */
package com.bridania.uu.fitness.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.LessonBean;
import com.bridania.uu.fitness.view.CircularImage;

/**
 * The teacher info activity.
 */
public class TeacherInfoActivity extends BaseActivity implements View.OnClickListener {

	// ===========================================================
	// Fields
	// ===========================================================
	// view
	private CircularImage view_teacher_info_head_image;
	private Button btn_teacher_info_title_back;
	private TextView tv_teacher_info_name;
	private TextView tv_teacher_info_gender;
	private TextView tv_teacher_info_age;
	private TextView tv_teacher_info_address;
	private TextView tv_teacher_info_work_age;
	private TextView tv_teacher_info_good_at;
	private LinearLayout ll_teacher_info_qualification;
	private TextView tv_teacher_info_introduce;

	// data
	private LessonBean.Teacher mTeacher;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras bundle and the "lesson_teacher" entry must both be present, since they are
		// used without a null check.
		Bundle bundle = getIntent().getExtras();
		mTeacher = (LessonBean.Teacher) bundle.getSerializable("lesson_teacher");
		// setTeacherData writes into the bound views, so findViews must already have run by the
		// time super.onCreate returns.
		setTeacherData();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_teacher_info;
	}

	@Override
	protected void findViews() {
		view_teacher_info_head_image = (CircularImage) findViewById(R.id.view_teacher_info_head_image);
		btn_teacher_info_title_back = (Button) findViewById(R.id.btn_teacher_info_title_back);
		tv_teacher_info_name = (TextView) findViewById(R.id.tv_teacher_info_name);
		tv_teacher_info_gender = (TextView) findViewById(R.id.tv_teacher_info_gender);
		tv_teacher_info_age = (TextView) findViewById(R.id.tv_teacher_info_age);
		tv_teacher_info_address = (TextView) findViewById(R.id.tv_teacher_info_address);
		tv_teacher_info_work_age = (TextView) findViewById(R.id.tv_teacher_info_work_age);
		tv_teacher_info_good_at = (TextView) findViewById(R.id.tv_teacher_info_good_at);
		ll_teacher_info_qualification = (LinearLayout) findViewById(R.id.ll_teacher_info_qualification);
		tv_teacher_info_introduce = (TextView) findViewById(R.id.tv_teacher_info_introduce);
	}

	@Override
	protected void setListensers() {
		btn_teacher_info_title_back.setOnClickListener(this);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void setTeacherData() {
		// The avatar is loaded into the circular image by mBitmapUtils using the teacher's avatar
		// value.
		mBitmapUtils.display(view_teacher_info_head_image, mTeacher.avatar);
		tv_teacher_info_name.setText(mTeacher.teacher_name);
		// gender is 1-based in the data
		tv_teacher_info_gender.setText(getResources().getStringArray(R.array.gender)[Integer
				.parseInt(mTeacher.gender) - 1]);
		tv_teacher_info_age.setText(mTeacher.age);
		tv_teacher_info_address.setText(mTeacher.city);
		tv_teacher_info_work_age.setText(mTeacher.experience);
		tv_teacher_info_good_at.setText(mTeacher.skill);
		tv_teacher_info_introduce.setText(mTeacher.intro);
		setQualificationData();
	}

	private void setQualificationData() {
		// The aptitude list must be non-null. An empty list adds no rows, and duplicate strings
		// each get their own row.
		for (int i = 0; i < mTeacher.aptitude.size(); i++) {
			String aptitude = mTeacher.aptitude.get(i);
			// A fresh item view is inflated on each pass because one view can only be added to one
			// parent.
			View qualificationView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.activity_teacher_info_qualification_item, null);
			TextView qualificationTextView = (TextView) qualificationView
					.findViewById(R.id.tv_teacher_info_qualification);
			qualificationTextView.setText(aptitude);
			// New rows are appended after any existing children, so calling this a second time
			// would repeat the list.
			ll_teacher_info_qualification.addView(qualificationView);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			// Returning true consumes the back key, so the default back handling does not also
			// finish the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_teacher_info_title_back:
				this.finish();
				// This uses the same finish-and-animate pair as the back key, so both ways of
				// leaving look the same.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			default:
				break;
		}
	}
}
