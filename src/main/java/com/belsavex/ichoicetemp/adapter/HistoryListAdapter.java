/*
 * Backs a list view of history entries; each row shows an item's time range and its highest and
 * lowest temperature. setItems and clearItems replace the adapter's own list and call
 * notifyDataSetChanged so the view redraws. getView inflates a row only when no recycled view is
 * offered, and caches the row's three text views in a ViewHolder tag.
 */
package com.belsavex.ichoicetemp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.entity.HistoryListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录列表：时间段、最高体温、最低体温
 */
public class HistoryListAdapter extends BaseAdapter {

    private Context context;
    private List<HistoryListItem> items = new ArrayList<HistoryListItem>();

    public HistoryListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * show until setItems is called again. A null list throws in addAll.
     */
    public void setItems(List<HistoryListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public HistoryListItem getHistoryItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
            holder = new ViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.history_item_time);
            holder.highestText = (TextView) convertView.findViewById(R.id.history_item_highest);
            holder.lowestText = (TextView) convertView.findViewById(R.id.history_item_lowest);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its ViewHolder, which saves three findViewById calls
            // per row.
            holder = (ViewHolder) convertView.getTag();
        }
        HistoryListItem item = items.get(position);
        holder.timeText.setText(item.getTimeRange());
        holder.highestText.setText(item.getHighestTemperature());
        holder.lowestText.setText(item.getLowestTemperature());
        return convertView;
    }

    private static class ViewHolder {
        TextView timeText;
        TextView highestText;
        TextView lowestText;
    }
}
