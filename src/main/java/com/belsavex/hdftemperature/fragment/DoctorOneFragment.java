/*
 * A static page under the actionbar. It inflates fragment_doctor_one, sets a fixed title, and
 * sends the actionbar's previous button to the host listener's onNavigateBack.
 */
package com.belsavex.hdftemperature.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DoctorOneFragment extends BaseFragment {

    @ViewInject(R.id.actionbar_title)
    private TextView title;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_doctor_one, container, false);
    }

    @Override
    @OnClick(R.id.actionbar_previous)
    public void onClick(View v) {
        // The switch on the view id leaves room for more actionbar buttons as cases. Ids that are
        // not listed are ignored.
        switch (v.getId()) {
            case R.id.actionbar_previous:
                listener.onNavigateBack();
                break;

        }
    }

    @Override
    protected void setupViews() {
        title.setText("发热扫盲贴");
    }

}
