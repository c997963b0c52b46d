/*
 * Runs each HTTP POST on its own thread and delivers the parsed reply to the calling HTTPService's
 * callback. createAsyncRequestInstance registers a request in a static pending list, and start
 * tags it with a random UUID. run then posts the body, tag and result code to a shared static
 * Handler. That handler either delivers the reply, finding the pending request by tag, removing it
 * and calling returnData, or, on a network-type error, updates the connection flags in
 * RealCarAuctionApplication and calls HTTPService.restartAllServices without delivering.
 * returnData parses the body according to the command code and calls onSucessfully or onFailed.
 */
package miletix.realcarauction.HTTPInfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import miletix.realcarauction.RealCarAuctionApplication;

public class AsyncRequest extends Thread {
	private int command;
	private String url;
	private List<NameValuePair> postValuePairs ;
	private String tag;
	private HTTPService httpService;
	// Set once the server's answer is on its way to the caller, so a server switch does not send
	// the request again
	volatile boolean answered = false;

	// Pending requests and the shared handler used for server/network error handling
	private static List<AsyncRequest> asyncRequests = null;			
	/**
	 * Created without a Looper argument, the Handler binds to the thread that first initialises
	 * this class, so handleMessage and every returnData call run there, one at a time.
	 */
	private static final Handler handlerService = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String tag = bundle.getString("tag");			

			AsyncRequest obj = null;
			int returnCode =  msg.what;
			boolean isReturnData = false;
			// 20001 Network error
			// 1 Abnormal error
			// 20005 Request interrupted
			if (returnCode == HTTPService.ERROR_NETWORK || returnCode == HTTPService.ERROR_UNKNOW || returnCode == HTTPService.ERROR_CANCEL){
				// On the default URL a failure alternates. With isConneted true, the flag is
				// cleared and services restart with nothing delivered. The next failure, seen with
				// isConneted false, sets the flag back, resets countService and delivers the
				// error. For example, a first timeout only triggers the restart and a second one
				// reaches onFailed. Off the default URL, every failure restarts services and
				// switches baseURL back to the default.
				if (RealCarAuctionApplication.isDefaultURL) {
					if (!RealCarAuctionApplication.isConneted) {
						RealCarAuctionApplication.isConneted = true;
						isReturnData = true;
						HTTPService.countService = 0;
					} else {
						RealCarAuctionApplication.isConneted = false;
						HTTPService.restartAllServices(RealCarAuctionApplication.isDefaultURL);
						RealCarAuctionApplication.baseURL = RealCarAuctionApplication.defaultBaseURL;
					}
				} else {
					RealCarAuctionApplication.isConneted = false;
					HTTPService.restartAllServices(RealCarAuctionApplication.isDefaultURL);
					RealCarAuctionApplication.baseURL = RealCarAuctionApplication.defaultBaseURL;
				}
			} else {
				// Only NO_ERROR reaches this branch, since run sends no other success code. The !=
				// compares references, so only a baseURL that is a different String object from
				// defaultBaseURL clears isDefaultURL.
				isReturnData = true;
				RealCarAuctionApplication.isConneted = true;
				if (RealCarAuctionApplication.baseURL != RealCarAuctionApplication.defaultBaseURL) {
					RealCarAuctionApplication.isDefaultURL = false;
				}
			}

			if (isReturnData) {
				// Tags are matched ignoring case and the loop stops at the first match, so a reply
				// is delivered at most once. A reply whose request is no longer listed is dropped.
				// Requests that are not delivered stay in the list.
				for(int i = 0;i<asyncRequests.size();i++)
				{
					Log.d("TAG", asyncRequests.get(i).getTag() + " Tag" + tag + " object " + asyncRequests.get(i));					
					if(asyncRequests.get(i).getTag().equalsIgnoreCase(tag))
					{
						obj = asyncRequests.get(i);
						asyncRequests.remove(obj);
						break;
					}
				}
				if(obj != null)
				{
					obj.returnData(bundle.getString("returnString"),returnCode);
				}
				super.handleMessage(msg);
			}
		}
	};	

	public static  List<AsyncRequest> getAsyncRequests() {
		return asyncRequests;
	}

	public static  void setAsyncRequests(List<AsyncRequest> asyncRequests) {
		AsyncRequest.asyncRequests = asyncRequests;
	}

	public void setPostValuePairs(List<NameValuePair> postValuePairs) {
		this.postValuePairs = postValuePairs;
	}

	public List<NameValuePair> getPostValuePairs(){
		return postValuePairs;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}	

	public  String getURL(){
		return url;
	}

	public  void setURL(String url){
		this.url = url;
	}

	public AsyncRequest(int command, String url,HTTPService httpService) {
		this.command = command;
		this.url = url;
		this.httpService = httpService;
	}

	/**
	 * Registers the request before it runs so the handler can find it by tag once the reply
	 * arrives; the list is created on first use.
	 */
	public static AsyncRequest createAsyncRequestInstance(int command, String url,HTTPService httpService){
		if(asyncRequests== null) {
			asyncRequests = new ArrayList<AsyncRequest>();
		}
		AsyncRequest asyncRequest = new AsyncRequest(command, url,httpService);
		asyncRequest.setPriority(7); //using a priority of 7 (highest is 10, smallest is 1, default is 5)
		asyncRequests.add(asyncRequest);
		return asyncRequest;
	}

	@Override
	public void start() {	
		// A new random tag per start keeps concurrent requests apart in the handler's lookup.
		setTag((UUID.randomUUID().toString()));
		super.start();
	}

	@Override
	public void run() {
		Message msg = new Message();
		String returnString = "";
		int returnErrorCode = HTTPService.NO_ERROR;

		Log.d("run", url);

		HttpClient httpClient = new DefaultHttpClient();		
		HttpParams httpParameters = httpClient.getParams();		
		// Connect and read both time out after 30 seconds; a timeout is an IOException and so
		// reports ERROR_NETWORK.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);		
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);		
		HttpPost httpPost = new HttpPost(url);

		try{

			httpPost.setEntity(new UrlEncodedFormEntity(postValuePairs,"UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			// Any HTTP status, 500 included, counts as NO_ERROR here; the body is judged only by
			// the parsers in returnData.
			returnString = EntityUtils.toString(response.getEntity());
		}
		catch (ClientProtocolException  ex)
		{
			ex.printStackTrace();
			returnErrorCode = HTTPService.ERROR_NETWORK; //Network error
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			returnErrorCode = HTTPService.ERROR_NETWORK; //Network error
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			returnErrorCode = HTTPService.ERROR_UNKNOW; //Abnormal error
		}
		// Closes this request's connections, failed ones included.
		httpClient.getConnectionManager().shutdown();

		Bundle bundle = new Bundle();
		bundle.putString("returnString", returnString);
		bundle.putString("tag", getTag());
		msg.setData(bundle);
		// The interrupt check comes after the request has finished, and ERROR_CANCEL takes the
		// same restart path in the handler as a network error.
		if(!Thread.currentThread().isInterrupted()) {
			msg.what = returnErrorCode;
			answered = returnErrorCode == HTTPService.NO_ERROR;
			handlerService.sendMessage(msg);
		}
		else{
			// Interrupted requests are reported with code 20005
			msg.what = HTTPService.ERROR_CANCEL;
			handlerService.sendMessage(msg);				
		}
	}

	/**
	 * Runs on the handler's thread. Codes other than NO_ERROR skip parsing and go straight to
	 * onFailed. For NO_ERROR, malformed XML or invalid data becomes ERROR_XMLPARSER, and a
	 * server-reported failure or an unknown command becomes ERROR_UNKNOW.
	 */
	public void returnData(String returnString , int returnCode)
	{
		Object obj = null;
		int returnErrorCode = HTTPService.NO_ERROR;
		Log.d("returnData", "" + returnCode);
		if(returnCode == HTTPService.NO_ERROR)
		{
			try
			{
				// The car commands all append to the one car object held by the HTTPService and
				// return it, so their replies accumulate into a single result.
				switch (command) {
				case HTTPService.COMMAND_SYSTEM_INFOR:
					obj = new SystemInfo(returnString);
					break;
				case HTTPService.COMMAND_LOGIN:
					obj = new LoginInfo(returnString);
					break;					
				case HTTPService.COMMAND_GET_PLACE:
					obj = PlaceInfo.getList(returnString);
					break;
				case HTTPService.COMMAND_GET_LANES:
					// Reads the place id and times number from the HTTPService, which must hold
					// them before the reply arrives.
					obj = LaneInfo.getList(returnString,httpService.getPlaceId(), httpService.getTimesNo());
					break;
				case HTTPService.COMMAND_GET_CAR:
					httpService.getObjCar().appendCarInfo(returnString);
					obj = httpService.getObjCar();
					break;
				case HTTPService.COMMAND_GET_CAR_IMAGE:
					httpService.getObjCar().appendCarInfo(returnString);
					obj = httpService.getObjCar();
					break;	
				case HTTPService.COMMAND_GET_CAR_SPEC:
					httpService.getObjCar().appendCarInfo(returnString);
					obj = httpService.getObjCar();
					break;
				case HTTPService.COMMAND_CHECK_LOGIN:
					obj = new LoginInfo(returnString);
					break;
				case HTTPService.COMMAND_GET_ITEMS:
					obj = CarInfo.getList(returnString);
					break;
				case HTTPService.COMMAND_GET_CORNERS:
					obj = CornerInfo.getList(returnString);
					break;
				case HTTPService.COMMAND_GET_ITEMS_DETAIL:
					httpService.getObjCar().appendCarInfo(returnString);
					obj = httpService.getObjCar();
					break;
				case HTTPService.COMMAND_REGISTER_BID_OFFLINE:
					obj = new BaseInfo(returnString);
					break;	
				case HTTPService.COMMAND_REGISTER_ITEM_MARK:
					obj = new BaseInfo(returnString);
					break;
				case HTTPService.COMMAND_REGISTER_APN_TOKEN:
					obj = new BaseInfo(returnString);
					break;
				case HTTPService.COMMAND_REGISTER_AGREEMENT:
					obj = new BaseInfo(returnString);
					break;
				case HTTPService.COMMAND_GET_MEMBER_TYPE:
					obj = new LoginInfo(returnString);
					break;		
				case HTTPService.COMMAND_GET_MAKERS_ITEMS:
					obj = ManufacturerInfo.getManufacturerList(returnString);
					break;
				case HTTPService.COMMAND_GET_CAR_NAME_ITEMS:
					obj = CarNameInfo.getCarNameList(returnString);
					break;
				case HTTPService.COMMAND_GET_AUCTION_STATUS:
					obj = PlaceInfo.getAuctionStatus(returnString);
					break;
				case HTTPService.COMMAND_GET_POSTER: {
					obj = new PosterInfo(returnString);
					break;
				}
				case HTTPService.COMMAND_GET_ANNOUNCE: {
					obj = new AnnounceInfo(returnString);
					break;
				}
				case HTTPService.COMMAND_PREVIEW_REQUEST: {
					obj = PreviewRequestInfo.getList(returnString);
					break;
				}					
				case HTTPService.COMMAND_REGIST_PREVIEW_REQUEST:
					obj = new BaseInfo(returnString);
					break;
				case HTTPService.COMMAND_GET_REQUEST_RULE_URL:
					obj = new RuleURLInfo(returnString);
					break;
				case HTTPService.COMMAND_REGISTER_ONE_PRICE:
					obj = new BaseInfo(returnString);
					break;
				default:
					returnErrorCode = HTTPService.ERROR_UNKNOW; //Abnormal error
					break;
				}
			}
			catch(XMLParserException ex)
			{
				ex.printStackTrace();
				returnErrorCode = HTTPService.ERROR_XMLPARSER; //Invalid data from server
			}
			catch(InvalidDataException ex)
			{
				ex.printStackTrace();
				returnErrorCode = HTTPService.ERROR_XMLPARSER; //Invalid data from server
			}
			catch(ServerErrorException ex)
			{
				ex.printStackTrace();
				returnErrorCode = HTTPService.ERROR_UNKNOW; //Abnormal error
			}
		}
		else
		{
			returnErrorCode = returnCode;
			obj = null;
		}

		// Without a callback the result is discarded, and the service reference is cleared
		// afterwards in either case.
		if(httpService.getCallback() !=null){
			if(returnErrorCode == HTTPService.NO_ERROR)
				httpService.getCallback().onSucessfully(obj);			
			else
				httpService.getCallback().onFailed(returnErrorCode);
		}

		// Release the service so that it can be garbage collected
		httpService = null;
	} 

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}  
}
