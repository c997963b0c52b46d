/*
 * Logs in, opens the monitor from the settings menu and waits for the place list to be filled. It
 * checks that only the live first place shows its select button, and that each place's nested lane
 * list has a header row plus one row per lane, with the car number and corner each lane is at.
 * Pressing select must start the auction screen and hand the place over in
 * BaseActivity.transferData.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;

/** The auction status monitor (settings menu): places with their lanes and the car each lane is at. */
@RunWith(RobolectricTestRunner.class)
public class AuctionStatusTest {
	@Before
	public void setUp() {
		LiveDriver.reset();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void placesAndLanesAreShownAndTheLivePlaceOpensItsAuction() {
		TopSearchActivity top = AppDriver.login("member1", "pass1");
		top.findViewById(R.id.btnMainMenuSetting).performClick();
		top.findViewById(R.id.btnSettingsMenuMonitor).performClick();
		AuctionStatusActivity status = AppDriver.next(AuctionStatusActivity.class, 5000);

		ListView places = status.findViewById(R.id.lvPlaceInfoList);
		// The wait ends when the adapter appears; counting rows before that would run on null.
		assertTrue(AppDriver.waitFor(() -> places.getAdapter() != null, 5000));
		assertEquals(3, places.getAdapter().getCount());
		View live = LiveDriver.row(places, 0);
		assertEquals("Tokyo Bay", text(live, R.id.lblPlaceName));
		assertEquals(View.VISIBLE, live.findViewById(R.id.btnPlaceSelect).getVisibility());
		// The other place rows keep the select button INVISIBLE, so it still takes its space in
		// the row.
		assertEquals(View.INVISIBLE, LiveDriver.row(places, 1).findViewById(R.id.btnPlaceSelect).getVisibility());

		ListView lanes = live.findViewById(R.id.lstLanes);
		assertEquals(4, lanes.getAdapter().getCount()); // header and lanes A, B, C
		// Row 2 is lane B, because row 0 of the lane list is the header.
		View laneB = LiveDriver.row(lanes, 2);
		assertEquals("B", text(laneB, R.id.lblLaneTitle));
		assertEquals("201", text(laneB, R.id.lblProductNo));
		assertEquals("Compact", text(laneB, R.id.lblCornerName));

		LiveDriver.row(places, 0).findViewById(R.id.btnPlaceSelect).performClick();
		Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the first started intent, which is only
		// checked here and not launched.
		assertTrue(AppDriver.waitFor(() -> (started[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null, 5000));
		assertEquals(AuctionActivity.class.getName(), started[0].getComponent().getClassName());
		// The chosen place reaches the auction screen through BaseActivity.transferData under the
		// key "Place".
		assertEquals("Tokyo Bay", ((PlaceInfo) BaseActivity.transferData.get("Place")).getName());
	}
}
