/*
 * Shows one baby's vaccination schedule and colours each vaccine by whether it has been given and
 * how its due date compares with today. The schedule rows come from VaccineTable. The given dates
 * come from a database table that onCreateView fills, the first time this baby is shown, with one
 * row per vaccine name. AsynTaskGetInfo reads that table off the UI thread and hands the rows to
 * VaccineAdapter through arraylist_vaccineEntriesNew, which getView checks for every name. The
 * read runs in onCreateView and again in each onResume, so the colours follow the table whenever
 * the fragment comes back. Tapping a row opens VaccineDetails.
 */
package com.kn.medisens;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kn.medisens.db.BabyEntries;
import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.db.VaccineEntriesNew;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BabyVaccination extends Fragment implements AdapterView.OnItemClickListener {
	private static final int REQ_CODE_VD = 111;
	/**
	 * Keys under which onItemClick passes the tapped row's vaccine list, the host activity's
	 * position extra and the time period to VaccineDetails.
	 */
	private static final String EXTRA_STRING = "ext_string", EXTRA_ID = "ext_id";
	private static final String EXTRA_POS = "Position";
	public static final String EXTRA_TIMEPERIOD = "timePeriod";
	ListView list;
	/**
	 * Fixed schedule whose index is both the ListView position and the adapter row, since getCount
	 * returns its size.
	 */
	VaccineTable vaccinesTables = new VaccineTable();
	private VaccineAdapter vaccineAdapter;
	private BabyEntries babyDetails;
	MedisensDB medisensDB;
	/**
	 * Vaccine rows with their given dates for this baby; replaced only in onPostExecute on the UI
	 * thread and read by getView.
	 */
	private ArrayList<VaccineEntriesNew> arraylist_vaccineEntriesNew;
	AsynTaskGetInfo asynTaskGetInfo;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_baby_vaccination,
				container, false);
		sharedPreferences = getActivity().getSharedPreferences("PREF_WELLCHILD",
				Context.MODE_PRIVATE);
		list = (ListView) view.findViewById(R.id.growth_chart_list);
		list.setOnItemClickListener(this);
		medisensDB=new MedisensDB();
		// The host activity must be BabyDetails, or this cast throws ClassCastException.
		babyDetails = ((BabyDetails) getActivity()).babyDetails;
		arraylist_vaccineEntriesNew=new ArrayList<>();
		try {
			// First load; onResume starts another task too, so on first display the table is read
			// twice.
			asynTaskGetInfo = new AsynTaskGetInfo();
			asynTaskGetInfo.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					"sample");
		} catch (Exception e) {
		}


		// first visit for this baby: seed one row per vaccine of the schedule
		Cursor cursor =medisensDB.fatchVnamewithTimming(getActivity(),babyDetails.getId());
		if (cursor!=null) {
			// A count of zero means this baby has no rows yet, so seeding happens once and later
			// visits don't duplicate rows.
			if (cursor.getCount()<=0) {
				for (int i=0; i<vaccinesTables.size();i++) {
					String string_vNameWithRow=vaccinesTables.get(i).getVaccine();
					String string_vTimeWithRow=vaccinesTables.get(i).getTime();
					// A schedule entry holds a comma list, and each name becomes its own row with
					// the same TimePeriod, e.g. an entry with two names at one period gives two
					// rows.
					String[] vaccineItems = string_vNameWithRow.split(",");
					for (int j = 0; j < vaccineItems.length; j++) {
						ContentValues cv=new ContentValues();
						cv.put("bId",babyDetails.getId());
						cv.put("TimePeriod",string_vTimeWithRow);
						cv.put("vaccine_name",vaccineItems[j]);
						medisensDB.insertVnamewithTimming(getActivity(),cv);
					}
				}
			}
		}
		cursor.close();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position indexes vaccinesTables directly because the adapter's rows mirror it one to
		// one.
		intent.putExtra(EXTRA_STRING, vaccinesTables.get(position).getVaccine());
		// Forwards the host activity's own "Position" extra (0 if absent), not the tapped row's
		// index.
		intent.putExtra(EXTRA_ID, getActivity().getIntent().getIntExtra(EXTRA_POS, 0));
		intent.putExtra(EXTRA_TIMEPERIOD, vaccinesTables.get(position).getTime());
		intent.setClass(getActivity(), VaccineDetails.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			asynTaskGetInfo = new AsynTaskGetInfo();
			asynTaskGetInfo.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					"sample");
		} catch (Exception e) {
		}

	}
	private class AsynTaskGetInfo extends AsyncTask<String, Void, ArrayList<VaccineEntriesNew>> {

		@Override
		protected ArrayList<VaccineEntriesNew> doInBackground(String... params) {
			// Filled apart from the adapter's list, which only the UI thread changes: the tasks of
			// onCreateView and onResume may run at the same time.
			ArrayList<VaccineEntriesNew> entries = new ArrayList<>();
			// Reads the table seeded in onCreateView; each row gives a vaccine_name and a possibly
			// null vaccine_givendate.
			Cursor cursor=medisensDB.fatchVnamewithTimming(getActivity(),babyDetails.getId());
			if (cursor!=null) {
				if (cursor.getCount()>0) {
					while (cursor.moveToNext()) {
						VaccineEntriesNew vaccineEntriesNew = new VaccineEntriesNew();
						String string_vName = cursor.getString(cursor.getColumnIndex("vaccine_name"));
						String string_vDate = cursor.getString(cursor.getColumnIndex("vaccine_givendate"));
						vaccineEntriesNew.setVaccName(string_vName);
						vaccineEntriesNew.setVaccDate(string_vDate);
						entries.add(vaccineEntriesNew);
					}
				}
			}
			cursor.close();
			return entries;
		}

		@Override
		protected void onPostExecute(ArrayList<VaccineEntriesNew> result) {
			super.onPostExecute(result);
			// Swapping the contents here on the UI thread means getView never sees a half-filled
			// list.
			arraylist_vaccineEntriesNew.clear();
			arraylist_vaccineEntriesNew.addAll(result);
			// The adapter is attached only when rows exist; an empty result leaves the ListView
			// without an adapter on first load.
			if (arraylist_vaccineEntriesNew.size() > 0) {
				vaccineAdapter = new VaccineAdapter();
				list.setAdapter(vaccineAdapter);
			}

		}

	}
	private class VaccineAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The row count follows the schedule, not the database rows.
			return vaccinesTables.size();
		}

		@Override
		public VaccineTable.VaccinesItem getItem(int position) {
			return vaccinesTables.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.baby_vaccine_item, null);
			}

			VaccineTable.VaccinesItem item = getItem(position);

			((TextView)convertView.findViewById(R.id.bvi_milestone)).setText(item.getTime());
			// cal starts at the date of birth parsed by Date.parse and becomes the due date; for
			// "Birth", or a label matching no branch, it stays at the DOB.
			long date = Date.parse(babyDetails.getDOB());
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date);
			if (item.getTime().contains("Birth")){
				((TextView)convertView.findViewById(R.id.bvi_date)).setText(babyDetails.getDOB());
			}else if (item.getTime().contains("Weeks")) {
				// A label such as "6 Weeks" becomes 6 × 7 = 42 days after birth; the shown date is
				// day/month/year with month +1 because Calendar months start at 0.
				cal.add(Calendar.DATE, Integer.parseInt(item.getTime().replace(" Weeks", "")) * 7);
				((TextView)convertView.findViewById(R.id.bvi_date)).setText(cal.get(Calendar.DAY_OF_MONTH) + "/" +(cal.get(Calendar.MONTH)+1)+ "/" + cal.get(Calendar.YEAR));
			}else if (item.getTime().contains("Months")){
				String duration = item.getTime();
				// For a range the upper bound is used: "6-9 Months" splits to "9 Months", giving 9
				// × 30 = 270 days.
				if (duration.contains("-")){
					duration = duration.split("-")[1];
				}
				// Months count as 30 days and years as 365, so due dates are approximate.
				cal.add(Calendar.DATE, Integer.parseInt(duration.replace(" Months", "")) * 30);
				((TextView)convertView.findViewById(R.id.bvi_date)).setText(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH)+1)+ "/" + cal.get(Calendar.YEAR));
			}else if (item.getTime().contains("Yrs")){
				String duration = item.getTime();
				if (duration.contains("-")){
					duration = duration.split("-")[1];
				}
				cal.add(Calendar.DATE, Integer.parseInt(duration.replace(" Yrs", "")) * 365);
				((TextView)convertView.findViewById(R.id.bvi_date)).setText(cal.get(Calendar.DAY_OF_MONTH) + "/" +(cal.get(Calendar.MONTH)+1)+ "/" + cal.get(Calendar.YEAR));
			}

			// given: green, overdue: red, due within a week: amber, later: grey
			String[] vaccineItems = item.getVaccine().split(",");
			// Cleared because a recycled convertView still holds the previous row's text.
			TextView txt = (TextView)convertView.findViewById(R.id.bvi_vaccine);
			txt.setText("");
			for (int i=0;i<vaccineItems.length;i++){
				boolean isVac=false;
				for (int j = 0; j <arraylist_vaccineEntriesNew.size() ; j++) {
					// A name counts as given only if a row with the same name has a non-empty
					// date.
					if (arraylist_vaccineEntriesNew.get(j).getVaccDate()!=null && !arraylist_vaccineEntriesNew.get(j).getVaccDate().isEmpty()) {
						if (arraylist_vaccineEntriesNew.get(j).getVaccName().equals(vaccineItems[i])) {
							txt.append(Html.fromHtml("<font color=#259D30>" + vaccineItems[i] + "</font>"));
							isVac = true;
							break;
						}
					}
				}

				if (!isVac) {
					// No given date and a due date before now gives red.
					if (cal.getTime().before(Calendar.getInstance().getTime())) {
						txt.append(Html.fromHtml("<font color=#ff0000>" + vaccineItems[i] + "</font>"));
						isVac = true;
					} else {
						final Calendar cal2 = Calendar.getInstance();
						// cal2 is now plus 7 days; a due date before it gives amber, otherwise
						// grey.
						cal2.add(Calendar.DATE, 7);
						if (cal.getTime().before(cal2.getTime())) {
							txt.append(Html.fromHtml("<font color=#D49B0F>" + vaccineItems[i] + "</font>"));
							isVac = true;
						} else {
							txt.append(Html.fromHtml("<font color=#6b6b6b>" + vaccineItems[i] + "</font>"));
							isVac = true;
						}
					}
				}
				// Every branch above sets isVac, so a comma follows each name except the last.
				if (isVac)
					if (i<vaccineItems.length-1)
						txt.append(",");
			}
			return convertView;
		}
	}
}
