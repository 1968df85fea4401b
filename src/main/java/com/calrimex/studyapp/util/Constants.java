/*
 * Preference key names PreferenceUtils uses for the saved name and mobile.
 */
package com.calrimex.studyapp.util;

public class Constants {

    public static String KEY_NAME = "name";
    public static String KEY_MOBILE = "mobile";

}
