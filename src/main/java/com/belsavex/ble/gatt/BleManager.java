/*
 * Base of a device's BLE client: scans for the device (a subclass's onLeScan reports a match and
 * sends message 0 to handler), connects GATT to an address, and disconnects. It is the BleSession
 * its GATT callback reports to, and hands each event on to the listener. Scan and connect each
 * time out after ten seconds, and stopScan ends a scan early; a missing adapter, Bluetooth off and
 * the connect timeout are reported as text through onStringReceived, and a scan that can't start
 * then fails at once.
 */
package com.belsavex.ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belsavex.res.AppResources;

/**
 * Subclasses supply two things: the Device value that tags every report this class makes, and a
 * new GATT callback for each connect call. That callback reports back through the BleSession
 * methods below, and each of them forwards to listener.
 */
public abstract class BleManager implements BluetoothAdapter.LeScanCallback, BleSession {
    private static final int MSG_SCAN_TIMEOUT = 1;
    private static final int MSG_CONNECT_TIMEOUT = 2;
    /**
     * One ten-second limit, shared by the scan timer and the connect timer.
     */
    private static final long TIMEOUT_MILLIS = 10000L;

    private Context context;
    private BluetoothAdapter adapter;
    protected BleCallback listener;
    /**
     * Volatile so that a write from any thread is visible to the scan timeout, which reads it on
     * the main looper.
     */
    protected volatile boolean found;
    protected BluetoothGatt gatt;
    /**
     * Bound to the main looper, so both timeouts and message 0 run on the main thread, one at a
     * time.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A match: stopScan removes the pending scan timeout, so onScanFailed is not sent
                // for this scan.
                case 0:
                    stopScan();
                    break;
                case MSG_SCAN_TIMEOUT:
                    // The scan timeout is only posted after checkBluetooth has passed, and adapter
                    // is set once in the constructor, so it is non-null here.
                    adapter.stopLeScan(BleManager.this);
                    if (!found) {
                        listener.onScanFailed(getDeviceType());
                    }
                    break;
                case MSG_CONNECT_TIMEOUT:
                    // disconnect also clears any other queued connect timeout and closes the
                    // half-open gatt before the error text goes out.
                    disconnect();
                    reportError(AppResources.StringIds.error_connect_timeout);
                    break;
            }
        }
    };

    public BleManager(Context context, BleCallback listener) {
        this.context = context;
        this.listener = listener;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    protected abstract Device getDeviceType();

    protected abstract BluetoothGattCallback createGattCallback();

    /**
     * Returns false after reporting the reason as text. A null adapter (no Bluetooth on the
     * device) is checked before isEnabled, so that call never runs on null.
     */
    private boolean checkBluetooth() {
        if (adapter == null) {
            reportError(AppResources.StringIds.error_bluetooth_not_supported);
            return false;
        }
        if (!adapter.isEnabled()) {
            reportError(AppResources.StringIds.error_bluetooth_not_open);
            return false;
        }
        return true;
    }

    private void reportError(int stringId) {
        listener.onStringReceived(getDeviceType(), context.getString(stringId));
    }

    public void startScan() {
        if (checkBluetooth()) {
            // Reset before the timer is posted, so a match from an earlier scan can't hide this
            // scan's failure.
            found = false;
            handler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, TIMEOUT_MILLIS);
            adapter.startLeScan(this);
        } else {
            listener.onScanFailed(getDeviceType());
        }
    }

    public void stopScan() {
        handler.removeMessages(MSG_SCAN_TIMEOUT);
        if (adapter != null) {
            adapter.stopLeScan(this);
        }
    }

    public void connect(String address) {
        if (checkBluetooth()) {
            // autoConnect false asks for a direct connection attempt, and each connect gets a
            // fresh callback from createGattCallback.
            gatt = adapter.getRemoteDevice(address).connectGatt(context, false, createGattCallback());
            // Cancelled by disconnect, onDisconnected, onStringReceived or onServicesReady.
            // onConnected does not cancel it, so services must be ready within ten seconds of the
            // connect call.
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, TIMEOUT_MILLIS);
        }
    }

    public void disconnect() {
        // Cleared first so that a pending connect timeout can't fire after a manual disconnect.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            // Nulled after close, so a second disconnect (for example, a timeout arriving right
            // after a manual one) does nothing.
            gatt = null;
        }
    }

    @Override
    public void onBytesReceived(Device device, byte[] data) {
        listener.onBytesReceived(device, data);
    }

    @Override
    public void onBytesWritten(Device device, byte[] data) {
        listener.onBytesWritten(device, data);
    }

    @Override
    public void onConnected(Device device) {
        listener.onConnected(device);
    }

    @Override
    public void onDisconnected(Device device) {
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        listener.onDisconnected(device);
    }

    @Override
    public void onStringReceived(Device device, String text) {
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        listener.onStringReceived(device, text);
    }

    @Override
    public void onServicesReady(Device device) {
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        listener.onServicesReady(device);
    }

    @Override
    public void onTemperatureData(Device device, byte[] data) {
        listener.onTemperatureData(device, data);
    }
}
