/*
 * Turns XML replies about auction places into PlaceInfo objects, optionally with their lanes. Both
 * static parsers walk the document with a pull parser and gather the text of leaf elements as
 * name/value pairs while inside a Place element. At the Place closing tag they pass those pairs to
 * the list constructor, which copies the recognised names into the string fields. getAuctionStatus
 * also builds LaneInfo objects from the pairs gathered per lane element and attaches them to the
 * enclosing place. In either parser a Status of -1 ends parsing with ServerErrorException, and
 * parser, reader or number failures are rethrown as this package's exceptions.
 */
package miletix.realcarauction.HTTPInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlaceInfo extends BaseInfo {
	static String Name_result = "result";
	static String Name_Status = "Status";
	static String Name_Place = "Place";
	static String Name_PlaceID = "PlaceID";
	static String Name_PlaceNo = "PlaceNo";
	static String Name_PlaceName = "PlaceName";
	static String Name_MemberNo = "MemberNo";
	static String Name_TimesNo = "TimesNo";
	static String Name_AuthorityFlag = "AuthorityFlag";
	static String Name_HoldDate = "HoldDate";
	static String Name_StartTime = "StartTime";
	static String Name_CreditLimit = "CreditLimit";
	static String Name_Campaign = "Campaign";
	static String Name_RealFlag = "RealFlag";
	static String Name_VoicePortNo = "VoicePortNo";
	static String Name_SellCount = "SellCount";
	static String Name_AuctionStatus = "AuctionStatus";
	static String Name_OnePriceFlg = "OnePriceFlag";

	/**
	 * Every field holds the raw text from the reply, and the initial value stays whenever the
	 * matching element is missing.
	 */
	String idNo = "0";
	String placeNo = "0";
	String name = "";
	String memberNo = "0";
	String timesNo = "0";
	String authorityFlag = "0";
	String holdDate = "";
	String startTime = "";
	String creditLimit = "";
	String campaign = "";
	String realFlag = "0";
	String voicePortNo = "0";
	String sellCount = "";
	String onePriceFlg = "0";

	/**
	 * Stays null unless set. Only getAuctionStatus fills it, so places returned by getList have no
	 * lane list.
	 */
	List<LaneInfo> lanes = null;

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getPlaceNo() {
		return placeNo;
	}

	public void setPlaceNo(String placeNo) {
		this.placeNo = placeNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public String getTimesNo() {
		return timesNo;
	}

	public void setTimesNo(String timesNo) {
		this.timesNo = timesNo;
	}

	public String getAuthorityFlag() {
		return authorityFlag;
	}

	public void setAuthorityFlag(String authorityFlag) {
		this.authorityFlag = authorityFlag;
	}

	public String getHoldDate() {
		return holdDate;
	}

	public void setHoldDate(String holdDate) {
		this.holdDate = holdDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(String creditLimit) {
		this.creditLimit = creditLimit;
	}

	public String getCampaign() {
		return campaign;
	}

	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public String getRealFlag() {
		return realFlag;
	}

	public void setRealFlag(String realFlag) {
		this.realFlag = realFlag;
	}

	public String getVoicePortNo() {
		return voicePortNo;
	}

	public void setVoicePortNo(String voicePortNoValue) {
		this.voicePortNo = voicePortNoValue;
	}

	public List<LaneInfo> getLanes() {
		return lanes;
	}

	public void setLanes(List<LaneInfo> lanes) {
		this.lanes = lanes;
	}

	public String getSellCount() {
		return sellCount;
	}

	public void setSellCount(String sellCount) {
		this.sellCount = sellCount;
	}

	public String getOnePriceFlg() {
		return onePriceFlg;
	}

	public void setOnePriceFlg(String onePriceFlag) {
		this.onePriceFlg = onePriceFlag;
	}

	
	
	/**
	 * Leaves every field at its initial value and the lane list null.
	 */
	public PlaceInfo() {
	}

	/**
	 * Each pair sets at most one field, matched by name ignoring case. Unrecognised names are
	 * skipped, and a repeated name keeps its last value. The list is only read, and no reference
	 * to it is kept.
	 */
	public PlaceInfo(List<NameValuePair> parserResult) {
		Iterator<NameValuePair> iter = parserResult.iterator();
		NameValuePair nvp;
		while (iter.hasNext()) {
			nvp = iter.next();

			if (nvp.getName().equalsIgnoreCase(Name_PlaceID)) {

				this.setIdNo(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_PlaceNo)) {

				this.setPlaceNo(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_PlaceName)) {
				this.setName(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_MemberNo)) {

				this.setMemberNo(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_TimesNo)) {
				this.setTimesNo(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_AuthorityFlag)) {
				this.setAuthorityFlag(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_HoldDate)) {
				this.setHoldDate(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_StartTime)) {
				this.setStartTime(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_CreditLimit)) {
				this.setCreditLimit(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_Campaign)) {
				this.setCampaign(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_RealFlag)) {
				this.setRealFlag(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_VoicePortNo)) {
				this.setVoicePortNo(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_SellCount)) {
				this.setSellCount(nvp.getValue());
			} else if (nvp.getName().equalsIgnoreCase(Name_OnePriceFlg)){
				String stringVal = nvp.getValue();
				// OnePriceFlag is the only value normalised: a null or empty value becomes "0". So
				// (OnePriceFlag, "") yields "0", while (CreditLimit, "") stores the empty string.
				if(stringVal != null && !stringVal.equals("")){
					this.setOnePriceFlg(nvp.getValue());
				}else{
					this.setOnePriceFlg("0");
				}
				
			}
		}
	}

	/**
	 * Returns one PlaceInfo per Place element, in document order. Leaf elements are appended to
	 * the current place's list; those before the first Place element are dropped.
	 */
	public static List<PlaceInfo> getList(String data) throws XMLParserException,
			InvalidDataException, ServerErrorException {

		List<PlaceInfo> placeInfoList = new ArrayList<PlaceInfo>();
		String lastTag = null;
		String lastValue = null;
		List<NameValuePair> parse_result = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(data));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					lastTag = xpp.getName();
					lastValue = null;
					if (lastTag.equalsIgnoreCase(Name_Place)) {
						// A new list per Place keeps places apart. The list is not cleared at the
						// Place closing tag, so leaves between one Place and the next join the
						// list already read by the previous PlaceInfo and have no effect.
						parse_result = new ArrayList<NameValuePair>();
					}
				} else if (eventType == XmlPullParser.TEXT) {
					lastValue = xpp.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase(Name_Status)) {
						// a status of -1 signals a server-side failure
						if (Integer.parseInt(lastValue) == -1)
							throw new ServerErrorException("Server Error");
					} else if (xpp.getName().equalsIgnoreCase(Name_Place)) {
						placeInfoList.add(new PlaceInfo(parse_result));
					} else {
						// An empty element gets no pair, and a leaf before the first Place has no
						// list to join.
						if (parse_result != null && lastTag != null && lastValue != null) {
							parse_result.add(new BasicNameValuePair(lastTag,
									lastValue));
						}
					}
					// Clearing after each closing tag stops text that follows it from pairing with
					// the closed element's name.
					lastTag = null;
					lastValue = null;
				}
				eventType = xpp.next();
			}

		} catch (XmlPullParserException e) {
			// Only the message of a parser or reader failure is kept, and any places already built
			// are discarded.
			e.printStackTrace();
			throw new XMLParserException(e.getMessage());
		} catch (ServerErrorException e) {
			e.printStackTrace();
			throw e;
		} catch (NumberFormatException e) {
			// an empty or non-numeric Status
			e.printStackTrace();
			throw new InvalidDataException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new XMLParserException(e.getMessage());
		}
		return placeInfoList;
	}
	
	
	/**
	 * Works like getList but also collects lanes. Each lane element becomes a LaneInfo, and the
	 * lanes seen between a Place's opening and closing tags are attached to that PlaceInfo. For
	 * example, a Place holding PlaceID 3 followed by two lane elements yields one PlaceInfo with
	 * idNo "3" and a two-element lane list.
	 */
	public static List<PlaceInfo> getAuctionStatus(String data) throws XMLParserException,
	InvalidDataException, ServerErrorException {

		List<PlaceInfo> placeInfoList = new ArrayList<PlaceInfo>();
		// This list is replaced at every Place opening tag. The initial empty list only receives
		// lanes that appear before any Place, and it is dropped when the first Place opens.
		List<LaneInfo> laneInfoList = new ArrayList<LaneInfo>();
		String lastTag = null;
		String lastValue = null;
		List<NameValuePair> parse_result = null;
		List<NameValuePair> parse_result_lane = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(data));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					lastTag = xpp.getName();
					lastValue = null;
					if (lastTag.equalsIgnoreCase(Name_Place)) {
						parse_result = new ArrayList<NameValuePair>();
						// The lane pairs start here too, so the first lane's list also holds the
						// place-level leaves that come before it, for example PlaceID.
						parse_result_lane = new ArrayList<NameValuePair>();
						laneInfoList = new ArrayList<LaneInfo>();
					} else if(lastTag.equalsIgnoreCase(LaneInfo.Name_Lane)){
						// Each later lane starts from an empty list. The place list is kept, so
						// one place accumulates the pairs of all its lanes.
						parse_result_lane = new ArrayList<NameValuePair>();						
					}
				} else if (eventType == XmlPullParser.TEXT) {
					lastValue = xpp.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase(Name_Status)) {
						// a status of -1 signals a server-side failure
						if (Integer.parseInt(lastValue) == -1)
							throw new ServerErrorException("Server Error");
					} else if (xpp.getName().equalsIgnoreCase(Name_Place)) {
						PlaceInfo tmp_place = new PlaceInfo(parse_result);
						// The lane list is attached by reference. It is replaced rather than
						// cleared at the next Place, so each place keeps its own lanes.
						tmp_place.setLanes(laneInfoList);
						placeInfoList.add(tmp_place);
					} else if(xpp.getName().equalsIgnoreCase(LaneInfo.Name_Lane)){						
						laneInfoList.add(new LaneInfo(parse_result_lane));
					}
					else {
						// Every leaf goes to both lists. The PlaceInfo constructor therefore also
						// sees lane leaves, and for any name it recognises, the value last in
						// document order wins. Nothing is added before the first Place, because
						// both lists are still null.
						if (parse_result != null && parse_result_lane != null && lastTag != null && lastValue != null) {
							parse_result.add(new BasicNameValuePair(lastTag,
									lastValue));
							parse_result_lane.add(new BasicNameValuePair(lastTag,
									lastValue));
						}
					}
					lastTag = null;
					lastValue = null;
				}
				eventType = xpp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new XMLParserException(e.getMessage());
		} catch (ServerErrorException e) {
			e.printStackTrace();
			throw e;
		} catch (NumberFormatException e) {
			// an empty or non-numeric Status
			e.printStackTrace();
			throw new InvalidDataException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new XMLParserException(e.getMessage());
		}
		return placeInfoList;
	}

}
