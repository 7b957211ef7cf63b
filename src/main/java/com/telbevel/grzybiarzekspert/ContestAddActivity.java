/*
 * Lets a signed-in user enter a contest entry and send it to the server. On create it fills the
 * date field with today, shows a loading message and requests the mushroom list;
 * asyncTaskFinishMethod then fills the mushroom and contest type spinners from the reply. OK
 * builds a Contest from the fields, the spinner choices and the credentials held in MyApplication,
 * and uploads it; asyncContestTaskFinish reports the server's answer. The date shown in the field
 * and the static year, month and day are shared with the nested date picker fragment, which
 * updates both.
 */
package com.telbevel.grzybiarzekspert;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.telbevel.grzybiarzekspert.HelpersAndOther.JSONHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.UIHelper;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncContestTaskFinish;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncStringTaskFinish;
import com.telbevel.grzybiarzekspert.Models.Contest;
import com.telbevel.grzybiarzekspert.Models.Mushroom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class ContestAddActivity extends APIActivity implements AsyncStringTaskFinish,
		AsyncContestTaskFinish {

	/**
	 * Not read anywhere in this class.
	 */
	private static String TAG = "*** ContestAdd Activity ***";

	private Spinner mMushrooms;
	private Spinner mContestTypes;
	private EditText mDate;
	private EditText mScore;

	private Button mOK;
	private Button mCancel;

	/**
	 * Filled only in asyncTaskFinishMethod, so mushroomIds is null until the mushroom list has
	 * been parsed; postContest checks for that.
	 */
	List<Integer> mushroomIds;
	List<String> mushroomNames;
	List<Bitmap> mushroomMiniatures;
	private UIHelper uiHelper;

	// month is kept 1-based, as shown in the date field
	private static int year;
	/**
	 * Static so the static nested DatePickerFragment, which has no outer instance, can read and
	 * write the chosen date.
	 */
	private static int month;
	private static int day;

	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * Opens on the date last set, either today from initialize or the previous pick; e.g.
		 * month 3 is passed as 2.
		 */
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// the dialog expects a 0-based month
			return new DatePickerDialog(getActivity(), this, year, month - 1, day);
		}

		/**
		 * Receives a 0-based month, so it is stored back as 1-based, e.g. 2 becomes 3, and the
		 * date field is rewritten zero-padded, giving "03" for the month.
		 */
		public void onDateSet(DatePicker view, int _year, int monthOfYear,
				int dayOfMonth) {
			year = _year;
			month = monthOfYear + 1;
			day = dayOfMonth;
			((ContestAddActivity) getActivity()).mDate.setText(String.format("%04d-%02d-%02d", _year,
					monthOfYear + 1, dayOfMonth));
		}

	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_contest_cancel:
				backToContests();
				break;
			case R.id.add_contest_ok:
				postContest();
				break;
			}
		}
	};

	/**
	 * Public with a View parameter, the form used for a layout onClick attribute.
	 */
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contest_add);
		initialize();

		// The loading message is hidden again in asyncTaskFinishMethod when the reply arrives.
		uiHelper.showLodaingMessage(this);
		getJson("", this);
	}

	private void initialize() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so one is added to match the date field.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		uiHelper = new UIHelper();

		mMushrooms = (Spinner) findViewById(R.id.add_contest_item);
		mMushrooms.requestFocus();
		mContestTypes = (Spinner) findViewById(R.id.add_contest_type);
		mDate = (EditText) findViewById(R.id.add_contest_data);
		mScore = (EditText) findViewById(R.id.add_contest_score);
		mDate.setText(String.format("%04d-%02d-%02d", year, month, day));

		mOK = (Button) findViewById(R.id.add_contest_ok);
		mCancel = (Button) findViewById(R.id.add_contest_cancel);
		mOK.setOnClickListener(mClickListener);
		mCancel.setOnClickListener(mClickListener);
	}

	@SuppressWarnings("deprecation")
	private void postContest() {
		Contest contest = new Contest();
		MyApplication application = (MyApplication) getApplication();
		contest.creator.nick = application.getCurrentUser();
		contest.creator.password = application.getPassword();
		contest.date = mDate.getText().toString();
		// An empty score field leaves contest.score at whatever the Contest class starts it with.
		if (mScore.getText() != null && mScore.getText().length() > 0) {
			contest.score = Integer.parseInt(mScore.getText().toString());
		}
		int position = mMushrooms.getSelectedItemPosition();
		// no mushroom to choose when the atlas did not come
		if (mushroomIds == null || position < 0) {
			uiHelper.showMessage(this, R.string.error_no_response);
			return;
		}
		// Spinner positions match list indexes because names and ids were appended in the same
		// loop.
		contest.mushroomId = mushroomIds.get(position);
		// The type spinner was filled in Contest.contestType.values() order, so its position
		// equals the chosen type's ordinal.
		contest.type = mContestTypes.getSelectedItemPosition();

		uiHelper.showLodaingMessage(this);

		NetworkHelper.ContestUploader uploader = new NetworkHelper.ContestUploader();
		uploader.execute("https://api.example/api.php?go=contest_add", this, contest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Starts the chosen screen and closes this one only when the menu leads elsewhere; picking
	 * this same screen just consumes the event.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = uiHelper.getMenuIntent(this, item);

		if (i != null) {
			if (!i.getComponent().getClassName().equals(getClass().getName())) {
				startActivity(i);
				finish();
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	@Override
	public void asyncTaskFinishMethod(String json) {
		uiHelper.hideLodaingMessage();
		try {
			JSONHelper helper = new JSONHelper();
			// The parsed dictionary is kept in the shared APIcache; if parsing throws, the lists
			// below stay null and the spinners stay empty.
			APIcache.mushroomDictionary = helper.jsonToDictionary(json,
					TAG_ITEMS, false);

			mushroomNames = new ArrayList<String>();
			mushroomIds = new ArrayList<Integer>();
			mushroomMiniatures = new ArrayList<Bitmap>();

			// Names, ids and miniatures are appended together, so the three lists stay
			// index-aligned in the dictionary's key order.
			for (String key : APIcache.mushroomDictionary.keySet()) {
				Mushroom mushroom = APIcache.mushroomDictionary.get(key);
				mushroomNames.add(mushroom.nazwa);
				mushroomIds.add(mushroom.id);
				mushroomMiniatures.add(mushroom.miniarurka);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_icon, R.id.text, mushroomNames);
			mMushrooms.setAdapter(adapter);

			List<String> contestTypes = new ArrayList<String>();
			for (Contest.contestType type : Contest.contestType.values()) {
				contestTypes.add(Contest.getType(type));
			}
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_icon, R.id.text, contestTypes);
			mContestTypes.setAdapter(typeAdapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void asyncContestTaskFinish(String result) {
		uiHelper.hideLodaingMessage();
		// showing information message about result of adding contest
		if (result == null) {
			uiHelper.showMessage(this, R.string.error_no_network);
		} else if (result.contains("saved")) {
			uiHelper.showMessage(this, R.string.contest_added);
			// Closes this screen without starting ContestActivity, unlike Cancel and back.
			finish();
		} else if (result.contains("bad username or password")) {
			uiHelper.showMessage(this, R.string.bad_username_or_password);
		} else {
			uiHelper.showMessage(this, R.string.error_no_network);
		}
	}

	/**
	 * Starts a fresh ContestActivity before finishing, so Cancel and back always land on the
	 * contests list.
	 */
	private void backToContests() {
		Intent i = new Intent(this, ContestActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onBackPressed() {
		backToContests();
	}

}
