package com.kn.medisens.db;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Test helper: MedisensDB keeps its helper and current user in statics, which outlive a test. */
public class TestDatabase {

    public static void reset() {
        if (MedisensDB.mDBHelper != null) {
            MedisensDB.mDBHelper.close();
        }
        MedisensDB.mDBHelper = null;
        MedisensDB.uID = null;
        MedisensDB.uName = null;
        MedisensDB.babyList = null;
    }

    /** Registers a user the way RegisterActivity stores one, which makes that user current. */
    public static long user(Context context) {
        return MedisensDB.registerUser(context, "Asha", "9876543210", "12 Lake Road",
                "asha@example.com", "1234");
    }

    /** Adds a baby of the current user, born the given number of days ago. */
    public static long baby(Context context, String name, int daysOld) {
        return MedisensDB.addBaby(context, name, "9876543210", "12 Lake Road",
                daysAgo(daysOld), "Female", "");
    }

    /** A date that Date.parse reads: month/day/year. */
    public static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("M/d/yyyy", Locale.US).format(cal.getTime());
    }
}
