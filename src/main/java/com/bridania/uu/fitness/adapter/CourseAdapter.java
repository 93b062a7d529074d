/*
 * Binds a list of lessons to list-view rows, showing each lesson's name, intro and status in a
 * course_list_item row. A new row is inflated, its text views are looked up once, and the holder
 * is stored as the row's tag. A reused row gets its holder back from that tag before the texts are
 * set.
 */
package com.bridania.uu.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.LessonBean;

import java.util.List;

public class CourseAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so later changes to it show up once the list view is
	 * told to refresh.
	 */
	private List<LessonBean.Lesson> list=null;
	private LayoutInflater mInflater;
	public CourseAdapter(Context context, List<LessonBean.Lesson> list) {
		this.list=list;
		mInflater = LayoutInflater.from(context);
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
		ViewHolder mViewHolder=new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.course_list_item, parent,false);
			mViewHolder.tvCourseName=(TextView) convertView.findViewById(R.id.tv_couse_name);
			mViewHolder.tvCourseDescription=(TextView) convertView.findViewById(R.id.tv_couse_description);
			mViewHolder.tvSignUpState=(TextView) convertView.findViewById(R.id.tv_sign_up_state);
			mViewHolder.tvForLayout=(TextView) convertView.findViewById(R.id.tv_course_for_layout);
			convertView.setTag(mViewHolder);
		}else{
			
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		LessonBean.Lesson lesson=list.get(position);
		mViewHolder.tvCourseName.setText(lesson.name);
		mViewHolder.tvCourseDescription.setText(lesson.intro);
		mViewHolder.tvSignUpState.setText(lesson.status);
		
		return convertView;
	}
	static class ViewHolder {
		public TextView tvCourseDescription;
		public TextView tvSignUpState;
		public TextView tvCourseName;
		public TextView tvForLayout;
	}
}
