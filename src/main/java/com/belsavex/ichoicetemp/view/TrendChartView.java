/*
 * Draws a temperature-over-time chart as a custom view. setDataSets turns a map from minute to
 * temperature string into PointEntity slots and works out how many x slots the chart needs.
 * onMeasure sizes the view from those slot counts. onDraw builds the plot rectangle, then draws
 * the baseline, ticks, grid, hour labels, the connecting line, coloured points and, while a finger
 * is down, a value bubble. Temperatures are always held in Celsius: setTempUnit changes only how
 * they are placed and printed. setDataSets must run before layout, because the measured width
 * depends on X_Point_Numbers.
 */
package com.belsavex.ichoicetemp.view;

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

import com.belsavex.util.BitmapLoader;
import com.belsavex.util.DensityUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.TemperatureConverter;
import com.belsavex.hdftemperature.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 时温曲线暂定每四个点标注一次时间
 */
public class TrendChartView extends View {
    private static final String TAG = TrendChartView.class.getSimpleName();
    /**
     * Celsius value that sits on rectF.bottom; with 7 y units of one degree each, the top grid
     * line is 35 + 7 = 42, the value held in Highest_Temp.
     */
    private static final float Lowest_Temp = 35f;
    private static final float Highest_Temp = 42f;
    private Context context;//上下文
    /**
     * 边距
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
     * Stays 0 until setDataSets runs; after that it is always a multiple of 8 and at least 8, and
     * it drives both the measured width and the tick and label loops.
     */
    private int X_Point_Numbers;//x刻度数量
    private static final int pointsNumber = 96;//x默认刻度数量

    /**
     * Fixed at 7 rows; in Celsius that is one degree per row, and in Fahrenheit two degrees per
     * row (95 up to 109).
     */
    private int Y_Point_Numbers;//y刻度数量

    /**
     * These px defaults are overwritten in the constructor by initOffset with dp-scaled values, so
     * changing them here has no visible effect.
     */
    private float unitDistanceX = 42f;//x轴单位距离
    private float unitDistanceY = 30f;//y轴单位距离

    /**
     * Recomputed at the start of every onDraw from the measured size, padding and margins; every
     * draw helper positions itself relative to it.
     */
    private RectF rectF;//表格的矩形区域

    private float xLabelOffset = 8f;//x轴标注向下偏移值

    /**
     * Drawn centred horizontally over the touched point; floatingBitmapRight is drawn instead at
     * slot 0, starting at the point, so the bubble is not cut off at the left edge.
     */
    private Bitmap floatingBitmap;//点的气泡图
    private Bitmap floatingBitmapRight;//点的气泡图

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so the bubble shows only while
     * the finger is on the view.
     */
    private boolean showValues = false;//是否显示气泡
    /**
     * A slot number (x index), not a pixel position; getPointEntity matches it against
     * PointEntity.getIndex.
     */
    private int floatingX;//气泡X轴位置

    private String[] labels;//x轴标签集
    private int tempUnit = 0;//温度单位   0：℃，1：℉
    private List<PointEntity> points = new ArrayList<>();//显示点集
    /**
     * Slot given to the next point in setDataSets: it starts at 0–3 depending on the first
     * sample's quarter hour and rises by one per sample.
     */
    private int offset = 0;//x轴实际点的起点位置

    public TrendChartView(Context context) {
        this(context, null);
        this.context = context;
    }

    public TrendChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public TrendChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be stored before renderPaint and initOffset, because both convert dp
        // and sp values through it.
        this.context = context;
        renderPaint();//初始化画笔
        initOffset();//初始化边距和单位距离
        if (tempUnit == 1) {
            Y_Point_Numbers = 7;//y轴刻度数量
        } else {
            Y_Point_Numbers = 7;//y轴刻度数量
        }

        // Both bubble images are loaded once here and reused on every draw.
        floatingBitmap = BitmapLoader.loadResource(context, R.drawable.ic_floating);
        floatingBitmapRight = BitmapLoader.loadResource(context, R.drawable.ic_floating_right);
    }

    /**
     * 绘制坐标轴
     *
     * @param canvas
     */
    private void drawAxis(Canvas canvas) {
        // Only the horizontal baseline is drawn; there is no vertical axis line.
        canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.bottom, axisPaint);
    }

    /**
     * 绘制刻度线
     *
     * @param canvas
     */
    private void drawScaleLine(Canvas canvas) {
        //X轴
        float xPoint[] = new float[X_Point_Numbers * 4];
        // drawLines reads four floats per segment (x0, y0, x1, y1). For example, i = 5 is segment
        // 1's y0, which is rectF.bottom. Each segment is a 20 px tick rising from slot i/4.
        for (int i = 0; i < X_Point_Numbers * 4; i++) {
            if (i % 4 == 0) {
                xPoint[i] = (rectF.left + (i / 4) * unitDistanceX);
            } else if (i % 4 == 1) {
                xPoint[i] = (rectF.bottom);
            } else if (i % 4 == 2) {
                xPoint[i] = (rectF.left + (i / 4) * unitDistanceX);
            } else if (i % 4 == 3) {
                xPoint[i] = (rectF.bottom - 20);
            }
        }
        canvas.drawLines(xPoint, scalePaint);
    }

    /**
     * 绘制网格
     *
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {
        //网格
        //X轴
        for (int i = 1; i <= X_Point_Numbers; i++) {
            if (i % 4 == 0) {
                // Every fourth slot from 4 up to X_Point_Numbers gets a 20 px mark. Together with
                // drawScaleLine, this covers the right end at slot X_Point_Numbers, which the tick
                // loop stops short of.
                canvas.drawLine(rectF.left + i * unitDistanceX, rectF.bottom, rectF.left + i * unitDistanceX, rectF.bottom - 20, gridPaint);
            }

        }
        //y轴
        for (int i = 1; i <= Y_Point_Numbers; i++) {
            // Horizontal lines at rows 1 to 7; row 0 is the baseline drawn by drawAxis.
            canvas.drawLine(rectF.left, rectF.bottom - i * unitDistanceY, rectF.right, rectF.bottom - i * unitDistanceY, gridPaint);
        }
    }

    /**
     * 绘制关键点
     *
     * @param canvas
     */
    private void drawPoints(Canvas canvas) {
        for (int i = 0; i < points.size(); i++) {
            if (tempUnit == 0) {
                // The colour band is picked by comparing Celsius against 37.5, 38 and 39. The
                // first band whose limit the value is below wins, so exactly 37.5 falls into the
                // second band.
                if (points.get(i).getTemp() < 37.5f) {
                    pointPaint.setColor(Color.parseColor("#74d34a"));
                } else if (points.get(i).getTemp() < 38.0f) {
                    pointPaint.setColor(Color.parseColor("#ffe000"));
                } else if (points.get(i).getTemp() < 39.0f) {
                    pointPaint.setColor(Color.parseColor("#ff8000"));
                } else {
                    pointPaint.setColor(Color.parseColor("#ff2000"));
                }
                // Example: index 2 and 37.0 °C give x = left + 2·unitDistanceX and y = bottom −
                // 2·unitDistanceY. The radius is a fixed 10 px, not dp.
                canvas.drawCircle(rectF.left + points.get(i).getIndex() * unitDistanceX, rectF.bottom - (points.get(i).getTemp() - Lowest_Temp) * unitDistanceY, 10f, pointPaint);
            } else {
                // The Fahrenheit limits 99.5, 100.4 and 102.2 equal 37.5, 38 and 39 under F =
                // C×9/5+32, so a point's colour does not change with the unit.
                if (TemperatureConverter.celsiusToFahrenheit(points.get(i).getTemp()) < 99.5) {
                    pointPaint.setColor(Color.parseColor("#74d34a"));
                } else if (TemperatureConverter.celsiusToFahrenheit(points.get(i).getTemp()) < 100.4) {
                    pointPaint.setColor(Color.parseColor("#ffe000"));
                } else if (TemperatureConverter.celsiusToFahrenheit(points.get(i).getTemp()) < 102.2) {
                    pointPaint.setColor(Color.parseColor("#ff8000"));
                } else {
                    pointPaint.setColor(Color.parseColor("#ff2000"));
                }
                // Fahrenheit is measured from 95 at half a row per degree. For example, 98.6 sits
                // (98.6 − 95)/2 = 1.8 rows above the baseline.
                canvas.drawCircle(rectF.left + points.get(i).getIndex() * unitDistanceX, rectF.bottom - (TemperatureConverter.celsiusToFahrenheit(points.get(i).getTemp()) - 95) * unitDistanceY / 2f, 10f, pointPaint);
            }
        }
    }

    /**
     * 绘制曲线
     *
     * @param canvas
     */
    private void drawCurves(Canvas canvas) {
        if (tempUnit == 0) {
            Path path = new Path();
            // Needs at least one point; onDraw returns before calling this when points is empty.
            // The first lineTo goes to the same spot as this moveTo.
            path.moveTo(rectF.left + points.get(0).getIndex() * unitDistanceX, rectF.bottom - (points.get(0).getTemp() - Lowest_Temp) * unitDistanceY);
            int p = 0;
            for (int i = 0; i < points.size(); i++) {
                path.lineTo(rectF.left + points.get(i).getIndex() * unitDistanceX, rectF.bottom - (points.get(i).getTemp() - Lowest_Temp) * unitDistanceY);
                p++;
                // After every second lineTo, the path so far is stroked and a new contour is
                // started at the current point; the final drawPath strokes whatever follows.
                if (p % 2 == 0) {
                    canvas.drawPath(path, pathPaint);
                    path.moveTo(rectF.left + points.get(i).getIndex() * unitDistanceX, rectF.bottom - (points.get(i).getTemp() - Lowest_Temp) * unitDistanceY);
                }
            }
            canvas.drawPath(path, pathPaint);
        } else {
            Path path = new Path();
            path.moveTo(rectF.left + points.get(0).getIndex() * unitDistanceX, rectF.bottom - (TemperatureConverter.celsiusToFahrenheit(points.get(0).getTemp()) - 95) * unitDistanceY / 2);
            int p = 0;
            for (int i = 0; i < points.size(); i++) {
                path.lineTo(rectF.left + points.get(i).getIndex() * unitDistanceX, rectF.bottom - (TemperatureConverter.celsiusToFahrenheit(points.get(i).getTemp()) - 95) * unitDistanceY / 2);
                p++;
                if (p % 2 == 0) {
                    canvas.drawPath(path, pathPaint);
                    path.moveTo(rectF.left + points.get(i).getIndex() * unitDistanceX, rectF.bottom - (TemperatureConverter.celsiusToFahrenheit(points.get(i).getTemp()) - 95) * unitDistanceY / 2);
                }
            }
            canvas.drawPath(path, pathPaint);
        }
    }

    /**
     * 绘制标签值
     *
     * @param canvas
     */
    private void drawLabels(Canvas canvas) {
        // The baseline below centres each label's text box vertically at xLabelOffset under the
        // axis: it shifts down by half the text height and by −top, because top is negative.
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // renderPaint sets RIGHT alignment; switching to LEFT makes each hour label start at its
        // tick rather than end there.
        labelPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < X_Point_Numbers; i++) {
            //每四个刻度标注一次整点
            if (i % 4 == 0) {
                // Labels count hours up from the first point's hourIndex and wrap at 24. For
                // example, with hourIndex 23, slot 8 is labelled (23 + 2) % 24 = "1:00".
                canvas.drawText((points.get(0).getHourIndex() + i / 4) % 24 + ":00", rectF.left + i * unitDistanceX, rectF.bottom + xLabelOffset - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top, labelPaint);
            }

        }
    }

    /**
     * 绘制气泡图
     *
     * @param canvas
     */
    private void drawValues(Canvas canvas) {
        // Runs on every onDraw, even when the bubble is hidden, so a touch between slots or past
        // the data just logs and skips the bubble.
        if (getPointEntity(floatingX) == null) {
            Logger.log("当前触摸范围无数据点");
            return;
        }
        if (showValues) {
            // Slot 0 lies on rectF.left, so a centred bubble would spill past the left edge. The
            // right-pointing image is drawn starting at the point instead.
            if (floatingX == 0) {
                if (tempUnit == 0) {
                    String text = getPointEntity(floatingX).getTimeString() + "|" + String.format(Locale.ENGLISH, "%.2f", getPointEntity(floatingX).getTemp());
                    canvas.drawBitmap(floatingBitmapRight,
                            rectF.left + floatingX * unitDistanceX,
                            rectF.bottom - (getPointEntity(floatingX).getTemp() - Lowest_Temp) * unitDistanceY - floatingBitmap.getHeight(),
                            null);
                    // tempValuePaint is centre-aligned, so adding half the bubble width centres
                    // the text inside the shifted bubble. The baseline sits 2/5 of the bubble
                    // height above the point.
                    canvas.drawText(text,
                            rectF.left + floatingX * unitDistanceX + floatingBitmapRight.getWidth() / 2,
                            rectF.bottom - (getPointEntity(floatingX).getTemp() - Lowest_Temp) * unitDistanceY - floatingBitmap.getHeight() * 2 / 5,
                            tempValuePaint);
                } else {
                    String text = getPointEntity(floatingX).getTimeString() + "|" + String.format(Locale.ENGLISH, "%.2f", TemperatureConverter.celsiusToFahrenheit(getPointEntity(floatingX).getTemp()));
                    canvas.drawBitmap(floatingBitmapRight,
                            rectF.left + floatingX * unitDistanceX,
                            rectF.bottom - (TemperatureConverter.celsiusToFahrenheit(getPointEntity(floatingX).getTemp()) - 95) * unitDistanceY / 2 - floatingBitmap.getHeight(),
                            null);
                    canvas.drawText(text,
                            rectF.left + floatingX * unitDistanceX + floatingBitmapRight.getWidth() / 2,
                            rectF.bottom - (TemperatureConverter.celsiusToFahrenheit(getPointEntity(floatingX).getTemp()) - 95) * unitDistanceY / 2 - floatingBitmap.getHeight() * 2 / 5,
                            tempValuePaint);
                }
            } else {
                if (tempUnit == 0) {
                    String text = getPointEntity(floatingX).getTimeString() + "|" + String.format(Locale.ENGLISH, "%.2f", getPointEntity(floatingX).getTemp());
                    // Elsewhere the bubble is centred on the point and its bottom edge rests on
                    // the point's y.
                    canvas.drawBitmap(floatingBitmap,
                            rectF.left + floatingX * unitDistanceX - floatingBitmap.getWidth() / 2,
                            rectF.bottom - (getPointEntity(floatingX).getTemp() - Lowest_Temp) * unitDistanceY - floatingBitmap.getHeight(),
                            null);
                    canvas.drawText(text,
                            rectF.left + floatingX * unitDistanceX,
                            rectF.bottom - (getPointEntity(floatingX).getTemp() - Lowest_Temp) * unitDistanceY - floatingBitmap.getHeight() * 2 / 5,
                            tempValuePaint);
                } else {
                    String text = getPointEntity(floatingX).getTimeString() + "|" + String.format(Locale.ENGLISH, "%.2f", TemperatureConverter.celsiusToFahrenheit(getPointEntity(floatingX).getTemp()));
                    canvas.drawBitmap(floatingBitmap,
                            rectF.left + floatingX * unitDistanceX - floatingBitmap.getWidth() / 2,
                            rectF.bottom - (TemperatureConverter.celsiusToFahrenheit(getPointEntity(floatingX).getTemp()) - 95) * unitDistanceY / 2 - floatingBitmap.getHeight(),
                            null);
                    canvas.drawText(text,
                            rectF.left + floatingX * unitDistanceX,
                            rectF.bottom - (TemperatureConverter.celsiusToFahrenheit(getPointEntity(floatingX).getTemp()) - 95) * unitDistanceY / 2 - floatingBitmap.getHeight() * 2 / 5,
                            tempValuePaint);
                }

            }
        }

    }

    /**
     * 根据x轴位置读取温度点
     *
     * @param x
     */
    private PointEntity getPointEntity(int x) {
        PointEntity entity = null;
        for (PointEntity point : points) {
            // Scans the whole list without breaking, so if several points share an index the last
            // one wins. It returns null when no point has that slot.
            entity = point.getIndex() == x ? point : entity;
        }
        return entity;
    }

    /**
     * 根据触摸位置计算最近的x轴刻度并重绘
     *
     * @param pX
     * @param pY
     */
    private void getClosestPoint(float pX, float pY) {
        // Converts the touch x, measured from the plot's left edge, to the nearest slot by
        // rounding. For example, with unitDistanceX at 42 px and no padding, x = 100 gives
        // round(2.38) = 2. The pY argument is not used, so only the horizontal position matters.
        this.floatingX = Math.round((pX - getPaddingLeft() - marginLeft) / unitDistanceX);
        invalidate();
    }

    /**
     * 分钟转小时
     */
    private int getHourIndex(int minute) {
        int hour = 0;
        // Minutes 0–45 past the hour stay in that hour; 46–59 count as the next hour. For example,
        // 530 (8:50) gives 9 and 485 (8:05) gives 8. This matches the rounding in getHourString.
        if (minute % 60 <= 15) {
            hour = minute / 60;
        } else if (minute % 60 <= 30) {
            hour = minute / 60;
        } else if (minute % 60 <= 45) {
            hour = minute / 60;
        } else if (minute % 60 <= 60) {
            hour = minute / 60 + 1;
        }
        return hour;
    }

    /**
     * 分钟转小时
     *
     * @param minute
     * @return
     */
    private String getHourString(int minute) {
        String hour = "";
        // Rounds up to the next quarter-hour mark. For example, 485 (8:05) gives "8:15" and 530
        // (8:50) gives "9:00". Minute 0 maps to ":15", because the first test uses <=.
        if (minute % 60 <= 15) {
            hour = minute / 60 + ":15";
        } else if (minute % 60 <= 30) {
            hour = minute / 60 + ":30";
        } else if (minute % 60 <= 45) {
            hour = minute / 60 + ":45";
        } else if (minute % 60 <= 60) {
            hour = (minute / 60 + 1) + ":00";
        }
        return hour;
    }

    /**
     * 初始化边距和单位距离
     */
    private void initOffset() {
        // A left margin of 0 dp means rectF.left equals the left padding, which getClosestPoint
        // subtracts along with marginLeft.
        marginLeft = DensityUtil.dp2px(context, 0);
        marginTop = DensityUtil.dp2px(context, 20);
        marginRight = DensityUtil.dp2px(context, 20);
        marginBottom = DensityUtil.dp2px(context, 20);
        unitDistanceX = DensityUtil.dp2px(context, 42);//x轴单位距离
        unitDistanceY = DensityUtil.dp2px(context, 30);//y轴单位距离
        xLabelOffset = DensityUtil.dp2px(context, 8);
    }

    private void initRect() {
        // Uses getMeasuredWidth/Height, so it only gives a valid rectangle after onMeasure has
        // run.
        rectF = new RectF(getPaddingLeft() + marginLeft, getPaddingTop() + marginTop,
                getMeasuredWidth() - getPaddingRight() - marginRight,
                getMeasuredHeight() - getPaddingBottom() - marginBottom);
    }

    private void renderPaint() {
        //坐标系
        axisPaint.setColor(Color.parseColor("#8a8a8a"));
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(DensityUtil.dp2px(context, 1));
        //网格
        gridPaint.setColor(Color.parseColor("#8a8a8a"));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setAntiAlias(true);
        //标签名称
        labelPaint.setTextSize(DensityUtil.sp2px(context, 12));
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        //曲线
        pathPaint.setColor(Color.parseColor("#8ceaff"));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(DensityUtil.dp2px(context, 1));
        //刻度线
        scalePaint.setColor(Color.parseColor("#8a8a8a"));
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeWidth(DensityUtil.dp2px(context, 1));
        //关键点
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(DensityUtil.dp2px(context, 1));
        //值
        tempValuePaint.setTextSize(DensityUtil.sp2px(context, 12));
        tempValuePaint.setColor(Color.BLACK);
        // Centre alignment lets drawValues pass the bubble's horizontal centre as the text x.
        tempValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle is rebuilt on each draw, so a changed padding or measured size is picked
        // up without any extra call.
        initRect();
        drawAxis(canvas);
        drawScaleLine(canvas);
        drawGrid(canvas);
        // Axis, ticks and grid are still drawn with no data. Labels, line, points and bubble all
        // read points.get(0) or look up points, so they are skipped when the list is empty.
        if (points.size() == 0) {
            return;
        }
        drawLabels(canvas);
        drawCurves(canvas);
        drawPoints(canvas);
        drawValues(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size always comes from slot and row counts. For
        // example, 8 slots of 42 dp plus a 20 dp right margin is 356 dp wide, before padding.
        int w = (int) Math.ceil(marginLeft + marginRight + getPaddingLeft() + getPaddingRight() + unitDistanceX * X_Point_Numbers);
        int h = (int) Math.ceil(marginTop + marginBottom + getPaddingTop() + getPaddingBottom() + unitDistanceY * Y_Point_Numbers);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showValues = true;
                getClosestPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                showValues = false;
                getClosestPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                getClosestPoint(event.getX(), event.getY());
                break;
        }
        // Returning true for every action keeps this view receiving the MOVE and UP events of a
        // gesture it started.
        return true;
    }

    /**
     * 设置时温点数据集
     */
    public TrendChartView setDataSets(Map<Integer, String> dataSets) {
        // With no data, 8 empty slots are reserved so the axis and grid still get a width; points
        // stays as it was.
        if (dataSets == null || dataSets.size() == 0) {
            Logger.log("没有数据集！");
            X_Point_Numbers = 8;
        } else {
            // Keys are used in the map's iteration order, and each one takes the next slot
            // whatever the real time gap. The map must therefore iterate in time order, as a
            // LinkedHashMap filled chronologically does.
            Integer[] indexes = new Integer[dataSets.keySet().size()];//温度数据时刻key
            dataSets.keySet().toArray(indexes);
            points.clear();
            labels = new String[indexes.length];
            // The first slot follows the quarter of the first sample. For example, 485 (8:05) has
            // remainder 5, giving offset 1, so slot 0 is left for the whole hour labelled by
            // drawLabels.
            if (indexes[0] % 60 <= 15) {//在xx:15前，即该点“上面”
                offset = 1;
            } else if (indexes[0] % 60 <= 30) {//在xx:30前，即该点“上面”
                offset = 2;
            } else if (indexes[0] % 60 <= 45) {//在xx:45前，即该点“上面”
                offset = 3;
            } else if (indexes[0] % 60 <= 60) {//在xx:00后，即该点“下面”
                offset = 0;
            }
            //从可用数据集中获取x值，实际相应的点需要偏移
            for (int i = 0; i < indexes.length; i++) {
                PointEntity entity = new PointEntity();
                entity.setIndex(offset);
                entity.setTimeSeries(indexes[i]);
                // Each value must parse as a float, or this throws; values are stored as Celsius,
                // and no range check is made here.
                entity.setTemp(Float.parseFloat(dataSets.get(indexes[i])));
                entity.setTimeString(getHourString(indexes[i]));
                entity.setTimeLabel(indexes[i] / 60 + ":00");
                entity.setHourIndex(getHourIndex(indexes[i]));
                // The list was cleared above, so calling this again replaces what is plotted.
                points.add(entity);
                labels[i] = indexes[i] / 60 + ":00";
                offset++;//下一个点偏移
            }
            //补全X刻度
            offset--;
            if (offset == 0) {
                X_Point_Numbers = 8;
            } else {
                // Rounds the last slot up to a multiple of 8. For example, 3 gives 0·8 + 8 = 8, 8
                // stays 8, and 9 gives 8 + 8 = 16.
                X_Point_Numbers = offset / 8 * 8 + ((offset % 8 == 0) ? 0 : 8);
            }
            for (PointEntity point : points) {
                Logger.log(TAG, "points:" + point.toString());
            }
        }
        return this;
    }

    /**
     * 设置表格温度单位   0：℃，1：℉
     */
    public TrendChartView setTempUnit(int tempUnit) {
        // Nothing is redrawn here; the new unit shows on the next onDraw, so callers set it before
        // the view draws or invalidate it afterwards.
        this.tempUnit = tempUnit;
        return this;
    }
}
