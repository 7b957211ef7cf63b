package com.telbevel.grzybiarzekspert.HelpersAndOther;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the directions web service (its XML output) for a path between two points.
 */
public class GMapV2Direction {

    private static final String TAG = "*** GMapV2Direction class ***";
    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/xml";

    /**
     * The service's answer as a DOM document, or null when it cannot be had.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = DIRECTIONS_URL + "?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude + "&mode=" + mode;
        try (InputStream in = new URL(url).openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            Log.e(TAG, String.format("error getting directions %s", e.toString()));
            return null;
        }
    }

    /**
     * The path's points: where the first step starts, then where each step ends. No document
     * gives an empty list.
     */
    public List<LatLng> getDirection(Document doc) {
        List<LatLng> points = new ArrayList<LatLng>();
        if (doc == null)
            return points;
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            if (i == 0)
                points.add(getLocation(step, "start_location"));
            points.add(getLocation(step, "end_location"));
        }
        return points;
    }

    private LatLng getLocation(Element step, String tag) {
        Element location = (Element) step.getElementsByTagName(tag).item(0);
        double lat = Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent());
        double lng = Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent());
        return new LatLng(lat, lng);
    }
}
