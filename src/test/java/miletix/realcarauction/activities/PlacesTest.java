package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import standin.WebServiceStandIn;

/** The places list (menu "bit"): list, refresh, working hours, login check, live auction opened. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	@Before
	public void setUp() {
		LiveDriver.reset();
	}

	/**
	 * Polls the shadow application for up to millis for the next started activity, keeping it in a
	 * one-element array because a lambda can only capture effectively final locals; returns null
	 * when nothing starts in time, which the tests use to assert that no screen opened.
	 */
	private static Intent started(long millis) {
		Intent[] found = new Intent[1];
		AppDriver.waitFor(() -> (found[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null, millis);
		return found[0];
	}

	/**
	 * Clicks the select button in the row at that position of the place list, the same button
	 * whose visibility marks a live place.
	 */
	private static void tapPlace(PlacesActivity places, int row) {
		LiveDriver.row(places.findViewById(R.id.lvPlaceInfoList), row).findViewById(R.id.btnPlaceSelect).performClick();
	}

	@Test
	public void listRefreshAndTheLivePlaceOpensItsAuction() {
		PlacesActivity places = LiveDriver.places("member1", "pass1");
		ListView list = places.findViewById(R.id.lvPlaceInfoList);
		assertEquals(3, list.getAdapter().getCount());
		View live = LiveDriver.row(list, 0), offline = LiveDriver.row(list, 1);
		assertEquals("Tokyo Bay", ((TextView) live.findViewById(R.id.lblPlaceName)).getText().toString());
		assertEquals(View.VISIBLE, live.findViewById(R.id.btnPlaceSelect).getVisibility());
		assertEquals(View.INVISIBLE, offline.findViewById(R.id.btnPlaceSelect).getVisibility());

		// Narrowing the member's Places to "1" makes the next answer carry a single place, so the
		// refresh is confirmed by the count dropping from 3 to 1 rather than by a fixed wait.
		WebServiceStandIn.data().member("member1").put("Places", "1");
		places.findViewById(R.id.btnUpdate).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1, 5000));

		// After the refresh, row 0 is still the live place, and the chosen PlaceInfo is handed to
		// the auction screen through the static transferData map under "Place".
		tapPlace(places, 0);
		Intent intent = started(5000);
		assertEquals(AuctionActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Tokyo Bay", ((PlaceInfo) BaseActivity.transferData.get("Place")).getName());
	}

	@Test
	public void anErrorAnswerWithItsMessageShowsNoPlaces() {
		PlacesActivity places = LiveDriver.places("member1", "pass1");
		// The member is gone from the service, which answers with Status 1 and an ErrorMessage.
		WebServiceStandIn.data().member("member1").put("LoginID", "removed");
		places.findViewById(R.id.btnUpdate).performClick();
		assertEquals(places.getString(R.string.place_info_message_no_place), AppDriver.alertMessage(5000));
	}

	@Test
	public void outsideWorkingHoursTheHoursAreShown() {
		// Picks a working window that surely excludes the current hour: 00:00 to 01:00 when it is
		// afternoon, or 13:00 to 14:00 when it is morning, so the test passes whenever it runs.
		boolean afternoon = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12;
		WebServiceStandIn.data().system.put("GwStartTime", afternoon ? "00:00" : "13:00");
		WebServiceStandIn.data().system.put("GwEndTime", afternoon ? "01:00" : "14:00");
		PlacesActivity places = LiveDriver.places("member1", "pass1");
		tapPlace(places, 0);
		String message = AppDriver.alertMessage(3000);
		// The message must quote the configured hours, and no auction may start; a 500 ms wait is
		// enough because the refusal is already on screen.
		assertTrue(message, message.contains(afternoon ? "00:00 to 01:00" : "13:00 to 14:00"));
		assertNull(started(500));
	}

	@Test
	public void refreshWhileTheLoginIsCheckedDropsThePick() {
		// The tap starts a login check, and clicking refresh right after it must discard that
		// pending pick, so no auction starts within two seconds.
		PlacesActivity places = LiveDriver.places("member1", "pass1");
		tapPlace(places, 0);
		places.findViewById(R.id.btnUpdate).performClick();
		assertNull(started(2000));
	}

	@Test
	public void aFailedLoginCheckKeepsTheAuctionClosed() {
		PlacesActivity places = LiveDriver.places("member1", "pass1");
		// Marking the member blocked makes the login check triggered by the tap fail with the
		// blocked-account message instead of opening the auction.
		WebServiceStandIn.data().member("member1").put("Blocked", "1");
		tapPlace(places, 0);
		assertEquals(places.getString(R.string.login_error_message_blocked_account), AppDriver.alertMessage(5000));
		assertNull(started(500));
	}
}
