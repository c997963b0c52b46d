/*
 * Shows one auction item's preview request as a form and lets the user register it with the
 * server, or open the rules page for the venue. A PreviewRequestInfo is taken from the activity
 * parameters, copied into the labels, text fields and twelve checkboxes, and then used to lock the
 * form and hide some checkboxes. On register, the input is checked and confirmed in a dialog. The
 * form is then copied back into the same object and sent through HTTPService. The server's answer
 * either closes the activity or re-enables the register button. Each network call shows a progress
 * dialog, and every callback path hides it again.
 */
package miletix.realcarauction.activities;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import miletix.realcarauction.HTTPInfo.BaseInfo;
import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.PreviewRequestInfo;
import miletix.realcarauction.HTTPInfo.RuleURLInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.commons.MessageBox;

public class PreviewRequestActivity extends BaseActivity {
	static int INVALID_NOT_INPUT_PERSON_NAME = 1;
	static int INVALID_NOT_INPUT_TEL = 2;
	static int INVALID_NOT_INPUT_FAX = 3;
	static int INVALID_NOT_CHECK_ONE = 4;
	static int VALID = 0;

	private TextView lblPlaceNameVal;
	private TextView lblHoldDateVal;
	private TextView lblTimeNoVal;
	private TextView lblItemNoVal;
	private TextView lblCarNameVal;
	private EditText txtPersonNameVal;
	private EditText txtTelVal;
	private EditText txtTel2Val;
	private EditText txtFaxVal;
	private CheckBox cbOutsideFlag;
    private CheckBox cbInsideFlag;
    private CheckBox cbSeatFlag;
    private CheckBox cbSizeFlag;
    private CheckBox cbAudioFlag;
    private CheckBox cbDriveFlag;
    private CheckBox cbEngineFlag;
    private CheckBox cbCapacityFlag;
    private CheckBox cbElectricFlag;
    private CheckBox cbPowerSteeringFlag;
    private CheckBox cbTireFlag;
    private CheckBox cbWheelFlag;
    private ScrollView scvDetailsPreviewRequest;
    
    private EditText txtRequestMemo;
    private ImageButton btnRegisterPreviewRequest;
    private ImageButton btnRuleURL;
	
	/**
	 * The one request object used throughout the screen. It is read to fill and lock the form and
	 * to get the place ID for the rules lookup, and the form is written back into it just before
	 * registration, so it always holds the last values sent.
	 */
	private PreviewRequestInfo previewRequestInfo;

	@Override
	protected void initialization() {
		// The layout is set before the base initialization and before any findViewById call,
		// because the lookups below return views only from the content view that is already set.
		setContentView(R.layout.activity_preview_request);
		super.initialization();
		lblPlaceNameVal = (TextView)findViewById(R.id.lblPlaceNameVal);
		lblHoldDateVal = (TextView)findViewById(R.id.lblHoldDateVal);
		lblTimeNoVal = (TextView)findViewById(R.id.lblTimesNoVal);
		lblItemNoVal = (TextView)findViewById(R.id.lblItemNoVal);
		lblCarNameVal = (TextView)findViewById(R.id.lblCarNameVal);
		txtPersonNameVal = (EditText)findViewById(R.id.txtPersonNameVal);
		txtTelVal = (EditText)findViewById(R.id.txtTelVal);
		txtTel2Val = (EditText)findViewById(R.id.txtTel2Val);
		txtFaxVal = (EditText)findViewById(R.id.txtFaxVal);
		cbOutsideFlag = (CheckBox)findViewById(R.id.cbOutsideFlag);
		cbInsideFlag = (CheckBox)findViewById(R.id.cbInsideFlag);
		cbSeatFlag = (CheckBox)findViewById(R.id.cbSeatFlag);
		cbSizeFlag = (CheckBox)findViewById(R.id.cbSizeFlag);
		cbAudioFlag = (CheckBox)findViewById(R.id.cbAudioFlag);
		cbDriveFlag = (CheckBox)findViewById(R.id.cbDriveFlag);
		
		cbCapacityFlag = (CheckBox)findViewById(R.id.cbCapacityFlag);
		cbElectricFlag = (CheckBox)findViewById(R.id.cbElectricFlag);
		cbEngineFlag = (CheckBox)findViewById(R.id.cbEngineFlag);
		cbPowerSteeringFlag = (CheckBox)findViewById(R.id.cbPowerSteeringFlag);
		cbTireFlag = (CheckBox)findViewById(R.id.cbTireFlag);
		cbWheelFlag = (CheckBox)findViewById(R.id.cbWheelFlag);
		
		txtRequestMemo = (EditText)findViewById(R.id.txtRequestMemo);
		btnRegisterPreviewRequest = (ImageButton)findViewById(R.id.btnRegisterPreviewRequest);
		btnRuleURL = (ImageButton)findViewById(R.id.btnRuleURL);

		btnRegisterPreviewRequest.setOnClickListener(btnRegisterPreviewRequestClick);
		btnRuleURL.setOnClickListener(btnRuleURLClick);
		setHelpResourceId(R.drawable.help_content_bit_offline);
		// If no "PreviewRequestInfo" parameter was passed, an empty PreviewRequestInfo is used, so
		// the form opens with whatever defaults that class gives.
		previewRequestInfo = (PreviewRequestInfo)getActivityParam("PreviewRequestInfo", new PreviewRequestInfo());
		// Filling the form has to come before the lock/hide step, because that step changes only
		// enabled state and visibility and leaves the copied values as they are.
		setPreviewRequestInfoToActivity(previewRequestInfo);
		setEnableOrDisbaleButonAndEditText(previewRequestInfo.getRequestStatus());
		
		scvDetailsPreviewRequest = (ScrollView)findViewById(R.id.scvDetailsPreviewRequest);
		// Starts the detail view at the top, whatever scroll position the layout had.
		scvDetailsPreviewRequest.scrollTo(0, 0);
	}
	
	/**
	 * Copies the request into the widgets. A flag sets its checkbox only when it equals 1, so 0, 2
	 * or any other value leaves it unchecked; for example, an outside flag of 2 gives an unchecked
	 * box that the lock/hide step then hides.
	 */
	private void setPreviewRequestInfoToActivity(PreviewRequestInfo previewRequestInfo){
		lblPlaceNameVal.setText(previewRequestInfo.getPlaceName());
		lblHoldDateVal.setText(previewRequestInfo.getHoldDate());
		lblTimeNoVal.setText(previewRequestInfo.getTimesNo());
		lblItemNoVal.setText(previewRequestInfo.getItemNo());
		lblCarNameVal.setText(previewRequestInfo.getCarName());
		txtPersonNameVal.setText(previewRequestInfo.getPersonName());
		txtTel2Val.setText(previewRequestInfo.getTEL2());
		txtTelVal.setText(previewRequestInfo.getTEL());
		txtFaxVal.setText(previewRequestInfo.getFAX());
		cbOutsideFlag.setChecked((previewRequestInfo.getOutsideFlag() == 1) ? true : false);
		cbInsideFlag.setChecked((previewRequestInfo.getInsideFlag() == 1) ? true : false);
		cbSeatFlag.setChecked((previewRequestInfo.getSeatFlag() == 1) ? true : false);
		cbSizeFlag.setChecked((previewRequestInfo.getSizeFlag() == 1) ? true : false);
		cbAudioFlag.setChecked((previewRequestInfo.getAudioFlag() == 1) ? true : false);
		
		cbCapacityFlag.setChecked((previewRequestInfo.getCapacityFlag() == 1) ? true : false);
		cbElectricFlag.setChecked((previewRequestInfo.getElectricFlag() == 1) ? true : false);
		cbPowerSteeringFlag.setChecked((previewRequestInfo.getPowerSteeringFlag() == 1) ? true : false);
		cbTireFlag.setChecked((previewRequestInfo.getTireFlag() == 1) ? true : false);
		cbWheelFlag.setChecked((previewRequestInfo.getWheelFlag() == 1) ? true : false);
		
		cbEngineFlag.setChecked((previewRequestInfo.getEngineFlag() == 1) ? true : false);
		cbDriveFlag.setChecked((previewRequestInfo.getDriveFlag() == 1) ? true : false);
		txtRequestMemo.setText(previewRequestInfo.getRequestMemo());
	}
	
	/**
	 * Writes the editable fields back into the shared request object, and leaves the place, date,
	 * item and car values untouched. Each flag becomes 1 if its box is checked and 0 otherwise. A
	 * flag that came in as 2 (its box hidden and unchecked) is therefore sent as 0.
	 */
	private void setActivityToPreviewRequestInfo(){
		previewRequestInfo.setPersonName(txtPersonNameVal.getText().toString());
		previewRequestInfo.setTEL(txtTelVal.getText().toString());
		previewRequestInfo.setTEL2(txtTel2Val.getText().toString());
		previewRequestInfo.setFAX(txtFaxVal.getText().toString());
		previewRequestInfo.setRequestMemo(txtRequestMemo.getText().toString());
		previewRequestInfo.setOutsideFlag((cbOutsideFlag.isChecked()) ? 1 : 0);
		previewRequestInfo.setInsideFlag((cbInsideFlag.isChecked()) ? 1 : 0);
		previewRequestInfo.setSeatFlag((cbSeatFlag.isChecked()) ? 1 : 0);
		previewRequestInfo.setSizeFlag((cbSizeFlag.isChecked()) ? 1 : 0);
		previewRequestInfo.setAudioFlag((cbAudioFlag.isChecked()) ? 1 : 0);
		
		previewRequestInfo.setCapacityFlag((cbCapacityFlag.isChecked()) ? 1 : 0);
		previewRequestInfo.setPowerSteeringFlag((cbPowerSteeringFlag.isChecked()) ? 1 : 0);
		previewRequestInfo.setTireFlag((cbTireFlag.isChecked()) ? 1 : 0);
		previewRequestInfo.setWheelFlag((cbWheelFlag.isChecked()) ? 1 : 0);
		previewRequestInfo.setEngineFlag((cbEngineFlag.isChecked()) ? 1 : 0);
		previewRequestInfo.setElectricFlag((cbElectricFlag.isChecked()) ? 1 : 0);
		previewRequestInfo.setDriveFlag((cbDriveFlag.isChecked()) ? 1 : 0);
	}
	
	/**
	 * Sets the form's editable state from the request status and from the flags of the shared
	 * request object.
	 */
	private void setEnableOrDisbaleButonAndEditText(int requestStatus){
		// Status 1, 2 or 3 makes the whole form read-only, including the register button. Any
		// other status, such as 0, leaves everything enabled. The rules button is never disabled
		// here, so the rules page stays reachable.
		if (requestStatus == 1 || requestStatus == 2 || requestStatus == 3) {
			txtPersonNameVal.setEnabled(false);
			txtTelVal.setEnabled(false);
			txtTel2Val.setEnabled(false);
			txtFaxVal.setEnabled(false);
			cbOutsideFlag.setEnabled(false);
			cbInsideFlag.setEnabled(false);
			cbSeatFlag.setEnabled(false);
			cbSizeFlag.setEnabled(false);
			cbAudioFlag.setEnabled(false);
			cbDriveFlag.setEnabled(false);
			
			cbEngineFlag.setEnabled(false);
            cbCapacityFlag.setEnabled(false);
            cbElectricFlag.setEnabled(false);
            cbPowerSteeringFlag.setEnabled(false);
            cbTireFlag.setEnabled(false);
            cbWheelFlag.setEnabled(false);
			
			txtRequestMemo.setEnabled(false);
			btnRegisterPreviewRequest.setEnabled(false);
		}
		
        // A flag value of 2 removes that option from the layout entirely. The same test is
        // repeated below for each of the twelve checkboxes, whatever the request status is.
        if(previewRequestInfo.getOutsideFlag() == 2) {
            cbOutsideFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getInsideFlag() == 2) {
            cbInsideFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getSeatFlag() == 2) {
            cbSeatFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getSizeFlag() == 2) {
            cbSizeFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getAudioFlag() == 2) {
            cbAudioFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getDriveFlag() == 2) {
            cbDriveFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getEngineFlag() == 2) {
            cbEngineFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getCapacityFlag() == 2) {
            cbCapacityFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getElectricFlag() == 2) {
            cbElectricFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getPowerSteeringFlag() == 2) {
            cbPowerSteeringFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getTireFlag() == 2) {
            cbTireFlag.setVisibility(ScrollView.GONE);
        }
        
        if(previewRequestInfo.getWheelFlag() == 2) {
            cbWheelFlag.setVisibility(ScrollView.GONE);
        }
	}
	
	/**
	 * Opens the venue's rules page. The address is fetched from the server each time the button is
	 * tapped.
	 */
	private View.OnClickListener btnRuleURLClick = new View.OnClickListener() {
	    public void onClick(View v) {
	    	getRequestRuleURL();
	    }
	};
	
	private View.OnClickListener btnRegisterPreviewRequestClick = new View.OnClickListener() {
	    // Closes the soft keyboard before any message box or dialog appears, then validates. The
	    // confirmation dialog opens only when all checks pass.
	    public void onClick(View v) {
	    	((InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtPersonNameVal.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    	((InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtTelVal.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    	((InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtFaxVal.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    	((InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtRequestMemo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    	// If validation fails, a message has already been shown and nothing else happens.
	    	if (checkValidattionInput()) {
		    	confirmMessage(R.string.register_preview_request_title_confirm_dialog, R.string.register_preview_request_message_confirm_dialog, 
		    			getString(R.string.register_preview_request_ok), getString(R.string.register_preview_request_cancel), okItemRegistClick, cancelClick);
	    	}
	    }
	};
	
	/**
	 * Runs when the user confirms. The register button is disabled before the request goes out, so
	 * another tap cannot send a second registration while one is pending. The network callbacks
	 * are what enable it again.
	 */
	public DialogInterface.OnClickListener okItemRegistClick = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			btnRegisterPreviewRequest.setEnabled(false);
			callRegistPreviewRequest();
		}
	};
	
	/**
	 * Only closes the dialog; the form and the button keep their state.
	 */
	public DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Applies three rules in order and shows a message only for the first one that fails. The
	 * rules are: a person name is required; at least one of the two phone fields must be filled;
	 * at least one of the twelve checkboxes must be checked. The fax field is not checked at all.
	 * A hidden checkbox is unchecked, so it counts as not selected.
	 */
	private boolean checkValidattionInput(){
		boolean isValid = false;
		if (txtPersonNameVal == null || txtPersonNameVal.length() == 0) {
			txtPersonNameVal.requestFocus();							// 이름 
			MessageBox.show(getActivityContext(), R.string.register_preview_request_title , R.string.register_preview_request_no_person_name);
		} else if ((txtTelVal == null || txtTelVal.length() == 0) && (txtTel2Val == null || txtTel2Val.length() == 0)) {
			txtTelVal.requestFocus();									// 전화
			MessageBox.show(getActivityContext(), R.string.register_preview_request_title , R.string.register_preview_request_no_tel);
		} else if (!cbOutsideFlag.isChecked() && !cbInsideFlag.isChecked() && !cbSeatFlag.isChecked()
				&& !cbSizeFlag.isChecked() && !cbAudioFlag.isChecked() && !cbDriveFlag.isChecked()
				&& !cbEngineFlag.isChecked() && !cbCapacityFlag.isChecked() && !cbElectricFlag.isChecked()
				&& !cbPowerSteeringFlag.isChecked() && !cbTireFlag.isChecked() && !cbWheelFlag.isChecked()) {									// 체크
			MessageBox.show(getActivityContext(), R.string.register_preview_request_title , R.string.register_preview_request_no_checkbox);
		} else {
			isValid = true;
		} 
		// Returns true only when the final else branch was reached.
		return isValid;
	}
	
	/**
	 * Builds and shows a two-button confirmation dialog that cannot be dismissed with back or an
	 * outside touch, so the user must press OK or Cancel.
	 */
	private void confirmMessage(int title, int messageId, String okTitle, String cancelTitle, DialogInterface.OnClickListener confirmOK, DialogInterface.OnClickListener confirmCancel) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(okTitle, confirmOK);
        builder.setNegativeButton(cancelTitle, confirmCancel);
        AlertDialog alert = builder.create();
        // The dialog's message and title views can be looked up only after show(), which is why
        // the centering comes after this call.
        alert.show();
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        // The title view is looked up by its name in the platform's resources. The lookup can
        // fail, so the title is centered only when a view was found.
        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView)alert.findViewById(titleId);
        if (alertTitle != null) {
        	alertTitle.setGravity(Gravity.CENTER);
        }
    	
	}
	
	/**
	 * Asks the server for the rules address of this request's place and opens it with an
	 * ACTION_VIEW intent, which the system hands to an app that can show the link.
	 */
	private void getRequestRuleURL() {
		HTTPService objService = new HTTPService(new HTTPServiceCallback(){
			public void onSucessfully(Object returnData) {
				// The success result is cast straight to RuleURLInfo, so the service has to return
				// that type for this request.
				final RuleURLInfo resultInfo = (RuleURLInfo)returnData;
				hideProgressDialog();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultInfo.getURL()));
				startActivity(browserIntent);
			}
			
			public void onFailed(int errorCode) {
				hideProgressDialog();
				catchSystemErrors(errorCode);
			}
		});
		// The progress dialog is shown before the call starts, and each callback branch hides it
		// before doing anything else.
		showProgressDialog(R.string.please_waiting);
		objService.getRequestRuleURLContent(previewRequestInfo.getPlaceID());

	}
	
	/**
	 * Sends the registration. The callback is created first, then the progress dialog is shown,
	 * then the form is copied into the request object, and finally the request is sent, so the
	 * server receives the values on screen at the time of the tap.
	 */
	private void callRegistPreviewRequest() {
		HTTPService objService = new HTTPService(new HTTPServiceCallback(){
			public void onSucessfully(Object returnData) {
				final BaseInfo resultInfo = (BaseInfo)returnData;
				hideProgressDialog();
				// A status of 0 means success. Any other status shows the server's own message,
				// and the register button is enabled again only when that dialog's OK is pressed.
				if (resultInfo.getStatus() != 0) {
					// Only the rejection dialog is wrapped in this try. An exception while
					// building or centering it is printed and nothing more, so the button then
					// stays disabled.
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
				    	builder.setTitle(getString(R.string.register_preview_request_title));
				        builder.setMessage(resultInfo.getMessage());
				        builder.setCancelable(false);
				        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								btnRegisterPreviewRequest.setEnabled(true);
							}
						});
				        AlertDialog alertDialog = builder.create();
				        alertDialog.show();
				        TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
				        messageText.setGravity(Gravity.CENTER);
				        int titleId = getActivityContext().getResources().getIdentifier("alertTitle", "id", "android");
				        TextView alertTitle = (TextView)alertDialog.findViewById(titleId);
				        if (alertTitle != null) {
				        	alertTitle.setGravity(Gravity.CENTER);
				        }
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// On success the dialog cannot be cancelled, and its OK button closes the
					// activity. The register button stays disabled until then.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
			    	builder.setTitle(getString(R.string.register_preview_request_title));
			        builder.setMessage(getString(R.string.register_preview_request_success));
			        builder.setCancelable(false);
			        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							closeActivity();
						}
					});
			        AlertDialog alertDialog = builder.create();
			        alertDialog.show();
			        TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
			        messageText.setGravity(Gravity.CENTER);
			        int titleId = getActivityContext().getResources().getIdentifier("alertTitle", "id", "android");
			        TextView alertTitle = (TextView)alertDialog.findViewById(titleId);
			        if (alertTitle != null) {
			        	alertTitle.setGravity(Gravity.CENTER);
			        }
				}
			}
			
			// A transport or parsing failure enables the button again right away, so the user can
			// retry, and then shows the matching error message.
			public void onFailed(int errorCode) {
				hideProgressDialog();
				btnRegisterPreviewRequest.setEnabled(true);
				catchSystemErrors(errorCode);
			}
		});
		showProgressDialog(R.string.please_waiting);
		// This copy has to happen before the send call, or the service would get the values the
		// screen was opened with.
		setActivityToPreviewRequestInfo();
		objService.registPreviewRequestContent(previewRequestInfo);
	}
	
	/**
	 * Maps service error codes to messages. ERROR_CANCEL deliberately shows nothing, and any code not
	 * listed gets the generic unknown-error message.
	 */
	private void catchSystemErrors(int errorCode){
		// Both network calls arrive here from their onFailed callbacks, which have already hidden
		// the progress dialog, so the error message box is not covered by the spinner.
		switch (errorCode) {
			case HTTPService.ERROR_NETWORK:
				MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_connect_gateway);
				break;
			case HTTPService.ERROR_XMLPARSER:
				MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_parser);
				break;
			case HTTPService.ERROR_RETURN_DATA_INVALID:
				MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_return_data_invalid);
				break;
			case HTTPService.ERROR_SERVER_ERROR:
				MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_server_error);
				break;
			case HTTPService.ERROR_CANCEL:
				// no message is shown for this error code
				break;
			default:
				MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow);
				break;
		}
	}
}
