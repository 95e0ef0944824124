/*
 * Logs a user in against a server and then against the local user table. On start, if the
 * preferences already hold a number, PIN and token, those are checked locally and a match opens
 * VaccinationsActivity. Otherwise the login button needs a connection and two filled fields. It
 * then POSTs them as JSON. A token longer than three characters is stored with the credentials,
 * and the same local check follows. The register button starts RegisterActivity for a result with
 * REQ_REGISTER.
 */
package com.kn.medisens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends ActionBarActivity implements View.OnClickListener {

	private static final int REGISTER_SUCCESS = 111;

	/**
	 * Keys in a preferences file named after the package; all three must be present for automatic
	 * login in onCreate.
	 */
	private static final String PREF_PIN = "pref_pin",
			PREF_MOB_NUMBER = "pref_number", PREF_TOKEN = "pref_token";
	private static final int REQ_REGISTER = 999;
	EditText uNumber, uPin;
	AlertDialogBoxClass alertDialogBoxCheck;
	Map<String, String> params = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		alertDialogBoxCheck=new AlertDialogBoxClass(Login.this);
		uNumber = (EditText) findViewById(R.id.uNumber);
		uPin = (EditText) findViewById(R.id.uPin);
		SharedPreferences pref = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		// Automatic login uses the stored values and skips the server.
		if (pref.contains(PREF_MOB_NUMBER) && pref.contains(PREF_PIN)
				&& pref.contains(PREF_TOKEN)) {
			// validate user

			validateUser(pref.getString(PREF_MOB_NUMBER, ""),
					pref.getString(PREF_PIN, ""));

		}
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Login goes ahead only when NetworkUtil reports "enabled"; otherwise a dialog is
			// shown.
			if (NetworkUtil.getConnectivityStatusString(getApplicationContext()) == "enabled") {
				login();
			} else {
				alertDialogBoxCheck.AlertDialogBoxCheck("Internet!!!","Internet seems to be Disabled try again later.");
			}
			break;
		case R.id.register:
			startActivityForResult(new Intent(getApplicationContext(),
					RegisterActivity.class), REQ_REGISTER);
			break;
		default:
			break;
		}
	}

	private void login() {
		// An empty number gets focus first, then an empty PIN; the request is sent only when both
		// are filled.
		if (uNumber.getText().toString().isEmpty()) {
			uNumber.requestFocus();
		} else if (uPin.getText().toString().isEmpty()) {
			uPin.requestFocus();
		} else {
			setRequestToServer(uNumber.getText().toString(), uPin.getText()
					.toString());
		}
	}

	private void validateUser(String uNumber, String uPin) {
		// Each row returned for the number is checked for an exact number match and a numeric PIN
		// match; uPin must parse as an int or Integer.parseInt throws NumberFormatException.
		Cursor c = MedisensDB.getUserWithNumber(this, uNumber);
		if (c != null && c.moveToFirst()) {
			int mob_ind = c.getColumnIndex("uMobileNo");
			int pin_ind = c.getColumnIndex("uPin");
			boolean isLoggedIn = false;
			do {
				Toast.makeText(
						this,
						"mob: " + c.getString(mob_ind) + " pin: " +  c.getInt(pin_ind),
						Toast.LENGTH_SHORT).show();
				if (c.getString(mob_ind).equals(uNumber)
						&& c.getInt(pin_ind) == Integer.parseInt(uPin)) {
					isLoggedIn = true;
					Long id = c
							.getLong(c
									.getColumnIndex("uid"));
					// set user ID with name
					String name = c.getString(c
							.getColumnIndex("uname"));
					// The matched row's uid and uname are handed to MedisensDB before
					// VaccinationsActivity starts.
					MedisensDB.setUID(id, name);
					
					startActivity(new Intent(getApplicationContext(),
							VaccinationsActivity.class));
					// finish removes Login from the back stack; break leaves only the do-while, so
					// the cursor is still closed below.
					finish();
					break;
				}
			} while (c.moveToNext());
			c.close();
			// The error toast covers both no matching row and no cursor or no rows at all.
			if (!isLoggedIn)
				Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT)
						.show();
		} else
			Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT)
					.show();
	}

	private void setRequestToServer(final String uNumber, final String uPin)
	{
		// Not cancelable, so it stays until one of the listeners hides it.
		final ProgressDialog pDialog=new ProgressDialog(Login.this);
		pDialog.setMessage("Please Wait...");
		pDialog.setCancelable(false);
		pDialog.show();

		// The JSON body is built from this local map as {"username": number, "password": PIN}.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", uNumber);
		params.put("password", uPin);

		//make request to the server
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				APICallClass.WELLCHILD_HOST_LOGIN, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("devtag1", "devtag1 login response received");

						if (response!=null)
						{
							try {
								// A missing auth_token makes getString throw and the catch shows a
								// toast; a token of three characters or fewer stores nothing and
								// shows nothing.
								String string_token=response.getString("auth_token");
								if (string_token.length()>3)
								{
									// Saved before validateUser so the next launch finds all three
									// keys and logs in automatically.
									SharedPreferences.Editor edit = getSharedPreferences(
											getPackageName(), MODE_PRIVATE).edit();
									edit.putString(PREF_MOB_NUMBER, uNumber);
									edit.putString(PREF_PIN, uPin);
									edit.putString(PREF_TOKEN,string_token);
									edit.commit();
									// A server success still needs a matching local user row, or
									// login_error is shown.
									validateUser(uNumber, uPin);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(Login.this,"Server not Responding try Again",Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(Login.this,"Server not Responding try Again",Toast.LENGTH_SHORT).show();
						}

						pDialog.hide();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("devtag1", "devtag1" + error.getMessage());
						pDialog.hide();
						// no network response on timeouts or missing connection
						int status = error.networkResponse != null ? error.networkResponse.statusCode : -1;
						pDialog.hide();
						try {
							// A 400 status is treated as wrong credentials; any other status, or
							// -1 without a response, shows the server error dialog.
							if (status==400) {
								Toast.makeText(Login.this, R.string.login_check, Toast.LENGTH_SHORT).show();
							} else {
								alertDialogBoxCheck.AlertDialogBoxCheck("Server Error!!!", "You Can Try it Again");
							}
						}catch (Exception e){
							alertDialogBoxCheck.AlertDialogBoxCheck("Server Error!!!", "You Can Try it Again");
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}

		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, "tag_login_obj");
	}
}
