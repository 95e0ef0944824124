package com.kn.medisens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.db.TestDatabase;
import com.kn.medisens.services.PushdateServices;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class VaccinationsActivityTest extends AppTest {

    private VaccinationsActivity home() {
        return Robolectric.buildActivity(VaccinationsActivity.class).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndOneRowPerBabyWithItsNextVaccines() {
        TestDatabase.user(context);
        TestDatabase.baby(context, "Riya", 20);
        VaccinationsActivity home = home();

        assertEquals("Asha", ((TextView) home.findViewById(R.id.uName)).getText().toString());
        assertEquals("12 Lake Road", ((TextView) home.findViewById(R.id.uAddress)).getText().toString());
        ListView list = (ListView) home.findViewById(R.id.baby_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Riya", text(row, R.id.name));
        assertEquals("Female - 20 days", text(row, R.id.age));
        // birth vaccines are past: the next ones are those of 6 weeks, due 22 days from now
        assertTrue(text(row, R.id.vaccinations).startsWith("Vaccinations - DTaP 1/DTwP 1"));
        assertTrue(text(row, R.id.vaccinations).endsWith("RV 1"));
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 22);
        assertEquals("Due date - " + new SimpleDateFormat("d/M/yyyy", Locale.US).format(due.getTime()),
                text(row, R.id.due_date));
        // the home screen starts the push service
        assertEquals(PushdateServices.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nextVaccinesSkipThoseGivenOrPastAndNoneShowWhenAllArePast() {
        TestDatabase.user(context);
        long young = TestDatabase.baby(context, "Riya", 20);
        TestDatabase.baby(context, "Kabir", 13 * 365);
        ContentValues given = new ContentValues();
        given.put("vaccine_givendate", TestDatabase.daysAgo(1));
        MedisensDB db = new MedisensDB();
        for (String name : "DTaP 1/DTwP 1, OPV 1/ IPV 1, Hib 1, Hep B 2, PCV 1, RV 1".split(",")) {
            given.put("bId", young);
            given.put("TimePeriod", "6 Weeks");
            given.put("vaccine_name", name);
            db.insertVnamewithTimming(context, given);
        }
        ListView list = (ListView) home().findViewById(R.id.baby_list);

        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, R.id.vaccinations).startsWith("Vaccinations - DTaP 2/DTwP 2"));
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 50);
        assertEquals("Due date - " + new SimpleDateFormat("d/M/yyyy", Locale.US).format(due.getTime()),
                text(row, R.id.due_date));
        View grown = list.getAdapter().getView(1, row, list); // the first row's view, recycled
        assertEquals("", text(grown, R.id.vaccinations));
        assertEquals("", text(grown, R.id.due_date));
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndEmptyTextRestoresAll() {
        TestDatabase.user(context);
        TestDatabase.baby(context, "Riya", 20);
        TestDatabase.baby(context, "Aarav", 20);
        TestDatabase.baby(context, "Mira", 20);
        VaccinationsActivity home = home();
        ListView list = (ListView) home.findViewById(R.id.baby_list);
        EditText search = (EditText) home.findViewById(R.id.et_activity_main_entertext);

        search.setText("RA");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Aarav", ((com.kn.medisens.db.BabyEntries) list.getAdapter().getItem(0)).getBabyName());
        assertEquals("Mira", ((com.kn.medisens.db.BabyEntries) list.getAdapter().getItem(1)).getBabyName());
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());
    }

    private static String png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    private static void pick(Activity activity, int optionId) {
        activity.findViewById(R.id.user_img).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(optionId).performClick();
        assertFalse(options.isShowing());
    }

    private void assertPhotoStored(VaccinationsActivity home, Bitmap bitmap) {
        assertEquals(png(bitmap), MedisensDB.getUserInfo(context).get(2));
        ImageView pic = (ImageView) home.findViewById(R.id.user_img);
        assertSame(bitmap, ((BitmapDrawable) pic.getDrawable()).getBitmap());
    }

    @Test
    public void userPhotoFromCameraOrCroppedFromGalleryIsStoredAsBase64Png() {
        TestDatabase.user(context);
        VaccinationsActivity home = home();

        pick(home, R.id.linly_camara);
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = photo();
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertPhotoStored(home, shot);

        pick(home, R.id.linly_gallery);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("content://media/external/images/1"), crop.getData());
        Bitmap cropped = photo();
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertPhotoStored(home, cropped);
    }

    @Test
    public void notificationsMenuOpensTheListOfTitles() {
        TestDatabase.user(context);
        VaccinationsActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_getnoti);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GetNotificationActivity.class.getName(), next.getComponent().getClassName());

        GetNotificationActivity notifications = Robolectric.buildActivity(GetNotificationActivity.class, next).setup().get();
        ListView list = (ListView) notifications.findViewById(R.id.list_getnotificationactivity);
        assertEquals(7, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Title 1", text(row, R.id.txt_getnotification_listview_header));
    }

    @Test
    public void logoutClearsThePackagePreferencesAndCloses() {
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putString("pref_number", "9876543210").putString("pref_token", "t").commit();
        TestDatabase.user(context);
        VaccinationsActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertTrue(context.getSharedPreferences(context.getPackageName(), 0).getAll().isEmpty());
        assertTrue(home.isFinishing());
    }

    @Test
    public void dailyAlarmPostsTheReminderThatOpensTheNotifications() throws Exception {
        TestDatabase.user(context);
        home();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        shadowOf(alarms).fireAlarm(alarm);
        idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(null, 1);
        assertEquals("WellChild Doc talk", shadowOf(reminder).getContentTitle().toString());
        assertEquals("Upcoming events", shadowOf(reminder).getContentText().toString());
        reminder.contentIntent.send();
        assertEquals(GetNotificationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
