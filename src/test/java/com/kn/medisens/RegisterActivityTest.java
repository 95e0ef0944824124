/*
 * Opens the registration screen from Login's register button and checks its field checks in the
 * order the code applies them. It covers an email that is checked and cleared when the field loses
 * focus, and pins that must match in length and digits. With no active network, no field is
 * checked at all and a connection alert appears instead. open() is shared with ServerSyncTest.
 */
package com.kn.medisens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.kn.medisens.db.MedisensDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

    /** Opens RegisterActivity from Login's register button. */
    static RegisterActivity open() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.register).performClick();
        // Login starts registration for a result.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    @Test
    public void fieldsAreCheckedInTheCodesOrder() {
        RegisterActivity r = open();
        assertEquals(r.getString(R.string.register_uname_error), submit(r));
        type(r, R.id.uName, "Asha");
        // Five digits fail the number check.
        type(r, R.id.uNumber, "98765");
        assertEquals(r.getString(R.string.register_uno_error), submit(r));
        type(r, R.id.uNumber, "9876543210");
        assertEquals(r.getString(R.string.register_uaddress_error), submit(r));
        type(r, R.id.uAddress, "12 Lake Road");
        assertEquals(r.getString(R.string.register_uemail_error), submit(r));

        EditText email = (EditText) r.findViewById(R.id.uEmaiId);
        email.setText("asha-at-example");
        email.requestFocus();
        // Moving the focus off a malformed email clears the field and shows the email error before
        // any submit.
        r.findViewById(R.id.hospitalname).requestFocus();
        assertEquals("", email.getText().toString());
        assertEquals(r.getString(R.string.register_uemail_error), ShadowToast.getTextOfLatestToast());
        email.setText("asha@example.com");
        assertEquals(r.getString(R.string.register_hospitanname_error), submit(r));

        type(r, R.id.hospitalname, "City Hospital");
        assertEquals(r.getString(R.string.register_upin_error), submit(r));
        type(r, R.id.uPin, "1234");
        // A first pin shorter than the confirmation is refused as a mismatch.
        type(r, R.id.uPinfirst, "123");
        assertEquals(r.getString(R.string.register_upin_notmatcherror), submit(r));
        // Pins of the same length that differ in one digit are refused too.
        type(r, R.id.uPinfirst, "1235");
        assertEquals(r.getString(R.string.register_upin_notmatcherror), submit(r));
        // After a mismatch the confirmation pin is cleared.
        assertEquals("", ((EditText) r.findViewById(R.id.uPin)).getText().toString());
        // No refused submit stored a user.
        assertEquals(0, MedisensDB.getUserInfo(r).size());
    }

    @Test
    public void withoutNetworkNothingIsChecked() {
        RegisterActivity r = open();
        // With no active network NetworkUtil reports "disabled", so the submit shows no toast,
        // only the connection alert.
        shadowOf((ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(submit(r));
        assertEquals("Connection Error!!!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
