/*
 * Callback receiving a list of map coordinates when direction work finishes.
 */
package com.telbevel.grzybiarzekspert.Interfaces;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface AsyncDirectionTaskFinish 
{
    void asyncDirectionTaskFinished(List<LatLng> output);
}
