/*
 * Holds one vaccine record through plain getters and setters, with the same table and column names
 * as VaccineEntries. It has no constructor, so vaccId starts at 0, not the -1 that addVaccineInfo
 * treats as a new row, and the text fields start as null.
 */
package com.kn.medisens.db;

public class VaccineEntriesNew {
    public static final String VACCINE_TABLE_TIMEPERIOD = "TimePeriod";
    public static final String VACCINE_TABLE_NAME = "VaccineInfo";
    public static final String VACCINE_ID = "VaccineId";
    public static final String VACCINE_NAME = "vaccine_name";
    public static final String VACCINE_BRAND = "vaccine_brand";
    public static final String VACCINE_GIVENDATE = "vaccine_givendate";
    public static final String VACCINE_REACTION = "vaccine_reaction";
    /**
     * The fields have package access, so other classes in this package can read and write them
     * without the setters.
     */
    int vaccId;
    String vaccName;
    String vaccBrand;
    String vaccReaction;
    String vaccDate;

    public int getVaccId() {
        return vaccId;
    }

    public void setVaccId(int vaccId) {
        this.vaccId = vaccId;
    }

    public String getVaccName() {
        return vaccName;
    }

    public void setVaccName(String vaccName) {
        this.vaccName = vaccName;
    }

    public String getVaccBrand() {
        return vaccBrand;
    }

    public void setVaccBrand(String vaccBrand) {
        this.vaccBrand = vaccBrand;
    }

    public String getVaccDate() {
        return vaccDate;
    }

    public void setVaccDate(String vaccDate) {
        this.vaccDate = vaccDate;
    }

    public String getVaccReaction() {
        return vaccReaction;
    }

    public void setVaccReaction(String vaccReaction) {
        this.vaccReaction = vaccReaction;
    }
}
