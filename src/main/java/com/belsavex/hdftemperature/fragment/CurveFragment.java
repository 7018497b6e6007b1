/*
 * Draws a temperature trend chart for one history record. setupViews loads the current user's
 * settings, reads the HistoryListItem and date from the fragment arguments, and passes the
 * readings to showChart. showChart builds a new TrendChartView, sets the unit on both the chart
 * and the Y axis, shows the peak value, and swaps the chart into the container.
 */
package com.belsavex.hdftemperature.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.application.HdfApplication;
import com.belsavex.hdftemperature.dao.SettingDao;
import com.belsavex.hdftemperature.entity.HistoryListItem;
import com.belsavex.hdftemperature.entity.User;
import com.belsavex.hdftemperature.entity.UserSettings;
import com.belsavex.hdftemperature.view.AxisY;
import com.belsavex.hdftemperature.view.TrendChartView;
import com.belsavex.util.StringUtils;
import com.belsavex.util.TemperatureConverter;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CurveFragment extends BaseFragment {

	@ViewInject(R.id.actionbar_title)
	private TextView titleView;
	@ViewInject(R.id.tv_highest_temp)
	private TextView highestTempView;
	@ViewInject(R.id.tv_date)
	private TextView dateView;
	private TrendChartView trendChart;
	@ViewInject(R.id.chart_container)
	private LinearLayout chartContainer;
	@ViewInject(R.id.axis_y)
	private AxisY axisY; 
	private UserSettings userSettings;
	private Map tempRecords = new LinkedHashMap<>();	
	
	/**
	 * Keys are read as Integer and values as numeric strings. For {1:"36.5", 2:"38.2"} the result
	 * is 38.2. The running maximum starts at 0, so an empty map, or one where every reading is
	 * negative, gives 0. A non-numeric value throws NumberFormatException.
	 */
	private float findMaxTemp(Map tempRecords) {
		
		float maxTemp = 0;
		for (Integer key : (Set<Integer>) tempRecords.keySet()) {
			maxTemp = Float.parseFloat((String)tempRecords.get(key)) > maxTemp ? Float.parseFloat((String)tempRecords.get(key)) : maxTemp;
		}
		return maxTemp;
	}
	
	private void showChart(String date, Map tempRecords) {

		// A new chart view is created on each call, and the old one is dropped from the container
		// before the new one is added.
		trendChart = new TrendChartView(context);
		trendChart.setDataSets(tempRecords);
		dateView.setText(date);
		int unit = userSettings.getTempUnit();
		// A stored unit of 1 sets the chart and axis unit to 0 and shows the peak as stored. Any
		// other value sets them to 1 and passes the peak through TemperatureConverter.convert. The
		// chart and axis always get the same unit, so labels and points agree.
		if (unit == 1) 
		{
			trendChart.setTempUnit(0);	
			axisY.setTempUnit(0);
			highestTempView.setText(StringUtils.format(findMaxTemp(tempRecords)));
		} 
		else 
		{
			trendChart.setTempUnit(1);	
			axisY.setTempUnit(1);
			highestTempView.setText(StringUtils.format(TemperatureConverter.convert(findMaxTemp(tempRecords))));
		}
		// Clearing first keeps exactly one chart in the container.
		chartContainer.removeAllViews();
		chartContainer.addView(trendChart);
	}
	
	private void loadUserSettings() {
		
		// Needs a current user in HdfApplication, otherwise user.getUserId() throws.
		User user = HdfApplication.getInstance().getCurrentUser();
		SettingDao settingDao = new SettingDao();
		userSettings = settingDao.findByUserId(user.getUserId());
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.fragment_curve, container, false);
	}

	@Override
	protected void setupViews() {
		
		titleView.setText("体温曲线");
		loadUserSettings();
		// The arguments must contain the "HistoryItem" parcelable and the "RecordDate" string.
		// Without them this throws or shows an empty date.
		HistoryListItem historyItem = getArguments().getParcelable("HistoryItem");
		showChart(getArguments().getString("RecordDate"), historyItem.getReadings());
	}

    @Override
    @OnClick(R.id.actionbar_previous)
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.actionbar_previous:

                listener.goBack();
                break;
            default:
                break;
        }
    }
}
