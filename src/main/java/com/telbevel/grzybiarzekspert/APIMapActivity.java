/*
 * Base for map screens built on the backend calls of APIActivity. The GoogleMap is taken lazily
 * from the layout's map fragment. currentLocation is shared state: getCurrentLocation and
 * centerMap overwrite it, and the camera moves and the position marker read it. initializeMap must
 * run after a layout with the map fragment is set. It centres on the device position, or on Warsaw
 * when none is known, zooms to 12 and places the position marker.
 */
package com.telbevel.grzybiarzekspert;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.telbevel.grzybiarzekspert.HelpersAndOther.LocationHelper;
import com.telbevel.grzybiarzekspert.Models.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class APIMapActivity extends APIActivity {
	
	protected GoogleMap map;
	protected LatLng currentLocation;
	protected com.google.android.gms.maps.model.Marker positionMarker;
	protected Marker marker;
	
	protected void initializeMap() {
		MapsInitializer.initialize(this);
		
		centerMap(null);
		if(map != null)
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 12));
		
		// set position marker
		createOrUpdatePositionMarker();
	}
	
	
	protected void clearMap()
	{
        if(map != null)
        	map.clear();
    }

	protected void centerMap(LatLng moveTo)
	{
		// The map is looked up once and cached; it can still be null, which each drawing method
		// here checks.
		if(map == null)
			map = getMapFromView();

		if(moveTo != null)
			currentLocation = moveTo;
		else
			currentLocation = getCurrentLocation();
		
		// Without an explicit target or a location fix the map falls back to Warsaw, so
		// currentLocation is not null after this.
		if(currentLocation == null)
			currentLocation = WARSAW;
		
		if(map != null)
	        map.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
       
    }

	protected GoogleMap getMapFromView()
	{
		SupportMapFragment mf = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map));
		return mf.getMap();
	}
	
	protected LatLng getCurrentLocation()
	{
        LocationHelper lh = new LocationHelper((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        Location location;
        LatLng loc = null;
        
        // When the network provider is enabled, its last known fix is used; otherwise
        // LocationHelper supplies a GPS location.
        if(lh.locationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = lh.locationManager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        else
        	location = lh.getGPSLocation(this);
        
        if (location != null)
        {
        	Log.e(TAG, "got lat: " + String.valueOf(location.getLatitude()));
            Log.e(TAG, "got lng: " + String.valueOf(location.getLongitude()));
            // Also updates the shared field as a side effect; with no fix the field keeps its
            // earlier value and null is returned.
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            
            loc = currentLocation;
        }
        
        return loc;
	}
	
	protected void postMarkersOnMap(ArrayList<LatLng> arrayP){

		if(map != null && arrayP != null){
			for (LatLng ap: arrayP)
			{
				 // Uses the app's marker icon, unlike postMarkerOnMap, which adds a marker without
				 // an icon.
				 map.addMarker(new MarkerOptions()
			     .position(ap)
			     .icon((BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))));
			}
		}
	}
	
	protected void postMarkerOnMap(LatLng point){

		if(map != null && point != null){
			 map.addMarker(new MarkerOptions()
		     .position(point));
		}
	}
	
	protected void createOrUpdatePositionMarker()
	{
		// With no map yet, centerMap both looks the map up and refreshes currentLocation;
		// otherwise only the location is refreshed.
		if(map == null)
			centerMap(null);
		else
			getCurrentLocation();
		
		// The old marker is removed before the null-map check, so it disappears even when no new
		// one can be drawn.
		if(positionMarker != null)
			positionMarker.remove(); //usuwam poprzedni marker
		if(map == null)
			return;
		
		// The zoom is read before the marker is added and applied again afterwards, so updating
		// the position keeps the user's zoom level.
		float currentZoom = map.getCameraPosition().zoom;
		positionMarker = map.addMarker(new MarkerOptions().position(currentLocation));
		map.animateCamera(CameraUpdateFactory.zoomTo(currentZoom));
	}

}
