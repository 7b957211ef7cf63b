/*
 * Robolectric tests of the routes screen against the backend: drawing a listed route with
 * directions to it from the current position, recording a GPS walk and saving it through the Save
 * Route dialog, and stopping location updates when the screen is left. Positions are set with
 * TestHelper.setLocation or simulated on the shadow LocationManager, and drawn lines are read from
 * the map's polylines list.
 */
package com.telbevel.grzybiarzekspert;

import static com.telbevel.grzybiarzekspert.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telbevel.grzybiarzekspert.Models.Route;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RouteTest {

	private static RouteActivity startRoutes() throws Exception {
		final RouteActivity routes = Robolectric.buildActivity(RouteActivity.class).setup().get();
		// Waiting for the list's adapter waits for the asynchronous routes load to finish.
		waitFor(() -> ((ListView) routes.findViewById(R.id.routes_list)).getAdapter() != null);
		return routes;
	}

	private static String points(Iterable<LatLng> points) {
		// Writes each point as lat,lng followed by one space, so two points give 52.1,21.2
		// 52.2,21.3 with a space after the last; an empty iterable gives an empty string.
		String text = "";
		for (LatLng point : points)
			text += point.latitude + "," + point.longitude + " ";
		return text;
	}

	@Test
	public void aTappedRouteIsDrawnWithDirectionsToIt() throws Exception {
		TestHelper.setLocation(52.25, 20.95);
		final RouteActivity routes = startRoutes();
		ListView list = (ListView) routes.findViewById(R.id.routes_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Jan \"jan\" Kowalski", ((TextView) row.findViewById(R.id.row_route_user)).getText().toString());
		assertEquals("2026-09-12", ((TextView) row.findViewById(R.id.row_route_date)).getText().toString());

		list.performItemClick(row, 0, 0);
		// There are two polylines: the route in green, then the directions in blue, which run from
		// the current position 52.25,20.95 through 52.25,20.75 to the route's first point
		// 52.305,20.75.
		waitFor(() -> routes.map.polylines.size() == 2);
		PolylineOptions route = routes.map.polylines.get(0), directions = routes.map.polylines.get(1);
		assertEquals(Color.GREEN, route.getColor());
		assertEquals("52.305,20.75 52.308,20.761 52.312,20.77 ", points(route.getPoints()));
		assertEquals(Color.BLUE, directions.getColor());
		assertEquals("52.25,20.95 52.25,20.75 52.305,20.75 ", points(directions.getPoints()));
	}

	@Test
	public void aRecordedWalkIsSavedWithItsName() throws Exception {
		MyApplication app = TestHelper.signIn();
		TestHelper.setLocation(52.40, 20.60);
		RouteActivity routes = startRoutes();
		// Two taps start and stop a recording that has no points; the Save Route dialog that
		// follows is cancelled.
		routes.findViewById(R.id.routes_record_route).performClick();
		routes.findViewById(R.id.routes_record_route).performClick();
		shadowOf(routes.getMainLooper()).idle();
		((DialogFragment) routes.getSupportFragmentManager().findFragmentByTag("Save Route")).getView()
				.findViewById(R.id.mydialog_cancel).performClick();
		shadowOf(routes.getMainLooper()).idle();
		routes.findViewById(R.id.routes_record_route).performClick();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		double[][] walk = { { 52.401, 20.601 }, { 52.404, 20.603 }, { 52.407, 20.606 } };
		for (double[] step : walk) {
			// Each fix comes 90 seconds later on the shadow clock, with matching wall and elapsed
			// times, so every fix carries a later time than the one before.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(step[0]);
			location.setLongitude(step[1]);
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(location);
			shadowOf(routes.getMainLooper()).idle();
		}
		String walked = "52.401,20.601 52.404,20.603 52.407,20.606 ";
		// The last polyline is the recorded track and must hold exactly the three fixes, without
		// the starting position 52.40,20.60.
		assertEquals(walked, points(routes.map.polylines.get(routes.map.polylines.size() - 1).getPoints()));
		routes.findViewById(R.id.routes_record_route).performClick();
		shadowOf(routes.getMainLooper()).idle();
		final DialogFragment dialog = (DialogFragment) routes.getSupportFragmentManager().findFragmentByTag("Save Route");
		// OK with an empty name is refused with a toast, and the dialog stays open.
		dialog.getView().findViewById(R.id.mydialog_ok).performClick();
		assertEquals(routes.getString(R.string.name_is_required), ShadowToast.getTextOfLatestToast());

		((EditText) dialog.getView().findViewById(R.id.mydialog_input1)).setText("Spacer");
		((EditText) dialog.getView().findViewById(R.id.mydialog_input2)).setText("Las pod Leszno");
		dialog.getView().findViewById(R.id.mydialog_ok).performClick();
		waitFor(() -> routes.getString(R.string.success_posting_route).equals(ShadowToast.getTextOfLatestToast()));

		ListView list = (ListView) startRoutes().findViewById(R.id.routes_list);
		// The saved route is expected last in the reloaded list, with the walk as its first
		// points.
		Route saved = (Route) list.getItemAtPosition(list.getCount() - 1);
		assertEquals("Las pod Leszno", saved.description);
		assertTrue(points(saved.points).startsWith(walked));
	}

	@Test
	public void leavingTheScreenStopsTheRecording() throws Exception {
		ActivityController<RouteActivity> controller = Robolectric.buildActivity(RouteActivity.class).setup();
		controller.get().findViewById(R.id.routes_record_route).performClick();
		controller.get().findViewById(R.id.routes_go_to_map).performClick();
		// Going to the map finishes the screen, and after the lifecycle runs to destroy no
		// location listener may remain registered.
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
