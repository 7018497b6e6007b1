/*
 * Shows and edits the current user's settings: a temperature unit switch, two alarm switches and a
 * delay-reminder hour picked from a list. setupViews builds the hour list, wires the switches and
 * then loads the stored settings by the current user's email. Each switch change or confirmed
 * delay choice writes one field into the shared settings object, saves the whole object through
 * SettingDao, and on success tells the host, which must implement ProgressListener, which item
 * changed: 0 for unit, 1 for disconnect alarm, 2 for hot alarm, 3 for delay. Other entries open
 * sub-screens, and exit returns to login and removes the stored token.
 */
package com.belsavex.ichoicetemp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.util.Logger;
import com.belsavex.util.PreferenceUtil;
import com.belsavex.util.StringUtils;
import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.activity.LoginActivity;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.callback.ProgressListener;
import com.belsavex.ichoicetemp.dao.SettingDao;
import com.belsavex.ichoicetemp.entity.UserSettings;
import com.belsavex.ichoicetemp.view.SwitchView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;

/**
 * 设置页面
 *
 */
public class SettingFragment extends BaseFragment implements SwitchView.OnStateChangedListener {
    private static final String TAG = SettingFragment.class.getSimpleName();

    @ViewInject(R.id.actionbar_title)
    private TextView titleText;

    @ViewInject(R.id.switch_unit)
    private SwitchView unitSwitch;

    @ViewInject(R.id.switch_communication)
    private SwitchView communicationSwitch;

    @ViewInject(R.id.switch_temp_remind)
    private SwitchView tempRemindSwitch;

    @ViewInject(R.id.tv_delay_time)
    private TextView delayTimeText;

    @ViewInject(R.id.version)
    private TextView versionText;

    /**
     * Replaced by the queried object in loadSettings; later edits mutate and save that same
     * instance.
     */
    private UserSettings settings = new UserSettings();  //存储用户的设置信息
    /**
     * Its order sets the indexes held in selectedHourIndex and passed to the dialog.
     */
    private String[] hourOptions;  //延迟提示的小时可选列表
    /**
     * Starts at 1 and loadSettings falls back to 1 when the stored value matches no option.
     */
    private int selectedHourIndex = 1; //延迟提示的小时选定索引

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    protected void setupViews() {
        // Must be built before loadSettings, which searches this array for the stored delay.
        hourOptions = new String[]{getString(R.string.ldw_hour), getString(R.string.y_hour), getString(R.string.l_hour), getString(R.string.s_hour)};

        titleText.setText(R.string.setting);
        versionText.setText(getString(R.string.iChocie_Temp_Version) + AppManager.getInstance().getVersionName(context));

        unitSwitch.setOnStateChangedListener(this);
        communicationSwitch.setOnStateChangedListener(this);
        tempRemindSwitch.setOnStateChangedListener(this);
        // On shows the Celsius sign and off the Fahrenheit sign, so a stored tempUnit of 1 means
        // Celsius here.
        unitSwitch.setOnText("\u2103");
        unitSwitch.setOffText("\u2109");
        unitSwitch.setShowText(true);

        loadSettings();
    }

    @Override
    public void onStateChanged(View view, int state) {
        // An on switch writes 1 and an off switch writes 0; for example turning the unit switch
        // off stores tempUnit 0 and reports position 0.
        final boolean isChecked = (state == SwitchView.STATE_ON);
        switch (view.getId()) {
            case R.id.switch_unit:
                settings.setTempUnit(isChecked ? 1 : 0);
                saveSettings(settings, 0);
                break;
            case R.id.switch_communication:
                settings.setDisconnectAlarm(isChecked ? 1 : 0);
                saveSettings(settings, 1);
                break;
            case R.id.switch_temp_remind:
                settings.setHotAlarm(isChecked ? 1 : 0);
                saveSettings(settings, 2);
                break;
            default:
                break;
        }
    }

    @Override
    @OnClick({R.id.actionbar_previous, R.id.settings_layout_instruction, R.id.settings_layout_aboutus, R.id.settings_layout_account, R.id.settings_layout_delay_remind, R.id.settings_layout_device, R.id.btn_exit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_layout_account:
                navigator.replaceFragment(new AccountFragment());
                break;
            case R.id.settings_layout_device:
                navigator.replaceFragment(new DeviceFragment());
                break;
            case R.id.settings_layout_instruction:
               navigator.replaceFragment(new InstructionFragment());
                break;
            case R.id.settings_layout_aboutus:
                navigator.replaceFragment(new AboutUsFragment());
                break;
            case R.id.settings_layout_delay_remind:
                showDelayDialog();
                break;
            case R.id.btn_exit:
                // The login screen is started first, then the saved login token preference is
                // removed.
                AppManager.startActivity(context, LoginActivity.class, null, true);
                PreferenceUtil.remove(context, "Last_Logined_User_Token");
                break;
            case R.id.actionbar_previous:
                // After toggling the menu, control falls into the default case, which only breaks.
                navigator.toggleMenu();
            default:
                break;
        }
    }

    /***
     * 延迟提醒对话框
     */
    public void showDelayDialog() {
        AlertDialog.Builder hourListDialog = new AlertDialog.Builder(context);

        View dialogTitle = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);  //自定义dialog标题
        TextView textTitle = (TextView) dialogTitle.findViewById(R.id.dialog_title);
        textTitle.setText(R.string.yctx);
        hourListDialog.setCustomTitle(dialogTitle);
        // The field changes on every tap, so a choice stays selected even if the dialog is
        // dismissed without confirming and the next dialog opens on it.
        hourListDialog.setSingleChoiceItems(hourOptions, selectedHourIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedHourIndex = which;
            }
        });

        hourListDialog.setPositiveButton(R.string.Sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the confirm button shows the chosen label and saves it.
                delayTimeText.setText(hourOptions[selectedHourIndex]);
                // The stored delay is the chosen label passed through StringUtils.formatHours with
                // every ASCII letter removed.
                settings.setDelayAlarm(StringUtils.formatHours(delayTimeText.getText().toString()).replaceAll("[a-zA-Z]", ""));
                saveSettings(settings, 3);
            }
        });

        hourListDialog.create().show();
    }

    /***
     * 保存设置
     */
    private void saveSettings(UserSettings settings, int position) {
        // A new DAO is made for each save, since none is kept in a field.
        SettingDao dao = new SettingDao();
        long result = dao.update(settings);
        // A result of -1 means the update failed, and then the host is not notified; the cast
        // throws if the host context does not implement ProgressListener.
        if (result != -1) {
            Logger.debug("更新设置信息成功！");
            ((ProgressListener) context).onProgressChanged(position);
        }
    }

    /**
     * 加载设置信息
     */
    private void loadSettings() {
        SettingDao dao = new SettingDao();
        // Looks up the row by the current user's email, so a user must be logged in before this
        // screen is shown.
        settings = dao.queryByEmail(HdfApplication.getInstance().getCurrentUser().getEmail());
        tempRemindSwitch.setState(settings.getHotAlarm() == 1);
        communicationSwitch.setState(settings.getDisconnectAlarm() == 1);
        unitSwitch.setState(settings.getTempUnit() == 1);
        delayTimeText.setText(settings.getDelayAlarm() + getString(R.string.hour));
        // The stored delay plus the hour suffix is matched against the option labels; for example
        // a match with the third label gives index 2, and no match gives -1, which the next line
        // resets to 1.
        selectedHourIndex = Arrays.asList(hourOptions).indexOf(settings.getDelayAlarm() + getString(R.string.hour));
        if (selectedHourIndex == -1)  selectedHourIndex = 1;
    }
}
