/*
 * Reads a response holding a Status and a Url element into an object that keeps the URL, using the
 * inherited parse to get name-value pairs. A Status of -1 raises ServerErrorException; other
 * failures surface as XMLParserException or InvalidDataException.
 */
package miletix.realcarauction.HTTPInfo;

import java.util.List;

import org.apache.http.NameValuePair;

public class RuleURLInfo  extends BaseInfo
{
	public final static String TAG_STATUS= "Status";
	public final static String TAG_URL = "Url";
	
	private String url;

	/**
	 * @return the URL
	 */
	public String getURL() 
	{
		return url;
	}

	/**
	 * @param url the URL to set
	 */
	public void setURL(String url) 
	{
		this.url = url;
	}
	
	/**
	 * Names are matched ignoring case, later duplicates overwrite earlier ones, and other names
	 * are skipped. A missing Url leaves url null, and a non-numeric Status becomes
	 * InvalidDataException.
	 */
	public RuleURLInfo(String data) throws XMLParserException, InvalidDataException,ServerErrorException
	{
		try
		{
			List<NameValuePair> parserResult = parse(data);
			for(NameValuePair nvp: parserResult)
			{
				if(nvp.getName().equalsIgnoreCase(TAG_STATUS))
				{
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setStatus(Integer.parseInt(nvp.getValue()));
					}
					
				}
				else if(nvp.getName().equalsIgnoreCase(TAG_URL))
				{
					if(nvp.getValue() == null )
					{
						setURL(null);
					}
					else
					{
						setURL(nvp.getValue().toString());
					}
				}
			}
		}
		catch(XMLParserException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch(ServerErrorException ex)
		{
			throw ex;
		}
		catch(Exception ex )
		{
			ex.printStackTrace();
			throw new InvalidDataException(ex.getMessage());
		}
	}

}
