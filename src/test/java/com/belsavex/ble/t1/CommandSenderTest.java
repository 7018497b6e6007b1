/*
 * Checks that a CommandSender scan reports the installed Thermometer once and then ends its own
 * scan. The callback pushes scan events into a blocking queue. The test advances the Robolectric
 * main looper, polls that queue with timeouts, and watches the shadow adapter's registered LE scan
 * callbacks to see the scan stop.
 */
package com.belsavex.ble.t1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.belsavex.ble.gatt.BleCallback;
import com.belsavex.ble.gatt.Device;
import com.belsavex.standin.Thermometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommandSenderTest {
    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    // scan results are reported from worker threads
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * Only onDeviceFound and onScanFailed record anything, because this test looks at scanning
     * alone.
     */
    private final CommandSender sender = new CommandSender(RuntimeEnvironment.getApplication(), new BleCallback() {
        public void onDeviceFound(Device device, String address, String name) { events.add("found " + address); }
        public void onScanFailed(Device device) { events.add("scan failed"); }
        public void onBytesReceived(Device device, byte[] data) { }
        public void onBytesWritten(Device device, byte[] data) { }
        public void onConnected(Device device) { }
        public void onDisconnected(Device device) { }
        public void onServicesReady(Device device) { }
        public void onStringReceived(Device device, String text) { }
        public void onTemperatureData(Device device, byte[] data) { }
    });

    @Test
    public void scanFindsTheThermometerAndStops() throws Exception {
        Thermometer.install(ADDRESS);
        sender.startScan();
        // Runs main-looper tasks that fall due within one second, so the scan can start before the
        // queue is polled for up to five seconds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("found " + ADDRESS, events.poll(5, TimeUnit.SECONDS));

        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Waits at most 500 rounds of 10 ms, about five seconds, idling the main looper each
        // round, until no LE scan callback is registered.
        for (int i = 0; i < 500 && !adapter.getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(adapter.getLeScanCallbacks().isEmpty());
        // Ten seconds of delayed main-looper work then run; the null poll proves that no second
        // "found" and no "scan failed" arrive after the scan ended.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));
    }
}
