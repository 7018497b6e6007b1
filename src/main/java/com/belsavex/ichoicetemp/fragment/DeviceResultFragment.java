/*
 * Shows the outcome of a bind attempt, read from the "FOUND" argument. On success the action
 * button goes to the main screen, and on failure it starts a new scan.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.activity.MainActivity;
import com.belsavex.ichoicetemp.application.AppManager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DeviceResultFragment extends BaseFragment {
    @ViewInject(R.id.actionbar_title)
    private TextView titleView;
    @ViewInject(R.id.device_result_tv_msg)
    private TextView messageView;
    @ViewInject(R.id.device_result_btn_operate)
    private TextView operateButton;
    /**
     * Set from the arguments in setupViews and read later by onClick.
     */
    private boolean found = false;

    private boolean isHostedByMainActivity() {
        return getActivity() instanceof MainActivity;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device_result, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.Bund_device);
        // A missing "FOUND" argument counts as a failure.
        found = getArguments().getBoolean("FOUND", false);
        if (found) {
            messageView.setText(R.string.message_bind_success);
            operateButton.setText(R.string.bind_result_btn_text_success);
        } else {
            messageView.setText(R.string.message_bind_failed);
            operateButton.setText(R.string.bind_result_btn_text_failed);
        }
    }

    @Override
    @OnClick({R.id.actionbar_previous, R.id.device_result_btn_operate})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_previous:
                navigator.goBack();
                break;
            case R.id.device_result_btn_operate:
                if (found) {
                    // Inside MainActivity the navigator returns to its main screen. From any other
                    // host, MainActivity is started through AppManager.
                    if (isHostedByMainActivity()) {
                        navigator.returnToMain();
                    } else {
                        AppManager.startActivity(context, MainActivity.class, null, true);
                    }
                } else {
                    // A retry pushes a fresh scan fragment, which starts a new scan.
                    navigator.replaceFragment(new DeviceScanFragment());
                }
                break;
            default:
                break;
        }
    }
}
