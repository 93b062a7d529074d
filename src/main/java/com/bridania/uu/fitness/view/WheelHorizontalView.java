/*
 * Draws a horizontal wheel by overriding AbstractWheel. onDraw lays out up to seven adapter views
 * side by side: the item at mCurrentItemIdx is centred, with three neighbours on each side, and
 * all of them are shifted by mScrollingOffset. It then draws two fixed dividers around the centre
 * cell. getItemDimension supplies the cell width, and getAxisPart keeps only the horizontal part
 * of a drag.
 */
package com.bridania.uu.fitness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.uu.fitness.R;

/**
 * A wheel whose items stand side by side: the current item in the middle, its neighbours to the
 * left and right, with a line on each side of the middle one.
 */
public class WheelHorizontalView extends AbstractWheel {
    /**
     * Five cells share the content width. The two extra slots in mItemViews hold the partly
     * visible items at either edge.
     */
    private static final int VISIBLE_ITEMS = 5;

    /** the item views, reused slot by slot at each draw */
    private View[] mItemViews = new View[VISIBLE_ITEMS + 2];
    private Paint mDividerPaint;

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDividerPaint = new Paint();
        mDividerPaint.setColor(getResources().getColor(R.color.title));
        // The stroke is 2 dp converted to pixels, so at density 3 it is 6 px.
        mDividerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected int getAxisPart(float dx, float dy) {
        return (int) dx;
    }

    @Override
    protected int getItemDimension() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A content width of 500 gives cells of 100. max keeps the width at least 1 while getWidth
        // is still 0 before layout.
        return Math.max(1, width / VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemWidth = getItemDimension();
        int itemHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With a content width of 500 and cells of 100, the centre cell starts (500 - 100) / 2 =
        // 200 px past the left padding.
        int middleLeft = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()
                - itemWidth) / 2;
        // 7 / 2 = 3, so slot 3 holds the current item, and slot 0 lands at 200 - 3 * 100 = -100 px
        // plus the offset.
        int half = mItemViews.length / 2;
        for (int slot = 0; slot < mItemViews.length; slot++) {
            int index = mCurrentItemIdx - half + slot;
            // Near either end of the list, slots before index 0 or past the last item stay blank.
            if (index < 0 || index >= mViewAdapter.getItemsCount()) {
                continue;
            }
            // The view drawn in this slot last time is offered for reuse and then stored back for
            // the next draw.
            View item = mViewAdapter.getItem(index, mItemViews[slot], null);
            mItemViews[slot] = item;
            if (item.getLayoutParams() == null) {
                // inflated with no parent; a recycled item's setText relayouts with these
                item.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            }
            // Exact specs force every cell to the same size, whatever size the item view asks for.
            item.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
            item.layout(0, 0, itemWidth, itemHeight);
            canvas.save();
            canvas.translate(middleLeft + (slot - half) * itemWidth + mScrollingOffset,
                    getPaddingTop());
            item.draw(canvas);
            canvas.restore();
        }
        // The dividers are drawn after the items and ignore mScrollingOffset, so items slide under
        // them while they stay in place.
        canvas.drawLine(middleLeft, getPaddingTop(), middleLeft, getPaddingTop() + itemHeight,
                mDividerPaint);
        canvas.drawLine(middleLeft + itemWidth, getPaddingTop(), middleLeft + itemWidth,
                getPaddingTop() + itemHeight, mDividerPaint);
    }
}
