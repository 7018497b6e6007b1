/*
 * An about screen that shows the app version and links to the company information page and the
 * disclaimer page. It inflates its layout, lets BaseFragment inject the views, then sets the
 * texts. Clicks are routed through the host's navigation calls.
 */
package com.belsavex.hdftemperature.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.application.ActivityLauncher;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AboutUsFragment extends BaseFragment {

	@ViewInject(R.id.actionbar_title)
	private TextView titleView;
	@ViewInject(R.id.setting_tv_version)
	private TextView versionView;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		
		return inflater.inflate(R.layout.fragment_about_us, container, false);
	}
	
	@Override
	protected void setupViews() {

		titleView.setText("关于我们");
		// Reads the version name through ActivityLauncher using the context stored in
		// BaseFragment.onAttach.
		versionView.setText("当前版本：" + ActivityLauncher.getInstance().getVersionName(context));
	}
	
	@Override
	@OnClick(value={R.id.actionbar_previous, R.id.settings_layout_aboutus, R.id.settings_layout_disclaimer})
	public void onClick(View view) {
		
		// One handler serves all three clicks bound by @OnClick. Back pops the stack, and the
		// other two push a new fragment instance each time.
		switch (view.getId()) {
		case R.id.actionbar_previous:

			listener.goBack();
			break;
		case R.id.settings_layout_aboutus:

			listener.showFragment(new CompanyInfoFragment());
			break;
		case R.id.settings_layout_disclaimer:

			listener.showFragment(new DisclaimFragment());
			break;
		default:
			break;
		}
	}	
}
