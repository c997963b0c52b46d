/*
 * Drives the login screen against WebServiceStandIn under Robolectric: bad input, good and refused
 * credentials, a failure after login, the agreement step and the register link. setUp resets the
 * app and opens a new login screen, and submit fills in both fields and taps login. Tests then
 * read the static state of RealCarAuctionApplication, the latest dialog's message, the started
 * intents or the service's agreement record.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import standin.WebServiceStandIn;

/** The login job against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private LoginActivity login;

	@Before
	public void setUp() {
		AppDriver.reset();
		login = AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class));
	}

	private void submit(String id, String password) {
		((EditText) login.findViewById(R.id.txtLoginID)).setText(id);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void emptyIdOrPasswordIsRefusedBeforeSending() {
		// Empty fields are refused on the screen; each message is dismissed so the next submit
		// starts clean.
		submit("", "secret");
		assertEquals(login.getString(R.string.login_error_message_username_required), AppDriver.alertMessage(2000));
		ShadowDialog.getLatestDialog().dismiss();
		submit("member1", "");
		assertEquals(login.getString(R.string.login_error_message_password_required), AppDriver.alertMessage(2000));
	}

	@Test
	public void goodCredentialsOpenTheTopScreen() {
		((CheckBox) login.findViewById(R.id.chkBoxSavePassword)).setChecked(true);
		submit("member1", "pass1");
		TopSearchActivity top = AppDriver.next(TopSearchActivity.class, 10000);
		assertEquals("member1", RealCarAuctionApplication.loginID);
		assertNotNull(RealCarAuctionApplication.systemInfo);
		// After login the application holds member1's five places, the poster and its URL.
		assertEquals(5, RealCarAuctionApplication.allPlaces.size());
		assertNotNull(RealCarAuctionApplication.posterImage);
		assertEquals("http://127.0.0.1:18080/poster/summer", RealCarAuctionApplication.posterURL);
		// announcements for member type 1 only
		assertTrue(RealCarAuctionApplication.announceInfo.contains("Live auction at Tokyo Bay"));
		assertFalse(RealCarAuctionApplication.announceInfo.contains("Visitors"));
		assertNotNull(top.findViewById(R.id.scrollPlace));

		LoginActivity again = AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class));
		assertEquals("member1", ((EditText) again.findViewById(R.id.txtLoginID)).getText().toString());
		assertEquals("pass1", ((EditText) again.findViewById(R.id.txtPassword)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.chkBoxSavePassword)).isChecked());
	}

	@Test
	public void refusedLoginsShowTheirMessages() {
		// Each case has an id, a password and the message expected for it: no place, a blocked
		// account or a wrong password.
		String[][] cases = {{"member3", "pass3", login.getString(R.string.login_error_message_no_place)},
				{"member4", "pass4", login.getString(R.string.login_error_message_blocked_account)},
				{"member1", "wrong", login.getString(R.string.login_error_message_wrong_username_password)}};
		for (String[] c : cases) {
			submit(c[0], c[1]);
			// The id is the assertion message, so a failure names its case.
			assertEquals(c[0], c[2], AppDriver.alertMessage(10000));
			ShadowDialog.getLatestDialog().dismiss();
			assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		}
		// No refused login stores an id or starts another screen.
		assertNull(RealCarAuctionApplication.loginID);
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	@Test
	public void aFailedRequestAfterTheLoginLetsTheUserTryAgain() {
		// Makes the poster request fail, so the login itself succeeds but a later step does not.
		WebServiceStandIn.data().system.put("Failing", "RCAGetPoster");
		submit("member1", "pass1");
		assertEquals(login.getString(R.string.error_message_unknow), AppDriver.alertMessage(10000));
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		WebServiceStandIn.data().system.remove("Failing");
		// With the failure cleared, tapping login again reaches the top screen.
		login.findViewById(R.id.btnLogin).performClick();
		AppDriver.next(TopSearchActivity.class, 10000);
	}

	private AgreementActivity agreement() {
		// member2 has not agreed yet, so login opens the agreement screen.
		submit("member2", "pass2");
		AgreementActivity agreement = AppDriver.next(AgreementActivity.class, 10000);
		// The agree button appears only after the agreement has loaded.
		AppDriver.waitFor(() -> agreement.findViewById(R.id.btnAgree).getVisibility() == View.VISIBLE, 10000);
		return agreement;
	}

	@Test
	public void agreeingOpensTheTopScreen() {
		AgreementActivity agreement = agreement();
		assertFalse(WebServiceStandIn.data().agreed("member2"));
		agreement.findViewById(R.id.btnAgree).performClick();
		AppDriver.next(TopSearchActivity.class, 10000);
		assertTrue(WebServiceStandIn.data().agreed("member2"));
	}

	@Test
	public void backOnTheAgreementLogsOff() {
		AgreementActivity agreement = agreement();
		assertEquals(View.VISIBLE, agreement.findViewById(R.id.btnLogoff).getVisibility());
		// Going back from the agreement logs off without recording agreement.
		agreement.onBackPressed();
		AppDriver.next(LoginActivity.class, 5000);
		assertNull(RealCarAuctionApplication.loginID);
		assertFalse(WebServiceStandIn.data().agreed("member2"));
	}

	@Test
	public void registerButtonOpensTheRegisterPage() {
		login.findViewById(R.id.btnRegister).performClick();
		Intent intent = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The register button opens the configured register URL in a view intent.
		assertEquals(RealCarAuctionApplication.getConfiguration("register_url"), intent.getDataString());
	}
}
