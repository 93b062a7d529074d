/*
 * Lists lessons fetched by POSTing to the lesson/lists endpoint, optionally narrowed by a
 * screening kind and choice picked in SketchyScreeningActivity. Each reply replaces the adapter
 * and shows or removes a centred "暂无数据" overlay for an empty list. It also writes every lesson's
 * longitude and latitude to default shared preferences in list order, which BaiduMapActivity later
 * reads by index. Tapping a row opens CourseDetailActivity with the lesson's detail, id, status
 * and position. Both child screens are started for a result, and onActivityResult either closes
 * this screen, refetches, or stores a new screening pick and refetches.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.CourseAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.LessonBean;
import com.bridania.uu.fitness.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView lv_course_list = null;
	private Button btn_course_title_back;
	private Button btn_course_title_screening;

	/**
	 * Rebuilt on every reply, and onItemClick reads lessons back from it by row position.
	 */
	private CourseAdapter mCourseAdapter = null;
	/** The screening pick sent with lesson/lists: its kind and choice, none until one is picked. */
	private String mSpecificType;
	private String mSpecificName;
	/** The "暂无数据" view over an empty list, removed when the next list comes. */
	private View mNoDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendLessonList();
		
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_course;
	}

	@Override
	protected void findViews() {
		lv_course_list = (ListView) findViewById(R.id.lv_course_list);
		btn_course_title_back = (Button) findViewById(R.id.btn_course_title_back);
		btn_course_title_screening = (Button) findViewById(R.id.btn_course_title_screening);
	}

	@Override
	protected void setListensers() {
		lv_course_list.setOnItemClickListener(this);
		btn_course_title_back.setOnClickListener(this);
		btn_course_title_screening.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only resultCode is checked, since both children are started with request code 0. Result
		// 1 carries is_continue_browse: false closes this list too, true refetches. RESULT_OK (-1)
		// carries a new screening pick. Any other code, including a cancelled child (0), leaves
		// the list as it is.
		switch (resultCode) {
		case 1:
			boolean isContinueBrowse = intent.getBooleanExtra("is_continue_browse", false);
			
			if (!isContinueBrowse) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else {
				sendLessonList();
			}
			
			break;
		case RESULT_OK:
			// Either extra may be null, and sendLessonList then leaves that key out.
			mSpecificType = intent.getStringExtra("specific_type");
			mSpecificName = intent.getStringExtra("specific_name");
			sendLessonList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initDataOnSucess(String result, String url) {
		try {
			// A parse failure or a missing field throws into the catch below, which only prints
			// it, so the earlier list and overlay stay as they were.
			LessonBean lessonBean = GsonUtil.json2bean(result, LessonBean.class);
			
			mCourseAdapter = new CourseAdapter(mContext, lessonBean.response.lists);
			lv_course_list.setAdapter(mCourseAdapter);
			
			// The old overlay is removed first so that repeated empty replies do not stack
			// overlays; a new one is added only if this list is empty.
			if (mNoDataView != null) {
				((ViewGroup) mNoDataView.getParent()).removeView(mNoDataView);
				mNoDataView = null;
			}
			//如果没有数据，则显示"暂无数据"
			if (lessonBean != null && lessonBean.response != null) {
				if (lessonBean.response.lists.size() == 0){
					// The overlay is added with addContentView over the whole content, centred,
					// with grey (0xffb1b1b1) 24sp text.
					FrameLayout mFlNoData = new FrameLayout(this);
					TextView tvNoData = new TextView(this);
					tvNoData.setText("暂无数据");
					tvNoData.setTextColor(0xffb1b1b1);
					tvNoData.setTextSize(24f);
					FrameLayout.LayoutParams mFlNoDataParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					mFlNoDataParams.gravity = Gravity.CENTER;
					mFlNoData.addView(tvNoData, mFlNoDataParams);
					super.addContentView(mFlNoData, mFlNoDataParams);
					// Kept so the next reply can take it off its parent.
					mNoDataView = mFlNoData;
				}
			//把每个课程的经纬度保存到SP中
        		SaveAddressToSP(lessonBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same shape as BaiduMapActivity's pair; the two screens share the data only through shared
	 * preferences.
	 */
	class AddressInfo {
        String longitude;
        String latitude;
    }

    //把每个课程的经纬度保存到SP中
    private void SaveAddressToSP(LessonBean lessonBean) {
        ArrayList<AddressInfo> addressInfoList = new ArrayList<AddressInfo>();

        // An empty list gives size 0, so saveArray stores Status_size 0 and no pairs; each
        // lesson's detail must be non-null here.
        int size = lessonBean.response.lists.size();
        for (int i = 0; i < size; i++) {
            AddressInfo addressInfo = new AddressInfo();
            // Index i is the same as the adapter position later sent as lesson_list_position,
            // which is how the map screen finds this lesson's pair.
            addressInfo.longitude = lessonBean.response.lists.get(i).detail.lng; // 经度
            addressInfo.latitude = lessonBean.response.lists.get(i).detail.lat; // 纬度
            addressInfoList.add(addressInfo);
        }
        saveArray(addressInfoList);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent CourseDetaiIntent = new Intent(CourseActivity.this, CourseDetailActivity.class);
		
		Bundle bundle = new Bundle();
		LessonBean.Lesson lesson = (LessonBean.Lesson) mCourseAdapter.getItem(position);

		bundle.putSerializable("lesson_detial", lesson.detail);
		bundle.putString("lesson_id", lesson.id);
		bundle.putString("lesson_status", lesson.status);
		// The position goes as a string (e.g. 3 becomes "3"), matching the coordinate index
		// written by saveArray.
		bundle.putString("lesson_list_position", position+"");
		
		CourseDetaiIntent.putExtras(bundle);
		
		// Request code 0, like the screening screen, so onActivityResult tells them apart by
		// resultCode alone.
		startActivityForResult(CourseDetaiIntent, 0);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void sendLessonList() {
		String lessonListUtl = "http://203.0.113.10:80/index.php?r=api/lesson/lists";
		JSONObject screening = new JSONObject();
		try {
			// a null value leaves its key out, so no pick sends {}
			screening.put("specific_type", mSpecificType);
			screening.put("specific_name", mSpecificName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The screening object is wrapped with GsonUtil.getJSONObjectForUSer, and the reply comes
		// back through initDataOnSucess.
		initDataByPost(lessonListUtl, GsonUtil.getJSONObjectForUSer(CourseActivity.this.getApplicationContext(), screening));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_course_title_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.btn_course_title_screening:
			gotoSketchyScreeningActivity();
			break;
		default:
			break;
		}
	}
	
	private void gotoSketchyScreeningActivity() {
		Intent SketchyScreeningIntent = new Intent(mContext, SketchyScreeningActivity.class);
		// Request code 0, and the screen answers with RESULT_OK and the specific_type and
		// specific_name extras when a pick is made.
		startActivityForResult(SketchyScreeningIntent, 0);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}
	
	 /**
     * 保存经纬度
     */
    private boolean saveArray(ArrayList<AddressInfo> array) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // Entries past the new size are not removed. For example, saving 5 lessons and then 2
        // leaves Status_longitude2 to 4 behind, but Status_size 2 keeps loadArray from reading
        // them.
        editor.putInt("Status_size", array.size());

        for (int i = 0; i < array.size(); i++) {
            editor.remove("Status_longitude" + i);
            editor.putString("Status_longitude" + i, array.get(i).longitude);
            editor.remove("Status_latitude" + i);
            editor.putString("Status_latitude" + i, array.get(i).latitude);

        }
        // commit writes synchronously and returns whether the write succeeded; the caller does not
        // use the result.
        return editor.commit();
    }
}
