/*
 * Names the BabyInfo table and its columns, and carries one baby row that MedisensDB builds from a
 * cursor. Values come in through the constructor. Description and growth can also be replaced in
 * memory, and getAge turns the stored birth date into a display label.
 */
package com.kn.medisens.db;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class BabyEntries {
	/**
	 * These names are shared with the CREATE statement in MedisensDBHelper and with the queries in
	 * MedisensDB, so changing a value also changes the column used in a new database.
	 */
	public static final String BABY_TABLE_NAME = "BabyInfo";
	public static final String BABY_ID = "bId";
	public static final String BABY_NAME = "bName";
	public static final String BABY_DOB = "bDOB";
	public static final String BABY_GENDER = "bGender";
	public static final String BABY_PROFILE_DSCP = "bDesc";
	public static final String BABY_GROWTH = "bGrowth";
	public static final String BABY_VACCINE = "bVaccine";
	public static final String BABY_PROGRESS = "bProgress";
	public static final String BABY_MOB_NUMBER = "bMobNumber";
    public static final String BABY_ADDRESS = "bAddress";
	public static final String BABY_IMAGE = "bImage";
	private String bName;
	private int bId;
	private String bAddress;
	private String bdob;
    private String bdesc;
	private String getBabyGrowth;
	private String bGrowth;
	private String bVaccine;
    private String bProgress;
	private String bMobNumber;
	private String bGender;
	private String bImage;
	/**
	 * The parameter order here must match the order of the cursor columns passed in
	 * MedisensDB.getBabyDetails, where address comes after vaccine.
	 */
	public BabyEntries(int bID, String name, String dob, String gender,
			String vaccine,String address ,String growth,String desc, String progress,
			String mob_no, String image) {
		this.bId = bID;
		this.bName = name;
		this.bdob = dob;
		this.bGender = gender;
		this.bVaccine = vaccine;
		this.bAddress = address;
		this.bGrowth = growth;
		this.bdesc = desc;
		this.bProgress = progress;
		this.bMobNumber = mob_no;
		this.bImage = image;
	}
	public String getBabyName() {
		return bName;
	}
	/**
	 * Builds a label of the gender plus an age from bdob. Date.parse reads the text as a date and
	 * returns milliseconds since the epoch, the same unit as getTimeInMillis. Integer division
	 * truncates, so anything under 24 hours counts as Today, months are 30-day blocks and years
	 * are 365-day blocks. A future date gives a negative count, which falls into the days branch.
	 */
	public String getAge() {
		long currentSec = Calendar.getInstance().getTimeInMillis();
		long dobSec = Date.parse(bdob);
		long elapsedSec = currentSec - dobSec;
		// Example: 45 days of milliseconds gives elapsedDays 45. That skips the first three
		// branches, and 45 / 30 = 1 gives the gender followed by " - 1 month(s)". 400 days gives "
		// - 1 years".
		long elapsedDays = ((elapsedSec / 1000) / 60) / 60 / 24;
		String age = "";
		Log.d("WC", "Elapsed days: " + elapsedDays);
		if (elapsedDays == 0)
			age = bGender + " - Today";
		else if (elapsedDays == 1)
			age = bGender + " - 1 day";
		else if (elapsedDays < 30)
			age = bGender + " - " + elapsedDays + " days";
		else if (elapsedDays < 365) {
			long elaspsedMonths = elapsedDays / 30;
			Log.d("WC", "Elapsed months: " + elaspsedMonths);
			age = bGender + " - " + elaspsedMonths + " month(s)";
		} else {
			Log.d("WC", "Elapsed years: " + (elapsedDays / 365));
			age = bGender + " - " + (elapsedDays / 365) + " years";
		}
		return age;
	}
	public String getDOB() {
		return bdob;
	}
	public String getAddress() {
        return bAddress;
	}
    public String getDisc() {
        return bdesc;
    }
	public int getId() {
		return bId;
	}
	public void setdescription(String description) {
		this.bdesc = description;
	}

	public String getGrowthdata() {
		return bGrowth;
	}

	public void setGrowthData(String growthData) {
		this.bGrowth = growthData;
	}

	public String getBabyImage() {
		return bImage;
	}


}
