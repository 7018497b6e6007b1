/*
 * Two-state switch drawn entirely in onDraw: a rounded track coloured by state, a white thumb at
 * one end, and optional label text in the free part of the track. A click flips the state and
 * reports STATE_ON or STATE_OFF to the listener, while setState changes it silently.
 */
package com.belsavex.ichoicetemp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点击切换，打开时状态为4，关闭时为1
 */
public class SwitchView extends View {

    /**
     * These codes, not a boolean, are what reach OnStateChangedListener.
     */
    public static final int STATE_ON = 4;
    public static final int STATE_OFF = 1;

    private static final int COLOR_ON = 0xFF4CAF50;
    private static final int COLOR_OFF = 0xFFBDBDBD;

    private boolean on;
    private boolean showText;
    private String onText = "";
    private String offText = "";
    private OnStateChangedListener onStateChangedListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF trackRect = new RectF();

    public interface OnStateChangedListener {
        void onStateChanged(View view, int state);
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    /**
     * 设置状态，不通知监听者
     */
    public void setState(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setOnText(String text) {
        onText = text;
        invalidate();
    }

    public void setOffText(String text) {
        offText = text;
        invalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // Flipped before the listener and super.performClick run, so both see the new state.
        on = !on;
        invalidate();
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(this, on ? STATE_ON : STATE_OFF);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 56 by 30 dp unless the parent's spec fixes or caps the size; for example, 168 by 90
        // pixels at density 3.
        setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Half the height: it rounds the track ends fully and is the thumb centre's offset from
        // either end.
        float radius = height / 2;

        // 轨道
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        trackRect.set(0, 0, width, height);
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        // 滑块：打开在右，关闭在左
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? width - radius : radius, radius, radius * 0.8f, paint);

        // 当前状态的文字，画在滑块另一侧
        if (showText) {
            paint.setColor(on ? Color.WHITE : Color.DKGRAY);
            paint.setTextSize(height / 2);
            // Centres the text in the part of the track the thumb doesn't cover. For example, with
            // width 168 and height 90, on gives x 39, the middle of 0..78, and off gives x 129,
            // the middle of 90..168.
            float textX = on ? (width - height) / 2 : (width + height) / 2;
            // ascent is negative, so this baseline puts the text's vertical middle on the track's
            // centre line.
            float textY = radius - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(on ? onText : offText, textX, textY, paint);
        }
    }
}
