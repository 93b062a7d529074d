package com.bridania.uu.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.util.WeakHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * One month of the calendar: six weeks from the Monday on or before the 1st. Each cell is a
 * LinearLayout with id position + 5000 and its day as a Date tag, where GestureListener finds it.
 * The picked day is highlighted, days of other months are grey, days with plans get a red point and
 * today a blue one.
 */
public class CalendarGridViewAdapter extends BaseAdapter {
    /**
     * Opens the day dialog for messages with arg1 == 2.
     */
    public WeakHandler showDailogHandler;
    private Context mContext;
    private Calendar mMonth = Calendar.getInstance();
    private Calendar mSelected;
    private Set<String> mMarkedDays;
    private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * @param selected the picked day, shared with the screen
     * @param markedDays the "yyyy-MM-dd" days that hold plans, shared with the screen
     */
    public CalendarGridViewAdapter(Context context, Calendar selected, Set<String> markedDays,
            WeakHandler showDailogHandler) {
        mContext = context;
        mSelected = selected;
        mMarkedDays = markedDays;
        this.showDailogHandler = showDailogHandler;
    }

    public void setMonth(Calendar month) {
        mMonth = (Calendar) month.clone();
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 42;
    }

    @Override
    public Object getItem(int position) {
        Calendar day = (Calendar) mMonth.clone();
        // Monday is 0 days after the week's start, Sunday 6.
        day.add(Calendar.DAY_OF_MONTH, position - (day.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        return day.getTime();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, 10, 0, 6);
            cell.addView(new TextView(mContext), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            cell.addView(new ImageView(mContext), new LinearLayout.LayoutParams(12, 12));
        }
        Date date = (Date) getItem(position);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        String dayText = mDayFormat.format(date);
        boolean selected = dayText.equals(mDayFormat.format(mSelected.getTime()));
        cell.setId(position + 5000);
        cell.setTag(date);
        cell.setBackgroundColor(selected ? mContext.getResources().getColor(R.color.title) : Color.TRANSPARENT);
        TextView tvDay = (TextView) cell.getChildAt(0);
        tvDay.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        tvDay.setTextColor(mContext.getResources().getColor(selected ? R.color.white
                : day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH) ? R.color.uu_black : R.color.textview_grey));
        ((ImageView) cell.getChildAt(1)).setImageResource(mMarkedDays.contains(dayText) ? R.drawable.calendar_red_point
                : dayText.equals(mDayFormat.format(new Date())) ? R.drawable.calendar_blue_point : 0);
        return cell;
    }
}
