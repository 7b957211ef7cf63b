/*
 * Shows the map of reported finds and lets the user report new ones by tapping it. On create it
 * sends a user who is not signed in to the sign-in screen, sets up the map and requests markers
 * near the current location; asyncTaskFinishMethod draws them and only then enables map taps. A
 * tap builds a Marker from the point, the stored credentials and the finds kept in MyApplication,
 * asks for confirmation and uploads it. The Marker is kept in the inherited marker field so
 * asyncMarkerTaskFinishMethod can put an icon at the same point once the upload succeeds.
 */
package com.telbevel.grzybiarzekspert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.telbevel.grzybiarzekspert.HelpersAndOther.JSONHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.UIHelper;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncMarkerTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncStringTaskFinish;
import com.telbevel.grzybiarzekspert.Models.Marker;
import com.telbevel.grzybiarzekspert.Models.MarkerMushroom;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONException;

public class MainActivity extends APIMapActivity implements
		AsyncStringTaskFinish, AsyncMarkerTaskFinish, GoogleMap.OnMapClickListener {

	private Button mGoToRoutes;
	private UIHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mGoToRoutes = (Button) findViewById(R.id.map_go_to_routes);
		mGoToRoutes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, RouteActivity.class);
				startActivity(i);
			}
		});

		// The sign-in screen is started on top, but this screen still goes on to load the map
		// underneath.
		if (!((MyApplication) getApplication()).userSignedIn()) {
			Intent i = new Intent(this, SignInActivity.class);
			startActivity(i);
		}

		initializeMap();

		uiHelper = new UIHelper();
		uiHelper.showLodaingMessage(this);

		// The inherited lat, lon and distance are filled in before getJson is called, so keep that
		// order if they feed the request.
		lat = currentLocation.latitude;
		lon = currentLocation.longitude;
		distance = 0.6;
		getJson(map_marker_url, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Unlike the contest screen this does not finish, so the map stays below the chosen screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = uiHelper.getMenuIntent(this, item);

		if (i != null) {
			if (!i.getComponent().getClassName().equals(getClass().getName())) {
				startActivity(i);
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	@Override
	public void asyncTaskFinishMethod(String json) {
		uiHelper.hideLodaingMessage();
		try {
			JSONHelper helper = new JSONHelper();
			ArrayList<LatLng> markers = helper.getMapMarkers(json);
			postMarkersOnMap(markers);
		} catch (JSONException e) {
			uiHelper.showMessage(this, R.string.error_map_markers);
			e.printStackTrace();
		}
		// Taps are enabled only after the marker reply, parsed or not, so taps before loading ends
		// do nothing.
		if (map != null)
			map.setOnMapClickListener(this);
	}

	@Override
	public void onMapClick(LatLng point) {
		if (map != null) {
			// Stored in the shared marker field rather than a local, because
			// asyncMarkerTaskFinishMethod reads its coordinates back.
			marker = new Marker();
			marker.lat = Double.toString(point.latitude);
			marker.lon = Double.toString(point.longitude);
			marker.user.nick = ((MyApplication) getApplication()).getCurrentUser();
			marker.user.password = ((MyApplication) getApplication())
					.getPassword();
			marker.finds = ((MyApplication) getApplication()).getFinds();

			// A report needs at least one find; with none, only a message is shown and nothing is
			// uploaded.
			if (marker.finds == null || marker.finds.isEmpty()) {
				uiHelper.showMessage(this, R.string.error_no_report_data);
			} else {
				displayReportFragment(marker);
			}
		}
	}

	@Override
	public void asyncMarkerTaskFinishMethod(Boolean result) {
		uiHelper.hideLodaingMessage();
		// The map is fetched again if it was never obtained, since addMarker below needs it.
		if (map == null) {
			getMapFromView();
		}
		// displaying label about added marker
		if (result) {
			// setting markers icon ...
			MarkerOptions markerOptions = new MarkerOptions();
			// The coordinates were stored as strings in onMapClick, so they are parsed back into a
			// LatLng here.
			LatLng latLng = new LatLng(Double.parseDouble(marker.lat),
					Double.parseDouble(marker.lon));
			markerOptions.position(latLng);
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_marker));
			map.addMarker(markerOptions);
			uiHelper.showMessage(this, R.string.report_added);
		} else {
			uiHelper.showMessage(this, R.string.error_report);
		}
	}

	public void displayReportFragment(final Marker marker) {
		final MainActivity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String recap = "";
		// Builds one line per find, e.g. two finds give "name: 3" and "name: 1", each ended by
		// CRLF.
		for (MarkerMushroom mushroom : marker.finds) {
			recap += mushroom.name + ": " + mushroom.qty + "\r\n";
		}

		// Not cancelable, so the dialog closes only through Yes, which uploads, or No.
		builder.setTitle(R.string.report_title)
				.setMessage(recap)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								uiHelper.showLodaingMessage(activity);

								NetworkHelper.MarkerUploader uploader = new NetworkHelper.MarkerUploader();
								uploader.execute(
										"https://api.example/api.php?go=raport_add",
										activity, marker);
							}

						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}

						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		// Ends the whole process, not just this screen, so the user, password and finds held in
		// MyApplication are lost.
		System.exit(0);
	}

}
