/*
 * Checks the top screen's main menu: which submenu shows, the help dialog of a screen and logoff.
 * setUp logs in member1 and keeps the top screen, whose views each test taps directly.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.dialog.HelpDialog;

/** The main menu, help and logoff, from the top screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private TopSearchActivity top;

	@Before
	public void setUp() {
		AppDriver.reset();
		top = AppDriver.login("member1", "pass1");
	}

	private int shown(int id) {
		return top.findViewById(id).getVisibility();
	}

	@Test
	public void subMenusShow() {
		// The submenu area starts invisible; the first menu button makes it visible.
		assertEquals(View.INVISIBLE, shown(R.id.subMenu));
		top.findViewById(R.id.btnMainMenuList).performClick();
		assertEquals(View.VISIBLE, shown(R.id.subMenu));
		assertEquals(View.VISIBLE, shown(R.id.listMenu));
		top.findViewById(R.id.btnMainMenuRate).performClick();
		assertEquals(View.VISIBLE, shown(R.id.rateMenu));
		// Only one submenu shows at a time; the previous one becomes gone.
		assertEquals(View.GONE, shown(R.id.listMenu));
		top.findViewById(R.id.btnMainMenuSetting).performClick();
		assertEquals(View.VISIBLE, shown(R.id.settingsMenu));
		assertEquals(View.GONE, shown(R.id.rateMenu));
	}

	@Test
	public void helpButtonShowsTheScreensHelp() {
		top.findViewById(R.id.btnFreeWordSearch).performClick();
		SearchFreewordActivity search = AppDriver.next(SearchFreewordActivity.class, 5000);
		search.findViewById(R.id.btnHelp).performClick();
		// Waits until a HelpDialog is the latest dialog before casting it.
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HelpDialog, 2000);
		HelpDialog help = (HelpDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		ImageView content = help.findViewById(R.id.imvContentHelp);
		// The help image must be the free word search screen's drawable, checked through the
		// resource id it was created from.
		assertEquals(R.drawable.help_content_freeword_search, shadowOf(content.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void logoffReturnsToLogin() {
		top.findViewById(R.id.btnLogoff).performClick();
		AppDriver.next(LoginActivity.class, 5000);
		assertNull(RealCarAuctionApplication.loginID);
		// Logoff also finishes the top screen and clears the stored login id.
		assertTrue(top.isFinishing());
	}
}
