/*
 * Draws a bar chart on a Canvas, made of gray Y labels with dashed horizontal grid lines, a
 * baseline, X labels, and for each data value a thick vertical stroke from the zero level to the
 * value, topped by a circle. init loads all layout geometry from dimension resources, truncating
 * each value to whole pixels. SetInfo supplies the labels, data, title and column count; until it
 * has been called, onDraw draws nothing because the label and data arrays are null. YCoord turns a
 * numeric string into a pixel Y, treating YLabel[1] as the value of one Y step.
 */
package com.bridania.uu.fitness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bridania.uu.fitness.R;

/**
 * 说明：评价统计图
 */

public class StatisticsChartView extends View {

    private Paint mPaint;
    private String[] XLabel;
    private String[] YLabel;
    /**
     * Entries are parsed as integers by YCoord and line up by index with XLabel.
     */
    private String[] Data;
    private String Title;
    private int XPoint;// 原点的X坐标
    private int YPoint;// 原点的Y坐标
    private int XLength;// X轴的长度
    private int YLength;// Y轴的长度
    private int YScale;// Y轴的刻度长度
    private int dottedLineWidth;// 虚线宽度

    /**
     * Pixel spacing between columns; it is set only in SetInfo.
     */
    private int XScale;// X轴的刻度长度
    private int radius;// 点圆半径
    private int YAxisSize;// Y轴字体大小
    private int XAxisSize;// X轴字体大小
    private int XPadding;// 预留的空间
    private int XPointPaddingLeft;// YLabel距离原点左侧的像素
    private int XPointPaddingTop;
    private int YPointPaddingTop;
    private int XPointMarginLeft;

    public StatisticsChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatisticsChartView(Context context) {
        super(context);
        init();
    }

    private void init() {
        XPoint = (int) getResources().getDimension(R.dimen.statistics_chart_x_point);
        YPoint = (int) getResources().getDimension(R.dimen.statistics_chart_y_point);
        YScale = (int) getResources().getDimension(R.dimen.statistics_chart_y_scale);
        XLength = (int) getResources().getDimension(R.dimen.statistics_chart_x_length);
        YLength = (int) getResources().getDimension(R.dimen.statistics_chart_y_length);
        XPadding = (int) getResources().getDimension(R.dimen.statistics_chart_x_padding);
        XPointPaddingLeft = (int) getResources().getDimension(
                R.dimen.statistics_chart_x_point_padding_left);
        XPointPaddingTop = (int) getResources().getDimension(
                R.dimen.statistics_chart_x_point_padding_top);
        YPointPaddingTop = (int) getResources().getDimension(
                R.dimen.statistics_chart_y_point_padding_top);
        radius = (int) getResources().getDimension(R.dimen.statistics_chart_radius);
        dottedLineWidth = (int) getResources().getDimension(
                R.dimen.statistics_chart_dotted_line_width);
        YAxisSize = (int) getResources().getDimension(R.dimen.statistics_chart_y_axis_size);
        XAxisSize = (int) getResources().getDimension(R.dimen.statistics_chart_x_axis_size);

        mPaint = new Paint();
    }

    /**
     * 设置坐标
     *
     * @param XLabels
     * @param YLabels
     * @param AllData
     * @param strTitle
     * @param XPoition
     */
    public void SetInfo(String[] XLabels, String[] YLabels, String[] AllData, String strTitle,
            int XPoition, int XPointMarginLeft) {
        XLabel = XLabels;
        YLabel = YLabels;
        Data = AllData;
        Title = strTitle;
        // Integer division: an XLength of 600 with 6 columns gives 100, and the X loop then runs
        // for i = 0 to 5. A column count of 0 throws ArithmeticException.
        XScale = XLength / XPoition;
        this.XPointMarginLeft = XPointMarginLeft;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (XLabel != null && YLabel != null && Data != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLUE);

            mPaint.setTextSize(YAxisSize);
            mPaint.setStrokeWidth(1);
            // 画Y轴刻度及横向虚线
            for (int i = 0; i * YScale <= YLength; i++) {
                mPaint.setColor(getResources().getColor(R.color.course_appraise_gray_color));
                canvas.drawText(YLabel[i], XPoint - XPointPaddingLeft, YPoint - YScale * i
                        + YPointPaddingTop, mPaint);
                for (int j = XPoint; j < XPoint + XLength + XPadding * 3; j += dottedLineWidth) {
                    // Steps in units of dottedLineWidth and draws only even-numbered segments;
                    // with a width of 4, segments start at offsets 0, 8, 16 and so on. The first
                    // XPadding pixels stay blank.
                    if ((j - XPoint) / dottedLineWidth % 2 == 0) {
                        if (j - XPoint >= XPadding) {
                            // No grid line is drawn at i = 0, because the solid baseline below
                            // covers that level.
                            if (i > 0) {
                                canvas.drawLine(j, YPoint - YScale * i, j + dottedLineWidth, YPoint
                                        - YScale * i, mPaint);
                            }
                        }
                    }
                }
            }
            canvas.drawLine(XPoint + XPadding, YPoint, XPoint + XLength + XPadding * 3, YPoint,
                    mPaint);

            // 画X轴刻度及数据
            for (int i = 0; i * XScale < XLength; i++) {
                // Each column is wrapped in its own try block, so a missing label or an unparsable
                // value skips only the rest of that column.
                try {
                    mPaint.setTextSize(XAxisSize);
                    mPaint.setColor(getResources().getColor(R.color.teacher_info_read));
                    canvas.drawText(XLabel[i], XPoint + XScale * i - XPointMarginLeft + XPadding
                            * 2, YPoint + XPointPaddingTop, mPaint);
                    // -999 is YCoord's marker for an unparsable value, and the bar is drawn only
                    // when parsing succeeded; YCoord("0") returns YPoint, so each bar starts on
                    // the baseline.
                    if (YCoord(Data[i]) != -999) {
                        mPaint.setStrokeWidth(radius);
                        canvas.drawLine(XPoint + XScale * i + XPadding * 2, YCoord(Data[i]), XPoint
                                + XScale * i + XPadding * 2, YCoord("0"), mPaint);
                    }
                    canvas.drawCircle(XPoint + XScale * i + XPadding * 2, YCoord(Data[i]), radius,
                            mPaint);
                } catch (Exception ex) {
                    continue;
                }
            }

            // The title size and position are fixed pixel values rather than dimension resources,
            // and the text uses the last color that was set.
            mPaint.setTextSize(30);
            canvas.drawText(Title, 150, 50, mPaint);
        }
    }

    private int YCoord(String y0) {
        int y = -999;

        try {
            y = Integer.parseInt(y0);
            // The multiplication comes before the division to keep precision. With YPoint 500,
            // YScale 100, YLabel[1] "20" and a value of "30", the result is 500 - 3000 / 20 = 350.
            // A non-numeric string, or a YLabel[1] of "0", ends in the catch block and gives -999.
            y = YPoint - (YScale * y / Integer.parseInt(YLabel[1]));
        } catch (Exception ex) {
            y = -999;
        }
        return y;
    }

}
