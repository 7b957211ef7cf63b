/*
 * Map point with its user, finds, and coordinates held as strings.
 */
package com.telbevel.grzybiarzekspert.Models;

import java.util.List;

public class Marker {
    public User user = new User();
    public List<MarkerMushroom> finds;
    public String lon;
    public String lat;
}
