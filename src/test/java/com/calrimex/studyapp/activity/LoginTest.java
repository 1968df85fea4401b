package com.calrimex.studyapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String MOBILE = "9876543210";
    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void theOtpFromThePortalLogsInAndTheUnpaidPackOpensThePremiumPage() {
        Activity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtName)).setText("Asha");
        ((EditText) login.findViewById(R.id.edtMobile)).setText(MOBILE);
        login.findViewById(R.id.btnSendOtp).performClick();
        AppHarness.idleUntil("the OTP field", () ->
                login.findViewById(R.id.layoutOtp).getVisibility() == View.VISIBLE);
        String otp = portal.lastOtp(MOBILE);
        assertNotNull(otp);

        EditText otpField = login.findViewById(R.id.edtOtp);
        otpField.setText(otp.equals("1111") ? "2222" : "1111");
        login.findViewById(R.id.btnVerifyOtp).performClick();
        AppHarness.idleUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The OTP is not correct", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        otpField.setText(otp);
        login.findViewById(R.id.btnVerifyOtp).performClick();
        Activity home = AppHarness.follow(login, HomeScreenActivity.class);
        assertEquals(MOBILE, home.getIntent().getStringExtra("phone"));
        AppHarness.follow(home, Expiredusers.class);
    }
}
