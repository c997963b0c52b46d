/*
 * Shows a server-fetched list of places for the logged-in user and marks the one passed in under
 * "Place". A row tap stores the tapped place back under "Place" and closes the screen.
 * initialization reads the incoming place and starts loadPlaces, whose callback fills the list
 * through PlacesItemAdapter. The adapter's getView and rowClick both read and write the outer
 * selectedPlace and places fields.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;

public class PlaceSelectionActivity extends BaseActivity {

    /**
     * The place shown as checked. It starts as the "Place" parameter and is replaced on a row tap.
     * Rows compare against it by idNo and onePriceFlg, so while it is null no row is checked.
     */
    private PlaceInfo selectedPlace = null;
    /**
     * Server result from loadPlaces. The adapter counts its rows from this field, and rowClick
     * indexes into it by row position.
     */
    private List<PlaceInfo> places = null;
    private ListView lvPlaces = null;

    @Override
    protected void initialization() {
        setContentView(R.layout.activity_place_selection);
        super.initialization();

        lvPlaces = (ListView) findViewById(R.id.lvPlaces);
        selectedPlace = (PlaceInfo) getActivityParam("Place");

        loadPlaces();

        setTransitAnimationType(TRANSIT_ANIMATION_FULL_DOWN);
    }

    private void loadPlaces() {
        HTTPServiceCallback mHttpServiceCallback = new HTTPServiceCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSucessfully(Object returnData) {
                // Unchecked cast of the service result. A null or empty list still gets an
                // adapter, and then the no-place message is shown.
                places = (List<PlaceInfo>) returnData;

                lvPlaces.setAdapter(new PlacesItemAdapter(getApplicationContext(), places));

                if (places == null || places.size() <= 0) {
                    MessageBox.show(getActivityContext(), R.string.place_info_title,
                            R.string.place_info_message_no_place);
                }

                hideProgressDialog();
            }

            @Override
            public void onFailed(int errorCode) {

                hideProgressDialog();

                // ERROR_CANCEL shows no message. Any code outside ERROR_NETWORK to ERROR_CANCEL gets the
                // generic unknown-error message.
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

        // The request mode comes from the "GetPlacesMode" parameter, unboxed from Integer. The
        // progress dialog shown next is hidden in both callback paths, including on ERROR_CANCEL.
        HTTPService objService = new HTTPService(mHttpServiceCallback);

        showProgressDialog(R.string.please_waiting);
        objService.getPlacesByLoginID(RealCarAuctionApplication.loginID,
                (Integer) getActivityParam("GetPlacesMode"));
    }

    public class PlacesItemAdapter extends BaseAdapter {

        private Context mContext;
        private List<PlaceInfo> mPlaceInfoList;

        public PlacesItemAdapter(Context context, List<PlaceInfo> placeInfoList) {
            mContext = context;
            mPlaceInfoList = placeInfoList;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the PlaceInfo. rowClick reads places directly instead of
            // calling getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled row. A recycled row is rebound below, so the
            // name and the check mark visibility are set on every call.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_place_selection_places_item, parent,
                        false);
            }

            TextView lblPlaceName = (TextView) convertView.findViewById(R.id.lblPlaceName);
            lblPlaceName.setText(mPlaceInfoList.get(position).getName());

            ImageView imvChecked = (ImageView) convertView.findViewById(R.id.imvChecked);
            // A row is checked only when both idNo and onePriceFlg equal the selected place's. Two
            // entries with the same idNo but different onePriceFlg are therefore told apart.
            // equals is called on the selected place's values, so those must be non-null.
            if (selectedPlace != null
                    && (selectedPlace.getIdNo().equals(mPlaceInfoList.get(position).getIdNo()) && selectedPlace
                    .getOnePriceFlg().equals(mPlaceInfoList.get(position).getOnePriceFlg()))) {
                imvChecked.setVisibility(View.VISIBLE);
            } else {
                imvChecked.setVisibility(View.INVISIBLE);
            }

            // Stores the row position so rowClick can find the matching PlaceInfo in places.
            convertView.setTag(position);

            convertView.setOnClickListener(rowClick);

            return convertView;

        }

        public View.OnClickListener rowClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Records the tap under "Place", the same key initialization reads. The rows are
                // then redrawn so the check mark moves before the screen closes.
                selectedPlace = places.get(position);
                setActivityParam("Place", selectedPlace);
                lvPlaces.invalidateViews();
                closeActivity();
            }
        };
    }
}
