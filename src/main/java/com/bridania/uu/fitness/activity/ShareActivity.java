/*
 * Shows a workout summary, reports the session to a server, and lets the user share a snapshot of
 * it to WeChat, WeChat Moments or Weibo. onCreate reads the workout extras, derives minutes and
 * energy, fills the summary and posts the report, then registers an exit receiver and sets up
 * Weibo. The WeChat buttons capture the summary area into a fixed cache file whose path WXUtil is
 * given. The Weibo button first runs SSO authorization, and only a valid token in AuthListener
 * leads on to sendMultiMessage, which loads the image from that same path. Weibo results come back
 * through onResponse.
 */
package com.bridania.uu.fitness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.RecommendGuideBean;
import com.bridania.uu.fitness.bean.User;
import com.bridania.uu.fitness.util.BimpUtil;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.UserUtil;
import com.bridania.uu.fitness.util.Utils;
import com.bridania.uu.fitness.weibo.AccessTokenKeeper;
import com.bridania.uu.fitness.wxapi.WXUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener,
		IWeiboHandler.Response {
	/**
	 * Guide passed in under "train_key"; it must be non-null, since its heat, times and ids are
	 * read without checks.
	 */
	private RecommendGuideBean.RecommendGuide mRecommendGuide;
	/**
	 * Seconds played: divided by 60 for minutes, and multiplied by 1000 for the report's start
	 * time.
	 */
	private long mPlayTime;
	/**
	 * Energy figure that is shown and reported; after initkilojoulesUI it is never below 1.
	 */
	private int ikilojoules;
	/**
	 * Whole minutes, rounded down and raised to 1 for sessions under a minute.
	 */
	private int iplayTime;
	private long mAction;
	/**
	 * When empty, the guide's times is read as a slash-separated pair, and the report's id comes
	 * from train_id instead of id.
	 */
	private String mTrainType;
	private MyBroadcastReceiver myBroadcastReceiver;
	private ImageView iv_share_background;
	private RelativeLayout rl_share_top;
	private TextView tv_share_fitness_type;
	private TextView tv_share_fitness_time;
	private TextView tv_share_fitness_consume;
	private Button btn_share_close;
	private Button btn_share_wechat;
	private Button btn_share_friends_circle;
	private Button btn_share_sina_weibo;
	/**
	 * Fixed cache file that the snapshot is written to and that both share paths read from, so
	 * each capture overwrites the last.
	 */
	private String mShareImagePath;
	public final static int SHARE_CLIENT = 1;
	/** 微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/** Oauth2AccessToken */
	private Oauth2AccessToken mAccessToken;
	/** SsoHandler */
	private SsoHandler mSsoHandler;
	/** 微博认证 */
	private AuthInfo mAuthInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view fields are used right after super.onCreate, so they must already be bound by
		// then. The gender field must parse as an integer or parseInt throws; its value picks the
		// background drawable's level.
		User user = UserUtil.getUser(getApplicationContext());
		int level = Integer.parseInt(user.response.gender);
		iv_share_background.setImageLevel(level);
		initkilojoulesUI();
		mShareImagePath = Utils.getCachePath(this) + "share.jpg";
		// Colours every occurrence of the fixed type label, and of the app name, inside the
		// formatted text.
		tv_share_fitness_type
				.setText(getBuilder(
						String.format(
								getString(R.string.share_activity_fitness_type),
								"塑身减脂"), "塑身减脂"));
		registerReceiver();
		weiboInit(savedInstanceState);
	}

	private void weiboInit(Bundle savedInstanceState) {
		// The same key, redirect and scope are built again in sendMultiMessage, so both places
		// must change together.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.baidu.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
		// 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
		// 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
		// 失败返回 false，不调用上述回调
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// share() hides the close button, and it comes back here when the user returns from the
		// share target.
		btn_share_close.setVisibility(View.VISIBLE);
	}

	private void initkilojoulesUI() {
		Intent intent = getIntent();
		mRecommendGuide = (RecommendGuideBean.RecommendGuide) intent
				.getSerializableExtra("train_key");
		mTrainType = getIntent().getStringExtra("train_type");
		mPlayTime = intent.getLongExtra("train_play_time_key",
				0);
		mAction = intent.getIntExtra("train_action_key",0);
		String heat = mRecommendGuide.heat;
		String times = mRecommendGuide.times;
		// Float division keeps the fraction: 90 s gives 1.5 minutes, shown as 1 below but used as
		// 1.5 in the energy formula.
		float playTime = (float)mPlayTime / 60;
		iplayTime = (int) playTime;
		if (iplayTime == 0) {
			iplayTime = 1;
		}
		// Without a train type, times holds a pair like "a/b" and only the part after the slash is
		// used; a value with no slash throws ArrayIndexOutOfBoundsException.
		if (TextUtils.isEmpty(mTrainType)) {
			String[] timesArray = mRecommendGuide.times.split("/");
			times = timesArray[1];
		}
		// Float.valueOf throws NumberFormatException on an empty or non-numeric times.
		float fTimes = Float.valueOf(times);
		float fHeat = 0;
		// A missing heat counts as 0, which the clamp below turns into 1.
		if (!TextUtils.isEmpty(heat)) {
			fHeat = Float.valueOf(heat);
		}
		// Energy scales heat by minutes over the guide's times: 1.5 minutes with times 30 and heat
		// 200 gives 1.5 / 30 * 200 = 10.
		float kilojoules = playTime / fTimes * fHeat;
		ikilojoules = (int) kilojoules;
		if (ikilojoules == 0) {
			ikilojoules = 1;
		}
		tv_share_fitness_time.setText("" + iplayTime);
		tv_share_fitness_consume.setText("" + ikilojoules);
		// Sent only after both figures are set, since the report reads ikilojoules and iplayTime.
		trainReport();
	}

	private void trainReport() {
		String url = "http://203.0.113.10:80/index.php?r=api/train/train_report";
		JSONObject jsonObject = getTrainReportJsonObject();
		// The object returned by GsonUtil replaces the local one and is what gets posted.
		jsonObject = GsonUtil
				.getJSONObjectForUSer(getApplicationContext(), jsonObject);
		initDataByPost(url, jsonObject, null);
	}

	/**
	 * Every value is sent as a string except the two timestamps, which are longs in Unix seconds.
	 * If a put throws, the partly filled object is still returned.
	 */
	private JSONObject getTrainReportJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(mTrainType)) {
				jsonObject.put("id", mRecommendGuide.id);
			} else {
				jsonObject.put("id", mRecommendGuide.train_id);
			}
			jsonObject.put("action", mAction + "");
			jsonObject.put("heat", ikilojoules + "");
			jsonObject.put("times", iplayTime + "");
			jsonObject.put("start_time",
					(System.currentTimeMillis() - mPlayTime * 1000) / 1000);
			jsonObject.put("end_time", System.currentTimeMillis() / 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_share;
	}

	@Override
	protected void findViews() {
		this.iv_share_background = (ImageView) findViewById(R.id.iv_share_background);
		this.rl_share_top = (RelativeLayout) findViewById(R.id.rl_share_top);
		this.tv_share_fitness_type = (TextView) findViewById(R.id.tv_share_fitness_type);
		this.tv_share_fitness_time = (TextView) findViewById(R.id.tv_share_fitness_time);
		this.tv_share_fitness_consume = (TextView) findViewById(R.id.tv_share_fitness_consume);
		this.btn_share_close = (Button) findViewById(R.id.btn_share_close);
		this.btn_share_wechat = (Button) findViewById(R.id.btn_share_wechat);
		this.btn_share_friends_circle = (Button) findViewById(R.id.btn_share_friends_circle);
		this.btn_share_sina_weibo = (Button) findViewById(R.id.btn_share_sina_weibo);
	}

	@Override
	protected void setListensers() {
		this.btn_share_close.setOnClickListener(this);
		this.btn_share_wechat.setOnClickListener(this);
		this.btn_share_friends_circle.setOnClickListener(this);
		this.btn_share_sina_weibo.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes other than 0, 1 and 2 show nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this,
					"分享失败" + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Returns the start index of each non-overlapping occurrence of findStr, by moving i to the
	 * end of each match before the loop's i++. For "ab ab" and "ab": i=0 finds 0 and jumps to 1,
	 * i=2 finds 3 and jumps to 4, and i=5 ends the loop, giving [0, 3].
	 */
	private List<Integer> getIndexs(String string, String findStr) {
		List<Integer> indexs = new ArrayList<Integer>();
		for (int i = 0; i < string.length(); i++) {
			int indexOf = string.indexOf(findStr, i);
			if (indexOf >= i) {
				i = indexOf + findStr.length() - 1;
			} else {
				// indexOf never returns a position before i, so this branch is the exit for no
				// further matches.
				if (indexOf == -1) {
					return indexs;
				}
			}
			indexs.add(indexOf);
		}
		return indexs;
	}

	private SpannableStringBuilder getBuilder(String shareInfo, String findStr) {
		SpannableStringBuilder builder = new SpannableStringBuilder(shareInfo);
		List<Integer> indexs = getIndexs(shareInfo, findStr);
		for (int i = 0; i < indexs.size(); i++) {
			// Each range gets its own span instance, because setting the same span object again on
			// a Spannable moves it instead of adding a second range.
			ForegroundColorSpan redSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.teacher_info_read));
			builder.setSpan(redSpan, indexs.get(i),
					indexs.get(i) + findStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		String appName = getResources().getString(R.string.app_name);
		// The app name is coloured the same way as findStr, so both can appear highlighted in one
		// text.
		indexs = getIndexs(shareInfo, appName);
		for (int i = 0; i < indexs.size(); i++) {
			ForegroundColorSpan redSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.teacher_info_read));
			builder.setSpan(redSpan, indexs.get(i), indexs.get(i) + appName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关闭按钮
		case R.id.btn_share_close:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		// 微信按钮
		case R.id.btn_share_wechat:
			share(false);
			break;
		// 朋友圈按钮
		case R.id.btn_share_friends_circle:
			share(true);
			break;
		// 微博按钮
		case R.id.btn_share_sina_weibo:
			// Weibo sharing waits for authorization; AuthListener sends the message only when the
			// returned token is valid.
			mSsoHandler.authorize(new AuthListener());
			break;
		}
	}

	private void share(boolean toFriendsCircle) {
		// The close button stays hidden until onRestart. The snapshot is written synchronously
		// before WXUtil is given its path.
		this.btn_share_close.setVisibility(View.GONE);
		screenShot();
		WXUtil.shareImg(this, mShareImagePath, toFriendsCircle);
	}

	private void screenShot() {
		// The drawing cache yields the layout's current rendering as a bitmap, which BimpUtil
		// writes to the share path.
		rl_share_top.setDrawingCacheEnabled(true);
		rl_share_top.buildDrawingCache();
		Bitmap bitmap = rl_share_top.getDrawingCache();
		BimpUtil.bmpToFile(bitmap, mShareImagePath);
	}

	private void registerReceiver() {
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Any broadcast with this action closes the screen, whoever sends it.
		intentFilter.addAction("action.com.bridania.share.exit");
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		// Errors are swallowed, so calling this when the receiver is not registered does nothing.
		try {
			unregisterReceiver(myBroadcastReceiver);
			myBroadcastReceiver = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendMultiMessage() {
		if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
			Toast.makeText(this,
					"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.imageObject = getImageObj();
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.baidu.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Reads the token AuthListener has just saved; if none is stored, an empty string is
		// passed.
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new WeiboAuthListener() {
					@Override
					public void onWeiboException(WeiboException arg0) {}

					@Override
					public void onComplete(Bundle bundle) {
						// A token produced during sending is saved over the stored one.
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								getApplicationContext(), newToken);
						Toast.makeText(getApplicationContext(),
								"onAuthorizeComplete token = "
										+ newToken.getToken(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {}
				});
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		// If the file can't be opened, the exception is caught and an ImageObject with no image
		// set is returned instead of null.
		ImageObject imageObject = null;
		try {
			imageObject = new ImageObject();
			// Decodes whatever file is at mShareImagePath at this moment, as written by the most
			// recent screenShot.
			Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(
					mShareImagePath));
			imageObject.setImageObject(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageObject;
	}

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。 2. 非 SSO
	 * 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信息到
	 * SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {

		/**
		 * On a valid session the token is saved first, so sendMultiMessage can read it back
		 * through AccessTokenKeeper.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);

			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(ShareActivity.this,
						mAccessToken);
				Toast.makeText(ShareActivity.this, "授权成功", Toast.LENGTH_SHORT)
						.show();
				sendMultiMessage();
			} else {
				// 以下几种情况，您会收到 Code：
				// 1. 当您未在平台上注册的应用程序的包名与签名时；
				// 2. 当您注册的应用程序包名与签名不正确时；
				// 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(ShareActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(ShareActivity.this, "授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ShareActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Inner class so that it can finish the enclosing activity; it is registered in onCreate and
	 * removed in onDestroy.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.com.bridania.share.exit".equals(intent.getAction())) {
				ShareActivity.this.finish();
			}
		}
	}
}
