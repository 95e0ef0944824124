/*
 * Turns the vaccine rows returned by MedisensDB.fatchVnameservices into a JSON array text, one
 * object per row. The columns bId, TimePeriod, vaccine_name, vaccine_brand, vaccine_givendate and
 * vaccine_reaction become the keys baby_info, vTimeFrame, name, brand, given and reaction. The
 * text is stored in a field and returned, and it is only rebuilt when the cursor holds at least
 * one row.
 */
package com.kn.medisens.JsonModel;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.kn.medisens.db.MedisensDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVaccine {

	MedisensDB medisensDB;
	Context context;
	JSONArray jsonArray;
	JSONObject jsonObject_parent;
	/**
	 * Holds null on a fresh instance, or the text from the last call that found rows.
	 */
	String string_vaccineJsonObject;

	public String getAddVaccineWithBabyId(Context mContext) {

		medisensDB = new MedisensDB();
		context = mContext;
		jsonArray = new JSONArray();
		Cursor c = medisensDB.fatchVnameservices(context);

		if (c != null && c.getCount() > 0) {

			while (c.moveToNext()) {

				String babayId = c.getString(c
						.getColumnIndex("bId"));

				String vTimeFrame = c
						.getString(c
								.getColumnIndex("TimePeriod"));

				String vName = c.getString(c
						.getColumnIndex("vaccine_name"));

				String vBrand = c.getString(c
						.getColumnIndex("vaccine_brand"));

				String vGivenDate = c
						.getString(c
								.getColumnIndex("vaccine_givendate"));

				String vRecation = c
						.getString(c
								.getColumnIndex("vaccine_reaction"));

				try {

					JSONObject jsonObject_child = new JSONObject();

					// Each null value is replaced by an empty string, so all six keys appear in
					// every object.
					if (vBrand != "" && vBrand != null) {
						jsonObject_child.put("brand", vBrand);
					} else {
						jsonObject_child.put("brand", "");
					}

					if (babayId != "" && babayId != null) {
						jsonObject_child.put("baby_info", babayId);
					} else {
						jsonObject_child.put("baby_info", "");
					}

					if (vGivenDate != "" && vGivenDate != null) {
						jsonObject_child.put("given", vGivenDate);
					} else {
						jsonObject_child.put("given", "");
					}

					if (vTimeFrame != "" && vTimeFrame != null) {
						jsonObject_child.put("vTimeFrame", vTimeFrame);
					} else {
						jsonObject_child.put("vTimeFrame", "");
					}

					if (vName != "" && vName != null) {
						jsonObject_child.put("name", vName);
					} else {
						jsonObject_child.put("name", "");
					}

					if (vRecation != "" && vRecation != null) {
						jsonObject_child.put("reaction", vRecation);
					} else {
						jsonObject_child.put("reaction", "");
					}

					jsonArray.put(jsonObject_child);

				} catch (JSONException e) {
					// A JSONException drops only the current row; rows already added stay in the
					// array.
					e.printStackTrace();
				}

			}

			Log.d("ranchi", "ranchi123" + jsonArray);
			// toString of the array gives compact JSON, for example
			// [{"brand":"X","baby_info":"3",...}] for one row.
			string_vaccineJsonObject = jsonArray + "";
		}
		c.close();
		return string_vaccineJsonObject;
	}

}
