/*
 * Shared base for the app's screens. onCreate keeps the screen on and registers the activity with
 * the launcher. It then calls the subclass hooks initLayout and initData, doing view injection and
 * creating a validator and an HTTP client between the two calls. The navigation and validation
 * callbacks are empty, so each subclass overrides only the ones it uses.
 */
package com.belsavex.hdftemperature.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.belsavex.hdftemperature.application.ActivityLauncher;
import com.belsavex.hdftemperature.callback.FragmentHost;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.Validator.ValidationListener;

public abstract class BaseActivity extends Activity implements
        FragmentHost, ValidationListener {

    /**
     * Reports back to this activity through onValidationSucceeded and onValidationFailed; it is
     * created in onCreate, so it is still null inside initLayout.
     */
    protected Validator validator;
    protected HttpUtils httpUtils;

    @Override
    public void showFragment(Fragment fragment) {

    }

    @Override
    public void showFragmentWithBack(Fragment fragment, boolean clearTop) {

    }

    @Override
    public void toggleMenu() {

    }

    @Override
    public void onNavigateBack() {

    }

    @Override
    public void showHome() {

    }

    @Override
    public void onValidationSucceeded() {

    }

    @Override
    public void onValidationFailed(View view, Rule<?> rule) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityLauncher.getLauncher().register(this);
        // initLayout must set the content view before inject, because injection looks up the
        // annotated views inside that layout.
        initLayout(savedInstanceState);
        ViewUtils.inject(this);
        validator = new Validator(this);
        validator.setValidationListener(this);
        // Created before initData so that subclasses can already send requests from there, as
        // MainActivity's history upload does.
        httpUtils = new HttpUtils();
        initData();
    }

    protected abstract void initLayout(final Bundle savedInstanceState);

    protected abstract void initData();
}
