package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.callback.ProgressListener;
import com.belsavex.ichoicetemp.dao.UserDao;
import com.belsavex.ichoicetemp.entity.UserInfo;
import com.belsavex.util.DateUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Date;

/**
 * 个人资料
 */
public class PersonalInfoFragment extends BaseFragment {

    @ViewInject(R.id.actionbar_title)
    private TextView titleView;

    @ViewInject(R.id.et_nickname)
    private EditText nicknameInput;

    @ViewInject(R.id.rg_gender)
    private RadioGroup genderGroup;

    @ViewInject(R.id.et_birthday)
    private EditText birthdayInput;

    @ViewInject(R.id.et_height)
    private EditText heightInput;

    @ViewInject(R.id.et_weight)
    private EditText weightInput;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_personal_info, container, false);
    }

    @Override
    protected void setupViews() {
        titleView.setText(R.string.personal_info_title);
        UserInfo user = HdfApplication.getInstance().getCurrentUser();
        nicknameInput.setText(user.getNickName());
        if (user.getGender() == 1) {
            genderGroup.check(R.id.rb_male);
        } else if (user.getGender() == 2) {
            genderGroup.check(R.id.rb_female);
        }
        birthdayInput.setText(user.getBirthday());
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
                saveInfo();
                break;
            case R.id.actionbar_previous:
                navigator.goBack();
                break;
            default:
                break;
        }
    }

    private void saveInfo() {
        UserInfo user = HdfApplication.getInstance().getCurrentUser();
        user.setNickName(nicknameInput.getText().toString().trim());
        int checkedId = genderGroup.getCheckedRadioButtonId();
        user.setGender(checkedId == R.id.rb_male ? 1 : (checkedId == R.id.rb_female ? 2 : 0));
        user.setBirthday(birthdayInput.getText().toString().trim());
        user.setHeight(parseNumber(heightInput));
        user.setWeight(parseNumber(weightInput));
        user.setLastUpdate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        new UserDao().update(user);
        HdfApplication.getInstance().setCurrentUser(user);
        ((ProgressListener) context).onComplete();
        navigator.goBack();
    }

    private float parseNumber(EditText input) {
        try {
            return Float.parseFloat(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
