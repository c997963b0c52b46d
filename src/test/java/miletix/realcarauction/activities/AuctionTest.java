/*
 * Each test opens the live auction screen for the first place through LiveDriver. GatewayStandIn
 * is built from Data.load() in setUp, but each test starts it itself, so a test can change the
 * data first or leave the gateway down. The tests cover bidding and the won dialog, switching and
 * closing lanes, retrying the connection, the spec chart, seri voice on and off and its
 * reconnection, and logoff after the time-out. tearDown pauses the activity before it stops the
 * gateway.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.dialog.ConnectionDialog;
import miletix.realcarauction.dialog.SpecDetailDialog;
import miletix.realcarauction.dialog.SuccessfullBitDialog;
import standin.Data;
import standin.GatewayStandIn;
import standin.WebServiceStandIn;

/** The live auction screen against the gateway stand-in (lanes of place 1 "Tokyo Bay"). */
@RunWith(RobolectricTestRunner.class)
public class AuctionTest {
	private GatewayStandIn gateway;
	private AuctionActivity auction;

	@Before
	public void setUp() throws Exception {
		LiveDriver.reset();
		// Built here but not started; each test starts it after any data changes it needs.
		gateway = GatewayStandIn.fromData(Data.load(), 600);
	}

	@After
	public void tearDown() {
		if (auction != null)
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(auction); // closes its sockets
		gateway.stop();
	}

	private AuctionActivity open() {
		// Logs in as member1 and opens the auction for place row 0, keeping the activity so that
		// tearDown can pause it.
		auction = LiveDriver.auction(LiveDriver.places("member1", "pass1"), 0);
		return auction;
	}

	private String text(int id) {
		return ((TextView) auction.findViewById(id)).getText().toString();
	}

	/**
	 * Looks through every dialog shown so far and keeps the last showing one of the type. After
	 * the time runs out it gives null, so callers assert non-null.
	 */
	private static <T extends Dialog> T shown(Class<T> type, long millis) {
		Dialog[] found = new Dialog[1];
		AppDriver.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (type.isInstance(d) && d.isShowing())
					found[0] = d;
			return found[0] != null;
		}, millis);
		return type.cast(found[0]);
	}

	/** The showing alert with the message, or null. */
	private static AlertDialog alert(String message, long millis) {
		AlertDialog[] found = new AlertDialog[1];
		// The match is on the full message text, so the lane-closed and all-lanes-closed alerts
		// can be told apart even while both are showing.
		AppDriver.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing()
						&& message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		}, millis);
		return found[0];
	}

	@Test
	public void aBidRaisesThePriceAndTheWonCarIsShown() throws Exception {
		gateway.quietMillis = 1500; // time for the login check before the seri ends
		gateway.start();
		open();
		ListView lanes = auction.findViewById(R.id.lstDeactiveLanes);
		// Two inactive lanes plus the active lane A make the three lanes of place 1.
		assertTrue(AppDriver.waitFor(() -> lanes.getAdapter() != null && lanes.getAdapter().getCount() == 2, 5000));
		assertTrue(AppDriver.waitFor(() -> !text(R.id.lblProductNo).isEmpty(), 5000));
		assertEquals("Lane A", text(R.id.lblActiveLaneTitle));

		// Marking member1 blocked in the web service data makes the login check behind the mode
		// button fail with the blocked-account alert; the flag is cleared before the second press.
		WebServiceStandIn.data().member("member1").put("Blocked", "1");
		auction.findViewById(R.id.btnMode).performClick(); // auction mode only after the login check
		assertNotNull(alert(auction.getString(R.string.login_error_message_blocked_account), 3000));
		WebServiceStandIn.data().member("member1").put("Blocked", "0");
		auction.findViewById(R.id.btnMode).performClick();
		// The push button is enabled only once auction mode is on, so the bid waits for it.
		assertTrue(AppDriver.waitFor(() -> auction.findViewById(R.id.btnPush).isEnabled(), 5000));
		String item = text(R.id.lblProductNo);
		// The two label texts are joined before parsing, so labels 12 and 345 give 12345.
		int price = Integer.parseInt(text(R.id.lblCurrentPriceMan) + text(R.id.lblCurrentPriceSen));
		auction.findViewById(R.id.btnPush).performClick();

		SuccessfullBitDialog won = shown(SuccessfullBitDialog.class, 5000);
		assertNotNull(won);
		// The expected result line holds the item shown before the push and the price plus 3, so a
		// price of 540 must appear as 543 both in the gateway's results and in the won dialog.
		assertTrue(gateway.results.contains("1/1 " + item + " sold 1001 " + (price + 3)));
		assertEquals((price + 3) + " thousand yen", ((TextView) won.findViewById(R.id.lblPrice)).getText().toString());
	}

	@Test
	public void lanesSwitchAndCloseOneByOneThenAll() throws Exception {
		gateway.start();
		open();
		ListView lanes = auction.findViewById(R.id.lstDeactiveLanes);
		assertTrue(AppDriver.waitFor(() -> lanes.getAdapter() != null, 5000));
		// the list rows show the car each other lane is at, read from its short records
		assertTrue(AppDriver.waitFor(() -> ((TextView) LiveDriver.row(lanes, 0).findViewById(R.id.lblProductNo)).getText().toString().startsWith("20"), 5000));
		// Clicking the first inactive lane makes it active at once, so its title is checked
		// without a wait, while its car number arrives later.
		LiveDriver.row(lanes, 0).performClick();
		assertEquals("Lane B", text(R.id.lblActiveLaneTitle));
		assertTrue(AppDriver.waitFor(() -> text(R.id.lblProductNo).startsWith("20"), 5000));

		// The two alerts are waited for in turn: first the current lane closes, then all lanes
		// close.
		assertNotNull(alert(auction.getString(R.string.auction_current_lane_close), 8000));
		AlertDialog allClosed = alert(auction.getString(R.string.auction_all_lane_close), 8000);
		assertNotNull(allClosed);
		// Confirming the all-lanes-closed alert must finish the screen.
		allClosed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(auction::isFinishing, 2000));
	}

	@Test
	public void withoutAGatewayTheConnectionDialogRetries() throws Exception {
		// The gateway is not started yet, so the connection fails and a ConnectionDialog is shown.
		open();
		ConnectionDialog dialog = shown(ConnectionDialog.class, 8000);
		assertNotNull(dialog);
		// The test waits for the connect button to come back enabled before it starts the gateway;
		// the click then connects, the dialog closes and a car number comes in.
		assertTrue(AppDriver.waitFor(() -> dialog.findViewById(R.id.btnConnect).isEnabled(), 8000));

		gateway.start();
		dialog.findViewById(R.id.btnConnect).performClick();
		assertTrue(AppDriver.waitFor(() -> !dialog.isShowing(), 8000));
		assertTrue(AppDriver.waitFor(() -> !text(R.id.lblProductNo).isEmpty(), 5000));
	}

	@Test
	public void theSpecChartOfTheCurrentCarIsShown() throws Exception {
		gateway.start();
		open();
		// The detail button is enabled only after the current car is known, and the chart image
		// loads after the dialog shows, so each is waited for.
		assertTrue(AppDriver.waitFor(() -> auction.findViewById(R.id.btnDetail).isEnabled(), 5000));
		auction.findViewById(R.id.btnDetail).performClick();
		SpecDetailDialog spec = shown(SpecDetailDialog.class, 2000);
		assertTrue(AppDriver.waitFor(() -> ((ImageView) spec.findViewById(R.id.imvSpecImage)).getDrawable() != null, 5000));
	}

	@Test
	public void seriVoiceConnectsAndTurnsOffAndOn() throws Exception {
		gateway.start();
		open();
		ImageView voice = auction.findViewById(R.id.btnSeriVoice);
		assertTrue(AppDriver.waitFor(voice::isEnabled, 5000)); // enabled again by the "connected" callback
		// No toast means that the voice connection reported no failure.
		assertNull(ShadowToast.getLatestToast());
		voice.performClick();
		// Each click toggles the drawable between the off and on styles, told apart by the
		// resource it was created from.
		assertEquals(R.drawable.auction_serivoice_off_button_style, shadowOf(voice.getDrawable()).getCreatedFromResId());
		voice.performClick();
		assertEquals(R.drawable.auction_serivoice_on_button_style, shadowOf(voice.getDrawable()).getCreatedFromResId());
		// Turning voice back on leaves the button disabled until the connected callback, so it is
		// waited for again.
		assertTrue(AppDriver.waitFor(voice::isEnabled, 5000));
	}

	@Test
	public void seriVoiceConnectsAgainAfterResuming() throws Exception {
		gateway.start();
		open();
		ImageView voice = auction.findViewById(R.id.btnSeriVoice);
		assertTrue(AppDriver.waitFor(voice::isEnabled, 5000));
		// A pause and resume must keep voice on and connect it again, and the lane list must come
		// back enabled.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(auction);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(auction);
		assertEquals(R.drawable.auction_serivoice_on_button_style, shadowOf(voice.getDrawable()).getCreatedFromResId());
		assertTrue(AppDriver.waitFor(voice::isEnabled, 5000));
		assertTrue(auction.findViewById(R.id.lstDeactiveLanes).isEnabled());
	}

	@Test
	public void aPlaceWithoutLanesShowsNoRowsAndItsVoiceStillTurnsOff() throws Exception {
		// With the lane table cleared, place 1 has no lanes. The screen must show the no-place
		// alert with an empty lane list and close its progress dialog, and voice must still turn
		// off.
		WebServiceStandIn.data().table("lane").clear();
		gateway.start();
		open();
		assertEquals(auction.getString(R.string.place_info_message_no_place), AppDriver.alertMessage(5000));
		assertFalse(auction.progressDialog.isShowing());
		assertEquals(0, ((ListView) auction.findViewById(R.id.lstDeactiveLanes)).getAdapter().getCount());
		ImageView voice = auction.findViewById(R.id.btnSeriVoice);
		assertTrue(AppDriver.waitFor(voice::isEnabled, 5000));
		voice.performClick();
		assertEquals(R.drawable.auction_serivoice_off_button_style, shadowOf(voice.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aFailedSeriVoiceConnectionTurnsItOff() throws Exception {
		int closed;
		// Binding port 0 and closing the socket at once gives a port that nothing listens on, so
		// place 1's voice connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		WebServiceStandIn.data().place("1").put("VoicePortNo", String.valueOf(closed));
		gateway.start();
		open();
		// The refusal shows as a toast, and the button stays enabled with the off drawable.
		assertTrue(AppDriver.waitFor(() -> auction.getString(R.string.auction_connect_voice_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
		ImageView voice = auction.findViewById(R.id.btnSeriVoice);
		assertTrue(voice.isEnabled());
		assertEquals(R.drawable.auction_serivoice_off_button_style, shadowOf(voice.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void resumingAfterTheTimeOutLogsOff() throws Exception {
		gateway.start();
		open();
		assertTrue(AppDriver.waitFor(() -> !text(R.id.lblProductNo).isEmpty(), 5000));
		// A pause and resume within the time-out keep both the screen and the login.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(auction);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(auction);
		assertFalse(auction.isFinishing());
		assertEquals("member1", RealCarAuctionApplication.loginID);

		ShadowInstrumentation.getInstrumentation().callActivityOnPause(auction);
		// app_time_out is multiplied by 1000 to get milliseconds, so 300 gives 300000 ms;
		// pausedTime is moved back by exactly that much.
		long timeOut = RealCarAuctionApplication.getIntConfiguration("app_time_out") * 1000L;
		// pausedTime is private, so AppDriver.set writes it by reflection.
		AppDriver.set(AuctionActivity.class, auction, "pausedTime", new Date(System.currentTimeMillis() - timeOut));
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(auction);
		// A resume after the time-out finishes the screen and clears the login ID.
		assertTrue(auction.isFinishing());
		assertNull(RealCarAuctionApplication.loginID);
	}
}
