/*
 * Shows a month calendar that marks days with temperature records, and below it a list of reading
 * groups for the selected day. setupViews wires the views, shows the month at monthOffset and
 * starts loads for today's month and day; onHiddenChanged repeats those loads when the fragment is
 * shown again. Loads go through ThreadUtil as MonthDataTask and DayDataTask objects that hold this
 * fragment. The private helpers turn records into calendar marks, and into rows carrying max, min
 * and a quarter-hour time range in the user's unit. Tapping a row opens a CurveFragment.
 */
package com.belsavex.hdftemperature.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.activity.MainActivity;
import com.belsavex.hdftemperature.adapter.RecordAdapter;
import com.belsavex.hdftemperature.application.HdfApplication;
import com.belsavex.hdftemperature.dao.HistoryDao;
import com.belsavex.hdftemperature.dao.SettingDao;
import com.belsavex.hdftemperature.entity.HistoryListItem;
import com.belsavex.hdftemperature.entity.TemperatureRecord;
import com.belsavex.hdftemperature.entity.UserSettings;
import com.belsavex.hdftemperature.listener.TemperatureListener;
import com.belsavex.hdftemperature.view.HistoryMapper;
import com.belsavex.util.DateUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.NumberUtil;
import com.belsavex.util.TemperatureConverter;
import com.belsavex.util.ThreadUtil;
import com.disegnator.robotocalendar.RobotoCalendarView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, TemperatureListener {

    final static String TAG = HistoryFragment.class.getSimpleName();

    @ViewInject(R.id.actionbar_title)
    private TextView titleView;

    @ViewInject(R.id.robotoView)
    RobotoCalendarView calendarView;

    @ViewInject(R.id.history_list_view)
    private ListView historyList;

    @ViewInject(R.id.empty)
    private TextView emptyView;

    /**
     * Holds the current user's settings. buildHistoryItems reads the temperature unit from it, so
     * it must be loaded before any rows are built.
     */
    private UserSettings settings;

    /**
     * Number of months away from the current month for the calendar shown: 0 is this month and -1
     * the month before. showMonth applies it.
     */
    int monthOffset;

    private RecordAdapter adapter;

    List records;
    /**
     * The selected day as yyyy-MM-dd. Its first seven characters give the yyyy-MM month key used
     * for loading.
     */
    String currentDate;
    String pendingDate;

    /**
     * The month currently shown. showMonth sets it, and onHiddenChanged compares it with
     * currentDate.
     */
    private Calendar calendar;

    private HistoryDao recordStore = new HistoryDao();
    private Map dailyRecords = new LinkedHashMap();

    Handler handler = new HistoryHandler(this);

    private RobotoCalendarView.RobotoCalendarListener calendarListener = new RecordCalendarListener(this);

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    @OnClick(R.id.actionbar_previous)
    public void onClick(View v) {
        // Here the previous button toggles the menu through the listener, instead of navigating
        // back as the doctor pages do.
        switch (v.getId()) {
            case R.id.actionbar_previous:
                listener.toggleMenu();
                break;
        }
    }

    @Override
    public void onSettingsChanged(int changeType) {
        // Reloads settings whatever changeType is. Rows already in the adapter keep their old unit
        // until the day is rebuilt.
        HistoryFragment.this.settings = new SettingDao().load(HdfApplication.getInstance().getCurrentUser().getId());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, reloads the shown month. It reloads the day list only when the
        // yyyy-MM prefix of currentDate matches that month.
        if (!hidden) {
            loadMonthData(DateUtil.format(calendar.getTime(), "yyyy-MM-dd").substring(0, 7));
            if (currentDate.substring(0, 7).equals(DateUtil.format(calendar.getTime(), "yyyy-MM-dd").substring(0, 7))) {
                loadDayData(currentDate);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Passes the tapped row's item and currentDate to a new CurveFragment, then asks the
        // listener to show it.
        CurveFragment fragment = new CurveFragment();
        Bundle data = new Bundle();
        data.putParcelable("HistoryItem", adapter.getHistoryItem(position));
        data.putString("RecordDate", currentDate);
        fragment.setArguments(data);
        listener.showFragment(fragment);
    }

    /**
     * Readings, counts and the done flag are ignored; of the TemperatureListener callbacks, only
     * onSettingsChanged acts.
     */
    @Override
    public void onValueReceived(float value) {

    }

    @Override
    public void onCountReceived(int count) {

    }

    @Override
    public void onFlagChanged(boolean isDone) {

    }

    /**
     * Order matters: the adapter must exist before showMonth clears it. After that, context is
     * cast to MainActivity, so any other host throws ClassCastException.
     */
    @Override
    protected void setupViews() {
        titleView.setText("体温记录");
        calendarView.setRobotoCalendarListener(calendarListener);

        adapter = new RecordAdapter(context);
        historyList.setAdapter(adapter);
        historyList.setEmptyView(emptyView);
        historyList.setOnItemClickListener(this);

        showMonth();

        ((MainActivity) context).addTemperatureListener(this);

        settings = new SettingDao().load(HdfApplication.getInstance().getCurrentUser().getId());

        currentDate = DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd");

        loadMonthData(currentDate.substring(0, 7));
        loadDayData(currentDate);
    }

    /**
     * Builds the month as now plus monthOffset months and initialises the calendar with it. It
     * marks today only for offset 0, then clears the list before loading that month's records.
     */
    final void showMonth() {
        Calendar temp = Calendar.getInstance(Locale.getDefault());
        temp.add(Calendar.MONTH, monthOffset);

        calendar = temp;

        calendarView.initializeCalendar(temp);

        if (monthOffset == 0) {
            calendarView.markDayAsCurrentDay(temp.getTime());
        }

        adapter.clear();
        loadMonthData(DateUtil.format(temp.getTime(), "yyyy-MM-dd").substring(0, 7));
    }

    private void loadMonthData(final String month) {
        ThreadUtil.execute(new MonthDataTask(this, month));
    }

    private void markRecordedDays(List records) {
        Logger.debug("records.size=" + records.size());
        for (Object o : records) {
            TemperatureRecord record = (TemperatureRecord) o;
            Map data = new HistoryMapper().map(record);
            // Records whose mapped readings are null or empty leave their day unmarked.
            if (data == null || data.keySet().size() == 0) {
                continue;
            }
            Date date = DateUtil.parse(record.getDate(), "yyyy-MM-dd");
            Logger.debug(TAG, DateUtil.format(date, "yyyy-MM-dd"));
            calendarView.markDayWithStyle(date);
        }
    }

    private void loadDayData(String date) {
        ThreadUtil.execute(new DayDataTask(this, date));
    }

    /**
     * Each outer key maps to an inner map of minute-of-day keys to temperature strings, and empty
     * groups are skipped. When data is null or empty, it clears the adapter and returns null;
     * otherwise it returns a list in the map's iteration order.
     */
    private List buildHistoryItems(Map data) {

        List items = null;

        Logger.debug(TAG, " 记录：" + data);

        if (data == null || data.size() == 0) {
            Logger.debug(TAG,"无连续数据记录！");
            adapter.clear();
        } else {
            items = new ArrayList();
            for (Object hour : data.keySet()) {
                if (((Map) data.get(hour)).keySet().size() == 0) {
                    continue;
                }
                HistoryListItem item = new HistoryListItem();
                item.setReadings((Map) data.get(hour));
                // Unit 1 shows the stored values as Celsius. Any other unit converts them to
                // Fahrenheit first, so stored readings are taken as Celsius.
                if (settings.getTemperatureUnit() == 1) {
                    item.setMaxTemperature(NumberUtil.format(maxValue((Map) data.get(hour))) + "℃");
                    item.setMinTemperature(NumberUtil.format(minValue((Map) data.get(hour))) + "℃");
                } else {
                    item.setMaxTemperature(NumberUtil.format(TemperatureConverter.celsiusToFahrenheit(maxValue((Map) data.get(hour)))) + "℉");
                    item.setMinTemperature(NumberUtil.format(TemperatureConverter.celsiusToFahrenheit(minValue((Map) data.get(hour)))) + "℉");
                }
                item.setTimeRange(formatTimeRange((Map) data.get(hour)));
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Starts from 0, so a group whose readings are all negative reports 0. Each value goes through
     * Float.parseFloat, and a non-numeric string throws NumberFormatException. For readings 37.2
     * and 38.1 it returns 38.1.
     */
    private float maxValue(Map data) {

        float maxValue = 0.0f;

        for (Object time : data.keySet()) {
            float currentValue = Float.parseFloat((String) data.get(time));
            maxValue = currentValue > maxValue ? currentValue : maxValue;
        }

        return maxValue;
    }

    /**
     * Starts from Float.MAX_VALUE, which an empty map would return; buildHistoryItems skips empty
     * groups before calling this.
     */
    private float minValue(Map data) {
        float minValue = Float.MAX_VALUE;

        for (Object time : data.keySet()) {
            float currentValue = Float.parseFloat((String) data.get(time));
            minValue = currentValue < minValue ? currentValue : minValue;
        }

        return minValue;
    }

    private void updateAdapter(List items) {
        adapter.clear();
        adapter.setData(items);
    }

    // Keys are minutes of the day; the range is rounded to quarter hours.
    private String formatTimeRange(Map data) {
        // Non-Integer keys throw ArrayStoreException here, and an empty map fails on keySet[0].
        // The first and last keys in iteration order bound the range.
        Integer[] keySet = new Integer[data.keySet().size()];
        data.keySet().toArray(keySet);

        String timeRange = "";
        String start = "";
        String end = "";
        // A single reading gets the quarter that contains it, and an exact quarter mark falls into
        // the earlier quarter. Minute 545 gives 545/60 = 9 and 545%60 = 5, so 9:00--9:15; minute
        // 555 also gives 9:00--9:15.
        if (keySet.length == 1) {
            if (keySet[0].intValue() % 60 <= 15) {
                start = keySet[0].intValue() / 60 + ":" + "00";
                end = keySet[0].intValue() / 60 + ":" + "15";
            } else if (keySet[0].intValue() % 60 <= 30) {
                start = keySet[0].intValue() / 60 + ":" + "15";
                end = keySet[0].intValue() / 60 + ":" + "30";
            } else if (keySet[0].intValue() % 60 <= 45) {
                start = keySet[0].intValue() / 60 + ":" + "30";
                end = keySet[0].intValue() / 60 + ":" + "45";
            } else if (keySet[0].intValue() % 60 <= 60) {
                start = keySet[0].intValue() / 60 + ":" + "45";
                end = keySet[0].intValue() / 60 + 1 + ":" + "00";
            }
            timeRange = start + "--" + end;
        } else {
            // With several readings the start rounds down to a quarter, again putting an exact
            // mark such as :15 in the quarter before.
            if (keySet[0].intValue() % 60 <= 15) {
                start = keySet[0].intValue() / 60 + ":" + "00";
            } else if (keySet[0].intValue() % 60 <= 30) {
                start = keySet[0].intValue() / 60 + ":" + "15";
            } else if (keySet[0].intValue() % 60 <= 45) {
                start = keySet[0].intValue() / 60 + ":" + "30";
            } else if (keySet[0].intValue() % 60 <= 60) {
                start = keySet[0].intValue() / 60 + ":" + "45";
            }

            // The end rounds up: a last key of 610 has 610%60 = 10, giving 10:15, so keys 545 and
            // 610 show 9:00--10:15. Minutes past :45 end at the next full hour without wrapping,
            // so 1430 ends at 24:00.
            if (keySet[keySet.length - 1].intValue() % 60 <= 15) {
                end = keySet[keySet.length - 1].intValue() / 60 + ":" + "15";
            } else if (keySet[keySet.length - 1].intValue() % 60 <= 30) {
                end = keySet[keySet.length - 1].intValue() / 60 + ":" + "30";
            } else if (keySet[keySet.length - 1].intValue() % 60 <= 45) {
                end = keySet[keySet.length - 1].intValue() / 60 + ":" + "45";
            } else if (keySet[keySet.length - 1].intValue() % 60 < 60) {
                end = keySet[keySet.length - 1].intValue() / 60 + 1 + ":" + "00";
            }
            timeRange = start + "--" + end;
        }
        return timeRange;
    }
}
