package com.belsavex.ble.gatt;

/**
 * Same signatures as BleCallback without onDeviceFound and onScanFailed; this is the set
 * BleGattHandler forwards.
 */
public interface BleSession
{
  void onBytesReceived(Device device, byte[] data);

  void onBytesWritten(Device device, byte[] data);

  void onConnected(Device device);

  void onDisconnected(Device device);

  void onStringReceived(Device device, String text);

  void onServicesReady(Device device);

  void onTemperatureData(Device device, byte[] data);
}
