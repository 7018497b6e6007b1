/*
 * Specializes BleManager for the T1 device: it reports T1 as its type, supplies a
 * TemperatureGattCallback bound to itself, and filters scan results. Each scan result is checked
 * on its own new thread. With no target address, a device matches when the hex form of its scan
 * record, after HexCodec.reverse, contains a fixed UUID string. Otherwise it matches on address,
 * ignoring case. On a match it reports the device to the listener, sets found, and replaces any
 * pending message 0 on handler with a new one. writeCommand sends a command string over the inherited
 * gatt.
 */
package com.belsavex.ble.t1;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.util.Log;

import com.belsavex.gatt.TemperatureGattCallback;
import com.belsavex.codec.HexCodec;
import com.belsavex.ble.gatt.BleCallback;
import com.belsavex.ble.gatt.BleManager;
import com.belsavex.ble.gatt.Device;

public class CommandSender extends BleManager
{
	
  public CommandSender(Context context, BleCallback listener)
  {
		 super(context, listener);
		 
  }
  /**
   * Empty or null selects UUID matching; any other value makes the scan match by this address.
   */
  private String targetAddress = "";
  public void writeCommand(String command)
  {
	  TemperatureGattCallback.writeCommand(gatt, command);
  }

  @Override
  protected Device getDeviceType()
  {
    return Device.T1;
  }

  @Override
  protected BluetoothGattCallback createGattCallback() {
    return new TemperatureGattCallback(this);
  }

  @Override
  public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
	  // Starts a new thread for every scan result, so matches can be reported from several
	  // threads.
	  new Thread()
	  {
		  @Override
		  public void run()
		  {
			try {
				if (targetAddress == null || targetAddress.isEmpty()){
					// Hyphens are stripped and both strings lowercased, so the two sides compare
					// as plain lowercase hex.
					final String scanRecordHex= HexCodec.toHex(HexCodec.reverse(scanRecord)).replace("-", "").toLowerCase();
					final String t1ServiceUuid = "ba11f08c-5f14-0b0d-10d0-ff434d4d4544".replace("-", "").toLowerCase();
					// The found check stops repeated reports in UUID mode once one device has
					// matched; the lock makes the check and the set one step across the scan threads.
					synchronized (CommandSender.this) {
					if (!found && scanRecordHex.contains(t1ServiceUuid)) {
					      Log.d("BLELog", "搜索到T1设备，address：" + device.getAddress());
					      listener.onDeviceFound(getDeviceType(), device.getAddress(), device.getName());
					      found = true;
					      // Removing first leaves at most one message 0 queued.
					      handler.removeMessages(0);
					      handler.obtainMessage(0).sendToTarget();
					}
					}
				}else{
					if(device.getAddress().equalsIgnoreCase(targetAddress)){
						Log.d("BLELog", "根据地址，搜索到T1设备，address：" + device.getAddress());
						listener.onDeviceFound(getDeviceType(), device.getAddress(), device.getName());
						found = true;
						handler.removeMessages(0);
						handler.obtainMessage(0).sendToTarget();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
	  }.start();
  }

}
