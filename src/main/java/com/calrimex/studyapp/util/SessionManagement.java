/*
 * Setters stage values on one shared editor, and most then commit synchronously.
 * createStandardSession and createTopicSession only stage, so their values reach the file with the
 * next commit on the same instance, and a reader sees nothing until then. Every create*Session
 * call sets the login flag, so isLoggedIn turns true after any of them is committed. Readers
 * return HashMaps whose values are null for keys never written. checkLogin and logoutUser start
 * LoginScreenActivity with the new-task flag, so the context passed in need not be an activity.
 */
package com.calrimex.studyapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calrimex.studyapp.activity.LoginScreenActivity;

import java.util.HashMap;

/**
 * Keeps login and navigation state in the "CalriMexPref" file. Each instance holds one editor
 * that every setter reuses.
 */
public class SessionManagement {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    public static int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    public static final String PREF_NAME = "CalriMexPref";

    // All Shared Preferences Keys
    public static final String IS_LOGIN = "IsLoggedIn";

    /**
     * The KEY_ constants and lower-case names below are the literal preference keys, and
     * getUserDetails returns its values under these same keys.
     */
    public static final String KEY_STUDENT_ID = "student_id";

    /**
     * The same string is the preference key and the constant name. Both setPakstats and
     * createLoginSession write it.
     */
    public static final String Pakstats = "Pakstats";

    public static final String KEY_NAME = "name";
    public static final String KEY_MOBILE = "mobile";

    public static final String KEY_CLASS_STANDARD = "std";
    public static final String KEY_STANDARD_ID = "standard_id";
    public static final String KEY_BOARD_ID = "board_id";
    public static final String KEY_STANDARD_NAME = "standard_name";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CITY = "city";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_SCHOOL = "school";
    public static final String KEY_EXPIRY_DATE = "expiryDate";
    public static final String KEY_START_DATE = "startDate";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SUBJECT_ID = "sub_id";
    public static final String KEY_SUBJECT_NAME = "sub_name";
    public static final String KEY_CHAPTER_ID = "chapter_id";
    public static final String KEY_CHAPTER_TITLE = "chapter_title";
    public static final String KEY_TOPIC_ID = "topic_id";
    public static final String KEY_TOPIC_NAME = "topic_name";
    /**
     * These three keys belong to setTotals and getTotals, and getUserDetails does not return them.
     */
    public static final String totexc="totexc";
    public static final String totles="totles";
    public static final String tottest="tottest";
    public static final String KEY_HASH="hashkey";

    // Constructor
    public SessionManagement(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // The editor is created once per instance. Edits staged by any setter pile up in it, and
        // the next commit writes all of them, including ones left by a setter that does not
        // commit.
        editor = pref.edit();

    }
    /**
     * commit blocks until written, and it also writes anything an earlier setter left staged.
     */
    public void setPakstats(String pakstats) {
        editor.putString(Pakstats, pakstats);
        editor.commit();
    }
    /**
     * Reads whatever key is passed in, not only Pakstats, and returns a one-entry map. For
     * example, getPakstats("Pakstats") gives {Pakstats=stored value}, or a null value if nothing
     * was saved.
     */
    public HashMap<String, String> getPakstats(String singles) {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(singles, pref.getString(singles, null));
        return user;
    }

    /**
     * Stages the login flag and the std value without committing them.
     */
    public void createStandardSession(String productName){

        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_CLASS_STANDARD, productName);
    }


    /**
     * Create login session
     * */
    public void createLoginSession(String name, String mobile, String standard_id, String board_id, String standard_name, String status, String student_id, String city, String location, String school, String expiryDate, String startDate, String type,  String pakstats,String hashkey){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing mobile in pref
        editor.putString(KEY_MOBILE, mobile);

        // All fifteen parameters are strings, so swapped arguments still compile and land under
        // the wrong keys.
        editor.putString(KEY_STANDARD_ID, standard_id);
        editor.putString(KEY_BOARD_ID, board_id);

        editor.putString(KEY_STANDARD_NAME, standard_name);
        editor.putString(KEY_STATUS, status);
        editor.putString(KEY_STUDENT_ID, student_id);
        editor.putString(KEY_CITY, city);
        editor.putString(KEY_LOCATION, location);
        editor.putString(KEY_SCHOOL, school);
        editor.putString(KEY_EXPIRY_DATE, expiryDate);
        editor.putString(KEY_START_DATE, startDate);
        editor.putString(KEY_TYPE, type);
        editor.putString(Pakstats, pakstats);
        editor.putString(KEY_HASH, hashkey);

        // commit changes
        editor.commit();
    }
    /**
     * Replaces the standard id saved at login and leaves any earlier chapter and topic values as
     * they were.
     */
    public void createSubjectSession(String sub_id, String sub_name, String standard_id){
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_STANDARD_ID, standard_id);
        editor.putString(KEY_SUBJECT_ID, sub_id);
        editor.putString(KEY_SUBJECT_NAME, sub_name);
        editor.commit();
    }

    /**
     * This overwrites sub_id as well, so the subject id always follows the latest chapter chosen.
     */
    public void createChapterSession(String sub_id, String chapter_id, String chapter_title){
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_SUBJECT_ID, sub_id);
        editor.putString(KEY_CHAPTER_ID, chapter_id);
        editor.putString(KEY_CHAPTER_TITLE, chapter_title);
        editor.commit();
    }

    public void setTotals(String excer, String lec, String test) {
        editor.putString(totexc, excer);
        editor.putString(totles, lec);
        editor.putString(tottest, test);
        editor.commit();
    }
    /**
     * Returns only totexc and totles. The tottest value that setTotals writes is not included
     * here.
     */
    public HashMap<String, String> getTotals() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(totexc, pref.getString(totexc, null));
        user.put(totles, pref.getString(totles, null));
        return user;
    }
    /**
     * Stages the values without committing them. They stay invisible to readers until another
     * setter on this instance commits.
     */
    public void createTopicSession(String topic_id, String topic_name){
        editor.putBoolean(IS_LOGIN, true);

        // Storing topic id in pref
        editor.putString(KEY_TOPIC_ID, topic_id);

        // Storing topic name in pref
        editor.putString(KEY_TOPIC_NAME, topic_name);
    }

    /**
     * The lecture id itself is the preference key, so it shares the file's key space. An id equal
     * to a fixed key such as name would overwrite that entry.
     */
    public void saveRecentwatched(String lectureid, String lecturejson){
        editor.putString(lectureid, lecturejson);
        editor.commit();
    }
    /**
     * This is the same generic single-key reader as getPakstats.
     */
    public HashMap<String, String> getrecentfor(String single) {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(single, pref.getString(single, null));
        return user;
    }

    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginScreenActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context.startActivity(i);
        }

    }



    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Reads only committed data, so values from createStandardSession or createTopicSession
        // show up only after a later commit. The map always holds 22 keys, with null for any key
        // not stored.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        // user mobile
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));

        // user class
        user.put(KEY_STANDARD_ID, pref.getString(KEY_STANDARD_ID, null));
        user.put(KEY_BOARD_ID, pref.getString(KEY_BOARD_ID, null));
        user.put(KEY_STANDARD_NAME, pref.getString(KEY_STANDARD_NAME, null));
        user.put(KEY_STATUS, pref.getString(KEY_STATUS, null));
        user.put(KEY_STUDENT_ID, pref.getString(KEY_STUDENT_ID, null));
        user.put(KEY_CITY, pref.getString(KEY_CITY, null));
        user.put(KEY_LOCATION, pref.getString(KEY_LOCATION, null));
        user.put(KEY_SCHOOL, pref.getString(KEY_SCHOOL, null));
        user.put(KEY_EXPIRY_DATE, pref.getString(KEY_EXPIRY_DATE, null));
        user.put(KEY_START_DATE, pref.getString(KEY_START_DATE, null));
        user.put(KEY_TYPE, pref.getString(KEY_TYPE, null));
        user.put(KEY_SUBJECT_ID, pref.getString(KEY_SUBJECT_ID, null));
        user.put(KEY_SUBJECT_NAME, pref.getString(KEY_SUBJECT_NAME, null));
        user.put(KEY_CHAPTER_ID, pref.getString(KEY_CHAPTER_ID, null));
        user.put(KEY_CHAPTER_TITLE, pref.getString(KEY_CHAPTER_TITLE, null));
        user.put(KEY_TOPIC_ID, pref.getString(KEY_TOPIC_ID, null));
        user.put(KEY_TOPIC_NAME, pref.getString(KEY_TOPIC_NAME, null));
        user.put(KEY_CLASS_STANDARD, pref.getString(KEY_CLASS_STANDARD, null));
        user.put(Pakstats, pref.getString(Pakstats, null));
        user.put(KEY_HASH, pref.getString(KEY_HASH, null));

        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear goes through the shared editor, so it also discards anything staged and not yet
        // committed. Afterwards every key is gone, and isLoggedIn returns false.
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginScreenActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Quick check for login
     * **/
    public boolean isLoggedIn(){
        // Defaults to false when the flag is absent, as on first use or after logoutUser.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
