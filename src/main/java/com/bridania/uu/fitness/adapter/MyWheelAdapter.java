package com.bridania.uu.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Gives a wheel its items: each is the item layout with the item's text in its text view.
 */
public class MyWheelAdapter {
    private Context mContext;
    private ArrayList<String> mItems;
    private int mItemResource;
    private int mItemTextResource;

    public MyWheelAdapter(Context context, ArrayList<String> items) {
        mContext = context;
        mItems = items;
    }

    /**
     * @param itemResource the layout of one item
     */
    public void setItemResource(int itemResource) {
        mItemResource = itemResource;
    }

    /**
     * @param itemTextResource the id of the TextView in the item layout that shows the text
     */
    public void setItemTextResource(int itemTextResource) {
        mItemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return mItems.size();
    }

    /**
     * @return convertView, or a new item view, showing the text of item index
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(mItemTextResource);
        textView.setText(mItems.get(index));
        return convertView;
    }
}
