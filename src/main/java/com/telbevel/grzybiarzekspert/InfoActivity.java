/*
 * Shows the info layout and sends options-menu choices through UIHelper.getMenuIntent. A null
 * intent, or one naming this same activity, is swallowed; any other starts that screen and
 * finishes this one.
 */
package com.telbevel.grzybiarzekspert;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telbevel.grzybiarzekspert.HelpersAndOther.UIHelper;

/**
 * Shows the information about the application.
 */
public class InfoActivity extends APIActivity {

	private UIHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		uiHelper = new UIHelper();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = uiHelper.getMenuIntent(this, item);
		if (i == null || i.getComponent().getClassName().equals(this.getClass().getName()))
			return true;

		// Finishing right after starting removes this screen from the back stack, so moving
		// between menu screens does not pile them up.
		startActivity(i);
		finish();
		return super.onOptionsItemSelected(item);
	}
}
