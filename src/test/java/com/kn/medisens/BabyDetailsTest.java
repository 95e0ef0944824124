/*
 * Opens the details screen the way the home list does, then exercises each tab and the vaccine
 * details screen it leads to. details() seeds a user and one baby of a given age in days. shown()
 * selects a tab and returns the fragment that sits in the content view. takePhoto() answers the
 * camera request with a bitmap. Results are read back through MedisensDB, through the adapters of
 * the lists on screen and through the PREF_WELLCHILD flags that mark data waiting to be pushed.
 */
package com.kn.medisens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.db.ProgressEntries;
import com.kn.medisens.db.TestDatabase;
import com.kn.medisens.db.VaccineEntries;
import com.kn.medisens.services.PushdateServices;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BabyDetailsTest extends AppTest {

    /** Opens the details of the user's only baby the way the home list does. */
    private BabyDetails details(int daysOld) {
        TestDatabase.user(context);
        TestDatabase.baby(context, "Riya", daysOld);
        VaccinationsActivity home = Robolectric.buildActivity(VaccinationsActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.baby_list);
        // Clicking row 0 makes the home screen start BabyDetails with the row's position in the
        // "Position" extra.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BabyDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("Position", -1));
        BabyDetails details = Robolectric.buildActivity(BabyDetails.class, intent).setup().get();
        // Lets the pending transaction of the first tab run, so the fragment's view exists before
        // the test reads it.
        idle();
        return details;
    }

    private static Fragment shown(BabyDetails details, int tab) {
        ActionBar bar = details.getSupportActionBar();
        // Selecting the tab calls onTabSelected, which queues a replace; idle runs that
        // transaction before the fragment is looked up.
        bar.selectTab(bar.getTabAt(tab));
        idle();
        return details.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private SharedPreferences flags() {
        return context.getSharedPreferences("PREF_WELLCHILD", 0);
    }

    @Test
    public void showsTheBabyAsProfileVaccinationAndProgressTabs() {
        BabyDetails details = details(20);
        assertEquals("Riya", details.babyDetails.getBabyName());
        assertEquals(3, details.getSupportActionBar().getTabCount());
        // No tab is selected by hand here: the first tab is already showing after setup.
        Fragment profile = details.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(profile instanceof BabyProfile);
        assertEquals("Riya", ((TextView) profile.getView().findViewById(R.id.bName)).getText().toString());
        assertTrue(shown(details, 1) instanceof BabyVaccination);
        assertTrue(shown(details, 2) instanceof BabyProgress);
        // Switching back to the first tab shows the profile again, so tabs can be revisited in any
        // order.
        assertTrue(shown(details, 0) instanceof BabyProfile);
    }

    @Test
    public void profileAppendsTheDescriptionAndAddsGrowthRows() {
        BabyDetails details = details(20);
        View profile = shown(details, 0).getView();

        // Each pass opens a fresh description dialog; the two lines are joined with a newline
        // instead of the second replacing the first.
        for (String line : new String[] {"Calm", "Sleeps well"}) {
            profile.findViewById(R.id.desc_edit_icon).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.description)).setText(line);
            d.findViewById(R.id.add).performClick();
            assertFalse(d.isShowing());
        }
        assertEquals("Calm\nSleeps well", ((TextView) profile.findViewById(R.id.bdisc)).getText().toString());
        assertEquals("Calm\nSleeps well", MedisensDB.getBabyDetails(context).get(0).getDisc());
        // Saving the description marks the baby as waiting for a push and starts PushdateServices.
        assertEquals("UPDATE", flags().getString("PREF_ADDBABY", ""));
        assertEquals(PushdateServices.class.getName(),
                shadowOf(details).getNextStartedService().getComponent().getClassName());

        profile.findViewById(R.id.add_growth_item).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Adding with height and weight still empty is refused with a toast, and the dialog stays
        // open, so its prefilled date can still be read.
        d.findViewById(R.id.add).performClick();
        assertEquals("Enter Valid details.", ShadowToast.getTextOfLatestToast());
        String date = ((TextView) d.findViewById(R.id.g_date)).getText().toString();
        ((EditText) d.findViewById(R.id.g_height)).setText("60");
        ((EditText) d.findViewById(R.id.g_weight)).setText("5.5");
        d.findViewById(R.id.add).performClick();
        // Each growth entry is stored as date:height:weight: with a trailing colon, so further
        // entries can be appended.
        assertEquals(date + ":60:5.5:", MedisensDB.getBabyDetails(context).get(0).getGrowthdata());
        ListView growth = (ListView) profile.findViewById(R.id.growth_chart_list);
        assertEquals(2, growth.getAdapter().getCount()); // header and one row
        View row = growth.getAdapter().getView(1, null, growth);
        assertEquals(date, ((TextView) row.findViewById(R.id.gci_date)).getText().toString());
        assertEquals("60", ((TextView) row.findViewById(R.id.gci_heigt)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.gci_growth)).getText().toString());
    }

    /** Chooses the camera in the picture dialog and answers the camera with a photo. */
    private static void takePhoto(BabyDetails details, View picture, Bitmap bitmap) {
        picture.performClick();
        // linly_camara picks the camera option, and the screen then starts the camera for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.linly_camara).performClick();
        Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
        // The bitmap goes back in the "data" extra, where a camera capture intent returns its
        // thumbnail.
        shadowOf(details).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
    }

    @Test
    public void profilePhotoFromTheCameraIsSaved() {
        BabyDetails details = details(20);
        View profile = shown(details, 0).getView();
        takePhoto(details, profile.findViewById(R.id.baby_img), photo());
        // Only checks that something was stored for the image, not its form.
        assertFalse(MedisensDB.getBabyDetails(context).get(0).getBabyImage().isEmpty());
    }

    @Test
    public void progressKeepsTextAndPhotoEntriesTitledByTheCondition() {
        BabyDetails details = details(20);
        View progress = shown(details, 2).getView();
        ((Spinner) progress.findViewById(R.id.spin_suggs)).setSelection(19); // Fever

        // a photo taken in a dialog that is then cancelled is not kept for the next one
        progress.findViewById(R.id.add_desc).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        takePhoto(details, d.findViewById(R.id.img_description), photo());
        // Cancelling after a photo has been taken; the next dialog must not start with that photo.
        d.findViewById(R.id.btn_showpopup_cancel).performClick();

        progress.findViewById(R.id.add_desc).performClick();
        d = ShadowDialog.getLatestDialog();
        // A fresh dialog with neither text nor image is refused, which shows that the cancelled
        // dialog's photo was not carried over.
        d.findViewById(R.id.btn_showpopup_request).performClick();
        assertEquals("Add Image Or Discription", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_description)).setText("High fever at night");
        d.findViewById(R.id.btn_showpopup_request).performClick();
        assertFalse(d.isShowing());
        // A saved progress entry marks PREF_BABAYPROGRESS as waiting for a push.
        assertEquals("UPDATE", flags().getString("PREF_BABAYPROGRESS", ""));

        progress.findViewById(R.id.add_desc).performClick();
        d = ShadowDialog.getLatestDialog();
        takePhoto(details, d.findViewById(R.id.img_description), photo());
        // An entry holding only a photo is accepted without any text.
        d.findViewById(R.id.btn_showpopup_request).performClick();

        ArrayList<ProgressEntries> saved = MedisensDB.getProgressData(context, details.babyDetails.getId());
        assertEquals(2, saved.size());
        // The condition picked in the spinner is saved as the entry's title, and the typed text as
        // its value.
        assertEquals("Fever", saved.get(0).getpData());
        assertEquals("High fever at night", saved.get(0).getpVal());
        assertTrue(saved.get(1).isImage());

        ListView list = (ListView) progress.findViewById(R.id.growth_chart_list);
        // The progress list reuses the growth_chart_list id and shows the text entry and the image
        // entry in the order they were saved.
        assertEquals(2, list.getAdapter().getCount());
        View text = list.getAdapter().getView(0, null, list);
        assertEquals("Fever", ((TextView) text.findViewById(R.id.title)).getText().toString());
        assertEquals("High fever at night", ((TextView) text.findViewById(R.id.desc)).getText().toString());
        assertNotNull(list.getAdapter().getView(1, null, list).findViewById(R.id.image));
    }

    /**
     * Finds the ForegroundColorSpan that covers the vaccine's name in the row's spanned text and
     * returns its colour without the alpha byte, so 0xFF259D30 compares as 0x259D30. It takes the
     * first span that overlaps the name.
     */
    private static int colourOf(TextView view, String vaccine) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(vaccine);
        ForegroundColorSpan[] spans = text.getSpans(start, start + vaccine.length(), ForegroundColorSpan.class);
        return spans[0].getForegroundColor() & 0xFFFFFF;
    }

    @Test
    public void scheduleSeedsTheVaccinesAndColoursThemByState() {
        // born 40 days ago: birth vaccines are overdue, 6 weeks is within a week, 10 weeks later
        BabyDetails details = details(40);
        int babyId = details.babyDetails.getId();
        View schedule = shown(details, 1).getView();

        int count = 0;
        VaccineTable table = new VaccineTable();
        // Each milestone lists its vaccines comma-separated; counting every name across the table
        // gives the number of rows seeded when the schedule tab is first shown.
        for (int i = 0; i < table.size(); i++) count += table.get(i).getVaccine().split(",").length;
        assertEquals(count, MedisensDB.getVaccinesInfo(context, babyId).size());
        ContentValues given = new ContentValues();
        // BCG is marked as given one day after birth, since the baby was born 40 days ago.
        given.put("vaccine_givendate", TestDatabase.daysAgo(39));
        new MedisensDB().updateVnamewithRowWaise(context, given, babyId, "Birth", "BCG");
        given.put("vaccine_givendate", ""); // what VaccineDetails saves for an unticked vaccine
        // The name is matched with its leading space, as it is stored.
        new MedisensDB().updateVnamewithRowWaise(context, given, babyId, "Birth", " OPV 0");
        // Switching away and back rebuilds the schedule view, so it reflects the two updates.
        shown(details, 0);
        schedule = shown(details, 1).getView();

        ListView list = (ListView) schedule.findViewById(R.id.growth_chart_list);
        // One row for each milestone.
        assertEquals(11, list.getAdapter().getCount());
        View birth = list.getAdapter().getView(0, null, list);
        assertEquals("Birth", ((TextView) birth.findViewById(R.id.bvi_milestone)).getText().toString());
        // The Birth row's due date is the birth date itself.
        assertEquals(TestDatabase.daysAgo(40), ((TextView) birth.findViewById(R.id.bvi_date)).getText().toString());
        TextView vaccines = (TextView) birth.findViewById(R.id.bvi_vaccine);
        // A given vaccine is green, while the overdue one that is not given is red.
        assertEquals(0x259D30, colourOf(vaccines, "BCG"));
        assertEquals(0xFF0000, colourOf(vaccines, "OPV 0"));
        TextView soon = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.bvi_vaccine);
        // The 6-week vaccines are due on day 42 and the baby is 40 days old, so they fall within a
        // week and show amber.
        assertEquals(0xD49B0F, colourOf(soon, "RV 1"));
        TextView later = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.bvi_vaccine);
        // The 10-week vaccines are due on day 70, more than a week ahead, so they show grey.
        assertEquals(0x6B6B6B, colourOf(later, "RV 2"));
    }

    @Test
    public void vaccineDetailsSavesGivenDateBrandAndReaction() {
        BabyDetails details = details(40);
        ListView schedule = (ListView) shown(details, 1).getView().findViewById(R.id.growth_chart_list);
        // Clicking the Birth row opens VaccineDetails for that milestone, named in the timePeriod
        // extra.
        schedule.performItemClick(schedule.getAdapter().getView(0, null, schedule), 0, 0);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals("Birth", intent.getStringExtra("timePeriod"));
        VaccineDetails screen = Robolectric.buildActivity(VaccineDetails.class, intent).setup().get();
        idle();

        ListView list = (ListView) screen.findViewById(R.id.vaccine_list);
        // The Birth milestone holds three vaccines.
        assertEquals(3, list.getAdapter().getCount());
        View bcg = list.getChildAt(0);
        assertEquals("BCG", ((TextView) bcg.findViewById(R.id.vName)).getText().toString());
        ((CheckBox) bcg.findViewById(R.id.cb_given)).setChecked(true);
        Calendar given = Calendar.getInstance();
        given.add(Calendar.DAY_OF_MONTH, -39);
        pickDate(given);
        // VaccineDetails writes the given date as month/day/year, unlike the day/month/year of the
        // schedule rows.
        String date = (given.get(Calendar.MONTH) + 1) + "/" + given.get(Calendar.DAY_OF_MONTH) + "/" + given.get(Calendar.YEAR);
        assertEquals(date, ((TextView) bcg.findViewById(R.id.vDue_date)).getText().toString());
        ((Spinner) bcg.findViewById(R.id.vBrand)).setSelection(2);
        idle();
        // Tapping reactions makes the reaction section visible, so the comment icon can be
        // reached.
        bcg.findViewById(R.id.vReactions).performClick();
        assertEquals(View.VISIBLE, bcg.findViewById(R.id.reaction_lay).getVisibility());
        bcg.findViewById(R.id.vcomment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.description)).setText("Mild fever");
        d.findViewById(R.id.add).performClick();
        // scrolling binds BCG's view to OPV 0, which is not given
        list.getAdapter().getView(1, bcg, list);
        // The save below must still carry BCG's date, brand and reaction after its view has been
        // bound to another row.
        idle();

        screen.findViewById(R.id.bsave).performClick();
        assertTrue(screen.isFinishing());
        // Saving marks PREF_VACCINEDATE as waiting for a push and closes the screen.
        assertEquals("UPDATE", flags().getString("PREF_VACCINEDATE", ""));
        VaccineEntries saved = MedisensDB.getVaccinesInfo(context, details.babyDetails.getId()).get(0);
        assertEquals("BCG", saved.getName());
        assertEquals(date, saved.getGivenDate());
        assertEquals("Infanrix", saved.getvBrand());
        assertEquals("Mild fever", saved.getReaction());
    }
}
