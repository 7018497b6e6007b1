/*
 * Splash screen that routes the user on launch. With a user already set in HdfApplication it opens
 * MainActivity at once; otherwise it copies or backs up the bundled database in the background.
 * After a 1.5 second delay it then opens LoginActivity, or DeviceActivity when the last signed-in
 * user can be restored with a token. Both delayed routes finish this screen so Back does not
 * return to it.
 */
package com.belsavex.ichoicetemp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.dao.UserDao;
import com.belsavex.ichoicetemp.entity.UserInfo;
import com.belsavex.util.BackgroundExecutor;
import com.belsavex.util.PreferenceUtil;
import com.belsavex.util.StringUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WelcomeActivity extends BaseActivity {

    private Handler handler;
    private String lastUser;

    @Override
    protected void initData() {
        // A user already in memory opens MainActivity right away, with no delay and no database
        // copy.
        if (HdfApplication.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            // The copy does file I/O, so it runs off the main thread while routing continues here.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    copyDatabase("temperature.db");
                }
            });
            // The empty default means no one has signed in before, which sends the user to login.
            lastUser = (String) PreferenceUtil.get(this, "Last_Logined_User", "");
            if (StringUtils.isEmpty(lastUser))
                goToLogin();
            else
                checkLoginState();
        }
    }

    /**
     * Copies the database file from the assets to internal storage, or, if it
     * already exists there, to a backup in the app's private "backup" folder.
     * A copy that fails is deleted, so the next start copies it again.
     *
     * @param dbName The name of the db file to be copied.
     */
    private void copyDatabase(String dbName) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        File target = null;

        try {
            File file = new File(getFilesDir(),dbName);
            // An empty file counts as missing and is written again from the assets.
            if (file.exists() && file.length() > 0) {
                myInput = new FileInputStream(file);
                File backupFile = new File(getDir("backup", MODE_PRIVATE), dbName);
                if (backupFile.exists()) {
                    // The old backup is deleted first so the new copy replaces it.
                    backupFile.delete();
                }
                // target records the file being written, so the catch block knows what to delete.
                target = backupFile;
                myOutput = new FileOutputStream(backupFile);
                // transfer bytes from the inputfile to the outputfile
                int length;
                // Copies in 1 MiB chunks; read returns -1 at end of stream, and only the length
                // bytes read are written from each chunk.
                byte[] buffer = new byte[1024 * 1024];
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
                // Close the streams
                myInput.close();
                myOutput.close();
            } else {
                myInput = getAssets().open(dbName);
                target = file;
                myOutput = new FileOutputStream(file);

                int length;
                byte[] buffer = new byte[1024 * 1024];
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }

                myInput.close();
                myOutput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d("拷贝数据库时发生异常！");
            try {
                if (myInput != null) myInput.close();
                if (myOutput != null) myOutput.close();
            } catch (IOException ignored) {
            }
            // target is still null when opening the source failed, so no file is deleted in that
            // case.
            if (target != null) target.delete();
        }

    }

    private void goToLogin() {
        handler = new Handler();
        // After 1.5 seconds opens LoginActivity and finishes this screen, so Back from login does
        // not return here.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this,
                        LoginActivity.class);
                WelcomeActivity.this.startActivity(intent);
                finish();
            }
        }, 1500);
    }

    private void goToDevice() {
        handler = new Handler();
        // Same delay as goToLogin, but opens DeviceActivity, which chooses between device setup
        // and the main screen.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this,
                        DeviceActivity.class);
                WelcomeActivity.this.startActivity(intent);
                finish();
            }
        }, 1500);
    }

    // 检查自动登录
    private void checkLoginState() {
        UserDao userDao = new UserDao();
        UserInfo user = userDao.queryByEmail(lastUser);
        // Auto sign-in needs the stored user, its token and the saved last-user token all
        // non-empty; only then is the user made current before DeviceActivity opens.
        if (user != null
                && !StringUtils.isEmpty(user.getUserToken())
                && !StringUtils.isEmpty(PreferenceUtil.get(this,
                "Last_Logined_User_Token", "").toString())) {
            LogUtils.w(user.toString());
            HdfApplication.getInstance().setCurrentUser(user);
            goToDevice();
        } else {
            LogUtils.w("user==null");
            goToLogin();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
    }
}
