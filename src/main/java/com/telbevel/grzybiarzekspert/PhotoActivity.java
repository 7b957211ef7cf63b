/*
 * Collects up to three mushroom photos, from the camera or the gallery, and sends them for
 * recognition. A camera shot first gets a new file whose path goes into mCurrentPhotoPath, and
 * onActivityResult reads its EXIF orientation. A gallery pick leaves that path null and resolves
 * the picked item to a file path through the content resolver. Either way, a rotation is appended
 * and a thumbnail is added, which moves the path into mCurrentPhotoBatch. Identify decodes the
 * batch into bitmaps and hands them, with rotations if any are non-zero, to
 * NetworkHelper.PhotoUploader. asyncTaskFinishMethod then opens ResultListActivity or shows an
 * error, and clears the batch either way.
 */
package com.telbevel.grzybiarzekspert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telbevel.grzybiarzekspert.HelpersAndOther.FileHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.UIHelper;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncStringTaskFinish;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotoActivity extends SherlockFragmentActivity 
	implements AsyncStringTaskFinish, View.OnClickListener {
	
	/**
	 * Camera and gallery requests both use this code, and onActivityResult tells them apart by
	 * mCurrentPhotoPath rather than by the code.
	 */
	final static int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Caps both add buttons and drives the countdown message; identifyPhoto itself needs only one
	 * photo.
	 */
	final static int PHOTOS_REQUIRED_FOR_RECCOGNITION = 3;
	final static String API_RECOGNIZE_URL = "https://mushroom-api.example/api.php?go=recognize_start";
	final static String TAG = "*** PhotoActivity.java ***";
	
	/**
	 * Absolute paths of the photos shown, in the order added; its size is what the add buttons and
	 * the countdown check.
	 */
	private ArrayList<String> mCurrentPhotoBatch;
	/**
	 * Rotation in degrees for each photo added, in the same order. It is created on the first
	 * result and reset to null when an upload finishes.
	 */
	private ArrayList<Integer> mPhotoRotations;
	/**
	 * Set by createImageFile before the camera starts; null in onActivityResult means a gallery
	 * pick. It is cleared once the photo is added to the batch, or when the camera is cancelled.
	 */
	private String mCurrentPhotoPath;
	private Button mAddPhoto;
	private Button mIdentifyButton;
	private Button mPickPhoto;
	private TextView mMessageText;
	private TextView mWarning;
	private LinearLayout mPhotoShots;
	private NetworkHelper.PhotoUploader uploader;
	private UIHelper uiHelper;
	/**
	 * Becomes true once any photo has a non-zero rotation; only then does the rotation list go to
	 * the uploader, otherwise null is passed.
	 */
	private boolean anyRotations = false;
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  Log.e(TAG, String.format("saving photo list with %d items.", mCurrentPhotoBatch.size()));
	  // Only the path list is stored, under the key that getFileListFromSavedInstanceState reads
	  // back.
	  savedInstanceState.putSerializable("filelist", mCurrentPhotoBatch);
	  super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPermanentWindowState();
		setContentView(R.layout.activity_photo);
		uiHelper = new UIHelper();
		// Must exist before getFileListFromSavedInstanceState, which logs its size.
		mCurrentPhotoBatch = new ArrayList<String>();
		// initialize UI
		mPhotoShots = (LinearLayout)findViewById(R.id.photo_shots);
		mMessageText = (TextView)findViewById(R.id.photo_message);
		mWarning = (TextView)findViewById(R.id.photo_warning);
		mAddPhoto = (Button)findViewById(R.id.photo_another_shot_button);
		mAddPhoto.setOnClickListener(this);
		mPickPhoto = (Button)findViewById(R.id.photo_take_from_gallery);
		mPickPhoto.setOnClickListener(this);
		mIdentifyButton = (Button)findViewById(R.id.photo_identify_button);
		mIdentifyButton.setOnClickListener(this);
		// Restoring runs after the views are found, because it adds thumbnails to mPhotoShots and
		// hides mWarning.
		getFileListFromSavedInstanceState(savedInstanceState);
		viewNumberOfRequiredPhotos();
	}
	
	private void setPermanentWindowState() {
		// With no-sensor orientation, turning the device does not rotate the layout while photos
		// are taken.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	private void viewNumberOfRequiredPhotos() {
		if(mMessageText != null) {
			int photosTaken = 0;
			if(mCurrentPhotoBatch != null)
				photosTaken = mCurrentPhotoBatch.size();
			// For example, with one photo taken, 3 - 1 = 2 is formatted into photo_message; at
			// three or more the message is blanked.
			int photosNeeded = PHOTOS_REQUIRED_FOR_RECCOGNITION - photosTaken;
			if(photosNeeded > 0)
				mMessageText.setText(String.format(getString(R.string.photo_message),photosNeeded));
			else
				mMessageText.setText("");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A null intent means the item leads nowhere, and it is consumed; otherwise the target
		// activity replaces this one.
		Intent i = uiHelper.getMenuIntent(this, item);
		if(i == null)
			return true;
		else {
			startActivity(i);
			finish();
			return super.onOptionsItemSelected(item);
		}
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
		    try {
		    	// On success createImageFile has also set mCurrentPhotoPath, which marks the
		    	// coming result as a camera shot.
		    	photoFile = createImageFile();
		    } 
		    catch (IOException e) {
		    	e.printStackTrace();
		    	uiHelper.showMessage(this, e.toString());
		    }
		    // continue only if the file was successfully created
		    if (photoFile != null) {
		    	// The camera writes the full-size image to this file, so the camera branch of
		    	// onActivityResult reads the file rather than the returned intent.
		    	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		    }
		    else
		    	uiHelper.showMessage(this, R.string.error_file);
		}
	}
	
	private void dispatchGalleryIntent() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK,
				   MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// mCurrentPhotoPath stays null here, which is how onActivityResult knows the result is a
		// gallery pick.
		startActivityForResult(pickPhoto, REQUEST_IMAGE_CAPTURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			// Gallery picks always keep rotation 0; only camera files have their EXIF orientation
			// read.
			int rotation = 0;
			// no pending camera file path means the photo was picked from the gallery
			if(mCurrentPhotoPath == null) {
				// open from gallery
				if(data!=null && data.getData() != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// A null projection returns every column, so the DATA column is looked up by
					// name below.
					Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
					if(cursor == null)
						return;
	
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// A row without the file path column gives no path, and the pick is dropped.
					String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					cursor.close();
					if(picturePath == null)
						return;
					// Stored so that the shared steps below treat gallery and camera photos alike.
					mCurrentPhotoPath = picturePath;
				}
				else
					return;
			}
			else {
				  // from the camera
				try {
					File f = new File(mCurrentPhotoPath);
					Uri contentUri = Uri.fromFile(f);
					getContentResolver().notifyChange(contentUri, null);
					
					ExifInterface exif = new ExifInterface(f.getAbsolutePath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					Log.e(TAG, "orientation found: " + orientation);
					// Maps EXIF orientation to degrees; for example, ORIENTATION_ROTATE_90 gives
					// 90. Any other value, such as a flip, keeps 0.
					switch(orientation) {
						case ExifInterface.ORIENTATION_UNDEFINED:
							rotation = 0;
							break;
						case ExifInterface.ORIENTATION_NORMAL:
							rotation = 0;
							break;
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotation = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotation = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotation = 270;
							break;
					}
					Log.e(TAG, "rotation assigned: " + rotation);
				}
				catch(Exception e) {
					Log.e(TAG, "error : " + e.toString());
					e.printStackTrace();
				}
			}
			// the photo has been made
			if(mPhotoRotations == null)
				mPhotoRotations = new ArrayList<Integer>();
			// Appended before the thumbnail is added, so each rotation sits at the same index as
			// its photo's path.
			mPhotoRotations.add(rotation);
			if(rotation != 0)
				anyRotations = true;
			displayCurrentPhotoBatch(mCurrentPhotoPath);
		}
		else
			mCurrentPhotoPath = null;
	}
	
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // The thumbnail count numbers the file; for example, the second photo gets "grzyb_1_"
	    // followed by the yyyyMMdd_HHmmss time.
	    String imageFileName = "grzyb_" + mPhotoShots.getChildCount() +  "_"  + timeStamp + ".jpg";
	    FileHelper fileHelper = new FileHelper();
	    File image = fileHelper.createFile(imageFileName);
	    // On null the path is left as it was and null is returned, so dispatchTakePictureIntent
	    // shows its own error as well.
	    if(image == null) {
	    	uiHelper.showMessage(this, R.string.error_no_external_storage);
	    }
	    else
	    	mCurrentPhotoPath = image.getAbsolutePath();
	    return image;
	}
	
	private void displayCurrentPhotoBatch(String newPhotoPath) {
		mWarning.setVisibility(View.INVISIBLE);
		if(mCurrentPhotoBatch==null)
			mCurrentPhotoBatch = new ArrayList<String>();
		// The thumbnail is built from mCurrentPhotoPath, which addPhotoShotToView then clears.
		addPhotoShotToView(mCurrentPhotoPath);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.photo_another_shot_button:
				// Both add buttons refuse once three photos are in the batch.
				if(mCurrentPhotoBatch.size() < PHOTOS_REQUIRED_FOR_RECCOGNITION)
					dispatchTakePictureIntent();
				else
					uiHelper.showMessage(this, R.string.enough_photos);
				break;
			case R.id.photo_take_from_gallery:
				if(mCurrentPhotoBatch.size() < PHOTOS_REQUIRED_FOR_RECCOGNITION)
					dispatchGalleryIntent();
				else
					uiHelper.showMessage(this, R.string.enough_photos);
				break;
			case R.id.photo_identify_button:
				identifyPhoto();
				break;
		}
	}

	private void identifyPhoto() {
		// One photo is enough to start; the three-photo count only guides the user.
		if(mCurrentPhotoBatch != null && mCurrentPhotoBatch.size() >= 1) {
			uploader = new NetworkHelper.PhotoUploader(this);
			if(anyRotations) {
				Log.e(TAG, "need to rotate detected");
				// The uploader gets the URL, this activity as the callback target, the decoded
				// bitmaps and the rotation list.
				this.uploader.execute(API_RECOGNIZE_URL, this, getPhotoList(mCurrentPhotoBatch), mPhotoRotations);
			}
			else
				this.uploader.execute(API_RECOGNIZE_URL, this, getPhotoList(mCurrentPhotoBatch), null);
		}
		else
			uiHelper.showMessage(this, R.string.error_no_photos);
	}
	
	private void getFileListFromSavedInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			@SuppressWarnings("unchecked")
			ArrayList<String> filenames = (ArrayList<String>) savedInstanceState.getSerializable("filelist");
			if(filenames != null && filenames.size() > 0) {
				Log.e(TAG, String.format("got file list from saved state (%d items)", mCurrentPhotoBatch.size()));
				Log.e(TAG, "running bitmap view import");
				addPhotosFromFileList(filenames);
				// The views are built first, and then the batch becomes the restored list.
				mCurrentPhotoBatch = filenames;
			}	
			// Any saved state hides the warning, even one with an empty list.
			mWarning.setVisibility(View.INVISIBLE);
		}
		Log.e(TAG, String.format("saved instance state is null (%d)", mCurrentPhotoBatch.size()));
	}

	private ArrayList<Bitmap> getPhotoList(ArrayList<String> list) {
		ArrayList<Bitmap> allPhotos = new ArrayList<Bitmap>();
		if(list != null && list.size() > 0) {
			// Each path is decoded at quarter size, and a path that fails to decode adds null.
			for(String path : list)
				allPhotos.add(getPhotoFromPath(path));
			// A null or empty list gives null rather than an empty list.
			return allPhotos;
		}
		else 
			return null;
	}
	
	private void addPhotosFromFileList(ArrayList<String> filelist) {
		for(String path : filelist) {
			addPhotoShotToView(path);
		}
	}
	
	private Bitmap getPhotoFromPath(String path) {
		Bitmap b;
		if(path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Each side is divided by four; for example, a 4000x3000 photo decodes as 1000x750,
			// using a sixteenth of the pixels.
			options.inSampleSize = 4; 
			b = BitmapFactory.decodeFile(path, options);
		}
		else
			b = null;
		return b;
	}
	
	private void addPhotoShotToView(String path) {
		ImageView newPhoto = new ImageView(this);
		newPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image comes from the path argument.
		newPhoto.setImageBitmap(getPhotoFromPath(path));
		newPhoto.setPadding(1, 0, 1, 0);
		newPhoto.setAdjustViewBounds(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		mPhotoShots.addView(newPhoto, params);
		// The batch records mCurrentPhotoPath, not the argument, and the path is then cleared so
		// the next result starts fresh.
		mCurrentPhotoBatch.add(mCurrentPhotoPath);
		mCurrentPhotoPath = null;
		// Refreshed after the add, so the countdown drops by one.
		viewNumberOfRequiredPhotos();
	}

	@Override
	public void asyncTaskFinishMethod(String response) {
		// Rotation state is reset whatever the response, so the next batch starts with none.
		anyRotations = false;
		mPhotoRotations = null;
		// Success means a non-null body that does not contain the text error":true; the raw
		// response goes to ResultListActivity under "resultList".
		if(response != null && response.contains("error\":true") == false) {
			Intent i = new Intent(this, ResultListActivity.class);
			i.putExtra("resultList", response);
			startActivity(i);
		}
		else {
			uiHelper.showMessage(this, R.string.error_no_response);
		}
		// Photos are cleared on success and on failure alike, so the next attempt needs a new
		// batch.
		clearAllPhotos();
	}

	private void clearAllPhotos() {
		mCurrentPhotoBatch.clear();
		mPhotoShots.removeAllViews();
		viewNumberOfRequiredPhotos();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
