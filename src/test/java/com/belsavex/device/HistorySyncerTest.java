/*
 * Drives HistorySyncer against an installed Thermometer and checks both the GATT requests it sends
 * and the listener events it reports. The listener turns each callback into a short string in
 * events and keeps the loaded history map aside, so tests can assert the exact order of those
 * strings. The device only moves on when the main looper is idled, which is why each assertion
 * follows an idle call.
 */
package com.belsavex.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.belsavex.ble.gatt.Device;
import com.belsavex.standin.Thermometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistorySyncerTest {
    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    private final List<String> events = new ArrayList<String>();
    private Map<String, Map<Integer, Double>> history;
    private final HistorySyncer syncer = new HistorySyncer(RuntimeEnvironment.getApplication(), new SyncListener() {
        public void onScanFailed(Device device) { events.add("scan timeout"); }
        public void onTemperature(Device device, double value) { events.add("temperature " + value); }
        public void onBatteryLevel(Device device, int batteryLevel) { events.add("battery " + batteryLevel); }
        public void onError(Device device, String message) { events.add("error"); }
        public void onDeviceFound(Device device, String address, String name) { events.add("found"); }
        public void onHistoryLoaded(Device device, Map<String, Map<Integer, Double>> data) {
            history = data;
            events.add("history");
        }
        public void onDisconnected(Device device) { events.add("disconnected"); }
        public void onSyncStart(Device device) { events.add("ready"); }
    });

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectingSyncsTimeBatteryAndHistoryThenTemperatures() {
        Thermometer thermometer = Thermometer.install(ADDRESS);
        thermometer.setBatteryLevel(76);
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.MARCH, 5, 10, 0);
        // The history below keys these five readings by minute of the day, 10 × 60 + 1 = 601
        // through 605, so the first sample sits one minute after start.
        thermometer.addSamples(start, 36.5, 36.6, 36.7, 36.8, 36.9);

        syncer.connect(ADDRESS);
        idle();
        List<String> requests = thermometer.getRequests();
        // The four subscriptions come first and in order, before any command is written.
        assertEquals(Arrays.asList("subscribe cd01", "subscribe cd02", "subscribe cd03", "subscribe cd04"),
                requests.subList(0, 4));
        Calendar now = Calendar.getInstance();
        // Two hex digits each for the year minus 2000, the month and the day; month 12, for
        // example, becomes "0C".
        String today = String.format("%02X%02X%02X", now.get(Calendar.YEAR) - 2000,
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        assertEquals("write AA5503B100000000B3", requests.get(4));
        // Only the first 20 characters, the prefix plus the date, are compared; the rest of this
        // request is left unchecked.
        assertEquals("write AA5509C2" + today, requests.get(5).substring(0, 20));
        assertEquals(Arrays.asList("write AA5502CECF", "write AA55029091"), requests.subList(6, 8));
        // Exactly eight requests, so nothing follows the two fixed commands.
        assertEquals(8, requests.size());
        // "ready" comes from onSyncStart, then the battery level set above, then the loaded
        // history; no temperature has arrived yet.
        assertEquals(Arrays.asList("ready", "battery 76", "history"), events);
        Map<Integer, Double> day = history.get("20240305");
        assertEquals(5, day.size());
        assertEquals(36.5, day.get(10 * 60 + 1), 0);
        assertEquals(36.9, day.get(10 * 60 + 5), 0);

        // After the sync, a live reading arrives as a temperature event, and leaving range gives a
        // disconnected event; both are appended after the first three.
        thermometer.sendTemperature(37.25);
        idle();
        thermometer.setInRange(false);
        idle();
        assertEquals(Arrays.asList("temperature 37.25", "disconnected"), events.subList(3, 5));
    }

    @Test
    public void missingServiceAndFailedWriteReportErrorsAndTheNextSyncStartsAfresh() {
        Thermometer thermometer = Thermometer.install(ADDRESS);
        // Without the service the connect reports only "error", not even "ready".
        thermometer.setT1Service(false);
        syncer.connect(ADDRESS);
        idle();
        assertEquals(Arrays.asList("error"), events);

        // Disconnecting between attempts lets each connect start afresh; here a refused write
        // gives "ready" and then "error".
        syncer.disconnect();
        thermometer.setT1Service(true);
        thermometer.setWriteStatus(BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
        syncer.connect(ADDRESS);
        idle();
        assertEquals(Arrays.asList("error", "ready", "error"), events);

        syncer.disconnect();
        thermometer.setWriteStatus(BluetoothGatt.GATT_SUCCESS);
        // Clearing the recorded requests makes the count of eight measure only this attempt, the
        // full successful sequence; battery 100 is reported because no level was set.
        thermometer.getRequests().clear();
        syncer.connect(ADDRESS);
        idle();
        assertEquals(Arrays.asList("error", "ready", "error", "ready", "battery 100", "history"), events);
        assertEquals(8, thermometer.getRequests().size());
    }
}
