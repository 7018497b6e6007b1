/*
 * Runs a fixed command sequence over a Bluetooth link once the device's services are ready, and
 * collects the per-minute values the device returns into a map keyed by day. commandQueue is the
 * shared state: its head is the command in flight. onBytesReceived removes the head and sends the
 * next command only when a reply's prefix matches that head. onServicesReady starts each run by
 * clearing the queue and the history, then queues four commands. The final history reply hands the
 * map to the SyncListener, which also receives scan, connection and error events passed straight
 * through.
 */
package com.belsavex.device;

import android.content.Context;

import com.belsavex.ble.t1.CommandSender;
import com.belsavex.codec.HexCodec;
import com.belsavex.ble.gatt.BleCallback;
import com.belsavex.ble.gatt.Device;
import com.belsavex.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 历史同步
 */
public class HistorySyncer implements BleCallback {
    private Context context;
    private CommandSender sender;
    private SyncListener listener;
    /**
     * True from onServicesReady until an error string or a disconnect arrives; while false,
     * requestBatteryLevel does nothing.
     */
    private boolean syncing = false;
    /**
     * Pending hex commands in send order; index 0 has been written and stays in the list until its
     * reply is handled, because sendNextCommand never removes it.
     */
    private ArrayList<String> commandQueue = new ArrayList<String>();
    /**
     * Day string to a map from minute index (1 to 1440) to value; this same instance is handed to
     * onHistoryLoaded and is cleared at the next onServicesReady.
     */
    private Map<String, Map<Integer, Double>> history = new HashMap<String, Map<Integer, Double>>();

    public HistorySyncer(Context context, SyncListener listener) {
        this.context = context;
        this.listener = listener;
        this.sender = new CommandSender(context, this);
    }

    /**
     * A second value for the same day and minute overwrites the first. Example: 13:45 gives index
     * 13*60+45+1 = 826.
     */
    private void recordValue(Calendar calendar, double temperatureValue) {
        String date = DateUtil.format(calendar.getTime(), "yyyyMMdd");
        // minute of the day, counted from 1
        int index = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) + 1;
        if (this.history.containsKey(date)) {
            this.history.get(date).put(index, temperatureValue);
        } else {
            Map<Integer, Double> values = new HashMap<Integer, Double>();
            values.put(index, temperatureValue);
            this.history.put(date, values);
        }
    }

    // A history frame holds a start time followed by five values, one per minute.
    private void parseFrame(String frame) {
        // Each value is four hex characters read as an unsigned number and divided by 100, so a
        // slice "0E7A" (3706) becomes 37.06; characters 8 to 17 hold two hex digits each for the
        // year after 2000, month, day, hour and minute.
        double value1 = Integer.parseInt(frame.substring(18, 22), 16) / 100.0D;
        double value2 = Integer.parseInt(frame.substring(22, 26), 16) / 100.0D;
        double value3 = Integer.parseInt(frame.substring(26, 30), 16) / 100.0D;
        double value4 = Integer.parseInt(frame.substring(30, 34), 16) / 100.0D;
        double value5 = Integer.parseInt(frame.substring(34, 38), 16) / 100.0D;
        int year = Integer.parseInt(frame.substring(8, 10), 16);
        int month = Integer.parseInt(frame.substring(10, 12), 16);
        int day = Integer.parseInt(frame.substring(12, 14), 16);
        int hour = Integer.parseInt(frame.substring(14, 16), 16);
        int minute = Integer.parseInt(frame.substring(16, 18), 16);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000 + year, month - 1, day, hour, minute);
        recordValue(calendar, value1);
        // Calendar.add rolls over hours and days, so a frame starting at 23:58 stores its last
        // three values under the next day's key.
        calendar.add(Calendar.MINUTE, 1);
        recordValue(calendar, value2);
        calendar.add(Calendar.MINUTE, 1);
        recordValue(calendar, value3);
        calendar.add(Calendar.MINUTE, 1);
        recordValue(calendar, value4);
        calendar.add(Calendar.MINUTE, 1);
        recordValue(calendar, value5);
    }

    private void sendNextCommand() {
        if (!this.commandQueue.isEmpty()) {
            String command = this.commandQueue.get(0);
            this.sender.writeCommand(command);
        }
    }

    public void requestBatteryLevel() {
        if (this.syncing) {
            this.commandQueue.add("AA5502CE");
            // Sends at once only if the queue was empty before this add; otherwise the command
            // waits until the replies ahead of it advance the queue.
            if (this.commandQueue.size() == 1) {
                try {
                    this.sendNextCommand();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConnected(Device device) {
    }

    @Override
    public void onScanFailed(Device device) {
        this.listener.onScanFailed(device);
    }

    @Override
    public void onStringReceived(Device device, String message) {
        // Every string from the GATT layer is treated as an error and ends the sync, so later
        // battery requests are ignored until services are ready again.
        this.listener.onError(device, message);
        this.syncing = false;
    }

    @Override
    public void onDeviceFound(Device device, String address, String name) {
        this.listener.onDeviceFound(device, address, name);
    }

    @Override
    public void onBytesReceived(Device device, byte[] data) {
        if (data != null && data.length > 0) {
            String hex = HexCodec.toHex(data);
            // Each check pairs a reply prefix with the head command's prefix, so a reply that does
            // not answer the in-flight command leaves the queue untouched.
            if (hex.toUpperCase().startsWith("55AA03C2") && this.commandQueue.get(0).startsWith("AA5509C2")) {
                this.commandQueue.remove(0);
                this.sendNextCommand();
            }

            if (hex.toUpperCase().startsWith("55AA03B1") && this.commandQueue.get(0).startsWith("AA5503B1")) {
                this.commandQueue.remove(0);
                this.sendNextCommand();
            }

            if (hex.toUpperCase().startsWith("55AA03B9") && this.commandQueue.get(0).startsWith("AA5502CE")) {
                int batteryLevel = -1;
                try {
                    // Characters 8 and 9 form one byte read as the level; -1 is reported when they
                    // are not hex.
                    batteryLevel = Integer.parseInt(hex.substring(8, 10), 16);
                } catch (NumberFormatException ignored) {
                }

                this.listener.onBatteryLevel(device, batteryLevel);
                this.commandQueue.remove(0);
                this.sendNextCommand();
            }

            // History frames may keep arriving while the history command is at the head; each adds
            // five values without advancing the queue.
            if (hex.toUpperCase().startsWith("55AA1190") && this.commandQueue.get(0).startsWith("AA550290")) {
                this.parseFrame(hex);
            }

            // The short reply with the same command code ends the transfer: the map is delivered
            // and the queue advances.
            if (hex.toUpperCase().startsWith("55AA0290") && this.commandQueue.get(0).startsWith("AA550290")) {
                this.listener.onHistoryLoaded(device, this.history);
                this.commandQueue.remove(0);
                this.sendNextCommand();
            }
        }
    }

    @Override
    public void onBytesWritten(Device device, byte[] data) {
    }

    public void connect(String address) {
        this.sender.connect(address);
    }

    public void disconnect() {
        this.sender.disconnect();
    }

    @Override
    public void onDisconnected(Device device) {
        this.listener.onDisconnected(device);
        this.syncing = false;
    }

    @Override
    public void onTemperatureData(Device device, byte[] data) {
        if (data != null && data.length > 0) {
            String hex = HexCodec.toHex(data);
            double temperatureValue = Integer.parseInt(hex.substring(8, 12), 16) / 100.0D;
            this.listener.onTemperature(device, temperatureValue);
        }
    }

    @Override
    public void onServicesReady(Device device) {
        this.syncing = true;
        this.listener.onSyncStart(device);
        this.history.clear();
        this.commandQueue.clear();
        this.commandQueue.add("AA5503B100000000");
        Calendar calendar = Calendar.getInstance();
        StringBuilder setTimeCommand = new StringBuilder();
        setTimeCommand.append("AA5509C2");
        // Each field is appended as two lowercase hex digits; the year becomes its offset from
        // 2000 and the month is made one-based, so hour 13 becomes "0d".
        setTimeCommand.append(String.format("%02x", calendar.get(Calendar.YEAR) - 2000));
        setTimeCommand.append(String.format("%02x", calendar.get(Calendar.MONTH) + 1));
        setTimeCommand.append(String.format("%02x", calendar.get(Calendar.DAY_OF_MONTH)));
        setTimeCommand.append(String.format("%02x", calendar.get(Calendar.DAY_OF_WEEK)));
        setTimeCommand.append(String.format("%02x", calendar.get(Calendar.HOUR_OF_DAY)));
        setTimeCommand.append(String.format("%02x", calendar.get(Calendar.MINUTE)));
        setTimeCommand.append(String.format("%02x", calendar.get(Calendar.SECOND)));
        this.commandQueue.add(setTimeCommand.toString());
        this.commandQueue.add("AA5502CE");
        this.commandQueue.add("AA550290");
        this.sendNextCommand();
    }
}
