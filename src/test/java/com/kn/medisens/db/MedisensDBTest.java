package com.kn.medisens.db;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kn.medisens.AppTest;

import org.junit.Test;

public class MedisensDBTest extends AppTest {

    @Test
    public void babiesAreFilteredByTheCurrentUser() {
        long asha = TestDatabase.user(context);
        TestDatabase.baby(context, "Riya", 20);
        MedisensDB.registerUser(context, "Ravi", "9123456780", "4 Hill Street", "ravi@example.com", "5678");
        TestDatabase.baby(context, "Kabir", 20);
        assertEquals("Kabir", MedisensDB.getBabyDetails(context).get(0).getBabyName());
        assertEquals(1, MedisensDB.getBabyDetails(context).size());

        MedisensDB.setUID(asha, "Asha");
        assertEquals(1, MedisensDB.getBabyDetails(context).size());
        assertEquals("Riya", MedisensDB.getBabyEntryAt(0).getBabyName());

        Cursor c = MedisensDB.getUserWithNumber(context, "9123456780");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Ravi", c.getString(c.getColumnIndex(UserEntries.USER_NAME)));
        c.close();
    }

    @Test
    public void updatesOfMissingRowsReportZero() {
        assertEquals(0, MedisensDB.updateUserPic(context, "x"));
        assertEquals(0, MedisensDB.addDescription(context, 99, "x"));
        assertEquals(0, MedisensDB.addGrowthInfo(context, 99, "x"));
        assertEquals(0, MedisensDB.updateBabyPic(context, 99, "x"));
    }

    @Test
    public void upgradeRecreatesEveryTableEmpty() {
        TestDatabase.user(context);
        MedisensDB.addProgressDetails(context, 1, "Desc", "High fever", "Fever", "1/12/2026");
        assertEquals(1, MedisensDB.getProgressData(context, 1).size());
        SQLiteDatabase db = MedisensDB.mDBHelper.getWritableDatabase();
        MedisensDB.mDBHelper.onUpgrade(db, 1, 2);
        assertTrue(MedisensDB.getUserInfo(context).isEmpty());
        assertTrue(MedisensDB.getProgressData(context, 1).isEmpty());
    }

    private static ContentValues vaccine(int babyId, String period, String name) {
        ContentValues cv = new ContentValues();
        cv.put("bId", babyId);
        cv.put("TimePeriod", period);
        cv.put("vaccine_name", name);
        return cv;
    }

    @Test
    public void vaccineRowsAreFoundAndUpdatedByBabyPeriodAndName() {
        MedisensDB db = new MedisensDB();
        db.insertVnamewithTimming(context, vaccine(1, "Birth", "BCG"));
        db.insertVnamewithTimming(context, vaccine(1, "6 Weeks", "BCG"));
        db.insertVnamewithTimming(context, vaccine(2, "Birth", "BCG"));
        db.insertVnamewithTimming(context, vaccine(1, "Birth", " OPV 0"));

        ContentValues given = new ContentValues();
        given.put("vaccine_givendate", "12/1/2026");
        db.updateVnamewithRowWaise(context, given, 1, "Birth", "BCG");

        Cursor c = db.fatchVaccineInfo(context, 1, "Birth");
        assertEquals(2, c.getCount());
        c.close();
        int givenCount = 0;
        for (VaccineEntries v : MedisensDB.getVaccinesInfo(context, 1)) {
            if (v.hasGivenDate()) {
                givenCount++;
                assertEquals("BCG", v.getName());
            }
        }
        assertEquals(1, givenCount);
        assertFalse(MedisensDB.getVaccinesInfo(context, 2).get(0).hasGivenDate());
    }

    private static String age(int daysOld) {
        return new BabyEntries(1, "Riya", TestDatabase.daysAgo(daysOld), "Female",
                null, null, null, null, null, null, null).getAge();
    }

    @Test
    public void ageIsShownInDaysMonthsOrYears() {
        assertEquals("Female - Today", age(0));
        assertEquals("Female - 1 day", age(1));
        assertEquals("Female - 29 days", age(29));
        assertEquals("Female - 1 month(s)", age(59));
        assertEquals("Female - 12 month(s)", age(364));
        assertEquals("Female - 1 years", age(400));
    }
}
