/*
 * Opens SettingsActivity through the main menu after a login, then checks that the choices made
 * there persist and that the agreement opened from settings is read-only. Persistence is tested by
 * launching a second SettingsActivity and reading both its restored widgets and the
 * SharedPreferences file it uses. A save that only changed the first screen's views would
 * therefore fail.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.R;

/** Settings, opened from the main menu's settings entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SettingsActivity settings;

	@Before
	public void setUp() {
		AppDriver.reset();
		TopSearchActivity top = AppDriver.login("member1", "pass1");
		top.findViewById(R.id.btnMainMenuSetting).performClick();
		top.findViewById(R.id.btnSettingsMenuConfiguration).performClick();
		settings = AppDriver.next(SettingsActivity.class, 5000);
	}

	@Test
	public void settingsAreSavedAndReadBack() {
		settings.findViewById(R.id.btnShowPrice).performClick();
		settings.findViewById(R.id.btn50items).performClick();

		// A fresh instance must restore its state from storage: the price button now shows the
		// hide-price drawable and the 50-row choice is checked.
		SettingsActivity again = AppDriver.launch(new Intent(AppDriver.app(), SettingsActivity.class));
		assertEquals(R.drawable.settings_hide_price_button_style,
				shadowOf(((ImageButton) again.findViewById(R.id.btnShowPrice)).getDrawable()).getCreatedFromResId());
		assertTrue(((RadioButton) again.findViewById(R.id.btn50items)).isChecked());
		// max_row_count in RealCarAuctionSettings holds the row count itself, 50, and 0 is the
		// default read when the key is missing.
		assertEquals(50, again.getSharedPreferences("RealCarAuctionSettings", 0).getInt("max_row_count", 0));
	}

	@Test
	public void agreementFromSettingsIsViewOnly() {
		settings.findViewById(R.id.btnShowAgreement).performClick();
		AgreementActivity agreement = AppDriver.next(AgreementActivity.class, 5000);
		// The agreement text loads asynchronously; with the agree button GONE, going back is the
		// only action the screen offers.
		AppDriver.waitFor(() -> agreement.findViewById(R.id.scrAgreementContent).getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.VISIBLE, agreement.findViewById(R.id.lblAgreementContent).getVisibility());
		assertEquals(View.GONE, agreement.findViewById(R.id.btnAgree).getVisibility());
		assertEquals(View.VISIBLE, agreement.findViewById(R.id.btnBack).getVisibility());
	}
}
