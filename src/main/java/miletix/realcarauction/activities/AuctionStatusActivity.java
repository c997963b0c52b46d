/*
 * Lists the auction places for the logged-in member and lets the member enter one place's live
 * auction. Each place row shows its name, campaign and round number, plus a nested list of its
 * lanes. loadPlaces fetches the list, stores it in placeInfoList and binds a new place adapter;
 * the update button simply repeats this. Tapping a place's select button first checks the gateway
 * working hours, then re-checks the stored login with the server. Only a result of "1" opens
 * AuctionActivity with the chosen place. selectedPlaceIndex is the guard shared by these steps: -1
 * means no selection is pending, and it is reset after every answer and every reload.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.LaneInfo;
import miletix.realcarauction.HTTPInfo.LoginInfo;
import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;

public class AuctionStatusActivity extends BaseActivity {
	
	private ImageButton btnUpdate = null;
	/**
	 * Each successful load replaces this list, and selectedPlaceIndex points into it.
	 */
	private List<PlaceInfo> placeInfoList = null;
	private ListView lvPlaceSelection = null;
	/**
	 * Holds the callback of the latest loadPlaces request.
	 */
	private HTTPServiceCallback objServiceCallback = null;
	/**
	 * This is -1 when no selection is in progress; otherwise it is the list position whose login
	 * check is still running.
	 */
	private int selectedPlaceIndex;
	
	@Override
	protected void initialization() {
		setContentView(R.layout.activity_auction_status);
		
		super.initialization();
		
		btnUpdate = (ImageButton)findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(btnUpdateClick);
		
		lvPlaceSelection = (ListView)findViewById(R.id.lvPlaceInfoList);
		placeInfoList = new ArrayList<PlaceInfo>();
		loadPlaces();
	}	
	
	// for button 'update' click
	public View.OnClickListener btnUpdateClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadPlaces();
		}
	};

	/**
	 * The auction is allowed only when system info is present with status 0 and the device clock
	 * falls inside the gateway hours. Otherwise this shows the reason and returns false.
	 */
	private boolean validatePlaceToAuction()
	{
		boolean result = true; 
		
		if(RealCarAuctionApplication.systemInfo != null && RealCarAuctionApplication.systemInfo.getStatus() == 0)
		{
			Date date = new Date();
			// The time becomes an HHMM integer, so 14:05 gives 1405. That compares directly with
			// gateway times parsed from strings, such as "0900", which parses to 900.
			int currentTime = (date.getHours() * 100) + date.getMinutes();

			// Both ends of the range are inclusive, so at exactly the start or end time the check
			// passes.
			if(currentTime < Integer.parseInt(RealCarAuctionApplication.systemInfo.getGwStartTime()) || currentTime > Integer.parseInt(RealCarAuctionApplication.systemInfo.getGwEndTime()))
			{
				// The gateway times need at least four digits for these substrings; for example,
				// "0900" is shown as "09:00".
				String startTime = RealCarAuctionApplication.systemInfo.getGwStartTime().substring(0, 2) + ":" + RealCarAuctionApplication.systemInfo.getGwStartTime().substring(2, 4);
				String endTime = RealCarAuctionApplication.systemInfo.getGwEndTime().substring(0, 2) + ":" + RealCarAuctionApplication.systemInfo.getGwEndTime().substring(2, 4);
				MessageBox.show(getActivityContext(), 
						getString(R.string.place_info_message_work_time_title),
						String.format(getString(R.string.place_info_message_work_time), startTime, endTime));
				result = false;
			}
		}
		else
		{
			// This is reached when system info is missing or its status is anything other than 0.
			MessageBox.show(getActivityContext(), 
					R.string.error_title_webservice,
					R.string.error_message_system_info_not_available);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Turns placeInfoList into rows. Each row holds its own lane ListView, which is sized to fit
	 * every lane row.
	 */
	public class PlaceSelectionItemAdapter extends BaseAdapter {

		private Context mContext;
		private List<PlaceInfo> mPlaceInfoList;

		public PlaceSelectionItemAdapter(Context context, List<PlaceInfo> placeInfoList) {
			mContext = context;
			mPlaceInfoList = placeInfoList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			LayoutInflater inflater;
			
			// The click listener is attached only when a row is first inflated. Recycled rows keep
			// it, and the setTag call below updates the position it reads.
			if (convertView == null) {

				inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = inflater.inflate(
						R.layout.layout_auction_status_place_item, parent, false);
				
				
				ImageButton btnPlaceSelection = (ImageButton)view.findViewById(R.id.btnPlaceSelect);				
				btnPlaceSelection.setOnClickListener(btnPlaceSelectClick);
			}

			TextView lblPlaceName = (TextView) view.findViewById(R.id.lblPlaceName);
			lblPlaceName.setText(mPlaceInfoList.get(position).getName());

			TextView lblCampaign = (TextView) view.findViewById(R.id.lblCampaign);
			lblCampaign.setText(mPlaceInfoList.get(position).getCampaign());

			TextView lblTimeNo = (TextView) view.findViewById(R.id.lblTimeNo);
			String timesNoStr = mPlaceInfoList.get(position).getTimesNo();
			// timesNoStr must be a decimal integer string, or parseInt throws.
			int timesNo = Integer.parseInt(timesNoStr);
			int hunRem = timesNo % 100;
			int tenRem = timesNo % 10;
			String suffixStr;
			// The suffix format is chosen by the last digit, except for 11 to 19 within each
			// hundred. For 21, hunRem is 21 and tenRem is 1, so format _1 is used. For 11 or 112,
			// hunRem - tenRem is 10, so the plain format is used.
			if (hunRem - tenRem == 10)
				suffixStr = getString(R.string.auction_status_format_time);
			else {
				switch (tenRem) {
				case 1:
					suffixStr = getString(R.string.auction_status_format_time_1);
					break;
				case 2:
					suffixStr = getString(R.string.auction_status_format_time_2);
					break;
				case 3:
					suffixStr = getString(R.string.auction_status_format_time_3);
					break;
				default:
					suffixStr = getString(R.string.auction_status_format_time);
					break;
				}
			}
			// The original string, not the parsed number, is put into the format, so any leading
			// zeros are kept.
			lblTimeNo.setText(String.format(suffixStr, timesNoStr));

			ListView lstLanesView = (ListView) view.findViewById(R.id.lstLanes);
			// A new lane adapter is built on every bind, so a recycled row always shows the lanes
			// of its current place.
			LaneItemAdapter lstLaneAdapter = new LaneItemAdapter(getActivityContext(), mPlaceInfoList.get(position).getLanes());
			lstLanesView.setAdapter(lstLaneAdapter);
			ViewGroup.LayoutParams params = lstLanesView.getLayoutParams();
			// Each lane takes 35 dp, so 3 lanes give 140 dp, which is then converted to pixels for
			// the screen density.
			params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					mPlaceInfoList.get(position).getLanes().size() * 35 + 35, // "+1" is header
					getResources().getDisplayMetrics());
			lstLanesView.setLayoutParams(params);
			lstLanesView.requestLayout();

			ImageButton btnPlaceSelection = (ImageButton)view.findViewById(R.id.btnPlaceSelect);
			// The select listener reads this tag to know which place was tapped.
			btnPlaceSelection.setTag(position);
			
			// Only places whose realFlag is "1" get a visible select button; INVISIBLE rather than
			// GONE keeps the row layout unchanged.
			if(mPlaceInfoList.get(position).getRealFlag().equalsIgnoreCase("1"))
			{
				btnPlaceSelection.setVisibility(View.VISIBLE);
			}
			else
			{
				btnPlaceSelection.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}

		@Override
		public int getCount() {

			return mPlaceInfoList.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View.OnClickListener btnPlaceSelectClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				if(validatePlaceToAuction())
				{
					// Taps while a login check is pending are ignored, because the index is -1
					// only when no check is running.
					if(selectedPlaceIndex == -1)
					{
						selectedPlaceIndex = (Integer)v.getTag();	
						checkLoginAndShowAuction();
					}		
				}
			}
		};
	}

	/**
	 * Shows a header row at position 0 followed by one row per lane, so lane i sits at position i
	 * + 1.
	 */
	public class LaneItemAdapter extends BaseAdapter {

		private static final int CON_ROW_TYPE_HEADER = 0; // view types run from 0 to getViewTypeCount() - 1
		private static final int CON_ROW_TYPE_ITEM   = 1;

		private Context mContext;
		private List<LaneInfo> mLaneList;

		public LaneItemAdapter(Context context, List<LaneInfo> laneList) {
			mContext = context;
			mLaneList = laneList;
		}
		
		@Override
		public int getViewTypeCount() {
			// There are two view types only when lanes exist; with an empty list, only the header
			// row of type 0 is ever shown.
			return (mLaneList.size() > 0)?2:1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return (position == 0)?CON_ROW_TYPE_HEADER:CON_ROW_TYPE_ITEM;
		}
	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			LayoutInflater inflater;
			int rowType = this.getItemViewType(position);
			
			// ListView passes back only views of the same type, so a recycled header is never
			// filled in as a lane. A fresh layout is inflated only when no view is given.
			if (rowType == CON_ROW_TYPE_ITEM) {
				if (convertView == null) {
					inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.layout_auction_status_lane_item, null, true);
				}
			} else {
				if (convertView == null) {
					inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.layout_auction_status_lane_header, null, true);
				}
			}
			view = (convertView != null)?convertView:view;
			// The tag holds the lane index, which is -1 for the header row.
			view.setTag(position-1);
			
			if (rowType == CON_ROW_TYPE_ITEM) {
				TextView lblLaneTitle = (TextView) view.findViewById(R.id.lblLaneTitle);
				lblLaneTitle.setText(mLaneList.get(position - 1).getLaneMark());

				TextView lblProductNo = (TextView) view.findViewById(R.id.lblProductNo);
				lblProductNo.setText(mLaneList.get(position - 1).getItemNo());

				TextView	lblCornerName = (TextView) view.findViewById(R.id.lblCornerName);
				lblCornerName.setText(mLaneList.get(position - 1).getCornerName());

				ImageView imvLaneColor = (ImageView) view.findViewById(R.id.imvLaneColor);
				
				// The colours cycle every four lanes: lane 0 is red, 1 blue, 2 yellow, 3 green,
				// and lane 4 is red again.
				switch ((position - 1) % 4) {
				case 0:
					imvLaneColor.setImageResource(R.drawable.auction_status_lane_red);
					break;
				case 1:
					imvLaneColor.setImageResource(R.drawable.auction_status_lane_blue);
					break;
				case 2:
					imvLaneColor.setImageResource(R.drawable.auction_status_lane_yellow);
					break;
				case 3:
					imvLaneColor.setImageResource(R.drawable.auction_status_lane_green);
					break;
				}
			}
			
			return view;
		}

		@Override
		public int getCount() {

			// The extra row is the header.
			return mLaneList.size() + 1;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
	}
	
	/**
	 * Confirms the stored login ID and password with the server before opening the chosen place's
	 * auction. Results 2, 8 and 9 each show their own login message, and any other result except 1
	 * shows the same message as 9.
	 */
	private void checkLoginAndShowAuction()
	{
		// The place is taken now: an update before the answer resets the index and replaces the list.
		final PlaceInfo selectedPlace = placeInfoList.get(selectedPlaceIndex);
		HTTPService objServiceCheckLogin = new HTTPService(
				new HTTPServiceCallback() {

					@Override
					public void onSucessfully(Object returnData) {
						LoginInfo loginInfo = (LoginInfo) returnData;
						
						// Only the result "1" opens the auction, passing the place as the "Place"
						// parameter.
						if (loginInfo.getResult().equalsIgnoreCase("1")) {
							setActivityParam("Place", selectedPlace);
							setTransitAnimationType(TRANSIT_ANIMATION_FULL_LEFT);
							showActivity(AuctionActivity.class);
						}				
						else if (loginInfo.getResult().equalsIgnoreCase("2")) {
							MessageBox.show(getActivityContext(),
									R.string.login_error_title,
									R.string.login_error_message_no_place);
						}						
						else if (loginInfo.getResult().equalsIgnoreCase("8")) {
							MessageBox.show(getActivityContext(),
									R.string.login_error_title,
									R.string.login_error_message_blocked_account);
						}						
						else if (loginInfo.getResult().equalsIgnoreCase("9")) {
							MessageBox.show(getActivityContext(),
									R.string.login_error_title,
									R.string.login_error_message_wrong_username_password);
						}
						else {
							MessageBox.show(getActivityContext(),
									R.string.login_error_title,
									R.string.login_error_message_wrong_username_password);
						}
						
						// The index is reset after every answer, so the next tap can start a new
						// check.
						selectedPlaceIndex = -1;
					}

					@Override
					public void onFailed(int errorCode) {
						
						// The index is also cleared on failure, so that the place can be tapped
						// again.
						selectedPlaceIndex = -1;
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
						// Unlike the agreement screen, ERROR_CANCEL falls through to the unknown-error
						// message here.
						default:
							MessageBox.show(getActivityContext(),
									R.string.error_title_webservice,
									R.string.error_message_unknow);
							break;
						}
					}
				});

		objServiceCheckLogin.checkLogin(
				RealCarAuctionApplication.loginID, 
				RealCarAuctionApplication.password);
	}
	
	/**
	 * Starts a fresh fetch for the current login. On success the new callback replaces
	 * placeInfoList and binds the list again.
	 */
	private void loadPlaces() {
		objServiceCallback = new HTTPServiceCallback() {
			@Override
			public void onSucessfully(Object returnData) {
				hideProgressDialog();
				
				placeInfoList = (List<PlaceInfo>)returnData;
				PlaceSelectionItemAdapter placeListAdapter = new PlaceSelectionItemAdapter(getActivityContext(), placeInfoList);
				lvPlaceSelection.setAdapter(placeListAdapter);
				
				// A null result and an empty list both lead to the no-place message.
				if(placeInfoList == null || placeInfoList.size() <= 0)
				{
					MessageBox.show(getActivityContext(), 
							R.string.place_info_title,
							R.string.place_info_message_no_place);
				}
			}
			
			@Override
			public void onFailed(int errorCode) {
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
				// There is no ERROR_CANCEL case here, so a cancel also shows the unknown-error
				// message.
				default:
					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_unknow);
					break;
				}
			}
		};
		// The index is cleared here, so a tap on the reloaded rows can start a new check.
		selectedPlaceIndex = -1;
		HTTPService objService = new HTTPService(objServiceCallback);
		objService.getAuctionStatus(RealCarAuctionApplication.loginID);
		// Both callbacks hide this dialog; it is shown only after the request has been started.
		this.showProgressDialog(R.string.please_waiting);
	}
}
