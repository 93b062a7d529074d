/*
 * Displays one lesson's details from the serialized LessonBean.Detail passed under "lesson_detial"
 * and routes to the teacher, map and registration screens. onCreate reads the extras and init
 * fills the views, so the views must be bound before init runs. Registration is started for a
 * result; when it returns result code 1, this activity passes "is_continue_browse" back to its own
 * caller with result code 1 and finishes, so both screens close together. The sign-up button shows
 * only while the status is "报名中" and the lesson is not full.
 */
package com.bridania.uu.fitness.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.LessonBean;
import com.bridania.uu.fitness.view.CircularImage;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_course_detail_title_back;
	private Button btn_course_detail_sign_up;
	private TextView tv_course_head_image_name;
	private TextView tv_course_head_image_description;
	private TextView tv_teacher_circle_head_image_name;
	private TextView tv_teacher_address;
	private TextView tv_course_detail_sign_up_rule_info;
	private TextView tv_course_detail_course_knowns_info;
	private TextView tv_had_sign_up_count;
	private TextView tv_total_sign_up_count;
	private TextView tv_course_detail_course_price;
	private TextView tv_course_start_time;
	private TextView tv_course_class_time;
	private TextView tv_course_detail_class_time_dimension;
	private RelativeLayout rl_teacher_adderss;
	private CircularImage view_teacher_circle_head_image;
	
	/**
	 * The source of every displayed value, also forwarded whole to the teacher and registration
	 * screens.
	 */
	private LessonBean.Detail mDetail;
	private String lessonId;
	/**
	 * Not shown on screen; only forwarded to the map screen.
	 */
	private String lessonListPosition;
	private String lessonStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The key is read as spelled, so the sender must use the same spelling.
		mDetail = (LessonBean.Detail) bundle.getSerializable("lesson_detial");
		lessonId = bundle.getString("lesson_id");
		lessonStatus =bundle.getString("lesson_status");
		lessonListPosition =bundle.getString("lesson_list_position");
		init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 1 is handled; any other code, including a cancelled registration,
		// leaves this screen open.
		switch (resultCode) {
		case 1:
			boolean isContinueBrowse =intent.getBooleanExtra("is_continue_browse", false);
			notifyPreActivity(isContinueBrowse);
			finish();
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			break;
		}
	}
	private void notifyPreActivity(boolean isContinueBrowse){
		// Reuses the launching intent, so the caller receives its own extras back with the flag
		// added.
		Intent intent = getIntent();
		intent.putExtra("is_continue_browse",isContinueBrowse);
		setResult(1, intent);
	}
	
	
	@Override
	protected int setContentView() {
		return R.layout.activity_course_detail;
	}

	@Override
	protected void findViews() {
		tv_course_head_image_name = (TextView) findViewById(R.id.tv_course_head_image_name);
		tv_course_head_image_description = (TextView) findViewById(R.id.tv_course_head_image_description);
		tv_teacher_circle_head_image_name = (TextView) findViewById(R.id.tv_teacher_circle_head_image_name);
		tv_teacher_address = (TextView) findViewById(R.id.tv_teacher_address);
		tv_course_detail_sign_up_rule_info = (TextView) findViewById(R.id.tv_course_detail_sign_up_rule_info);
		tv_course_detail_course_knowns_info = (TextView) findViewById(R.id.tv_course_detail_course_knowns_info);
		tv_had_sign_up_count = (TextView) findViewById(R.id.tv_had_sign_up_count);
		tv_total_sign_up_count = (TextView) findViewById(R.id.tv_total_sign_up_count);
		tv_course_detail_course_price = (TextView) findViewById(R.id.tv_course_detail_course_price);
		tv_course_start_time = (TextView) findViewById(R.id.tv_course_start_time);
		tv_course_class_time = (TextView) findViewById(R.id.tv_course_class_time);
		tv_course_detail_class_time_dimension = (TextView) findViewById(R.id.tv_course_detail_class_time_dimension);
		rl_teacher_adderss = (RelativeLayout) findViewById(R.id.rl_teacher_adderss);
		view_teacher_circle_head_image = (CircularImage) findViewById(R.id.view_teacher_circle_head_image);
		btn_course_detail_title_back = (Button) findViewById(R.id.btn_course_detail_title_back);
		btn_course_detail_sign_up = (Button) findViewById(R.id.btn_course_detail_sign_up);
	}

	@Override
	protected void setListensers() {
		view_teacher_circle_head_image.setOnClickListener(this);
		btn_course_detail_title_back.setOnClickListener(this);
		btn_course_detail_sign_up.setOnClickListener(this);
		rl_teacher_adderss.setOnClickListener(this);
	}

	@SuppressLint("DefaultLocale")
	private void init() {
		// mDetail and its teacher must be non-null here.
		mBitmapUtils.display(view_teacher_circle_head_image,mDetail.teacher.avatar);
		tv_course_head_image_name.setText(mDetail.title);
		tv_course_head_image_description.setText(mDetail.content);
		tv_teacher_circle_head_image_name.setText(mDetail.teacher.teacher_name);
		tv_teacher_address.setText(mDetail.address);
		tv_course_detail_sign_up_rule_info.setText(mDetail.rules);
		tv_course_detail_course_knowns_info.setText(mDetail.notice);
		// sign_num is a String, so setText shows it as text rather than treating it as a resource
		// id.
		tv_had_sign_up_count.setText(mDetail.sign_num);
		// Shown after the signed-up count, e.g. "12" followed by "/20".
		tv_total_sign_up_count.setText("/" +mDetail.require_num);
		tv_course_detail_course_price.setText(mDetail.price);
		tv_course_start_time.setText(mDetail.start_time);
		tv_course_class_time.setText(mDetail.duration);
		tv_course_detail_class_time_dimension.setText(String.format(getString(R.string.course_detail_activity_time_dimension_fromat), mDetail.times));
		
		// For example, 12 signed of 20 shows the button, while 20 of 20 hides it. Both counts must
		// be numeric strings, or parseInt throws NumberFormatException.
		if ("报名中".equals(lessonStatus) && Integer.parseInt(mDetail.sign_num) < Integer.parseInt(mDetail.require_num)) {
			btn_course_detail_sign_up.setVisibility(View.VISIBLE);
		}else {
			btn_course_detail_sign_up.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_course_detail_title_back:// 返回键
			finish();
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			break;
		case R.id.view_teacher_circle_head_image:// 教练圆形头像
			Intent intent = new Intent(this,TeacherInfoActivity.class);
			Bundle bundle = new Bundle();
			// The teacher object and lesson id are passed as extras under "lesson_teacher" and
			// "lesson_id".
			bundle.putSerializable("lesson_teacher", mDetail.teacher);
			bundle.putString("lesson_id", lessonId);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.rl_teacher_adderss:// 百度地图
			gotoBaiduMapActivity();
			break;
		case R.id.btn_course_detail_sign_up:// 我要报名
			gotoRegistrationActivity();
			break;
		}
	}
	
	/**
	 * 按下返回键时触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断用户是否点击了“返回键”
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// 设置切换动画，从左边进入，右边退出
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		} else { // 如果不是back键正常响应
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void gotoRegistrationActivity() {
		Intent intent = new Intent(mContext,RegistrationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("registration_detail", mDetail);
		bundle.putString("lesson_id", lessonId);
		intent.putExtras(bundle);
		// Request code 0 is not checked in onActivityResult, which switches only on the result
		// code.
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	private void gotoBaiduMapActivity() {
		Intent intent = new Intent(this,BaiduMapActivity.class);
		// Concatenating with an empty string makes a null position arrive as the text "null".
		intent.putExtra("lesson_list_position", ""+lessonListPosition);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
