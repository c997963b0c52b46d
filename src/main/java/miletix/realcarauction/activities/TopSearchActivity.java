/*
 * Builds the top search screen from data already held in static fields of
 * RealCarAuctionApplication: a poster image with an optional link, a scrollable list of auction
 * places, and a list of announcements. The chosen place is stored in SharedPreferences as its id
 * plus one-price flag, and getPlaceInfoIndex turns that pair back into a list index for each later
 * action. Selecting a place fills the info labels and sets which search buttons are enabled and
 * whether the bid button shows. The four search buttons pass the chosen place to their search
 * screens, and the bid button first re-checks the login through HTTPService before opening the
 * auction screen.
 */
package miletix.realcarauction.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.LoginInfo;
import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;
import miletix.realcarauction.view.PlacesView;

public class TopSearchActivity extends BaseActivity {
	/**
	 * Preference keys that store the selected place; setPlaceInfoIndex writes both and
	 * getPlaceInfoIndex reads both, and a place counts as selected only when both values match.
	 */
	private static final String TOP_SEARCH_PLACE_ID = "TopSearchPlaceId";
	private static final String TOP_SEARCH_ONE_PRICE_FLG = "TopSearchOnePriceFlg";

	/**
	 * Holds the same list object as RealCarAuctionApplication.allPlaces, assigned in
	 * bindingPlaces, so the rows here and in the application field are shared.
	 */
	private List<PlaceInfo> placeInfoList = null;
	private ImageView blockAds = null;
	private ImageButton btnBit = null;
	private PlacesView miletixPlaceView = null;
	private RelativeLayout blockPlace = null;
	private RelativeLayout blockPlaceInfo = null;
	private LinearLayout blockSearch = null;
	private ImageButton btnProductSearch = null;
	private ImageButton btnFreeWordSearch = null;
	private ImageButton btnCornerSearch = null;
	private ImageButton btnCarSearch = null;
	private TextView lblCampName = null;
	private TextView lblTimeNo = null;
	private TextView lblDate = null;
	private TextView lblRealFlag = null;
	private TextView lblSellCount = null;
	private TextView lblStartTime = null;
	private LinearLayout blockAnnounce = null;
	
	/**
	 * Opens the poster link in whatever app handles ACTION_VIEW for that URI; when posterURL is
	 * null a tap does nothing.
	 */
	private View.OnClickListener blockAdsClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(RealCarAuctionApplication.posterURL!=null)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(RealCarAuctionApplication.posterURL));
				startActivity(browserIntent);
			}
			
		}
	};

	private View.OnClickListener btnBitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			checkLoginAndShowAuction();
		}
	};
	
	/**
	 * Every search button resolves the stored place again at click time instead of caching it;
	 * with an empty place list getPlaceInfoIndex returns -1, the range check fails and nothing
	 * opens.
	 */
	private View.OnClickListener btnProductSearchClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int selectedIndex = getPlaceInfoIndex(-1);
			if (selectedIndex>=0 && selectedIndex<placeInfoList.size())
			{
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				// SearchMode is 1 for every button here, while Mode tells the screens apart: 1
				// product number, 2 free word, 3 corner, 4 car maker.
				setActivityParam("SearchMode", 1);
				setActivityParam("Mode", 1);
				setActivityParam("PlaceId", placeInfoList.get(selectedIndex).getIdNo());
				setActivityParam("OnePriceFlg", placeInfoList.get(selectedIndex).getOnePriceFlg());
				showActivity(SearchProductNoActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnFreeWordSearchClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int selectedIndex = getPlaceInfoIndex(-1);
			if (selectedIndex>=0 && selectedIndex<placeInfoList.size())
			{
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				setActivityParam("SearchMode", 1);
				setActivityParam("Mode", 2);
				setActivityParam("PlaceId", placeInfoList.get(selectedIndex).getIdNo());
				setActivityParam("OnePriceFlg", placeInfoList.get(selectedIndex).getOnePriceFlg());
				showActivity(SearchFreewordActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnCornerSearchClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int selectedIndex = getPlaceInfoIndex(-1);
			if (selectedIndex>=0 && selectedIndex<placeInfoList.size())
			{
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				setActivityParam("SearchMode", 1);
				setActivityParam("Mode", 3);
				setActivityParam("PlaceId", placeInfoList.get(selectedIndex).getIdNo());
				setActivityParam("OnePriceFlg", placeInfoList.get(selectedIndex).getOnePriceFlg());
				showActivity(SearchCornerActivity.class);			}
		}
	};
	
	private View.OnClickListener btnCarSearchClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int selectedIndex = getPlaceInfoIndex(-1);
			if (selectedIndex>=0 && selectedIndex<placeInfoList.size())
			{
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				setActivityParam("SearchMode", 1);
				setActivityParam("Mode", 4);
				setActivityParam("PlaceId", placeInfoList.get(selectedIndex).getIdNo());
				setActivityParam("OnePriceFlg", placeInfoList.get(selectedIndex).getOnePriceFlg());
				showActivity(ManufacturersActivity.class);
			}
		}
	};

	@Override
	protected void initialization() {
		// The layout is set before super.initialization and before any findViewById, since every
		// lookup below depends on it.
		setContentView(R.layout.activity_top_search);
		super.initialization();	
		
		blockAds = (ImageView) findViewById(R.id.blockAds);
		miletixPlaceView = (PlacesView) findViewById(R.id.scrollPlace);
		blockPlace = (RelativeLayout)findViewById(R.id.blockPlace);
		blockPlaceInfo = (RelativeLayout)findViewById(R.id.blockPlaceInfo);
		blockSearch = (LinearLayout) findViewById(R.id.blockSearch);
		
		btnBit = (ImageButton) findViewById(R.id.btnBit);
		btnProductSearch = (ImageButton) findViewById(R.id.btnProductSearch);
		btnFreeWordSearch = (ImageButton) findViewById(R.id.btnFreeWordSearch);
		btnCornerSearch = (ImageButton) findViewById(R.id.btnCornerSearch);
		btnCarSearch = (ImageButton) findViewById(R.id.btnCarSearch);

		lblCampName = (TextView) findViewById(R.id.lblCampName);
		lblTimeNo = (TextView) findViewById(R.id.lblTimeNo);
		lblDate = (TextView) findViewById(R.id.lblDate);
		lblRealFlag = (TextView) findViewById(R.id.lblRealFlag);
		lblSellCount = (TextView) findViewById(R.id.lblSellCount);
		lblStartTime = (TextView) findViewById(R.id.lblStartTime);
		blockAnnounce = (LinearLayout)findViewById(R.id.blockAnnounce);
		
		// Everything starts blank, hidden or disabled; bindingPlaceInfo enables and fills these
		// controls once a place is bound, so an empty place list leaves the screen in this state.
		btnBit.setVisibility(View.GONE);
		lblCampName.setText("");
		lblTimeNo.setText("");
		lblDate.setText("");
		lblRealFlag.setText("");
		lblSellCount.setText("");
		lblStartTime.setText("");
		blockPlace.setVisibility(View.INVISIBLE);
		btnProductSearch.setEnabled(false);
		btnFreeWordSearch.setEnabled(false);
		btnCornerSearch.setEnabled(false);
		btnCarSearch.setEnabled(false);
		
		blockAds.setOnClickListener(blockAdsClick);
		btnBit.setOnClickListener(btnBitClick);
		btnProductSearch.setOnClickListener(btnProductSearchClick);
		btnFreeWordSearch.setOnClickListener(btnFreeWordSearchClick);
		btnCornerSearch.setOnClickListener(btnCornerSearchClick);
		btnCarSearch.setOnClickListener(btnCarSearchClick);
		
		// bindingPlaces must run after all findViewById calls and listener setup, because it may
		// call bindingPlaceInfo, which reads the labels and buttons.
		bindingAds();
		bindingPlaces();
		bindingAnnounce();
	}
	
	private void bindingAds()
	{
		if(RealCarAuctionApplication.posterImage!=null && blockAds!=null)
		{
			// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, in which case
			// the view is given a null bitmap and shows no poster.
			Bitmap bitmapPoster = BitmapFactory.decodeByteArray(RealCarAuctionApplication.posterImage, 0,RealCarAuctionApplication.posterImage.length);
			blockAds.setImageBitmap(bitmapPoster);
		}
	}
	
	private void bindingPlaces()
	{
		placeInfoList = RealCarAuctionApplication.allPlaces;
		// The cast needs allPlaces to be an ArrayList at runtime, or it throws ClassCastException.
		miletixPlaceView.setPlaces((ArrayList<PlaceInfo>)placeInfoList);
		// With a non-empty list this call always yields a valid index, because getPlaceInfoIndex
		// saves and returns place 0 when nothing stored matches.
		miletixPlaceView.setSelectedIndex(getPlaceInfoIndex(-1));
		miletixPlaceView.setOnPlaceSelectedListener(new PlacesView.OnPlaceSelectedListener() {
			
			@Override
			public void onPlaceSelected(int placeIndex) {
				// The tapped place is shown first and then stored, so later button clicks resolve
				// to this index.
				bindingPlaceInfo(placeInfoList.get(placeIndex));
				setPlaceInfoIndex(placeIndex);
			}
		});
		// The place blocks stay INVISIBLE from initialization unless there is at least one place.
		if(placeInfoList!=null && placeInfoList.size()>0)
		{
			blockPlace.setVisibility(View.VISIBLE);
			blockPlaceInfo.setVisibility(View.VISIBLE);
		}
		
		// The selected index is read back from the view, so anything outside the list bounds skips
		// the initial binding.
		if(miletixPlaceView.getSelectedIndex() >= 0 && miletixPlaceView.getSelectedIndex()<placeInfoList.size())
		{
			bindingPlaceInfo(placeInfoList.get(miletixPlaceView.getSelectedIndex()));
		}
	}
	
	private void bindingAnnounce()
	{
		if(RealCarAuctionApplication.announceInfo!=null && blockAnnounce!=null)
		{
			// Entries alternate: date, text, date, text, ...
			String[] listAnnounce = RealCarAuctionApplication.announceInfo.split(",");
			// Even an empty string splits into one empty element, so this check passes for any
			// non-null announceInfo. Example: "d1,t1,d2" gives dates [d1, d2] and texts [t1].
			if(listAnnounce.length>0)
			{
				ArrayList<String> listDate = new ArrayList<String>();
				ArrayList<String> listInfo = new ArrayList<String>();
				for(int i=0; i<listAnnounce.length; i++)
				{
					if(i%2==0)
					{
						listDate.add(listAnnounce[i]);
					}
					else
					{
						String infoStr = listAnnounce[i];
						// The pattern is the literal four characters backslash, n, backslash, r
						// sent in the text, not real control characters; each occurrence becomes
						// the platform line separator.
						listInfo.add(infoStr.replace("\\n\\r", System.getProperty("line.separator")));
					}
				}
				
				// One row is built per date; an odd count leaves the last date without text, which
				// the check before setting the text handles.
				for(int j = 0; j<listDate.size(); j++)
				{
					LinearLayout rowNotice = new LinearLayout(this);
					TextView lblDate = new TextView(this);
					TextView lblInfo = new TextView(this);
					
					LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
					);
					// Margins and padding here are raw pixels, not density-independent units.
					rowParam.topMargin=10;
					rowNotice.setLayoutParams(rowParam);
					
					RelativeLayout.LayoutParams dateParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT
					);
					dateParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					dateParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					lblDate.setLayoutParams(dateParam);
					lblDate.setGravity(Gravity.TOP|Gravity.LEFT);
					
					RelativeLayout.LayoutParams infoParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT
					);
					infoParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					infoParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					lblInfo.setLayoutParams(infoParam);
					lblInfo.setPadding(10, 0, 0, 0);
					lblInfo.setGravity(Gravity.TOP|Gravity.LEFT);
					
					lblDate.setText(listDate.get(j));
					lblDate.setTextColor(Color.WHITE);
					lblDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					// A date without matching text still gets a row, with an empty info label.
					if(j<listInfo.size())
					{
						lblInfo.setText(listInfo.get(j));
						lblInfo.setTextColor(Color.WHITE);
						lblInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					}
					rowNotice.addView(lblDate);
					rowNotice.addView(lblInfo);
					blockAnnounce.addView(rowNotice);
				}
			}
			
		}
	}
	
	/**
	 * Free word and car search turn on for any bound place and are never turned off again. Product
	 * and corner search depend on the place id, and the bid button depends on the real-time flag.
	 */
	private void bindingPlaceInfo(PlaceInfo placeInfo)
	{
		if(!btnFreeWordSearch.isEnabled())
		{
			btnFreeWordSearch.setEnabled(true);
		}
		
		if(!btnCarSearch.isEnabled())
		{
			btnCarSearch.setEnabled(true);
		}
		
		if(lblCampName!=null)
		{
			lblCampName.setText(placeInfo.getCampaign());
		}
		
		if(lblTimeNo!=null)
		{
			String strTimeNo = "";
			// A times value of "0" leaves the label empty. Any other value must parse as an
			// integer, or parseInt throws NumberFormatException.
			if(!placeInfo.getTimesNo().equalsIgnoreCase("0")){
				String timesNoStr = placeInfo.getTimesNo();
				int timesNo = Integer.parseInt(timesNoStr);
				int hunRem = timesNo%100;
				int tenRem = timesNo%10;
				// Numbers ending in 11-19 always take the default ordinal suffix
				if(hunRem-tenRem==10){
					strTimeNo = String.format(getString(R.string.top_search_time_count_format), timesNoStr);
				}else{
					switch (tenRem) {
					case 1:
						strTimeNo = String.format(getString(R.string.top_search_time_count_format_1), timesNoStr);
						break;
					case 2:
						strTimeNo = String.format(getString(R.string.top_search_time_count_format_2), timesNoStr);
						break;
					case 3:
						strTimeNo = String.format(getString(R.string.top_search_time_count_format_3), timesNoStr);
						break;
					default:
						strTimeNo = String.format(getString(R.string.top_search_time_count_format), timesNoStr);
						break;
					}
				}
			}
			lblTimeNo.setText(strTimeNo);
		}
		
		if(lblDate!=null)
		{
			lblDate.setText(placeInfo.getHoldDate());
		}
		
		if(lblSellCount!=null)
		{
			String strSellCount = "";
			// A sell count of "0" is shown as an empty label, not as zero.
			if(!placeInfo.getSellCount().equalsIgnoreCase("0"))
			{
				strSellCount = placeInfo.getSellCount();
			}
			lblSellCount.setText(strSellCount);
		}
		
		if(lblStartTime!=null)
		{
			lblStartTime.setText(placeInfo.getStartTime());
		}
		
		if(lblRealFlag!=null)
		{
			// Only "1" marks a real-time place; any other value clears the label and hides the bid
			// button.
			if(placeInfo.getRealFlag().equalsIgnoreCase("1")){
				lblRealFlag.setText(getString(R.string.top_search_real_time_text));
				btnBit.setVisibility(View.VISIBLE);
			}
			else
			{
				lblRealFlag.setText("");
				btnBit.setVisibility(View.GONE);
			}
		}
		
		// An id of "0" disables product and corner search, so those two screens never receive a
		// zero place id.
		if(!placeInfo.getIdNo().equalsIgnoreCase("0"))
		{
			if(btnProductSearch!=null)
			{
				btnProductSearch.setEnabled(true);
			}
			
			if(btnCornerSearch!=null)
			{
				btnCornerSearch.setEnabled(true);
			}
		}
		else
		{
			if(btnProductSearch!=null)
			{
				btnProductSearch.setEnabled(false);
			}
			
			if(btnCornerSearch!=null)
			{
				btnCornerSearch.setEnabled(false);
			}
		}
		
		// One-price places hide the info block; for others it is shown again, undoing an earlier
		// hide.
		blockPlaceInfo.setVisibility((placeInfo.getOnePriceFlg().equalsIgnoreCase("1")?View.GONE:View.VISIBLE));
	}
	
	/**
	 * Stores both id and one-price flag because getPlaceInfoIndex needs both to match. commit
	 * writes synchronously so an immediate read sees the new values.
	 */
	private void setPlaceInfoIndex(int placeIndex)
	{
		// Uses the same settings file and keys that getPlaceInfoIndex reads.
		SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TOP_SEARCH_PLACE_ID, placeInfoList.get(placeIndex).getIdNo());
		editor.putString(TOP_SEARCH_ONE_PRICE_FLG, placeInfoList.get(placeIndex).getOnePriceFlg());
		// Throws IndexOutOfBoundsException for an index outside placeInfoList.
		editor.commit();
	}
	
	/**
	 * Returns the index of the place whose id and one-price flag both equal the saved ones. With
	 * no saved id and a non-empty list, the first place is saved first. When nothing matches and
	 * defaultIndex is -1, index 0 of a non-empty list is saved and returned; otherwise defaultIndex
	 * is returned unchanged.
	 */
	private int getPlaceInfoIndex(int defaultIndex)
	{
		SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		String savedPlaceId = settings.getString(TOP_SEARCH_PLACE_ID, "");
		// Both the missing key and an empty stored id count as no selection.
		if((savedPlaceId==null || savedPlaceId.length()==0) && (placeInfoList!=null && !placeInfoList.isEmpty()))
		{
			savedPlaceId = placeInfoList.get(0).getIdNo();
			setPlaceInfoIndex(0);
		}
		
		// The flag is read after the possible save above, so on first use it is the flag of place
		// 0 and not the default "0".
		String savedOnePriceFlg = settings.getString(TOP_SEARCH_ONE_PRICE_FLG, "0");
		
		// Ids and flags are compared ignoring case. Example: stored id "5" with flag "1" against a
		// list whose id "5" has flag "0" finds no match.
		for(int i = 0; i<placeInfoList.size(); i++)
		{
			if(savedPlaceId.equalsIgnoreCase(placeInfoList.get(i).getIdNo()) && savedOnePriceFlg.equalsIgnoreCase(placeInfoList.get(i).getOnePriceFlg()))
			{
				return i;
			}
		}
		
		// No saved place matched: fall back to the first place, if any, and remember it
		if(defaultIndex==-1 && !placeInfoList.isEmpty())
		{
			defaultIndex=0;
			setPlaceInfoIndex(defaultIndex);
		}
		
		return defaultIndex;
	}
	
	/**
	 * Sends the stored login id and password again before every auction entry and routes the
	 * result through the callbacks below.
	 */
	private void checkLoginAndShowAuction()
	{
		HTTPService objServiceCheckLogin = new HTTPService(new HTTPServiceCallback(){

			@Override
			public void onSucessfully(Object returnData) {
				LoginInfo loginInfo = (LoginInfo) returnData;
				if(loginInfo.getResult().equalsIgnoreCase("1"))
				{
					// The place is looked up again when the reply is handled, so it is whatever
					// selection is stored at that moment.
					setActivityParam("Place", placeInfoList.get(getPlaceInfoIndex(-1)));
					setTransitAnimationType(TRANSIT_ANIMATION_FULL_LEFT);
					showActivity(AuctionActivity.class);
				}
				else if(loginInfo.getResult().equalsIgnoreCase("2"))
				{
					MessageBox.show(getActivityContext(), R.string.login_error_title, R.string.login_error_message_no_place);
				}
				else if(loginInfo.getResult().equalsIgnoreCase("8"))
				{
					MessageBox.show(getActivityContext(), R.string.login_error_title, R.string.login_error_message_blocked_account);
				}
				else if(loginInfo.getResult().equalsIgnoreCase("9"))
				{
					// Result "9" and every other result not handled above show the same wrong user
					// name or password message.
					MessageBox.show(getActivityContext(), R.string.login_error_title, R.string.login_error_message_wrong_username_password);
				}
				else
				{
					MessageBox.show(getActivityContext(), R.string.login_error_title, R.string.login_error_message_wrong_username_password);
				}
			}

			@Override
			public void onFailed(int errorCode) {
				// ERROR_NETWORK to ERROR_SERVER_ERROR have dedicated messages; every other code shows the
				// generic error.
				switch(errorCode)
				{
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
				default:
					MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow);
					break;
				}
			}
			
		});
		
		// The outcome is delivered only through the onSucessfully and onFailed callbacks, which
		// are built before this call.
		objServiceCheckLogin.checkLogin(RealCarAuctionApplication.loginID, RealCarAuctionApplication.password);
		
	}
}
