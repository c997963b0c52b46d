/*
 * Lets the user pick an auction place and type a free word, then opens the car list for that
 * search. Initialization builds the screen, clears the selected place and asks HTTPService for the
 * logged-in user's places. The success callback fills the PlacesView and restores the earlier
 * choice through getPlaceInfoIndex. The search button and the keyboard action both run
 * validateToSearch and then search, which passes the criteria as activity params to CarsActivity.
 * The typed word and the chosen place live in static fields. In search mode 7 the chosen place's
 * ID and one-price flag are also kept in SharedPreferences between visits.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;
import miletix.realcarauction.view.PlacesView;

public class SearchFreewordActivity extends BaseActivity {

	/**
	 * Preference keys under which mode 7 remembers the last chosen place; getPlaceInfoIndex reads
	 * them and setPlaceInfoIndex writes them, both in the RealCarAuctionSettings file.
	 */
	private static String CON_FREEWORD_SEARCH_PLACEID = "FreewordSearchPlaceID";
	private static String CON_FREEWORD_SEARCH_ONE_PRICE_FLG = "FreewordSearchOnePriceFlg";
	/**
	 * Static, so the last searched word outlives this activity instance and is put back into the
	 * text box on the next initialization; statePlace is static too but is reset to null there.
	 */
	private static String stateFreeword = "";
	private static PlaceInfo statePlace = null;
	/**
	 * Filled by the place request; its positions match the indexes used by blockPlace.
	 */
	private List<PlaceInfo> placeInfoList = null;
	
	private TextView lblScreenTitle;
	private PlacesView blockPlace = null;
	private EditText txtFreeword;
	private ImageButton btnSearch;
	/**
	 * Read from the activity params in initialization; searchMode 7 switches the title, help image
	 * and place memory, and mode is sent with the place request and passed on to the result
	 * screen.
	 */
	private int searchMode = 0;
	private int mode = 0;
	/**
	 * One-price flag of the chosen place, passed to the result screen; it is overwritten whenever
	 * a place is restored or picked.
	 */
	private String onePriceFlg = "0";

	private View.OnClickListener btnSearchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides the soft keyboard first, then searches only when both a place and a word are
			// present.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtFreeword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			if (validateToSearch()) {
				search();
			}
		}
	};

	private TextView.OnEditorActionListener txtFreewordNoAction = new TextView.OnEditorActionListener() {
		// Takes the same path as the button for any action ID, and returns true so the editor
		// action counts as handled.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtFreeword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if (validateToSearch()) {
				search();
			}
			return true;
		}
	};

	@Override
	protected void initialization() {
		// The layout is set first so the findViewById calls below can find its views.
		setContentView(R.layout.activity_search_freeword);

		super.initialization();

		// Both values fall back to 1 when the param is absent.
		searchMode = (Integer) getActivityParam("SearchMode", 1);
		mode = (Integer) getActivityParam("Mode", 1);

		blockPlace = (PlacesView) findViewById(R.id.blockPlace);
		txtFreeword = (EditText) findViewById(R.id.txtFreeword);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		
		blockPlace.setVisibility(View.VISIBLE);
		txtFreeword.setText(stateFreeword);
		lblScreenTitle = (TextView) findViewById(R.id.lblScreenTitle);
		
		btnSearch.setOnClickListener(btnSearchClick);
		txtFreeword.setOnEditorActionListener(txtFreewordNoAction);
		
		// Mode 7 gets its own help image and a smaller, padded title text.
		if (searchMode == 7) {
			setHelpResourceId(R.drawable.help_content_freeword_search_7);						
			lblScreenTitle.setPadding(4, 0, 0, 0);
			lblScreenTitle.setTextSize(19);
			lblScreenTitle.setText(R.string.freeword_search_screen_title_7);
		} else {
			setHelpResourceId(R.drawable.help_content_freeword_search);
			lblScreenTitle.setText(R.string.freeword_search_screen_title);
		}
		
		// Cleared so validateToSearch refuses to search until the new place list has arrived and a
		// place has been set from it.
		statePlace = null;
		loadPlaces();
	}

	private void loadPlaces() {
		// Call API to load all places
		HTTPService objService = new HTTPService(new HTTPServiceCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucessfully(Object returnData) {
				// Add returned data to list
				placeInfoList = (ArrayList<PlaceInfo>) returnData;
				// An empty or missing list leaves the view without places and statePlace null, so
				// validation then reports that no place is chosen.
				if (placeInfoList != null && placeInfoList.size() > 0) {
					blockPlace.setVisibility(View.VISIBLE);
					blockPlace.setPlaces((ArrayList<PlaceInfo>) placeInfoList);
					// Passing -1 makes getPlaceInfoIndex fall back to index 0 when no remembered
					// place matches, so a non-empty list always starts with a selection.
					blockPlace.setSelectedIndex(getPlaceInfoIndex(-1));
					blockPlace.setOnPlaceSelectedListener(new PlacesView.OnPlaceSelectedListener() {
						@Override
						public void onPlaceSelected(int index) {
							// Store place info object which was selected to
							// global variable
							statePlace = placeInfoList.get(index);
							onePriceFlg = statePlace.getOnePriceFlg();
							// In mode 7 the new choice is saved at once; in other modes
							// setPlaceInfoIndex writes nothing.
							setPlaceInfoIndex(statePlace);
						}
					});
					// Reads back the index the view now holds and sets statePlace from it only
					// when it lies inside the list.
					if (blockPlace.getSelectedIndex() >= 0
							&& blockPlace.getSelectedIndex() < placeInfoList
									.size()) {
						// Store place info object which was selected to global
						// variable
						statePlace = placeInfoList.get(blockPlace.getSelectedIndex());
					}
				}

				// The dialog is closed on success whether or not any places came back.
				hideProgressDialog();
			}

			@Override
			public void onFailed(int errorCode) {
				hideProgressDialog();
				switch (errorCode) {
				// ERROR_CANCEL shows no message; only the progress dialog is closed.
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
		// The mode read in initialization is sent together with the login ID; both callbacks close
		// the dialog shown above.
		objService.getPlacesByLoginID(RealCarAuctionApplication.loginID, mode);
	}

	private boolean validateToSearch() {
		boolean result = false;

		// The place is checked before the word, so at most one message is shown; a place with a
		// null or empty ID counts as no place.
		if (statePlace != null && statePlace.getIdNo() != null
				&& statePlace.getIdNo().length() > 0) {
			if (txtFreeword.getText().toString() != null
					&& txtFreeword.getText().toString().length() > 0) {
				result = true;
			} else {
				// Invalid free word: show error message
				txtFreeword.requestFocus();
				MessageBox.show(getActivityContext(),
						R.string.freeword_search_message_invalidated_title,
						R.string.freeword_search_message_no_freeword);
			}
		} else {
			// Invalid place id: show error message
			MessageBox.show(getActivityContext(),
					R.string.freeword_search_message_invalidated_title,
					R.string.freeword_search_message_no_place);
		}

		return result;
	}

	private void search() {

		// Saved to the static field so the same word reappears when this screen is shown again.
		stateFreeword = txtFreeword.getText().toString();
		setActivityParam("SearchMode", searchMode);
		setActivityParam("Mode", mode);
		setActivityParam("PlaceID", statePlace.getIdNo());
		setActivityParam("PlaceName", statePlace.getName());
		// Criteria this kind of search doesn't use are set to empty strings.
		setActivityParam("ItemNo", "");
		setActivityParam("Freeword", stateFreeword);
		setActivityParam("CornerId", "");
		setActivityParam("MakerID", "");
		setActivityParam("CarName", "");
		setActivityParam("OnePriceFlg", onePriceFlg);
		
		setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
		showActivity(CarsActivity.class);
	}

	//Get for value for place info object when user return back from detail screen
	private int getPlaceInfoIndex(int defaultIndex) {
		// In mode 7 the remembered place comes from SharedPreferences with empty defaults; in
		// other modes it comes from the PlaceId and OnePriceFlg activity params.
		SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		String placeId = "";
		if (searchMode == 7) {
			placeId = settings.getString(CON_FREEWORD_SEARCH_PLACEID, "");
			onePriceFlg = settings.getString(CON_FREEWORD_SEARCH_ONE_PRICE_FLG, "");
		} else {
			placeId = (String) getActivityParam("PlaceId");
			onePriceFlg = (String) getActivityParam("OnePriceFlg");
		}

		// With no remembered ID, the first place is taken (and saved in mode 7), so the loop below
		// matches index 0.
		if ((placeId == null || placeId.length() == 0)
				&& placeInfoList != null && !placeInfoList.isEmpty()) {
			statePlace = placeInfoList.get(0);
			placeId = placeInfoList.get(0).getIdNo();
			onePriceFlg = placeInfoList.get(0).getOnePriceFlg();
			if (searchMode == 7) {
				setPlaceInfoIndex(placeInfoList.get(0));				
			} 
		}

		// Both ID and flag must match, ignoring case; for places A/0, A/1 and B/0, a remembered A
		// with flag 1 gives index 1. The single & evaluates both comparisons every time.
		for (int i = 0; i < placeInfoList.size(); i++) {
			boolean idMatches = placeId.equalsIgnoreCase(placeInfoList.get(i).getIdNo());
			boolean flagMatches = onePriceFlg.equalsIgnoreCase(placeInfoList.get(i).getOnePriceFlg());
			if (idMatches & flagMatches) {
				return i;
			}
		}

		// If nothing matched and the caller passed -1, the first place becomes the selection and
		// is saved in mode 7; any other default is returned unchanged.
		if (defaultIndex == -1) {
			statePlace = placeInfoList.get(0);
			placeId = placeInfoList.get(0).getIdNo();
			onePriceFlg = placeInfoList.get(0).getOnePriceFlg();
			if (searchMode == 7) {
				setPlaceInfoIndex(placeInfoList.get(0));				
			}
			
			defaultIndex = 0;
		}

		return defaultIndex;
	}
	
	private void setPlaceInfoIndex(PlaceInfo place) {
		// Only mode 7 remembers the place; commit writes both values synchronously, so the next
		// getPlaceInfoIndex call reads them.
		if (searchMode == 7) {
			SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(CON_FREEWORD_SEARCH_PLACEID, place.getIdNo());
			editor.putString(CON_FREEWORD_SEARCH_ONE_PRICE_FLG, place.getOnePriceFlg());
			editor.commit();
		}
	}
}
