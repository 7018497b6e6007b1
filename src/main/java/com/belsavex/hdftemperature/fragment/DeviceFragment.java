/*
 * Manages the current user's device binding. setupViews asks DeviceDao whether a device record
 * exists and shows either the bind controls or the rebind and unbind controls. Bind and rebind
 * open DeviceScanFragment, and rebind first deletes the stored record. Unbind deletes the record,
 * broadcasts a disconnect intent, and switches the screen back to the unbound state without
 * leaving it.
 */
package com.belsavex.hdftemperature.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.application.HdfApplication;
import com.belsavex.hdftemperature.dao.DeviceDao;
import com.belsavex.hdftemperature.entity.User;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DeviceFragment extends BaseFragment {

	@ViewInject(R.id.actionbar_title)
	private TextView titleView;
	@ViewInject(R.id.device_btn_bind)
	private Button bindButton;
	@ViewInject(R.id.device_btn_rebind)
	private Button rebindButton;
	@ViewInject(R.id.device_btn_unbind)
	private Button unbindButton;
	@ViewInject(R.id.device_layout_bind)
	private LinearLayout bindLayout;
	@ViewInject(R.id.device_layout_rebind)
	private LinearLayout rebindLayout;
	@ViewInject(R.id.device_layout_unbind)
	private LinearLayout unbindLayout;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		
		return inflater.inflate(R.layout.fragment_device, container, false);
	}
	
	@Override
	protected void setupViews() {
		
		titleView.setText("我的设备");
		User user = HdfApplication.getInstance().getCurrentUser();
		DeviceDao deviceDao = new DeviceDao();
		// A null lookup means no device is bound. In that state the rebind and unbind controls are
		// INVISIBLE and keep their layout space, while in the bound state the bind controls are
		// GONE and take none.
		if (deviceDao.findByUserId(user.getUserId()) == null) 
		{
			bindButton.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.VISIBLE);
			rebindButton.setVisibility(View.INVISIBLE);
			rebindLayout.setVisibility(View.INVISIBLE);
			unbindButton.setVisibility(View.INVISIBLE);
			unbindLayout.setVisibility(View.INVISIBLE);
		}
		else 
		{
			bindButton.setVisibility(View.GONE);
			bindLayout.setVisibility(View.GONE);
			rebindButton.setVisibility(View.VISIBLE);
			rebindLayout.setVisibility(View.VISIBLE);
			unbindButton.setVisibility(View.VISIBLE);
			unbindLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	@OnClick(value={R.id.actionbar_previous, R.id.device_btn_bind, R.id.device_btn_rebind, R.id.device_btn_unbind})
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.actionbar_previous:

			listener.goBack();
			break;
		case R.id.device_btn_bind:
			
			DeviceScanFragment scanFragment = new DeviceScanFragment();		
			// Marks this fragment as the scan's target with request code 1, so the scan screen can
			// refer back to it.
			scanFragment.setTargetFragment(this, 1);
			listener.showFragment(scanFragment);
			break;
		case R.id.device_btn_rebind: 
			
			User user = HdfApplication.getInstance().getCurrentUser();
			DeviceDao deviceDao = new DeviceDao();
			// The old binding is removed before scanning starts, so a failed scan leaves the user
			// with no bound device.
			deviceDao.deleteByUserId(user.getUserId());
			listener.showFragment(new DeviceScanFragment());
			break;
		case R.id.device_btn_unbind:
			
			// Reuses the user and deviceDao variables declared in the rebind case. Java switch
			// cases share one scope, so they are assigned here, not redeclared.
			user = HdfApplication.getInstance().getCurrentUser();
			deviceDao = new DeviceDao();
			deviceDao.deleteByUserId(user.getUserId());
			// Notifies any receiver of ACTION_DISCONNECT_DEVICE, so an active connection can be
			// dropped along with the stored record.
			context.sendBroadcast(new Intent("ACTION_DISCONNECT_DEVICE"));
			// Same visibility set as the unbound branch of setupViews, because this cached view is
			// not rebuilt on return.
			bindButton.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.VISIBLE);
			rebindButton.setVisibility(View.INVISIBLE);
			rebindLayout.setVisibility(View.INVISIBLE);
			unbindButton.setVisibility(View.INVISIBLE);
			unbindLayout.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
}
