/*
 * Draws a temperature trend as a custom Android view. setDataSets turns a minute-to-temperature
 * map into TrendPoints on quarter-hour slots and sets how many slots the horizontal axis has.
 * onMeasure sizes the view from the slot and row counts, and onDraw rebuilds the plot area, then
 * draws the axis, ticks and grid and, when data exists, hour labels, the polyline, coloured dots
 * and a value bubble. Touch events move floatingX to the nearest slot and toggle the bubble.
 * Temperatures are held in Celsius and converted to Fahrenheit only for drawing when tempUnit is
 * not 0; setDataSets and setTempUnit trigger no measure or redraw themselves.
 */
package com.belsavex.hdftemperature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belsavex.hdftemperature.R;
import com.belsavex.util.BitmapLoader;
import com.belsavex.util.DensityUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.TemperatureConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrendChartView extends View {

    private static final String TAG = TrendChartView.class.getSimpleName();
    
    private Context context;
    
    /**
     * Number of horizontal quarter-hour slots: 0 until setDataSets runs, then 8 or the last
     * point's slot rounded up to a multiple of 8, so the axis covers whole two-hour blocks.
     */
    private int X_Point_Numbers;
    /**
     * Grid rows above the axis; 7 rows of unitDistanceY span 35 to 42 °C, or 95 to 109 °F at 2 °F
     * per row.
     */
    private int Y_Point_Numbers;
    /**
     * These defaults are replaced with pixel values by initOffset during construction.
     */
    private float marginLeft = 20;
    private float marginTop = 20;
    private float marginRight = 20;
    private float marginBottom = 20;

    Paint axisPaint = new Paint();
    Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Paint pathPaint = new Paint();
    Paint scalePaint = new Paint();
    Paint pointPaint = new Paint();

    TextPaint labelPaint = new TextPaint();
    TextPaint tempValuePaint = new TextPaint();

    /**
     * Pixel width of one quarter-hour slot and pixel height of one grid row (1 °C, or 2 °F); both
     * are reset from dp by initOffset.
     */
    private float unitDistanceX = 42.0f;
    private float unitDistanceY = 30.0f;
    private float xLabelOffset = 8.0f;
    private boolean showValues = false;

    private String[] labels;

    private RectF rectF;

    /**
     * Slot index under the finger, set by getClosestPoint and matched against TrendPoint offsets
     * in drawValues.
     */
    private int floatingX;

    /**
     * 0 draws Celsius; any other value draws Fahrenheit.
     */
    private int tempUnit = 0;
    /**
     * The second bubble is used only at slot 0, where it extends right from the point instead of
     * being centred on it.
     */
    private Bitmap floatingBitmap;
    private Bitmap floatingBitmapRight;
    
    private List<TrendPoint> points = new ArrayList<>();

    /**
     * Running slot counter for setDataSets; once that method finishes it holds the last point's
     * slot index.
     */
    private int offset = 0;

    /**
     * Celsius value plotted on the axis line itself.
     */
    private static final float Lowest_Temp = 35.0f;
    private static final float Highest_Temp = 42.0f;
    private static final int pointsNumber = 96;

    public TrendChartView(Context context) {
        this(context,null);
        this.context = context;
    }

    public TrendChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * The shorter constructors delegate here, so context is set before renderPaint and initOffset,
     * which both convert dp and sp through it.
     */
    public TrendChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        renderPaint();
        initOffset();
        if (tempUnit==1) {
            Y_Point_Numbers = 7;
        } else {
            Y_Point_Numbers = 7;
        }
        floatingBitmap = BitmapLoader.decodeResource(context, R.drawable.ic_floating);
        floatingBitmapRight = BitmapLoader.decodeResource(context, R.drawable.ic_floating_right);
    }

    private void drawAxis(Canvas canvas) {
        canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.bottom, axisPaint);//X轴
    }

    /**
     * x is left + slot × unitDistanceX; Celsius y rises one row per degree above 35 (37.5 °C sits
     * 2.5 rows up), Fahrenheit y one row per 2 °F above 95 (100.4 °F sits 2.7 rows up); points
     * must not be empty.
     */
    private void drawCurves(Canvas canvas) {

        if (tempUnit == 0) {
            Path path = new Path();
            path.moveTo(rectF.left + points.get(0).getOffset() * unitDistanceX, rectF.bottom - ((points.get(0).getTemperature() - Lowest_Temp) * unitDistanceY));
            int n = 0;
            // The path is never reset: after every second segment everything accumulated is
            // stroked and a new contour starts at the current point, and the drawPath after the
            // loop covers any leftover segment, giving one polyline in list order; the first
            // lineTo targets the start point itself.
            for (int i = 0; i < points.size(); i++) {
                path.lineTo(rectF.left + points.get(i).getOffset() * unitDistanceX, rectF.bottom - ((points.get(i).getTemperature() - Lowest_Temp) * unitDistanceY));
                n++;
                if ((n % 2) == 0) {
                    canvas.drawPath(path, pathPaint);
                    path.moveTo(rectF.left + points.get(i).getOffset() * unitDistanceX, rectF.bottom - ((points.get(i).getTemperature() - Lowest_Temp) * unitDistanceY));
                }
            }
            canvas.drawPath(path, pathPaint);
        } else {
            Path path = new Path();
            path.moveTo(rectF.left + points.get(0).getOffset() * unitDistanceX, rectF.bottom - ((TemperatureConverter.toFahrenheit(points.get(0).getTemperature()) - 95.0f) * unitDistanceY / 2.0f));
            int n = 0;
            for (int i = 0; i < points.size(); i++) {
                path.lineTo(rectF.left + points.get(i).getOffset() * unitDistanceX, rectF.bottom - ((TemperatureConverter.toFahrenheit(points.get(i).getTemperature()) - 95.0f) * unitDistanceY / 2.0f));
                n++;
                if ((n % 2) == 0) {
                    canvas.drawPath(path, pathPaint);
                    path.moveTo(rectF.left + points.get(i).getOffset() * unitDistanceX, rectF.bottom - ((TemperatureConverter.toFahrenheit(points.get(i).getTemperature()) - 95.0f) * unitDistanceY / 2.0f));
                }
            }
            canvas.drawPath(path, pathPaint);
        }
    }

    /**
     * Vertical marks are 20-pixel ticks at every fourth slot, one per hour; horizontal lines sit
     * one unitDistanceY apart from the first row up to the top row.
     */
    private void drawGrid(Canvas canvas) {
        //垂直网格
        for (int i = 1; i <= X_Point_Numbers; i++) {
            if ((i % 4) == 0) {
                canvas.drawLine(rectF.left + i * unitDistanceX, rectF.bottom, rectF.left + i * unitDistanceX, rectF.bottom - 20, gridPaint);

            }
        }
        //水平网格

        for (int i = 1; i <= Y_Point_Numbers; i++) {
            canvas.drawLine(rectF.left, rectF.bottom - i * unitDistanceY, rectF.right, rectF.bottom - i * unitDistanceY, gridPaint);
        }
    }

    /**
     * Labels every fourth slot with an hour counted up from the first point's hour, wrapping past
     * 23 via % 24; the baseline formula centres the text's top-to-bottom box xLabelOffset below
     * the axis.
     */
    private void drawLabels(Canvas canvas) {
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // Overrides the RIGHT alignment set in renderPaint, so each label starts at its tick.
        labelPaint.setTextAlign(Paint.Align.LEFT);

        for (int i = 0; i < X_Point_Numbers; i++) {
            if ((i % 4) == 0) {
                canvas.drawText((points.get(0).getHour() + i / 4) % 24 + ":00",
                        rectF.left + i * unitDistanceX,
                        rectF.bottom + xLabelOffset - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top,
                        labelPaint);
            }
        }
    }

    private void drawPoints(Canvas canvas) {
        for (int i = 0; i < points.size(); i++) {

            // Four colour bands: below 37.5, 37.5 up to 38, 38 up to 39, and 39 °C or more; the
            // Fahrenheit branch uses the same bounds converted (99.5, 100.4, 102.2 °F), and each
            // dot is a 10-pixel circle at the curve's vertex.
            if (tempUnit == 0) {
                if (points.get(i).getTemperature() < 37.5f) {
                    pointPaint.setColor(Color.parseColor("#74d34a"));
                } else if (points.get(i).getTemperature() < 38.0f && points.get(i).getTemperature() >= 37.5f) {
                    pointPaint.setColor(Color.parseColor("#ffe000"));
                } else if (points.get(i).getTemperature() < 39.0f && points.get(i).getTemperature() >= 38.0f) {
                    pointPaint.setColor(Color.parseColor("#ff8000"));
                } else {
                    pointPaint.setColor(Color.parseColor("#ff2000"));
                }
                canvas.drawCircle(rectF.left + points.get(i).getOffset() * unitDistanceX, rectF.bottom - ((points.get(i).getTemperature() - Lowest_Temp) * unitDistanceY), 10.0f, pointPaint);
            } else {
                if (TemperatureConverter.toFahrenheit(points.get(i).getTemperature()) < 99.5) {
                    pointPaint.setColor(Color.parseColor("#74d34a"));
                } else if (TemperatureConverter.toFahrenheit(points.get(i).getTemperature()) < 100.4 && TemperatureConverter.toFahrenheit(points.get(i).getTemperature()) >= 99.5) {
                    pointPaint.setColor(Color.parseColor("#ffe000"));
                } else if (TemperatureConverter.toFahrenheit(points.get(i).getTemperature()) < 102.2 && TemperatureConverter.toFahrenheit(points.get(i).getTemperature()) >= 100.4) {
                    pointPaint.setColor(Color.parseColor("#ff8000"));
                } else {
                    pointPaint.setColor(Color.parseColor("#ff2000"));
                }
                canvas.drawCircle(rectF.left + points.get(i).getOffset() * unitDistanceX, rectF.bottom - ((TemperatureConverter.toFahrenheit(points.get(i).getTemperature()) - 95.0f) * unitDistanceY / 2.0f), 10.0f, pointPaint);
            }
        }
    }

    /**
     * drawLines reads groups of four floats (x0, y0, x1, y1), so i / 4 is the slot index and each
     * slot from 0 to X_Point_Numbers - 1 gets one 20-pixel tick; with 0 slots the array is empty
     * and nothing is drawn.
     */
    private void drawScaleLine(Canvas canvas) {
        float[] line = new float[X_Point_Numbers * 4];
        for (int i = 0; i < X_Point_Numbers * 4; i++) {
            if (i % 4 == 0) {
                line[i] = rectF.left + (i / 4) * unitDistanceX;
            } else if (i % 4 == 1) {
                line[i] = rectF.bottom;
            } else if (i % 4 == 2) {
                line[i] = rectF.left + (i / 4) * unitDistanceX;
            } else if (i % 4 == 3) {
                line[i] = rectF.bottom - 20;
            }
        }
        canvas.drawLines(line, scalePaint);
    }

    /**
     * The lookup runs before the showValues check, so the log line appears on any redraw whose
     * floatingX has no point; the bubble's bottom rests on the point and the centred text baseline
     * sits two fifths of the bubble height above it.
     */
    private void drawValues(Canvas canvas) {
        if (getPointEntity(floatingX) == null) {
            Logger.log("当前触摸范围无数据点");
            return;
        }
        if (!showValues) {
            return;
        }
        // At slot 0 the right bubble starts at the point's x and the text is centred half a bubble
        // width to its right; other slots centre both on the point.
        if (floatingX == 0) {
            if (tempUnit == 0) {
                String s = getPointEntity(floatingX).getHourString() + "|" + String.format("%.2f", getPointEntity(floatingX).getTemperature());
                canvas.drawBitmap(floatingBitmapRight, rectF.left + floatingX * unitDistanceX, rectF.bottom - (getPointEntity(floatingX).getTemperature() - Lowest_Temp) * unitDistanceY - floatingBitmap.getHeight(), null);
                canvas.drawText(s, rectF.left + floatingX * unitDistanceX + floatingBitmapRight.getWidth() / 2, rectF.bottom - (getPointEntity(floatingX).getTemperature() - Lowest_Temp) * unitDistanceY - floatingBitmap.getHeight() * 2 / 5, tempValuePaint);
            } else {
                String s = getPointEntity(floatingX).getHourString() + "|" + String.format("%.2f", TemperatureConverter.toFahrenheit(getPointEntity(floatingX).getTemperature()));
                canvas.drawBitmap(floatingBitmapRight, rectF.left + floatingX * unitDistanceX, rectF.bottom - ((TemperatureConverter.toFahrenheit(getPointEntity(floatingX).getTemperature()) - 95.0f) * unitDistanceY / 2.0f) - floatingBitmap.getHeight(), null);
                canvas.drawText(s, rectF.left + floatingX * unitDistanceX + floatingBitmapRight.getWidth() / 2, rectF.bottom - ((TemperatureConverter.toFahrenheit(getPointEntity(floatingX).getTemperature()) - 95.0f) * unitDistanceY / 2.0f) - floatingBitmap.getHeight() * 2 / 5, tempValuePaint);
            }
        } else {
            if (tempUnit == 0) {
                String s = getPointEntity(floatingX).getHourString() + "|" + String.format("%.2f", getPointEntity(floatingX).getTemperature());
                canvas.drawBitmap(floatingBitmap, rectF.left + floatingX * unitDistanceX - floatingBitmap.getWidth() / 2, rectF.bottom - (getPointEntity(floatingX).getTemperature() - Lowest_Temp) * unitDistanceY - floatingBitmap.getHeight(), null);
                canvas.drawText(s, rectF.left + floatingX * unitDistanceX, rectF.bottom - (getPointEntity(floatingX).getTemperature() - Lowest_Temp) * unitDistanceY - floatingBitmap.getHeight() * 2 / 5, tempValuePaint);
            } else {
                String s = getPointEntity(floatingX).getHourString() + "|" + String.format("%.2f", TemperatureConverter.toFahrenheit(getPointEntity(floatingX).getTemperature()));
                canvas.drawBitmap(floatingBitmap, rectF.left + floatingX * unitDistanceX - floatingBitmap.getWidth() / 2, rectF.bottom - ((TemperatureConverter.toFahrenheit(getPointEntity(floatingX).getTemperature()) - 95.0f) * unitDistanceY / 2.0f) - floatingBitmap.getHeight(), null);
                canvas.drawText(s, rectF.left + floatingX * unitDistanceX, rectF.bottom - ((TemperatureConverter.toFahrenheit(getPointEntity(floatingX).getTemperature()) - 95.0f) * unitDistanceY / 2.0f) - floatingBitmap.getHeight() * 2 / 5, tempValuePaint);
            }
        }
    }

    /**
     * Rounds the touch x, measured from the plot's left edge, to the nearest slot, e.g. with
     * 84-pixel slots, no left margin and no padding a touch at x = 200 gives round(2.38) = 2; y is
     * not used, and invalidate schedules onDraw.
     */
    private void getClosestPoint(float x, float y) {
        floatingX = Math.round((x - getPaddingLeft() - marginLeft) / unitDistanceX);
        invalidate();
    }

    /**
     * Moves to the next hour only when the minute within the hour is past 45, e.g. 530 (8:50)
     * gives 9 and 520 (8:40) gives 8.
     */
    private int getHourIndex(int minute) {
        int h = 0;
        if (minute % 60 <= 15) {
            h = minute / 60;
        } else if (minute % 60 <= 30) {
            h = minute / 60;
        } else if (minute % 60 <= 45) {
            h = minute / 60;
        } else if (minute % 60 <= 60) {
            h = minute / 60 + 1;
        }
        return h;
    }

    /**
     * Names the end of a minute's quarter hour: 490 (8:10) gives "8:15", 510 gives "8:30", 530
     * (8:50) gives "9:00", because the additions run before string concatenation; for non-negative
     * minutes the last branch catches every remainder above 45.
     */
    private String getHourString(int minute) {
        String string = "";
        if (minute % 60 <= 15) {
            string = minute / 60 + ":15";
        } else if (minute % 60 <= 30) {
            string = minute / 60 + ":30";
        } else if (minute % 60 <= 45) {
            string = minute / 60 + ":45";
        } else if (minute % 60 <= 60) {
            string = minute / 60 + 1 + ":00";
        }
        return string;
    }

    /**
     * Linear scan returning the last point whose slot equals offset, or null when none does, e.g.
     * a touch beyond the data.
     */
    private TrendPoint getPointEntity(int offset) {
        TrendPoint trendPointEntity = null;
        for (TrendPoint pointEntity : points) {
            if (pointEntity.getOffset() == offset) {
                trendPointEntity = pointEntity;
            }
        }
        return trendPointEntity;
    }

    /**
     * Converts sizes from dp to pixels; this must happen before onMeasure, which multiplies them
     * by the slot and row counts.
     */
    private void initOffset() {
        marginLeft = DensityUtil.dpToPx(context, 0.0f);
        marginTop = DensityUtil.dpToPx(context, 20.0f);
        marginRight = DensityUtil.dpToPx(context, 20.0f);
        marginBottom = DensityUtil.dpToPx(context, 20.0f);
        unitDistanceX = DensityUtil.dpToPx(context, 42.0f);
        unitDistanceY = DensityUtil.dpToPx(context, 30.0f);
        xLabelOffset = DensityUtil.dpToPx(context, 8.0f);
    }

    /**
     * Rebuilt on every draw from the measured size, so with onMeasure's sizing right ends about
     * X_Point_Numbers × unitDistanceX past left.
     */
    private void initRect() {
        rectF = new RectF(getPaddingLeft() + marginLeft, getPaddingTop() + marginTop, getMeasuredWidth() - getPaddingRight() - marginRight, getMeasuredHeight() - getPaddingBottom() - marginBottom);
    }

    /**
     * Text sizes are in sp and stroke widths in dp, except the grid's fixed one-pixel stroke.
     */
    private void renderPaint() {
        axisPaint.setColor(Color.parseColor("#8a8a8a"));
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.0f));//X轴线宽

        gridPaint.setColor(Color.parseColor("#8a8a8a"));//网格颜色
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(1.0f);//网格线宽
        gridPaint.setAntiAlias(true);

        labelPaint.setTextSize(DensityUtil.spToPx(context, 12.0f));
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        pathPaint.setColor(Color.parseColor("#8ceaff"));//折线颜色
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.0f));

        scalePaint.setColor(Color.parseColor("#8a8a8a"));//刻度线颜色
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.0f));

        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.0f));

        tempValuePaint.setTextSize(DensityUtil.spToPx(context, 12.0f));
        tempValuePaint.setColor(Color.BLACK);
        tempValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The plot rectangle must exist before any drawing, and the data steps are skipped on an
        // empty list because they read points.get(0).
        super.onDraw(canvas);
        initRect();
        drawAxis(canvas);//水平轴
        drawScaleLine(canvas);//刻度线
        drawGrid(canvas);//网格
        if (points.size() != 0) {
            drawLabels(canvas);//绘制label
            drawCurves(canvas);//曲线
            drawPoints(canvas);//圆点
            drawValues(canvas);//当前温度点
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs: with 16 slots of 42 dp the width is 672 dp plus the
        // 20 dp right margin and padding, and the height is 7 rows of 30 dp plus 40 dp of margins
        // and padding.
        int w = (int) Math.ceil(marginLeft + marginRight + getPaddingLeft() + getPaddingRight() + unitDistanceX * X_Point_Numbers);
        int h = (int) Math.ceil(marginTop + marginBottom + getPaddingTop() + getPaddingBottom() + unitDistanceY * Y_Point_Numbers);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true keeps MOVE and UP coming after DOWN; DOWN shows the bubble, MOVE follows
        // the finger and UP or CANCEL hides it, each redrawing through getClosestPoint.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showValues = true;
                getClosestPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                getClosestPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                showValues = false;
                getClosestPoint(event.getX(), event.getY());
                break;
            default:break;
        }
        return true;
    }

    /**
     * 设置数据源
     */
    public TrendChartView setDataSets(Map<Integer, String> dataMap) {
        // Null or empty data leaves a default axis of 8 slots, two hours, with no new points.
        if (dataMap ==null || dataMap.size() == 0) {
            Logger.log("没有数据集！");
            X_Point_Numbers = 8;
            return this;
        }
        // Keys are taken in the map's iteration order and each later key gets the next slot
        // whatever its value, so slots match real times only for ascending keys one quarter hour
        // apart.
        Integer[] minutes = new Integer[dataMap.keySet().size()];
        dataMap.keySet().toArray(minutes);
        labels = new String[minutes.length];
        points.clear();

        // The first key's quarter sets its slot: up to :15 gives 1, up to :30 gives 2, up to :45
        // gives 3, later gives 0, the top of the next hour as in getHourString, so every fourth
        // slot falls on a whole hour.
        if (minutes[0] % 60 <= 15) {
            offset = 1;
        } else if (minutes[0] % 60 <= 30) {
            offset = 2;
        } else if (minutes[0] % 60 <= 45) {
            offset = 3;
        } else if (minutes[0] % 60 <= 60) {
            offset = 0;
        }

        for (int i = 0; i < minutes.length; i++) {
            TrendPoint pointEntity = new TrendPoint();
            pointEntity.setOffset(offset);
            pointEntity.setMinute(minutes[i]);
            // A non-numeric value makes Float.parseFloat throw, ending the loop with the points
            // added so far kept.
            pointEntity.setTemperature(Float.parseFloat(dataMap.get(minutes[i])));
            pointEntity.setHourString(getHourString(minutes[i]));
            pointEntity.setLabel(minutes[i] / 60 + ":00");
            pointEntity.setHourIndex(getHourIndex(minutes[i]));
            points.add(pointEntity);
            labels[i] = minutes[i] / 60 + ":00";
            offset++;

        }
        // Undoing the final increment leaves the last slot: first key 8:10 with 10 points gives
        // slots 1 to 10, so offset 10 and 16 slots; offset 16 stays 16; a lone point at slot 0
        // falls back to 8.
        offset = offset - 1;
        if (offset == 0) {
            X_Point_Numbers = 8;
        } else {
            X_Point_Numbers = (offset / 8) * 8 + ((offset % 8 != 0) ? 8 : 0);
        }
        for (TrendPoint pointEntity : points) {
            Logger.log(TAG,"points:" + pointEntity.toString());
        }
        return this;
    }

    /**
     * Only stores the unit, which takes effect on the view's next draw.
     */
    public TrendChartView setTempUnit(int unit) {
        tempUnit = unit;
        return this;
    }
}
