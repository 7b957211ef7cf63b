/*
 * Robolectric tests of the atlas screen against the backend process: its pages, the search in the
 * options menu, a failed load, recreation from saved state, and the details dialog of a mushroom
 * with no photo. Loading is asynchronous, so each check polls with TestHelper.waitFor until the
 * expected page or toast appears. ReportTest reuses the static page helper.
 */
package com.telbevel.grzybiarzekspert;

import static com.telbevel.grzybiarzekspert.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AtlasTest {

	/** The atlas page that shows the given name, or null. */
	static View page(AtlasActivity atlas, String name) {
		// Only the ViewPager's current child views are searched, that is the pages the pager has
		// built, not every item of its adapter.
		for (int i = 0; i < atlas.mViewPager.getChildCount(); i++) {
			View page = atlas.mViewPager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.atlas_nazwa)).getText().toString().equals(name))
				return page;
		}
		return null;
	}

	static int edibleIcon(View page) {
		// Gives the drawable resource id that the edible mark's background was created from, so
		// tests can compare it with R.drawable.ic_ok or ic_stop.
		return shadowOf(page.findViewById(R.id.atlas_jadalny).getBackground()).getCreatedFromResId();
	}

	@Test
	public void pagesComeFromTheAtlasAndSearchNarrowsThem() throws Exception {
		final AtlasActivity atlas = Robolectric.buildActivity(AtlasActivity.class).setup().get();
		waitFor(() -> page(atlas, "Borowik szlachetny") != null);
		// Before any search the adapter holds the five atlas entries the backend returns.
		assertEquals(5, atlas.mViewPager.getAdapter().getCount());
		final View page = page(atlas, "Borowik szlachetny");
		assertTrue(((TextView) page.findViewById(R.id.atlas_opis)).getText().toString().startsWith("Kapelusz brązowy"));
		assertEquals(R.drawable.ic_ok, edibleIcon(page));
		waitFor(() -> ((ImageView) page.findViewById(R.id.atlas_zdjecie)).getDrawable() != null);

		// A bare MenuBuilder lets onCreateOptionsMenu add its items; item 0 is taken to be the
		// search item, and its SearchView is driven directly.
		MenuBuilder menu = new MenuBuilder(atlas);
		atlas.onCreateOptionsMenu(menu);
		((SearchView) menu.findItem(0).getActionView()).setQuery("mucho", false);
		// Typing mucho narrows the pages to two, one of them the Muchomor czerwony page with the
		// stop mark.
		waitFor(() -> page(atlas, "Muchomor czerwony") != null);
		assertEquals(2, atlas.mViewPager.getAdapter().getCount());
		assertEquals(R.drawable.ic_stop, edibleIcon(page(atlas, "Muchomor czerwony")));
	}

	@Test
	public void anUnreachableAtlasEndsTheLoadingAndTheSearchWaitsForIt() throws Exception {
		ActivityController<AtlasActivity> controller = Robolectric.buildActivity(AtlasActivity.class);
		// default_url is set before setup, so the atlas request made during creation goes to an
		// unreachable address and fails.
		controller.get().default_url = TestHelper.UNREACHABLE;
		final AtlasActivity atlas = controller.setup().get();
		waitFor(() -> atlas.getString(R.string.error_no_response).equals(ShadowToast.getTextOfLatestToast()));
		// Once the error toast appears, the loading dialog must already be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		MenuBuilder menu = new MenuBuilder(atlas);
		atlas.onCreateOptionsMenu(menu);
		((SearchView) menu.findItem(0).getActionView()).setQuery("mucho", false);
		((SearchView) menu.findItem(0).getActionView()).setQuery("", false);
		// With no atlas loaded, typing a query and then clearing it leaves the pager without any
		// adapter.
		assertNull(atlas.mViewPager.getAdapter());
	}

	@Test
	public void pagesComeBackWhenTheSystemMakesTheAtlasAgain() throws Exception {
		final ActivityController<AtlasActivity> first = Robolectric.buildActivity(AtlasActivity.class).setup();
		waitFor(() -> page(first.get(), "Borowik szlachetny") != null);
		// The first activity's saved state seeds a new one, which must show the same page again
		// with its edible mark.
		Bundle state = new Bundle();
		first.saveInstanceState(state);
		final AtlasActivity again = Robolectric.buildActivity(AtlasActivity.class).setup(state).get();
		waitFor(() -> page(again, "Borowik szlachetny") != null);
		assertEquals(R.drawable.ic_ok, edibleIcon(page(again, "Borowik szlachetny")));
	}

	@Test
	public void aMushroomWithoutAPhotoKeepsItsEdibleMark() throws Exception {
		// The resultList extra is written by hand: one item whose zdjecia and miniaturki arrays
		// are empty, so there is no photo to show.
		Intent result = new Intent().putExtra("resultList", "{\"items\":[{\"id\":\"9\",\"nazwa\":\"Kania\","
				+ "\"opis\":\"Kapelusz duży\",\"jadalny\":\"1\",\"zdjecia\":[],\"miniaturki\":[],\"accuracy\":\"60\"}]}");
		ResultListActivity results = Robolectric.buildActivity(ResultListActivity.class, result).setup().get();
		ListView list = (ListView) results.findViewById(R.id.results_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 9);
		// Idling the main looper runs the dialog fragment transaction started by the click before
		// the fragment is looked up by its informacje tag.
		shadowOf(results.getMainLooper()).idle();
		final View details = ((DialogFragment) results.getSupportFragmentManager().findFragmentByTag("informacje")).getView();
		// With no photo, the image view turns invisible, yet the edible mark must stay visible.
		waitFor(() -> details.findViewById(R.id.atlas_zdjecie).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, details.findViewById(R.id.atlas_jadalny).getVisibility());
	}
}
