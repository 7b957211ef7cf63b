/*
 * Lists backend contests for the period chosen in a spinner, and lets the user join a contest or
 * view its score. Spinner position i selects Contest.contestStatus.values()[i], and its status
 * string is appended to the contest list URL and fetched through getJson. asyncTaskFinishMethod
 * parses the result and fills the list. Tapping a row opens a dialog whose buttons start a
 * ContestJoiner or ContestScorer task, each reporting back through its own callback interface.
 * Each request shows the shared loading message first, and each callback hides it.
 */
package com.telbevel.grzybiarzekspert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telbevel.grzybiarzekspert.HelpersAndOther.JSONHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.UIHelper;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncContestJoinTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncContestScoreTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncStringTaskFinish;
import com.telbevel.grzybiarzekspert.ListAdapters.ContestListAdapter;
import com.telbevel.grzybiarzekspert.Models.Contest;

import java.util.ArrayList;
import java.util.List;

public class ContestActivity extends APIActivity implements AsyncStringTaskFinish, AsyncContestJoinTaskFinish, AsyncContestScoreTaskFinish {
	
	/**
	 * Shadows the inherited TAG so that log lines from this class carry their own label.
	 */
	private static String TAG = "*** Contest Activity ***";
	private ListView mContests;
	private Spinner mContestPeriod;
	private Button mAddContest;
	private ContestListAdapter mContestsAdapter;
	private ArrayAdapter mSpinnerAdapter;
	private UIHelper uiHelper;
	
	private View.OnClickListener mAddContestListener = new View.OnClickListener() {

		public void onClick(View v) {
			addContest();			
		}
	};
	
	private AdapterView.OnItemClickListener mContestClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
			// let the user join the contest or see its score
			AlertDialog.Builder builder = new AlertDialog.Builder(ContestActivity.this);
			builder.setNegativeButton(R.string.join_contest, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// The row position is captured when the dialog opens, and the contest id is
					// read from the adapter when the button is pressed.
					int id = ((Contest) mContests.getAdapter().getItem(position)).id;
					// Each join request sends a quantity of zero.
					int qty = 0;
					
					joinContest(id, qty);
				}
			}).setPositiveButton(R.string.contest_score, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					int id = ((Contest) mContests.getAdapter().getItem(position)).id;
					
					seeScore(id);		
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contest);
		mContests = (ListView) findViewById(R.id.contests_list);
		mContestPeriod = (Spinner) findViewById(R.id.contests_period);
		
		// Must run before loadContests, because it creates uiHelper, which loadContests uses to
		// show the loading message.
		initialize();
		
		// Index 0 is the first value of contestStatus, so the list first shows that period.
		loadContests(0);
	}

	private void loadContests(int i) {
		
		uiHelper.showLodaingMessage(this);
		getJson(contests_url + Contest.getStatus(Contest.contestStatus.values()[i]), this);
	}

	private void initialize() {
		//initialize contest period spinner
		initializeContestPeriodSpinner();
		//set new contest listener
		
		mAddContest = (Button) findViewById(R.id.contests_add);
		mAddContest.setOnClickListener(mAddContestListener);

		uiHelper = new UIHelper();	
	}

	private void initializeContestPeriodSpinner() {
		
		List<String> text = new ArrayList<String>();
		
		for(int i = 0; i < Contest.contestStatus.values().length; i++)
		{
			// Labels are taken by status index, so typesOfContest needs at least as many entries
			// as contestStatus has values, in the same order; the spinner position then equals the
			// status index used by loadContests.
			text.add(Contest.typesOfContest[i]);
		}
		
		mSpinnerAdapter = new ArrayAdapter(this, R.layout.spinner_icon, R.id.text, text);
		mContestPeriod.setAdapter(mSpinnerAdapter);
		
		mContestPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long itemID) {
				loadContests(position);		
			}
			
			public void onNothingSelected(AdapterView<?> parent) {		
			}
		});
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	Intent i = uiHelper.getMenuIntent(this, item);
        // Choosing this same screen again from the menu does nothing instead of restarting the
        // activity.
        if(i== null || i.getComponent().getClassName().equals(this.getClass().getName()))
        	return true;
    	
    	startActivity(i);
        finish();
        return super.onOptionsItemSelected(item);
    }

	public void asyncTaskFinishMethod(String result) {
		uiHelper.hideLodaingMessage();
		JSONHelper jsonHelper = new JSONHelper();
		Log.e(TAG, result);
		List<Contest> loadedContests;

		try {
			// Any exception while parsing, not only a JSON error, shows the no-response message
			// and leaves the current list as it is.
			loadedContests = jsonHelper.getContests(result);
		} catch (Exception e) {
			e.printStackTrace();
			uiHelper.showMessage(this, R.string.error_no_response);
			return;
		}
		mContestsAdapter = new ContestListAdapter(this, R.layout.row_contest, loadedContests);
		mContests.setAdapter(mContestsAdapter);
		// The row listener is set again after each load, together with the new adapter.
		mContests.setOnItemClickListener(mContestClickListener);
		
	}
	
	public void addContest() {
		Intent i = new Intent(this, ContestAddActivity.class);
		startActivity(i);
		// This activity is finished when the add screen opens, so going back from that screen does
		// not return to it.
		finish();
	}
	
	public void joinContest(int id, int qty) {
		uiHelper.showLodaingMessage(this);
		MyApplication application = (MyApplication) getApplication();
		
		NetworkHelper.ContestJoiner joiner = new NetworkHelper.ContestJoiner();
		
		// Each join request sends the current user's name and password from the application.
		joiner.execute(contest_join_url, this, id, qty, application.getCurrentUser(), application.getPassword());
		
	}

	public void seeScore(int id) {

		uiHelper.showLodaingMessage(this);
		
		NetworkHelper.ContestScorer scorer = new NetworkHelper.ContestScorer();
		
		scorer.execute(contest_result_url + id, this);
	}

	public void asyncContestJoinTaskFinish(String result) {		
		uiHelper.hideLodaingMessage();
		// A null result is treated as a network failure; otherwise the raw response text is
		// searched for the error flag and for known messages.
		if(result == null)
			uiHelper.showMessage(this, R.string.error_no_network);
		else if(result.contains("error\":true"))
		{
			// Only these two error texts lead to a message; for any other error text the loading
			// message is just hidden.
			if(result.contains("bad username or password"))
			{
				uiHelper.showMessage(this, R.string.bad_username_or_password);
			}
			else if(result.contains("contest is not active"))
			{
				uiHelper.showMessage(this, R.string.error_contest_not_active);
			}
				
		}
		else
			uiHelper.showMessage(this, R.string.joined_contest);
	}

	public void asyncContestScoreTaskFinish(String result) {
		uiHelper.hideLodaingMessage();
		// An error flag or an empty body means there is no score; otherwise the raw response text
		// is shown unchanged in a dialog.
		if(result.contains("error\":true") || result.isEmpty())
			uiHelper.showMessage(this, R.string.no_score);
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(result);
			AlertDialog dialog = builder.create();
			dialog.show();
		}	
	}
}
