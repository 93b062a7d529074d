/*
 * List that adds a HeaderView as its first header and turns downward drags at the top into
 * pull-to-refresh. Touch moves divide the downward distance by RADIO to size the header, and move
 * it among NORMAL, PULL_TO_REFRESH and RELEASE_TO_REFRESH against the full height from
 * R.dimen.header_height. On release past that height, the header animates to exactly full height,
 * then enters REFRESHING and calls the OnRefresh if one is set. Otherwise it animates back to 0
 * and returns to NORMAL. Callers finish a refresh with endRefresh. enableRefresh turns off
 * pulling, and enableSlide turns off touch interception.
 */
package com.bridania.uu.fitness.mylistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import com.bridania.uu.fitness.R;

/**
 * 下拉刷新
 */
public class MyListView extends ListView {

	/**
	 * E.g. a 230 px drag shows a 100 px header.
	 */
	private float RADIO = 2.3f; // 手指移动距离与头部显示高度的比例
	private int headViewHeight;// 现在顶部的高度
	private int headViewActualHeight;// 完整显示顶部的高度（当前显示的高度大于等于完整高度时，刷新松开就可以刷新了）

	// y开始的移动
	private int startY;
	// X开始的移动
	private int startX;
	private HeaderView headerView;
	/**
	 * Set on DOWN at the top, or on the first MOVE once the top is reached; cleared on UP.
	 */
	private boolean isRecord; // 是否安下的标记(为了解决ListView 子项没有消化掉的MOVE消息，让第一个子项没有响应DOWN消息，没有MOVE消息的处理)
	private OnRefresh onRefresh;
	private String refreshKey;
    private boolean mEnableRefresh = true;
    private boolean mEnableSlide = true;
    /**
     * False while a header animation runs; endRefresh does nothing until it ends.
     */
    private boolean aniFinish = true;

	public MyListView(Context context) {
		super(context);
		initView(context);

	}

	public MyListView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		initView(context);
	}

	public void initView(Context context) {
		headerView = new HeaderView(context);
		headViewActualHeight = context.getResources().getDimensionPixelOffset(R.dimen.header_height); 
		this.addHeaderView(headerView);
		this.setCacheColorHint(Color.TRANSPARENT);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
	    // With sliding disabled the list never takes touches away from its children.
	    if (!mEnableSlide)
            return false;		
		
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		// 按下去
		case MotionEvent.ACTION_DOWN:
			// A drag only counts toward refresh when it starts with the first row visible.
			if (this.getFirstVisiblePosition() == 0) {
				startX = (int) ev.getX();
				startY = (int) ev.getY();
				isRecord = true;
			}

			break;
		// 移动
		case MotionEvent.ACTION_MOVE:
		    if (!mEnableRefresh)
		        break;
			
		    int tempX = (int) ev.getX();
			int tempY = (int) ev.getY();

			// If the finger went down while scrolled, the start point is taken when the list first
			// reaches the top during the move.
			if (!isRecord && this.getFirstVisiblePosition() == 0) {
				isRecord = true;
				startX = tempX;
				startY = tempY;
			}

			float diffX = tempX - startX;
			float diffY = tempY - startY;

			// Sideways or upward motion is left to normal ListView scrolling, and the header is
			// untouched.
			if (Math.abs(diffY) < Math.abs(diffX) || diffY < 0) {
				// 横向或向上滑动不予处理
				return super.onTouchEvent(ev);
			}

			diffY = diffY / RADIO;

			// 正在刷新时，就不进行操作了
			if (headerView.getCurrentState() == HeaderView.REFRESHING){
				break;
			}

			if (isRecord) {
				// 状态是NORMAL,向下滑动时，头部状态改变为PULL_TO_REFRESH
				if (headerView.getCurrentState() == HeaderView.NORMAL
						&& (tempY - startY) > 0) {
					headerView.setState(HeaderView.PULL_TO_REFRESH);
				}
				// 还掉的不够距离，显示下拉刷新
				if (headerView.getCurrentState() == HeaderView.PULL_TO_REFRESH) {
					// Keeps the list pinned at the top while the header grows.
					this.setSelection(0);
					// 已经达到刷新的距离，改变状态为可以释放
					if (Math.round(diffY) >= headViewActualHeight) {
						headerView
								.setState(HeaderView.RELEASE_TO_REFRESH);
					}
					// 回到NORMAL
					else if (tempY - startY < 0) {

						headerView.setState(HeaderView.NORMAL);
					}
				}
				// 松开就会刷新
				if (headerView.getCurrentState() == HeaderView.RELEASE_TO_REFRESH) {
					this.setSelection(0);
					// 从新回到的距离不够，改为下拉
					if (Math.round(diffY) < headViewActualHeight
							&& tempY - startY > 0) {
						headerView.setState(HeaderView.PULL_TO_REFRESH);
					}
					// 回到NORMAL
					else if (tempY - startY <= 0) {
						headerView.setState(HeaderView.NORMAL);
					}
				}

				// 根据滑动距离设置头部高度
				setHeadViewHeight(Math.round(diffY));
			}

			break;

		// 抬起来
		case MotionEvent.ACTION_UP:

            if (!mEnableRefresh)
                break;
		    		    
			switch (headerView.getCurrentState()) {
			case HeaderView.NORMAL:
				endRefresh();
				break;
			case HeaderView.PULL_TO_REFRESH:
				// 没有到刷新距离时，变为没有刷新
				endRefresh();
				break;
			case HeaderView.RELEASE_TO_REFRESH:

				// 立即保持高度刷新
				startRefresh();
				break;

			case HeaderView.REFRESHING:

				break;
			}

			// Cleared so the next gesture has to record a new start point.
			isRecord = false;

			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture collapses the header as a short pull would.
			endRefresh();
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 设置刷新头部高度
	 * 
	 * @param changeheight
	 */
	public void setHeadViewHeight(int changeheight) {

		headViewHeight = changeheight;
		headerView.setHeaderViewHeight(headViewHeight);
	}

	/**
	 * 开始刷新
	 */
	public void startRefresh() {
		// 因为动画的异步性，所以通过动画后，保持刷新状态
	     if (mEnableRefresh)
	     {
	        bounceBackHeader(headViewHeight, headViewActualHeight);
	    }    	             	
	}

    public void enableRefresh(boolean bEnable)
    {
        mEnableRefresh = bEnable;
    }
    
    public void enableSlide(boolean bEnable)
    {
        mEnableSlide = bEnable;
    }	

	/**
	 * 刷新结束后调用，头部高度回弹为0，动画结束后状态设置为不刷新
	 */
	public void endRefresh() {
        if (aniFinish)
        {
            // Skipped when nothing is shown or while an animation is still running.
            if (headViewHeight > 0)
                bounceBackHeader(headViewHeight, 0);
        }
	}

	/**
	 * 头部高度回弹动画
	 * 
	 * @param from
	 * @param to
	 */
	private void bounceBackHeader(int from,final int to) {
		int durationMillis;
		// Over full height the bounce takes 100 ms; otherwise the time is proportional, e.g. 75 of
		// 150 px gives 100 ms, and height 0 gives 0 ms.
		if (headViewHeight > headViewActualHeight) {
			durationMillis = 100;
		} else {
			durationMillis = headViewHeight * 200 / headViewActualHeight;

		}

		ExpandAnimation bounceAnimation = new ExpandAnimation(
		            headerView.getHeadView(), from, to, durationMillis);

		bounceAnimation.setInterpolator(new DecelerateInterpolator());
		bounceAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			    aniFinish = false;
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			    aniFinish = true;
				// headViewHeight changes only here, so calls made during the animation still see
				// the old height.
				headViewHeight = to;
				if (to==0) {

					// 状态设置为不刷新值
					headerView.setState(HeaderView.NORMAL);
				}else if (to == headViewActualHeight) {
					// 触发刷新事件
					if (null != onRefresh) {
						headerView.setState(HeaderView.REFRESHING);						
						onRefresh.OnRefreshListen();
					}

				}

			}

		});
		// The animation runs on the inflated root inside the header, whose LinearLayout params
		// ExpandAnimation expects.
		headerView.getHeadView().startAnimation(bounceAnimation);
	}

	public HeaderView getHeaderView() {
		return headerView;
	}

	public void setHeaderView(HeaderView headerView) {
		this.headerView = headerView;
	}

	public OnRefresh getOnRefresh() {
		return onRefresh;
	}

	public void setOnRefresh(OnRefresh onRefresh) {
		this.onRefresh = onRefresh;
	}

	public String getRefreshKey() {
		return refreshKey;
	}

	/**
	 * Stored only; nothing in this class reads it.
	 */
	public void setRefreshKey(String refreshKey) {
		this.refreshKey = refreshKey;
	}

}
