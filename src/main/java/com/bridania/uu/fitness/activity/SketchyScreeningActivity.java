/*
 * Shows the first level of the course filter, parsed from screening.json through GsonUtil, and
 * hands a tapped category on to SpecificScreeningActivity. onCreate binds the parsed
 * sketchyScreenings to the list through SketchyScreeningAdapter. A tap starts the second screen
 * for a result, passing the category's name and its sub-options. When that screen returns
 * RESULT_OK, this one passes the same data back to its own caller and closes, so both screens
 * close together. The title button and the back key both finish with the same slide-out animation.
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
import com.bridania.uu.fitness.adapter.SketchyScreeningAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.Screening;
import com.bridania.uu.fitness.util.GsonUtil;

import java.io.Serializable;

public class SketchyScreeningActivity extends BaseActivity implements
		View.OnClickListener {
	/** 粗筛标题后退按钮 */
	private Button btn_sketchy_screen_title_back;
	// ListView部分
	/** ListView */
	private ListView lv_screening_first_list;
	/** ScreeningAdapter */
	private SketchyScreeningAdapter mScreeningAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list view must already be bound here, since the list loader sets its adapter.
		super.onCreate(savedInstanceState);
		// ListView部分
		initScreeningFirstList();

	}

	@Override
	protected int setContentView() {
		return R.layout.activity_sketchy_screening;

	}

	@Override
	protected void findViews() {
		this.btn_sketchy_screen_title_back = (Button) findViewById(R.id.btn_sketchy_screen_title_back);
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
		// 粗筛主界面标题后退按钮
		case R.id.btn_sketchy_screen_title_back:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A choice was picked: it goes on to the course list, and this screen closes too.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here so it uses the same slide animation as the title button; returning
		// true stops the default handling.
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

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The adapter's item at the tapped position holds both the label and its sub-options.
			Screening.SketchyScreening screening = (Screening.SketchyScreening) mScreeningAdapter.getItem(position);
			Intent intent = new Intent(SketchyScreeningActivity.this, SpecificScreeningActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("specific_type", screening.typeName);
			// The cast needs the list's runtime class to be Serializable, or it throws
			// ClassCastException; the next screen reads it back under "specific_date".
			bundle.putSerializable("specific_date",
					(Serializable) screening.specificScreenings);
			intent.putExtras(bundle);
			// Request code 0; the reply is handled in onActivityResult.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	// 加载筛选主界面数据
	private void initScreeningFirstList() {
		// 读取screening.json数据
		String jsonStr = GsonUtil.getInfo(getApplicationContext(),
				"screening.json");
		// 将json数据转换成Screening
		Screening screening = GsonUtil.json2bean(jsonStr, Screening.class);
		// 添加数据源到Adapter
		mScreeningAdapter = new SketchyScreeningAdapter(
				getApplicationContext(), screening.sketchyScreenings);
		// 设置ListView适配器
		lv_screening_first_list.setAdapter(mScreeningAdapter);
	}
}
