package com.telbevel.grzybiarzekspert;

import static com.telbevel.grzybiarzekspert.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevel.grzybiarzekspert.Models.Mushroom;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	/**
	 * The gallery: content://gallery/PATH gives a row whose file path column is PATH;
	 * content://gallery/null no cursor, and content://gallery/nopath a row without that column.
	 */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// uri.getPath keeps the leading slash, so /null and /nopath are the special cases and
			// any other path is returned as the file path.
			if (uri.getPath().equals("/null"))
				return null;
			if (uri.getPath().equals("/nopath"))
				return new MatrixCursor(new String[] { MediaStore.Images.Media._ID }, 1);
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private PhotoActivity photo;

	/**
	 * Everything is registered before setup runs the activity's creation, so from the start the
	 * activity finds a capture activity, mounted storage and the gallery authority.
	 */
	@Before
	public void setUp() throws Exception {
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
		// Implicit intents started with startActivity resolve only activities whose filter has
		// CATEGORY_DEFAULT, so the filter needs it to match.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
	}

	private static void writeJpeg(File file, int colour) throws Exception {
		// A 64 by 48 bitmap of one colour saved at JPEG quality 95, so the decoded image is close
		// to that single colour.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/** A camera shot of one colour, written where the app asked the camera to put it. */
	private Intent takePhoto(int colour) throws Exception {
		photo.findViewById(R.id.photo_another_shot_button).performClick();
		// This is the intent the app sent to the camera; its EXTRA_OUTPUT URI names the file the
		// shot must be written to before the result is delivered.
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), colour);
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		return camera;
	}

	private void pickPhoto(int colour) throws Exception {
		File file = File.createTempFile("gallery", ".jpg");
		writeJpeg(file, colour);
		// The temp file's path, for example /tmp/gallery123.jpg, becomes the URI path, and Gallery
		// returns it as the DATA column.
		pick("content://gallery" + file.getPath());
	}

	private void pick(String uri) {
		photo.findViewById(R.id.photo_take_from_gallery).performClick();
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	private static int thumbnailsShown(ListView list) {
		// Counts rows whose thumbnail has a drawable; only rows the ListView has laid out as
		// children are counted.
		int shown = 0;
		for (int i = 0; i < list.getChildCount(); i++)
			if (((ImageView) list.getChildAt(i).findViewById(R.id.row_at_result_list_thumb_photo)).getDrawable() != null)
				shown++;
		return shown;
	}

	@Test
	public void twoPhotosAreIdentifiedAndListed() throws Exception {
		int boletus = 0xff8b5a2b;
		takePhoto(boletus);
		pickPhoto(boletus);
		assertEquals(2, ((LinearLayout) photo.findViewById(R.id.photo_shots)).getChildCount());
		assertEquals(String.format(photo.getString(R.string.photo_message), 1),
				((TextView) photo.findViewById(R.id.photo_message)).getText().toString());

		photo.findViewById(R.id.photo_identify_button).performClick();
		final Intent[] started = new Intent[1];
		// started[0] is assigned inside the lambda so the intent that finally carries resultList
		// is kept; earlier started intents without that extra are consumed along the way.
		waitFor(() -> (started[0] = shadowOf(photo).getNextStartedActivity()) != null && started[0].hasExtra("resultList"));
		ResultListActivity results = Robolectric.buildActivity(ResultListActivity.class, started[0]).setup().get();
		final ListView list = (ListView) results.findViewById(R.id.results_list);
		// The backend answers with five candidates: the first is Borowik szlachetny at 95 or more,
		// and the third is below 80.
		assertEquals(5, list.getCount());
		Mushroom first = (Mushroom) list.getItemAtPosition(0);
		assertEquals("Borowik szlachetny", first.nazwa);
		assertTrue(first.trafnosc >= 95);
		assertTrue(((Mushroom) list.getItemAtPosition(2)).trafnosc < 80);
		View row = list.getAdapter().getView(0, null, list);
		// The description is cut and ends in three dots, and accuracy is printed with two decimals
		// and a percent sign, so 97.5 shows as 97.50%.
		assertEquals("Kapelusz brązowy, mięsisty, trzon gruby z ...",
				((TextView) row.findViewById(R.id.row_at_result_list_description)).getText().toString());
		assertEquals(String.format("%,.2f%%", first.trafnosc),
				((TextView) row.findViewById(R.id.row_at_result_list_accuracy)).getText().toString());

		// Thumbnails load asynchronously; all five must be shown before the row is clicked.
		waitFor(() -> thumbnailsShown(list) == 5);
		list.performItemClick(row, 0, 1);
		waitFor(() -> results.getSupportFragmentManager().findFragmentByTag("informacje") != null);
		View details = ((DialogFragment) results.getSupportFragmentManager().findFragmentByTag("informacje")).getView();
		assertEquals("Borowik szlachetny", ((TextView) details.findViewById(R.id.atlas_nazwa)).getText().toString());
		// In the details dialog opened from the results, the field the atlas uses to count a find
		// is hidden.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.atlas_dodaj).getVisibility());
	}

	@Test
	public void aCancelledCameraOrAPickWithoutAFileAddsNoWrongPhoto() throws Exception {
		photo.findViewById(R.id.photo_another_shot_button).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		// A cancelled camera result must add nothing, so after a later pick there is exactly one
		// shot, and it holds a decoded bitmap.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_CANCELED, null);
		pickPhoto(0xff8b5a2b);
		LinearLayout shots = (LinearLayout) photo.findViewById(R.id.photo_shots);
		assertEquals(1, shots.getChildCount());
		assertTrue(((BitmapDrawable) ((ImageView) shots.getChildAt(0)).getDrawable()).getBitmap() != null);

		// A null cursor and a cursor with no file path must both be ignored, leaving the single
		// shot.
		pick("content://gallery/null");
		pick("content://gallery/nopath");
		assertEquals(1, shots.getChildCount());
	}

	@Test
	public void noPhotoAndAFourthPhotoAreRefused() throws Exception {
		// Identify with no shots only shows the no-photos toast.
		photo.findViewById(R.id.photo_identify_button).performClick();
		assertEquals(photo.getString(R.string.error_no_photos), ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 3; i++)
			takePhoto(0xffd62828);
		// A fourth shot is refused with a toast before any camera intent is started, and the three
		// shots stay.
		photo.findViewById(R.id.photo_another_shot_button).performClick();
		assertEquals(photo.getString(R.string.enough_photos), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(photo).getNextStartedActivityForResult());
		assertEquals(3, ((LinearLayout) photo.findViewById(R.id.photo_shots)).getChildCount());
	}
}
