package com.belsavex.ichoicetemp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belsavex.ichoicetemp.application.HdfApplication;
import com.belsavex.ichoicetemp.entity.BindInfo;
import com.belsavex.ichoicetemp.entity.MeasurementRecord;
import com.belsavex.ichoicetemp.entity.UserInfo;
import com.belsavex.ichoicetemp.entity.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private static final String EMAIL = "a@example.com";

    /** Installs the asset database the way WelcomeActivity.copyDatabase does. */
    @Before
    public void installDatabase() throws Exception {
        HdfApplication app = HdfApplication.getInstance();
        InputStream in = app.getAssets().open("temperature.db");
        OutputStream out = new FileOutputStream(new File(app.getFilesDir(), "temperature.db"));
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        out.close();
    }

    @Test
    public void userIsFoundByEmailAndUpdated() {
        UserInfo user = new UserInfo();
        user.setEmail(EMAIL);
        user.setPassword("secret");
        user.setUserToken("token-1");
        user.setGender(1);
        user.setHeight(172.5f);
        UserDao dao = new UserDao();
        assertTrue(dao.insert(user) > 0);

        user.setUserToken("token-2");
        user.setNickName("Ann");
        user.setWeight(61.5f);
        assertEquals(1, dao.update(user));

        UserInfo found = dao.queryByEmail(EMAIL);
        assertEquals("secret", found.getPassword());
        assertEquals("token-2", found.getUserToken());
        assertEquals("Ann", found.getNickName());
        assertEquals(1, found.getGender());
        assertEquals(172.5f, found.getHeight(), 0f);
        assertEquals(61.5f, found.getWeight(), 0f);
        assertNull(dao.queryByEmail("other@example.com"));
    }

    @Test
    public void deviceIsBoundFoundAndDeleted() {
        DeviceDao dao = new DeviceDao();
        dao.insert(new BindInfo().setUuid("u1").setUserId(EMAIL)
                .setDeviceName("T1").setDeviceMac("00:11:22:33:44:55").setRemark("sn"));

        BindInfo found = dao.queryByEmail(EMAIL);
        assertEquals("T1", found.getDeviceName());
        assertEquals("00:11:22:33:44:55", found.getDeviceMac());
        assertEquals("sn", found.getRemark());

        assertEquals(1, dao.deleteByEmail(EMAIL));
        assertNull(dao.queryByEmail(EMAIL));
    }

    @Test
    public void recordsAreFoundByMonthDateAndSyncStatus() {
        RecordDao dao = new RecordDao();
        dao.insert(record("r1", EMAIL, "2024-05-03", 0));
        dao.insert(record("r2", EMAIL, "2024-06-01", 1));
        dao.insert(record("r3", "other@example.com", "2024-05-04", 0));

        List<MeasurementRecord> may = dao.queryByEmailAndMonth(EMAIL, "2024-05");
        assertEquals(1, may.size());
        assertEquals("r1", may.get(0).getUuid());

        List<MeasurementRecord> unsynced = dao.queryUnsyncedByEmail(EMAIL, "0");
        assertEquals(1, unsynced.size());
        assertEquals("r1", unsynced.get(0).getUuid());

        MeasurementRecord r1 = dao.queryByEmailAndDate(EMAIL, "2024-05-03");
        r1.setSeries("36.5,36.6");
        r1.setSyncStatus(1);
        assertEquals(1, dao.update(r1));

        MeasurementRecord found = dao.queryByEmailAndDate(EMAIL, "2024-05-03");
        assertEquals("36.5,36.6", found.getSeries());
        assertEquals(1, found.getSyncStatus());
        assertTrue(dao.queryUnsyncedByEmail(EMAIL, "0").isEmpty());
    }

    @Test
    public void settingIsInsertedFoundAndUpdated() {
        SettingDao dao = new SettingDao();
        dao.insert(new UserSettings().setUserId(EMAIL).setTempUnit(0).setHeight(1)
                .setAlarmLevel(1).setNickname("2").setEmail("38.0"));

        dao.update(dao.queryByEmail(EMAIL).setTempUnit(1).setAlarmLevel(0).setEmail("37.5"));

        UserSettings found = dao.queryByEmail(EMAIL);
        assertEquals(1, found.getTempUnit());
        assertEquals(1, found.getHeight());
        assertEquals(0, found.getAlarmLevel());
        assertEquals("2", found.getNickname());
        assertEquals("37.5", found.getEmail());
    }

    private static MeasurementRecord record(String uuid, String email, String date, int syncStatus) {
        MeasurementRecord r = new MeasurementRecord();
        r.setUuid(uuid);
        r.setEmail(email);
        r.setDate(date);
        r.setSeries("36.0");
        r.setSyncStatus(syncStatus);
        return r;
    }
}
