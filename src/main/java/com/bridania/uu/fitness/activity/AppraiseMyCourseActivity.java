/*
 * Lets the user write a comment on one lesson and posts it to the lesson comment_create endpoint.
 * The lesson id comes from the starting intent's lesson_id extra. Pressing commit checks that the
 * text is not empty, builds a JSON body of id and txt, wraps it with GsonUtil.getJSONObjectForUSer
 * and sends it with initDataByPost. The reply arrives in initDataOnSucess. On success it shows a
 * toast, broadcasts a comment-created action and closes the screen; otherwise it shows a failure
 * toast and stays open.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppraiseMyCourseActivity extends BaseActivity implements View.OnClickListener {

	private String mLessonId;

	private Button btn_appraise_my_course_title_back;
	private Button btn_appraise_my_couse_commit;
	private EditText et_appraise_my_course_input;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Null if the extra is absent, and the later put of a null id then leaves the id key out
		// of the request body.
		mLessonId = getIntent().getStringExtra("lesson_id");
	}
	
	@Override
	protected int setContentView() {
		return R.layout.activity_appraise_my_course;
	}
	
	@Override
	protected void findViews() {
		btn_appraise_my_course_title_back = (Button) findViewById(R.id.btn_appraise_my_course_title_back);
		btn_appraise_my_couse_commit = (Button) findViewById(R.id.btn_appraise_my_couse_commit);
		et_appraise_my_course_input = (EditText) findViewById(R.id.et_appraise_my_course_input);
	}
	
	@Override
	protected void setListensers() {
		btn_appraise_my_course_title_back.setOnClickListener(this);
		btn_appraise_my_couse_commit.setOnClickListener(this);
	}
	
	@Override
	protected void initDataOnSucess(String result, String url) {
		// GsonUtil.isSuccess alone decides the outcome, and on failure the screen stays open with
		// the typed text still in the field so it can be sent again.
		if (GsonUtil.isSuccess(result)) {

			Toast.makeText(mContext, getString(R.string.appraise_my_course_creat_success), Toast.LENGTH_SHORT).show();

			// Sent before finish, so any component listening for this action learns of the new
			// comment as the screen closes.
			Intent CommentCreatSuccessIntent = new Intent("com.bridania.uu.comment.create.success");
			sendBroadcast(CommentCreatSuccessIntent);

			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else {
			Toast.makeText(mContext, getString(R.string.appraise_my_course_creat_no_success), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_appraise_my_course_title_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.btn_appraise_my_couse_commit:
			sendCommentCreate();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送评论创建消息
	 */
	private void sendCommentCreate() {
		String CommentCreattext = et_appraise_my_course_input.getText().toString();

		// TextUtils.isEmpty is true only for null or zero length, so text made only of spaces
		// passes and is posted.
		if (TextUtils.isEmpty(CommentCreattext)) {
			Toast.makeText(mContext, getString(R.string.appraise_my_course_input_null), Toast.LENGTH_SHORT).show();
		}else {
			String CommentCreateUrl = "http://203.0.113.10:80/index.php?r=api/lesson/comment_create";
			// The application context is passed to the wrapper rather than the activity, and the
			// reply comes back to initDataOnSucess with this URL.
			initDataByPost(CommentCreateUrl, GsonUtil.getJSONObjectForUSer(AppraiseMyCourseActivity.this.getApplicationContext(), getCommentCreateJsonObject(CommentCreattext)));
		}
	}
	
	/**
	 * 生成创建评论发送的数据
	 * @param txt
	 * @return
	 */
	private JSONObject getCommentCreateJsonObject(String txt){
		JSONObject request = new JSONObject();
		
		// A JSONException from put is only printed, so the method still returns the object with
		// whatever keys were added before it.
		try {
			request.put("id", mLessonId);
			request.put("txt", txt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return request;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same slide animation as the title button and is consumed;
		// other keys fall through to the superclass.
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
