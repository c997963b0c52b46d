/*
 * Lets the user pick an auction place and then a manufacturer, and passes both on to
 * CarNameActivity. Initialization reads the search mode, mode and one-price flag from activity
 * params, then loadPlaces fetches the places for the logged-in user. Its success handler picks a
 * starting place through getPlaceInfoIndex and calls loadManufacturerList, which fills the list
 * through ManufacturersItemAdapter. Picking another place, or a child activity returning a
 * matching PlaceInfo, sets statePlace and reloads the manufacturers. statePlace and onePriceFlg
 * are the shared selection state: each load sends them to the server, each row tap forwards
 * statePlace, and in search mode 7 the chosen place is also kept in app preferences.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.content.SharedPreferences;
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

import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.ManufacturerInfo;
import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;
import miletix.realcarauction.view.PlacesView;

/// <summary>
/// 概要 : メーカー選択画面
/// </summary>
public class ManufacturersActivity extends BaseActivity {
    private TextView lblScreenTitle;
    private PlacesView blockPlace;
    private ListView lvMakerList;
    private List<ManufacturerInfo> manufacturerList;
    /**
     * Preference keys under which search mode 7 stores the last chosen place ID and its one-price
     * flag.
     */
    private static String CON_MANUFACTURER_PLACEID = "ManufacturerPlaceID";
    private static String CON_MANUFACTURER_ONE_PRICE_FLG = "ManufacturerOnePriceFlg";
    private List<PlaceInfo> placeInfoList = null;
    /**
     * Currently selected place; it is static, so every instance of this activity shares it, and
     * initialization resets it to null before places load.
     */
    private static PlaceInfo statePlace = null;
    /**
     * searchMode picks the title, is sent with the manufacturer request and decides whether the
     * place is remembered; mode goes with the place request and is forwarded to CarNameActivity.
     */
    private int searchMode = 0;
    private int mode = 0;
    /**
     * One-price flag of the selected place; places are matched on their ID and this flag together.
     */
    private String onePriceFlg = "";


    /// <summary>
    /// Called when application init window UI.
    /// To override method step of initialization application.
    /// </summary>
    @Override
    protected void initialization() {
        // The layout is set first so that the findViewById calls below can find their views.
        setContentView(R.layout.activity_manufacturers);
        super.initialization();

        manufacturerList = new ArrayList<ManufacturerInfo>();

        blockPlace = (PlacesView) findViewById(R.id.blockPlace);
        lvMakerList = (ListView) findViewById(R.id.lvMakerList);
        lblScreenTitle = (TextView) findViewById(R.id.lblScreenTitle);
        // Both views stay hidden until their own load succeeds.
        blockPlace.setVisibility(View.INVISIBLE);
        lvMakerList.setVisibility(View.INVISIBLE);

        // Defaults when the caller passes nothing: search mode 1, mode 4, one-price flag "0".
        searchMode = (int) getActivityParam("SearchMode", 1);
        mode = (int) getActivityParam("Mode", 4);
        onePriceFlg = (String) getActivityParam("OnePriceFlg", "0");
        if(searchMode == 7) {
            lblScreenTitle.setText(R.string.manufacturer_title_7);
        } else {
            lblScreenTitle.setText(R.string.manufacturer_title);
        }
        // Clears any place left by an earlier instance, because the field is static.
        statePlace = null;
        // Place loading is asynchronous; the first manufacturer load starts from its success
        // callback, not here.
        loadPlaces();
        lvMakerList.setOnItemClickListener(listViewOnItemClick);
    }

    /**
     * Stores the tapped manufacturer, the current place, mode and search mode as params for
     * CarNameActivity, then opens it with a fade.
     */
    private void directToCarNameActivity(int position) {
        setActivityParam("MakeInfo", manufacturerList.get(position));
        setActivityParam("PlaceInfo", statePlace);
        setActivityParam("Mode", mode);
        setActivityParam("SearchMode", searchMode);
        setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
        showActivity(CarNameActivity.class);
    }

    @Override
    public void onChildActivityClosed(BaseActivity fromActivity) {
        super.onChildActivityClosed(fromActivity);
        // Reads the PlaceInfo param the closed child may have set; a place matches only when both
        // its ID and one-price flag are equal, ignoring case.
        PlaceInfo placeInfo = (PlaceInfo) getActivityParam("PlaceInfo");
        //if it is a PlaceInfo who passed form child activity then chould find a correct index value if not than only ignore request
        if(placeInfo == null || placeInfoList == null || placeInfoList.size() <= 0) return;
        for(int i=0; i < placeInfoList.size();i++) {
            PlaceInfo item = placeInfoList.get(i);
            if(item.getIdNo().equalsIgnoreCase(placeInfo.getIdNo()) && item.getOnePriceFlg().equalsIgnoreCase(placeInfo.getOnePriceFlg())) {
                //if match then must update UI and load manufacturer list by the new PlaceInfo
                statePlace = placeInfo;
                blockPlace.setSelectedIndex(i);
                onePriceFlg = statePlace.getOnePriceFlg();
                loadManufacturerList();
                break;
            }
        }
    }

    /**
     * Requests the places for the logged-in user and mode behind a progress dialog; both callbacks
     * hide the dialog first.
     */
    private void loadPlaces() {
        HTTPService objService = new HTTPService(new HTTPServiceCallback() {
            @Override
            public void onSucessfully(Object returnData) {
                hideProgressDialog();
                // A null or empty result leaves the place block hidden and starts no manufacturer
                // load.
                placeInfoList = (ArrayList<PlaceInfo>)returnData;
                if(placeInfoList != null && placeInfoList.size() > 0) {
                    blockPlace.setVisibility(View.VISIBLE);
                    blockPlace.setPlaces((ArrayList<PlaceInfo>) placeInfoList);
                    // getPlaceInfoIndex(-1) falls back to index 0 when nothing matches, so the
                    // first place is chosen in that case.
                    blockPlace.setSelectedIndex(getPlaceInfoIndex(-1));
                    // Each new selection updates statePlace and its flag, saves it in search mode
                    // 7, and reloads the manufacturers.
                    blockPlace.setOnPlaceSelectedListener(new PlacesView.OnPlaceSelectedListener() {
                        @Override
                        public void onPlaceSelected(int index) {
                            statePlace = placeInfoList.get(index);
                            onePriceFlg = statePlace.getOnePriceFlg();
                            setPlaceInfoIndex(statePlace);
                            loadManufacturerList();
                        }
                    });

                    // The preselected index is bounds-checked before the place is read and the
                    // first manufacturer load starts.
                    if (blockPlace.getSelectedIndex() >= 0 && blockPlace.getSelectedIndex() < placeInfoList.size()) {
                        statePlace = placeInfoList.get(blockPlace.getSelectedIndex());
                        loadManufacturerList();
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {
                hideProgressDialog();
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
                    // ERROR_CANCEL closes the progress dialog without a message.
                    case HTTPService.ERROR_CANCEL:
                        break;
                    default:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow);
                }
            }
        });

        // Shown before the request is sent; each callback path hides it again.
        showProgressDialog(R.string.please_waiting);
        objService.getPlacesByLoginID(RealCarAuctionApplication.loginID, mode);
    }

    /**
     * A row tap goes on only when a place with a non-empty ID is selected.
     */
    public AdapterView.OnItemClickListener listViewOnItemClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if(validateToSearch()) {
                directToCarNameActivity(position);
            }
        }
    };

    /// <summary>
    /// 開催場所が選択されているかチェック
    /// </summary>
    private boolean validateToSearch() {
        boolean rv = true;
        // Fails when no place is selected or its ID is null or empty, and shows the no-place
        // message.
        if(statePlace == null || statePlace.getIdNo() == null || statePlace.getIdNo().length() <= 0) {
            rv = false;
            MessageBox.show(getActivityContext(), R.string.manufacturer_search_message_invalidated_title, R.string.manufacturer_search_message_no_place);
        }
        return rv;
    }


    /**
     * Fetches the manufacturers for statePlace, the login ID, the search mode as a string and
     * onePriceFlg; statePlace must be set before the call because its ID is read directly.
     */
    private void loadManufacturerList() {
        HTTPService objService = new HTTPService(new HTTPServiceCallback() {
            @Override
            public void onSucessfully(Object returnData) {
                hideProgressDialog();
                manufacturerList = (List<ManufacturerInfo>)returnData;
                // The adapter is replaced on every success, so rows from the previous place are
                // dropped; an empty result hides the list and shows the no-manufacturer message.
                lvMakerList.setAdapter(new ManufacturersItemAdapter(getActivityContext(),manufacturerList));
                if(manufacturerList != null && manufacturerList.size() > 0) {
                    lvMakerList.setVisibility(View.VISIBLE);
                } else {
                    lvMakerList.setVisibility(View.INVISIBLE);
                    MessageBox.show(getActivityContext(), R.string.manufacturer_message_no_manufacturer_title, R.string.manufacturer_search_message_no_manufacturer);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                hideProgressDialog();
                // The list is hidden on any failure. There is no ERROR_CANCEL case here, so a
                // cancel code reaches the default unknown-error message.
                lvMakerList.setVisibility(View.INVISIBLE);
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
                    default:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow);
                }
            }
        });

        showProgressDialog(R.string.please_waiting);
        objService.getManufactureList(statePlace.getIdNo(), RealCarAuctionApplication.loginID, String.valueOf(searchMode), onePriceFlg);
    }

    /**
     * Binds manufacturers to rows that show the name and a formatted count; it keeps the list it
     * was given, so each new result gets a new adapter.
     */
    public class ManufacturersItemAdapter extends BaseAdapter {
        private List<ManufacturerInfo> makerList;
        private Context mContext;

        public ManufacturersItemAdapter(Context context, List<ManufacturerInfo> makerItems) {
            this.mContext = context;
            this.makerList = makerItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no recycled view; a recycled row still gets its
            // colour, text and tag set again below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_manufacturers_manufacturer_item, parent, false);
            }

            RelativeLayout blockMaker = (RelativeLayout)convertView.findViewById(R.id.blockMaker);
            // Alternating background: odd positions get a light tint and even ones white, e.g.
            // position 3 gives 3 % 2 = 1 and is tinted. Both branches set a colour because a
            // recycled row keeps its old one.
            if(position%2 > 0) {
                blockMaker.setBackgroundColor(Color.rgb(227,224,237));
            } else {
                blockMaker.setBackgroundColor(Color.WHITE);
            }

            ManufacturerInfo manufacturerInfo = makerList.get(position);

            TextView lblMakerName = (TextView) convertView.findViewById(R.id.lblMakerName);
            lblMakerName.setText(manufacturerInfo.getManufacturerName());

            TextView lblCount = (TextView) convertView.findViewById(R.id.lblCount);
            // The manufacturer's count is inserted into the count format string resource.
            lblCount.setText(String.format(getString(R.string.manufacturer_format_count_label), manufacturerInfo.getCount()));
            // The position tag is what rowClick reads to find the manufacturer.
            convertView.setTag(position);

            return convertView;
        }

        @Override
        public int getCount() {
            return makerList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ManufacturerInfo; the item is looked up in the
            // list where it is needed.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Finds the row from the view's position tag and opens CarNameActivity once the place
         * check passes.
         */
        public View.OnClickListener rowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateToSearch()) {
                    directToCarNameActivity((Integer) (v.getTag()));
                }
            }
        };

        /**
         * Sets the same params as the activity's directToCarNameActivity, but reads the
         * manufacturer from this adapter's list.
         */
        private void directToCarNameActivity(int position) {
            setActivityParam("MakeInfo", makerList.get(position));
            setActivityParam("PlaceInfo",  statePlace);
            setActivityParam("Mode",  mode);
            setActivityParam("SearchMode", searchMode);
            setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
            showActivity(CarNameActivity.class);
        }
    }

    /**
     * Finds the index of the place to preselect and overwrites onePriceFlg along the way. In
     * search mode 7 the ID and flag come from preferences, otherwise from the PlaceId and
     * OnePriceFlg params. With no ID, or no match while defaultValue is -1, it selects and stores
     * the first place and returns 0. Example: places [X/"0", X/"1", Y/"0"] with saved X and "1"
     * give index 1; a saved Z gives 0.
     */
    private int getPlaceInfoIndex(int defaultValue) {
        int rv = defaultValue;
        SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
        String placeId = "";
        if(searchMode == 7) {
            placeId = settings.getString(CON_MANUFACTURER_PLACEID, "");
            onePriceFlg = settings.getString(CON_MANUFACTURER_ONE_PRICE_FLG, "0");
        } else {
            placeId = (String) getActivityParam("PlaceId");
            onePriceFlg = (String) getActivityParam("OnePriceFlg");
        }
        // A missing or empty ID falls back to the first place, which is also saved in search mode
        // 7.
        if((placeId == null || placeId.length() == 0) && placeInfoList != null && !placeInfoList.isEmpty()) {
            statePlace = placeInfoList.get(0);
            placeId = statePlace.getIdNo();
            onePriceFlg = statePlace.getOnePriceFlg();
            setPlaceInfoIndex(statePlace);
        }
        for(int i=0;i<placeInfoList.size();i++) {
            // ID and flag must both match, each ignoring case.
            if(placeId.equalsIgnoreCase(placeInfoList.get(i).getIdNo()) && onePriceFlg.equalsIgnoreCase(placeInfoList.get(i).getOnePriceFlg())) {
                rv = i;
                break;
            }
        }
        // Only a -1 default triggers this fallback; any other default is returned unchanged when
        // nothing matches.
        if(rv == -1 && defaultValue == -1) {
            statePlace = placeInfoList.get(0);
            placeId = statePlace.getIdNo();
            onePriceFlg = statePlace.getOnePriceFlg();
            setPlaceInfoIndex(statePlace);
            rv = 0;
        }
        return rv;
    }

    /**
     * Saves the place only in search mode 7, since other modes get it from the caller each time.
     * Preferences are private to the app. commit() writes synchronously, so the value is
     * stored before the next read.
     */
    private void setPlaceInfoIndex(PlaceInfo placeInfo) {
        if(searchMode == 7) {
            SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(CON_MANUFACTURER_PLACEID, placeInfo.getIdNo());
            editor.putString(CON_MANUFACTURER_ONE_PRICE_FLG, placeInfo.getOnePriceFlg());
            editor.commit();
        }
    }
}
