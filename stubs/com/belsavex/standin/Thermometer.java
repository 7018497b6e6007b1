// Stand-in for the T1 thermometer, a Bluetooth LE device, on Robolectric's Bluetooth shadows.
// install(address) turns the phone's Bluetooth on and puts the device in range: every second it
// advertises to the running LE scans a scan record holding the T1 service UUID (128-bit, little
// endian) and its name. When the app connects GATT to its address it accepts the link and offers
// the T1 service (CD01-CD04 notify, each with its client config descriptor, CD20 write), or only
// a battery service after setT1Service(false). It answers each command written to CD20 whose
// checksum (last byte = low byte of the sum of the bytes before it) is right: AA5503B1 -> 55AA03B100,
// AA5509C2 (set time) -> 55AA03C200, AA5502CE -> 55AA03B9 + battery level, AA550290 -> one 55AA1190
// frame per stored group of five minutes, then 55AA0290; replies are notifications on CD01 and
// history frames on CD02, each ending in its checksum. sendTemperature notifies a 55AA04A0 frame
// on CD04 (hundredths of a degree at bytes 4-5). Only subscribed characteristics notify.
// getRequests lists what reached the device, in order: "subscribe cd01", "write AA5503B1...".
// The shadows call the app's BluetoothGattCallback inside the app's own call; this device takes
// those calls and hands them to the app on the main looper afterwards, as a stack delivers them,
// refuses a second request while one is under way, and drops everything after the app's close().
package com.belsavex.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Thermometer {

    public static final UUID T1_SERVICE = UUID.fromString("ba11f08c-5f14-0b0d-10d0-ff434d4d4544");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL = 1000L;
    private static final String NAME = "Thermometer";

    private final String address;
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final List<Link> links = new ArrayList<Link>();
    private final List<String> storedGroups = new ArrayList<String>();
    private final List<String> requests = new ArrayList<String>();
    private int batteryLevel = 100;
    private int writeStatus = BluetoothGatt.GATT_SUCCESS;
    private boolean inRange = true;
    private boolean t1Service = true;

    private Thermometer(String address) {
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(NAME);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                if (inRange) {
                    new Link(gatt).connect();
                }
            }
        });
        scanRecord = buildScanRecord();
        air.postDelayed(advertise, ADVERTISING_INTERVAL);
    }

    /** Puts a thermometer with this address (upper-case, "00:11:22:AA:BB:CC") in range. */
    public static Thermometer install(String address) {
        return new Thermometer(address);
    }

    public String getAddress() {
        return address;
    }

    public void setBatteryLevel(int percent) {
        batteryLevel = percent;
    }

    /** Stores a group of five values in degrees Celsius, one a minute from start. */
    public void addSamples(Calendar start, double... fiveValues) {
        StringBuilder group = new StringBuilder(String.format("%02X%02X%02X%02X%02X",
                start.get(Calendar.YEAR) - 2000, start.get(Calendar.MONTH) + 1,
                start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)));
        for (double value : fiveValues) {
            group.append(String.format("%04X", Math.round(value * 100)));
        }
        storedGroups.add(group.toString());
    }

    /** Sends a measured temperature to every connected app that listens on CD04. */
    public void sendTemperature(double celsius) {
        for (Link link : new ArrayList<Link>(links)) {
            link.notify("cd04", String.format("55AA04A0%04X", Math.round(celsius * 100)));
        }
    }

    public List<String> getRequests() {
        return requests;
    }

    /** Out of range the device stops advertising and its links drop; back in range it advertises. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) {
            for (Link link : new ArrayList<Link>(links)) {
                link.shadow.notifyDisconnection(address);
            }
        }
    }

    /** false: later connections find only a battery service. */
    public void setT1Service(boolean offered) {
        t1Service = offered;
    }

    /** The GATT status the device answers writes with; other than GATT_SUCCESS, it takes no command. */
    public void setWriteStatus(int status) {
        writeStatus = status;
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (inRange) {
                ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
                for (BluetoothAdapter.LeScanCallback scan
                        : new ArrayList<BluetoothAdapter.LeScanCallback>(adapter.getLeScanCallbacks())) {
                    scan.onLeScan(device, -60, scanRecord);
                }
            }
            air.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    private byte[] buildScanRecord() {
        byte[] name = NAME.getBytes();
        ByteBuffer record = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[] {2, 0x01, 0x06});                 // flags
        record.put(new byte[] {17, 0x07});                      // complete list of 128-bit service UUIDs
        record.putLong(T1_SERVICE.getLeastSignificantBits()).putLong(T1_SERVICE.getMostSignificantBits());
        record.put((byte) (name.length + 1)).put((byte) 0x09).put(name);  // complete local name
        return record.array();
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static byte[] frame(String hex) {
        byte[] bytes = new byte[hex.length() / 2 + 1];
        int sum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            sum += bytes[i] & 0xFF;
        }
        bytes[bytes.length - 1] = (byte) sum;
        return bytes;
    }

    /** One GATT connection of the app, seen from the device: it stands between the shadow and the app's callback. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattService service;
        final Set<UUID> subscribed = new HashSet<UUID>();
        boolean busy;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            service = new BluetoothGattService(t1Service ? T1_SERVICE : BATTERY_SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String id : t1Service ? new String[] {"cd01", "cd02", "cd03", "cd04"} : new String[] {"2a19"}) {
                BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(uuid(id),
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notifying.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(notifying);
                shadow.allowCharacteristicNotification(notifying);
            }
            if (t1Service) {
                service.addCharacteristic(new BluetoothGattCharacteristic(uuid("cd20"),
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            }
            shadow.addDiscoverableService(service);
        }

        void connect() {
            links.add(this);
            shadow.notifyConnection(address);
        }

        private void deliver(final Runnable event) {
            air.post(new Runnable() {
                @Override
                public void run() {
                    if (!shadow.isClosed()) {
                        event.run();
                    }
                }
            });
        }

        // A request while another is under way, or on a dropped link, never reaches the device.
        private boolean accept() {
            if (busy || !links.contains(this)) {
                return false;
            }
            busy = true;
            return true;
        }

        void notify(String id, String hex) {
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid(id));
            final byte[] value = frame(hex);
            if (subscribed.contains(characteristic.getUuid())) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        characteristic.setValue(value);
                        app.onCharacteristicChanged(gatt, characteristic, value);
                    }
                });
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                links.remove(this);
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onServicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            if (!accept()) {
                return;
            }
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                subscribed.add(descriptor.getCharacteristic().getUuid());
                requests.add("subscribe " + descriptor.getCharacteristic().getUuid().toString().substring(4, 8));
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    busy = false;
                    app.onDescriptorWrite(g, descriptor, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, int status) {
            if (!accept()) {
                return;
            }
            final int answer = writeStatus;
            byte[] command = characteristic.getValue().clone();
            requests.add("write " + toHex(command));
            deliver(new Runnable() {
                @Override
                public void run() {
                    busy = false;
                    app.onCharacteristicWrite(g, characteristic, answer);
                }
            });
            if (answer == BluetoothGatt.GATT_SUCCESS) {
                execute(command);
            }
        }

        private void execute(byte[] command) {
            if (!Arrays.equals(command, frame(toHex(Arrays.copyOf(command, command.length - 1))))) {
                return;
            }
            String hex = toHex(command);
            if (hex.startsWith("AA5503B1")) {
                notify("cd01", "55AA03B100");
            } else if (hex.startsWith("AA5509C2")) {
                notify("cd01", "55AA03C200");
            } else if (hex.startsWith("AA5502CE")) {
                notify("cd01", String.format("55AA03B9%02X", batteryLevel));
            } else if (hex.startsWith("AA550290")) {
                for (String group : storedGroups) {
                    notify("cd02", "55AA1190" + group);
                }
                notify("cd02", "55AA0290");
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
