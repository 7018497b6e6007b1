/*
 * Shows a menu screen with three entries. Tapping an entry swaps in the matching detail fragment
 * through the navigator. The action-bar button toggles the navigation menu instead of going back.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DoctorFragment extends BaseFragment {

    @ViewInject(R.id.actionbar_title)
    private TextView titleView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_doctor, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.Good_helper_for_fever);
    }

    @Override
    @OnClick({R.id.actionbar_previous,R.id.doctor_layout_title1,R.id.doctor_layout_title2, R.id.doctor_layout_title3})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_previous:
                // This screen opens the side menu, while the detail fragments it leads to call
                // goBack().
                navigator.toggleMenu();
                break;

            case R.id.doctor_layout_title1:
                // Each tap builds a fresh detail fragment, so no state carries over between
                // visits.
                navigator.replaceFragment(new DoctorOneFragment());
                break;

            case R.id.doctor_layout_title2:
            	navigator.replaceFragment(new DoctorTwoFragment());
                break;

            case R.id.doctor_layout_title3:
            	navigator.replaceFragment(new DoctorThreeFragment());
                break;

            default:
                break;
        }
    }
}
