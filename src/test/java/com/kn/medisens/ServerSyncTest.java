/*
 * Runs registration, login, baby adding and the push service against WellChildServer, which is
 * started on the port of APICallClass.WELLCHILD_HOST before each test and stopped after it. Volley
 * delivers its answers on the main looper, so each step waits with waitUntil, which idles that
 * looper until the expected state appears. The PREF_WELLCHILD flags hold the push state: UPDATE
 * marks data as waiting, DONE marks it as pushed, and a refused push keeps UPDATE. The server
 * keeps each pushed body in pushed by number and endpoint, and a line for each request in log.
 */
package com.kn.medisens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.db.TestDatabase;
import com.kn.medisens.services.PushdateServices;
import com.kn.medisens.utils.APICallClass;

import java.net.URI;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.WellChildServer;

/** Registration, login and the push service against the server's replacement in stubs/. */
public class ServerSyncTest extends AppTest {

    private WellChildServer server;

    @Before
    public void startServer() throws Exception {
        // Taking the port from the app's host URL lets the app's own requests reach this server.
        server = new WellChildServer(URI.create(APICallClass.WELLCHILD_HOST).getPort()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SharedPreferences login() {
        // Holds the number, pin and token that registration and login store.
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    private SharedPreferences flags() {
        return context.getSharedPreferences("PREF_WELLCHILD", 0);
    }

    /** Fills RegisterActivity, opened from Login, and sends it. */
    private RegisterActivity register(String name, String number, String email) throws Exception {
        RegisterActivity r = RegisterActivityTest.open();
        type(r, R.id.uName, name);
        type(r, R.id.uNumber, number);
        type(r, R.id.uAddress, "12 Lake Road");
        type(r, R.id.uEmaiId, email);
        type(r, R.id.hospitalname, "City Hospital");
        type(r, R.id.uPinfirst, "1234");
        type(r, R.id.uPin, "1234");
        // The toast is not checked here; callers wait for the server's answer instead.
        submit(r);
        return r;
    }

    private Login logIn(Intent intent, String pin) {
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        type(login, R.id.uNumber, "9876543210");
        type(login, R.id.uPin, pin);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void registeredUserLogsInAddsABabyAndItsJsonIsPushed() throws Exception {
        final RegisterActivity register = register("Asha", "9876543210", "asha@example.com");
        // Registration closes only after the server accepts it; the number and pin are stored by
        // then.
        waitUntil(register::isFinishing);
        assertEquals("9876543210", login().getString("pref_number", null));
        assertEquals("1234", login().getString("pref_pin", null));
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());

        // The local database is cleared before logging in, so the name and token checked below
        // arrive with the login.
        TestDatabase.reset();
        final Login login = logIn(next, "1234");
        waitUntil(login::isFinishing);
        String token = login().getString("pref_token", "");
        assertTrue(token.length() > 3);
        assertEquals("Asha", MedisensDB.getuName());
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(VaccinationsActivity.class.getName(), next.getComponent().getClassName());

        VaccinationsActivity home = Robolectric.buildActivity(VaccinationsActivity.class, next).setup().get();
        // The home screen starts PushdateServices; its intent is kept so the service can be run by
        // hand later.
        Intent service = shadowOf(home).getNextStartedService();
        shadowOf(home).clickMenuItem(R.id.action_add);
        BabyAdd add = Robolectric.buildActivity(BabyAdd.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        type(add, R.id.bName, "Riya");
        type(add, R.id.bNumber, "9876543210");
        type(add, R.id.bAddress, "12 Lake Road");
        // The birth date is typed as text in the daysAgo form instead of being picked.
        type(add, R.id.bDOB, TestDatabase.daysAgo(20));
        ((Spinner) add.findViewById(R.id.bGender)).setSelection(2);
        assertNull(submit(add));
        assertEquals("UPDATE", flags().getString("PREF_ADDBABY", ""));

        // Robolectric does not run started services, so the service is built and started here.
        Robolectric.buildService(PushdateServices.class, service).create().startCommand(0, 1);
        waitUntil(() -> "DONE".equals(flags().getString("PREF_ADDBABY", "")));
        // pushed is keyed by phone number and then by endpoint path.
        assertTrue(server.pushed.get("9876543210").get("add_baby/").contains("\"name\":\"Riya\""));
    }

    @Test
    public void serverRefusalsShowTheCodesMessages() throws Exception {
        // The first registration must succeed before duplicates can be refused.
        waitUntil(register("Asha", "9876543210", "asha@example.com")::isFinishing);
        // Another number with the same email is refused with register_email_mobile.
        register("Asha K", "9123456780", "asha@example.com");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.register_email_mobile), ShadowToast.getTextOfLatestToast());
        // The same name with new number and email is refused with register_username.
        register("Asha", "9123456780", "asha.k@example.com");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.register_username), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A wrong pin is refused by the server with login_check, and no token is stored.
        Login login = logIn(new Intent(context, Login.class), "4321");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.login_check), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(login().contains("pref_token"));
    }

    /**
     * Marks all three kinds as waiting, with the given token, and starts the service without an
     * intent.
     */
    private void pushAll(String token) {
        login().edit().putString("pref_number", "9876543210").putString("pref_token", token).commit();
        flags().edit().putString("PREF_ADDBABY", "UPDATE").putString("PREF_VACCINEDATE", "UPDATE")
                .putString("PREF_BABAYPROGRESS", "UPDATE").commit();
        Robolectric.buildService(PushdateServices.class).create().startCommand(0, 1);
    }

    @Test
    public void eachKindGoesToItsOwnEndpointAndStaysPendingWhenRefused() throws Exception {
        waitUntil(register("Asha", "9876543210", "asha@example.com")::isFinishing);
        long baby = TestDatabase.baby(context, "Riya", 20);
        ContentValues cv = new ContentValues();
        cv.put("bId", baby);
        cv.put("TimePeriod", "Birth");
        cv.put("vaccine_name", "BCG");
        new MedisensDB().insertVnamewithTimming(context, cv);
        // One vaccine row and one progress row, so each endpoint has something to push.
        MedisensDB.addProgressDetails(context, (int) baby, "Desc", "Slept well", "Description", "1/12/2026");

        // With an invalid token every endpoint is expected to answer 401.
        pushAll("not-a-token");
        // Waits for at least three refusals, one for each kind of data.
        waitUntil(() -> server.log.stream().filter(l -> l.endsWith(" 401")).count() >= 3);
        // The short sleep and idle let late response handlers run before the flags are checked, so
        // a wrong switch to DONE would be seen.
        Thread.sleep(200);
        idle();
        for (String flag : new String[] {"PREF_ADDBABY", "PREF_VACCINEDATE", "PREF_BABAYPROGRESS"}) {
            assertEquals("UPDATE", flags().getString(flag, ""));
        }
        // Nothing was recorded for the number.
        assertNull(server.pushed.get("9876543210"));

        login().edit().remove("pref_token").commit(); // else Login would log in at start
        final Login login = logIn(new Intent(context, Login.class), "1234");
        waitUntil(login::isFinishing);
        // With the token from a real login, all three pending kinds go out and each flag turns
        // DONE.
        pushAll(login().getString("pref_token", ""));
        waitUntil(() -> "DONE".equals(flags().getString("PREF_ADDBABY", ""))
                && "DONE".equals(flags().getString("PREF_VACCINEDATE", ""))
                && "DONE".equals(flags().getString("PREF_BABAYPROGRESS", "")));
        Map<String, String> pushed = server.pushed.get("9876543210");
        assertTrue(pushed.get("add_baby/").contains("\"name\":\"Riya\""));
        assertTrue(pushed.get("add_vaccine/").contains("\"name\":\"BCG\""));
        assertTrue(pushed.get("add_progress/").contains("\"value\":\"Slept well\""));
    }

    @Test
    public void networkChangeStartsThePushOnlyWhenEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        // With the default connected network, the broadcast makes the receiver show "enabled" and
        // start PushdateServices.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(PushdateServices.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With no active network the receiver shows "disabled" and starts no service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("disabled", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
