/*
 * Renders lesson comments as rows with the commenter's round avatar, nickname, date and text. Each
 * row's views are found once when it is inflated and kept in a tag for reuse. Binding loads the
 * avatar through the shared BitmapUtils and fills the date and text into string-resource
 * templates. setData swaps in a new comment list without redrawing, so the caller has to call
 * notifyDataSetChanged afterwards.
 */
package com.bridania.uu.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.LessonComment;
import com.bridania.uu.fitness.view.CircularImage;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CourseAppraiseAdapter extends BaseAdapter {
	private List<LessonComment.Comment> mComments;
	private BitmapUtils mBitmapUtils;
	private Context mContext;
	private SimpleDateFormat mDateFormat;

	public CourseAppraiseAdapter(Context context, BitmapUtils bitmapUtils,
			List<LessonComment.Comment> comments) {
		mContext = context;
		mBitmapUtils = bitmapUtils;
		mComments = comments;
		// The output pattern is year.month.day with two-digit month and day; one formatter is
		// built here and reused for every row.
		mDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_course_appraise, null);
			holder = new ViewHolder();
			holder.iv_course_appraise_student_head = (CircularImage) convertView
					.findViewById(R.id.iv_course_appraise_student_head);
			holder.tv_course_appraise_date = (TextView) convertView
					.findViewById(R.id.tv_course_appraise_date);
			holder.tv_course_appraise_center = (TextView) convertView
					.findViewById(R.id.tv_course_appraise_center);
			holder.tv_course_appraise_student_name = (TextView) convertView
					.findViewById(R.id.tv_course_appraise_student_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four views are overwritten for every position, so a recycled row keeps none of
		// another comment's content.
		LessonComment.Comment comment = mComments.get(position);
		mBitmapUtils.display(holder.iv_course_appraise_student_head,
				comment.avatar);
		holder.tv_course_appraise_student_name.setText(comment.nick);
		// comment.time is in seconds. Multiplying by 1000L gives the milliseconds SimpleDateFormat
		// expects, and the long literal makes the product long arithmetic, so it cannot overflow
		// int.
		holder.tv_course_appraise_date.setText(String.format(
				mContext.getResources().getString(
						R.string.course_appraise_adapter_date_format),
				mDateFormat.format(comment.time * 1000L)));
		holder.tv_course_appraise_center.setText(String.format(mContext
				.getResources().getString(
						R.string.course_appraise_adapter_content_format),
				comment.txt));
		return convertView;
	}

	public void setData(List<LessonComment.Comment> comments) {
		mComments = comments;
	}

	public static class ViewHolder {
		public CircularImage iv_course_appraise_student_head;
		public TextView tv_course_appraise_student_name,
				tv_course_appraise_date, tv_course_appraise_center;
	}
}
