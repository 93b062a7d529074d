/*
 * Lists the choices of one screening kind, one name per row. getItem hands back the
 * SpecificScreening itself and getItemId just the position, so ids change if the list is
 * reordered.
 */
package com.bridania.uu.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.Screening;

import java.util.List;

/**
 * The choices of one kind of screening, one name per row.
 */
public class SpecificScreeningAdapter extends BaseAdapter {
    private List<Screening.SpecificScreening> mScreenings;
    private LayoutInflater mInflater;

    public SpecificScreeningAdapter(Context context, List<Screening.SpecificScreening> screenings) {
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
        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row itself; parent
            // only supplies layout params.
            convertView = mInflater.inflate(R.layout.adapter_specific_screening, parent, false);
        }
        // The row reuses the first level's text id.
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_screening_type);
        // No holder is kept, so the lookup above runs on every call, recycled row or not.
        tvName.setText(mScreenings.get(position).name);
        return convertView;
    }
}
