/*
 * Drives the home screen of a thermometer client: it receives temperature, battery, connection and
 * settings-mode callbacks from the hosting MainActivity, shows them on a TemperatureView and
 * labels, and raises high-temperature and disconnect alarms. setupViews loads or creates the
 * user's stored settings before registering as a listener, and the enable flags taken from those
 * settings gate every alarm path. A reading at or above the threshold starts a 200 ms view ticker
 * on the shared handler plus a looping sound. Muting stops both, schedules an unmute message for
 * the configured delay and broadcasts the pause. The trend button loads records on a background
 * thread and returns them through the same handler to open a CurveFragment.
 */
package com.belsavex.ichoicetemp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavex.util.BackgroundExecutor;
import com.belsavex.util.DateUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.StringUtils;
import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.activity.MainActivity;
import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.callback.DeviceStateListener;
import com.belsavex.ichoicetemp.callback.ValueListener;
import com.belsavex.ichoicetemp.dao.RecordDao;
import com.belsavex.ichoicetemp.dao.SettingDao;
import com.belsavex.ichoicetemp.entity.HistoryListItem;
import com.belsavex.ichoicetemp.entity.MeasurementRecord;
import com.belsavex.ichoicetemp.entity.UserSettings;
import com.belsavex.ichoicetemp.view.TemperatureView;
import com.belsavex.ichoicetemp.view.TrendDataParser;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements DeviceStateListener, TemperatureView.OnThresholdChangedListener {

    private static final String TAG = HomeFragment.class.getSimpleName();
    @ViewInject(R.id.actionbar_title)
    private TextView titleView;
    @ViewInject(R.id.imb_alarm)
    private ImageButton alarmButton;
    @ViewInject(R.id.checkBox_energy)
    private Button energyButton;
    @ViewInject(R.id.temperatureView)
    private TemperatureView temperatureView;
    @ViewInject(R.id.tv_alarm_remind)
    private TextView alarmRemindText;
    @ViewInject(R.id.tv_unit)
    private TextView unitText;
    @ViewInject(R.id.tv_remark)
    private TextView remarkText;
    @ViewInject(R.id.layout_overlay)
    private LinearLayout overlayLayout;
    /**
     * Mirrors the stored hot-alarm setting (1 means on); checked by playAlarm(0), startHotAlarm,
     * toggleAlarmDelay and the alarm button click.
     */
    private boolean hotAlarmEnabled;
    /**
     * Mirrors the stored disconnect-alarm setting; only playAlarm(1) reads it.
     */
    private boolean disconnectAlarmEnabled;
    /**
     * Set by loadSettings and replaced by onModeChanged; onThresholdChanged and toggleAlarmDelay
     * read it without a null check, so it must be loaded first.
     */
    private UserSettings settings;
    // 静音标志位（为 true 时静音）
    private boolean alarmPaused = false;
    /**
     * True while alarmTicker is posted; onTemperatureChanged checks it so consecutive high
     * readings do not restart the alarm and sound.
     */
    private boolean alarmRunning;
    /**
     * True during a mute delay; it makes startHotAlarm and playAlarm(0) return early, and is
     * cleared by handler message 0 or by unmuting.
     */
    private boolean hotAlarmDelayed;
    // 电量低提醒标志位（0:电量正常，1:已提示电量低 2:已提示电量过低）
    private int energyWarnLevel = 0;
    // 是否开启电量读取
    private boolean energyMonitoring = false;
    /**
     * A single player shared by both alarm types, created lazily in playAlarm; stopAlarmSound
     * releases it and sets it to null, so null means no sound is set up.
     */
    private MediaPlayer alarmPlayer;

    // 闹钟暂停延迟的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 闹钟暂停延迟时间到
                case 0:
                    Logger.log("延迟时间到。。。。");
                    // Clearing the flag first lets toggleAlarmDelay, which sees alarmPaused still
                    // true, take its unmute branch and restore the button.
                    hotAlarmDelayed = false;
                    toggleAlarmDelay();
                    break;
                // 处理历史数据
                case 1:
                    List<MeasurementRecord> records = (List<MeasurementRecord>) msg.obj;
                    // Records arrive asynchronously and may land after the fragment is detached;
                    // showHistory needs getString and navigator, which need an attached fragment.
                    if (isAdded()) {
                        showHistory(records);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    // 闹钟的监听器
    private DialogInterface.OnClickListener closeAlarmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    toggleAlarmDelay();
                    break;
            }
        }
    };
    // 周期性触发温度视图报警的 Runnable
    private Runnable alarmTicker = new Runnable() {
        @Override
        public void run() {
            temperatureView.startAlarm(true);

            handler.postDelayed(this, 200);
        }
    };
    private boolean connected = false;

    /**
     * Writes through SettingDao.update; a result of -1 only skips the log line, with no retry or
     * message to the user.
     */
    private void saveSettings(UserSettings setting) {
        SettingDao settingDao = new SettingDao();
        long result = settingDao.update(setting);
        if (result != -1) {
            Logger.log(TAG, "更新阈值信息成功！");
        }
    }

    /**
     * Ends in one of three ways: a dialog when there are no records, a different dialog when no
     * record parses to trend data, or navigation to a CurveFragment for the newest usable record.
     */
    private void showHistory(List<MeasurementRecord> records) {
        if (records == null || records.size() == 0) {
            Logger.log(TAG, "记录为空！");
            AppManager.getInstance().showMessageDialog(context,
                    getString(R.string.iChoice_Temp_remind_you),
                    getString(R.string.iChoice_Temp_remind_you2));
        } else {
            List<MeasurementRecord> filteredRecords = new ArrayList<MeasurementRecord>();
            for (MeasurementRecord record : records) {
                Map<Integer, Map<Integer, String>> valuesMap = new TrendDataParser().parse(record);
                // A record is kept only when TrendDataParser yields a non-null map with at least
                // one key.
                if (valuesMap != null && valuesMap.keySet().size() != 0) {
                    // The parsed date is only logged; it plays no part in the filtering.
                    Date date = DateUtil.parse(record.getDate(), "yyyy-MM-dd");
                    Logger.log(TAG, DateUtil.format(date, "yyyy-MM-dd"));
                    filteredRecords.add(record);
                }
            }
            if (filteredRecords.size() == 0) {
                AppManager.getInstance().showMessageDialog(context,
                        getString(R.string.iChoice_Temp_remind_you),
                        getString(R.string.iChoice_Temp_remind_you3));
                Logger.log("没有有效的温度记录");
            } else {
                // Takes the last kept record in the order RecordDao returned them.
                MeasurementRecord latestRecord = filteredRecords.get(filteredRecords.size() - 1);
                Map<Integer, Map<Integer, String>> valuesMap = new TrendDataParser().parse(latestRecord);
                Integer[] keys = new Integer[valuesMap.keySet().size()];
                // The keys are copied in the map's iteration order, and the last key's inner map
                // becomes the chart data; for keys iterated as 1, 2, 3, the map under 3 is used.
                valuesMap.keySet().toArray(keys);
                CurveFragment curveFragment = new CurveFragment();

                HistoryListItem historyItem = new HistoryListItem();
                historyItem.setTemperatures(valuesMap.get(keys[keys.length - 1]));
                Bundle bundle = new Bundle();
                bundle.putParcelable("HistoryItem", historyItem);
                bundle.putString("RecordDate", latestRecord.getDate());
                curveFragment.setArguments(bundle);
                navigator.replaceFragment(curveFragment);
            }
        }
    }

    // 播放报警声音
    private void playAlarm(final int alarmType) {
        //alarmType：0高温 1断开
        if (alarmType == 0) {
            if (!hotAlarmEnabled) {
                Log.w("---------->", "高温报警被关闭");
                return;
            }

            if (hotAlarmDelayed) {
                Log.w("---------->", "高温报警延迟");
                return;
            }
        } else {
            if (!disconnectAlarmEnabled) {
                Log.w("---------->", "通讯断开报警被关闭");
                return;
            }
        }

        if (alarmPlayer == null) {
            // 可播放音频
            if (alarmType == 0) {
                alarmPlayer = MediaPlayer.create(context, R.raw.alarm_hot_sound);
                alarmPlayer.setLooping(true);
            } else {
                alarmPlayer = MediaPlayer.create(context, R.raw.alarm_disconnect_sound);
                alarmPlayer.setLooping(false);
            }
        }

        // The listeners below are reattached on every call, including when the player is reused.
        alarmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 播放完成一个回调
        alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                Logger.log("播放完成。");
                if (alarmType == 0) {

                    alarmPlayer.start();
                } else {
                    stopAlarmSound();
                }
            }
        });
        // 播放遇到错误回调
        alarmPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Logger.log("OnError" + what + "extra:" + extra);
                return false;
            }
        });

        // Playback starts only from this callback; playAlarm itself never calls start.
        alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    /**
     * Looks up settings by the current user's email, which must be non-null. On first login it
     * inserts defaults: stored unit 1, both alarms on, threshold "38.5", and a delay taken from
     * the y_hour string.
     */
    private void loadSettings() {
        SettingDao settingDao = new SettingDao();
        settings = settingDao.queryByEmail(HdfApplication.getInstance().getCurrentUser().getEmail());
        if (settings == null) {
            Logger.log("初次登录，尚未有设置信息，启用默认设置");
            settings = new UserSettings();
            settings.setTempUnit(1);
            // The regex strips ASCII letters, so a formatted value such as "2h" is stored as "2";
            // toggleAlarmDelay later parses the stored delay as a float.
            settings.setDelayAlarm(StringUtils.formatHours(getString(R.string.y_hour)).replaceAll("[a-zA-Z]", ""));
            settings.setUserId(HdfApplication.getInstance().getCurrentUser().getEmail());
            settings.setDisconnectAlarm(1);
            settings.setHotAlarm(1);
            settings.setThreshold("38.5");
            settingDao.insert(settings);
            Logger.log("初次登录，更新默认设置信息成功!");
        }


        disconnectAlarmEnabled = settings.getDisconnectAlarm() == 1;
        // 高温报警的开关
        hotAlarmEnabled = settings.getHotAlarm() == 1;
        // Float.parseFloat throws if the stored threshold is not numeric.
        temperatureView.setTempThreshold(Float.parseFloat(settings.getThreshold()));
        // Stored unit 1 maps to view unit 0 and the ℃ label; any other stored value maps to view
        // unit 1 and ℉.
        if (settings.getTempUnit() == 1) {
            // 摄氏温度
            temperatureView.setTempUnit(0);
            unitText.setText("℃");
        } else {
            // 华氏温度
            temperatureView.setTempUnit(1);
            unitText.setText("℉");
        }
        // 高温报警在此处的修改
        if (!hotAlarmEnabled) {
            // With the hot alarm off, the button is disabled, so it cannot open the mute dialog.
            alarmButton.setBackgroundResource(R.drawable.ic_alarm_closed);
            alarmButton.setEnabled(false);
            alarmRemindText.setText(getString(R.string.Closed_High_temperature_alert));
            alarmRemindText.setVisibility(View.VISIBLE);
        } else {
            alarmButton.setEnabled(true);
            alarmButton.setBackground(getResources().getDrawable(R.drawable.selector_btn_alarm));
        }


    }

    private void loadHistory() {
        // The database query runs off the main thread, and the result is posted back as message 1.
        // Without a current user nothing is posted, so no dialog or navigation follows.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (HdfApplication.getInstance().getCurrentUser() != null) {
                    List<MeasurementRecord> records = new RecordDao().queryAllByEmail(HdfApplication.getInstance().getCurrentUser().getEmail());
                    handler.obtainMessage(1, records).sendToTarget();
                }
            }
        });
    }

    // 切换闹钟静音状态
    private void toggleAlarmDelay() {
        if (!hotAlarmEnabled) {
            Logger.log(TAG, "高温报警已被关闭");
            return;
        } else {
            Intent intent = new Intent("ACTION_PAUSE_ALERT_HOT");
            // 按钮状态若是静音则取消静音
            if (alarmPaused) {
                // Without removing it, a pending delay message would later call this method while
                // unpaused and mute the alarm again.
                handler.removeMessages(0);
                alarmButton.setBackground(getResources().getDrawable(R.drawable.selector_btn_alarm));
                alarmRemindText.setVisibility(View.INVISIBLE);

                alarmPaused = false;
                hotAlarmDelayed = false;
            } else {
                // 设置按钮状态为静音
                alarmButton.setBackgroundResource(R.drawable.ic_alarm_closed);
                alarmRemindText.setText(getString(R.string.Closed_High_temperature_alert) + " "
                        + settings.getDelayAlarm() + getString(R.string.later_to_remind));
                alarmRemindText.setVisibility(View.VISIBLE);
                alarmPaused = true;
                stopHotAlarm();
                stopAlarmSound();

                hotAlarmDelayed = true;
                Logger.log("延迟小时数：" + StringUtils.formatHours(settings.getDelayAlarm()));
                    /* 发送一个延迟消息 */
                float hours = Float.parseFloat(StringUtils.formatHours(settings.getDelayAlarm()).replaceAll("[a-zA-Z]", ""));
                // Hours become milliseconds, so a delay of "2" gives 2 × 3600 × 1000 = 7,200,000
                // ms; the broadcast carries the same value, but only on the mute path.
                handler.sendMessageDelayed(handler.obtainMessage(0), (long) (hours * 3600f * 1000));
                intent.putExtra("EXTRA_DATA_NAME_PAUSE_MILLIS", (long) (hours * 3600f * 1000));
            }
            // 发送广播实现后台静音
            this.context.sendBroadcast(intent);
        }


    }

    /**
     * Stops only if playing, then resets and releases. Setting the field to null makes repeated
     * calls harmless and makes playAlarm create a fresh player.
     */
    private void stopAlarmSound() {
        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying()) {
                alarmPlayer.stop();
            }
            alarmPlayer.reset();
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending ticker, unmute and history message, so none of them
        // touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        stopAlarmSound();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return (inflater.inflate(R.layout.fragment_home, container, false));
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.Home_page);
        temperatureView.setOnThresholdChangedListener(this);
        loadSettings();
        ((MainActivity) context).addListener(this);

    }

    @Override
    public void onTemperatureChanged(float temperature) {
        if (temperature < 25) {
            remarkText.setText(R.string.over_run);
        } else if (temperature < 37.5) {
            remarkText.setText(R.string.Normal);
        } else if (temperature < 38.0) {
            remarkText.setText(R.string.Low_heat);
        } else if (temperature < 39.0) {
            remarkText.setText(R.string.In_the_heat);
        } else if (temperature < 45) {
            remarkText.setText(R.string.High_fever);
        } else {
            remarkText.setText(R.string.over_run);
        }
        temperatureView.setCurrentTemperature(temperature);

        // A reading exactly equal to 393.21f is handled like a below-threshold reading.
        if (temperature < temperatureView.getTempThreshold() || temperature == 393.21f) {
            stopHotAlarm();
            stopAlarmSound();
        } else {
            // 体温高于阈值
            if (!alarmRunning) {
                // 播放警报
                startHotAlarm();
                playAlarm(0);
            }
            Logger.log(TAG, temperature + "");
        }
    }

    @Override
    public void onBatteryChanged(int power) {
        if (!energyMonitoring) {
            energyButton.setText("");
        } else {
            energyButton.setText(power + "%");
            if (power < 20 && energyWarnLevel == 0) {
                energyButton.setBackgroundResource(R.drawable.ic_energy_low);
                AppManager.getInstance().showConfirmDialog(context,
                        getString(R.string.iChoice_Temp_remind_you5),
                        getString(R.string.iChoice_Temp_remind_you6) + power
                                + getString(R.string.iChoice_Temp_remind_you7),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                energyWarnLevel = 1;
            }
            if (power < 10 && energyWarnLevel == 1) {
                energyButton.setBackgroundResource(R.drawable.ic_energy_low);
                AppManager.getInstance().showConfirmDialog(context,
                        getString(R.string.iChoice_Temp_remind_you5),
                        getString(R.string.iChoice_Temp_remind_you6) + power
                                + getString(R.string.iChoice_Temp_remind_you7),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                energyWarnLevel = 2;
            }
            // Between 20 and 50 the level is kept, so a reading hovering near 20 does not warn
            // repeatedly.
            if (power > 50) {
                energyWarnLevel = 0;
            }


        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        remarkText.setText("——");
        temperatureView.setConnectState(connected);
        if (!connected && this.connected) {
            stopHotAlarm();
            stopAlarmSound();
            playAlarm(1);
            this.connected = false;
        }

        if (connected) {
            this.connected = true;
        }

    }

    @Override
    public void onThresholdChanged(float threshold) {
        settings.setThreshold(String.valueOf(threshold));
        saveSettings(settings);
        ((ValueListener) context).onValueChanged(threshold);
    }

    @Override
    public void onModeChanged(int mode) {
        SettingDao settingDao = new SettingDao();
        settings = settingDao.queryByEmail(HdfApplication.getInstance().getCurrentUser().getEmail());

        if (settings.getTempUnit() == 1) {
            unitText.setText("℃");
            temperatureView.switchUnit(0);
        } else {
            unitText.setText("℉");
            temperatureView.switchUnit(1);
        }
        alarmRemindText.setText(getString(R.string.High_fever1) + "\n" + settings.getDelayAlarm()
                + getString(R.string.hour) + getString(R.string.High_fever2));
        Intent intent = new Intent("ACTION_CHANGE_TEMPERATURE_UNIT");
        intent.putExtra("EXTRA_DATA_NAME_TEMPERATURE_UNIT", settings.getTempUnit());
        this.context.sendBroadcast(intent);

        if (settings.getHotAlarm() == 1) {
            hotAlarmEnabled = true;
            alarmButton.setEnabled(true);
            alarmButton.setBackground(getResources().getDrawable(R.drawable.selector_btn_alarm));
            alarmRemindText.setText("");
            alarmRemindText.setVisibility(View.INVISIBLE);
        } else {
            hotAlarmEnabled = false;
            alarmButton.setBackgroundResource(R.drawable.ic_alarm_closed);
            alarmButton.setEnabled(false);


            Logger.log(TAG, " tvAlarm.setText(\"高温提醒已被关闭\");");
            alarmRemindText.setText(R.string.iChoice_Temp_remind_you4);
            alarmRemindText.setVisibility(View.VISIBLE);
            stopHotAlarm();
            stopAlarmSound();
        }

        // 改变了模式，发送广播通知高温报警状态
        Intent alertStateIntent = new Intent("ACTION_CHANGE_ALERT_STATE_HOT");
        // Sent on every mode change, whether or not the hot-alarm setting changed.
        alertStateIntent.putExtra("EXTRA_DATA_NAME_STATE", hotAlarmEnabled);
        this.context.sendBroadcast(alertStateIntent);


        if (settings.getDisconnectAlarm() == 1) {
            disconnectAlarmEnabled = true;
        } else {
            disconnectAlarmEnabled = false;
        }

    }

    // 闹钟开启了
    public void startHotAlarm() {

        if (!hotAlarmEnabled) {
            Log.w("---------->", "高温报警被关闭");
            return;
        }

        if (this.hotAlarmDelayed) {
            Log.w("---------->", "高温报警延迟");
            return;
        }

        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(alarmTicker, 200);
        this.alarmRunning = true;
    }

    /**
     * removeCallbacks removes every posted copy of the ticker; the view is told to stop only if
     * the alarm had been running.
     */
    public void stopHotAlarm() {
        if (handler != null) {
            handler.removeCallbacks(alarmTicker);

            if (this.alarmRunning) {
                temperatureView.startAlarm(false);
            }
            this.alarmRunning = false;
        }
    }

    @Override
    @OnClick({R.id.actionbar_previous, R.id.checkBox_energy, R.id.imb_alarm, R.id.imb_trend, R.id.btn_guide, R.id.layout_overlay})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_previous:
                navigator.toggleMenu();
                break;
            case R.id.checkBox_energy:
                if (connected) {
                    if (!energyMonitoring) {
                        ((ValueListener) context).onDone();
                        energyButton.setBackgroundResource(R.drawable.ic_energy_percent);
                        energyMonitoring = true;
                        com.effect.anim.ViewEffect.animate(energyButton);
                        energyButton.setText("");
                    } else {
                        energyButton.setBackgroundResource(R.drawable.selector_btn_energy);
                        energyMonitoring = false;
                        com.effect.anim.ViewEffect.animate(energyButton);
                        energyButton.setText("");
                    }
                } else {
                    AppManager.getInstance().showMessageDialog(context,
                            getString(R.string.iChoice_Temp_remind_you),
                            getString(R.string.iChoice_Temp_remind_you1));
                    energyMonitoring = false;
                }

                break;

            case R.id.imb_alarm:
                if (this.hotAlarmEnabled) {
                    if (!alarmPaused) {
                        AppManager.getInstance().showConfirmDialog(context,
                                getString(R.string.message_title_closeAlarm),
                                getString(R.string.message_close_alarm),
                                this.closeAlarmListener);

                    } else {
                        toggleAlarmDelay();
                    }
                }
                break;
            case R.id.imb_trend:
                loadHistory();
                break;
            case R.id.btn_guide:
                overlayLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_overlay:
                overlayLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
}
