/*
 * Shows one baby's vaccines for one schedule period and lets the user record, for each vaccine,
 * the date it was given, its brand and any reaction, then writes these back to the database.
 * onCreate picks the baby and the period from the intent and starts AsynTaskVaccine, which fills
 * arrayList_VaccineEntriesNews from a database cursor off the UI thread and attaches
 * VaccineBaseAdapterNew once loading ends. Each row's checkbox, spinner and reaction dialog change
 * the entries of that list in place and set isEdited. Pressing save then passes every entry to
 * updateVtable, keyed by baby id, period and vaccine name, and closes the screen.
 */
package com.kn.medisens;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.kn.medisens.db.BabyEntries;
import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.db.VaccineEntries;
import com.kn.medisens.db.VaccineEntriesNew;

import java.util.ArrayList;
import java.util.Calendar;

public class VaccineDetails extends ActionBarActivity implements View.OnClickListener {
    /**
     * Intent extra keys: EXTRA_ID holds the baby's index for MedisensDB.getBabyEntryAt, and
     * EXTRA_STRING holds a comma-separated vaccine list.
     */
    private static final String EXTRA_ID = "ext_id", EXTRA_STRING = "ext_string";
    ListView list;
    private String[] vaccineTodisplay;
    private BabyEntries babyDetails;
    private ArrayList<VaccineEntries> vaccines;
    ArrayList<VaccineEntriesNew> arrayList_VaccineEntriesNews;
    MedisensDB medisensDB;

    /**
     * Index 0 is a placeholder prompt, so spinner position i maps directly to vaccineBrands[i] in
     * both directions.
     */
    private String[] vaccineBrands = {"Select Brand", "Tripedia", "Infanrix", "Daptacel", "Engerix B", "Recombivax HB",
            "PedvaxHIB", "HibTITER", "ActHIB", "IPOL", "MMR II", "Varivax", "Pediarix", "TriHIBit", "Tetramune", "Pentacel",
            "Kinrix", "Comvax", "ProQuad", "RotaTeq", "Rotarix", "Pneumovax", "Prevnar", "Havrix", "Vaqta", "Fluzone", "Fluvirin", "Fluarix", "FluMist"};
    private ArrayAdapter<String> BrandAdapter;
    private String string_time;
    /**
     * Set by any row edit, and checked by onClick to decide whether anything is written before the
     * screen closes.
     */
    private Boolean isEdited = false;
    private AsynTaskVaccine asynTaskVaccine;
    VaccineBaseAdapterNew vaccineBaseAdapterNew;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    VaccineEntriesNew vaccineEntriesNew;
    /**
     * Holds the reaction text most recently confirmed in the reaction dialog.
     */
    String desc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_details);
        // A missing EXTRA_ID defaults to 0, which selects the first baby entry.
        babyDetails = MedisensDB.getBabyEntryAt(getIntent().getIntExtra(EXTRA_ID, 0));
        vaccines = MedisensDB.getVaccinesInfo(this, babyDetails.getId());
        medisensDB = new MedisensDB();
        // Splitting "BCG, OPV 0" gives "BCG" and " OPV 0", because the space after each comma is
        // kept.
        vaccineTodisplay = getIntent().getStringExtra(EXTRA_STRING).split(",");
        string_time = getIntent().getStringExtra("timePeriod");
        sharedPreferences = getSharedPreferences("PREF_WELLCHILD", MODE_PRIVATE);
        ((TextView) findViewById(R.id.bName)).setText(babyDetails.getBabyName());
        ((TextView) findViewById(R.id.bDOB)).setText(Html.fromHtml("<font color=#4fc3d4>" + getString(R.string.bdob) + "</font>" +
                "<font color=#6b6b6b> " + babyDetails.getDOB() + "</font>"));
        ((TextView) findViewById(R.id.bAddress)).setText(Html.fromHtml("<font color=#4fc3d4>" + getString(R.string.address) + ": </font>" +
                "<font color=#6b6b6b> " + babyDetails.getAddress() + "</font>"));
        list = (ListView) findViewById(R.id.vaccine_list);
        BrandAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vaccineBrands);
        BrandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        findViewById(R.id.bsave).setOnClickListener(this);

        arrayList_VaccineEntriesNews = new ArrayList<VaccineEntriesNew>();
        try {
            asynTaskVaccine = new AsynTaskVaccine();
            // The thread pool executor lets this load run in parallel with other AsyncTasks rather
            // than queue behind them.
            asynTaskVaccine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "taylor");
        } catch (Exception e) {
        }
    }

    // Save button: writes every entry back to the database if anything was changed
    @Override
    public void onClick(View v) {
        // When nothing was touched, no database write happens and the screen just closes.
        if (isEdited) {
            for (int i = 0; i < arrayList_VaccineEntriesNews.size(); i++) {
                String s_brand = arrayList_VaccineEntriesNews.get(i).getVaccBrand();
                String s_vName = arrayList_VaccineEntriesNews.get(i).getVaccName();
                String s_gDate = arrayList_VaccineEntriesNews.get(i).getVaccDate();
                String s_recation = arrayList_VaccineEntriesNews.get(i).getVaccReaction();
                updateVtable(s_brand, s_recation, s_gDate, s_vName);
                editor = sharedPreferences.edit();
                editor.putString("PREF_VACCINEDATE", "UPDATE");
                editor.commit();
            }
        }
        finish();
    }

    /**
     * Writes only brand, given date and reaction; the row to change is found from the baby id, the
     * period in string_time and the vaccine name, so those three must match what fatchVaccineInfo
     * returned.
     */
    private void updateVtable(String sBrand, String sRecation, String sGivandate, String sMedName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("vaccine_brand", sBrand);
        contentValues.put("vaccine_givendate", sGivandate);
        contentValues.put("vaccine_reaction", sRecation);

        medisensDB.updateVnamewithRowWaise(getApplicationContext(), contentValues, babyDetails.getId(), string_time, sMedName);

        editor = sharedPreferences.edit();
        editor.putString("PREF_VACCINEDATE", "UPDATE");
        editor.commit();
    }

    /**
     * Saves a single row by its list position through the same path that onClick uses for every
     * row.
     */
    private void upDateDB(int position) {

        String s_brand = arrayList_VaccineEntriesNews.get(position).getVaccBrand();
        String s_vName = arrayList_VaccineEntriesNews.get(position).getVaccName();
        String s_gDate = arrayList_VaccineEntriesNews.get(position).getVaccDate();
        String s_recation = arrayList_VaccineEntriesNews.get(position).getVaccReaction();
        updateVtable(s_brand, s_recation, s_gDate, s_vName);
    }

    private class AsynTaskVaccine extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing first keeps a second run of the task from appending duplicate rows to the
            // shared list.
            if (arrayList_VaccineEntriesNews.size() > 0) {
                arrayList_VaccineEntriesNews.clear();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Reads only the rows for this baby and period; the list is filled on the background
            // thread and is not shown until onPostExecute runs on the UI thread.
            Cursor cursor = medisensDB.fatchVaccineInfo(getApplicationContext(), babyDetails.getId(), string_time);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        vaccineEntriesNew = new VaccineEntriesNew();
                        vaccineEntriesNew.setVaccName(cursor.getString(cursor.getColumnIndex("vaccine_name")));
                        String vDate = cursor.getString(cursor.getColumnIndex("vaccine_givendate"));
                        String vRec = cursor.getString(cursor.getColumnIndex("vaccine_reaction"));
                        String vBrand = cursor.getString(cursor.getColumnIndex("vaccine_brand"));
                        vaccineEntriesNew.setVaccBrand(vBrand);
                        vaccineEntriesNew.setVaccDate(vDate);
                        vaccineEntriesNew.setVaccReaction(vRec);
                        arrayList_VaccineEntriesNews.add(vaccineEntriesNew);
                    }
                }
                // The cursor is closed whether or not it held rows.
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // With no rows for this period no adapter is set, so the list shows nothing.
            if (arrayList_VaccineEntriesNews.size() > 0) {
                vaccineBaseAdapterNew = new VaccineBaseAdapterNew();
                list.setAdapter(vaccineBaseAdapterNew);

            }

        }
    }

    /**
     * Reads and writes arrayList_VaccineEntriesNews directly, so every edit in a row lands in the
     * entry that onClick later saves.
     */
    private class VaccineBaseAdapterNew extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList_VaccineEntriesNews.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList_VaccineEntriesNews.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered; otherwise the old view is
            // rebound below.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.vaccine_details_item, null);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_given);
            final TextView textView = (TextView) convertView.findViewById(R.id.vName);
            final TextView textView_time = (TextView) convertView.findViewById(R.id.vDue_date);
            final TextView textView_recation = (TextView) convertView.findViewById(R.id.vReactions);
            final TextView textView_vcomment = (TextView) convertView.findViewById(R.id.vcomment);
            textView.setText(arrayList_VaccineEntriesNews.get(position).getVaccName());

            final Spinner brandSpin = (Spinner) convertView.findViewById(R.id.vBrand);
            brandSpin.setAdapter(BrandAdapter);

            String givanDate = arrayList_VaccineEntriesNews.get(position).getVaccDate();
            String selectBrand = arrayList_VaccineEntriesNews.get(position).getVaccBrand();

            // Copied to a final local so the reaction click listener can look up the reaction
            // layout of this row.
            final View finalConvertView = convertView;
            // A recycled row still holds the listener of the entry it showed before.
            checkBox.setOnCheckedChangeListener(null);
            // A non-empty given date is what marks a vaccine as given; null and "" both count as
            // not given.
            if (givanDate != null && !givanDate.isEmpty()) {
                checkBox.setChecked(true);
                textView_time.setVisibility(View.INVISIBLE);
                textView_time.setText(arrayList_VaccineEntriesNews.get(position).getVaccDate());
                textView_time.setVisibility(View.VISIBLE);
                // Matching is by exact string, so with selectBrand "Infanrix" the loop stops on
                // nothing but sets selection 2; a stored brand absent from vaccineBrands leaves
                // the spinner as it was.
                if (selectBrand.length() > 0) {
                    for (int i = 0; i < vaccineBrands.length; i++) {
                        String s = vaccineBrands[i];
                        if (s.equals(selectBrand)) {
                            brandSpin.setSelection(i);
                        }
                    }
                }
            } else {
                checkBox.setChecked(false);
                textView_time.setVisibility(View.INVISIBLE);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking also counts as an edit, so a cleared date is written as "" on
                    // save.
                    isEdited = true;
                    if (isChecked) {
                        Calendar calendar = Calendar.getInstance();
                        new DatePickerDialog(VaccineDetails.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar thisDate = Calendar.getInstance();
                                Calendar calendar = Calendar.getInstance();
                                // thisDate keeps the current time of day and is created just
                                // before calendar, so choosing today is not after now and is
                                // accepted.
                                thisDate.set(year, monthOfYear, dayOfMonth);
                                // dates in the future are rejected
                                if (thisDate.getTime().after(calendar.getTime())) {
                                    Toast.makeText(VaccineDetails.this, "Please set proper date.", Toast.LENGTH_SHORT).show();
                                } else {
                                    // DatePicker months start at 0, hence the +1: monthOfYear 0
                                    // and dayOfMonth 9 give "1/9/" followed by the year, and the
                                    // same text is stored in the entry.
                                    textView_time.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                                    arrayList_VaccineEntriesNews.get(position).setVaccDate((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                                    textView_time.setVisibility(View.VISIBLE);
                                }
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    } else {
                        arrayList_VaccineEntriesNews.get(position).setVaccDate("");
                        // The box is already unchecked here, so this call triggers no further
                        // change callback.
                        checkBox.setChecked(false);
                        textView_time.setText("");
                        textView_time.setVisibility(View.INVISIBLE);
                    }
                }
            });

            textView_recation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the reactions label toggles the reaction area of this row and swaps
                    // the trailing icon between plus and open.
                    View vReactionLay = finalConvertView.findViewById(R.id.reaction_lay);
                    if (vReactionLay.getVisibility() == View.VISIBLE) {
                        vReactionLay.setVisibility(View.GONE);
                        textView_recation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus_rollout, 0);
                    } else {
                        String selectRecation = arrayList_VaccineEntriesNews.get(position).getVaccReaction();
                        // A null reaction leaves whatever text the row's comment view already had.
                        if (selectRecation != null) {
                            textView_vcomment.setText(selectRecation);
                        }
                        vReactionLay.setVisibility(View.VISIBLE);
                        textView_recation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open_rollout, 0);
                    }
                }
            });

            textView_vcomment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens with the current reaction text; add copies the edited text
                    // into the row, the entry and desc, while cancel discards it.
                    final Dialog d = new Dialog(VaccineDetails.this);
                    d.setContentView(R.layout.fragment_add_desc);
                    d.setTitle(R.string.add_reactions);
                    ((EditText) d.findViewById(R.id.description)).setText(textView_vcomment.getText().toString());
                    d.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            desc = ((EditText) d.findViewById(R.id.description)).getText().toString();
                            textView_vcomment.setText(desc);
                            arrayList_VaccineEntriesNews.get(position).setVaccReaction(desc);
                            isEdited = true;
                            d.dismiss();
                        }
                    });
                    d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });
                    d.show();
                }
            });
            brandSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int postion, long id) {
                    // postion is the spinner index and position is the list row; choosing index 0
                    // stores the placeholder text as the brand.
                    arrayList_VaccineEntriesNews.get(position).setVaccBrand(vaccineBrands[postion]);
                    isEdited = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            return convertView;
        }

    }

}
