/*
 * Translates the service's broadcasts into MainActivity calls. Battery and temperature readings
 * become listener notifications, and connection changes update the listeners or the device scan
 * page. The service's start signal is answered with a request to connect the current user's
 * device.
 */
package com.belsavex.hdftemperature.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belsavex.util.Logger;
import com.belsavex.hdftemperature.application.HdfApplication;
import com.belsavex.hdftemperature.fragment.DeviceScanFragment;

import java.util.Locale;

/**
 * 接收T1Service的广播并转交给MainActivity处理
 */
public class MainBroadcastReceiver extends BroadcastReceiver {

    final MainActivity activity;

    public MainBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {

            case "ACTION_BATTERY_PERCENT":
                // A missing extra is forwarded as -1.
                int percent = intent.getIntExtra("EXTRA_DATA_BATTERY_PERCENT", -1);
                Log.w(MainActivity.TAG, "当前电量：" + percent);
                activity.notifyListeners(0, percent);
                break;
            case "ACTION_REAL_TIME_TEMPERATURE":
                // 收到有效温度即置为连接状态
                double temperature = intent.getDoubleExtra(
                        "EXTRA_DATA_TEMPERATURE", 0);
                // Only a positive reading counts, and it marks the device as connected before the
                // value is delivered.
                if (temperature > 0) {
                    activity.notifyListeners(2, true);
                    // Rounds to two decimals, for example 36.456 becomes 36.46; Locale.US keeps a
                    // dot as the separator so parseFloat accepts the string.
                    activity.notifyListeners(1, Float.parseFloat(String.format(Locale.US, "%.2f", temperature)));
                }
                break;
            case "ACTION_CONNECT_STATE":
                boolean connected = intent.getBooleanExtra("EXTRA_DATA_CONNECT_STATE",
                        false);
                Logger.debug("---------->收到蓝牙连接状态改变广播"+connected);
                // A true state does not notify listeners; they learn of the connection from the
                // next positive temperature.
                if (!connected) {
                    activity.notifyListeners(2, false);
                }
                if (connected &&activity.fragmentStack.peek()instanceof DeviceScanFragment) {

                    ((DeviceScanFragment)activity.fragmentStack.peek()).showConnectSuccess();

                }
                break;
            case "ACTION_T1SERVICE_STARTED":
                // Requires a current user, whose id goes to the service as the only extra.
                activity.sendAction("ACTION_CONNECT_DEVICE", "EXTRA_DATA_NAME_USER_ID", HdfApplication.getInstance().getCurrentUser().getUserId());
                break;

            default:
                break;
        }
    }
}
