/*
 * Reads radius, ring width and colours from XML attributes, falling back to defaults, and then
 * redraws whenever the radius, total or progress is set. Each draw paints a filled disc, an arc
 * for progress out of the total, and the amount left in the middle.
 */
package com.bridania.uu.fitness.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bridania.uu.fitness.R;

/**
 * A countdown ring: a filled circle of mRadius with a ring that grows with progress out of the
 * total, and the seconds still left in its middle.
 */
public class TasksCompletedView extends View {
    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint mTextPaint;
    private int mRadius;
    private float mStrokeWidth;
    private int mTotalProgress = 100;
    private int mProgress;
    private RectF mOval = new RectF();

    public TasksCompletedView(Context context) {
        this(context, null);
    }

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TasksCompletedView);
        // With no radius attribute mRadius is 0, and nothing is drawn until setRadius gives a
        // positive value.
        mRadius = (int) typeArray.getDimension(R.styleable.TasksCompletedView_radius, 0);
        // The ring width defaults to 4dp.
        mStrokeWidth = typeArray.getDimension(R.styleable.TasksCompletedView_strokeWidth, 4 * density);
        int circleColor = typeArray.getColor(R.styleable.TasksCompletedView_circleColor,
                context.getResources().getColor(R.color.circle_color));
        int ringColor = typeArray.getColor(R.styleable.TasksCompletedView_ringColor,
                context.getResources().getColor(R.color.ring_color));
        typeArray.recycle();

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(circleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setColor(ringColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(context.getResources().getColor(R.color.white));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    public void setTotalProgress(int totalProgress) {
        mTotalProgress = totalProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of 0 or less draws nothing at all, not even the text.
        if (mRadius <= 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The ring lies inside mRadius, so a radius of half the width fills the view.
        float ringRadius = mRadius - mStrokeWidth / 2;
        // The fill stops at the ring's inner edge: with mRadius 100 and a stroke of 8, the fill
        // has radius 92 and the ring, centred at 96, covers 92..100.
        canvas.drawCircle(centerX, centerY, mRadius - mStrokeWidth, mCirclePaint);
        if (mTotalProgress > 0 && mProgress > 0) {
            mOval.set(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius,
                    centerY + ringRadius);
            // The arc starts at 12 o'clock (-90 degrees) and sweeps clockwise in proportion:
            // progress 30 of 120 gives 90 degrees.
            canvas.drawArc(mOval, -90, 360f * mProgress / mTotalProgress, false, mRingPaint);
        }
        // The amount left never goes below 0: progress 130 of 120 shows 0.
        String left = String.valueOf(Math.max(mTotalProgress - mProgress, 0));
        // The text size follows the radius, 60 at a radius of 100.
        mTextPaint.setTextSize(mRadius * 0.6f);
        // Ascent is negative and descent positive, so shifting by minus their mean puts the text's
        // middle on centerY: ascent -28 and descent 8 move the baseline 10 below the centre.
        float textY = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(left, centerX, textY, mTextPaint);
    }
}
