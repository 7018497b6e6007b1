/*
 * Base for GATT callback handlers that report events to a single BleSession. Each subclass names
 * its device through getDeviceType, and every notify method tags the event with that device before
 * forwarding it. The notify methods silently do nothing when no listener was given.
 * enableNotification is a static helper that subscribes to a characteristic's notifications, or
 * with enable false unsubscribes from them.
 */
package com.belsavex.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

public abstract class BleGattHandler extends BluetoothGattCallback {
	private BleSession listener;

	protected BleGattHandler(BleSession listener) {
		this.listener = listener;
	}
    protected static boolean enableNotification(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic, boolean enable) {
        // The null checks come first, so setCharacteristicNotification is only called on real
        // objects; the method returns false if either is null or local registration fails.
        if (gatt != null && characteristic != null
                && gatt.setCharacteristicNotification(characteristic, enable)) {
            // Looks up the standard Bluetooth Client Characteristic Configuration descriptor,
            // which the remote side reads to decide whether to send notifications.
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID
                    .fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (clientConfig != null) {
                clientConfig.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(clientConfig);
            }
            // Returns true even when the descriptor is absent, and before the asynchronous
            // descriptor write has completed.
            return true;
        }
        return false;
    }

	/**
	 * Called on every notification, so each event carries this device.
	 */
	protected abstract Device getDeviceType();

	protected void notifyString(String text) {
		if (this.listener != null) {
			this.listener.onStringReceived(getDeviceType(), text);
		}
	}

	protected void notifyBytes(byte[] data) {
		if (this.listener != null) {
			this.listener.onBytesReceived(getDeviceType(), data);
		}
	}

	protected void notifyConnected() {
		if (this.listener != null) {
			this.listener.onConnected(getDeviceType());
		}
	}

	protected void notifyWriteBytes(byte[] data) {
		if (this.listener != null) {
			this.listener.onBytesWritten(getDeviceType(), data);
		}
	}

	protected void notifyDisconnected() {
		if (this.listener != null) {
			this.listener.onDisconnected(getDeviceType());
		}
	}

	protected void notifyServicesReady() {
		if (this.listener != null) {
			this.listener.onServicesReady(getDeviceType());
		}
	}

	protected void notifyTemperatureData(byte[] data) {
		if (this.listener != null) {
			this.listener.onTemperatureData(getDeviceType(), data);
		}
	}
}
