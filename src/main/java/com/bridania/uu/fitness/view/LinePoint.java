package com.bridania.uu.fitness.view;

import android.content.Context;
import android.graphics.Paint;

/**
 * A point of a Line, in the chart's 0..100 units on both axes.
 */
public class LinePoint {

    public enum Type {
        CIRCLE
    }

    float x;
    float y;
    boolean visible;
    Type type = Type.CIRCLE;
    float radius;
    private float mDensity;
    private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePoint(Context context, int x, int y) {
        this.x = x;
        this.y = y;
        mDensity = context.getResources().getDisplayMetrics().density;
        radius = 4 * mDensity;
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(2 * mDensity);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * @param radius in dp
     */
    public void setRadius(int radius) {
        this.radius = radius * mDensity;
    }

    /**
     * The paint of the point's outline.
     */
    public Paint getStrokePaint() {
        return mStrokePaint;
    }
}
