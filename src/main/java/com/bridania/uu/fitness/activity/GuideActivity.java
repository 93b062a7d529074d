/*
 * Shows the first-run walkthrough in a ViewPager through SplashPageAdapter: three image pages and
 * a final page with a start button. Tapping start opens LoginActivity, finishes this screen and
 * writes 776 under the key "bulid_viersion" in shared preferences.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.SplashPageAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎引导界面
 * 
 * @ClassName GuideActivity
 * 
 * 
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager vp_guide;
	private List<View> mpageViews;
	private SplashPageAdapter mPageAdapter;
	private SharedPreferencesUtil mPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferencesUtil = SharedPreferencesUtil.getInstance(getApplicationContext());
		initViewPageItem();
	}

	/**
	 * All four pages are inflated up front, and vp_guide must already be bound by findViews.
	 */
	private void initViewPageItem() {
		mpageViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// The first three pages share one layout and differ only in the background drawable.
		View pageView1 = inflater.inflate(R.layout.activity_guide_item, null);
		ImageView imageView1 = (ImageView) pageView1.findViewById(R.id.iv_guide_item);
		imageView1.setBackgroundResource(R.drawable.guide_item1_bg);
		mpageViews.add(pageView1);
		
		View pageView2 = inflater.inflate(R.layout.activity_guide_item, null);
		ImageView imageView2 = (ImageView) pageView2.findViewById(R.id.iv_guide_item);
		imageView2.setBackgroundResource(R.drawable.guide_item2_bg);
		mpageViews.add(pageView2);
		
		View pageView3 = inflater.inflate(R.layout.activity_guide_item, null);
		ImageView imageView3 = (ImageView) pageView3.findViewById(R.id.iv_guide_item);
		imageView3.setBackgroundResource(R.drawable.guide_item3_bg);
		mpageViews.add(pageView3);
		
		View pageView4= inflater.inflate(R.layout.activity_guide_start, null);
		Button btn_guide_start = (Button) pageView4.findViewById(R.id.btn_guide_start);
		// The start button lives inside a page view, not the activity layout, so its listener is
		// set here rather than in setListensers.
		btn_guide_start.setOnClickListener(this);
		mpageViews.add(pageView4);
		
		mPageAdapter = new SplashPageAdapter(mpageViews);
		vp_guide.setAdapter(mPageAdapter);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_guide;
	}

	@Override
	protected void findViews() {
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);

	}

	@Override
	protected void setListensers() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_start:
			gotoLoginActivity();
			// The key is used as spelled, so any code reading it must match.
			mPreferencesUtil.putInt("bulid_viersion", 776);
			break;
		default:
			break;
		}
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// Finishing drops the guide from the back stack, so Back from the login screen does not
		// return here.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
