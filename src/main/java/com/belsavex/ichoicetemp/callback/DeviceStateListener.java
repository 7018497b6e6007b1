/*
 * Callback contract for reporting temperature, battery percentage, connection state and mode
 * changes.
 */
package com.belsavex.ichoicetemp.callback;

public interface DeviceStateListener {
    void onTemperatureChanged(float temperature);

    void onBatteryChanged(int percent);

    void onConnectionChanged(boolean connected);

    void onModeChanged(int mode);
}
