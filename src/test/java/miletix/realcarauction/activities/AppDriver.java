package miletix.realcarauction.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.HTTPInfo.AsyncRequest;
import standin.WebServiceStandIn;

/**
 * Runs the app as the system would under Robolectric: starts each screen an activity asks for,
 * lets the stand-in services answer on their threads while the paused main looper is idled.
 */
public final class AppDriver {
	private static WebServiceStandIn webService;

	private AppDriver() {
	}

	/** Starts the web service stand-in once and clears the app's process-wide state. */
	public static void reset() {
		// -Dstandin.port runs the stand-in elsewhere (backup on the next port), so several test
		// runs can share a machine.
		int port = Integer.getInteger("standin.port", 18080);
		if (port != 18080) {
			RealCarAuctionApplication.defaultBaseURL = "http://127.0.0.1:" + port + "/";
			RealCarAuctionApplication.backupURLs.set(0, "http://127.0.0.1:" + (port + 1) + "/");
		}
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
		try { // the main menu's highlighted entry (private; back to search, as on logoff)
			java.lang.reflect.Field function = BaseActivity.class.getDeclaredField("currentFunction");
			function.setAccessible(true);
			function.setInt(null, 1);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		RealCarAuctionApplication.loginID = null;
		RealCarAuctionApplication.baseURL = RealCarAuctionApplication.defaultBaseURL;
		RealCarAuctionApplication.isDefaultURL = true;
		RealCarAuctionApplication.isConneted = true;
	}

	/** Stops the web service stand-in, as when service_url does not answer; reset() starts it again. */
	public static void stopWebService() {
		webService.stop();
		webService = null;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds or the time runs out. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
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

	/** Logs in through the login screen and gives the top screen it opens. */
	public static TopSearchActivity login(String id, String password) {
		LoginActivity login = launch(new Intent(app(), LoginActivity.class));
		((android.widget.EditText) login.findViewById(miletix.realcarauction.R.id.txtLoginID)).setText(id);
		((android.widget.EditText) login.findViewById(miletix.realcarauction.R.id.txtPassword)).setText(password);
		login.findViewById(miletix.realcarauction.R.id.btnLogin).performClick();
		return next(TopSearchActivity.class, 10000);
	}

	/** Waits for an alert dialog and gives its message. */
	public static String alertMessage(long millis) {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), millis);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		TextView message = dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}
}
