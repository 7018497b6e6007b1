/*
 * Complete set of events a BLE client receives: data read or written, connection changes, scan
 * discovery with address and name, a scan that found nothing, services being ready, text, and
 * temperature notifications. Each event names its Device.
 */
package com.belsavex.ble.gatt;

public interface BleCallback
{
  void onBytesReceived(Device device, byte[] data);

  void onBytesWritten(Device device, byte[] data);

  void onConnected(Device device);

  void onDeviceFound(Device device, String address, String name);

  void onDisconnected(Device device);

  void onServicesReady(Device device);

  void onStringReceived(Device device, String text);

  void onScanFailed(Device device);

  void onTemperatureData(Device device, byte[] data);

}
