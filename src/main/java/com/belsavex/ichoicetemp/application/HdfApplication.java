/*
 * Application subclass that, on creation, publishes itself as a static instance and registers a
 * bold-italic typeface loaded from the bundled LED font as the default collection. It also holds a
 * process-wide key-value map for passing objects between screens, with the current user stored
 * under one fixed key.
 */
package com.belsavex.ichoicetemp.application;

import android.app.Application;
import android.graphics.Typeface;

import com.belsavex.ichoicetemp.entity.UserInfo;
import com.belsavex.util.StringUtils;
import com.elrifen.TypefaceApplier;
import com.elrifen.TypefaceCollection;

import java.util.HashMap;
import java.util.Map;

/**
 * 重写Application,在整个app生命周期始终存在
 */
public class HdfApplication extends Application {

    // app和activity，service等组件运行在同一个进程中，因此dataMap在整个app生命周期中始终存在，
    // 可以用来在各个页面传输数据
    private Map<String, Object> dataMap = new HashMap();

    /**
     * Stays null until onCreate runs, so getInstance, and BaseDao which calls it, must not be used
     * earlier.
     */
    private static HdfApplication instance;


    public static HdfApplication getInstance() {
        return instance;
    }

    /**
     * 初始化显示字体文件
     */
    private void initIconFont() {
        TypefaceApplier.setDefaultCollection(new TypefaceCollection.Builder().setTypeface(Typeface.BOLD_ITALIC, Typeface.createFromAsset(getAssets(), "fonts/led.ttf")).build());

    }

    public Object getData(String key) {
        // An empty key always reads as null, matching putData, which ignores such keys.
        return StringUtils.isEmpty(key) ? null : dataMap.get(key);
    }

    /**
     * 设置当前用户,为后续用户操作使用
     */
    public void setCurrentUser(final UserInfo user) {
        putData("KEY_Current_User", user);
    }

    public void putData(String key, Object obj) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        dataMap.put(key, obj);
    }


    /**
     * 获取当前用户
     */
    public UserInfo getCurrentUser() {
        // Throws ClassCastException if something other than a UserInfo was stored under the user
        // key.
        return getData("KEY_Current_User") == null ? null : (UserInfo) getData("KEY_Current_User");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initIconFont();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}
