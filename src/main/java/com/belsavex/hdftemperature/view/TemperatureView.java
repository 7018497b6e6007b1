/*
 * Draws a circular temperature dial with four layers: a background bitmap chosen by connection,
 * unit and alarm state; an arc whose sweep grows with the live reading between 35 and 42; a
 * draggable threshold slider on the inner circle; and the reading text in the centre. onDraw calls
 * drawCircle first because it computes the centre, radii and arc end points that the later draw
 * steps and the touch handlers read. A touch is projected onto the inner circle, its chord from
 * the start point is turned into an angle and then into a threshold, and the threshold goes to
 * ThresholdListener on release. Temperatures map linearly onto 279 degrees of arc, from 35 at the
 * start point to 42 at the end.
 */
package com.belsavex.hdftemperature.view;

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
import com.belsavex.util.TemperatureColorMapper;
import com.belsavex.util.TemperatureConverter;
import com.belsavex.hdftemperature.R;

import java.util.Locale;

public class TemperatureView extends View {

    private static final String TAG = TemperatureView.class.getSimpleName();
    /**
     * Readings below Temp_Value_Low or above Temp_Value_High leave the progress arc at zero sweep.
     */
    private static final float Temp_Value_Low = 35;
    private static final float Temp_Value_High = 42;


    private Bitmap floating;

    private Bitmap bitmap2Draw;
    private Bitmap celsiusNormalBitmap;
    private Bitmap fahrenheitNormalBitmap;
    private Bitmap celsiusAlarmBitmap;
    private Bitmap fahrenheitAlarmBitmap;
    private Bitmap celsiusDisconnectBitmap;
    private Bitmap fahrenheitDisconnectBitmap;
    private Bitmap alarmSlider;
    /**
     * Centre of the slider bitmap in view pixels; the 100 values last only until drawSlider or
     * calculatePosition sets them.
     */
    float sliderX = 100f;
    float sliderY = 100f;
    /**
     * Overwritten by setOffset with 50dp; judgeRange accepts touches within this distance of the
     * inner circle on either side.
     */
    float range = 200f;
    float centerOffset = 30f;
    private Paint circlePaint;
    private TextPaint tempValuePaint;
    private float startX;
    private float startY;
    private float SymmetricStartX;
    private float SymmetricStartY;
    private float endX;
    private float endY;
    private float centerX;
    private float centerY;
    float radius;// 内圆半径
    float radiusOffset =20f; // 内圆半径偏移量
    /**
     * Canvas angles run clockwise from three o'clock because y grows downward, so 130 is lower
     * left and 49 is lower right.
     */
    private float startAngle = 130;
    private float endAngle = 49;
    /**
     * 81-degree gap at the bottom of the dial, which leaves 360 - 81 = 279 degrees for the 35 to
     * 42 scale.
     */
    private float angle = startAngle - endAngle; // 扇形弧的角度
    private float realTimeTemp;
    private float tempThreshold;
    /**
     * Sweep of the progress arc in radians, measured from startAngle.
     */
    private double realTimeAngle = 0;
    private boolean showTemp = false;
    /**
     * Radians from the start point to the slider. calculatePosition writes it, and onTouchEvent
     * reads it on release.
     */
    private double thresholdAngle;
    private int tempUnit = 0;//  0:摄氏度  1：华摄氏度
    private boolean connectState = false;
    private float realTimeTempOffsetX;

    private boolean alarm = true;

    float outerRadius;
    float outerRadiusOffset =60f;

    private TextPaint textPaint;
    private float textSize;
    private float textOffsetX;
    private float textOffsetY;
    private ThresholdListener onThresholdChangedListener;
    /**
     * Stays true until the first touch event. Until then drawSlider places the slider from
     * tempThreshold on each draw.
     */
    private boolean showDefaultThreshold = true;

    private Context context;
    private Typeface mTypeface;


    public TemperatureView(Context context) {
        this(context, null);
        this.context = context;
        initBitmap();
        setOffset();
        renderPaint();
    }

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // context must be set before initBitmap. setOffset must run before renderPaint because
        // textPaint reads the textSize that setOffset computes.
        initBitmap();
        setOffset();
        renderPaint();
    }

    /**
     * 画圆
     */
    private void drawCircle(Canvas canvas) {

        // Integer division, so an odd width of 301 gives a centerX of 150.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2 + centerOffset;// 圆心为测量高度中心加上偏移量
        float bw = bitmap2Draw.getWidth();
        float bh = bitmap2Draw.getHeight();
        // Radius comes from the smaller side of the background bitmap, so the circle fits inside
        // it.
        if (bw > bh) {
            radius = bh / 2 - radiusOffset;//内圆半径
        } else {
            radius = bw / 2 - radiusOffset;//内圆半径
        }

        outerRadius =  bw > bh ? bh / 2 + outerRadiusOffset: bw / 2 + outerRadiusOffset;//外圆半径

        // Point at 130°. For example, cos(50°) ≈ 0.643 and sin(50°) ≈ 0.766, so the point is
        // 0.643r left of the centre and 0.766r below it.
        startX = (float) (centerX - radius * Math.cos(Math.toRadians((180 - startAngle)))); // 起始坐标x
        startY = (float) (centerY + radius * Math.sin(Math.toRadians((180 - startAngle)))); // 起始坐标y

        // Point opposite the start through the centre, at 310°. calculatePosition uses it to tell
        // when the slider has gone past half a turn.
        SymmetricStartX = (float) (centerX + radius * Math.cos(Math.toRadians((180 - startAngle)))); //左右对称轴（x坐标）
        SymmetricStartY = (float) (centerY - radius * Math.sin(Math.toRadians((180 - startAngle)))); //左右对称轴（y坐标）

        // Point at 49°, the far end of the scale. isInVisibleTempRange uses it to bound the bottom
        // gap.
        endX = (float) (centerX + radius * Math.cos(Math.toRadians(endAngle)));
        endY = (float) (centerY + radius * Math.sin(Math.toRadians(endAngle)));

    }

    /**
     * 画背景图
     */
    private void drawBackground(Canvas canvas) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        canvas.drawBitmap(bitmap2Draw, x, y, null);
    }

    /**
     * 画进度
     */
    private void drawProgress(Canvas canvas) {
        RectF mArcRectF = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        // The arc lies on the outer radius, outside the slider circle. At 38.5 degrees the sweep
        // is 3.5 × 279 / 7 = 139.5°.
        canvas.drawArc(mArcRectF, startAngle, (float) Math.toDegrees(realTimeAngle), false, circlePaint);
    }

    /**
     * 画滑块和悬浮框
     */
    private void drawSlider(Canvas canvas) {
        if (showDefaultThreshold) {
            angle2XY(temp2RealAngle(tempThreshold));
        }
        // Offsets by half the bitmap size so the slider image is centred on the circle point.
        canvas.drawBitmap(alarmSlider, sliderX - alarmSlider.getWidth() / 2, sliderY - alarmSlider.getHeight() / 2, null);
        if (showTemp) {
            // The value bubble sits just right of the slider and is shown only while a drag is in
            // range.
            canvas.drawBitmap(floating, sliderX + alarmSlider.getWidth() / 2, sliderY - floating.getHeight() / 2, null);
            canvas.drawText(convertTemperature(tempThreshold), sliderX + alarmSlider.getWidth() / 2 + textOffsetX, sliderY + textOffsetY, textPaint);
        }
    }

    /**
     * 画中间实时体温
     */
    private void drawTempValue(Canvas canvas) {
        String tempValue = "";
        if (!connectState) {
            tempValue = "\u672a\u8fde\u63a5";
            tempValuePaint.setTextSize(DensityUtil.spToPx(context, 30));
            tempValuePaint.setColor(Color.parseColor("#d4d4d4"));
        } else {

            // Two exact readings get fixed messages at 30sp. Neither lies within 25..45, so only
            // one of the three branches can set the text.
            if(realTimeTemp == 393.21f){
                tempValue ="\u4f4e\u4e8e\u4e0b\u9650";
                tempValuePaint.setTextSize(DensityUtil.spToPx(context, 30));
            }

            // Inclusive range. Readings outside it that match neither exact value keep the text
            // and size already set.
            if (realTimeTemp >=25 && realTimeTemp <=45) {
                tempValue = convertTemperature(realTimeTemp);
                tempValuePaint.setTextSize(DensityUtil.spToPx(context, 58));
            }
            if(realTimeTemp == 655.35f){
                tempValue ="\u9ad8\u4e8e\u4e0a\u9650";
                tempValuePaint.setTextSize(DensityUtil.spToPx(context, 30));
            }

            tempValuePaint.setColor(TemperatureColorMapper.colorFor(realTimeTemp));
        }
        Paint.FontMetrics fm = tempValuePaint.getFontMetrics();
        // Centres the text horizontally, minus realTimeTempOffsetX. The y term puts the baseline
        // where the text box's vertical middle lands on centerY.
        canvas.drawText(tempValue, centerX - tempValuePaint.measureText(tempValue) / 2 - realTimeTempOffsetX, centerY - (fm.bottom - fm.top) / 2 - fm.top, tempValuePaint);
    }


    /**
     * 将角度转换为xy坐标
     */
    private void angle2XY(double angle) {
        // Adds the scale angle to the start angle. For 37 this is 130° + 79.7° = 209.7°.
        double tempAngle = Math.toRadians(startAngle) + angle;
        double tanValue = Math.tan(tempAngle);
        // Up to 270° the point is on the left half, where cosine is negative, so the signs are
        // flipped. This yields centre + r·(cos, sin) for any angle from 130° to 409°.
        if (tempAngle <= Math.toRadians(270)) {
            sliderX = (float) (centerX - radius / Math.sqrt(tanValue * tanValue + 1));
            sliderY = (float) (centerY - radius * tanValue / Math.sqrt(tanValue * tanValue + 1));
        } else {
            sliderX = (float) (centerX + radius / Math.sqrt(tanValue * tanValue + 1));
            sliderY = (float) (centerY + radius * tanValue / Math.sqrt(tanValue * tanValue + 1));
        }
    }

    /**
     * 转换为摄氏度或者华摄氏度
     */
    private String convertTemperature(float temperature) {
        // Unit 0 prints the value as stored. Any other unit prints it through
        // TemperatureConverter, both with two decimals.
        return tempUnit == 0 ? String.format("%.2f", temperature) : String.format("%.2f", TemperatureConverter.convert(temperature));
    }

    /**
     * 通过初始化的bitmap获取宽高
     */
    private int measureWidth(int measureSpec) {
        // The measure spec is ignored. The size is always the current background bitmap plus
        // padding.
        return bitmap2Draw.getWidth()
                + getPaddingLeft() + getPaddingRight();
    }

    /**
     * 通过初始化的bitmap获取宽高
     */
    private int measureHeight(int measureSpec) {
        return bitmap2Draw.getHeight()
                + getPaddingTop() + getPaddingBottom();
    }

    /**
     * 绘制表盘
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // drawCircle must come first because the other steps read the geometry it computes. Later
        // layers paint over earlier ones.
        drawCircle(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
        drawSlider(canvas);
        drawTempValue(canvas);
    }

    /**
     * 初始化视图测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * 在给定的点落在了滑块上的时候，找到离该点最近的圆弧线上的点
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch action, including down, turns off placement from tempThreshold. From then on
        // the slider stays where touches put it, and later setTempThreshold calls do not move it.
        showDefaultThreshold = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                showTemp = false;
                if (judgeRange(event.getX(), event.getY()) && isInVisibleTempRange(event.getX(), event.getY())) {
                    // Compares the angle left by the last move with 37's angle, so a release only
                    // commits a threshold that was already at least at the 37 mark.
                    if (thresholdAngle > temp2RealAngle(37)){
                        calculatePosition(event.getX(), event.getY());
                        if (onThresholdChangedListener != null) {
                            // Locale.ENGLISH keeps a '.' decimal separator, so parseFloat can read
                            // the two-decimal string.
                            onThresholdChangedListener.onThresholdChanged(Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", tempThreshold)));
                            Log.w(TAG, "\u9608\u503c\u66f4\u6539\u4e3a" + tempThreshold);
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (judgeRange(event.getX(), event.getY()) && isInVisibleTempRange(event.getX(), event.getY())) {
                    showTemp = true;
                    calculatePosition(event.getX(), event.getY());
                }
                break;
        }
        // Consuming every event keeps move and up events coming to this view.
        return true;
    }

    /**
     * 判断手指的移动距离是否在一定的范围内
     */
    private boolean judgeRange(float rangeX, float rangeY) {
        float distance = (float) Math.sqrt(Math.pow(rangeX - centerX, 2d) + Math.pow(rangeY - centerY, 2d));
        // Accepts points strictly between radius − range and radius + range from the centre.
        return (radius - range < distance && distance < radius + range);
    }

    /**
     * 判断手指的移动点是否在可见的温度范围内
     */
    private boolean isInVisibleTempRange(float rangeX, float rangeY) {
        // Rejects the bottom gap: points left of and below the end point, and points below the
        // centre between the start and end x.
        return !(rangeX < endX && rangeY > endY) && !(rangeY > centerY && rangeX > startX && rangeX < endX);
    }

    /**
     * 在给定的坐标x轴和y轴，计算出圆弧线上离它最近的点的坐标
     */
    private void calculatePosition(float x, float y) {
        float moveY = 0f;
        float moveX;
        // A touch straight above or below the centre is snapped to the top of the circle, which
        // also avoids dividing by zero in the slope.
        if (x == centerX) {
            moveX = centerX;
            moveY = centerY - radius;
        } else {
            // Slope of the line from the centre to the touch. The nearest circle point lies on
            // this line, on the touch's side of the centre.
            float k = (y - centerY) / (x - centerX);
            if (judgeRange(x, y)) {
                if (x <= centerX) {
                    moveX = (float) (centerX - radius / Math.sqrt(k * k + 1));
                    moveY = (float) (centerY - radius * k / Math.sqrt(k * k + 1));
                } else {
                    moveX = (float) (centerX + radius / Math.sqrt(k * k + 1));
                    moveY = (float) (centerY + radius * k / Math.sqrt(k * k + 1));
                }
            } else {
                // Outside the band, the point falls back to (0, 0), and moveY keeps its initial 0.
                moveX = 0;
            }
        }

        double distance = Math.sqrt(Math.pow((startX - moveX), 2f) + Math.pow((startY - moveY), 2f));
        // A chord d spans the central angle 2·asin(d / 2r). At the top of the circle, d ≈ 1.879r,
        // which gives 140°.
        thresholdAngle = Math.asin(distance / (2 * radius)) * 2;
        // asin only gives angles up to 180°. Points right of the opposite point or below the start
        // are past half a turn, so the angle becomes 2π minus it.
        if (moveX > SymmetricStartX || moveY > startY) {
            thresholdAngle = 2 * Math.PI - thresholdAngle;
        }
        Logger.info(TAG, "thresholdAngle :" + Math.toDegrees(thresholdAngle));
        if (isInVisibleTempRange(moveX, moveY) && !(thresholdAngle < temp2RealAngle(37))) {
            sliderX = moveX;
            sliderY = moveY;
            // Linear scale over 279°. For 140° this gives 35 + 7 × 140 / 279 ≈ 38.51.
            tempThreshold = (float) (35 + 7 / Math.toRadians(360 - angle) * thresholdAngle);
            invalidate();
        } else {
            Log.w(TAG, "\u8d85\u51fa\u9608\u503c\u8303\u56f4");
            showTemp = false;
            invalidate();
        }
    }

    /**
     * 初始化背景图片
     */
    private void initBitmap() {
        celsiusNormalBitmap = BitmapLoader.load(context, R.drawable.bg_temp_celsius_normal);
        celsiusAlarmBitmap = BitmapLoader.load(context, R.drawable.bg_temp_celsius_alarm);
        celsiusDisconnectBitmap =BitmapLoader.load(context, R.drawable.bg_temp_celsius_disconnect);

        fahrenheitNormalBitmap = BitmapLoader.load(context, R.drawable.bg_temp_fahrenheit_normal);
        fahrenheitAlarmBitmap =  BitmapLoader.load(context, R.drawable.bg_temp_fahrenheit_alarm);
        fahrenheitDisconnectBitmap = BitmapLoader.load(context, R.drawable.bg_temp_fahrenheit_disconnect);

        alarmSlider = BitmapLoader.load(context, R.drawable.btn_slider_normal);
        floating = BitmapLoader.load(context, R.drawable.bg_temp_dialog);
        // The dial starts in the disconnected Celsius look until a state or temperature setter
        // picks another image.
        bitmap2Draw = celsiusDisconnectBitmap;
    }

    /**
     * 创建需要用到的画笔
     */
    private void renderPaint() {
        //画圆弧的线
        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.STROKE);
        //提示框的字
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        // Uses textSize from setOffset, which is why setOffset runs first.
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        //显示的体温
        tempValuePaint = new TextPaint();
        // Loads the dial font from the app assets. Typeface.createFromAsset throws if the file is
        // absent.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/led.ttf");
        tempValuePaint.setColor(Color.parseColor("#d4d4d4"));
        tempValuePaint.setTextSize(DensityUtil.spToPx(context, 40));
        tempValuePaint.setTypeface(mTypeface);
        tempValuePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 初始化各种控件的的偏移量
     */
    private void setOffset() {
        // Converts density-independent sizes to pixels for this screen. A zero centre offset keeps
        // the circle at the vertical middle.
        centerOffset = DensityUtil.dpToPx(context, 0f);
        outerRadiusOffset = DensityUtil.dpToPx(context, 8f);
        radiusOffset = DensityUtil.dpToPx(context, 21.5f);
        range = DensityUtil.dpToPx(context,50f);
        textOffsetX = DensityUtil.dpToPx(context,21f);
        textOffsetY = DensityUtil.dpToPx(context,3.33f);
        textSize = DensityUtil.spToPx(context,10);
        realTimeTempOffsetX = DensityUtil.dpToPx(context, 15f);
    }


    /**
     * 设置当前体温
     */
    public void setCurrentTemperature(float realTimeTemp) {
        // Both the text and the arc take the reading's color.
        tempValuePaint.setColor(TemperatureColorMapper.colorFor(realTimeTemp));
        circlePaint.setColor(TemperatureColorMapper.colorFor(realTimeTemp));
        this.realTimeTemp = realTimeTemp;
        // Out-of-scale readings still update the text and background but draw no arc. For example,
        // 38.5 gives 139.5° as 2.435 rad.
        if ((realTimeTemp < Temp_Value_Low) || (realTimeTemp > Temp_Value_High)) {
            realTimeAngle = 0;
            refreshBackgroundBitmap();
        } else {
            realTimeAngle = temp2RealAngle(realTimeTemp);
            refreshBackgroundBitmap();
        }
    }

    private void refreshBackgroundBitmap() {
        // Picks the normal or disconnected image for the unit, 0 for Celsius and any other value
        // for Fahrenheit. This replaces any alarm image set by startAlarm.
        if (this.connectState) {
            if (tempUnit == 0) {
                bitmap2Draw = this.celsiusNormalBitmap;
            } else {
                bitmap2Draw = this.fahrenheitNormalBitmap;
            }
        } else {
            if (tempUnit == 0) {
                bitmap2Draw = this.celsiusDisconnectBitmap;
            } else {
                bitmap2Draw = this.fahrenheitDisconnectBitmap;
            }
        }
        invalidate();
    }

    /**
     * 设置阈值变化监听器
     */
    public TemperatureView setOnThresholdChangedListener(ThresholdListener onThresholdChangedListener) {
        this.onThresholdChangedListener = onThresholdChangedListener;
        return this;
    }

    /**
     * 设置单位
     */
    public TemperatureView setTempUnit(int unit) {
        // Only stores the unit and does not invalidate. switchUnit also refreshes the background
        // and redraws.
        this.tempUnit = unit;
        return this;
    }

    /**
     * 设置阈值
     */
    public TemperatureView setTempThreshold(float threshold) {
        // Redraws, but the slider moves to the new value only while showDefaultThreshold is still
        // true.
        this.tempThreshold = threshold;
        invalidate();
        return this;
    }

    /**
     * 返回阈值
     */
    public float getTempThreshold() {
        return tempThreshold;
    }

    /**
     * 返回温度单位
     */
    public int getTempUnit() {
        return tempUnit;
    }

    /**
     * 设置连接状态
     */
    public TemperatureView setConnectState(boolean connect) {
        this.connectState = connect;
        // Disconnecting clears the arc sweep even if a reading was set earlier.
        if (!this.connectState) {
            this.realTimeAngle = 0;
            this.tempValuePaint.setColor(Color.WHITE);
        }
        refreshBackgroundBitmap();
        return this;
    }

    /**
     * 温度转换成角度
     *
     * @param temp 温度
     * @return 角度
     */
    public double temp2RealAngle(float temp) {
        // Linear map in radians: 35 gives 0, 42 gives rad(279) ≈ 4.87, 37 gives ≈ 1.39. Values
        // below 35 give negative angles.
        return ((temp - 35) * (Math.toRadians(360 - angle))) / 7;
    }


    /**
     * 开始报警
     */
    public void startAlarm(boolean alarmFlag) {
        // With false, the background goes back to the normal or disconnected image.
        if (!alarmFlag) {
            refreshBackgroundBitmap();
        } else {
            // Each call with true swaps the background between the alarm and normal images and
            // flips alarm, so repeated calls make the dial blink. A unit other than 0 or 1 only
            // invalidates.
            if (tempUnit == 0) {
                if(alarm){
                   bitmap2Draw=celsiusAlarmBitmap;
                    alarm =false;
                }else{
                    bitmap2Draw=celsiusNormalBitmap;
                    alarm=true;
                }
           }
            if (tempUnit == 1) {
                if(alarm){
                    bitmap2Draw= fahrenheitNormalBitmap;
                    alarm =false;
                }else{
                    bitmap2Draw= fahrenheitAlarmBitmap;
                    alarm=true;
                }
            }
            invalidate();
        }
    }

    public void switchUnit(int unit) {
        // Unlike setTempUnit, this picks the matching background and redraws at once.
        this.tempUnit = unit;
        refreshBackgroundBitmap();
    }
}
