/*
 * Shows the manual screen: createView inflates its layout, setupViews sets the title, and the
 * action-bar back button returns through navigator.goBack.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class InstructionFragment extends BaseFragment {
    @ViewInject(R.id.actionbar_title)
    private TextView titleView;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return (inflater.inflate(R.layout.fragment_instruction, container, false));
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.Manual);
    }

    @Override
    @OnClick(R.id.actionbar_previous)
    public void onClick(View v) {
        // Only actionbar_previous is bound by the annotation, so any other id falls through
        // without doing anything.
        switch (v.getId()){
            case R.id.actionbar_previous:
                navigator.goBack();
                break;
            default:break;
        }
    }



}
