/*
 * Checks Login's start-up path with credentials already kept in the package-named shared
 * preferences: a pin that matches the local user opens the home screen, and one that doesn't stays
 * on Login with an error toast. A third test shows that an empty number or an empty pin takes the
 * focus instead of logging in. store() writes the number, pin and token as an earlier login would.
 */
package com.kn.medisens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.db.TestDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * A stored token together with number and pin is what lets Login try to log in at start.
     */
    private void store(String pin) {
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putString("pref_number", "9876543210").putString("pref_pin", pin)
                .putString("pref_token", "token-1").commit();
    }

    @Test
    public void storedLoginOpensTheHomeScreenAtStart() {
        TestDatabase.user(context);
        TestDatabase.reset();
        store("1234");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VaccinationsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The user's name is available once the start-up login has gone through.
        assertEquals("Asha", MedisensDB.getuName());
        // The start-up toast ends with the stored pin.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" pin: 1234"));
    }

    @Test
    public void storedWrongPinStaysOnLogin() {
        TestDatabase.user(context);
        store("4321");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A wrong stored pin starts no activity and shows login_error.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsTakeTheFocus() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText number = (EditText) login.findViewById(R.id.uNumber);
        EditText pin = (EditText) login.findViewById(R.id.uPin);
        // The focus starts on the pin field, so its move to the number field shows the
        // empty-number check.
        pin.requestFocus();
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(number.hasFocus());
        number.setText("9876543210");
        login.findViewById(R.id.login_btn).performClick();
        // With the number filled, the empty pin takes the focus, and still nothing is started.
        assertTrue(pin.hasFocus());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
