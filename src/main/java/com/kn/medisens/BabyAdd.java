/*
 * Collects a baby's name, number, address, birth date, gender and an optional photo, then
 * validates them and saves them with MedisensDB.addBaby. Tapping the picture opens a dialog
 * offering the camera or the gallery. A gallery pick is first sent to a crop activity. A camera or
 * crop result is turned into a PNG, Base64-encoded and kept in mBabyImageString until the save. A
 * successful save sets the activity result, writes a flag to the "PREF_WELLCHILD" preferences and
 * closes the screen.
 */
package com.kn.medisens;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.kn.medisens.db.MedisensDB;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BabyAdd extends ActionBarActivity implements View.OnClickListener {
    EditText bName, bNumber, bAddress;
    Spinner bGender;
    TextView bDOB;
    /**
     * The first entry is the prompt shown before a choice; addBaby refuses it as the gender.
     */
    private String[] genOptions = {"Gender", "Male", "Female"};
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ImageView babyPic;
    Button login_btn;
    /**
     * SELECT_PHOTO, CROP_PHOTO and CAMARA_CODE are the request codes that onActivityResult
     * switches on to tell the gallery, crop and camera results apart.
     */
    private static final int SELECT_PHOTO = 123;
    private static final int CROP_PHOTO = 456;
    public static final int CAMARA_CODE = 1;
    /**
     * Holds the Base64 PNG of the current picture, or stays empty when no picture has been taken
     * or cropped; it is passed to addBaby either way.
     */
    private String mBabyImageString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_add);

        bName = (EditText) findViewById(R.id.bName);
        bNumber = (EditText) findViewById(R.id.bNumber);
        bAddress = (EditText) findViewById(R.id.bAddress);
        bGender = (Spinner) findViewById(R.id.bGender);
        bDOB = (TextView) findViewById(R.id.bDOB);
        babyPic = (ImageView) findViewById(R.id.baby_img);
        login_btn = (Button) findViewById(R.id.login_btn);

        bDOB.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        babyPic.setOnClickListener(this);


        // The preferences are opened here so that addBaby can write the PREF_ADDBABY flag after a
        // successful save.
        sharedPreferences = getSharedPreferences("PREF_WELLCHILD", MODE_PRIVATE);
        ArrayAdapter<String> suggsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genOptions);
        suggsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bGender.setAdapter(suggsAdapter);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_baby_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bDOB:
                // The current date becomes the date the picker shows when it first opens.
                final Calendar c = Calendar.getInstance();


                DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar thisDate = Calendar.getInstance();
                        Calendar calendar = Calendar.getInstance();
                        thisDate.set(year, monthOfYear, dayOfMonth);
                        Log.d("WC", " this time: " + thisDate.getTime() + " currnt time: " + calendar.getTime());
                        // thisDate keeps the time of day of the moment it was created, which is
                        // just before calendar's. Picking today therefore does not count as after
                        // now, and only dates from tomorrow onward are refused.
                        if (thisDate.getTime().after(calendar.getTime())) {
                            Toast.makeText(BabyAdd.this, "Please set proper date.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Display Selected date in textbox, month first: the order in which
                            // Date.parse reads it wherever the birth date is used.
                            bDOB.setText((monthOfYear + 1) + "/"
                                    + dayOfMonth + "/" + year);
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));

                dpd.show();
                break;
            case R.id.login_btn:
                addBaby();
                break;
            case R.id.baby_img:
                getImageOptions();
                break;

        }

    }

    public void getImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            Intent chooser = Intent.createChooser(intent, "Complete action using");
            startActivityForResult(chooser, SELECT_PHOTO);
        } catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "Action unsupported.";
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public void getImageByCamara() {
        try {
            // Without an output Uri, the camera returns only a small thumbnail bitmap in the
            // "data" extra, which is what the CAMARA_CODE branch reads.
            Intent intent_camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent_camara, CAMARA_CODE);
        } catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "Action unsupported.";
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMARA_CODE:
                if (resultCode == RESULT_OK) {
                    Bitmap selectedBitmap = data.getExtras().getParcelable("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 is ignored.
                    selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the encoded text, and that text is
                    // stored as is.
                    mBabyImageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    babyPic.setImageBitmap(selectedBitmap);
                }
                break;
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    Uri imageCaptureUri = data.getData();
                    // A gallery image is not stored directly; it goes through performCrop, and the
                    // cropped bitmap arrives later under CROP_PHOTO.
                    performCrop(imageCaptureUri);
                }
                break;
            case CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    Bitmap selectedBitmap = data.getExtras().getParcelable("data");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    mBabyImageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    babyPic.setImageBitmap(selectedBitmap);

                }
                break;
        }
    }

    void performCrop(Uri imageCaptureUri) {
        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(imageCaptureUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 200);
            // With a 1:1 aspect ratio and return-data, the crop activity sends back a square 200
            // by 200 bitmap inline in the "data" extra, rather than writing it to a file.
            cropIntent.putExtra("outputY", 200);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, CROP_PHOTO);
        }
        catch (ActivityNotFoundException anfe) {
            //display an error message

            String errorMessage = "Cropped operation msg unsupported.";
            // When no app handles the crop action, the picked image is dropped and
            // mBabyImageString keeps whatever value it had before.
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first one that fails, focusing that
     * field and showing its message; only when every check passes does it save.
     */
    private void addBaby() {

        if (bName.getText().toString().isEmpty()) {
            bName.requestFocus();
            Toast.makeText(this, R.string.register_uname_error, Toast.LENGTH_LONG).show();
        } else if (bNumber.getText().toString().isEmpty() || bNumber.getText().toString().length() < 10) {
            bNumber.requestFocus();
            Toast.makeText(this, R.string.register_uno_error, Toast.LENGTH_LONG).show();
        } else if (bAddress.getText().toString().isEmpty()) {
            bAddress.requestFocus();
            Toast.makeText(this, R.string.register_uaddress_error, Toast.LENGTH_LONG).show();
        } else if (bDOB.getText().toString().isEmpty()) {
            bDOB.requestFocus();
            Toast.makeText(this, R.string.register_uemail_error, Toast.LENGTH_LONG).show();
        } else if (bGender.getSelectedItemPosition() == 0) {
            bGender.requestFocus();
            Toast.makeText(this, R.string.register_upin_error, Toast.LENGTH_LONG).show();
        } else {
            // Expand a two-digit year to four digits
            if (bDOB.getText().toString().contains("/")) {
                String[] strings = bDOB.getText().toString().split("/");
                if (strings.length >= 3 && strings[2].length() < 4) {
                    bDOB.setText(bDOB.getText().toString().replace(strings[2], "20" + strings[2]));
                }
            } else if (bDOB.getText().toString().contains("-")) {
                String[] strings = bDOB.getText().toString().split("-");
                if (strings.length >= 3 && strings[2].length() < 4) {
                    bDOB.setText(bDOB.getText().toString().replace(strings[2], "20" + strings[2]));
                }
            }


            // The gender is saved as the spinner's text, "Male" or "Female".
            long res = MedisensDB.addBaby(this, bName.getText().toString(), bNumber.getText().toString(), bAddress.getText().toString(),
                    bDOB.getText().toString(), bGender.getSelectedItem().toString(), mBabyImageString);
            // A result of -1 from MedisensDB.addBaby is treated as a failed insert; the screen
            // then stays open with the entered data.
            if (res != -1) {
                // The caller receives RES_CODE_SUCCESS on success. The flag goes into the same
                // "PREF_WELLCHILD" file opened in onCreate.
                setResult(VaccinationsActivity.RES_CODE_SUCCESS);
                editor = sharedPreferences.edit();
                editor.putString("PREF_ADDBABY", "UPDATE");
                // commit writes the flag synchronously, before finish closes the activity.
                editor.commit();
                finish();
            } else {
                Toast.makeText(this, R.string.add_baby_error, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void getImageOptions() {
        // Builds a small chooser dialog whose two rows start the camera or the gallery. Tapping
        // outside the dialog dismisses it without starting either one.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.getimageoption);
        dialog.setTitle("Choose Your Option!!!");
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout linearLayout_camara = (LinearLayout) dialog.findViewById(R.id.linly_camara);
        LinearLayout linearLayout_gallery = (LinearLayout) dialog.findViewById(R.id.linly_gallery);

        linearLayout_camara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageByCamara();
                // The dialog is cancelled after the intent is launched, so it is gone when the
                // activity returns with a result.
                dialog.cancel();
            }
        });

        linearLayout_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImage();
                dialog.cancel();
            }
        });

        dialog.show();
    }

}
