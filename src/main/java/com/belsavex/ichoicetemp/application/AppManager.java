/*
 * Keeps one process-wide helper that tracks open activities on a stack, launches and finishes
 * screens, shows the app's standard dialogs and handles leaving the app. Activities must be pushed
 * with addActivity before finishAllActivities can see them. exitApp runs finishAllActivities
 * first, then asks the system to restart the package and ends the process. exitAppOnBackPress
 * turns two back presses within two seconds into exitApp. Dialogs are built from the shared dialog
 * layout, and the latest one is kept in a public field, which dismissProgressDialog relies on for
 * progress dialogs.
 */
package com.belsavex.ichoicetemp.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belsavex.hdftemperature.R;
import com.belsavex.util.Logger;
import com.belsavex.util.ToastUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.Stack;

/**
 * @discription 项目管理类<br/>
 */
public class AppManager {

    /**
     * 进度弹出框
     */
    public ProgressDialog progressDialog = null;

    /**
     * 对话框
     */
    public AlertDialog alertDialog = null;
    /**
     * Created on the first call to getInstance and never reset, so every caller shares the same
     * activity stack and dialog fields.
     */
    private static AppManager instance = null;
    /**
     * Holds activities in the order addActivity received them; finishActivity removes by equality
     * and finishAllActivities empties it.
     */
    private Stack<Activity> activityStack = new Stack<Activity>();

    // 退出应用的第一次点击时间
    private static long lastBackPressTime = 0;

    /**
     * Private so the only instance comes from getInstance.
     */
    private AppManager() {

    }

    /**
     * 单例
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Wraps bundle under the extra key EXTRA_DATA, so the started screen must read that key. When
     * needkillSelf is true, context must be an Activity, because it is cast, removed from the
     * stack and finished right after the start request.
     */
    public static void startActivity(Context context, Class clz,
                                     Bundle bundle, boolean needkillSelf) {
        Intent intent = new Intent(context, clz);
        if (bundle != null) {
            intent.putExtra("EXTRA_DATA", bundle);
        }
        context.startActivity(intent);
        if (needkillSelf) {
            AppManager.getInstance().finishActivity((Activity) context);
        }
    }

    /**
     * Has one button with a null listener, which just closes the dialog; the shown dialog replaces
     * whatever alertDialog held.
     */
    public AlertDialog showMessageDialog(final Context context,
                                         final String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View dlg = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        TextView tv_message = (TextView) dlg.findViewById(R.id.dialog_message);
        TextView tv_title = (TextView) dlg.findViewById(R.id.dialog_title);
        tv_title.setText(title);
        tv_message.setText(message);
        builder.setView(dlg);
        builder.setNegativeButton(R.string.Sure, null);

        this.alertDialog = builder.create();
        this.alertDialog.show();
        return this.alertDialog;
    }

    /**
     * 显示对话框
     */
    public AlertDialog showConfirmDialog(final Context context,
                                         final String title, final String message,
                                         DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dlg = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        TextView tv_message = (TextView) dlg.findViewById(R.id.dialog_message);
        TextView tv_title = (TextView) dlg.findViewById(R.id.dialog_title);

        tv_title.setText(title);
        tv_message.setText(message);
        builder.setView(dlg);
        // The same listener gets both buttons, so it must tell them apart by its which argument:
        // positive for Sure, negative for Quit.
        builder.setPositiveButton(R.string.Sure, listener);
        builder.setNegativeButton(R.string.Quit, listener);
        this.alertDialog = builder.create();
        this.alertDialog.show();
        return this.alertDialog;
    }

    /**
     * 显示Progress对话框
     *
     * @param cancelable 是否可以取消
     * @param msg        显示信息
     */
    public ProgressDialog showProgressDialog(Context context,
                                             boolean cancelable, String msg) {
        progressDialog = null;
        // Only builds the dialog and the caller must show it; the new dialog replaces the field,
        // so dismissProgressDialog only reaches the most recent one.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 退出应用程序
     */
    public void exitApp(Context context) {
        try {
            finishAllActivities();
            ActivityManager activityMgr = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Runs after the activities are finished; any exception along the way is printed and
            // logged, and the process keeps running.
            activityMgr.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("退出app异常！");
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        int size = activityStack.size();
        // Finishes entries by index, skipping nulls, then clears, so nothing stays on the stack
        // afterwards.
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Null is ignored; an activity that is not on the stack is still finished.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 在Activity的onBackPress中调用，主要用于处理双击退出应用
     */
    public void exitAppOnBackPress(Context context) {
        // lastBackPressTime starts at 0, so the first press always shows the toast. Example: a
        // press at 10000 ms stores 10000; another at 11500 gives 1500, not over 2000, so the app
        // exits; one at 12500 instead gives 2500 and only re-arms the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showWithDuration(context.getApplicationContext(), context.getString(R.string.Press_again_to_exit_iChoice_Temp), Toast.LENGTH_SHORT);
            lastBackPressTime = System.currentTimeMillis();
            LogUtils.d("First_Click_Time");
        } else {
            LogUtils.e("退出应用");
            LogUtils.d("First_Click_Time");
            AppManager.getInstance().exitApp(context);
        }
    }

    /**
     * 获取软件版本号
     */
    public String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // A version name of 1.2 yields V1.2; if the package lookup fails, the empty string is
            // returned.
            versionName = "V" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Does nothing when no progress dialog was ever created.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
