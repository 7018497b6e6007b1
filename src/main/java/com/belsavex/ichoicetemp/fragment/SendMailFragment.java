/*
 * Collects an email address, validates it with Saripaar, and POSTs it to the account service so a
 * validation code can be mailed. When the reply's Code is 0 it opens ResetPasswordFragment with
 * the email in its arguments, so that screen can finish the reset. Other codes, parse errors and
 * network failures only show a toast and keep the user here.
 */
package com.belsavex.ichoicetemp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belsavex.util.Logger;
import com.belsavex.util.ToastUtil;
import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.application.ServerSettings;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送邮件
 *
 */
public class SendMailFragment extends BaseFragment {

    /**
     * Rules run in order: the email must be present, at most 50 characters, then in valid email
     * format.
     */
    @Required(messageResId = R.string.error_email_required, order = 0)
    @TextRule(messageResId = R.string.error_email_maxLength, maxLength = 50, order = 1)
    @Email(messageResId = R.string.error_email_invalid, order = 2)
    @ViewInject(R.id.et_email)
    private EditText emailInput;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_send_mail, container, false);
    }

    @Override
    protected void setupViews() {
    }

    /**
     * Both buttons go through this one handler: send validates first, back leaves at once.
     */
    @OnClick({R.id.btn_sendMail, R.id.layout_back})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendMail:
                validator.validate();
                break;
            case R.id.layout_back:
                navigator.goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Validation success does nothing but start the request.
        sendValidCode();
    }

    /**
     * 发送验证码到邮箱
     */
    private void sendValidCode() {
        RequestParams params = new RequestParams();
        // The trimmed address is what the service receives.
        params.addBodyParameter("email", emailInput.getText().toString().trim());

        httpUtils.send(HttpRequest.HttpMethod.POST, ServerSettings.account("T1Account/SentValidCode"), params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Opened before the request and dismissed in both onSuccess and onFailure.
                AppManager.getInstance().showProgressDialog(context, false, getString(R.string.sending)).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                AppManager.getInstance().dismissProgressDialog();

                try {
                    // The reply must be JSON with an integer "Code"; otherwise the catch below
                    // handles it.
                    JSONObject json = new JSONObject(info.result);
                    Logger.debug("Code：" + json.getInt("Code"));
                    // On code 0 the next screen is built and handed the email before navigation,
                    // since ResetPasswordFragment reads it from its arguments.
                    if (json.getInt("Code") == 0) {
                        Logger.debug("验证码已发送至邮箱，请注意查收！");
                        ToastUtil.show(context, getString(R.string.Verification));
                        ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();

                        Bundle bundle = new Bundle();
                        // The key must stay "email", the key ResetPasswordFragment reads with
                        // getString.
                        bundle.putString("email", emailInput.getText().toString());
                        resetPasswordFragment.setArguments(bundle);
                        navigator.replaceFragment(resetPasswordFragment, true);
                    } else if(json.getInt("Code") == 3003) {
                        ToastUtil.show(context, getString(R.string.not_yet_registered));
                    } else {
                        ToastUtil.show(context, getString(R.string.Registration_unsuccessfully));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(context, getString(R.string.Registration_unsuccessfully));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Any network failure ends with the connection-timed-out message.
                AppManager.getInstance().dismissProgressDialog();
                ToastUtil.show(context, getString(R.string.connection_timed_out));
            }
        });
    }
}
