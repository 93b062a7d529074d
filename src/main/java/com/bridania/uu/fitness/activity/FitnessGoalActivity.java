/*
 * Lets the user pick one of three training goals and opens RecommendGuideActivity with the choice
 * as "train_type". Every extra this activity was started with is forwarded too. onCreate keeps
 * those extras and stores the current instance in a static field that other code can reach.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.view.MenuViewItem;

public class FitnessGoalActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_fitness_goal_title_back;
	private MenuViewItem btn_fitness_goal_reduce_fat;
	private MenuViewItem btn_fitness_goal_mould_body;
	private MenuViewItem btn_fitness_goal_add_muscle;
	private Bundle bundle;
	private String mTrainType;
	/**
	 * Set on each onCreate to the latest instance; nothing here clears it.
	 */
	public static FitnessGoalActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();
		instance =this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fitness_goal_title_back:
			finish();
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_fitness_goal_reduce_fat:
			// Goal codes sent as "train_type": reduce fat is "1", add muscle "2", mould body "3".
			mTrainType = "1";
			gotoRecommendGuideActivity();
			break;
		case R.id.btn_fitness_goal_mould_body:
			mTrainType = "3";
			gotoRecommendGuideActivity();
			break;
		case R.id.btn_fitness_goal_add_muscle:
			mTrainType = "2";
			gotoRecommendGuideActivity();
			break;
		}
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_fitness_goal;
	}

	@Override
	protected void findViews() {
		btn_fitness_goal_title_back = (Button) findViewById(R.id.btn_fitness_goal_title_back);
		btn_fitness_goal_reduce_fat = (MenuViewItem) findViewById(R.id.btn_fitness_goal_reduce_fat);
		btn_fitness_goal_mould_body = (MenuViewItem) findViewById(R.id.btn_fitness_goal_mould_body);
		btn_fitness_goal_add_muscle = (MenuViewItem) findViewById(R.id.btn_fitness_goal_add_muscle);

	}

	@Override
	protected void setListensers() {
		btn_fitness_goal_title_back.setOnClickListener(this);
		btn_fitness_goal_reduce_fat.setOnClickListener(this);
		btn_fitness_goal_mould_body.setOnClickListener(this);
		btn_fitness_goal_add_muscle.setOnClickListener(this);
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
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			return true;
		} else { // 如果不是back键正常响应
			return super.onKeyDown(keyCode, event);
		}
	}

	private void gotoRecommendGuideActivity() {
		Intent intent = new Intent(mContext, RecommendGuideActivity.class);
		intent.putExtra("train_type", mTrainType);
		if (bundle != null) {
			// Added after "train_type", so an incoming extra with that same key replaces the
			// chosen goal.
			intent.putExtras(bundle);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

	}

}
