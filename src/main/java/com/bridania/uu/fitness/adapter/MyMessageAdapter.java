/*
 * Turns a list of my-message items into my_message_list_item rows that show each item's name,
 * description and formatted time. Rows are reused through a ViewHolder kept in each view's tag.
 * The list is the caller's own and is swapped by setData.
 */
package com.bridania.uu.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.MyMessageListItem;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists my messages: name, time and text.
 */
public class MyMessageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list itself; changes made to it show after notifyDataSetChanged.
     */
    private ArrayList<MyMessageListItem.Response.MyMessage> mMessages;
    private SimpleDateFormat mDateFormat;

    /**
     * The rows show no image, so bitmapUtils is not kept.
     */
    public MyMessageAdapter(Context context, BitmapUtils bitmapUtils,
            ArrayList<MyMessageListItem.Response.MyMessage> messages) {
        mContext = context;
        mMessages = messages;
        // Built once and reused for every row.
        mDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA);
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent without attaching, so the row gets the list's layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_message_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.tv_my_message_name = (TextView) convertView.findViewById(R.id.tv_my_message_name);
            holder.tv_my_message_description = (TextView) convertView
                    .findViewById(R.id.tv_my_message_description);
            holder.tv_my_message_time = (TextView) convertView.findViewById(R.id.tv_my_message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyMessageListItem.Response.MyMessage message = mMessages.get(position);
        holder.tv_my_message_name.setText(message.getName());
        holder.tv_my_message_description.setText(message.getDescription());
        // getTime is in seconds, and times 1000L gives milliseconds as a long, which
        // SimpleDateFormat.format accepts as a Number. Example: 90 becomes 90,000 ms, shown as
        // 00:01:30 past the epoch in the device's time zone.
        holder.tv_my_message_time.setText(mDateFormat.format(message.getTime() * 1000L));
        return convertView;
    }

    /**
     * Swaps the list; the caller then calls notifyDataSetChanged.
     */
    public void setData(ArrayList<MyMessageListItem.Response.MyMessage> messages) {
        mMessages = messages;
    }

    private static class ViewHolder {
        TextView tv_my_message_name;
        TextView tv_my_message_description;
        TextView tv_my_message_time;
    }
}
