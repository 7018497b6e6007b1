package com.belsavex.device;

import com.belsavex.ble.gatt.Device;

import java.util.Map;

public interface SyncListener {
    void onConnected(Device device);

    void onTemperature(Device device, double temperatureValue);

    void onRecordIndex(Device device, int recordIndex);

    void onError(Device device, String errorMessage);

    void onMessage(Device device, String subject, String text);

    void onHistoryLoaded(Device device, Map<String, Map<Integer, Double>> historyData);

    void onDisconnected(Device device);

    void onSyncStart(Device device);
}
