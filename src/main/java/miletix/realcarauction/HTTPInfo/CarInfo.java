/*
 * Holds one auction car record and fills it from the server's XML. getList walks a whole response
 * with a pull parser. For each Item element it collects the child elements as name/value pairs and
 * builds one CarInfo from them with the pair constructor. PageNo and ResultCount go into static
 * fields shared by every instance. appendCarInfo updates an existing object in place from a
 * single-record response. In both paths, a Status of -1 raises ServerErrorException, and text that
 * is not a valid number or valid Base64 ends as InvalidDataException.
 */
package miletix.realcarauction.HTTPInfo;

import android.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CarInfo extends BaseInfo{
	
	/**
	 * Element carrying the response status. appendCarInfo and getList treat -1 as a server error,
	 * while the pair constructor stores any numeric value through setStatus.
	 */
	public static final String TAG_STATUS = "Status";
	
	/**
	 * Static, so every CarInfo and every getList call share these two values. getList overwrites
	 * each one only when its tag appears and never resets it, so a response without PageNo keeps
	 * the value from an earlier response.
	 */
	public static int PageNo = 0;	
	public static int RecordCount = 0;
	
	/**
	 * In getList, the start of an Item element begins a new pair list and its end turns that list
	 * into one CarInfo.
	 */
	static String Name_Item = "Item";
	static String Name_ItemNo = "ItemNo";
	
	/**
	 * All element names are compared with equalsIgnoreCase, so "carname" or "CARNAME" match as
	 * well.
	 */
	static String Name_CarName = "CarName";
	static String Name_GradeName = "GradeName";
	static String Name_ModelYear = "ModelYear";
	/**
	 * ImageList fills the imageSpect field, not a field named after the element.
	 */
	static String Name_ImageList = "ImageList";
	static String Name_ImageF = "ImageF";
	static String Name_ImageB = "ImageB";
	
	/**
	 * Only appendCarInfo matches these three names. The pair constructor has no branch for them,
	 * so the images stay null on records built by getList.
	 */
	static String Name_ImageOther1 = "ImageOther1";
	static String Name_ImageOther2 = "ImageOther2";
	static String Name_ImageOther3 = "ImageOther3";
	
	static String Name_ColorOutside = "ColorOutside";
	static String Name_ColorChange = "ColorChange";
	static String Name_ColorInside = "ColorInside";
	static String Name_Distance = "Distance";
	static String Name_DistanceType = "DistanceType";
	static String Name_Model = "Model";
	static String Name_Displacement = "Displacement";
	static String Name_Shift = "Shift";
	static String Name_Inspection = "Inspection";
	static String Name_Fuel = "Fuel";
	static String Name_Recycle = "Recycle";
	static String Name_AirConditioner = "AirConditioner";
	static String Name_Equipment = "Equipment";
	static String Name_PlatformNo = "PlatformNo";
	static String Name_RegisterNo = "RegisterNo";
	static String Name_CarHistory = "CarHistory";
	static String Name_Eval = "Eval";
	static String Name_EvalOutside = "EvalOutside";
	static String Name_EvalInside = "EvalInside";
	static String Name_Result = "Result";
	static String Name_ResultName = "ResultName";
	static String Name_StartPrice = "StartPrice";
	static String Name_LastPrice = "LastPrice";
	static String Name_StartTime = "StartTime";
	static String Name_AbsencePrice = "AbsencePrice";
	
	static String Name_BidCount = "BidCount";
	static String Name_MyListFlag  = "MyListFlag";
	static String Name_NotificationFlag= "NotificationFlag";
	/**
	 * getList reads PageNo and ResultCount wherever they occur and stores them in the static
	 * fields rather than in a record's pairs.
	 */
	static String Name_PageNo= "PageNo";
	static String Name_ResultCount= "ResultCount";
	
	static String Name_PlaceID = "PlaceID";
	static String Name_PlaceName = "PlaceName";
	static String Name_TimesNo = "TimesNo";
	static String Name_HoldDate = "HoldDate";
	static String Name_Color = "Color";
	static String Name_CorrectionCount = "CorrectionCount";
	static String Name_CorrectionDetail = "CorrectionDetail";
	static String Name_AbsenceFlag = "AbsenceFlag";
	static String Name_Score = "Score";
	static String Name_MemberType = "MemberType";
	static String Name_RequestStatus = "RequestStatus";
	static String Name_OnePrice = "OnePrice";
	static String Name_OnePriceStatusKbn = "OnePriceStatusKbn";
	static String Name_OnePriceStatusKbnName = "OnePriceStatusKbnName";
	
	/**
	 * Instance defaults ("" for text, 0 for numbers, null for images) remain whenever no pair
	 * names the element, and appendCarInfo keeps earlier values for elements a response leaves
	 * out.
	 */
	private int itemNo = 0;
	private String carName = "";
	private String gradeName = "";
	private String modelYear = "";
	/**
	 * Image fields hold decoded bytes, or null when the element is absent or decodes to zero
	 * bytes.
	 */
	private byte[] imageF = null;
	private byte[] imageB = null;
	
	private byte[] imageOther1 = null;
	private byte[] imageOther2 = null;
	private byte[] imageOther3 = null;
	
	private byte[] imageSpect = null;
	private String ColorOutside = "";
	private String ColorChange = "";
	private String ColorInside = "";
	private String Distance = "";
	private String DistanceType = "";
	private String Model = "";
	private String Displacement = "";
	private String Shift = "";
	private String Inspection = "";
	private String Fuel = "";
	private String Recycle = "";
	private String AirConditioner = "";
	private String Equipment = "";
	private String PlatformNo = "";
	private String RegisterNo = "";
	private String CarHistory = "";
	private String Eval = "";
	private String EvalOutside = "";
	private String EvalInside = "";
	private String Score = "";
	private String Result = "";
	private String ResultName = "";
	private String StartPrice = "";
	private String LastPrice = "";
	private String StartTime = "";
	private String AbsencePrice = "";
	private String BidCount = "";
	private String MyListFlag = "";
	private String NotificationFlag= ""; 

	private String placeId = "";
	private String placeName = "";
	private String timesNo = "";
	private String holdDate =  "";
	private String Color = "";
	/**
	 * Numeric fields are filled with Integer.parseInt, so empty or non-numeric element text throws
	 * NumberFormatException instead of leaving 0.
	 */
	private int  CorrectionCount = 0;
	private String CorrectionDetail = "";
	private int  AbsenceFlag = 0;
	private int  MemberType = 0;
	private int  RequestStatus = 0;
	private String OnePrice = "";
	private String OnePriceStatusKbn = "";
	private String OnePriceStatusKbnName= "";
	
	
	/**
	 * Leaves every field at its default until the setters or appendCarInfo fill it.
	 */
	public CarInfo(){
	}
	
	/**
	 * Fills fields from pairs such as those getList collects for one Item. A NumberFormatException
	 * from a numeric field leaves this constructor, and getList reports it as
	 * InvalidDataException.
	 */
	public CarInfo(List<NameValuePair> parserResult){

		// Each pair is tested against the names in turn, and the first match sets its field and
		// skips the rest. Names with no branch are ignored, and when a name repeats, the last pair
		// wins.
		for (NameValuePair nvp : parserResult) {
			// Unlike appendCarInfo and getList, this branch does not reject -1; it stores whatever
			// number arrives.
			if(nvp.getName().equalsIgnoreCase( TAG_STATUS)){
				setStatus(Integer.parseInt(nvp.getValue()));
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_CarName)){
				setCarName(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_GradeName)){
				setGradeName(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_ModelYear)){
				setModelYear(nvp.getValue());
				continue;
			}
		
			// getImageValue decodes the Base64 text and turns a zero-length result into null.
			if(nvp.getName().equalsIgnoreCase( Name_ImageF)){
				setImageF(getImageValue(nvp.getValue()));
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_ImageB)){
				setImageB(getImageValue(nvp.getValue()));
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_ImageList)){
				setImageSpect(getImageValue(nvp.getValue()));
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_ColorOutside)){
				setColorOutside(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_ColorChange)){
				setColorChange(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_ColorInside)){
				setColorInside(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_Distance)){
				setDistance(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_DistanceType)){
				setDistanceType(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_Model)){
				setModel(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_Displacement)){
				setDisplacement(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_Shift)){
				setShift(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_Inspection)){
				setInspection(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_Fuel)){
				setFuel(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_Recycle)){
				setRecycle(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_AirConditioner)){
				setAirConditioner(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_Equipment)){
				setEquipment(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_PlatformNo)){
				setPlatformNo(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_RegisterNo)){
				setRegisterNo(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_CarHistory)){
				setCarHistory(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_Eval)){
				setEval(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_EvalOutside)){
				setEvalOutside(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_EvalInside)){
				setEvalInside(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_Result)){
				setResult(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_ResultName)){
				setResultName(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_StartPrice)){
				setStartPrice(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_LastPrice)){
				setLastPrice(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_StartTime)){
				setStartTime(nvp.getValue());
				continue;
			}
			
			if(nvp.getName().equalsIgnoreCase( Name_AbsencePrice)){
				setAbsencePrice(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_BidCount)){
				setBidCount(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_MyListFlag)){
				setMyListFlag(nvp.getValue());
				continue;
			}
		
			if(nvp.getName().equalsIgnoreCase( Name_NotificationFlag)){
				setNotificationFlag(nvp.getValue());
				continue;
			}
			
			// ItemNo is numeric: for example "12" gives 12, while "" or "A1" throws
			// NumberFormatException.
			if(nvp.getName().equalsIgnoreCase( Name_ItemNo)){
				setItemNo(Integer.parseInt(nvp.getValue()));
				continue;
			}
			if(nvp.getName().equalsIgnoreCase( Name_PlaceID)){
				setPlaceId(nvp.getValue());
				continue;
			}
			if(nvp.getName().equalsIgnoreCase( Name_PlaceName)){
				setPlaceName(nvp.getValue());
				continue;
			}
			if(nvp.getName().equalsIgnoreCase( Name_TimesNo)){
				setTimesNo(nvp.getValue());
				continue;
			}
			if(nvp.getName().equalsIgnoreCase( Name_HoldDate)){
				setHoldDate(nvp.getValue());
				continue;
			}
			
			
			if(nvp.getName().equalsIgnoreCase( Name_Color)){
				setColor(nvp.getValue());
				continue;
			}
			if(nvp.getName().equalsIgnoreCase( Name_CorrectionCount)){
				setCorrectionCount(Integer.parseInt(nvp.getValue()));
				continue;
			}
			if(nvp.getName().equalsIgnoreCase( Name_CorrectionDetail)){
				setCorrectionDetail(nvp.getValue());
				continue;
			}
			if(nvp.getName().equalsIgnoreCase( Name_AbsenceFlag)){
				setAbsenceFlag(Integer.parseInt(nvp.getValue()));
				continue;
			}
			
			if(nvp.getName().equalsIgnoreCase( Name_Score)){
				setScore(nvp.getValue());
				continue;
			}
			
			if(nvp.getName().equalsIgnoreCase( Name_MemberType)){
				setMemberType(Integer.parseInt(nvp.getValue()));
				continue;
			}
			if(nvp.getName().equalsIgnoreCase( Name_RequestStatus)){
				setRequestStatus(Integer.parseInt(nvp.getValue()));
				continue;
			}
			if(nvp.getName().equalsIgnoreCase( Name_OnePrice)){
				setOnePrice(nvp.getValue());
				continue;
			}
			
			if(nvp.getName().equalsIgnoreCase( Name_OnePriceStatusKbn)){
				setOnePriceStatusKbn(nvp.getValue());
				continue;
			}
			
			if(nvp.getName().equalsIgnoreCase( Name_OnePriceStatusKbnName)){
				setOnePriceStatusKbnName(nvp.getValue());
				continue;
			}
		}
	}
	
	

	/**
	 * The accessors store and return references directly, so a byte array passed to or taken from
	 * an image accessor is the same array the object holds.
	 */
	public int getMemberType() {
		return MemberType;
	}

	public void setMemberType(int memberType) {
		MemberType = memberType;
	}

	public int getRequestStatus() {
		return RequestStatus;
	}

	public void setRequestStatus(int requestStatus) {
		RequestStatus = requestStatus;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getTimesNo() {
		return timesNo;
	}

	public void setTimesNo(String timesNo) {
		this.timesNo = timesNo;
	}

	public String getHoldDate() {
		return holdDate;
	}

	public void setHoldDate(String holdDate) {
		this.holdDate = holdDate;
	}

	public String getColor() {
		return Color;
	}

	public void setColor(String color) {
		Color = color;
	}

	public int getCorrectionCount() {
		return CorrectionCount;
	}

	public void setCorrectionCount(int correctionCount) {
		CorrectionCount = correctionCount;
	}

	public String getCorrectionDetail() {
		return CorrectionDetail;
	}

	public void setCorrectionDetail(String correctionDetail) {
		CorrectionDetail = correctionDetail;
	}

	public int getItemNo() {
		return itemNo;
	}
	public void setItemNo(int itemNo) {
		this.itemNo = itemNo;
	}
	public String getCarName() {
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	
	public String getModelYear() {
		return modelYear;
	}
	
	public void setModelYear(String modelYear) {
		this.modelYear = modelYear;
	}
	public byte[] getImageF() {
		return imageF;
	}
	public void setImageF(byte[] imageF) {
		this.imageF = imageF;
	}
	public byte[] getImageB() {
		return imageB;
	}
	
	public void setImageOther1(byte[] imageOther1) {
		this.imageOther1 = imageOther1;
	}
	public byte[] getImageOther1() {
		return imageOther1;
	}
	
	public void setImageOther2(byte[] imageOther2) {
		this.imageOther2 = imageOther2;
	}
	public byte[] getImageOther2() {
		return imageOther2;
	}
	
	public void setImageOther3(byte[] imageOther3) {
		this.imageOther3 = imageOther3;
	} 
	public byte[] getImageOther3() {
		return imageOther3;
	}
	
	public void setImageB(byte[] imageB) {
		this.imageB = imageB;
	}
	public byte[] getImageSpect() {
		return imageSpect;
	}
	public void setImageSpect(byte[] imageSpect) {
		this.imageSpect = imageSpect;
	}
	public String getColorOutside() {
		return ColorOutside;
	}
	public void setColorOutside(String colorOutside) {
		ColorOutside = colorOutside;
	}
	public String getColorChange() {
		return ColorChange;
	}
	public void setColorChange(String colorChange) {
		ColorChange = colorChange;
	}
	public String getColorInside() {
		return ColorInside;
	}
	public void setColorInside(String colorInside) {
		ColorInside = colorInside;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getDistanceType() {
		return DistanceType;
	}
	public void setDistanceType(String distanceType) {
		DistanceType = distanceType;
	}
	public String getModel() {
		return Model;
	}
	public void setModel(String model) {
		Model = model;
	}
	public String getDisplacement() {
		return Displacement;
	}
	public void setDisplacement(String displacement) {
		Displacement = displacement;
	}
	public String getShift() {
		return Shift;
	}
	public void setShift(String shift) {
		Shift = shift;
	}
	public String getInspection() {
		return Inspection;
	}
	public void setInspection(String inspection) {
		Inspection = inspection;
	}
	public String getFuel() {
		return Fuel;
	}
	public void setFuel(String fuel) {
		Fuel = fuel;
	}
	public String getRecycle() {
		return Recycle;
	}
	public void setRecycle(String recycle) {
		Recycle = recycle;
	}
	public String getAirConditioner() {
		return AirConditioner;
	}
	public void setAirConditioner(String airConditioner) {
		AirConditioner = airConditioner;
	}
	public String getEquipment() {
		return Equipment;
	}
	public void setEquipment(String equipment) {
		Equipment = equipment;
	}
	public String getPlatformNo() {
		return PlatformNo;
	}
	public void setPlatformNo(String platformNo) {
		PlatformNo = platformNo;
	}
	public String getRegisterNo() {
		return RegisterNo;
	}
	public void setRegisterNo(String registerNo) {
		RegisterNo = registerNo;
	}
	public String getCarHistory() {
		return CarHistory;
	}
	public void setCarHistory(String carHistory) {
		CarHistory = carHistory;
	}
	public String getEval() {
		return Eval;
	}
	public void setEval(String eval) {
		Eval = eval;
	}
	public String getEvalOutside() {
		return EvalOutside;
	}
	public void setEvalOutside(String evalOutside) {
		EvalOutside = evalOutside;
	}
	
	public String getEvalInside() {
		return EvalInside;
	}
	
	public void setEvalInside(String evalInside) {
		EvalInside = evalInside;
	}
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
	}
	
	public String getResultName() {
		return ResultName;
	}
	
	public void setResultName(String resultName) {
		ResultName = resultName;
	}
	public String getStartPrice() {
		return StartPrice;
	}
	public void setStartPrice(String startPrice) {
		StartPrice = startPrice;
	}
	public String getLastPrice() {
		return LastPrice;
	}
	public void setLastPrice(String lastPrice) {
		LastPrice = lastPrice;
	}
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getAbsencePrice() {
		return AbsencePrice;
	}
	public void setAbsencePrice(String absencePrice) {
		AbsencePrice = absencePrice;
	}
	public String getBidCount() {
		return BidCount;
	}
	public void setBidCount(String bidCount) {
		BidCount = bidCount;
	}

	public String getMyListFlag() {
		return MyListFlag;
	}

	public void setMyListFlag(String myListFlag) {
		MyListFlag = myListFlag;
	}
	public String getNotificationFlag() {
		return NotificationFlag;
	}
	public void setNotificationFlag(String notificationFlag) {
		NotificationFlag = notificationFlag;
	}
	
	public int getAbsenceFlag() {
		return AbsenceFlag;
	}
	public void setAbsenceFlag(int absenceFlag) {
		AbsenceFlag = absenceFlag;
	}
	
	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}
	
	public String getOnePrice() {
		return OnePrice;
	}
	public void setOnePrice(String onePrice) {
		OnePrice = onePrice;
	}

	public String getOnePriceStatusKbn() {
		return OnePriceStatusKbn;
	}

	public void setOnePriceStatusKbn(String onePriceStatusKbn) {
		OnePriceStatusKbn = onePriceStatusKbn;
	}

	public String getOnePriceStatusKbnName() {
		return OnePriceStatusKbnName;
	}

	public void setOnePriceStatusKbnName(String onePriceStatusKbnName) {
		OnePriceStatusKbnName = onePriceStatusKbnName;
	}

	/**
	 * Overwrites fields of this existing object from one response. Elements absent from the
	 * response keep their current values, and pairs handled before a failing one stay applied
	 * because nothing is rolled back.
	 */
	public void appendCarInfo(String data) throws XMLParserException, InvalidDataException, ServerErrorException {  
		
		try {
			// A failure here surfaces as XMLParserException, which the first catch block rethrows
			// unchanged.
			List<NameValuePair> parserResult = parse(data);	
			
			for (NameValuePair nvp : parserResult) {
			
				if(nvp.getName().equalsIgnoreCase( TAG_STATUS)){
					int status = Integer.parseInt(nvp.getValue());

					// -1 stops processing at this pair and nothing is stored for it. Fields set by
					// earlier pairs in the same response have already changed.
					if (status ==-1)
						throw new ServerErrorException("Server Error");
					// Parses the same text a second time, which gives the same number already
					// checked above.
					setStatus(Integer.parseInt(nvp.getValue()));
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_CarName)){
					setCarName(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_GradeName)){
					setGradeName(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_ModelYear)){
					setModelYear(nvp.getValue());
					continue;
				}
			
				// Images arrive Base64-encoded; an empty result is stored as null
				if(nvp.getName().equalsIgnoreCase( Name_ImageF)){

					 // android.util.Base64.decode throws IllegalArgumentException on malformed
					 // input such as bad padding, and the general catch below turns that into
					 // InvalidDataException.
					 byte[] imgData = Base64.decode(nvp.getValue(), Base64.DEFAULT);
					 
					 // An empty element value decodes to zero bytes, so the stored image becomes
					 // null and any image set earlier is cleared.
					 if (imgData != null &&  imgData.length > 0)
						 setImageF(imgData);
					 else
						 setImageF(null);
				 
					continue;
				}
				
				
				if(nvp.getName().equalsIgnoreCase( Name_ImageB)){
					byte[] imgData = Base64.decode(nvp.getValue(), Base64.DEFAULT);
				 
					if (imgData != null &&  imgData.length > 0)
						setImageB(imgData);
					else
						setImageB(null);
				 
					continue;
				}
				
				
				
				if(nvp.getName().equalsIgnoreCase( Name_ImageOther1)){
					byte[] imgData = Base64.decode(nvp.getValue(), Base64.DEFAULT);
				 
					if (imgData != null &&  imgData.length > 0)
						setImageOther1(imgData);
					else
						setImageOther1(null);
				 
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_ImageOther2)){
					byte[] imgData = Base64.decode(nvp.getValue(), Base64.DEFAULT);
				 
					if (imgData != null &&  imgData.length > 0)
						setImageOther2(imgData);
					else
						setImageOther2(null);
				 
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_ImageOther3)){
					byte[] imgData = Base64.decode(nvp.getValue(), Base64.DEFAULT);
				 
					if (imgData != null &&  imgData.length > 0)
						setImageOther3(imgData);
					else
						setImageOther3(null);
				 
					continue;
				}
				
				
		
				// ImageList is decoded into imageSpect.
				if(nvp.getName().equalsIgnoreCase( Name_ImageList)){
					
					byte[] imgData = Base64.decode(nvp.getValue(), Base64.DEFAULT);
				 
					if (imgData != null &&  imgData.length > 0)
						setImageSpect(imgData);
					else
						setImageSpect(null);
					
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_ColorOutside)){
					setColorOutside(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_ColorChange)){
					setColorChange(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_ColorInside)){
					setColorInside(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_Distance)){
					setDistance(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_DistanceType)){
					setDistanceType(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_Model)){
					setModel(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_Displacement)){
					setDisplacement(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_Shift)){
					setShift(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_Inspection)){
					setInspection(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_Fuel)){
					setFuel(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_Recycle)){
					setRecycle(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_AirConditioner)){
					setAirConditioner(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_Equipment)){
					setEquipment(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_PlatformNo)){
					setPlatformNo(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_RegisterNo)){
					setRegisterNo(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_CarHistory)){
					setCarHistory(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_Eval)){
					setEval(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_EvalOutside)){
					setEvalOutside(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_EvalInside)){
					setEvalInside(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_Result)){
					setResult(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_ResultName)){
					setResultName(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_StartPrice)){
					setStartPrice(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_LastPrice)){
					setLastPrice(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_StartTime)){
					setStartTime(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_AbsencePrice)){
					setAbsencePrice(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_BidCount)){
					setBidCount(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_MyListFlag)){
					setMyListFlag(nvp.getValue());
					continue;
				}
			
				if(nvp.getName().equalsIgnoreCase( Name_NotificationFlag)){
					setNotificationFlag(nvp.getValue());
					continue;
				}
				
				// A non-numeric ItemNo aborts the loop with InvalidDataException, and the
				// remaining pairs are not applied.
				if(nvp.getName().equalsIgnoreCase( Name_ItemNo)){
					setItemNo(Integer.parseInt(nvp.getValue()));
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_PlaceID)){
					setPlaceId(nvp.getValue());
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_PlaceName)){
					setPlaceName(nvp.getValue());
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_TimesNo)){
					setTimesNo(nvp.getValue());
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_HoldDate)){
					setHoldDate(nvp.getValue());
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_Color)){
					setColor(nvp.getValue());
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_CorrectionCount)){
					setCorrectionCount(Integer.parseInt(nvp.getValue()));
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_CorrectionDetail)){
					setCorrectionDetail(nvp.getValue());
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_AbsenceFlag)){
					setAbsenceFlag(Integer.parseInt(nvp.getValue()));
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_Score)){
					setScore(nvp.getValue());
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_MemberType)){
					setMemberType(Integer.parseInt(nvp.getValue()));
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_RequestStatus)){
					setRequestStatus(Integer.parseInt(nvp.getValue()));
					continue;
				}
				
				if(nvp.getName().equalsIgnoreCase( Name_OnePrice)){
					setOnePrice(nvp.getValue());
					continue;
				}

				if(nvp.getName().equalsIgnoreCase( Name_OnePriceStatusKbn)){
					setOnePriceStatusKbn(nvp.getValue());
					continue;
				}

				if(nvp.getName().equalsIgnoreCase( Name_OnePriceStatusKbnName)){
					setOnePriceStatusKbnName(nvp.getValue());
					continue;
				}
			}
		} catch (XMLParserException ex) {
			// Parser failures pass through as XMLParserException, unwrapped.
			ex.printStackTrace();

			throw ex;
		} catch (ServerErrorException e) {
			// Caught ahead of the general Exception handler, so a -1 status reaches the caller as
			// ServerErrorException instead of being wrapped.
			throw e;
		}
		
		catch (Exception ex) {
			// Everything else is rethrown as InvalidDataException carrying the same message,
			// including NumberFormatException from the numeric fields and IllegalArgumentException
			// from Base64 decoding.
			ex.printStackTrace();
			
			throw new InvalidDataException(ex.getMessage());
		}
	}

	/**
	 * Parses a list response into one CarInfo per Item element, in document order, and updates the
	 * static PageNo and RecordCount along the way. A -1 Status anywhere stops parsing with
	 * ServerErrorException, and no partial list is returned.
	 */
	public static List<CarInfo> getList(String xmlData) throws XMLParserException, InvalidDataException
	, ServerErrorException {

		// The list stays empty when the document has no Item element.
		List<CarInfo> carInfoList = new ArrayList<CarInfo>();
		
		String tagName = null;
		String tagValue = null;
		List<NameValuePair> parserResult = null;
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory
					.newInstance();
			// With namespace awareness on, getName returns the local name without any prefix, and
			// that name is what the comparisons below use.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xmlData));

			int eventType = xpp.getEventType();

			// Each pass handles one parser event and then advances with next(), so the loop ends
			// only at END_DOCUMENT or when an exception is thrown.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				try {
						if (eventType == XmlPullParser.START_TAG) {
							
							tagName = xpp.getName();
							// Text read before a start tag (indentation) is not the element's value, so an
							// empty element adds no pair and its field keeps its default.
							tagValue = null;
							String name = xpp.getName();
						// A new list per Item keeps records apart. The list already handed to an
						// earlier CarInfo is not reused, because the constructor has copied its
						// values into fields.
						if (name.equalsIgnoreCase(Name_Item)) {
							parserResult = new ArrayList<NameValuePair>();
						}
					} else if (eventType == XmlPullParser.TEXT) {
						// Only the latest TEXT event survives, so the value seen at an end tag is
						// the text directly before it.
						tagValue = xpp.getText();
					} else if (eventType == XmlPullParser.END_TAG) {
					

						// Status, PageNo and ResultCount are handled at their end tags whether or
						// not they sit inside an Item.
						if (xpp.getName().equalsIgnoreCase(TAG_STATUS)) {
							// A Status of -1 aborts the whole list with ServerErrorException, and
							// any other value is not stored. A missing or non-numeric value is
							// reported as InvalidDataException.
							int status = Integer.parseInt(tagValue);
							
							if (status ==-1)
								throw new ServerErrorException("Server Error");
						} else if (xpp.getName().equalsIgnoreCase(Name_Item)) {
							
							// Builds the record from every pair collected since the matching Item
							// start tag. A bad number in those pairs raises NumberFormatException
							// from the constructor, which lands in the catch below.
							carInfoList.add(new CarInfo(parserResult));
							
							
						} else if (xpp.getName().equalsIgnoreCase(Name_PageNo)) {
							// Integer.parseInt(null) also throws NumberFormatException, so an
							// empty PageNo or ResultCount element fails the whole call.
							PageNo = Integer.parseInt(tagValue);
						}else if (xpp.getName().equalsIgnoreCase(Name_ResultCount)) {
							RecordCount = Integer.parseInt(tagValue);
						} else if (parserResult != null) {
							// For example, <CarName>Foo</CarName> sets tagName to CarName at the
							// start tag, tagValue to Foo at the text, and adds the pair (CarName,
							// Foo) here. When a parent closes after indentation, tagName is
							// already null, so the whitespace is not added.
							if (tagName != null && tagValue != null) {
								parserResult.add(new BasicNameValuePair(
										tagName, tagValue));
							}
						}

						// Clearing both values makes a following end tag with no start tag of its
						// own, such as a parent's, see a null name and add nothing.
						tagName = null;
						tagValue = null;
					}

					eventType = xpp.next();
				} catch (XmlPullParserException ex) 
				{
					ex.printStackTrace();
					// Pull-parser errors raised while reading events are reported as
					// XMLParserException with the parser's message.
					throw new XMLParserException(ex.getMessage());
				} catch (ServerErrorException ex) 
				{
					 ex.printStackTrace();
					 // Rethrown as is, so the caller receives ServerErrorException and not one of
					 // the wrapped types.
					 throw (ex);
				}
				catch (NumberFormatException ex) {
					// an empty or non-numeric Status
					ex.printStackTrace();
					throw new InvalidDataException(ex.getMessage());
				}
				catch (IOException ex) {
					ex.printStackTrace();
					// Read errors while advancing the parser are also reported as
					// XMLParserException.
					throw new XMLParserException(ex.getMessage());
				} // try

			} // while
		} // try
		catch (XmlPullParserException ex) {
			// Covers the steps before the loop: creating the factory and parser, setInput and the
			// first getEventType.
			ex.printStackTrace();
			throw new XMLParserException(
					ex.getMessage());
		}// catch
		
		return carInfoList;
	}
	
	
	/**
	 * Decodes Base64 text with the DEFAULT flags and returns null when the result has no bytes, so
	 * "" yields null. Malformed text throws IllegalArgumentException to the caller.
	 */
	private byte[] getImageValue(String data)
	{
		byte[] imgData = Base64.decode(data, Base64.DEFAULT);
		 
		if (imgData != null &&  imgData.length > 0)
			return imgData;
			else
			return null;
	}

}
