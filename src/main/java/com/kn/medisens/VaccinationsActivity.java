package com.kn.medisens;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kn.medisens.broadcast.ReciverCheck;
import com.kn.medisens.db.BabyEntries;
import com.kn.medisens.db.MedisensDB;
import com.kn.medisens.db.VaccineEntries;
import com.kn.medisens.services.PushdateServices;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("deprecation")
public class VaccinationsActivity extends ActionBarActivity implements
		OnItemClickListener, OnClickListener {

	// Reference objects for the UI elements.
	private ImageView userPic;
	public static int flag;
	private static final String EXTRA_POS = "Position";
	ArrayList<BabyEntries> babyList, arraylist_filter;
	BabyAdapter babyAdapter;
	ListView list;

	AlarmManager alarmManager;

	// Request codes used in this class.
	private static final int REQ_CODE_ADD = 111;
	private static final int SELECT_PHOTO = 123;
	private static final int CROP_PHOTO = 456;
	static final int RES_CODE_SUCCESS = 112;
	private static final int RES_CODE_FAILED = 113;
	public static final int CAMARA_CODE = 1;

	Bitmap bitmap;

	FrameLayout frameLayout_MainActivity;
	EditText editText_search;

	boolean bool_up = true, bool_down = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccinations);
		// Any exception while setting up views and listeners is ignored here, so the service below
		// still starts.
		try {
			updateView();
			searchEditTextAnimation();
		} catch (Exception e) {
		}

		// Start the services
		Intent intent_services = new Intent(getApplicationContext(),
				PushdateServices.class);
		startService(intent_services);

		// Daily reminder: ReciverCheck posts the notification for flag 1.
		flag = 1;
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0,
						new Intent(this, ReciverCheck.class), 0));
	}

	private void updateView() {
		// Get reference to all the UI elements.
		TextView uName = (TextView) findViewById(R.id.uName);
		TextView uAddress = (TextView) findViewById(R.id.uAddress);
		list = (ListView) findViewById(R.id.baby_list);
		frameLayout_MainActivity = (FrameLayout) findViewById(R.id.framelayout_activity_main);
		editText_search = (EditText) findViewById(R.id.et_activity_main_entertext);

		// Get the users info.
		ArrayList<String> userInfo = MedisensDB.getUserInfo(this);

		// Update the user info.
		if (!userInfo.isEmpty() && userInfo.size() >= 2) {
			uName.setText(userInfo.get(0));
			uAddress.setText(userInfo.get(1));
		}

		// Get details about the child information.
		babyList = MedisensDB.getBabyDetails(this);

		// Set up the list view.
		babyAdapter = new BabyAdapter();
		list.setAdapter(babyAdapter);
		list.setOnItemClickListener(this);

		userPic = (ImageView) findViewById(R.id.user_img);
		userPic.setOnClickListener(this);

		// Update the user pic.
		try {
			// Base64.decode throws IllegalArgumentException on malformed text, and a user info list
			// without the picture entry throws IndexOutOfBoundsException; both fall back to the
			// default image. decodeByteArray returns null for bytes that are not an image,
			// which is handled just below.
			byte[] encodeByte = Base64.decode(userInfo.get(2), Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
					encodeByte.length);

			if (bitmap != null)
				userPic.setImageBitmap(bitmap);
			else
				userPic.setImageResource(R.drawable.userimage);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			userPic.setImageResource(R.drawable.userimage);
		}
	}// updateView

	public void onClick(View v) {
		if (v.getId() == R.id.user_img) {
			getImageOptions();
		}
	}

	public void getImage() {

		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent, "Complete action using"),
					SELECT_PHOTO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Action unsupported.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	public void getImageByCamara() {
		try {
			Intent intent_camara = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent_camara, CAMARA_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Action unsupported..", Toast.LENGTH_SHORT)
					.show();
		}
	}

	void performCrop(Uri imageCaptureUri) {

		// take care of exceptions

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
			// A 1:1 aspect ratio together with the equal output size gives a square picture.
			cropIntent.putExtra("aspectY", 1);

			// indicate output X and Y
			cropIntent.putExtra("outputX", 200);
			cropIntent.putExtra("outputY", 200);

			// With return-data set, the cropped 200x200 bitmap comes back in the "data" extra,
			// which the CROP_PHOTO case reads.
			cropIntent.putExtra("return-data", true);

			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, CROP_PHOTO);

		}

		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {

			// display an error message
			String errorMessage = "Cropped operation msg unsupported.";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();

		}

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its fonts to the views inflated in this
		// activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_vaccinations, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retVal = true;
		int id = item.getItemId();

		if (id == R.id.action_logout) {
			// Logout erases every key in the preferences file named after the package before
			// closing this screen.
			getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
					.clear().commit();
			this.finish();
		}
		else if (id == R.id.action_add) {
			showAddDialog();
		} else if (id == R.id.action_getnoti) {
			Intent intent_noti = new Intent(this, GetNotificationActivity.class);
			startActivity(intent_noti);
		} else if (id == R.id.action_search) {

		} else
			retVal = super.onOptionsItemSelected(item);

		return retVal;
	}// onOptionsItemSelected

	private void showAddDialog() {
		// Redirect to a new activity.
		Intent intent = new Intent(this, BabyAdd.class);
		startActivityForResult(intent, REQ_CODE_ADD);
	}// showAddDialog

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// Without EXTRA_OUTPUT the camera returns only a small thumbnail in the "data" extra. That
		// thumbnail is what gets stored.
		case CAMARA_CODE:
			// references to bitmap
			Bitmap selectedBitmap = null;
			bitmap = null;

			// user image to be updated. Otherwise error message is returned
			if (resultCode == Activity.RESULT_OK) {
				// bitmap image
				Bundle extras = data.getExtras();
				selectedBitmap = extras.getParcelable("data");

				// Encode the user image into base64
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect. The Base64 DEFAULT
				// flags match the decode in updateView.
				selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] b = baos.toByteArray();
				String mImageString = Base64.encodeToString(b, Base64.DEFAULT);

				int result = MedisensDB.updateUserPic(this, mImageString);

				// A positive row count from updateUserPic is taken as success. The on-screen
				// picture changes only then.
				if (result > 0) {
					userPic.setImageBitmap(selectedBitmap);
				} else {
					Toast.makeText(this, "Image update failed.",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case REQ_CODE_ADD:
			// Update the view to show the child.
			if (resultCode == RES_CODE_SUCCESS) {
				updateView();
			}
			break;

		case SELECT_PHOTO:
			// original bitmap
			bitmap = null;

			// user image to be updated. Otherwise error message is returned
			if (resultCode == Activity.RESULT_OK) {
				// get user image
				Uri imageCaptureUri = data.getData();
				// get crop operation
				performCrop(imageCaptureUri);
			}
			break;

		case CROP_PHOTO:

			// references to bitmap
			selectedBitmap = null;

			// user image to be updated. Otherwise error message is returned
			if (resultCode == Activity.RESULT_OK) {
				// bitmap image
				Bundle extras = data.getExtras();
				selectedBitmap = extras.getParcelable("data");

				// Encode the user image into base64
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] b = baos.toByteArray();
				String mImageString = Base64.encodeToString(b, Base64.DEFAULT);

				int result = MedisensDB.updateUserPic(this, mImageString);

				if (result > 0) {
					userPic.setImageBitmap(selectedBitmap);
				} else {
					Toast.makeText(this, "Image update failed.",
							Toast.LENGTH_SHORT).show();
				}

			}

			break;

		}// outer switch
	}// onActivityResult

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Start a new activity to display details.
		Intent intent = new Intent(this, BabyDetails.class);
		// position indexes the list as currently shown, so after a search it refers to the
		// filtered babyList, not the full one.
		intent.putExtra(EXTRA_POS, position);
		startActivity(intent);
	}// END -- onItemClick

	private class BabyAdapter extends BaseAdapter {

		/**
		 * This snapshot is the source filter() rebuilds from. filter() then clears and refills
		 * babyList in place, so getCount and getItem see the filtered rows. updateView builds a
		 * new adapter, which takes a fresh snapshot.
		 */
		public BabyAdapter() {
			// Keep a copy of the full list for filtering.
			arraylist_filter = new ArrayList<BabyEntries>();
			arraylist_filter.addAll(babyList);

		}

		@Override
		public int getCount() {
			return babyList.size();
		}// getCount

		@Override
		public BabyEntries getItem(int position) {
			return babyList.get(position);
		}// getItem

		@Override
		public long getItemId(int position) {
			return 0;
		}// getItemId

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null)
				view = getLayoutInflater().inflate(R.layout.child_list_item,
						null);

			// Get the item at a particular location.
			BabyEntries item = getItem(position);

			// Get reference to each of the views.
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView age = (TextView) view.findViewById(R.id.age);

			// Update their data.
			name.setText(item.getBabyName());
			age.setText(item.getAge());
			ArrayList<String> dueDetails = getDueDetails(item);
			TextView vaccineNames = (TextView) view
					.findViewById(R.id.vaccinations);
			TextView dueDate = (TextView) view.findViewById(R.id.due_date);
			if (dueDetails != null) {
				vaccineNames.setText(dueDetails.get(0));
				dueDate.setText(dueDetails.get(1));
			} else {
				vaccineNames.setText("");
				dueDate.setText("");
			}
			return view;
		}// getView

		/*
		 * Following method is used to search the item from the list view.
		 */
		public void filter(String charText) {
			// Matching is a case-insensitive substring test on the baby name in the default
			// locale. Empty text restores every row.
			charText = charText.toLowerCase(Locale.getDefault());
			babyList.clear();
			if (charText.length() == 0) {
				babyList.addAll(arraylist_filter);
			} else {
				for (BabyEntries be : arraylist_filter) {
					if (be.getBabyName().toLowerCase(Locale.getDefault())
							.contains(charText)) {
						babyList.add(be);
					}

				}
			}
			notifyDataSetChanged();
		}

	}// BabyAdapter

	/**
	 * Given a baby details, it returns the array list which contains the vaccine
	 * names as the first item and the due date as the second item, or null if
	 * no vaccine is due.
	 */
	private ArrayList<String> getDueDetails(BabyEntries babyDetails) {
		VaccineTable vaccinesTables = new VaccineTable();
		ArrayList<String> result = null;
		ArrayList<VaccineEntries> vaccinesGiven = MedisensDB
				.getVaccinesInfo(this, babyDetails.getId());

		// Schedule entries are checked in table order, and the first entry with any pending
		// vaccine is returned. The result list is rebuilt for each entry, so only that entry's
		// names and date are returned.
		for (VaccineTable.VaccinesItem item : vaccinesTables.vaccinesTable) {
			boolean found = false;
			result = new ArrayList<String>(2);

			// check the date
			long date = Date.parse(babyDetails.getDOB());
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date);

			// set the due date.
			if (!item.getTime().contains("Birth")) {
				if (item.getTime().contains("Weeks")) {
					cal.add(Calendar.DAY_OF_MONTH,
							Integer.parseInt(item.getTime()
									.replace(" Weeks", ""))
									* 7);
				} else if (item.getTime().contains("Months")) {
					String duration = item.getTime();
					// Check for the extra details.
					if (duration.contains("-"))
						duration = duration.split("-")[1];
					cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(duration
							.replace(" Months", "")) * 30);
				} else if (item.getTime().contains("Yrs")) {
					String duration = item.getTime();
					// Check for the extra details
					if (duration.contains("-"))
						duration = duration.split("-")[1];
					cal.add(Calendar.DAY_OF_MONTH,
							Integer.parseInt(duration.replace(" Yrs", "")) * 365);
				}
			}

			// check the date with the one given by the user.
			String[] vaccineItems = item.getVaccine().split(",");
			String vaccineName = "";
			for (int i = 0; i < vaccineItems.length; i++) {
				boolean exists = false;

				// check the list of given vaccine names.
				for (ListIterator<VaccineEntries> iterator = vaccinesGiven
						.listIterator(); iterator.hasNext();) {
					VaccineEntries vItem = iterator.next();
					// A vaccine counts as given only when a stored entry has exactly this name and
					// a non-empty given date. Names come from a plain split on ",", so any spaces
					// beside the comma stay part of the compared name.
					if (vItem.getName().equals(vaccineItems[i])
							&& vItem.hasGivenDate()) {
						exists = true;
						break;
					}
				}

				// Vaccines whose computed date is already before now are skipped, even if they
				// were never recorded as given.
				if (exists || cal.getTime().before(Calendar.getInstance().getTime())) {
					// vaccine already given or its due date has passed.
				} else if (!exists) {
					Calendar cal_2 = Calendar.getInstance();
					cal_2.add(Calendar.DAY_OF_MONTH, 7);
					if (cal.getTime().before(cal_2.getTime())) {
						if (vaccineName.isEmpty())
							vaccineName = "Vaccinations - " + vaccineItems[i];
						else
							vaccineName += ", " + vaccineItems[i];
						found = true;
						result.add(0, vaccineName);
					} else {
						if (vaccineName.isEmpty())
							vaccineName = "Vaccinations - " + vaccineItems[i];
						else
							vaccineName += ", " + vaccineItems[i];
						found = true;
						result.add(0, vaccineName);
					}

				}
			}

			if (found) {
				result.add(
						1,
						"Due date - " + cal.get(Calendar.DAY_OF_MONTH) + "/"
								+ (cal.get(Calendar.MONTH) + 1) + "/"
								+ cal.get(Calendar.YEAR));
				return result;
			}
		}

		return null;
	}

	private void searchEditTextAnimation() {
		list.setOnScrollListener(new OnScrollListener() {
			private int mLastFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Scrolling down, when the first visible row index grows, slides the search bar in
				// from 100 px above. Scrolling up slides it out. Each flag pair lets an animation
				// run only once per change of direction. setFillAfter keeps the end position after
				// the animation.
				if (mLastFirstVisibleItem < firstVisibleItem && bool_up) {
					TranslateAnimation animation = new TranslateAnimation(0.0f,
							0.0f, -100.0f, 0.0f);
					animation.setDuration(500);
					animation.setFillAfter(true);
					frameLayout_MainActivity.startAnimation(animation);
					frameLayout_MainActivity.setVisibility(View.VISIBLE);

					bool_up = false;
					bool_down = true;
				}
				if (mLastFirstVisibleItem > firstVisibleItem && bool_down) {
					TranslateAnimation animation = new TranslateAnimation(0.0f,
							0.0f, 0.0f, -100.0f);
					animation.setDuration(500);
					animation.setFillAfter(true);
					frameLayout_MainActivity.startAnimation(animation);
					frameLayout_MainActivity.setVisibility(View.GONE);

					bool_down = false;
					bool_up = true;
				}
				mLastFirstVisibleItem = firstVisibleItem;

			}
		});

		editText_search.addTextChangedListener(new TextWatcher() {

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
				// The text is lowercased here and again inside filter(). Lowercasing twice gives
				// the same result.
				String text = editText_search.getText().toString()
						.toLowerCase(Locale.getDefault());
				babyAdapter.filter(text);
			}
		});

	}// searchEditTextAnimation

	private void getImageOptions() {

		final Dialog dialog = new Dialog(this);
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

				// The activity for the chosen source is launched before the dialog closes. The
				// result arrives in onActivityResult.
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

}// END - VaccinationsActivity
