/*
 * Builds a fitness statistics screen from fixed sample data: an orange filled line chart and a
 * grid of course dates. The grid adapter receives mWeakHandler. An MSG_SIGN_IN message whose obj
 * is a list position comes back through it to mark that date and refresh the grid. initCourseDate
 * serves both first setup and that refresh, choosing by whether the adapter exists yet. The
 * details button opens the statistics screen, and both back paths finish with the same animation.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.CourseDateGridViewAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.CourseDateItem;
import com.bridania.uu.fitness.bean.MyClassList;
import com.bridania.uu.fitness.util.WeakHandler;
import com.bridania.uu.fitness.view.Line;
import com.bridania.uu.fitness.view.LineChartView;
import com.bridania.uu.fitness.view.LinePoint;
import com.bridania.uu.fitness.view.MyFitnessGridView;

import java.util.ArrayList;

/**
 * 健身统计界面
 * 
 */
public class MyFitnessActivity extends BaseActivity implements View.OnClickListener {

	private LineChartView line_chart_my_fitness = null;
	private MyFitnessGridView gv_my_fitness_course_date = null;
	private ScrollView sl_my_fitness = null;
	private Button btn_my_fitness_look_details = null;
	private Button btn_my_fitness_title_back = null;
	private ArrayList<CourseDateItem> mCourseDateDatas = null;
	private CourseDateGridViewAdapter mCourseDateGridViewAdapter = null;
	/**
	 * Messages posted by the grid adapter arrive here. msg.obj must be an Integer position inside
	 * mCourseDateDatas, or the cast or the list lookup throws.
	 */
	private WeakHandler mWeakHandler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SIGN_IN:
				int position = (Integer) msg.obj;
				changeCourseDateData(position);
				break;
			}
			// Returning false reports the message as not fully handled by this callback.
			return false;
		}
	});
	public static final int MSG_SIGN_IN = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initScrollView();
		initLineChartView();
		initCourseDate();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_my_fitness;
	}
	
	@Override
	protected void findViews() {
		line_chart_my_fitness = (LineChartView) findViewById(R.id.line_chart_my_fitness);
		gv_my_fitness_course_date = (MyFitnessGridView) findViewById(R.id.gv_my_fitness_course_date);
		sl_my_fitness = (ScrollView) findViewById(R.id.sl_my_fitness);
		btn_my_fitness_look_details = (Button) findViewById(R.id.btn_my_fitness_look_details);
		btn_my_fitness_title_back = (Button) findViewById(R.id.btn_my_fitness_title_back);
	}

	@Override
	protected void setListensers() {
		btn_my_fitness_look_details.setOnClickListener(this);
		btn_my_fitness_title_back.setOnClickListener(this);
	}
	
	/**
	 * 初始化ScrollView
	 */
	private void initScrollView() {
		sl_my_fitness.smoothScrollTo(0, 0);
	}
	
	/**
	 * 初始化统计图形
	 */
	private void initLineChartView() {
		// The fill uses the same RGB as the stroke with alpha 0x44, about 27% opacity, so the grid
		// stays visible beneath it. Each point is drawn as a radius-10 circle outlined in the
		// stroke color.
		Line lineTwo = generateLine().setColor(0xFFFF8800).setFilled(true).setFilledColor(0x44FF8800).setStrokeWidth(2);
		for(LinePoint point : lineTwo.getPoints()) {
			point.setVisible(true);
			point.setType(LinePoint.Type.CIRCLE);
			point.setRadius(10);
			point.getStrokePaint().setColor(0xFFFF8800);
		}
		SparseArray<String> horValues2 = new SparseArray<String>();
		// Keys are x positions on the chart's scale: labels sit at x 10, 50 and 90, while the
		// points only span x 10 to 31.
		horValues2.put(10, "0");
		horValues2.put(50, "12时");
		horValues2.put(90, "0");
		
		line_chart_my_fitness.setHorValuesText(horValues2);
		line_chart_my_fitness.enableHorizontalGrid(true, false);
		line_chart_my_fitness.enableVerticalGrid(true, false);
		// Left empty, so no labels are placed on the vertical axis.
		SparseArray<String> verValues2 = new SparseArray<String>();
		
		line_chart_my_fitness.setVerValuesText(verValues2);
		line_chart_my_fitness.addLine(lineTwo);
	}
	
	/**
	 * 根据数据生成线
	 * @return
	 */
	private Line generateLine() {
		// Eight points with x stepping by 3 from 10, giving 10, 13, 16 and so on up to 31, each
		// with a fixed y value between 10 and 90.
		Line lineWithControlPoint = new Line(MyFitnessActivity.this);
		lineWithControlPoint.addPoint(new LinePoint(MyFitnessActivity.this, 10, 50));
        lineWithControlPoint.addPoint(new LinePoint(MyFitnessActivity.this, 10 + 3 * 1, 20));
        lineWithControlPoint.addPoint(new LinePoint(MyFitnessActivity.this, 10 + 3 * 2, 50));
        lineWithControlPoint.addPoint(new LinePoint(MyFitnessActivity.this, 10 + 3 * 3, 10));
        lineWithControlPoint.addPoint(new LinePoint(MyFitnessActivity.this	, 10 + 3 * 4, 60));
        lineWithControlPoint.addPoint(new LinePoint(MyFitnessActivity.this, 10 + 3 * 5, 80));
        lineWithControlPoint.addPoint(new LinePoint(MyFitnessActivity.this, 10 + 3 * 6, 70));
        lineWithControlPoint.addPoint(new LinePoint(MyFitnessActivity.this, 10 + 3 * 7, 90));
		return lineWithControlPoint;
	}
	
	/**
	 * 初始化课程日期
	 */
	private void initCourseDate() {
		// The first call builds the adapter; later calls only notify it. The adapter gets a new
		// list holding the same item objects. A change made through mCourseDateDatas is therefore
		// seen once notified, and positions match in both lists.
		if(mCourseDateGridViewAdapter == null) {
			mCourseDateDatas = getCourseDateData();
			for (int i = 0; i < mCourseDateDatas.size(); i++) {
				// Ids are reset to list positions 0 to 9, so an item's id equals the position
				// carried by MSG_SIGN_IN.
				mCourseDateDatas.get(i).id = i;
			}
			mCourseDateGridViewAdapter = new CourseDateGridViewAdapter(this, new ArrayList<MyClassList.MyClass>(mCourseDateDatas), mWeakHandler);
			gv_my_fitness_course_date.setAdapter(mCourseDateGridViewAdapter);
		}else {
			mCourseDateGridViewAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 测试数据
	 * @return
	 */
	private ArrayList<CourseDateItem> getCourseDateData() {
		// Ten fixed entries. "03.15" appears twice and the dates are not in order, so positions,
		// not dates, identify an item.
		ArrayList<CourseDateItem> courseDateItems = new ArrayList<CourseDateItem>();
		courseDateItems.add(new CourseDateItem(1, "03.02"));
		courseDateItems.add(new CourseDateItem(2, "03.06"));
		courseDateItems.add(new CourseDateItem(1, "03.15"));
		courseDateItems.add(new CourseDateItem(1, "03.15"));
		courseDateItems.add(new CourseDateItem(3, "04.09"));
		courseDateItems.add(new CourseDateItem(4, "03.13"));
		courseDateItems.add(new CourseDateItem(4, "03.16"));
		courseDateItems.add(new CourseDateItem(4, "03.18"));
		courseDateItems.add(new CourseDateItem(4, "03.20"));
		courseDateItems.add(new CourseDateItem(4, "03.22"));
		return courseDateItems;
	}
	
	/**
	 * 更改课程日期信息
	 * @param position 改变Item的位置
	 */
	private void changeCourseDateData(int position) {
		// Example: a message with obj 2 sets the third item, "03.15", to type 4. The
		// initCourseDate call that follows takes the notify branch.
		mCourseDateDatas.get(position).setType(4);
		initCourseDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_fitness_title_back://返回键
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.btn_my_fitness_look_details://查看详情
			Intent gotoStatisticsActivity = new Intent(MyFitnessActivity.this, StatisticsActivity.class);
			startActivity(gotoStatisticsActivity);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		// Consuming back here avoids the default finish, which would not apply the custom exit
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

}
