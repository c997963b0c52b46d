/*
 * Base reply type. parse flattens the server's XML into name/value pairs, and the String
 * constructor reads the common Status, ErrorMessage and ErrorMessageEnglish values from them. Tag
 * names match ignoring case, and a repeated tag's last value wins. XML and reader failures become
 * XMLParserException. Any other failure, such as a non-numeric Status or a null body, becomes
 * InvalidDataException.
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

public class BaseInfo {

	public static final String TAG_STATUS = "Status";
	public static final String TAG_MESSAGE_ENG = "ErrorMessageEnglish";
	public static final String TAG_MESSAGE = "ErrorMessage";

	private int status;
	private String message;
	private String messageEnglish;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageEnglish() {
		return messageEnglish;
	}

	public void setMessageEnglish(String messageEnglish) {
		this.messageEnglish = messageEnglish;
	}

	/**
	 * Flattens XML into (tag, text) pairs. Each start tag is paired with the first text event
	 * after it, and nesting is ignored. "<R><Status>0</Status></R>" gives the single pair
	 * Status=0. An empty element has no text, so it gives no pair.
	 */
	public static List<NameValuePair> parse(String xmlDoc)
			throws XMLParserException {
		String tagName = null;
		String tagValue = null;
		List<NameValuePair> parserResult = new ArrayList<NameValuePair>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace processing on, getName returns the local name, so a prefixed Status
			// tag still matches.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xmlDoc));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					// Whitespace between a parent's start tag and its first child is a TEXT event,
					// so "<R>\n<Status>0" yields R="\n" before Status=0.
					if (tagName != null && tagValue == null)
						tagValue = xpp.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					// The whitespace after an empty element is not its text.
					tagName = null;
				}
				// A pair is emitted as soon as both parts are known, and then both are reset, so
				// each start tag yields at most one pair.
				if (tagName != null && tagValue != null) {
					parserResult.add(new BasicNameValuePair(tagName, tagValue));
					tagName = null;
					tagValue = null;

				}
				eventType = xpp.next();
			}
			return parserResult;

		} catch (XmlPullParserException ex) {
			// Only the exception message is kept; the original exception is not chained as a
			// cause.
			throw new XMLParserException(ex.getMessage());
		} catch (IOException ex) {
			throw new XMLParserException(ex.getMessage());
		}
	}

	/**
	 * Leaves status at 0 and both messages null.
	 */
	public BaseInfo() {

	}

	public BaseInfo(String data) throws XMLParserException,
			InvalidDataException, ServerErrorException {
		try {
			List<NameValuePair> parserResult = parse(data);
			for (Iterator<NameValuePair> iterator = parserResult.iterator(); iterator
					.hasNext();) {
				NameValuePair nvp = iterator.next();

				if (nvp.getName().equalsIgnoreCase(TAG_STATUS)) {
					setStatus(Integer.parseInt(nvp.getValue()));

				} else if (nvp.getName().equalsIgnoreCase(TAG_MESSAGE)) {
					setMessage(nvp.getValue());

				} else if (nvp.getName().equalsIgnoreCase(TAG_MESSAGE_ENG)) {
					setMessageEnglish(nvp.getValue());
				}

			}
		} catch (XMLParserException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new InvalidDataException(ex.getMessage());
		}
	}

}
