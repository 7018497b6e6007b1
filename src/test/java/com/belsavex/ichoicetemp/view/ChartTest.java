/*
 * Robolectric tests of two rules the charts rely on. TrendDataParser turns a record's series of
 * "key,value;" entries into numbered runs, starting a new run where consecutive keys are more than
 * 15 apart. TrendChartView must drop the points of an earlier data set once setDataSets is given
 * new data.
 */
package com.belsavex.ichoicetemp.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.belsavex.ichoicetemp.entity.MeasurementRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the trend and history screens draw with: runs of quarter-hour samples and the chart's points. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    @Test
    public void hoursApartStartSeparateRuns() {
        MeasurementRecord record = new MeasurementRecord();
        // The first four keys step by 15 (485 to 530); 605 is 75 past 530, so the test expects it
        // to open a second run.
        record.setSeries("485,36.60;500,36.70;515,36.80;530,36.90;605,37.00;");
        Map<Integer, Map<Integer, String>> runs = new TrendDataParser().parse(record);
        assertEquals(2, runs.size());
        // Runs are numbered from 1: run 1 holds the four keys 485 to 530, and run 2 holds 605
        // alone.
        assertEquals(4, runs.get(1).size());
        assertEquals(Collections.singleton(605), runs.get(2).keySet());
    }

    @Test
    public void newDataReplacesThePlottedPoints() {
        TrendChartView chart = new TrendChartView(RuntimeEnvironment.getApplication());
        Map<Integer, String> first = new LinkedHashMap<Integer, String>();
        first.put(485, "36.60");
        first.put(500, "36.70");
        chart.setDataSets(first);
        // The replacement has one point, at the key the first set also used but with another
        // value, so any leftover second point would come only from the old data.
        chart.setDataSets(Collections.singletonMap(485, "37.40"));
        // the second point's slot: the first data set had a point there, the new one has none
        float x = 2 * 42 * chart.getResources().getDisplayMetrics().density;
        // At density 1.0 the touch lands at x = 84, y = 10. It is sent before measure and layout.
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Both measure specs are 0, which is UNSPECIFIED with size 0, so the view chooses its own
        // size. Bitmap.createBitmap then needs that size to be non-zero.
        chart.measure(0, 0);
        chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
        final List<String> texts = new ArrayList<String>();
        // Only this drawText overload is recorded, so text drawn through any other overload is not
        // checked.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getMeasuredWidth(), chart.getMeasuredHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        for (String text : texts) {
            assertFalse(text.contains("|"));
        }
    }
}
