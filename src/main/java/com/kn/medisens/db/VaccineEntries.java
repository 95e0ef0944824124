/*
 * Names the vaccine table and its columns, and carries one vaccine record with its brand, given
 * date and reaction. The setters change a record before MedisensDB.addVaccineInfo saves it.
 */
package com.kn.medisens.db;

public class VaccineEntries {
	public static final String VACCINE_TABLE_TIMEPERIOD = "TimePeriod";
	public static final String VACCINE_TABLE_NAME = "VaccineInfo";
	public static final String VACCINE_ID = "VaccineId";
	public static final String VACCINE_NAME = "vaccine_name";
	public static final String VACCINE_BRAND = "vaccine_brand";
	public static final String VACCINE_GIVENDATE = "vaccine_givendate";
	public static final String VACCINE_REACTION = "vaccine_reaction";
	String vName ;
	String vBrand ;
	String vReaction ;
	String vDate ;
	int vId;
	/**
	 * A vaccineId of -1 marks a record that is not yet stored, so addVaccineInfo inserts it
	 * instead of updating it.
	 */
	public VaccineEntries(int vaccineId,String name, String brand, String date, String reaction) {
		this.vId = vaccineId;
		this.vName = name;
		this.vBrand = brand;
		this.vDate = date;
		this.vReaction = reaction;
	}
	public String getName() {
		return vName;
	}
	/**
	 * False for both a null date and an empty one.
	 */
	public boolean hasGivenDate() {
		return vDate != null && !vDate.isEmpty();

	}
	public String getGivenDate() {
		return vDate;
	}
	public String getReaction() {
		return vReaction;
	}


	public void setDate(String date) {
		this.vDate = date;
	}
	/**
	 * Clears the date to an empty string rather than null, so hasGivenDate returns false and
	 * addVaccineInfo writes an empty value.
	 */
	public void clearDate() {
		this.vDate = "";
	}
	public void setReaction(String reaction) {
		this.vReaction = reaction;
	}
	public void setBrand(String brand) {
		this.vBrand = brand;
	}

	public int getVID() {
		return vId;
	}

	public String getvBrand() {
		return vBrand;
	}
}
