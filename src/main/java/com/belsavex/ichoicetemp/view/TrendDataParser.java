/*
 * Turns one MeasurementRecord's series string into runs of consecutive quarter-hour samples. parse
 * splits "minute,temperature" entries on ';' and keeps those between 35 and 42 inclusive in
 * validTemps. buildSegments then groups the minute keys by hour, and splitHour keeps the last
 * sample of each quarter, starting a new run wherever a quarter is empty. Finally the non-empty
 * runs are renumbered from 1. All maps and counters are instance fields that are filled
 * cumulatively and never cleared, so each parse on the same instance builds on what earlier calls
 * left.
 */
package com.belsavex.ichoicetemp.view;

import com.belsavex.util.Logger;
import com.belsavex.ichoicetemp.entity.MeasurementRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把时温记录解析为分段的时温点集
 */
public class TrendDataParser {
    private static final String TAG = TrendDataParser.class.getSimpleName();//当前类名
    /**
     * −1 marks that no hour has been processed yet, which forces splitHour to open the first
     * segment buffer.
     */
    private int lastHour = -1;
    private Map<Integer, String> validTemps = null;//有效的时温集合
    private Map<Integer, List<Integer>> hourGroups = new LinkedHashMap<>();//每小时的原始key
    private Map<Integer, String> selectedTemps = new LinkedHashMap<>();//选择的点
    private Map<Integer, List<Integer>> hourlyPoints = new LinkedHashMap<>();//每小时的选择点key
    /**
     * Keyed by segmentIndex; buffers can be left empty when a gap opens one that never receives a
     * point, and those are dropped in buildSegments.
     */
    private Map<Integer, Map<Integer, String>> segmentBuffer = new LinkedHashMap<>();//分段存储
    private Map<Integer, Map<Integer, String>> segments = new LinkedHashMap<>();//最终分段
    private boolean ready = false;
    /**
     * No buffer exists for index 0, so the first splitHour call moves this to 1 and creates buffer
     * 1.
     */
    private int segmentIndex = 0;

    /**
     * 把解析到的点进行分组、分段
     */
    private Map<Integer, Map<Integer, String>> buildSegments() {
        // validTemps is only set by parse, so calling this any other way yields null.
        if (validTemps == null) {
            Logger.log(TAG, "没有需要解析的数据");
            return null;
        }
        //--------------------------分段第一步：找到每小时的所有点--------------------------//
        for (Integer key : validTemps.keySet()) {
            // Integer division gives the hour, so minute 485 and minute 499 both land in hour 8.
            // Keys keep the order of the series string, because validTemps is a LinkedHashMap.
            if (hourGroups.get(key / 60) == null) {
                hourGroups.put(key / 60, new ArrayList<Integer>());
                hourGroups.get(key / 60).add(key);
            } else {
                hourGroups.get(key / 60).add(key);
            }
        }
        //--------------------------分段第二步：选择出每小时的四个点--------------------------//
        for (Integer key : hourGroups.keySet()) {
            splitHour(key, hourGroups.get(key));
        }
        //--------------------------分段第三步：把分段加入段集合--------------------------//
        int index = 1;//段落起点
        for (Integer i : segmentBuffer.keySet()) {
            // Empty buffers are skipped and the rest are renumbered without gaps. For example,
            // buffers 1 {…}, 2 {} and 3 {…} become segments 1 and 2.
            if (segmentBuffer.get(i).keySet().size() != 0) {
                segments.put(index++, segmentBuffer.get(i));
            }
        }
        return segments;
    }

    /**
     * 分小时4点
     *
     * @param hour
     * @param indexes
     */
    private void splitHour(int hour, List<Integer> indexes) {
        //至少有一个点
        if (indexes.size() < 1) {
            return;
        }
        if (hourlyPoints.get(hour) == null) {
            hourlyPoints.put(hour, new ArrayList<Integer>());
        }

        List<Integer> group1 = new ArrayList<>();
        List<Integer> group2 = new ArrayList<>();
        List<Integer> group3 = new ArrayList<>();
        List<Integer> group4 = new ArrayList<>();
        for (int i = 0; i < indexes.size(); i++) {
            // The minute within the hour (0–59) picks a quarter: 0–15, 16–30, 31–45, or 46–59. For
            // example, 500 in hour 8 is minute 20, so it goes to group2.
            if (indexes.get(i) - hour * 60 <= 15) {
                group1.add(indexes.get(i));
            } else if (indexes.get(i) - hour * 60 <= 30) {
                group2.add(indexes.get(i));
            } else if (indexes.get(i) - hour * 60 <= 45) {
                group3.add(indexes.get(i));
            } else if (indexes.get(i) - hour * 60 <= 60) {
                group4.add(indexes.get(i));
            }
        }

        // At the start of a new run, a buffer is created unless the current one exists and is
        // still empty; on the first call this means buffer 1.
        if (hour - lastHour != 1 || lastHour == -1) {//与上一小时不连续或是第一个小时，则另起一段
            //当前段的缓存没有创建或已有点就新建
            if (segmentBuffer.get(segmentIndex) == null || segmentBuffer.get(segmentIndex).size() != 0) {
                segmentIndex++;
                segmentBuffer.put(segmentIndex, new LinkedHashMap<Integer, String>());
            }
        }
        lastHour = hour;

        // For example, if 485 and 495 both fall in group1, only 495 is kept. It goes both into
        // selectedTemps and into the current segment.
        if (group1.size() != 0) {//取末位
            selectedTemps.put(group1.get(group1.size() - 1), validTemps.get(group1.get(group1.size() - 1)));
            segmentBuffer.get(segmentIndex).put(group1.get(group1.size() - 1), validTemps.get(group1.get(group1.size() - 1)));
        } else {//没有
            // An empty quarter closes the current segment only if it already holds points. For
            // example, with group1 filled and groups 2–4 empty, one new buffer opens after group1
            // and stays empty.
            if (segmentBuffer.get(segmentIndex).keySet().size() == 0) {//当前段还没有加点，不用分段
            } else {
                segmentIndex++;//当前段已有点，现在不连续了，要进行分段
                segmentBuffer.put(segmentIndex, new LinkedHashMap<Integer, String>());
            }
        }

        if (group2.size() != 0) {//取末位
            selectedTemps.put(group2.get(group2.size() - 1), validTemps.get(group2.get(group2.size() - 1)));
            segmentBuffer.get(segmentIndex).put(group2.get(group2.size() - 1), validTemps.get(group2.get(group2.size() - 1)));
        } else {//没有
            if (segmentBuffer.get(segmentIndex).keySet().size() == 0) {//0就不用分段，因为还没有加点
            } else {
                segmentIndex++;
                segmentBuffer.put(segmentIndex, new LinkedHashMap<Integer, String>());
            }
        }

        if (group3.size() != 0) {//取末位
            selectedTemps.put(group3.get(group3.size() - 1), validTemps.get(group3.get(group3.size() - 1)));
            segmentBuffer.get(segmentIndex).put(group3.get(group3.size() - 1), validTemps.get(group3.get(group3.size() - 1)));
        } else {//没有
            if (segmentBuffer.get(segmentIndex).keySet().size() == 0) {//0就不用分段，因为还没有加点
            } else {
                segmentIndex++;
                segmentBuffer.put(segmentIndex, new LinkedHashMap<Integer, String>());
            }
        }

        if (group4.size() != 0) {//取末位
            selectedTemps.put(group4.get(group4.size() - 1), validTemps.get(group4.get(group4.size() - 1)));
            segmentBuffer.get(segmentIndex).put(group4.get(group4.size() - 1), validTemps.get(group4.get(group4.size() - 1)));
        } else {//没有
            if (segmentBuffer.get(segmentIndex).keySet().size() == 0) {//0就不用分段，因为还没有加点
            } else {
                segmentIndex++;
                segmentBuffer.put(segmentIndex, new LinkedHashMap<Integer, String>());
            }
        }
    }

    /**
     * 解析单条时温记录数据
     *
     * @param record
     */
    public Map<Integer, Map<Integer, String>> parse(MeasurementRecord record) {
        if (record == null) {
            Logger.log(TAG, "记录为空，没有需要解析的数据");
            return null;
        }
        //--------------------------过滤无效点--------------------------//
        Map<Integer, String> temps = new LinkedHashMap<>();//所有点
        String series = record.getSeries();
        // Each entry must hold an integer minute, a comma and a float. A missing comma throws
        // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
        String[] points = series.split(";");
        for (int i = 0; i < points.length; i++) {
            String[] data = points[i].split(",");
            int index = Integer.valueOf(data[0]);
            String temp = data[1];
            //有效温度范围为35-42℃
            if (Float.parseFloat(temp) >= 35 && Float.parseFloat(temp) <= 42) {//获取这个记录的有效温度点
                temps.put(index, temp);
            }
        }
        //集合赋值完毕
        validTemps = temps;
        return buildSegments();
    }
}
