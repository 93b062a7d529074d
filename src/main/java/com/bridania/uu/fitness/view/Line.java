package com.bridania.uu.fitness.view;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of a LineChartView through its points, in the order they were added.
 */
public class Line {
    private float mDensity;
    private List<LinePoint> mPoints = new ArrayList<LinePoint>();
    int color = Color.BLACK;
    boolean filled;
    int filledColor;
    float strokeWidth;

    public Line(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        strokeWidth = mDensity;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * Fills the area between the line and the horizontal axis with the filled colour.
     */
    public Line setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public Line setFilledColor(int filledColor) {
        this.filledColor = filledColor;
        return this;
    }

    /**
     * @param strokeWidth in dp
     */
    public Line setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth * mDensity;
        return this;
    }

    public List<LinePoint> getPoints() {
        return mPoints;
    }

    public void addPoint(LinePoint point) {
        mPoints.add(point);
    }
}
