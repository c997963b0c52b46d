/*
 * Turns an XML reply into CarNameInfo objects, each holding a car name, a display name and a
 * count, all kept as strings. getCarNameList walks the XML with a pull parser and collects the
 * leaf tags inside each Car element as name-value pairs. When the Car element closes, it hands
 * that list to the constructor. A Status element whose value is -1 stops the whole parse with
 * ServerErrorException.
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

public class CarNameInfo extends BaseInfo
{
	static String NAME_COUNT = "Count";
	static String CAR_NAME = "CarName";
	static String CAR_NAME_DISPLAY = "CarNameDisp";
	static String CAR_ITEM = "Car";
	private String carNameDisp;
	
	public String getCarNameDisp() {
		return carNameDisp;
	}
	public void setCarNameDisp(String carNameDisp) {
		this.carNameDisp = carNameDisp;
	}
	/**
	 * Pair names are matched without regard to case, and unknown names are ignored; if a name
	 * repeats, the last value wins. Names that are absent keep their defaults: carName "", count
	 * "0" and carNameDisp null. The initializers for carName and count run before this body even
	 * though they are declared below it.
	 */
	public CarNameInfo(List<NameValuePair> parserResult){
		for(NameValuePair nvp : parserResult)
		{
			if(nvp.getName().equalsIgnoreCase(CAR_NAME))
			{
				setCarName(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(NAME_COUNT))
			{
				setCount(nvp.getValue());
			}
			else if(nvp.getName().equalsIgnoreCase(CAR_NAME_DISPLAY))
			{
				setCarNameDisp(nvp.getValue());
			}	
		}
	}
	//Atributes
	private String carName = "";
	public String getCarName() {
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	private String count = "0";
	
	public static List<CarNameInfo> getCarNameList(String xmlData) throws XMLParserException,InvalidDataException,ServerErrorException
	{
		List<CarNameInfo> carNameList = new ArrayList<CarNameInfo>();
		XmlPullParserFactory factory;
		XmlPullParser xpp;
		String tagName = null;
		String tagValue = null;
		List<NameValuePair> parserResult = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xmlData));
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					tagName = xpp.getName();
					tagValue = null;
					if(tagName.equalsIgnoreCase(CarNameInfo.CAR_ITEM))
					{
						parserResult = new ArrayList<NameValuePair>();
					}
				}else if(eventType == XmlPullParser.TEXT)
				{
					tagValue = xpp.getText();
				}else if(eventType == XmlPullParser.END_TAG)
				{
					
					if(xpp.getName().equalsIgnoreCase("Status"))
					{
						if(Integer.parseInt(tagValue)==-1)
						{							
							throw new ServerErrorException("Server Error");
						}
					}else
					{
						if(xpp.getName().equalsIgnoreCase(CarNameInfo.CAR_ITEM))
						{
							carNameList.add(new CarNameInfo(parserResult));
						}
						else if(parserResult !=null&&tagName!=null&&tagValue!=null)
						{
							parserResult.add(new BasicNameValuePair(tagName,tagValue));
						}
					}
					// Clearing both values here stops a wrapper's end tag, such as Car's, from
					// being recorded with a stale leaf name or value. Example: for
					// <Car><CarName>X</CarName></Car>, (CarName, X) is added at </CarName>. At
					// </Car> tagName is already null, so nothing extra is added and the Car is
					// built.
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
		return carNameList;
	}
}
