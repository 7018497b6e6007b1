/*
 * Background service that links a Bluetooth thermometer to the app: the BleDeviceManager made in
 * onCreate reports readings, battery level and connection changes through the callback methods
 * here. Each reading may raise a high-temperature notification, is broadcast inside the package
 * and is added to today's TemperatureRecord at most once a minute. A receiver registered in
 * onCreate lets other parts of the app change the alert flags, threshold and unit, pause alerts
 * through the handler, and request connect, disconnect or battery level. Scan timeouts, errors and
 * disconnects share one retry counter that schedules handler message 3 ten seconds later until
 * five failures. Recording needs onConnected to run first, since loadTodayRecord is what creates
 * recordDao.
 */
package com.belsavex.hdftemperature.service;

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

import com.belsavex.ble.model.ScannedDevice;
import com.belsavex.ble.manager.BleDeviceCallback;
import com.belsavex.ble.manager.BleDeviceManager;
import com.belsavex.util.DateUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.StringUtils;
import com.belsavex.util.TemperatureConverter;
import com.belsavex.util.TimeUtils;
import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.activity.WelcomeActivity;
import com.belsavex.hdftemperature.application.HdfApplication;
import com.belsavex.hdftemperature.dao.DeviceDao;
import com.belsavex.hdftemperature.dao.HistoryDao;
import com.belsavex.hdftemperature.dao.SettingDao;
import com.belsavex.hdftemperature.entity.BoundDevice;
import com.belsavex.hdftemperature.entity.TemperatureRecord;
import com.belsavex.hdftemperature.entity.UserSettings;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * 体温服务主要负责连接设备 当温度有变化 发广播去刷新页面 数据库 写当前体温和体温记录 高温告警
 */
public class T1Service extends Service implements BleDeviceCallback {

    static final String TAG = T1Service.class.getSimpleName();

    //蓝牙管理器
    BleDeviceManager bluetoothManager;

    /**
     * 设备扫描重试连接当前错误次数，达到5次后停止重连
     */
    private int errorCount = 0;

    //广播接收者
    private BroadcastReceiver receiver;

    //体温历史数据库接口
    private HistoryDao recordDao;

    //体温提醒Service的handler
    Handler handler = new ServiceHandler(this);

    //当前体温记录
    private TemperatureRecord currentRecord;

    //最后一次设备发送体温时间
    private long lastRecordTime;

    //通知手机通知状态
    boolean notificationEnabled = true;

    //温度上限
    double highTempThreshold = 38.5;

    //高温报警提醒状态
    boolean alertHotEnabled = true;

    //高温报警是否暂停
    boolean alertPaused = false;

    //设备连接状态
    boolean connected = true;

    //录制体温间隔
    int recordIntervalMillis = 5 * 60 * 1000;

    //当前用户id
    String userId = null;

    //温度单位，1为摄氏度
    int temperatureUnit = 1;

    //已发现设备并发起连接，为true时不再重连
    private boolean connectRequested = false;

    /**
     * 生成体温记录信息，格式：一天中的分钟数,体温值;...
     *
     * @param time
     * @param temperature
     * @return
     */
    private String buildRecordEntry(long time, double temperature) {
        // h holds hours already converted to minutes, so at 14:05 with 37.456 the entry is
        // "845,37.46;": 840 + 5, then the value rounded to two places.
        int h, m;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        h = calendar.get(Calendar.HOUR_OF_DAY) * 60;
        m = calendar.get(Calendar.MINUTE);
        // Locale.ENGLISH keeps the decimal point a dot, since entries are split on "," and ";".
        return (h + m) + "," + String.format(Locale.ENGLISH, "%.2f", temperature) + ";";
    }

    //记录体温，有效记录条件：距上次记录超过60秒
    private void recordTemperature(double temperature) {
        // When the held record belongs to an earlier day, today's row is loaded; if none exists
        // currentRecord becomes null and the next branch inserts a new row.
        if (currentRecord != null && !DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd").equals(currentRecord.getDate())) {
            loadTodayRecord(); //过了零点，改记新一天的记录
        }
        // The insert uses recordDao, which is only set by loadTodayRecord, so a reading that
        // arrives before onConnected cannot be stored here.
        if (currentRecord == null) { //第一次录制体温
            lastRecordTime = System.currentTimeMillis();
            currentRecord = new TemperatureRecord();
            currentRecord.setUserId(HdfApplication.getInstance().getCurrentUser().getUserId());
            currentRecord.setCreateTime(TimeUtils.getCurrentTime());
            currentRecord.setRecordData(buildRecordEntry(lastRecordTime, temperature));
            currentRecord.setDate(DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd"));
            currentRecord.setStatus(0);
            recordDao.insert(currentRecord);
            Logger.debug(TAG, "初次更新体温记录成功");
        } else if (System.currentTimeMillis() - lastRecordTime > 60 * 1000) {   //每60秒更新一次体温记录
            lastRecordTime = System.currentTimeMillis();
            // Entries are appended to the day's string and the whole record is rewritten.
            currentRecord.setRecordData(currentRecord.getRecordData() + buildRecordEntry(lastRecordTime, temperature));
            long rowId = recordDao.update(currentRecord);
            if (rowId != -1) {
                Logger.debug(TAG, "更新体温记录成功");
            }
        }
    }

    /**
     * 发送广播
     *
     * @param action
     * @param name extra的名称
     * @param value
     */
    void sendBroadcastWithExtra(String action, String name, Object value) {
        Intent intent = new Intent(action);
        // Only Integer, Boolean and Double values are attached; any other type, a null value or an
        // empty name sends the action with no extra.
        if (value != null && !StringUtils.isEmpty(name)) {
            if (value instanceof Integer) {
                intent.putExtra(name, (int) value);
            }
            if (value instanceof Boolean) {
                intent.putExtra(name, (boolean) value);
            }
            if (value instanceof Double) {
                intent.putExtra(name, (double) value);
            }
        }
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    //从数据库加载用户设置的高温报警体温值
    private void loadHighTempThreshold() {
        SettingDao dao = new SettingDao();
        // With no user or no stored settings the threshold stays at its 38.5 default.
        if (HdfApplication.getInstance().getCurrentUser() != null) {
            UserSettings settings = dao.findByUserId(HdfApplication.getInstance().getCurrentUser().getUserId());
            if (settings != null) {
                highTempThreshold = Double.parseDouble(settings.getHighTempThreshold());
            }
        }
    }

    //发出高温报警通知
    private void showHighTempNotification(double temp) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, WelcomeActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12, and FLAG_CANCEL_CURRENT
        // replaces the intent from any earlier alert.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this);
        // From Android 8 a notification must name a channel; the "alarm" channel is created before
        // it is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("alarm", "高温报警", NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId("alarm");
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pi)
                .setTicker("高温报警")
                .setAutoCancel(true);
        // These exact values get fixed messages; any other value outside 25–45 leaves the content
        // text unset.
        if (temp == 655.35) {
            builder.setContentText("温度超过测量上限，宝宝是红孩儿吧！");
        }
        if (temp == 393.21) {
            builder.setContentText("温度超过测量下限！");
        }
        // Temperatures are held in Celsius; temperatureUnit 1 shows them as they are, and any
        // other unit converts them.
        if (25 <= temp && temp <= 45) {
            if (temperatureUnit == 1) {
                builder.setContentText("体温已达" + temp + "℃了，请您密切关注体温变化，及时应对!");
            } else {
                // For example, 39.0 with the Fahrenheit unit is converted to 102.2 before
                // formatting.
                builder.setContentText("体温已达" + StringUtils.format(TemperatureConverter.celsiusToFahrenheit((float) temp)) + "℉了，请您密切关注体温变化，及时应对!");
            }
        }
        Notification notification = builder.build();
        // The id is always 1, so each new alert replaces the previous one instead of stacking.
        manager.notify(1, notification);
    }

    //连接当前用户绑定的设备
    final void connectBoundDevice() {
        // userId is set only by the ACTION_CONNECT_DEVICE broadcast, so before that this does
        // nothing.
        if (userId == null || userId.isEmpty()) {
            return;
        }
        DeviceDao db = new DeviceDao();
        BoundDevice device = db.findByUserId(userId);
        if (device != null) {
            // Any failure from the manager is caught and printed, and no retry is scheduled from
            // here.
            try {
                bluetoothManager.connectDevice(device.getAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //重连设备，并记录重连次数
    private void retryConnect() {
        // The count rises before the check, so the failures counted 1 to 4 each schedule a retry
        // and the fifth does not.
        errorCount++;
        // A pending connect request also skips the retry.
        if (errorCount < 5 && !connectRequested) {//小于5次，可以继续重连
            Logger.debug(TAG, "错误次数低于5次,当前错误次数：" + errorCount);
            Message msg = handler.obtainMessage(3);
            handler.sendMessageDelayed(msg, 10 * 1000);//10秒后重连
        } else {
            Logger.debug(TAG, "错误次数超过5次,当前错误次数：" + errorCount);
            // Clearing the flag here lets a later failure schedule retries again while the count
            // is still under 5.
            connectRequested = false;
        }
    }

    //加载今日体温数据
    private void loadTodayRecord() {
        // Creates recordDao, which recordTemperature needs for its insert and update.
        recordDao = new HistoryDao();
        String today = DateUtil.format(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        String currentUserId = HdfApplication.getInstance().getCurrentUser().getUserId();
        // A record already stored for today is continued, so later readings are appended to it
        // rather than written to a second row.
        currentRecord = recordDao.findByUserIdAndDate(currentUserId, today);
    }

    @Override
    public void onScanTimeout(ScannedDevice device) {
        Logger.debug(TAG, "onScanTimeout .......  scanDeviceForAutoConnect()");
        retryConnect();
    }

    @Override
    public void onTemperature(ScannedDevice device, double temperature) {
        // All four conditions must hold; with the default 38.5 threshold a reading of exactly 38.5
        // alerts, and every reading at or above it notifies again.
        if (alertHotEnabled && !alertPaused          //体温超过上限温度警告状态
                && temperature >= highTempThreshold
                && notificationEnabled) {
            showHighTempNotification(temperature);
        }
        Logger.info(TAG, "温度值：" + String.format("%.2f", temperature));
        //发送广播更新首页控件
        sendBroadcastWithExtra("ACTION_REAL_TIME_TEMPERATURE", "EXTRA_DATA_TEMPERATURE", temperature);
        //记录体温
        recordTemperature(temperature);
    }

    @Override
    public void onBatteryPercent(ScannedDevice device, int power) {//发送更新电量广播
        sendBroadcastWithExtra("ACTION_BATTERY_PERCENT", "EXTRA_DATA_BATTERY_PERCENT", power);
    }

    @Override
    public void onAdvertisementData(ScannedDevice device, Map adv) {

    }

    @Override
    public void onError(ScannedDevice device, String errMsg) {
        Logger.debug(TAG, "onError .......  scanDeviceForAutoConnect()" + "  :" + errMsg);
        retryConnect();
    }

    @Override
    public void onFoundDevice(ScannedDevice device, String mac, String type) {
        Logger.debug(TAG, "onFoundDevice ....... connectDevice(address)");
        // Setting connectRequested makes the next retryConnect call skip scheduling.
        bluetoothManager.connectDevice(mac);
        connectRequested = true;
    }

    @Override
    public void onDisconnected(ScannedDevice device) {
        //发送连接状态广播
        sendBroadcastWithExtra("ACTION_CONNECT_STATE", "EXTRA_DATA_CONNECT_STATE", false);
        Logger.debug(TAG, "onDisconnected .......  scanDeviceForAutoConnect()");
        // A disconnect counts toward the same five-failure limit as scan errors.
        retryConnect();
    }

    @Override
    public void onConnected(ScannedDevice device) {
        // A good connection resets the failure count, so later drops get five new tries.
        errorCount = 0;
        //首次连接服务时，更新今日体温记录
        loadTodayRecord();
        //发送连接状态广播
        sendBroadcastWithExtra("ACTION_CONNECT_STATE", "EXTRA_DATA_CONNECT_STATE", true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CHANGE_NOTIFICATION_STATE");
        filter.addAction("ACTION_CHANGE_ALERT_STATE_HOT");
        filter.addAction("ACTION_PAUSE_ALERT_HOT");
        filter.addAction("ACTION_CHANGE_THRESHOLD_HOT");
        filter.addAction("ACTION_GET_BATTERY_PERCENT");
        filter.addAction("ACTION_DISCONNECT_DEVICE");
        filter.addAction("ACTION_CONNECT_DEVICE");
        filter.addAction("ACTION_CHANGE_TEMPERATURE_UNIT");
        receiver = new T1ServiceBroadcastReceiver(this);
        // From Android 13 dynamic receivers must be marked exported or not; before that, senders
        // must hold the package's broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.BROADCAST", null);
        }
        //加载高温提醒的报警值
        loadHighTempThreshold();
        //实例化蓝牙管理
        bluetoothManager = new BleDeviceManager(this, this);
        // bluetoothManager is created after the receiver is registered, so a battery or connect
        // broadcast that arrives in that gap reaches a null manager and ends in the receiver's
        // catch.
        Logger.debug(TAG, " ----->T1Service was created ! ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sent on every start command, with no extra, to signal that the service is running.
        sendBroadcastWithExtra("ACTION_T1SERVICE_STARTED", null, null);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed and the device disconnected before the manager reference is
        // dropped.
        unregisterReceiver(receiver);
        bluetoothManager.disconnect();
        bluetoothManager = null;
        // Removes pending delayed messages, such as the retry queued by retryConnect and the pause
        // message, so they are not handled after the service is gone.
        handler.removeCallbacksAndMessages(null);
        Logger.debug(TAG, " ----->T1Service was destroyed ! ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////广播接收者Start////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static class T1ServiceBroadcastReceiver extends BroadcastReceiver {

        /**
         * The receiver writes the service's fields straight through this reference.
         */
        final T1Service service;

        public T1ServiceBroadcastReceiver(T1Service t1Service) {
            this.service = t1Service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action or a threshold that does not parse ends in the catch, so one bad
            // broadcast does not crash the service.
            try {
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_CHANGE_NOTIFICATION_STATE":
                        service.notificationEnabled = intent.getBooleanExtra("EXTRA_DATA_NAME_STATE", true);
                        break;
                    case "ACTION_CHANGE_ALERT_STATE_HOT":
                        service.alertHotEnabled = intent.getBooleanExtra("EXTRA_DATA_NAME_STATE", true);
                        Logger.debug(T1Service.TAG, "高温报警状态更改为" + service.alertHotEnabled);
                        break;
                    case "ACTION_PAUSE_ALERT_HOT":
                        // -1 means no duration was given, which cancels any pending message 0 and
                        // clears the pause.
                        long millis = intent.getLongExtra("EXTRA_DATA_NAME_PAUSE_MILLIS", -1);
                        Logger.debug(T1Service.TAG, "报警延时变更为" + millis);
                        // A new pause replaces any earlier pending message 0; e.g. 1800000 posts
                        // message 0 after 30 minutes.
                        if (millis != -1) {
                            service.handler.removeMessages(0);
                            service.handler.sendEmptyMessageDelayed(0, millis);
                            service.alertPaused = true;
                        } else {
                            service.handler.removeMessages(0);
                            service.alertPaused = false;
                        }
                        break;
                    case "ACTION_CHANGE_THRESHOLD_HOT":
                        // The threshold arrives as a string and is parsed, the same way as the
                        // stored setting.
                        service.highTempThreshold = Double.parseDouble(intent.getStringExtra("EXTRA_DATA_NAME_THRESHOLD_HOT"));
                        break;
                    case "ACTION_GET_BATTERY_PERCENT":
                        service.bluetoothManager.requestBatteryPercent();
                        break;
                    case "ACTION_DISCONNECT_DEVICE":
                        service.connected = false;
                        // The disconnected state is broadcast before the manager is asked to
                        // disconnect.
                        service.sendBroadcastWithExtra("ACTION_CONNECT_STATE", "EXTRA_DATA_CONNECT_STATE", false);
                        service.bluetoothManager.disconnect();
                        break;
                    case "ACTION_CONNECT_DEVICE":
                        service.connected = true;
                        // The user id from the intent must be stored first, since
                        // connectBoundDevice looks up the bound device by it.
                        service.userId = intent.getStringExtra("EXTRA_DATA_NAME_USER_ID");
                        Logger.debug("收到设备连接请求");
                        service.connectBoundDevice();
                        break;
                    case "ACTION_CHANGE_TEMPERATURE_UNIT":
                        // A missing extra defaults to 1, the Celsius unit.
                        service.temperatureUnit= intent.getIntExtra("EXTRA_DATA_NAME_TEMPERATURE_UNIT", 1);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
