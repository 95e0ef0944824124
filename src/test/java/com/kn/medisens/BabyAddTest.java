/*
 * Drives the add-baby screen the way a user reaches it, from the home screen's add menu item,
 * after TestDatabase.user has created a user. The first test fills every field and then checks the
 * stored row, the PREF_ADDBABY flag, the result code, and the row that the home list shows once
 * the result comes back. The second test submits again after each field is filled and checks that
 * every message appears in order and that nothing is stored.
 */
package com.kn.medisens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kn.medisens.db.BabyEntries;
import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.db.TestDatabase;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BabyAddTest extends AppTest {

    /**
     * Kept so that the first test can hand BabyAdd's result back to the same home screen.
     */
    private VaccinationsActivity home;

    /** Opens BabyAdd from the home screen's add action. */
    private BabyAdd open() {
        TestDatabase.user(context);
        home = Robolectric.buildActivity(VaccinationsActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_add);
        // peek leaves the intent queued, so the first test can still take it later with
        // getNextStartedActivityForResult when it delivers the result.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(BabyAdd.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BabyAdd.class, intent).setup().get();
    }

    /** Picks a birth date in BabyAdd's date dialog. */
    static void pickBirthDate(BabyAdd add, Calendar date) {
        add.findViewById(R.id.bDOB).performClick();
        pickDate(date);
    }

    @Test
    public void addedBabyIsStoredFlaggedAndListedAtHome() {
        BabyAdd add = open();
        type(add, R.id.bName, "Riya");
        type(add, R.id.bNumber, "9876543210");
        type(add, R.id.bAddress, "12 Lake Road");
        ((Spinner) add.findViewById(R.id.bGender)).setSelection(2);
        // a day over 12, which read day first would be taken as the month
        int days = 2;
        Calendar born = Calendar.getInstance();
        born.add(Calendar.DAY_OF_MONTH, -days);
        // Steps back one day at a time until the day of the month is over 12, counting each step.
        // If today is the 5th, born starts on the 3rd, then moves to the 2nd, the 1st and the
        // previous month's last day, so days ends at 5.
        while (born.get(Calendar.DAY_OF_MONTH) <= 12) {
            born.add(Calendar.DAY_OF_MONTH, -1);
            days++;
        }
        pickBirthDate(add, born);
        // A null toast means no validation message was shown and the save went through.
        assertNull(submit(add));

        assertTrue(add.isFinishing());
        // The same result code is passed to the home screen below so that it reloads its list.
        assertEquals(112, shadowOf(add).getResultCode());
        assertEquals("UPDATE", context.getSharedPreferences("PREF_WELLCHILD", 0).getString("PREF_ADDBABY", ""));
        BabyEntries baby = MedisensDB.getBabyDetails(context).get(0);
        assertEquals("Riya", baby.getBabyName());
        // The age text joins the gender chosen in the spinner with the whole number of days since
        // birth.
        assertEquals("Female - " + days + " days", baby.getAge());

        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 112, null);
        ListView list = (ListView) home.findViewById(R.id.baby_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Riya", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Female - " + days + " days", ((TextView) row.findViewById(R.id.age)).getText().toString());
        born.add(Calendar.DAY_OF_MONTH, 42); // the 6-week vaccines are next
        // Calendar months start at zero, hence the +1; the row shows day/month/year without zero
        // padding.
        assertEquals("Due date - " + born.get(Calendar.DAY_OF_MONTH) + "/" + (born.get(Calendar.MONTH) + 1) + "/"
                + born.get(Calendar.YEAR), ((TextView) row.findViewById(R.id.due_date)).getText().toString());
    }

    @Test
    public void fieldsAreCheckedInOrderAndFutureBirthDatesRefused() {
        BabyAdd add = open();
        assertEquals(add.getString(R.string.register_uname_error), submit(add));
        type(add, R.id.bName, "Riya");
        // Nine digits fail the number check, and the number field takes the focus.
        type(add, R.id.bNumber, "987654321");
        assertEquals(add.getString(R.string.register_uno_error), submit(add));
        assertTrue(add.findViewById(R.id.bNumber).hasFocus());
        type(add, R.id.bNumber, "9876543210");
        assertEquals(add.getString(R.string.register_uaddress_error), submit(add));
        type(add, R.id.bAddress, "12 Lake Road");
        // With the birth date still unset, the next message is register_uemail_error; it changes
        // once a date is picked below.
        assertEquals(add.getString(R.string.register_uemail_error), submit(add));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickBirthDate(add, tomorrow);
        // A birth date in the future is refused with a toast, and the date field stays empty.
        assertEquals("Please set proper date.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) add.findViewById(R.id.bDOB)).getText().toString());
        // the spinner's first entry is its "Gender" prompt, not a choice
        pickBirthDate(add, Calendar.getInstance());
        assertEquals(add.getString(R.string.register_upin_error), submit(add));
        // None of the refused submits stored anything.
        assertTrue(MedisensDB.getBabyDetails(context).isEmpty());
    }
}
