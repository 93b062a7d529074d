/*
 * Interprets gestures on a calendar grid. A mostly horizontal fling that passes the distance and
 * speed thresholds moves the main activity to the next or previous month. A tap reads the Date
 * stored on the tapped cell, writes it into the shared selected Calendar and refreshes all three
 * month adapters. Taps that find a cell, flings that change no month, and failures each post a
 * message with arg1 = 2 to the current adapter's dialog handler.
 */
package com.bridania.uu.fitness.listener;

import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bridania.uu.fitness.activity.MyFitnessMainActivity;
import com.bridania.uu.fitness.adapter.CalendarGridViewAdapter;

import java.util.Calendar;
import java.util.Date;

// 自定义手势判断
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private GridView gView;
	private Calendar calSelected;
	private CalendarGridViewAdapter gAdapter;
	private CalendarGridViewAdapter gPrevAdapter;
	private CalendarGridViewAdapter gNextAdapter;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	public GestureListener(GridView gView, Calendar calSelected,
			CalendarGridViewAdapter gAdapter,
			CalendarGridViewAdapter gPrevAdapter,
			CalendarGridViewAdapter gNextAdapter) {
		super();
		this.gView = gView;
		this.calSelected = calSelected;
		this.gAdapter = gAdapter;
		this.gPrevAdapter = gPrevAdapter;
		this.gNextAdapter = gNextAdapter;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Vertical drift over 250 px rejects the fling, however far it moved sideways.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				sendMessageToShowDialog();
				return false;
			}
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				MyFitnessMainActivity.instance.gotoNextMonth();
				return true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				MyFitnessMainActivity.instance.gotoPrevMonth();
				return true;
			}
		} catch (Exception e) {
			sendMessageToShowDialog();
			e.printStackTrace();
			return false;
		}
		sendMessageToShowDialog();
		return false;
	}

	/**
	 * Needs MyFitnessMainActivity.instance set, since the message text comes from it and the
	 * handler from the current adapter.
	 */
	private void sendMessageToShowDialog() {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = MyFitnessMainActivity.instance.getMsgStr();
		gAdapter.showDailogHandler.sendMessage(msg);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Cells are found by view id position + 5000, so the adapter must give each cell that id;
		// a tap outside every item gives -1 and looks up id 4999.
		int position = gView.pointToPosition((int) e.getX(), (int) e.getY());
		LinearLayout cell = (LinearLayout) gView
				.findViewById(position + 5000);
		if (cell != null && cell.getTag() != null) {
			Date clickDate = (Date) cell.getTag();
			// calSelected is shared with the adapters, so changing it in place and notifying all
			// three redraws the selection in every month grid.
			calSelected.setTime(clickDate);
			gAdapter.notifyDataSetChanged();
			gPrevAdapter.notifyDataSetChanged();
			gNextAdapter.notifyDataSetChanged();
			sendMessageToShowDialog();
		}
		return false;
	}
}
