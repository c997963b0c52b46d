/*
 * Shows one page of auction car search results from the server, with paging, sorting and place
 * filtering. initialization reads the search criteria handed in by the previous screen and calls
 * getItemList for page 1. The success callback replaces carInfoList, rebinds CarsItemAdapter,
 * syncs currentPage with the page the server reports, and recomputes the page label and button
 * visibility. The sort dialog, the place selection screen (through onChildActivityClosed) and the
 * next/previous buttons each change shared state such as sortId, sortOrder, placeId or the page,
 * then call getItemList again. Row clicks pass the loaded list and the row index to
 * CarDetailActivity.
 */
package miletix.realcarauction.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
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
import miletix.realcarauction.view.AutoFitTextView;

public class CarsActivity extends BaseActivity {

	private TextView lblScreenTitle;

	/**
	 * Search criteria taken from the activity params in initialization and sent with every
	 * request. The "" initializers on makerId and carName are overwritten there.
	 */
	private String itemNo, freeWord, placeId, cornerId, makerId = "", carName = "",
			onePriceFlg;
	/**
	 * mode is only forwarded to place selection as "GetPlacesMode". searchMode chooses the title,
	 * help image, sort options and row layout, and is also sent to the server.
	 */
	private int mode;
	private int searchMode;
	private ListView lvItemInfoList;
	private ArrayList<CarInfo> carInfoList;
	/**
	 * currentPage is 1-based. carItemCount is the total record count across all pages, maxRowCount
	 * is the page size, and totalPage is derived from both in setPagePageNoLabel.
	 */
	private int currentPage = 0, carItemCount = 0, totalPage = 0,
			maxRowCount = 0;
	private TextView lblPlaceName, lblPageNo;
	private ImageButton btnPlaceSelection, btnPrevious, btnNext, btnSort;
	private String placeName = "";
	private SharedPreferences settings;
	private boolean isDisplayMoney;
	/**
	 * "0"/"0" is the default sort, which is also what resetDefaultValueforSort restores.
	 */
	private String sortId = "0";
	private String sortOrder = "0";
	/**
	 * Kept so the sort list's click handler can dismiss the dialog after starting a reload.
	 */
	private AlertDialog dialogDetails = null;

	/***
	 * Entry point.
	 */
	@Override
	protected void initialization() {
		// The layout must be set before any findViewById below.
		setContentView(R.layout.activity_cars);
		super.initialization();

		// Must be loaded before getMaxRowCount and getDisplayMoneyMode run, or both fall back to
		// their defaults.
		settings = getSharedPreferences(
				"RealCarAuctionSettings",
				Context.MODE_PRIVATE);

		carInfoList = new ArrayList<CarInfo>();
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		lblScreenTitle = (TextView) findViewById(R.id.lblScreenTitle);
		lvItemInfoList = (ListView) findViewById(R.id.lvItemInfoList);
		lblPageNo = (TextView) findViewById(R.id.lblPageNo);
		lblPlaceName = (TextView) findViewById(R.id.lblPlaceName);
		btnSort = (ImageButton) findViewById(R.id.btnSort);
		btnPlaceSelection = (ImageButton) findViewById(R.id.btnPlaceSelection);

		btnNext.setOnClickListener(btnNextClick);
		btnPrevious.setOnClickListener(btnPreviousClick);

		// initial activity
		itemNo = (String) getActivityParam("ItemNo", "");
		freeWord = (String) getActivityParam("Freeword", "");
		// The Integer casts unbox the stored params. The 0 defaults are autoboxed when a param is
		// absent.
		searchMode = (Integer) getActivityParam("SearchMode", 0);
		placeId = (String) getActivityParam("PlaceID", "");
		cornerId = (String) getActivityParam("CornerId", "");
		placeName = (String) getActivityParam("PlaceName", "");
		makerId = (String) getActivityParam("MakerID", "");
		carName = (String) getActivityParam("CarName", "");
		mode = (Integer) getActivityParam("Mode", 0);
		onePriceFlg = (String) getActivityParam("OnePriceFlg", "0");

		maxRowCount = getMaxRowCount();
		isDisplayMoney = getDisplayMoneyMode();

		// The server may answer with a different page number, which the success callback then
		// adopts.
		currentPage = 1;
		lblPlaceName.setText(placeName);
		setScreenTitle();

		// Search mode 7 takes priority over the one-price flag when choosing the help image.
		if (searchMode == 7) {
			setHelpResourceId(R.drawable.help_content_car_list_7);
		} else if (onePriceFlg.equalsIgnoreCase("1")) {
			setHelpResourceId(R.drawable.help_content_car_list_1);
		} else {
			setHelpResourceId(R.drawable.help_content_car_list);
		}

		setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);

		// Paging, sort and list controls stay hidden until a non-empty result arrives. The place
		// button is then shown only for modes 1 and 7.
		setVisiblilityControls(View.INVISIBLE);
		btnPlaceSelection.setVisibility(View.INVISIBLE);
		btnPlaceSelection.setOnClickListener(btnPlaceSelectionClick);
		btnSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showDialog is the Activity's managed-dialog API, so onCreateDialog builds the
				// sort dialog on first use and the same dialog is shown again afterwards.
				showDialog(1);
			}
		});

		// get data from server
		getItemList(currentPage);
		lvItemInfoList.setOnItemClickListener(listViewOnItemClick);
	}

	/***
	 * Get callback result from child activity.
	 */
	@Override
	public void onChildActivityClosed(BaseActivity fromActivity) {
		// The "Place" param is the one selectPlace stored before opening PlaceSelectionActivity.
		// If it comes back null, nothing is reloaded.
		super.onChildActivityClosed(fromActivity);

		// returned from place selection screen
		if (PlaceSelectionActivity.class.isInstance(fromActivity)) {

			PlaceInfo placeInfo = (PlaceInfo) getActivityParam("Place");
			if (placeInfo != null) {
				placeId = placeInfo.getIdNo();
				placeName = placeInfo.getName();
				onePriceFlg = placeInfo.getOnePriceFlg();

				// Only switches to the one-price help image. If the new place's flag is not "1",
				// the current help image stays as it was.
				if (searchMode != 7 && onePriceFlg.equalsIgnoreCase("1")) {
					setHelpResourceId(R.drawable.help_content_car_list_1);
				}

				lblPlaceName.setText(placeName);
				currentPage = 1;

				// A new place restarts at page 1 with the default sort before fetching.
				resetDefaultValueforSort();
				getItemList(currentPage);
			}

		}
	}

	/***
	 * Create the sort dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id argument is not checked. The list position picked here is mapped to
		// sortId/sortOrder in onItemClick, so the order of each string array must match that
		// switch.
		String[] sortItemSeven;
		String[] sortItemNotSeven;
		sortItemSeven = getResources().getStringArray(
				R.array.cars_info_list_sort_item_by_seven);
		sortItemNotSeven = getResources().getStringArray(
				R.array.cars_info_list_sort_item_by_not_seven);

		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
		View alertView = getLayoutInflater().inflate(
				R.layout.cars_info_alert_dialog, null);
		dialogbuilder.setView(alertView);
		TextView txtTitle = (TextView) alertView.findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.cars_info_sort_dialog_title));
		ListView lv = (ListView) alertView.findViewById(R.id.alert_list);

		if (searchMode == 7) {
			lv.setAdapter(new ArrayAdapter<String>(this,
					R.layout.car_info_alert_dialog_items, sortItemSeven));
		} else {
			lv.setAdapter(new ArrayAdapter<String>(this,
					R.layout.car_info_alert_dialog_items, sortItemNotSeven));
		}

		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Marks the default sort, the first entry, as chosen when the dialog is built.
		lv.setItemChecked(0, true);
		lv.setOnItemClickListener(onItemClick);
		dialogDetails = dialogbuilder.create();
		// Drops the standard dialog title, since the inflated layout supplies its own txtTitle. It
		// is called before the dialog is shown.
		dialogDetails.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialogDetails;
	}

	/***
	 * Get maximum rows value by setting file.
	 * 
	 * @return max_row_count
	 */
	private int getMaxRowCount() {
		// Falls back to 20 rows per page when no value is saved.
		return (settings != null) ? settings.getInt("max_row_count", 20) : 20;
	}

	/***
	 * Get display money mode.
	 * 
	 * @return True: display money, false: otherwise
	 */
	private boolean getDisplayMoneyMode() {
		// Prices are shown unless "show_price" has been saved as false.
		return (settings != null) ? settings.getBoolean("show_price", true)
				: true;
	}

	/***
	 * Display title for screen.
	 */
	private void setScreenTitle() {
		// For a searchMode outside 1–7, title stays null and TextView.setText(null) leaves the
		// label empty.
		String title = null;
		if (searchMode == 1) {
			title = getString(R.string.cars_info_result_list_title);
		} else if (searchMode == 2) {
			title = getString(R.string.cars_info_product_list_title);
		} else if (searchMode == 3) {
			title = getString(R.string.cars_info_successfully_bit_title);
		} else if (searchMode == 4) {
			title = getString(R.string.cars_info_bit_list_title);
		} else if (searchMode == 5) {
			title = getString(R.string.cars_info_mylist_list_title);
		} else if (searchMode == 6) {
			title = getString(R.string.cars_info_mylist_notification_title);
		} else if (searchMode == 7) {
			title = getString(R.string.cars_info_mylist_rate_free_word_title);
			// Only mode 7 forces the title to 18sp. Other modes keep the size from the layout.
			lblScreenTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}

		lblScreenTitle.setText(title);
	}

	/***
	 * Set visibility on controls.
	 */
	private void setVisiblilityControls(int visibility) {
		// The place button and place label are not part of this group. setVisibleForPlaceSelection
		// handles the place button separately.
		btnNext.setVisibility(visibility);
		btnPrevious.setVisibility(visibility);
		lblPageNo.setVisibility(visibility);
		lvItemInfoList.setVisibility(visibility);
		btnSort.setVisibility(visibility);
	}

	private void setVisibleForPlaceSelection() {
		// Place filtering is offered only in search modes 1 and 7.
		if (searchMode == 1 || searchMode == 7) {
			btnPlaceSelection.setVisibility(View.VISIBLE);
		} else {
			btnPlaceSelection.setVisibility(View.INVISIBLE);
		}
	}

	/***
	 * Show place selection screen
	 */
	private void selectPlace() {
		// Packs the current place so the selection screen can start from it. The chosen place
		// comes back under the same "Place" key in onChildActivityClosed.
		PlaceInfo placeInfo = new PlaceInfo();

		placeInfo.setIdNo(placeId);
		placeInfo.setName(placeName);
		placeInfo.setOnePriceFlg(onePriceFlg);

		setActivityParam("Place", placeInfo);
		setActivityParam("GetPlacesMode", mode);
		setTransitAnimationType(TRANSIT_ANIMATION_FULL_UP);
		showActivity(PlaceSelectionActivity.class);
	}

	private void resetDefaultValueforSort() {
		sortId = "0";
		sortOrder = "0";
	}

	/***
	 * Get car item list from server by parameters.
	 * 
	 * @param pageIndex
	 */
	private void getItemList(int pageIndex) {
		// pageIndex is only what is requested. currentPage changes only in the success callback,
		// so a failed or cancelled request leaves paging where it was.
		HTTPService objService = new HTTPService(new HTTPServiceCallback() {

			@Override
			public void onSucessfully(Object returnData) {

				hideProgressDialog();

				// The whole list is replaced and a new adapter is built on each response, rather
				// than updating the old one.
				carInfoList = (ArrayList<CarInfo>) returnData;
				lvItemInfoList.setAdapter(new CarsItemAdapter(
						getApplicationContext(), carInfoList));

				// Total count and page number are read from static CarInfo fields after the
				// response, not from the list itself.
				carItemCount = CarInfo.RecordCount;
				int pageNo = CarInfo.PageNo;
				// Adopts the server's page. For example, asking for page 3 when the server reports
				// 2 sets currentPage to 2, and a reported 0 becomes 1.
				if (currentPage != pageNo) {
					currentPage = pageNo;
					if (currentPage < 1)
						currentPage = 1;
				}

				// On an empty result only the list is hidden. The paging and sort controls keep
				// whatever visibility they had, which is invisible before the first non-empty
				// result.
				if (carInfoList == null || carInfoList.size() < 1) {
					// No data
					lvItemInfoList.setVisibility(View.INVISIBLE);
					MessageBox.show(
							getActivityContext(),
							lblScreenTitle.getText().toString(),
							getActivityContext().getResources().getString(
									R.string.cars_info_message_no_car));
				} else {
					setVisiblilityControls(View.VISIBLE);

					// Must run before the next-button check below, because it recomputes totalPage
					// from the new count.
					setPagePageNoLabel();
					setVisibleForPlaceSelection();

					// With 45 items and 20 rows, totalPage is 3. Page 3 hides Next, and page 1
					// hides Previous.
					int visibleMode = (currentPage < totalPage) ? View.VISIBLE
							: View.INVISIBLE;
					btnNext.setVisibility(visibleMode);

					visibleMode = (currentPage > 1) ? View.VISIBLE
							: View.INVISIBLE;
					btnPrevious.setVisibility(visibleMode);
				}

			}

			@Override
			public void onFailed(int errorCode) {

				// Every branch closes the progress dialog. All except ERROR_CANCEL also show an
				// error message.
				switch (errorCode) {
				case HTTPService.ERROR_NETWORK:
					hideProgressDialog();

					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_xml_connect_gateway);
					break;

				case HTTPService.ERROR_XMLPARSER:
					hideProgressDialog();

					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_xml_parser);
					break;

				case HTTPService.ERROR_RETURN_DATA_INVALID:
					hideProgressDialog();

					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_return_data_invalid);
					break;

				case HTTPService.ERROR_SERVER_ERROR:
					hideProgressDialog();

					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_server_error);
					break;

				// ERROR_CANCEL closes the progress dialog without showing any message.
				case HTTPService.ERROR_CANCEL:
					hideProgressDialog();

					break;

				default:
					hideProgressDialog();

					MessageBox.show(getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_unknow);
					break;
				}
			}
		});

		// Shown before the request starts. Each success and failure path hides it.
		showProgressDialog(R.string.please_waiting);

		// searchMode is sent as a string. The login ID comes from the application-wide
		// RealCarAuctionApplication.loginID.
		objService.getItemList(String.valueOf(searchMode), placeId, itemNo,
				RealCarAuctionApplication.loginID, freeWord, cornerId, makerId,
				carName, maxRowCount, pageIndex, sortId, sortOrder, onePriceFlg);
	}

	/***
	 * Display page no label.
	 */
	private void setPagePageNoLabel() {

		// Example with page 3, 20 rows and 45 items: beginItem is 41 and endItem is 60, clamped to
		// 45, so the label reads "41-45/45" plus the items word.
		int beginItem = (currentPage - 1) * maxRowCount + 1;
		int endItem = beginItem + maxRowCount - 1;

		// Clamp the range to the item count
		if (endItem > carItemCount)
			endItem = carItemCount;
		// If currentPage lies past the data, beginItem exceeds endItem. For example, page 3 with
		// 30 items gives 41 > 30, so the range falls back to "1-30".
		if (beginItem > endItem)
			beginItem = 1;

		// Ceiling division: 45 items at 20 rows gives (44/20)+1 = 3 pages, 40 items gives 2, and 0
		// items still gives 1.
		totalPage = (carItemCount == 0) ? 1 : ((carItemCount - 1) / maxRowCount) + 1;

		// Avoid display for empty value
		String s;
		// A page holding one item shows "41/41" instead of a range. A zero count leaves the label
		// blank.
		if (beginItem == endItem)
			s = (carItemCount > 0) ? String.format("%s/%s %s", beginItem,
					carItemCount, getString(R.string.cars_items)) : "";
		else
			s = (carItemCount > 0) ? String.format("%s-%s/%s %s", beginItem,
					endItem, carItemCount, getString(R.string.cars_items)) : "";

		lblPageNo.setText(s);
	}

	/***
	 * Car list view adapter
	 */
	final class CarsItemAdapter extends BaseAdapter {

		/***
		 * Open the detail screen for the clicked row.
		 */
		public OnClickListener onRowClick = new OnClickListener() {

			// Reads the row position from the tag set in getView and passes the same params as
			// listViewOnItemClick.
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();

				setActivityParam("CarList", carInfoList);
				setActivityParam("OnePriceFlg", onePriceFlg);
				setActivityParam("DisplayIndex", position);
				setActivityParam("SearchMode", searchMode);

				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				showActivity(CarDetailActivity.class);
			}
		};

		/**
		 * Set from the list passed in by the success callback, the same object as the activity's
		 * carInfoList at that moment.
		 */
		private List<CarInfo> carList;
		private Context mContext;

		public CarsItemAdapter(Context context, List<CarInfo> carInfoList) {
			mContext = context;
			carList = carInfoList;
		}

		@Override
		public int getCount() {
			// The count comes from the activity's carInfoList, which getItemList assigns just
			// before building this adapter.
			return carInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders. The click handlers work from the position
			// alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused as-is. searchMode is set only in initialization, so a
			// recycled row always has the layout this mode needs.
			if (convertView == null) {
				LayoutInflater inflater;
				inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (searchMode == 7) {
					convertView = inflater.inflate(
							R.layout.layout_cars_car_item7, parent, false);
				} else {
					convertView = inflater.inflate(
							R.layout.layout_cars_car_item, parent, false);
				}
			}

			CarInfo carInfo = carList.get(position);

			// Get label controls
			TextView lblItemNo = getTextView(convertView, R.id.lblItemNo);
			// findViewById returns null when the inflated layout lacks an id, so each setter below
			// checks for null first.
			TextView lblCarName = getTextView(convertView, R.id.lblCarName);
			TextView lblPlaceName = getTextView(convertView, R.id.lblPlaceName);
			TextView lblGradeName = getTextView(convertView, R.id.lblGradeName);
			TextView lblModel = getTextView(convertView, R.id.lblModel);
			TextView lblLastPrice = getTextView(convertView, R.id.lblLastPrice);
			TextView lblHoldDate = getTextView(convertView, R.id.lblHoldDate);
			TextView lblModelYear = getTextView(convertView, R.id.lblModelYear);
			TextView lblColor = getTextView(convertView, R.id.lblColor);
			TextView lblDistance = getTextView(convertView, R.id.lblDistance);
			TextView lblStartTime = getTextView(convertView, R.id.lblStartTime);
			AutoFitTextView lblResultName = getAutoFitTextView(convertView,
					R.id.lblResultName);
			TextView lblEval = getTextView(convertView, R.id.lblEval);
			TextView lblDisplacement = getTextView(convertView,
					R.id.lblDisplacement);
			// Set values
			if (lblItemNo != null)
				lblItemNo.setText(String.valueOf(carInfo.getItemNo()));
			if (lblCarName != null)
				lblCarName.setText(carInfo.getCarName());
			if (lblResultName != null)
				lblResultName.setText(carInfo.getResultName());
			if (lblPlaceName != null)
				lblPlaceName.setText(carInfo.getPlaceName());
			if (lblGradeName != null)
				lblGradeName.setText(carInfo.getGradeName());
			if (lblModel != null)
				lblModel.setText(carInfo.getModel());
			if (lblEval != null)
				lblEval.setText(carInfo.getScore());
			if (lblDisplacement != null)
				lblDisplacement.setText(carInfo.getDisplacement());

			// The price is blank when the value is null or empty, or when show_price is off.
			// Otherwise it is formatted through the yen format string resource.
			if (lblLastPrice != null) {
				String lastPriceValue = carInfo.getLastPrice();
				String lastPrice = "";
				if (lastPriceValue != null && !lastPriceValue.equals(""))
					lastPrice = String.format(
							getString(R.string.cars_info_format_yen_string),
							lastPriceValue);

				lblLastPrice.setText((isDisplayMoney) ? lastPrice : "");
			}

			if (lblHoldDate != null)
				lblHoldDate.setText(carInfo.getHoldDate());
			if (lblModelYear != null)
				lblModelYear.setText(carInfo.getModelYear());
			if (lblColor != null)
				lblColor.setText(carInfo.getColor());
			if (lblDistance != null)
				lblDistance.setText(carInfo.getDistance());
			if (lblStartTime != null)
				lblStartTime.setText(carInfo.getStartTime());

			// change background create grey multiple row
			if (position % 2 == 0) {
				// Even rows are white and odd rows grey. The item-number cell turns yellow
				// whenever the correction count is above 0. Every label's colour is set on each
				// call because recycled rows would otherwise keep the previous row's colours.
				if (carInfo.getCorrectionCount() > 0)
					lblItemNo.setBackgroundColor(Color.YELLOW);
				else
					setWhiteColorBackground(lblItemNo);

				setWhiteColorBackground(lblCarName);
				setWhiteColorBackground(lblResultName);
				setWhiteColorBackground(lblPlaceName);
				setWhiteColorBackground(lblGradeName);
				setWhiteColorBackground(lblModel);
				setWhiteColorBackground(lblLastPrice);
				setWhiteColorBackground(lblHoldDate);
				setWhiteColorBackground(lblModelYear);
				setWhiteColorBackground(lblColor);
				setWhiteColorBackground(lblDistance);
				setWhiteColorBackground(lblStartTime);
				setWhiteColorBackground(lblEval);
				setWhiteColorBackground(lblDisplacement);
			} else {
				if (carInfo.getCorrectionCount() > 0)
					lblItemNo.setBackgroundColor(Color.YELLOW);
				else
					setGreyColorBackground(lblItemNo);

				setGreyColorBackground(lblCarName);
				setGreyColorBackground(lblResultName);
				setGreyColorBackground(lblPlaceName);
				setGreyColorBackground(lblGradeName);
				setGreyColorBackground(lblModel);
				setGreyColorBackground(lblLastPrice);
				setGreyColorBackground(lblHoldDate);
				setGreyColorBackground(lblModelYear);
				setGreyColorBackground(lblColor);
				setGreyColorBackground(lblDistance);
				setGreyColorBackground(lblStartTime);
				setGreyColorBackground(lblEval);
				setGreyColorBackground(lblDisplacement);
			}

			// set item position
			convertView.setTag(position);

			return convertView;
		}

		/***
		 * Get AutoFitTextView control from convertView.
		 * 
		 * @param convertView
		 * @param resourceId
		 * @return
		 */
		private AutoFitTextView getAutoFitTextView(View convertView,
				int resourceId) {
			return (AutoFitTextView) convertView
					.findViewById(resourceId);
		}

		/***
		 * Get TextView from convertView by resourceId.
		 * 
		 * @param convertView
		 * @param resourceId
		 * @return
		 */
		private TextView getTextView(View convertView, int resourceId) {
			return (TextView) convertView.findViewById(resourceId);
		}

		/***
		 * Set grey color to text view.
		 * 
		 * @param ctrl
		 */
		private void setGreyColorBackground(TextView ctrl) {
			// Light grey used for alternate rows. Null labels are skipped because some layouts
			// lack some ids.
			if (ctrl != null)
				ctrl.setBackgroundColor(Color.rgb(227, 224, 237));

		}

		/***
		 * Set white color to text view.
		 * 
		 * @param ctrl
		 */
		private void setWhiteColorBackground(TextView ctrl) {
			if (ctrl != null) {
				ctrl.setBackgroundColor(Color.WHITE);
			}
		}
	}

	/***
	 * Click event to navigate the next page.
	 */
	public OnClickListener btnNextClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Repeats the button-visibility rule. currentPage itself advances only when the
			// response arrives.
			if (currentPage < totalPage)
				getItemList(currentPage + 1);
		}
	};

	/***
	 * Click event to navigate the previous page.
	 */
	public OnClickListener btnPreviousClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same guard in the other direction, so page 1 never requests page 0.
			if (currentPage > 1)
				getItemList(currentPage - 1);
		}
	};

	/***
	 * Listen list view clicked event.
	 */
	public OnItemClickListener listViewOnItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The detail screen receives the whole current page plus the index, not a single car.
			setActivityParam("CarList", carInfoList);
			setActivityParam("OnePriceFlg", onePriceFlg);
			setActivityParam("DisplayIndex", position);
			setActivityParam("SearchMode", searchMode);

			setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
			showActivity(CarDetailActivity.class);

		}
	};

	/***
	 * Open the place selection screen.
	 */
	private OnClickListener btnPlaceSelectionClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			selectPlace();

		}
	};

	/***
	 * Event to sort list view
	 */
	public OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {

			// Outside mode 7, position 0 is the default and positions 1–6 pair sortId 1, 2 and 3
			// with sortOrder 1 then 2. Position 4, for example, gives "2"/"2". Mode 7 uses ids 2,
			// 4, 5 and 3 in list order.
			if (searchMode != 7) {
				switch (position) {
				case 0:
					sortId = "0";
					sortOrder = "0";
					break;

				case 1:
					sortId = "1";
					sortOrder = "1";
					break;

				case 2:
					sortId = "1";
					sortOrder = "2";
					break;

				case 3:
					sortId = "2";
					sortOrder = "1";
					break;

				case 4:
					sortId = "2";
					sortOrder = "2";
					break;

				case 5:
					sortId = "3";
					sortOrder = "1";
					break;

				case 6:
					sortId = "3";
					sortOrder = "2";
					break;
				default:
					sortId = "0";
					sortOrder = "0";
					break;
				}
			} else {
				switch (position) {
				case 0:
					sortId = "0";
					sortOrder = "0";
					break;

				case 1:
					sortId = "2";
					sortOrder = "1";
					break;

				case 2:
					sortId = "2";
					sortOrder = "2";
					break;

				case 3:
					sortId = "4";
					sortOrder = "1";
					break;

				case 4:
					sortId = "4";
					sortOrder = "2";
					break;

				case 5:
					sortId = "5";
					sortOrder = "1";
					break;

				case 6:
					sortId = "5";
					sortOrder = "2";
					break;

				case 7:
					sortId = "3";
					sortOrder = "1";
					break;

				case 8:
					sortId = "3";
					sortOrder = "2";
					break;

				default:
					sortId = "0";
					sortOrder = "0";
					break;
				}
			}

			// A new sort restarts at page 1. The dialog is dismissed after the request has been
			// started.
			currentPage = 1;
			getItemList(currentPage);
			dialogDetails.dismiss();
		}
	};
}
