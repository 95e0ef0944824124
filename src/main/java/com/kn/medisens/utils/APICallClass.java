package com.kn.medisens.utils;

public class APICallClass {

    /**
     * The setting wellchild.host (a system property) points the app at another server, such as the
     * replacement in stubs/ on this machine.
     */
    public static String WELLCHILD_HOST = System.getProperty("wellchild.host", "https://api.childhealth.example/");
    /**
     * URLs are joined when the class loads. Reassigning WELLCHILD_HOST later does not rebuild
     * them, and it must keep its trailing slash.
     */
    public static String WELLCHILD_HOST_REGISTRATION = WELLCHILD_HOST + "api/register/";
    public static String WELLCHILD_HOST_LOGIN = WELLCHILD_HOST + "auth/login/";
    public static String WELLCHILD_HOST_ADD_BABY = WELLCHILD_HOST + "add_baby/";
    public static String WELLCHILD_HOST_ADD_PROGRESS = WELLCHILD_HOST + "add_progress/";
    public static String WELLCHILD_HOST_ADD_VACCINE = WELLCHILD_HOST + "add_vaccine/";
    public static String WELLCHILD_HOST_TOKEN = WELLCHILD_HOST + "token/";

    /**
     * Name of the preferences file; the three keys below hold the per-kind sync flags.
     */
    public static final String PREF_WELLCHILD_UPDATEDB = "PREF_WELLCHILD";
    public static final String PREF_WELLCHILD_ADDBABY = "PREF_ADDBABY";
    public static final String PREF_WELLCHILD_BABAYPROGRESS = "PREF_BABAYPROGRESS";
    public static final String PREF_WELLCHILD_VACCINEDATE = "PREF_VACCINEDATE";

}
