/*
 * Turns an XML response into a list of request records, one per Item element, each holding place,
 * date, item, car and contact details plus a set of integer check flags. getList walks the
 * document with a pull parser, collects each Item's child elements as name-value pairs, and hands
 * each finished list to the parsing constructor, which copies the pairs into fields. Person name,
 * phone and fax values pass through a per-instance Crypt decryption before they are stored. A
 * Status or check flag of -1 aborts the whole parse with ServerErrorException, while non-numeric
 * values surface as InvalidDataException.
 */
package miletix.realcarauction.HTTPInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import miletix.realcarauction.crypt.Crypt;

public class PreviewRequestInfo 
{
	/**
	 * Element names that the constructor and getList compare with equalsIgnoreCase, so an element
	 * written as itemno still matches ItemNo_TAG.
	 */
	static	String RESULT_TAG = "result";
	static	String STATUS_TAG = "Status";
	static	String ITEM_TAG = "Item";
	static	String PlaceName_TAG = "PlaceName";
	static  String HoldDate_TAG = "HoldDate";
	static  String TimesNo_TAG = "TimesNo";
	static	String ItemNo_TAG = "ItemNo";
	static	String CarName_TAG = "CarName";
	static	String PersonName_TAG = "PersonName";
	static	String TEL_TAG = "TEL";
	static	String TEL2_TAG = "TEL2";
	static	String FAX_TAG = "FAX";
	static  String RequestStatus_TAG = "RequestStatus";
	static  String OutsideFlag_TAG = "OutsideFlag";
	static  String InsideFlag_TAG = "InsideFlag";
	static  String SeatFlag_TAG = "SeatFlag";
	static  String CapacityFlag_TAG = "CapacityFlag";
	static  String DriveFlag_TAG = "DriveFlag";
	static  String AudioFlag_TAG = "AudioFlag";
	static  String EngineFlag_TAG = "EngineFlag";
	static  String WheelFlag_TAG = "WheelFlag";
	static  String ElectricFlag_TAG = "ElectricFlag";
	static  String TireFlag_TAG = "TireFlag";
	static  String PowerSteeringFlag_TAG = "PowerSteeringFlag";
	static  String SizeFlag_TAG = "SizeFlag";
	static  String RequestMemo_TAG = "RequestMemo";
	
	/**
	 * Each field keeps its default of null or 0 when its element is missing from an Item.
	 */
	private String PlaceName;
	private String HoldDate;
	/**
	 * LoginID and PlaceID have no tag, so they are filled only through their setters.
	 */
	private String LoginID;
	private String PlaceID;
	private String TimesNo;
	private String ItemNo;
	private String CarName;
	private String PersonName;
	private String TEL;
	private String TEL2;
	private String FAX;
	private int RequestStatus;
	private int OutsideFlag;
	private int InsideFlag ;
	private int SeatFlag ;
	private int CapacityFlag ;
	private int DriveFlag ;
	private int AudioFlag ;
	private int EngineFlag ;
	private int WheelFlag ;
	private int ElectricFlag ;
	private int TireFlag ;
	private int PowerSteeringFlag ;
	private int SizeFlag ;
	private String RequestMemo ;
	
	/**
	 * Each instance has its own Crypt, used by the constructor to decrypt the contact fields.
	 */
	private Crypt mcrypt = new Crypt();
	
	/**
	 * Leaves every field at its default; callers fill it through the setters.
	 */
	public PreviewRequestInfo()
	{
	}
	
	/**
	 * Copies each pair into the field whose tag matches its name, ignoring case, and skips names
	 * with no matching tag. A repeated name overwrites the earlier value, so the last one wins.
	 * Pairs are read in list order, so a -1 flag stops the loop and the constructor throws instead
	 * of producing an object.
	 */
	public PreviewRequestInfo(List<NameValuePair> parserResult) throws ServerErrorException, InvalidDataException
	{
		try
		{
			for(NameValuePair nvp: parserResult)
			{
				if(nvp.getName().equalsIgnoreCase(PlaceName_TAG))
				{
					setPlaceName(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(HoldDate_TAG))
				{
					setHoldDate(nvp.getValue());
				}
				else if (nvp.getName().equalsIgnoreCase(TimesNo_TAG)) {
					setTimesNo(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(ItemNo_TAG))
				{
						setItemNo(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(PersonName_TAG))
				{
					// If decryption throws, deCryptName stays null, so the field ends up null
					// rather than holding the raw value; the setPersonName call after the catch
					// stores that null. new String decodes the bytes with the platform default
					// charset.
					byte []bPersonName = null;
					String deCryptName = null;
					try {
						bPersonName = mcrypt.decrypt(nvp.getValue());
						deCryptName = new String(bPersonName);
					} catch (Exception e) {//if decryption failed
						setPersonName(null);
					}
					setPersonName(deCryptName);
				}
				else if(nvp.getName().equalsIgnoreCase(TEL_TAG))
				{
					// TEL, TEL2 and FAX use the same decrypt-or-null handling as the person name.
					byte []bTEL = null;
					String deCryptTEL = null;
					try {
						bTEL = mcrypt.decrypt(nvp.getValue());
						deCryptTEL = new String(bTEL);
					} catch (Exception e) {//if decryption failed
						setTEL(null);
					}
					setTEL(deCryptTEL);
				}
				else if(nvp.getName().equalsIgnoreCase(TEL2_TAG))
				{
					byte []bTEL2 = null;
					String deCryptTEL2 = null;
					try {
						bTEL2 = mcrypt.decrypt(nvp.getValue());
						deCryptTEL2 = new String(bTEL2);
					} catch (Exception e) {//if decryption failed
						setTEL2(null);
					}
					setTEL2(deCryptTEL2);
				}
				else if(nvp.getName().equalsIgnoreCase(FAX_TAG))
				{
					byte []bFAX = null;
					String deCryptFAX = null;
					try {
						bFAX = mcrypt.decrypt(nvp.getValue());
						deCryptFAX = new String(bFAX);
					} catch (Exception e) {//if decryption failed
						setFAX(null);
					}
					setFAX(deCryptFAX);
				}
				else if(nvp.getName().equalsIgnoreCase(CarName_TAG))
				{
					setCarName(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(PersonName_TAG))
				{
					setPersonName(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(RequestStatus_TAG))
				{
					// RequestStatus is stored as parsed, with no -1 check; a missing or
					// non-numeric value throws NumberFormatException, which the catch below turns
					// into InvalidDataException.
					setRequestStatus(Integer.parseInt(nvp.getValue()));
				}
				else if(nvp.getName().equalsIgnoreCase(OutsideFlag_TAG))
				{
					// A -1 in any check flag aborts parsing; every other integer, other negatives
					// included, is stored. Example: "2" stores 2, "-1" throws
					// ServerErrorException, "x" ends as InvalidDataException.
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setOutsideFlag(Integer.parseInt(nvp.getValue()));
					}
					
				}
				else if(nvp.getName().equalsIgnoreCase(InsideFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setInsideFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(SeatFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setSeatFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(CapacityFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setCapacityFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(DriveFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setDriveFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(AudioFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setAudioFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(EngineFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setEngineFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(WheelFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setWheelFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(ElectricFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setElectricFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(TireFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setTireFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(PowerSteeringFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setPowerSteeringFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(SizeFlag_TAG))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setSizeFlag(Integer.parseInt(nvp.getValue()));
					}
				}
				else if(nvp.getName().equalsIgnoreCase(RequestMemo_TAG))
				{
					setRequestMemo(nvp.getValue());
				}
			}
		}
		catch(ServerErrorException ex)
		{
			// ServerErrorException is itself an Exception, so it is rethrown here first; otherwise
			// the catch below would wrap it as InvalidDataException.
			throw ex;
		}
		catch(Exception ex )
		{
			// Any other failure, such as a NumberFormatException or a null list, reaches the
			// caller as InvalidDataException with the original message.
			ex.printStackTrace();
			throw new InvalidDataException(ex.getMessage());
		}		
	}
	
	/**
	 * Returns one PreviewRequestInfo per Item element, in document order; a document with no Item
	 * gives an empty list. Trace: for
	 * <result><Status>0</Status><Item><ItemNo>12</ItemNo></Item></result>, Status 0 passes the
	 * check, <Item> opens a new list, </ItemNo> adds the pair (ItemNo, "12"), and </Item> builds
	 * one record, so the list holds a single entry with ItemNo "12".
	 */
	public static List<PreviewRequestInfo> getList(String data) throws XMLParserException, InvalidDataException, ServerErrorException
	{	
		List<PreviewRequestInfo> PreviewRequestList = new ArrayList<PreviewRequestInfo>();
		// tagname and tagvalue carry the current leaf element across its START_TAG, TEXT and
		// END_TAG events.
		String tagname = null; 
		String tagvalue = null;
		// Stays null until the first Item start, so elements before it are not collected.
		List<NameValuePair> parserResult = null;
		try
		{			
			//create the pull parser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput( new StringReader ( data ) );
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				 if(eventType == XmlPullParser.START_TAG)
				 {					 
					 tagname= xpp.getName();
					 // Indentation read before a start tag is not the element's text, so an empty
					 // element adds no pair and its field keeps its default.
					 tagvalue = null;
					 if(tagname.equalsIgnoreCase(ITEM_TAG))
					 {//start of a new item
						 parserResult = new ArrayList<NameValuePair>();
					 }
				 }else if(eventType == XmlPullParser.TEXT)
				 {
					 // Only the latest text event is kept. Whitespace after a child's end tag may
					 // land here, but it is dropped because tagname was already cleared.
					 tagvalue = xpp.getText();
				 }else if(eventType == XmlPullParser.END_TAG)
				 {
					 if(xpp.getName().equalsIgnoreCase(STATUS_TAG))
					 {
						 // Status is only checked here and is never added to parserResult. A
						 // Status without text is reported as InvalidDataException.
						 if(Integer.parseInt(tagvalue) == -1 )
						 {
							 throw new ServerErrorException("Server Error");
						 }
					 }	 
					 else if (xpp.getName().equalsIgnoreCase(ITEM_TAG)) 
					 {//end of an item
						 // parserResult is not replaced here, so elements between this Item and
						 // the next are appended to a list that has already been read and have no
						 // effect; the next Item start makes a fresh list.
						 PreviewRequestList.add(new PreviewRequestInfo(parserResult));					
						 
					 }
					 else if(parserResult !=null && tagname != null && tagvalue != null) {
						 // Only elements with both a name and text inside an Item become pairs,
						 // kept in document order.
						 parserResult.add(new BasicNameValuePair(tagname, tagvalue));	
					 }
					 // Clearing both after every end tag stops an enclosing element's end tag from
					 // adding the child's name and text a second time; after </ItemNo>, the
					 // following </Item> sees nulls.
					 tagname = null;
					 tagvalue = null;
				 }				 
				 eventType = xpp.next();
			}
		}
		catch(XmlPullParserException ex)
		{
			ex.printStackTrace();
			throw new XMLParserException(ex.getMessage());
		}
		catch(ServerErrorException ex)
		{
			ex.printStackTrace();
			// ServerErrorException passes through unchanged. InvalidDataException thrown by the
			// constructor is not caught here and reaches the caller as is.
			throw ex;
		}
		catch(NumberFormatException ex)
		{
			// an empty or non-numeric Status
			ex.printStackTrace();
			throw new InvalidDataException(ex.getMessage());
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			// A read failure during parsing is reported the same way as malformed XML.
			throw new XMLParserException(ex.getMessage());			
		}
		
 		return PreviewRequestList;
	}

	public String getPlaceName() {
		return PlaceName;
	}

	public void setPlaceName(String placeName) {
		PlaceName = placeName;
	}

	public String getHoldDate() {
		return HoldDate;
	}

	public void setHoldDate(String holdDate) {
		HoldDate = holdDate;
	}

	public String getLoginID() {
		return LoginID;
	}

	public void setLoginID(String loginID) {
		LoginID = loginID;
	}

	public String getPlaceID() {
		return PlaceID;
	}

	public void setPlaceID(String placeID) {
		PlaceID = placeID;
	}

	public String getTimesNo() {
		return TimesNo;
	}

	public void setTimesNo(String timesNo) {
		TimesNo = timesNo;
	}

	public String getItemNo() {
		return ItemNo;
	}

	public void setItemNo(String itemNo) {
		ItemNo = itemNo;
	}

	public String getCarName() {
		return CarName;
	}

	public void setCarName(String carName) {
		CarName = carName;
	}

	/**
	 * Holds the decrypted text, or null when decryption failed.
	 */
	public String getPersonName() {
		return PersonName;
	}

	public void setPersonName(String personName) {
		PersonName = personName;
	}

	public String getTEL() {
		return TEL;
	}

	public void setTEL(String tEL) {
		TEL = tEL;
	}

	public String getTEL2() {
		return TEL2;
	}

	public void setTEL2(String tEL2) {
		TEL2 = tEL2;
	}

	public String getFAX() {
		return FAX;
	}

	public void setFAX(String fAX) {
		FAX = fAX;
	}

	/**
	 * May be any integer the server sent, -1 included, since only the check flags reject -1.
	 */
	public int getRequestStatus() {
		return RequestStatus;
	}

	public void setRequestStatus(int requestStatus) {
		RequestStatus = requestStatus;
	}

	/**
	 * Flags filled by the constructor are never -1; an absent flag reads 0.
	 */
	public int getOutsideFlag() {
		return OutsideFlag;
	}

	public void setOutsideFlag(int outsideFlag) {
		OutsideFlag = outsideFlag;
	}

	public int getInsideFlag() {
		return InsideFlag;
	}

	public void setInsideFlag(int insideFlag) {
		InsideFlag = insideFlag;
	}

	public int getSeatFlag() {
		return SeatFlag;
	}

	public void setSeatFlag(int seatFlag) {
		SeatFlag = seatFlag;
	}

	public int getCapacityFlag() {
		return CapacityFlag;
	}

	public void setCapacityFlag(int capacityFlag) {
		CapacityFlag = capacityFlag;
	}

	public int getDriveFlag() {
		return DriveFlag;
	}

	public void setDriveFlag(int driveFlag) {
		DriveFlag = driveFlag;
	}

	public int getAudioFlag() {
		return AudioFlag;
	}

	public void setAudioFlag(int audioFlag) {
		AudioFlag = audioFlag;
	}

	public int getEngineFlag() {
		return EngineFlag;
	}

	public void setEngineFlag(int engineFlag) {
		EngineFlag = engineFlag;
	}

	public int getWheelFlag() {
		return WheelFlag;
	}

	public void setWheelFlag(int wheelFlag) {
		WheelFlag = wheelFlag;
	}

	public int getElectricFlag() {
		return ElectricFlag;
	}

	public void setElectricFlag(int electricFlag) {
		ElectricFlag = electricFlag;
	}

	public int getTireFlag() {
		return TireFlag;
	}

	public void setTireFlag(int tireFlag) {
		TireFlag = tireFlag;
	}

	public int getPowerSteeringFlag() {
		return PowerSteeringFlag;
	}

	public void setPowerSteeringFlag(int powerSteeringFlag) {
		PowerSteeringFlag = powerSteeringFlag;
	}

	public int getSizeFlag() {
		return SizeFlag;
	}

	public void setSizeFlag(int sizeFlag) {
		SizeFlag = sizeFlag;
	}

	/**
	 * The memo is stored as sent, without decryption.
	 */
	public String getRequestMemo() {
		return RequestMemo;
	}

	public void setRequestMemo(String requestMemo) {
		RequestMemo = requestMemo;
	}
	
}
