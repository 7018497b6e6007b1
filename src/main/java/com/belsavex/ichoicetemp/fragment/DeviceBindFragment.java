/*
 * Introductory binding screen whose button opens the device scan and whose back button pops the
 * screen.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DeviceBindFragment extends BaseFragment {
    @ViewInject(R.id.actionbar_title)
    private TextView titleView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device_bind, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.Bund_device);
    }

    /**
     * The bind button pushes a new scan fragment; that fragment starts scanning as soon as its
     * view is set up.
     */
    @Override
    @OnClick({R.id.actionbar_previous, R.id.btn_device_bind})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_previous:
                navigator.goBack();
                break;
            case R.id.btn_device_bind:
                navigator.replaceFragment(new DeviceScanFragment());
                break;
            default:
                break;
        }
    }
}
