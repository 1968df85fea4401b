/*
 * Checks the profile editor opened from the home screen's more menu. It starts filled from the
 * portal and refuses a blank name with a field error while staying open. A valid name sends one
 * updateProfile request, finishes the screen and shows a toast. A fresh home screen opened from
 * the drawer must then greet the student with the saved name, which shows the change came back
 * from the portal.
 */
package com.calrimex.studyapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void aSavedNameShowsOnTheNextHomeLoadAndAnEmptyOneIsRefused() {
        HomeScreenActivity home = AppHarness.logIn(portal, "9876543210");
        home.findViewById(R.id.image_more).performClick();
        home.findViewById(R.id.editprofile).performClick();
        Activity edit = AppHarness.follow(home, editprofile.class);
        EditText name = edit.findViewById(R.id.edtName);
        assertEquals("Asha Patil", name.getText().toString());
        assertEquals("Pune", ((EditText) edit.findViewById(R.id.edtCity)).getText().toString());

        // Two spaces count as empty, so the check trims the name before testing it; no request
        // goes out and the screen must not finish.
        name.setText("  ");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter your name", name.getError().toString());
        assertFalse(edit.isFinishing());

        name.setText("Asha R. Patil");
        edit.findViewById(R.id.btnSave).performClick();
        AppHarness.idleUntil("the update", edit::isFinishing);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        // Exactly one updateProfile request is expected, because the refused blank save sent none.
        assertEquals(1, portal.requests().stream().filter(r -> r.contains("/updateProfile")).count());

        NavigationView nav = home.findViewById(R.id.nav_view);
        // Calling onNavigationItemSelected directly acts as a drawer tap and starts a new
        // HomeScreenActivity, which loads the greeting again.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_dashboard));
        Activity next = AppHarness.follow(home, HomeScreenActivity.class);
        TextView nextHi = next.findViewById(R.id.txtName);
        AppHarness.idleUntil("the new name", () -> nextHi.getText().toString().equals("Hi Asha R. Patil"));
    }
}
