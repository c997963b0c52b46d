/*
 * Parses an XML reply into a list of CornerInfo objects, each carrying a corner's ID, name, start
 * and end item numbers, start time and count as strings. getList streams the XML with a pull
 * parser and gathers the leaf elements within each Corner element as name-value pairs. When the
 * Corner closes, it builds one CornerInfo from them, so corners appear in the list in document
 * order. A Status of -1 stops parsing with ServerErrorException, and XML or read errors become
 * XMLParserException.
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

public class CornerInfo extends BaseInfo{
	private String cornerID="";
	private String cornerName="";
	private String startItemNo="";
	private String endItemNo="";
	private String startTime="";
	private String count="0";
	static String Name_result = "result";
	static String Name_Status = "Status";
	static String Name_Corner = "Corner";
	static String Name_CornerID = "CornerID";
	static String Name_CornerName = "CornerName";
	static String Name_StartItemNo = "StartItemNo";
	static String Name_EndItemNo = "EndItemNo";
	static String Name_StartTime = "StartTime";
	static String Name_Count = "Count";
	
	/**
	 * Copies each recognized pair into its field, comparing names without regard to case.
	 * Unmatched names are skipped, and a repeated name keeps its last value. Fields with no pair
	 * keep their initial values: "" for most, "0" for count.
	 */
	public CornerInfo(List<NameValuePair> parserResult){
		for(NameValuePair nvp : parserResult)
		{
			if(nvp.getName().equalsIgnoreCase(CornerInfo.Name_CornerID)){
				this.setCornerID(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(CornerInfo.Name_CornerName)){
				this.setCornerName(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(CornerInfo.Name_StartItemNo)){
				this.setStartItemNo(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(CornerInfo.Name_EndItemNo)){
				this.setEndItemNo(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(CornerInfo.Name_StartTime)){
				this.setStartTime(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(CornerInfo.Name_Count)){
				this.setCount(nvp.getValue());
			}
		}
	}
	public String getCornerID() {
		return cornerID;
	}

	public void setCornerID(String cornerID) {
		this.cornerID = cornerID;
	}

	public String getCornerName() {
		return cornerName;
	}

	public void setCornerName(String cornerName) {
		this.cornerName = cornerName;
	}

	public String getStartItemNo() {
		return startItemNo;
	}

	public void setStartItemNo(String startItemNo) {
		this.startItemNo = startItemNo;
	}

	public String getEndItemNo() {
		return endItemNo;
	}

	public void setEndItemNo(String endItemNo) {
		this.endItemNo = endItemNo;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
	
	public static List<CornerInfo> getList(String data) throws XMLParserException,InvalidDataException,ServerErrorException
	{
		List<CornerInfo> cornerInfoList = new ArrayList<CornerInfo>();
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
					if(tagName.equalsIgnoreCase(CornerInfo.Name_Corner))
					{
						// A fresh list starts at every Corner start tag, so values from one corner
						// never carry into the next corner's object.
						parserResult = new ArrayList<NameValuePair>();
					}
				}else if(eventType == XmlPullParser.TEXT)
				{
					tagValue = xpp.getText();
				}else if(eventType == XmlPullParser.END_TAG)
				{
					
					if(xpp.getName().equalsIgnoreCase(CornerInfo.Name_Status))
					{
						// Only -1 counts as failure; any other number passes and is not stored
						// anywhere. A Status with no text gives Integer.parseInt a null, which
						// throws NumberFormatException.
						if(Integer.parseInt(tagValue)==-1)
						{
							throw new ServerErrorException("Server Error");
						}
					}else
					{
						if(xpp.getName().equalsIgnoreCase(CornerInfo.Name_Corner))
						{
							cornerInfoList.add(new CornerInfo(parserResult));
						}
						else if(parserResult !=null&&tagName!=null&&tagValue!=null)
						{
							// A leaf is kept only once a Corner has started and only if it had
							// text. An empty element such as <StartTime/> produces no TEXT event,
							// so it is skipped and the field keeps its default.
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
		return cornerInfoList;
	}
}
