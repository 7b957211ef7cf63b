/*
 * Turns the JSON recognition response into a tappable list. onCreate reads the text, parses its
 * "items" array through JSONHelper into the shared APIcache dictionary and key index, and then
 * builds a MushroomListAdapter over APIcache.getMushroomList. Tapping a row opens that Mushroom in
 * an AtlasFragment dialog.
 */
package com.telbevel.grzybiarzekspert;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevel.grzybiarzekspert.Fragments.AtlasFragment;
import com.telbevel.grzybiarzekspert.HelpersAndOther.JSONHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.UIHelper;
import com.telbevel.grzybiarzekspert.ListAdapters.MushroomListAdapter;
import com.telbevel.grzybiarzekspert.Models.Mushroom;

import java.util.ArrayList;

/**
 * Lists the mushrooms parsed from the recognition JSON passed under "resultList" and stores them
 * in APIcache.
 */
public class ResultListActivity extends APIActivity 
	implements AdapterView.OnItemClickListener {

	private final static String TAG = "*** ResultListActivity ***";
	/**
	 * Key of the array in the response JSON that holds the mushrooms.
	 */
	private final static String JSON_KEY = "items";
	private String jsonResults;
	private ListAdapter listAdapter;
	private ListView listView;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_list);
		Bundle b = getIntent().getExtras();
		// The JSON text that PhotoActivity puts under the same key.
		jsonResults = b.getString("resultList");
		getMushroomsFromResults();
		displayList();
		getListView().setOnItemClickListener(this);
	}
	
	private void getMushroomsFromResults() {
		try {
			// Both cache fields are cleared first, so a parse failure leaves them null instead of
			// holding an older result.
			if(APIcache.mushroomDictionary != null)
				APIcache.mushroomDictionary = null;
			if(APIcache.positionIndex != null)
				APIcache.positionIndex = null;
			JSONHelper jsonHelper = new JSONHelper();
			APIcache.mushroomDictionary = 
					jsonHelper.jsonToDictionary(jsonResults, JSON_KEY, true);
			// positionIndex lists the dictionary keys in the map's own iteration order.
			APIcache.positionIndex = new ArrayList<String>(APIcache.mushroomDictionary.keySet());
		}
		catch(Exception e) {
			// On failure the user sees an error and the activity is closed.
			new UIHelper().showMessage(this, R.string.error_result_list);
			Log.e(TAG, String.format("error parsing json result list %s", e.toString()));
			finish();
		}
	}
	
	private void displayList() {
		// The adapter and the list view are each looked up once and then reused.
		if(listAdapter == null)
			listAdapter = new MushroomListAdapter(this, R.layout.row_at_result_list, APIcache.getMushroomList());
		if(listView == null)
			getListView();
		setListAdapter(listAdapter);
		// The "no data" message stays visible when the list is empty.
		if(listAdapter.getCount() > 0)
			hideNoDataError();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(listAdapter != null) {
			// Rows hold Mushroom objects, and the tapped one is shown as a dialog fragment.
			Mushroom m = (Mushroom) listAdapter.getItem(position);
			FragmentManager fm = getSupportFragmentManager();
			new AtlasFragment(m,null).show(fm, "informacje");
		}
	}
	
	private ListView getListView() {
		// The view found on the first call is kept for later calls.
		if(listView == null)
			listView = (ListView) findViewById(R.id.results_list);
		return listView;
	}
	
	private void setListAdapter(ListAdapter adapter) {
		// If results_list is not in the layout, no adapter is set.
		if(listView != null)
			listView.setAdapter(adapter);
	}
	
	private void hideNoDataError() {
		((TextView)findViewById(R.id.results_message)).setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
