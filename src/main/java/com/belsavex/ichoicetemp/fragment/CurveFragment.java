/*
 * Draws the temperature trend of one history entry. setupViews loads the current user's settings,
 * takes the HistoryListItem and a date string from the fragment arguments, then showChart builds a
 * chart. showChart sets the date and the highest-temperature text, with the unit chosen from the
 * settings, and swaps the new chart into the container.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.dao.SettingDao;
import com.belsavex.ichoicetemp.entity.HistoryListItem;
import com.belsavex.ichoicetemp.entity.UserSettings;
import com.belsavex.ichoicetemp.view.AxisY;
import com.belsavex.ichoicetemp.view.TrendChartView;
import com.belsavex.util.StringUtils;
import com.belsavex.util.TemperatureConverter;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.LinkedHashMap;
import java.util.Map;

public class CurveFragment extends BaseFragment {
    @ViewInject(R.id.actionbar_title)
    private TextView titleView;
    @ViewInject(R.id.tv_highest_temp)
    private TextView highestTempView;
    @ViewInject(R.id.tv_date)
    private TextView dateView;
    /**
     * Not injected; showChart creates a new chart view on every call.
     */
    private TrendChartView chartView;
    @ViewInject(R.id.chart_container)
    private LinearLayout chartContainer;
    @ViewInject(R.id.axis_y)
    private AxisY axisView;

    private UserSettings userSettings;
    private Map<Integer, Map<Integer, String>> historyData = new LinkedHashMap<>();

    /**
     * Starts at 0 and keeps the larger of each parsed value, so {1:"36.5", 2:"37.2"} gives 37.2.
     * An empty map, or one whose values are all negative, gives 0, and a non-numeric value throws
     * NumberFormatException.
     */
    private float findMaxTemp(Map<Integer, String> data) {
        float maxTemp = 0;
        for (int key : data.keySet()) {
            maxTemp = Float.parseFloat(data.get(key)) > maxTemp ?
                    Float.parseFloat(data.get(key)) :
                    maxTemp;
        }
        return maxTemp;
    }

    private void showChart(String date, Map<Integer, String> trendData) {
        chartView = new TrendChartView(context);
        chartView.setDataSets(trendData);
        dateView.setText(date);
        // A stored unit of 1 is shown with view unit 0, anything else with view unit 1 and converted values
        if (userSettings.getTempUnit() == 1) {
            chartView.setTempUnit(0);
            axisView.setTempUnit(0);
            highestTempView.setText(StringUtils.formatTemperature(findMaxTemp(trendData)));
        } else {
            chartView.setTempUnit(1);
            axisView.setTempUnit(1);
            // The maximum is found on the stored values and converted once, rather than each value
            // being converted first.
            float temperature = TemperatureConverter.celsiusToFahrenheit(findMaxTemp(trendData));
            highestTempView.setText(StringUtils.formatTemperature(temperature));
        }
        // Clearing first leaves only the newly built chart in the container.
        chartContainer.removeAllViews();
        chartContainer.addView(chartView);
    }

    private void loadUserSettings() {
        SettingDao dao = new SettingDao();
        // Requires a logged-in current user and a settings row for that user, because showChart
        // reads userSettings without a check.
        userSettings = dao.queryByEmail(HdfApplication.getInstance().getCurrentUser().getEmail());
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_curve, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.Temp_trends);
        // Must run before showChart, which reads userSettings.
        loadUserSettings();
        // The caller must put the item under "HistoryItem" and the date under "RecordDate"; these
        // keys must match exactly.
        HistoryListItem history = getArguments().getParcelable("HistoryItem");
        showChart(getArguments().getString("RecordDate"), history.getTemperatures());
    }

    @Override
    @OnClick(R.id.actionbar_previous)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_previous:
                navigator.goBack();
                break;
            default:
                break;
        }
    }

}
