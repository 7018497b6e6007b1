/*
 * Lets the user set a new password with a six-character code mailed to them, for the email that
 * SendMailFragment puts in this fragment's arguments. The submit button only starts Saripaar
 * validation of the three annotated inputs, and onValidationSucceeded is the path taken once every
 * rule passes. That method checks the two passwords again, then POSTs the email, code and new
 * password to the account service. The reply's integer Code picks the toast shown, and success
 * stores the email in application data and goes back.
 */
package com.belsavex.ichoicetemp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belsavex.util.Logger;
import com.belsavex.util.ToastUtil;
import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.application.ServerSettings;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 *
 */
public class ResetPasswordFragment extends BaseFragment {

    /**
     * The order values 0 to 5 set the sequence in which rules run across the whole form: the code
     * must be present first, then be exactly six characters long.
     */
    @Required(messageResId = R.string.error_field_required_validate_code, order = 0)
    @TextRule(messageResId = R.string.error_validate_invalid, minLength = 6, maxLength = 6, order = 1)
    @ViewInject(R.id.et_validate_code)
    private EditText validateCodeInput;

    /**
     * The new password must be present and between 6 and 20 characters long.
     */
    @Password(messageResId = R.string.error_password_required, order = 2)
    @TextRule(messageResId = R.string.error_password_invalid, minLength = 6, maxLength = 20, order = 3)
    @ViewInject(R.id.et_password_new)
    private EditText newPasswordInput;

    /**
     * The confirmation must be present and, through Saripaar's ConfirmPassword rule, match the
     * field annotated with Password above.
     */
    @Required(messageResId = R.string.error_password_confirm_required, order = 4)
    @ConfirmPassword(messageResId = R.string.error_password_notMatch, order = 5)
    @ViewInject(R.id.et_password_confirm)
    private EditText confirmPasswordInput;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    protected void setupViews() {
    }

    /**
     * Clicking submit sends nothing by itself; the request starts only from onValidationSucceeded
     * once all rules pass.
     */
    @OnClick(R.id.btn_submit)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                validator.validate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Second match check on trimmed text; on a mismatch only a toast is shown and no request
        // is sent.
        if (!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
            ToastUtil.show(context, getResources().getString(R.string.error_password_notMatch));
        } else {
            RequestParams params = new RequestParams();
            // The email comes from the arguments bundle under key "email", so the fragment must be
            // created with arguments, as SendMailFragment does.
            params.addBodyParameter("email", getArguments().getString("email"));
            params.addBodyParameter("validCode", validateCodeInput.getText().toString());
            // The trimmed password is sent, the same form the comparison above used.
            params.addBodyParameter("password", newPasswordInput.getText().toString().trim());

            httpUtils.send(HttpRequest.HttpMethod.POST, ServerSettings.account("T1Account/UpdatePwd"), params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    // The progress dialog opened here is dismissed in both onSuccess and
                    // onFailure, so every finished request closes it.
                    AppManager.getInstance().showProgressDialog(context, false, getString(R.string.Sending_a_request)).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    AppManager.getInstance().dismissProgressDialog();

                    try {
                        // The body must be a JSON object with an integer "Code"; unparsable text
                        // or a missing key goes to the JSONException handler.
                        JSONObject json = new JSONObject(info.result);
                        Logger.debug("Code：" + json.getInt("Code"));
                        if (json.getInt("Code") == 0) {
                            Logger.debug("密码修改成功！");
                            // Code 0 means success: after the toast the email is saved in
                            // application data under "email", then the screen goes back.
                            ToastUtil.show(context, getString(R.string.Change_password_successfully));
                            /*********************重置密码成功保存邮箱地址******************************/
                            HdfApplication.getInstance().putData("email", getArguments().getString("email"));
                            navigator.goBack();
                        } else if (json.getInt("Code") == 3016) {
                            ToastUtil.show(context, getString(R.string.Incorrect_Verification_code));
                        } else if (json.getInt("Code") == 3015) {
                            ToastUtil.show(context, getString(R.string.Verification_code_timely_out));
                        } else {
                            ToastUtil.show(context, getString(R.string.Change_password_unsuccessfully));
                        }
                    } catch (JSONException e) {
                        // An unreadable reply counts as a failed change, with the same toast as an
                        // unknown code.
                        e.printStackTrace();
                        ToastUtil.show(context, getString(R.string.Change_password_unsuccessfully));
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Any transport failure gets the connection-timed-out message, whatever the
                    // actual cause.
                    AppManager.getInstance().dismissProgressDialog();
                    ToastUtil.show(context, getString(R.string.connection_timed_out));
                }
            });
        }
    }
}
