package com.telbevel.grzybiarzekspert.HelpersAndOther;

import com.telbevel.grzybiarzekspert.Models.Mushroom;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds mushrooms by species name, plus a list of those names so a mushroom can be looked up by
 * its position.
 */
public class APICache {

/*
    Mapa słownikowa, która zawiera pary
	nazwa gatunku grzyba - obiekt grzyba
	 */
    public Map<String, Mushroom> mushroomDictionary;

	/*
	Zawiera tylko nazwy gatunków, które są w bazie;
	używamy tej listy do struktur, które wymagają stałego
	dostępu do pozycji elementu
	 */
    public ArrayList<String> positionIndex;

    /**
     * Positions at or past the end of the index return null. Negative positions are not checked,
     * so ArrayList.get throws for them.
     */
    public Mushroom getMushroom(int position) {
        if (position < positionIndex.size()) {
            return mushroomDictionary.get(positionIndex.get(position));
        }
        else return null;
    }

    /*
    Tworzy listę pozycji od nowa.
    Elementom ArrayList nadać wartości odpowiadające kluczom z mapy słownikowej.
    */

    public void recreatePositionIndex() {
        // The order follows the map's key iteration order. For a TreeMap that order is
        // alphabetical.
        positionIndex = new ArrayList<String>(mushroomDictionary.keySet());
    }

	/*
	Metoda zwraca listę wszystkich Mushroom
	jakie znajdują się słowniku.
	 */
    public ArrayList<Mushroom> getMushroomList() {
        // jeżeli mapa pusta, to zwracamy null
        if (mushroomDictionary != null && mushroomDictionary.size() > 0) {
            // odbudowujemy listę pozycji, jeśli jej brak lub jest pusta
            if (positionIndex == null || positionIndex.size() < 1) {
                // The index is rebuilt only when it is missing or empty. After the dictionary
                // changes, call recreatePositionIndex first, or stale names give null entries.
                recreatePositionIndex();
            }
            ArrayList<Mushroom> list = new ArrayList<>();
            for (String name : positionIndex) {
                list.add(mushroomDictionary.get(name));
            }
            return list;
        }
        else return null;
    }

}
