/*
 * Posts form-encoded name/value pairs to the URL fixed at construction and returns the response
 * body as a string, or null when the request fails with a protocol or I/O error. Each call makes
 * its own HTTP client, blocks until the body is read, then shuts that client's connection manager
 * down.
 */
package miletix.realcarauction.commons;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebServiceDownloader {
	
	String WebServiceURL = null;
	
	public WebServiceDownloader(String wsURL){
		WebServiceURL = wsURL;
	}
	
	public String getData(List<NameValuePair> postValuePairs){
		String strDataFromWebService = null;
		final HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(WebServiceURL);
		try{
			httpPost.setEntity(new UrlEncodedFormEntity(postValuePairs));
			HttpResponse objHttpResponse = httpClient.execute(httpPost);
			// The HTTP status is not checked; whatever body the server sends back is returned.
			strDataFromWebService = EntityUtils.toString(objHttpResponse.getEntity());
		}
		catch(ClientProtocolException ex){
			ex.printStackTrace();
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();
		
		return strDataFromWebService;
	}
}
