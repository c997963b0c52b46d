/*
 * Starts the app the way the launcher does and follows the splash screen to the login screen,
 * waiting up to eight seconds for the splash timer. The second test drives the splash through
 * pause, stop, restart and resume before the timer fires, then checks that exactly one login
 * screen opens and that no second start follows.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.R;

/** The start job: the launcher shows the splash, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	@Test
	public void launcherShowsSplashThenLogin() {
		// Resolving the launch intent from the package manager also checks that the manifest
		// declares a launcher entry for this package.
		Intent launcher = AppDriver.app().getPackageManager().getLaunchIntentForPackage("miletix.realcarauction");
		assertNotNull(launcher);
		Activity splash = AppDriver.launch(launcher);
		assertEquals(SplashActivity.class, splash.getClass());
		// The splash stays until its timer fires.
		assertFalse(splash.isFinishing());
		System.out.println("Screen: " + splash.getClass().getSimpleName());

		LoginActivity login = AppDriver.next(LoginActivity.class, 8000);
		EditText loginId = login.findViewById(R.id.txtLoginID);
		assertNotNull(loginId);
		// The splash finishes itself once it hands over, so it does not stay on the back stack.
		assertTrue(splash.isFinishing());
		System.out.println("Screen: " + login.getClass().getSimpleName());
	}

	@Test
	public void splashLeftAndShownAgainOpensTheLoginScreenOnce() {
		// The user leaves the splash and comes back before it moves on.
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().restart().start().resume();
		// next consumes the first login start, so any further started activity within the
		// following six seconds would come from a second timer.
		AppDriver.next(LoginActivity.class, 8000);
		// no timer is left to open it again after splash_time
		assertFalse(AppDriver.waitFor(() -> shadowOf(AppDriver.app()).getNextStartedActivity() != null, 6000));
	}
}
