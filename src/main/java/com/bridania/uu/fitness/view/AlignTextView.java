/*
 * Draws the text itself, line by line, from the layout TextView has already built: a line that
 * ends a paragraph goes out as one run from the left edge, and every other line is drawn one
 * character at a time with an even gap between characters. The stretching needs getLayout(), so
 * until a layout exists the normal TextView drawing is used.
 */
package com.bridania.uu.fitness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines reach both edges: the spare width of each line but the last of a
 * paragraph is shared out between its characters (Chinese text has no spaces to stretch).
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        // Only the width between the compound paddings is filled.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i))
                    .toString();
            // A line ends its paragraph when it is the last line or ends with a newline; such
            // lines are not stretched.
            boolean paragraphEnd = i == lineCount - 1 || line.endsWith("\n");
            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
            float x = getCompoundPaddingLeft();
            float y = getExtendedPaddingTop() + layout.getLineBaseline(i);
            if (paragraphEnd || line.length() < 2) {
                canvas.drawText(line, x, y, paint);
                continue;
            }
            // Example: a width of 300 and a line measuring 270 with 7 characters give a gap of 30
            // / 6 = 5 pixels, so the last character ends at the right edge.
            float gap = (width - paint.measureText(line)) / (line.length() - 1);
            for (int j = 0; j < line.length(); j++) {
                String c = String.valueOf(line.charAt(j));
                canvas.drawText(c, x, y, paint);
                x += paint.measureText(c) + gap;
            }
        }
    }
}
