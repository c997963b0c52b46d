/*
 * Builds an announcement reply from the pairs produced by BaseInfo.parse, keeping only Status and
 * Info; error message tags are ignored. XML errors are rethrown as they are, and a Status of -1
 * becomes ServerErrorException. Any other failure, such as a non-numeric Status, becomes
 * InvalidDataException.
 */
package miletix.realcarauction.HTTPInfo;

import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;

public class AnnounceInfo extends BaseInfo{
	public static final String TAG_STATUS = "Status";
	public static final String TAG_INFO = "Info";

	private String info = null;

	public AnnounceInfo(String data) throws XMLParserException, InvalidDataException, ServerErrorException {
		try
		{
			List<NameValuePair> parserResult = parse(data);
			for (Iterator<NameValuePair> iterator = parserResult.iterator();iterator.hasNext();) 
			{
				NameValuePair nvp = iterator.next();
				
				if(nvp.getName().equalsIgnoreCase(TAG_STATUS))
				{
					// Pairs are read in order, so a repeated tag's last value wins unless a -1
					// Status stops parsing first.
					if(Integer.parseInt(nvp.getValue()) == -1){
						throw new ServerErrorException("Server Error");
					}else{
						setStatus(Integer.parseInt(nvp.getValue()));
					}
					
				}
				else if(nvp.getName().equalsIgnoreCase(TAG_INFO))
				{
					setInfo(nvp.getValue());
				}

			}
		}
		catch(XMLParserException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch(ServerErrorException ex){
			throw ex;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new InvalidDataException(ex.getMessage());
		}
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
