/*
 * Robolectric tests of the contest screens against the backend process, run as a signed-in user.
 * The showPeriod, position and tap helpers pick a period in the spinner, wait until a contest of a
 * given date is listed, and tap it to answer the dialog, where the negative button joins and the
 * positive one asks for the score. waitForToast polls for the message that each asynchronous
 * answer ends in, and dates are taken relative to today.
 */
package com.telbevel.grzybiarzekspert;

import static com.telbevel.grzybiarzekspert.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.telbevel.grzybiarzekspert.Models.Contest;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ContestTest {

	private MyApplication app;

	@Before
	public void signIn() {
		// signIn returns the application, so a test can change its stored password between
		// requests.
		app = TestHelper.signIn();
	}

	/** The contests of the period chosen in the spinner, once listed. */
	private static ListView showPeriod(ContestActivity contests, int period, LocalDate date) throws Exception {
		((Spinner) contests.findViewById(R.id.contests_period)).setSelection(period);
		final ListView list = (ListView) contests.findViewById(R.id.contests_list);
		// Polls until the date is listed, because the list is filled by an asynchronous request
		// after the spinner selection.
		waitFor(() -> position(list, date) >= 0);
		return list;
	}

	private static int position(ListView list, LocalDate date) {
		// The adapter check makes the loop return -1 before the first load; dates are compared as
		// the yyyy-MM-dd text that LocalDate.toString gives.
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++)
			if (((Contest) list.getItemAtPosition(i)).date.equals(date.toString()))
				return i;
		return -1;
	}

	/** Taps the contest of that date and answers the dialog with join or score. */
	private static void tap(ListView list, LocalDate date, int button) {
		int i = position(list, date);
		// The adapter builds the row view and the position doubles as the id; the latest alert
		// dialog is taken to be the one this click opened.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	private static void waitForToast(final int message) throws Exception {
		waitFor(() -> RuntimeEnvironment.getApplication().getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void contestsAreListedByPeriodJoinedAndScored() throws Exception {
		ContestActivity contests = Robolectric.buildActivity(ContestActivity.class).setup().get();
		LocalDate today = LocalDate.now();
		// Period 0 lists a contest thirty days back, and joining it ends in the not-active toast.
		ListView list = showPeriod(contests, 0, today.minusDays(30));
		tap(list, today.minusDays(30), DialogInterface.BUTTON_NEGATIVE);
		waitForToast(R.string.error_contest_not_active);

		// Period 2 lists a contest two weeks ahead, and its score button reports that there is no
		// score yet.
		list = showPeriod(contests, 2, today.plusDays(14));
		tap(list, today.plusDays(14), DialogInterface.BUTTON_POSITIVE);
		waitForToast(R.string.no_score);

		list = showPeriod(contests, 1, today);
		// A wrong password makes the join fail with the bad-credentials toast; restoring the right
		// one lets the same tap join.
		app.setPassword("kania2");
		tap(list, today, DialogInterface.BUTTON_NEGATIVE);
		waitForToast(R.string.bad_username_or_password);
		app.setPassword("borowik1");
		tap(list, today, DialogInterface.BUTTON_NEGATIVE);
		waitForToast(R.string.joined_contest);
		tap(list, today, DialogInterface.BUTTON_POSITIVE);
		// After joining, the score message holds the date, the user's full name with the nick in
		// quotes, and zero mushrooms.
		final String score = today + "\nJan \"jan\" Kowalski\ngrzyby: 0";
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(score));
	}

	@Test
	public void aContestIsAddedWithTheDatePicker() throws Exception {
		final ContestAddActivity add = Robolectric.buildActivity(ContestAddActivity.class).setup().get();
		final Spinner mushrooms = (Spinner) add.findViewById(R.id.add_contest_item);
		waitFor(() -> mushrooms.getAdapter() != null);
		// Five entries are expected in the mushroom spinner once the atlas request has filled it.
		assertEquals(5, mushrooms.getCount());
		mushrooms.setSelection(1);
		((Spinner) add.findViewById(R.id.add_contest_type)).setSelection(1);
		LocalDate date = LocalDate.now().plusDays(10);
		add.findViewById(R.id.add_contest_data).performClick();
		shadowOf(add.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so the LocalDate month value is lowered by one;
		// March, value 3, is passed as 2.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(add.getMainLooper()).idle();
		assertEquals(date.toString(), ((EditText) add.findViewById(R.id.add_contest_data)).getText().toString());
		((EditText) add.findViewById(R.id.add_contest_score)).setText("7");
		add.findViewById(R.id.add_contest_ok).performClick();
		waitForToast(R.string.contest_added);
		assertTrue(add.isFinishing());

		// A contest ten days ahead shows up under period 2, and the saved one must carry the
		// signed-in nick, type 1 and score 7 as entered.
		ListView list = showPeriod(Robolectric.buildActivity(ContestActivity.class).setup().get(), 2, date);
		Contest added = (Contest) list.getItemAtPosition(position(list, date));
		assertEquals("jan", added.creator.nick);
		assertEquals(1, added.type);
		assertEquals(7, added.score);

		ContestAddActivity cancelled = Robolectric.buildActivity(ContestAddActivity.class).setup().get();
		cancelled.findViewById(R.id.add_contest_cancel).performClick();
		// Cancel starts the contest list and finishes the add screen.
		assertEquals(ContestActivity.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void withoutTheAtlasOkIsRefused() throws Exception {
		ActivityController<ContestAddActivity> controller = Robolectric.buildActivity(ContestAddActivity.class);
		// An unreachable default_url leaves the mushroom list unloaded; once the loading dialog
		// closes, OK must be refused with the no-response toast and the screen must stay open.
		controller.get().default_url = TestHelper.UNREACHABLE;
		ContestAddActivity add = controller.setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		add.findViewById(R.id.add_contest_ok).performClick();
		assertEquals(add.getString(R.string.error_no_response), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
