/*
 * Holds system settings read from a server response: mode, a test place id, start and end times,
 * app version, voice settings, a port number and an inspect time. The constructor gets name-value
 * pairs from the inherited parse and copies each known name into its field through the setters, so
 * start and end times lose their colons on the way in. Fields whose element is absent keep their
 * initial defaults. A Status of -1 raises ServerErrorException, and a non-numeric Status,
 * CheckPortNo or InspectTime becomes InvalidDataException.
 */
package miletix.realcarauction.HTTPInfo;

import java.util.List;

import org.apache.http.NameValuePair;

public class SystemInfo  extends BaseInfo
{
	public final static String TAG_STATUS= "Status";
	public final static String TAG_MODE = "Mode";
	public final static String TAG_TESTPLACEID = "TestPlaceId";
	public final static String TAG_GWSTARTTIME = "GwStartTime";
	public final static String TAG_GWENDTIME = "GwEndTime";
	public final static String TAG_APPVERSION = "AppVersion";
	static String Name_VoiceFlag = "VoiceFlag";
	static String Name_VoiceServerIP = "VoiceServerIP";
	static String Name_CheckPortNo = "CheckPortNo";
	
	public final static String Name_InspectTime = "InspectTime";
	/**
	 * These defaults are what the getters return when the response omits an element: "0" for mode
	 * and app version, and empty strings for the text fields.
	 */
	private String mode = "0";
	private String testPlaceId = "";
	private String gwStartTime = "";
	private String gwEndTime = "";
	private String appVersion = "0";
	
	private String voiceFlag = "0";
	private String voiceServerIP = "";
	/**
	 * Stays 0 until a CheckPortNo element is parsed.
	 */
	private int checkPortNo = 0;
	
	/**
	 * Stays 1000 unless the response supplies InspectTime.
	 */
	private int inspectTime = 1000;
	/**
	 * @return the mode
	 */
	public String getMode() 
	{
		return mode;
	}
	/**
	 * @param mode the mode to set
	 */
	public void setMode(String mode) 
	{
		this.mode = mode;
	}
	/**
	 * @return the testPlaceId
	 */
	public String getTestPlaceId() 
	{
		return testPlaceId;
	}
	/**
	 * @param testPlaceId the testPlaceId to set
	 */
	public void setTestPlaceId(String testPlaceId)
	{
		this.testPlaceId = testPlaceId;
	}
	/**
	 * @return the gwStartTime
	 */
	public String getGwStartTime() 
	{
		return gwStartTime;
	}
	/**
	 * @param gwStartTime the gwStartTime to set
	 */
	public void setGwStartTime(String gwStartTime) 
	{
		// Colons are removed, so "09:30" is stored as "0930"; null replaces the empty default with
		// null.
		if(gwStartTime != null )
		{
			this.gwStartTime = gwStartTime.replace(":", "");
		}
		else
		{
			this.gwStartTime = null;
		}
	}
	/**
	 * @return the gwEndTime
	 */
	public String getGwEndTime() 
	{
		return gwEndTime;
	}
	/**
	 * @param gwEndTime the gwEndTime to set
	 */
	public void setGwEndTime(String gwEndTime) 
	{
		// The same colon removal applies here: "18:00" becomes "1800".
		if(gwEndTime != null)
		{
			this.gwEndTime = gwEndTime.replace(":", "");
		}
		else
		{
			this.gwEndTime = null;
		}
	}
	/**
	 * @return the appVersion
	 */
	public String getAppVersion() 
	{
		return appVersion;
	}
	/**
	 * @param appVersion the appVersion to set
	 */
	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}
	
	/**
	 * @return the voiceFlag
	 */
	public String getVoiceFlag() 
	{
		return voiceFlag;
	}
	/**
	 * @param voiceFlag_Value the voiceFlag to set
	 */
	public void setVoiceFlag(String voiceFlag_Value) 
	{
		this.voiceFlag = voiceFlag_Value;
	}
	/**
	 * @return the voiceServerIP
	 */
	public String getVoiceServerIP() 
	{
		return voiceServerIP;
	}
	/**
	 * @param voiceServerIP_Value the voiceServerIP to set
	 */
	public void setVoiceServerIP(String voiceServerIP_Value) 
	{
		this.voiceServerIP = voiceServerIP_Value;
	}
	/**
	 * @return the checkPortNo
	 */
	public int getCheckPortNo() 
	{
		return checkPortNo;
	}
	/**
	 * @param checkPortNo_Value the checkPortNo to set
	 */
	public void setCheckPortNo(int checkPortNo_Value) 
	{
		this.checkPortNo = checkPortNo_Value;
	}
	
	public int getInspectTime()
	{
		return inspectTime;
	}
	
	public void setInspectTime(int inspectTime) 
	{
		this.inspectTime = inspectTime;
	}
	
	/**
	 * Pairs are applied in order, so a repeated name ends with its last value, and unknown names
	 * are ignored. A Status of -1 throws before the object is returned, even if other fields were
	 * already set.
	 */
	public SystemInfo(String data) throws XMLParserException, InvalidDataException,ServerErrorException
	{
		try
		{
			List<NameValuePair> parserResult = parse(data);
			for(NameValuePair nvp: parserResult)
			{
				if(nvp.getName().equalsIgnoreCase(TAG_STATUS))
				{
					// -1 marks a server error; any other integer is stored as the status.
					if(Integer.parseInt(nvp.getValue()) == -1 )
					{
						throw new ServerErrorException("Server Error");
					}
					else
					{
						setStatus(Integer.parseInt(nvp.getValue()));
					}
					
				}
				else if(nvp.getName().equalsIgnoreCase(TAG_MODE))
				{
					setMode(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(TAG_TESTPLACEID))
				{
					setTestPlaceId(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(TAG_GWSTARTTIME))
				{
					setGwStartTime(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(TAG_GWENDTIME))
				{
					setGwEndTime(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(TAG_APPVERSION))
				{
					setAppVersion(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(Name_VoiceFlag))
				{
					setVoiceFlag(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(Name_VoiceServerIP))
				{
					setVoiceServerIP(nvp.getValue());
				}
				else if(nvp.getName().equalsIgnoreCase(Name_CheckPortNo))
				{
					// A missing or non-numeric value makes parseInt throw NumberFormatException,
					// which the catch below reports as InvalidDataException.
					setCheckPortNo(Integer.parseInt(nvp.getValue()));
				}
				else if(nvp.getName().equalsIgnoreCase(Name_InspectTime))
				{
					setInspectTime(Integer.parseInt(nvp.getValue()));
				}
			}
		}
		catch(XMLParserException ex)
		{
			ex.printStackTrace();
			// An XMLParserException is passed on unchanged instead of being wrapped.
			throw ex;
		}
		catch(ServerErrorException ex)
		{
			// This is rethrown before the generic catch so it is not wrapped as
			// InvalidDataException.
			throw ex;
		}
		catch(Exception ex )
		{
			ex.printStackTrace();
			throw new InvalidDataException(ex.getMessage());
		}
	}

	
}
