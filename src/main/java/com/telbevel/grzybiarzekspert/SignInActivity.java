/*
 * Signs the user in against the portal: the button stores the typed name and password in
 * MyApplication and starts the asynchronous Login task. Its reply in asyncTaskFinishMethod either
 * shows an error or marks the application signed in and closes the screen. The back key is
 * swallowed, so the screen closes only through sign-in.
 */
package com.telbevel.grzybiarzekspert;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper;
import com.telbevel.grzybiarzekspert.HelpersAndOther.NetworkHelper.Login;
import com.telbevel.grzybiarzekspert.HelpersAndOther.UIHelper;
import com.telbevel.grzybiarzekspert.Interfaces.AsyncStringTaskFinish;

public class SignInActivity extends APIActivity implements OnClickListener,
		AsyncStringTaskFinish {

	private static final String TAG = "*** SingInActivity ***";
	private EditText mUserName;
	private EditText mPassword;
	private Button mSignIn;
	private UIHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		uiHelper = new UIHelper();
		mUserName = (EditText) findViewById(R.id.sign_in_user_name);
		mPassword = (EditText) findViewById(R.id.sign_in_password);
		mSignIn = (Button) findViewById(R.id.sign_in);
		mSignIn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public void onClick(View v) {
		tryToLogin(mUserName.getText().toString(), mPassword.getText().toString());
		// Login runs asynchronously, so this check closes the screen only when the application
		// already reports a signed-in user; otherwise closing happens in asyncTaskFinishMethod.
		if (((MyApplication) getApplication()).userSignedIn()) {
			this.finish();
		}
	}

	public void tryToLogin(String user, String password) {
		uiHelper.showLodaingMessage(this);
		MyApplication application = (MyApplication) getApplication();
		// Credentials are stored before the network check, so they are kept even when no request
		// is sent.
		application.setUser(user);
		application.setPassword(password);
		if (NetworkHelper.NetworkIsDown(this)) {
			uiHelper.showMessage(this, R.string.error_no_network);
		} else {
			Login loginTask = new Login();
			loginTask.execute("https://mushroom-portal.example/api.php?go=login",
					user, 
					password,
					this);
		}
	}

	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	public void asyncTaskFinishMethod(String result) {
		uiHelper.hideLodaingMessage();
		Log.e(TAG, String.valueOf(result));
		// A null reply only hides the loading message, and the user stays on the screen.
		if (result != null) {
			String message = null;
			if (result.contains("no username")) {
				message = getResources().getString(R.string.no_username);
			}
			if (result.contains("no user password")) {
				message = getResources().getString(R.string.no_password);
			}
			if (result.contains("bad username or password")) {
				message = getResources().getString(R.string.bad_username_or_password);
			}
			// The checks run in order and each overrides the one before, so a reply matching
			// several phrases shows the last match, e.g. user blocked wins over bad username or
			// password.
			if (result.contains("user blocked")) {
				message = getResources().getString(R.string.user_blocked);
			}
			if (message != null) {
				uiHelper.showMessage(this, message);
				return;
			}
			((MyApplication) getApplication()).signedIn = true;
			finish();
		}
	}
}
