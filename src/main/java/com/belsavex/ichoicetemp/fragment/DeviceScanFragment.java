/*
 * Scan screen for binding a device. setupViews sends a disconnect broadcast, creates a
 * CommandSender with this fragment as its BleCallback, and starts scanning. onScanFailed shows the
 * result screen with FOUND false. onDeviceFound stores a BindInfo for the current user, broadcasts
 * a connect request carrying the user's email, and shows the result with FOUND true. Scanning
 * stops when the fragment is destroyed.
 */
package com.belsavex.ichoicetemp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.ble.gatt.BleCallback;
import com.belsavex.ble.gatt.Device;
import com.belsavex.ble.t1.CommandSender;
import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.dao.DeviceDao;
import com.belsavex.ichoicetemp.entity.BindInfo;
import com.belsavex.util.UuidUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DeviceScanFragment extends BaseFragment implements BleCallback {
    @ViewInject(R.id.actionbar_title)
    private TextView titleView;
    @ViewInject(R.id.tv_search_result)
    private TextView searchResultView;
    /**
     * Created only in setupViews, so it stays null if the view was never built.
     */
    CommandSender scanner;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device_scan, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.Searching_for_device);
        // The disconnect is sent before the scan starts.
        context.sendBroadcast(new Intent("ACTION_DISCONNECT_DEVICE"));
        scanner = new CommandSender(getActivity(), this);
        scanner.startScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before its view was set up.
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    @Override
    public void onScanFailed(Device device) {
        DeviceResultFragment resultFragment = new DeviceResultFragment();
        Bundle data = new Bundle();
        data.putBoolean("FOUND", false);
        resultFragment.setArguments(data);
        navigator.replaceFragment(resultFragment);
    }

    /**
     * Only the scan-result callbacks do work on this screen; the data and connection callbacks
     * here are empty.
     */
    @Override
    public void onStringReceived(Device device, String text) {

    }

    @Override
    public void onDeviceFound(Device device, String address, String name) {
        // Store the binding for the current user, then ask for a connection
        BindInfo bindInfo = new BindInfo();
        // Each binding gets a new random id, the user's email as its user id, and an empty serial.
        bindInfo.setUuid(UuidUtil.randomId());
        bindInfo.setUserId(HdfApplication.getInstance().getCurrentUser().getEmail());
        bindInfo.setMacAddress(address);
        bindInfo.setDeviceName(name);
        bindInfo.setDeviceSn("");
        DeviceDao deviceDB = new DeviceDao();
        // The record is inserted before the connect broadcast is sent.
        deviceDB.insert(bindInfo);

        Intent intent = new Intent("ACTION_CONNECT_DEVICE");
        // The extra is named as a user id but carries the current user's email.
        intent.putExtra("EXTRA_DATA_NAME_USER_ID", HdfApplication.getInstance().getCurrentUser().getEmail());
        context.sendBroadcast(intent);

        DeviceResultFragment resultFragment = new DeviceResultFragment();
        Bundle data = new Bundle();
        data.putBoolean("FOUND", true);
        resultFragment.setArguments(data);
        navigator.replaceFragment(resultFragment);
    }

    @Override
    public void onBytesReceived(Device device, byte[] bytes) {

    }

    @Override
    public void onConnected(Device device) {

    }

    @Override
    public void onBytesWritten(Device device, byte[] bytes) {

    }

    public void onConnectSuccess() {
        searchResultView.setText(R.string.Connect_successfully);
        navigator.goBack();
    }

    @Override
    public void onDisconnected(Device device) {

    }

    @Override
    public void onServicesReady(Device device) {

    }

    @Override
    public void onTemperatureData(Device device, byte[] bytes) {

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
