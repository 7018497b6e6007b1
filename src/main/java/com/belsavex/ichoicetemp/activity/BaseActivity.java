/*
 * Base for the app's screens that fixes the order of setup: the window is kept awake, the screen
 * is registered with AppManager, the subclass builds its view, xUtils injects views, and then a
 * crash logger, a Saripaar validator and an HttpUtils client are created before the subclass loads
 * its data. A crash on any thread is appended to a text file on external storage and ends the
 * process. The validation callbacks and FragmentNavigator methods are empty, so a subclass
 * overrides only the ones it uses.
 */
package com.belsavex.ichoicetemp.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.callback.FragmentNavigator;
import com.belsavex.util.DateUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public abstract class BaseActivity extends Activity implements FragmentNavigator, Validator.ValidationListener {

    protected Validator validator;
    protected HttpUtils httpUtils;
    //record error msg
    class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Writes the time, the throwable's toString and its stack trace as one entry, then
            // kills the process so no thread keeps running after the failure.
            BaseActivity.writeLog("ErrorTime ：" + DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "ErrorMsg" + throwable.toString() + "\n" + Arrays.toString(throwable.getStackTrace()));
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static void writeLog(String log) {
        // Opens in append mode so each entry goes after earlier ones; try-with-resources closes
        // the writer even when write fails, and an IOException is only printed.
        try (FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory().getPath() + File.separator + "iChoiceTemp.txt", true)) {
            fw.write(log + "\r\n");
            fw.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //add activity to the stack
        AppManager.getInstance().addActivity(this);
        // Subclasses call setContentView here, so this must run before ViewUtils.inject, which
        // looks up views in that content.
        initView(savedInstanceState);
        ViewUtils.inject(this);
        // Sets the process-wide default handler, so it covers threads other than the main one too.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());
        validator = new Validator(this);
        validator.setValidationListener(this);
        httpUtils = new HttpUtils();
        // Runs last so subclasses can already use validator and httpUtils; MainActivity's history
        // upload relies on httpUtils here.
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The screens keep their fragment stack in a field that is not saved, so a recreated
        // screen builds its fragments afresh instead of getting the old ones back under them.
        outState.remove("android:fragments");
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();


    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {

    }

    @Override
    public void onValidationSucceeded() {

    }

    @Override
    public void replaceFragment(Fragment fragment) {

    }

    @Override
    public void replaceFragment(Fragment fragment, boolean clearTop) {

    }

    @Override
    public void toggleMenu() {

    }

    @Override
    public void goBack() {

    }

    @Override
    public void returnToMain() {

    }
}
