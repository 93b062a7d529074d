/*
 * Shows the second level of the course filter: the sub-options of one category passed in by
 * SketchyScreeningActivity. onCreate reads the title from the "specific_type" extra and the list
 * from "specific_date", and hands that list to SpecificScreeningAdapter. Tapping a row returns
 * RESULT_OK with the category and the option's name, then closes, and the caller forwards that
 * result onward. The title button and the back key close without setting a result.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.SpecificScreeningAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.Screening;

import java.util.List;

public class SpecificScreeningActivity extends BaseActivity implements
		View.OnClickListener {
	/** 标题名称 */
	private TextView tv_sketchy_screen_title_name;
	/** 标题后退按钮 */
	private Button btn_sketchy_screen_title_back;
	// ListView部分
	/** ListView */
	private ListView lv_screening_first_list;
	/** ScreeningAdapter */
	private SpecificScreeningAdapter mScreeningAdapter;
	/**
	 * This is the same list the adapter shows, so a tapped position indexes it directly.
	 */
	private List<Screening.SpecificScreening> screenings;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Requires the starting intent to carry extras; without them the bundle is null and the
		// reads below throw.
		Bundle bundle = intent.getExtras();
		tv_sketchy_screen_title_name.setText(bundle.getString("specific_type"));
		// The unchecked cast checks no elements here; a wrong element type only fails when a row
		// is used, as in onItemClick.
		screenings = (List<Screening.SpecificScreening>) bundle.getSerializable("specific_date");
		mScreeningAdapter = new SpecificScreeningAdapter(getApplicationContext(), screenings);
		lv_screening_first_list.setAdapter(mScreeningAdapter);
	}

	@Override
	protected int setContentView() {
		// Uses SketchyScreeningActivity's layout, so findViews looks up the same ids.
		return R.layout.activity_sketchy_screening;

	}

	@Override
	protected void findViews() {
		this.btn_sketchy_screen_title_back = (Button) findViewById(R.id.btn_sketchy_screen_title_back);
		this.tv_sketchy_screen_title_name = (TextView) findViewById(R.id.tv_sketchy_screen_title_name);
		this.lv_screening_first_list = (ListView) findViewById(R.id.lv_screening_first_list);
	}

	@Override
	protected void setListensers() {
		this.btn_sketchy_screen_title_back.setOnClickListener(this);
		this.lv_screening_first_list.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题后退按钮
		case R.id.btn_sketchy_screen_title_back:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No result is set on this path, so the caller receives RESULT_CANCELED and stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// ListView部分
	private android.widget.AdapterView.OnItemClickListener mOnItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

		// A picked choice goes back with its kind to the course list.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent data = new Intent();
			// The category is echoed from this screen's own starting intent, together with the
			// tapped row's name.
			data.putExtra("specific_type", getIntent().getStringExtra("specific_type"));
			data.putExtra("specific_name", screenings.get(position).name);
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	};
}
