/*
 * Runs the signed-in app with a Thermometer installed at a fixed address and the main screen bound
 * to it. T1Service is built from the service intent that main starts. Tests then feed readings and
 * check Home's dial and remark, the day's stored series, broadcasts, sounds, notifications and
 * settings. connect must come first in each test; it waits until the last request written to the
 * thermometer begins with a fixed prefix. The Before hook records every MediaPlayer that is
 * created, so sounding can tell whether any is playing. Time advances by idling the main looper
 * for set durations.
 */
package com.belsavex.ichoicetemp.service;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.AppTestBase;
import com.belsavex.ichoicetemp.dao.RecordDao;
import com.belsavex.ichoicetemp.dao.SettingDao;
import com.belsavex.ichoicetemp.entity.MeasurementRecord;
import com.belsavex.ichoicetemp.fragment.CurveFragment;
import com.belsavex.ichoicetemp.fragment.HomeFragment;
import com.belsavex.ichoicetemp.view.TemperatureView;
import com.belsavex.standin.Thermometer;
import com.belsavex.util.BackgroundExecutor;
import com.belsavex.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 9 and the service side of 13: the live link from the thermometer stand-in to Home. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belsavex.ichoicetemp.service") // its System.currentTimeMillis follows the looper clock
public class LiveTemperatureTest extends AppTestBase {
    /**
     * Filled by the create listener registered in sounds, and scanned by sounding.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private Thermometer thermometer;
    private Activity main;
    /**
     * Built directly from the started intent rather than launched by the system; one test reads
     * its currentRecord by reflection.
     */
    private T1Service service;

    @Before
    public void sounds() {
        // Every media source reports a 3000 ms length and no preparation delay, so players can be
        // prepared and started in the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /** Signs in with a bound thermometer, opens main and builds the service it starts, until the history is asked for. */
    private void connect() throws Exception {
        signIn();
        thermometer = Thermometer.install("00:11:22:33:44:55");
        main = openBound(thermometer.getAddress());
        // The next started-service intent is the one main sent. Passing it to buildService hands
        // the service the same extras.
        Intent started = shadowOf(app()).getNextStartedService();
        service = Robolectric.buildService(T1Service.class, started).create().startCommand(0, 1).get();
        synced();
    }

    private void synced() throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest request counts, so a matching request followed by others does
                // not end the wait.
                List<String> requests = thermometer.getRequests();
                return !requests.isEmpty() && requests.get(requests.size() - 1).startsWith("write AA550290");
            }
        });
    }

    private void measure(double celsius) {
        thermometer.sendTemperature(celsius);
        // Idling after the reading lets the service's handling and Home's update run before the
        // test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TemperatureView dial() {
        return (TemperatureView) main.findViewById(R.id.temperatureView);
    }

    private String remark() {
        return ((TextView) main.findViewById(R.id.tv_remark)).getText().toString();
    }

    private String series() {
        return series(new Date());
    }

    /**
     * Reads the signed-in user's record for that day's yyyy-MM-dd date. A missing record fails the
     * test with a NullPointerException.
     */
    private String series(Date day) {
        return new RecordDao().queryByEmailAndDate(EMAIL, DateUtil.format(day, "yyyy-MM-dd")).getSeries();
    }

    private boolean sounding() {
        for (MediaPlayer player : players) {
            try {
                // Any one player that is playing is enough. A released player throws
                // IllegalStateException from isPlaying and counts as silent.
                if (player.isPlaying()) {
                    return true;
                }
            } catch (IllegalStateException released) {
                // a released player is silent
            }
        }
        return false;
    }

    /** Whether the dial changes its face from one alarm tick to the next. */
    private boolean flashing() {
        // The face is sampled twice, 200 ms apart, and compared by reference; the same object both
        // times means the dial stayed still.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Object before = ReflectionHelpers.getField(dial(), "bitmap2Draw");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return before != ReflectionHelpers.getField(dial(), "bitmap2Draw");
    }

    private int notifications() {
        // Counts all notifications currently posted; cancelNotifications clears them so a later
        // count starts from zero.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    private void cancelNotifications() {
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Test
    public void connectsSyncsAndShowsEachTemperatureKeepingOneEntryAMinute() throws Exception {
        connect();
        measure(36.8);
        assertEquals(36.8f, (Float) ReflectionHelpers.getField(dial(), "realTimeTemp"), 0.001f);
        assertEquals("Normal", remark());
        // Entries end with ";" and the temperature is written with two decimals, so 36.8 ends the
        // series as ",36.80;".
        assertTrue(series().endsWith(",36.80;"));
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The latest broadcast carries the live reading and is addressed to this app's package
        // only.
        assertEquals("ACTION_REAL_TIME_TEMPERATURE", sent.get(sent.size() - 1).getAction());
        assertEquals(app().getPackageName(), sent.get(sent.size() - 1).getPackage());
        measure(39.5);
        assertEquals("High fever", remark());
        measure(36.9);
        // 36.9 within the same minute adds no entry. After 61 s of looper time, 37.0 makes the
        // second entry.
        assertEquals(1, series().split(";").length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        measure(37.0);
        assertEquals(2, series().split(";").length);
        assertTrue(series().endsWith(",37.00;"));
    }

    @Test
    public void aReadingAfterMidnightStartsTheNewDaysRecord() throws Exception {
        connect();
        measure(36.8);
        // the day's record began before midnight: it now belongs to yesterday
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        MeasurementRecord record = ReflectionHelpers.getField(service, "currentRecord");
        record.setDate(DateUtil.format(yesterday, "yyyy-MM-dd"));
        new RecordDao().update(record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        measure(37.0);
        assertEquals(1, series(yesterday).split(";").length);
        assertEquals(1, series().split(";").length);
        assertTrue(series().endsWith(",37.00;"));
    }

    @Test
    public void leavingHomeSilencesTheAlarmAndDropsTheTrendItWasLoading() throws Exception {
        connect();
        measure(39.5);
        TemperatureView dial = dial();
        Fragment home = shown(main, HomeFragment.class);
        // the trend's query waits on the worker until Home is gone
        final CountDownLatch gone = new CountDownLatch(1);
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                try {
                    gone.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        main.findViewById(R.id.imb_trend).performClick();
        main.getFragmentManager().beginTransaction().remove(home).commitNow();
        gone.countDown();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Object face = ReflectionHelpers.getField(dial, "bitmap2Draw");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(sounding());
        assertSame(face, ReflectionHelpers.getField(dial, "bitmap2Draw"));
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            assertFalse(fragment instanceof CurveFragment);
        }
    }

    @Test
    public void hotAndDisconnectAlarmsSoundFlashAndNotify() throws Exception {
        connect();
        // 39.5 starts the hot alarm: sound, flashing and one notification. 36.8 stops the sound
        // and flashing, and going out of range starts the sound again.
        measure(39.5);
        assertTrue(sounding());
        assertTrue(flashing());
        assertEquals(1, notifications());
        measure(36.8);
        assertFalse(sounding());
        assertFalse(flashing());
        thermometer.setInRange(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sounding());

        // Clearing the log first means only requests sent after the reconnect, within 10 s of
        // looper time, can satisfy synced.
        thermometer.getRequests().clear();
        thermometer.setInRange(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        synced();
    }

    @Test
    public void alarmsSwitchedOffInSettingsStaySilentInHomeAndService() throws Exception {
        connect();
        main.findViewById(R.id.menu_layout_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One click on each switch turns both off, from the on state the test expects.
        shown(main, R.id.switch_temp_remind).performClick();
        shown(main, R.id.switch_communication).performClick();
        measure(39.5);
        assertFalse(sounding());
        assertFalse(flashing());
        assertEquals(0, notifications());
        thermometer.setInRange(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sounding());
    }

    /** Drags the dial's slider to this temperature and lets go, as a finger would. */
    private void drag(float celsius) {
        TemperatureView dial = dial();
        float x0 = ReflectionHelpers.getField(dial, "x0");
        float y0 = ReflectionHelpers.getField(dial, "y0");
        float radius = ReflectionHelpers.getField(dial, "radius");
        // The point is placed on the dial's circle of the given radius around (x0, y0), at the
        // angle temp2RealAngle gives plus 130 degrees. Down, move and up are all sent at that one
        // point with a single timestamp.
        double angle = Math.toRadians(130) + dial.temp2RealAngle(celsius);
        float x = (float) (x0 + radius * Math.cos(angle));
        float y = (float) (y0 + radius * Math.sin(angle));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            dial.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    private float storedThreshold() {
        return Float.parseFloat(new SettingDao().queryByEmail(EMAIL).getThreshold());
    }

    @Test
    public void draggingTheSliderStoresTheThresholdAndTheServiceAppliesIt() throws Exception {
        connect();
        TemperatureView dial = dial();
        // The dial is drawn once onto an offscreen bitmap before any drag.
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        drag(36f);
        // A drag to 36 is expected to store 38.5. Drags to 41 and 39 store those values within
        // 0.05.
        assertEquals(38.5f, storedThreshold(), 0.001f);
        drag(41f);
        assertEquals(41f, storedThreshold(), 0.05f);
        drag(39f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(39f, storedThreshold(), 0.05f);

        // With the threshold at 39, 38.8 stays silent with no notification, while 39.2 sounds and
        // posts one. This shows the service applies the new value.
        measure(38.8);
        assertFalse(sounding());
        assertEquals(0, notifications());
        measure(39.2);
        assertTrue(sounding());
        assertEquals(1, notifications());
    }

    @Test
    public void alarmButtonPausesTheHotAlarmForTheDelayHours() throws Exception {
        connect();
        measure(39.5);
        shown(main, R.id.imb_alarm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sounding());
        long millis = -1;
        // The last ACTION_PAUSE_ALERT_HOT broadcast sets millis, which must equal 3,600,000 ms,
        // one hour.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("ACTION_PAUSE_ALERT_HOT".equals(intent.getAction())) {
                millis = intent.getLongExtra("EXTRA_DATA_NAME_PAUSE_MILLIS", -1);
            }
        }
        assertEquals(3600000L, millis);

        // Clearing notifications first makes the count cover only what follows. During the pause
        // 39.6 stays silent; after idling the full pause, 39.5 sounds and notifies again.
        cancelNotifications();
        measure(39.6);
        assertFalse(sounding());
        assertEquals(0, notifications());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        measure(39.5);
        assertTrue(sounding());
        assertEquals(1, notifications());
    }

    @Test
    public void energyButtonAsksTheBatteryLevelAndWarnsWhenLow() throws Exception {
        connect();
        measure(36.8);
        TextView energy = (TextView) main.findViewById(R.id.checkBox_energy);
        // At a battery level of 15, one click writes a request with a fixed prefix, shows 15%, and
        // opens a dialog whose message contains " 15%". At 5, two clicks must leave 5% on the
        // button and in the latest dialog.
        thermometer.setBatteryLevel(15);
        energy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(thermometer.getRequests().get(thermometer.getRequests().size() - 1).startsWith("write AA5502CE"));
        assertEquals("15%", energy.getText().toString());
        android.app.AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) first.findViewById(R.id.dialog_message)).getText().toString().contains(" 15%"));

        thermometer.setBatteryLevel(5);
        energy.performClick();
        energy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5%", energy.getText().toString());
        assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message))
                .getText().toString().contains(" 5%"));
    }
}
