/*
 * Reads every stored baby record through MedisensDB.fatchAddedBaby and turns each cursor row into
 * a JSON object, then collects them in one JSONArray that is returned as text. The nine columns
 * bName through bMobNumber map to the keys name, dob, gender, baby_vaccine, address, growth,
 * description, baby_progress and mobile. The fields are reassigned on each call, so one instance
 * can be reused. The returned string lives in a field that is only set when rows exist.
 */
package com.kn.medisens.JsonModel;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.kn.medisens.db.MedisensDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBaby {

	MedisensDB medisensDB;
	Context context;
	JSONArray jsonArray;
	JSONObject jsonObject_parent;
	/**
	 * Holds the last JSON text that was built; when a call finds no rows it keeps its earlier
	 * value, or null on a fresh instance.
	 */
	String string_addBabyDetails;

	public String getBabyServices(Context mContext) {

		medisensDB = new MedisensDB();
		context = mContext;
		jsonArray = new JSONArray();
		Cursor c = medisensDB.fatchAddedBaby(context);

		// Rows are only read when the cursor has at least one; otherwise the array stays empty and
		// the string field is not touched.
		if (c != null && c.getCount() > 0) {

			while (c.moveToNext()) {

				String babyName = c
						.getString(c.getColumnIndex("bName"));
				String babyDOB = c
						.getString(c.getColumnIndex("bDOB"));
				String babyGender = c
						.getString(c.getColumnIndex("bGender"));
				String babyVaccine = c
						.getString(c.getColumnIndex("bVaccine"));
				String babyAddress = c
						.getString(c.getColumnIndex("bAddress"));
				String babyGrowth = c
						.getString(c.getColumnIndex("bGrowth"));
				String babyProfileDec = c.getString(c
						.getColumnIndex("bDesc"));
				String babyProgress = c.getString(c
						.getColumnIndex("bProgress"));
				String babyMobNumber = c.getString(c
						.getColumnIndex("bMobNumber"));

				try {

					JSONObject jsonObject_child = new JSONObject();

					// A null column value is written as an empty string, so each object always
					// carries all nine keys; any other value is stored as read.
					if (babyName != "" && babyName != null) {
						jsonObject_child.put("name", babyName);
					} else {
						jsonObject_child.put("name", "");
					}

					if (babyDOB != "" && babyDOB != null) {
						jsonObject_child.put("dob", babyDOB);
					} else {
						jsonObject_child.put("dob", "");
					}

					if (babyGender != "" && babyGender != null) {
						jsonObject_child.put("gender", babyGender);
					} else {
						jsonObject_child.put("gender", "");
					}

					if (babyVaccine != "" && babyVaccine != null) {
						jsonObject_child.put("baby_vaccine", babyVaccine);
					} else {
						jsonObject_child.put("baby_vaccine", "");
					}

					if (babyAddress != "" && babyAddress != null) {
						jsonObject_child.put("address", babyAddress);
					} else {
						jsonObject_child.put("address", "");
					}

					if (babyGrowth != "" && babyGrowth != null) {
						jsonObject_child.put("growth", babyGrowth);
					} else {
						jsonObject_child.put("growth", "");
					}

					if (babyProfileDec != "" && babyProfileDec != null) {
						jsonObject_child.put("description", babyProfileDec);
					} else {
						jsonObject_child.put("description", "");
					}

					if (babyProgress != "" && babyProgress != null) {
						jsonObject_child.put("baby_progress", babyProgress);
					} else {
						jsonObject_child.put("baby_progress", "");
					}

					if (babyMobNumber != "" && babyMobNumber != null) {
						jsonObject_child.put("mobile", babyMobNumber);
					} else {
						jsonObject_child.put("mobile", "");
					}

					jsonArray.put(jsonObject_child);

				} catch (JSONException e) {
					// A row whose object cannot be built is logged and left out, and the loop goes
					// on with the next row.
					e.printStackTrace();
				}

			}

			Log.d("ranchi", "ranchi1234567" + jsonArray);
			// Concatenation calls JSONArray.toString, which gives compact JSON such as
			// [{"name":"A","dob":"",...}] for one row.
			string_addBabyDetails = jsonArray + "";
		}
		c.close();
		return string_addBabyDetails;
	}

}
