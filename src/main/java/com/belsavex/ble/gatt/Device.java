package com.belsavex.ble.gatt;

public enum Device
{
  /**
   * Supported device kinds; every callback event is tagged with one.
   */
  S1, P10b, T1
}
