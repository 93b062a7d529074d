/*
 * Draws a grid, axis labels and any number of lines on each pass, inside a plot area whose edges
 * are worked out from the padding and the text size. The x() and y() helpers map chart units onto
 * that area, so every drawing step depends on the edges being set first at the start of onDraw.
 * The setters only store state and invalidate.
 */
package com.bridania.uu.fitness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A line chart whose axes both run from 0 to 100. The horizontal values are labels under the
 * horizontal axis and the vertical values labels left of the vertical axis, each keyed by its
 * place on the axis. Grid lines come every 10, sublines halfway between.
 */
public class LineChartView extends View {
    private static final int MAX_VALUE = 100;
    private static final int GRID_STEP = 10;

    private List<Line> mLines = new ArrayList<Line>();
    private SparseArray<String> mHorValues = new SparseArray<String>();
    private SparseArray<String> mVerValues = new SparseArray<String>();
    private boolean mHorizontalGrid;
    private boolean mHorizontalSublines;
    private boolean mVerticalGrid;
    private boolean mVerticalSublines;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLeft, mTop, mRight, mBottom;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12sp, so the labels and the margins derived from the text size follow the user's font
        // scale.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setHorValuesText(SparseArray<String> values) {
        mHorValues = values;
        invalidate();
    }

    public void setVerValuesText(SparseArray<String> values) {
        mVerValues = values;
        invalidate();
    }

    /**
     * Lines parallel to the horizontal axis.
     */
    public void enableHorizontalGrid(boolean enable, boolean sublines) {
        mHorizontalGrid = enable;
        mHorizontalSublines = sublines;
        invalidate();
    }

    /**
     * Lines parallel to the vertical axis.
     */
    public void enableVerticalGrid(boolean enable, boolean sublines) {
        mVerticalGrid = enable;
        mVerticalSublines = sublines;
        invalidate();
    }

    public void addLine(Line line) {
        mLines.add(line);
        invalidate();
    }

    /**
     * Maps a 0..100 value onto the plot width: with mLeft 40 and mRight 440, value 25 gives 40 +
     * 400 * 25 / 100 = 140.
     */
    private float x(float value) {
        return mLeft + (mRight - mLeft) * value / MAX_VALUE;
    }

    /**
     * Screen y grows downwards, so value 0 lands on mBottom and 100 on mTop.
     */
    private float y(float value) {
        return mBottom - (mBottom - mTop) * value / MAX_VALUE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = mPaint.getTextSize();
        // The room left of the plot is three text sizes when there are vertical labels, else half
        // a text size; the bottom likewise keeps two text sizes only when there are horizontal
        // labels.
        mLeft = getPaddingLeft() + (mVerValues.size() > 0 ? textSize * 3 : textSize / 2);
        mTop = getPaddingTop() + textSize / 2;
        mRight = getWidth() - getPaddingRight() - textSize / 2;
        mBottom = getHeight() - getPaddingBottom() - (mHorValues.size() > 0 ? textSize * 2 : textSize / 2);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        // Steps of 5 visit every grid line and subline, 0, 5, 10 ... 100; multiples of 10 are main
        // lines drawn darker, and the rest are drawn only when sublines are on.
        for (int v = 0; v <= MAX_VALUE; v += GRID_STEP / 2) {
            boolean main = v % GRID_STEP == 0;
            mPaint.setColor(main ? 0xFFCCCCCC : 0xFFEEEEEE);
            if (mHorizontalGrid && (main || mHorizontalSublines)) {
                canvas.drawLine(mLeft, y(v), mRight, y(v), mPaint);
            }
            if (mVerticalGrid && (main || mVerticalSublines)) {
                canvas.drawLine(x(v), mTop, x(v), mBottom, mPaint);
            }
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mHorValues.size(); i++) {
            // Each label is centred under its key on the axis, one and a half text sizes below the
            // plot.
            canvas.drawText(mHorValues.valueAt(i), x(mHorValues.keyAt(i)), mBottom + textSize * 1.5f, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < mVerValues.size(); i++) {
            // Right-aligned half a text size left of the plot; adding a third of the text size
            // brings the label's middle near its grid line.
            canvas.drawText(mVerValues.valueAt(i), mLeft - textSize / 2, y(mVerValues.keyAt(i)) + textSize / 3, mPaint);
        }

        for (Line line : mLines) {
            List<LinePoint> points = line.getPoints();
            // A line with no points draws nothing.
            if (points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(x(points.get(0).x), y(points.get(0).y));
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(x(points.get(i).x), y(points.get(i).y));
            }
            // The fill is drawn before the stroke so the line stays on top of its own area.
            if (line.filled) {
                // The area is the line's path closed down to the bottom edge under its last and
                // first points.
                Path area = new Path(path);
                area.lineTo(x(points.get(points.size() - 1).x), mBottom);
                area.lineTo(x(points.get(0).x), mBottom);
                area.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(line.filledColor);
                canvas.drawPath(area, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(line.color);
            mPaint.setStrokeWidth(line.strokeWidth);
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            // A white disc is drawn under each outline so the line does not show through the
            // point.
            mPaint.setColor(Color.WHITE);
            for (LinePoint point : points) {
                // Points are drawn only when made visible, since LinePoint leaves visible false
                // until setVisible(true).
                if (point.visible && point.type == LinePoint.Type.CIRCLE) {
                    canvas.drawCircle(x(point.x), y(point.y), point.radius, mPaint);
                    canvas.drawCircle(x(point.x), y(point.y), point.radius, point.getStrokePaint());
                }
            }
        }
    }
}

