/*
 * Turns a list of recommend-guide beans into adapter_recommend_guide rows that show name, intro,
 * equipment, heat, times and action. When trainType is null or empty, every row also shows the
 * time line with the item's day; otherwise that line is hidden. The list is held by reference and
 * swapped by setData, and each row keeps a ViewHolder in its tag for reuse.
 */
package com.bridania.uu.fitness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.RecommendGuideBean;

import java.util.List;

/**
 * Rows of the guides of one type, or, without a train type, of the member's plans with their day.
 */
public class RecommendGuideAdapter extends BaseAdapter {
    private Context mContext;
    private List<RecommendGuideBean.RecommendGuide> mRecommendGuides;
    /**
     * Fixed at construction; it decides for every row whether the time line shows.
     */
    private String mTrainType;
    private LayoutInflater mInflater;

    public RecommendGuideAdapter(Context context,
            List<RecommendGuideBean.RecommendGuide> recommendGuides, String trainType) {
        mContext = context;
        mRecommendGuides = recommendGuides;
        mTrainType = trainType;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; the list redraws once the caller calls notifyDataSetChanged.
     */
    public void setData(List<RecommendGuideBean.RecommendGuide> recommendGuides) {
        mRecommendGuides = recommendGuides;
    }

    @Override
    public int getCount() {
        return mRecommendGuides.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecommendGuides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent without attaching, so the row takes the list's layout
            // params.
            convertView = mInflater.inflate(R.layout.adapter_recommend_guide, parent, false);
            holder = new ViewHolder();
            holder.rl_recommend_guide_line = (RelativeLayout) convertView.findViewById(R.id.rl_recommend_guide_line);
            holder.tv_recommend_guide_time = (TextView) convertView.findViewById(R.id.tv_recommend_guide_time);
            holder.tv_recommend_guide_centent_title = (TextView) convertView.findViewById(R.id.tv_recommend_guide_centent_title);
            holder.tv_recommend_guide_centent_introduction = (TextView) convertView.findViewById(R.id.tv_recommend_guide_centent_introduction);
            holder.tv_recommend_guide_centent_equipment = (TextView) convertView.findViewById(R.id.tv_recommend_guide_centent_equipment);
            holder.tv_recommend_guide_heat_num = (TextView) convertView.findViewById(R.id.tv_recommend_guide_heat_num);
            holder.tv_recommend_guide_time_num = (TextView) convertView.findViewById(R.id.tv_recommend_guide_time_num);
            holder.tv_recommend_guide_action_num = (TextView) convertView.findViewById(R.id.tv_recommend_guide_action_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendGuideBean.RecommendGuide recommendGuide = mRecommendGuides.get(position);
        // Only a plan has a day; the guides of a type have none.
        if (TextUtils.isEmpty(mTrainType)) {
            holder.rl_recommend_guide_line.setVisibility(View.VISIBLE);
            holder.tv_recommend_guide_time.setText(recommendGuide.time);
        } else {
            // GONE rather than INVISIBLE, so the hidden line takes no space in the row.
            holder.rl_recommend_guide_line.setVisibility(View.GONE);
        }
        holder.tv_recommend_guide_centent_title.setText(recommendGuide.name);
        holder.tv_recommend_guide_centent_introduction.setText(recommendGuide.intro);
        // The resource string is used as a format with one argument, the equipment text.
        holder.tv_recommend_guide_centent_equipment.setText(String.format(
                mContext.getString(R.string.recommend_guide_activity_centent_equipment_fromat),
                recommendGuide.equipment));
        holder.tv_recommend_guide_heat_num.setText(recommendGuide.heat);
        // A plan's times reads "done/total" and is shown as it is.
        holder.tv_recommend_guide_time_num.setText(recommendGuide.times);
        holder.tv_recommend_guide_action_num.setText(recommendGuide.action);
        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout rl_recommend_guide_line;
        TextView tv_recommend_guide_time;
        TextView tv_recommend_guide_centent_title;
        TextView tv_recommend_guide_centent_introduction;
        TextView tv_recommend_guide_centent_equipment;
        TextView tv_recommend_guide_heat_num;
        TextView tv_recommend_guide_time_num;
        TextView tv_recommend_guide_action_num;
    }
}
