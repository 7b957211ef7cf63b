/*
 * Base activity for screens that fetch text from the backend API. getJson picks a URL, using the
 * atlas list when none is given. If NetworkHelper reports a connection, it stores the caller's
 * callback and starts a WebDownload task. The task reads the whole response body off the UI
 * thread, and onPostExecute hands it to that stored callback. jsonToDictionary turns an atlas
 * response into the mushroom dictionary kept in APIcache. For the marker list URL the download
 * also reads the lat, lon and distance fields, so they must be set before the call.
 */
package com.telbevel.grzybiarzekspert;

import android.os.AsyncTask;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.telbevel.grzybiarzekspert.HelpersAndOther.APICache;
import com.telbevel.grzybiarzekspert.HelpersAndOther.JSONHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncStringTaskFinish;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class APIActivity extends SherlockFragmentActivity{
	
    /**
     * Shared with subclasses: AtlasActivity stores the parsed dictionary and the visible position
     * index here.
     */
    protected APICache APIcache = new APICache();
    protected static String TAG_ITEMS = "items";
    protected static final String TAG = "*** API activity ***";
    protected String default_url = "http://backend.example/api.php?go=atlas_list";
	protected static final String signin_url = "http://backend.example/api.php?go=login";
	protected static final String contest_add_url ="http://backend.example/api.php?go=contest_add";
	protected static final String contests_url = "http://backend.example/api.php?go=contest_list&status=";
	protected static final String contest_join_url = "https://backend.example/api.php?go=contest_join";
	protected static final String contest_result_url = "http://backend.example/api.php?go=contest_score&id=";
	protected static final String routes_url = "http://backend.example/api.php?go=track_list";
	protected static final String routes_post_url = "http://backend.example/api.php?go=track_add";
	protected static final String report_url = "http://backend.example/api.php?go=raport_add";
	protected static final String map_marker_url = "http://backend.example/api.php?go=marker_list";
	protected static final LatLng WARSAW = new LatLng(52.24125614966341, 20.9619140625);
	/**
	 * Query values appended only to marker list requests; the background thread reads them when
	 * the download runs.
	 */
	protected double lat, lon, distance;
    /**
     * Holds only the most recent callback, so a second getJson call made before the first download
     * finishes replaces it, and both results then go to the newer callback.
     */
    private AsyncStringTaskFinish callback;
    
    protected void getJson(String url, AsyncStringTaskFinish callback){

   		// A null or empty URL means the atlas list; AtlasActivity relies on this by passing an
   		// empty string.
   		if (url == null || url.equals(""))
   			url = default_url;
    	
    	boolean isNetworkDown = NetworkHelper.NetworkIsDown(this);
    	
    	// When the network is down no task is started and the callback is never called for this
    	// request.
    	if(!isNetworkDown)
    	{
	    	this.callback = callback;
	    	WebDownload wd = new WebDownload();
	    	wd.execute(url);
    	}
    }
    
    protected void jsonToDictionary(String JSONString) throws JSONException{
    	JSONHelper jsonHelper = new JSONHelper();

    	if(JSONString != null)
    	{
    		// Parses the items array of the response; a null string leaves the previous dictionary
    		// in place.
    		APIcache.mushroomDictionary = jsonHelper.jsonToDictionary(JSONString, APIActivity.TAG_ITEMS, false);
    	}
    }
    
    protected class WebDownload extends AsyncTask<String, Void, String> {

        /**
         * Downloads the response body of the given URL in a background thread.
         * For the marker list URL the current position and distance are appended as query parameters.
         */
        protected String doInBackground(String... urls) {

            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet;

            String line = "";
            String responseString = "";
            String params = "";
            
            // This is an exact string match, so only the bare marker list URL gets the parameters;
            // any other URL is sent unchanged because params stays empty.
            if(urls[0].equals(APIActivity.map_marker_url) )
            {
	            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	            params = String.valueOf(lat);
	            nameValuePairs.add(new BasicNameValuePair("lat", params));
	            params = String.valueOf(lon);
	            nameValuePairs.add(new BasicNameValuePair("lon", params));
	            params = String.valueOf(distance);
	            nameValuePairs.add(new BasicNameValuePair("distance", params));
	            // For lat 52.2, lon 21.0 and distance 5.0 this gives
	            // "&lat=52.2&lon=21.0&distance=5.0", joined after the existing go=marker_list
	            // query.
	            params = "&" + URLEncodedUtils.format(nameValuePairs, "utf-8");
            }
            
            urls[0] = urls[0] + params;
            httpGet = new HttpGet(urls[0]);
            Log.e(TAG, urls[0] += params); 

            try {
                HttpResponse response = client.execute(httpGet);
                InputStream content = response.getEntity().getContent();
                InputStreamReader reader = new InputStreamReader(content);
                // readLine drops line breaks, so the body is joined into one line;
                // try-with-resources closes the reader and with it the response stream.
                try (BufferedReader buffer = new BufferedReader(reader)) {
                    while ((line = buffer.readLine()) != null) {
                        responseString += line;
                    }
                }

            } catch (Exception e) {
                // Any failure is caught here, and whatever was read so far, possibly an empty
                // string, is still passed to the callback.
                e.printStackTrace();
            }

            Log.e(TAG, responseString);
            return responseString;
        }

        protected void onPostExecute(String result) {
            // Runs on the UI thread, so callbacks may update views directly.
            callback.asyncTaskFinishMethod(result);
        }
    }

}
