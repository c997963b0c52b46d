package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;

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
	public void goodCredentialsOpenTheTopScreen() {
		submit("member1", "pass1");
		TopSearchActivity top = AppDriver.next(TopSearchActivity.class, 10000);
		assertEquals("member1", RealCarAuctionApplication.loginID);
		assertNotNull(RealCarAuctionApplication.systemInfo);
		assertNotNull(top.findViewById(R.id.scrollPlace));
	}
}
