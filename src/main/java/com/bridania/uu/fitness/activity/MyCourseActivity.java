/*
 * Shows the user's courses from a MyClassBean passed in the starting intent, and opens a course's
 * detail screen when an item is tapped. The bean arrives already loaded, so no request is made
 * here; onCreate only wraps its response.lists in the adapter. The item listener reads entries
 * back through that adapter, so tapped positions match what is displayed.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.MyCourseAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.CourseListItem;
import com.bridania.uu.fitness.bean.MyClassBean;

import java.util.ArrayList;

public class MyCourseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Holds the CourseListItem entries that deleteMyCourseItem filters; it is separate from the
	 * adapter's data.
	 */
	private ArrayList<CourseListItem> list = new ArrayList<CourseListItem>();
	private MyCourseAdapter mMyCourseAdapter = null;
	private ListView lv_my_course_list = null;
	private Button btn_my_course_title_back = null;
	private MyClassBean mMyClassBean;  //我的课程
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires a Serializable extra "my_class_bean"; if the intent has no extras at all,
		// getExtras returns null and this line throws.
		mMyClassBean = (MyClassBean) getIntent().getExtras().getSerializable("my_class_bean");
		
		mMyCourseAdapter = new MyCourseAdapter(mContext, mMyClassBean.response.lists);
		lv_my_course_list.setAdapter(mMyCourseAdapter);
		lv_my_course_list.setEmptyView(findViewById(R.id.tv_my_course_empty));
	}
	
	@Override
	protected int setContentView() {
		return R.layout.activity_my_course;
	}
	
	@Override
	protected void findViews() {
		lv_my_course_list = (ListView) findViewById(R.id.lv_my_course_list);
		btn_my_course_title_back = (Button) findViewById(R.id.btn_my_course_title_back);
	}

	@Override
	protected void setListensers() {
		btn_my_course_title_back.setOnClickListener(this);
		lv_my_course_list.setOnItemClickListener(this);
	}

	/**
	 * Flagged items are gathered first and removed in one removeAll call. Removing inside the
	 * index loop would shift later items down and skip the one after each removal. removeAll drops
	 * every element equal to a gathered one.
	 */
	public void deleteMyCourseItem() {
		ArrayList<CourseListItem> deleteList = new ArrayList<CourseListItem>();
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isDelete) {
				deleteList.add(list.get(i));
			}
		}
		list.removeAll(deleteList);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_course_title_back://我的课程
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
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
	
	//我的课程的点击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent gotoMyFitnessCourseDetailActivity = new Intent(this, MyFitnessCourseDetailActivity.class);
			// The detail screen reads this value as its "lesson_id" extra and sends it in its
			// lesson request.
			gotoMyFitnessCourseDetailActivity.putExtra("lesson_id", ((MyClassBean.MyClass) mMyCourseAdapter.getItem(position)).id);
			startActivity(gotoMyFitnessCourseDetailActivity);
		}
}
