/*
 * Settings screen that loads the current user's UserSettings, shows them on three switches and a
 * delay label, and saves the whole settings object again whenever a switch changes. setupViews
 * wires the switch listeners and then calls loadSettings, so the settings field holds the database
 * copy before any toggle writes it back. Each successful save is reported to the hosting context
 * through ActivityCommands.onSettingChanged with a code naming the switch. The click handler sends
 * navigation to the listener, starts the login screen on exit, or opens the delay dialog, which
 * preselects the stored delay option.
 */
package com.belsavex.hdftemperature.fragment;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.util.Logger;
import com.belsavex.util.PrefUtil;
import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.activity.LoginActivity;
import com.belsavex.hdftemperature.application.ActivityLauncher;
import com.belsavex.hdftemperature.application.HdfApplication;
import com.belsavex.hdftemperature.dao.SettingDao;
import com.belsavex.hdftemperature.callback.ActivityCommands;
import com.belsavex.hdftemperature.entity.UserSettings;
import com.belsavex.hdftemperature.view.OnSwitchStateChangedListener;
import com.belsavex.hdftemperature.view.SwitchView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;

/**
 * 设置页面
 */
public class SettingFragment extends BaseFragment implements OnSwitchStateChangedListener {

    private static final String TAG = SettingFragment.class.getSimpleName();
    @ViewInject(R.id.actionbar_title)
    private TextView actionbarTitle;
    @ViewInject(R.id.switch_unit)
    private SwitchView unitSwitch;          //单位切换
    @ViewInject(R.id.switch_communication)
    private SwitchView communicationSwitch; //允许消息推送
    @ViewInject(R.id.switch_temp_remind)
    private SwitchView tempRemindSwitch;    //温度提醒

    @ViewInject(R.id.tv_delay_time)
    TextView delayTimeText;

    /**
     * Shared by loadSettings, which replaces it with the stored row, and by onStateChanged, which
     * edits one field and saves the whole object, so a toggle keeps the other stored values only
     * after loading.
     */
    UserSettings settings = new UserSettings();

    /**
     * The dialog items; the stored delay text must equal one of these strings exactly to be
     * preselected.
     */
    String[] delayOptions = new String[]{"0.5小时", "1小时", "2小时", "4小时"};
    /**
     * Index into delayOptions that the dialog preselects; 1 ("1小时") is used when nothing matches.
     */
    int selectedDelayIndex = 1;

    /**
     * 将设置保存到数据库
     *
     * @param settings
     */
    void saveSettings(UserSettings settings, int code) {
        // A return of -1 counts as a failed update, and then the host activity is not told.
        SettingDao dao = new SettingDao();
        long rowId = dao.update(settings);
        if (rowId != -1) {
            Logger.debug("更新设置信息成功！");
            ((ActivityCommands) context).onSettingChanged(code);
        }
    }

    private void loadSettings() {
        SettingDao settingDao = new SettingDao();
        // Replaces the default settings object, so later switch changes edit and save the loaded
        // row.
        settings = settingDao.findByUserId(HdfApplication.getInstance().getCurrentUser().getUserId());
        tempRemindSwitch.setState(settings.getTempRemindState() == 1);
        communicationSwitch.setState(settings.getCommunicationState() == 1);
        unitSwitch.setState(settings.getUnitState() == 1);
        delayTimeText.setText(settings.getDelayTime());
        // A stored delay not in delayOptions, e.g. "3小时", gives -1 and falls back to index 1.
        selectedDelayIndex = Arrays.asList(delayOptions).indexOf(settings.getDelayTime());
        if (selectedDelayIndex == -1) {
            selectedDelayIndex = 1;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    protected void setupViews() {
        actionbarTitle.setText("设置");
        unitSwitch.setOnStateChangedListener(this);
        communicationSwitch.setOnStateChangedListener(this);
        tempRemindSwitch.setOnStateChangedListener(this);
        unitSwitch.setOnText("℃");
        unitSwitch.setOffText("℉");
        unitSwitch.setShowText(true);
        // Runs after the listeners are set and the unit labels are configured, so the loaded state
        // is applied to fully set-up switches.
        loadSettings();
    }

    @Override
    public void onStateChanged(View view, int state) {
        //状态值4表示开关打开
        boolean enable = state == 4;
        // The code passed to saveSettings names the switch for the host: 0 unit, 1 message push, 2
        // temperature reminder.
        switch (view.getId()) {
            case R.id.switch_unit:
                settings.setUnitState(enable ? 1 : 0);
                saveSettings(settings, 0);
                break;
            case R.id.switch_communication:
                settings.setCommunicationState(enable ? 1 : 0);
                saveSettings(settings, 1);
                break;
            case R.id.switch_temp_remind:
                settings.setTempRemindState(enable ? 1 : 0);
                saveSettings(settings, 2);
                break;
        }
    }

    @Override
    @OnClick({R.id.actionbar_previous, R.id.settings_layout_instruction, R.id.settings_layout_device,
            R.id.settings_layout_account, R.id.settings_layout_aboutus, R.id.btn_exit,R.id.settings_layout_delay_remind})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_previous:
                listener.onBack();
                break;
            case R.id.settings_layout_instruction:
                listener.showFragment(new InstructionFragment());
                break;
            case R.id.settings_layout_device:
                listener.showFragment(new DeviceFragment());
                break;
            case R.id.settings_layout_account:
                listener.showFragment(new AccountFragment());
                break;
            case R.id.settings_layout_aboutus:
                listener.showFragment(new AboutUsFragment());
                break;
            case R.id.btn_exit:
                // The login screen is started first and the stored login token is removed after
                // it.
                ActivityLauncher.startActivity(context, LoginActivity.class, null, true);
                PrefUtil.remove(context, "Last_Logined_User_Token");
                break;
            case R.id.settings_layout_delay_remind:
                showDelayDialog();
                break;
        }
    }

    public void showDelayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View customTitle = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);
        TextView dialogTitle = (TextView) customTitle.findViewById(R.id.dialog_title);
        dialogTitle.setText("延时提醒");
        builder.setCustomTitle(customTitle);
        // The initial checked item is selectedDelayIndex, so the dialog opens on the stored or
        // fallback option.
        builder.setSingleChoiceItems(delayOptions, selectedDelayIndex, new SingleChoiceListener(this));
        builder.setPositiveButton("确定", new PositiveButtonListener(this));
        builder.create().show();
    }

}
