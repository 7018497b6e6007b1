package com.belsavex.ble.gatt;

/**
 * Same signatures as BleCallback without onDeviceFound and onScanFailed; this is the set
 * BleGattHandler forwards.
 */
public abstract interface BleSession
{
  public abstract void onBytesReceived(Device device, byte[] data);

  public abstract void onBytesWritten(Device device, byte[] data);

  public abstract void onConnected(Device device);

  public abstract void onDisconnected(Device device);

  public abstract void onStringReceived(Device device, String text);

  public abstract void onServicesReady(Device device);

  public abstract void onTemperatureData(Device device, byte[] data);
}
