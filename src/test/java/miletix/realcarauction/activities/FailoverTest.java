/*
 * Checks how login and requests behave when the main web service address is down, with
 * WebServiceStandIn answering on the backup port or not at all. setUp stops the main service and
 * opens the login screen, and a test starts a backup service only when it needs one. tearDown
 * stops that backup so its port is free for the next test. One test joins queued AsyncRequest
 * entries by hand to control in what order a failure and a bid are handled.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.HTTPInfo.AsyncRequest;
import miletix.realcarauction.HTTPInfo.HTTPService;
import standin.Data;
import standin.WebServiceStandIn;

/** Web service failover: with service_url down, requests go on at service_url_backup. */
@RunWith(RobolectricTestRunner.class)
public class FailoverTest {
	private WebServiceStandIn backup;
	private LoginActivity login;

	@Before
	public void setUp() {
		AppDriver.reset();
		// Stops the main service, so requests to service_url fail until a test brings it back.
		AppDriver.stopWebService();
		login = AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class));
	}

	@After
	public void tearDown() {
		// backup stays null in tests that need no backup server.
		if (backup != null)
			backup.stop();
	}

	private void submit() {
		((EditText) login.findViewById(R.id.txtLoginID)).setText("member1");
		((EditText) login.findViewById(R.id.txtPassword)).setText("pass1");
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void loginIsAnsweredByTheBackupWhenTheMainAddressIsDown() throws IOException {
		// The backup server listens on the port of the first backup URL, so the app's switch
		// reaches it.
		backup = WebServiceStandIn.start(Uri.parse(RealCarAuctionApplication.backupURLs.get(0)).getPort());
		submit();
		AppDriver.next(TopSearchActivity.class, 10000);
		assertEquals("member1", RealCarAuctionApplication.loginID);
	}

	@Test
	public void aBidAnsweredBeforeTheSwitchIsNotSentAgain() throws Exception {
		// A second reset brings the main service back up; the bid check below relies on the main
		// address answering.
		AppDriver.reset();
		// The backup has its own Data, so a bid sent to it again would show there and not in the
		// main service's data.
		Data backupData = Data.load();
		backup = WebServiceStandIn.start(Uri.parse(RealCarAuctionApplication.backupURLs.get(0)).getPort(), backupData);
		// A request that fails, then a bid that service_url answers, both before the app handles either.
		HTTPService failing = new HTTPService(null);
		// Port 1 on the loopback address does not answer, so this request fails.
		failing.setBaseUrl("http://127.0.0.1:1/");
		failing.getSystemInfo();
		// Waits for the failing request, the first in the queue, to finish before the bid is sent.
		AsyncRequest.getAsyncRequests().get(0).join();
		new HTTPService(null).registerBidOffline("1", "1021", "101", "member1", "600");
		AsyncRequest.getAsyncRequests().get(1).join();
		// The main service has recorded the bid once.
		assertEquals(Integer.valueOf(600), WebServiceStandIn.data().absenceBid("member1", "1", 101));

		// Once the app has handled the queue, the backup must not have received the same bid
		// again.
		assertTrue(AppDriver.waitFor(() -> AsyncRequest.getAsyncRequests().isEmpty(), 10000));
		assertNull(backupData.absenceBid("member1", "1", 101));
	}

	@Test
	public void bothAddressesDownShowTheConnectionError() {
		submit();
		// With neither address answering, login shows the gateway connection error and the login
		// button works again.
		assertEquals(login.getString(R.string.error_message_xml_connect_gateway), AppDriver.alertMessage(10000));
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
	}
}
