/*
 * Drives app screens under Robolectric for tests. reset() brings WebServiceStandIn up once per JVM
 * and clears the static state that the app keeps across screens. login, launch and next open
 * activities, and next takes the screen the app asked for from the queue of started intents. Every
 * wait goes through waitFor, which idles the paused main looper so that posted callbacks and
 * replies from other threads run on the test thread. Tests call reset() before anything else.
 */
package miletix.realcarauction.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.HTTPInfo.AsyncRequest;
import standin.WebServiceStandIn;

/**
 * Runs the app as the system would under Robolectric: starts each screen an activity asks for,
 * lets the stand-in services answer on their threads while the paused main looper is idled.
 */
public final class AppDriver {
	/**
	 * Kept across tests so the server starts only once; stopWebService clears it so that the next
	 * reset starts a new one.
	 */
	private static WebServiceStandIn webService;

	private AppDriver() {
	}

	/** Starts the web service stand-in once and clears the app's process-wide state. */
	public static void reset() {
		// -Dstandin.port runs the stand-in elsewhere (backup on the next port), so several test
		// runs can share a machine.
		int port = Integer.getInteger("standin.port", 18080);
		// Only a port other than the default rewrites the URLs: -Dstandin.port=18090 points the
		// base URL at 18090 and the first backup URL at 18091.
		if (port != 18080) {
			RealCarAuctionApplication.defaultBaseURL = "http://127.0.0.1:" + port + "/";
			RealCarAuctionApplication.backupURLs.set(0, "http://127.0.0.1:" + (port + 1) + "/");
		}
		// Binds only on the first reset or on the first reset after stopWebService; a failure to
		// bind fails the test at once.
		if (webService == null) {
			try {
				webService = WebServiceStandIn.start(port);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		WebServiceStandIn.reset();
		// Requests a finished test left unanswered would be re-sent by the next failover.
		AsyncRequest.setAsyncRequests(new ArrayList<AsyncRequest>());
		BaseActivity.screenStack.clear();
		BaseActivity.transferData.clear();
		BaseActivity.notificationMessage = "";
		// the main menu's highlighted entry (private; back to search, as on logoff)
		set(BaseActivity.class, null, "currentFunction", 1);
		RealCarAuctionApplication.loginID = null;
		// Points the app back at the default URL, undoing any failover that an earlier test
		// caused.
		RealCarAuctionApplication.baseURL = RealCarAuctionApplication.defaultBaseURL;
		RealCarAuctionApplication.isDefaultURL = true;
		RealCarAuctionApplication.isConneted = true;
	}

	/** Sets a private field (static when target is null) that the app keeps no setter for. */
	static void set(Class<?> type, Object target, String name, Object value) {
		try {
			// getDeclaredField finds only fields that type declares itself, not inherited ones; a
			// wrong name or a failed set becomes an AssertionError.
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in through the login screen and gives the top screen it opens. */
	public static TopSearchActivity login(String id, String password) {
		// Starts the login screen directly, then waits up to 10 seconds for the top search screen;
		// a refused login ends in the AssertionError from next.
		Activity login = launch(new Intent(app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.txtLoginID)).setText(id);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return next(TopSearchActivity.class, 10000);
	}

	/** The text of one view in each row of a list, as its adapter draws the rows. */
	public static List<String> column(ListView list, int textViewId) {
		List<String> texts = new ArrayList<>();
		// Each row is built anew with no recycled view, so rows off screen are read too; a list
		// without an adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textViewId)).getText().toString());
		return texts;
	}

	/** Stops the web service stand-in, as when service_url does not answer; reset() starts it again. */
	public static void stopWebService() {
		// Needs a running server, so it is called at most once between resets.
		webService.stop();
		webService = null;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds or the time runs out. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		// The looper is always idled and the condition checked once before the clock is read, so 0
		// ms still gives one pass. After that it polls every 20 ms, so 5000 ms allows at most
		// about 250 passes; an interrupt ends the wait as failed.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Creates, starts and resumes the screen for the intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The class comes from the intent's component, so the intent must name an explicit
			// activity; setup() takes it through create, start and resume and makes it visible.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to start a screen of the given type, and starts it. */
	public static <T extends Activity> T next(Class<T> type, long millis) {
		Intent[] started = new Intent[1];
		boolean found = waitFor(() -> {
			Intent intent;
			// Each pass drains the queue. Intents for other screens are taken off and dropped, so
			// a later next call cannot find them.
			while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					started[0] = intent;
					return true;
				}
			}
			return false;
		}, millis);
		if (!found)
			throw new AssertionError("no " + type.getSimpleName() + " was started");
		return launch(started[0]);
	}

	/** Taps the row of a list whose view textViewId shows the text, as a user would. */
	public static void clickRow(ListView list, int textViewId, String text) {
		// Matches the whole text exactly and takes the first matching row; the clicked view is
		// built anew and is not the one on screen.
		int row = column(list, textViewId).indexOf(text);
		if (row < 0)
			throw new AssertionError("no row " + text);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
	}

	/** Waits for an alert dialog and gives its message. */
	public static String alertMessage(long millis) {
		// A progress dialog is an AlertDialog too, but no message for the user.
		BooleanSupplier shown = () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing();
		if (!waitFor(shown, millis))
			return null;
		// Reads the standard message view, so a dialog that has its own layout without that view
		// gives null.
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}
}
