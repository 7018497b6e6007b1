/*
 * An account menu screen that sets its title and opens either the personal info page or the
 * password page. Back returns through the host.
 */
package com.belsavex.hdftemperature.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AccountFragment extends BaseFragment {

	@ViewInject(R.id.actionbar_title)
	private TextView titleView;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		
		return inflater.inflate(R.layout.fragment_account, container, false);
	}
	
	@Override
	protected void setupViews() {
		
		titleView.setText("账户管理");
	}
	
	@Override
	@OnClick(value={R.id.actionbar_previous, R.id.account_layout_personal_info, R.id.account_layout_password})	
	public void onClick(View view) {

		// Each tap creates a fresh fragment, so no state is kept between visits to the sub-pages.
		switch (view.getId()) {
		case R.id.actionbar_previous:
			
			listener.goBack();
			break;
		case R.id.account_layout_personal_info:
			
			listener.showFragment(new PersonalInfoFragment());
			break;
		case R.id.account_layout_password:
			
			listener.showFragment(new PasswordFragment());
			break;
		default:
			break;
		}
	}	
}
