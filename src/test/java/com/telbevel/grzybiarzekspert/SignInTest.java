/*
 * Checks sign-in under Robolectric: signIn types the credentials into a new SignInActivity and
 * clicks the button, then each test polls with waitFor until the activity finishes or the expected
 * toast appears, and checks MyApplication's signed-in flag.
 */
package com.telbevel.grzybiarzekspert;

import static com.telbevel.grzybiarzekspert.TestHelper.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SignInTest {

	private SignInActivity signIn(String user, String password) {
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.sign_in_user_name)).setText(user);
		((EditText) activity.findViewById(R.id.sign_in_password)).setText(password);
		activity.findViewById(R.id.sign_in).performClick();
		return activity;
	}

	@Test
	public void goodCredentialsSignInAndCloseTheScreen() throws Exception {
		final SignInActivity activity = signIn("jan", "borowik1");
		// The answer arrives asynchronously; waitFor idles the main looper and retries every 50
		// ms, failing after 400 tries, about 20 seconds.
		waitFor(() -> activity.isFinishing());
		assertTrue(((MyApplication) activity.getApplication()).userSignedIn());
	}

	@Test
	public void theServersErrorsAreShownAndTheScreenStays() throws Exception {
		String[][] cases = { { "", "borowik1" }, { "jan", "" }, { "jan", "kania2" }, { "piotr", "muchomor3" } };
		// messages[i] belongs to cases[i], so both arrays must keep the same order and length;
		// e.g. index 2, jan with kania2, expects bad_username_or_password.
		int[] messages = { R.string.no_username, R.string.no_password, R.string.bad_username_or_password, R.string.user_blocked };
		for (int i = 0; i < cases.length; i++) {
			final SignInActivity activity = signIn(cases[i][0], cases[i][1]);
			final String message = activity.getString(messages[i]);
			waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(activity.isFinishing());
			assertFalse(((MyApplication) activity.getApplication()).userSignedIn());
		}
	}
}
