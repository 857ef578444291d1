/*
 * Runs an abstract report form screen: subclasses supply the report types and listeners, and init
 * fills the views, sets up location, builds the type spinner and pre-fills the user's name and
 * email. Each resume asks for GPS updates only for what is left of a 30-second window counted from
 * gpsStartTime; a timer then stops the updates and, if no fix arrived, shows an error. Static
 * flags are shared by every instance and decide when that window restarts and whether GPS is used
 * at all. An image comes either from the gallery (kept as selectedImagePath) or the camera (kept
 * as cameraImage), and picking one clears the other, so subclasses read exactly one when
 * submitting.
 */
package com.selvibex.core.city.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.utils.ImageUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class CityReportView extends CommonView {
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int PICTURE_WAS_SELECTED = 1;
	private static final int PHOTO_WAS_SELECTED = 2;
	/**
	 * Start of the current GPS window in epoch milliseconds; it stays zero until a restart flag is
	 * consumed in onResume.
	 */
	private static long gpsStartTime;
	
	protected static String SERVICE_REQUEST_FILENAME = "service_request_image.jpg";
	protected static String CAMERA_FOLDER = "/Camera";
	protected static String IMAGE_STORE_PATH = "file:///sdcard/DCIM" + CAMERA_FOLDER + "/";
	protected Bitmap cameraImage;
	protected String selectedImagePath;
	
	/**
	 * Static, so a restart asked for by one instance or by restartGpsWorkingTime applies to
	 * whichever instance resumes next.
	 */
	private static boolean gpsWorkingTimeRestart = false;
	/**
	 * Cleared when the user declines to enable GPS; while false, the no-GPS prompt and the
	 * no-coordinates error are suppressed.
	 */
	private static boolean shouldUseGPS = true;
	
	protected Spinner reportTypeSpinner;
	protected EditText gpsEditText;
	protected EditText issueEditText;
	protected EditText locationEditText;
	protected EditText firstNameEditText;
	protected EditText lastNameEditText;
	protected EditText phoneEditText;
	protected EditText emailEditText;
	protected ImageView addPhotoButton;
	protected Button submitReportButton;
	
	/**
	 * Set by onActivityResult so the following onRestart does not restart the GPS window.
	 */
	protected boolean isSubActivityWasCalled = false;
	private final int GPS_DELAY_PERIOD = 30000; 
	protected String currentReportType;
	protected String latitude;
	protected String longitude;
	private LocationManager locManager;
	private LocationListener locListener;
	private Timer gpsTaskTimer;
	protected ProgressDialog progress;
	
	/**
	 * Lets the spinner ignore the selection callback fired by its initial setup.
	 */
	protected boolean isFirstSpinnerCall = true;
	
	/**
	 * Marks the window for restart on the next onResume and re-enables GPS use, including after
	 * the user declined it.
	 */
	public static void restartGpsWorkingTime() {
		gpsWorkingTimeRestart = true;
		shouldUseGPS = true;
	}
	
	@Override
	protected void init() {
		// Order matters: views must exist before the spinner and bindData use them, and locManager
		// must exist before the GPS check. Any exception in these steps shows the load error
		// message instead of failing.
		try {
			super.init();
			initViews();
			initLocationManagerAndData();
			plugSpinnerView(getReportTypes());
			initListeners();
			bindData();
		} catch (Exception e) {
			showLoadErrorMessage();
		}
	}
	
	protected List<String> getReportTypes() {
		return new ArrayList<String>();
	}
	
	protected void initListeners() {
		
	}
	
	/**
	 * Pre-fills contact fields only when a user is available; lastName and phone stay empty.
	 */
	protected void bindData() {
		UserDataManager user = AppManager.instance().user();
		if (user != null) {
			emailEditText.setText(user.getEmail());
			firstNameEditText.setText(user.getName());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (gpsWorkingTimeRestart) {
			gpsWorkingTimeRestart = false;
			gpsStartTime = System.currentTimeMillis();
		}
		
		// GPS updates are only requested during the remaining part of the delay period
		long currentTime = System.currentTimeMillis();
		// Remaining window length, gpsStartTime + 30000 - now: started 10 s ago gives 20000 ms.
		// While gpsStartTime is zero the result is far below zero and no updates are requested.
		long time = (gpsStartTime - currentTime) + GPS_DELAY_PERIOD;
		if (time > 0) {
			gpsTaskTimer = new Timer();
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1000, // 1sec
					10, // 10 meters
					getLocationListener());
			// The task cancels its own timer on its first run, so despite the period it fires
			// once, after the remaining time.
			gpsTaskTimer.schedule(getRemoveLocationListenerTimer(), time, time);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Updates and the pending timeout are stopped while paused; onResume decides again whether
		// any window time remains.
		removeLocationListener();
		cancelGpsTask();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.report_layout;
	}
	
	protected void initViews() {
		reportTypeSpinner = (Spinner) findViewById(R.id.report_selector_button);
		gpsEditText = (EditText) findViewById(R.id.report_gps_edit_text);
		issueEditText = (EditText) findViewById(R.id.report_about_issue);
		locationEditText = (EditText) findViewById(R.id.report_about_location);
		firstNameEditText = (EditText) findViewById(R.id.report_first_name_edittext);
		lastNameEditText = (EditText) findViewById(R.id.report_last_name_edittext);
		phoneEditText = (EditText) findViewById(R.id.report_phone_edittext);
		emailEditText = (EditText) findViewById(R.id.report_email_edittext);
		addPhotoButton = (ImageView) findViewById(R.id.report_photo);
		submitReportButton = (Button) findViewById(R.id.report_submit_issue_button);
		 
		progress = ViewUtils.getProgressDialog(this, R.string.report_progress_message, true);
	}
	
	/**
	 * Runs on the Timer thread, so the dialog and text change are posted to the UI thread. The
	 * error appears only if GPS is still wanted and no location has set both coordinates.
	 */
	private TimerTask getRemoveLocationListenerTimer() {
		return new TimerTask() {
			public void run() {
				removeLocationListener();
				cancelGpsTask();
				if (shouldUseGPS && (latitude == null || longitude == null)) {
					runOnUiThread(new Runnable() {
						public void run() {
							ViewUtils.showErrorDialog(CityReportView.this, R.string.gps_not_found_coordinates);
							gpsEditText.setText("Please describe location in field below");
						}
					});
				}
			}
		};
	}
	
	private void removeLocationListener() {
		if (locManager != null) {
			locManager.removeUpdates(getLocationListener());
		}
	}
	
	private void cancelGpsTask() {
		if (gpsTaskTimer != null) {
			gpsTaskTimer.cancel();
		}
	}
	
	/**
	 * One listener instance is created lazily and reused, so removeUpdates always removes the same
	 * object that was registered.
	 */
	private LocationListener getLocationListener() {
		if (locListener == null) {
			locListener = new MyLocationListener();
		}
		return locListener;
	}
	
	private class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			updateLocationData(loc);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	private void updateLocationData(Location location) {
		if (location != null) {
			Double latPoint = location.getLatitude();
			Double longPoint = location.getLongitude();
			// Full-precision strings are kept in the fields; only the shown text is shortened.
			latitude = latPoint + "";
			longitude = longPoint + "";
			// Values longer than 9 characters are cut to their first 8: "52.123456789" shows as
			// "52.12345", while a 9-character value stays whole.
			String gpsText = 
				"Latitude " + (latitude.length() > 9 ? latitude.substring(0, 8) : latitude) + "\n" + 
				"Longitude " + (longitude.length() > 9 ? longitude.substring(0, 8) : longitude);
			// Accuracy is added only when the fix reports a positive value.
			if (location.getAccuracy() > 0) {
				gpsText += "\nGPS accurate to " + location.getAccuracy() + "m";
			}
			gpsEditText.setText(gpsText);
		}
	}
	
	private void initLocationManagerAndData() {
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		checkGpsEnabling();
	}
	
	private void checkGpsEnabling() {
		boolean isGPSEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// The prompt appears only when the GPS provider is off and the user has not already
		// declined GPS.
		if (!isGPSEnabled && shouldUseGPS) {
			buildAlertMessageNoGps();
		}
	}
	
	private void buildAlertMessageNoGps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.gps_disabled_info)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						final ComponentName toLaunch = new ComponentName(
								"com.android.settings",
								"com.android.settings.SecuritySettings");
						final Intent i = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						i.setComponent(toLaunch);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivityForResult(i, 0);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// Declining turns GPS off for all instances until restartGpsWorkingTime is
						// called.
						shouldUseGPS = false;
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// A set flag makes this restart skip the GPS window reset and clears the flag; any other
		// restart marks the window to restart on the next onResume.
		if (isSubActivityWasCalled) {
			isSubActivityWasCalled = false;
		} else {
			gpsWorkingTimeRestart = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		isSubActivityWasCalled = true;
		// Non-OK results, such as a cancelled pick or the settings screen, leave the current image
		// unchanged but still set the sub-activity flag.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICTURE_WAS_SELECTED) {
				// A gallery pick drops any camera image; the preview is only updated when the
				// media path could be resolved.
				cameraImage = null;
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri);
				if (selectedImagePath != null) {
					addPhotoButton.setImageBitmap(ImageUtils.getBitmapByPath(selectedImagePath));
				}
			}
			if (requestCode == PHOTO_WAS_SELECTED) {
				// A camera capture drops any gallery path and stores the returned bitmap scaled to
				// 800 by 800, which ignores its aspect ratio.
				selectedImagePath = null;
				Bitmap photoImage = (Bitmap) data.getExtras().get("data");
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(photoImage, 800, 800, true);
				cameraImage = scaledBitmap;
				addPhotoButton.setImageBitmap(scaledBitmap);
			}
		}
	}
	
	protected void showActionsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = ViewUtils.loadLayout(getApplicationContext(), R.layout.report_image_dialog);
		builder.setView(layout);
		// The dialog is created before the button listeners so each one can cancel it; it is not
		// cancelable by the back key, so one of the three buttons must be pressed.
		final AlertDialog alertDialog = builder.create();
		Button openGalleryButton = (Button) layout.findViewById(R.id.report_open_gallery_button);
		openGalleryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				openPicturesGallery();
			}
		});
		Button takePhotoButton = (Button) layout.findViewById(R.id.report_take_photo_button);
		takePhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				openStandartPhotoView();
			}
		});
		Button cancelButton = (Button) layout.findViewById(R.id.report_cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	
	private void openPicturesGallery() {
		Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The request code ties the chooser's result to the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select image"), PICTURE_WAS_SELECTED);
	}
	
	private void openStandartPhotoView() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, PHOTO_WAS_SELECTED);
	}
	
	/**
	 * Writes into the app-specific pictures directory as JPEG at quality 75, compressing into
	 * memory first and then writing the bytes in one call. IOException is only logged, so callers
	 * get no sign of failure.
	 */
	protected void saveBitmapToExternalStorage(Bitmap image, String fileName) {
		File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File file = new File(path, fileName); // the File to save to
		try {
			path.mkdirs();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(CompressFormat.JPEG, 75, baos);
			OutputStream os = new FileOutputStream(file);
			os.write(baos.toByteArray());
			os.close();
		} catch (IOException e) {
			Log.w("ExternalStorage", "Error writing " + file, e);
		}
	}
	
	protected void plugSpinnerView(final List<String> reportTypes) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.selector_spinner_style, reportTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reportTypeSpinner.setAdapter(adapter);
		reportTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The first callback comes from the initial selection rather than the user, so
					// no report type is recorded and no event is sent; currentReportType stays
					// null until the user picks an item.
					if (isFirstSpinnerCall) {
						isFirstSpinnerCall = false;
					} else {
						currentReportType = reportTypes.get(position);
						if (currentReportType != null) {
							registerCustomGroupEvent(
								getActivityName() + " feed",
								getActivityName() + " feed param",
								currentReportType
							);
						}
						// Moves focus to the submit button after a user selection.
						submitReportButton.requestFocus();
					}
				} catch (Exception e) {
					String errorMessage = "Error on item selection" + (e != null ? e.getMessage() : " ");
					registerErrorEvent(errorMessage);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		reportTypeSpinner.setSelection(0);
	}

	/**
	 * Any exception from dismissing is swallowed so closing never fails the caller.
	 */
	protected void closeProgressDialog() {
		try {
			if (progress != null) {
				progress.dismiss();
			}
		} catch (Exception e) {
			// TODO: we don't care about exception here
		}
	}
	
	private String getPath(Uri uri) {
		String result = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		// Reads the file path from the DATA column of the first row. The result is null when the
		// query returns no cursor, no DATA column or no row.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				result = cursor.getString(column_index);
			}
		}
		return result;
	}
	
	/**
	 * Returns the text after "/Camera/": the offset 8 is CAMERA_FOLDER's 7 characters plus the
	 * separator. For "/sdcard/DCIM/Camera/img.jpg", "/Camera" starts at 12 and the result is
	 * "img.jpg". A null path, a path without "/Camera", or one starting with it gives null.
	 */
	protected String getImageNameFromUri(String imagePath) {
		String imageName = null;
		if (imagePath != null) {
			int index = imagePath.indexOf(CAMERA_FOLDER);
			if (index != -1) {
				if (index > 0 && index < imagePath.length()) {
					imageName = imagePath.substring(index + 8, imagePath.length());
				}
			}
		}
		return imageName;
	}
}
