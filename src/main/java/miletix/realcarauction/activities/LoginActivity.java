/*
 * Runs the login screen: it checks that both fields are filled and that a network is available,
 * then runs a fixed chain of HTTP requests (login, system info, places, member type, poster,
 * announcement). Each request's success callback starts the next one, so they always run in that
 * order, and the results are stored in static fields of RealCarAuctionApplication. Any rejection
 * or failure re-enables the input controls and shows a message chosen by the error code. Only when
 * the last request succeeds does loginSuccessful save or clear the remembered credentials,
 * register for GCM and open the next screen.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import miletix.realcarauction.HTTPInfo.AnnounceInfo;
import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.LoginInfo;
import miletix.realcarauction.HTTPInfo.PosterInfo;
import miletix.realcarauction.HTTPInfo.SystemInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;

public class LoginActivity extends BaseActivity {
	
	public static final String SETTINGS_SHOW_AGREEMENT = "login_show_agreement";
	
	private ImageButton btnLogin = null;
	private TextView lblScreenTitle = null;
	private TextView lblLoginID = null;
	private TextView lblPassword = null;
	private EditText txtLoginID = null;
	private EditText txtPassword = null;
	private CheckBox chkSavePassword = null;
	private ImageButton btnRegister = null;
	/**
	 * Set by the first login callback and read again in loginSuccessful to choose the next screen.
	 * Every path into loginSuccessful goes through that callback, so the field is set by the time
	 * it is read there.
	 */
	private LoginInfo loginInfo = null;
	/**
	 * Guards against more than one failure message. It is reset to 0 just before loadPlaces. The
	 * first failure handler that finds it at 0 or above sets it to -1000, and any later failure
	 * then stays silent.
	 */
	private int serviceCount = 0;
	
	/** Override Functions */
	
		@Override
	protected void initialization() {
		setContentView(R.layout.activity_login);
		super.initialization();
		
		// Init Settings
		SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		
		// Gives the screen change into this activity a fade in and fade out.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		setContentView(R.layout.activity_login);
		this.lblScreenTitle = (TextView) this.findViewById(R.id.lblScreenTitle); 
		this.lblLoginID = (TextView) this.findViewById(R.id.lblLoginID);
		this.txtLoginID = (EditText) this.findViewById(R.id.txtLoginID);
		this.lblPassword = (TextView) this.findViewById(R.id.lblPassword);
		this.txtPassword = (EditText) this.findViewById(R.id.txtPassword);
		this.txtPassword.setOnEditorActionListener(txtPasswordEditorAction);
		this.chkSavePassword = (CheckBox) this.findViewById(R.id.chkBoxSavePassword);
		this.btnLogin = (ImageButton) this.findViewById(R.id.btnLogin);
		this.btnLogin.setOnClickListener(btnLoginClick);
		this.btnRegister = (ImageButton) this.findViewById(R.id.btnRegister);
		this.btnRegister.setOnClickListener(btnRegisterClick);
		// Restores the values saved by loginSuccessful. If nothing is stored, the check box starts
		// cleared and both fields start blank.
		this.chkSavePassword.setChecked(settings.getBoolean("save_password", false));
		this.txtLoginID.setText(settings.getString("username", ""));
		this.txtPassword.setText(settings.getString("password", ""));
		// Starts with the cursor in the login ID field so the user can type straight away.
		this.txtLoginID.requestFocus();
	}
		
	/** Validate */
		
	private boolean validateLogin() {
		// Checks the ID before the password, so only the first missing field gets focus and an
		// error box. It returns true only when both fields hold at least one character. A value
		// made only of spaces counts as filled.
		boolean isValid = false;
		String strLoginID = this.txtLoginID.getText().toString();
		String strPassword = this.txtPassword.getText().toString();
		if(strLoginID.length() == 0) {
			this.txtLoginID.requestFocus();
			MessageBox.show(this.getActivityContext(), R.string.login_error_title, R.string.login_error_message_username_required);
		} else if (strPassword.length() == 0) {
			this.txtPassword.requestFocus();
			MessageBox.show(this.getActivityContext(), R.string.login_error_title, R.string.login_error_message_password_required);
		} else {
			isValid = true;
		}
		return isValid;
	}
	
	/** Services */
	
		/** Login */
		
	private void login() {
		// Handles the login reply. Result "1" or "3" goes on to the system info request. Codes "2"
		// (no place), "8" (blocked account) and "9" each re-enable the form with their own
		// message, and any other code shows the same wrong username or password message as "9".
		HTTPServiceCallback objServiceCallback = new HTTPServiceCallback() {
			@Override
			public void onSucessfully(Object returnData) {
				loginInfo = (LoginInfo) returnData;
				if(loginInfo.getResult().equalsIgnoreCase("1") || loginInfo.getResult().equalsIgnoreCase("3")) {
					HTTPService objService = new HTTPService(new HTTPServiceCallback() {
						@Override
						public void onSucessfully(Object returnData) {
							RealCarAuctionApplication.systemInfo = (SystemInfo) returnData;
							// A non-zero status is treated as a server error, and the chain stops
							// here.
							if(RealCarAuctionApplication.systemInfo.getStatus() != 0) {
								MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_server_error);
								btnLogin.setEnabled(true);
								txtLoginID.setEnabled(true);
								txtPassword.setEnabled(true);
								chkSavePassword.setEnabled(true);
							}
							else if(RealCarAuctionApplication.systemInfo.getAppVersion().length() > 0 && Integer.parseInt(RealCarAuctionApplication.systemInfo.getAppVersion()) <= RealCarAuctionApplication.getIntConfiguration("app_version")) {
								// Reached only when the server's version string is not empty and,
								// read as an integer, is not above the local "app_version"
								// setting. For example, server 3 with local 4 passes, while server
								// 5 with local 4 shows the wrong-version message. The counter is
								// reset here so that the failure guard in the later steps can
								// fire.
								serviceCount = 0;
								loadPlaces();
							} else {
								MessageBox.show(getActivityContext(), R.string.login_error_message_wrong_app_version_title, R.string.login_error_message_wrong_app_version);
								btnLogin.setEnabled(true);
								txtLoginID.setEnabled(true);
								txtPassword.setEnabled(true);
								chkSavePassword.setEnabled(true);
							}
						}
						
						@Override
						public void onFailed(int errorCode) {
							btnLogin.setEnabled(true);
							txtLoginID.setEnabled(true);
							txtPassword.setEnabled(true);
							chkSavePassword.setEnabled(true);
							switch(errorCode) {
								case HTTPService.ERROR_NETWORK:
									MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_connect_gateway); break;
								case HTTPService.ERROR_XMLPARSER:
									MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_parser); break;
								case HTTPService.ERROR_RETURN_DATA_INVALID:
									MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_return_data_invalid); break;
								case HTTPService.ERROR_SERVER_ERROR:
									MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_server_error); break;
								// A cancelled request shows no message, but the controls have
								// already been re-enabled above.
								case HTTPService.ERROR_CANCEL:
									break;
								default: MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow); break;
							}
							// Clears the shared system info so a failed request leaves no partial
							// result behind.
							RealCarAuctionApplication.systemInfo = null;
						}
					});
					// The second request starts only after the login result was "1" or "3".
					objService.getSystemInfo();
				} else if(loginInfo.getResult().equalsIgnoreCase("2")) {
					btnLogin.setEnabled(true);
					txtLoginID.setEnabled(true);
					txtPassword.setEnabled(true);
					chkSavePassword.setEnabled(true);
					MessageBox.show(getActivityContext(), R.string.login_error_title, R.string.login_error_message_no_place);
				} else if(loginInfo.getResult().equalsIgnoreCase("8")) {
					btnLogin.setEnabled(true);
					txtLoginID.setEnabled(true);
					txtPassword.setEnabled(true);
					chkSavePassword.setEnabled(true);
					MessageBox.show(getActivityContext(), R.string.login_error_title, R.string.login_error_message_blocked_account);
				} else if(loginInfo.getResult().equalsIgnoreCase("9")) {
					btnLogin.setEnabled(true);
					txtLoginID.setEnabled(true);
					txtPassword.setEnabled(true);
					chkSavePassword.setEnabled(true);
					MessageBox.show(getActivityContext(), R.string.login_error_title, R.string.login_error_message_wrong_username_password);
				} else {
					btnLogin.setEnabled(true);
					txtLoginID.setEnabled(true);
					txtPassword.setEnabled(true);
					chkSavePassword.setEnabled(true);
					MessageBox.show(getActivityContext(), R.string.login_error_title, R.string.login_error_message_wrong_username_password);
				}
			}
			
			// This handler has no cancel case, so a cancelled login request falls through to the
			// default unknown-error message.
			@Override
			public void onFailed(int errorCode) {
				btnLogin.setEnabled(true);
				txtLoginID.setEnabled(true);
				txtPassword.setEnabled(true);
				chkSavePassword.setEnabled(true);
				switch(errorCode) {
					case HTTPService.ERROR_NETWORK:
						MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_connect_gateway); break;
					case HTTPService.ERROR_XMLPARSER:
						MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_parser); break;
					case HTTPService.ERROR_RETURN_DATA_INVALID:
						MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_return_data_invalid); break;
					case HTTPService.ERROR_SERVER_ERROR:
						MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_server_error); break;
					default: MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow); break;
				}
			}
		};
		HTTPService objService = new HTTPService(objServiceCallback);
		// The controls are disabled before the request is sent so the form cannot be submitted
		// twice while a reply is pending. Every rejection and failure path turns them back on. On
		// full success they stay off while the next screen opens.
		this.btnLogin.setEnabled(false);
		this.txtLoginID.setEnabled(false);
		this.txtPassword.setEnabled(false);
		this.chkSavePassword.setEnabled(false);
		// The device ID from TelephonyManager is sent to the login request along with the typed
		// credentials.
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		objService.login(this.txtLoginID.getText().toString(), this.txtPassword.getText().toString(), tm.getDeviceId());
	}
	
		/** Member Type */
		
	private void loadMemberType() {
		HTTPServiceCallback objServiceCallback = new HTTPServiceCallback() {
			@Override
			public void onSucessfully(Object returnData) {
				// Passes the member type from this reply on to the poster request, which then
				// hands it to the announcement request.
				LoginInfo obj = (LoginInfo) returnData;
				loadPoster(obj.getMemberType());
			}
			
			@Override
			public void onFailed(int errorCode) {
				// Reports only the first failure in the chain, then turns off the guard so later
				// failures are ignored.
				if(serviceCount >= 0) {
					serviceCount = -1000;
					btnLogin.setEnabled(true);
					txtLoginID.setEnabled(true);
					txtPassword.setEnabled(true);
					chkSavePassword.setEnabled(true);
					switch(errorCode) {
						case HTTPService.ERROR_NETWORK:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_connect_gateway); break;
						case HTTPService.ERROR_XMLPARSER:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_parser); break;
						case HTTPService.ERROR_RETURN_DATA_INVALID:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_return_data_invalid); break;
						case HTTPService.ERROR_SERVER_ERROR:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_server_error); break;
						case HTTPService.ERROR_CANCEL:
							break;
						default: MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow); break;
					}
				}
			}
		};
		HTTPService objService = new HTTPService(objServiceCallback);
		objService.getMemberType(this.txtLoginID.getText().toString());
	}
	
		/** Places */
	
	private void loadPlaces() {
		HTTPServiceCallback objServiceCallback = new HTTPServiceCallback() {
			@Override
			public void onSucessfully(Object returnData) {
				// Stores the raw list returned for the typed login ID, then moves on to the member
				// type request.
				RealCarAuctionApplication.allPlaces = (ArrayList) returnData;
				loadMemberType();
			}
			
			@Override
			public void onFailed(int errorCode) {
				if(serviceCount >= 0) {
					serviceCount = -1000;
					btnLogin.setEnabled(true);
					txtLoginID.setEnabled(true);
					txtPassword.setEnabled(true);
					chkSavePassword.setEnabled(true);
					switch(errorCode) {
						case HTTPService.ERROR_NETWORK:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_connect_gateway); break;
						case HTTPService.ERROR_XMLPARSER:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_parser); break;
						case HTTPService.ERROR_RETURN_DATA_INVALID:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_return_data_invalid); break;
						case HTTPService.ERROR_SERVER_ERROR:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_server_error); break;
						case HTTPService.ERROR_CANCEL:
							break;
						default: MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow); break;
					}
				}
			}
		};
		HTTPService objService = new HTTPService(objServiceCallback);
		objService.getPlacesByLoginID(this.txtLoginID.getText().toString(), 5);
	}
	
		/** Poster */
	
	private void loadPoster(final String memberType) {
		HTTPServiceCallback objServiceCallback = new HTTPServiceCallback() {
			@Override
			public void onSucessfully(Object returnData) {
				// Keeps the poster image and URL in static fields, then goes on to the
				// announcement request with the same member type.
				RealCarAuctionApplication.posterImage = ((PosterInfo) returnData).getImage();
				RealCarAuctionApplication.posterURL = ((PosterInfo) returnData).getURL();
				loadAnnounce(memberType);
			}
			
			@Override
			public void onFailed(int errorCode) {
				if(serviceCount >= 0) {
					serviceCount = -1000;
					btnLogin.setEnabled(true);
					txtLoginID.setEnabled(true);
					txtPassword.setEnabled(true);
					chkSavePassword.setEnabled(true);
					switch(errorCode) {
						case HTTPService.ERROR_NETWORK:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_connect_gateway); break;
						case HTTPService.ERROR_XMLPARSER:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_parser); break;
						case HTTPService.ERROR_RETURN_DATA_INVALID:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_return_data_invalid); break;
						case HTTPService.ERROR_SERVER_ERROR:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_server_error); break;
						case HTTPService.ERROR_CANCEL:
							break;
						default: MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow); break;
					}
				}
			}
		};
		HTTPService objService = new HTTPService(objServiceCallback);
		objService.getPoster(memberType);
	}
	
	/** Announce */
	
	private void loadAnnounce(String memberType) {
		HTTPServiceCallback objServiceCallback = new HTTPServiceCallback() {
			@Override
			public void onSucessfully(Object returnData) {
				// The announcement is the last request in the chain, so its success completes the
				// login.
				RealCarAuctionApplication.announceInfo = ((AnnounceInfo) returnData).getInfo();
				loginSuccessful();
			}
			
			@Override
			public void onFailed(int errorCode) {
				if(serviceCount >= 0) {
					serviceCount = -1000;
					btnLogin.setEnabled(true);
					txtLoginID.setEnabled(true);
					txtPassword.setEnabled(true);
					chkSavePassword.setEnabled(true);
					switch(errorCode) {
						case HTTPService.ERROR_NETWORK:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_connect_gateway); break;
						case HTTPService.ERROR_XMLPARSER:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_parser); break;
						case HTTPService.ERROR_RETURN_DATA_INVALID:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_return_data_invalid); break;
						case HTTPService.ERROR_SERVER_ERROR:
							MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_server_error); break;
						case HTTPService.ERROR_CANCEL:
							break;
						default: MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow); break;
					}
				}
			}
		};
		HTTPService objService = new HTTPService(objServiceCallback);
		objService.getAnnounce(memberType);
	}
	
	/** Login Successful */
	
	public void loginSuccessful() {
		// Saves the ID, password and flag when the box is checked, and removes all three keys
		// otherwise. This controls what initialization shows the next time the screen opens.
		// commit writes the change at once, before the screen changes.
		SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(this.chkSavePassword.isChecked()) {
			editor.putBoolean("save_password", true);
			editor.putString("username", this.txtLoginID.getText().toString());
			editor.putString("password", this.txtPassword.getText().toString());
		} else {
			editor.remove("save_password");
			editor.remove("username");
			editor.remove("password");
		}
		editor.commit();
		// Keeps the credentials in static fields on the application class after a successful
		// login.
		RealCarAuctionApplication.loginID = this.txtLoginID.getText().toString();
		RealCarAuctionApplication.password = this.txtPassword.getText().toString();
		
		// Register GCM
		GCMRegistrar.checkDevice(getActivityContext());
		// In the GCM helper library, checkDevice and checkManifest throw when the device or
		// manifest cannot use GCM. Such an exception would stop this method before it opens the
		// next screen. register then uses the sender ID from the "gcm_sender_id" setting.
		GCMRegistrar.checkManifest(getActivityContext());
		GCMRegistrar.register(getActivityContext(), RealCarAuctionApplication.getConfiguration("gcm_sender_id"));
		
		// Only results "1" and "3" get this far. "1" opens TopSearchActivity with Mode 5. "3"
		// opens AgreementActivity and asks it to show the agree button.
		if(this.loginInfo.getResult().equalsIgnoreCase("1")) {
			setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
			setActivityParam("Mode", 5);
			directToActivity(TopSearchActivity.class);
		} else {
			setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
			setActivityParam("showAgreeButton", true);
			directToActivity(AgreementActivity.class);
		}
	}
	
	/** View Handlers */
	
	private View.OnClickListener btnLoginClick = new View.OnClickListener() {
		// Hides the keyboard for both fields, validates the form, then calls login only when
		// isOnline reports a connection. If the form is invalid, validateLogin has already shown
		// its own message.
		@Override
		public void onClick(View v) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtLoginID.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(validateLogin()) {
				if(isOnline()) {
					login();
				} else {
					MessageBox.show(getActivityContext(), R.string.login_error_title, R.string.error_message_internet_error);
				}
			}
		}
	};
	
	private View.OnClickListener btnRegisterClick = new View.OnClickListener() {
		// Opens the "register_url" setting in an external viewer. It does no validation and makes
		// no network check here.
		@Override
		public void onClick(View v) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtLoginID.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(RealCarAuctionApplication.getConfiguration("register_url")));
			startActivity(browserIntent);
		}
	};
	
	private TextView.OnEditorActionListener txtPasswordEditorAction = new TextView.OnEditorActionListener() {
		// Does the same as the login button. It returns true for every action ID and key event, so
		// any editor action from the password field is consumed and starts a login attempt.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtLoginID.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(validateLogin()) {
				if(isOnline()) {
					login();
				} else {
					MessageBox.show(getActivityContext(), R.string.login_error_title, R.string.error_message_internet_error);
				}
			}
			return true;
		}
	};
	
	/** Utilities */
	
	public boolean isOnline() {
	    // Returns true when there is an active network that is connected or still connecting. A
	    // connection that is still connecting counts as online, so the login request can still
	    // fail with a network error.
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
}
