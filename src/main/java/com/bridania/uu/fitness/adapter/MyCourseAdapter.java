/*
 * Lists the user's enrolled lessons with name, intro, status and an appraise button that opens
 * AppraiseMyCourseActivity for that lesson. A static isEdit flag, shared by every instance,
 * decides on each bind whether the selection mark is collapsed or shown with margins scaled to the
 * screen width. getView fills the texts, resets the button backgrounds and visibility, then
 * applies the edit layout and the click listeners, so a recycled row is rebound for its new
 * position.
 */
package com.bridania.uu.fitness.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.activity.AppraiseMyCourseActivity;
import com.bridania.uu.fitness.bean.MyClassBean;
import com.bridania.uu.fitness.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAdapter extends BaseAdapter {
	/**
	 * Because it is static, changing it affects all instances. Rows change only when they are
	 * rebound, so the list must be refreshed after toggling it.
	 */
	public static boolean isEdit = true;
	public Context mContext;

	final ArrayList<ImageView> ivSelectFlagList = new ArrayList<>();
	final ArrayList<Button> btnSppraiseList = new ArrayList<>();
	final ArrayList<Button> btnDrawbackList = new ArrayList<>();

	private List<MyClassBean.MyClass> list = null;
	private LayoutInflater mInflater;
	/**
	 * Screen width in pixels, read once at construction and used for the selection mark's margins.
	 */
	private int screenWidth = 0;

	public MyCourseAdapter(Context context, List<MyClassBean.MyClass> list) {
		mContext = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		screenWidth = Utils.getWidthPixels(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder = new ViewHolder();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_course_list_item, parent, false);
			mViewHolder.tvCourseName = (TextView) convertView
					.findViewById(R.id.tv_my_couse_name);
			mViewHolder.tvCourseDescription = (TextView) convertView
					.findViewById(R.id.tv_my_couse_description);
			mViewHolder.tvSignUpState = (TextView) convertView
					.findViewById(R.id.tv_my_course_sign_up_state);
			mViewHolder.tvForLayout = (TextView) convertView
					.findViewById(R.id.tv_my_course_for_layout);
			mViewHolder.btnAppraise = (Button) convertView
					.findViewById(R.id.btn_my_course_appraise);
			mViewHolder.btnDrawback = (Button) convertView
					.findViewById(R.id.btn_my_course_drawback);
			mViewHolder.ivSelectFlag = (ImageView) convertView
					.findViewById(R.id.iv_my_course_select_flag);
			convertView.setTag(mViewHolder);
		} else {

			mViewHolder = (ViewHolder) convertView.getTag();
		}
		MyClassBean.MyClass myClass = list.get(position);
		mViewHolder.tvCourseName.setText(myClass.name);
		mViewHolder.tvCourseDescription.setText(myClass.intro);
		mViewHolder.tvSignUpState.setText(myClass.status);

		mViewHolder.btnAppraise
				.setBackgroundResource(R.drawable.my_course_appraise_selector);
		mViewHolder.btnDrawback
				.setBackgroundResource(R.drawable.my_course_drawback_selector);

		// Visibility is set on every bind, so a recycled row never carries over another item's:
		// the drawback button stays hidden, the appraise button is shown.
		mViewHolder.btnDrawback.setVisibility(View.GONE);
		mViewHolder.btnAppraise.setVisibility(View.VISIBLE);
		// The edit layout and listeners are rebuilt on every bind because the row may have been
		// recycled from another position.
		dealWithDeleteAndEdit(position, mViewHolder);
		setOnclickListener(position, mViewHolder);

		return convertView;
	}

	/**
	 * The selection mark's parent must be a LinearLayout, since its layout params are cast to
	 * LinearLayout.LayoutParams.
	 */
	private void dealWithDeleteAndEdit(int position, ViewHolder mViewHolder) {
		if (isEdit) {
			LinearLayout.LayoutParams ivSelectFlagParams = (LinearLayout.LayoutParams) mViewHolder.ivSelectFlag
					.getLayoutParams();
			// Zero size and zero margins make the mark take no room while it stays visible.
			ivSelectFlagParams.height = 0;
			ivSelectFlagParams.width = 0;
			ivSelectFlagParams.rightMargin = 0;
			ivSelectFlagParams.leftMargin = 0;
			mViewHolder.ivSelectFlag.setLayoutParams(ivSelectFlagParams);

		} else {
			LinearLayout.LayoutParams ivSelectFlagParams = (LinearLayout.LayoutParams) mViewHolder.ivSelectFlag
					.getLayoutParams();
			ivSelectFlagParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			ivSelectFlagParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			// Each margin is 4% of the screen width, truncated to int: on a 1080 px screen, 1080 *
			// 0.04 = 43.2 gives 43 px.
			ivSelectFlagParams.rightMargin = (int) (screenWidth * 0.04);
			ivSelectFlagParams.leftMargin = (int) (screenWidth * 0.04);
			mViewHolder.ivSelectFlag.setLayoutParams(ivSelectFlagParams);

		}
	}

	private void setOnclickListener(final int position, ViewHolder mViewHolder) {

		mViewHolder.btnDrawback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// position is captured when the row is bound, but list.get runs at click time, so it reads
		// whatever item sits at that index then.
		mViewHolder.btnAppraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(mContext, AppraiseMyCourseActivity.class,list.get(position).id);
			}
		});
	}
	/**
	 * The context must be an Activity, because it is cast to one to set the slide transition. The
	 * lesson id travels as the "lesson_id" extra.
	 */
	private void gotoActivity(Context fromActivityContext,
			Class<?> toActivityClass, String id) {
		Intent intent = new Intent(fromActivityContext, toActivityClass);
		intent.putExtra("lesson_id", id);
		fromActivityContext.startActivity(intent);
		((Activity) fromActivityContext).overridePendingTransition(
				R.anim.push_right_in, R.anim.push_left_out);
	}
	static class ViewHolder {
		public Button btnAppraise;
		public Button btnDrawback;
		public ImageView ivSelectFlag;
		public TextView tvCourseDescription;
		public TextView tvSignUpState;
		public TextView tvCourseName;
		public TextView tvForLayout;
	}
}
