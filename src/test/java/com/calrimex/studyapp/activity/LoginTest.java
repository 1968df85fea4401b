/*
 * Exercises LoginScreenActivity directly against the portal. In the first test an OTP is sent, a
 * wrong one is refused with a toast, and the right one leads to the home screen and, for this
 * unpaid student, to the premium page. The second test checks that local field checks stop both
 * buttons before any request goes out. It also checks that a new login screen comes up filled in
 * with the name and mobile last used.
 */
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

import java.util.List;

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
        // Any value other than the real OTP will do; choosing between two fixed strings ensures
        // the typed one always differs from it.
        otpField.setText(otp.equals("1111") ? "2222" : "1111");
        login.findViewById(R.id.btnVerifyOtp).performClick();
        AppHarness.idleUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The OTP is not correct", ShadowToast.getTextOfLatestToast());
        // A refused OTP starts no activity and leaves the screen open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        otpField.setText(otp);
        login.findViewById(R.id.btnVerifyOtp).performClick();
        Activity home = AppHarness.follow(login, HomeScreenActivity.class);
        // The mobile reaches the home screen as the phone extra.
        assertEquals(MOBILE, home.getIntent().getStringExtra("phone"));
        AppHarness.follow(home, Expiredusers.class);
    }

    @Test
    public void fieldErrorsSendNothingAndTheNextLoginScreenIsFilledIn() {
        Activity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        EditText name = login.findViewById(R.id.edtName);
        EditText mobile = login.findViewById(R.id.edtMobile);
        EditText otp = login.findViewById(R.id.edtOtp);
        name.setText("Asha");
        // Five digits break the ten-digit mobile rule, which both Send OTP and Verify enforce.
        mobile.setText("98765");
        login.findViewById(R.id.btnSendOtp).performClick();
        assertEquals("Enter a valid 10 digit mobile number", mobile.getError().toString());
        // The error is cleared so the next assertion proves Verify sets it again, rather than
        // passing on the old one.
        mobile.setError(null);
        login.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals("Enter a valid 10 digit mobile number", mobile.getError().toString());

        mobile.setText(MOBILE);
        login.findViewById(R.id.btnVerifyOtp).performClick();
        // With a valid mobile, the missing OTP is the next thing refused.
        assertEquals("Enter the OTP", otp.getError().toString());

        login.findViewById(R.id.btnSendOtp).performClick();
        AppHarness.idleUntil("the OTP field", () ->
                login.findViewById(R.id.layoutOtp).getVisibility() == View.VISIBLE);
        // Only this request reached the portal: the refused ones sent nothing.
        assertEquals(List.of("POST studyportal.example /app_nativ/sendotp.php"), portal.requests());
        // A new LoginScreenActivity must come up with the name and mobile entered above already
        // filled in.
        Activity again = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        assertEquals("Asha", ((EditText) again.findViewById(R.id.edtName)).getText().toString());
        assertEquals(MOBILE, ((EditText) again.findViewById(R.id.edtMobile)).getText().toString());
    }
}
