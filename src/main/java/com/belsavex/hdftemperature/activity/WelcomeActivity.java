/*
 * Splash screen that routes either to the main screen or to login. If a user is already in memory,
 * it goes straight to the main screen. Otherwise it starts a background database copy task and,
 * after a 1.5 second delay, opens login. It skips login only when the last signed-in user has a
 * stored record and both access tokens are non-empty. copyDatabase either places the bundled
 * database from assets into internal storage or, when one is already there, refreshes a backup
 * copy.
 */
package com.belsavex.hdftemperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belsavex.util.PrefUtil;
import com.belsavex.util.StringUtils;
import com.belsavex.util.ThreadUtil;
import com.belsavex.hdftemperature.R;
import com.belsavex.hdftemperature.application.HdfApplication;
import com.belsavex.hdftemperature.dao.UserDao;
import com.belsavex.hdftemperature.entity.User;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 启动页面
 */
public class WelcomeActivity extends BaseActivity {

    private Handler handler;
    private String userName;

    private void copyDatabase(String databaseName) {
        InputStream is = null;
        FileOutputStream os = null;
        File target = null;
        try {
            File file = new File(getFilesDir(), databaseName);//内存中
            // An existing non-empty database is never overwritten from assets; only a missing or
            // empty file is.
            if(file.exists()&&file.length()>0){
                // 已存在时复制一份到应用私有的 backup 目录中
                is = new FileInputStream(file);
                File backupFile = new File(getDir("backup", MODE_PRIVATE), databaseName);//私有目录中
                if (backupFile.exists()) {
                    backupFile.delete();
                }
                // target names whichever file is being written, so the catch block can delete a
                // partial copy; in this branch that is the backup, never the live database.
                target = backupFile;
                os = new FileOutputStream(backupFile);
                byte[] datas = new byte[1024 * 1024];// 1MB
                int templen = -1;
                while ((templen = is.read(datas)) != -1) {
                    os.write(datas, 0, templen);
                }

                is.close();
                os.close();
                return;
            }
            else {
                is = this.getAssets().open(databaseName);
                target = file;
                os = new FileOutputStream(file);
                byte[] datas = new byte[1024 * 1024];// 1MB
                int templen = -1;
                while ((templen = is.read(datas)) != -1) {
                    os.write(datas, 0, templen);
                }

                is.close();
                os.close();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d("拷贝数据库时发生异常！");
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
            if (target != null) target.delete(); // 删除不完整的副本，下次启动重新复制
        }
    }

    private void startLoginDelayed() {
        handler = new Handler();
        // The Handler binds to the calling thread's looper, so the task runs on that thread after
        // 1500 ms.
        handler.postDelayed(new LoginDelayedTask(this), 1500);
    }

    private void startMainDelayed() {
        handler = new Handler();
        handler.postDelayed(new MainDelayedTask(this), 1500);
    }

    private void autoLogin() {
        UserDao userDao = new UserDao();
        User user = userDao.findUser(userName);
        // Auto-login needs the user row to exist and both its token and the saved last token to be
        // non-empty; failing any check sends the user to login.
        if (user == null || StringUtils.isEmpty(user.getAccessToken()) || StringUtils.isEmpty(PrefUtil.get(this, "Last_Logined_User_Token", "").toString())) {
            LogUtils.w("user==null");
            startLoginDelayed();
        } else {
            LogUtils.w(user.toString());
            // Set before the delayed start so that the next screen finds the current user.
            HdfApplication.getInstance().setCurrentUser(user);
            startMainDelayed();
        }


    }

    @Override
    protected void initData() {
        if (HdfApplication.getInstance().getCurrentUser() != null) {
            // Neither a delayed task nor the database copy runs in this case.
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        ThreadUtil.execute(new CopyDatabaseTask(this));
        // An empty stored name means there was no previous login.
        userName = (String) PrefUtil.get(this, "Last_Logined_User", "");
        if (StringUtils.isEmpty(userName)) {
            startLoginDelayed();
        } else {
            autoLogin();
        }
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
    }
}
