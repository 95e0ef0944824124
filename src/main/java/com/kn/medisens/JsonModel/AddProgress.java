/*
 * Builds a JSON array text of baby progress entries read through MedisensDB.fatchBabyProgress, one
 * object per cursor row. The columns bId, pType, pVal, pData and pDate become the keys baby_id,
 * type, value, data and date. The result is kept in a field that is only set when the cursor has
 * rows.
 */
package com.kn.medisens.JsonModel;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.kn.medisens.db.MedisensDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProgress {

	MedisensDB medisensDB;
	Context context;
	JSONArray jsonArray;
	JSONObject jsonObject_parent;
	/**
	 * Keeps its previous value, or null, when the cursor is empty, and that value is what the
	 * method returns.
	 */
	String string_progressJsonObject;

	public String getAddProgress(Context mContext) {

		medisensDB = new MedisensDB();
		context = mContext;
		jsonArray = new JSONArray();
		Cursor c = medisensDB.fatchBabyProgress(context);

		if (c != null && c.getCount() > 0) {

			while (c.moveToNext()) {

				String s_babyId = c.getString(c
						.getColumnIndex("bId"));

				String s_proType = c.getString(c
						.getColumnIndex("pType"));

				String s_proValue = c.getString(c
						.getColumnIndex("pVal"));

				String s_proData = c.getString(c
						.getColumnIndex("pData"));

				String s_proDate = c.getString(c
						.getColumnIndex("pDate"));

				try {

					JSONObject jsonObject_child = new JSONObject();

					// Null columns become empty strings, so every object has all five keys.
					if (s_babyId != "" && s_babyId != null) {
						jsonObject_child.put("baby_id", s_babyId);
					} else {
						jsonObject_child.put("baby_id", "");
					}

					if (s_proType != "" && s_proType != null) {
						jsonObject_child.put("type", s_proType);
					} else {
						jsonObject_child.put("type", "");
					}

					if (s_proValue != "" && s_proValue != null) {
						jsonObject_child.put("value", s_proValue);
					} else {
						jsonObject_child.put("value", "");
					}

					if (s_proData != "" && s_proData != null) {
						jsonObject_child.put("data", s_proData);
					} else {
						jsonObject_child.put("data", "");
					}

					if (s_proDate != "" && s_proDate != null) {
						jsonObject_child.put("date", s_proDate);
					} else {
						jsonObject_child.put("date", "");
					}

					jsonArray.put(jsonObject_child);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			Log.d("ranchi", "ranchi" + jsonArray);
			// With two rows this yields text like [{"baby_id":"1",...},{"baby_id":"1",...}]; a row
			// lost to a JSONException simply makes the array shorter.
			string_progressJsonObject = jsonArray + "";
		}
		c.close();
		return string_progressJsonObject;
	}

}
