/*
 * Decides on launch whether the current user still needs to set up a device. With no device stored
 * for the user's email it shows DeviceFragment; otherwise it goes straight to MainActivity. Back,
 * whether pressed or requested by a fragment through goBack, also leads to MainActivity.
 */
package com.belsavex.ichoicetemp.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.callback.FragmentNavigator;
import com.belsavex.ichoicetemp.dao.DeviceDao;
import com.belsavex.ichoicetemp.fragment.DeviceFragment;

public class DeviceActivity extends Activity implements FragmentNavigator {

    private void showInitialScreen() {
        DeviceDao deviceDao = new DeviceDao();
        // getCurrentUser must be non-null here; a null result means no device is recorded for this
        // email.
        if (deviceDao.queryByEmail(HdfApplication.getInstance()
                .getCurrentUser().getEmail()) == null) {
            Fragment deviceFragment = new DeviceFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, deviceFragment).commit();
        } else {
            AppManager.startActivity(DeviceActivity.this, MainActivity.class, null, true);
        }
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        // Swaps the container's content without a back stack entry, so Back never returns to the
        // previous fragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // Runs after setContentView because the fragment goes into R.id.fragment_container from
        // that layout.
        showInitialScreen();
    }

    @Override
    public void toggleMenu() {

    }

    @Override
    public void goBack() {
        AppManager.startActivity(DeviceActivity.this, MainActivity.class, null, true);
    }

    @Override
    public void returnToMain() {

    }

    @Override
    public void replaceFragment(Fragment fragment, boolean clearTop) {

    }
    @Override
    public void onBackPressed() {
        AppManager.startActivity(DeviceActivity.this, MainActivity.class, null, true);
    }
}
