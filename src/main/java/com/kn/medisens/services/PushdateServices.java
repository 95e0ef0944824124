/*
 * Uploads pending child, progress and vaccine records to the server in the background each time
 * the service is started. onStartCommand reads the stored phone number and token from one
 * preferences file and three sync flags from another, then starts one AsyncTask per record kind if
 * the network reports "enabled" and both credentials are non-empty. Each task checks its own flag
 * for "UPDATE", asks its model object for a JSON string, and passes it to a matching method that
 * queues a Volley POST carrying the token as a header. On a successful response that flag is
 * rewritten to "DONE", so later starts skip the upload, while an error response leaves the flag
 * unchanged for the next start to retry. The tasks and callbacks share the fields set in
 * onStartCommand, so those reads must happen before any task is launched.
 */
package com.kn.medisens.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kn.medisens.JsonModel.AddBaby;
import com.kn.medisens.JsonModel.AddProgress;
import com.kn.medisens.JsonModel.AddVaccine;
import com.kn.medisens.utils.APICallClass;
import com.kn.medisens.utils.AppController;
import com.kn.medisens.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushdateServices extends Service {

    /**
     * Sync-flag preferences, opened in onStartCommand and reused by every success callback to
     * write "DONE".
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Flag values captured once per start; each task compares its own value with "UPDATE", so a
     * change made after the start is not seen until the next start.
     */
    String string_ADDBABAY, string_ADDPROGRESS, string_VACCINEDATE;
    private static final String PREF_MOB_NUMBER = "pref_number";
    private static final String PREF_TOKEN = "pref_token";
    /**
     * Credentials read with "" as the default; the token is also sent as the auth_token header on
     * every upload.
     */
    String string_MOBILE, string_TOKEN;
    /**
     * Recreated on each start; each map ends up holding the single key "jsonrequest".
     */
    Map<String, String> paramsAddBaby;
    Map<String, String> paramsVaccineDate;
    Map<String, String> paramsAddProgress;
    AddBaby addBaby;
    AddVaccine addVaccine;
    AddProgress addProgress;
    /**
     * New task objects are built on every start because an AsyncTask instance can be executed only
     * once.
     */
    AsyncTaskAddBaby asyncTaskAddBaby;
    AsyncTaskVaccineDate asyncTaskVaccineDate;
    AsyncTaskAddProgress asyncTaskAddProgress;

    /**
     * Passed with each queued request of the matching kind.
     */
    public static String AsyncTaskAddBaby_TAG = "AsyncTaskAddBaby_TAG";
    public static String AsyncTaskVaccineDate_TAG = "AsyncTaskVaccineDate_TAG";
    public static String AsyncTaskAddProgress_TAG = "AsyncTaskAddProgress_TAG";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The model objects are created once per service instance and shared by the tasks of every
        // later start.
        super.onCreate();
        addVaccine=new AddVaccine();
        addBaby=new AddBaby();
        addProgress=new AddProgress();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences pref2 = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        string_MOBILE = pref2.getString(PREF_MOB_NUMBER, "");
        string_TOKEN = pref2.getString(PREF_TOKEN, "");
        // A missing flag defaults to "", which never matches "UPDATE", so that task does nothing.
        sharedPreferences = getSharedPreferences(APICallClass.PREF_WELLCHILD_UPDATEDB, MODE_PRIVATE);
        string_ADDBABAY = sharedPreferences.getString(APICallClass.PREF_WELLCHILD_ADDBABY, "");
        string_ADDPROGRESS = sharedPreferences.getString(APICallClass.PREF_WELLCHILD_BABAYPROGRESS, "");
        string_VACCINEDATE = sharedPreferences.getString(APICallClass.PREF_WELLCHILD_VACCINEDATE, "");

        Log.d("tracer1", "tracer1" + string_MOBILE);
        paramsAddBaby = new HashMap<String, String>();
        paramsVaccineDate = new HashMap<String, String>();
        paramsAddProgress = new HashMap<String, String>();

        String string_NETWORK = NetworkUtil.getConnectivityStatusString(getApplicationContext());

        try {
            // Only sync when online and a logged-in user is known
            if (string_NETWORK == "enabled") {
                // Both credentials must be non-null and non-empty; otherwise no task is started.
                if (string_MOBILE != null && string_TOKEN != null && string_MOBILE != "" && string_TOKEN != "") {
                    asyncTaskAddBaby = new AsyncTaskAddBaby();
                    asyncTaskVaccineDate = new AsyncTaskVaccineDate();
                    asyncTaskAddProgress = new AsyncTaskAddProgress();

                    // From Honeycomb on, plain execute runs tasks one after another, so the
                    // thread-pool executor is used to run the three uploads in parallel; older
                    // releases fall back to execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        asyncTaskAddBaby.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "asyn");
                        asyncTaskVaccineDate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "asyn");
                        asyncTaskAddProgress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "asyn");

                    } else {
                        asyncTaskAddBaby.execute("asyn");
                        asyncTaskVaccineDate.execute("asyn");
                        asyncTaskAddProgress.execute("asyn");

                    }
                }
            }
        } catch (Exception e) {

        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and rereads the flags and credentials.
        return START_STICKY;
    }

    /**
     * Checks the network again on the worker thread, because connectivity can change between the
     * start command and the moment the task runs; the "asyn" argument is not read.
     */
    private class AsyncTaskAddBaby extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                if (NetworkUtil.getConnectivityStatusString(getApplicationContext()) == "enabled" && string_ADDBABAY.equalsIgnoreCase("UPDATE")) {
                    // The model's JSON text is stored as a string value, so the request body
                    // becomes an object whose "jsonrequest" field contains that text as a string.
                    String s_babyDetails = addBaby.getBabyServices(getApplicationContext());
                    paramsAddBaby.put("jsonrequest", s_babyDetails);
                    setRequestToServer_AsyncTaskAddBaby(paramsAddBaby);

                }


            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Same pattern as the baby upload, driven by the vaccine-date flag.
     */
    private class AsyncTaskVaccineDate extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                if (NetworkUtil.getConnectivityStatusString(getApplicationContext()) == "enabled" && string_VACCINEDATE.equalsIgnoreCase("UPDATE")) {
                    String s_vaccineDate = addVaccine.getAddVaccineWithBabyId(getApplicationContext());
                    paramsVaccineDate.put("jsonrequest", s_vaccineDate);
                    Log.d("AsyncTaskVaccineDate", "tracer1" + s_vaccineDate);
                    setRequestToServer_AsyncTaskVaccineDate(paramsVaccineDate);

                }


            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Same pattern, driven by the progress flag.
     */
    private class AsyncTaskAddProgress extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                if (NetworkUtil.getConnectivityStatusString(getApplicationContext()) == "enabled" && string_ADDPROGRESS.equalsIgnoreCase("UPDATE")) {
                    String s_addprogress = addProgress.getAddProgress(getApplicationContext());
                    paramsAddProgress.put("jsonrequest", s_addprogress);
                    setRequestToServer_AsyncTaskAddProgress(paramsAddProgress);

                }


            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Posts the baby payload; the success listener marks the flag "DONE", and the empty error
     * listener leaves it as "UPDATE".
     */
    private void setRequestToServer_AsyncTaskAddBaby(final Map<String, String> params) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                APICallClass.WELLCHILD_HOST_ADD_BABY, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // commit writes synchronously, so the "DONE" flag is on disk before the
                        // callback returns.
                        editor = sharedPreferences.edit();
                        editor.putString(APICallClass.PREF_WELLCHILD_ADDBABY, "DONE");
                        editor.commit();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built for each send, using the token field as it stands at that
                // moment.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("auth_token", string_TOKEN);
                return headers;
            }

        };
        // 2500 ms timeout with one retry and a backoff of 1.0: a first attempt of 2500 ms, then a
        // retry whose timeout grows by 2500 × 1.0 to 5000 ms.
        int socketTimeout = 2500;
        RetryPolicy policy1 = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy1);
        AppController.getInstance().addToRequestQueue(jsonObjReq, AsyncTaskAddBaby_TAG);
    }

    /**
     * Progress counterpart of the baby upload; only the endpoint, flag key and tag differ.
     */
    private void setRequestToServer_AsyncTaskAddProgress(final Map<String, String> params) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                APICallClass.WELLCHILD_HOST_ADD_PROGRESS, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        editor = sharedPreferences.edit();
                        editor.putString(APICallClass.PREF_WELLCHILD_BABAYPROGRESS, "DONE");
                        editor.commit();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("auth_token", string_TOKEN);
                return headers;
            }

        };
        int socketTimeout = 2500;
        RetryPolicy policy1 = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy1);
        AppController.getInstance().addToRequestQueue(jsonObjReq, AsyncTaskAddProgress_TAG);
    }

    /**
     * Vaccine-date counterpart; only the endpoint, flag key and tag differ.
     */
    private void setRequestToServer_AsyncTaskVaccineDate(final Map<String, String> params) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                APICallClass.WELLCHILD_HOST_ADD_VACCINE, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        editor = sharedPreferences.edit();
                        editor.putString(APICallClass.PREF_WELLCHILD_VACCINEDATE, "DONE");
                        editor.commit();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("auth_token", string_TOKEN);
                return headers;
            }

        };
        int socketTimeout = 2500;
        RetryPolicy policy1 = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy1);
        AppController.getInstance().addToRequestQueue(jsonObjReq, AsyncTaskVaccineDate_TAG);
    }


}
