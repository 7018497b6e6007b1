/*
 * Profile form shown after a first login. setupViews finds the five inputs by id. The save button
 * copies them into the current user, stamps lastUpdate, writes the user back through UserDao and
 * sets it as current again; then onSaved opens DeviceActivity. PersonalInfoFragment reuses the
 * fields and the save path, overriding onSaved.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.activity.DeviceActivity;
import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.dao.UserDao;
import com.belsavex.ichoicetemp.entity.UserInfo;
import com.belsavex.util.DateUtil;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Date;

/**
 * 首次登录后填写个人资料
 */
public class PersonalDetailFragment extends BaseFragment {

    // Looked up in setupViews: ViewUtils fills only the handler class's own fields,
    // and PersonalInfoFragment shares these
    protected EditText nicknameInput;
    protected RadioGroup genderGroup;
    protected EditText birthdayInput;
    protected EditText heightInput;
    protected EditText weightInput;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_personal_detail, container, false);
    }

    @Override
    protected void setupViews() {
        // The layout must hold all five ids. A missing one leaves its field null, and saving then
        // throws.
        nicknameInput = (EditText) rootView.findViewById(R.id.et_nickname);
        genderGroup = (RadioGroup) rootView.findViewById(R.id.rg_gender);
        birthdayInput = (EditText) rootView.findViewById(R.id.et_birthday);
        heightInput = (EditText) rootView.findViewById(R.id.et_height);
        weightInput = (EditText) rootView.findViewById(R.id.et_weight);
    }

    @OnClick(R.id.btn_save)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveDetails();
                break;
            default:
                break;
        }
    }

    /**
     * 不填写个人资料，直接进入
     */
    public void loginAsGuest() {
        AppManager.startActivity(context, DeviceActivity.class, null, true);
    }

    /**
     * 保存个人资料到当前用户
     */
    protected void saveDetails() {
        // Expects the current user that LoginFragment set; the user is changed in place and then
        // saved.
        UserInfo user = HdfApplication.getInstance().getCurrentUser();
        user.setNickName(nicknameInput.getText().toString().trim());
        int checkedId = genderGroup.getCheckedRadioButtonId();
        // Any id other than the two buttons, including -1 when none is checked, maps to 0.
        user.setGender(checkedId == R.id.rb_male ? 1 : (checkedId == R.id.rb_female ? 2 : 0));
        user.setBirthday(birthdayInput.getText().toString().trim());
        user.setHeight(parseNumber(heightInput));
        user.setWeight(parseNumber(weightInput));
        user.setLastUpdate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // update, not insert, because the row was created at login.
        new UserDao().update(user);
        HdfApplication.getInstance().setCurrentUser(user);
        onSaved();
    }

    /**
     * Hook run after a save; in the first-login flow it moves on to the device screen.
     */
    protected void onSaved() {
        AppManager.startActivity(context, DeviceActivity.class, null, true);
    }

    /**
     * Blank or non-numeric text gives 0. For example, "172.5" gives 172.5 and "" gives 0; 0 is
     * what PersonalInfoFragment treats as not entered.
     */
    private float parseNumber(EditText input) {
        try {
            return Float.parseFloat(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
