/*
 * Turns an XML reply that lists makers into ManufacturerInfo objects. getManufacturerList walks
 * the document with a pull parser. While inside a Maker element it collects the text of each leaf
 * element as a name/value pair. At the Maker closing tag it hands that pair list to the list
 * constructor, which copies the recognised names into fields. A Status element whose value is -1
 * aborts the whole parse with ServerErrorException.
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

public class ManufacturerInfo extends BaseInfo {
	static String NAME_MANUFACTURER_ID = "MakerID";
	static String NAME_MANUFACTURER_ITEM = "Maker";
	static String NAME_STATUS = "Status";
	static String NAME_MANFACTURER_NAME = "MakerName";
	static String NAME_COUNT = "Count";

	private String manufacturerId = "0";
	private String manufacturerName = "";
	private String count = "0";

	public String getManufacturerId() {
		return manufacturerId;
	}

	public void setManufacturerId(String manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturer_name) {
		this.manufacturerName = manufacturer_name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ManufacturerInfo() {
	}

	/**
	 * Names are matched ignoring case, unknown names are skipped, and a repeated name keeps its
	 * last value. For pairs (makerid, "12"), (MakerName, "X") and (Foo, "1") the result has id
	 * "12", name "X" and count still "0".
	 */
	public ManufacturerInfo(List<NameValuePair> parseResult) {
		Iterator<NameValuePair> iter = parseResult.iterator();
		NameValuePair current;
		while (iter.hasNext()) {
			current = iter.next();

			if (current.getName().equalsIgnoreCase(NAME_MANUFACTURER_ID)) {

				this.setManufacturerId(current.getValue());
			} else if (current.getName().equalsIgnoreCase(NAME_MANFACTURER_NAME)) {

				this.setManufacturerName(current.getValue());
			} else if (current.getName().equalsIgnoreCase(NAME_COUNT)) {

				this.setCount(current.getValue());
			}
		}
	}

	public static List<ManufacturerInfo> getManufacturerList(
			String xmlData) throws XMLParserException,
			InvalidDataException, ServerErrorException {

		List<ManufacturerInfo> manufacturerInfoList = new ArrayList<ManufacturerInfo>();
		String lastTag = null;
		String lastValue = null;
		List<NameValuePair> parse_result = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xmlData));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					lastTag = xpp.getName();
					// Clearing the value here means an element with no text, such as an empty
					// Count, closes with lastValue null and yields no pair.
					lastValue = null;
					if (lastTag.equalsIgnoreCase(NAME_MANUFACTURER_ITEM)) {
						// Each Maker gets a fresh list, so the pairs of one maker never reach the
						// next.
						parse_result = new ArrayList<NameValuePair>();
					}
				} else if (eventType == XmlPullParser.TEXT) {
					lastValue = xpp.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase(NAME_STATUS)) {
						// a status of -1 signals a server-side failure
						if (Integer.parseInt(lastValue) == -1)
							throw new ServerErrorException("Server Error");
					} else if (xpp.getName().equalsIgnoreCase(
							NAME_MANUFACTURER_ITEM)) {
						manufacturerInfoList.add(new ManufacturerInfo(
								parse_result));
					} else {
						// A leaf such as MakerID holding 7 arrives here with lastTag MakerID and
						// lastValue "7". A closing tag that directly follows another closing tag
						// finds lastTag already null from the reset below, so container elements
						// add nothing.
						if (parse_result != null && lastTag != null
								&& lastValue != null) {
							parse_result.add(new BasicNameValuePair(lastTag,
									lastValue));
						}
					}
					// Resetting both after every closing tag stops text that follows it, such as
					// whitespace between elements, from pairing with the closed element's name.
					lastTag = null;
					lastValue = null;
				}
				eventType = xpp.next();
			}

		} catch (XmlPullParserException e) {
			// Parser and reader failures both surface as XMLParserException carrying only the
			// message, and any makers already built are discarded.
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
		return manufacturerInfoList;
	}
}
