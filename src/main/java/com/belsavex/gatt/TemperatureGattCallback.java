/*
 * Handles Android GATT callbacks for one device type and turns them into calls of the inherited
 * notify methods. After a successful connection it starts service discovery, finds the device's
 * service and enables notifications on CD01 through CD04, one descriptor write at a time. The last
 * of these descriptor writes signals that services are ready. Incoming notifications are split
 * between CD04 values and other data, failures are reported as strings, and writeCommand sends hex
 * commands to CD20.
 */
package com.belsavex.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.belsavex.codec.HexCodec;
import com.belsavex.ble.gatt.BleGattHandler;
import com.belsavex.ble.gatt.BleSession;
import com.belsavex.ble.gatt.Device;

import java.util.Locale;
import java.util.UUID;

public class TemperatureGattCallback extends BleGattHandler {
    public TemperatureGattCallback(BleSession session) {
        super(session);
    }

    /**
     * Converts the hex command with HexCodec.hexToBytesWithChecksum and writes it to
     * characteristic CD20 of the device's service. The returned flag tells only whether Android
     * accepted the write request; the outcome arrives later in onCharacteristicWrite.
     */
    public static boolean writeCommand(BluetoothGatt gatt, String command) {
        Log.d("BLELog", "发送命令开始：" + command);
        byte[] bytes = HexCodec.hexToBytesWithChecksum(command, true);
        BluetoothGattService service = gatt.getService(UUID.fromString("ba11f08c-5f14-0b0d-10d0-ff434d4d4544"));
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000cd20-0000-1000-8000-00805f9b34fb"));
        characteristic.setValue(bytes);
        boolean result = gatt.writeCharacteristic(characteristic);
        Log.d("BLELog", "发送命令完毕：" + command);
        return result;
    }
    @Override
    protected Device getDeviceType() {
        return Device.T1;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            Log.d("BLELog", "接收数据：" + HexCodec.toHex(data));
            // Only CD04 notifications take the temperature path; data from any other notifying
            // characteristic goes to notifyBytes.
            if (characteristic.getUuid().equals(UUID.fromString("0000cd04-0000-1000-8000-00805f9b34fb"))) {
                this.notifyTemperatureData(data);
            } else {
                this.notifyBytes(data);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed write is reported only as a string and is not retried.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d("BLELog", "异常：写特征状态失败，status=" + status);
            this.notifyString("异常：写特征状态失败，status=" + status);
        } else {
            Log.d("BLELog", "写特征成功");
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Any non-success status is treated as a disconnect, whatever newState says; states other
        // than connected and disconnected are ignored.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d("BLELog", "异常：改变蓝牙状态失败，status=" + status);
            this.notifyDisconnected();
        } else {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d("BLELog", "蓝牙已连接");
                    // The result of discovery arrives in onServicesDiscovered, which starts the
                    // notification chain.
                    if (gatt.discoverServices()) {
                        Log.d("BLELog", "发现服务启动");
                    } else {
                        Log.d("BLELog", "异常：开始发现服务失败");
                        this.notifyString("异常：开始发现服务失败");
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d("BLELog", "蓝牙已断开");
                    this.notifyDisconnected();
                    break;
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Returning here stops the chain, so later characteristics are never enabled and
        // notifyServicesReady is not reached.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d("BLELog", "异常:写描述符失败，status=" + status);
            this.notifyString("异常:写描述符失败，status=" + status);
            return;
        }
        Log.d("BLELog", "写描述符成功");
        // Android runs one GATT operation at a time, so each enable starts only after the previous
        // descriptor write has completed.
        BluetoothGattService service = descriptor.getCharacteristic().getService();
        // Notifications are enabled one after another: CD01, CD02, CD03, CD04.
        if (descriptor.getCharacteristic().getUuid().equals(UUID.fromString("0000cd01-0000-1000-8000-00805f9b34fb"))) {
            Log.d("BLELog", "监听CD01成功");
            // If this start fails, CD02 and the later characteristics stay disabled and readiness
            // is never signalled.
            if (enableNotification(gatt, service.getCharacteristic(UUID.fromString("0000cd02-0000-1000-8000-00805f9b34fb")), true)) {
                Log.d("BLELog", "开始监听CD02");
            } else {
                Log.d("BLELog", "异常：开始监听CD02失败");
                this.notifyString("异常：开始监听CD02失败");
            }
        } else if (descriptor.getCharacteristic().getUuid().equals(UUID.fromString("0000cd02-0000-1000-8000-00805f9b34fb"))) {
            Log.d("BLELog", "监听CD02成功");
            if (enableNotification(gatt, service.getCharacteristic(UUID.fromString("0000cd03-0000-1000-8000-00805f9b34fb")), true)) {
                Log.d("BLELog", "开始监听CD03成功");
            } else {
                Log.d("BLELog", "异常：开始监听CD03失败");
                this.notifyString("异常：开始监听CD03失败");
            }
        } else if (descriptor.getCharacteristic().getUuid().equals(UUID.fromString("0000cd03-0000-1000-8000-00805f9b34fb"))) {
            Log.d("BLELog", "监听CD03成功");
            BluetoothGattCharacteristic cd04Characteristic = service.getCharacteristic(UUID.fromString("0000cd04-0000-1000-8000-00805f9b34fb"));
            enableNotification(gatt, cd04Characteristic, true);
            if (enableNotification(gatt, cd04Characteristic, true)) {
                Log.d("BLELog", "开始监听CD04成功");
            } else {
                Log.d("BLELog", "异常：开始监听CD04失败");
                this.notifyString("异常：开始监听CD04失败");
            }
        } else if (descriptor.getCharacteristic().getUuid().equals(UUID.fromString("0000cd04-0000-1000-8000-00805f9b34fb"))) {
            Log.d("BLELog", "监听CD04成功");
            // Readiness is signalled only after all four descriptor writes have succeeded in turn.
            this.notifyServicesReady();
        }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Set for any matching service, whether or not enabling CD01 succeeds, so the
        // missing-service error below means only that no such service was found.
        boolean hasT1Service = false;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d("BLELog", "异常：发现服务失败，status=" + status);
            this.notifyString("异常：发现服务失败，status=" + status);
        } else {
            Log.d("BLELog", "发现服务完毕");

            for (BluetoothGattService service : gatt.getServices()) {
                // Services are matched by a case-insensitive prefix comparison of their UUID
                // strings.
                if (service.getUuid().toString().toLowerCase(Locale.getDefault()).startsWith("ba11f08c-5f14-0b0d-10d0-ff434d4d4544".toLowerCase(Locale.getDefault()))) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000cd01-0000-1000-8000-00805f9b34fb"));
                    // Enabling CD01 begins the chain that onDescriptorWrite continues.
                    if (enableNotification(gatt, characteristic, true)) {
                        Log.d("BLELog", "开始监听CD01成功");
                            hasT1Service = true;
                    } else {
                        Log.d("BLELog", "异常：开始监听CD01失败");
                        this.notifyString("异常：开始监听CD01失败");
                        hasT1Service = true;
                    }
                }
            }
            if (!hasT1Service) {
                Log.d("BLELog", "异常：发现的服务中不包含连续体温服务");
                this.notifyString("异常：发现的服务中不包含连续体温服务");
            }
        }
    }
}
