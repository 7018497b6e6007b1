/*
 * Scans for a BLE device and records a binding when one connects. setupViews broadcasts a
 * disconnect, then starts a BleScanner with this fragment as its callback. onDeviceConnected saves
 * a BoundDevice for the current user, broadcasts a connect intent with the user id, and shows
 * DeviceResultFragment with FOUND true. onScanFinished shows the same screen with FOUND false.
 */
package com.belsavex.hdftemperature.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.ble.core.BleCallback;
import com.belsavex.ble.core.BleDevice;
import com.belsavex.ble.scan.BleScanner;
import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.application.HdfApplication;
import com.belsavex.hdftemperature.dao.DeviceDao;
import com.belsavex.hdftemperature.entity.BoundDevice;
import com.belsavex.util.TimeUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DeviceScanFragment extends BaseFragment implements BleCallback {

	@ViewInject(R.id.actionbar_title)
	private TextView titleView;
	@ViewInject(R.id.tv_search_result)
	private TextView searchResultView;
	BleScanner scanner;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		
		return inflater.inflate(R.layout.fragment_device_scan, container, false);
	}
	
	@Override
	protected void setupViews() {
		
		titleView.setText("搜索设备");
		// The disconnect broadcast is sent before scanning, so a device already held by another
		// component can be found and connected again.
		context.sendBroadcast(new Intent("ACTION_DISCONNECT_DEVICE"));
		scanner = new BleScanner(getActivity(), this);
		scanner.startScan();
	}

	/**
	 * Found and connecting events are ignored. In the shown code, the binding is stored only once
	 * the connection succeeds.
	 */
	@Override
	public void onDeviceFound(BleDevice device, String tag) {
	
	}

	@Override
	public void onDeviceConnecting(BleDevice device) {
	
	}
	
	@Override
	public void onDeviceConnected(BleDevice device, String macId, String idt) {
		
		// The record takes the current time as the bind time and an empty remark. The MAC and idt
		// come straight from the callback.
		BoundDevice boundDevice = new BoundDevice();
		boundDevice.setBindTime(TimeUtils.getCurrentTime());
		boundDevice.setUserId(HdfApplication.getInstance().getCurrentUser().getUserId());
		boundDevice.setMacId(macId);	
		boundDevice.setIdt(idt);
		boundDevice.setRemark("");
		DeviceDao dao = new DeviceDao();
		dao.save(boundDevice);
		// Tells the connection receiver which user's stored device to connect to, after the record
		// has been saved.
		Intent intent = new Intent("ACTION_CONNECT_DEVICE");
		intent.putExtra("EXTRA_DATA_NAME_USER_ID", HdfApplication.getInstance().getCurrentUser().getUserId());
		context.sendBroadcast(intent);
        DeviceResultFragment deviceResultFragment = new DeviceResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FOUND", true);
        deviceResultFragment.setArguments(bundle);
		listener.showFragment(deviceResultFragment);
	}	
	
	@Override
	public void onDeviceDisconnected(BleDevice device) {
		
	}
	
	@Override
	public void onDataReceived(BleDevice device, byte[] data) {
	
	}
	
	@Override
	public void onDataSent(BleDevice device, byte[] data) {
	
	}

	/**
	 * Reached when the scan ends. Here it is treated as "nothing bound" and leads to the failure
	 * result.
	 */
	@Override
	public void onScanFinished(BleDevice device) {
		
        DeviceResultFragment deviceResultFragment = new DeviceResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FOUND", false);
        deviceResultFragment.setArguments(bundle);
		listener.showFragment(deviceResultFragment);
	}
	
	/**
	 * Sets the status text, then immediately pops this fragment through the host.
	 */
	public void showConnectSuccess() {
		
		searchResultView.setText("连接成功！");
		listener.goBack();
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
