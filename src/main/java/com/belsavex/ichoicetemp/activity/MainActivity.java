/*
 * Main screen after login: a sliding side menu holding MenuFragment beside a content frame that
 * shows Home, History or Settings and any screens opened from them. It starts T1Service and
 * exchanges broadcasts with it: sendAction sends requests, and MainBroadcastReceiver turns
 * incoming battery, temperature and connection broadcasts into calls on the registered
 * DeviceStateListeners. fragmentStack tracks the content fragments with the visible one on top,
 * and showFragment and handleBack keep it in step with the FragmentManager back stack. On start it
 * also uploads unsynced measurement series from earlier days and marks them synced once the server
 * accepts them.
 */
package com.belsavex.ichoicetemp.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.application.ServerSettings;
import com.belsavex.ichoicetemp.callback.DataListener;
import com.belsavex.ichoicetemp.callback.DeviceStateListener;
import com.belsavex.ichoicetemp.callback.ProgressListener;
import com.belsavex.ichoicetemp.callback.ValueListener;
import com.belsavex.ichoicetemp.dao.RecordDao;
import com.belsavex.ichoicetemp.entity.MeasurementRecord;
import com.belsavex.ichoicetemp.fragment.BaseFragment;
import com.belsavex.ichoicetemp.fragment.DeviceScanFragment;
import com.belsavex.ichoicetemp.fragment.DoctorFragment;
import com.belsavex.ichoicetemp.fragment.HistoryFragment;
import com.belsavex.ichoicetemp.fragment.HomeFragment;
import com.belsavex.ichoicetemp.fragment.MenuFragment;
import com.belsavex.ichoicetemp.fragment.SettingFragment;
import com.belsavex.ichoicetemp.service.T1Service;
import com.belsavex.util.DateUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.StringUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ValueListener, DataListener, ProgressListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Kept so onDestroy stops the same service that initData started.
     */
    private Intent serviceIntent;
    /**
     * Top-level content screens by menu index: 0 Home, 1 History, 2 Settings; onDataReceived and
     * returnToMain look them up by this index.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Content fragments from the current top-level screen upward, the visible one on top.
     */
    private Stack<Fragment> fragmentStack = new Stack<Fragment>();
    private MainBroadcastReceiver receiver = new MainBroadcastReceiver();
    private MenuFragment menuFragment = new MenuFragment();
    private SlidingMenu slidingMenu;
    /**
     * Receivers of device updates from the broadcast receiver; added through addListener and not
     * removed in this class.
     */
    private List<DeviceStateListener> listeners = new ArrayList<DeviceStateListener>();

    @Override
    protected void initData() {
        fragments.add(new HomeFragment());
        fragments.add(new HistoryFragment());
        fragments.add(new SettingFragment());
        initFragments();
        serviceIntent = new Intent(this, T1Service.class);
        startService(serviceIntent);
        // From API 33 a receiver must state whether other apps may reach it, and this one is not
        // exported; on older versions only senders holding this package's BROADCAST permission are
        // accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, createReceiverFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, createReceiverFilter(), getPackageName() + ".permission.BROADCAST", null);
        }
        // Called each time this screen is created, so records not yet marked synced are sent again
        // on the next start.
        uploadHistory();
    }

    private IntentFilter createReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BATTERY_PERCENT");
        filter.addAction("ACTION_REAL_TIME_TEMPERATURE");
        filter.addAction("ACTION_CONNECT_STATE");
        filter.addAction("ACTION_T1SERVICE_STARTED");
        return filter;
    }

    @Override
    public void onValueChanged(float value) {
        // Forwards the new hot threshold to the service as a string extra.
        sendAction("ACTION_CHANGE_THRESHOLD_HOT",
                "EXTRA_DATA_NAME_THRESHOLD_HOT", String.valueOf(value));
    }

    @Override
    public void onDone() {
        // Requests the battery level by broadcast; no extra is attached because name and value are
        // null.
        sendAction("ACTION_GET_BATTERY_PERCENT", null, null);
    }

    @Override
    public void onProgressChanged(int progress) {
        // Code 3 passes the progress to each listener's onModeChanged.
        notifyListeners(3, progress);
    }

    @Override
    public void onDataReceived(int index, Object data) {
        // index must be 0 to 2 or get throws IndexOutOfBoundsException; the chosen screen becomes
        // the content and the menu closes.
        Fragment fragment = fragments.get(index);
        if (fragment != null) {
            showFragment(fragment, R.id.content_frame);
            slidingMenu.showContent(false);
        }
    }

    @Override
    public void onComplete() {
        menuFragment.refresh();
    }

    public class MainBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action maps to a notifyListeners code: battery 0, temperature 1, connection 2.
            switch (intent.getAction()) {
                case "ACTION_CONNECT_STATE": {
                    boolean isConnected = intent.getBooleanExtra(
                            "EXTRA_DATA_CONNECT_STATE", false);
                    Logger.debug("---------->收到蓝牙连接状态改变广播" + isConnected);
                    // Only a lost connection is reported here; listeners learn of a connection
                    // when a positive temperature arrives.
                    if (!isConnected) {
                        notifyListeners(2, false);
                    }
                    // When the scan screen is on top, a new connection is passed to it so it can
                    // finish its flow.
                    if (isConnected
                            && fragmentStack.peek() instanceof DeviceScanFragment) {
                        DeviceScanFragment dsFragment = (DeviceScanFragment) fragmentStack
                                .peek();
                        dsFragment.onConnectSuccess();
                    }
                }
                break;
                case "ACTION_T1SERVICE_STARTED": {
                    // Once the service reports it has started, asks it to connect, sending the
                    // current user's email as the user id extra.
                    sendAction("ACTION_CONNECT_DEVICE",
                            "EXTRA_DATA_NAME_USER_ID", HdfApplication
                                    .getInstance().getCurrentUser().getEmail());
                }
                break;
                case "ACTION_REAL_TIME_TEMPERATURE": {
                    double temperature = intent.getDoubleExtra(
                            "EXTRA_DATA_TEMPERATURE", 0);
                    // Zero, the default when the extra is missing, and negative values are
                    // ignored. Locale.ENGLISH keeps '.' as the decimal separator so parseFloat
                    // accepts the text; e.g. 36.456 becomes "36.46" and then 36.46f.
                    if (temperature > 0) {
                        notifyListeners(2, true);
                        notifyListeners(1,
                                Float.parseFloat(String.format(Locale.ENGLISH,
                                        "%.2f", temperature)));
                    }
                }
                break;
                case "ACTION_BATTERY_PERCENT": {
                    // Listeners receive -1 when the extra is missing.
                    int percent = intent.getIntExtra(
                            "EXTRA_DATA_BATTERY_PERCENT", -1);
                    Log.w(TAG, "当前电量：" + percent);
                    notifyListeners(0, percent);
                    break;
                }
            }
        }
    }

    /**
     * A top-level fragment clears fragmentStack first, so afterward it is the only entry and Back
     * from it takes handleBack's overlay, menu or exit path; the old top is still hidden because
     * it was read before clearing. Every later change is added to the back stack so popBackStack
     * can reverse the hide, with fades on entering, exiting and popping.
     */
    private void showFragment(Fragment showFragment, int fragmentContainer) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // 第一次启动时显示的fragment
        if (fragmentStack.size() == 0 && !showFragment.isAdded()) {
            // The first screen is added without a back stack entry, so Back never pops it.
            transaction.add(fragmentContainer, showFragment).commit();
            fragmentStack.push(showFragment);
        } else {// 其他
            Fragment topFragment = fragmentStack.peek();
            if (topFragment == showFragment) {
                Log.w(TAG, "topFragment == fragment");
                return;
            } else {
                if (isTopLevel(showFragment)) {
                    Log.w(TAG, "即将跳转的是顶级fragment,清空之前的所有Fragment");
                    fragmentStack.clear();
                }
                if (showFragment.isAdded()) { // 已添加过要显示的fragment
                    Log.w(TAG, "isAdded=true");
                    transaction
                            .setCustomAnimations(
                                    android.R.animator.fade_in,
                                    android.R.animator.fade_out,
                                    android.R.animator.fade_in,
                                    android.R.animator.fade_out)
                            .hide(topFragment)
                            .show(showFragment)
                            .addToBackStack(null).commit();
                } else {
                    Log.w(TAG, "isAdded=false");
                    transaction
                            .setCustomAnimations(
                                    android.R.animator.fade_in,
                                    android.R.animator.fade_out,
                                    android.R.animator.fade_in,
                                    android.R.animator.fade_out)
                            .hide(topFragment)
                            .add(fragmentContainer, showFragment)
                            .addToBackStack(null).commit();

                }
                fragmentStack.push(showFragment);
                Log.w(TAG, "FragmentStack size：" + fragmentStack.size());
                Log.w(TAG, "BackStackEntry的个数:"
                        + getFragmentManager().getBackStackEntryCount());
                // Closes the side menu so the new content is visible.
                slidingMenu.showContent(false);
            }
        }
    }

    /**
     * Extras are added only when both name and value are given; the intent carries just an action,
     * with no target component.
     */
    private void sendAction(String action, String name, String value) {
        Intent intent = new Intent(action);
        if ((name != null) && (value != null)) {
            intent.putExtra(name, value);
        }
        Logger.info("action: " + action + "name: " + name + "value: " + value);
        sendBroadcast(intent);
    }

    // action: 0 battery percent, 1 temperature, 2 connection state, 3 mode value
    private void notifyListeners(int action, Object value) {
        // value must match its code's type, Float for 1, Integer for 0 and 3, Boolean for 2, or
        // the cast throws ClassCastException.
        for (DeviceStateListener listener : listeners) {
            if (action == 1) {
                listener.onTemperatureChanged((float) value);
            }
            if (action == 0) {
                listener.onBatteryChanged((int) value);
            }
            if (action == 2) {
                listener.onConnectionChanged((boolean) value);
            }
            if (action == 3) {
                listener.onModeChanged((Integer) value);
            }
        }
    }

    private boolean isTopLevel(Fragment fragment) {
        // These reset fragmentStack in showFragment; DoctorFragment counts here even though it is
        // not in fragments.
        return (fragment instanceof HomeFragment)
                || (fragment instanceof HistoryFragment)
                || (fragment instanceof DoctorFragment)
                || (fragment instanceof SettingFragment);

    }

    private void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // A swipe opens the menu only when it starts within a margin of 200 from the edge, so the
        // rest of the content keeps its own gestures.
        slidingMenu.setTouchmodeMarginThreshold(200);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.85f);
        // The whole window slides, not only the content view.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        // menu_frame is the container that initFragments fills with MenuFragment.
        slidingMenu.setMenu(R.layout.menu_frame);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.content_frame);
        // Built in initView so slidingMenu exists before initData and any navigation call uses it.
        initSlidingMenu();
    }

    public void addListener(DeviceStateListener deviceStateListener) {
        listeners.add(deviceStateListener);
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        showFragment(fragment, R.id.content_frame);
    }

    @Override
    public void toggleMenu() {
        slidingMenu.toggle();
    }

    @Override
    public void goBack() {
        handleBack();
    }

    /**
     * Back order: with more than one content fragment, pop one level; at the root, a visible Home
     * overlay is hidden first, then the menu opens, and Back with the menu open leaves the app
     * through AppManager.
     */
    private void handleBack() {
        if (fragmentStack.size() > 1) {
            // The record is popped before popBackStack so peek gives the fragment coming back into
            // view, which is refreshed first.
            fragmentStack.pop();
            ((BaseFragment) fragmentStack.peek()).refresh();
            getFragmentManager().popBackStack();
            Log.w(TAG, "FragmentStack size：" + fragmentStack.size());
            Log.w(TAG, "getBackStackEntryCount():" + getFragmentManager().getBackStackEntryCount());
        } else {
            if (slidingMenu.isMenuShowing()) {
                AppManager.getInstance().exitAppOnBackPress(this);
            } else {
                boolean hidden = hideOverlay(fragmentStack.peek());
                if (!hidden) {
                    slidingMenu.showMenu();
                }
            }
        }
    }

    /**
     * Returns true only when the fragment is HomeFragment and its overlay was visible and is now
     * hidden; its view must already exist because getView is dereferenced.
     */
    private boolean hideOverlay(Fragment fragment) {
        if (fragment instanceof HomeFragment) {
            LinearLayout overlay = (LinearLayout) ((HomeFragment) fragment).getView().findViewById(R.id.layout_overlay);
            if (overlay.getVisibility() == View.VISIBLE) {
                overlay.setVisibility(View.INVISIBLE);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void initFragments() {
        // The menu goes in with replace and no back stack entry, so it is never popped; Home then
        // becomes the first entry of the empty stack.
        getFragmentManager().beginTransaction().
                replace(R.id.menu_frame, menuFragment).commit();
        showFragment(fragments.get(0), R.id.content_frame);
    }

    @Override
    public void returnToMain() {
        // Home is top-level, so unless it is already on top this clears the content stack down to
        // Home.
        showFragment(fragments.get(0), R.id.content_frame);
    }


    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void uploadHistory() {
        final RecordDao recordDao = new RecordDao();
        final List<MeasurementRecord> records = recordDao.queryUnsyncedByEmail(
                HdfApplication.getInstance().getCurrentUser().getEmail(),
                "0");
        if ((records == null) || records.size() == 0) {
            Logger.info(TAG, "无历史记录");
        } else {
            // Builds "date:series" entries joined by '|', skipping records dated today; dashes are
            // removed from the date and the last character of each stored series is dropped. e.g.
            // two records give "D1:S1|D2:S2|", and the trailing '|' is cut below.
            String series = "";
            String today = DateUtil.format(Calendar.getInstance().getTime(),
                    "yyyy-MM-dd");
            for (MeasurementRecord record : records) {
                if (!record.getDate().equals(today)) {
                    series += record.getDate().replaceAll("-", "") + ":"
                            + record.getSeries().substring(0,
                            record.getSeries().length() - 1)
                            + "|";
                }
            }

            // When every record is from today there is nothing to send.
            if (!StringUtils.isEmpty(series)) {
                series = series.substring(0, series.length() - 1);
            } else {
                Logger.info(TAG, "没有需上传的历史记录");
                return;
            }

            // Body shape is {"Temperature":{"AddedModels":[{"Series":series}]}}, sent as the form
            // field data next to the user's token.
            JSONArray addedArray = new JSONArray();

            JSONObject dataObject = new JSONObject();
            JSONObject temperatureObject = new JSONObject();
            JSONObject addedObject = new JSONObject();

            try {
                addedObject.put("Series", series);
                addedArray.put(addedObject);
                temperatureObject.put("AddedModels", addedArray);
                dataObject.put("Temperature", temperatureObject);

                RequestParams params = new RequestParams();
                params.addBodyParameter("accessTokenKey", HdfApplication
                        .getInstance().getCurrentUser().getUserToken());
                params.addBodyParameter("data", dataObject.toString());
                httpUtils.send(HttpRequest.HttpMethod.POST, ServerSettings.sync("AppSync/Upload"),
                        params, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // On failure the records stay unsynced and are sent again the next
                                // time this screen is created.
                                Logger.info("网络连接超时！");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject object = new JSONObject(responseInfo.result);
                                    Logger.info("Code：" + object.getInt("Code"));
                                    // Code 0 means accepted; only then are the same non-today
                                    // records given sync status 1 and saved.
                                    if (object.getInt("Code") == 0) {
                                        Logger.info("Temperature upload successfully ！");
                                        for (MeasurementRecord record : records) {
                                            if (!record.getDate().equals(today)) {
                                                record.setSyncStatus(1);
                                                recordDao.update(record);
                                            }
                                        }
                                    } else
                                        Logger.info("upload failed ！");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes initData: the receiver is unregistered and the service stopped when this screen
        // ends.
        unregisterReceiver(receiver);
        stopService(serviceIntent);
        Log.w(TAG, "销毁mainActvity：");
        finish();
    }
}
