/*
 * Clips the canvas to a circle before ImageView draws, so only the part of the image inside it
 * shows.
 */
package com.bridania.uu.fitness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle the view holds.
 */
public class CircularImage extends ImageView {
    private final Path mClipPath = new Path();

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mClipPath.reset();
        // The radius is half the shorter side: a 200x120 view gets a circle of radius 60 centred
        // at (100, 60).
        mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
                Path.Direction.CW);
        // Saving and restoring around the clip keeps it from applying to anything drawn on this
        // canvas afterwards.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
