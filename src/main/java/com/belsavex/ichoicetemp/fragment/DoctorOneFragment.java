/*
 * Static detail page reached from DoctorFragment. It inflates its layout, sets the title and goes
 * back through the navigator when the action-bar button is pressed.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DoctorOneFragment extends BaseFragment{

	@ViewInject(R.id.actionbar_title)
	private TextView titleView;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_doctor_one, container, false);
	}

	@Override
	protected void setupViews() {
		titleView.setText(R.string.Fever_paste);
	}
	
	@Override
	@OnClick(R.id.actionbar_previous)
	public void onClick(View view) {
		switch (view.getId()) {
			// Control continues into default, which only breaks, so going back is the only effect
			// of this click.
			case R.id.actionbar_previous:
				navigator.goBack();
			default:
				break;
		}
	}

}
