/*
 * Checks the app's push handling end to end: login, the registration intent that login leaves
 * behind, and GCMIntentService delivering messages either as a system notification or as the
 * in-app notificationDialog bar. Messages are built as RECEIVE intents with an alert and an
 * optional badge and handed straight to onHandleIntent through deliver, so no push service is
 * involved. Which path is taken follows the activity lifecycle: a paused top screen or no screen
 * at all gets a system notification, while a resumed screen shows the bar and posts nothing. setUp
 * resets AppDriver and registers media info for the default notification sound so the bar's player
 * can prepare and play.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import miletix.realcarauction.GCMIntentService;
import miletix.realcarauction.R;
import standin.WebServiceStandIn;

/** Push: the device token registered after login, messages shown in the background and in front. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Shadow of the system NotificationManager, used to count and inspect posted notifications; it
	 * is fetched again in setUp after the reset.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		AppDriver.reset();
		notifications = shadowOf((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE));
		// The device has a notification sound, which the in-app bar plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppDriver.app(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/**
	 * Fills in and submits the login form as member1, then waits up to ten seconds for the top
	 * search screen that the foreground tests treat as being in front.
	 */
	private static TopSearchActivity login() {
		LoginActivity login = AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.txtLoginID)).setText("member1");
		((EditText) login.findViewById(R.id.txtPassword)).setText("pass1");
		login.findViewById(R.id.btnLogin).performClick();
		return AppDriver.next(TopSearchActivity.class, 10000);
	}

	/** Runs the intent through the app's GCMIntentService, as the system runs a started service. */
	private static void deliver(Intent intent) {
		// create() builds the service, and onHandleIntent is then called directly, so handling
		// starts on the test thread within this call instead of on an IntentService worker thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	/**
	 * Builds the intent in the shape GCM delivers, addressed explicitly to GCMIntentService; a
	 * null badge leaves the extra out entirely, which the last test uses to check a notification
	 * whose number is 0.
	 */
	private static Intent message(String alert, String badge) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setClassName(AppDriver.app(), GCMIntentService.class.getName()).putExtra("alert", alert);
		return badge == null ? intent : intent.putExtra("badge", badge);
	}

	/**
	 * Waits up to two seconds for the screen's notification bar and returns its message text, or
	 * null if the bar never shows, so the absence of the bar can be asserted directly.
	 */
	private static String shownText(BaseActivity screen) {
		AppDriver.waitFor(() -> screen.notificationDialog.isShowing(), 2000);
		if (!screen.notificationDialog.isShowing())
			return null;
		return ((TextView) screen.notificationDialog.getContentView().findViewById(R.id.lblMessage)).getText().toString();
	}

	@Test
	public void tokenRegisteredForTheMemberAfterLogin() {
		login();
		Intent registration = shadowOf(AppDriver.app()).getNextStartedService();
		deliver(registration);
		String token = registration.getStringExtra("registration_id");
		assertTrue(AppDriver.waitFor(() -> token.equals(WebServiceStandIn.data().deviceToken("member1")), 5000));
	}

	@Test
	public void messageInTheBackgroundPostsASystemNotificationThatOpensTheApp() throws Exception {
		TopSearchActivity top = login();
		// The user leaves the app.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(top);
		// With the top screen paused, the message becomes notification 0, the badge "3" becomes
		// its number, and the in-app bar stays hidden.
		deliver(message("Car 101 sold", "3"));

		Notification notification = notifications.getNotification(0);
		assertEquals(AppDriver.app().getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertEquals("Car 101 sold", shadowOf(notification).getContentText().toString());
		assertEquals(R.drawable.app_icon74, notification.icon);
		assertEquals(3, notification.number);
		assertFalse(top.notificationDialog.isShowing());
		// Firing the notification's PendingIntent reopens the app at the splash screen, which then
		// moves on to login.
		notification.contentIntent.send();
		AppDriver.next(SplashActivity.class, 2000);
		// The splash's timer hands over to the login screen here, not in whatever test runs next.
		AppDriver.next(LoginActivity.class, 8000);
	}

	@Test
	public void messageWithNoScreenPostsASystemNotification() {
		// No activity exists in this test, so delivering the message must still post a system
		// notification.
		deliver(message("Auction starts", "1"));
		assertEquals(1, notifications.size());
	}

	@Test
	public void messageInFrontShowsTheBarOnEachScreenUntilClosed() {
		TopSearchActivity top = login();
		// A resumed screen gets the bar instead, and no system notification is posted.
		deliver(message("Car 101 sold", "3"));
		assertEquals("Car 101 sold", shownText(top));
		assertEquals(0, notifications.size());

		// Another screen shows the bar again; its close button takes it away for good.
		top.findViewById(R.id.btnMainMenuSetting).performClick();
		// The settings entry opens a menu, and its configuration button leads to SettingsActivity,
		// where the same message appears in the bar again.
		top.findViewById(R.id.btnSettingsMenuConfiguration).performClick();
		SettingsActivity settings = AppDriver.next(SettingsActivity.class, 2000);
		assertEquals("Car 101 sold", shownText(settings));
		settings.notificationDialog.getContentView().findViewById(R.id.btnClose).performClick();
		assertFalse(settings.notificationDialog.isShowing());

		settings.findViewById(R.id.btnMainMenuSearch).performClick();
		// Once closed, the message stays dismissed: returning to a top screen shows no bar within
		// the two-second wait.
		TopSearchActivity again = AppDriver.next(TopSearchActivity.class, 2000);
		assertEquals(null, shownText(again));
	}

	@Test
	public void theBarsSoundIsReleasedOnceItHasPlayed() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects every shadow MediaPlayer as the app creates it; the last one created belongs to
		// the bar's sound.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		TopSearchActivity top = login();
		deliver(message("Car 101 sold", "3"));
		assertEquals("Car 101 sold", shownText(top));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the sound lasts 100 ms
		// After the looper idles past the 100 ms length registered in setUp, the player must have
		// been released, which leaves it in END.
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
	}

	@Test
	public void messageWithoutBadgePostsANotificationWithNoCount() {
		deliver(message("No count", null));
		assertEquals("No count", shadowOf(notifications.getNotification(0)).getContentText().toString());
		assertEquals(0, notifications.getNotification(0).number);
	}
}
