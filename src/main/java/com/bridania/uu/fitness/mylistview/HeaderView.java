/*
 * Pull-to-refresh header that wraps an inflated layout holding a status text, an animated arrow
 * image and a progress bar. The wrapped root starts at height 0, and the owning list grows or
 * shrinks it through setHeaderViewHeight. setState picks the text, whether the image or the
 * progress bar is shown, and which frame animation runs, then stores the state. NORMAL changes no
 * views; only the stored state changes.
 */
package com.bridania.uu.fitness.mylistview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.uu.fitness.R;

/**
 * 头部控件，包含着各种状态变化
 */
public class HeaderView extends LinearLayout {

	/**
	 * MyListView compares getCurrentState against these values to drive its transitions.
	 */
	public final static int PULL_TO_REFRESH = 0;
	public final static int RELEASE_TO_REFRESH = 1;
	public final static int REFRESHING = 2;
	public final static int NORMAL = -1;

	private Context context;
	private TextView tvRefreshState;// 刷新显示状态
	private AnimationDrawable animationDrawable;// 动画
	private ProgressBar pb_anim;// 刷新进度动画
	private ImageView iv_anim;// 刷新大图标
	private LinearLayout rootView;
	/**
	 * Starts at NORMAL, so the first downward pull moves the header to PULL_TO_REFRESH.
	 */
	private int currentState = NORMAL;

	public HeaderView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public LinearLayout getHeadView() {
		return rootView;
	}

	/**
	 * 初始化HeaderView
	 * 
	 * @param context
	 */
	public void initView(Context context) {
		rootView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.header, null);
		// Height 0 keeps the header hidden until the list sets a height during a pull.
		this.addView(rootView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0));

		tvRefreshState = (TextView) rootView
				.findViewById(R.id.tv_refresh_state);
		pb_anim = (ProgressBar) rootView.findViewById(R.id.pb_anim);
		iv_anim = (ImageView) rootView.findViewById(R.id.iv_anim);
		// The layout must give iv_anim an AnimationDrawable background, or this cast fails.
		animationDrawable = (AnimationDrawable) iv_anim.getBackground();
	}

	/**
	 * 设置显示的高度
	 * 
	 * @param newHeight
	 */
	public void setHeaderViewHeight(int newHeight) {
		// Negative heights are clamped to 0, so upward drags cannot shrink the view below empty.
		if (newHeight < 0) {
			newHeight = 0;
		}
		// The cast holds because initView added rootView with LinearLayout.LayoutParams.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView
				.getLayoutParams();
		layoutParams.height = newHeight;
		rootView.setLayoutParams(layoutParams);
	}

	/**
	 * 设置不同的状态并切换显示
	 * 
	 * @param state
	 */
	public void setState(int state) {
		switch (state) {
		case PULL_TO_REFRESH:
			iv_anim.setVisibility(View.VISIBLE);
			pb_anim.setVisibility(View.GONE);
			tvRefreshState.setText(context.getResources().getString(
					R.string.header_pull_down_to_refresh));
			// Setting a new background replaces the drawable, so the AnimationDrawable reference
			// has to be fetched again before it is started.
			iv_anim.setBackground(context.getResources().getDrawable(
					R.drawable.mylistview_header_down_animation));
			animationDrawable = (AnimationDrawable) iv_anim.getBackground();
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}
			switch (currentState) {
			case NORMAL:

				break;
			case PULL_TO_REFRESH:

				break;
			case RELEASE_TO_REFRESH:

				break;
			case REFRESHING:

				break;

			}

			break;
		case RELEASE_TO_REFRESH:

			iv_anim.setVisibility(View.VISIBLE);
			pb_anim.setVisibility(View.GONE);
			tvRefreshState.setText(context.getResources().getString(
					R.string.header_release_to_refresh));

			iv_anim.setBackground(context.getResources().getDrawable(
					R.drawable.mylistview_header_up_animation));
			animationDrawable = (AnimationDrawable) iv_anim.getBackground();
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}

			switch (currentState) {
			case NORMAL:

				break;
			case PULL_TO_REFRESH:

				break;
			case RELEASE_TO_REFRESH:

				break;
			case REFRESHING:

				break;

			}

			break;
		case REFRESHING:			
			// While refreshing, the progress bar takes the image's place and no frame animation is
			// started.
			pb_anim.setVisibility(View.VISIBLE);
			iv_anim.setVisibility(View.GONE);
			tvRefreshState.setText(context.getResources().getString(
					R.string.header_refreshing));
			switch (currentState) {
			case NORMAL:

				break;
			case PULL_TO_REFRESH:

				break;
			case RELEASE_TO_REFRESH:

				break;
			case REFRESHING:

				break;

			}

			break;
		}
		// Stored for every value, including NORMAL, which leaves the views as they were.
		currentState = state;
	}

	/**
	 * 返回HeaderView的高度
	 */
	public int getHeadHeight() {
		// This is the laid-out height, which is 0 before the first layout pass.
		return rootView.getHeight();
	}

	/**
	 * 获取当前状态
	 */
	public int getCurrentState() {
		return currentState;
	}

}
