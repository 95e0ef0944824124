/*
 * Shows one baby's profile inside the hosting BabyDetails activity and lets the user change its
 * picture, append to its description and add growth records. The profile object is taken from the
 * activity when the view is created and is shared, so each successful database write also updates
 * that object, and the list adapter, which reads the growth string on every call, reflects the
 * change after notifyDataSetChanged. Picture changes go out through startActivityForResult and
 * come back in onActivityResult, where a bitmap is PNG-encoded to Base64 and stored. After a
 * description or growth save, a preference flag is set to UPDATE and PushdateServices is started.
 */
package com.kn.medisens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kn.medisens.db.BabyEntries;
import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.services.PushdateServices;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for the picture, the description edit icon and the add-growth button,
 * and onClick tells them apart by view id.
 */
public class BabyProfile extends Fragment implements OnClickListener {

    /**
     * Holds the same object the activity holds, a reference rather than a copy, so setters called
     * here change the activity's profile too.
     */
    BabyEntries babyDetails;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * camera shot, a gallery pick and a crop result apart, so the three values must stay distinct.
     */
    public static final int CAMARA_CODE = 1;
    private static final int SELECT_PHOTO = 123;
    private static final int CROP_PHOTO = 456;

    private ImageView babyPic;
    ListView mGrowthList;
    BabyGrowthAdapter mAdapter;
    TextView mbdesc;

    /**
     * Reassigned from sharedPreferences on each save and used only to write the PREF_ADDBABY flag.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_baby_profile, container, false);
        sharedPreferences = getActivity().getSharedPreferences("PREF_WELLCHILD", Activity.MODE_PRIVATE);
        // The cast assumes the fragment is hosted by BabyDetails; any other host makes this line
        // throw ClassCastException.
        babyDetails = ((BabyDetails) getActivity()).babyDetails;
        ((TextView) view.findViewById(R.id.bName)).setText(babyDetails.getBabyName());
        ((TextView) view.findViewById(R.id.bDOB)).setText(Html.fromHtml("<font color=#4fc3d4>" + getString(R.string.bdob) + "</font>" +
                "<font color=#6b6b6b> " + babyDetails.getDOB() + "</font>"));
        ((TextView) view.findViewById(R.id.bAddress)).setText(Html.fromHtml("<font color=#4fc3d4>" + getString(R.string.address) + ": </font>" +
                "<font color=#6b6b6b> " + babyDetails.getAddress() + "</font>"));
        mbdesc = (TextView) view.findViewById(R.id.bdisc);
        mbdesc.setText(babyDetails.getDisc());

        view.findViewById(R.id.desc_edit_icon).setOnClickListener(this);
        view.findViewById(R.id.add_growth_item).setOnClickListener(this);

        mGrowthList = (ListView) view.findViewById(R.id.growth_chart_list);
        // Once a header exists ListView wraps the adapter, so positions reaching BabyGrowthAdapter
        // count from the first growth record, not from the header.
        View header = inflater.inflate(R.layout.growth_chart_header, null);
        mGrowthList.addHeaderView(header);
        mGrowthList.setEmptyView(inflater.inflate(R.layout.empty_view, null));

        mAdapter = new BabyGrowthAdapter();
        mGrowthList.setAdapter(mAdapter);
        setImage(view);

        return view;
    }

    /**
     * Decodes the stored Base64 string back to a bitmap. Text that is not valid Base64 throws
     * IllegalArgumentException, and bytes that are not an image give a null bitmap; both cases
     * fall back to the userimage drawable.
     */
    private void setImage(View view) {

        babyPic = (ImageView) view.findViewById(R.id.baby_img);
        babyPic.setOnClickListener(this);

        try {
            byte[] encodeByte = Base64.decode(babyDetails.getBabyImage(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            if (bitmap != null) {
                babyPic.setImageBitmap(bitmap);
            } else {
                babyPic.setImageResource(R.drawable.userimage);
            }
        } catch (IllegalArgumentException e) {
            babyPic.setImageResource(R.drawable.userimage);
        }
    }

    /**
     * Opens a gallery picker through a chooser. The chosen image comes back under SELECT_PHOTO and
     * is passed on to performCrop, so a gallery image is stored only after cropping.
     */
    public void getImage() {

        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), SELECT_PHOTO);
        } catch (ActivityNotFoundException e) {
            // display an error message
            String errorMessage = "Action unsupported.";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Launches the camera without an output file, so the camera returns only a small bitmap in the
     * result's data extra, which onActivityResult stores directly without cropping.
     */
    public void getImageByCamara() {

        try {
            Intent intent_camara = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(intent_camara, CAMARA_CODE);

        } catch (ActivityNotFoundException e) {
            // display an error message
            String errorMessage = "Action unsupported";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();

        }

    }

    /**
     * Both bitmap branches do the same work: they compress to lossless PNG, Base64-encode the
     * bytes and write them with MedisensDB.updateBabyPic. The ImageView changes only when that
     * call returns a positive count, so the screen and the database stay in step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CAMARA_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    try {

                        // The camera result carries the bitmap itself under the data extra, not a
                        // URI.
                        Bitmap selectedBitmap = data.getExtras().getParcelable("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        String mBabyImageString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        // A result of zero or less counts as failure. The stored string is the
                        // whole encoded image, not a path to it.
                        int result = MedisensDB.updateBabyPic(getActivity(), babyDetails.getId(), mBabyImageString);
                        if (result > 0) {
                            babyPic.setImageBitmap(selectedBitmap);
                        } else {
                            Toast.makeText(getActivity(), "Image update failed.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                    }
                }
                break;

            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {

                    // The picked image is not stored yet; its URI goes to the crop step, whose
                    // result returns under CROP_PHOTO.
                    Uri imageCaptureUri = data.getData();
                    performCrop(imageCaptureUri);

                }
                break;

            case CROP_PHOTO:

                if (resultCode == Activity.RESULT_OK) {

                    try {

                        // Because performCrop asks for return-data, the cropped 200 by 200 bitmap
                        // arrives inline under data, just like the camera thumbnail, so the rest
                        // matches the camera branch.
                        Bitmap selectedBitmap = data.getExtras().getParcelable("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        String mBabyImageString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        int result = MedisensDB.updateBabyPic(getActivity(), babyDetails.getId(), mBabyImageString);
                        if (result > 0) {
                            babyPic.setImageBitmap(selectedBitmap);
                        } else {
                            Toast.makeText(getActivity(), "Image update failed.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                    }
                }

                break;

            default:
                break;

        }

    }

    /**
     * Asks a crop activity for a square crop. aspectX and aspectY of 1 fix the 1:1 ratio, outputX
     * and outputY scale it to 200 by 200 pixels, and return-data puts the bitmap in the result
     * instead of a file. When no activity handles the crop action, a toast is shown and the picked
     * image is not saved.
     */
    void performCrop(Uri imageCaptureUri) {

        try {

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(imageCaptureUri, "image/*");
            cropIntent.putExtra("crop", "true");

            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);

            cropIntent.putExtra("outputX", 200);
            cropIntent.putExtra("outputY", 200);
            cropIntent.putExtra("return-data", true);

            startActivityForResult(cropIntent, CROP_PHOTO);

        } catch (ActivityNotFoundException e) {
            String errorMessage = "Cropped operation msg unsupported.";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onClick(View v) {

        // The three ids were registered in onCreateView and setImage; a click on any other view
        // does nothing.
        if (v.getId() == R.id.baby_img) {
            getImageOptions();
        } else if (v.getId() == R.id.desc_edit_icon) {
            final Dialog d = new Dialog(getActivity());
            d.setContentView(R.layout.fragment_add_desc);
            d.setTitle(R.string.add_details);

            d.findViewById(R.id.add).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String desc;
                    // New text is appended on its own line after what is stored, so existing text
                    // "a" plus entry "b" is saved as "a", a newline, then "b". With no earlier
                    // text only the entry is saved.
                    if (babyDetails.getDisc() != null && !babyDetails.getDisc().isEmpty()) {
                        desc = babyDetails.getDisc() + "\n" + ((EditText) d.findViewById(R.id.description)).getText().toString();
                    } else {
                        desc = ((EditText) d.findViewById(R.id.description)).getText().toString();
                    }
                    // The whole combined text is written, not just the new line, and the local
                    // object and the TextView change only after the database reports success.
                    int id = MedisensDB.addDescription(getActivity(), babyDetails.getId(), desc);
                    if (id > 0) {
                        d.dismiss();
                        babyDetails.setdescription(desc);
                        mbdesc.setText(desc);
                        // Scrolling is enabled so that text which grows past the TextView's height
                        // can still be read.
                        mbdesc.setMovementMethod(new ScrollingMovementMethod());
                        // commit writes synchronously, so the flag is stored before the service
                        // starts; the growth handler below follows the same pattern.
                        editor = sharedPreferences.edit();
                        editor.putString("PREF_ADDBABY", "UPDATE");
                        editor.commit();
                        Intent intent_services = new Intent(getActivity(), PushdateServices.class);
                        getActivity().startService(intent_services);
                    } else {
                        Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                    }

                }
            });

            d.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            d.show();
        } else if (v.getId() == R.id.add_growth_item) {
            final Dialog d = new Dialog(getActivity());
            d.setContentView(R.layout.fragment_add_info);
            d.setTitle(R.string.add_details);

            // The dialog opens with today's date. Date.getMonth is zero-based, hence the + 1, and
            // no zero padding is added, so day 9 of March shows as 9/3 followed by the year.
            Date thisDate = Calendar.getInstance().getTime();
            // Date.getYear() counts from 1900
            ((TextView) d.findViewById(R.id.g_date)).setText(thisDate.getDate()
                    + "/" + (thisDate.getMonth() + 1) + "/" + (thisDate.getYear() + 1900));

            d.findViewById(R.id.g_date).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker starts on today, not on the date currently shown in the field.
                    final Calendar calendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(
                            getActivity(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                    // thisDate keeps the current time of day from getInstance and
                                    // only its date fields change. Choosing today therefore gives
                                    // a moment no later than the fresh calendar read next, so it
                                    // passes, while any future day is rejected and the field keeps
                                    // its old value.
                                    Calendar thisDate = Calendar.getInstance();
                                    thisDate.set(year, monthOfYear, dayOfMonth);
                                    final Calendar calendar = Calendar.getInstance();
                                    if (thisDate.getTime().after(calendar.getTime())) {
                                        Toast.makeText(getActivity(), "Please set proper date.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ((TextView) d.findViewById(R.id.g_date)).setText(dayOfMonth
                                                + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            });
            d.findViewById(R.id.add).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A record is refused only when all three measurements are empty. Any one
                    // filled is enough, and the others are saved as empty fields.
                    if (((EditText) d.findViewById(R.id.g_height)).getText().toString().isEmpty()
                            && ((EditText) d.findViewById(R.id.g_weight)).getText().toString().isEmpty()
                            && ((EditText) d.findViewById(R.id.g_headgarth)).getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), "Enter Valid details.", Toast.LENGTH_SHORT).show();
                    } else {
                        String g_str;
                        // A record is the date, height, weight and head size joined by colons, so
                        // a height of 60 alone gives the date followed by :60:: with two empty
                        // trailing fields.
                        g_str = ((TextView) d.findViewById(R.id.g_date)).getText().toString() + ":"
                                + ((EditText) d.findViewById(R.id.g_height)).getText().toString() + ":"
                                + ((EditText) d.findViewById(R.id.g_weight)).getText().toString() + ":"
                                + ((EditText) d.findViewById(R.id.g_headgarth)).getText().toString();
                        // Records are joined with commas and the new one goes last, so the list
                        // shows them in the order they were entered, oldest first.
                        if (babyDetails.getGrowthdata() != null && !babyDetails.getGrowthdata().isEmpty()) {
                            g_str = babyDetails.getGrowthdata() + "," + g_str;
                        }
                        // As with the description, the full growth string is rewritten in one
                        // call.
                        int id = MedisensDB.addGrowthInfo(getActivity(), babyDetails.getId(), g_str);
                        if (id > 0) {
                            d.dismiss();
                            babyDetails.setGrowthData(g_str);
                            // The adapter reads the growth string from babyDetails on every call,
                            // so updating the shared object before notifyDataSetChanged is what
                            // makes the new row appear.
                            mAdapter.notifyDataSetChanged();
                            editor = sharedPreferences.edit();
                            editor.putString("PREF_ADDBABY", "UPDATE");
                            editor.commit();
                            Intent intent_services = new Intent(getActivity(), PushdateServices.class);
                            getActivity().startService(intent_services);
                        } else {
                            Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            d.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            d.show();
        }

    }

    /**
     * Lets the user choose the camera or the gallery. Each row starts its request and then cancels
     * the dialog, and a tap outside closes it without any action.
     */
    private void getImageOptions() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.getimageoption);
        dialog.setTitle("Choose Your Option!!!");
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout linearLayout_camara = (LinearLayout) dialog.findViewById(R.id.linly_camara);
        LinearLayout linearLayout_gallery = (LinearLayout) dialog.findViewById(R.id.linly_gallery);

        linearLayout_camara.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                BabyProfile.this.getImageByCamara();
                dialog.cancel();

            }
        });

        linearLayout_gallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                BabyProfile.this.getImage();
                dialog.cancel();

            }
        });

        dialog.show();
    }

    /**
     * Keeps no list of its own. Each method splits the growth string of babyDetails again, so the
     * row count and the row contents always match the current string.
     */
    private class BabyGrowthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null or empty data gives zero rows. Otherwise the count is the number of
            // comma-separated records, so two records give 2.
            return babyDetails.getGrowthdata() != null && !babyDetails.getGrowthdata().isEmpty() ? babyDetails.getGrowthdata().split(",").length : 0;
        }

        @Override
        public String getItem(int position) {
            return babyDetails.getGrowthdata().split(",")[position];
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so every item reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every field is overwritten below, so no old values
            // remain. With the -1 limit used below, a record ending :60:: splits into four parts
            // with the last two empty; the default split would drop them, and item[2] would be out
            // of range.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.growth_chart_item, null);
            }
            // keep trailing empty fields so every entry has four parts
            String[] item = getItem(position).split(":", -1);
            ((TextView) convertView.findViewById(R.id.gci_date)).setText(item[0]);
            ((TextView) convertView.findViewById(R.id.gci_heigt)).setText(item[1]);
            ((TextView) convertView.findViewById(R.id.gci_weight)).setText(item[2]);
            ((TextView) convertView.findViewById(R.id.gci_growth)).setText(item[3]);
            return convertView;
        }
    }

}
