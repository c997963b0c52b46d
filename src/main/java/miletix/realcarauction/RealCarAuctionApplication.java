/*
 * Keeps process-wide state in static fields, such as login data, cached server results and the
 * service URL flags that AsyncRequest updates. Settings are read from the app.properties asset.
 * onCreate stores the application context before loading properties, since loading reads assets
 * through it. A getConfiguration call before then fails inside and returns an empty string.
 */
package miletix.realcarauction;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.HTTPInfo.SystemInfo;

public class RealCarAuctionApplication extends Application {
	public static String loginID = null;
	public static String password = null; 
	public static String memberType = null;
	public static byte[] posterImage = null;
	public static String posterURL = null;
	public static String announceInfo = null;
	public static SystemInfo systemInfo = null;
	public static ArrayList<PlaceInfo> allPlaces = null;

	public static String baseURL = "";
	public static ArrayList<String> backupURLs = null;
	public static String defaultBaseURL = null;
	public static boolean isDefaultURL = false;
	public static boolean isConneted = false;

	public static final String SETTINGS = "RealCarAuctionSettings";
	public static final String SETTINGS_MAX_ROW_COUNT = "max_row_count";
	public static final String SETTINGS_SHOW_PRICE = "show_price";
	
	static Properties properties;
	private static Context context;

	@Override
    public void onCreate() {
        super.onCreate(); 
        
        try {
            getSharedPreferences(SETTINGS,  MODE_PRIVATE);

            context = getApplicationContext();
            
			// Load configurations
            loadConfigurations();
            
            if (baseURL == "") {
            	baseURL = getConfiguration("service_url");
            }
            
            // The URL current at startup becomes the default that AsyncRequest's handler falls
            // back to after failures.
            defaultBaseURL = baseURL;
            isDefaultURL = true;
            
            backupURLs = new ArrayList<String>();
            // Only one backup URL is read; a missing key adds null to the list.
            backupURLs.add(getConfiguration("service_url_backup"));
            
            // Starting with both flags true makes the first network error in AsyncRequest restart
            // services instead of reaching the caller.
            isConneted = true;
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
	
	// Retrieves the application context
	public static Context getAppContext() {
		return context;
	}

	// Load the configurations
	private static void loadConfigurations() throws Exception {
		InputStream is;
		try {
	        // The properties are loaded once and cached in the static field, so later calls return
	        // without reading assets.
	        if (properties == null) {
				AssetManager am = context.getAssets();
				is = am.open("app.properties");
		        if (is == null) {
		            throw new IOException();
		        } else {
		            properties = new Properties();
		            properties.load(is);
		            is.close();
		        }
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
    }
	
	// Retrieves the configuration value for the specified key, 
	// returns empty on any exception
	public static String getConfiguration(String key) {
		String value = "";
	    try{
	    	loadConfigurations();
	    	// A missing key yields null rather than the initial value, which only an exception
	    	// keeps.
	    	value = properties.getProperty(key);
	    } catch (Exception ex){
	    	ex.printStackTrace();    	        
	    }
	    return value;
	}
	
	// Retrieves the configuration int value for the specified key, 
	// returns zero (0) if the key is not found or any exception
	public static int getIntConfiguration(String key) {
		int value = 0;	
	    try{
	    	loadConfigurations();
	    	// Non-numeric text such as "abc" also yields 0, through the same catch.
	    	value = Integer.parseInt(properties.getProperty(key));
	    } catch (Exception ex){
	    	ex.printStackTrace();    	        
	    }
	    return value;
	}
	
	public static void clearData() {
		// Only loginID is cleared; password, memberType and the cached server data keep their
		// values.
		RealCarAuctionApplication.loginID = null;
	}
	
}
