/*
 * Shows the full detail of one car taken from a list handed over by the previous screen, one car
 * at a time. The list supplies only the keys: getCarDetail asks the server for the full record of
 * a row, and its success callback stores it in carInfo and redraws everything through setUI. Next
 * and previous store a pending step in actionNavi and fetch the neighbouring row, so
 * currentRowIndex moves only once that detail arrives. My-list and notification buttons go through
 * setConfirmMsg, a confirmation dialog and registItemMark, which flips the local flags and
 * refreshes the buttons with setEnableButton. Other buttons pass carInfo and the index to child
 * screens, and the current car is fetched again when one closes.
 */
package miletix.realcarauction.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import miletix.realcarauction.HTTPInfo.BaseInfo;
import miletix.realcarauction.HTTPInfo.CarInfo;
import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.PreviewRequestInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;
import miletix.realcarauction.dialog.ImageViewDialog;
import miletix.realcarauction.dialog.SpecDetailDialog;
import miletix.realcarauction.view.ImageSliderView;

/**
 * Views are looked up once in initialization(); carInfo, the record last returned by the server,
 * is what setUI and every click handler below read from.
 */
public class CarDetailActivity extends BaseActivity {

	private TextView lblScreenTitle = null;
	private RelativeLayout blockNavi;
	private ScrollView scvDetails;
	private ImageButton btnPrevious, btnNext;
	private RelativeLayout blockAvatar;
	private RelativeLayout blockSubControl;
	
	private RelativeLayout blockCharImage;
	private ImageView imvChartImage;
	private RelativeLayout blockOnePrice;
	private TextView lblOnePrice;
	private TextView lblOnePriceVal;
	
	private RelativeLayout blockOnePriceStatus;
	private TextView lblOnePriceStatus;
	private TextView lblOnePriceStatusVal;
	private ImageButton btnOnePriceStatus;
	private ImageButton btnAbsencePrice;
	private ImageButton btnMyListFlagSignUp, btnMyListFlagRelease,btnNotificationFlagSignUp,btnNotificationFlagRelease;
	private ImageButton btnPreviewRequest;

	private ImageSliderView sldImages;
	private ImageView imvCarAlert;
	private TextView lblCarTitle;

	private ImageViewDialog imageViewDialog;

	private TextView lblAlert;
	private TextView lblPlaceNameVal;
	private TextView lblTimesNoVal;
	private TextView lblHoldDateVal;
	private TextView lblItemNoVal;
	private TextView lblAbsencePriceVal;

	private RelativeLayout blockAbsencePrice;
	private RelativeLayout blockMyListFlag;
	private TextView lblMyListFlagVal;

	private RelativeLayout blockNotificationFlag;
	private RelativeLayout blockPreviewRequest; 
	private TextView lblNotificationFlagVal;
	private TextView lblPreviewRequestVal;

	private TextView lblCarNameVal;

	private RelativeLayout blockResult;
	private TextView lblGradeNameVal;
	private TextView lblResultVal;

	private TextView lblStartPriceVal;
	private RelativeLayout blockStartPrice;
	private RelativeLayout blockLastPrice;
	private TextView lblLastPriceVal;
	private RelativeLayout blockStartTime;
	private TextView lblStartTimeVal;

	private TextView lblEvalVal;
	private TextView lblYearModelVal;
	private TextView lblDistanceVal;
	private TextView lblColorOutsideVal;
	private TextView lblColorInsideVal;
	private TextView lblModelVal;
	private TextView lblDisplacementVal;
	private TextView lblShiftVal;
	private TextView lblInspectionVal;
	private TextView lblFuelVal;
	
	private TextView lblRecycleVal;
	private RelativeLayout blockRecycle;
	private TextView lblAirConditionerVal;
	private TextView lblEquipmentVal;
	
	private RelativeLayout blockPlatformNo;
	private TextView lblPlatformNoVal;
	private RelativeLayout blockRegisterNo;
	private TextView lblRegisterNoVal;
	private RelativeLayout blockCarHistory;
	private TextView lblCarHistoryVal;

	private RelativeLayout blockCorrectionDetail;
	private TextView lblCorrectionDetailVal;
	
	private SpecDetailDialog specDetailDialog;
	
	/**
	 * Summary entries from the previous screen; each one supplies only the keys for a detail
	 * request, while the full record is kept in carInfo.
	 */
	private ArrayList<CarInfo> carInfoList;
	/**
	 * Row of carInfoList on screen. It changes only in the detail success callback, so after a
	 * failed request it still points at the car that is displayed.
	 */
	private int currentRowIndex = 0;
	/**
	 * Pending step (-1, 0 or +1) for the request in flight. It is added to currentRowIndex when
	 * the detail arrives and reset to 0 after setUI(), or when the request fails.
	 */
	private int actionNavi = 0;
	/**
	 * Null until the first detail response arrives; the click handlers read it without a null
	 * check, relying on setUI having run first.
	 */
	private CarInfo carInfo;
	private SharedPreferences settings;
	/**
	 * Read once in initialization(); when false, setUI hides every price block.
	 */
	private boolean isShowCurrency;
	
	/**
	 * Set by setConfirmMsg to "1" to "4" before the dialog opens, then read both when the user
	 * confirms and in the registration success callback, so it identifies the action in flight.
	 */
	private String itemMarkValue;
	/**
	 * Result, my-list flag and notification flag of the shown car, copied from carInfo by setUI;
	 * registItemMark changes the two flags locally instead of fetching the car again.
	 */
	private String itemResult;
	private String itemMyListFlag;
	private String itemNotificationFlag;
	/**
	 * Preview request status copied from carInfo; setUI picks the status text from it and
	 * callPreviewRequest passes it on to the request screen.
	 */
	private int requestStatus = 0; 
	/**
	 * Passed in by the caller and sent with every detail request; the value 7 switches the title
	 * and help image and hides many blocks in setUI.
	 */
	private int searchMode = 0;
	
	private String onePriceFlg = "0";//0…地区出品モード（通常） 1…ワンプライス出品モード
	
	@Override
	protected void initialization() {
		// The layout must be set before the findViewById calls below, or they would all return
		// null.
		setContentView(R.layout.activity_car_detail);
		super.initialization();

		// Both parameters fall back to defaults when the caller did not pass them: search mode 0
		// and the flag "0".
		searchMode = ((Integer) getActivityParam("SearchMode", 0)).intValue();
		onePriceFlg = (String) getActivityParam("OnePriceFlg", "0");
		blockNavi = (RelativeLayout) findViewById(R.id.blockNavi);
		scvDetails = (ScrollView) findViewById(R.id.scvDetails);

		btnPrevious = (ImageButton) findViewById(R.id.btnPreview);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		blockAvatar = (RelativeLayout) findViewById(R.id.blockAvatar);

		blockCharImage = (RelativeLayout)findViewById(R.id.blockCharImage);
		// Hidden until setUI finds a spec image for the car.
		blockCharImage.setVisibility(View.GONE);
		imvChartImage = (ImageView)findViewById(R.id.imvChartImage);
		
		blockOnePrice= (RelativeLayout)findViewById(R.id.blockOnePrice);
		lblOnePrice = (TextView)findViewById(R.id.lblOnePrice);
		lblOnePriceVal = (TextView)findViewById(R.id.lblOnePriceVal);
		blockOnePriceStatus = (RelativeLayout)findViewById(R.id.blockOnePriceStatus);
		blockOnePriceStatus.setVisibility(View.VISIBLE);
		lblOnePriceStatus = (TextView)findViewById(R.id.lblOnePriceStatus);
		lblOnePriceStatusVal = (TextView)findViewById(R.id.lblOnePriceStatusVal);
		
		btnOnePriceStatus= (ImageButton) findViewById(R.id.btnOnePriceStatus);
		btnAbsencePrice = (ImageButton) findViewById(R.id.btnAbsencePrice);

		btnMyListFlagSignUp = (ImageButton) findViewById(R.id.btnMyListFlagSignUp);
		btnMyListFlagRelease = (ImageButton) findViewById(R.id.btnMyListFlagRelease);
		btnNotificationFlagSignUp = (ImageButton) findViewById(R.id.btnNotificationFlagSignUp);
		btnNotificationFlagRelease = (ImageButton) findViewById(R.id.btnNotificationFlagRelease);
		btnPreviewRequest = (ImageButton) findViewById(R.id.btnPreviewRequest);
		
		lblCarTitle = (TextView) findViewById(R.id.lblCarTitle);

		sldImages = (ImageSliderView)findViewById(R.id.sldImages);

		imvCarAlert = (ImageView) findViewById(R.id.imvAlert);
		lblAlert = (TextView) findViewById(R.id.lblAlert);

		lblPlaceNameVal = (TextView) findViewById(R.id.lblPlaceNameVal);
		lblTimesNoVal = (TextView) findViewById(R.id.lblTimesNoVal);
		lblHoldDateVal = (TextView) findViewById(R.id.lblHoldDateVal);
		lblItemNoVal = (TextView) findViewById(R.id.lblItemNoVal);
		lblAbsencePriceVal = (TextView) findViewById(R.id.lblAbsencePriceVal);

		blockAbsencePrice = (RelativeLayout) findViewById(R.id.blockAbsencePrice);
		blockMyListFlag = (RelativeLayout) findViewById(R.id.blockMyListFlag);
		lblMyListFlagVal = (TextView) findViewById(R.id.lblMyListFlagVal);

		blockNotificationFlag = (RelativeLayout) findViewById(R.id.blockNotificationFlag);
		blockPreviewRequest= (RelativeLayout) findViewById(R.id.blockPreviewRequest);
		lblNotificationFlagVal = (TextView) findViewById(R.id.lblNotificationFlagVal);
		lblPreviewRequestVal = (TextView) findViewById(R.id.lblPreviewRequestVal);

		lblCarNameVal = (TextView) findViewById(R.id.lblCarNameVal);

		blockResult = (RelativeLayout) findViewById(R.id.blockResult);
		lblGradeNameVal = (TextView) findViewById(R.id.lblGradeNameVal);
		lblResultVal = (TextView) findViewById(R.id.lblResultVal);

		lblStartPriceVal = (TextView) findViewById(R.id.lblStartPriceVal);
		blockStartPrice = (RelativeLayout) findViewById(R.id.blockStartPrice);
		blockLastPrice = (RelativeLayout) findViewById(R.id.blockLastPrice);
		lblLastPriceVal = (TextView) findViewById(R.id.lblLastPriceVal);
		blockStartTime = (RelativeLayout) findViewById(R.id.blockStartTime);
		lblStartTimeVal = (TextView) findViewById(R.id.lblStartTimeVal);
		
		lblEvalVal = (TextView) findViewById(R.id.lblEvalVal);
		lblYearModelVal = (TextView) findViewById(R.id.lblYearModelVal);
		lblDistanceVal = (TextView) findViewById(R.id.lblDistanceVal);
		lblColorOutsideVal = (TextView) findViewById(R.id.lblColorOutsideVal);
		lblColorInsideVal = (TextView) findViewById(R.id.lblColorInsideVal);
		lblModelVal = (TextView) findViewById(R.id.lblModelVal);
		lblDisplacementVal = (TextView) findViewById(R.id.lblDisplacementVal);
		lblShiftVal = (TextView) findViewById(R.id.lblShiftVal);
		lblInspectionVal = (TextView) findViewById(R.id.lblInspectionVal);
		lblFuelVal = (TextView) findViewById(R.id.lblFuelVal);
		lblRecycleVal = (TextView) findViewById(R.id.lblRecycleVal);
		blockRecycle = (RelativeLayout) findViewById(R.id.blockRecycle);
		lblAirConditionerVal = (TextView) findViewById(R.id.lblAirConditionerVal);
		lblEquipmentVal = (TextView) findViewById(R.id.lblEquipmentVal);
		blockPlatformNo = (RelativeLayout) findViewById(R.id.blockPlatformNo);
		lblPlatformNoVal = (TextView) findViewById(R.id.lblPlatformNoVal);
		blockRegisterNo = (RelativeLayout) findViewById(R.id.blockRegisterNo);
		lblRegisterNoVal = (TextView) findViewById(R.id.lblRegisterNoVal);
		blockCarHistory = (RelativeLayout) findViewById(R.id.blockCarHistory);
		lblCarHistoryVal = (TextView) findViewById(R.id.lblCarHistoryVal);

		lblCorrectionDetailVal = (TextView) findViewById(R.id.lblCorrectionDetailVal);
		blockCorrectionDetail = (RelativeLayout) findViewById(R.id.blockCorrectionDetail);
		
		lblScreenTitle = (TextView)findViewById(R.id.lblScreenTitle);


		// The listener objects are public fields with initializers, so they already exist when
		// this method runs.
		btnNext.setOnClickListener(btnNextClick);
		btnPrevious.setOnClickListener(btnPreviousClick);
		imvChartImage.setOnClickListener(btnChartImageClick);
		btnOnePriceStatus.setOnClickListener(btnOnePriceClick);
		btnAbsencePrice.setOnClickListener(btnAbsencePriceClick);
		btnMyListFlagSignUp.setOnClickListener(btnMyListFlagSignUpClick);
		btnMyListFlagRelease.setOnClickListener(btnMyListFlagReleaseClick);
		btnNotificationFlagSignUp.setOnClickListener(btnNotificationFlagSignUpClick);
		btnNotificationFlagRelease.setOnClickListener(btnNotificationFlagReleaseClick);
		btnPreviewRequest.setOnClickListener(btnPreviewRequestClick);
		
		blockSubControl = (RelativeLayout) findViewById(R.id.blockSubControl);
		// Kept hidden until the first detail arrives; setUI then chooses GONE or VISIBLE for each
		// button from the position in the list.
		btnNext.setVisibility(View.INVISIBLE);
		btnPrevious.setVisibility(View.INVISIBLE);

		if(searchMode == 7){
			lblScreenTitle.setText(R.string.car_detail_screen_title_7);
		}
		else{
			lblScreenTitle.setText(R.string.car_detail_screen_title);
		}

		// Each dialog is built once and reused for every car; its close listener reads the field
		// when clicked, after this assignment has finished.
		specDetailDialog = new SpecDetailDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				specDetailDialog.dismiss();
			}
		});

		imageViewDialog = new ImageViewDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageViewDialog.dismiss();
			}
		});

		if(searchMode == 7){
			setHelpResourceId(R.drawable.help_content_car_detail_7);
		}else{
			setHelpResourceId(R.drawable.help_content_car_detail);
		}

		// Prices are shown when the preference is missing or the store is null.
		settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		isShowCurrency = settings == null ? true : settings.getBoolean("show_price", true);

		// With an empty list no request is made, so the screen keeps its navigation hidden and
		// carInfo stays null.
		if(getCarList()){
			getCarDetail(currentRowIndex);
		}
		sldImages.setOnImageClickedListener(sldImagesClick);
	}//init

	@Override
	public void onChildActivityClosed(BaseActivity fromActivity){
		super.onChildActivityClosed(fromActivity);
		// reload the current item when a child activity closes
		getCarDetail(currentRowIndex);
	}
	/*
	 * 遷移前の車リストを受け取る
	 */
	private boolean getCarList(){

		// A missing parameter yields the empty default list, and the method then returns false
		// without touching currentRowIndex.
		carInfoList = (ArrayList) this.getActivityParam("CarList", new ArrayList());
		boolean returnVal;
		if(carInfoList.isEmpty()){
			returnVal = false;
		}else{
			// The index is used as given; getCarDetail passes it straight to carInfoList.get.
			currentRowIndex = ((Integer) this.getActivityParam("DisplayIndex", 0));
			returnVal = true;
		}
		return returnVal;
	}

	private void setUI(){
		// Fills every view from carInfo. It runs only from the detail success callback, after
		// currentRowIndex has already moved to the new row.
		Display display = getWindowManager().getDefaultDisplay();
		int margin = (int) getResources().getDimension(R.dimen.car_detail_margin);
		// Scrolling back to the top happens only on next or previous, so a reload after a child
		// screen keeps the reader's scroll position.
		if (actionNavi != 0)
			scvDetails.scrollTo(0, 0);

		blockNavi.setVisibility(View.VISIBLE);
		scvDetails.setVisibility(View.VISIBLE);

		// With three cars, row 0 hides previous, row 2 hides next, and row 1 shows both; with a
		// single car both stay hidden.
		btnPrevious.setVisibility(currentRowIndex == 0 ? View.GONE : View.VISIBLE);
		btnNext.setVisibility(currentRowIndex == carInfoList.size() - 1 ? View.GONE : View.VISIBLE);

		lblCarTitle.setText(carInfo.getItemNo() + ":" + carInfo.getCarName());

		// The first two slider slots always get a bitmap, falling back to the no-photo drawable,
		// while the three extra slots get null when the car has no such image.
		Bitmap objImg;
		byte[] imageBytes = carInfo.getImageB();
		if(imageBytes != null){			
			objImg = BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
		}else{
			objImg = BitmapFactory.decodeResource(getResources(),R.drawable.auction_no_photo);
		}
		sldImages.setImage1(objImg);

		imageBytes = carInfo.getImageF();
		if(imageBytes != null){			
			objImg = BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
		}else{
			objImg = BitmapFactory.decodeResource(getResources(),R.drawable.auction_no_photo);
		}
		sldImages.setImage2(objImg);

		// Starts at 2 for the two fixed slots and counts each extra image found; for example, two
		// extra images give a total of 4 for the slider.
		int totalImages = 2;

		imageBytes = carInfo.getImageOther1();
		if(imageBytes != null){
			objImg = BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
			totalImages++;
		}else{
			objImg = null;
		}
		sldImages.setImage3(objImg);

		imageBytes = carInfo.getImageOther2();
		if(imageBytes != null){
			objImg = BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
			totalImages++;
		}else{
			objImg = null;
		}
		sldImages.setImage4(objImg);

		imageBytes = carInfo.getImageOther3();
		if(imageBytes != null){
			objImg = BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
			totalImages++;
		}else{
			objImg = null;
		}
		sldImages.setImage5(objImg);

		sldImages.setTotalImage(totalImages);
		sldImages.initBtnState();

		// The marker and its label appear only when the car has at least one correction.
		if(carInfo.getCorrectionCount() > 0){
			imvCarAlert.setVisibility(View.VISIBLE);
			lblAlert.setVisibility(View.VISIBLE);
			if(objImg != null){
				// The marker height matches half the screen width less three margins, scaled by
				// the image's aspect ratio. For example, a 1080 px display with a 20 px margin
				// gives halfWidth 510, and a 640x480 image gives aspectRatio 0.75, so the height
				// is 382.
				float aspectRatio = (float)objImg.getHeight() / (float)objImg.getWidth();
				float halfWidth = (float)(display.getWidth() - margin * 3) / 2;
				imvCarAlert.getLayoutParams().height = (int)(halfWidth * aspectRatio);
			}
			imvCarAlert.setImageResource(R.drawable.car_details_highlight);
		}else{
			imvCarAlert.setVisibility(View.GONE);
			lblAlert.setVisibility(View.GONE);
		}

		imageBytes = carInfo.getImageSpect();
		if(imageBytes != null){
			objImg = BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
			// The spec image is drawn as a square of the display width less two margins; a 1080 px
			// display with a 20 px margin gives 1040 x 1040.
			imvChartImage.getLayoutParams().height = display.getWidth() - margin * 2;
			imvChartImage.getLayoutParams().width = display.getWidth() - margin * 2;
			imvChartImage.setImageBitmap(objImg);
		}

		// imageBytes still holds the spec image here, so the block appears only when that image
		// exists.
		blockCharImage.setVisibility(imageBytes != null ? View.VISIBLE : View.GONE);

		lblPlaceNameVal.setText(carInfo.getPlaceName());
		lblTimesNoVal.setText(carInfo.getTimesNo());
		lblHoldDateVal.setText(carInfo.getHoldDate());
		lblItemNoVal.setText(String.valueOf(carInfo.getItemNo()));
		// A null, empty or "0" absence price shows the "none" string; any other value goes through
		// getYen.
		String tmp = emptyIfNull(carInfo.getAbsencePrice());
		lblAbsencePriceVal.setText(tmp.equals("") || tmp.equals("0") ? getString(R.string.car_detail_none_string) : getYen(tmp));

		
		// In the regular mode the absence block follows the show-price setting; in the other mode
		// it is always hidden.
		if(onePriceFlg.equalsIgnoreCase("0")){
			//地区出品モード（通常）
			blockAbsencePrice.setVisibility(isShowCurrency ? View.VISIBLE : View.GONE);
		}else{
			//ワンプライス出品モード
			blockAbsencePrice.setVisibility(View.GONE); 
		}

		lblCarNameVal.setText(carInfo.getCarName());

		lblGradeNameVal.setText(carInfo.getGradeName());
		lblResultVal.setText(carInfo.getResultName());

		lblStartPriceVal.setText(getYen(carInfo.getStartPrice()));
		blockStartPrice.setVisibility(isShowCurrency ? View.VISIBLE : View.GONE);

		lblLastPriceVal.setText(getYen(carInfo.getLastPrice()));
		blockLastPrice.setVisibility(isShowCurrency ? View.VISIBLE : View.GONE);
		
		lblStartTimeVal.setText(carInfo.getStartTime());

		// Combines the overall grade with the outside and inside grades; for example 4, B and C
		// give "4 B/C".
		lblEvalVal.setText(carInfo.getEval() + " " + carInfo.getEvalOutside() + "/" + carInfo.getEvalInside());
		lblYearModelVal.setText(carInfo.getModelYear());
		lblDistanceVal.setText(carInfo.getDistance() + " " + carInfo.getDistanceType());
		// A colour change is appended in brackets only when present, so "White" with change
		// "Black" shows "White (Black)".
		tmp = emptyIfNull(carInfo.getColorChange());
		lblColorOutsideVal.setText(tmp.equals("") ? carInfo.getColorOutside() : carInfo.getColorOutside() + " (" + tmp + ")");
		lblColorInsideVal.setText(carInfo.getColorInside());
		lblModelVal.setText(carInfo.getModel());
		lblDisplacementVal.setText(carInfo.getDisplacement());
		lblShiftVal.setText(carInfo.getShift());
		lblInspectionVal.setText(carInfo.getInspection());
		lblFuelVal.setText(carInfo.getFuel());
		
		// The recycle fee uses its own format string rather than getYen, and like the other prices
		// it is hidden when prices are off.
		lblRecycleVal.setText(String.format(getString(R.string.car_detail_yen_string), carInfo.getRecycle()));
		blockRecycle.setVisibility(isShowCurrency ? View.VISIBLE : View.GONE);
		lblAirConditionerVal.setText(carInfo.getAirConditioner());
		lblEquipmentVal.setText(carInfo.getEquipment());

		lblPlatformNoVal.setText(carInfo.getPlatformNo());
		lblRegisterNoVal.setText(carInfo.getRegisterNo());
		lblCarHistoryVal.setText(carInfo.getCarHistory());
		
		// The one-price blocks need both the one-price mode flag "1" and the show-price setting;
		// otherwise both are hidden.
		if(onePriceFlg.equalsIgnoreCase("1") && isShowCurrency){
			//ワンプライス出品モード
			blockOnePrice.setVisibility(View.VISIBLE);
			lblOnePrice.setText(getString(R.string.car_detail_oneprice_txt));
			lblOnePriceVal.setText(String.format("%s%s",carInfo.getOnePrice(), getString(R.string.car_detail_money_unit)));
			
			blockOnePriceStatus.setVisibility(View.VISIBLE);
			lblOnePriceStatus.setText(getString(R.string.car_detail_oneprice_status));
			lblOnePriceStatusVal.setText(carInfo.getOnePriceStatusKbnName());
			
		}else{
			blockOnePrice.setVisibility(View.GONE);
			blockOnePriceStatus.setVisibility(View.GONE);
		}
		
		lblCorrectionDetailVal.setText(carInfo.getCorrectionDetail());
		// The correction text block follows the same count check as the image marker above.
		blockCorrectionDetail.setVisibility(carInfo.getCorrectionCount() > 0 ? View.VISIBLE : View.GONE);

		// emptyIfNull turns missing values into "" so the equals checks here and in
		// setEnableButton cannot throw on null.
		itemResult = emptyIfNull(carInfo.getResult());
		itemMyListFlag = emptyIfNull(carInfo.getMyListFlag());
		itemNotificationFlag = emptyIfNull(carInfo.getNotificationFlag());
		requestStatus = carInfo.getRequestStatus();

		// Status 5 hides the preview request block; for any other status the button is enabled
		// only when the result is "0", and a status outside 0 to 4 leaves the text empty.
		if(requestStatus == 5){
			blockPreviewRequest.setVisibility(View.GONE);
		}else{
			blockPreviewRequest.setVisibility(View.VISIBLE);
			btnPreviewRequest.setEnabled(itemResult.equals("0"));

			lblPreviewRequestVal.setText(requestStatus == 0 ? getString(R.string.car_detail_previewRequestStatus_0) :
				requestStatus == 1 ? getString(R.string.car_detail_previewRequestStatus_1) :
				requestStatus == 2 ? getString(R.string.car_detail_previewRequestStatus_1) :
				requestStatus == 3 ? getString(R.string.car_detail_previewRequestStatus_2) :
				requestStatus == 4 ? getString(R.string.car_detail_previewRequestStatus_3) :
				"");
		}

		// Called after the flags are copied, because setEnableButton reads the fields rather than
		// carInfo.
		setEnableButton();

		// Runs last so these hides override any visibility set earlier in this method.
		if(this.searchMode == 7){
			blockPreviewRequest.setVisibility(View.GONE);
			blockAvatar.setVisibility(View.GONE);
			blockCharImage.setVisibility(View.GONE);
			blockAbsencePrice.setVisibility(View.GONE);
			blockMyListFlag.setVisibility(View.GONE);
			blockNotificationFlag.setVisibility(View.GONE);
			blockResult.setVisibility(View.GONE);
			blockStartTime.setVisibility(View.GONE);
			blockPlatformNo.setVisibility(View.GONE); 
			blockRegisterNo.setVisibility(View.GONE);
			blockOnePrice.setVisibility(View.GONE);
			blockOnePriceStatus.setVisibility(View.GONE);
		}
	}//setUI

	/**
	 * Puts the raw value into the yen format string without parsing it, so any text is accepted.
	 */
	private String getYen(String val){
		return String.format(getString(R.string.cars_info_format_yen_string),val);
	}

	/**
	 * Any non-null value is turned into its string form; null becomes "".
	 */
	private String emptyIfNull(Object val){
		return val == null ? "" : val.toString();
	}
	
	/**
	 * Derives all mark and bid button state from the item fields and carInfo; called from setUI
	 * and again after a successful mark registration.
	 */
	private void setEnableButton()
	{
		// the one price button is enabled only while ONE_PRICE_STATUS_KBN is 0
		btnOnePriceStatus.setEnabled(carInfo.getOnePriceStatusKbn().equals("0"));
		// The absence bid button needs both a result of "0" and an absence flag of 1.
		btnAbsencePrice.setEnabled(itemResult.equals("0") && carInfo.getAbsenceFlag() == 1);
		
        // Each sign-up and release pair is exclusive: a flag of "0" shows only sign-up, any other
        // value shows only release.
        btnMyListFlagSignUp.setVisibility(itemMyListFlag.equals("0") ? View.VISIBLE : View.GONE);
        btnMyListFlagRelease.setVisibility(itemMyListFlag.equals("0") ? View.GONE:View.VISIBLE);
        lblMyListFlagVal.setText(itemMyListFlag.equals("0") ? getString(R.string.car_detail_none_string) : getString(R.string.car_detail_regist_string));

        // The notification buttons are enabled only when the result is "0", while the my-list
        // buttons are never disabled here.
        btnNotificationFlagSignUp.setEnabled(itemResult.equals("0"));
        btnNotificationFlagSignUp.setVisibility(itemNotificationFlag.equals("0") ? View.VISIBLE : View.GONE);
        btnNotificationFlagRelease.setEnabled(itemResult.equals("0"));
        btnNotificationFlagRelease.setVisibility(itemNotificationFlag.equals("0") ? View.GONE : View.VISIBLE);
        lblNotificationFlagVal.setText(itemNotificationFlag.equals("0") ? getString(R.string.car_detail_none_string) : getString(R.string.car_detail_regist_string));
	}

	/**
	 * Sends one mark change for the current car. The progress dialog is hidden in both callbacks;
	 * a non-zero status shows the server message and leaves the flags as they were.
	 */
	private void registItemMark(String itemMark){
		HTTPService httpService = new HTTPService(new HTTPServiceCallback() {
			@Override
			public void onSucessfully(Object returnData) {

				BaseInfo resultInfo = (BaseInfo)returnData;

				hideProgressDialog();
				if(resultInfo.getStatus() != 0){
					MessageBox.show(getActivityContext(),getString(R.string.car_detail_screen_title), resultInfo.getMessage());
				}else{
					// 1: my list register, 2: my list release, 3: notification register, 4: notification release
					if(itemMarkValue.equals("1")){
						itemMyListFlag = "1";
					}else if(itemMarkValue.equals("2")){
						itemMyListFlag = "0";
					}else if(itemMarkValue.equals("3")){
						itemNotificationFlag = "1";
					}else if(itemMarkValue.equals("4")){
						itemNotificationFlag = "0";
					}

					setEnableButton();
				}

			}

			@Override
			public void onFailed(int errorCode) {
				hideProgressDialog();
				catchSystemErrors( errorCode);
			}
		});

		showProgressDialog(R.string.please_waiting);

		// The mark code is the itemMarkValue string passed in by okItemMarkClick.
		httpService.registerItemMark(carInfo, itemMark, RealCarAuctionApplication.loginID);
	}

	/*
	 * 車詳細情報を取る
	 */
	private void getCarDetail(int index){
		// index is the target row, which can differ from currentRowIndex during navigation; the
		// keys come from the list entry, not from carInfo.
		CarInfo currCar = carInfoList.get(index);
		HTTPService objService = new HTTPService(new HTTPServiceCallback() {

			@Override
			public void onSucessfully(Object returnData) {
				carInfo = (CarInfo) returnData;
				// For example, at row 2 pressing next requests row 3 with actionNavi 1, and this
				// sum makes it 3. actionNavi is reset only after setUI because setUI checks it to
				// decide whether to scroll.
				currentRowIndex += actionNavi;
				setUI();
				actionNavi = 0;
				hideProgressDialog();
			}

			@Override
			public void onFailed(int errorCode) {
				// Clearing the step on failure stops a later reload from moving the index by a
				// step whose request never succeeded.
				actionNavi = 0;
				hideProgressDialog();
				catchSystemErrors( errorCode);
			}
		});

		showProgressDialog(R.string.please_waiting);

		objService.getCarDetails(currCar.getPlaceId(), currCar.getTimesNo(), String.valueOf(currCar.getItemNo()), RealCarAuctionApplication.loginID ,String.valueOf(searchMode), onePriceFlg);
	}

	/*
	 * 下見依頼内容を取得して下見依頼画面を開く
	 */

	private void callPreviewRequest()
	{
		// Fetches the preview request content for the current car and opens the request screen
		// only when exactly one entry comes back; with any other count nothing follows after the
		// progress dialog closes.
		HTTPService objService = new HTTPService(new HTTPServiceCallback() {
			@Override
			public void onSucessfully(Object returnData) {
				ArrayList<PreviewRequestInfo> previewRequestInfos = (ArrayList<PreviewRequestInfo>)returnData;
				hideProgressDialog();
				if(previewRequestInfos != null && previewRequestInfos.size() == 1){

					PreviewRequestInfo previewRequestInfo = previewRequestInfos.get(0);
					// The returned entry is completed with the login ID, the place and the status
					// currently shown before it is handed to the next screen.
					previewRequestInfo.setLoginID(RealCarAuctionApplication.loginID);
					previewRequestInfo.setPlaceID(carInfo.getPlaceId());
					previewRequestInfo.setRequestStatus(requestStatus);

					setActivityParam("PreviewRequestInfo", previewRequestInfo);
					setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
					showActivity(PreviewRequestActivity.class);
				}
			}

			@Override
			public void onFailed(int errorCode) {
				hideProgressDialog();
				catchSystemErrors(errorCode);
			}
		});

		showProgressDialog(R.string.please_waiting);
		objService.getPreviewRequestContent(carInfo.getPlaceId(), carInfo.getTimesNo(), String.valueOf(carInfo.getItemNo()), RealCarAuctionApplication.loginID);

	}

	/**
	 * Maps each HTTPService error code to a message dialog; a code not listed falls to the
	 * unknown-error message.
	 */
	private void catchSystemErrors(int errorCode){
		switch(errorCode){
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
		// ERROR_CANCEL is handled silently with no dialog.
		case HTTPService.ERROR_CANCEL:
			break;
		default:
			MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow);
			break;
		}
	}

	//============= Event handlers =============//

	public View.OnClickListener btnNextClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			// The bound check repeats the button hiding from setUI, so nothing is requested past
			// either end of the list.
			if(currentRowIndex < carInfoList.size()-1){
				actionNavi = 1;
				getCarDetail(currentRowIndex + 1);
			}
		}
	};

	public View.OnClickListener btnPreviousClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			if(currentRowIndex > 0){
				actionNavi = -1;
				getCarDetail(currentRowIndex - 1);
			}
		}
	};

	public View.OnClickListener btnChartImageClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			// Passes the whole record; the spec dialog picks what it shows from carInfo.
			specDetailDialog.show(carInfo);

		}
	};

	public View.OnClickListener btnOnePriceClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			// The child screen gets the record and its row; when it closes, onChildActivityClosed
			// fetches the same row again.
			setActivityParam("CarInfo", carInfo);
			setActivityParam("DisplayIndex", currentRowIndex);
			setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
			showActivity(OnePriceActivity.class);
		}
	};

	public View.OnClickListener btnAbsencePriceClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			setActivityParam("CarInfo", carInfo);
			setActivityParam("DisplayIndex", currentRowIndex);
			setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
			showActivity(RegisterAbsenceBidActivity.class);
		}
	};

	public View.OnClickListener btnMyListFlagSignUpClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			// The codes 1 to 4 passed by these handlers match the branches in the registItemMark
			// success callback.
			setConfirmMsg(1);
		}
	};

	public View.OnClickListener btnMyListFlagReleaseClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			setConfirmMsg(2);
		}
	};

	public View.OnClickListener btnNotificationFlagSignUpClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			setConfirmMsg(3);
		}
	};

	public View.OnClickListener btnNotificationFlagReleaseClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			setConfirmMsg(4);
		}
	};

	public View.OnClickListener btnPreviewRequestClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			callPreviewRequest();
		}
	};

	public DialogInterface.OnClickListener okItemMarkClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface alert, int id) {
			// Uses the itemMarkValue stored by setConfirmMsg just before this dialog opened.
			registItemMark(itemMarkValue);
		}
	};

	public DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface alert, int id) {
			alert.dismiss();
		}
	};

	public View.OnClickListener imvCarAfterClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			if(carInfo.getImageF() != null)
				imageViewDialog.show(carInfo.getImageF());
		}

	};

	public View.OnClickListener imvCarBeforeClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			if(carInfo.getImageB() != null)
				imageViewDialog.show(carInfo.getImageB());
		}
	};


	public ImageSliderView.OnImageClickedListener sldImagesClick = new ImageSliderView.OnImageClickedListener() {

		@Override
		public void onImageClicked(int index)
		{
			// Slider positions 1 to 5 match setImage1 to setImage5 in setUI; any other index is
			// ignored.
			switch(index){
			case 1:
				imageViewDialog.show(carInfo.getImageB());
				break;
			case 2:
				imageViewDialog.show(carInfo.getImageF());
				break;
			case 3:
				imageViewDialog.show(carInfo.getImageOther1());
				break;
			case 4:
				imageViewDialog.show(carInfo.getImageOther2());
				break;
			case 5:
				imageViewDialog.show(carInfo.getImageOther3());
				break;
			default:break;
			}
		}
	};


	/**
	 * Builds a modal confirmation with centred text; since it cannot be cancelled, only the two
	 * buttons close it.
	 */
	private void confirmMessage(int titleId,int messageId,String okText,String cancelText,DialogInterface.OnClickListener okClick,DialogInterface.OnClickListener cancelClick){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageId);
		builder.setTitle(titleId);
		builder.setCancelable(false);
		builder.setPositiveButton(okText, okClick);
		builder.setNegativeButton(cancelText, cancelClick);
		AlertDialog alert = builder.create();
        alert.show();
        // The message and title views exist only after show(), so they are looked up afterwards.
        TextView messageView = (TextView)alert.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        
        // The title view is found by its platform resource name and is centred only when that
        // lookup finds it.
        TextView titleView = (TextView)alert.findViewById(this.getResources().getIdentifier("alertTitle", "id", "android"));
        if(titleView != null){
			titleView.setGravity(Gravity.CENTER);
        }
		
	}


	/**
	 * Stores the action code first, then picks the title and message for it; an unknown code
	 * leaves both ids at 0.
	 */
	private void setConfirmMsg(int itemMark){

		int confirmMessage = 0;
		int confirmTitle = 0;
		itemMarkValue = String.valueOf(itemMark);
		switch(itemMark){
			case 1:
				confirmTitle = R.string.car_detail_title_regist_mylist;
				confirmMessage = R.string.car_detail_message_regist_mylist;
				break;
			case 2:
				confirmTitle = R.string.car_detail_title_unregist_mylist;
				confirmMessage = R.string.car_detail_message_unregist_mylist;
				break;
			case 3:
				confirmTitle = R.string.car_detail_title_regist_notify;
				confirmMessage = R.string.car_detail_message_regist_notify;
				break;
			case 4:
				confirmTitle = R.string.car_detail_title_unregist_notify;
				confirmMessage = R.string.car_detail_message_unregist_notify;
				break;
		}
		
		// The OK and Cancel labels reuse strings from the absence bid screen.
		confirmMessage(confirmTitle,confirmMessage,getString(R.string.register_absence_bid_ok),getString(R.string.register_absence_bid_cancel),okItemMarkClick,cancelClick);
		
	}

}
