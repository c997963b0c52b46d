/*
 * Lists the places the logged-in user can search, then the corners of the chosen place, and opens
 * CarsActivity for the corner the user taps. initialization reads the SearchMode, Mode and
 * OnePriceFlg params and calls loadPlaces. On success, PlacesView is filled and an initial place
 * is picked by matching the "PlaceId" param together with onePriceFlg, and loadCorners then
 * fetches that place's corners into the list. Choosing another place reloads the corners. Tapping
 * a row checks that a place is set and passes the place, corner and mode params on. statePlace and
 * onePriceFlg are static, so every instance shares them.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import miletix.realcarauction.HTTPInfo.CornerInfo;
import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;
import miletix.realcarauction.view.PlacesView;

public class SearchCornerActivity extends BaseActivity{
	
	/**
	 * Shared by all instances. initialization resets it to null, and it is set again only when a
	 * place is selected.
	 */
	private static PlaceInfo statePlace = null;
	/**
	 * Overwritten from the "OnePriceFlg" param in initialization, and from the chosen place on
	 * each selection.
	 */
	private static String onePriceFlg = "0";
	/**
	 * searchMode is only passed on to CarsActivity. mode is also sent to getPlacesByLoginID.
	 */
	private int searchMode;
	private int mode;
	/**
	 * Latest corner list for statePlace. search() indexes into it by row position.
	 */
	private List<CornerInfo> corners;
	private List<PlaceInfo> placeInfoList = null;
	private PlacesView blockPlace = null;	
	private ListView lvCorners;	
	/**
	 * The list position is the index into corners.
	 */
	public AdapterView.OnItemClickListener listViewOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			if (validateToSearch())
				search(position);
		}
	};
	
	@Override
	protected void initialization() {
		setContentView(R.layout.activity_search_corner);
		super.initialization();
		blockPlace = (PlacesView) findViewById(R.id.blockPlace);
		lvCorners = (ListView) findViewById(R.id.lvCornerList);		
		// Clearing it makes validateToSearch fail until this screen picks a place.
		statePlace = null;
		searchMode = (Integer) getActivityParam("SearchMode",Integer.valueOf(1));
		mode = (Integer) getActivityParam("Mode",Integer.valueOf(1));
		onePriceFlg = (String) getActivityParam("OnePriceFlg");
		loadPlaces();
		lvCorners.setOnItemClickListener(listViewOnItemClick);
	}
	
	/**
	 * Passes only when a place with a non-empty id is set. Otherwise it shows the no-place message
	 * and returns false.
	 */
	private boolean validateToSearch(){
		boolean result = true;
		if (statePlace==null || statePlace.getIdNo()==null || statePlace.getIdNo().length()<=0){
			MessageBox.show(getActivityContext(),R.string.corner_search_message_invalidated_title,R.string.corner_search_message_no_place);
			result = false;
		}
		return result;
	}
	
	/**
	 * Both views stay hidden while the places request runs. The success callback shows the place
	 * view again.
	 */
	private void loadPlaces(){
		HTTPService objService = new HTTPService(new HTTPServiceCallback(){
			@Override
			public void onSucessfully(Object returnData) {
				hideProgressDialog();
				blockPlace.setVisibility(View.VISIBLE);
				placeInfoList = (ArrayList<PlaceInfo>)returnData;
				blockPlace.setPlaces((ArrayList<PlaceInfo>)placeInfoList);
				// The initial index is set before the listener is attached. The in-range check
				// below then loads corners for that index directly.
				blockPlace.setSelectedIndex(getPlaceInfoIndex(-1));
				blockPlace.setOnPlaceSelectedListener(new PlacesView.OnPlaceSelectedListener(){
					@Override
					public void onPlaceSelected(int index) {
						// Each new selection updates statePlace and onePriceFlg from the chosen
						// place and reloads its corners.
						statePlace = placeInfoList.get(blockPlace.getSelectedIndex());
						onePriceFlg = statePlace.getOnePriceFlg();
						loadCorners();
					}
				});
												
				// getPlaceInfoIndex returns -1 only for an empty list, so no corners load when
				// there are no places.
				if (blockPlace.getSelectedIndex()>=0 && blockPlace.getSelectedIndex()<placeInfoList.size()){
					statePlace = placeInfoList.get(blockPlace.getSelectedIndex());
					loadCorners();
				}
			}
			@Override
			public void onFailed(int errorCode) {
				hideProgressDialog();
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
			}
		});
		
		blockPlace.setVisibility(View.INVISIBLE);
		lvCorners.setVisibility(View.INVISIBLE);
		showProgressDialog(R.string.please_waiting);
		objService.getPlacesByLoginID(RealCarAuctionApplication.loginID, this.mode);
	}
	
	/**
	 * Requires statePlace to be set. It is called only after a place is chosen. The request is
	 * keyed by the place id and its one-price flag.
	 */
	private void loadCorners(){
		HTTPService objService = new HTTPService(new HTTPServiceCallback(){
			@Override
			public void onSucessfully(Object returnData) {
				corners = (List<CornerInfo>)returnData;
				lvCorners.setAdapter(new CornersItemAdapter(getApplicationContext(), corners));
				// A null or empty result hides the list and shows the no-corner message instead.
				if (corners!=null && corners.size()>0){
					lvCorners.setVisibility(View.VISIBLE);					
				}else{
					lvCorners.setVisibility(View.INVISIBLE);
					MessageBox.show(getActivityContext(),R.string.corner_search_message_no_corner_title,R.string.corner_search_message_no_corner);
				}
				hideProgressDialog();
			}
			@Override
			public void onFailed(int errorCode) {
				hideProgressDialog();
				// On failure the list is hidden, so no rows remain for a place whose corners did
				// not load.
				lvCorners.setVisibility(View.INVISIBLE);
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
			}
		});
		showProgressDialog(R.string.please_waiting);
		objService.getCornersByPlaceId(statePlace.getIdNo(), statePlace.getOnePriceFlg());
	}
	
	/**
	 * cornerIndex is a row position in corners. The empty item number, free word, maker and car
	 * name params pass no extra filter values on to CarsActivity.
	 */
	private void search(int cornerIndex){		
		setActivityParam("PlaceID", statePlace.getIdNo());
		setActivityParam("ItemNo", "");
		setActivityParam("Freeword", "");
		setActivityParam("CornerId", corners.get(cornerIndex).getCornerID());
		setActivityParam("MakerID", "");
		setActivityParam("CarName","");
		setActivityParam("PlaceName",statePlace.getName());
		setActivityParam("SearchMode",searchMode);
		setActivityParam("Mode",this.mode);
		setActivityParam("OnePriceFlg",onePriceFlg);
		setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
		showActivity(CarsActivity.class);		
	}
	
	/**
	 * Returns the first index whose id matches the "PlaceId" param ignoring case and whose
	 * one-price flag equals onePriceFlg. For example, PlaceId "A1" with flag "0" over [(A1,"1"),
	 * (A1,"0")] gives 1. Once a match is found the loop returns at once.
	 */
	private int getPlaceInfoIndex(int defaultIndex){
		int result = defaultIndex;
		
		String placeId = (String) getActivityParam("PlaceId");
		for (int i=0;i<placeInfoList.size();i++){
			if (placeId.equalsIgnoreCase(placeInfoList.get(i).getIdNo()) && onePriceFlg.equalsIgnoreCase(placeInfoList.get(i).getOnePriceFlg()) ){
				result = i;
				return result;
			}
		}

		// With defaultIndex -1, a failed match falls back to index 0 and updates statePlace and
		// onePriceFlg to the first place. An empty list keeps -1, and no place is selected.
		if (defaultIndex==-1 && !placeInfoList.isEmpty()){
			statePlace = placeInfoList.get(0);			
			placeId = placeInfoList.get(0).getIdNo();
			onePriceFlg = placeInfoList.get(0).getOnePriceFlg();
			result = 0;
		}
		return result;
	}
	
	/**
	 * Builds one row per corner, showing its name, count, start time and item number range.
	 */
	public class CornersItemAdapter extends BaseAdapter{
		private Context mContext;
		private List<CornerInfo> cornerInfoList;
		
		public CornersItemAdapter(Context context, List<CornerInfo> items) {
			mContext = context;
			cornerInfoList = items;
		}
		
		/**
		 * Reads the row position from the tag that getView stores, then searches the same way as a
		 * list item click.
		 */
		public View.OnClickListener rowClick = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (validateToSearch())
					search((Integer)v.getTag());
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        View view = null;
	        
	        // A recycled row is reused and all of its fields are rewritten below, so no stale
	        // values remain.
	        if (convertView == null){
	        	LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = li.inflate(R.layout.layout_search_corner_item, parent, false);
	        }else {
	            view = convertView;
	        }
	        
	        // Rows alternate backgrounds: positions 0, 2, 4 use background 1, and 1, 3, 5 use
	        // background 2.
	        if (position%2==0){
	        	view.setBackgroundResource(R.drawable.list_item_background_1);
	        }else{
	        	view.setBackgroundResource(R.drawable.list_item_background_2);
	        }
	        
			TextView lblCornerName = (TextView) view.findViewById(R.id.lblCornerName);
			lblCornerName.setText(cornerInfoList.get(position).getCornerName());
			
			TextView lblCount = (TextView) view.findViewById(R.id.lblCount);
			lblCount.setText(cornerInfoList.get(position).getCount());
			
			TextView lblStartTime = (TextView) view.findViewById(R.id.lblStartTime);
			lblStartTime.setText(cornerInfoList.get(position).getStartTime());
			
			TextView lblItemNoRange = (TextView) view.findViewById(R.id.lblItemNoRange);
			// A corner with start item 101 and end item 200 shows "101-200".
			lblItemNoRange.setText(cornerInfoList.get(position).getStartItemNo() + "-" + cornerInfoList.get(position).getEndItemNo());
			
			// The tag holds the row position that rowClick reads back.
			view.setTag(position);
		      
	        return view;
		}

		@Override
		public int getCount() {
			return cornerInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not a CornerInfo. Callers look up corners by that index
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}		
	}
}
