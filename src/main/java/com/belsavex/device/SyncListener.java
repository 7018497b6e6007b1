/*
 * Callbacks HistorySyncer uses to report scan, connection, battery, live-value and history
 * results; history arrives keyed by day string, then by minute index counted from 1.
 */
package com.belsavex.device;

import com.belsavex.ble.gatt.Device;

import java.util.Map;

public interface SyncListener {
    void onScanFailed(Device device);

    void onTemperature(Device device, double temperatureValue);

    void onBatteryLevel(Device device, int batteryLevel);

    void onError(Device device, String errorMessage);

    void onDeviceFound(Device device, String address, String name);

    void onHistoryLoaded(Device device, Map<String, Map<Integer, Double>> historyData);

    void onDisconnected(Device device);

    void onSyncStart(Device device);
}
