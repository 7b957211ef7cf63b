/*
 * Starts MainActivity under Robolectric and reads the shadow's record of started intents to check
 * that the first activity it opens is SignInActivity.
 */
package com.telbevel.grzybiarzekspert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensSignInWhenNotSignedIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(SignInActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
