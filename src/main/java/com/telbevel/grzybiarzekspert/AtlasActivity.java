/*
 * Shows the mushroom atlas as swipeable pages. onCreate shows a loading message and requests the
 * atlas list through getJson. When the response arrives, asyncTaskFinishMethod parses it into
 * APIcache, copies the dictionary keys into the visible position index and a full backup index,
 * and builds a fresh pager adapter. The action bar search box narrows APIcache.positionIndex
 * through SearchHelper and restores it from the backup when cleared, rebuilding the adapter each
 * time. The adapter reads the page count and page content from APIcache when pages are created.
 */
package com.telbevel.grzybiarzekspert;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.telbevel.grzybiarzekspert.Fragments.AtlasFragment;
import com.telbevel.grzybiarzekspert.HelpersAndOther.SearchHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.UIHelper;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncStringTaskFinish;
import com.telbevel.grzybiarzekspert.Models.Mushroom;

import java.util.ArrayList;

import org.json.JSONException;

public class AtlasActivity extends APIActivity implements AsyncStringTaskFinish{

	MushroomPageAdapter mMushroomPageAdapter;
    ViewPager mViewPager;
    private UIHelper uiHelper;
    /**
     * Full list of dictionary keys, kept so that clearing the search can restore every page.
     */
    ArrayList<String> globalMushroomIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atlas);
        uiHelper = new UIHelper();
        // setMushroomAdapter hides this message, or the parse error path does.
        uiHelper.showLodaingMessage(this);
        //get json plik
        getJson("" ,this);
        //initialize View Pager
        mViewPager =  (ViewPager) findViewById(R.id.pager);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        SearchView mSearchView = new SearchView(getSupportActionBar().getThemedContext());
        mSearchView.setQueryHint(getString(R.string.search_atlas));
        menu.add(Menu.NONE, Menu.NONE, Menu.FLAG_APPEND_TO_GROUP, "Search")
            .setIcon(R.drawable.abs__ic_search)
            .setActionView(mSearchView)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering happens as the text changes.
                return false;
            }

            public boolean onQueryTextChange(String newText) {

                // nothing to search until the atlas has been downloaded
                if(globalMushroomIndex == null)
                    return false;
                if(newText != null && !newText.isEmpty()){
                	SearchHelper sh = new SearchHelper();
                	ArrayList<String> posIndex = sh.AskQueryIndexList(globalMushroomIndex, newText);
                	// When nothing matches, the previous index is kept, so the pager shows the
                	// last non-empty result instead of zero pages.
                	if (posIndex != null && posIndex.size() > 0)
                		APIcache.positionIndex = posIndex;
                	setMushroomAdapter();
                }else{
                	// A copy, so later searches that replace positionIndex never alter the backup
                	// list.
                	APIcache.positionIndex = new ArrayList<String>(globalMushroomIndex);
                	setMushroomAdapter();
                }
                return false;
            }
        });

        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	Intent i = uiHelper.getMenuIntent(this, item);
        // A null intent means the item needs no navigation, and the event is consumed here.
        if(i == null)
        	return true;
    	
    	startActivity(i);
        // The atlas activity is closed when another screen is opened from the menu.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void asyncTaskFinishMethod(String result) {
        try {
        	//push json to api cache
			jsonToDictionary(result);
			//set up adapter
			APIcache.positionIndex = new ArrayList<String>(APIcache.mushroomDictionary.keySet());
			globalMushroomIndex = new ArrayList<String>(APIcache.positionIndex);
			setMushroomAdapter();
		} catch (JSONException e) {
			// A parse failure leaves the pager without an adapter and replaces the loading message
			// with an error.
			Log.e("Atlas Activity", "something went wrong on async task finish");
			e.printStackTrace();
			uiHelper.hideLodaingMessage();
			uiHelper.showMessage(this, R.string.error_no_response);
		}
    }
    
    public void setMushroomAdapter(){
    	//hide msg
    	uiHelper.hideLodaingMessage();
    	// A new adapter is created instead of notifying the old one, so the pager builds its pages
    	// again from the current positionIndex.
    	mMushroomPageAdapter = new MushroomPageAdapter(getSupportFragmentManager());
    	mViewPager.setAdapter(mMushroomPageAdapter);
    }
    
    public void notifyDataSetChanged(){
    	mMushroomPageAdapter.notifyDataSetChanged();
    }
    
    public class MushroomPageAdapter extends FragmentStatePagerAdapter {
        public MushroomPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {                               
            AtlasFragment fragment;
    		Mushroom result = new Mushroom();
    		Mushroom dictLook = APIcache.getMushroom(i);
    		
    		// If the lookup yields nothing, an empty Mushroom is shown, so the page still exists.
    		if(dictLook != null)
    		{
    			result = dictLook;
    		}
    		
    		//tworze instancje fragmentu
    		fragment = new AtlasFragment(result, (MyApplication)getApplication());
    		Bundle args = new Bundle();
    		// The page position reaches the fragment through its arguments bundle.
    		args.putInt("position", i);
    		fragment.setArguments(args);
    		return fragment;
        }
        
        @Override
        public int getCount() {                          
            // The page count follows the current index, which a search may have narrowed.
            return APIcache.positionIndex.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            //get title and put in (tab) actionbar
        	return (APIcache.getMushroom(position).nazwa);
        }
    }
}
