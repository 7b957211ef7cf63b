/*
 * A named route: id, description, timestamp string, owning user and ordered map points.
 */
package com.telbevel.grzybiarzekspert.Models;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {

    public String name;
    public String description;
    public String id;
    public String datetime;
    public User user= new User();
    public List<LatLng> points;
}
