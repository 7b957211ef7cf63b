package com.telbevel.grzybiarzekspert.HelpersAndOther;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads locations from the given LocationManager.
 */
public class LocationHelper {

    private LocationManager locationManager;

    public LocationHelper(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public LocationManager locationManager() {
        return locationManager;
    }

    /**
     * The GPS provider's last known location, or null when it has none.
     */
    public Location getGPSLocation(Context context) {
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
