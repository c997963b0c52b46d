/*
 * Builds a poster from a reply that BaseInfo.parse turns into name/value pairs. Status is checked
 * and stored, Image is Base64-decoded into bytes, and Url is kept as text. A Status of -1 raises
 * ServerErrorException, and any other failure while reading values becomes InvalidDataException.
 */
package miletix.realcarauction.HTTPInfo;

import android.util.Base64;

import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;

public class PosterInfo extends BaseInfo {

	private byte[] image = null;
	private String url;

	public static final String TAG_STATUS = "Status";
	public static final String TAG_IMAGE = "Image";
	public static final String TAG_URL = "Url";

	public PosterInfo(String data) throws XMLParserException, InvalidDataException, ServerErrorException {

		try {
			List<NameValuePair> parserResult = BaseInfo.parse(data);
			Iterator<NameValuePair> iter = parserResult.iterator();
			NameValuePair nvp;
			byte[] imageData = null;
			while (iter.hasNext()) {
				nvp = iter.next();

				if (nvp.getName().equalsIgnoreCase(TAG_STATUS)) {
					// A non-numeric Status throws NumberFormatException, which the generic catch
					// reports as InvalidDataException.
					if (Integer.parseInt(nvp.getValue()) == -1)
						throw new ServerErrorException("Server Error");

					this.setStatus(Integer.parseInt(nvp.getValue()));

				} else if (nvp.getName().equalsIgnoreCase(TAG_IMAGE)) {
					// Android's Base64 throws IllegalArgumentException on malformed input, which
					// also becomes InvalidDataException. An empty value decodes to zero bytes and
					// is stored as null.
					imageData = Base64.decode(nvp.getValue(), Base64.DEFAULT);

					if (imageData != null && imageData.length > 0) {
						this.setImage(imageData);
					} else {
						this.setImage(null);
					}
				} else if (nvp.getName().equalsIgnoreCase(TAG_URL)) {
					if (nvp.getValue() == null)
						this.setURL(null);
					else
						this.setURL(nvp.getValue().toString());
				}
			}
		} catch (XMLParserException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (ServerErrorException ex) {
			// Passed on as is, without printing a stack trace.
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new InvalidDataException(ex.getMessage());
		}
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}
}
