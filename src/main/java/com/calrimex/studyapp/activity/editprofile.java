/*
 * Fills four fields from the session's user details. On Save, it posts them with the session
 * mobile as one form-encoded Volley request. The reply is JSON whose "status" must be "1": success
 * shows a toast and closes the screen, and any other reply shows the server's message. Only the
 * server receives the edited values here; the session details read in onCreate are not written
 * back.
 */
package com.calrimex.studyapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.calrimex.studyapp.util.SessionManagement;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the student's name, city, location and school. The fields start with the session values,
 * and Save sends them to the server for the session mobile.
 */
public class editprofile extends AppCompatActivity {

    private EditText edtName, edtCity, edtLocation, edtSchool;
    private Button btnSave;
    private SessionManagement sessionManagement;
    /**
     * Read once in onCreate; later edits to the fields do not change this map.
     */
    private HashMap<String, String> userDetails;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_editprofile);

        sessionManagement = new SessionManagement(this);
        userDetails = sessionManagement.getUserDetails();
        // The mobile picks whose profile is updated; this screen neither shows it nor lets it be
        // edited.
        phone = userDetails.get("mobile");

        edtName = findViewById(R.id.edtName);
        edtCity = findViewById(R.id.edtCity);
        edtLocation = findViewById(R.id.edtLocation);
        edtSchool = findViewById(R.id.edtSchool);
        btnSave = findViewById(R.id.btnSave);

        // setText(null) leaves a field empty when the session has no value.
        edtName.setText(userDetails.get("name"));
        edtCity.setText(userDetails.get("city"));
        edtLocation.setText(userDetails.get("location"));
        edtSchool.setText(userDetails.get("school"));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateProfile();
            }
        });
    }

    private void updateProfile() {
        // All four values are trimmed, so a name made only of spaces counts as empty.
        final String name = edtName.getText().toString().trim();
        final String city = edtCity.getText().toString().trim();
        final String location = edtLocation.getText().toString().trim();
        final String school = edtSchool.getText().toString().trim();
        // Only the name is required; city, location and school may be sent as empty text.
        if (name.isEmpty()) {
            edtName.setError("Enter your name");
            edtName.requestFocus();
            return;
        }

        String url = "https://studyportal.example/app_nativ/app_api.php/updateProfile";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("updateProfile", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // This reply is checked on "status", not on Config.TAG_RESPONSE as the
                            // login calls are. optString gives "" for a missing key, which takes
                            // the else branch.
                            if (jsonObject.optString("status").equals("1")) {
                                Toast.makeText(editprofile.this, "Profile updated", Toast.LENGTH_SHORT).show();
                                // finish returns the user to the screen that opened this one.
                                finish();
                            } else {
                                Toast.makeText(editprofile.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A non-JSON reply is only logged; the screen stays open with no
                            // message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On failure the fields keep the user's edits, so Save can be tapped again.
                Toast.makeText(editprofile.this, "Network error, please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley rejects null values, so a missing session mobile is sent as empty text.
                params.put("mobile", phone != null ? phone : "");
                // These four come from trimmed field text and are never null, unlike the session
                // mobile above.
                params.put("name", name);
                params.put("city", city);
                params.put("location", location);
                params.put("school", school);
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
