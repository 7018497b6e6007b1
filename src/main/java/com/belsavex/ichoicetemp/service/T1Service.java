/*
 * A background service that keeps a Bluetooth thermometer connected through a HistorySyncer and
 * turns its callbacks into in-app broadcasts, high-temperature notifications and a per-day reading
 * record. Other screens steer it by sending action broadcasts, which the inner receiver maps to
 * field changes or calls on the syncer. HistorySyncer reports back through the SyncListener
 * methods: a sync start loads today's record, each temperature may raise an alarm and is appended
 * to that record, and any disconnect, error or scan failure goes to handleFailure. That method may
 * schedule a reconnect through the shared Handler, which also runs the alert-pause timer and the
 * battery poll.
 */
package com.belsavex.ichoicetemp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belsavex.ble.gatt.Device;
import com.belsavex.device.HistorySyncer;
import com.belsavex.device.SyncListener;
import com.belsavex.util.DateUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.StringUtils;
import com.belsavex.util.TemperatureConverter;
import com.belsavex.util.UuidUtil;
import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.activity.WelcomeActivity;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.dao.DeviceDao;
import com.belsavex.ichoicetemp.dao.RecordDao;
import com.belsavex.ichoicetemp.dao.SettingDao;
import com.belsavex.ichoicetemp.entity.BindInfo;
import com.belsavex.ichoicetemp.entity.MeasurementRecord;
import com.belsavex.ichoicetemp.entity.UserSettings;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class T1Service extends Service implements SyncListener {

    private static final String TAG = T1Service.class.getSimpleName();

    /**
     * Wall-clock time of the last sample written to the record. It starts at 0, so the first
     * reading after a record is loaded from the database is always appended.
     */
    private long lastRecordMillis;

    private BroadcastReceiver receiver;
    private HistorySyncer historySyncer;

    private boolean notificationEnabled;
    private double alarmThreshold;
    private boolean alertEnabled;
    private boolean alertPaused;
    private boolean autoConnect;
    /**
     * Delay between battery requests once handler message 1 is running, set to 300000 ms (5
     * minutes) in onCreate.
     */
    private int pollIntervalMillis;
    /**
     * Count of consecutive failures since the last sync start. handleFailure uses it to limit
     * retries.
     */
    private int errorCount;

    private int tempUnit;               //单位
    private boolean deviceFound;        //是否已发现设备
    private String pendingUserId;       //推迟连接的用户id

    private MeasurementRecord currentRecord;
    private RecordDao recordDao;

    /**
     * Handles the control actions registered in onCreate, changing the service's alarm, unit and
     * connection state.
     */
    public class T1ServiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Action strings are first mapped to a step number. An unknown action leaves step
                // at -1, so the second switch does nothing.
                int step = -1;
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_CHANGE_NOTIFICATION_STATE":
                        step = 0;
                        break;
                    case "ACTION_CHANGE_ALERT_STATE_HOT":
                        step = 1;
                        break;
                    case "ACTION_CHANGE_THRESHOLD_HOT":
                        step = 2;
                        break;
                    case "ACTION_PAUSE_ALERT_HOT":
                        step = 3;
                        break;
                    case "ACTION_GET_BATTERY_PERCENT":
                        step = 4;
                        break;
                    case "ACTION_DISCONNECT_DEVICE":
                        step = 5;
                        break;
                    case "ACTION_CONNECT_DEVICE":
                        step = 6;
                        break;
                    case "ACTION_CHANGE_TEMPERATURE_UNIT":  //摄氏度/华氏度
                        step = 7;
                        break;
                }

                switch (step) {
                    case 0:
                        // change notification state
                        notificationEnabled = intent.getBooleanExtra("EXTRA_DATA_NAME_STATE", true);
                        break;
                    case 1:
                        //高温报警开关
                        alertEnabled = intent.getBooleanExtra("EXTRA_DATA_NAME_STATE", true);
                        Logger.info(TAG,"高温报警状态更改为"+alertEnabled);
                        break;
                    case 2:
                        // The threshold arrives as text. A value that is missing or cannot be
                        // parsed throws, and the outer catch drops the change, so the old
                        // threshold stays.
                        alarmThreshold = Double.parseDouble(intent.getStringExtra("EXTRA_DATA_NAME_THRESHOLD_HOT"));
                        break;
                    case 3:
                        long millis = intent.getLongExtra("EXTRA_DATA_NAME_PAUSE_MILLIS", -1);
                        Logger.info(TAG, "报警延时变更为" + millis);
                        // A value of -1 (also the default when the extra is absent) ends the pause
                        // at once. Any other value restarts the pause timer: message 0 clears
                        // alertPaused after that many milliseconds. Removing earlier messages
                        // first means only the latest pause counts.
                        if (millis != -1) {
                            handler.removeMessages(0);
                            handler.sendEmptyMessageDelayed(0, millis);
                            alertPaused = true;
                        } else {
                            handler.removeMessages(0);
                            alertPaused = false;
                        }

                        break;
                    case 4:
                        historySyncer.requestBatteryLevel();
                        break;
                    case 5:
                        // Clearing autoConnect and reporting "disconnected" before the syncer is
                        // told to disconnect means listeners see the new state even if the
                        // disconnect callback comes later.
                        autoConnect = false;
                        sendBroadcastWith("ACTION_CONNECT_STATE", "EXTRA_DATA_CONNECT_STATE", false);
                        historySyncer.disconnect();
                        break;
                    case 6:
                        autoConnect = true;

                        pendingUserId = intent.getStringExtra("EXTRA_DATA_NAME_USER_ID");
                        Logger.log("收到设备连接请求");

                        //开始连接设备
                        sendPendingConnect();
                        break;
                    case 7:
                        // 1 shows readings as they arrive. Any other value makes the alarm text
                        // convert the value to Fahrenheit.
                        tempUnit = intent.getIntExtra("EXTRA_DATA_NAME_TEMPERATURE_UNIT", 1);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared message queue for timed work. Message 0 ends an alert pause. Message 1 requests the
     * battery level and re-posts itself, so once started it repeats every pollIntervalMillis.
     * Message 3 retries the pending connect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    alertPaused = false;
                    break;
                case 1:
                    historySyncer.requestBatteryLevel();
                    handler.sendEmptyMessageDelayed(1, pollIntervalMillis);
                    break;
                case 3:
                    sendPendingConnect();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // register receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CHANGE_NOTIFICATION_STATE");
        filter.addAction("ACTION_CHANGE_ALERT_STATE_HOT");
        filter.addAction("ACTION_PAUSE_ALERT_HOT");
        filter.addAction("ACTION_CHANGE_THRESHOLD_HOT");
        filter.addAction("ACTION_GET_BATTERY_PERCENT");
        filter.addAction("ACTION_DISCONNECT_DEVICE");
        filter.addAction("ACTION_CONNECT_DEVICE");
        filter.addAction("ACTION_CHANGE_TEMPERATURE_UNIT");

        receiver = new T1ServiceBroadcastReceiver();
        // From API 33 the receiver is registered as not exported. On older versions it only
        // accepts broadcasts from senders holding this package's BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.BROADCAST", null);
        }

        // Defaults are set before loadAlarmThreshold, so 38.5 remains the threshold when there is
        // no current user or no saved setting.
        pollIntervalMillis = 5 * 60 * 1000;
        autoConnect = true;
        notificationEnabled = true;
        alertEnabled = true;
        alertPaused = false;
        pendingUserId = null;
        errorCount = 0;
        tempUnit = 1;
        deviceFound = false;
        alarmThreshold = 38.5;

        loadAlarmThreshold();

        // The syncer reports back to this service, which is its SyncListener.
        historySyncer = new HistorySyncer(this, this);

        Logger.info(TAG, " ----->T1Service was created ! ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);

        historySyncer.disconnect();
        historySyncer = null;
        // Drops pending pause, poll and retry messages so none of them run after historySyncer has
        // been cleared.
        handler.removeCallbacksAndMessages(null);

        Logger.info(TAG, " ----->T1Service was destroyed ! ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sent on every start command, so listeners learn the service is up even when it was
        // already running.
        sendBroadcastWith("ACTION_T1SERVICE_STARTED", null, null);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDeviceFound(Device device, String address, String name) {
        Logger.info(TAG, "onFoundDevice ....... connectDevice(address)");
        historySyncer.connect(address);
        // Marks that a device was seen. handleFailure then skips the retry on the next failure and
        // resets this flag.
        deviceFound = true;
    }

    @Override
    public void onSyncStart(Device device) {
        // A successful sync resets the failure count, which gives later disconnects a fresh set of
        // retries.
        errorCount = 0;

        // Reloads today's record and sets recordDao, which saveTemperature depends on.
        loadCurrentRecord();

        sendBroadcastWith("ACTION_CONNECT_STATE", "EXTRA_DATA_CONNECT_STATE", true);
    }

    @Override
    public void onHistoryLoaded(Device device, Map<String, Map<Integer, Double>> historyMaps) {
    }

    @Override
    public void onBatteryLevel(Device device, int batteryLevel) {
        sendBroadcastWith("ACTION_BATTERY_PERCENT", "EXTRA_DATA_BATTERY_PERCENT", batteryLevel);
    }

    @Override
    public void onTemperature(Device device, double temperature) {
        //高温警告发送通知
        if (alertEnabled && !alertPaused && temperature >= alarmThreshold
                && notificationEnabled) {
            showHighTempNotification(temperature);
        }

        Logger.debug(TAG, "温度值：" + String.format(Locale.ENGLISH, "%.2f", temperature));
        sendBroadcastWith("ACTION_REAL_TIME_TEMPERATURE", "EXTRA_DATA_TEMPERATURE", temperature);

        //更新当天体温记录到数据库
        saveTemperature(temperature);
    }

    @Override
    public void onDisconnected(Device device) {
        sendBroadcastWith("ACTION_CONNECT_STATE", "EXTRA_DATA_CONNECT_STATE", false);
        Logger.info(TAG, "onDisconnected .......  scanDeviceForAutoConnect()");
        handleFailure();
    }

    @Override
    public void onError(Device device, String message) {
        Logger.info(TAG, "onError .......  scanDeviceForAutoConnect()  :" + message);
        handleFailure();
    }

    @Override
    public void onScanFailed(Device device) {
        Logger.info(TAG, "onScanTimeout .......  scanDeviceForAutoConnect()");
        handleFailure();
    }

    private void loadCurrentRecord() {
        recordDao = new RecordDao();
        currentRecord = recordDao.queryByEmailAndDate(HdfApplication.getInstance().getCurrentUser().getEmail(),
                DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd"));
    }

    /**
     * Counts the failure and schedules another connect attempt after 10 s, but only while
     * errorCount is below 5 and no device has been found. For example, the fifth straight failure
     * gives errorCount 5, so no retry is scheduled and deviceFound is cleared. Once a device has
     * been found, the next failure also skips the retry but clears the flag, so the failure after
     * that can retry again.
     */
    private void handleFailure() {
        errorCount++;

        if (errorCount < 5 && !deviceFound) {
            Logger.info(TAG, "错误次数低于5次,当前错误次数："+errorCount);
            handler.sendMessageDelayed(handler.obtainMessage(3), 10000L); // 连接失败继续延期连接
        } else {
            Logger.info(TAG, "错误次数超过5次,当前错误次数："+errorCount);
            deviceFound = false;
        }
    }

    /**
     * Connects only when a user id was given and that user has a bound device stored. Otherwise it
     * does nothing, so retries for a user with no binding end silently.
     */
    private void sendPendingConnect() {
        if (pendingUserId != null && !pendingUserId.isEmpty()) {
            DeviceDao deviceDao = new DeviceDao();
            BindInfo bindInfo = deviceDao.queryByEmail(pendingUserId);

            if (bindInfo != null) {
                try {
                    historySyncer.connect(bindInfo.getMacAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showHighTempNotification(double temperature) {
        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, WelcomeActivity.class), PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The "alarm" channel is created on every call. Creating an existing channel again
            // leaves it as it is.
            manager.createNotificationChannel(new NotificationChannel("alarm",
                    getResources().getText(R.string.High_temperature_alarm), NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId("alarm");
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setTicker(getResources().getText(R.string.High_temperature_alarm))
                .setAutoCancel(true);

        // These exact readings select the fixed out-of-range messages instead of a value text.
        // Because both lie outside 25–45, the range branch below cannot overwrite them.
        if (temperature == 655.35) {
            builder.setContentText(getResources().getString(R.string.Temperature_exceeds_upper_limit_of_measurement));
        }

        if (temperature == 393.21) {
            builder.setContentText(getResources().getString(R.string.Temperature_exceeds_the_lower_limit_of_measurement));
        }

        // Within 25–45 the text shows the reading. For example, 39.2 with tempUnit 1 prints 39.2
        // with the Celsius suffix, and with any other unit it prints the converted Fahrenheit
        // value with the second suffix. Outside these cases no content text is set.
        if (25 <= temperature && temperature <= 45) {
            if (tempUnit == 1) {
                builder.setContentText(getResources().getString(R.string.upper_limit) + temperature
                        + getResources().getString(R.string.upper_limit1));
            } else {
                builder.setContentText(getResources().getString(R.string.upper_limit)
                        + StringUtils.formatNumber(TemperatureConverter.celsiusToFahrenheit((float) temperature))
                        + getResources().getString(R.string.upper_limit2));
            }
        }

        // A fixed id of 1 means each new alarm replaces the previous one instead of stacking.
        manager.notify(1, builder.build());
    }

    private void loadAlarmThreshold() {
        SettingDao settingDao = new SettingDao();
        if (HdfApplication.getInstance().getCurrentUser() != null) {
            UserSettings setting = settingDao.queryByEmail(HdfApplication.getInstance().getCurrentUser().getEmail());
            if (setting != null) {
                alarmThreshold = Double.parseDouble(setting.getThreshold());
            }
        }
    }

    /**
     * Builds an intent limited to this package. Only Integer, Boolean and Double payloads are
     * attached; a null payload or an empty name sends the bare action.
     */
    private void sendBroadcastWith(String action, String dataName, Object data) {
        Intent intent = new Intent(action);
        if (data != null && !StringUtils.isEmpty(dataName)) {
            if (data instanceof Integer) intent.putExtra(dataName, (int) data);
            if (data instanceof Boolean) intent.putExtra(dataName, (boolean) data);
            if (data instanceof Double) intent.putExtra(dataName, (double) data);
        }

        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void saveTemperature(double temperature) {

        //过了零点，改记新一天的记录
        if (currentRecord != null && !currentRecord.getDate().equals(
                DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd"))) {
            loadCurrentRecord();
        }

        //本地没有数据 插入有值的数据
        if (currentRecord == null) {
            //数据库没有记录时进行初始化
            lastRecordMillis = System.currentTimeMillis();
            currentRecord = new MeasurementRecord();
            currentRecord.setEmail(HdfApplication.getInstance().getCurrentUser().getEmail());
            currentRecord.setUuid(UuidUtil.randomId());
            currentRecord.setSeries(buildRecordEntry(lastRecordMillis, temperature));
            currentRecord.setDate(DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd"));
            // New records start with sync status 0.
            currentRecord.setSyncStatus(0);
            recordDao.insert(currentRecord);

            Logger.info(TAG, "初次更新体温记录成功");
        } else {
            //插入更新本地数据
            if (System.currentTimeMillis() - lastRecordMillis > 60000L) {
                lastRecordMillis = System.currentTimeMillis();
                currentRecord.setSeries(currentRecord.getSeries() + buildRecordEntry(lastRecordMillis, temperature));
                long result = recordDao.update(currentRecord);
                if(result != -1)Logger.info(TAG, "更新体温记录成功");
            }
        }
    }

    /**
     * Encodes one sample as "minute-of-day,value;" with two decimals and a '.' separator whatever
     * the device locale. For example, 14:05 with 37.264 gives 14*60+5 = 845, so the entry is
     * "845,37.26;". Entries are concatenated onto the day's series.
     */
    private String buildRecordEntry(long millis, double value) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        return (hour * 60 + minute) + "," + String.format(Locale.ENGLISH, "%.2f", value) + ";";
    }
}
