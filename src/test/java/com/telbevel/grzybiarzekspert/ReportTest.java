/*
 * Reports a find from the map from end to end. A map click with no counted mushroom is refused; a
 * count typed on an atlas page is stored in the application's finds; and a second click confirmed
 * in the dialog posts the report. After that the find shows on the current map and on a fresh map
 * centred there.
 */
package com.telbevel.grzybiarzekspert;

import static com.telbevel.grzybiarzekspert.TestHelper.finds;
import static com.telbevel.grzybiarzekspert.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ReportTest {

	@Test
	public void aFindTypedInTheAtlasIsReportedFromTheMap() throws Exception {
		MyApplication app = TestHelper.signIn();
		final MainActivity main = TestHelper.startMap();
		LatLng find = new LatLng(52.1, 21.2);
		main.map.onMapClickListener.onMapClick(find);
		assertEquals(main.getString(R.string.error_no_report_data), ShadowToast.getTextOfLatestToast());

		final AtlasActivity atlas = Robolectric.buildActivity(AtlasActivity.class).setup().get();
		waitFor(() -> AtlasTest.page(atlas, "Borowik szlachetny") != null);
		((EditText) AtlasTest.page(atlas, "Borowik szlachetny").findViewById(R.id.atlas_dodaj)).setText("3");
		// Typing into the page's count field updates the application's find with id 1 at once,
		// with no further step.
		assertEquals(3, app.getFind(1).qty);

		main.map.onMapClickListener.onMapClick(find);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.getString(R.string.report_added).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(finds(main.map).contains("52.1,21.2"));

		TestHelper.setLocation(52.1, 21.2);
		assertTrue(finds(TestHelper.startMap().map).contains("52.1,21.2"));
	}
}
