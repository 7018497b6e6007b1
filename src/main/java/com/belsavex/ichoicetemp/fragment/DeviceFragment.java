/*
 * "My device" screen for the current user's binding. setupViews checks DeviceDao for a record
 * under the user's email and shows either the bind controls or the rebind and unbind controls.
 * Bind opens the scan screen with this fragment as its target. Rebind deletes the record and then
 * scans, and unbind deletes the record, broadcasts a disconnect and switches the controls in
 * place.
 */
package com.belsavex.ichoicetemp.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.dao.DeviceDao;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DeviceFragment extends BaseFragment {
    @ViewInject(R.id.actionbar_title)
    private TextView titleView;
    @ViewInject(R.id.device_btn_bind)
    private Button bindButton;
    @ViewInject(R.id.device_layout_bind)
    private LinearLayout bindLayout;
    @ViewInject(R.id.device_btn_rebind)
    private Button rebindButton;
    @ViewInject(R.id.device_layout_rebind)
    private LinearLayout rebindLayout;
    @ViewInject(R.id.device_btn_unbind)
    private Button unbindButton;
    @ViewInject(R.id.device_layout_unbind)
    private LinearLayout unbindLayout;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.My_device);
        DeviceDao deviceDB = new DeviceDao();
        // A null result means the user has no bound device.
        if (deviceDB.queryByEmail(HdfApplication.getInstance().getCurrentUser().getEmail()) == null) {
            bindButton.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.VISIBLE);
            // Hidden controls here use INVISIBLE and keep their space, while the other branch uses
            // GONE for the bind controls, which collapses them; the two states lay out
            // differently.
            rebindButton.setVisibility(View.INVISIBLE);
            rebindLayout.setVisibility(View.INVISIBLE);
            unbindButton.setVisibility(View.INVISIBLE);
            unbindLayout.setVisibility(View.INVISIBLE);
        } else {
            bindButton.setVisibility(View.GONE);
            bindLayout.setVisibility(View.GONE);
            rebindButton.setVisibility(View.VISIBLE);
            rebindLayout.setVisibility(View.VISIBLE);
            unbindButton.setVisibility(View.VISIBLE);
            unbindLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @OnClick({R.id.actionbar_previous, R.id.device_btn_bind, R.id.device_btn_rebind, R.id.device_btn_unbind})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_btn_bind: {
                DeviceScanFragment deviceScanFragment = new DeviceScanFragment();
                // Registers this screen as the scan fragment's target, with request code 1.
                deviceScanFragment.setTargetFragment(this, 1);
                navigator.replaceFragment(deviceScanFragment);
                break;
            }
            case R.id.device_btn_rebind:
                // The record is deleted before the scan starts, so if the scan fails the user is
                // left with no binding at all.
                new DeviceDao().deleteByEmail(HdfApplication.getInstance().getCurrentUser().getEmail());
                navigator.replaceFragment(new DeviceScanFragment());
                break;
            case R.id.device_btn_unbind:
                new DeviceDao().deleteByEmail(HdfApplication.getInstance().getCurrentUser().getEmail());
                // Sends the same disconnect action that DeviceScanFragment sends before it scans.
                context.sendBroadcast(new Intent("ACTION_DISCONNECT_DEVICE"));
                // Visibilities are switched by hand because setupViews does not run again for this
                // cached view; the states mirror its no-device branch.
                bindButton.setVisibility(View.VISIBLE);
                bindLayout.setVisibility(View.VISIBLE);
                rebindButton.setVisibility(View.INVISIBLE);
                rebindLayout.setVisibility(View.INVISIBLE);
                unbindButton.setVisibility(View.INVISIBLE);
                unbindLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.actionbar_previous:
                navigator.goBack();
                break;
            default:
                break;
        }
    }
}
