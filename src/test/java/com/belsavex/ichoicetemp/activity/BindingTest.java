/*
 * Exercises device binding end to end through DeviceActivity and the main screen's DeviceFragment:
 * bind, nothing in range, Bluetooth off, rebind from settings, leaving a scan, and unbind. Each
 * test signs in through AppTestBase, installs a Thermometer at one address or turns the adapter
 * off, clicks on-screen buttons found with shown, and waits for the result button. Outcomes are
 * checked in three places: the BindInfo stored by DeviceDao, the broadcasts the app sent, and the
 * view or activity that comes next.
 */
package com.belsavex.ichoicetemp.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belsavex.hdftemperature.R;
import com.belsavex.ichoicetemp.AppTestBase;
import com.belsavex.ichoicetemp.dao.DeviceDao;
import com.belsavex.ichoicetemp.entity.BindInfo;
import com.belsavex.ichoicetemp.fragment.DeviceFragment;
import com.belsavex.standin.Thermometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5: bind, not found, rebind and unbind, over the thermometer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest extends AppTestBase {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Each poll first advances the main looper by half a second, so delayed scan steps run, then
     * looks for a visible view with the id; idleUntil fails after ten seconds.
     */
    private static void waitFor(final Activity activity, final int id) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return shown(activity, id) != null;
            }
        });
    }

    /**
     * Returns the last matching broadcast, so a later send wins over an earlier one, or null when
     * none was sent.
     */
    private static Intent broadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void bindFindsTheThermometerStoresItConnectsAndOpensMain() throws Exception {
        signIn();
        Thermometer.install(ADDRESS);
        Activity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        shown(activity, R.id.device_btn_bind).performClick();
        waitFor(activity, R.id.device_result_btn_operate);

        // The binding is stored before the result button is tapped, and the connect broadcast
        // carries the signed-in email as the user id.
        BindInfo bound = new DeviceDao().queryByEmail(EMAIL);
        assertEquals(ADDRESS, bound.getMacAddress());
        assertEquals(EMAIL, broadcast("ACTION_CONNECT_DEVICE").getStringExtra("EXTRA_DATA_NAME_USER_ID"));
        shown(activity, R.id.device_result_btn_operate).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noThermometerInRangeOffersANewScan() throws Exception {
        signIn();
        // The Thermometer is installed but out of range, so the scan ends at the result screen
        // with nothing stored; its button then returns to the search screen.
        Thermometer.install(ADDRESS).setInRange(false);
        Activity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        shown(activity, R.id.device_btn_bind).performClick();
        waitFor(activity, R.id.device_result_btn_operate);
        assertNull(new DeviceDao().queryByEmail(EMAIL));
        shown(activity, R.id.device_result_btn_operate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(activity, R.id.tv_search_result));
    }

    @Test
    public void bluetoothOffEndsTheScanAtTheNotFoundResult() throws Exception {
        signIn();
        // With the adapter off, the same result button still appears, showing the failed label.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        shown(activity, R.id.device_btn_bind).performClick();
        waitFor(activity, R.id.device_result_btn_operate);
        assertEquals(app().getString(R.string.bind_result_btn_text_failed),
                ((TextView) shown(activity, R.id.device_result_btn_operate)).getText().toString());
        assertNull(new DeviceDao().queryByEmail(EMAIL));
    }

    private static Activity mainWithBinding() throws Exception {
        signIn();
        Thermometer.install(ADDRESS);
        // openBound stores the binding and settles DeviceActivity, which moves on to MainActivity,
        // as the rebind test asserts.
        return openBound(ADDRESS);
    }

    @Test
    public void rebindFromSettingsScansStoresTheNewBindingAndReturnsHome() throws Exception {
        Activity main = mainWithBinding();
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.menu_layout_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(main, R.id.settings_layout_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(main, R.id.device_btn_rebind).performClick();
        // Tapping rebind deletes the old binding at once, before the scan finds the device again
        // and stores a new one.
        assertNull(new DeviceDao().queryByEmail(EMAIL));
        waitFor(main, R.id.device_result_btn_operate);
        assertEquals(ADDRESS, new DeviceDao().queryByEmail(EMAIL).getMacAddress());
        shown(main, R.id.device_result_btn_operate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result button leads back home, which the shown temperature view identifies.
        assertNotNull(shown(main, R.id.temperatureView));
    }

    @Test
    public void leavingTheScanStopsIt() throws Exception {
        signIn();
        Thermometer thermometer = Thermometer.install(ADDRESS);
        // Out of range keeps the scan running, so back can interrupt it.
        thermometer.setInRange(false);
        Activity main = openBound(ADDRESS);
        ((MainActivity) main).replaceFragment(new DeviceFragment());
        shadowOf(Looper.getMainLooper()).idle();
        shown(main, R.id.device_btn_rebind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(main, R.id.actionbar_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, no LE scan callback remains registered.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // Twelve seconds of delayed tasks plus a short real wait would let a pending scan find the
        // returned device; nothing stored and no result screen prove it stopped.
        thermometer.setInRange(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new DeviceDao().queryByEmail(EMAIL));
        assertNull(shown(main, R.id.device_result_btn_operate));
    }

    @Test
    public void unbindDeletesTheBindingAndDisconnects() throws Exception {
        Activity main = mainWithBinding();
        ((MainActivity) main).replaceFragment(new DeviceFragment());
        shadowOf(Looper.getMainLooper()).idle();
        // Unbinding takes effect before any idle: the binding is gone, a disconnect broadcast has
        // been sent, and the bind button is showing.
        shown(main, R.id.device_btn_unbind).performClick();
        assertNull(new DeviceDao().queryByEmail(EMAIL));
        assertNotNull(broadcast("ACTION_DISCONNECT_DEVICE"));
        assertNotNull(shown(main, R.id.device_btn_bind));
    }
}
