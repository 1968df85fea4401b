package com.calrimex.studyapp.util;

public class Config {

    //This is the part where you should enter your webservice url
    public static final String REGISTER_URL         = "https://studyportal.example/app_nativ/sendotp.php";
    /**
     * This is the same endpoint as REGISTER_URL.
     */
    public static final String CONFIRM_URL         = "https://studyportal.example/app_nativ/sendotp.php";

    //These are the tags needed to receive and send data to the server
    public static final String KEY_USERNAME         = "username";
    /**
     * The field name sent is "kash". Changing this string changes the request field.
     */
    public static final String KEY_HASH         = "kash";
    public static final String KEY_PHONE            = "mobile";
    public static final String KEY_OTP            = "otp";
    public static final String KEY_ACTION              = "action";
    public static final String TAG_RESPONSE         = "status";

}
