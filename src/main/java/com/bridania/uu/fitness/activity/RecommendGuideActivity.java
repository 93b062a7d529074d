/*
 * Shows a list of training guides loaded by POST through the base activity's initDataByPost;
 * replies come back through initDataOnSucess, which branches on the URL. When the launching intent
 * carries a train_type, the title is taken from the train_type string array and one unpaged type
 * list is requested. Otherwise the user's own plans are paged, and mCurrentFlag tells both
 * getMyTrainJsonObject and fillData whether to start fresh, append a further page or prepend newer
 * items. Tapping an item either posts it as a plan for the day stored in shared preferences or
 * opens PersonalTrainerActivity with it.
 */
package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.RecommendGuideAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.RecommendGuideBean;
import com.bridania.uu.fitness.mylistview.MyListView;
import com.bridania.uu.fitness.mylistview.OnRefresh;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;
import com.bridania.uu.fitness.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: RecommendGuideActivity 
 * @Description: 推荐指南
 */
public class RecommendGuideActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_recommend_guide_title_back;
	private MyListView lv_recommend_guide;
	private RecommendGuideBean guideBean;
	private List<RecommendGuideBean.RecommendGuide> mRecommendGuides;
	private Bundle bundle;
	/**
	 * isRefresh blocks a second load-more while one is pending; isRefreshDone stops further
	 * load-more attempts after loadMoreComplete, until fillData clears both.
	 */
	private boolean isRefresh;
	private boolean isRefreshDone;
	private TextView tv_recommend_guide_title_name;
	private String mTrainType;
	private RecommendGuideAdapter recommendGuideAdapter;
	/**
	 * Accumulated items backing the adapter; fillData appends or prepends each page here and item
	 * clicks index into it.
	 */
	private List<RecommendGuideBean.RecommendGuide> mAllRecommendGuides = new ArrayList<RecommendGuideBean.RecommendGuide>();
	// 标志是否更多数据，0为无，1为有
	private int mIsMoreData = 0;
	/**
	 * Page size sent as count, and the minimum loaded size before scrolling asks for another page.
	 */
	private static final int REQUEST_COUNT = 10;
	private View mFootRootView;
	// 当前标志是进行哪种请求，0为新数据，1为更多数据，2为最新数据
	private int mCurrentFlag = PULL_FLAG_NEW;
	private static final int PULL_FLAG_NEW = 0;
	private static final int PULL_FLAG_UP = 1;
	private static final int PULL_FLAG_DOWN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv_recommend_guide.setEmptyView(findViewById(R.id.tv_recommend_guide_empty));
		bundle = getIntent().getExtras();
		mTrainType = getIntent().getStringExtra("train_type");
		// 进行相关处理，PS：没有传value表示要进入刷新模式
		if (!TextUtils.isEmpty(mTrainType)) {
			String[] trainType = getResources().getStringArray(
					R.array.train_type);
			// train_type is one-based, so "3" selects index 2 of the train_type array.
			tv_recommend_guide_title_name.setText(trainType[Integer
					.parseInt(mTrainType) - 1]);
			// Type lists arrive whole, so pull-to-refresh and scroll paging are wired only in the
			// else branch.
			lv_recommend_guide.enableRefresh(false);
			sendTrainLists();
		} else {
			lv_recommend_guide.setOnRefresh(new MyOnRefresh());
			lv_recommend_guide.setOnScrollListener(new MyOnScrollListener());
			sendMyTrainLists();
		}
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_recommend_guide;
	}

	@Override
	protected void findViews() {
		mFootRootView = View.inflate(mContext, R.layout.footer, null);
		btn_recommend_guide_title_back = (Button) findViewById(R.id.btn_recommend_guide_title_back);
		lv_recommend_guide = (MyListView) findViewById(R.id.lv_recommend_guide);
		tv_recommend_guide_title_name = (TextView) findViewById(R.id.tv_recommend_guide_title_name);
	}

	@Override
	protected void setListensers() {
		btn_recommend_guide_title_back.setOnClickListener(this);
		lv_recommend_guide.setOnItemClickListener(mOnItemClickListener);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted by one against mAllRecommendGuides: position 1 selects index
			// 0, and a position whose shifted index reaches the list size is ignored.
			if (position - 1 < mAllRecommendGuides.size()) {
				// 进行判断，如果不为空且是来自添加训练计划，则需要发送请求
				if (null != bundle
						&& "set_calendar_data".equals(bundle
								.getString("set_calendar_data"))) {
					sendMyTrain(mAllRecommendGuides.get(position - 1).id);
				} else {
					RecommendGuideBean.RecommendGuide rg = mAllRecommendGuides.get(position - 1);
					gotoPersonalTrainerActivity(rg);
				}
			}
		}
	};

	/**
	 * 发送训练计划
	 */
	private void sendMyTrain(String id) {
		String myFitnessUrl = "http://203.0.113.10:80/index.php?r=api/train/add_train";
		JSONObject request = new JSONObject();
		try {
			request.put("id", id);
			// time is the year-month preference, a dash, then clicked_day; String.valueOf turns a
			// missing year-month into the text "null" instead of throwing.
			String timeYearMonthDay = new StringBuilder(
					String.valueOf(SharedPreferencesUtil.getInstance(mContext)
							.getString("year-month"))).append("-")
					.append(SharedPreferencesUtil.getInstance(mContext)
							.getString("clicked_day")).toString();
			request.put("time", timeYearMonthDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request is wrapped by GsonUtil.getJSONObjectForUSer before posting; the reply is
		// handled in initDataOnSucess under this URL.
		initDataByPost(myFitnessUrl,
				GsonUtil.getJSONObjectForUSer(getApplicationContext(), request));
	}

	@Override
	protected void initDataOnSucess(String result, String url) {
		// Only add_train replies carry a status; every other URL here (lists or my_train) is
		// parsed as a page of guides.
		if (url.equals("http://203.0.113.10:80/index.php?r=api/train/add_train")) {
			ReturnData mReturnData = GsonUtil
					.json2bean(result, ReturnData.class);
			// Status "1" is success and "0" failure; any other value shows nothing and stays on
			// this screen.
			if ("1".equals(mReturnData.response.status)) {
				ToastUtil.showToast(mContext, "增加训练计划成功！");
				Intent intent = new Intent(mContext, MyFitnessMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				finish();
				// 结束之前所有的activity
				FitnessGoalActivity.instance.finish();
				MyFitnessMainActivity.instance.finish();
			} else if ("0".equals(mReturnData.response.status)) {
				ToastUtil.showToast(mContext, "增加训练计划失败！");
			}
		} else {
			fillData(result);
		}
	}

	private void fillData(String result){
		// Clearing both flags re-arms scroll paging once a page has arrived.
		isRefreshDone = false;
		isRefresh = false;
		guideBean = GsonUtil.json2bean(result, RecommendGuideBean.class);
		mIsMoreData = guideBean.response.more;
		mRecommendGuides = guideBean.response.lists;
		// NEW and UP pages go to the end; a DOWN page is inserted at index 0 so the anchor ids in
		// getMyTrainJsonObject stay the first and last items.
		switch (mCurrentFlag) {
		case PULL_FLAG_NEW:
			mAllRecommendGuides.addAll(mRecommendGuides);
			break;
		case PULL_FLAG_UP:
			mAllRecommendGuides.addAll(mRecommendGuides);
			break;
		case PULL_FLAG_DOWN:
			mAllRecommendGuides.addAll(0, mRecommendGuides);
			break;
		default:
			break;
		}

		// 如果之前没有正在展示的内容需要重新创建一次，有就更新即可
		if (null == recommendGuideAdapter) {
			recommendGuideAdapter = new RecommendGuideAdapter(
					RecommendGuideActivity.this, mAllRecommendGuides,
					mTrainType);
			lv_recommend_guide.setAdapter(recommendGuideAdapter);
		} else {
			recommendGuideAdapter.setData(mAllRecommendGuides);
			recommendGuideAdapter.notifyDataSetChanged();
			lv_recommend_guide.endRefresh();
		}
		if (mAllRecommendGuides.size() >= REQUEST_COUNT) {
			lv_recommend_guide.getFooterViewsCount();
		}
		// The footer is added only in my-plans mode, only when the reply says more == 1, and only
		// if none is attached, so repeated pages never add it twice.
		if (lv_recommend_guide.getFooterViewsCount() == 0) {
			if (TextUtils.isEmpty(mTrainType)
					&& guideBean.response.more == 1) {
				lv_recommend_guide.addFooterView(mFootRootView);
			}

		}
	}
	/**
	 * 获取训练计划列表
	 */
	private void sendTrainLists() {
		String trainListsUrl = "http://203.0.113.10:80/index.php?r=api/train/lists";
		initDataByPost(trainListsUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), getTrainListsJsonObject()));
	}

	/**
	 * 发送我的训练计划
	 */
	private void sendMyTrainLists() {
		String myTrainUrl = "http://203.0.113.10:80/index.php?r=api/train/my_train";
		initDataByPost(myTrainUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), getMyTrainJsonObject()));
	}
	/**
	 * Builds the my_train paging request; last_id anchors the page: 0 for NEW, the last item's id
	 * for UP (with 25 items, index 24), the first item's id for DOWN.
	 */
	private JSONObject getMyTrainJsonObject() {
		JSONObject request = new JSONObject();
		try {
			request.put("count", REQUEST_COUNT);
			request.put("flag", mCurrentFlag);
			switch (mCurrentFlag) {
			case PULL_FLAG_NEW:
				request.put("last_id", 0);
				break;
			case PULL_FLAG_UP:
				String lastId_Up = mAllRecommendGuides.get(
						mAllRecommendGuides.size() - 1).id;
				request.put("last_id", lastId_Up);
				break;
			case PULL_FLAG_DOWN:
				// 列表为空时没有可参照的id
				if (mAllRecommendGuides.isEmpty()) {
					request.put("last_id", 0);
				} else {
					String lastId_Down = mAllRecommendGuides.get(0).id;
					request.put("last_id", lastId_Down);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * The type list request carries only the train type passed in the intent.
	 */
	private JSONObject getTrainListsJsonObject() {
		JSONObject request = new JSONObject();
		try {
			request.put("type", mTrainType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}
	/**
	 * putExtra with rg compiles only because RecommendGuide is Serializable or Parcelable; the
	 * receiver reads it back under train_key.
	 */
	private void gotoPersonalTrainerActivity(RecommendGuideBean.RecommendGuide rg) {
		Intent intent = new Intent(mContext, PersonalTrainerActivity.class);
		intent.putExtra("train_type", mTrainType);
		intent.putExtra("train_key", rg);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the title button: finish with the reverse slide and consume the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_recommend_guide_title_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	/**
	 * 加载更多完成
	 */
	private void loadMoreComplete() {
		// Setting isRefreshDone keeps onScroll from calling this again at each bottom hit; the
		// footer is dropped and the toast shown only when paging, not on the first load.
		isRefresh = false;
		isRefreshDone = true;
		if (lv_recommend_guide.getFooterViewsCount() > 0) {
			lv_recommend_guide.removeFooterView(mFootRootView);
		}
		// 如果不是来自新数据请求
		if (mCurrentFlag != PULL_FLAG_NEW) {
			ToastUtil.showToast(mContext, "已全部加载完成", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Gson target for add_train replies; only response.status is read.
	 */
	public class ReturnData {
		public Response response;
		public int ret;

		public class Response {
			public String status;
		}
	}

	// *********************************** 滑动加载更多
	// ***********************************************//

	private class MyOnScrollListener implements AbsListView.OnScrollListener {
	
	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 当进入更多数据请求时进行条件判断
			if (totalItemCount != 0
					&& firstVisibleItem + visibleItemCount == totalItemCount
					&& !isRefresh && !isRefreshDone) {
				// A page is requested only when at least one full page is loaded and the last
				// reply said more == 1: 10 items with more 1 sends flag 1, while 7 items ends
				// paging.
				if (mAllRecommendGuides.size() >= REQUEST_COUNT
						&& mIsMoreData == 1) {
					isRefresh = true;
					mCurrentFlag = PULL_FLAG_UP;
					sendMyTrainLists();
				} else {
					loadMoreComplete();
				}
			}
		}
	
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Scroll states carry no behaviour; paging is driven from onScroll alone.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
	
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	
				break;
	
			}
		}
	}
	private class MyOnRefresh implements OnRefresh {
		@Override
		public void OnRefreshListen() {
			// A pull-down asks for items relative to the first shown id, and fillData prepends
			// what arrives.
			mCurrentFlag = PULL_FLAG_DOWN;
			sendMyTrainLists();
		}
	}
}
