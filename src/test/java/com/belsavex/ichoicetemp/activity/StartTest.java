/*
 * Drives the launcher activity, WelcomeActivity, under Robolectric through three start-up cases: a
 * fresh install, a user kept from an earlier sign-in, and a later start. Each test builds the
 * activity and uses settle to get the screen it ends on. It then checks the database file under
 * the app's files directory, the restored current user, or the private backup directory.
 */
package com.belsavex.ichoicetemp.activity;

import android.content.Context;
import android.os.Environment;

import com.belsavex.ichoicetemp.AppTestBase;
import com.belsavex.ichoicetemp.application.HdfApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallCopiesTheDatabaseAndShowsLogin() throws Exception {
        // A first start is expected to end on LoginActivity and to leave a non-empty
        // temperature.db in the files directory.
        assertEquals(LoginActivity.class, settle(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getClass());
        assertTrue(new File(app().getFilesDir(), "temperature.db").length() > 0);
    }

    @Test
    public void keptUserWithTokenLogsInAutomatically() throws Exception {
        signIn();
        // Clearing the in-memory user after signIn leaves only what was stored on disk. Reaching
        // DeviceActivity with the email restored therefore shows the start reads back the kept
        // user and token.
        HdfApplication.getInstance().setCurrentUser(null);
        assertEquals(DeviceActivity.class, settle(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getClass());
        assertEquals(EMAIL, HdfApplication.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void laterStartKeepsTheDatabaseBackupInPrivateStorage() throws Exception {
        signIn();
        HdfApplication.getInstance().setCurrentUser(null);
        settle(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        File backup = new File(app().getDir("backup", Context.MODE_PRIVATE), "temperature.db");
        // The backup is polled with idleUntil rather than checked at once, because settle
        // returning does not mean it has been written yet. The last check requires that no copy
        // appears on shared external storage.
        idleUntil(() -> backup.length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "temperature.db").exists());
    }
}
