/*
 * Defines the schema of the four tables (users, babies, vaccines and progress notes) from the
 * column constants of the entry classes, and hands it to the Android SQLiteOpenHelper. The
 * framework calls onCreate when the database file is first created and onUpgrade when
 * DATABASE_VERSION is higher than the stored version. Upgrading drops every table and rebuilds it
 * empty, so raising the version erases all saved data. Babies point to users through a uid column,
 * and vaccines and progress notes point to babies through bId. These are plain integer columns
 * with no foreign key constraints declared.
 */
package com.kn.medisens.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MedisensDBHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database
    // version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "WellChildInfo.db";

    /**
     * The leading space lets each type follow a column name directly, giving for example "uname
     * TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * uid is INTEGER PRIMARY KEY, so it aliases the SQLite row id, which makes the value returned
     * by insert the user's uid.
     */
    private static final String SQL_CREATE_USER_TABLE = "CREATE TABLE " + UserEntries.USER_TABLE_NAME + " ("
            + UserEntries.USER_ID + " INTEGER PRIMARY KEY," + UserEntries.USER_NAME + TEXT_TYPE
            + COMMA_SEP + UserEntries.USER_PIN + INTEGER_TYPE + COMMA_SEP + UserEntries.USER_MOBILE_NO + INTEGER_TYPE
            + COMMA_SEP + UserEntries.USER_EMAIL + TEXT_TYPE + COMMA_SEP + UserEntries.USER_ADDRESS + TEXT_TYPE
            + COMMA_SEP + UserEntries.USER_IMAGE + TEXT_TYPE
            + " )";

    private static final String SQL_DELETE_USER_TABLE = "DROP TABLE IF EXISTS " + UserEntries.USER_TABLE_NAME;

    /**
     * The uid column records which user owns the baby; getBabyDetails filters on it.
     */
    private static final String SQL_CREATE_BABY_TABLE = "CREATE TABLE " + BabyEntries.BABY_TABLE_NAME + " ("
            + BabyEntries.BABY_ID + " INTEGER PRIMARY KEY," + UserEntries.USER_ID + INTEGER_TYPE
            + COMMA_SEP + BabyEntries.BABY_NAME + TEXT_TYPE
            + COMMA_SEP + BabyEntries.BABY_DOB + INTEGER_TYPE + COMMA_SEP + BabyEntries.BABY_ADDRESS + TEXT_TYPE +
            COMMA_SEP + BabyEntries.BABY_PROFILE_DSCP + TEXT_TYPE + COMMA_SEP + BabyEntries.BABY_GROWTH + TEXT_TYPE
            + COMMA_SEP + BabyEntries.BABY_VACCINE+ TEXT_TYPE
            + COMMA_SEP + BabyEntries.BABY_PROGRESS + TEXT_TYPE + COMMA_SEP + BabyEntries.BABY_MOB_NUMBER + INTEGER_TYPE
            + COMMA_SEP + BabyEntries.BABY_GENDER + TEXT_TYPE + COMMA_SEP + BabyEntries.BABY_IMAGE + TEXT_TYPE
            + " )";

    private static final String SQL_DELETE_BABY_TABLE = "DROP TABLE IF EXISTS " + BabyEntries.BABY_TABLE_NAME;


    /**
     * Each vaccine row carries its baby's bId and a TimePeriod text; the fatch methods and
     * updateVnamewithRowWaise select on these columns.
     */
    private static final String SQL_CREATE_VACCINE_TABLE = "CREATE TABLE " + VaccineEntries.VACCINE_TABLE_NAME + " ("

            + VaccineEntries.VACCINE_ID + " INTEGER PRIMARY KEY,"+BabyEntries.BABY_ID + " INTEGER," +
            VaccineEntries.VACCINE_TABLE_TIMEPERIOD + TEXT_TYPE + COMMA_SEP

            +
            VaccineEntries.VACCINE_NAME + TEXT_TYPE + COMMA_SEP


            + VaccineEntries.VACCINE_BRAND + INTEGER_TYPE + COMMA_SEP + VaccineEntries.VACCINE_GIVENDATE+ TEXT_TYPE + COMMA_SEP
            + VaccineEntries.VACCINE_REACTION + TEXT_TYPE

                + " )";


    private static final String SQL_DELETE_VACCINE_TABLE = "DROP TABLE IF EXISTS " + VaccineEntries.VACCINE_TABLE_NAME;


    /**
     * Each note is linked to a baby by bId; pType tells getProgressData callers what kind of entry
     * it is.
     */
    private static final String SQL_CREATE_PROGRESS_TABLE = "CREATE TABLE " + ProgressEntries.PROGRESS_TABLE_NAME + " ("

            + ProgressEntries.PROGRESS_ID + " INTEGER PRIMARY KEY,"+BabyEntries.BABY_ID + " INTEGER," +
            ProgressEntries.PROGRESS_TYPE + INTEGER_TYPE + COMMA_SEP

            +
            ProgressEntries.PROGRESS_VAL + TEXT_TYPE + COMMA_SEP


            + ProgressEntries.PROGRESS_DATA + TEXT_TYPE + COMMA_SEP + ProgressEntries.PROGRESS_DATE+ TEXT_TYPE

            + " )";

    private static final String SQL_DELETE_PROGRESS_TABLE = "DROP TABLE IF EXISTS " + ProgressEntries.PROGRESS_TABLE_NAME;

    /**
     * The database file is not opened here; SQLiteOpenHelper opens or creates it on the first
     * getWritableDatabase call.
     */
    public MedisensDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, on the first open of a new database file, and creates all four tables.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_USER_TABLE);
        db.execSQL(SQL_CREATE_BABY_TABLE);
        db.execSQL(SQL_CREATE_VACCINE_TABLE);
        db.execSQL(SQL_CREATE_PROGRESS_TABLE);
    }

    /**
     * Ignores both version numbers and always drops all four tables. IF EXISTS keeps a missing
     * table from failing the upgrade, and onCreate then builds the tables again.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_USER_TABLE);
        db.execSQL(SQL_DELETE_BABY_TABLE);
        db.execSQL(SQL_DELETE_VACCINE_TABLE);
        db.execSQL(SQL_DELETE_PROGRESS_TABLE);
        onCreate (db);
    }
}
