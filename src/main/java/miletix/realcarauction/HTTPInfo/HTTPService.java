/*
 * Builds and launches the app's POST requests to the auction server, with one public method per
 * server endpoint. Each request method gets an AsyncRequest from createAsyncRequestInstance with a
 * COMMAND_ code, the endpoint URL built from baseUrl, and this service. It then fills a list of
 * name/value pairs that always starts with SystemKey from the app configuration, passes the list
 * with setPostValuePairs and calls start(). Every method therefore returns before any answer
 * arrives. Some methods also record the lane, car, place or round they asked about on this
 * instance before starting. The static cancelAll and restartAllServices walk the list from
 * AsyncRequest.getAsyncRequests(); the latter also moves the app-wide base URL to the first backup
 * URL.
 */
package miletix.realcarauction.HTTPInfo;

import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.crypt.Crypt;

/**
 * An instance holds its callback, the base URL copied when it was built, and the context values
 * some requests record: lane, car, place ID and round number. All requests started from one
 * instance share these fields, so a later call overwrites what an earlier one stored.
 */
public class HTTPService {
	// コールバック
	private HTTPServiceCallback callback;

	public HTTPServiceCallback getCallback() {
		return callback;
	}

	public void setCallback(HTTPServiceCallback callback) {
		this.callback = callback;
	}

	// 現在のHTTP　Service　Count番号
	public static int countService = 0;

	// 車線の情報
	private LaneInfo objLane;

	/**
	 * objLane is written only by getCarInfo, getCarImages and getCarSpecImage, each storing the
	 * lane it was given, and by setObjLane.
	 */
	public LaneInfo getObjLane() {
		return objLane;
	}

	public void setObjLane(LaneInfo objLane) {
		this.objLane = objLane;
	}

	// 車の情報
	private CarInfo objCar;

	/**
	 * objCar is set to the passed car by getCarInfo, getCarImages and getCarSpecImage, and
	 * replaced by a new, empty CarInfo in getCarDetails. Otherwise it changes only through
	 * setObjCar.
	 */
	public CarInfo getObjCar() {
		return objCar;
	}

	public void setObjCar(CarInfo objCar) {
		this.objCar = objCar;
	}

	// サービスの状態
	public static final int NO_ERROR = 0;
	/**
	 * Apart from NO_ERROR and ERROR_UNKNOW, the failure codes sit in the 20001 to 20005 block.
	 * ERROR_UNKNOW shares the value 1 with COMMAND_SYSTEM_INFOR, so a status code and a command
	 * code cannot be told apart by value alone.
	 */
	public static final int ERROR_UNKNOW = 1;
	public static final int ERROR_NETWORK = 20001;
	public static final int ERROR_XMLPARSER = 20002;
	public static final int ERROR_RETURN_DATA_INVALID = 20003;
	public static final int ERROR_SERVER_ERROR = 20004;
	public static final int ERROR_CANCEL = 20005; // キャンセル

	// コマンド　定義
	public static final int COMMAND_SYSTEM_INFOR = 1;
	/**
	 * Command codes run from 1 to 26 with no gaps and no repeats. Each request method below passes
	 * exactly one of them to createAsyncRequestInstance, together with its own endpoint.
	 */
	public static final int COMMAND_LOGIN = 2;
	public static final int COMMAND_GET_PLACE = 3;
	public static final int COMMAND_GET_LANES = 4;
	public static final int COMMAND_GET_CAR = 5;
	public static final int COMMAND_GET_CAR_IMAGE = 6;
	public static final int COMMAND_GET_CAR_SPEC = 7;
	public static final int COMMAND_CHECK_LOGIN = 8;
	public static final int COMMAND_GET_ITEMS = 9;
	public static final int COMMAND_GET_CORNERS = 10;
	public static final int COMMAND_GET_ITEMS_DETAIL = 11;

	public static final int COMMAND_REGISTER_BID_OFFLINE = 12; // オフライン（不在）入札
	public static final int COMMAND_REGISTER_ITEM_MARK = 13; // チェックボックス登録
	public static final int COMMAND_REGISTER_APN_TOKEN = 14; // Notification通知登録
	public static final int COMMAND_REGISTER_AGREEMENT = 15; // 同意ブロック状態処理
	public static final int COMMAND_GET_MEMBER_TYPE = 16; // 非会員/見学状態の取得

	public static final int COMMAND_GET_MAKERS_ITEMS = 17; //メーカー一覧の取得
	public static final int COMMAND_GET_CAR_NAME_ITEMS = 18; //Modelの一覧の取得
	public static final int COMMAND_GET_AUCTION_STATUS = 19; //会議場＆出品一覧を取得
	public static final int COMMAND_GET_POSTER = 20; //ポスター＆バナーの取得
	public static final int COMMAND_GET_ANNOUNCE = 21; //お知らせの取得

	public static final int COMMAND_PREVIEW_REQUEST =22; // 事前調要請依頼
	public static final int COMMAND_REGIST_PREVIEW_REQUEST = 23; //事前調要請依頼登録
	public static final int COMMAND_GET_REQUEST_RULE_URL = 24; //事前調査ルールURLの取得

	public static final int COMMAND_REGISTER_ONE_PRICE = 25; // 即売入札
	public static final int COMMAND_GATEWAY_CHECK = 26; // サーバを調べる

	// サーバーURL
	private String baseUrl;

	// パラメータ
	private String placeId;

	/**
	 * The placeId field is written only by getLanesByPlaceId and setPlaceId. Methods such as
	 * getItemList and getCarDetails take a placeId parameter that shadows this field and leave it
	 * unchanged.
	 */
	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	private String timesNo;

	/**
	 * Holds the round number stored by getLanesByPlaceId; apart from setTimesNo, no other method
	 * here writes it.
	 */
	public String getTimesNo() {
		return timesNo;
	}

	public void setTimesNo(String timesNo) {
		this.timesNo = timesNo;
	}

	/**
	 * コンストラクター
	 *
	 * @param callback
	 *            コールバック
	 */
	public HTTPService(HTTPServiceCallback callback) {
		super();
		// コールバック
		this.callback = callback;
		// サーバーURL
		this.baseUrl = RealCarAuctionApplication.baseURL;
	}

	/**
	 * Interrupts each request in the list that is still running; requests that have finished or
	 * were never started are skipped. interrupt() only raises the thread's interrupt flag, so
	 * whether a request actually stops depends on how AsyncRequest reacts to it. Nothing is
	 * removed from the list here.
	 */
	public static void cancelAll() {
		List<AsyncRequest> list = AsyncRequest.getAsyncRequests();
		for (AsyncRequest asyncRequest : list) {
			if (asyncRequest.isAlive()) {
				asyncRequest.interrupt();
			}
		}
	}

	/**
	 * Moves every tracked request onto the first backup URL. isDefaultURL is only written to the
	 * log and does not change which URL is chosen.
	 */
	public static void restartAllServices(boolean isDefaultURL) {
		Log.d("restartAllServices", isDefaultURL + "");
		List<AsyncRequest> list = AsyncRequest.getAsyncRequests();
		for (AsyncRequest asyncRequest : list) {
			if (asyncRequest.isAlive()) {
				// A live request is interrupted before its URL is rewritten, so its old run is
				// asked to stop before a new run of the same request may be started further down.
				asyncRequest.interrupt();
			}
			Log.d("restartAllServices", asyncRequest.getURL() + "");
			// String.replace swaps every occurrence of the current base URL in the request URL for
			// the backup. For example, with base "A/" and backup "B/", the URL "A/RCAGetItem.php"
			// becomes "B/RCAGetItem.php". A URL that does not contain the current base is left as
			// it is.
			asyncRequest.setURL(asyncRequest.getURL().replace(
					RealCarAuctionApplication.baseURL,
					RealCarAuctionApplication.backupURLs.get(0)));
		}
		Log.d("restartAllServices", RealCarAuctionApplication.backupURLs.get(0)
				+ "-0");
		// The base URL is reassigned only after the rewrite loop, because that loop searches for
		// the old base value. Assigning it first would make replace look for the backup prefix and
		// change nothing. HTTPService objects built earlier keep their own baseUrl copy.
		RealCarAuctionApplication.baseURL = RealCarAuctionApplication.backupURLs
				.get(0);
		// Only the requests the server has not answered are sent again, each on a thread of its
		// own, so answered ones such as bids are not repeated and the calling thread does not wait.
		for (AsyncRequest asyncRequest : list) {
			if (!asyncRequest.answered)
				new Thread(asyncRequest).start();
		}
	}

	/**
	 * This is the only way to repoint an existing service. The constructor copies
	 * RealCarAuctionApplication.baseURL once, and later changes to that static value, such as the
	 * one in restartAllServices, do not reach this field. Requests already created keep the URL
	 * they were built with.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 *
	 * システム情報の取得処理
	 */
	public void getSystemInfo() {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_SYSTEM_INFOR,
						this.baseUrl + "RCAGetSystemInfo.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
		// getConfiguration is called anew on each request rather than read from a field here, so a
		// changed system key reaches the next request. SystemKey is the only pair this request
		// posts.
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * ログイン認証処理
	 *
	 * @param loginId
	 *            ログインID
	 * @param password
	 *            パスワード
	 * @param macAddress
	 *            デバイスのMacアドレス（WIFIのMacアドレス）
	 */
	public void login(String loginId, String password, String macAddress) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_LOGIN,
						this.baseUrl + "RCALogin.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// The login ID, password and MAC address are posted exactly as the caller passes them;
		// this method does no trimming, checking or encoding.
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("LoginID", loginId));
		list.add(new BasicNameValuePair("Password", password));
		list.add(new BasicNameValuePair("MacAddress", macAddress));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
		 * ログイン状態チェック処理
		 *
		 * @param loginId
		 *            ログインID
		 * @param password
		 *            パスワード
		 */
	public void checkLogin(String loginId, String password) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_CHECK_LOGIN,
						this.baseUrl + "RCALoginCheck.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(0);
		// Posts the same pairs as login without MacAddress, to a different endpoint under
		// COMMAND_CHECK_LOGIN. The capacity 0 only sizes the list's initial backing array, and the
		// list grows as the three pairs are added.
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("LoginID", loginId));
		list.add(new BasicNameValuePair("Password", password));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}
	/**
	 * ログインIDによる会議場リストの取得処理
	 *
	 * @param loginID
	 *            ログインID
	 * @param mode
	 *            モード
	 */
	public void getPlacesByLoginID(String loginID, int mode) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_PLACE,
						this.baseUrl + "RCAGetPlaceList.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("LoginID", loginID));
		// The int mode is turned into its decimal text by string concatenation, so a mode of 2 is
		// posted as "2".
		list.add(new BasicNameValuePair("Mode", mode + ""));

		// The language code comes from the device's default locale at call time: "0" when the
		// language is "ja" (for example ja_JP), and "1" for any other (en_US gives "1"). Every
		// method here that sends LanguageKbn repeats this same rule.
		String languageKbn = "1";
		if (Locale.getDefault().getLanguage().equals("ja")) {
			languageKbn = "0";
		}
		list.add(new BasicNameValuePair("LanguageKbn", languageKbn));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * 車線リストの取得処理
	 *
	 * @param placeId
	 *            会場　ID
	 * @param timesNo
	 *            回数
	 */
	public void getLanesByPlaceId(String placeId, String timesNo) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_LANES,
						this.baseUrl + "RCAGetLaneList.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(0);
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		// Only PlaceID is posted. timesNo is not sent; it is stored on this instance, together
		// with placeId, before start(), so getTimesNo returns it once the request is running.
		list.add(new BasicNameValuePair("PlaceID", placeId));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 会場　ID
		this.placeId = placeId;
		// 回数　ID
		this.timesNo = timesNo;
		// 開始
		asyncRequest.start();
	}

	/**
	 * 出品　車　情報の取得処理
	 *
	 * @param lane
	 *            　選択する車線　情報
	 * @param car
	 *            　選択する車　情報
	 */
	public void getCarInfo(LaneInfo lane, CarInfo car) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_CAR,
						this.baseUrl + "RCAGetItem.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(0);
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		// PlaceID and TimesNo come from the lane and only ItemNo from the car, so both arguments
		// need to describe the same auction round. The lane and car are stored on this instance
		// before start(), so they are already set when the request begins.
		list.add(new BasicNameValuePair("PlaceID", lane.getPlaceId()));
		list.add(new BasicNameValuePair("TimesNo", lane.getTimesNo()));
		list.add(new BasicNameValuePair("ItemNo", car.getItemNo() + ""));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 車線情報
		this.objLane = lane;
		// 車情報
		this.objCar = car;
		// 開始
		asyncRequest.start();
	}

	/**
	 * 出品　車の画像取得処理
	 *
	 * @param lane
	 *            　選択する車線　情報
	 * @param car
	 *            　選択する車　情報
	 */
	public void getCarImages(LaneInfo lane, CarInfo car) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_CAR_IMAGE,
						this.baseUrl + "RCAGetCarImage.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// Posts the same pairs as getCarInfo to the image endpoint. This is the only request in
		// this class given an explicit priority, 3, set before start(). The other requests keep
		// whatever priority they are created with.
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("PlaceID", lane.getPlaceId()));
		list.add(new BasicNameValuePair("TimesNo", lane.getTimesNo()));
		list.add(new BasicNameValuePair("ItemNo", car.getItemNo() + ""));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 車線情報
		this.objLane = lane;
		// 車情報
		this.objCar = car;
		// 優先度
		asyncRequest.setPriority(3);
		// 開始
		asyncRequest.start();
	}

	/**
	 * 車のリスト画像取得
	 *
	 * @param lane
	 *            　選択する車線　情報
	 * @param car
	 *            　選択する車　情報
	 */
	public void getCarSpecImage(LaneInfo lane, CarInfo car) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_CAR_SPEC,
						this.baseUrl + "RCAGetCarListImage.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
		// Posts the same three identifying pairs as getCarInfo and getCarImages, to the list-image
		// endpoint, with no priority change.
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("PlaceID", lane.getPlaceId()));
		list.add(new BasicNameValuePair("TimesNo", lane.getTimesNo()));
		list.add(new BasicNameValuePair("ItemNo", car.getItemNo() + ""));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 車線情報
		this.objLane = lane;
		// 車情報
		this.objCar = car;
		// 開始
		asyncRequest.start();
	}

	/**
	 *
	 * 出品　車リストの取得処理
	 *
	 * @param searchMode
	 *            @項目：SearchMode@名　称：検索モード
	 * @param placeId
	 *            @項目：PlaceID@名　称：会場ID
	 * @param itemNo
	 *            @項目：ItemNo@名　称：出品番号・車番
	 * @param loginId
	 *            @項目：LoginID@名　称：ログインID
	 * @param freeWord
	 *            @項目：FreeWord@名　称：検索ワード
	 * @param cornerId
	 *            @項目：CornerID@名　称：コーナーID
	 * @param makerId
	 *            @項目：MakerID@名　称：メーカーID
	 * @param carName
	 *            @項目：CarName@名　称：車名
	 * @param MaxRowCount
	 *            @項目：MaxRowCount@名　称：最大取得出品数
	 * @param pageNo
	 *            @項目：PageNo@名　称：ページNo
	 * @param sortId
	 *            @項目：SortID@名　称：ソートキーID
	 * @param sortOrder
	 *            @項目：SortOrder@名　称：ソート方向
	 * @param onePriceFlg
	 *            @項目：OnePriceFlag@名　称：「即売」データフラグ
	 */
	public void getItemList(String searchMode, String placeId,
			String itemNo, String loginId, String freeWord, String cornerId,
			String makerId, String carName, int MaxRowCount, int pageNo,
			String sortId, String sortOrder, String onePriceFlg) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_ITEMS,
						this.baseUrl + "RCAGetItemList.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// Pairs are added in a different order from the parameters, and every string argument is
		// posted as given, with no checks here. MaxRowCount and pageNo are the only ints and are
		// turned into decimal text, so 20 and 3 are posted as "20" and "3".
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("PlaceID", placeId));
		list.add(new BasicNameValuePair("ItemNo", itemNo));
		list.add(new BasicNameValuePair("SearchMode", searchMode));
		list.add(new BasicNameValuePair("LoginID", loginId));
		list.add(new BasicNameValuePair("FreeWord", freeWord));
		list.add(new BasicNameValuePair("CornerID", cornerId));
		list.add(new BasicNameValuePair("MaxRowCount", MaxRowCount + ""));
		list.add(new BasicNameValuePair("PageNo", pageNo + ""));
		list.add(new BasicNameValuePair("SortID", sortId));
		list.add(new BasicNameValuePair("SortOrder", sortOrder));
		list.add(new BasicNameValuePair("MakerID", makerId));
		list.add(new BasicNameValuePair("CarName", carName));
		String languageKbn = "1";
		if (Locale.getDefault().getLanguage().equals("ja")) {
			languageKbn = "0";
		}
		list.add(new BasicNameValuePair("LanguageKbn", languageKbn));
		list.add(new BasicNameValuePair("OnePriceFlag", onePriceFlg));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);

		// 開始
		asyncRequest.start();
	}

	public void getPreviewRequestContent(String placeID, String timesNo,
			String itemNo, String loginID) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_PREVIEW_REQUEST,
						this.baseUrl + "RCAGetRequestContents.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
		// Asks for one item's preview request contents. The four identifiers go out unchanged,
		// followed by LanguageKbn. Nothing is stored on this instance.
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("PlaceID", placeID));
		list.add(new BasicNameValuePair("TimesNo", timesNo));
		list.add(new BasicNameValuePair("ItemNo", itemNo));
		list.add(new BasicNameValuePair("LoginID", loginID));
		String languageKbn = "1";
		if (Locale.getDefault().getLanguage().equals("ja")) {
			languageKbn = "0";
		}
		list.add(new BasicNameValuePair("LanguageKbn", languageKbn));

		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	public void getRequestRuleURLContent(String placeID) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_REQUEST_RULE_URL,
						this.baseUrl + "RCAGetRequestRuleURL.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		// Only the place ID and the language code are posted to fetch the rule URL for that place.
		list.add(new BasicNameValuePair("PlaceID", placeID));
		String languageKbn = "1";
		if (Locale.getDefault().getLanguage().equals("ja")) {
			languageKbn = "0";
		}
		list.add(new BasicNameValuePair("LanguageKbn", languageKbn));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	public void registPreviewRequestContent(
			PreviewRequestInfo previewRequestInfo) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_REGIST_PREVIEW_REQUEST,
						this.baseUrl + "RCARegistRequestContents.php",
						this);

		// Identifying fields and the car name go out as plain text. Only the person's name, both
		// phone numbers and the fax number are encrypted further down.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
		// POST関数設定
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("LoginID", previewRequestInfo
				.getLoginID()));
		list.add(new BasicNameValuePair("PlaceID", previewRequestInfo
				.getPlaceID()));
		list.add(new BasicNameValuePair("TimesNo", previewRequestInfo
				.getTimesNo()));
		list.add(new BasicNameValuePair("ItemNo", previewRequestInfo
				.getItemNo()));

		list.add(new BasicNameValuePair("CarName", previewRequestInfo
				.getCarName()));

		// 個人情報は暗号化してBase64で送信する
		Crypt mcrypt = new Crypt();
		// Each personal field has its own try block. A failure while encrypting or encoding one of
		// them leaves only that variable null while the others are still filled, and the null
		// value is still added as a pair below.
		String personName = null;
		try {
			// The bytes from Crypt.encrypt are turned into Base64 text with the DEFAULT flag,
			// which on Android wraps long output into lines and ends it with a newline. A single
			// Crypt instance encrypts all four fields in turn.
			personName = Base64.encodeToString(mcrypt
					.encrypt(previewRequestInfo.getPersonName()),
					Base64.DEFAULT);
		} catch (Exception ex) {
		}
		String tel = null;
		try {
			tel = Base64.encodeToString(
					mcrypt.encrypt(previewRequestInfo.getTEL()), Base64.DEFAULT);
		} catch (Exception ex) {
		}
		String tel2 = null;
		try {
			tel2 = Base64.encodeToString(
					mcrypt.encrypt(previewRequestInfo.getTEL2()),
					Base64.DEFAULT);
		} catch (Exception ex) {
		}
		String fax = null;
		try {
			fax = Base64.encodeToString(
					mcrypt.encrypt(previewRequestInfo.getFAX()), Base64.DEFAULT);
		} catch (Exception ex) {
		}

		// The order of these four pairs matches the order of the encryption steps above, but each
		// pair is independent: a null in one does not affect the others.
		list.add(new BasicNameValuePair("PersonName", personName));
		list.add(new BasicNameValuePair("TEL", tel));
		list.add(new BasicNameValuePair("TEL2", tel2));
		list.add(new BasicNameValuePair("FAX", fax));

		// Each flag is sent as String.valueOf of its getter, so a flag of 1 is posted as "1" and a
		// flag of true as "true". This method does not restrict the values.
		list.add(new BasicNameValuePair("OutsideFlag", String
				.valueOf(previewRequestInfo.getOutsideFlag())));
		list.add(new BasicNameValuePair("InsideFlag", String
				.valueOf(previewRequestInfo.getInsideFlag())));
		list.add(new BasicNameValuePair("SeatFlag", String
				.valueOf(previewRequestInfo.getSeatFlag())));
		list.add(new BasicNameValuePair("CapacityFlag", String
				.valueOf(previewRequestInfo.getCapacityFlag())));

		list.add(new BasicNameValuePair("DriveFlag", String
				.valueOf(previewRequestInfo.getDriveFlag())));
		list.add(new BasicNameValuePair("AudioFlag", String
				.valueOf(previewRequestInfo.getAudioFlag())));
		list.add(new BasicNameValuePair("EngineFlag", String
				.valueOf(previewRequestInfo.getEngineFlag())));
		list.add(new BasicNameValuePair("WheelFlag", String
				.valueOf(previewRequestInfo.getWheelFlag())));

		list.add(new BasicNameValuePair("ElectricFlag", String
				.valueOf(previewRequestInfo.getElectricFlag())));
		list.add(new BasicNameValuePair("TireFlag", String
				.valueOf(previewRequestInfo.getTireFlag())));
		list.add(new BasicNameValuePair("PowerSteeringFlag", String
				.valueOf(previewRequestInfo.getPowerSteeringFlag())));
		list.add(new BasicNameValuePair("SizeFlag", String
				.valueOf(previewRequestInfo.getSizeFlag())));

		// The memo also goes through String.valueOf and is sent without the encryption applied to
		// the name and phone fields.
		list.add(new BasicNameValuePair("RequestMemo", String
				.valueOf(previewRequestInfo.getRequestMemo())));

		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();

	}

	/**
	 * 出品　車　詳細の取得処理
	 *
	 * @param placeId
	 *            会場ID
	 * @param timesNo
	 *            回数
	 * @param itemNo
	 *            出品番号
	 * @param loginId
	 *            ログインID
	 * @param searchMode
	 *            検索モード
	 * @param onePriceFlg
	 *            「即売」データフラグ
	 */
	public void getCarDetails(String placeId, String timesNo, String itemNo,
			String loginId, String searchMode, String onePriceFlg) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_ITEMS_DETAIL,
						this.baseUrl + "RCAGetItemDetail.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("PlaceID", placeId));
		list.add(new BasicNameValuePair("TimesNo", timesNo));
		list.add(new BasicNameValuePair("ItemNo", itemNo));
		list.add(new BasicNameValuePair("LoginID", loginId));
		// These pairs identify the item, the member and the search context. LanguageKbn and
		// OnePriceFlag are added after them.
		list.add(new BasicNameValuePair("SearchMode", searchMode));
		// 言語区分
		String languageKbn = "1";
		if (Locale.getDefault().getLanguage().equals("ja")) {
			languageKbn = "0";
		}
		list.add(new BasicNameValuePair("LanguageKbn", languageKbn));
		list.add(new BasicNameValuePair("OnePriceFlag", onePriceFlg));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// objCar is replaced with a new, empty CarInfo before start(), so any car stored by an
		// earlier getCarInfo call on this instance is dropped; objLane is left unchanged.
		objCar = new CarInfo();
		// 開始
		asyncRequest.start();
	}

	/**
	 * 指定された会場のコーナー一覧を取得します。
	 *
	 * @param placeId
	 *            会場　ID
	 */
	public void getCornersByPlaceId(String placeId, String onePriceFlg) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_CORNERS,
						this.baseUrl + "RCAGetCornerList.php",
						this);
		// パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("PlaceID", placeId));

		// onePriceFlg, which the Javadoc above does not list, is posted unchanged as OnePriceFlag
		// next to PlaceID.
		list.add(new BasicNameValuePair("OnePriceFlag", onePriceFlg));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * オフライン（不在）入札
	 *
	 * @param placeId
	 *            会場ID
	 * @param timesNo
	 *            回数
	 * @param itemNo
	 *            出品番号
	 * @param loginId
	 *            ログインID
	 * @param mkp
	 *            予定値
	 */
	public void registerBidOffline(String placeId, String timesNo,
			String itemNo, String loginId, String mkp) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_REGISTER_BID_OFFLINE,
						this.baseUrl + "RCARegistAbsenceBid.php",
						this);
		// Post値パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		// mkp is posted as Price exactly as the caller gives it, with no parsing or range check
		// here. The method returns before the server has recorded the bid.
		list.add(new BasicNameValuePair("PlaceID", placeId));
		list.add(new BasicNameValuePair("TimesNo", timesNo));
		list.add(new BasicNameValuePair("ItemNo", itemNo));
		list.add(new BasicNameValuePair("LoginID", loginId));
		list.add(new BasicNameValuePair("Price", mkp));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * チェックボックス登録
	 *
	 * @param objCar
	 *            チェックボックス車
	 * @param itemMark
	 *            チェックボックス状態
	 * @param loginId
	 *            ログインID
	 */
	public void registerItemMark(CarInfo objCar, String itemMark, String loginId) {

		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest.createAsyncRequestInstance(
				COMMAND_REGISTER_ITEM_MARK, this.baseUrl
						+ "RCARegistItemMark.php", this);
		// Post値パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		// The objCar parameter shadows the field of the same name. Place, round and item number
		// come from the argument, and the stored objCar is not touched.
		list.add(new BasicNameValuePair("PlaceID", objCar.getPlaceId()));
		list.add(new BasicNameValuePair("TimesNo", objCar.getTimesNo()));
		list.add(new BasicNameValuePair("ItemNo", objCar.getItemNo() + ""));
		list.add(new BasicNameValuePair("LoginID", loginId));
		// The check-box state is posted under the name Mode and is passed through unchanged.
		list.add(new BasicNameValuePair("Mode", itemMark));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * 携帯通知登録処理
	 *
	 * @param loginId
	 *            ログインID
	 * @param apnToken
	 *            携帯通知ID
	 */
	public void registerNotification(String loginId, String apnToken) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_REGISTER_APN_TOKEN,
						this.baseUrl + "RCARegistDevice.php",
						this);
		// Post値パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		// The token passed as apnToken is posted under the name DeviceToken, paired with the login
		// ID.
		list.add(new BasicNameValuePair("LoginID", loginId));
		list.add(new BasicNameValuePair("DeviceToken", apnToken));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * 同意ブロック状態処理
	 *
	 * @param loginId
	 *            ログインID
	 * @param macAddress
	 *            登録されたMacAddress
	 */
	public void registerAgreement(String loginId, String macAddress) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_REGISTER_AGREEMENT,
						this.baseUrl + "RCARegistAgree.php",
						this);

		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// POST関数設定
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		// Posts only the login ID and the MAC address given by the caller, with no check on
		// either.
		list.add(new BasicNameValuePair("LoginID", loginId));
		list.add(new BasicNameValuePair("MacAddress", macAddress));

		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * ログイン状態の取得
	 *
	 * @param loginId
	 *            ログインID
	 */
	public void getMemberType(String loginId) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_MEMBER_TYPE,
						this.baseUrl + "RCAGetMemberType.php",
						this);

		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// POST関数設定

		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));

		// Posts only the login ID; the member type arrives later through the request, not as a
		// return value.
		list.add(new BasicNameValuePair("LoginID", loginId));

		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * メーカー一覧の取得
	 *
	 * @param placeId
	 *            会場ID
	 * @param loginId
	 *            ログインID
	 * @param searchMode
	 *            検索モード
	 * @param onePriceFlg
	 *            「即売」データフラグ
	 */
	public void getManufactureList(String placeId, String loginId,
			String searchMode, String onePriceFlg) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_MAKERS_ITEMS,
						this.baseUrl + "RCAGetMakerList.php",
						this);

		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// POST関数設定

		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));

		// The maker list is filtered by place, member, search mode and the one-price flag, all
		// posted unchanged.
		list.add(new BasicNameValuePair("PlaceID", placeId));
		list.add(new BasicNameValuePair("LoginID", loginId));

		list.add(new BasicNameValuePair("SearchMode", searchMode));

		list.add(new BasicNameValuePair("OnePriceFlag", onePriceFlg));
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * Modelの一覧の取得
	 *
	 * @param placeId
	 *            会場ID
	 * @param makerId
	 *            メーカーID
	 * @param loginId
	 *            ログインID
	 * @param searchMode
	 *            検索モード
	 * @param onePriceFlg
	 *            「即売」データフラグ
	 */
	public void getCarNameList(String placeId, String makerId,
			String loginId, String searchMode, String onePriceFlg) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_CAR_NAME_ITEMS,
						this.baseUrl + "RCAGetCarNameList.php",
						this);

		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// POST関数設定

		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));

		list.add(new BasicNameValuePair("PlaceID", placeId));
		// Posts the same pairs as getManufactureList plus MakerID, so car names are listed for one
		// maker.
		list.add(new BasicNameValuePair("MakerID", makerId));
		list.add(new BasicNameValuePair("LoginID", loginId));
		list.add(new BasicNameValuePair("SearchMode", searchMode));
		list.add(new BasicNameValuePair("OnePriceFlag", onePriceFlg));
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * 会場&出品一覧取得
	 *
	 * @param loginID
	 *            会員ID
	 */
	public void getAuctionStatus(String loginID) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_AUCTION_STATUS,
						this.baseUrl + "RCAGetAuctionStatusList.php",
						this);

		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// POST関数設定

		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));

		// Only the login ID and LanguageKbn are posted; no place or round is sent for this status
		// list.
		list.add(new BasicNameValuePair("LoginID", loginID));
		String languageKbn = "1";
		if (Locale.getDefault().getLanguage().equals("ja")) {
			languageKbn = "0";
		}
		list.add(new BasicNameValuePair("LanguageKbn", languageKbn));

		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * ポスター＆バナーの取得
	 *
	 * @param memberType
	 *            　会員種別
	 */
	public void getPoster(String memberType) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_POSTER,
						this.baseUrl + "RCAGetPoster.php",
						this);

		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// POST関数設定

		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));

		list.add(new BasicNameValuePair("MemberType", memberType));

		// DeviceType is the fixed text "2" on every call; only memberType changes between calls.
		list.add(new BasicNameValuePair("DeviceType", "2"));

		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	/**
	 * お知らせの取得
	 */
	public void getAnnounce(String MemberType) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_GET_ANNOUNCE,
						this.baseUrl + "RCAGetAnnounce.php",
						this);

		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// POST関数設定

		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		// Unlike getPoster, this request posts only SystemKey and MemberType, with no DeviceType.
		list.add(new BasicNameValuePair("MemberType", MemberType));

		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Posts the same pairs as registerBidOffline plus LanguageKbn, to its own endpoint under
	 * COMMAND_REGISTER_ONE_PRICE. mkp again goes out unchanged as Price.
	 */
	public void registOnePrice(String placeId, String timesNo, String itemNo,
			String loginId, String mkp) {
		// Async request instance
		AsyncRequest asyncRequest = AsyncRequest
				.createAsyncRequestInstance(COMMAND_REGISTER_ONE_PRICE,
						this.baseUrl + "RCARegistOnePriceBid.php",
						this);
		// Post値パラメータ設定
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(
				"SystemKey",
				RealCarAuctionApplication.getConfiguration("system_key")));
		list.add(new BasicNameValuePair("PlaceID", placeId));
		list.add(new BasicNameValuePair("TimesNo", timesNo));
		list.add(new BasicNameValuePair("ItemNo", itemNo));
		list.add(new BasicNameValuePair("LoginID", loginId));
		list.add(new BasicNameValuePair("Price", mkp));

		String languageKbn = "1";
		if (Locale.getDefault().getLanguage().equals("ja")) {
			languageKbn = "0";
		}
		list.add(new BasicNameValuePair("LanguageKbn", languageKbn));
		// POST関数設定
		asyncRequest.setPostValuePairs(list);
		// 開始
		asyncRequest.start();
	}

}
