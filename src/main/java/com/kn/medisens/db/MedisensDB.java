/*
 * Static access layer over the single SQLite database, covering users, babies, vaccines and
 * progress notes. Each method first calls getDB, so the helper exists, then asks it for a writable
 * database. The static uID set by registerUser or setUID scopes the user and baby queries and
 * marks the owner of new babies, so it must be set before those calls. getBabyDetails also caches
 * its result in babyList for getBabyEntryAt. The instance methods whose names start with fatch
 * return open cursors that the caller has to close.
 */
package com.kn.medisens.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class MedisensDB {
	/**
	 * One helper is shared by all callers for the life of the process; it is built on the first
	 * getDB call.
	 */
	static MedisensDBHelper mDBHelper = null;
	/**
	 * Row id of the current user. While it is still null, "" + uID becomes the text null, and
	 * addBaby stores NULL as the owner.
	 */
	static Long uID;
	static String uName;

    /**
     * Holds the list built by the latest getBabyDetails call; it stays null until that method runs
     * once.
     */
    static ArrayList<BabyEntries> babyList;

	/**
	 * Only the context of the first call is used; once the helper exists, later contexts are
	 * ignored.
	 */
	public static void getDB(Context context) {
		if (mDBHelper == null) {
			mDBHelper = new MedisensDBHelper(context);
		}
	}

	/**
	 * Sets the session user without touching the database, for example from a row found by
	 * getUserWithNumber.
	 */
	public static void setUID(Long UID, String name) {
		uID = UID;
		uName = name;
	}

	public static String getuName() {
		return uName;
	}

	/**
	 * Inserts the user with an empty image and makes the new row the session user.
	 * SQLiteDatabase.insert returns -1 on failure, so uID can become -1 while uName is still set.
	 */
	public static long registerUser(Context context, String uname,
			String uNumber, String uAddress, String uEmaiId, String uPin) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(UserEntries.USER_NAME, uname);
		values.put(UserEntries.USER_MOBILE_NO, uNumber);
		values.put(UserEntries.USER_ADDRESS, uAddress);
		values.put(UserEntries.USER_EMAIL, uEmaiId);
		values.put(UserEntries.USER_PIN, uPin);
		values.put(UserEntries.USER_IMAGE, "");
		// Because uid is INTEGER PRIMARY KEY, the row id returned here equals the uid value that
		// later queries match on.
		uID = mDB.insert(UserEntries.USER_TABLE_NAME, null, values);
		uName = uname;
		return uID;
	}

	/**
	 * Returns the number of rows changed: 1 for an existing current user, and 0 if uID matches no
	 * row.
	 */
	public static int updateUserPic(Context context, String mImageString) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
		// Which row to update, based on the ID
		String where = UserEntries.USER_ID + " == ?";
		String[] selesctionarg = { "" + uID };
		ContentValues values = new ContentValues();
		values.put(UserEntries.USER_IMAGE, mImageString);
		return mDB.update(UserEntries.USER_TABLE_NAME, values, where, selesctionarg);
	}

	/**
	 * Returns the open cursor, positioned before the first row; the caller must close it. IS
	 * behaves like = for a non-null argument.
	 */
	public static Cursor getUserWithNumber(Context context, String uNumber) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

		String[] projection = { UserEntries.USER_ID, UserEntries.USER_MOBILE_NO, UserEntries.USER_NAME, UserEntries.USER_EMAIL,
				UserEntries.USER_PIN, UserEntries.USER_IMAGE };
		// Specify criteria for selection
		String selection = UserEntries.USER_MOBILE_NO + " IS ?";
		// Specify arguments in placeholder order.
		String[] selesctionargs = { uNumber };
		// A Cursor object, which is positioned before the first row.
		Cursor c = mDB.query(UserEntries.USER_TABLE_NAME, projection, selection,
				selesctionargs, null, null, null);
		return c;
	}

    /**
     * Returns name, address and image in that fixed order for the current user, so callers index
     * the list by position. The list is empty when no row matches.
     */
    public static ArrayList<String> getUserInfo(Context context) {
        getDB(context);
        SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

        String[] projection = { UserEntries.USER_ID, UserEntries.USER_NAME, UserEntries.USER_ADDRESS, UserEntries.USER_IMAGE };
        String selection = UserEntries.USER_ID + " IS ?";
        String[] selesctionargs = { "" + uID };
        Cursor c = mDB.query(UserEntries.USER_TABLE_NAME, projection, selection,
                selesctionargs, null, null, null);
        // The count only sets the list's capacity; the list starts empty.
        ArrayList<String> infoList = new ArrayList<String>(c.getCount());


        if (c.moveToFirst()) {
            infoList.add(c.getString(c.getColumnIndex(UserEntries.USER_NAME)));
            infoList.add(c.getString(c.getColumnIndex(UserEntries.USER_ADDRESS)));
            infoList.add(c.getString(c.getColumnIndex(UserEntries.USER_IMAGE)));
        }
        // Close to avoid memory leaks
        c.close();
        return infoList;
    }

    /**
     * Reloads every baby whose uid equals the current user, replaces the babyList cache with a new
     * list and returns that same list. Positions used later with getBabyEntryAt refer to this
     * list.
     */
    public static ArrayList<BabyEntries> getBabyDetails(Context context) {
        getDB(context);
        SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

        String selection = UserEntries.USER_ID + " IS ?";
        String[] selesctionargs = {"" + uID};

        Cursor c = mDB.query(BabyEntries.BABY_TABLE_NAME, null, selection, selesctionargs, null,
                null, null);

        babyList = new ArrayList<BabyEntries>(c.getCount());

        if (c.moveToFirst()) {
            do {
                // The getters follow the BabyEntries constructor order: id, name, dob, gender,
                // vaccine, address, growth, description, progress, mobile number, image.
                babyList.add(new BabyEntries(c.getInt(c
                        .getColumnIndex(BabyEntries.BABY_ID)), c.getString(c
                        .getColumnIndex(BabyEntries.BABY_NAME)), c.getString(c
                        .getColumnIndex(BabyEntries.BABY_DOB)), c.getString(c
                        .getColumnIndex(BabyEntries.BABY_GENDER)), c.getString(c
                        .getColumnIndex(BabyEntries.BABY_VACCINE)),c.getString(c
                        .getColumnIndex(BabyEntries.BABY_ADDRESS)),c.getString(c
                        .getColumnIndex(BabyEntries.BABY_GROWTH)), c.getString(c
                        .getColumnIndex(BabyEntries.BABY_PROFILE_DSCP)), c.getString(c
                        .getColumnIndex(BabyEntries.BABY_PROGRESS)), c.getString(c
                        .getColumnIndex(BabyEntries.BABY_MOB_NUMBER)), c.getString(c
                        .getColumnIndex(BabyEntries.BABY_IMAGE))));
            } while (c.moveToNext());
        }
        // Close to avoid memory leaks
        c.close();
        return babyList;
    }

    /**
     * Inserts a baby owned by the current uID. Description, growth, vaccine and progress stay NULL
     * until the update methods below fill them. Returns the new row id, or -1 on failure.
     */
    public static long addBaby(Context context, String bName,
			String bNumber, String bAddress, String bDob, String bGender,
			String mBabyImageString) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(UserEntries.USER_ID, uID);
		values.put(BabyEntries.BABY_NAME, bName);
		values.put(BabyEntries.BABY_MOB_NUMBER, bNumber);
		values.put(BabyEntries.BABY_ADDRESS, bAddress);
		values.put(BabyEntries.BABY_DOB, bDob);
		values.put(BabyEntries.BABY_GENDER, bGender);
		values.put(BabyEntries.BABY_IMAGE, mBabyImageString);
		return mDB.insert(BabyEntries.BABY_TABLE_NAME, null, values);
	}

    /**
     * Indexes the cached list, so getBabyDetails must have run first. It throws
     * NullPointerException if the list was never loaded and IndexOutOfBoundsException for a
     * position outside it.
     */
    public static BabyEntries getBabyEntryAt(int position) {
        return babyList.get(position);
    }

    /**
     * Replaces, rather than appends to, the description of one baby. bId is the primary key, so
     * the result is 1 if the baby exists and 0 if it does not.
     */
    public static int addDescription(Context context,
                                     int babyDetailsId, String desc) {
        getDB(context);
        SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

        // Which row to update, based on the ID
        String where = BabyEntries.BABY_ID + " == ?";
        String[] selesctionarg = { babyDetailsId + "" };
        ContentValues values = new ContentValues();
        values.put(BabyEntries.BABY_PROFILE_DSCP, desc);
        return mDB.update(BabyEntries.BABY_TABLE_NAME, values, where, selesctionarg);
    }

	/**
	 * Replaces the whole growth text of the baby. Callers that want to keep earlier data must pass
	 * it back inside growth_str.
	 */
	public static int addGrowthInfo(Context context,
			int babyDetailsId, String growth_str) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

		// Which row to update, based on the ID
		String where = BabyEntries.BABY_ID + " == ?";
		String[] selesctionarg = { babyDetailsId + "" };
		ContentValues values = new ContentValues();
		values.put(BabyEntries.BABY_GROWTH, growth_str);
		return mDB.update(BabyEntries.BABY_TABLE_NAME, values, where, selesctionarg);
	}

    /**
     * Replaces only the image column of the baby and returns the number of rows changed, 0 or 1.
     */
    public static int updateBabyPic(Context context,
                                     int babyDetailsId, String mBabyImageString) {
        getDB(context);
        SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

        // Which row to update, based on the ID
        String where = BabyEntries.BABY_ID + " == ?";
        String[] selesctionarg = { babyDetailsId + "" };
        ContentValues values = new ContentValues();
        values.put(BabyEntries.BABY_IMAGE, mBabyImageString);
        return mDB.update(BabyEntries.BABY_TABLE_NAME, values, where, selesctionarg);
    }


	public static BabyEntries getBabyDetailsWithId(Context context, String babyId) {
		return null;
	}

	/**
	 * Inserts the caller's ContentValues unchanged, so their keys must be VaccineInfo column names
	 * such as bId and TimePeriod.
	 */
	public void insertVnamewithTimming(Context context,
			ContentValues Vnameservices) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
		mDB.insert(VaccineEntries.VACCINE_TABLE_NAME, null, Vnameservices);

	}

	/**
	 * Returns an open cursor over every vaccine row of the baby, with all columns; the caller must
	 * close it.
	 */
	public Cursor fatchVnamewithTimming(Context context, int babyDetailsId) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

		String selection = BabyEntries.BABY_ID + " IS ?";
		String[] selesctionargs = { "" + babyDetailsId };
		Cursor c = mDB.query(VaccineEntries.VACCINE_TABLE_NAME, null, selection,
				selesctionargs, null, null, null);
		return c;

	}

	/**
	 * Narrows the rows to one baby and one TimePeriod value; both are bound as arguments.
	 */
	public Cursor fatchVaccineInfo(Context context, int babyDetailsId,
			String timingPeriod) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

		String selection = BabyEntries.BABY_ID + " IS ? AND "
				+ VaccineEntries.VACCINE_TABLE_TIMEPERIOD + " IS ?";
		String[] selesctionargs = { "" + babyDetailsId, timingPeriod };
		Cursor c = mDB.query(VaccineEntries.VACCINE_TABLE_NAME, null, selection,
				selesctionargs, null, null, null);
		return c;
	}

	/**
	 * Every row matching the baby, period and vaccine name gets the given values, so a duplicated
	 * name within a period updates all of its copies.
	 */
	public void updateVnamewithRowWaise(Context context,
			ContentValues Vnameservices, int babyDeatilsId,
			String timepariod, String mediciationName) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

		// Which row to update, based on the baby, period and vaccine name
		String selection = BabyEntries.BABY_ID + " IS ? AND "
				+ VaccineEntries.VACCINE_TABLE_TIMEPERIOD
				+ " IS ? AND " + VaccineEntries.VACCINE_NAME
				+ " IS ?";
		String[] selesctionargs = { "" + babyDeatilsId, timepariod,
				mediciationName };

		mDB.update(VaccineEntries.VACCINE_TABLE_NAME, Vnameservices, selection,
				selesctionargs);

	}
    /**
     * Loads all vaccines of one baby as VaccineEntries without their TimePeriod. The id is an int,
     * so putting it straight into the SQL text can only add digits or a minus sign.
     */
    public static  ArrayList<VaccineEntries> getVaccinesInfo(Context context, int babyDetailsId) {
        getDB(context);
        SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

        // With no selection arguments passed to the query, the baby id in this text alone filters
        // the rows.
        String selection = BabyEntries.BABY_ID + " IS " + babyDetailsId;
        String[] selesctionargs = { "" + uID };

        Cursor c = mDB.query(VaccineEntries.VACCINE_TABLE_NAME, null, selection,
                null, null, null, null);

        ArrayList<VaccineEntries> vaccines = new ArrayList<VaccineEntries>(c.getCount());

        // Clear old records and display latest
        if(vaccines.size() > 0 )
            vaccines.clear();

        if (c.moveToFirst()) {
            do {
                vaccines.add(new VaccineEntries(c.getInt(c
                        .getColumnIndex(VaccineEntries.VACCINE_ID)), c.getString(c
                        .getColumnIndex(VaccineEntries.VACCINE_NAME)), c.getString(c
                        .getColumnIndex(VaccineEntries.VACCINE_BRAND)), c.getString(c
                        .getColumnIndex(VaccineEntries.VACCINE_GIVENDATE)), c.getString(c
                        .getColumnIndex(VaccineEntries.VACCINE_REACTION))));

            } while (c.moveToNext());
        }
        c.close();
        return vaccines;
    }

    /**
     * Saves each entry as an upsert keyed by its id. The value -1 marks a new row to insert; any
     * other id updates the row with that VaccineId. It returns how many rows were written.
     * Example: ids -1, 7 and 9, where 9 does not exist, give an insert, an update of 1 and an
     * update of 0, so the result is 2.
     */
    public static int addVaccineInfo(Context context,
                                    ArrayList<VaccineEntries> vaccines,
                                    int babyId) {
        int successCount = 0;
        getDB(context);
        // Gets the data repositiory in write mode
        SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

        for (VaccineEntries v : vaccines) {
            ContentValues values = new ContentValues();
            // bId is written on updates too, so an updated row is reassigned to babyId. TimePeriod
            // is never set here.
            values.put(BabyEntries.BABY_ID, babyId);
            values.put(VaccineEntries.VACCINE_NAME, v.getName());
            values.put(VaccineEntries.VACCINE_BRAND, v.getvBrand());
            values.put(VaccineEntries.VACCINE_GIVENDATE, v.getGivenDate());
            values.put(VaccineEntries.VACCINE_REACTION, v.getReaction());
            if (v.getVID() == -1) {

                // insert returns -1 on failure and a positive row id on success, hence the > 0
                // check.
                if(mDB.insert(VaccineEntries.VACCINE_TABLE_NAME, null,
                        values) > 0) {
                    successCount++;
                }
                Log.d("WC", " ID == -1: " + v.getVID());
            } else {
                String where = VaccineEntries.VACCINE_ID + " == ?";
                String[] selesctionarg = { v.getVID() + "" };

                Log.d("WC", " ID ==  " + v.getVID());

                int id = mDB.update(VaccineEntries.VACCINE_TABLE_NAME, values, where,
                        selesctionarg);
                if(id > 0)
                    successCount++;
            }
        }

        return successCount;
    }

    /**
     * Adds one progress note for the baby and returns its row id, or -1 on failure.
     */
    public static long addProgressDetails(Context context, int babyId,
                                          String typeDesc, String content, String dtitle,
                                          String date) {
        getDB(context);
        // Gets the data repositiory in write mode
        SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(BabyEntries.BABY_ID, babyId);
        values.put(ProgressEntries.PROGRESS_TYPE, typeDesc);
        values.put(ProgressEntries.PROGRESS_VAL, content);
        values.put(ProgressEntries.PROGRESS_DATA, dtitle);
        values.put(ProgressEntries.PROGRESS_DATE, date);

        return mDB.insert(ProgressEntries.PROGRESS_TABLE_NAME, null, values);
    }

    /**
     * Returns every progress note of the baby in the order the query yields them. An empty list
     * means no notes.
     */
    public static ArrayList<ProgressEntries> getProgressData(Context context, int babyDetailsId) {
        getDB(context);
        SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

        String selection = BabyEntries.BABY_ID + " IS " + babyDetailsId;

        Cursor c = mDB.query(ProgressEntries.PROGRESS_TABLE_NAME, null, selection,
                null, null, null, null);
        ArrayList<ProgressEntries> progress = new ArrayList<ProgressEntries>(c.getCount());

        if (c.moveToFirst()) {
            do {
                progress.add(new ProgressEntries(c.getInt(c
                        .getColumnIndex(ProgressEntries.PROGRESS_ID)),
                        c.getString(c
                                .getColumnIndex(ProgressEntries.PROGRESS_TYPE)),
                        c.getString(c
                                .getColumnIndex(ProgressEntries.PROGRESS_VAL)),
                        c.getString(c
                                .getColumnIndex(ProgressEntries.PROGRESS_DATA)),
                        c.getString(c
                                .getColumnIndex(ProgressEntries.PROGRESS_DATE))));

            } while (c.moveToNext());
        }
        // Close to avoid memory leaks
        c.close();
        return progress;
    }

    /**
     * Cursor over every user row, with no filter; the caller must close it.
     */
    public Cursor fatchUserRegistration(Context context) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

		Cursor c = mDB.query(UserEntries.USER_TABLE_NAME, null, null, null, null,
				null, null);

		return c;

	}

	/**
	 * Cursor over every vaccine row across all babies; the caller must close it.
	 */
	public Cursor fatchVnameservices(Context context) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
		Cursor c = mDB.query(VaccineEntries.VACCINE_TABLE_NAME, null, null, null,
				null, null, null);

		return c;
	}

	/**
	 * Cursor over every baby row regardless of owner; the caller must close it.
	 */
	public Cursor fatchAddedBaby(Context context) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
		Cursor c = mDB.query(BabyEntries.BABY_TABLE_NAME, null, null, null, null,
				null, null);

		return c;
	}

	/**
	 * Cursor over every progress row across all babies; the caller must close it.
	 */
	public Cursor fatchBabyProgress(Context context) {
		getDB(context);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
		Cursor c = mDB.query(ProgressEntries.PROGRESS_TABLE_NAME, null, null, null,
				null, null, null);
		return c;
	}

}
