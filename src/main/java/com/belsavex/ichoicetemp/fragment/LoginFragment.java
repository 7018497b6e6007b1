/*
 * Signs a user in with email and password. The login button runs the validator, and its success
 * calls login, which posts both fields to the account server. On code 0, onLoginSucceeded saves or
 * updates the local user, stores the email and token in preferences, sets the current user and
 * moves on. Whether this counts as a first login depends only on whether UserDao has a row for the
 * email on this device.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.activity.DeviceActivity;
import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.application.ServerSettings;
import com.belsavex.ichoicetemp.dao.UserDao;
import com.belsavex.ichoicetemp.entity.UserInfo;
import com.belsavex.util.DateUtil;
import com.belsavex.util.Logger;
import com.belsavex.util.PreferenceUtil;
import com.belsavex.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * 登录
 */
public class LoginFragment extends BaseFragment {

    /**
     * Checked in order 0 to 2: present, at most 50 characters, then email format.
     */
    @Required(messageResId = R.string.error_email_required, order = 0)
    @TextRule(messageResId = R.string.error_email_maxLength, maxLength = 50, order = 1)
    @Email(messageResId = R.string.error_email_invalid, order = 2)
    @ViewInject(R.id.et_email)
    private EditText emailInput;

    /**
     * Orders 3 and 4 follow the email rules: present (through the password rule), then 6 to 20
     * characters.
     */
    @Password(messageResId = R.string.error_password_required, order = 3)
    @TextRule(messageResId = R.string.error_password_invalid, minLength = 6, maxLength = 20, order = 4)
    @ViewInject(R.id.et_password)
    private EditText passwordInput;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void setupViews() {
    }

    /**
     * 显示重置密码后保存的邮箱
     */
    @Override
    public void refresh() {
        // A missing entry leaves whatever is already typed.
        Object email = HdfApplication.getInstance().getData("email");
        if (email != null) {
            emailInput.setText(email.toString());
        }
    }

    @OnClick({R.id.btn_login, R.id.tv_forgot_password})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Login only starts through onValidationSucceeded, after every rule above passes.
                validator.validate();
                break;
            case R.id.tv_forgot_password:
                navigator.replaceFragment(new SendMailFragment());
                break;
            default:
                break;
        }
    }

    @Override
    public void onValidationSucceeded() {
        login();
    }

    private void login() {
        // Both values are trimmed, so leading or trailing spaces in a password are dropped before
        // sending and storing.
        final String email = emailInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.addBodyParameter("email", email);
        params.addBodyParameter("password", password);

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerSettings.account("T1Account/Login"), params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                AppManager.getInstance().showProgressDialog(context, false, getString(R.string.Sending_a_request)).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                AppManager.getInstance().dismissProgressDialog();

                try {
                    JSONObject json = new JSONObject(info.result);
                    Logger.debug("Code：" + json.getInt("Code"));
                    // Code 0 is success and 3003 is an unknown account; any other code gives the
                    // general failure toast. A reply that isn't JSON or has no Code only prints a
                    // stack trace, with no toast.
                    if (json.getInt("Code") == 0) {
                        onLoginSucceeded(email, password, json);
                    } else if (json.getInt("Code") == 3003) {
                        ToastUtil.show(context, getString(R.string.not_yet_registered));
                    } else {
                        ToastUtil.show(context, getString(R.string.login_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AppManager.getInstance().dismissProgressDialog();
                // Every transport failure is shown with the same timed-out text, whatever the
                // cause.
                ToastUtil.show(context, getString(R.string.connection_timed_out));
            }
        });
    }

    /**
     * 保存用户并进入下一页：首次登录先填写个人资料
     */
    private void onLoginSucceeded(String email, String password, JSONObject json) throws JSONException {
        // getString throws if AccessToken is missing, and the exception reaches the catch in
        // onSuccess before anything is saved.
        String token = json.getString("AccessToken");
        UserDao userDao = new UserDao();
        UserInfo user = userDao.queryByEmail(email);
        // No local row for this email means the first login on this device, even for an account
        // that has signed in elsewhere.
        boolean firstLogin = (user == null);
        if (firstLogin) {
            user = new UserInfo();
            user.setEmail(email);
            user.setPassword(password);
            user.setUserToken(token);
            // optString gives an empty string when the reply has no SignupDate.
            user.setSignupDate(json.optString("SignupDate"));
            user.setLastUpdate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            userDao.insert(user);
        } else {
            // For a known user only the token changes; the stored password and profile are kept.
            user.setUserToken(token);
            userDao.update(user);
        }
        // Both keys are overwritten on each successful login.
        PreferenceUtil.put(context, "Last_Logined_User", email);
        PreferenceUtil.put(context, "Last_Logined_User_Token", token);
        HdfApplication.getInstance().setCurrentUser(user);

        if (firstLogin) {
            // A new local user goes to the profile form, whose save then leads on to
            // DeviceActivity.
            navigator.replaceFragment(new PersonalDetailFragment());
        } else {
            AppManager.startActivity(context, DeviceActivity.class, null, true);
        }
    }
}
