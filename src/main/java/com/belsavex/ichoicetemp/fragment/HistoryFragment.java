/*
 * Shows a month calendar of the current user's temperature records, with a list of measurement
 * periods for the selected day. Database reads run on BackgroundExecutor threads and post their
 * results to the handler. Message 0 marks the days that have data, and message 1 turns a day's
 * parsed periods into list rows. The arrow buttons shift monthOffset and rebuild the calendar,
 * tapping a day reloads the list, and tapping a row opens CurveFragment. recordDate,
 * currentCalendar and unitSettings are shared between these paths.
 */
package com.belsavex.ichoicetemp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.adapter.HistoryListAdapter;
import com.belsavex.ichoicetemp.activity.MainActivity;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.callback.DeviceStateListener;
import com.belsavex.ichoicetemp.dao.RecordDao;
import com.belsavex.ichoicetemp.dao.SettingDao;
import com.belsavex.ichoicetemp.entity.HistoryListItem;
import com.belsavex.ichoicetemp.entity.MeasurementRecord;
import com.belsavex.ichoicetemp.entity.UserSettings;
import com.belsavex.ichoicetemp.view.TrendDataParser;
import com.belsavex.util.BackgroundExecutor;
import com.belsavex.util.DateUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.StringUtils;
import com.belsavex.util.TemperatureConverter;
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

public class HistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener,DeviceStateListener {

    private static final String TAG = HistoryFragment.class.getSimpleName();

    @ViewInject(R.id.actionbar_title)
    private TextView titleView;

    @ViewInject(R.id.robotoView)
    private RobotoCalendarView calendarView;

    @ViewInject(R.id.history_list_view)
    private ListView listView;

    @ViewInject(R.id.empty)
    private TextView emptyView;

    private HistoryListAdapter adapter;

    private List<HistoryListItem> historyItems;

    private Map<Integer, Map<Integer, String>> recordsByDay = new LinkedHashMap<Integer, Map<Integer, String>>();

    private RecordDao recordHelper = new RecordDao();

    /**
     * The handler has two message types. What 0 carries the month's record list from
     * loadMonthRecords, and what 1 carries the period map from loadDayRecords. It runs on the
     * looper it was bound to at construction, so the background threads never touch views
     * directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<MeasurementRecord> records = (List<MeasurementRecord>) msg.obj;
                    // An empty month returns early and leaves the calendar marks as they are.
                    if(records == null || records.size() == 0){
                        Logger.debug(TAG, "\u5f53\u6708\u65e0\u4f53\u6e29\u8bb0\u5f55\uff01");
                        return;
                    }
                    markRecordedDays(records);
                    break;
                    
                case 1:
                	Logger.debug(TAG, "\u67e5\u8be2\u5b8c\u6bd5\u3002\u3002");
                	historyItems = buildHistoryItems((Map<Integer, Map<Integer, String>>) msg.obj);
                	// A null or empty map has already cleared the adapter inside
                	// buildHistoryItems, so returning here leaves an empty list.
                	if(historyItems == null || historyItems.size() == 0){
                		return;
                	}
                	showHistoryItems(historyItems);
            }
        }
    };

    /**
     * Outer keys are period ids, and each inner map holds index-to-temperature strings. Each
     * non-empty period becomes one row with its raw values, its highest and lowest reading and a
     * time range. Unit setting 1 keeps the stored values; any other setting runs them through
     * celsiusToFahrenheit and uses the other suffix. For example, {600:"36.5", 615:"37.2"} gives
     * highest 37.2 and lowest 36.5.
     */
    private List<HistoryListItem> buildHistoryItems(
			Map<Integer, Map<Integer, String>> records) {
    	Logger.debug(TAG, " \u8bb0\u5f55\uff1a"+records);
    	List<HistoryListItem> items = null;
    	if(records==null||records.size()==0) {
    		Logger.debug(TAG, "\u65e0\u8fde\u7eed\u6570\u636e\u8bb0\u5f55\uff01");
    		adapter.clearItems();
    		return items;
    	}
    	items =  new ArrayList<HistoryListItem>();
    	for(int period : records.keySet()) {
    		if(records.get(period).keySet().size()==0) {
    			continue;
    		}
    		HistoryListItem item = new HistoryListItem();
    		item.setTemperatures(records.get(period));
    		// unitSettings is assigned in setupViews before the first day query starts, so it is
    		// set by the time this message is handled.
    		if(unitSettings.getTempUnit()==1) {
    			item.setHighestTemperature(StringUtils.formatTemperature(maxValue(records.get(period)))+"\u2103");
    			item.setLowestTemperature(StringUtils.formatTemperature(minValue(records.get(period)))+"\u2103");
    		}
    		else {
    			item.setHighestTemperature(StringUtils.formatTemperature(TemperatureConverter.celsiusToFahrenheit(maxValue(records.get(period))))+"\u2109");
    			item.setLowestTemperature(StringUtils.formatTemperature(TemperatureConverter.celsiusToFahrenheit(minValue(records.get(period))))+"\u2109");
    		}
    		item.setTimeRange(formatTimeRange(records.get(period)));//设置时间
    		items.add(item);//设置某天(可能是连续多条也可能是一条 )的记录
		}
    	return items;
	}
    
	/**
	 * The month argument has the form yyyy-MM. When there is no current user, no message is sent
	 * and the calendar keeps its marks. Each call uses its own RecordDao on the worker thread.
	 */
	private void loadMonthRecords(final String month) {
    	BackgroundExecutor.execute(new Runnable() {
    		@Override
    		public void run() {
    			if(HdfApplication.getInstance().getCurrentUser()==null) {
    				return;
    			}
    			List<MeasurementRecord> records = new RecordDao().queryByEmailAndMonth(HdfApplication.getInstance().getCurrentUser().getEmail(), month);
    			handler.obtainMessage(0,records).sendToTarget();
    		}
    	});
    }

	private void showHistoryItems(List<HistoryListItem> items) {
		adapter.clearItems();
		adapter.setItems(items);
	}
    
    /**
     * The maximum starts at 0, so the result is never below 0, and an empty map returns 0. A value
     * that is not numeric makes parseFloat throw.
     */
    private float maxValue(Map<Integer, String> values){
        float max = 0;
        for (int index : values.keySet()) {
            max = Float.parseFloat(values.get(index)) > max ? Float.parseFloat(values.get(index)) : max;
        }
        return max;
    }

    // Lowest value in the map
    private float minValue(Map<Integer, String> values){
        // The minimum starts at Float.MAX_VALUE so that the first parsed value always replaces it;
        // an empty map returns Float.MAX_VALUE.
        float min = Float.MAX_VALUE;
        for(int index :values.keySet()){
            min = Float.parseFloat(values.get(index)) < min ? Float.parseFloat(values.get(index)) : min;
        }
        return min;
    }
    
    /**
     * The date argument has the form yyyy-MM-dd. TrendDataParser splits the day's single record
     * into periods. Message 1 is sent even when the map is null, so the list still gets cleared.
     */
    private void loadDayRecords(final String date) {
    	BackgroundExecutor.execute(new Runnable() {
    		@Override
    		public void run() {
    			if(HdfApplication.getInstance().getCurrentUser()==null) {
    				return;
    			}

    			MeasurementRecord record = new RecordDao().queryByEmailAndDate(HdfApplication.getInstance().getCurrentUser().getEmail(), date);
    	        TrendDataParser parser = new TrendDataParser();
    	        Map<Integer, Map<Integer, String>> records = parser.parse(record);
    	        
    			handler.obtainMessage(1,records).sendToTarget();
    		}
    	});
    }

    /**
     * Keys are read as minutes of the day: key/60 gives the hour and key%60 picks a quarter-hour
     * bucket, with 0 and 15 both falling into the first bucket. One key gives its own quarter, for
     * example 605 gives "10:00--10:15". Otherwise the first key in iteration order sets the start
     * and the last key sets the end, for example 605 and 700 give "10:00--11:45". Hours are not
     * zero-padded.
     */
    private String formatTimeRange(Map<Integer, String> records) {
    	String from = "";
		String to = "";
    	Integer[] indexes = new Integer[records.keySet().size()];
    	records.keySet().toArray(indexes);
    	if(indexes.length==1) {
    		
    		if(indexes[0]%60<=15){
    			from = indexes[0]/60+":00";
    			to = indexes[0]/60+":15";
    		}
    		else if(indexes[0]%60<=30){
    			from = indexes[0]/60+":15";
    			to = indexes[0]/60+":30";
    		}
    		else if(indexes[0]%60<=45){
    			from = indexes[0]/60+":30";
    			to = indexes[0]/60+":45";
    		}
    		else if(indexes[0]%60<=60){
    			from = indexes[0]/60+":45";
    			// Java evaluates left to right, so key/60+1 is added as an int before ":00" is
    			// appended. For example, 650 gives "10:45--11:00".
    			to = indexes[0]/60+1+":00";
    		}
        	return from+"--"+to;
    	}
    	
    	if(indexes[0]%60<=15){
			from = indexes[0]/60+":00";
		}
		else if(indexes[0]%60<=30){
			from = indexes[0]/60+":15";
		}
		else if(indexes[0]%60<=45){
			from = indexes[0]/60+":30";
		}
		else if(indexes[0]%60<=60){
			from = indexes[0]/60+":45";
		}
    	if(indexes[indexes.length-1]%60<=15){
			to = indexes[indexes.length-1]/60+":15";
		}
		else if(indexes[indexes.length-1]%60<=30){
			to = indexes[indexes.length-1]/60+":30";
		}
		else if(indexes[indexes.length-1]%60<=45){
			to = indexes[indexes.length-1]/60+":45";
		}
		else if(indexes[indexes.length-1]%60<60){
			to = indexes[indexes.length-1]/60+1+":00";
		}
    	return from+"--"+to;
	}

    /**
     * Only records whose parsed data has at least one period are marked. The day to mark comes
     * from the record's yyyy-MM-dd date string.
     */
    private void markRecordedDays(List<MeasurementRecord> records){
        Logger.debug("records.size="+records.size());
        for (MeasurementRecord record : records) {
            // 解析
            TrendDataParser parser = new TrendDataParser();
            Map<Integer, Map<Integer, String>> recordMapPerDay = parser.parse(record);
            if(recordMapPerDay == null || recordMapPerDay.keySet().size() == 0){
                continue;
            }
            Date date = DateUtil.parse(record.getDate(), "yyyy-MM-dd");
            Logger.debug(TAG, DateUtil.format(date, "yyyy-MM-dd"));
            calendarView.markDayWithStyle(date);
        }
    }

    private String selectedDate;

    /**
     * Holds the last tapped day, or today after setup. onHiddenChanged reuses it, and it is passed
     * on to CurveFragment.
     */
    private String recordDate;
    
    /**
     * The number of months from the current month shown by the calendar: 0 is this month and
     * negative values are earlier months.
     */
    private int monthOffset;

    /**
     * The month currently shown, set only by refreshCalendar and read by onHiddenChanged.
     */
    private Calendar currentCalendar;
    
    /**
     * The user's unit setting, loaded in setupViews and reloaded by onModeChanged. Rows that were
     * already built keep their old unit.
     */
    private UserSettings unitSettings;

    private RobotoCalendarView.RobotoCalendarListener calendarListener = new RobotoCalendarView.RobotoCalendarListener() {
        @Override
        public void onRightButtonClick() {
            monthOffset++;
            refreshCalendar();
        }

        @Override
        public void onDateSelected(Date date) {
            // Selecting a day marks it and reloads only that day's list; the month marks are not
            // queried again.
            selectedDate = DateUtil.format(date, "yyyy-MM-dd");
            calendarView.markDayAsSelectedDay(date);
            recordDate = DateUtil.format(date, "yyyy-MM-dd");
            loadDayRecords(recordDate);
        }

        @Override
        public void onLeftButtonClick() {
            monthOffset--;
            refreshCalendar();
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.Record);
        calendarView.setRobotoCalendarListener(calendarListener);
        // The adapter must exist before refreshCalendar, because that method clears it.
        adapter = new HistoryListAdapter(context);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        refreshCalendar();
        ((MainActivity)context).addListener(this);
        // A current user is required here, while the background loaders simply return when there
        // is none.
        unitSettings = new SettingDao().queryByEmail(HdfApplication.getInstance().getCurrentUser().getEmail());
        recordDate = DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        // substring(0, 7) trims yyyy-MM-dd to the yyyy-MM month key that the month query expects.
        loadMonthRecords(recordDate.substring(0, 7));
        loadDayRecords(recordDate);
    }

    @Override
    public void onTemperatureChanged(float temperature) {
    }

    @Override
    public void onBatteryChanged(int percent) {
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    @Override
    public void onModeChanged(int state) {
        unitSettings = new SettingDao().queryByEmail(HdfApplication.getInstance().getCurrentUser().getEmail());
    }

    @Override
    @OnClick(R.id.actionbar_previous)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_previous:
                navigator.toggleMenu();
            default:
                break;
        }
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
            // When the screen is shown again, the marks for the displayed month are refreshed. The
            // day list is reloaded only when recordDate falls inside that month.
            loadMonthRecords(DateUtil.format(currentCalendar.getTime(), "yyyy-MM-dd").substring(0, 7));
        	if(recordDate.substring(0, 7).equals(DateUtil.format(currentCalendar.getTime(), "yyyy-MM-dd").substring(0, 7))) {
        		loadDayRecords(recordDate);
        	}
        }
	}

	/**
	 * Calendar.add rolls the year over, so offset -1 from January shows the previous December.
	 * Today is highlighted only when the offset is 0. The list is cleared because its day may not
	 * belong to the new month.
	 */
	private void refreshCalendar() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.add(Calendar.MONTH, monthOffset);
        currentCalendar = calendar;
        calendarView.initializeCalendar(calendar);
        if (monthOffset == 0)
            calendarView.markDayAsCurrentDay(calendar.getTime());
        adapter.clearItems();
        loadMonthRecords(DateUtil.format(calendar.getTime(), "yyyy-MM-dd").substring(0, 7));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CurveFragment curveFragment = new CurveFragment();
        Bundle args = new Bundle();
        // The row and the day it came from are passed under the keys "HistoryItem" and
        // "RecordDate".
        args.putParcelable("HistoryItem", adapter.getHistoryItem(position));
        args.putString("RecordDate", recordDate);
        curveFragment.setArguments(args);
        navigator.replaceFragment(curveFragment);
    }
}
