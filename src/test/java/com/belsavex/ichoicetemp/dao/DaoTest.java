/*
 * Checks that RecordDao keeps accounts apart. Two records in the same month are inserted under
 * different emails, and each query by the signed-in email must return only that account's record.
 * record builds a minimal unsynced record with a fixed series.
 */
package com.belsavex.ichoicetemp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belsavex.ichoicetemp.AppTestBase;
import com.belsavex.ichoicetemp.entity.MeasurementRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest extends AppTestBase {

    @Test
    public void anotherAccountsRecordsStayOut() throws Exception {
        signIn();
        RecordDao dao = new RecordDao();
        dao.insert(record("r1", EMAIL, "2024-05-03"));
        dao.insert(record("r2", "other@example.com", "2024-05-04"));

        // "2024-05" matches r1, dated 2024-05-03. r2, dated 2024-05-04, falls in the same month
        // but belongs to another email.
        List<MeasurementRecord> may = dao.queryByEmailAndMonth(EMAIL, "2024-05");
        assertEquals(1, may.size());
        assertEquals("r1", may.get(0).getUuid());
        List<MeasurementRecord> unsynced = dao.queryUnsyncedByEmail(EMAIL, "0");
        assertEquals(1, unsynced.size());
        assertEquals("r1", unsynced.get(0).getUuid());
        // A date that only the other account has gives null, not that account's record.
        assertNull(dao.queryByEmailAndDate(EMAIL, "2024-05-04"));
    }

    private static MeasurementRecord record(String uuid, String email, String date) {
        MeasurementRecord r = new MeasurementRecord();
        r.setUuid(uuid);
        r.setEmail(email);
        r.setDate(date);
        r.setSeries("36.0");
        // Status 0 is what makes these records match the "0" passed to queryUnsyncedByEmail.
        r.setSyncStatus(0);
        return r;
    }
}
