/*
 * Tracks whether the app is on its first launch, using one boolean in a private preference file.
 * The static methods need init to run first, because they read the static pref field. Before init,
 * shouldShowSlider returns true and saveFirstTimeLaunch does nothing. The instance methods use
 * that same static pref. The flag reads as true until something stores false.
 */
package com.calrimex.studyapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class PrefManager {

    private static final String PREF_NAME = "home revise-shared-preference";

    private static final String IS_FIRST_TIME_LAUNCH = "FIRST_TIME_LAUNCH";

    private static SharedPreferences pref;
    /**
     * Each instance creates this editor on first use and then reuses it.
     */
    SharedPreferences.Editor editor;

    public PrefManager() {

    }

    public static void init(Context ctx) {
        pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean shouldShowSlider() {
        return null == pref || pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public static void saveFirstTimeLaunch(boolean isFirstTime) {
        if (null == pref) return;

        SharedPreferences.Editor editor = pref.edit();
        if (null == editor) return;

        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // apply writes in the background, whereas setFirstTimeLaunch commits synchronously on the
        // calling thread.
        editor.apply();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        if (editor == null) {
            editor = pref.edit();
        }
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
