/*
 * Main screen: a sliding side menu plus one content pane that switches between four top-level
 * fragments (home, history, doctor, settings) and deeper pages. It starts T1Service and registers
 * a receiver for its broadcasts. Battery, temperature, connection and unit changes are fanned out
 * to registered TemperatureListener objects, while commands go back to the service as broadcasts
 * through sendAction. A private fragment stack, reset whenever a top-level fragment is shown,
 * drives back handling, which pops pages, hides the home overlay, opens the menu or exits. On each
 * entry it uploads stored readings from earlier days.
 */
package com.belsavex.hdftemperature.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.belsavex.util.DateUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.StringUtils;
import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.application.ActivityLauncher;
import com.belsavex.hdftemperature.application.HdfApplication;
import com.belsavex.hdftemperature.callback.ActivityCommands;
import com.belsavex.hdftemperature.callback.MainCallback;
import com.belsavex.hdftemperature.callback.NavigationListener;
import com.belsavex.hdftemperature.callback.TemperatureListener;
import com.belsavex.hdftemperature.dao.HistoryDao;
import com.belsavex.hdftemperature.entity.TemperatureRecord;
import com.belsavex.hdftemperature.fragment.BaseFragment;
import com.belsavex.hdftemperature.fragment.DoctorFragment;
import com.belsavex.hdftemperature.fragment.HistoryFragment;
import com.belsavex.hdftemperature.fragment.HomeFragment;
import com.belsavex.hdftemperature.fragment.MenuFragment;
import com.belsavex.hdftemperature.fragment.SettingFragment;
import com.belsavex.hdftemperature.service.T1Service;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements MainCallback,
        NavigationListener, ActivityCommands {
    final static String TAG = MainActivity.class.getSimpleName();

    private SlidingMenu slidingMenu;
    private Intent serviceIntent;
    /**
     * Top-level fragments indexed by menu position: 0 home, 1 history, 2 doctor, 3 settings. The
     * list is filled in initData before its first use.
     */
    private List fragments = new ArrayList();
    /**
     * Package-private because MainBroadcastReceiver reads its top. Entries are Fragments, and any
     * entry that a back press can uncover must be a BaseFragment.
     */
    Stack fragmentStack = new Stack();
    /**
     * Created together with the field, but registered only in initData and unregistered in
     * onDestroy.
     */
    private MainBroadcastReceiver receiver = new MainBroadcastReceiver(this);
    private MenuFragment menuFragment = new MenuFragment();
    /**
     * Holds TemperatureListener instances, which are notified in the order they were added.
     */
    private List temperatureListeners = new ArrayList();

    private void showFragment(Fragment fragment, int pane) {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();

        // Very first fragment: added with no back-stack entry and without closing the menu.
        if (fragmentStack.size() == 0 && !fragment.isAdded()) {
            transaction.add(pane, fragment).commit();
            fragmentStack.push(fragment);
        } else {

            Fragment topFragment = (Fragment) fragmentStack.peek();
            if (topFragment == fragment) {
                Log.w(TAG, "topFragment == fragment");

            } else {
                // Clearing before the push makes the top-level fragment the only entry, so
                // handleBack treats it as the root. Example: with stack [Home, X], selecting
                // History leaves [History], and back then opens the menu instead of returning to
                // X.
                if (isTopLevel(fragment)) {
                    Log.w(TAG,"即将跳转的是顶级fragment,清空之前的所有Fragment");
                    fragmentStack.clear();//如果是顶级fragment,则清空之前的所有fragment，其他的不操作
                }

                if (fragment.isAdded()) {
                    Log.w(TAG,"isAdded=true");
                    // In both branches the previous top is hidden rather than removed, and the
                    // transaction is recorded so that popBackStack can reverse it with the same
                    // fade animations.
                    transaction.setCustomAnimations(
                            android.R.animator.fade_in,
                            android.R.animator.fade_out,
                            android.R.animator.fade_in,
                            android.R.animator.fade_out)
                            .hide(topFragment).show(fragment)
                            .addToBackStack(null).commit();

                } else {
                    Log.w(TAG,"isAdded=false");
                    transaction.setCustomAnimations(
                            android.R.animator.fade_in,
                            android.R.animator.fade_out,
                            android.R.animator.fade_in,
                            android.R.animator.fade_out)
                            .hide(topFragment).add(pane, fragment)
                            .addToBackStack(null).commit();

                }
                fragmentStack.push(fragment);
                Log.w(TAG,"FragmentStack size："+fragmentStack.size());
                Log.w(TAG, "BackStackEntry的个数:" + getFragmentManager().getBackStackEntryCount());

                //显示了Fragment，关闭菜单
                slidingMenu.showContent(false);
            }

        }
    }

    /**
     * Broadcasts an action to the service. One string extra is attached only when both key and
     * value are non-null; requestBatteryPercent, for example, sends none.
     */
    final void sendAction(String action, String key, String value) {
        Intent intent = new Intent(action);
        if (key != null && value != null) {
            intent.putExtra(key, value);
        }
        Logger.info("action: " + action + "name: " + key + "value: "
                + value);
        sendBroadcast(intent);
    }

    // what: 0电量, 1温度, 2连接状态, 3温度单位
    final void notifyListeners(int what, Object obj) {

        // obj must match the code's type: an Integer for 0 and 3, a Float for 1 and a Boolean for
        // 2, or the cast throws ClassCastException. Codes outside 0 to 3 trigger no callback.
        for (Object o : temperatureListeners) {
            TemperatureListener item = (TemperatureListener) o;
            if (what == 0) {
                item.onBatteryPercentChanged((int) obj);
            }
            if (what == 1) {
                item.onTemperatureChanged((float) obj);
            }
            if (what == 2) {
                item.onConnectionStateChanged((boolean) obj);
            }
            if (what == 3) {
                item.onUnitChanged((Integer) obj);
            }
        }
    }

    private boolean isTopLevel(Fragment fragment) {

        // These four are the fragments held in the fragments list; showing any of them resets the
        // fragment stack.
        return ((fragment instanceof HomeFragment) || (fragment instanceof HistoryFragment)
                || (fragment instanceof DoctorFragment) || (fragment instanceof SettingFragment));
    }

    /**
     * Returns true only when the home fragment's overlay was visible and has now been hidden, so
     * the back press is consumed; the home view must already exist.
     */
    private boolean hideOverlay(Fragment fragment) {
        if (fragment instanceof HomeFragment) {
            LinearLayout layout = (LinearLayout) ((HomeFragment) fragment)
                    .getView().findViewById(R.id.layout_overlay);
            if (layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.INVISIBLE);
                return true;
            }
        }

        return false;

    }

    private void initSlidingMenu() {
        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        // Swipes open the menu only when they start near the edge, within the threshold set on the
        // next line.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setTouchmodeMarginThreshold(200);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        // 设置滑动菜单视图的宽度
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置渐入渐出效果的值
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.85f);
        // attach to activity
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        slidingMenu.setMenu(R.layout.menu_frame);


    }

    private void uploadHistory()
    {
        HistoryDao historyDao=new HistoryDao();
        // Reads the current user's records stored with the flag "0"; a current user must be set.
        List temperatureRecordList=   historyDao.findRecords(HdfApplication.getInstance().getCurrentUser().getUserId(),"0");
        if(temperatureRecordList==null||temperatureRecordList.size()==0){
           Logger.info(TAG,"无历史记录");
            return;
        }
        String series="";//格式: yyyyMMdd:温度|yyyyMMdd:温度
        Date dt = Calendar.getInstance().getTime();

        String strNowTime = DateUtil.format(dt, "yyyy-MM-dd");
        for (Object o : temperatureRecordList) {
            TemperatureRecord record = (TemperatureRecord) o;

            // 跳过当天的记录
            if(!record.getDate().equals(strNowTime)){
                // Each kept record appends its date without dashes, a colon, its temperature minus
                // the last character, and a bar. For a date in yyyy-MM-dd form and temperature
                // "36.5C" that gives "yyyyMMdd:36.5|". An empty temperature string throws here.
                series=series+record.getDate().replaceAll("-","")+":"+record.getTemperature().substring(0,record.getTemperature().length()-1)+"|";
            }
        }
        if(StringUtils.isEmpty(series))
        {
            Logger.info(TAG,"没有需上传的历史记录");
            return;
        }
        // Drops the trailing bar, so two records give "d1:t1|d2:t2".
        series=series.substring(0,series.length()-1);
        try {
            JSONArray jsArray=new JSONArray();
            JSONObject seriesObject=new JSONObject();
            JSONObject addModelsObject=new JSONObject();
            JSONObject requestObject=new JSONObject();
            // The request body becomes {"Temperature":{"AddedModels":[{"Series":series}]}}, sent
            // as the data field next to the user's access token.
            seriesObject.put("Series",series);
            jsArray.put(seriesObject);
            addModelsObject.put("AddedModels",jsArray);
            requestObject.put("Temperature",addModelsObject);
            RequestParams params = new RequestParams();
            params.addBodyParameter("accessTokenKey",HdfApplication.getInstance().getCurrentUser().getAccessToken());
            params.addBodyParameter("data",requestObject.toString());
            // The callback receives the full record list, including today's skipped records,
            // together with the DAO.
            httpUtils.send(HttpMethod.POST,
                    "https://api.health-sync.example/AppSync/Upload", params
                    , new HistoryUploadCallback(this, temperatureRecordList, historyDao));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initFragments() {
        // The menu fragment goes into menu_frame from the sliding menu layout, separate from the
        // content stack.
        getFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, menuFragment).commit();

        showFragment((Fragment) fragments.get(0), R.id.content_frame);

    }

    private void handleBack() {
        // Back with pages above the root: pop the mirror stack, let the uncovered fragment react
        // through onBack, then reverse the last recorded transaction, which re-shows that
        // fragment.
        if (fragmentStack.size() > 1) {
            // 栈内不止有一个Fragment,移除栈顶Fragment,显示前一个
            fragmentStack.pop();
             ((BaseFragment)fragmentStack.peek()).onBack();
            getFragmentManager().popBackStack();

            Log.w(TAG, "FragmentStack size：" + fragmentStack.size());
            Log.w(TAG, "getBackStackEntryCount():" + getFragmentManager().getBackStackEntryCount());
        } else {
            // 栈内只有一个Fragment：菜单已显示则退出程序，否则关闭遮罩或显示菜单
            if (slidingMenu.isMenuShowing()) {
                ActivityLauncher.getLauncher().exit(this);
            } else {
                if (!hideOverlay((Fragment) fragmentStack.peek())) {
                    slidingMenu.showMenu();
                }
            }

        }
    }

    private IntentFilter createIntentFilter() {
        // These four actions are exactly the cases MainBroadcastReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BATTERY_PERCENT");
        filter.addAction("ACTION_REAL_TIME_TEMPERATURE");
        filter.addAction("ACTION_CONNECT_STATE");
        filter.addAction("ACTION_T1SERVICE_STARTED");

        return filter;

    }

    @Override
    protected void initData() {
        fragments.add(new HomeFragment());
        fragments.add(new HistoryFragment());
        fragments.add(new DoctorFragment());
        fragments.add(new SettingFragment());
        // Must run after the list is filled, since it shows index 0.
        initFragments();
        serviceIntent = new Intent(this, T1Service.class);
        startService(serviceIntent);
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it; older versions require senders to hold the package's BROADCAST
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, createIntentFilter(), getPackageName() + ".permission.BROADCAST", null);
        }

        // 每次进入主页面，上传数据库中的历史记录
        uploadHistory();

    }

    @Override
    public void onHotThresholdChanged(float newThreshold) {
        // The threshold travels to the service as a string extra.
        sendAction("ACTION_CHANGE_THRESHOLD_HOT",
                "EXTRA_DATA_NAME_THRESHOLD_HOT",
                String.valueOf(newThreshold));

    }

    @Override
    public void onTemperatureUnitChanged(int newTemperatureUnit) {
        // Autoboxed to Integer, matching code 3 in notifyListeners.
        notifyListeners(3, newTemperatureUnit);
    }

    @Override
    public void onFragmentSelected(int index, Object tag) {
        // index must be 0 to 3; any other value throws IndexOutOfBoundsException.
        Fragment fragment = (Fragment) fragments.get(index);
        if (fragment != null) {
            showFragment(fragment, R.id.content_frame);
            slidingMenu.showContent(false);
        }

    }

    @Override
    public void showFragment(Fragment fragment) {
        showFragment(fragment, R.id.content_frame);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.content_frame);
        initSlidingMenu();

    }

    public void addTemperatureListener(TemperatureListener listener) {
        temperatureListeners.add(listener);
    }


    @Override
    public void toggleMenu() {
        slidingMenu.toggle();
    }

    @Override
    public void onNavigateBack() {
        handleBack();
    }

    @Override
    public void showHome() {
        // Home is top-level, so this also resets the fragment stack to just home.
        showFragment((Fragment) fragments.get(0), R.id.content_frame);
    }

    @Override
    public void requestBatteryPercent() {
        sendAction("ACTION_GET_BATTERY_PERCENT", null, null);
    }

    @Override
    public void refreshMenu() {
        menuFragment.refresh();
    }


    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration and the service start from initData.
        unregisterReceiver(receiver);
        stopService(serviceIntent);
    }

}
