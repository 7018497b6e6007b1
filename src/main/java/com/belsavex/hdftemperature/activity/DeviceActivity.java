/*
 * Decides where a user goes after login. If the local database has a thermometer bound to the
 * current user, it moves on to the main screen; otherwise it shows the binding fragment. Unlike
 * the other activities it extends Activity directly, so none of the base class setup applies. Back
 * navigation, whether from the system key or from a fragment, always leads to the main screen.
 */
package com.belsavex.hdftemperature.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.application.ActivityLauncher;
import com.belsavex.hdftemperature.application.HdfApplication;
import com.belsavex.hdftemperature.callback.FragmentHost;
import com.belsavex.hdftemperature.dao.DeviceDao;
import com.belsavex.hdftemperature.fragment.DeviceFragment;

/**
 * 体温计绑定页面；已绑定体温计时直接进入主页
 *
 */

public class DeviceActivity extends Activity implements FragmentHost {

    private void checkBoundDevice() {
        // Requires a current user to be set in the application, since getCurrentUser is
        // dereferenced without a check.
        String currentUserId = HdfApplication.getInstance().getCurrentUser().getUserId();
        DeviceDao deviceDao = new DeviceDao();
        Object device = deviceDao.findDevice(currentUserId);

        if (device == null) {
            DeviceFragment deviceFragment = new DeviceFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, deviceFragment).commit();
        } else {
            ActivityLauncher.startActivity(this, MainActivity.class, null, true);
        }
    }

    @Override
    public void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void showFragmentWithBack(Fragment fragment, boolean clearTop) {

    }

    @Override
    public void toggleMenu() {

    }

    @Override
    public void onNavigateBack() {
        ActivityLauncher.startActivity(this, MainActivity.class, null, true);
    }

    @Override
    public void showHome() {

    }

    @Override
    public void onBackPressed() {
        ActivityLauncher.startActivity(this, MainActivity.class, null, true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before checkBoundDevice, whose unbound branch places its fragment into
        // fragment_container from this layout.
        setContentView(R.layout.activity_device);
        checkBoundDevice();
    }
}
