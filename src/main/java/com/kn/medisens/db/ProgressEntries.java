/*
 * Names the progress table and its columns, and holds one note read back by
 * MedisensDB.getProgressData. isImage classifies an entry from its type text.
 */
package com.kn.medisens.db;

public class ProgressEntries {
	public static final String PROGRESS_TABLE_NAME = "Progress_table";
	public static final String PROGRESS_ID = "pId";
	public static final String PROGRESS_TYPE = "pType";
	public static final String PROGRESS_VAL = "pVal";
	public static final String PROGRESS_DATA = "pData";
	public static final String PROGRESS_DATE = "pDate";
    /**
     * Of these two type values, only TYPE_DESC is checked by isImage.
     */
    private static final String TYPE_IMG = "IMG";
    private static final String TYPE_DESC = "Desc";
	private String pType;
	private String pVal;
	private int pID;
	private String pData;
	private String pDate;
    private boolean image;
	public ProgressEntries(int progressId, String type, String val,
			String data, String date) {
		this.pID = progressId;
		this.pType = type;
		this.pVal = val;
		this.pData = data;
		this.pDate = date;
	}

    /**
     * True for any type other than "Desc", compared without case. A null pType throws
     * NullPointerException.
     */
    public boolean isImage() {
        return !pType.equalsIgnoreCase(TYPE_DESC);
    }
	public String getpData() {
		return pData;
	}

	public String getpType() {
		return pType;

	}

	public String getpVal() {
		return pVal;

	}

	public String getpDate() {
		return pDate;

	}
}
