/*
 * Checks that each options-menu item of the main screen starts the matching activity, that the
 * photo item needs the camera feature, and that Home on the info screen leads back to the main
 * screen.
 */
package com.telbevel.grzybiarzekspert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MenuTest {

	private static String opened(Activity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		// Reads and consumes the next started intent, so each call sees only the activity that the
		// click just started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMenuOpensEachScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Consumes any activity started while the main screen was set up, so it cannot answer the
		// first check.
		shadowOf(main).getNextStartedActivity();
		assertEquals(AtlasActivity.class.getName(), opened(main, R.id.menu_dictionary));
		assertEquals(RouteActivity.class.getName(), opened(main, R.id.menu_routes));
		assertEquals(ContestActivity.class.getName(), opened(main, R.id.menu_contests));
		assertEquals(InfoActivity.class.getName(), opened(main, R.id.menu_info));

		shadowOf(main).clickMenuItem(R.id.menu_photo);
		// Without the camera feature, the photo item starts nothing and shows the no-camera toast
		// instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.error_no_camera), ShadowToast.getTextOfLatestToast());
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertEquals(PhotoActivity.class.getName(), opened(main, R.id.menu_photo));

		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), opened(info, R.id.menu_home));
	}
}
