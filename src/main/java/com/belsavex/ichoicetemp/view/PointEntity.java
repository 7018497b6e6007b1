/*
 * Holds one plotted sample: setDataSets fills it through its setters, and TrendChartView reads
 * the slot, temperature, hour and bubble text back while drawing.
 */
package com.belsavex.ichoicetemp.view;

/**
 * 曲线上的时温点
 */
class PointEntity {
    /**
     * A slot number; its pixel x is rectF.left + index·unitDistanceX.
     */
    private int index;//x轴位置
    private int timeSeries;//时间(分钟)
    private float temp;//温度
    private String timeString;//时温时间
    private String timeLabel;
    /**
     * The hour after rounding up from minute 46; only the first point's value is read, as the
     * start of the hour labels.
     */
    private int hourIndex;

    public PointEntity setTimeSeries(int timeSeries) {
        this.timeSeries = timeSeries;
        return this;
    }

    public PointEntity setTemp(float temp) {
        this.temp = temp;
        return this;
    }

    public PointEntity setIndex(int index) {
        this.index = index;
        return this;
    }

    public PointEntity setTimeLabel(String timeLabel) {
        this.timeLabel = timeLabel;
        return this;
    }

    public PointEntity setTimeString(String timeString) {
        this.timeString = timeString;
        return this;
    }

    public PointEntity setHourIndex(int hourIndex) {
        this.hourIndex = hourIndex;
        return this;
    }

    public float getTemp() {
        return temp;
    }

    public int getIndex() {
        return index;
    }

    public int getHourIndex() {
        return hourIndex;
    }

    public String getTimeString() {
        return timeString;
    }

    /**
     * Leaves out timeLabel and hourIndex; it is only used for logging in setDataSets.
     */
    @Override
    public String
    toString() {
        return "PointEntity{" +
                "index=" + index +
                ", timeSeries=" + timeSeries +
                ", temp=" + temp +
                ", timeString='" + timeString + '\'' +
                '}';
    }
}
