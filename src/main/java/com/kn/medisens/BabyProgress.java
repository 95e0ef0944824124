/*
 * Shows one baby's progress log as a list of text notes and pictures, and adds new entries through
 * a popup dialog. Stored entries for the baby taken from the host activity are loaded into
 * progressData, which the inner adapter renders directly by position. A new entry is written to
 * MedisensDB first and only then appended to progressData, so the list matches stored rows without
 * a reload. Pictures come from the camera or from the gallery via a crop step. They return through
 * onActivityResult into selectedBitmap and the dialog's image view, and are saved as Base64 PNG
 * text.
 */
package com.kn.medisens;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.kn.medisens.db.BabyEntries;
import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.db.ProgressEntries;
import com.kn.medisens.services.PushdateServices;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * A simple {@link Fragment} subclass.
 * 
 */
public class BabyProgress extends Fragment implements OnClickListener {

	/**
	 * Read from the host activity on each view creation; its id keys every database read and
	 * insert here.
	 */
	private BabyEntries babyDetails;
	/**
	 * Type tags saved with each entry; TYPE_IMG rows hold Base64 image text as their value,
	 * TYPE_DESC rows hold the typed text.
	 */
	private static final String TYPE_IMG = "IMG";
	private static final String TYPE_DESC = "Desc";
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	/**
	 * Index 0 is a placeholder, so a selection counts as a real title only at position 1 or
	 * higher.
	 */
	private String[] suggesOptions = { "Options", "Chickenpox", "Constipation",
			"Conjunctivitis", "Cradle Cap", "Croup", "Cystic Fibrosis",
			"Deafness", "Diabetes", "Diarrhea", "Earache", "Eczema",
			"Epilepsy", "Food Poisoning", "Glue Ear", "Hayfever", "Head Lice",
			"Heat Rash", "Measles", "Fever" };

	private ListView list;
	private CustomArrayAdapter customAdapter;
	/**
	 * Backs the adapter row for row; entries are appended only after their insert returns an id
	 * other than -1.
	 */
	private ArrayList<ProgressEntries> progressData;
	Spinner optionSpin;
	ImageView imageView_addImage_dialog;
	/**
	 * Shared between the result callbacks that set it and the add dialog that saves and then
	 * clears it.
	 */
	Bitmap selectedBitmap;
	/**
	 * Request codes that route each returned activity result to its case in onActivityResult.
	 */
	public static final int CAMARA_CODE = 1;
	private static final int SELECT_PHOTO = 123;
	private static final int CROP_PHOTO = 456;

	private Bitmap image;

	public BabyProgress() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_baby_progress,
				container, false);
		// The host must be a BabyDetails activity, otherwise this cast throws ClassCastException.
		babyDetails = ((BabyDetails) getActivity()).babyDetails;

		progressData = MedisensDB
				.getProgressData(getActivity(), babyDetails.getId());

		sharedPreferences = getActivity().getSharedPreferences("PREF_WELLCHILD",
				Context.MODE_PRIVATE);

		list = (ListView) view.findViewById(R.id.growth_chart_list);
		customAdapter = new CustomArrayAdapter(inflater);
		list.setAdapter(customAdapter);
		// Scrolls to the last row, which is the most recently added entry.
		list.smoothScrollToPosition(customAdapter.getCount() - 1);

		optionSpin = (Spinner) view.findViewById(R.id.spin_suggs);
		ArrayAdapter<String> suggsAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				suggesOptions);
		suggsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		optionSpin.setAdapter(suggsAdapter);

		view.findViewById(R.id.add_desc).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Every click on the add button opens the combined image-and-text dialog.
		customDialogDocRequest();
	}

	/**
	 * Text-only variant of the add dialog: saves one TYPE_DESC entry titled from the spinner.
	 */
	private void showDisccriptionDialog() {
		final Dialog dialog = new Dialog(getActivity());
		final String title;
		// Position 0 is the placeholder, so the default string resource becomes the title; getView
		// hides a title equal to that string.
		if (optionSpin.getSelectedItemPosition() > 0)
			title = (String) optionSpin.getSelectedItem();
		else {
			title = getString(R.string.discription);
		}

		dialog.setContentView(R.layout.fragment_add_desc);
		dialog.setTitle(title);

		dialog.findViewById(R.id.add).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String desc = ((EditText) dialog
								.findViewById(R.id.description)).getText()
								.toString();
						if (desc.isEmpty()) {
							Toast.makeText(getActivity(), " Enter desciption.",
									Toast.LENGTH_SHORT).show();
						} else {
							Calendar calendar = Calendar.getInstance();
							// Builds an unpadded day/month/year string; one is added because
							// Calendar.MONTH counts months from zero.
							String strdate = calendar.get(Calendar.DATE) + "/"
									+ (calendar.get(Calendar.MONTH) + 1) + "/"
									+ calendar.get(Calendar.YEAR);

							long id = MedisensDB.addProgressDetails(
									getActivity(), babyDetails.getId(),
									TYPE_DESC, desc, title, strdate);
							// Only an id other than -1 counts as a stored row, so a failed insert
							// leaves the list and the flag untouched.
							if (id != -1) {
								progressData.add(new ProgressEntries((int) id,
										TYPE_DESC, desc, title, strdate));
								customAdapter.notifyDataSetChanged();
								// commit writes the flag synchronously, so it is stored before
								// PushdateServices is started.
								editor = sharedPreferences.edit();
								editor.putString("PREF_BABAYPROGRESS", "UPDATE");
								editor.commit();

								Intent intent_services = new Intent(getActivity(),
										PushdateServices.class);
								getActivity().startService(intent_services);
							}
							dialog.dismiss();
						}
					}
				});

		dialog.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * The picked image's Uri comes back as SELECT_PHOTO and is passed on to the crop step.
	 */
	public void getImage() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent, "Complete action using"),
					SELECT_PHOTO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "Action unsupported.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The camera result comes back under CAMARA_CODE with the picture in the "data" extra.
	 */
	public void getImageByCamara() {
		try {
			Intent intent_camara = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent_camara, CAMARA_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "Action unsupported..",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMARA_CODE:
			if (resultCode == Activity.RESULT_OK) {

				// Camera results skip cropping and go straight into selectedBitmap and the dialog
				// preview.
				selectedBitmap = data.getExtras().getParcelable("data");

				imageView_addImage_dialog.setImageBitmap(selectedBitmap);

			}
			break;

		case SELECT_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				Uri imageCaptureUri = data.getData();
				// Gallery picks are not used directly; the cropped bitmap arrives later under
				// CROP_PHOTO.
				performCrop(imageCaptureUri);
			}
			break;
		case CROP_PHOTO:
			// get the returned data
			if (resultCode == Activity.RESULT_OK) {

				selectedBitmap = data.getExtras().getParcelable("data");

				if (imageView_addImage_dialog != null) {
					imageView_addImage_dialog.setImageBitmap(selectedBitmap);
				}

			}
			break;

		}

	}

	/**
	 * Requests a square 350 by 350 crop returned inline ("return-data"), so onActivityResult reads
	 * it from the "data" extra.
	 */
	void performCrop(Uri imageCaptureUri) {

		try {
			// call the standard crop action intent (the user device may not
			// support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(imageCaptureUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 350);
			cropIntent.putExtra("outputY", 350);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, CROP_PHOTO);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			// display an error message
			Toast.makeText(getActivity(),
					"Cropped operation msg unsupported.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Renders progressData rows with two layouts, a text row and an image row, chosen by
	 * getItemViewType.
	 */
	private class CustomArrayAdapter extends BaseAdapter {

		private final LayoutInflater layoutInflater;

		public CustomArrayAdapter(LayoutInflater layoutInflater) {
			this.layoutInflater = layoutInflater;
		}

		@Override
		public int getCount() {
			// The adapter reads progressData live, so appending to it and calling
			// notifyDataSetChanged is enough to show a new entry.
			return progressData.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; getView reads entries from progressData by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, which is why both view types
			// can use different layouts safely.
			View view = null;
			switch (getItemViewType(position)) {
			case 0:
				view = layoutInflater.inflate(R.layout.progress_text_item, null);
				// Counts title characters so short descriptions can be widened to fit the title
				// and date beside them.
				int chars = 0;
				if (progressData.get(position).getpData()
						.equalsIgnoreCase(getString(R.string.discription))) {
					view.findViewById(R.id.title).setVisibility(View.GONE);
				} else {
					((TextView) view.findViewById(R.id.title))
							.setText(progressData.get(position).getpData());
					chars += progressData.get(position).getpData().length();
				}
				
				// widen short descriptions so title and date fit
				if (chars + progressData.get(position).getpDate().length() > progressData.get(position).getpVal().length()){
					// Example: a 5-character title and a 9-character date total 14, more than a
					// 4-character description, giving 14/2 = 7 ems. With the title hidden and the
					// same date, 9/2 = 4 is raised to the minimum of 6.
					chars += (progressData.get(position).getpDate().length());
					chars/= 2;
					((TextView) view.findViewById(R.id.desc)).setMinEms(chars < 6 ? 6 : chars);
				}
				
				
				((TextView) view.findViewById(R.id.desc)).setText(progressData
						.get(position).getpVal());
				((TextView) view.findViewById(R.id.date)).setText(progressData
						.get(position).getpDate());
				break;
			case 1:
				view = layoutInflater.inflate(R.layout.media_item, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.image);
				((TextView) view.findViewById(R.id.date)).setText(progressData
						.get(position).getpDate());
				try {
					 // The stored value is Base64 PNG text; decodeByteArray returns null for bytes
					 // it cannot read, and the check keeps the layout's default image.
					 byte[] encodeByte = Base64.decode(progressData
							.get(position).getpVal(), Base64.DEFAULT);
					 Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
							encodeByte.length);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
				} catch (IllegalArgumentException e) {
					// for base64 string exceptions
					notifyDataSetChanged();
					view = imageView;
				}
				break;
			}
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			// Must return only 0 or 1 to match the two types reported by getViewTypeCount.
			return progressData.get(position).isImage() ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

	}


	/**
	 * Builds the add dialog, where an entry can have text, an image, or both; tapping its image
	 * view starts image selection.
	 */
	public void customDialogDocRequest() {
		// Create custom dialog object
		final Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.showpopup_doc);

		dialog.setCanceledOnTouchOutside(true);
		// A new dialog starts without an image, whatever a cancelled one had chosen.
		selectedBitmap = null;

		final EditText editText_showpopup_dic = (EditText) dialog
				.findViewById(R.id.et_description);

		Button button_showpopup_add = (Button) dialog
				.findViewById(R.id.btn_showpopup_request);
		Button button_showpopup_canel = (Button) dialog
				.findViewById(R.id.btn_showpopup_cancel);
		imageView_addImage_dialog = (ImageView) dialog
				.findViewById(R.id.img_description);

		button_showpopup_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final String title;
				if (optionSpin.getSelectedItemPosition() > 0)
					title = (String) optionSpin.getSelectedItem();
				else {
					title = getString(R.string.discription);
				}

				String desc = editText_showpopup_dic.getText().toString();
				// At least one of text or image is required before anything is saved.
				if (desc.length() <= 0 && selectedBitmap == null) {

					Toast.makeText(getActivity(), "Add Image Or Discription",
							Toast.LENGTH_SHORT).show();
				} else {
					Calendar calendar = Calendar.getInstance();
					String strdate = calendar.get(Calendar.DATE) + "/"
							+ (calendar.get(Calendar.MONTH) + 1) + "/"
							+ calendar.get(Calendar.YEAR);
					// Three cases: both image and text are saved as two rows, image only as one
					// image row, text only as one text row.
					if (selectedBitmap != null && desc.length() > 0) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 100 does not change the output.
						selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						String temp = Base64.encodeToString(baos.toByteArray(),
								Base64.DEFAULT);
						// The image row is inserted first, but the text row is appended to the
						// list first, so on screen the text appears above the image.
						long id = MedisensDB.addProgressDetails(getActivity(),
								babyDetails.getId(), TYPE_IMG, temp, "", strdate);
						
						long id_dec = MedisensDB.addProgressDetails(getActivity(),
								babyDetails.getId(), TYPE_DESC, desc, title, strdate);
						if (id != -1) {
							progressData.add(new ProgressEntries((int) id_dec, TYPE_DESC,
									desc, title, strdate));
							progressData.add(new ProgressEntries((int) id, TYPE_IMG,
									temp, "", strdate));
							customAdapter.notifyDataSetChanged();
							selectedBitmap = null;
							editor = sharedPreferences.edit();
							editor.putString("PREF_BABAYPROGRESS", "UPDATE");
							editor.commit();
							
							Intent intent_services = new Intent(getActivity(),
									PushdateServices.class);
							getActivity().startService(intent_services);
						}

					} else if (selectedBitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100,
								baos);
						String temp = Base64.encodeToString(baos.toByteArray(),
								Base64.DEFAULT);
						long id = MedisensDB.addProgressDetails(getActivity(),
								babyDetails.getId(), TYPE_IMG, temp, "", strdate);
						if (id != -1) {
							progressData.add(new ProgressEntries((int) id, TYPE_IMG,
									temp, "", strdate));
							customAdapter.notifyDataSetChanged();
							editor = sharedPreferences.edit();
							editor.putString("PREF_BABAYPROGRESS", "UPDATE");
							editor.commit();
							selectedBitmap = null;
						}
					} else {
						long id = MedisensDB.addProgressDetails(getActivity(),
								babyDetails.getId(), TYPE_DESC, desc, title, strdate);
						if (id != -1) {
							progressData.add(new ProgressEntries((int) id, TYPE_DESC,
									desc, title, strdate));
							customAdapter.notifyDataSetChanged();
							editor = sharedPreferences.edit();
							editor.putString("PREF_BABAYPROGRESS", "UPDATE");
							editor.commit();
							selectedBitmap = null;
						}
						
					}

					// The dialog closes after any save attempt that passed validation, whether or
					// not the insert succeeded.
					dialog.cancel();
				}

			}
		});
		button_showpopup_canel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		editText_showpopup_dic.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removes any error marker once the field has text again.
				if (s.length() > 0) {
					editText_showpopup_dic.setError(null);
				}

			}
		});

		// The view is kept in imageView_addImage_dialog so onActivityResult can show the chosen
		// picture in this dialog.
		imageView_addImage_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageOptions();

			}
		});
		// Show dialog on screen
		dialog.show();

	}

	/**
	 * Small chooser dialog between camera capture and gallery pick; the image itself arrives later
	 * through onActivityResult.
	 */
	private void getImageOptions() {
		// Create custom dialog
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.getimageoption);
		dialog.setTitle("Choose Your Option!!!");
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout linearLayout_camara = (LinearLayout) dialog
				.findViewById(R.id.linly_camara);
		LinearLayout linearLayout_gallery = (LinearLayout) dialog
				.findViewById(R.id.linly_gallery);

		linearLayout_camara.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageByCamara();
				// The chooser closes right after launching, since the result goes to the fragment,
				// not to this dialog.
				dialog.cancel();

			}
		});
		linearLayout_gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getImage();
				dialog.cancel();

			}
		});

		dialog.show();

	}

}
