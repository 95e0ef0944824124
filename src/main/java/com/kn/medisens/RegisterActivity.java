/*
 * Collects a new user's details, checks them, stores them locally, then posts them as JSON to a
 * registration endpoint through a shared Volley queue. A click first checks connectivity and then
 * calls register. register runs an ordered chain of checks, and it reads the pinCheck flag that
 * the first PIN field's text watcher keeps current. Only when the local insert succeeds does
 * setRequestToServer send the request. Its success listener saves the number and PIN to private
 * preferences, opens Login and finishes with REGISTER_SUCCESS; its error listener maps HTTP status
 * codes to messages.
 */
package com.kn.medisens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.dialog.AlertDialogBoxClass;
import com.kn.medisens.utils.APICallClass;
import com.kn.medisens.utils.AppController;
import com.kn.medisens.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends ActionBarActivity implements View.OnClickListener {
    private static final String PREF_MOB_NUMBER = "pref_number";
    private static final String PREF_PIN = "pref_pin";
    EditText et_uName, et_uNumber, et_uAddress, et_uEmaiId, et_uPin, et_uPin_first, et_uHospitalName;
    AlertDialogBoxClass alertDialogBoxCheck;
    String string_etTextPin;
    /**
     * Written only by the first PIN field's text watcher and read by register; it is true only
     * while that field holds exactly four characters.
     */
    boolean pinCheck = false;
    /**
     * Passed to setResult after a successful server response, so a caller that started this
     * activity for a result can tell that registration succeeded.
     */
    private static final int REGISTER_SUCCESS = 111;
    Button login_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        et_uName = (EditText) findViewById(R.id.uName);
        et_uNumber = (EditText) findViewById(R.id.uNumber);
        et_uAddress = (EditText) findViewById(R.id.uAddress);
        et_uEmaiId = (EditText) findViewById(R.id.uEmaiId);
        et_uHospitalName = (EditText) findViewById(R.id.hospitalname);
        et_uPin = (EditText) findViewById(R.id.uPin);
        et_uPin_first = (EditText) findViewById(R.id.uPinfirst);
        alertDialogBoxCheck = new AlertDialogBoxClass(this);
        login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        // Runs on both gaining and losing focus but acts only on losing it. An empty field also
        // fails isValidEmail, so leaving the field blank shows the toast as well.
        et_uEmaiId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean b = isValidEmail(et_uEmaiId.getText().toString());
                if (!b && !hasFocus) {
                    et_uEmaiId.setText("");
                    Toast.makeText(RegisterActivity.this,R.string.register_uemail_error,Toast.LENGTH_LONG).show();
                }
            }
        });
        et_uPin_first.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                //here, after we introduced something in the EditText we get the string from it
                string_etTextPin = s.toString();
                // Example: typing "123" gives length 3, so pinCheck goes false and the error is
                // shown; "1234" sets it true and clears the error; a fifth character makes it
                // false again.
                if(string_etTextPin.length() == 4) {
                    pinCheck = true;
                    et_uPin_first.setError(null);
                    string_etTextPin = "";
                }else{
                    pinCheck = false;
                    et_uPin_first.setError(getResources().getString(R.string.register_upin_valid_error));
                }
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        // The menu is inflated, but returning false means it is not displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each else-if stops at the first failing field, so one click gives at most one message and
     * focuses only that field. The number check rejects anything under 10 characters: "98765" has
     * length 5 and fails, while longer input passes. The hospital name is required here but is
     * passed neither to the local store nor to the server.
     */
    public void register() {
        if (et_uName.getText().toString().isEmpty()) {
            et_uName.requestFocus();
            Toast.makeText(this, R.string.register_uname_error, Toast.LENGTH_LONG).show();
        } else if (et_uNumber.getText().toString().isEmpty() || et_uNumber.getText().toString().length() < 10) {
            et_uNumber.requestFocus();
            Toast.makeText(this, R.string.register_uno_error, Toast.LENGTH_LONG).show();
        } else if (et_uAddress.getText().toString().isEmpty()) {
            et_uAddress.requestFocus();
            Toast.makeText(this, R.string.register_uaddress_error, Toast.LENGTH_LONG).show();
        } else if (et_uEmaiId.getText().toString().isEmpty()) {
            et_uEmaiId.requestFocus();
            Toast.makeText(this, R.string.register_uemail_error, Toast.LENGTH_LONG).show();
        }  else if (et_uHospitalName.getText().toString().isEmpty()) {
            et_uHospitalName.requestFocus();
            Toast.makeText(this, R.string.register_hospitanname_error, Toast.LENGTH_LONG).show();
        } else if (et_uPin.getText().toString().isEmpty()) {
            et_uPin.requestFocus();
            Toast.makeText(this, R.string.register_upin_error, Toast.LENGTH_LONG).show();
        } else if (pinCheck == false) {
            et_uPin.requestFocus();
            Toast.makeText(this, R.string.register_upin_notmatcherror, Toast.LENGTH_LONG).show();
        } else if (!et_uPin.getText().toString().equals(et_uPin_first.getText().toString())) {
            Toast.makeText(this, R.string.register_upin_notmatcherror, Toast.LENGTH_SHORT).show();
            et_uPin.setText("");
            et_uPin.requestFocus();
        } else {
            // The local insert happens before the server call, so the row stays even if the
            // request later fails; a result of -1 is treated as failure and stops the flow.
            long i = MedisensDB.registerUser(this, et_uName.getText().toString(), et_uNumber.getText().toString(), et_uAddress.getText().toString(),et_uEmaiId.getText().toString(),et_uPin.getText().toString());
            if (i != -1) {
                setRequestToServer(et_uName.getText().toString(), et_uNumber.getText().toString(), et_uAddress.getText().toString(), et_uEmaiId.getText().toString(), et_uPin.getText().toString());
            } else {
                Toast.makeText(this, R.string.register_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {

        // The status string is compared case-insensitively with "enabled". Any other value shows
        // the dialog and skips validation entirely.
        if (NetworkUtil.getConnectivityStatusString(RegisterActivity.this).equalsIgnoreCase("enabled")){
            register();
        }else {
            alertDialogBoxCheck.AlertDialogBoxCheck("Connection Error!!!", "Internet seems to be disabled try again.");
        }

    }
    private void setRequestToServer(final String uName,final  String uNumber,final String address,final String emailId,final String upin) {
        final String tag_json_obj = "json_obj_req";

        // Not cancellable, so it blocks the screen until one of the two listeners hides it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        // Keys of the JSON body; the PIN is sent under "password".
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", uName);
        params.put("password",upin);
        params.put("mobile_number", uNumber);
        params.put("email",emailId);
        params.put("address",address);

       JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                APICallClass.WELLCHILD_HOST_REGISTRATION, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("maurya1","maurya1"+response.toString());
                        // Preferences are named after the package. The number and PIN are re-read
                        // from the EditTexts at response time, not taken from the method's
                        // arguments, and commit writes synchronously before the next screen
                        // starts.
                        SharedPreferences.Editor edit = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
                        edit.putString(PREF_MOB_NUMBER, et_uNumber.getText().toString());
                        edit.putString(PREF_PIN, et_uPin.getText().toString());
                        edit.commit();
                        startActivity(new Intent(getApplicationContext(), Login.class));
                        // setResult must come before finish for the result to reach the caller.
                        setResult(REGISTER_SUCCESS);
                        finish();
                        pDialog.hide();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("maurya1","maurya1"+error.getMessage());

                        // no network response (e.g. timeout) falls through to the generic error
                        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                        pDialog.hide();
                        try{
                            // 400 shows the email/mobile message and 500 the username message. Any
                            // other code, including -1 when there was no network response, falls
                            // to the generic dialog.
                            if(statusCode == 400){
                                Toast.makeText(RegisterActivity.this,R.string.register_email_mobile,Toast.LENGTH_SHORT).show();
                            }else if(statusCode== 500){
                                Toast.makeText(RegisterActivity.this,R.string.register_username,Toast.LENGTH_SHORT).show();
                            }else {
                                alertDialogBoxCheck.AlertDialogBoxCheck("Server Error!!!", "You Can Try it Again");
                            }

                        }catch (Exception e){
                            // If showing a message throws, the same generic dialog is shown
                            // instead.
                            alertDialogBoxCheck.AlertDialogBoxCheck("Server Error!!!", "You Can Try it Again");
                        }

                    }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the body with a JSON content type; no other headers are added.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        // The request is queued with the tag "json_obj_req" through the app-wide controller, and
        // the listeners run when it completes.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
    /**
     * Null or empty input returns false without touching the pattern. Otherwise the whole string
     * must match Android's EMAIL_ADDRESS pattern, so a partial match such as trailing text fails.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
