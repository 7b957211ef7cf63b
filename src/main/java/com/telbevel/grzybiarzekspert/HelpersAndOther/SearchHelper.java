/*
 * Filters a list of strings against a query, ignoring case and keeping the list order.
 */
package com.telbevel.grzybiarzekspert.HelpersAndOther;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper {


    /**
     * Keeps entries that start with the query and, for queries of two or more characters, also
     * entries containing it anywhere. With [Borowik, Podgrzybek], the query b returns only
     * Borowik, while gr returns Podgrzybek. Returns null for a null query or an empty list, and an
     * empty query matches every entry.
     */
    public ArrayList<String> AskQueryIndexList(List<String> indexes, String query) {


        boolean phraseSearchActive;
        if (query != null && query.length() > 1) {
            phraseSearchActive = true;
        } else {
            phraseSearchActive = false;
        }

        if (indexes.size() > 0 && query != null) {
            ArrayList<String> matchingIndexes;
            matchingIndexes = new ArrayList<String>();
            String condensedQuery = query.toLowerCase();

            for (String index : indexes) {
                // sprawdamy  co jest na liście, czy zaczyna się od query
                if (index.toLowerCase().startsWith(condensedQuery))
                    matchingIndexes.add(index);
                else if (phraseSearchActive) {
                    if (index.toLowerCase().contains(condensedQuery))
                        matchingIndexes.add(index);
                }
            }
            return matchingIndexes;
        } else {
            return null;
        }
    }

}
