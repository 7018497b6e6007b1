package com.belsavex.ichoicetemp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.belsavex.ichoicetemp.activity.DeviceActivity;
import com.belsavex.ichoicetemp.activity.WelcomeActivity;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.dao.DeviceDao;
import com.belsavex.ichoicetemp.dao.UserDao;
import com.belsavex.ichoicetemp.entity.BindInfo;
import com.belsavex.ichoicetemp.entity.UserInfo;
import com.belsavex.standin.AccountServer;
import com.belsavex.util.PreferenceUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as its host would: the sign-in stand-in on 127.0.0.1, activities followed as they start. */
public abstract class AppTestBase {
    protected static final String EMAIL = "user@example.com";
    protected static final String PASSWORD = "secret1";
    protected static AccountServer server;

    @BeforeClass
    public static void startServer() {
        server = AccountServer.start(0, Collections.singletonMap(EMAIL, PASSWORD));
        System.setProperty("server.account", server.rootUrl());
        System.setProperty("server.sync", server.rootUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with its delayed messages, until the condition holds (background work and HTTP included). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Lets the screen settle (delays of up to two seconds), then follows each activity it starts. */
    protected static Activity settle(Activity activity) throws Exception {
        while (true) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Starts the app from its launcher, so that the database is installed, and signs the account in. */
    protected static UserInfo signIn() throws Exception {
        settle(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        final File db = new File(app().getFilesDir(), "temperature.db");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return db.length() > 0;
            }
        });
        Thread.sleep(100);
        UserInfo user = new UserInfo();
        user.setEmail(EMAIL);
        user.setPassword(PASSWORD);
        user.setUserToken("token-" + EMAIL);
        new UserDao().insert(user);
        PreferenceUtil.put(app(), "Last_Logined_User", EMAIL);
        PreferenceUtil.put(app(), "Last_Logined_User_Token", user.getUserToken());
        HdfApplication.getInstance().setCurrentUser(user);
        return user;
    }

    /** Stores the signed-in account's binding to the thermometer at this address and opens the app, as a relaunch does. */
    protected static Activity openBound(String address) throws Exception {
        new DeviceDao().insert(new BindInfo().setUuid("u1").setUserId(EMAIL)
                .setMacAddress(address).setDeviceName("Thermometer").setDeviceSn(""));
        return settle(Robolectric.buildActivity(DeviceActivity.class).setup().get());
    }

    /** Posts a form (name, value, ...) straight to the stand-in, not through the app, and returns its JSON answer. */
    protected static org.json.JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(pairs[i], "UTF-8"))
                    .append('=').append(java.net.URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.rootUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new org.json.JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The fragment of this type that is added and not hidden, or null. */
    protected static <T extends android.app.Fragment> T shown(Activity activity, Class<T> type) {
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The view with this id that is on screen (fragments hidden in the back stack keep theirs), or null. */
    protected static android.view.View shown(Activity activity, int id) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<android.view.View>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view.getId() == id && view.isShown()) {
                return view;
            }
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }
}
