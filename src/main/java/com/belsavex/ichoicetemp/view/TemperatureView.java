/*
 * Draws a circular thermometer dial: a background bitmap chosen by connection state, unit and
 * alarm phase, a progress arc for the live temperature, a draggable alarm-threshold slider and the
 * reading as text. Temperatures from 35 to 42 °C map linearly onto a 279° clockwise arc starting
 * at canvas angle 130°, through temp2RealAngle and its inverse in calculatePosition. Each onDraw
 * first recomputes the centre, radius and arc end points from the current bitmap, and touch
 * handling reads those fields, so it works on the geometry of the last draw. Setters change state
 * and redraw, and the owner learns of a dragged threshold only through OnThresholdChangedListener
 * when the finger lifts.
 */
package com.belsavex.ichoicetemp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belsavex.util.BitmapLoader;
import com.belsavex.util.DensityUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.TemperatureColor;
import com.belsavex.util.TemperatureConverter;
import com.belsavex.hdftemperature.R;

import java.util.Locale;

public class TemperatureView extends View {

    private static final String TAG = TemperatureView.class.getSimpleName();
    /**
     * Bounds of the dial in Celsius; the arc spans these 7 degrees.
     */
    private static final float Temp_Value_Low = 35f;
    private static final float Temp_Value_High = 42f;
    /**
     * Defaults only: setOffset replaces the offsets and range, and the slider position is replaced
     * on the first draw or touch.
     */
    float sliderX = 100;
    float sliderY = 100;
    float range = 200;
    float centerOffset = 30;
    float radiusOffset = 20;
    float outerRadiusOffset = 60;
    float radius;
    float outerRadius;
    /**
     * Canvas angles in degrees, clockwise from three o'clock: the arc starts lower left at 130°
     * and ends lower right at 49°, leaving an 81° gap at the bottom, so it sweeps 279°.
     */
    private float startAngle = 130;
    private float endAngle = 49;
    private float angle = startAngle - endAngle;
    /**
     * Whether the floating threshold label is drawn; it is on only during a valid drag.
     */
    private boolean showTemp = false;
    private boolean showDefaultThreshold = true;

    /**
     * Radians clockwise from the start point to the last projected touch, kept between moves and
     * read again when the finger lifts.
     */
    private double thresholdAngle = 0;
    /**
     * Arc reference points in pixels, refreshed by computeCircle on each draw.
     */
    private float startX, startY, endX, endY, SymmetricStartX, SymmetricStartY;
    private float x0, y0;
    private float realTimeTemp;
    private float tempThreshold;
    private float textOffsetX;
    private float realTimeTempOffsetX;
    private float textOffsetY;
    private float textSize;

    /**
     * 0 means Celsius; other values select Fahrenheit images and conversion.
     */
    private int tempUnit = 0;
    /**
     * Sweep of the live-temperature arc in radians; 0 hides the arc.
     */
    private double realTimeAngle = 0;

    private boolean connectState = false;
    /**
     * Blink phase for startAlarm, flipped on each alarm call.
     */
    private boolean alarm = true;

    private Bitmap celsiusNormalBitmap;
    private Bitmap celsiusAlarmBitmap;
    private Bitmap celsiusDisconnectBitmap;
    private Bitmap fahrenheitNormalBitmap;
    private Bitmap fahrenheitAlarmBitmap;
    private Bitmap fahrenheitDisconnectBitmap;
    private Bitmap alarmSlider;
    private Bitmap floating;

    private OnThresholdChangedListener onThresholdChangedListener;

    private Bitmap bitmap2Draw;
    private Paint circlePaint;
    private TextPaint textPaint;
    private TextPaint tempValuePaint;
    private Typeface mTypeface;

    /**
     * Receives the threshold in Celsius, rounded to two decimals, once per finger lift that lands
     * on a valid arc position.
     */
    public interface OnThresholdChangedListener {
        void onThresholdChanged(float newThreshold);
    }

    private Context context;

    public TemperatureView(Context context) {
        this(context, null);
        this.context = context;
        initBitmap();
        setOffset();
        renderPaint();

    }

    /**
     * Setup order matters: context is stored first because the loaders read the field, and
     * setOffset runs before renderPaint, which reads textSize.
     */
    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBitmap();
        setOffset();
        renderPaint();
    }

    /**
     * Places the slider on the inner circle at an offset in radians clockwise from startAngle. The
     * tan form recovers cosine and sine with the right signs: up to 270° the point is in the left
     * half, beyond it in the right half. Example: 38 °C gives an offset of 119.57°, absolute
     * 249.57°, so the first branch puts the slider upper left of centre.
     */
    private void angle2XY(double angle) {
        angle = Math.toRadians(startAngle) + angle;
        double tan = Math.tan(angle);
        if (angle <= Math.toRadians(270)) {
            sliderX = (float) (x0 - radius / Math.sqrt(tan * tan + 1));
            sliderY = (float) (y0 - radius * tan / Math.sqrt(tan * tan + 1));
        } else {
            sliderX = (float) (x0 + radius / Math.sqrt(tan * tan + 1));
            sliderY = (float) (y0 + radius * tan / Math.sqrt(tan * tan + 1));
        }

    }


    /**
     * Projects a touch onto the inner circle along the ray from the centre, turns that point into
     * a clockwise angle from the start point and, if valid, moves the slider and derives
     * tempThreshold from the angle.
     */
    private void calculatePosition(float x, float y) {
        float x1, y1;
        // A touch in the centre's column would divide by zero in the slope, so it is mapped
        // straight to the top of the circle.
        if (x != x0) {
            float k = (y - y0) / (x - x0);
            if (judgeRange(x, y)) {
                if (x <= x0) {
                    x1 = (float) (x0 - radius / Math.sqrt(k * k + 1));
                    y1 = (float) (y0 - radius * k / Math.sqrt(k * k + 1));
                } else {
                    x1 = (float) (x0 + radius / Math.sqrt(k * k + 1));
                    y1 = (float) (y0 + radius * k / Math.sqrt(k * k + 1));
                }

            } else {
                // Both callers in onTouchEvent test judgeRange first, so this fallback is not
                // reached from them.
                x1 = 0;
                y1 = 0;
            }
        } else {
            x1 = x0;
            y1 = y0 - radius;
        }
        // The chord from the start point gives the central angle as 2·asin(chord / 2r), which only
        // covers 0 to π.
        double chordSquared = Math.pow((startX - x1), 2) + Math.pow((startY - y1), 2);
        thresholdAngle = Math.asin(Math.sqrt(chordSquared) / (2 * radius)) * 2;

        // Points right of the point opposite the start, or below the start, lie past half a turn,
        // so the angle is taken the long way round.
        if (x1 > SymmetricStartX || y1 > startY) {
            thresholdAngle = 2 * Math.PI - thresholdAngle;
        }
        Logger.debug(TAG, "thresholdAngle :" + Math.toDegrees(thresholdAngle));
        // Points outside the visible arc or below the 37 °C angle leave slider and threshold as
        // they were and only hide the label.
        if (!isInVisibleTempRange(x1, y1) || thresholdAngle < temp2RealAngle(37)) {
            Log.w(TAG, "超出阈值范围");
            showTemp = false;
            invalidate();
        } else {
            this.sliderX = x1;
            this.sliderY = y1;
            float maxTempRange = 7;
            // Inverse of temp2RealAngle: an angle of 159.43° gives 35 + 7 × 159.43 / 279 = 39.0.
            tempThreshold = (float) (Temp_Value_Low + maxTempRange / Math.toRadians(360 - angle) * thresholdAngle);
            invalidate();
        }
    }

    /**
     * 确定点击位置是否在顺时针扇形三角区域内（实心）
     */
    private boolean isInVisibleTempRange(float x, float y) {
        // Rejects the bottom gap left of the end point; since startY lies below endY, the first
        // sliver of the arc after the start is rejected as well.
        if (x < endX) {
            if (y > endY) {
                return false;
            }
        }

        // Also rejects anything below the centre between the start and end columns.
        if (y > y0) {

            if (x > startX) {
                if (x < endX) {
                    return false;
                }
            }
        }

        return true;
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawBitmap(bitmap2Draw, getPaddingLeft(), getPaddingTop(), null);
    }

    /**
     * Derives the geometry on every draw from the measured size and the current background; until
     * a draw runs these fields stay zero. The slider runs on radius, inset radiusOffset from half
     * the bitmap's smaller side, and the progress arc on outerRadius, outset by outerRadiusOffset.
     */
    private void computeCircle(Canvas canvas) {
        // Integer division: a width of 401 gives a centre x of 200.
        x0 = getMeasuredWidth() / 2;
        y0 = getMeasuredHeight() / 2 + centerOffset;
        float bitmapWidth = bitmap2Draw.getWidth();
        float bitmapHeight = bitmap2Draw.getHeight();
        float halfSize;
        if (bitmapWidth > bitmapHeight) {
            halfSize = bitmapHeight / 2f;
        } else {
            halfSize = bitmapWidth / 2f;
        }

        this.radius = halfSize - radiusOffset;
        this.outerRadius = halfSize + outerRadiusOffset;
        startX = (float) (this.x0 - this.radius * Math.cos(Math.toRadians(180 - this.startAngle)));
        startY = (float) (this.y0 + this.radius * Math.sin(Math.toRadians(180 - this.startAngle)));

        // The point diametrically opposite the start, at canvas angle 310°, half a turn along the
        // arc; calculatePosition uses it to tell the halves apart.
        SymmetricStartX = (float) (this.x0 + this.radius * Math.cos(Math.toRadians(180 - this.startAngle)));
        SymmetricStartY = (float) (this.y0 - this.radius * Math.sin(Math.toRadians(180 - this.startAngle)));

        endX = (float) (this.x0 + this.radius * Math.cos(Math.toRadians(this.endAngle)));
        endY = (float) (this.y0 + this.radius * Math.sin(Math.toRadians(this.endAngle)));
    }

    /**
     * Draws clockwise from startAngle by realTimeAngle in degrees, e.g. 38.5 °C gives 139.5°; a
     * zero angle, set when disconnected or out of range, draws nothing.
     */
    private void drawProgress(Canvas canvas) {
        RectF rect = new RectF(x0 - outerRadius, y0 - outerRadius, x0 + outerRadius, y0 + outerRadius);
        float progress = (float) Math.toDegrees(realTimeAngle);
        if (progress > 0) {
            canvas.drawArc(rect, startAngle, progress, false, circlePaint);
        }
    }

    private void drawSlider(Canvas canvas) {

        // After setTempThreshold the slider is placed from the stored value; after any touch it
        // keeps the position set by calculatePosition.
        if (showDefaultThreshold) {
            angle2XY(temp2RealAngle(tempThreshold));
        }

        canvas.drawBitmap(alarmSlider, sliderX - alarmSlider.getWidth() / 2, sliderY - alarmSlider.getHeight() / 2, null);
        if (showTemp) {
            // The label sits right of the slider, with the threshold text centred in it because
            // textPaint aligns to centre.
            canvas.drawBitmap(floating, sliderX + alarmSlider.getWidth() / 2, sliderY - floating.getHeight() / 2, null);
            canvas.drawText(convertTemperature(tempThreshold), sliderX + alarmSlider.getWidth() / 2 + textOffsetX, sliderY + textOffsetY, textPaint);
        }
    }


    /**
     * Formats a Celsius value with two decimals in the chosen unit; Locale.ENGLISH keeps a dot as
     * decimal separator on any device, e.g. 38 gives 38.00.
     */
    private String convertTemperature(float temperature) {
        if (tempUnit == 0) {
            return String.format(Locale.ENGLISH, "%.2f", temperature);
        } else {
            return String.format(Locale.ENGLISH, "%.2f", TemperatureConverter.celsiusToFahrenheit(temperature));
        }
    }

    /**
     * Draws the reading centred on the dial: a grey disconnected label, or when connected the
     * formatted value for 25 to 45 °C or a limit message for two exact readings; any other reading
     * leaves the text empty.
     */
    private void drawTempValue(Canvas canvas) {
        String text = "";
        if (!connectState) {
            text = getResources().getString(R.string.uncontact);
            tempValuePaint.setTextSize(DensityUtil.sp2px(context, 30));
            tempValuePaint.setColor(Color.parseColor("#d4d4d4"));
        } else {

            if (this.realTimeTemp == 393.21f) {
                text = getResources().getString(R.string.Below_the_lower_limit);
                tempValuePaint.setTextSize(DensityUtil.sp2px(context, 30));
            }

            // The three tests cover disjoint values, so at most one sets the text.
            if (this.realTimeTemp >= 25 && this.realTimeTemp <= 45) {
                text = convertTemperature(this.realTimeTemp);
                tempValuePaint.setTextSize(DensityUtil.sp2px(context, 58));
            }

            if (this.realTimeTemp == 655.35f) {
                text = getResources().getString(R.string.Above_the_upper_limit);
                tempValuePaint.setTextSize(DensityUtil.sp2px(context, 30));
            }

            tempValuePaint.setColor(TemperatureColor.colorForTemperature(this.realTimeTemp));
        }

        Paint.FontMetrics fontMetrics = tempValuePaint.getFontMetrics();
        // (top + bottom) / 2 is the glyph box centre relative to the baseline; subtracting it
        // centres the text on y0. With top −40 and bottom 10 the distance is −15, so the baseline
        // lands at y0 + 15.
        float distance = (fontMetrics.bottom - fontMetrics.top) / 2 + fontMetrics.top;
        float width = tempValuePaint.measureText(text);
        canvas.drawText(text, x0 - width / 2 - realTimeTempOffsetX, y0 - distance, tempValuePaint);
    }

    /**
     * Loads all images once; the disconnected Celsius background is the starting state and fixes
     * the size measured before any setter runs.
     */
    private void initBitmap() {
        celsiusNormalBitmap = BitmapLoader.loadResource(context, R.drawable.bg_temp_celsius_normal);
        celsiusAlarmBitmap = BitmapLoader.loadResource(context, R.drawable.bg_temp_celsius_alarm);
        celsiusDisconnectBitmap = BitmapLoader.loadResource(context, R.drawable.bg_temp_celsius_disconnect);
        fahrenheitNormalBitmap = BitmapLoader.loadResource(context, R.drawable.bg_temp_fahrenheit_normal);
        fahrenheitAlarmBitmap = BitmapLoader.loadResource(context, R.drawable.bg_temp_fahrenheit_alarm);
        fahrenheitDisconnectBitmap = BitmapLoader.loadResource(context, R.drawable.bg_temp_fahrenheit_disconnect);
        alarmSlider = BitmapLoader.loadResource(context, R.drawable.btn_slider_normal);
        floating = BitmapLoader.loadResource(context, R.drawable.bg_temp_dialog);
        this.bitmap2Draw = celsiusDisconnectBitmap;
    }

    /**
     * 判断点到圆心的距离是否在半径上下 range 的环带内
     */
    private boolean judgeRange(float x, float y) {
        // Bounds are strict: with radius 300 and range 150 a distance must lie strictly between
        // 150 and 450.
        float distance = (float) Math.sqrt(Math.pow((x - x0), 2) + Math.pow((y - y0), 2));
        if (this.radius - range < distance && distance < this.radius + range) return true;
        return false;
    }

    /**
     * The measure spec is not consulted; the size follows the current background bitmap plus
     * padding.
     */
    private int measureHeight(int spec) {
        return bitmap2Draw.getHeight() + getPaddingTop() + getPaddingBottom();
    }

    private int measureWidth(int spec) {
        return bitmap2Draw.getWidth() + getPaddingLeft() + getPaddingRight();
    }

    /**
     * Picks the normal or disconnected background for the unit, treating any unit other than 0 as
     * Fahrenheit; it never picks an alarm frame, so calling it also ends a blink.
     */
    private void refreshBackgroundBitmap() {

        if (connectState) {
            if (tempUnit == 0) {
                this.bitmap2Draw = celsiusNormalBitmap;
            } else {
                this.bitmap2Draw = fahrenheitNormalBitmap;
            }
        } else {
            if (tempUnit == 0) {
                this.bitmap2Draw = celsiusDisconnectBitmap;
            } else {
                this.bitmap2Draw = fahrenheitDisconnectBitmap;
            }
        }

        invalidate();
    }

    /**
     * Must run after setOffset, since textPaint takes textSize from it; both text paints use
     * stroke style, so glyphs are drawn as outlines.
     */
    private void renderPaint() {
        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.STROKE);

        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        tempValuePaint = new TextPaint();
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/led.ttf");
        tempValuePaint.setColor(Color.parseColor("#d4d4d4"));
        tempValuePaint.setTextSize(DensityUtil.sp2px(context, 40));
        tempValuePaint.setTypeface(mTypeface);
        tempValuePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Converts layout constants from dp and sp to pixels for this display; centerOffset is 0, so
     * the circle sits at the exact vertical middle.
     */
    private void setOffset() {
        centerOffset = DensityUtil.dp2px(context, 0);
        outerRadiusOffset = DensityUtil.dp2px(context, 8);
        radiusOffset = DensityUtil.dp2px(context, 21.5f);
        range = DensityUtil.dp2px(context, 50);
        textOffsetX = DensityUtil.dp2px(context, 21);
        textOffsetY = DensityUtil.dp2px(context, 3.33f);
        textSize = DensityUtil.sp2px(context, 10);
        realTimeTempOffsetX = DensityUtil.dp2px(context, 15);
    }

    public float getTempThreshold() {
        return tempThreshold;
    }

    public int getTempUnit() {
        return tempUnit;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Geometry comes first because every later step and the next touch read it; layers then go
        // background, arc, slider, text, each over the last.
        computeCircle(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
        drawSlider(canvas);
        drawTempValue(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch hands the slider to the finger, so drawSlider stops placing it from
        // tempThreshold until setTempThreshold is called again.
        showDefaultThreshold = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (judgeRange(event.getX(), event.getY()) && isInVisibleTempRange(event.getX(), event.getY())) {
                    showTemp = true;
                    calculatePosition(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                showTemp = false;
                if (judgeRange(event.getX(), event.getY()) && isInVisibleTempRange(event.getX(), event.getY())) {
                    // Tests the angle left by the last move before recomputing it, so a lift
                    // counts only after a prior move above the 37 °C angle.
                    if (thresholdAngle > temp2RealAngle(37)) {
                        calculatePosition(event.getX(), event.getY());
                        if (onThresholdChangedListener != null) {
                            // Rounds through a two-decimal string, e.g. 38.4567 becomes 38.46.
                            onThresholdChangedListener.onThresholdChanged(Float.parseFloat(String.format(Locale.ENGLISH,
                                    "%.2f", tempThreshold)));
                            Log.w(TAG, "阈值更改为" + tempThreshold);
                        }
                    }
                }
                break;
        }
        // Consuming every event, ACTION_DOWN included, lets the view receive the following moves
        // and the lift.
        return true;

    }

    /**
     * Disconnecting zeroes the progress arc and switches the background; returns this so setters
     * can be chained.
     */
    public TemperatureView setConnectState(boolean connectState) {
        this.connectState = connectState;
        if (!connectState) {
            realTimeAngle = 0;
            tempValuePaint.setColor(Color.WHITE);
        }
        refreshBackgroundBitmap();
        return this;
    }

    /**
     * Colours arc and text for the reading and stores it for drawTempValue; only 35 to 42 °C draw
     * an arc, e.g. 36 gives about 39.86°. Both branches refresh the background, which also ends a
     * blink.
     */
    public void setCurrentTemperature(float currentTemperatureValue) {

        tempValuePaint.setColor(TemperatureColor.colorForTemperature(currentTemperatureValue));
        circlePaint.setColor(TemperatureColor.colorForTemperature(currentTemperatureValue));
        this.realTimeTemp = currentTemperatureValue;
        if (currentTemperatureValue < Temp_Value_Low || currentTemperatureValue > Temp_Value_High) {
            realTimeAngle = 0;
            refreshBackgroundBitmap();
        } else {
            realTimeAngle = temp2RealAngle(currentTemperatureValue);
            Logger.debug(TAG, String.valueOf(realTimeAngle));
            refreshBackgroundBitmap();

        }
    }

    public TemperatureView setOnThresholdChangedListener(OnThresholdChangedListener listener) {
        this.onThresholdChangedListener = listener;
        return this;
    }

    /**
     * Stores the value without range checks and has the next draw place the slider from it.
     */
    public TemperatureView setTempThreshold(float tempThreshold) {
        this.tempThreshold = tempThreshold;
        showDefaultThreshold = true;
        invalidate();
        return this;
    }

    /**
     * Unlike switchUnit, this neither refreshes the background nor redraws.
     */
    public TemperatureView setTempUnit(int tempUnit) {
        this.tempUnit = tempUnit;
        return this;
    }

    /**
     * False restores the normal or disconnected background; true flips the alarm flag and swaps
     * between an alarm and a normal frame, so repeated calls make the dial blink. Only units 0 and
     * 1 have frames; any other unit keeps the current bitmap.
     */
    public void startAlarm(boolean startAlarm) {


        if (!startAlarm) {
            refreshBackgroundBitmap();
        } else {
            if (tempUnit == 0) {
                if (alarm) {

                    bitmap2Draw = celsiusAlarmBitmap;
                    alarm = false;
                } else {

                    bitmap2Draw = celsiusNormalBitmap;
                    alarm = true;
                }
            }
            if (tempUnit == 1) {
                if (alarm) {
                    bitmap2Draw = fahrenheitNormalBitmap;
                    alarm = false;
                } else {
                    bitmap2Draw = fahrenheitAlarmBitmap;
                    alarm = true;
                }
            }
            invalidate();
        }

    }

    public void switchUnit(int tempUnit) {
        this.tempUnit = tempUnit;

        refreshBackgroundBitmap();
    }

    /**
     * Linear map from Celsius to radians clockwise from startAngle: 35 gives 0, 42 the full 279°,
     * 37 gives 2 × 279 / 7 ≈ 79.71°; values outside 35 to 42 are not clamped.
     */
    public double temp2RealAngle(float temperature) {
        return (temperature - Temp_Value_Low) * Math.toRadians(360 - angle) / (Temp_Value_High - Temp_Value_Low);
    }

}
