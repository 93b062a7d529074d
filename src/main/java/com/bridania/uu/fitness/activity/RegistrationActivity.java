/*
 * Collects a name and phone number to sign up for one lesson, lets the user pick a payment route
 * and optionally a coupon, then posts a sign-up request and hands the reply to the matching
 * payment flow. The lesson detail and id arrive as intent extras, and a chosen coupon comes back
 * from MyCouponActivity through onActivityResult. checkPayType turns the two selection flags, the
 * coupon info view's visibility and mPriceNum into pay_type, which later also steers onPaySucess.
 * Alipay results come back through mHandler, and WeChat completion through a broadcast that starts
 * a server order query. Both paths end at the success page, whose result code 1 closes this page
 * too.
 */
package com.bridania.uu.fitness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.alipay.AlipayUtil;
import com.bridania.uu.fitness.alipay.PayResult;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.AliPayInfo;
import com.bridania.uu.fitness.bean.AliPayInfoBean;
import com.bridania.uu.fitness.bean.CouponBean;
import com.bridania.uu.fitness.bean.LessonBean;
import com.bridania.uu.fitness.bean.WXPayInfo;
import com.bridania.uu.fitness.bean.WXPayInfoBean;
import com.bridania.uu.fitness.bean.WXPayInfoResultBean;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.UserUtil;
import com.bridania.uu.fitness.wxapi.WXUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名页面
 */
public class RegistrationActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String PAY_TYPE_WEI_XIN_COUPON = "4"; // 微信支付并且使用了优惠券
	private static final String PAY_TYPE_ZHI_FU_BAO_COUPON = "3"; // 支付宝支付并且使用了优惠券
	private RelativeLayout rl_registration_price_weixin; // 微信支付
	private RelativeLayout rl_registration_price_zhifubao; // 支付宝支付
	private ImageView iv_registration_zhifubao; // 支付宝
	private ImageView iv_registration_weixin; // 微信
	private Button btn_registration_title_back; // 返回
	private Button btn_registration_confirm; // 提交报名
	private EditText et_registration_name;
	private EditText et_registration_phone;
	private RelativeLayout rl_registration_coupon; // 优惠卷
	private ImageView iv_registration_coupon; // 使用优惠卷
	private TextView tv_registration_coupon_info; // 使用优惠卷信息
	private ImageView iv_registration_cancel_coupon; // 取消优惠卷信息
	private TextView tv_registration_price; // 课程原价
	private TextView tv_registration_price_num; // 需付金额
	private TextView tv_registration_course; // 课程名称
	private String lessonId;
	/**
	 * At most one of these two flags is true at a time, because selectZhifuBaoOrWeiXin sets one
	 * and clears the other, and onSelectedCoupon clears both.
	 */
	private boolean mIsSelectZhiFuBao;
	private boolean mIsSelectWeiXin;
	private CouponBean.Coupon mCoupon; // 优惠卷信息
	/**
	 * Amount left to pay after the coupon, clamped to zero; only onSelectedCoupon assigns it, so
	 * it is 0 until a coupon with an amount has been applied.
	 */
	private int mPriceNum; // 金额
	private LessonBean.Detail mDetial; // 课程详情
	private static final String PAY_TYPE_COUPON = "5"; // 直接使用优惠券支付
	private static final String PAY_TYPE_ZHI_FU_BAO = "1"; // 支付宝
	private static final String PAY_TYPE_WEI_XIN = "2"; // 微信
	/**
	 * Computed by checkPayType on each confirm and kept in a field so onPaySucess can branch on it
	 * when the reply arrives.
	 */
	private String pay_type; // 1：支付宝支付，2：微信支付，3：支付宝使用优惠券，4：微信支付并且使用了优惠券
	                         // ，5：不需要花钱，直接使用优惠券
	private String signUrl; // 报名
	/**
	 * Filled from a WeChat-path sign-up reply; the later order query sends it back, so it is null
	 * until onPaySucess has run on that path.
	 */
	private String out_trade_no; // 微信订单号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// getExtras() is used without a null check, so the caller must supply both extras, and
		// mDetial must be non-null before initData reads its title and price.
		mDetial = (LessonBean.Detail) bundle.getSerializable("registration_detail");
		lessonId = bundle.getString("lesson_id");
		initData();
		// The receiver stays registered until onDestroy, so the pay-exit broadcast is still caught
		// while another screen is on top of this one.
		registerReceiver();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_registration;
	}

	private void initData() {
		et_registration_phone.setText(UserUtil
				.getUserMobile(mContext));
		tv_registration_course.setText(mDetial.title);
		// Both the original price and the amount due start at the lesson price; onSelectedCoupon
		// and cancelCoupon later rewrite only the amount due.
		tv_registration_price.setText(mDetial.price);
		tv_registration_price_num.setText(mDetial.price);
	}

	@Override
	protected void findViews() {
		rl_registration_price_zhifubao = (RelativeLayout) findViewById(R.id.rl_registration_price_zhifubao);
		rl_registration_price_weixin = (RelativeLayout) findViewById(R.id.rl_registration_price_weixin);
		iv_registration_zhifubao = (ImageView) findViewById(R.id.iv_registration_zhifubao);
		iv_registration_weixin = (ImageView) findViewById(R.id.iv_registration_weixin);
		btn_registration_title_back = (Button) findViewById(R.id.btn_registration_title_back);
		btn_registration_confirm = (Button) findViewById(R.id.btn_registration_confirm);
		et_registration_name = (EditText) findViewById(R.id.et_registration_name);
		et_registration_phone = (EditText) findViewById(R.id.et_registration_phone);
		tv_registration_price_num = (TextView) findViewById(R.id.tv_registration_price_num);
		tv_registration_course = (TextView) findViewById(R.id.tv_registration_course);
		tv_registration_price = (TextView) findViewById(R.id.tv_registration_price);
		rl_registration_coupon = (RelativeLayout) findViewById(R.id.rl_registration_coupon);
		iv_registration_coupon = (ImageView) findViewById(R.id.iv_registration_coupon);
		tv_registration_coupon_info = (TextView) findViewById(R.id.tv_registration_coupon_info);
		iv_registration_cancel_coupon = (ImageView) findViewById(R.id.iv_registration_cancel_coupon);
	}

	@Override
	protected void setListensers() {
		btn_registration_title_back.setOnClickListener(this);
		btn_registration_confirm.setOnClickListener(this);
		rl_registration_coupon.setOnClickListener(this);
		iv_registration_cancel_coupon.setOnClickListener(this);
		rl_registration_price_zhifubao.setOnClickListener(this);
		rl_registration_price_weixin.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_registration_title_back:
			this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.rl_registration_price_zhifubao:
			selectZhifuBaoOrWeiXin(true);
			break;
		case R.id.rl_registration_price_weixin:
			selectZhifuBaoOrWeiXin(false);
			break;
		case R.id.rl_registration_coupon: // 使用优惠卷
			checkCoupon();
			break;
		case R.id.iv_registration_cancel_coupon: // 取消使用优惠卷
			cancelCoupon();
			break;
		case R.id.btn_registration_confirm:
			// 提交报名
			initPay();
			break;
		}
	}

	private MyBroadcastReceiver myBroadcastReceiver;

	/**
	 * The broadcast only starts a server query; whether the WeChat payment succeeded is decided
	 * later by the query's reply in onCheckIsWXPayOKSucess.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.com.bridania.pay.exit".equals(intent.getAction())) {
				checkIsWXPayOK(); // 检查微信 支付是否成功
			}
		}
	}

	private void registerReceiver() {
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.com.bridania.pay.exit");
		this.registerReceiver(myBroadcastReceiver, filter);
	}

	private void unregisterReceiver() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the empty catch lets onDestroy carry on in that case.
			this.unregisterReceiver(myBroadcastReceiver);
			myBroadcastReceiver = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Created on the main thread, so messages with what == 1 are handled there as raw Alipay
	 * result strings and may update views and start activities; any other what value is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				checkPayResult((String) msg.obj); // 检查阿里支付结果
				break;
			}
		};
	};

	// 检查支付宝支付的结果
	private void checkPayResult(String rawResult) {
		// PayResult parses the raw result string; only its status code decides the outcome, and
		// only 9000 leads on to the success page.
		PayResult payResult = new PayResult(rawResult);
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(RegistrationActivity.this, "支付成功",
					Toast.LENGTH_SHORT).show();
			gotoRegistrationSuccessActivity();
		} else if (TextUtils.equals(resultStatus, "8000")) {
			// “8000”代表支付结果还在等待确认
			Toast.makeText(RegistrationActivity.this, "支付结果确认中",
					Toast.LENGTH_SHORT).show();
		} else {
			// 其余状态代表支付失败
			Toast.makeText(RegistrationActivity.this, "支付失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 报名
	private void initPay() {
		String name = et_registration_name.getText().toString();
		String mobile = et_registration_phone.getText().toString();
		// Both fields must be non-empty; the phone number's format is not checked here.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile)) {
			Toast.makeText(mContext,
					getString(R.string.registration_phone_or_name_null),
					Toast.LENGTH_SHORT).show();
		} else {
			// Example: a coupon shown, price 100, coupon 30 and no method selected give type 5
			// with mPriceNum 70, which the next branch refuses because money is still owed.
			pay_type = checkPayType();
			// 检查支付方式
			if ("0".equals(pay_type)) {
				Toast.makeText(mContext, "请选择一种支付方式", Toast.LENGTH_SHORT)
						.show();
			} else if ("5".equals(pay_type) && mPriceNum > 0) {
				// 当使用的优惠券面额比金额小时无法使用优惠券
				Toast.makeText(mContext, "该优惠卷面额不足", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 请求报名
				signUrl = "http://203.0.113.10:80/index.php?r=api/lesson/sign";
				// signUrl is stored before posting because initDataOnSucess routes the reply by
				// comparing it with this URL.
				initDataByPost(signUrl, GsonUtil.getJSONObjectForUSer(
						getApplicationContext(), getSignRequest(name, mobile)),
						btn_registration_confirm);
			}
		}
	}

	// 报名接口请求
	private JSONObject getSignRequest(String name, String mobile) {
		JSONObject jsonBody = new JSONObject();
		try {
			// amount is always the full lesson price; any discount is sent separately as coupon_id
			// and coupon_amount when mCoupon is set.
			jsonBody.put("id", this.lessonId);
			jsonBody.put("name", name); // 姓名
			jsonBody.put("mobile", mobile); // 手机号
			jsonBody.put("num", "1"); // 报名人数
			jsonBody.put("amount", mDetial.price); // 金额
			jsonBody.put("pay_type", pay_type); // 1：支付宝支付，2：微信支付，3：支付宝使用优惠券，4：微信支付并且使用了优惠券
			if (mCoupon != null) {
				jsonBody.put("coupon_id", mCoupon.coupon_id); // 优惠券id
				jsonBody.put("coupon_amount", mCoupon.amount); // 优惠券金额
			}
		} catch (JSONException e) {
			// On a JSON error the partly filled body is still returned and sent.
			e.printStackTrace();
		}
		return jsonBody;
	}

	@Override
	protected void initDataOnSucess(String response, String url) {
		// Replies are routed by URL equality, so each request method must store its URL in the
		// matching field before posting; a reply for any other URL is ignored.
		if (url.equals(signUrl)) {
			// 报名请求成功
			onPaySucess(response);
		} else if (url.equals(checkIsWXPayOKUrl)) {
			onCheckIsWXPayOKSucess(response);
		}
	}

	// 检查是否微信支付已经成功
	private void onCheckIsWXPayOKSucess(String response) {
		WXPayInfoResultBean bean = GsonUtil.json2bean(response,
				WXPayInfoResultBean.class);
		// Only status 1 moves on to the success page; any other status leaves the user here with
		// no message.
		String status = bean.getResponse().status;
		if ("1".equals(status)) {
			gotoRegistrationSuccessActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode rather than requestCode, because both the success page and
		// MyCouponActivity are started with request code 0. Code 1 from the success page forwards
		// its flag to this page's caller and closes this page; code 2 carries the picked coupon.
		switch (resultCode) {
		case 1:
			boolean isContinueBrowse = data.getBooleanExtra(
					"is_continue_browse", false);
			notifyPreActivity(isContinueBrowse);
			this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case 2: // MyCouponActivity
			mCoupon = (CouponBean.Coupon) data.getSerializableExtra("coupon_key");
			onSelectedCoupon();
			break;
		default:
			break;
		}
	}

	// 返回时 加一个标识 让前一个页面刷新
	private void notifyPreActivity(boolean isContinueBrowse) {
		Intent data = this.getIntent();
		data.putExtra("is_continue_browse", isContinueBrowse);
		// Reuses this page's own launch intent as the result data, with the same result code 1
		// that the success page uses.
		this.setResult(1, data);
	}

	// 报名请求成功后按支付方式处理
	private void onPaySucess(String response) {
		// Codes 1 and 3 parse an Alipay order and pass mHandler to AlipayUtil.pay for the
		// callback; 2 and 4 parse a WeChat order and keep out_trade_no for the later query; 5
		// needs no payment, so only the reply's success flag is checked.
		if ("1".equals(pay_type) || "3".equals(pay_type)) {
			// 支付宝支付
			AliPayInfo info = GsonUtil.json2bean(response, AliPayInfo.class);
			AliPayInfoBean aliPayInfo = info.getResponse().pay_info;
			AlipayUtil.pay(RegistrationActivity.this, mHandler, aliPayInfo);
		} else if ("2".equals(pay_type) || "4".equals(pay_type)) {
			// 微信支付的
			WXPayInfo info = GsonUtil.json2bean(response, WXPayInfo.class);
			WXPayInfoBean wxPayInfo = info.getResponse().pay_info;
			out_trade_no = info.getResponse().out_trade_no;
			WXUtil.WXPay(RegistrationActivity.this, wxPayInfo);
		} else if ("5".equals(pay_type)) {
			// 直接使用优惠券支付支付
			boolean isSucess = GsonUtil.isSuccess(response);
			if (isSucess) {
				gotoRegistrationSuccessActivity();
			}
		}
	}

	// 跳转到报名成功页面
	private void gotoRegistrationSuccessActivity() {
		Intent intent = new Intent(mContext, RegistrationSuccessActivity.class);
		// Started for a result so that the success page's result code 1 reaches onActivityResult
		// and closes this page as well.
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private String checkIsWXPayOKUrl; // 再次检查微信是否支付成功

	// 检查微信支付是否真正成功
	private void checkIsWXPayOK() {
		// The URL is stored before posting so initDataOnSucess can route the reply; null is passed
		// where the sign-up request passes the confirm button.
		checkIsWXPayOKUrl = "http://203.0.113.10:80/index.php?r=api/lesson/wxorderquery";
		initDataByPost(checkIsWXPayOKUrl,
				GsonUtil.getJSONObjectForUSer(getApplicationContext(),
						getCheckIsWXPayOKRequest()), null);
	}

	// 检查微信是否支付成功请求
	private JSONObject getCheckIsWXPayOKRequest() {
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("out_trade_no", out_trade_no); // 微信订单号
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonBody;
	}

	/**
	 * 1：支付宝支付，2：微信支付，3：支付宝使用优惠券，4：微信支付并且使用了优惠券 ，5：不需要花钱，直接使用优惠券
	 * 
	 * @return order_type
	 */
	private String checkPayType() {
		// Later checks override earlier ones, so their order sets priority, and a coupon counts as
		// in use exactly when its info view is shown. Example: WeChat selected with a coupon shown
		// and mPriceNum 20 gives 2, then 4; with mPriceNum 0 the last check makes it 5. With
		// nothing selected and no coupon the result stays 0.
		String type = "0";
		if (mIsSelectZhiFuBao) {
			type = "1";
		}
		if (mIsSelectWeiXin) {
			type = "2";
		}
		if (mIsSelectZhiFuBao && tv_registration_coupon_info.isShown()) {
			type = "3";
		}
		if (mIsSelectWeiXin && tv_registration_coupon_info.isShown()) {
			type = "4";
		}
		if (tv_registration_coupon_info.isShown() && !mIsSelectZhiFuBao
				&& !mIsSelectWeiXin) {
			type = "5";
		}
		if (tv_registration_coupon_info.isShown() && mPriceNum == 0) {
			// 优惠券面额不小于课程金额时，直接使用优惠券支付
			type = "5";
		}
		return type;
	}

	// 支付宝 微信选择
	private void selectZhifuBaoOrWeiXin(boolean isPressedZhiFuBao) {
		// While a coupon covers the whole price, both payment choices are locked, matching
		// onSelectedCoupon, which clears both flags in that case.
		if (tv_registration_coupon_info.isShown() && mPriceNum == 0) {
			// 优惠券面额不小于课程金额时，支付宝和微信都不能选择
			return;
		}
		// Tapping the option that is already selected deselects it; tapping the other one selects
		// it and clears this one. The other option's icon is reset to normal in every case.
		if (isPressedZhiFuBao == true) {
			if (mIsSelectZhiFuBao == true && !mIsSelectWeiXin) {
				iv_registration_zhifubao
						.setBackgroundResource(R.drawable.registration_price_rb_normal);
				mIsSelectZhiFuBao = false;
			} else {
				iv_registration_zhifubao
						.setBackgroundResource(R.drawable.registration_price_rb_pressed);
				mIsSelectZhiFuBao = true;
				mIsSelectWeiXin = false;
			}
			iv_registration_weixin
					.setBackgroundResource(R.drawable.registration_price_rb_normal);
		} else {
			if (mIsSelectWeiXin == true && !mIsSelectZhiFuBao) {
				iv_registration_weixin
						.setBackgroundResource(R.drawable.registration_price_rb_normal);
				mIsSelectWeiXin = false;
			} else {
				iv_registration_weixin
						.setBackgroundResource(R.drawable.registration_price_rb_pressed);
				mIsSelectWeiXin = true;
				mIsSelectZhiFuBao = false;
			}
			iv_registration_zhifubao
					.setBackgroundResource(R.drawable.registration_price_rb_normal);
		}
	}

	// 跳转到我的优惠卷
	private void checkCoupon() {
		// The coupon list opens only while no coupon is applied, so a coupon must be cancelled
		// before another can be chosen.
		if (!tv_registration_coupon_info.isShown()) {
			gotoMyCourseActivity();
		}
	}

	// 取消使用优惠券
	private void cancelCoupon() {
		// Hiding the info view is what makes checkPayType treat the coupon as unused; the amount
		// due goes back to the full price text.
		mCoupon = null;
		iv_registration_cancel_coupon.setVisibility(View.GONE);
		tv_registration_coupon_info.setVisibility(View.GONE);
		tv_registration_price_num.setText(mDetial.price);
		iv_registration_coupon
				.setBackgroundResource(R.drawable.registration_price_rb_normal);
	}

	// 跳转到我的优惠卷
	private void gotoMyCourseActivity() {
		Intent intent = new Intent(mContext, MyCouponActivity.class);
		// Request code 0 is shared with the success page, so onActivityResult tells the two apart
		// by resultCode.
		intent.putExtra("activity_is_from_registration", true);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	// 点击了优惠卷
	private void onSelectedCoupon() {
		// A null coupon or an empty amount only restores the full price text and leaves the coupon
		// views unchanged.
		if (mCoupon == null) {
			tv_registration_price_num.setText(mDetial.price);
		} else {
			String coupon_amount = mCoupon.amount;
			if (TextUtils.isEmpty(coupon_amount)) {
				tv_registration_price_num.setText(mDetial.price);
			} else {
				iv_registration_coupon
						.setBackgroundResource(R.drawable.registration_price_rb_pressed);
				tv_registration_coupon_info.setVisibility(View.VISIBLE);
				String coupon_info = "使用" + coupon_amount + "元优惠卷";
				tv_registration_coupon_info.setText(coupon_info);
				iv_registration_cancel_coupon.setVisibility(View.VISIBLE);

				// Both strings must be plain integers or parseInt throws. Example: price 100 and
				// coupon 30 give mPriceNum 70; coupon 120 gives -20, which is clamped to 0 and
				// also clears both payment choices, so checkPayType yields 5.
				int amount = Integer.parseInt(coupon_amount);
				int price = Integer.parseInt(mDetial.price);
				mPriceNum = price - amount;
				if (mPriceNum <= 0) {
					mPriceNum = 0;
					iv_registration_zhifubao
							.setBackgroundResource(R.drawable.registration_price_rb_normal);
					iv_registration_weixin
							.setBackgroundResource(R.drawable.registration_price_rb_normal);
					mIsSelectZhiFuBao = false;
					mIsSelectWeiXin = false;
				}
				tv_registration_price_num.setText(mPriceNum + "");
			}
		}
	}
}
