/*
 * Lists the screening kinds, one row per kind with an icon and the kind's name. A row is inflated
 * only when there is none to recycle, and its ViewHolder is kept in the view's tag, so later calls
 * only rebind the icon and the text. The icon is chosen by row position, not by the kind, so the
 * order of the list must match the order of ICONS.
 */
package com.bridania.uu.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.Screening;

import java.util.List;

/**
 * The kinds of screening, one per row with its icon. The icons follow the order of the kinds in
 * screening.json: type, area, effect, price.
 */
public class SketchyScreeningAdapter extends BaseAdapter {
    /**
     * Indexed by row position modulo its length, so with these 4 icons position 4 shows the type
     * icon again.
     */
    private static final int[] ICONS = {R.drawable.screening_type_icon,
            R.drawable.screening_area_icon, R.drawable.screening_effect_icon,
            R.drawable.screening_price_icon};

    private List<Screening.SketchyScreening> mScreenings;
    private LayoutInflater mInflater;

    public SketchyScreeningAdapter(Context context, List<Screening.SketchyScreening> screenings) {
        mScreenings = screenings;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mScreenings.size();
    }

    @Override
    public Object getItem(int position) {
        return mScreenings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_sketchy_screening, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_screening_icon);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_screening_type);
            // Every row built here carries its holder in the tag, which is what lets the recycled
            // branch below cast getTag() without a null check.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 2 gives 2 % 4 = 2, the effect icon; the text comes from the list, so the two
        // only match while the list keeps that order.
        holder.ivIcon.setImageResource(ICONS[position % ICONS.length]);
        holder.tvType.setText(mScreenings.get(position).typeName);
        return convertView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvType;
    }
}
