/*
 * Runs a two-step login in which the mobile number is checked on the device before either server
 * call. The server's JSON reply decides whether the second step is reached. onCreate fills the
 * fields from PreferenceUtils and wires the two buttons. sendOtp and verifyOtp each build one
 * form-encoded Volley POST, and each reads the reply's Config.TAG_RESPONSE value against "1". The
 * hashkey field is the only state kept between calls, and the value sent with the verify request
 * is the same value passed to the home screen.
 */
package com.calrimex.studyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.fragment.RandomString;
import com.calrimex.studyapp.util.Config;
import com.calrimex.studyapp.util.PreferenceUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login by mobile number and OTP. Send OTP posts the name and mobile to Config.REGISTER_URL;
 * Verify OTP posts the mobile, the OTP and a new random hash key to Config.CONFIRM_URL and, on
 * success, opens the home screen with the mobile and that key.
 */
public class LoginScreenActivity extends AppCompatActivity {

    private EditText edtName, edtMobile, edtOtp;
    private Button btnSendOtp, btnVerifyOtp;
    private LinearLayout layoutOtp;
    /**
     * Set anew on every verify attempt. A second tap replaces it, but each request and its intent
     * keep the local copy taken when they were built.
     */
    private String hashkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots, screen recordings and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login_screen);

        edtName = findViewById(R.id.edtName);
        edtMobile = findViewById(R.id.edtMobile);
        edtOtp = findViewById(R.id.edtOtp);
        btnSendOtp = findViewById(R.id.btnSendOtp);
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp);
        layoutOtp = findViewById(R.id.layoutOtp);

        // The last name and mobile used on this device are filled in; both are null before the
        // first OTP request.
        String name = PreferenceUtils.getName(this);
        String mobile = PreferenceUtils.getMobie(this);
        if (name != null) {
            edtName.setText(name);
        }
        if (mobile != null) {
            edtMobile.setText(mobile);
        }

        btnSendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOtp();
            }
        });

        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOtp();
            }
        });
    }

    /**
     * Returns the mobile when it is exactly 10 digits, otherwise marks the field and returns null.
     */
    private String getValidMobile() {
        // trim strips outer whitespace before the test, so " 9876543210 " passes as "9876543210".
        // "98765 43210" or a leading "+91" fails, because matches needs the whole string to be
        // exactly ten digits.
        String mobile = edtMobile.getText().toString().trim();
        if (!mobile.matches("\\d{10}")) {
            // setError marks the field and requestFocus moves the cursor there, so callers only
            // have to stop when they see null.
            edtMobile.setError("Enter a valid 10 digit mobile number");
            edtMobile.requestFocus();
            return null;
        }
        return mobile;
    }

    private void sendOtp() {
        // A null here means the field has already been marked, so no request is built.
        final String mobile = getValidMobile();
        if (mobile == null) {
            return;
        }
        // The name is not checked and may be empty; it is sent as it is.
        final String name = edtName.getText().toString().trim();

        // Both values are saved before the request goes out, so they are filled in next time even
        // when the send fails or the server refuses it.
        PreferenceUtils.saveName(name, this);
        PreferenceUtils.saveMobile(mobile, this);

        // Volley delivers onResponse and onErrorResponse on the main thread, which is why they can
        // touch the views and show toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("sendotp", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString gives an empty string when the key is absent, so a reply
                            // without it takes the else branch, and a reply with no message shows
                            // an empty toast.
                            if (jsonObject.optString(Config.TAG_RESPONSE).equals("1")) {
                                // The OTP field and the verify button appear only once the OTP
                                // has been sent.
                                layoutOtp.setVisibility(View.VISIBLE);
                                edtOtp.requestFocus();
                            } else {
                                Toast.makeText(LoginScreenActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON only prints the stack trace; the user
                            // sees no message and the OTP field stays hidden.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(LoginScreenActivity.this, "Network error, please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the body, and it reads the final locals
                // captured at the tap, not the fields' current text.
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_ACTION, "sendotp");
                params.put(Config.KEY_USERNAME, name);
                params.put(Config.KEY_PHONE, mobile);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        //Creating requestqueue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    private void verifyOtp() {
        // The mobile is validated again because it may have been edited after the OTP was sent;
        // the typed value, not the saved one, is sent.
        final String mobile = getValidMobile();
        if (mobile == null) {
            return;
        }
        final String otp = edtOtp.getText().toString().trim();
        // Only emptiness is checked here; the OTP's length and characters are left to the server.
        if (otp.isEmpty()) {
            edtOtp.setError("Enter the OTP");
            edtOtp.requestFocus();
            return;
        }

        // A new key for every login attempt. The server stores it and the home screen sends it
        // back with the pack status check.
        hashkey = new RandomString(32, new SecureRandom()).toString();
        // A final local copy lets the request body and the intent extras carry the same value even
        // if another tap resets hashkey before this reply arrives.
        final String key = hashkey;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.CONFIRM_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("verifyotp", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString(Config.TAG_RESPONSE).equals("1")) {
                                Intent intent = new Intent(LoginScreenActivity.this, HomeScreenActivity.class);
                                intent.putExtra("phone", mobile);
                                intent.putExtra("hashkey", key);
                                startActivity(intent);
                                // finish removes the login screen from the back stack, so Back
                                // from the home screen does not return here.
                                finish();
                            } else {
                                Toast.makeText(LoginScreenActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // As with sendOtp, a non-JSON reply is only logged and the user stays
                            // on this screen with no message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(LoginScreenActivity.this, "Network error, please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_ACTION, "verifyotp");
                params.put(Config.KEY_PHONE, mobile);
                params.put(Config.KEY_OTP, otp);
                params.put(Config.KEY_HASH, key);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        //Creating requestqueue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }
}
