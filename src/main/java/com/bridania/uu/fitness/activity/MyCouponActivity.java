/*
 * Lists the user's coupons fetched from the server. When opened with the
 * "activity_is_from_registration" flag, it lets the user pick one and hand it back to the caller.
 * onCreate starts the POST request, and the parsed reply arrives in initDataOnSucess, which builds
 * the adapter from couponBean. The item listener later reads that same couponBean by position. The
 * title back button and the hardware back key both close through backActivity, so the exit
 * animation is the same either way.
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
import com.bridania.uu.fitness.adapter.MyCouponAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.CouponBean;
import com.bridania.uu.fitness.util.GsonUtil;

public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_my_coupon_title_back;
	private ListView lv_my_coupon;
	private MyCouponAdapter mCouponAdapter;
	private String mCouponUrl;
	private String mUsableCouponUrl;
	private CouponBean couponBean;
	private boolean mIsFromRegistration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on lv_my_coupon already being found when super.onCreate returns; the empty view
		// shows while no adapter is set or its list is empty.
		lv_my_coupon.setEmptyView(findViewById(R.id.tv_my_coupon_empty));
		getCouponData();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_my_coupon;
	}

	@Override
	protected void findViews() {
		btn_my_coupon_title_back = (Button) findViewById(R.id.btn_my_coupon_title_back);
		lv_my_coupon = (ListView) findViewById(R.id.lv_my_coupon);
	}
	
	@Override
	protected void setListensers() {
		btn_my_coupon_title_back.setOnClickListener(this);
		lv_my_coupon.setOnItemClickListener(new MyOnItemClickListener());
	}
	
	//请求优惠券信息
	private void getCouponData() {
		// The flag picks the endpoint: the usable-coupon list when coming from registration,
		// otherwise the full list. A missing extra counts as false.
		mIsFromRegistration = getIntent().getBooleanExtra("activity_is_from_registration", false);
		if(mIsFromRegistration) {
			mUsableCouponUrl = "http://203.0.113.10:80/index.php?r=api/coupon/usable";
			initDataByPost(mUsableCouponUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), null));
		}else {
			mCouponUrl = "http://203.0.113.10:80/index.php?r=api/coupon/lists";
			initDataByPost(mCouponUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), null));
		}
		
	}

	@Override
	protected void initDataOnSucess(String result, String url) {
		// couponBean and the adapter are replaced on each response, so list positions always index
		// the latest couponBean.response.lists.
		couponBean = GsonUtil.json2bean(result, CouponBean.class);
		mCouponAdapter = new MyCouponAdapter(mContext, couponBean.response.lists);
		lv_my_coupon.setAdapter(mCouponAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_coupon_title_back:
			backActivity();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 系统返回键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back stops the default back handling, which would finish without the
		// custom animation.
		boolean isConsume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}
	
	/**
	 * 关闭Activity
	 */
	private void backActivity() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	
	
	/**
	 * ListView中Item的点击事件
	 *
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking a coupon only works in registration mode; in the plain list a tap does
			// nothing.
			if(mIsFromRegistration) {
				CouponBean.Coupon coupon = couponBean.response.lists.get(position);
				// Type "0" cannot be picked; a null type passes because equals is called on the
				// literal. The chosen coupon goes back in the starting intent with result code 2.
				if(!"0".equals(coupon.type)) {
					Intent intent = getIntent();
					intent.putExtra("coupon_key", coupon);
					setResult(2, intent);
					backActivity();
				}
			}
		}
	}

}
