package com.belsavex.hdftemperature.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsavex.util.Logger;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////广播接收者Start////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class T1Service$T1ServiceBroadcastReceiver extends BroadcastReceiver {

    final T1Service service;

    public T1Service$T1ServiceBroadcastReceiver(T1Service t1Service) {
        this.service = t1Service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_CHANGE_NOTIFICATION_STATE":
                    service.notificationEnabled = intent.getBooleanExtra("EXTRA_DATA_NAME_STATE", true);
                    break;
                case "ACTION_CHANGE_ALERT_STATE_HOT":
                    service.alertHotEnabled = intent.getBooleanExtra("EXTRA_DATA_NAME_STATE", true);
                    Logger.debug(T1Service.TAG, "高温报警状态更改为" + service.alertHotEnabled);
                    break;
                case "ACTION_PAUSE_ALERT_HOT":
                    long millis = intent.getLongExtra("EXTRA_DATA_NAME_PAUSE_MILLIS", -1);
                    Logger.debug(T1Service.TAG, "报警延时变更为" + millis);
                    if (millis != -1) {
                        service.handler.removeMessages(0);
                        service.handler.sendEmptyMessageDelayed(0, millis);
                        service.alertPaused = true;
                    } else {
                        service.handler.removeMessages(0);
                        service.alertPaused = false;
                    }
                    break;
                case "ACTION_CHANGE_THRESHOLD_HOT":
                    service.highTempThreshold = Double.parseDouble(intent.getStringExtra("EXTRA_DATA_NAME_THRESHOLD_HOT"));
                    break;
                case "ACTION_GET_BATTERY_PERCENT":
                    service.bluetoothManager.requestBatteryPercent();
                    break;
                case "ACTION_DISCONNECT_DEVICE":
                    service.connected = false;
                    service.sendBroadcastWithExtra("ACTION_CONNECT_STATE", "EXTRA_DATA_CONNECT_STATE", false);
                    service.bluetoothManager.disconnect();
                    break;
                case "ACTION_CONNECT_DEVICE":
                    service.connected = true;
                    service.userId = intent.getStringExtra("EXTRA_DATA_NAME_USER_ID");
                    Logger.debug("收到设备连接请求");
                    service.connectDevice2();
                    break;
                case "ACTION_CHANGE_TEMPERATURE_UNIT":
                    service.temperatureUnit= intent.getIntExtra("EXTRA_DATA_NAME_TEMPERATURE_UNIT", 1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
