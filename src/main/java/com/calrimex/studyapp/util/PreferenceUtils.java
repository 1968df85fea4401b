/*
 * Static helpers that save and read single strings in the app's default shared preferences, a file
 * separate from the named ones PrefManager and SessionManagement use, so a name saved here is
 * independent of the session's name. Each save writes asynchronously with apply and returns true
 * without waiting for the write. Each getter returns null when its key was never saved.
 */
package com.calrimex.studyapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    public static boolean saveName(String name, Context context) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putString(Constants.KEY_NAME, name);
        editor.apply();
        // This is true whether or not the background write later succeeds.
        return true;
    }

    public static String getName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Constants.KEY_NAME, null);
    }

    public static boolean saveMobile(String mobile, Context context) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putString(Constants.KEY_MOBILE, mobile);
        editor.apply();
        return true;
    }

    public static String getMobie(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Constants.KEY_MOBILE, null);
    }

    public static boolean saveChapterId(String chapterId, Context context) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        // The chapter id uses the literal key chid, not a Constants entry, and getChapterId reads
        // the same literal.
        editor.putString("chid", chapterId);
        editor.apply();
        return true;
    }

    public static String getChapterId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("chid", null);
    }
}
