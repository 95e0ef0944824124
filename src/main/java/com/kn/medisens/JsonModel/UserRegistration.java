/*
 * Reads the registered user rows through MedisensDB.fatchUserRegistration and returns the uname
 * column as a plain string, not JSON.
 */
package com.kn.medisens.JsonModel;

import android.content.Context;
import android.database.Cursor;

import com.kn.medisens.db.MedisensDB;

public class UserRegistration {

	MedisensDB medisensDB;

	Context context;

	String string_userJsonObject;

	public String getUserJsonObject(Context mContext) {

		medisensDB = new MedisensDB();
		context = mContext;
		Cursor c = medisensDB.fatchUserRegistration(context);

		if (c != null && c.getCount() > 0) {

			while (c.moveToNext()) {

				String s_user = c.getString(c
						.getColumnIndex("uname"));

				// Each row overwrites the field, so rows "a" then "b" give "b"; no rows leaves the
				// earlier value, or null.
				string_userJsonObject = s_user;
			}
		}
		c.close();
		return string_userJsonObject;
	}
}
