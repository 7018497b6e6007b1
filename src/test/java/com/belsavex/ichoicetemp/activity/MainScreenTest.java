/*
 * Checks the main screen after sign-in: the trend shortcut, the guide overlay, the history
 * calendar and list, the curve in Celsius and Fahrenheit, the settings pages, exit, upload of
 * unsynced days, and back navigation. Tests seed MeasurementRecord rows directly through
 * RecordDao, each with a date, a series of "number,temperature;" pairs and a sync status where 1
 * marks an uploaded day. They open screens by clicking and wait with idleUntil on a Callable.
 * Helpers find calendar cells by their text, tell marked days by background colour, read the
 * latest AlertDialog, and render the chart into a bitmap.
 */
package com.belsavex.ichoicetemp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.AppTestBase;
import com.belsavex.ichoicetemp.application.AppManager;
import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.dao.RecordDao;
import com.belsavex.ichoicetemp.dao.SettingDao;
import com.belsavex.ichoicetemp.dao.UserDao;
import com.belsavex.ichoicetemp.entity.MeasurementRecord;
import com.belsavex.ichoicetemp.entity.UserInfo;
import com.belsavex.ichoicetemp.entity.UserSettings;
import com.belsavex.ichoicetemp.fragment.AboutUsFragment;
import com.belsavex.ichoicetemp.fragment.AccountFragment;
import com.belsavex.ichoicetemp.fragment.CompanyInfoFragment;
import com.belsavex.ichoicetemp.fragment.CurveFragment;
import com.belsavex.ichoicetemp.fragment.DeviceFragment;
import com.belsavex.ichoicetemp.fragment.DisclaimFragment;
import com.belsavex.ichoicetemp.fragment.HistoryFragment;
import com.belsavex.ichoicetemp.fragment.HomeFragment;
import com.belsavex.ichoicetemp.fragment.InstructionFragment;
import com.belsavex.ichoicetemp.fragment.SettingFragment;
import com.belsavex.util.PreferenceUtil;
import com.disegnator.robotocalendar.RobotoCalendarView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * The background a calendar day cell has when the day holds data; any other colour counts as
     * unmarked.
     */
    private static final int WITH_DATA = Color.rgb(0xff, 0xcc, 0x80);

    private static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One idle lets the fragments added during the activity's startup attach before tests look
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Dates use yyyy-MM-dd, the form the records are stored and shown with, counted back from
        // today.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    private static MeasurementRecord record(String date, String series, int syncStatus) {
        MeasurementRecord record = new MeasurementRecord();
        // The uuid is derived from the date, so each helper call is meant for a distinct date.
        record.setUuid("id-" + date);
        record.setEmail(EMAIL);
        record.setDate(date);
        record.setSeries(series);
        record.setSyncStatus(syncStatus);
        new RecordDao().insert(record);
        return record;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks, then waits until a fragment of that type is added and not hidden, and returns it;
     * idleUntil fails after ten seconds.
     */
    private static <T extends Fragment> T open(final Activity activity, View root, int id, final Class<T> type) throws Exception {
        click(root, id);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown(activity, type) != null;
            }
        });
        return shown(activity, type);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Walks the calendar's rows and casts every child to TextView; the first cell whose text
     * matches, in row order, is returned, or null when none matches.
     */
    private static TextView cell(RobotoCalendarView calendar, String text) {
        for (int row = 0; row < calendar.getChildCount(); row++) {
            ViewGroup group = (ViewGroup) calendar.getChildAt(row);
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView view = (TextView) group.getChildAt(i);
                if (view.getText().toString().equals(text)) {
                    return view;
                }
            }
        }
        return null;
    }

    private static Callable<Boolean> marked(final RobotoCalendarView calendar, final String dayText) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The background must be a ColorDrawable, and only its exact colour is compared
                // with WITH_DATA.
                return ((ColorDrawable) cell(calendar, dayText).getBackground()).getColor() == WITH_DATA;
            }
        };
    }

    private static Callable<Boolean> remindsOf(final String message) {
        return new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // True only when a dialog exists and its dialog_message text equals the expected
                // string.
                return dialog != null && message.equals(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
            }
        };
    }

    /** Draws the curve's chart and axis, with the value bubble of the first point showing. */
    private static void drawChart(CurveFragment curve) {
        View chart = ((ViewGroup) curve.getView().findViewById(R.id.chart_container)).getChildAt(0);
        // 42 dp in pixels, for example 84 at a density of 2; the touch down at that x and y 10 is
        // what brings up the bubble.
        float x = 42 * chart.getResources().getDisplayMetrics().density;
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (View view : new View[]{chart, curve.getView().findViewById(R.id.axis_y)}) {
            // A spec of 0 means UNSPECIFIED, so each view takes its preferred size; a zero width
            // or height would make createBitmap throw.
            view.measure(0, 0);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(new Canvas(Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void trendOpensTheLatestDayWithDataOrReminds() throws Exception {
        signIn();
        MainActivity main = startMain();
        View home = shown(main, HomeFragment.class).getView();
        // With no records, the trend button shows the remind_you2 message.
        click(home, R.id.imb_trend);
        idleUntil(remindsOf(main.getString(R.string.iChoice_Temp_remind_you2)));
        // A day whose only reading is 34.00 gives the remind_you3 message instead of a curve.
        record(day(5), "600,34.00;", 0);
        click(home, R.id.imb_trend);
        idleUntil(remindsOf(main.getString(R.string.iChoice_Temp_remind_you3)));

        record(day(4), "485,36.60;500,37.40;", 0);
        record(day(3), "485,36.90;500,37.60;620,38.20;", 0);
        // Day 2 holds only 34.00 and 43.00 and is passed over, so the curve opens day 3, the
        // latest of the rest, with its highest 38.20.
        record(day(2), "600,34.00;610,43.00;", 0);
        CurveFragment curve = open(main, home, R.id.imb_trend, CurveFragment.class);
        assertEquals(day(3), text(curve.getView(), R.id.tv_date));
        assertEquals("38.20", text(curve.getView(), R.id.tv_highest_temp));
    }

    @Test
    public void guideOverlayIsHiddenByATapOrByBack() throws Exception {
        signIn();
        MainActivity main = startMain();
        View home = shown(main, HomeFragment.class).getView();
        View overlay = home.findViewById(R.id.layout_overlay);
        click(home, R.id.btn_guide);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A tap on the overlay hides it; back hides it too, and that press does not open the
        // sliding menu.
        click(home, R.id.layout_overlay);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        click(home, R.id.btn_guide);
        main.onBackPressed();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertFalse(((SlidingMenu) ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0)).isMenuShowing());
    }

    private static void historyRecords() {
        String month = new SimpleDateFormat("yyyy-MM-", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        // Four synced rows: the 15th of last month and the 1st to 3rd of this month; the 3rd has
        // only a 34.00 reading.
        record(new SimpleDateFormat("yyyy-MM-15", Locale.ENGLISH).format(previous.getTime()), "485,36.60;", 1);
        record(month + "01", "485,36.60;", 1);
        record(month + "02", "485,36.50;500,37.80;515,37.10;605,38.40;", 1);
        record(month + "03", "600,34.00;", 1);
    }

    @Test
    public void historyMarksDaysMovesMonthsListsRunsAndOpensTheCurve() throws Exception {
        signIn();
        historyRecords();
        MainActivity main = startMain();
        View menu = main.findViewById(R.id.menu_frame);
        HistoryFragment history = open(main, menu, R.id.menu_layout_history, HistoryFragment.class);
        RobotoCalendarView calendar = (RobotoCalendarView) history.getView().findViewById(R.id.robotoView);
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        SimpleDateFormat title = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        String thisMonth = title.format(Calendar.getInstance().getTime());
        // Days 1 and 2 are marked; day 3, with only 34.00, is not.
        idleUntil(marked(calendar, "1"));
        assertTrue(marked(calendar, "2").call());
        assertFalse(marked(calendar, "3").call());

        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        // Header child 0 moves back one month and child 2 forward, while child 1 shows the month
        // in "MMMM yyyy" with the default locale.
        header.getChildAt(0).performClick();
        assertEquals(title.format(previous.getTime()), ((TextView) header.getChildAt(1)).getText().toString());
        idleUntil(marked(calendar, "15"));
        assertFalse(marked(calendar, "1").call());
        header.getChildAt(2).performClick();
        assertEquals(thisMonth, ((TextView) header.getChildAt(1)).getText().toString());
        idleUntil(marked(calendar, "1"));

        final ListView list = (ListView) history.getView().findViewById(R.id.history_list_view);
        // Day 2 splits into two runs: 485, 500 and 515 form one, shown as 8:00--8:45 with high
        // 37.80 and low 36.50, and 605 alone is shown as 10:00--10:15.
        pickDay(calendar, list, "2", 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("8:00--8:45", text(first, R.id.history_item_time));
        assertEquals("37.80\u2103", text(first, R.id.history_item_highest));
        assertEquals("36.50\u2103", text(first, R.id.history_item_lowest));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("10:00--10:15", text(second, R.id.history_item_time));

        // Tapping the first run opens the curve for day 2 with that run's high, 37.80.
        list.performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        CurveFragment curve = shown(main, CurveFragment.class);
        assertEquals(new SimpleDateFormat("yyyy-MM-02", Locale.ENGLISH).format(Calendar.getInstance().getTime()),
                text(curve.getView(), R.id.tv_date));
        assertEquals("37.80", text(curve.getView(), R.id.tv_highest_temp));
        drawChart(curve);

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back returns to the history, where day 3's lone 34.00 reading gives no runs.
        pickDay(calendar, list, "3", 0);
    }

    @Test
    public void historyAndCurveShowFahrenheitWhenTheUnitSettingIsZero() throws Exception {
        signIn();
        historyRecords();
        MainActivity main = startMain();
        UserSettings settings = new SettingDao().queryByEmail(EMAIL);
        // A tempUnit of 0 selects Fahrenheit: 37.80 × 9/5 + 32 = 100.04, and 36.50 gives 97.70.
        settings.setTempUnit(0);
        new SettingDao().update(settings);
        HistoryFragment history = open(main, main.findViewById(R.id.menu_frame), R.id.menu_layout_history, HistoryFragment.class);
        RobotoCalendarView calendar = (RobotoCalendarView) history.getView().findViewById(R.id.robotoView);
        final ListView list = (ListView) history.getView().findViewById(R.id.history_list_view);
        pickDay(calendar, list, "2", 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("100.04\u2109", text(first, R.id.history_item_highest));
        assertEquals("97.70\u2109", text(first, R.id.history_item_lowest));
        list.performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        CurveFragment curve = shown(main, CurveFragment.class);
        assertEquals("100.04", text(curve.getView(), R.id.tv_highest_temp));
        drawChart(curve);
    }

    @Test
    public void settingsStoreTheDelayAndTheAlarmSwitches() throws Exception {
        signIn();
        MainActivity main = startMain();
        View setting = open(main, main.findViewById(R.id.menu_frame), R.id.menu_layout_setting, SettingFragment.class).getView();
        click(setting, R.id.settings_layout_delay_remind);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The third delay option, index 2, is stored as the text "2" and shown as the l_hour
        // string.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.l_hour), text(setting, R.id.tv_delay_time));
        assertEquals("2", new SettingDao().queryByEmail(EMAIL).getDelayAlarm());

        // After one click on each switch, both alarms are stored as 0, the delay stays "2", and
        // the home alarm button is disabled.
        click(setting, R.id.switch_communication);
        click(setting, R.id.switch_temp_remind);
        UserSettings stored = new SettingDao().queryByEmail(EMAIL);
        assertEquals(0, stored.getDisconnectAlarm());
        assertEquals(0, stored.getHotAlarm());
        assertEquals("2", stored.getDelayAlarm());
        // Every attached HomeFragment is checked, hidden or not.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                assertFalse(fragment.getView().findViewById(R.id.imb_alarm).isEnabled());
            }
        }
    }

    @Test
    public void settingsOpenDeviceInstructionAboutUsCompanyInfoAndDisclaimer() throws Exception {
        signIn();
        MainActivity main = startMain();
        View setting = open(main, main.findViewById(R.id.menu_frame), R.id.menu_layout_setting, SettingFragment.class).getView();
        // Each page is opened and closed again with back; the about page reuses the
        // settings_layout_aboutus id for its company info entry.
        open(main, setting, R.id.settings_layout_device, DeviceFragment.class);
        main.onBackPressed();
        open(main, setting, R.id.settings_layout_instruction, InstructionFragment.class);
        main.onBackPressed();
        View about = open(main, setting, R.id.settings_layout_aboutus, AboutUsFragment.class).getView();
        View company = open(main, about, R.id.settings_layout_aboutus, CompanyInfoFragment.class).getView();
        assertEquals("file:///android_asset/AboutUs.html",
                shadowOf((WebView) company.findViewById(R.id.webView)).getLastLoadedUrl());
        main.onBackPressed();
        View disclaimer = open(main, about, R.id.settings_layout_disclaimer, DisclaimFragment.class).getView();
        assertEquals("file:///android_asset/Disclaim.html",
                shadowOf((WebView) disclaimer.findViewById(R.id.webView)).getLastLoadedUrl());
        // Both HTML pages loaded by the web views must be present as non-empty assets.
        assertTrue(main.getAssets().open("AboutUs.html").available() > 0);
        assertTrue(main.getAssets().open("Disclaim.html").available() > 0);
    }

    @Test
    public void exitReturnsToLoginAndTheNextStartDoesNotLogIn() throws Exception {
        signIn();
        MainActivity main = startMain();
        View setting = open(main, main.findViewById(R.id.menu_frame), R.id.menu_layout_setting, SettingFragment.class).getView();
        // Exit starts LoginActivity, finishes the main screen and stores the token as an empty
        // string.
        click(setting, R.id.btn_exit);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceUtil.get(app(), "Last_Logined_User_Token", ""));

        // With the in-memory user cleared, only stored state remains, and a fresh start settles on
        // LoginActivity because the token is empty.
        HdfApplication.getInstance().setCurrentUser(null);
        assertEquals(LoginActivity.class, settle(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getClass());
    }

    private static Callable<Boolean> synced(final String date) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Reads the row again from RecordDao on every call, so the check sees updates made
                // by the background upload.
                return new RecordDao().queryByEmailAndDate(EMAIL, date).getSyncStatus() == 1;
            }
        };
    }

    @Test
    public void startUploadsUnsyncedPastDaysAndMarksThemSynced() throws Exception {
        UserInfo user = signIn();
        // Logs in directly at the server to get a token it accepts, replacing the "token-" value
        // that signIn stored.
        String token = post("T1Account/Login", "email", EMAIL, "password", PASSWORD).getString("AccessToken");
        user.setUserToken(token);
        new UserDao().update(user);
        // Day 3 is already synced and today is not yet finished; only days 2 and 1 are expected in
        // the upload, together in a single request.
        record(day(3), "485,36.60;", 1);
        record(day(2), "485,36.60;500,37.40;", 0);
        record(day(1), "605,38.40;", 0);
        record(day(0), "700,36.90;", 0);
        startMain();
        idleUntil(synced(day(2)));
        assertTrue(synced(day(1)).call());
        assertFalse(synced(day(0)).call());
        assertEquals(1, server.uploads(token).size());
        String series = new JSONObject(server.uploads(token).get(0)).getJSONObject("Temperature")
                .getJSONArray("AddedModels").getJSONObject(0).getString("Series");
        // Each uploaded day is its date without dashes, a colon and its series without the final
        // semicolon, with days joined by "|".
        assertEquals(day(2).replace("-", "") + ":485,36.60;500,37.40|" + day(1).replace("-", "") + ":605,38.40", series);
    }

    @Test
    public void refusedTokenLeavesTheDaysUnsynced() throws Exception {
        signIn();
        // The user keeps the "token-" value from signIn; the test waits for a log line starting
        // with "Code" as the sign that the server answered, and the day stays unsynced.
        record(day(2), "485,36.60;", 0);
        startMain();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.msg.startsWith("Code")) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertFalse(synced(day(2)).call());
    }

    @Test
    public void backReturnsToTheScreenBelowThenShowsTheMenuThenWarnsBeforeExit() throws Exception {
        signIn();
        MainActivity main = startMain();
        View setting = open(main, main.findViewById(R.id.menu_frame), R.id.menu_layout_setting, SettingFragment.class).getView();
        open(main, setting, R.id.settings_layout_account, AccountFragment.class);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(main, AccountFragment.class));
        assertNotNull(shown(main, SettingFragment.class));

        // The SlidingMenu is the decor view's first child.
        SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
        assertFalse(menu.isMenuShowing());
        main.onBackPressed();
        assertTrue(menu.isMenuShowing());
        Field last = AppManager.class.getDeclaredField("lastBackPressTime");
        last.setAccessible(true);
        // Sets the private static lastBackPressTime to 0 by reflection, so this press cannot fall
        // within the time of an earlier one and the warning toast is shown instead of exiting.
        last.setLong(null, 0L);
        main.onBackPressed();
        assertEquals(main.getString(R.string.Press_again_to_exit_iChoice_Temp), ShadowToast.getTextOfLatestToast());
    }

    /** Taps a day of the calendar and waits until the list holds that many runs. */
    private static void pickDay(RobotoCalendarView calendar, final ListView list, String day, final int runs) throws Exception {
        // The cell is found by its day number, so the same number in another row of the calendar
        // would be hit first if it came earlier.
        cell(calendar, day).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == runs;
            }
        });
    }
}
