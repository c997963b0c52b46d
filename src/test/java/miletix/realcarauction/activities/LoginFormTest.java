package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.R;

/** The login form's own checks, before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {
	private LoginActivity login;

	@Before
	public void setUp() {
		AppDriver.reset();
		login = AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class));
	}

	private String submit(String id, String password) {
		((EditText) login.findViewById(R.id.txtLoginID)).setText(id);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return AppDriver.alertMessage(2000);
	}

	@Test
	public void emptyIdIsRefused() {
		assertEquals(login.getString(R.string.login_error_message_username_required), submit("", "secret"));
	}

	@Test
	public void emptyPasswordIsRefused() {
		assertEquals(login.getString(R.string.login_error_message_password_required), submit("member1", ""));
	}
}
