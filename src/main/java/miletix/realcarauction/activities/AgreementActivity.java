/*
 * Shows the member agreement screen and, when the caller asks for it, lets the member accept the
 * agreement. The caller's "showAgreeButton" parameter sets the mode. When it is true, the screen
 * shows a logoff button, Back logs off, and an agree button appears once the content loads. When
 * it is false, the screen is read-only and shows a back button. All content stays hidden until the
 * member type is fetched for the current login. Accepting sends the login ID and device ID to the
 * server and, on success, moves on to the top search screen.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.LoginInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;

public class AgreementActivity extends BaseActivity {

	private ImageButton btnLogoff;
	private ImageButton btnBack;
	ImageButton btnAgree = null;
	TextView lblAgreementContent = null;
	ImageView imvRules = null;
	ScrollView scrView = null;

	/**
	 * True means the agreement still has to be accepted here; it is read from the activity
	 * parameter on setup and again on Back.
	 */
	boolean showAgreeButton;

	@Override
	protected void initialization() {
		setContentView(R.layout.activity_agreement);
		// The caller must pass this parameter as a Boolean, because unboxing a null value would
		// throw.
		showAgreeButton = (Boolean) getActivityParam("showAgreeButton");
		
		btnLogoff = (ImageButton)findViewById(R.id.btnLogoff);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		
		// In accept mode, leaving the screen means logging off, so the back button is hidden and
		// the logoff button is shown instead.
		if(showAgreeButton)
		{
			btnLogoff.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnLogoff.setVisibility(View.INVISIBLE);
			btnBack.setVisibility(View.VISIBLE);
		}
			
		super.initialization();
		btnAgree = (ImageButton) findViewById(R.id.btnAgree);
		btnAgree.setOnClickListener(btnAgreeClick);

		lblAgreementContent = (TextView) findViewById(R.id.lblAgreementContent);
		imvRules = (ImageView) findViewById(R.id.imvRules);
		

		scrView = (ScrollView)findViewById(R.id.scrAgreementContent);
		
		// Everything starts hidden so that nothing shows before the member type is known; the
		// success callback reveals the content that fits.
		scrView.setVisibility(View.INVISIBLE);
		lblAgreementContent.setVisibility(View.INVISIBLE);
		imvRules.setVisibility(View.GONE);
		btnAgree.setVisibility(View.GONE);

		HTTPService objService = new HTTPService(new HTTPServiceCallback() {

			@Override
			public void onSucessfully(Object returnData) {
				LoginInfo obj = (LoginInfo) returnData ;
				
				hideProgressDialog();
				
				scrView.setVisibility(View.VISIBLE);
				
				// member type 2 also gets the rules image
				if (Integer.valueOf(obj.getMemberType()) == 2 ) {
					
					imvRules.setVisibility(View.VISIBLE);
					lblAgreementContent.setVisibility(View.VISIBLE);					
				}
				else {	
					imvRules.setVisibility(View.GONE);
					lblAgreementContent.setVisibility(View.VISIBLE);	
				}
				
				// The agree button appears only in accept mode, and only after loading, so it
				// cannot be tapped before the agreement text is visible.
				if(showAgreeButton)
					btnAgree.setVisibility(View.VISIBLE);
				else
					btnAgree.setVisibility(View.GONE);
			}

			@Override
			public void onFailed(int errorCode) {
				// The progress dialog is closed first on every failure, so the screen never stays
				// blocked behind it.
				hideProgressDialog();
				switch (errorCode) {
				case HTTPService.ERROR_NETWORK:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_xml_connect_gateway);
					break;
				case HTTPService.ERROR_SERVER_ERROR:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_server_error);
					break;
				case HTTPService.ERROR_XMLPARSER:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_xml_parser);
					break;
				case HTTPService.ERROR_RETURN_DATA_INVALID:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_return_data_invalid);
					break;
				// ERROR_CANCEL closes the dialog without showing a message.
				case HTTPService.ERROR_CANCEL:
					break;
				default:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_unknow);
					break;
				}
			}

		});

		// Both callbacks of the member type request hide this dialog again.
		this.showProgressDialog(R.string.please_waiting);

		objService.getMemberType(RealCarAuctionApplication.loginID);
	}
	
	@Override
	public void onBackPressed() {
		// This reads the parameter again instead of relying on the field, so Back follows the
		// value the activity currently holds.
		showAgreeButton = (Boolean) getActivityParam("showAgreeButton");
		
		if(showAgreeButton)
		{
			logoff();
		}
		else
		{
			super.onBackPressed();
		}
	}

	private View.OnClickListener btnAgreeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validateRegister()) {
				registerAgreement();
			}
		}
	};

	/**
	 * This always passes, so every tap on the agree button goes straight to registration.
	 */
	private boolean validateRegister() {
		return true;
	}

	/**
	 * Sends the acceptance for the current login together with the device ID. The agree button
	 * stays disabled while the request runs, and both callbacks enable it again.
	 */
	private void registerAgreement() {
		HTTPService objService = new HTTPService(new HTTPServiceCallback() {

			@Override
			public void onSucessfully(Object returnData) {
				btnAgree.setEnabled(true);

				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				// On success the screen leaves for TopSearchActivity with Mode set to 5 and a fade
				// transition.
				setActivityParam("Mode", 5);
				directToActivity(TopSearchActivity.class);
			}

			@Override
			public void onFailed(int errorCode) {
				btnAgree.setEnabled(true);

				switch (errorCode) {
				case HTTPService.ERROR_NETWORK:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_xml_connect_gateway);
					break;
				case HTTPService.ERROR_SERVER_ERROR:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_server_error);
					break;
				case HTTPService.ERROR_XMLPARSER:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_xml_parser);
					break;
				case HTTPService.ERROR_RETURN_DATA_INVALID:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_return_data_invalid);
					break;
				case HTTPService.ERROR_CANCEL:
					break;
				default:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_unknow);
					break;
				}
			}

		});

		TelephonyManager tm = (TelephonyManager) this
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		// The button is disabled before sending so that a second tap cannot start a duplicate
		// registration.
		btnAgree.setEnabled(false);
		objService.registerAgreement(RealCarAuctionApplication.loginID,
				tm.getDeviceId());
	}

}
