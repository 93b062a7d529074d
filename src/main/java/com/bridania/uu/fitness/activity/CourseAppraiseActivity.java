/*
 * Shows a paged list of comments for one lesson, chosen by the "lesson_id" extra, and links to the
 * lesson's appraise, punch-in and detail screens. sendLessonComments builds a request from
 * mCurrentFlag and the current list and posts it through the base class; the reply arrives in
 * initDataOnSucess, and fillData merges it into mAllComments and refreshes the adapter.
 * mCurrentFlag is shared state set before every request: NEW on first load or after the broadcast
 * clears the list, DOWN from pull-to-refresh, UP when scrolling reaches the end. isRefresh and
 * isRefreshDone gate the scroll listener so only one load-more runs at a time.
 */
package com.bridania.uu.fitness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.CourseAppraiseAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.LessonComment;
import com.bridania.uu.fitness.mylistview.MyListView;
import com.bridania.uu.fitness.mylistview.OnRefresh;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseAppraiseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Every page received is merged here; the adapter is built on this same list object and is
	 * handed it again on each update.
	 */
	private List<LessonComment.Comment> mAllComments = new ArrayList<LessonComment.Comment>();
	private MyListView ls_course_appraise;
	private TextView tv_course_appraise_course_name;
	private Button btn_teacher_info_title_back;
	private Button btn_course_appraise_appraise;
	private Button btn_course_appraise_detail;
	private Button btn_course_appraise_punch_the_click;
	private CourseAppraiseAdapter mCourseAppraiseAdapter;
	private List<LessonComment.Comment> mComments;
	/**
	 * The "more" value from the last response; the scroll listener requests another page only when
	 * it equals 1.
	 */
	private int mIsMoreData = 0;
	private String mLessonId;
	/**
	 * Page size sent as "count", and also the list size at which the footer is shown and load-more
	 * is allowed.
	 */
	private final static int REQUEST_COUNT = 10;
	/**
	 * Inflated once in findViews, attached by fillData and detached by loadMoreComplete.
	 */
	private View mFootRootView;
	/**
	 * True after loadMoreComplete, which blocks further load-more until the next response resets
	 * it.
	 */
	private boolean isRefreshDone;
	/**
	 * True while a load-more request is in flight, so repeated onScroll calls at the list end send
	 * only one.
	 */
	private boolean isRefresh;
	/**
	 * These values go to the server as "flag" and also decide how last_id is chosen and where new
	 * items are merged.
	 */
	private static final int PULL_FLAG_NEW = 0;
	private static final int PULL_FLAG_UP = 1;
	private static final int PULL_FLAG_DOWN = 2;
	private int mCurrentFlag = PULL_FLAG_NEW;// 判断用户当前操作 刷新或加载更多
	private String mLessonName;
	
	/**
	 * Reloads the list from its first page when a comment is created elsewhere.
	 */
	private BroadcastReceiver mCommentCreateSuccessReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list is cleared first because the NEW case appends; without it the first page
			// would appear twice.
			if (("com.bridania.uu.comment.create.success").equals(intent.getAction())) {
				mCurrentFlag = PULL_FLAG_NEW;
				mAllComments.clear();
				sendLessonComments();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mLessonId = intent.getStringExtra("lesson_id");
		mLessonName =intent.getStringExtra("lesson_name");
		// The text view must already be bound by findViews at this point, or this call throws.
		tv_course_appraise_course_name.setText(mLessonName);
		sendLessonComments();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bridania.uu.comment.create.success");
		// Paired with unregisterReceiver in onDestroy; the two must stay balanced.
		registerReceiver(mCommentCreateSuccessReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mCommentCreateSuccessReceiver);
		super.onDestroy();
	}
	
	@Override
	protected int setContentView() {
		return R.layout.activity_course_appraise;
	}

	@Override
	protected void findViews() {
		mFootRootView = View.inflate(mContext, R.layout.footer, null);
		btn_teacher_info_title_back = (Button) findViewById(R.id.btn_teacher_info_title_back);
		btn_course_appraise_appraise = (Button) findViewById(R.id.btn_course_appraise_appraise);
		btn_course_appraise_detail = (Button) findViewById(R.id.btn_course_appraise_detail);
		btn_course_appraise_punch_the_click = (Button) findViewById(R.id.btn_course_appraise_punch_the_click);
		ls_course_appraise = (MyListView) findViewById(R.id.ls_course_appraise);
		tv_course_appraise_course_name =(TextView) findViewById(R.id.tv_course_appraise_course_name);
	}

	@Override
	protected void setListensers() {
		btn_teacher_info_title_back.setOnClickListener(this);
		btn_course_appraise_appraise.setOnClickListener(this);
		btn_course_appraise_detail.setOnClickListener(this);
		btn_course_appraise_punch_the_click.setOnClickListener(this);
		ls_course_appraise.setOnRefresh(new MyOnRefresh());
		ls_course_appraise.setOnScrollListener(new MyOnScrollListener());
	}

	private void sendLessonComments() {
		String LessonCommentsUrl = "http://203.0.113.10:80/index.php?r=api/lesson/comment_lists";
		// The request body is built now from mCurrentFlag and mAllComments, so callers set the
		// flag before calling.
		initDataByPost(LessonCommentsUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), getLessonCommentsObj()));
	}

	@Override
	protected void initDataOnSucess(String result, String url) {
		fillData(result);
	}

	private void fillData(String result) {
		// Both gates are reset on every response, so reaching the list end can trigger the next
		// page again.
		isRefreshDone = false;
		isRefresh = false;
		// Assumes the result parses into a LessonComment whose response is present.
		LessonComment lessonComment = GsonUtil.json2bean(result,LessonComment.class);
		mIsMoreData = lessonComment.response.more;
		mComments = lessonComment.response.lists;

		// Older pages are appended and newer ones inserted at the front; for example, a pull-down
		// returning two items puts them at indexes 0 and 1 above the existing ten.
		switch (mCurrentFlag) {
		case PULL_FLAG_NEW:
			mAllComments.addAll(mComments);
			break;
		case PULL_FLAG_UP:
			mAllComments.addAll(mComments);
			break;
		case PULL_FLAG_DOWN:
			mAllComments.addAll(0, mComments);
			break;
		}
		
		// The first response creates the adapter; later ones reuse it and also end the list's
		// pull-refresh state.
		if (mCourseAppraiseAdapter == null) {
			mCourseAppraiseAdapter = new CourseAppraiseAdapter(getApplicationContext(),mBitmapUtils,mAllComments);
			ls_course_appraise.setAdapter(mCourseAppraiseAdapter);
		} else {
			mCourseAppraiseAdapter.setData(mAllComments);
			mCourseAppraiseAdapter.notifyDataSetChanged();
			ls_course_appraise.endRefresh();
		}

		// The footer is added once; a first page of 10 adds it, a first page of 7 does not.
		if (mAllComments.size() >= REQUEST_COUNT
				&& ls_course_appraise.getFooterViewsCount() == 0) {
			ls_course_appraise.addFooterView(mFootRootView);
		}

	}

	/**
	 * last_id anchors the page: 0 for the first page, the id of the last item for older comments,
	 * the id of the first item for newer ones. UP and DOWN read the list, so they need it
	 * non-empty; MyOnRefresh picks NEW when it is empty, and UP is only chosen with at least
	 * REQUEST_COUNT items.
	 */
	private JSONObject getLessonCommentsObj() {
		JSONObject request = new JSONObject();
		try {
			request.put("id", mLessonId);
			request.put("count", REQUEST_COUNT);
			request.put("flag", mCurrentFlag);

			switch (mCurrentFlag) {
			case PULL_FLAG_NEW:
				request.put("last_id", 0);
				break;
			case PULL_FLAG_UP:
				String lastId_Up = mAllComments.get(mAllComments.size() - 1).id;
				request.put("last_id", lastId_Up);
				break;
			case PULL_FLAG_DOWN:
				String lastId_Down = mAllComments.get(0).id;
				request.put("last_id", lastId_Down);
				break;
			}
		} catch (JSONException e) {
			// On failure the request is returned with whichever fields were set before the
			// exception.
			e.printStackTrace();
		}
		return request;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_teacher_info_title_back:// 返回键
			finish();
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_course_appraise_appraise:// 课程评价
			gotoActivity(AppraiseMyCourseActivity.class, "lesson_id",
					mLessonId);
			break;
		case R.id.btn_course_appraise_punch_the_click:// 打卡
			gotoActivityPunchTheClick(MyFitnessPunchTheClockActivity.class, "lesson_id",
					mLessonId);
			break;
		case R.id.btn_course_appraise_detail:// 详细资料
			gotoActivity(MyFitnessCourseDetailActivity.class, "lesson_id",
					mLessonId);
			break;
		}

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

	/**
	 * The extra is added only when both key and value are non-empty; a null mLessonId starts the
	 * target with no "lesson_id".
	 */
	private void gotoActivity(Class<?> toActivityClass, String key, String value) {
		Intent intent = new Intent(CourseAppraiseActivity.this,
				toActivityClass);
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			intent.putExtra(key, value);
		}
		startActivity(intent);
		// 设置切换动画，从右边进入，左边退出
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void gotoActivityPunchTheClick(Class<?> toActivityClass, String key, String value) {
		Intent intent = new Intent(CourseAppraiseActivity.this,
				toActivityClass);
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			intent.putExtra(key, value);
			// Inside the same check, so the lesson name is also left out when the lesson id is
			// empty.
			intent.putExtra("lesson_name", mLessonName);
		}
		startActivity(intent);
		// 设置切换动画，从右边进入，左边退出
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	private void loadMoreComplete() {
		isRefresh = false;
		isRefreshDone = true;
		if (ls_course_appraise.getFooterViewsCount() > 0) {
			ls_course_appraise.removeFooterView(mFootRootView);
		}
		// No toast while the flag is still NEW, e.g. when a short first page already ends at the
		// list bottom.
		if (mCurrentFlag != PULL_FLAG_NEW) {
			ToastUtil.showToast(mContext, "已全部加载完成", Toast.LENGTH_SHORT);
		}
	}

	private class MyOnRefresh implements OnRefresh {
		@Override
		public void OnRefreshListen() {
			// Pull-down asks for newer comments, unless nothing is loaded yet, in which case it
			// loads the first page.
			mCurrentFlag = mAllComments.isEmpty() ? PULL_FLAG_NEW : PULL_FLAG_DOWN;
			sendLessonComments();
		}
	}

	private class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Every scroll state is ignored; paging is driven only by onScroll.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (totalItemCount == 0) {
				return;
			}

			// Reaching the end means the last row is visible, e.g. first 5 plus 5 visible equals
			// 10 total, and no load is running or finished.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& !isRefresh && !isRefreshDone) {
				// With fewer than REQUEST_COUNT items, or a "more" value other than 1, there is no
				// further page, so paging is closed instead.
				if (mAllComments.size() >= REQUEST_COUNT && mIsMoreData == 1) {
					isRefresh = true;
					mCurrentFlag = PULL_FLAG_UP;
					sendLessonComments();
				} else {
					loadMoreComplete();
				}
			}

		}
	}
	
}
