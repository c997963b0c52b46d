/*
 * Lets the user enter an absence bid price for one car and register it, or cancel an existing one,
 * through a confirmation dialog and a web service call. The register button and the price field's
 * editor action both hide the keyboard and open the register confirmation. The unregister button
 * opens its own confirmation. Pressing OK calls registAbsenceBid with mode 1 (register) or 2
 * (unregister), which shows a progress dialog and sends the request through HTTPService. The
 * callback then shows the server's error, a failure message, or a success message whose dismissal
 * closes the screen. The carInfo read in initialization supplies the place, times and item number,
 * and the prefilled price.
 */
package miletix.realcarauction.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.Locale;

import miletix.realcarauction.HTTPInfo.BaseInfo;
import miletix.realcarauction.HTTPInfo.CarInfo;
import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;

public class RegisterAbsenceBidActivity extends BaseActivity {

	/**
	 * Car the bid is for. When no "CarInfo" param was passed it is a fresh CarInfo, so its getters
	 * may return unset values.
	 */
	private CarInfo carInfo;
	private EditText txtPrice;
	private TextView lblStartPriceValue;
	private ImageButton btnRegister;
	private ImageButton btnUnRegister;

	/**
	 * Hides the soft keyboard before the confirm dialog opens. The request is sent only after the
	 * user presses OK in that dialog.
	 */
	public View.OnClickListener btnRegisterClick = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtPrice.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

			if(validateBeforeRegister()){
				confirmMessage(R.string.register_absence_bid_message_register_success_title, 
						R.string.register_absence_bid_message_confirm_register, 
						getString(R.string.register_absence_bid_ok), 
						getString(R.string.register_absence_bid_cancel),
						okButtonOfRegisterConfirmClick,
						cancelClick);	
			}						
		}
	};

	/**
	 * Unregister needs no price check, because mode 2 sends "0" instead of the typed text.
	 */
	public View.OnClickListener btnUnRegisterClick = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtPrice.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				
			confirmMessage(R.string.register_absence_bid_message_un_register_success_title, 
					R.string.register_absence_bid_message_confirm_un_register, 
					getString(R.string.register_absence_bid_ok), 
					getString(R.string.register_absence_bid_cancel),
					okButtonOfUnRegisterConfirmClick,
					cancelClick);
		}
	};
	
	/**
	 * Mode 1 sends the typed price and picks the register success text.
	 */
	public OnClickListener okButtonOfRegisterConfirmClick = new OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {			
			registAbsenceBid(1);  // Register
			return;
		}
	};

	/**
	 * Mode 2 sends price "0" and picks the unregister success text.
	 */
	public OnClickListener okButtonOfUnRegisterConfirmClick = new OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {			
			registAbsenceBid(2);  // UN Register
			return;
		}
	};
	
	/**
	 * Only closes the dialog; no request is sent.
	 */
	public OnClickListener cancelClick = new OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {		
			dialog.dismiss();
			return;
		}
	};

	/**
	 * Any editor action on the price field, such as the keyboard's Done key, takes the same path
	 * as the register button. Returning true consumes the event.
	 */
	private OnEditorActionListener txtPriceAction = new TextView.OnEditorActionListener(){			
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtPrice.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			
			if(validateBeforeRegister()){
				confirmMessage(R.string.register_absence_bid_message_register_success_title, 
						R.string.register_absence_bid_message_confirm_register, 
						getString(R.string.register_absence_bid_ok), 
						getString(R.string.register_absence_bid_cancel),
						okButtonOfRegisterConfirmClick,
						cancelClick);	
			}
			return true;
		}
	};

	/**
	 * The layout is set before super.initialization() so the views exist when the base setup and
	 * the findViewById calls below run.
	 */
	@Override
	protected void initialization() {
		setContentView(R.layout.activity_register_absence_bid);
		super.initialization();
		
		txtPrice = (EditText) findViewById(R.id.txtPrice);
		btnRegister = (ImageButton) findViewById(R.id.btnRegister);
		btnUnRegister = (ImageButton) findViewById(R.id.btnUnRegister);
		btnRegister.setOnClickListener(btnRegisterClick);
		btnUnRegister.setOnClickListener(btnUnRegisterClick);
		setHelpResourceId(R.drawable.help_content_bit_offline);
		intializeTextViews();
		
		carInfo = (CarInfo) getActivityParam("CarInfo", new CarInfo());
		txtPrice.setOnEditorActionListener(txtPriceAction);
		
		String value = carInfo.getAbsencePrice();
		// A null absence price shows as an empty field. Moving the cursor to the end makes typing
		// append to any prefilled value.
		txtPrice.setText(value!=null?value:"");
		txtPrice.setSelection(txtPrice.getText().length());
		txtPrice.requestFocus();
        
		// With start price 1000, for example, the label reads "<yen text> 1000 <unit text>",
		// joined by single spaces.
		lblStartPriceValue.setText(String.format("%s %s %s", getString(R.string.register_absence_bid_money_yen), carInfo.getStartPrice(), getString(R.string.register_absence_bid_money_unit)));		
	}
	
	/**
	 * Only lblStartPriceValue is kept. The other lookups discard their result.
	 */
	private void intializeTextViews(){		
		getTextView(R.id.lblScreenTitle);
		getTextView(R.id.lblPrice);
		getTextView(R.id.lblMoneyUnit);
		getTextView(R.id.lblStartPrice);
		lblStartPriceValue = getTextView(R.id.lblStartPriceValue);
		getTextView(R.id.lblMessageInfo);
	}
	
	private TextView getTextView(int resourceId){
		return (TextView) findViewById(resourceId);
	}
	
	private boolean validateBeforeRegister(){
		
		return true;
	}
	
	/**
	 * registerMode 1 registers the typed price and 2 unregisters. The callback is built before the
	 * request is sent, so it is in place when the response arrives.
	 */
	private void registAbsenceBid(final int registerMode){
		HTTPService httpService = new HTTPService(new HTTPServiceCallback(){
			@Override
			public void onSucessfully(Object returnData) {
				BaseInfo resultInfo = (BaseInfo) returnData;
				hideProgressDialog();
				// A nonzero status means the server rejected the request.
				if (resultInfo.getStatus()!=0){ // Error
					setEnableControls(true);
					String langKbn;
					// On a device whose default language is "ja", langKbn is "0" and the Japanese
					// getMessage text is shown. Any other language, such as "en", gives "1" and
					// getMessageEnglish.
					if (Locale.getDefault().getLanguage().equals("ja")) 
						langKbn = "0";
					else
						langKbn = "1";
					if (langKbn.equals("0")){
						MessageBox.show(getActivityContext(),getString(R.string.register_absence_bid_title),resultInfo.getMessage());
					}else{
						MessageBox.show(getActivityContext(),getString(R.string.register_absence_bid_title),resultInfo.getMessageEnglish());
					}					
				}else{ // successful!
					// Dismissing the success message calls closeActivity(), so the screen stays
					// open until the user acknowledges the result.
					MessageBox.show(getActivityContext(),
							R.string.register_absence_bid_title,
							(registerMode==1)?R.string.register_absence_bid_message_register_success:R.string.register_absence_bid_message_un_register_success,
							new OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							closeActivity();		
						}
					});
				}
			}
			@Override
			public void onFailed(int errorCode) {
				hideProgressDialog();
				setEnableControls(true);
				// Each known service error code maps to its own message; ERROR_CANCEL shows nothing, and
				// any other code shows the generic message.
				switch(errorCode){
				case HTTPService.ERROR_NETWORK:
					MessageBox.show(getActivityContext(),R.string.error_title_webservice,R.string.error_message_xml_connect_gateway);
					break;
				case HTTPService.ERROR_XMLPARSER:
					MessageBox.show(getActivityContext(),R.string.error_title_webservice,R.string.error_message_xml_parser);
					break;
				case HTTPService.ERROR_RETURN_DATA_INVALID:
					MessageBox.show(getActivityContext(),R.string.error_title_webservice,R.string.error_message_return_data_invalid);
					break;
				case HTTPService.ERROR_SERVER_ERROR:
					MessageBox.show(getActivityContext(),R.string.error_title_webservice,R.string.error_message_server_error);
					break;
				case HTTPService.ERROR_CANCEL:
					break;
				default:
					MessageBox.show(getActivityContext(),R.string.error_title_webservice,R.string.error_message_unknow);
					break;
				}
				return;
			}			
		});
		
		showProgressDialog(R.string.please_waiting);
		// Unregister always sends "0". Register sends the trimmed text, so " 150 " becomes "150".
		String price = "0";
		if (registerMode==1)
			price = txtPrice.getText().toString().trim();
		 
		httpService.registerBidOffline(carInfo.getPlaceId(),
										carInfo.getTimesNo(), 
										String.valueOf(carInfo.getItemNo()), 										
										RealCarAuctionApplication.loginID,
										price );
	}
	
	/**
	 * Enables or disables both buttons together.
	 */
	private void setEnableControls(final boolean enableMode){
		btnRegister.setEnabled(enableMode);
		btnUnRegister.setEnabled(enableMode);
	}
	
	/**
	 * The dialog is not cancelable, so only the two buttons close it. Gravity is set after show(),
	 * because the message and title views are looked up on the shown dialog. The title is found by
	 * the platform id name "alertTitle". getIdentifier returns 0 when that name is absent, so the
	 * title view can be null and is checked.
	 */
	private void confirmMessage(int titleResId, int messageResId, String yesBtnText, String noBtnText, OnClickListener yesBtnClick, OnClickListener noBtnClick){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageResId);
		builder.setTitle(titleResId);
		builder.setCancelable(false);
		builder.setPositiveButton(yesBtnText, yesBtnClick);
		builder.setNegativeButton(noBtnText, noBtnClick); 
		AlertDialog alert = builder.create();
		alert.show();
		TextView msg = (TextView)alert.findViewById(android.R.id.message);
		msg.setGravity(Gravity.CENTER);
		TextView title = (TextView)alert.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
		if(title!=null){
			title.setGravity(Gravity.CENTER);
		}		
	}
}
