/*
 * Fills a grid with one cell per class session, styled by the session's numeric type: reward,
 * truancy, awaiting sign-in or attended. The first three types use the "before" layout with a
 * state icon and the times text; attended uses the "after" layout with its own background. The
 * awaiting-sign-in case attaches a click listener that posts a MSG_SIGN_IN message carrying the
 * session id to the WeakHandler supplied by the owner. Cells are recycled through a holder stored
 * as the view tag, so each branch sets both layouts' visibility explicitly.
 */
package com.bridania.uu.fitness.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.activity.MyFitnessActivity;
import com.bridania.uu.fitness.bean.MyClassList;
import com.bridania.uu.fitness.util.WeakHandler;

import java.util.List;

/**
 * 课程日期网格适配器
 * 
 */
public class CourseDateGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyClassList.MyClass> mItems;
	/**
	 * Holds the holder of the cell being bound. It is reset at the start of each getView, so it
	 * has no meaning between calls.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Time in milliseconds of the last sign-in message sent, shared by every cell of this adapter.
	 * It starts at 0, so the first tap always sends.
	 */
	private long lastClick;
	/**
	 * 奖
	 */
	public static final int COURSE_DATE_STATE_REWARD = 1;

	/**
	 * 缺
	 */
	public static final int COURSE_DATE_STATE_TRUANCY = 2;

	/**
	 * 未上
	 */
	public static final int COURSE_DATE_STATE_SIGN_IN = 3;

	/**
	 * 已上
	 */
	public static final int COURSE_DATE_STATE_AFTER = 4;

	/**
	 * Handler supplied by the owner that receives sign-in requests as MSG_SIGN_IN messages.
	 */
	private WeakHandler mWeakHandler;

	public CourseDateGridViewAdapter(Context context,
			List<MyClassList.MyClass> courseDateItem, WeakHandler weakHandler) {
		this.mItems = courseDateItem;
		this.mContext = context;
		this.mWeakHandler = weakHandler;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only swaps the list reference; the grid shows the new list after notifyDataSetChanged.
	 */
	public void setData(List<MyClassList.MyClass> courseDateItem) {
		this.mItems = courseDateItem;
	}

	@Override
	public View getView(int position, View convertVeiw, ViewGroup parent) {
		mViewHolder = null;
		if (null == convertVeiw) {
			convertVeiw = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_course_date, null);
			mViewHolder = new ViewHolder();
			mViewHolder.rl_adapter_course_date_before = (RelativeLayout) convertVeiw
					.findViewById(R.id.rl_adapter_course_date_before);
			mViewHolder.rl_adapter_course_date_after = (RelativeLayout) convertVeiw
					.findViewById(R.id.rl_adapter_course_date_after);
			mViewHolder.iv_adapter_course_date_state = (ImageView) convertVeiw
					.findViewById(R.id.iv_adapter_course_date_state);
			mViewHolder.fl_adapter_course_count_after = (FrameLayout) convertVeiw
					.findViewById(R.id.fl_adapter_course_count_after);
			mViewHolder.tv_adapter_course_date_before = (TextView) convertVeiw
					.findViewById(R.id.tv_adapter_course_date_before);
			mViewHolder.tv_adapter_course_count_after = (TextView) convertVeiw
					.findViewById(R.id.tv_adapter_course_count_after);
			mViewHolder.tv_adapter_course_date_after = (TextView) convertVeiw
					.findViewById(R.id.tv_adapter_course_date_after);
			convertVeiw.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertVeiw.getTag();
		}
		// Declared final because the sign-in listener below captures it and reads its id when
		// tapped.
		final MyClassList.MyClass courseDateItem = mItems.get(position);
		// type arrives as a string. A value that is not a decimal integer makes parseInt throw
		// NumberFormatException out of getView. An integer outside 1 to 4 reaches the default
		// branch and changes nothing in the cell.
		int type = Integer.parseInt(courseDateItem.type);
		switch (type) {
		// Reward and truancy use the "before" layout with a fixed state image and the times text. Their
		// icon drops the sign-in listener that a recycled cell may still hold.
		case COURSE_DATE_STATE_REWARD:
			mViewHolder.rl_adapter_course_date_before.setVisibility(View.VISIBLE);
			mViewHolder.rl_adapter_course_date_after.setVisibility(View.GONE);
			mViewHolder.iv_adapter_course_date_state
					.setBackground(mContext.getResources().getDrawable(
							R.drawable.course_date_state_reward));
			mViewHolder.iv_adapter_course_date_state.setOnClickListener(null);
			mViewHolder.tv_adapter_course_date_before.setText(courseDateItem.times);
			break;

		case COURSE_DATE_STATE_TRUANCY:
			mViewHolder.rl_adapter_course_date_before.setVisibility(View.VISIBLE);
			mViewHolder.rl_adapter_course_date_after.setVisibility(View.GONE);
			mViewHolder.iv_adapter_course_date_state
					.setBackground(mContext.getResources().getDrawable(
							R.drawable.course_date_state_truancy));
			mViewHolder.iv_adapter_course_date_state.setOnClickListener(null);
			mViewHolder.tv_adapter_course_date_before.setText(courseDateItem.times);
			break;

		case COURSE_DATE_STATE_SIGN_IN:
			mViewHolder.rl_adapter_course_date_before.setVisibility(View.VISIBLE);
			mViewHolder.rl_adapter_course_date_after.setVisibility(View.GONE);
			mViewHolder.iv_adapter_course_date_state
					.setBackgroundResource(R.drawable.adapter_course_data_date_reward_selector);
			mViewHolder.tv_adapter_course_date_before.setText(courseDateItem.times);
			mViewHolder.iv_adapter_course_date_state
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 两秒内重复点击只提示，不重复发送签到请求
							if (System.currentTimeMillis() - lastClick <= 2000) {
								// The two-second window counts from the last request sent by any
								// cell. After a request at 10000 ms, a tap at 11500 only shows
								// this pending-request toast, while a tap at 12001 sends again.
								Toast.makeText(mContext, "亲已经向教练发送签到请求，请等待教练确认！", Toast.LENGTH_SHORT).show();
							} else {
								lastClick = System.currentTimeMillis();
								// Message.obtain takes a message from the pool; what marks it as a
								// sign-in, and obj carries the session id.
								Message msg = Message.obtain();
								msg.what = MyFitnessActivity.MSG_SIGN_IN;
								msg.obj = courseDateItem.id;
								mWeakHandler.sendMessage(msg);
								
							}
						}
					});
			break;

		// Attended sessions hide the icon layout and show the times text over the after-state
		// background.
		case COURSE_DATE_STATE_AFTER:
			mViewHolder.rl_adapter_course_date_before.setVisibility(View.GONE);
			mViewHolder.rl_adapter_course_date_after.setVisibility(View.VISIBLE);
			mViewHolder.tv_adapter_course_date_after.setText(courseDateItem.times);
			mViewHolder.fl_adapter_course_count_after
					.setBackground(mContext.getResources().getDrawable(
							R.drawable.course_date_state_after));
			break;

		default:
			break;
		}
		return convertVeiw;
	}

	class ViewHolder {
		public RelativeLayout rl_adapter_course_date_before,
				rl_adapter_course_date_after;
		public ImageView iv_adapter_course_date_state;
		public FrameLayout fl_adapter_course_count_after;
		public TextView tv_adapter_course_date_before,
				tv_adapter_course_count_after, tv_adapter_course_date_after;
	}
}
