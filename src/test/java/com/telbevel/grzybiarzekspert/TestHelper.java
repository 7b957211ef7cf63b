package com.telbevel.grzybiarzekspert;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Waits for the app's AsyncTasks, which talk to the backend stand-in on other threads, and reads
 * what the app put on the map.
 */
class TestHelper {

	/** An address where nothing answers, as when the connection is lost. */
	static final String UNREACHABLE = "http://backend.example:1/api.php?go=atlas_list";

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Signs the seeded user jan in, as SignInActivity leaves the application. */
	static MyApplication signIn() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setUser("jan");
		app.setPassword("borowik1");
		return app;
	}

	/** The map screen once it has shown the finds near its position. */
	static MainActivity startMap() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.map.onMapClickListener != null);
		return main;
	}

	/** The GPS fix the app reads (the network provider is off). */
	static void setLocation(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** The finds' markers on the map, as "lat,lon". */
	static List<String> finds(GoogleMap map) {
		List<String> finds = new ArrayList<String>();
		for (MarkerOptions marker : map.markers)
			if (marker.getIcon() != null && marker.getIcon().resourceId == R.drawable.ic_marker)
				finds.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
		return finds;
	}
}
