/*
 * Draws a fixed-size vertical temperature scale: a line along the right edge and one label per
 * degree from 35 to 42, stacked upward from the bottom. The constructor converts the dp sizes to
 * pixels once and sets up the paints. onMeasure uses those sizes to report the view's size. onDraw
 * rebuilds the drawing rectangle from that size and the padding, then draws the line and the
 * labels. setTempUnit switches the labels between Celsius and Fahrenheit and asks for a redraw.
 */
package com.belsavex.ichoicetemp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.belsavex.util.DensityUtil;

/**
 * 刻度及文字
 */
public class AxisY extends View {
    // region 参数
    private Context context;
    private float width = 35f;

    private final static float Highest_Temp = 42.0f;
    private final static float Lowest_Temp = 35.0f;

    private float marginTop = 20f;
    private float marginBottom = 20f;
    private float unitDistanceY = 30f;

    /**
     * Seven one-degree intervals, so the label loops draw eight labels (i = 0..7).
     */
    private int Y_Point_Numbers = (int) (Highest_Temp - Lowest_Temp);

    Paint axisPaint = new Paint();
    TextPaint  labelPaint = new TextPaint();
    Paint scalePaint=new Paint();

    // 右边轴绘制区域
    private RectF rectF;
    private int tempUnit=0;
    private float yLabelOffset = 4f;
    // endregion


    // region 构造函数
    public AxisY(Context context) {
        this(context, null);
    }

    public AxisY(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AxisY(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The conversion overwrites the dp defaults in place, so it must run exactly once, before
        // measuring; a second call would scale the sizes again.
        dp2Pixel();
        renderPaint();
    }
    // endregion

    private void dp2Pixel() {
        width = DensityUtil.dp2px(context, width);
        marginTop = DensityUtil.dp2px(context, marginTop);
        marginBottom = DensityUtil.dp2px(context, marginBottom);
        unitDistanceY = DensityUtil.dp2px(context, unitDistanceY);
        yLabelOffset = DensityUtil.dp2px(context, yLabelOffset);

    }

    //======绘制=======================
    private void drawAxis(Canvas canvas) {
        //绘制轴
        canvas.drawLine(rectF.right,rectF.top,rectF.right, rectF.bottom,axisPaint);
    }

    private void drawLabels(Canvas canvas){

        // region 绘制Y轴刻度文字
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // The first three labels share one colour, the fourth and fifth get one colour each, and
        // every label from index 5 up uses a fourth colour.
        for (int i = 0; i <= Y_Point_Numbers; i++) {
            if (i < 3) {
                labelPaint.setColor(Color.parseColor("#74d34a"));
            } else if (i < 4) {
                labelPaint.setColor(Color.parseColor("#ffe000"));
            } else if (i < 5) {
                labelPaint.setColor(Color.parseColor("#ff8000"));
            } else {
                labelPaint.setColor(Color.parseColor("#ff2000"));
            }

            // Label i sits i steps above rectF.bottom, right-aligned a small offset left of the
            // axis. In Fahrenheit, (int)(35*1.8) = 63 plus 32 gives 95, and each step adds 2, so i
            // = 7 prints 109.
            canvas.drawText((tempUnit==0?(String.valueOf(i + (int) Lowest_Temp)+"℃"):(String.valueOf(i * 2 + (int) (Lowest_Temp * 1.8)+32)+"℉")), rectF.right - yLabelOffset, rectF.bottom - i * unitDistanceY,labelPaint);
        }
    }

    private void drawScaleLine(Canvas canvas) {
        float[] linePoints = new float[(Y_Point_Numbers + 1) * 4];
        for (int i = 0; i < (Y_Point_Numbers + 1) * 4; i++) {
            if (i % 4 == 0) {
                linePoints[i] = rectF.right;
            } else if (i % 4 == 1) {
                linePoints[i] = rectF.bottom - i / 4 * unitDistanceY;
            } else if (i % 4 == 2) {
                linePoints[i] = rectF.right - 20;
            } else if (i % 4 == 3) {
                linePoints[i] = rectF.bottom - i / 4 * unitDistanceY;
            }
        }
        canvas.drawLines(linePoints,this.scalePaint);
    }

    private void renderPaint() {

        // region 渲染Y轴线
        axisPaint.setColor(Color.parseColor("#8a8a8a"));
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(DensityUtil.dp2px(context, 2f));
        // endregion

        // region 渲染Y轴刻度文字
        labelPaint.setTextSize(DensityUtil.sp2px(context, 12f));
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // endregion

        // region 渲染坐标系刻度
        scalePaint.setColor(Color.parseColor("#8a8a8a"));
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeWidth(DensityUtil.dp2px(context, 1f));
        // endregion
    }

    //======基础设置===================

    @Override
    protected void onDraw(Canvas canvas) {
        // The top and bottom are inset by the margins, so with the height from onMeasure the span
        // is exactly seven unit steps and the top label lands on rectF.top.
        rectF = new RectF(getPaddingLeft(), getPaddingTop() + ( marginTop), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom() - (marginBottom));
        drawAxis(canvas);
        drawLabels(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width and height passed in by the parent are ignored. For example, the height is 20
        // + 20 + 30×7 = 250 dp, converted to pixels, plus vertical padding.
        setMeasuredDimension(
                (int) Math.ceil(getPaddingLeft() + getPaddingRight() + width),
                (int) Math.ceil((marginTop) + (marginBottom) + getPaddingTop() + getPaddingBottom() + (unitDistanceY) * Y_Point_Numbers)
        );
    }

    /**
     * Returns this so calls can be chained. 0 selects Celsius and any other value selects
     * Fahrenheit.
     */
    public AxisY setTempUnit(int tempUnit) {
        this.tempUnit = tempUnit;
        invalidate();
        return this;
    }
}
