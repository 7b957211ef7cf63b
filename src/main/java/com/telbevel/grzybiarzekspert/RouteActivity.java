/*
 * Lists shared routes fetched from the portal, draws a chosen one on the map with directions to
 * its start, and records the user's own walk for upload. The toggle drives recording:
 * startRecording subscribes to GPS updates, each update appends the current position to
 * locationArray and redraws the track, and stopRecording unsubscribes and opens MyDialogFragment.
 * Its answer arrives in onDialogClose, which either uploads locationArray with RouteUploader or
 * discards it; the reply in asyncRouteTaskFinish picks a message, and success clears the track and
 * recreates the screen. The loading message is shown before each network call and hidden in the
 * matching callback.
 */
package com.telbevel.grzybiarzekspert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.telbevel.grzybiarzekspert.Fragments.MyDialogFragment;
import com.telbevel.grzybiarzekspert.HelpersAndOther.JSONHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper.DirectionDownloader;
import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper.RouteUploader;
import com.telbevel.grzybiarzekspert.HelpersAndOther.UIHelper;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncDirectionTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncRouteTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncStringTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.MyDialogClose;
import com.telbevel.grzybiarzekspert.ListAdapters.RouteListAdapter;
import com.telbevel.grzybiarzekspert.Models.Route;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteActivity extends APIMapActivity implements AsyncStringTaskFinish, AsyncRouteTaskFinish, AsyncDirectionTaskFinish, MyDialogClose {

	private LocationManager locationManager;
	private Button mGoToMap;
	private ToggleButton mRecordRoute;
	private UIHelper uiHelper;
	private ListView mRouteList;
	private RouteListAdapter mAdapter;
	/**
	 * Points of the walk being recorded; null until the first point is added, and set back to null
	 * after a successful upload or a cancel.
	 */
	private List<LatLng> locationArray;
	private Route routeHighlight;
	private MyDialogFragment saveRouteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		initialize();
	}

	@Override
	protected void onDestroy() {
		// a recording still on when the screen closes stops with it
		locationManager.removeUpdates(mLocationListener);
		super.onDestroy();
	}

	protected void initialize() {
		initializeMap();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		uiHelper = new UIHelper();
		uiHelper.showLodaingMessage(this);
		getJson("http://mushroom-portal.example/api.php?go=track_list", this);
		mRouteList = (ListView) findViewById(R.id.routes_list);
		mRouteList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps before the route list has loaded are ignored.
				if (mAdapter == null) {
					return;
				}
				clearMap();
				routeHighlight = mAdapter.getItem(position);
				markRouteOnMap(routeHighlight.points, Color.GREEN);
				// Directions are requested only when the current position is known and the route
				// has a first point to lead to.
				if (currentLocation == null || routeHighlight == null || routeHighlight.points.size() <= 0) {
					return;
				}
				uiHelper.showLodaingMessage(RouteActivity.this);
				DirectionDownloader directionDownloader = new DirectionDownloader();
				// The path from the current position to the route's first point comes back in
				// asyncDirectionTaskFinished and is drawn in blue over the green route.
				directionDownloader.execute(currentLocation, routeHighlight.points.get(0), RouteActivity.this);
			}
		});
		mGoToMap = (Button) findViewById(R.id.routes_go_to_map);
		mGoToMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRecordRoute = (ToggleButton) findViewById(R.id.routes_record_route);
		mRecordRoute.setOnClickListener(mRecordListener);
	}

	protected void markRouteOnMap(List<LatLng> points, int color) {
		PolylineOptions options = new PolylineOptions();
		options.width(5f);
		options.color(color);
		for (LatLng point : points) {
			options.add(point);
		}
		// Without a map the polyline is skipped, but the position marker is still refreshed.
		if (map != null)
			map.addPolyline(options);
		createOrUpdatePositionMarker();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = uiHelper.getMenuIntent(this, item);
		if (intent != null) {
			// Choosing the entry for this same screen does nothing; any other entry opens its
			// activity and closes this one.
			if (!intent.getComponent().getClassName().equals(this.getClass().getName())) {
				startActivity(intent);
				finish();
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	private void addLocationToArray() {
		if (locationArray == null) {
			locationArray = new ArrayList<LatLng>();
		}
		locationArray.add(currentLocation);
	}
	
	private void markCurrentLocation() {
		getCurrentLocation();
		addLocationToArray();
		markRouteOnMap(locationArray, Color.DKGRAY);
		centerMap(currentLocation);
	}

	protected void startRecording() {
		getCurrentLocation();
		postMarkerOnMap(currentLocation);
		// Updates come from the GPS provider only, with a minimum interval of 60000 ms and a
		// minimum distance of 100 m between them.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, mLocationListener);
	}
	
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onLocationChanged(Location location) {
			// Each update appends the position fetched by markCurrentLocation and redraws the
			// whole track gathered so far in dark gray.
			markCurrentLocation();
			createOrUpdatePositionMarker();
		}
	};

	protected void stopRecording() {
		locationManager.removeUpdates(mLocationListener);
		getCurrentLocation();
		// The stop position becomes the last point of the track before the save dialog opens.
		markCurrentLocation();
		postMarkerOnMap(currentLocation);
		promptToSaveRoute();
	}

	/* Dialog --------------------------------------------------------------*/
	private void promptToSaveRoute() {
		saveRouteDialog = MyDialogFragment.newInstance(getResources()
				.getString(R.string.save_route),
				getResources()
						.getString(R.string.mydialog_route_save_body), R.layout.fragment_route_save);
		saveRouteDialog.show(getSupportFragmentManager(), "Save Route");
	}

	/* 
	 * from MyDialog fragment  
	 */
	@Override
	public void onDialogClose(String name, String desc, boolean save) {
		// An empty name on OK shows a message and leaves the dialog open so the user can fill it
		// in.
		if (save && (name == null || name.isEmpty())) {
			uiHelper.showMessage(this, R.string.name_is_required);
		} else if (save) {
			saveRouteDialog.dismiss();
			RouteUploader routeUploader = new RouteUploader();
			uiHelper.showLodaingMessage(this);
			MyApplication app = (MyApplication) getApplication();
			Route route = new Route();
			route.user.nick = name;
			route.description = desc;
			route.user.firstname = app.getCurrentUser();
			route.user.password = app.getPassword();
			// The recorded list is handed over as it is; it is cleared only when the reply reports
			// success.
			route.points = locationArray;
			routeUploader.execute("https://mushroom-portal.example/api.php?go=track_add", this, route);
		} else {
			// Cancel throws the recorded track away.
			locationArray = null;
			saveRouteDialog.dismiss();
		}
	}

	@Override
	public void asyncTaskFinishMethod(String result) {
		try {
			JSONHelper jsonHelper = new JSONHelper();
			// Any parse or adapter error is caught below and shown as a track-list error, and the
			// loading message is hidden either way.
			mAdapter = new RouteListAdapter(this, R.layout.row_route, 
							jsonHelper.getRoutes(result));
			mRouteList.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
			uiHelper.showMessage(this, R.string.error_tracks);
		}
		uiHelper.hideLodaingMessage();
	}

	@Override
	public void asyncRouteTaskFinish(String result) {
		uiHelper.hideLodaingMessage();
		Log.e(TAG, String.valueOf(result));
		if (result == null) {
			uiHelper.showMessage(this, R.string.failed_posting_route);
		} else if (result.contains("error\":true")) {
			if (result.contains("bad username or password")) {
				uiHelper.showMessage(this, R.string.bad_username_or_password);
			} else if (result.contains("no correct waypoints")) {
				uiHelper.showMessage(this, R.string.route_too_short);
			} else {
				uiHelper.showMessage(this, R.string.failed_posting_route);
			}
		} else {
			locationArray = null;
			clearMap();
			uiHelper.showMessage(this, R.string.success_posting_route);
			// Recreating the activity runs initialize again, which reloads the route list from the
			// server.
			recreate();
		}
	}
	
	private OnClickListener mRecordListener = new OnClickListener() {
		public void OnToggleClick(View v) {
			// The toggle's checked state after the click decides the action: checked starts
			// recording, unchecked stops it and prompts to save.
			boolean on = ((ToggleButton) v).isChecked();
			if (on) {
				startRecording();
			} else {
				stopRecording();
			}
		}
		@Override
		public void onClick(View v) {
			OnToggleClick(v);
		}
	};

	@Override
	public void asyncDirectionTaskFinished(List<LatLng> results) {
		uiHelper.hideLodaingMessage();
		markRouteOnMap(results, Color.BLUE);
 	}
}
