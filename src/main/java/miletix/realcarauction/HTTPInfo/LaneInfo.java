/*
 * Models an auction lane. Some fields are parsed from XML to describe the lane; the rest hold live
 * state set elsewhere, such as the current and next car, prices, an open flag and two socket
 * clients. getList parses lane XML into LaneInfo objects, stamps each with the caller's place ID
 * and times number, and stores any GatewayIP list in a static array shared by every LaneInfo.
 * placeBit combines a lane's current car, lane number and price with a PlaceInfo into a
 * PlaceBitInfo and sends it through the active socket.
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

import miletix.realcarauction.socket.client.ActivedSocketClient;
import miletix.realcarauction.socket.client.DeactivedSocketClient;
import miletix.realcarauction.socket.info.PlaceBitInfo;

public class LaneInfo extends BaseInfo{
	public static String Name_result = "result";
	public static String Name_Status = "Status";
	public static String Name_Lane = "Lane";
	public static String Name_LaneID = "LaneID";
	public static String Name_LaneMark = "LaneMark";
	public static String Name_LaneNo = "LaneNo";
	public static String Name_PortNo = "PortNo";
	public static String Name_PortNoSimple = "PortNoSimple";
	public static String Name_ItemNo = "ItemNo";
	public static String Name_CornerName = "CornerName";	
	public static String Name_TimesNo = "TimesNo";
	public static String Name_GatewayIP = "GatewayIP";
	/**
	 * Shared by all lanes and replaced as a whole by getList or setGatewayIP; it starts as an
	 * empty array rather than null.
	 */
	private static String[] gatewayIP = new String[0];
	
	private String placeId="";
	private String timesNo="";
	private String laneId="0";
	private String laneMark="";
	private String laneNo="0";
	private int portNo=0;
	private int portNoSimple = 0;
	private String itemNo="";
	private String CornerName="";	
	private CarInfo currentCar = null;
	private CarInfo nextCar = null;
	private boolean isOpen = true;
	private int currentPrice = 0;
	private int startPrice = 0;
	/**
	 * Both socket fields start null and are set only through their setters; placeBit sends through
	 * activeSocket.
	 */
	private DeactivedSocketClient deactiveSocket = null;
	private ActivedSocketClient activeSocket = null;
	//this property store productNo of current car
	private int currentProductNo = 0;
	public int getCurrentProductNo() {
		return currentProductNo;
	}
	public void setCurrentProductNo(int currentProductNo) {
		this.currentProductNo = currentProductNo;
	}
	public DeactivedSocketClient getDeactiveSocket() {
		return deactiveSocket;
	}
	public void setDeactiveSocket(DeactivedSocketClient deactiveSocket) {
		this.deactiveSocket = deactiveSocket;
	}
	public ActivedSocketClient getActiveSocket() {
		return activeSocket;
	}
	public void setActiveSocket(ActivedSocketClient activeSocket) {
		this.activeSocket = activeSocket;
	}
	public int getStartPrice() {
		return startPrice;
	}
	public void setStartPrice(int startPrice) {
		this.startPrice = startPrice;
	}
	public int getCurrentPrice() {
		return currentPrice;
	}
	public void setCurrentPrice(int currentPrice) {
		this.currentPrice = currentPrice;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	public String getPlaceId() {
		return placeId;
	}
	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}
	
	public String getTimesNo() {
		return timesNo;
	}
	public void setTimesNo(String timesNo) {
		this.timesNo = timesNo;
	}
	public String getCornerName() {
		return CornerName;
	}
	public void setCornerName(String cornerName) {
		CornerName = cornerName;
	}
	public String getItemNo() {
		return itemNo;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public String getLaneId() {
		return laneId;
	}
	public void setLaneId(String laneId) {
		this.laneId = laneId;
	}
	public String getLaneMark() {
		return laneMark;
	}
	public void setLaneMark(String laneMark) {
		this.laneMark = laneMark;
	}
	public String getLaneNo() {
		return laneNo;
	}
	public void setLaneNo(String laneNo) {
		this.laneNo = laneNo;
	}
	public int getPortNo() {
		return portNo;
	}
	public void setPortNo(int portNo) {
		this.portNo = portNo;
	}
			
	public int getPortNoSimple() {
		return portNoSimple;
	}
	public void setPortNoSimple(int portNoSimple) {
		this.portNoSimple = portNoSimple;
	}

	/**
	 * Returns the stored array itself, so a caller that writes into it changes what every other
	 * caller sees.
	 */
	public static String[] getGatewayIP() {
		return gatewayIP;
	}
	public static void setGatewayIP(String[] gatewayIP) {
		LaneInfo.gatewayIP = gatewayIP;
	}

	public CarInfo getCurrentCar() {
		return currentCar;
	}
	public void setCurrentCar(CarInfo currentCar) {
		this.currentCar = currentCar;
	}
	
	public CarInfo getNextCar() {
		return nextCar;
	}

	public void setNextCar(CarInfo nextCar) {
		this.nextCar = nextCar;
	}

	/**
	 * PortNo and PortNoSimple must be decimal integers. Otherwise NumberFormatException leaves
	 * this constructor, and getList reports it as InvalidDataException. A TimesNo read here is
	 * replaced by getList.
	 */
	public LaneInfo(List<NameValuePair> parserResult){
		for(NameValuePair nvp : parserResult)
		{
			if(nvp.getName().equalsIgnoreCase(LaneInfo.Name_LaneID)){
				this.setLaneId(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(LaneInfo.Name_LaneMark)){
				this.setLaneMark(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(LaneInfo.Name_LaneNo)){
				this.setLaneNo(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(LaneInfo.Name_TimesNo)){
				this.setTimesNo(nvp.getValue());
			}	
			else if(nvp.getName().equalsIgnoreCase(LaneInfo.Name_PortNo)){
				this.setPortNo(Integer.parseInt(nvp.getValue()));
			}	
			else if(nvp.getName().equalsIgnoreCase(LaneInfo.Name_PortNoSimple)){
				this.setPortNoSimple(Integer.parseInt(nvp.getValue()));
			}
			else if(nvp.getName().equalsIgnoreCase(LaneInfo.Name_ItemNo)){
				this.setItemNo(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(LaneInfo.Name_CornerName)){
				this.setCornerName(nvp.getValue());
			}
		}
	}
	public static List<LaneInfo> getList(String data,String placeId,String timesNo) throws XMLParserException,InvalidDataException,ServerErrorException
	{
		List<LaneInfo> laneInfoList = new ArrayList<LaneInfo>();
		XmlPullParserFactory factory;
		XmlPullParser xpp;
		String tagName = null;
		String tagValue = null;
		List<NameValuePair> parserResult = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			xpp.setInput(new StringReader(data));
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					tagName = xpp.getName();					
					tagValue = null;
					if(tagName.equalsIgnoreCase(LaneInfo.Name_Lane))
					{
						// Pairs seen before the first Lane start tag are never recorded, because
						// parserResult is still null until this point.
						parserResult = new ArrayList<NameValuePair>();
					}
				}else if(eventType == XmlPullParser.TEXT)
				{
					tagValue = xpp.getText();
				}else if(eventType == XmlPullParser.END_TAG)
				{					
					if(xpp.getName().equalsIgnoreCase(LaneInfo.Name_Status))
					{
						// Status is checked before the Lane and GatewayIP branches, so a Status
						// inside a Lane is never stored as a lane pair.
						if(Integer.parseInt(tagValue)==-1)
						{							
							throw new ServerErrorException("Server Error");
						}
					}else
					{
						if(xpp.getName().equalsIgnoreCase(LaneInfo.Name_Lane))
						{
							// placeId comes only from the caller, and every parsed lane is marked
							// open whatever the XML says.
							LaneInfo obj = new LaneInfo(parserResult);
							obj.setPlaceId(placeId);
							obj.setTimesNo(timesNo);
							obj.setOpen(true);
							laneInfoList.add(obj);
						}
						else if(xpp.getName().equalsIgnoreCase(LaneInfo.Name_GatewayIP)){
							// gateway addresses are separated by '|'
							if(tagValue != null){
								// The pipe is escaped because split takes a regular expression,
								// where | means alternation; "A|B" becomes [A, B]. This branch
								// comes before the generic one, so GatewayIP never enters a lane's
								// pairs. A later GatewayIP replaces an earlier one.
								setGatewayIP(tagValue.split("\\|"));
							}
						}
						else if(parserResult !=null&&tagName!=null&&tagValue!=null)
						{
							parserResult.add(new BasicNameValuePair(tagName,tagValue));
						}
					}
					tagName = null;
					tagValue = null;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new XMLParserException(e.getMessage());
		} catch (ServerErrorException e){
			e.printStackTrace();
			throw e;
		} catch (NumberFormatException e) {
			// an empty or non-numeric Status
			e.printStackTrace();
			throw new InvalidDataException(e.getMessage());
		}catch (IOException e) {
			e.printStackTrace();
			throw new XMLParserException(e.getMessage());
		}
		return laneInfoList;
	}
	/**
	 * Requires currentCar and activeSocket to be set, laneNo to fit a short, and the PlaceInfo's
	 * place number and member number to be decimal strings. Otherwise a NullPointerException or
	 * NumberFormatException leaves this method. The price sent is currentPrice at the moment of
	 * the call, and the result is whatever activeSocket.send returns.
	 */
	public boolean placeBit(PlaceInfo place)
	{		
		PlaceBitInfo placeBitInfo = new PlaceBitInfo();
		placeBitInfo.setCode("11");
		placeBitInfo.setItemNo(this.getCurrentCar().getItemNo());
		// With the default laneNo of "0", the lane number sent is 0; values outside -32768..32767
		// fail to parse.
		placeBitInfo.setLaneNo(Short.parseShort(this.getLaneNo()));
		placeBitInfo.setPlaceNo(Short.parseShort(place.getPlaceNo()));
		placeBitInfo.setPrice(this.getCurrentPrice());
		placeBitInfo.setMemberNo(Integer.parseInt(place.getMemberNo()));
		return (activeSocket.send(placeBitInfo.getRawData()));
	}
}
