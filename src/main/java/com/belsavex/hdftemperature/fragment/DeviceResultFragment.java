/*
 * Shows the outcome of a device scan, chosen by the boolean "FOUND" argument. On success, the
 * button returns to the app's main screen. On failure, it starts another scan.
 */
package com.belsavex.hdftemperature.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.activity.MainActivity;
import com.belsavex.hdftemperature.application.ActivityLauncher;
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
	 * Set from the arguments in setupViews, and read in onClick to pick what the operate button
	 * does.
	 */
	private boolean found = false;

	private boolean isInMainActivity() {
		
		return getActivity() instanceof MainActivity;
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.fragment_device_result, container, false);
	}

	@Override
	protected void setupViews() {
		
		titleView.setText("设备绑定");
		// A missing "FOUND" argument is treated as a failed bind.
		found = getArguments().getBoolean("FOUND", false);
		if (found)
		{
			messageView.setText(R.string.message_bind_success);
			operateButton.setText(R.string.bind_result_btn_text_success);
		} 
		else 
		{
			messageView.setText(R.string.message_bind_failed);
			operateButton.setText(R.string.bind_result_btn_text_failed);
		}
	}
	
	@Override
	@OnClick(value={R.id.actionbar_previous, R.id.device_result_btn_operate})
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.actionbar_previous:

			listener.goBack();
			break;
		case R.id.device_result_btn_operate:
			
			if (found) 
			{
				// If the host is already MainActivity, the fragment stack is popped to its root.
				// From any other host, for example a first-time setup flow, MainActivity is
				// launched instead.
				if (isInMainActivity())
				{
					listener.popToRoot();
				}
				else
				{
					ActivityLauncher.startActivity(context, MainActivity.class, null, true);
				}
			}
			else
			{
				// Retrying pushes a new scan fragment on top of this result screen rather than
				// replacing it.
				listener.showFragment(new DeviceScanFragment());
			}
			break;
		default:
			break;
		}
	}
}
