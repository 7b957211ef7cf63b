/*
 * Runs the app's network calls off the UI thread as AsyncTask subclasses. Each task reads its
 * inputs by position from the Object array given to execute, does blocking HTTP or stream I/O in
 * doInBackground, and hands the result to a callback interface in onPostExecute on the UI thread.
 * The form posts send url-encoded fields that include a username and password, and most pass the
 * raw reply text back unparsed. The photo path instead sends a multipart body, reads a token, and
 * polls a result URL until a long enough answer arrives. NetworkIsDown is the connectivity gate
 * several tasks call first, and a static field holds the current bitmap download so it can be
 * cancelled.
 */
package com.telbevel.grzybiarzekspert.HelpersAndOther;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.telbevel.grzybiarzekspert.Interfaces.AsyncBitmapTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncContestJoinTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncContestScoreTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncContestTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncDirectionTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncMarkerTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncRouteTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncStringTaskFinish;
import com.telbevel.grzybiarzekspert.Models.Contest;
import com.telbevel.grzybiarzekspert.Models.Marker;
import com.telbevel.grzybiarzekspert.Models.Route;
import com.telbevel.grzybiarzekspert.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.w3c.dom.Document;

public class NetworkHelper {


    /**
     * Replies of this many characters or fewer count as no result yet; the polling loop in
     * uploadImages keeps asking while the text is that short and returns null if it never grows
     * past it.
     */
    private static final int EMPTY_RESULT_RESPONSE_LENGTH = 14;
    /**
     * Filled in with String.format, whose %s receives the token read from the upload reply.
     */
    private static final String RESULT_RECOGNIZE_TOKEN_URL = "http://mushroom-api.example/api.php?go=recognize_result&token=%s";
    private static final String TAG = "*** NetworkHelper class ***";

    /**
     * Static, so it is shared by every NetworkHelper instance: only the most recently started
     * bitmap download is remembered, and cancelBitmapDownload can reach it from any instance.
     */
    private static BitmapDownloader currentBitmapTask;


    /**
     * Returns true when there is no active network or it is not connected, and in that case also
     * shows the no-network message through UIHelper; otherwise returns false without touching the
     * UI.
     */
    public static boolean NetworkIsDown(Context context)
    {
        boolean status;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if(networkInfo == null || !networkInfo.isConnected())
        {
            UIHelper uiHelper = new UIHelper();
            uiHelper.showMessage(context, R.string.error_no_network);
            status = true;
        }
        else
        {
            status = false;
        }

        return status;
    }

    /**
     * Always returns null; the bitmap arrives later through callback.asyncTaskFinishMethod on the
     * UI thread. Starting a new download replaces the stored reference without cancelling the
     * earlier task, which still runs and still calls its own callback.
     */
    public Bitmap fetchBitmap(String url, AsyncBitmapTaskFinish callback)
    {
        currentBitmapTask = new BitmapDownloader();
        currentBitmapTask.execute(url, callback);
        return null;
    }
    /**
     * Cancels with interruption allowed and forgets the task; a cancelled AsyncTask calls
     * onCancelled instead of onPostExecute, so the callback is not invoked. Does nothing when no
     * task is stored.
     */
    public void cancelBitmapDownload()
    {
        if(currentBitmapTask != null)
        {
            currentBitmapTask.cancel(true);
            currentBitmapTask = null;
        }
    }

    /**
     * Expects params[0] as the image URL string and params[1] as the callback. As an inner,
     * non-static class, each instance keeps a reference to the NetworkHelper that created it.
     */
    private class BitmapDownloader extends AsyncTask<Object, Object, Bitmap> {

        private AsyncBitmapTaskFinish callback;

        @Override
        protected Bitmap doInBackground(Object... params) {

            // Stays null if the URL is malformed, the connection or read fails, or the data cannot
            // be decoded, because the catch below swallows every exception; the callback then
            // receives null.
            Bitmap img = null;

            try {
                String param = (String) params[0];
                // Stored here so that onPostExecute, which runs later on the UI thread, can reach
                // it.
                this.callback = (AsyncBitmapTaskFinish) params[1];


                URL url = new URL(param);
                URLConnection c = url.openConnection();
                InputStream i = c.getInputStream();
                // decodeStream returns null rather than throwing when the bytes are not an image.
                img = BitmapFactory.decodeStream(i);
                i.close();
            } catch (Exception e) {/*NAPRTAWIC EXCEPTION*/ }

            return img;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            this.callback.asyncTaskFinishMethod(result);
        }
    }


    /**
     * Expects params[0] as the score URL and params[1] as the callback; sends a GET and collects
     * the body as text, which JSONHelper turns into the score on the UI thread.
     */
    public static class ContestScorer extends AsyncTask<Object, Void, String> {

        AsyncContestScoreTaskFinish callback;
        /**
         * Accumulates the body; it stays empty if the request fails before any line is read, and
         * keeps whatever was read if the failure comes part way through.
         */
        String response="";

        @Override
        protected String doInBackground(Object... params) {
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            final HttpGet httpGet = new HttpGet((String) params[0]);
            this.callback = (AsyncContestScoreTaskFinish) params[1];

            try {
                final HttpResponse execute = httpClient.execute(httpGet);
                final InputStream content = execute.getEntity().getContent();

                try (final BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(content))) {
                    // readLine strips line breaks, so a body with the lines a and b becomes ab;
                    // JSON survives this because its line breaks can only be whitespace between
                    // tokens.
                    String s = "";
                    while ((s = buffer.readLine()) != null) {
                        response += s;
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void onPostExecute(String response){
            // Parsing runs here on the UI thread, not in the background step.
            JSONHelper jsonHelper = new JSONHelper();
            try {
                callback.asyncContestScoreTaskFinish(jsonHelper.getContestScore(response));
            } catch (JSONException e) {
                e.printStackTrace();
                // no score table could be read: the caller shows that there is none
                callback.asyncContestScoreTaskFinish("");
            }
        }

    }



    /**
     * Uploads photos and then waits for a recognition result. Execute it with params[0] the upload
     * URL, params[1] a Context for the connectivity check, params[2] an ArrayList of Bitmaps and
     * params[3] an ArrayList of Integer rotations or null. The Context given to the constructor
     * also serves as the callback.
     */
    public static class PhotoUploader extends AsyncTask<Object, Object, String> {

        private String urlUploadPath = "";
        private AsyncStringTaskFinish callback;
        private ProgressDialog myDialog;
        /**
         * Set by the dialog's cancel listener on the UI thread and read by the loops in
         * doInBackground, which stop at their next check.
         */
        boolean cancelled = false;
        private Context context;

        public PhotoUploader(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // With a null context no dialog is created.
            if (context != null) {
                // Indeterminate and cancelable; cancelling only raises the cancelled flag and does
                // not stop the task itself.
                myDialog = ProgressDialog.show(context, "Prosimy o cierpliwość...",
                        "Przetwarzanie fototgrafii może zająć od kilkunastu sekund do kilku minut. Kliknięcie ekranu przerwie oczekiwanie", true, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancelled = true;
                            }
                        });
                // Touches outside the dialog do not dismiss it, so only a cancel action such as
                // the back key sets the flag.
                myDialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected String doInBackground(Object... params) {

            this.urlUploadPath = (String) params[0];
            // The constructor's context is cast here, so a context that does not implement
            // AsyncStringTaskFinish fails with a ClassCastException inside the background step.
            this.callback = (AsyncStringTaskFinish) context;

            ArrayList<Bitmap> images = (ArrayList<Bitmap>) params[2];
            ArrayList<Integer> rotations = (ArrayList<Integer>) params[3];


            // When offline, nothing is uploaded and null is passed to the callback.
            if (NetworkIsDown((Context) params[1])) return null;
            else {

                return uploadImages(images, rotations);
                ///powrót z dużym sukcesem- treść z informacją o ntrybnych grzybów
            }
        }

        /**
         * Works in three steps: it builds a multipart body from the images and rotations, POSTs it
         * and reads a token from the reply, then polls the result URL for that token. Returns the
         * result text, or null if the POST fails, a poll fails or times out, the user cancels
         * before a long enough reply arrives, or the reply never exceeds
         * EMPTY_RESULT_RESPONSE_LENGTH.
         */
        private String uploadImages(ArrayList<Bitmap> images, ArrayList<Integer> rotations) {

            // Here we create an entity in playable format for the server
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            for (int i = 0; i < images.size() && !cancelled; i++) {
                // Bitmap
                Bitmap image = images.get(i);

                // Output stream
                ByteArrayOutputStream inBytes = new ByteArrayOutputStream();

                // Null entries are skipped but i still advances, so images [a, null, c] produce
                // the parts jpeg_image_0.jpg and jpeg_image_2.jpg; part names follow list
                // positions, not the count of images sent.
                if (image != null) {

                    if(cancelled) break;

                    // Compressed to JPEG at quality 90; the bitmap itself is left unchanged.
                    image.compress(Bitmap.CompressFormat.JPEG, 90, inBytes);
                    byte[] bytes = inBytes.toByteArray();

                    // the file name doubles as the part name
                    String mapKeyName = String.format("jpeg_image_%s.jpg", i);

                    ByteArrayBody fileBytes = new ByteArrayBody(bytes, mapKeyName);

                    builder.addPart(mapKeyName, fileBytes);
                }
            }
            // Each rotation is sent as text keyed by its list position, so rotations [90, 0] give
            // rotate[0]=90 and rotate[1]=0. Positions are not shifted for skipped null images, so
            // rotate[i] lines up with jpeg_image_i.
            if (rotations != null)

                for (int i = 0; i < rotations.size() && !cancelled; i++)
                    builder.addTextBody("rotate[" + i + "]", String.valueOf(rotations.get(i)));

            // A cancel during the loops above only shortens the body; the POST below is still
            // sent.
            HttpEntity entity = builder.build();

            String response = null;
            HttpClient client = new DefaultHttpClient();


            // The POST and all the polling GETs below go through this one client.
            HttpPost postRequest = new HttpPost(urlUploadPath);

            postRequest.setEntity(entity);

            try {
                final HttpResponse execute = client.execute(postRequest);
                response = EntityUtils.toString(execute.getEntity());


            } catch (final Exception e) {
                e.printStackTrace();
                // no token without the upload: nothing to poll for
                return null;
            }

            Log.e(TAG, "first part complete. multipart photo form sent. token: " + response);


            ////////////////////
            /////////getting token response and mush list
            JSONHelper jsonHelper = new JSONHelper();
            // The token is read from the JSON reply under the key token and put into the result
            // URL.
            String token = jsonHelper.getStringFromJsonString(response, "token");

            // GET requests polling the server for the recognition result
            final String resultUrl = String.format(RESULT_RECOGNIZE_TOKEN_URL, token);
            // Reset so that the loop condition starts from an empty reply rather than the upload
            // reply.
            response = "";

            Log.e(TAG, String.format("asking for results at %s", resultUrl));

            HttpGet getRequest = new HttpGet(resultUrl);

            // Counts loop passes, not time. A GET is sent on every 4,000,000th pass starting at
            // pass 0, and the loop gives up once the counter reaches 480,000,000, so at most 121
            // requests go out (passes 0, 4,000,000, up to 480,000,000). The real wait between
            // requests depends on how fast the device runs through the empty passes.
            BigInteger safetyCounter = BigInteger.ZERO;

            do {

                if (safetyCounter.remainder(new BigInteger("4000000")).equals(BigInteger.ZERO))
                    try {
                        Log.e(TAG, "tying to get response");
                        final HttpResponse getExecute = client.execute(getRequest);
                        response = EntityUtils.toString(getExecute.getEntity());

                    } catch (final Exception e) {
                        Log.e(TAG, String.format("Error getting mushroom result list %s", e.toString()));
                        // Any request failure ends polling at once; the short reply already held
                        // then leads to a null result.
                        break;
                    }

                // compareTo returns -1 only while the counter is below the limit, so this fires at
                // exactly 480,000,000, after the request sent on that same pass.
                if ((safetyCounter.compareTo(new BigInteger("480000000"))) != -1) {
                    Log.e(TAG, "request timeout triggered");
                    break;
                }

                safetyCounter = safetyCounter.add(BigInteger.ONE);

                if(cancelled) break;

            } while (!cancelled && response.length() <= EMPTY_RESULT_RESPONSE_LENGTH);

            Log.e(TAG, "second part complete. mushroom list received. response text: " + response);

            // A reply longer than the threshold is the only successful outcome; anything else,
            // including timeout and cancel, becomes null.
            return (response != null && response.length() > EMPTY_RESULT_RESPONSE_LENGTH) ? response : null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the callback runs.
            myDialog.dismiss();
            this.callback.asyncTaskFinishMethod(result);
        }
    }


    /**
     * Joins a contest. Execute it with params[0] the URL, params[1] the callback, params[2] id and
     * params[3] qty as Integer values, params[4] the nick and params[5] the password. The callback
     * object must also be a Context, since it is cast to one for the connectivity check.
     */
    public static class ContestJoiner extends AsyncTask<Object, Object, String> {

        private String url = "";
        private int id, qty;
        private String nick, password;
        private AsyncContestJoinTaskFinish callback;

        @Override
        protected String doInBackground(Object... params) {

            this.url = (String) params[0];
            this.callback = (AsyncContestJoinTaskFinish) params[1];
            // Casting an Object with (int) unboxes it, so these must be Integer; any other type
            // throws ClassCastException.
            this.id = (int) params[2];
            this.qty = (int) params[3];
            this.nick = (String) params[4];
            this.password = (String) params[5];

            if (NetworkIsDown((Context) callback)) return null;
            else {

                return joinContest();
            }
        }

        /**
         * Posts id, qty, username and password as url-encoded form fields and returns the raw
         * body, or null if the request fails; the caller interprets it.
         */
        private String joinContest() {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("id", "" + id));
            nameValuePairs.add(new BasicNameValuePair("qty", "" + qty));
            nameValuePairs.add(new BasicNameValuePair("username", nick));
            nameValuePairs.add(new BasicNameValuePair("password", password));

            // If encoding fails, the entity stays null and the POST goes out without a body.
            UrlEncodedFormEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(nameValuePairs);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(TAG, "encoding error");
            }
            HttpClient client = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            postRequest.setEntity(entity);

            String response = null;
            try {
                HttpResponse execute = client.execute(postRequest);
                response = EntityUtils.toString(execute.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // String.valueOf logs the text null when no body was read.
            Log.e(TAG, String.valueOf(response));
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callback.asyncContestJoinTaskFinish(result);
        }

    }


    /**
     * Sends a contest. Execute it with params[0] the URL, params[1] the callback (which is also
     * cast to a Context) and params[2] the Contest.
     */
    public static class ContestUploader extends AsyncTask<Object, Object, String> {

        private String url = "";
        private AsyncContestTaskFinish callback;

        @Override
        protected String doInBackground(Object... params) {

            this.url = (String) params[0];
            this.callback = (AsyncContestTaskFinish) params[1];
            final Contest contest = (Contest) params[2];

            if (NetworkIsDown((Context) callback)) return null;
            else {

                return uploadContest(contest);
            }
        }

        /**
         * The mushroom id goes under the key item and the date under data, along with the
         * creator's credentials. Returns the raw body or null, and has the same null-entity
         * behaviour on an encoding error as joinContest.
         */
        private String uploadContest(Contest contest) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("item", "" + contest.mushroomId));
            nameValuePairs.add(new BasicNameValuePair("data", contest.date));
            nameValuePairs.add(new BasicNameValuePair("type", "" + contest.type));
            nameValuePairs.add(new BasicNameValuePair("score", "" + contest.score));
            nameValuePairs.add(new BasicNameValuePair("username", contest.creator.nick));
            nameValuePairs.add(new BasicNameValuePair("password", contest.creator.password));

            UrlEncodedFormEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(nameValuePairs);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                Log.e(TAG, "encoding error");
            }
            HttpClient client = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            postRequest.setEntity(entity);

            String response = null;
            try {
                HttpResponse execute = client.execute(postRequest);
                response = EntityUtils.toString(execute.getEntity());
            } catch (Exception e) {e.printStackTrace();}
            Log.e(TAG, String.valueOf(response));
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.callback.asyncContestTaskFinish(result);
        }
    }


    /**
     * Sends a marker. Execute it with params[0] the URL, params[1] a callback that must also be a
     * Context, and params[2] the Marker. The Boolean result is true on success, false on a failed
     * or unrecognised reply, and null when offline.
     */
    public static class MarkerUploader extends AsyncTask<Object, Object, Boolean> {

        private String url = "";
        private AsyncMarkerTaskFinish callback;


        @Override
        protected Boolean doInBackground(Object... params) {

            this.url = (String) params[0];
            this.callback = (AsyncMarkerTaskFinish) params[1];
            Marker marker = (Marker) params[2];

            if (NetworkIsDown((Context) params[1])) return null;
            else {
                return uploadMarker(marker);
            }
        }

        /**
         * Each find becomes items[id]=qty, so finds with ids 3 and 7 and quantities 2 and 1 send
         * items[3]=2 and items[7]=1. Two finds with the same id produce the same key twice.
         */
        private boolean uploadMarker(Marker marker) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
            nameValuePairs.add(new BasicNameValuePair("lat", marker.lat));
            nameValuePairs.add(new BasicNameValuePair("lon", marker.lon));
            nameValuePairs.add(new BasicNameValuePair("username", marker.user.nick));
            nameValuePairs.add(new BasicNameValuePair("password", marker.user.password));
            for (int i = 0; i < marker.finds.size(); i++) {
                nameValuePairs.add(new BasicNameValuePair("items[" + marker.finds.get(i).id + "]", "" + marker.finds.get(i).qty));
            }

            UrlEncodedFormEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(nameValuePairs);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                Log.e(TAG, "encoding error");
            }
            HttpClient client = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            postRequest.setEntity(entity);

            String response = null;
            try {
                HttpResponse execute = client.execute(postRequest);
                response = EntityUtils.toString(execute.getEntity());
            } catch (Exception e) {e.printStackTrace();}
            Log.e(TAG, String.valueOf(response));
            // Success is judged only by the reply containing the text saved anywhere in it.
            return response != null && response.contains("saved");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Receives null when NetworkIsDown reported no connection.
            this.callback.asyncMarkerTaskFinishMethod(result);
        }
    }


    /**
     * Signs in. Execute it with params[0] the URL, params[1] the username, params[2] the password
     * and params[3] the callback. Unlike the other form tasks it does not check connectivity
     * first, so an offline attempt shows up as a null reply.
     */
    public static class Login extends AsyncTask<Object, Object, String> {

        AsyncStringTaskFinish callback;

        @Override
        protected String doInBackground(Object... params) {
            final String url = (String) params[0];
            final String username = (String) params[1];
            final String password = (String) params[2];
            this.callback = (AsyncStringTaskFinish) params[3];

            return SignIn(url, username, password);
        }

        /**
         * Public, so it can also be called directly; it blocks on the network and so must not run
         * on the UI thread.
         */
        public String SignIn(String url, String username, String password) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("username", username));
            nameValuePairs.add(new BasicNameValuePair("password", password));

            UrlEncodedFormEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(nameValuePairs);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                Log.e(TAG, "encoding error");
            }
            HttpClient client = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            postRequest.setEntity(entity);

            String response = null;
            try {
                HttpResponse execute = client.execute(postRequest);
                response = EntityUtils.toString(execute.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        protected void onPostExecute(String result) {
            this.callback.asyncTaskFinishMethod(result);
        }
    }

    /**
     * Fetches directions between two points. Execute it with params[0] the start LatLng, params[1]
     * the finish LatLng and params[2] the callback. The Document from getDocument is passed to
     * getDirection, and the resulting point list goes to the callback unchanged.
     */
    public static class DirectionDownloader extends AsyncTask<Object, Void, List<LatLng>> {

        AsyncDirectionTaskFinish callback;

        @Override
        protected List<LatLng> doInBackground(Object... params) {

            this.callback = (AsyncDirectionTaskFinish) params[2];
            final LatLng start = (LatLng) params[0];
            final LatLng finish = (LatLng) params[1];

            GMapV2Direction md = new GMapV2Direction();

            // The travel mode is fixed to driving.
            Document doc = md.getDocument(start, finish, "driving");

            return  md.getDirection(doc);
        }

        protected void onPostExecute(List<LatLng> result) {
            super.onPostExecute(result);
            this.callback.asyncDirectionTaskFinished(result);
        }
    }


    /**
     * Sends a route. Execute it with params[0] the URL, params[1] a callback that must also be a
     * Context, and params[2] the Route.
     */
    public static class RouteUploader extends AsyncTask<Object, Object, String> {

        private String url = "";
        private AsyncRouteTaskFinish callback;

        @Override
        protected String doInBackground(Object... params) {

            this.url = (String) params[0];
            this.callback = (AsyncRouteTaskFinish) params[1];
            final Route route = (Route) params[2];

            if (NetworkIsDown((Context) callback)) return null;
            else {

                return uploadRoute(route);
            }
        }

        private String uploadRoute(Route route) {

            // Capacity allows two fields per point plus the fixed ones. Points are numbered by
            // list position, so a two-point route sends punkty[0][lat], punkty[0][lon],
            // punkty[1][lat] and punkty[1][lon], with each coordinate as Java's decimal double
            // text.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(route.points.size() + 5);
            nameValuePairs.add(new BasicNameValuePair("nazwa", route.user.nick));
            for (int i = 0; i < route.points.size(); i++) {
                nameValuePairs.add(new BasicNameValuePair("punkty[" + i + "][lat]", "" + route.points.get(i).latitude));
                nameValuePairs.add(new BasicNameValuePair("punkty[" + i + "][lon]", "" + route.points.get(i).longitude));
            }
            nameValuePairs.add(new BasicNameValuePair("opis", route.description));
            // The username field takes the user's firstname, while nazwa above takes the nick.
            nameValuePairs.add(new BasicNameValuePair("username", route.user.firstname));
            nameValuePairs.add(new BasicNameValuePair("password", route.user.password));

            UrlEncodedFormEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(nameValuePairs);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                Log.e(TAG, "encoding error");
            }
            HttpClient client = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            postRequest.setEntity(entity);

            String response = null;
            try {
                HttpResponse execute = client.execute(postRequest);
                response = EntityUtils.toString(execute.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, String.valueOf(response));
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.callback.asyncRouteTaskFinish(result);
        }
    }
}
