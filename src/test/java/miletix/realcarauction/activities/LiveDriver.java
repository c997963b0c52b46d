/*
 * Shared steps for the live auction tests: reset the app and the live screens' static settings,
 * log in and open the places list, then start a place's auction. auction builds on places and row,
 * because a row must be laid out before its button can be tapped.
 */
package miletix.realcarauction.activities;

import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowMediaPlayer;

import miletix.realcarauction.HTTPInfo.LaneInfo;
import miletix.realcarauction.R;

/** Steps shared by the live-auction tests: login, the places list from the menu, a place's auction. */
final class LiveDriver {
	private LiveDriver() {
	}

	/** AppDriver.reset() plus the statics of the live screens; sounds get media info so players exist. */
	static void reset() {
		AppDriver.reset();
		// No gateway addresses are configured.
		LaneInfo.setGatewayIP(new String[0]);
		// Sets the static IsTurnOnSeriAudio on AuctionActivity to true.
		AppDriver.set(AuctionActivity.class, null, "IsTurnOnSeriAudio", true);
		// Gives every data source empty media info so that Robolectric's shadow players can be set
		// up.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Logs in and opens the places list through the main menu's "bit" button. */
	static PlacesActivity places(String id, String password) {
		AppDriver.login(id, password).findViewById(R.id.btnMainMenuBit).performClick();
		PlacesActivity places = AppDriver.next(PlacesActivity.class, 5000);
		ListView list = places.findViewById(R.id.lvPlaceInfoList);
		// The result is ignored, so places may come back before its adapter is set if five seconds
		// pass.
		AppDriver.waitFor(() -> list.getAdapter() != null, 5000);
		return places;
	}

	/** The row view of a list, as the list shows it. */
	static View row(ListView list, int position) {
		// Measures and lays out the list at 480 by 2000 pixels so it creates its child views; a
		// row beyond that height has no child, and the result is null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Children are indexed from the first visible row, so the first visible position is
		// subtracted from the list position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the select button of the place row and starts the auction screen the app asks for. */
	static AuctionActivity auction(PlacesActivity places, int row) {
		row(places.findViewById(R.id.lvPlaceInfoList), row).findViewById(R.id.btnPlaceSelect).performClick();
		return AppDriver.next(AuctionActivity.class, 5000);
	}
}
