/*
 * Shows the car names offered for one manufacturer at an auction place, and opens CarsActivity for
 * the name the user taps. initialization reads the screen parameters and calls loadPlaces. When
 * the places arrive, the place passed from the previous screen is marked and loadCarNameList runs
 * for it. Picking another place reloads the names. placeInfo, makerItem and carNameList are shared
 * by the HTTP callbacks, validateToSearch and both directToCarListActivity methods, which turn a
 * tapped row into parameters for CarsActivity.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import miletix.realcarauction.HTTPInfo.CarNameInfo;
import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.ManufacturerInfo;
import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;
import miletix.realcarauction.view.PlacesView;

public class CarNameActivity extends BaseActivity {
    /**
     * Replaced on every successful car-name load; a row position indexes into it to get the car
     * name passed on.
     */
    private List<CarNameInfo> carNameList;
    private TextView lblMakerName;
    private ListView lvCarNameList;
    /**
     * Filled by the place load; onPlaceSelected maps the selected index back into this list.
     */
    private List<PlaceInfo> placeInfoList = null;
    private PlacesView blockPlace = null;
    /**
     * The place currently searched. It stays null until the first successful place load, which is
     * why validateToSearch checks it before any navigation.
     */
    private PlaceInfo placeInfo = null;
    /**
     * Read from the "SearchMode" parameter (default 1); 7 picks the alternate title, and the value
     * is sent to the car-name query as a string.
     */
    private int searchMode = 0;
    /**
     * Read from "Mode" (default 4); it filters the place query and is forwarded unchanged to
     * CarsActivity.
     */
    private int mode = 4;
    private ManufacturerInfo makerItem;
    private TextView lblScreenTitle;

    @Override
    protected void initialization() {
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_car_name);

        super.initialization();

        carNameList = new ArrayList<CarNameInfo>();
        blockPlace = (PlacesView) findViewById(R.id.blockPlace);
        lblMakerName = (TextView) findViewById(R.id.lblMakerName);
        lvCarNameList = (ListView) findViewById(R.id.lvCarNameList);

        searchMode = (int) getActivityParam("SearchMode", 1);
        mode = (int) getActivityParam("Mode", 4);

        // "MakeInfo" must be supplied by the caller: its name is shown here, and its id goes into
        // every car-name query and transition.
        makerItem = (ManufacturerInfo) getActivityParam("MakeInfo");
        lblMakerName.setText(makerItem.getManufacturerName());

        lblScreenTitle = (TextView) findViewById(R.id.lblScreenTitle);
        // Both stay hidden until their data arrive: a non-empty place result shows the place
        // block, and a non-empty name result shows the list.
        blockPlace.setVisibility(View.INVISIBLE);
        lvCarNameList.setVisibility(View.INVISIBLE);

        // The chosen title is also reused as the title of the empty-result message in
        // loadCarNameList.
        if (searchMode == 7) {
            lblScreenTitle.setText(R.string.car_name_title_7);
        } else {
            lblScreenTitle.setText(R.string.car_name_title);
        }

        // Starts the load chain; car names are fetched only after the places are known.
        loadPlaces();

        lvCarNameList.setOnItemClickListener(listViewOnItemClick);

    }


    public AdapterView.OnItemClickListener listViewOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The tap is ignored, with a message shown, while no place with an id is selected.
            if (validateToSearch()) {
                directToCarListActivity(position);
            }
        }
    };

    private void directToCarListActivity(int position) {

        // The search is keyed by place, maker and the tapped car name; item number, free word and
        // corner id are passed as empty strings.
        setActivityParam("SearchMode", searchMode);
        setActivityParam("Mode", mode);
        setActivityParam("PlaceID", placeInfo.getIdNo());
        setActivityParam("ItemNo", "");
        setActivityParam("Freeword", "");

        setActivityParam("CornerId", "");
        setActivityParam("MakerID", makerItem.getManufacturerId());
        setActivityParam("CarName", carNameList.get(position).getCarName());
        setActivityParam("PlaceName", placeInfo.getName());
        setActivityParam("OnePriceFlg", placeInfo.getOnePriceFlg());
        setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
        showActivity(CarsActivity.class);
    }


    /**
     * Method to get list of places of user
     */
    private void loadPlaces() {
        HTTPService objService = new HTTPService(new HTTPServiceCallback() {
            @Override
            public void onSucessfully(Object returnData) {
                hideProgressDialog();
                // A null or empty result leaves the place block hidden and loads no car names.
                placeInfoList = (ArrayList<PlaceInfo>) returnData;

                if (placeInfoList != null && placeInfoList.size() > 0) {
                    blockPlace.setVisibility(View.VISIBLE);
                    blockPlace.setPlaces((ArrayList) placeInfoList);

                    // Only while placeInfo is still null is the place from the previous screen
                    // adopted and the first name load started.
                    if (placeInfo == null) {
                        placeInfo = (PlaceInfo) getActivityParam("PlaceInfo");

                        // Select the place passed from the previous screen
                        if (placeInfoList != null && placeInfoList.size() > 0) {
                            PlaceInfo item;

                            // Matching ignores case and needs both the id and the one-price flag
                            // to agree. For example, with ids A and B in the list and an incoming
                            // place B with the same flag, index 1 is selected. placeInfo keeps the
                            // passed object rather than the list entry.
                            for (int i = 0; i < placeInfoList.size(); i++) {
                                item = placeInfoList.get(i);
                                if (item.getIdNo().equalsIgnoreCase(placeInfo.getIdNo())
                                        && item.getOnePriceFlg().equalsIgnoreCase(placeInfo.getOnePriceFlg())) {
                                    blockPlace.setSelectedIndex(i);
                                    break;
                                }
                            }
                        }

                        // Runs even when no entry matched, using the passed place as it is.
                        loadCarNameList();
                    }
                    blockPlace.setOnPlaceSelectedListener(new PlacesView.OnPlaceSelectedListener() {
                        @Override
                        public void onPlaceSelected(int index) {
                            // Choosing a place replaces placeInfo and also stores it as the
                            // "PlaceInfo" parameter, then fetches that place's names.
                            placeInfo = placeInfoList.get(index);
                            setActivityParam("PlaceInfo", placeInfo);
                            loadCarNameList();
                        }
                    });
                }

            }

            @Override
            public void onFailed(int errorCode) {
                hideProgressDialog();

                // Each known error code maps to its own message; ERROR_CANCEL closes the dialog
                // silently.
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
                        break;
                    default:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow);
                        break;
                }
            }
        });
        // Both callbacks hide this dialog, whichever way the request ends.
        showProgressDialog(R.string.please_waiting);
        objService.getPlacesByLoginID(RealCarAuctionApplication.loginID, mode);
    }


    /**
     * Returns true only for a non-null placeInfo with a non-empty id; otherwise it shows the
     * no-place message and returns false.
     */
    private boolean validateToSearch() {
        if (placeInfo != null && placeInfo.getIdNo() != null && placeInfo.getIdNo().length() > 0) {
            return true;
        } else {
            MessageBox.show(getActivityContext(), R.string.car_name_search_message_invalidated_title,
                    R.string.car_name_search_message_no_place);
        }

        return false;
    }

    /**
     * Load car name list
     */
    private void loadCarNameList() {
        HTTPService objService = new HTTPService(new HTTPServiceCallback() {
            @Override
            public void onSucessfully(Object returnData) {
                hideProgressDialog();

                // A fresh adapter is set on every success, so names from a previously selected
                // place are dropped.
                carNameList = (List<CarNameInfo>) returnData;
                lvCarNameList.setAdapter(new CarNameItemAdapter(getActivityContext(), carNameList));

                if (carNameList != null && carNameList.size() > 0) {
                    lvCarNameList.setVisibility(View.VISIBLE);
                } else {
                    lvCarNameList.setVisibility(View.INVISIBLE);
                    // Show message when car list empty.
                    MessageBox.show(getActivityContext(), lblScreenTitle.getText().toString(), getActivityContext().getResources().getString(R.string.car_name_search_message_no_car_name));
                }
            }

            @Override
            public void onFailed(int errorCode) {
                hideProgressDialog();
                // Hiding the list on failure keeps the previous place's names from being tapped.
                lvCarNameList.setVisibility(View.INVISIBLE);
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
                    // Unlike the place load, ERROR_CANCEL has no case of its own here and shows the
                    // unknown-error message.
                    default:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow);
                        break;
                }

            }
        });
        showProgressDialog(R.string.please_waiting);
        // The query combines the selected place's id and one-price flag, the maker id, the login
        // id and searchMode as text.
        objService.getCarNameList(placeInfo.getIdNo(), makerItem.getManufacturerId(), RealCarAuctionApplication.loginID, String.valueOf(searchMode), placeInfo.getOnePriceFlg());
    }

    /***
     * class for showing car namelist
     *
     */
    public class CarNameItemAdapter extends BaseAdapter {
        /**
         * The position comes from the view tag that getView sets, so it matches the row that was
         * built.
         */
        public View.OnClickListener rowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateToSearch()) {
                    directToCarListActivity((Integer) v.getTag());
                }
            }
        };
        private Context mContext;
        /**
         * Holds the list given to the constructor, which is the outer carNameList at the time the
         * adapter was created.
         */
        private List<CarNameInfo> carNameList;

        public CarNameItemAdapter(Context context, List<CarNameInfo> carNameItems) {
            mContext = context;
            carNameList = carNameItems;
        }

        @Override
        public int getCount() {
            // The row count follows the list handed in; a later reload builds a new adapter rather
            // than changing this one.
            return carNameList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the CarNameInfo.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused and only inflated when the ListView has none to offer.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_car_name_selection_manufacturers_item, parent, false);
            }

            RelativeLayout blockCarName = (RelativeLayout) convertView.findViewById(R.id.blockCarName);
            // Odd positions are tinted and even ones are white; for example, position 3 gives 3 %
            // 2 = 1 and is tinted. Both branches set a color because a recycled row keeps its old
            // background.
            if (position % 2 > 0) {
                blockCarName.setBackgroundColor(Color.rgb(227, 224, 237));
            } else {
                blockCarName.setBackgroundColor(Color.WHITE);
            }

            CarNameInfo carNameInfo = carNameList.get(position);
            TextView lblCarName = (TextView) convertView.findViewById(R.id.lblCarName);
            lblCarName.setText(carNameInfo.getCarNameDisp());
            TextView lblCount = (TextView) convertView.findViewById(R.id.lblCount);


            // Fills the count placeholder in the localized format string with this entry's count.
            lblCount.setText(String.format(getString(R.string.car_name_format_count_label), carNameInfo.getCount()));

            // Records the row position for rowClick.
            convertView.setTag(position);

            return convertView;
        }

        /**
         * redirect to car list acitvity with addtional params
         *
         * @param position
         */
        private void directToCarListActivity(int position) {

            // Sends the same parameters as the outer method, but reads the car name from this
            // adapter's own list.
            setActivityParam("SearchMode", searchMode);
            setActivityParam("Mode", mode);
            setActivityParam("PlaceID", placeInfo.getIdNo());
            setActivityParam("ItemNo", "");
            setActivityParam("Freeword", "");

            setActivityParam("CornerId", "");
            setActivityParam("MakerID", makerItem.getManufacturerId());
            setActivityParam("CarName", carNameList.get(position).getCarName());
            setActivityParam("PlaceName", placeInfo.getName());
            setActivityParam("OnePriceFlg", placeInfo.getOnePriceFlg());

            setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
            showActivity(CarsActivity.class);
        }
    }
}
