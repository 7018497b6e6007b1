/*
 * Edit form for an existing profile. It reuses PersonalDetailFragment's inputs and save path with
 * its own layout, and fills the inputs from the current user after the parent has found them.
 * After saving, it tells the host activity through ProgressListener and goes back instead of
 * opening DeviceActivity.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.callback.ProgressListener;
import com.belsavex.ichoicetemp.entity.UserInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 个人资料
 */
public class PersonalInfoFragment extends PersonalDetailFragment {

    @ViewInject(R.id.actionbar_title)
    private TextView titleView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_personal_info, container, false);
    }

    @Override
    protected void setupViews() {
        // Must run first, because the parent finds the inputs that the lines below fill.
        super.setupViews();
        titleView.setText(R.string.personal_info_title);
        UserInfo user = HdfApplication.getInstance().getCurrentUser();
        nicknameInput.setText(user.getNickName());
        // Gender 0 leaves both buttons unchecked, which saves back as 0.
        if (user.getGender() == 1) {
            genderGroup.check(R.id.rb_male);
        } else if (user.getGender() == 2) {
            genderGroup.check(R.id.rb_female);
        }
        birthdayInput.setText(user.getBirthday());
        // 0 stays blank rather than showing 0.0, and saving a blank field gives 0 again.
        if (user.getHeight() > 0) {
            heightInput.setText(String.valueOf(user.getHeight()));
        }
        if (user.getWeight() > 0) {
            weightInput.setText(String.valueOf(user.getWeight()));
        }
    }

    @OnClick({R.id.actionbar_previous, R.id.btn_save})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveDetails();
                break;
            case R.id.actionbar_previous:
                navigator.goBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaved() {
        ((ProgressListener) context).onComplete();
        navigator.goBack();
    }
}
