/*
 * Drives the login screen reached from WelcomeActivity through sign-in, refused logins, a
 * recreated screen, forgot password with an emailed code, and the first-login details page.
 * Helpers type into views found by shown and click without idling. Tests then poll with idleUntil
 * for a toast, a view or a started activity, since the login work completes later. Results are
 * checked in UserDao, in PreferenceUtil's last-user keys, on HdfApplication's current user, and
 * through direct post calls to the server.
 */
package com.belsavex.ichoicetemp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.AppTestBase;
import com.belsavex.ichoicetemp.activity.DeviceActivity;
import com.belsavex.ichoicetemp.activity.LoginActivity;
import com.belsavex.ichoicetemp.activity.WelcomeActivity;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.dao.UserDao;
import com.belsavex.ichoicetemp.entity.UserInfo;
import com.belsavex.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, forgot password and the first login's personal details, from the login screen the launcher reaches. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends AppTestBase {

    /**
     * Starts from WelcomeActivity as the launcher would and waits until temperature.db in the
     * files directory is non-empty, so no login runs before the database is in place. The cast
     * fails the test if the start ends on a different screen.
     */
    private static LoginActivity loginScreen() throws Exception {
        Activity screen = settle(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        File db = new File(app().getFilesDir(), "temperature.db");
        idleUntil(() -> db.length() > 0);
        return (LoginActivity) screen;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) shown(screen, id)).setText(text);
    }

    /**
     * Clicks without idling; each caller waits for the outcome itself with awaitToast,
     * awaitStarted or idleUntil.
     */
    private static void login(LoginActivity screen, String email, String password) {
        type(screen, R.id.et_email, email);
        type(screen, R.id.et_password, password);
        shown(screen, R.id.btn_login).performClick();
    }

    private static void awaitToast(int text) throws Exception {
        String expected = app().getString(text);
        idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The one-element array lets the lambda keep the intent it found. getNextStartedActivity
     * removes the intent from Robolectric's queue, so it must be kept from the same call that saw
     * it.
     */
    private static Intent awaitStarted(Activity screen) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstLoginKeepsTheUserAndSavesDetailsBeforeDevice() throws Exception {
        LoginActivity screen = loginScreen();
        login(screen, EMAIL, PASSWORD);
        // The details page appearing, detected by its nickname field, marks the end of the first
        // login.
        idleUntil(() -> shown(screen, R.id.et_nickname) != null);

        UserInfo stored = new UserDao().queryByEmail(EMAIL);
        assertEquals(EMAIL, PreferenceUtil.get(app(), "Last_Logined_User", ""));
        assertEquals(stored.getUserToken(), PreferenceUtil.get(app(), "Last_Logined_User_Token", ""));
        assertEquals(EMAIL, HdfApplication.getInstance().getCurrentUser().getEmail());
        // A Code of 0 from an upload with the stored token shows that the token kept locally is
        // one the server accepts.
        assertTrue(post("AppSync/Upload", "accessTokenKey", stored.getUserToken(), "data", "{}").getInt("Code") == 0);

        type(screen, R.id.et_nickname, "Ann");
        shown(screen, R.id.rb_female).performClick();
        type(screen, R.id.et_height, "170");
        shown(screen, R.id.btn_save).performClick();
        // Saving the details leads to DeviceActivity. The female button is stored as gender 2, and
        // the height 170 is stored as 170f.
        assertEquals(DeviceActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
        stored = new UserDao().queryByEmail(EMAIL);
        assertEquals("Ann", stored.getNickName());
        assertEquals(2, stored.getGender());
        assertEquals(170f, stored.getHeight(), 0);
    }

    @Test
    public void backOnDetailsGoesOnAsGuestAndTheNextLoginSkipsThem() throws Exception {
        LoginActivity first = loginScreen();
        login(first, EMAIL, PASSWORD);
        idleUntil(() -> shown(first, R.id.et_nickname) != null);
        // Pressing back on the details page still goes on to DeviceActivity, and no nickname is
        // stored.
        first.onBackPressed();
        assertEquals(DeviceActivity.class.getName(), awaitStarted(first).getComponent().getClassName());
        assertNull(new UserDao().queryByEmail(EMAIL).getNickName());

        String firstToken = new UserDao().queryByEmail(EMAIL).getUserToken();
        // This second LoginActivity is built directly rather than through Welcome. Its login is
        // expected to go straight to DeviceActivity, with no details page.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(again, EMAIL, PASSWORD);
        assertEquals(DeviceActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
        String token = new UserDao().queryByEmail(EMAIL).getUserToken();
        // The second login must bring a different token, and the stored token must also be the one
        // kept under Last_Logined_User_Token.
        assertTrue(!token.equals(firstToken) && token.equals(PreferenceUtil.get(app(), "Last_Logined_User_Token", "")));
    }

    @Test
    public void refusedLogins() throws Exception {
        LoginActivity screen = loginScreen();
        // Three refusals run in turn on one screen: a wrong password, an unknown email and an
        // empty email, each with its own toast. Afterwards no user may be set and no activity
        // started.
        login(screen, EMAIL, "wrong-password");
        awaitToast(R.string.login_failed);
        login(screen, "nobody@example.com", PASSWORD);
        awaitToast(R.string.not_yet_registered);
        login(screen, "", PASSWORD);
        awaitToast(R.string.error_email_required);
        assertNull(HdfApplication.getInstance().getCurrentUser());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void recreatedLoginScreenHoldsOneLoginForm() throws Exception {
        // Recreating runs the activity's creation again with saved state. Exactly one fragment
        // must remain, not a restored one plus a newly added one.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void forgotPasswordSendsACodeAndResetsWithIt() throws Exception {
        LoginActivity screen = loginScreen();
        // The forgot link changes the page inside the same activity, so idling the looper is
        // enough before typing.
        shown(screen, R.id.tv_forgot_password).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(screen, R.id.et_email, "nobody@example.com");
        shown(screen, R.id.btn_sendMail).performClick();
        // An unregistered email is refused with a toast before any code page opens.
        awaitToast(R.string.not_yet_registered);

        type(screen, R.id.et_email, EMAIL);
        shown(screen, R.id.btn_sendMail).performClick();
        idleUntil(() -> shown(screen, R.id.et_validate_code) != null);
        String newPassword = "better22";
        type(screen, R.id.et_password_new, newPassword);
        type(screen, R.id.et_password_confirm, newPassword);
        // The first submit must use a wrong code, so 000001 is typed when the issued code is
        // 000000, and 000000 otherwise.
        String code = server.validCode(EMAIL);
        type(screen, R.id.et_validate_code, code.equals("000000") ? "000001" : "000000");
        shown(screen, R.id.btn_submit).performClick();
        awaitToast(R.string.Incorrect_Verification_code);

        type(screen, R.id.et_validate_code, code);
        shown(screen, R.id.btn_submit).performClick();
        // The correct code returns to the login form with the email filled in. Logging in with the
        // new password then gives the token used to restore PASSWORD.
        idleUntil(() -> shown(screen, R.id.btn_login) != null);
        assertEquals(EMAIL, ((TextView) shown(screen, R.id.et_email)).getText().toString());
        String token = post("T1Account/Login", "email", EMAIL, "password", newPassword).getString("AccessToken");
        // the other tests sign in with the first password
        post("T1Account/ChangePwd", "accessTokenKey", token, "oldPassword", newPassword, "newPassword", PASSWORD);
    }
}
