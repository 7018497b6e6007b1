/*
 * Account management menu that opens the personal-info and password screens and pops itself on
 * back.
 */
package com.belsavex.ichoicetemp.fragment;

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
        titleView.setText(R.string.Account_Management);
    }

    /**
     * Listener binding comes from this annotation during injection. Each menu tap pushes a fresh
     * fragment instance through the navigator, so nothing from an earlier visit carries over.
     */
    @Override
    @OnClick({R.id.actionbar_previous,
            R.id.account_layout_personal_info,
            R.id.account_layout_password})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_layout_personal_info:
                navigator.replaceFragment(new PersonalInfoFragment());
                break;
            case R.id.account_layout_password:
                navigator.replaceFragment(new PasswordFragment());
                break;
            case R.id.actionbar_previous:
                navigator.goBack();
                break;
            default:
                break;
        }
    }
}
