/*
 * Complete set of events a BLE client receives: data read or written, connection changes, scan
 * discovery with address and name, a scan that found nothing, services being ready, text, and
 * temperature notifications. Each event names its Device.
 */
package com.belsavex.ble.gatt;

public abstract interface BleCallback
{
  public abstract void onBytesReceived(Device device, byte[] data);

  public abstract void onBytesWritten(Device device, byte[] data);

  public abstract void onConnected(Device device);

  public abstract void onDeviceFound(Device device, String address, String name);

  public abstract void onDisconnected(Device device);

  public abstract void onServicesReady(Device device);

  public abstract void onStringReceived(Device device, String text);

  public abstract void onScanFailed(Device device);

  public abstract void onTemperatureData(Device device, byte[] data);

}
