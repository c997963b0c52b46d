/*
 * Checks the top screen that member1 lands on after login: the poster image and its link, the
 * announcement block, and the place picker that switches the campaign details and which search
 * buttons are enabled. The place buttons sit in a horizontal scroller, and choosing one updates
 * the labels and buttons below it. The last entry, All places, disables the searches that need a
 * single place and scrolls the picker to bring itself into view.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.R;

/** The top screen after member1's login: poster, announcements, place picker. */
@RunWith(RobolectricTestRunner.class)
public class TopSearchTest {
	private TopSearchActivity top;

	@Before
	public void setUp() {
		AppDriver.reset();
		top = AppDriver.login("member1", "pass1");
	}

	@Test
	public void posterAndAnnouncementsAreShown() {
		assertNotNull(((ImageView) top.findViewById(R.id.blockAds)).getDrawable());
		ViewGroup announce = top.findViewById(R.id.blockAnnounce);
		// the title, then one row (date, text) per announcement for member type 1
		assertEquals(3, announce.getChildCount());
		ViewGroup row = (ViewGroup) announce.getChildAt(1);
		assertEquals("2025/06/01", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("Live auction at Tokyo Bay on Fridays", ((TextView) row.getChildAt(1)).getText().toString());

		// Clicking the poster opens its link outside the app through an ACTION_VIEW intent.
		top.findViewById(R.id.blockAds).performClick();
		Intent intent = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1:18080/poster/summer", intent.getDataString());
	}

	private String text(int id) {
		return ((TextView) top.findViewById(id)).getText().toString();
	}

	@Test
	public void switchingPlaceUpdatesDetailsAndSearchButtons() {
		ViewGroup buttons = top.findViewById(R.id.scrollContent);
		assertEquals("Tokyo Bay", ((TextView) buttons.getChildAt(0)).getText().toString());
		assertEquals("Summer fair", text(R.id.lblCampName));
		// The bid button shows only for a place with a live auction; Osaka has none, so the button
		// becomes GONE.
		assertEquals(View.VISIBLE, top.findViewById(R.id.btnBit).getVisibility());
		assertTrue(top.findViewById(R.id.btnProductSearch).isEnabled());

		buttons.getChildAt(1).performClick(); // Osaka
		assertEquals("Minivan week", text(R.id.lblCampName));
		assertEquals("2025/06/21", text(R.id.lblDate));
		assertEquals(View.GONE, top.findViewById(R.id.btnBit).getVisibility());
		assertTrue(top.findViewById(R.id.btnCornerSearch).isEnabled());

		buttons.getChildAt(4).performClick(); // All places, the last button, off to the right
		assertEquals("All places", ((TextView) buttons.getChildAt(4)).getText().toString());
		// For All places, product-number and corner searches are disabled, while free-word and car
		// searches stay enabled.
		assertFalse(top.findViewById(R.id.btnProductSearch).isEnabled());
		assertFalse(top.findViewById(R.id.btnCornerSearch).isEnabled());
		assertTrue(top.findViewById(R.id.btnFreeWordSearch).isEnabled());
		assertTrue(top.findViewById(R.id.btnCarSearch).isEnabled());
		// the picker scrolls the chosen place into view
		assertTrue(AppDriver.waitFor(() -> top.findViewById(R.id.scroller).getScrollX() > 0, 5000));
	}
}
