/*
 * Lists the user's places fetched from the server and lets the user open an auction for a place
 * whose real flag is "1". loadPlaces fills placeInfoList and binds PlaceSelectionItemAdapter. A
 * tap on a row's select button must first pass validatePlaceToAuction; it then records the row in
 * selectedPlaceIndex and runs checkLoginAndShowAuction. That check either opens AuctionActivity
 * with the place under "Place" or shows a login error. selectedPlaceIndex is shared state: -1
 * means no check is pending, and both login callbacks and every reload set it back to -1.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.LoginInfo;
import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;

public class PlacesActivity extends BaseActivity {

    private TextView lblScreenTitle = null;
    private Typeface font;
    private Typeface font2;
    /**
     * Starts empty and is replaced with each server result. The adapter and
     * checkLoginAndShowAuction both index into it by row position.
     */
    private List<PlaceInfo> placeInfoList = null;
    /**
     * Row whose login check is in flight, or -1 when none is. It acts as a one-at-a-time lock on
     * the select buttons.
     */
    private int selectedPlaceIndex;
    private ListView lvPlaceSelection = null;
    private ImageButton btnUpdate = null;
    /**
     * Holds the callback of the latest loadPlaces call.
     */
    private HTTPServiceCallback objServiceCallback = null;

    @Override
    protected void initialization() {
        setContentView(R.layout.activity_places);

        super.initialization();

        lblScreenTitle = (TextView) findViewById(R.id.lblScreenTitle);

        btnUpdate = (ImageButton) findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(btnUpdateClick);

        lvPlaceSelection = (ListView) findViewById(R.id.lvPlaceInfoList);

        placeInfoList = new ArrayList<PlaceInfo>();

        loadPlaces();

        lvPlaceSelection.setOnItemClickListener(listViewOnItemClick);
    }

    public AdapterView.OnItemClickListener listViewOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        }
    };

    // #region Validation

    private boolean validatePlaceToAuction() {

        // Passes only when system info has loaded and its status is 0. A null info or any other
        // status shows the not-available message and returns false.
        if (RealCarAuctionApplication.systemInfo != null
                && RealCarAuctionApplication.systemInfo.getStatus() == 0) {

            Date date = new Date();
            // Encodes local time as HHMM so it compares numerically with the gateway times. For
            // example, 14:35 gives 14*100+35 = 1435.
            int now = date.getHours() * 100 + date.getMinutes();

            // The gateway times are parsed as HHMM integers, and both bounds are inclusive. With
            // start "0900" and end "1730", 17:30 (1730) passes while 17:31 (1731) fails. parseInt
            // throws on a non-numeric time string.
            if (now < Integer.parseInt(RealCarAuctionApplication.systemInfo.getGwStartTime())
                    || now > Integer.parseInt(RealCarAuctionApplication.systemInfo.getGwEndTime())) {

                // Turns HHMM into HH:MM for the message, so "0900" becomes "09:00". The substrings
                // need strings of at least four characters.
                String startTime = RealCarAuctionApplication.systemInfo.getGwStartTime().substring(
                        0, 2)
                        + ":"
                        + RealCarAuctionApplication.systemInfo.getGwStartTime().substring(2, 4);
                String endTime = RealCarAuctionApplication.systemInfo.getGwEndTime().substring(0, 2)
                        + ":"
                        + RealCarAuctionApplication.systemInfo.getGwEndTime().substring(2, 4);

                MessageBox.show(getActivityContext(),
                        getString(R.string.place_info_message_work_time_title), String.format(
                                getString(R.string.place_info_message_work_time), startTime,
                                endTime));

                return false;

            }
        } else {
            MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                    R.string.error_message_system_info_not_available);
            return false;
        }

        return true;
    }

    // #endregion

    private void checkLoginAndShowAuction() {

        // Re-checks the stored login ID and password before opening the auction. No progress
        // dialog is shown for this request, so the -1 guard in btnPlaceSelectClick is what blocks
        // repeated taps.
        HTTPServiceCallback mHttpServiceCallback = new HTTPServiceCallback() {
            @Override
            public void onSucessfully(Object returnData) {
                LoginInfo loginInfo = (LoginInfo) returnData;
                // A reload since the tap has cleared the pick, so this answer is dropped.
                if (selectedPlaceIndex == -1)
                    return;

                // Result "1" opens the auction with the row's place. "2", "8" and "9" each have
                // their own message, and any other result falls back to the wrong
                // username/password message. getResult must be non-null.
                if (loginInfo.getResult().equalsIgnoreCase("1")) {
                    // The place is read here, before selectedPlaceIndex is reset below.
                    setActivityParam("Place", placeInfoList.get(selectedPlaceIndex));
                    setTransitAnimationType(TRANSIT_ANIMATION_FULL_LEFT);
                    showActivity(AuctionActivity.class);

                } else if (loginInfo.getResult().equalsIgnoreCase("2")) {
                    MessageBox.show(getActivityContext(), R.string.login_error_title,
                            R.string.login_error_message_no_place);
                } else if (loginInfo.getResult().equalsIgnoreCase("8")) {
                    MessageBox.show(getActivityContext(), R.string.login_error_title,
                            R.string.login_error_message_blocked_account);
                } else if (loginInfo.getResult().equalsIgnoreCase("9")) {
                    MessageBox.show(getActivityContext(), R.string.login_error_title,
                            R.string.login_error_message_wrong_username_password);
                } else {
                    MessageBox.show(getActivityContext(), R.string.login_error_title,
                            R.string.login_error_message_wrong_username_password);
                }

                // Releases the lock so the next select tap is accepted; this happens after every
                // result, including success.
                selectedPlaceIndex = -1;

            }

            @Override
            public void onFailed(int errorCode) {
                // Reset first, so a failure never leaves the select buttons locked. This includes
                // ERROR_CANCEL, which shows nothing.
                selectedPlaceIndex = -1;

                switch (errorCode) {
                    case HTTPService.ERROR_NETWORK:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                                R.string.error_message_xml_connect_gateway);
                        break;
                    case HTTPService.ERROR_XMLPARSER:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                                R.string.error_message_xml_parser);
                        break;
                    case HTTPService.ERROR_RETURN_DATA_INVALID:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                                R.string.error_message_return_data_invalid);
                        break;
                    case HTTPService.ERROR_SERVER_ERROR:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                                R.string.error_message_server_error);
                        break;
                    case HTTPService.ERROR_CANCEL:
                        break;
                    default:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                                R.string.error_message_unknow);
                        break;
                }
            }
        };

        HTTPService objServiceCheckLogin = new HTTPService(mHttpServiceCallback);

        objServiceCheckLogin.checkLogin(RealCarAuctionApplication.loginID,
                RealCarAuctionApplication.password);
    }

    @SuppressWarnings("unchecked")
    private void loadPlaces() {
        // Kept in a field. The success path hides the dialog first, then rebinds the list with a
        // new adapter over the returned list.
        objServiceCallback = new HTTPServiceCallback() {

            @Override
            public void onSucessfully(Object returnData) {

                hideProgressDialog();

                placeInfoList = (List<PlaceInfo>) returnData;

                lvPlaceSelection.setAdapter(new PlaceSelectionItemAdapter(getApplicationContext(),
                        placeInfoList));

                // A null or empty result still gets an adapter before the no-place message is
                // shown.
                if (placeInfoList == null || placeInfoList.size() <= 0) {
                    MessageBox.show(getActivityContext(), R.string.place_info_title,
                            R.string.place_info_message_no_place);
                }
            }

            @Override
            public void onFailed(int errorCode) {

                hideProgressDialog();

                switch (errorCode) {
                    case HTTPService.ERROR_NETWORK:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                                R.string.error_message_xml_connect_gateway);
                        break;
                    case HTTPService.ERROR_XMLPARSER:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                                R.string.error_message_xml_parser);
                        break;
                    case HTTPService.ERROR_RETURN_DATA_INVALID:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                                R.string.error_message_return_data_invalid);
                        break;
                    case HTTPService.ERROR_SERVER_ERROR:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                                R.string.error_message_server_error);
                        break;
                    case HTTPService.ERROR_CANCEL:
                        break;
                    default:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice,
                                R.string.error_message_unknow);
                        break;
                }
            }
        };

        // Clears any pending pick. A login answer that arrives after this reload is then dropped,
        // and the buttons unlock.
        selectedPlaceIndex = -1;

        HTTPService objService = new HTTPService(objServiceCallback);
        // Mode 0 is passed as a fixed value here.
        objService.getPlacesByLoginID(RealCarAuctionApplication.loginID, 0);

        showProgressDialog(R.string.please_waiting);
    }

    public final class PlaceSelectionItemAdapter extends BaseAdapter {

        private Context mContext;
        private List<PlaceInfo> mPlaceInfoList;

        public PlaceSelectionItemAdapter(Context context, List<PlaceInfo> placeInfoList) {
            mContext = context;
            mPlaceInfoList = placeInfoList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Typefaces and the button listener are set only when a row is first inflated, and a
            // recycled row keeps them. The text, visibility and tag below are rebound on every
            // call.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_places_place_item, parent, false);
                TextView lblPlaceName = (TextView) convertView.findViewById(R.id.lblPlaceName);
                lblPlaceName.setTypeface(font2);
                TextView lblToday = (TextView) convertView.findViewById(R.id.lblToday);
                lblToday.setTypeface(font);
                TextView lblCampaign = (TextView) convertView.findViewById(R.id.lblCampaign);
                lblCampaign.setTypeface(font);
                TextView lblTimeNo = (TextView) convertView.findViewById(R.id.lblTimeNo);
                lblTimeNo.setTypeface(font);
                TextView lblLabelHoldDate = (TextView) convertView.findViewById(R.id.lblLabelDate);
                lblLabelHoldDate.setTypeface(font);
                TextView lblHoldDate = (TextView) convertView.findViewById(R.id.lblHoldDate);
                lblHoldDate.setTypeface(font);
                TextView lblLabelStartTime = (TextView) convertView
                        .findViewById(R.id.lblLabelStartTime);
                lblLabelStartTime.setTypeface(font);
                TextView lblStartTime = (TextView) convertView.findViewById(R.id.lblStartTime);
                lblStartTime.setTypeface(font);


                ImageButton btnPlaceSelection = (ImageButton) convertView
                        .findViewById(R.id.btnPlaceSelect);
                btnPlaceSelection.setOnClickListener(btnPlaceSelectClick);
            }

            TextView lblPlaceName = (TextView) convertView.findViewById(R.id.lblPlaceName);
            lblPlaceName.setText(mPlaceInfoList.get(position).getName());

            TextView lblToday = (TextView) convertView.findViewById(R.id.lblToday);
            // A realFlag of "1", compared case-insensitively, shows both the today label and the
            // select button. Any other value hides them but keeps their space, since INVISIBLE is
            // used. realFlag must be non-null.
            if (mPlaceInfoList.get(position).getRealFlag().equalsIgnoreCase("1")) {
                lblToday.setVisibility(View.VISIBLE);
            } else {
                lblToday.setVisibility(View.INVISIBLE);
            }

            TextView lblCampaign = (TextView) convertView.findViewById(R.id.lblCampaign);
            lblCampaign.setText(mPlaceInfoList.get(position).getCampaign());

            TextView lblTimeNo = (TextView) convertView.findViewById(R.id.lblTimeNo);
            String timesNoStr = mPlaceInfoList.get(position).getTimesNo();
            // timesNo must be a decimal integer string; parseInt throws NumberFormatException
            // otherwise.
            int timesNo = Integer.parseInt(timesNoStr);
            // hunRem - tenRem is the tens digit times ten, so a value of 10 means the tens digit
            // is 1. For 112 it is 12 - 2 = 10, which takes the default format. For 22 it is 22 - 2
            // = 20, which falls through to the _2 format.
            int hunRem = timesNo % 100;
            int tenRem = timesNo % 10;

            // 11 to 13 (and 111 to 113, ...) take the default suffix
            if (hunRem - tenRem == 10) {
                timesNoStr = String.format(mContext.getString(R.string.place_format_time), timesNoStr);
            } else {
                // The ones digit picks the format. 1, 2 and 3 have their own strings, and every
                // other digit (0 and 4 to 9) uses the default.
                switch (tenRem) {
                    case 1:
                        timesNoStr = String.format(mContext.getString(R.string.place_format_time_1), timesNoStr);
                        break;
                    case 2:
                        timesNoStr = String.format(mContext.getString(R.string.place_format_time_2), timesNoStr);
                        break;
                    case 3:
                        timesNoStr = String.format(mContext.getString(R.string.place_format_time_3), timesNoStr);
                        break;
                    default:
                        timesNoStr = String.format(mContext.getString(R.string.place_format_time), timesNoStr);
                        break;
                }

            }

            lblTimeNo.setText(timesNoStr);

            TextView lblHoldDate = (TextView) convertView.findViewById(R.id.lblHoldDate);
            lblHoldDate.setText(mPlaceInfoList.get(position).getHoldDate());

            TextView lblStartTime = (TextView) convertView.findViewById(R.id.lblStartTime);
            lblStartTime.setText(mPlaceInfoList.get(position).getStartTime());

            ImageButton btnPlaceSelection = (ImageButton) convertView
                    .findViewById(R.id.btnPlaceSelect);
            // The row position rides on the button so btnPlaceSelectClick knows which place was
            // tapped. It is set on every bind because a recycled row changes position.
            btnPlaceSelection.setTag(position);

            if (mPlaceInfoList.get(position).getRealFlag().equalsIgnoreCase("1")) {
                btnPlaceSelection.setVisibility(View.VISIBLE);
            } else {
                btnPlaceSelection.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return mPlaceInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the PlaceInfo.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View.OnClickListener btnPlaceSelectClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The time window check runs on every tap, even while a login check is pending.
                if (!validatePlaceToAuction())
                    return;

                // ignore further taps while a login check is pending
                if (selectedPlaceIndex == -1) {
                    // The tag indexes placeInfoList, the same list this adapter was built over.
                    selectedPlaceIndex = (Integer) v.getTag();
                    checkLoginAndShowAuction();
                }
            }

        };
    }

    public View.OnClickListener btnUpdateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs a full reload, which also resets selectedPlaceIndex and so drops any pending
            // login answer.
            loadPlaces();
        }

    };


}
