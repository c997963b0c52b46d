/*
 * Looks up cars by place and product number and opens the detail screen. Initialization hides the
 * place view, clears the selected place and requests the user's places using the Mode activity
 * param. The success callback shows the places and reselects the one named by the PlaceId and
 * OnePriceFlg params. The button and the keyboard action both validate and then call search, which
 * sends the item request. When cars come back, search hands the list to CarDetailActivity. The
 * last product number is kept in a static field, so it refills the text box when the screen opens
 * again.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import miletix.realcarauction.HTTPInfo.CarInfo;
import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;
import miletix.realcarauction.view.PlacesView;

public class SearchProductNoActivity extends BaseActivity {
	/**
	 * Static, so the last product number survives this activity instance; statePlace is static too
	 * but is cleared on each initialization.
	 */
	private static String stateProductNo = "";
	private static PlaceInfo statePlace = null;
	private List<PlaceInfo> placeInfoList = null;
	private PlacesView blockPlace = null;

	private EditText txtProductNo;
	private ImageButton btnSearch;
	/**
	 * One-price flag of the chosen place; it is sent with the item request and passed on to the
	 * detail screen.
	 */
	private String onePriceFlg = "0";
	
	private View.OnClickListener btnSearchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides the soft keyboard, then searches only when a place and a product number are
			// both present.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtProductNo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if (validateToSearch()) {
				search();
			}
		}
	};
	
	private TextView.OnEditorActionListener txtProductNoAction = new TextView.OnEditorActionListener() {
		// Runs for any editor action ID and returns true so the action counts as handled.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtProductNo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if (validateToSearch()) {
				search();
			}
			return true;
		}
	};
	
	@Override
	protected void initialization() {
		setContentView(R.layout.activity_search_productno);
		
		super.initialization();
		
		blockPlace = (PlacesView) findViewById(R.id.blockPlace);

		txtProductNo = (EditText) findViewById(R.id.txtProductNo);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		
		// Kept invisible until a non-empty place list arrives.
		blockPlace.setVisibility(View.INVISIBLE);
		txtProductNo.setText(stateProductNo);

		btnSearch.setOnClickListener(btnSearchClick);
		txtProductNo.setOnEditorActionListener(txtProductNoAction);
		
		// Cleared so no search can run until a place has been set from the newly loaded list.
		statePlace = null;
		loadPlaces();
	}
	
	// Load PlaceInfo
	private void loadPlaces() {
		// Call API to load all places
		HTTPService objService = new HTTPService(new HTTPServiceCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucessfully(Object returnData) {
				// Add returned data to list
				placeInfoList = (ArrayList<PlaceInfo>) returnData;
				if (placeInfoList != null && placeInfoList.size() > 0) {
					blockPlace.setVisibility(View.VISIBLE);
					blockPlace.setPlaces((ArrayList<PlaceInfo>) placeInfoList);
					// -1 is passed, so when no place matches the params the view gets -1,
					// statePlace stays null until the user picks a place, and validation reports
					// no place.
					blockPlace.setSelectedIndex(getPlaceInfoIndex(-1));
					blockPlace
							.setOnPlaceSelectedListener(new PlacesView.OnPlaceSelectedListener() {
								@Override
								public void onPlaceSelected(int index) {
									// Takes the view's current selected index rather than the
									// callback argument, and updates the flag sent with the
									// search.
									statePlace = placeInfoList.get(blockPlace
											.getSelectedIndex());
									onePriceFlg = statePlace.getOnePriceFlg(); 
								}
							});
					// statePlace is set only when the reported index lies inside the list.
					if (blockPlace.getSelectedIndex() >= 0
							&& blockPlace.getSelectedIndex() < placeInfoList
									.size()) {
						// Store place info object which was selected to global
						// variable
						statePlace = placeInfoList.get(blockPlace
								.getSelectedIndex());
					}
				}

				hideProgressDialog();
			}

			@Override
			public void onFailed(int errorCode) {
				hideProgressDialog();
				// Each error code maps to one message, and a cancelled request only closes the
				// dialog.
				switch (errorCode) {
				case HTTPService.ERROR_CANCEL:
					break;
				case HTTPService.ERROR_XMLPARSER:
					MessageBox
							.show(getActivityContext(),
									R.string.error_title_webservice,
									R.string.error_message_xml_parser);
					break;
				case HTTPService.ERROR_NETWORK:
					MessageBox
							.show(getActivityContext(),
									R.string.error_title_webservice,
									R.string.error_message_xml_connect_gateway);
					break;
				case HTTPService.ERROR_RETURN_DATA_INVALID:
					MessageBox
							.show(getActivityContext(),
									R.string.error_title_webservice,
									R.string.error_message_return_data_invalid);
					break;
				case HTTPService.ERROR_SERVER_ERROR:
					MessageBox
							.show(getActivityContext(),
									R.string.error_title_webservice,
									R.string.error_message_server_error);
					break;
				default:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_unknow);
					break;
				}
			}
		});
		// Show waiting dialog and start request
		showProgressDialog(R.string.please_waiting);
		// Unlike the freeword screen, Mode is read here with no default value.
		objService.getPlacesByLoginID(RealCarAuctionApplication.loginID, (Integer)getActivityParam("Mode")); 
	}
	
	private boolean validateToSearch() {
		boolean result = false;
		
		// The place is checked first, so only one message appears; a null or empty place ID counts
		// as no place.
		if (statePlace != null && statePlace.getIdNo() != null && statePlace.getIdNo().length() > 0) {
			if (txtProductNo.getText().toString() != null && txtProductNo.getText().toString().length() > 0) {
				result = true;
			} else {
				// Invalid product number: show error message
				txtProductNo.requestFocus();
				MessageBox.show(getActivityContext(),
								R.string.product_search_message_invalidated_title,
								R.string.product_search_message_no_product_number);
			}
		} else {
			// Invalid place id: show error message
			MessageBox.show(getActivityContext(),
							R.string.product_search_message_invalidated_title,
							R.string.product_search_message_no_place);
		}
		
		return result;
	}
	
	// Search 1 car by product number
	// - User has to input: store code(place) and product number 
	private void search() {
		// Call API to search cars by product number
		HTTPService objService = new HTTPService(new HTTPServiceCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucessfully(Object returnData) {
				
				// Success is expected to deliver a list; an empty one shows the no-result message.
				List<CarInfo> carInfoList = (List<CarInfo>) returnData;				
				
				// Closed before branching, so it is gone both when the detail screen opens and
				// when the no-result message shows.
				hideProgressDialog();
				
				if (carInfoList.size() > 0) {
					setActivityParam("CarList", carInfoList);
					setActivityParam("OnePriceFlg", onePriceFlg);					
					// DisplayIndex is set to 0, the position of the first car in CarList;
					// SearchMode is passed on as it was received.
					setActivityParam("DisplayIndex", 0);
					setActivityParam("SearchMode", (Integer) getActivityParam("SearchMode"));
					setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
					showActivity(CarDetailActivity.class);
				} else {
					txtProductNo.requestFocus();
					MessageBox.show(getActivityContext(),
									R.string.product_search_message_no_result_title,
									R.string.product_search_message_no_result);
				}				
				
			}

			@Override
			public void onFailed(int errorCode) {
				hideProgressDialog();
				switch (errorCode) {
				case HTTPService.ERROR_CANCEL:
					break;
				case HTTPService.ERROR_XMLPARSER:
					MessageBox
							.show(getActivityContext(),
									R.string.error_title_webservice,
									R.string.error_message_xml_parser);
					break;
				case HTTPService.ERROR_NETWORK:
					MessageBox
							.show(getActivityContext(),
									R.string.error_title_webservice,
									R.string.error_message_xml_connect_gateway);
					break;
				case HTTPService.ERROR_RETURN_DATA_INVALID:
					MessageBox
							.show(getActivityContext(),
									R.string.error_title_webservice,
									R.string.error_message_return_data_invalid);
					break;
				case HTTPService.ERROR_SERVER_ERROR:
					MessageBox
							.show(getActivityContext(),
									R.string.error_title_webservice,
									R.string.error_message_server_error);
					break;
				default:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_unknow);
					break;
				}
			}
		});
		
		// Saved before the request, so the number is kept even if the search fails or finds
		// nothing.
		stateProductNo = txtProductNo.getText().toString();
		
		showProgressDialog(R.string.please_waiting);
		// Sends the chosen place ID, the product number, the login ID and the current one-price
		// flag; the other arguments are fixed values.
		objService.getItemList("1", statePlace.getIdNo(),
							   stateProductNo,
							   RealCarAuctionApplication.loginID, "",
							   "", "", "", 100, 1, "", "", onePriceFlg); 
	}
	
	//Get for value for place info object when user return back from detail screen
	private int getPlaceInfoIndex(int defaultIndex) {
		// No stored preferences and no first-place fallback here: the first place whose ID and
		// flag both match the params, ignoring case, is chosen, otherwise defaultIndex is
		// returned.
		String placeId = (String) getActivityParam("PlaceId");			
		onePriceFlg = (String) getActivityParam("OnePriceFlg");

		for (int i = 0; i < placeInfoList.size(); i++) {
			if (placeId.equalsIgnoreCase(placeInfoList.get(i).getIdNo())
					&& onePriceFlg.equalsIgnoreCase(placeInfoList.get(i).getOnePriceFlg())) {
				return i;
			}
		}

		return defaultIndex;
	}
}
