/*
 * Fetches one lesson by the "lesson_id" intent extra and fills the detail screen when the reply
 * arrives. onCreate reads the id and posts it as {"id": id}. initDataOnSucess parses the reply
 * into mDetail, fills every field through init, and stores the lesson coordinates in the default
 * SharedPreferences. Teacher and address taps are ignored until mDetail is set, so nothing opens
 * before data exists. The address tap opens the map screen at entry "0", the only entry
 * SaveAddressToSP writes.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.LessonBean;
import com.bridania.uu.fitness.bean.LessonDetail;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.view.CircularImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情
 * 
 */
public class MyFitnessCourseDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_my_fitness_course_detail_title_back;

	private TextView tv_my_fitness_course_head_image_name; // 课程名称

	private TextView tv_my_fitness_course_head_image_description; // 课程描述

	private TextView tv_my_fitness_teacher_circle_head_image_name; // 教练姓名

	private TextView tv_my_fitness_teacher_address; // 地址

	private TextView tv_my_fitness_course_detail_sign_up_rule_info; // 报名规则

	private TextView tv_my_fitness_course_detail_course_knowns_info; // 课前须知

	private TextView tv_my_fitness_had_sign_up_count; // 已报名人数

	private TextView tv_my_fitness_total_sign_up_count; // 可报名人数

	private TextView tv_my_fitness_course_detail_course_price; // 价格

	private TextView tv_my_fitness_course_start_time;// 上课时间

	private TextView tv_my_fitness_course_class_time;// 上课段数

	private TextView tv_my_fitness_course_detail_class_time_dimension; // 上课数度量单位

	private CircularImage view_my_fitness_teacher_circle_head_image; // 教练圆形头像

	private RelativeLayout rl_my_fitness_teacher_adderss;
	
	/**
	 * Null when the extra is missing, in which case the request carries no id.
	 */
	private String mLessonId;//课程Id
	/**
	 * Stays null until the first successful response; both detail taps check it before using it.
	 */
	private LessonBean.Detail mDetail;//有关课程与教练的所有信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLessonId = getIntent().getStringExtra("lesson_id");
		sendLessonDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_fitness_course_detail_title_back: // 标题栏返回按钮
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.view_my_fitness_teacher_circle_head_image: // 教练信息
			if (mDetail == null) { // 课程信息还没到
				break;
			}
			// Passes the teacher object and the lesson id on to the teacher screen in a Bundle.
			Intent gotoTeacherInfoActivityIntent = new Intent(MyFitnessCourseDetailActivity.this, TeacherInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("lesson_teacher", mDetail.teacher);
			bundle.putString("lesson_id", mLessonId);
			gotoTeacherInfoActivityIntent.putExtras(bundle);
			startActivity(gotoTeacherInfoActivityIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.rl_my_fitness_teacher_adderss://地址
			if (mDetail == null) { // 课程地址还没到
				break;
			}
			gotoBaiduMapActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_my_fitness_my_course_detail;
	}

	@Override
	protected void findViews() {
		tv_my_fitness_course_head_image_name = (TextView) findViewById(R.id.tv_my_fitness_course_head_image_name);
		tv_my_fitness_course_head_image_description = (TextView) findViewById(R.id.tv_my_fitness_course_head_image_description);
		tv_my_fitness_teacher_circle_head_image_name = (TextView) findViewById(R.id.tv_my_fitness_teacher_circle_head_image_name);
		tv_my_fitness_teacher_address = (TextView) findViewById(R.id.tv_my_fitness_teacher_address);
		tv_my_fitness_course_detail_sign_up_rule_info = (TextView) findViewById(R.id.tv_my_fitness_course_detail_sign_up_rule_info);
		tv_my_fitness_course_detail_course_knowns_info = (TextView) findViewById(R.id.tv_my_fitness_course_detail_course_knowns_info);
		tv_my_fitness_had_sign_up_count = (TextView) findViewById(R.id.tv_my_fitness_had_sign_up_count);
		tv_my_fitness_total_sign_up_count = (TextView) findViewById(R.id.tv_my_fitness_total_sign_up_count);
		tv_my_fitness_course_detail_course_price = (TextView) findViewById(R.id.tv_my_fitness_course_detail_course_price);
		tv_my_fitness_course_start_time = (TextView) findViewById(R.id.tv_my_fitness_course_start_time);
		tv_my_fitness_course_class_time = (TextView) findViewById(R.id.tv_my_fitness_course_class_time);
		tv_my_fitness_course_detail_class_time_dimension = (TextView) findViewById(R.id.tv_my_fitness_course_detail_class_time_dimension);
		btn_my_fitness_course_detail_title_back = (Button) findViewById(R.id.btn_my_fitness_course_detail_title_back);
		view_my_fitness_teacher_circle_head_image = (CircularImage) findViewById(R.id.view_my_fitness_teacher_circle_head_image);
		rl_my_fitness_teacher_adderss = (RelativeLayout) findViewById(R.id.rl_my_fitness_teacher_adderss);
	}

	@Override
	protected void setListensers() {
		btn_my_fitness_course_detail_title_back.setOnClickListener(this);
		view_my_fitness_teacher_circle_head_image.setOnClickListener(this);
		rl_my_fitness_teacher_adderss.setOnClickListener(this);
	}
	
	//发送课程id需要课程的信息
	private void sendLessonDetail() {
		String lessonDetailUrl = "http://203.0.113.10:80/index.php?r=api/lesson/lesson_detail";
		// The request body is the {"id": ...} object from getLessonDetailJsonObject. It is passed
		// with the application context to GsonUtil.getJSONObjectForUSer before posting.
		initDataByPost(lessonDetailUrl, 
				GsonUtil.getJSONObjectForUSer(getApplicationContext(), getLessonDetailJsonObject()));
	}
	
	//生成 request:{id:课程id}的jsonOject
	private JSONObject getLessonDetailJsonObject() {
		JSONObject request = new JSONObject();
		try {
			// The key is a fixed non-null string, so the catch is not reached here. A null id
			// removes the mapping and leaves the object empty, {}.
			request.put("id", mLessonId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}
	
	@Override
	protected void initDataOnSucess(String result, String url) {
		LessonDetail lessonDetail = GsonUtil.json2bean(result, LessonDetail.class);
		// mDetail must be set before init runs, because init reads every field from it.
		mDetail = lessonDetail.response.detail;
		init();
		//保存地址到SharedPreferences
		SaveAddressToSP(lessonDetail);
	}

	// 实例化界面中各个TextView的数据
	private void init() {
		// The avatar URL is loaded into the circular image by mBitmapUtils; the text views are
		// filled straight from the detail fields.
		mBitmapUtils.display(view_my_fitness_teacher_circle_head_image, mDetail.teacher.avatar);
		tv_my_fitness_course_head_image_name.setText(mDetail.title);
		tv_my_fitness_course_head_image_description.setText(mDetail.content);
		tv_my_fitness_teacher_circle_head_image_name.setText(mDetail.teacher.teacher_name);
		tv_my_fitness_teacher_address.setText(mDetail.address);
		tv_my_fitness_course_detail_sign_up_rule_info.setText(mDetail.rules);
		tv_my_fitness_course_detail_course_knowns_info.setText(mDetail.notice);
		tv_my_fitness_had_sign_up_count.setText(mDetail.sign_num);
		// The total is prefixed with "/". With sign_num "5" and require_num "20", the two views
		// read "5" and "/20" side by side, showing "5/20".
		tv_my_fitness_total_sign_up_count.setText("/" + mDetail.require_num);
		tv_my_fitness_course_detail_course_price.setText(mDetail.price);
		tv_my_fitness_course_start_time.setText(mDetail.start_time);
		tv_my_fitness_course_class_time.setText(mDetail.duration);
		// The time-unit text is the string resource format filled in with mDetail.times.
		tv_my_fitness_course_detail_class_time_dimension.setText(String.format(getString(R.string.course_detail_activity_time_dimension_fromat), mDetail.times));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

	/**
	 * Holds one coordinate pair as strings, in the form the response supplies them.
	 */
	class AddressInfo {
		String longitude;
		String latitude;
	}

	/**
	 * Writes the list size under "Status_size" and each pair under "Status_longitude" and
	 * "Status_latitude" plus the index, for example "Status_longitude0". Keys past the new size,
	 * left by an earlier and longer list, are not removed, so readers must stop at "Status_size".
	 * commit writes synchronously and returns whether it succeeded.
	 */
	private boolean saveArray(ArrayList<AddressInfo> list) {
		int index = 0;
		int L = 0;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("Status_size", list.size());
		for (index = 0, L = list.size(); index < L; ++index) {
			editor.remove("Status_longitude" + index);
			editor.putString("Status_longitude" + index, list.get(index).longitude);
			editor.remove("Status_latitude" + index);
			editor.putString("Status_latitude" + index, list.get(index).latitude);
		}
		return editor.commit();
	}
	
	/**
	 * Always saves a one-element list, so the map screen finds this lesson at index 0. lng and lat
	 * are copied as they came in the response.
	 */
	private void SaveAddressToSP(LessonDetail lessonDetail) {
		ArrayList<AddressInfo> addressInfoList = new ArrayList<AddressInfo>();
		AddressInfo addressInfo = new AddressInfo();
		addressInfo.longitude = lessonDetail.response.detail.lng;
		addressInfo.latitude = lessonDetail.response.detail.lat;
		addressInfoList.add(addressInfo);
		saveArray(addressInfoList);
	}

	//进入百度地图界面
	private void gotoBaiduMapActivity() {
		// Position "0" is passed as a String and matches the single index-0 entry that
		// SaveAddressToSP wrote.
		Intent gotoBaiduMapActivity = new Intent(this, BaiduMapActivity.class);
		gotoBaiduMapActivity.putExtra("lesson_list_position", "0");
		startActivity(gotoBaiduMapActivity);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
