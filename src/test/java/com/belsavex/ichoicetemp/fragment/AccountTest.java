/*
 * Opens MainActivity signed in and walks its side menu and the Setting pages. Each test asserts
 * which fragment fills content_frame and what ends up in UserDao and SettingDao. The click helpers
 * idle the main looper after each click, so fragment transactions and posted UI updates are done
 * before the next assertion. The password test also calls the server through post, and it puts
 * PASSWORD back at the end so later sign-ins with it still work.
 */
package com.belsavex.ichoicetemp.fragment;

import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.AppTestBase;
import com.belsavex.ichoicetemp.activity.MainActivity;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.dao.SettingDao;
import com.belsavex.ichoicetemp.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's menu, the account pages (personal info, password) and the unit switch in Setting. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Built anew before each test by openMain, after signIn.
     */
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Runs the tasks queued on the main looper, so the work a click posts has run before anything
     * is asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        shown(main, id).performClick();
        idle();
    }

    /**
     * Menu entries are found with findViewById on the activity directly, whereas click goes
     * through shown.
     */
    private void menu(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the one visible fragment in content_frame, or null if none is visible. Hidden
     * fragments that are still added are skipped, but two visible ones fail the test.
     */
    private Fragment content() {
        Fragment visible = null;
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.content_frame && fragment.isVisible()) {
                assertTrue("one page at a time", visible == null);
                visible = fragment;
            }
        }
        return visible;
    }

    private void type(int id, String text) {
        ((EditText) shown(main, id)).setText(text);
    }

    /**
     * Polls through idleUntil until the newest toast's text equals the given string resource.
     */
    private static void awaitToast(int text) throws Exception {
        String expected = app().getString(text);
        idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuSwitchesHomeHistorySetting() {
        // Home is the starting page, and the menu header shows the signed-in email.
        assertTrue(content() instanceof HomeFragment);
        assertEquals(EMAIL, ((TextView) main.findViewById(R.id.menu_tv_user)).getText().toString());
        menu(R.id.menu_layout_history);
        assertTrue(content() instanceof HistoryFragment);
        menu(R.id.menu_layout_setting);
        assertTrue(content() instanceof SettingFragment);
        menu(R.id.menu_layout_home);
        assertTrue(content() instanceof HomeFragment);
    }

    @Test
    public void personalInfoSaveReachesTheMenu() {
        menu(R.id.menu_layout_setting);
        click(R.id.settings_layout_account);
        click(R.id.account_layout_personal_info);
        type(R.id.et_nickname, "Bob");
        // The gender button is clicked without idling; the later save click idles once for all of
        // the steps.
        shown(main, R.id.rb_male).performClick();
        type(R.id.et_weight, "72.5");
        click(R.id.btn_save);

        // Saving updates the menu header and returns to AccountFragment. In the store, the male
        // button gives gender 1 and the weight keeps its fraction, 72.5.
        assertEquals("Bob", ((TextView) main.findViewById(R.id.menu_tv_user)).getText().toString());
        assertTrue(content() instanceof AccountFragment);
        assertEquals(1, new UserDao().queryByEmail(EMAIL).getGender());
        assertEquals(72.5f, new UserDao().queryByEmail(EMAIL).getWeight(), 0);
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        // Changing the password needs a server token, so one is fetched by logging in directly and
        // set on the current user before the pages open.
        HdfApplication.getInstance().getCurrentUser().setUserToken(
                post("T1Account/Login", "email", EMAIL, "password", PASSWORD).getString("AccessToken"));
        menu(R.id.menu_layout_setting);
        click(R.id.settings_layout_account);
        click(R.id.account_layout_password);
        type(R.id.et_password_old, "not-it-9");
        type(R.id.et_password_new, "changed7");
        type(R.id.et_password_confirm, "changed7");
        click(R.id.btn_submit);
        // With a wrong old password the failure toast shows and the page stays PasswordFragment.
        // The new and confirm fields keep their text, so only the old one is retyped.
        awaitToast(R.string.Change_password_unsuccessfully);
        assertTrue(content() instanceof PasswordFragment);

        type(R.id.et_password_old, PASSWORD);
        click(R.id.btn_submit);
        awaitToast(R.string.Change_password_successfully);
        assertTrue(content() instanceof AccountFragment);
        // A Code of 0 from a login with the new password confirms the server took it. ChangePwd
        // then restores PASSWORD, using the token held by the current user.
        assertEquals(0, post("T1Account/Login", "email", EMAIL, "password", "changed7").getInt("Code"));
        post("T1Account/ChangePwd", "accessTokenKey", HdfApplication.getInstance().getCurrentUser().getUserToken(),
                "oldPassword", "changed7", "newPassword", PASSWORD);
    }

    @Test
    public void unitSwitchIsStoredAndReachesHome() {
        // The unit label is taken from Home's view before Setting is opened, and is read there
        // again afterwards. The switch's effect therefore has to reach Home while Setting is
        // showing.
        HomeFragment home = (HomeFragment) content();
        TextView unit = (TextView) home.getView().findViewById(R.id.tv_unit);
        // The label starts as the Celsius sign. The first toggle stores 0 and shows Fahrenheit;
        // the second stores 1 and shows Celsius again.
        assertEquals("\u2103", unit.getText().toString());
        menu(R.id.menu_layout_setting);
        click(R.id.switch_unit);
        assertEquals(0, new SettingDao().queryByEmail(EMAIL).getTempUnit());
        assertEquals("\u2109", unit.getText().toString());
        click(R.id.switch_unit);
        assertEquals(1, new SettingDao().queryByEmail(EMAIL).getTempUnit());
        assertEquals("\u2103", unit.getText().toString());
    }
}
