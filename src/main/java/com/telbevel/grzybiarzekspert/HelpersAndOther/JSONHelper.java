/*
 * Turns JSON response strings into the app's model objects: map markers into LatLng lists,
 * mushroom items into a name-sorted map, tracks into routes with point lists, and contests and
 * attendant scores into contest lists or plain text. Each parsing method builds its own JSONObject
 * from the given string, so the only shared state is the set of constant key names. A missing key
 * or wrong value type makes the org.json getters throw JSONException, which every method but
 * getStringFromJsonString passes on to the caller.
 */
package com.telbevel.grzybiarzekspert.HelpersAndOther;

import android.util.Log;

import com.telbevel.grzybiarzekspert.Models.Contest;
import com.telbevel.grzybiarzekspert.Models.Mushroom;
import com.telbevel.grzybiarzekspert.Models.Route;
import com.telbevel.grzybiarzekspert.Models.User;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
    private static String TAG = "*** JSONHelper class ***";
    private static String DEBUG_TAG = "WebFragment";

	private static String TAG_COUNT = "count";
	private static String TAG_ITEMS = "items";
	private static String TAG_ITEM = "item";
	private static String TAG_ID = "id";
	private static String TAG_NAZWA = "nazwa";
	private static String TAG_OPIS = "opis";
	private static String TAG_JADALNY = "jadalny";
	private static String TAG_ZDJECIA = "zdjecia";
	private static String TAG_MINIATURKI = "miniaturki";
	private static String TAG_TRAFNOSC = "accuracy";
	private static String TAG_MARKERS = "markers";
	private static String TAG_LATITUDE = "latitude";
	private static String TAG_LONGITUDE = "longitude";

    private static final String TAG_TRACKS = "tracks";
    private static final String TAG_USER = "user";
    private static final String TAG_NICK = "nick";
    private static final String TAG_IMIE = "imie";
    private static final String TAG_NAZWISKO = "nazwisko";
    private static final String TAG_DATA = "data";
    private static final String TAG_PUNKTY = "punkty";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LON = "lon";
    private static final String TAG_CONTESTS = "contests";
    private static final String TAG_USERS = "users";
    private static final String TAG_SCORE = "score";
    private static final String TAG_TYPE = "type";
    private static final String TAG_CREATOR = "creator";


    /**
     * A null string returns null; otherwise every element of the "markers" array must carry
     * latitude and longitude, e.g. {"markers":[{"latitude":50.1,"longitude":19.9}]} yields a
     * single LatLng(50.1, 19.9), and an empty array yields an empty list.
     */
    public ArrayList<LatLng> getMapMarkers(String JSONString) throws JSONException {
        if (JSONString != null) {
            ArrayList<LatLng> myMarkers = new ArrayList<LatLng>();
            JSONObject JSON = new JSONObject(JSONString);
            JSONArray markers = JSON.getJSONArray(TAG_MARKERS);
            for (int i=0 ; i<markers.length() ; i++ ) {
                JSONObject tempObject = (JSONObject) markers.get(i);
                Double latitude = tempObject.getDouble(TAG_LATITUDE);
                Double longitude = tempObject.getDouble(TAG_LONGITUDE);
                myMarkers.add(new LatLng(latitude, longitude));
            }
            return myMarkers;
        }
        else return null;
    }

    /*
    Tworzy kolekcję obiektów TreeMap z ciągu w
	formacie JSON, który zawiera informacje o grzybach.
	Kluczem jest etykieta (nazwa) grzyba, a wartościami obiekty
	 Mushroom
	 */
    public TreeMap<String,Mushroom> jsonToDictionary(String JSONString, String mainKey, boolean getRecognizeRatio) throws JSONException {
        // A null string returns null and an empty "items" array returns an empty map. Items are
        // keyed by nazwa, so a later item with the same name replaces the earlier one, and copying
        // into a TreeMap orders keys by String natural order, which is case-sensitive.
        if (JSONString != null) {
            // inicjalizujemy mapę, która posłuży do zwrócenia jako wynik
            HashMap<String, Mushroom> dictionary = new HashMap<>();
            // tworzymy obiekt JSONObject, na którym wykonywać będziemy operacje
            JSONObject JSON = new JSONObject(JSONString);

            /*
            Pobieramy z obiektu JSON listę grzybów (tablicę JSON)
		     */
            JSONArray allMushrooms = JSON.getJSONArray(TAG_ITEMS);

            /*
			 Przechodzimy w pętli do obiektu JSON represetującego
			jeden grzyb i pobieramy
			jego cechy (uwaga na typ danych)
			*/
            for (int i = 0; i < allMushrooms.length(); i++) {
                /*
				Przygotowujemy nowy obiekt Mushroom, który posłuży do
				translacji
				*/
                Mushroom mushroom = new Mushroom();
                // The getters below throw JSONException when zdjecia, id, nazwa, opis or jadalny
                // is missing, so one incomplete item aborts the whole parse and no partial map is
                // returned.
                JSONObject data = allMushrooms.getJSONObject(i);
                // pobieramy zdjęcia i traktujemy je jako tablicę
                JSONArray zdjecia = data.getJSONArray(TAG_ZDJECIA);
                // pobieramy z tej tablicy obiekt z zerowej pozycji
                if (zdjecia.length() > 0) {
                    // Only the first photo URL is kept; with an empty array urlZdjecia keeps
                    // whatever value the new Mushroom started with.
                    mushroom.urlZdjecia = zdjecia.get(0).toString();
                }
				/*
				dokonujemy przypisania (translacji) na pola Mushroom,
				pola liczbowe przychodzą jako tekst,
				więc korzystamy z pomocniczej metody parseInt
				*/
                mushroom.id = Integer.parseInt(data.getString(TAG_ID));
                // The name assigned here is also the map key used below, so it must be read before
                // the put.
                mushroom.nazwa = data.getString(TAG_NAZWA);
                mushroom.opis = data.getString(TAG_OPIS);
                // id and jadalny arrive as text and Integer.parseInt accepts only whole-number
                // text, so "1" gives 1 while "1.0" throws NumberFormatException rather than
                // JSONException.
                mushroom.jadalny = Integer.parseInt(data.getString(TAG_JADALNY));
                // w razie potrzeby
				/*
				uzupełniamy jeszcze stosowne pola
				*/
                if (getRecognizeRatio) {
                    // pobieramy tablicę miniaturek
                    JSONArray miniaturki = data.getJSONArray(TAG_MINIATURKI);
                    // jeśli coś jest w zerowym indeksie ...
                    if (miniaturki.length() > 0) {
                        // ... to traktujemy to jako URL miniaturki
                        mushroom.urlMiniaturki = miniaturki.get(0).toString();
                    }
                    // trafność podana tekstowo, parsujemy na liczbę
                    mushroom.trafnosc = Integer.parseInt(data.getString(TAG_TRAFNOSC));
                }
                // One log line is written per parsed item, so a long list produces as many
                // entries.
                Log.e(DEBUG_TAG, mushroom.nazwa + " transcribed to dictionary");
                // dodaj przygotowanego grzyba do mapy
                dictionary.put(mushroom.nazwa, mushroom);
            }
            // zwracamy mapę pozycji
            return new TreeMap<>(dictionary);
        }
        else return null;
    }

    /**
     * Catches JSONException from both parsing and the key lookup, logs it under TAG and returns
     * null, so callers get null for malformed JSON as well as for a missing key.
     */
    public String getStringFromJsonString(String json, String key) {
		String result = null;
		try {
			JSONObject JSON = new JSONObject(json);
			result = JSON.getString(key);
		} catch ( JSONException e ) {
			Log.e(TAG, String.format("error getting %s %s", key, e.toString()));
		}


        return result;
    }

    /**
     * Every track needs id, user with nick, imie and nazwisko, opis, data and punkty; any missing
     * key throws and discards the routes already built.
     */
    public List<Route> getRoutes(String json) throws Exception{
        List<Route> routeList = new ArrayList<>();
        JSONObject JSON = new JSONObject(json);
        JSONArray tracks = JSON.getJSONArray(TAG_TRACKS);
        for (int i=0 ; i<tracks.length() ; i++) {
            Route route = new Route();
            JSONObject track = tracks.getJSONObject(i);
            // The nested user fields are written into the Route's own user object rather than a
            // new one.
            route.id = track.getString(TAG_ID);
            JSONObject user = track.getJSONObject(TAG_USER);
            route.user.nick = user.getString(TAG_NICK);
            route.user.firstname = user.getString(TAG_IMIE);
            route.user.lastname = user.getString(TAG_NAZWISKO);
            route.description = track.getString(TAG_OPIS);
            route.datetime = track.getString(TAG_DATA);
            JSONArray points = track.getJSONArray(TAG_PUNKTY);
            route.points = new ArrayList<>();
            for (int j=0 ; j<points.length() ; j++) {
                JSONObject point = points.getJSONObject(j);
                // Coordinates come as strings and are trimmed before parsing, so " 50.06 " becomes
                // 50.06; text that is not a number throws NumberFormatException.
                String la = point.getString(TAG_LAT).trim();
                String ln = point.getString(TAG_LON).trim();
                double lat = Double.parseDouble(la);
                double lng = Double.parseDouble(ln);
                route.points.add(new LatLng(lat,lng));
            }
            routeList.add(route);
        }
        // An empty tracks array gives null instead of an empty list, so callers must check for
        // null, unlike with getContests.
        if (routeList.size()>0) return routeList;
        else return null;
    }

    /**
     * An empty contests array returns an empty list; id, type and score are read with getInt, so
     * each must be a number or numeric text.
     */
    public List<Contest> getContests(String response) throws JSONException {
        List<Contest> contestList = new ArrayList<>();
        JSONObject JSON = new JSONObject(response);
        JSONArray contests = JSON.getJSONArray(TAG_CONTESTS);
        for (int i=0 ; i<contests.length() ; i++) {
            Contest contest = new Contest();
            JSONObject c = contests.getJSONObject(i);
            contest.id = c.getInt(TAG_ID);
            // The creator fields are copied into the Contest's existing creator object field by
            // field.
            JSONObject user = c.getJSONObject(TAG_CREATOR);
            contest.creator.nick = user.getString(TAG_NICK);
            contest.creator.firstname = user.getString(TAG_IMIE);
            contest.creator.lastname = user.getString(TAG_NAZWISKO);
            contest.date = c.getString(TAG_DATA);
            contest.type = c.getInt(TAG_TYPE);
            contest.score = c.getInt(TAG_SCORE);
            Log.e(TAG, "contest added");
            contestList.add(contest);
        }
        return contestList;
    }

    /**
     * Appends one block per attendant: date, full name, then "grzyby: " with the score, followed
     * by a blank line. For two attendants with scores "7" and "3" the text holds two such blocks
     * in array order, and an empty users array returns "".
     */
    public String getContestScore(String response) throws JSONException {
        String scoreTable = "";
        JSONObject JSON = new JSONObject(response);
        JSONArray attendants = JSON.getJSONArray(TAG_USERS);
        for (int i=0 ; i<attendants.length() ; i++) {
            JSONObject data = attendants.getJSONObject(i);
            JSONObject attendant = data.getJSONObject(TAG_USER);
            User user = new User();
            user.nick = attendant.getString(TAG_NICK);
            user.firstname = attendant.getString(TAG_IMIE);
            user.lastname = attendant.getString(TAG_NAZWISKO);
            String date = data.getString(TAG_DATA);
            String score = data.getString(TAG_SCORE);
            scoreTable += date + "\n" + user.getFullNaming() + "\ngrzyby: " + score + "\n\n";
        }
        return scoreTable;
    }
}
