/*
 * Names the UserInfo table and its columns for the schema in MedisensDBHelper and for the user
 * queries in MedisensDB.
 */
package com.kn.medisens.db;

public class UserEntries {
	public static final String USER_TABLE_NAME = "UserInfo";
	public static final String USER_ID = "uid";
	public static final String USER_NAME = "uname";
	public static final String USER_PIN = "uPin";
	public static final String USER_MOBILE_NO = "uMobileNo";
	public static final String USER_EMAIL = "uEmail";
	public static final String USER_ADDRESS = "uAddress";
	public static final String USER_IMAGE = "uImage";
	private String userName;
	private String userMobNo;
	private String userEmail;
	private String userPin;
	private String userAddress;
}
