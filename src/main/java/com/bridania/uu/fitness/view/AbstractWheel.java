package com.bridania.uu.fitness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.bridania.uu.fitness.adapter.MyWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items from a MyWheelAdapter with one current item. Dragging or flinging it along its
 * axis moves the items, and the item that comes to the middle becomes current; when the motion
 * stops the wheel settles on the nearest item. Subclasses lay the items out along their axis.
 */
public abstract class AbstractWheel extends View {
    private static final int SETTLE_DURATION = 300;

    protected MyWheelAdapter mViewAdapter;
    protected int mCurrentItemIdx = 0;
    /** how far, in pixels, the items have moved from their place around the current item */
    protected int mScrollingOffset;

    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private GestureDetector mGestureDetector;
    private Scroller mScroller;
    private int mLastScrollPosition;
    private boolean mSettling;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        doScroll(-getAxisPart(distanceX, distanceY));
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {
                        mLastScrollPosition = 0;
                        mSettling = false;
                        mScroller.fling(0, 0, getAxisPart(velocityX, velocityY), 0,
                                -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                        invalidate();
                        return true;
                    }
                });
    }

    /**
     * @return the part of a motion (dx, dy) that lies along the wheel's axis
     */
    protected abstract int getAxisPart(float dx, float dy);

    /**
     * @return the size of one item along the wheel's axis, in pixels (> 0)
     */
    protected abstract int getItemDimension();

    public void setViewAdapter(MyWheelAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        mScroller.forceFinished(true);
        mScrollingOffset = 0;
        invalidate();
    }

    /**
     * Makes index (kept inside the adapter's items) the current item and tells the changing
     * listeners when it differs from the one before.
     */
    public void setCurrentItem(int index) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, mViewAdapter.getItemsCount() - 1));
        mScrollingOffset = 0;
        if (index != mCurrentItemIdx) {
            int old = mCurrentItemIdx;
            mCurrentItemIdx = index;
            notifyChangingListeners(old, mCurrentItemIdx);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mViewAdapter == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
            if (getParent() != null) {
                // a drag along the wheel belongs to the wheel, not to a scrolling parent
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScroller.isFinished()) {
            settle();
        }
        return true;
    }

    /**
     * Moves the items by delta pixels; each whole item passed changes the current item.
     */
    private void doScroll(int delta) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemDimension = getItemDimension();
        int offset = mScrollingOffset + delta;
        int count = offset / itemDimension;
        int pos = mCurrentItemIdx - count;
        int last = mViewAdapter.getItemsCount() - 1;
        if (pos <= 0) {
            count = mCurrentItemIdx;
            pos = 0;
        } else if (pos >= last) {
            count = mCurrentItemIdx - last;
            pos = last;
        }
        offset -= count * itemDimension;
        // nothing lies beyond the first and the last item
        if ((pos == 0 && offset > 0) || (pos == last && offset < 0)) {
            offset = 0;
            mScroller.forceFinished(true);
        }
        setCurrentItem(pos);
        mScrollingOffset = offset;
        invalidate();
    }

    /**
     * Starts the move that brings the nearest item to the middle.
     */
    private void settle() {
        int itemDimension = getItemDimension();
        int distance = -mScrollingOffset;
        if (mScrollingOffset > itemDimension / 2) {
            distance = itemDimension - mScrollingOffset;
        } else if (mScrollingOffset < -itemDimension / 2) {
            distance = -itemDimension - mScrollingOffset;
        }
        if (distance == 0) {
            mSettling = false;
            return;
        }
        mSettling = true;
        mLastScrollPosition = 0;
        mScroller.startScroll(0, 0, distance, 0, SETTLE_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int position = mScroller.getCurrX();
            int delta = position - mLastScrollPosition;
            mLastScrollPosition = position;
            if (delta != 0) {
                doScroll(delta);
            }
            if (!mScroller.isFinished()) {
                postInvalidate();
            } else if (mSettling) {
                mSettling = false;
            } else {
                // a fling has run out: settle on the nearest item
                settle();
            }
        }
    }
}
