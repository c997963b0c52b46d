/*
 * Shows a live car auction for one place: it loads the place's lanes over HTTP, opens two socket
 * clients per lane, and draws the selected lane's car, price, status images and lamps, while the
 * other lanes appear as list rows with their current item number. The selected lane uses its
 * full-detail socket and every other lane its summary socket; changeLane swaps them, and
 * ActivedLaneReceived and DeactivedLaneReceived turn incoming messages into screen updates. The
 * shared state is lstLanes together with activedLaneIndex, which the adapter, the socket
 * callbacks, the price display and the bid task all index into. Bidding needs the user to switch
 * from watch mode to auction mode after a login check, and updateMode enables the push button only
 * while the live message allows it. A separate voice connection is opened when the place has a
 * voice port. onPause tears down sockets, voice and sound players, and onResume restores them, or
 * logs off after a long pause.
 */
package miletix.realcarauction.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.miletix.library.audio.SeriAudio;
import jp.co.miletix.library.audio.SeriAudioListener;

import miletix.realcarauction.HTTPInfo.CarInfo;
import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.LaneInfo;
import miletix.realcarauction.HTTPInfo.LoginInfo;
import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;
import miletix.realcarauction.dialog.ConnectionDialog;
import miletix.realcarauction.dialog.SpecDetailDialog;
import miletix.realcarauction.dialog.SuccessfullBitDialog;
import miletix.realcarauction.socket.SocketsManagement;
import miletix.realcarauction.socket.SocketsManagementCallback;
import miletix.realcarauction.socket.SocketsStatus;
import miletix.realcarauction.socket.client.ActivedSocketClient;
import miletix.realcarauction.socket.client.DeactivedSocketClient;
import miletix.realcarauction.socket.client.SocketReceivedCallback;
import miletix.realcarauction.socket.info.AuctionInfo;
import miletix.realcarauction.socket.info.SimpleAuctionInfo;

/**
 * Lifecycle work is split across BaseActivity hooks: initialization builds the screen and starts
 * loading, onResume and onPause connect and disconnect, and onClosing drops the voice link. Most
 * handlers read lstLanes through activedLaneIndex, so once lanes are loaded the index is either -1
 * or a valid position in that list.
 */
public class AuctionActivity extends BaseActivity
{
	private TextView lblScreenTitle = null;
	private ImageButton btnMode = null;
	private TextView lblActiveLaneTitle = null;
	private TextView lblProductNo = null;
	private TextView lblLabelProductNo = null;
	private ImageButton btnDetail = null;
	private ImageView imvLaneImage = null;
	private ListView lstDetactiveLanes = null;
	private ImageView imvStatusStart = null;
	private ImageView imvStatusSellOut = null;
	private ImageView imvStatusSucessfullBit = null;
	private ImageView imvStatusDecide = null;
	private ImageView imvStatusInProgress = null;
	private ImageView imvStatusCorrect = null;
	private ImageView imvStatusTopBit = null;
	private ImageView imvLamRed = null;
	private ImageView imvLamYellow = null;
	private ImageView imvLamGreen = null;
	private TextView lblStartPrice = null;
	private TextView lblCurrentPriceSen = null;
	private TextView lblCurrentPriceMan = null;
	private TextView lblLabelYen = null;
	private TextView lblCarYear = null;
	private TextView lblCarName = null;
	private TextView lblGradeName = null;
	private ImageButton btnPush = null;
	private RelativeLayout blockActivedLane = null;
	private RelativeLayout blockLaneImageBorder = null;
	private RelativeLayout blockActionDetail = null;
	/**
	 * Keyed by sound name and filled lazily by playSound; onPause releases every player and sets
	 * the map back to null, so the next playSound builds fresh players.
	 */
	private Map<String, MediaPlayer> mediaPlayers = null;
	
	private List<LaneInfo> lstLanes;
	/**
	 * -1 means no lane is selected. The field starts at Java's default 0 until initialization
	 * calls changeLane(-1).
	 */
	private int activedLaneIndex;
	private SocketsManagement socketsManagement;
	/**
	 * Set when the place-wide close message first arrives so its dialog appears only once;
	 * onResume clears it.
	 */
	private boolean isAllLaneClosed = false;
	
	private SpecDetailDialog specDetailDialog;
	private SuccessfullBitDialog successfullBitDialog;
	private ConnectionDialog connectionDialog;
	
	private AudioManager audio;
	private PlaceInfo place;
	
	/**
	 * True until the first onResume finishes; that first resume skips the timeout check and the
	 * reconnect steps.
	 */
	private boolean firstResume = true;
	
	private SeriAudio seriAudio = null;
	private ImageButton btnSeriVoice;
	/**
	 * True when the place has a voice port that parses to a positive number; besides the voice
	 * button it changes how the correction flag affects bidding in ActivedLaneReceived.
	 */
	private boolean IsSupportSeriAudio = false;
	/**
	 * Static, so the user's voice on or off choice carries over to later instances of this screen;
	 * a failed, refused or dropped voice connection also sets it to false.
	 */
	private static boolean IsTurnOnSeriAudio = true;
	
	/**
	 * Set in onPause and compared with the time of the next onResume to decide on automatic
	 * logoff.
	 */
	private Date pausedTime;
	private Typeface font;
	private Typeface font2;
	
	/**
	 * True in watch mode, where bidding is off; every onResume resets it to true.
	 */
	private boolean isViewMode;

	@Override
	protected void initialization()
	{
		// initialize layout
		setContentView(R.layout.activity_auction);
		
		super.initialization();
		
		// initialize screen
		lblScreenTitle = (TextView) findViewById(R.id.lblScreenTitle);
		btnMode = (ImageButton) findViewById(R.id.btnMode);
		
		lblActiveLaneTitle = (TextView) findViewById(R.id.lblActiveLaneTitle);
		lblProductNo = (TextView) findViewById(R.id.lblProductNo);
		lblLabelProductNo = (TextView) findViewById(R.id.lblLabelProductNo);
		
		btnDetail = (ImageButton) findViewById(R.id.btnDetail);
		imvLaneImage = (ImageView) findViewById(R.id.imvLaneImage);
		lstDetactiveLanes = (ListView) findViewById(R.id.lstDeactiveLanes);
		imvStatusStart = (ImageView) findViewById(R.id.imvStatusStart);
		imvStatusSellOut = (ImageView) findViewById(R.id.imvStatusSellOut);
		imvStatusSucessfullBit = (ImageView) findViewById(R.id.imvStatusSuccessfullBit);
		imvStatusDecide = (ImageView) findViewById(R.id.imvStatusDecide);
		imvStatusInProgress = (ImageView) findViewById(R.id.imvStatusInProgress);
		imvStatusCorrect = (ImageView) findViewById(R.id.imvStatusCorrect);
		imvStatusTopBit = (ImageView) findViewById(R.id.imvStatusTopBit);
		imvLamRed = (ImageView) findViewById(R.id.imvLamRed);
		imvLamYellow = (ImageView) findViewById(R.id.imvLamYellow);
		imvLamGreen = (ImageView) findViewById(R.id.imvLamGreen);
		lblStartPrice = (TextView) findViewById(R.id.lblStartPrice);
		lblCurrentPriceSen = (TextView) findViewById(R.id.lblCurrentPriceSen);
		lblCurrentPriceMan = (TextView) findViewById(R.id.lblCurrentPriceMan);
		lblLabelYen = (TextView) findViewById(R.id.lblLabelYen);
		lblCarYear = (TextView) findViewById(R.id.lblCarYear);
		lblCarName = (TextView) findViewById(R.id.lblCarName);
		lblGradeName = (TextView) findViewById(R.id.lblGradeName);
		btnPush = (ImageButton) findViewById(R.id.btnPush);
		blockActivedLane =  (RelativeLayout) findViewById(R.id.blockActivedLane);
		blockLaneImageBorder = (RelativeLayout) this.findViewById(R.id.blockLaneImageBorder);
		blockActionDetail = (RelativeLayout) this.findViewById(R.id.blockActionDetail);
		btnSeriVoice = (ImageButton) findViewById(R.id.btnSeriVoice);
		
		// get place from parameter
		place = (PlaceInfo) getActivityParam("Place");
		
		// initialize audio
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		//監視モードであっても音声システムにログイン(開始)できるようにする
		if(place.getVoicePortNo()!= null && place.getVoicePortNo().length() > 0 && 
		   Integer.parseInt(place.getVoicePortNo()) > 0) {
			// Support needs a port string that parses to a number above zero; a port of "0" or an
			// empty string leaves voice unsupported and the button hidden.
			IsSupportSeriAudio = true;
		} else {
			IsSupportSeriAudio = false;
		}
		
		
		// Hidden at first; ConnectSeriAudio shows it only when both a voice server address and a
		// voice port are present.
		btnSeriVoice.setVisibility(View.INVISIBLE);
		
		// Update screen title
		String timesNoStr = place.getTimesNo();
		int timesNo = Integer.parseInt(timesNoStr);
		// The title format is picked from the last digit of the times number, with 11 to 19 within
		// each hundred using the plain form. Trace: 21 gives hunRem 21 and tenRem 1, difference
		// 20, so auction_title_1; 112 gives hunRem 12 and tenRem 2, difference 10, so
		// auction_title.
		int hunRem = timesNo % 100;
		int tenRem = timesNo % 10;
		String suffixStr;
		
		if (hunRem - tenRem == 10)
		{
			suffixStr = getString(R.string.auction_title);
		}
		else
		{
			switch (tenRem)
	        {
	        	case 1:
	        		suffixStr = getString(R.string.auction_title_1); break;
	        	case 2:
	        		suffixStr = getString(R.string.auction_title_2); break;
	        	case 3:
	        		suffixStr = getString(R.string.auction_title_3); break;
	        	default:
	        		suffixStr = getString(R.string.auction_title); break;
	        }
		}
		
		// The chosen resource is a format string; its placeholder receives the place name and the
		// times number joined by a space.
		lblScreenTitle.setText(String.format(suffixStr, place.getName() + " " + timesNoStr));
		// The test is the byte length in the platform's default charset, not the character count:
		// at 15 bytes or more ellipsizing is switched off, below that the text is cut at the end.
		if (lblScreenTitle.getText().toString().getBytes().length >= 15)
		{
			lblScreenTitle.setEllipsize(null); // No use Ellipsize Style
		}
		else
		{
			lblScreenTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
		
		((ImageButton) findViewById(R.id.btnSeriVoice)).setOnClickListener(btnSeriVoiceClick);
		((ImageButton) findViewById(R.id.btnDetail)).setOnClickListener(btnDetailClick);
		((ImageButton) findViewById(R.id.btnPush)).setOnClickListener(btnPushClick);
		((ImageButton) findViewById(R.id.btnMode)).setOnClickListener(btnModeClick);
		
		// initialize successfullBitDialog
		successfullBitDialog = new SuccessfullBitDialog(this,
			new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					successfullBitDialog.dismiss();
				}
			});
		
		// Back closes the screen; Try again restarts every socket, and SocketsManagmentStatus then
		// reports progress into this same dialog.
		connectionDialog = new ConnectionDialog(this,
			new OnClickListener()
			{
				// Back
	            @Override
				public void onClick(View v)
	            {
	                connectionDialog.dismiss();
	                closeActivity();
	            }
			},
			new OnClickListener()
			{
				// Try again
				@Override
				public void onClick(View v)
				{
					// socketsManagement is set only after lanes load, but this dialog is shown
					// only from the socket status callback, so the manager exists whenever this
					// button can be pressed.
					socketsManagement.start();
				}
			});
		
		specDetailDialog = new SpecDetailDialog(this,
			new OnClickListener()
			{
				// Close button
				@Override
				public void onClick(View v)
				{
					specDetailDialog.dismiss();
				}
			});
		
		// initialize auction info
		changeLane(-1);
		// The changeLane(-1) call just before this moves activedLaneIndex from its default 0 to
		// -1, so the later changeLane(0) from loadLanes passes the index-changed check and counts
		// as a first selection without the lane-change sound. With lstLanes still null, these
		// calls only blank the labels and disable the buttons.
		changeCar(-1);
		changeNextCar(-1);
		updateMode(false);
		
		// Asynchronous: the lane list arrives in a callback, so lstLanes and socketsManagement
		// stay null until then and the methods that use them check for that.
		loadLanes(); // load lanes and socket communication
		
		if(IsTurnOnSeriAudio)
			btnSeriVoice.setImageResource(R.drawable.auction_serivoice_on_button_style);
		else
		    btnSeriVoice.setImageResource(R.drawable.auction_serivoice_off_button_style);
		
		// Reads IsTurnOnSeriAudio, so if the user had voice turned off this only shows the button
		// without connecting.
		ConnectSeriAudio();
		setTransitAnimationType(TRANSIT_ANIMATION_FULL_RIGHT);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume(); // Always call the superclass method first
		
		// initialize main button
		btnDetail.setEnabled(false);
		
		// Bidding always starts off after a resume: watch mode is forced, and the mode button is
		// enabled only when the system mode is not "1" and the place's authority flag is not "0".
		isViewMode = true; // set to watch mode at first on screen
		btnMode.setImageResource(R.drawable.auction_mode_watch_button_style);
		if (RealCarAuctionApplication.systemInfo.getMode().equalsIgnoreCase("1") || place.getAuthorityFlag().equalsIgnoreCase("0"))
		{
			// place bit is disable, on watch mode only
			btnMode.setEnabled(false);
		}
		else
		{
			btnMode.setEnabled(true);
	    }
		
		// The place whose id matches the configured test place id gets the blue background, all
		// others the normal one.
		if (RealCarAuctionApplication.systemInfo != null && RealCarAuctionApplication.systemInfo.getTestPlaceId().equalsIgnoreCase(place.getIdNo()))
		{
			blockActionDetail.setBackgroundResource(R.drawable.auction_auction_bg_blue);
		}
		else
		{
			blockActionDetail.setBackgroundResource(R.drawable.auction_auction_bg);
		}
		
		// Cleared so a close message arriving after a return can show again; the image border is
		// also reset until the next live message sets it.
		isAllLaneClosed = false;
		blockLaneImageBorder.setPadding(0, 0, 0, 0);
		
		// connect socket to server
		if (!firstResume)
		{
			// check auto logoff
			Date currentTime = new Date();
			// The timeout is configured in seconds and compared in milliseconds. Example: an
			// app_time_out of 300 means a pause of 300000 ms or more clears the stored
			// credentials, resets the base URL to its default and finishes the screen without
			// reconnecting.
			if (currentTime.getTime() - pausedTime.getTime() >= RealCarAuctionApplication.getIntConfiguration("app_time_out") * 1000)
			{
				// logoff
				RealCarAuctionApplication.loginID = null;
				RealCarAuctionApplication.password = null;
				RealCarAuctionApplication.isConneted = true;
				RealCarAuctionApplication.isDefaultURL= true;
				RealCarAuctionApplication.baseURL =  RealCarAuctionApplication.defaultBaseURL;
				finish();
				
				return;
			}
			
			// sockets exist only after the lanes were loaded
			if (socketsManagement != null)
			{
				// Restarts every socket stopped in onPause.
				socketsManagement.start();
			}
			
			// onPause disconnected the voice and disabled its button and the lane list
			lstDetactiveLanes.setEnabled(true);
			btnSeriVoice.setEnabled(true);
			ConnectSeriAudio();
		}
		
		firstResume = false;
	}
	
	@Override
	protected void onPause()
	{
		// disable button, prevent action when app is paused
		btnSeriVoice.setEnabled(false);
		btnDetail.setEnabled(false);
		btnPush.setEnabled(false);
		btnMode.setEnabled(false);
		lstDetactiveLanes.setEnabled(false);
		
		// cancel all service
		HTTPService.cancelAll();
		
		// hide Dialog if showing
		specDetailDialog.dismiss();
		successfullBitDialog.dismiss();
		connectionDialog.dismiss();
		
		// disconnect from server
		if (socketsManagement != null)
		{
			// Disconnects every socket client; onResume calls start again.
			socketsManagement.stop();
		}
		
		//セリ音声を終了します。
		DisConnectSeriAudio();
		
		// release all sound
		if (mediaPlayers != null)
		{
			// Each of the eight names created in playSound is released by key; a sound added there
			// has to be added here too, or its player stays unreleased across pauses.
			mediaPlayers.get("start").release();
			mediaPlayers.get("end").release();
			mediaPlayers.get("lane_change").release();
			mediaPlayers.get("mode").release();
			mediaPlayers.get("push").release();
			mediaPlayers.get("success").release();
			mediaPlayers.get("urikiri").release();
			mediaPlayers.get("nagare").release();
			mediaPlayers = null;
		}
		
		// save paused time
		pausedTime = new Date();
		
		// stop super class
		super.onPause();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	@Override
	public void onClosing()
	{
		// override onClosing event at parent class
		super.onClosing();
		
		// disconnect seri audio
		if (seriAudio != null)
		{
			// Here the voice object itself is dropped, unlike onPause, which only disconnects it
			// and keeps it for reuse by ConnectSeriAudio.
			seriAudio.Disconnect();
			seriAudio = null;
		}
		
		// disable buttons
		btnDetail.setEnabled(false);
		btnPush.setEnabled(false);
		btnMode.setEnabled(false);
		lstDetactiveLanes.setEnabled(false);
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes through closeActivity and volume keys adjust the music stream with the
		// system volume UI; returning false for any other key leaves it to the platform.
		boolean result = true;
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				closeActivity();
				break;
			case KeyEvent.KEYCODE_VOLUME_UP: 
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			default:
				result = false;
				break;
		}
		
		return result;
	}
	
	/**
	 * Update mode
	 * 
	 * @param allowPlaceBit
	 */
	private void updateMode(boolean allowPlaceBit)
	{
		// The push button is enabled only when every condition passes: system mode not "1",
		// authority flag not "0", auction mode, a valid active lane, a lane start price not above
		// the place credit limit, and allowPlaceBit. Example: start price 500 with credit limit
		// "400" keeps it disabled even when the live message allows bids.
		if (RealCarAuctionApplication.systemInfo.getMode().equalsIgnoreCase("1") || place.getAuthorityFlag().equalsIgnoreCase("0") ||
			isViewMode || lstLanes == null || lstLanes.size() <= 0 || activedLaneIndex < 0 || activedLaneIndex >= lstLanes.size() ||
			lstLanes.get(activedLaneIndex).getStartPrice() > Integer.parseInt(place.getCreditLimit()) || !allowPlaceBit)
		{
			// disable bit in watch mode, without authority, without an active lane,
			// or when the start price exceeds the credit limit
			btnPush.setEnabled(false);
		}
		else
		{
			btnPush.setEnabled(true);
		}
	}
	
	private void changeLane(int laneIndex)
	{
		// Calling with the index already active does nothing, so no sockets are restarted and no
		// sound plays.
		if (activedLaneIndex != laneIndex)
		{
			// set disable all useful button
			btnDetail.setEnabled(false);
			btnPush.setEnabled(false);
			
			// switch old lane to detactive lane
			if (activedLaneIndex >= 0 && lstLanes != null && lstLanes.size() > 0)
			{
				// The old lane goes back to summary updates: its full socket is disabled and
				// stopped, then its summary socket enabled and started. This uses
				// socketsManagement, which is created whenever lstLanes is non-empty.
				LaneInfo lane = lstLanes.get(activedLaneIndex);
				
				lane.getActiveSocket().setEnable(false);
				socketsManagement.stopOne(lane.getActiveSocket());
				lane.getDeactiveSocket().setEnable(true);
				socketsManagement.startOne(lane.getDeactiveSocket());
			}
			
			if (laneIndex == -1)
			{
				// clear active lane
				activedLaneIndex = laneIndex;
				
				// update control value
				lblActiveLaneTitle.setText("");
				btnSeriVoice.setVisibility(View.INVISIBLE);
			}
			else
			{
				// activedLaneIndex still holds the old value here, so -1 marks the first selection
				// after loading.
				if (activedLaneIndex != -1) // play sound only change lane, Not auto change lane
				{
					playSound("lane_change");
				}
				
				// change active lane
				activedLaneIndex = laneIndex;
				LaneInfo lane = lstLanes.get(activedLaneIndex);
				
				// switch detactive lane
				lane.setOpen(true);
				// setOpen(true) just above lets a later lane-close state show its message once for
				// this lane; after it the lane's full socket replaces its summary socket.
				lane.getDeactiveSocket().setEnable(false);
				socketsManagement.stopOne(lane.getDeactiveSocket());
				lane.getActiveSocket().setEnable(true);
				socketsManagement.startOne(lane.getActiveSocket());
				
				// update control value
				lblActiveLaneTitle.setText(String.format(getString(R.string.auction_lane), lane.getLaneMark()));
				
				// Backgrounds cycle every four lanes, matching the row colours in getView.
				// Example: index 5 gives 5 % 4 = 1, so drawable b.
				switch (activedLaneIndex % 4)
                {
                    case 0:
                        blockActivedLane.setBackgroundResource(R.drawable.auction_activelane_a);
                        break;
                    case 1:
                        blockActivedLane.setBackgroundResource(R.drawable.auction_activelane_b);
                        break;
                    case 2:
                        blockActivedLane.setBackgroundResource(R.drawable.auction_activelane_c);
                        break;
                    case 3:
                        blockActivedLane.setBackgroundResource(R.drawable.auction_activelane_d);
                        break;
                }
				
				// Current and next car are cleared so the next live message on this lane, whatever
				// its item numbers, triggers changeCar and changeNextCar and reloads both cars.
				lane.setCurrentCar(null);
				lane.setNextCar(null);
				changeCar(-1);
				changeNextCar(-1);
			}
		}
	}
	
	private void ConnectSeriAudio()
	{
		if(IsSupportSeriAudio)
		{
			// The button shows only when both the voice server address and the place's voice port
			// are non-empty; otherwise it stays hidden even if the place supports voice.
			if (RealCarAuctionApplication.systemInfo.getVoiceServerIP()==null 
				|| RealCarAuctionApplication.systemInfo.getVoiceServerIP().length() == 0
				|| place.getVoicePortNo() == null
				|| place.getVoicePortNo().length() <= 0)
			{
				btnSeriVoice.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnSeriVoice.setVisibility(View.VISIBLE);
				if(seriAudio == null)
				{
					// Reused across resumes; onClosing is the only place it is set back to null.
					seriAudio = new SeriAudio();
				}
				
				
				if (IsTurnOnSeriAudio)
				{
					btnSeriVoice.setImageResource(R.drawable.auction_serivoice_on_button_style);
					// Disabled while the connection is pending; each listener callback except
					// OnDebug turns it back on.
					btnSeriVoice.setEnabled(false);
					
					seriAudio.Connect(RealCarAuctionApplication.systemInfo.getVoiceServerIP(),
						Integer.parseInt(place.getVoicePortNo()), seriAudioListener);
				}
			}
			
		}
		else
		{
			btnSeriVoice.setVisibility(View.INVISIBLE);
		}
	}
	
	private void DisConnectSeriAudio()
	{
		if (seriAudio !=null)
		{
			seriAudio.Disconnect();
		}
		
		// Shows the off image even when the user still wants voice; onResume's ConnectSeriAudio
		// restores the on image while IsTurnOnSeriAudio is true.
		btnSeriVoice.setImageResource(R.drawable.auction_serivoice_off_button_style);
	}
	
	/**
	 * Each callback makes its view changes through runOnUiThread, so the button and toasts are
	 * only touched on the UI thread.
	 */
	public SeriAudioListener seriAudioListener= new SeriAudioListener()
	{
		@Override
		public void OnDebug(int code)
		{
		}
		
		@Override
		public void OnConnectSuccess()
		{
			AuctionActivity.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					btnSeriVoice.setEnabled(true);
				}
			});
		}
		
		@Override //サーバー音声Busy or 切断時実行
		public void OnConnectFailed()
		{
			AuctionActivity.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					btnSeriVoice.setEnabled(true);
					Toast.makeText
					(
						getBaseContext(), 
						getString(R.string.auction_connect_voice_failed),
						Toast.LENGTH_LONG
					).show();
					btnSeriVoice.setImageResource(R.drawable.auction_serivoice_off_button_style);
					// Failure, device failure and drop all set the static flag to false, so later
					// ConnectSeriAudio calls, including on resume, do not reconnect until the user
					// taps the button again.
					IsTurnOnSeriAudio = false;
				}
			});
		}
		
		@Override
		public void OnInitDeviceFailed() //音声起動できない場合
		{
			AuctionActivity.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					btnSeriVoice.setEnabled(true);
					Toast.makeText
					(
						getBaseContext(), 
						getString(R.string.auction_start_audio_failed),
						Toast.LENGTH_LONG
					).show();
					btnSeriVoice.setImageResource(R.drawable.auction_serivoice_off_button_style);
					IsTurnOnSeriAudio = false;
				}
			});
		}
		
		@Override
		public void OnDropped() //音声ServerがDrop時実行
		{
			AuctionActivity.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					btnSeriVoice.setEnabled(true);
					Toast.makeText
					(
						getBaseContext(), 
						getString(R.string.auction_connect_voice_dropped),
						Toast.LENGTH_LONG
					).show();
					btnSeriVoice.setImageResource(R.drawable.auction_serivoice_off_button_style);
					IsTurnOnSeriAudio = false;
				}
			});
		}
		
	};
	
	public OnClickListener btnSeriVoiceClick = new OnClickListener()
	{
		// Toggle seri audio
		@Override
		public void onClick(View v)
		{
			// get current lane (none while no lane is loaded)
			LaneInfo lane = lstLanes != null && activedLaneIndex >= 0 && activedLaneIndex < lstLanes.size() ? lstLanes.get(activedLaneIndex) : null;
			// The flag is flipped before connecting or disconnecting because ConnectSeriAudio only
			// connects when it is already true.
			if(IsTurnOnSeriAudio)
			{
				IsTurnOnSeriAudio = false;
				DisConnectSeriAudio();
			}
			else
			{
				IsTurnOnSeriAudio = true;
				ConnectSeriAudio();
			}
		}
	};
	
	/**
	 * The push sound plays at once and the bid itself runs in AsyncTaskManager off the UI thread.
	 */
	public OnClickListener btnPushClick = new OnClickListener()
	{
		// Auction Push
		@Override
		public void onClick(View v)
		{
			// Play sound push here, on the UI thread, as onPause releases the players
			playSound("push");
			
			// call async task
			new AsyncTaskManager().execute();
		}
	};
	
	/**
	 * The detail button is enabled only by changeCar once a current car is set, so the active lane
	 * and its current car exist when this runs.
	 */
	public OnClickListener btnDetailClick = new OnClickListener()
	{
		// View detail of auction
		@Override
		public void onClick(View v)
		{
			// get current lane
			LaneInfo lane = lstLanes.get(activedLaneIndex);
			
			// Show SpecDetailDialog
			specDetailDialog.show(lane, lane.getCurrentCar());
		}
	};
	
	public OnClickListener btnModeClick = new OnClickListener()
	{
		// Switch between watch mode and auction mode
		@Override
		public void onClick(View v)
		{
			// Entering auction mode waits for a fresh login check with the stored credentials, and
			// the button stays disabled until either callback of objServiceCheckLogin re-enables
			// it; leaving auction mode is immediate.
			if (isViewMode)
			{
				// check login before entering auction mode
				btnMode.setEnabled(false);
				objServiceCheckLogin.checkLogin(RealCarAuctionApplication.loginID, RealCarAuctionApplication.password);
			}
			else
			{
				isViewMode = !isViewMode;
				// Play sound
				playSound("mode");
				
				// change image
				if (isViewMode)
				{
					btnMode.setImageResource(R.drawable.auction_mode_watch_button_style);
				}
				else
				{
					btnMode.setImageResource(R.drawable.auction_mode_auction_button_style);
				}
				// Back in watch mode this always disables the push button.
				updateMode(false);
			}
		}
	};
	
	// service for checking login
	HTTPService objServiceCheckLogin = new HTTPService(new HTTPServiceCallback(){
		@Override
		public void onSucessfully(Object returnData) 
		{
			// Result "1" switches to auction mode the same way a direct toggle does; "2" shows the
			// no-place message, "8" the blocked-account message, and "9" or any other code the
			// wrong-credentials message.
			LoginInfo loginInfo = (LoginInfo)returnData;
			
			if (loginInfo.getResult().equalsIgnoreCase("1"))
			{
				//success auction mode
				isViewMode = !isViewMode;
				// Play sound
				playSound("mode");
				
				// change image
				if (isViewMode)
				{
					btnMode.setImageResource(R.drawable.auction_mode_watch_button_style);
				}
				else
				{
					btnMode.setImageResource(R.drawable.auction_mode_auction_button_style);
				}
				// Passing false keeps the push button disabled right after entering auction mode;
				// the next live message on the active lane decides with its own flags.
				updateMode(false);
			}
			else
			{
				if (loginInfo.getResult().equalsIgnoreCase("2"))
				{
					MessageBox.show(getActivityContext(),
						R.string.login_error_title,
						R.string.login_error_message_no_place
					);
				}
				else if (loginInfo.getResult().equalsIgnoreCase("8"))
				{
					MessageBox.show(getActivityContext(),
							R.string.login_error_title,
							R.string.login_error_message_blocked_account
					);
				}
				else if (loginInfo.getResult().equalsIgnoreCase("9"))
				{
					MessageBox.show(getActivityContext(),
							R.string.login_error_title,
							R.string.login_error_message_wrong_username_password
					);
				}
				else
				{
					MessageBox.show(getActivityContext(),
						R.string.login_error_title,
						R.string.login_error_message_wrong_username_password
					);
				}
			}
			// Re-enabled after every result, success or not, so the user can toggle or retry.
			btnMode.setEnabled(true);
		}
		
		@Override
		public void onFailed(int errCode)
		{
			// Re-enabled first so every error path, including a silent cancel, leaves the button
			// usable.
			btnMode.setEnabled(true);
			
			switch (errCode)
			{
				// ERROR_CANCEL shows no message; every code without a case here shows the unknown-error
				// message.
				case HTTPService.ERROR_NETWORK: // XML Connect Gateway
						MessageBox.show
						(
							getActivityContext(),
							R.string.error_title_webservice,
							R.string.error_message_xml_connect_gateway
						);
					break;
				case HTTPService.ERROR_XMLPARSER: // XML parser
						MessageBox.show
						(
							getActivityContext(), 
							R.string.error_title_webservice, 
							R.string.error_message_xml_parser
						);
					break;
				case HTTPService.ERROR_RETURN_DATA_INVALID:
						MessageBox.show
						(
							getActivityContext(), 
							R.string.error_title_webservice, 
							R.string.error_message_return_data_invalid
						);
					break;
				case HTTPService.ERROR_SERVER_ERROR://サーバーエラー
						MessageBox.show
						(
							getActivityContext(), 
							R.string.error_title_webservice, 
							R.string.error_message_server_error
						);
					break;
				case HTTPService.ERROR_CANCEL:
					break;
				default:
					MessageBox.show
					(
						getActivityContext(), 
						R.string.error_title_webservice, 
						R.string.error_message_unknow
					);								
					break;
			}
		}
	});
	
	/**
	 * Load lanes | Create socket client
	 */
	private void loadLanes()
	{
		// load lane list
		HTTPService objService = new HTTPService(
			new HTTPServiceCallback()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onSucessfully(Object returnData)
				{
					lstLanes = (List<LaneInfo>) returnData;
					lstDetactiveLanes.setAdapter(new LaneSelectionItemAdapter(getActivityContext(), lstLanes));
					
					if (lstLanes != null && lstLanes.size() > 0)
					{
						// The manager is built after each successful load with the gateway address
						// from LaneInfo. Each lane gets two clients tagged with its list index i,
						// which comes back as the param of the receive callbacks: a full-detail
						// client on getPortNo and a summary client on getPortNoSimple. All lanes
						// start on their summary client; changeLane(0) then moves lane 0 to its
						// full client.
						socketsManagement = new SocketsManagement(
								new SocketsManagmentStatus(), LaneInfo.getGatewayIP());
						// remove all socket client
						socketsManagement.removeAll();
						
						// add lane socket to socketManagement
						for (int i = 0; i < lstLanes.size(); i++)
						{
							LaneInfo lane = lstLanes.get(i);
							
							//active socket
							ActivedSocketClient activeSocket = 
								new ActivedSocketClient(
									lane.getPortNo(),
									LaneInfo.getGatewayIP(),
									i,
									new ActivedLaneReceived()
								);
							
							activeSocket.setEnable(false);
							lane.setActiveSocket(activeSocket);
							socketsManagement.addSocketClient(activeSocket, false);
							
							//deactive socket
							DeactivedSocketClient deactiveSocket = 
								new DeactivedSocketClient(
									lane.getPortNoSimple(),
									LaneInfo.getGatewayIP(),
									i,
									new DeactivedLaneReceived()
								);
							
							deactiveSocket.setEnable(true);
							lane.setDeactiveSocket(deactiveSocket);
							socketsManagement.addSocketClient(deactiveSocket, false);
						}
						
						// The wait dialog shown by loadLanes stays up here; SocketsManagmentStatus
						// hides it when connecting completes, fails or disconnects.
						socketsManagement.start();
						
						changeLane(0);
					}
					else
					{
						// place are invalid, or not load
						hideProgressDialog();
						MessageBox.show(
							getActivityContext(), 
							R.string.place_info_title,
							R.string.place_info_message_no_place
						);
					}
				}

				@Override
				public void onFailed(int errCode)
				{
					// show error message
					hideProgressDialog();
					
					// Same mapping of error codes to messages as the login check; ERROR_CANCEL
					// shows nothing.
					switch(errCode)
					{
						case HTTPService.ERROR_NETWORK:
							MessageBox.show(
								getActivityContext(), 
								R.string.error_title_webservice,
								R.string.error_message_xml_connect_gateway
							);
							break;
						case HTTPService.ERROR_XMLPARSER:
							MessageBox.show(
								getActivityContext(), 
								R.string.error_title_webservice,
								R.string.error_message_xml_parser
							);
							break;
						case HTTPService.ERROR_RETURN_DATA_INVALID:
							MessageBox.show(
								getActivityContext(), 
								R.string.error_title_webservice,
								R.string.error_message_return_data_invalid
							);
							break;
						case HTTPService.ERROR_SERVER_ERROR:
							MessageBox.show(
								getActivityContext(), 
								R.string.error_title_webservice,
								R.string.error_message_server_error
							);
							break;
						case HTTPService.ERROR_CANCEL:
							break;
						default:
							MessageBox.show(
								getActivityContext(), 
								R.string.error_title_webservice,
								R.string.error_message_unknow
							);
							break;
					}
				}
			});
		
		// show loading sign
		showProgressDialog(R.string.please_waiting);
		
		// call service
		objService.getLanesByPlaceId(place.getIdNo(), place.getTimesNo());
	}
	
	/**
	 * Get CarInfo
	 */
	private void loadCarInfo(LaneInfo lane, CarInfo car)
	{
		// load car info
		HTTPService objService = new HTTPService(
			new HTTPServiceCallback()
			{
				@Override
				public void onSucessfully(Object returnData)
				{
					// Check car is current car or not
					CarInfo objCar = (CarInfo) returnData;
					
					if (activedLaneIndex >= 0)
					{	
						LaneInfo lane = lstLanes.get(activedLaneIndex);
						// Reference comparison: the labels change only when the returned object is
						// the very CarInfo now set as current. A reply for the next car, or for a
						// car already replaced, leaves the screen alone; changeCar reads the next
						// car's fields when it later becomes current.
						if (objCar == lane.getCurrentCar())
						{
							if (lane.getCurrentCar().getModelYear() != null && lane.getCurrentCar().getModelYear().length() > 0)
							{
								lblCarYear.setText(getString(R.string.auction_year) + String.format(getString(R.string.auction_year_model), lane.getCurrentCar().getModelYear()));
							}
							else
							{
								lblCarYear.setText("");
							}
							
							if (lane.getCurrentCar().getCarName() != null)
							{
								lblCarName.setText(lane.getCurrentCar().getCarName());
							}
							else
							{
								lblCarName.setText("");
							}
							
							if (lane.getCurrentCar().getGradeName() != null)
							{
								lblGradeName.setText(lane.getCurrentCar().getGradeName());
							}
							else
							{
								lblGradeName.setText("");
							}
						}
					}
					
				}
	
				// Failures are ignored, so the labels stay blank as changeCar left them.
				@Override
				public void onFailed(int errCode)
				{
					// Do not care this exception
				}
			});
		
		// call service
		objService.getCarInfo(lane, car);
	}
	
	/**
	 * Get CarInfo Images
	 */
	private void loadCarImages(LaneInfo lane, CarInfo car)
	{
		// load car images
		HTTPService objService = new HTTPService(
			new HTTPServiceCallback()
			{
				@Override
				public void onSucessfully(Object returnData)
				{
					// Check car is current car or not
					CarInfo objCar = (CarInfo) returnData;
					LaneInfo lane = lstLanes.get(activedLaneIndex);
					// Same identity check as loadCarInfo; the front image bytes are decoded into a
					// bitmap, or the no-photo image is shown when there are none.
					if (objCar == lane.getCurrentCar())
					{
						if (objCar.getImageF() != null)
                        {
                            // レーン画像が取得できた場合バイト配列をBitmapに変換
                            // parse byte array to BitMap
                            imvLaneImage.setImageBitmap(BitmapFactory.decodeByteArray(objCar.getImageF(), 0, objCar.getImageF().length));
                        }
                        else
                        {
                            // レーン画像が取得できなかった場合
                            imvLaneImage.setImageResource(R.drawable.auction_no_photo);
                        }
					}
					
				}
	
				@Override
				public void onFailed(int errCode)
				{
					// Do not care this exception
				}
			});
		
		// call service
		objService.getCarImages(lane, car);
	}
	
	private void changeCar(int itemNo)
	{
		// An item number of 0 or below, or no lanes, clears the car area. A positive number
		// matching the preloaded next car promotes that car and shows its fields and image at
		// once; any other number gets a new placeholder car whose info and images are then
		// requested.
		if (itemNo > 0 && lstLanes != null && lstLanes.size() > 0)
		{
			LaneInfo lane = lstLanes.get(activedLaneIndex);
			
			btnDetail.setEnabled(true);
			
			if (lane.getNextCar() != null && lane.getNextCar().getItemNo() == itemNo)
			{
				lane.setCurrentCar(lane.getNextCar());
				
				// update value
				lblProductNo.setText(String.valueOf(lane.getCurrentCar().getItemNo()));
				
				lblLabelProductNo.setVisibility(View.VISIBLE);
				// Update product label
				int currentItemNo =lane.getCurrentCar().getItemNo();
				// Same ordinal rule as the screen title. Example: item 13 gives hunRem 13 and
				// tenRem 3, difference 10, so the plain auction_product_no; item 23 gives
				// difference 20, so auction_product_no_3.
				int hunRem = currentItemNo % 100;
				int tenRem = currentItemNo % 10;
				String suffixStr;
				
				if (hunRem - tenRem == 10)
				{
					suffixStr = getString(R.string.auction_product_no);
				}
				else
				{
					switch (tenRem)
			        {
			        	case 1:
			        		suffixStr = getString(R.string.auction_product_no_1); break;
			        	case 2:
			        		suffixStr = getString(R.string.auction_product_no_2); break;
			        	case 3:
			        		suffixStr = getString(R.string.auction_product_no_3); break;
			        	default:
			        		suffixStr = getString(R.string.auction_product_no); break;
			        }
				}
				
				lblLabelProductNo.setText(suffixStr);
				
				if (lane.getCurrentCar().getModelYear() != null && lane.getCurrentCar().getModelYear().length() > 0)
				{
					lblCarYear.setText(getString(R.string.auction_year) + String.format(getString(R.string.auction_year_model), lane.getCurrentCar().getModelYear()));
				}
				else
				{
					lblCarYear.setText("");
				}
				
				if (lane.getCurrentCar().getCarName() != null)
				{
					lblCarName.setText(lane.getCurrentCar().getCarName());
				}
				else
				{
					lblCarName.setText("");
				}
				
				if (lane.getCurrentCar().getGradeName() != null)
				{
					lblGradeName.setText(lane.getCurrentCar().getGradeName());
				}
				else
				{
					lblGradeName.setText("");
				}
				
				// These bytes were filled when the next car's image request answered; without them
				// the no-photo image is shown.
				if (lane.getCurrentCar().getImageF() != null)
				{
					imvLaneImage.setImageBitmap(BitmapFactory.decodeByteArray(lane.getCurrentCar().getImageF(), 0, lane.getCurrentCar().getImageF().length));
				}
				else
				{
					imvLaneImage.setImageResource(R.drawable.auction_no_photo);
				}
				
			}
			else
			{
				// The placeholder starts with blank fields, which loadCarInfo and loadCarImages
				// fill on screen only if it is still the current car when they answer.
				CarInfo car = new CarInfo();
				car.setItemNo(itemNo);
				lane.setCurrentCar(car);
				
				// update value
				lblProductNo.setText(String.valueOf(lane.getCurrentCar().getItemNo()));
				
				// Update product label
				lblLabelProductNo.setVisibility(View.VISIBLE);
				int currentItemNo =lane.getCurrentCar().getItemNo();
				int hunRem = currentItemNo % 100;
				int tenRem = currentItemNo % 10;
				String suffixStr;
				
				if (hunRem - tenRem == 10)
				{
					suffixStr = getString(R.string.auction_product_no);
				}
				else
				{
					switch (tenRem)
			        {
			        	case 1:
			        		suffixStr = getString(R.string.auction_product_no_1); break;
			        	case 2:
			        		suffixStr = getString(R.string.auction_product_no_2); break;
			        	case 3:
			        		suffixStr = getString(R.string.auction_product_no_3); break;
			        	default:
			        		suffixStr = getString(R.string.auction_product_no); break;
			        }
				}
				
				lblLabelProductNo.setText(suffixStr);
				
				
				lblCarYear.setText("");
				lblCarName.setText("");
				lblGradeName.setText("");
				imvLaneImage.setImageResource(R.drawable.auction_no_photo);
				
				// load car info
				loadCarInfo(lane, car);
				
				// load car images
				loadCarImages(lane, car);
			}
		}
		else
		{
			// set disable all button
			btnDetail.setEnabled(false);
			
			lblProductNo.setText("");
			
			lblLabelProductNo.setVisibility(View.INVISIBLE);
			
			lblCarYear.setText("");
			lblCarName.setText("");
			lblGradeName.setText("");
			imvLaneImage.setImageResource(R.drawable.auction_no_photo);
		}
		
		// Both paths end by blanking the price texts and hiding every status and lamp image with
		// alpha 0. This is why ActivedLaneReceived writes the start price after calling changeCar,
		// and why the rest of that live message re-sets whatever applies.
		drawImageBorder(false);
		
		lblStartPrice.setText("");
		lblCurrentPriceSen.setText("");
		lblCurrentPriceMan.setText("");
		lblLabelYen.setText("");
		imvStatusStart.setAlpha(0);
		imvStatusSellOut.setAlpha(0);
		imvStatusSucessfullBit.setAlpha(0);
		imvStatusDecide.setAlpha(0);
		imvStatusInProgress.setAlpha(0);
		imvStatusCorrect.setAlpha(0);
		imvStatusTopBit.setAlpha(0);
		imvLamRed.setAlpha(0);
		imvLamYellow.setAlpha(0);
		imvLamGreen.setAlpha(0);
	}
	
	private void changeNextCar(int itemNo)
	{
		// An item number of 0 or below does nothing, leaving the previous next car in place.
		if (itemNo > 0 && lstLanes != null && lstLanes.size() > 0)
		{
			LaneInfo lane = lstLanes.get(activedLaneIndex);
			
			CarInfo car = new CarInfo();
			car.setItemNo(itemNo);
			lane.setNextCar(car);

			// load car info
			loadCarInfo(lane, car);
			
			// load car image
			loadCarImages(lane, car);
		}
	}
	
	public final class LaneSelectionItemAdapter extends BaseAdapter 
	{	
		private Context mContext;
		/**
		 * The same list instance the activity received, so LaneInfo changes made by the socket
		 * callbacks appear on the next getView.
		 */
		private List<LaneInfo> lstLanes;
		
		public LaneSelectionItemAdapter(Context context, List<LaneInfo> laneInfoList)
		{
			mContext = context;
			lstLanes = laneInfoList;
		}

		@Override
		public int getCount()
		{
			// One row is shown for every lane except the active one, which sits in the large panel
			// above the list. With 4 lanes this gives 3 rows, with none no row.
			return Math.max(lstLanes.size() - 1, 0);
		}

		@Override
		public Object getItem(int position)
		{
			// Positions skip the active lane. Example: 4 lanes with lane 1 active give positions
			// 0, 1, 2 mapped to lanes 0, 2, 3.
			return position < activedLaneIndex ? Integer.valueOf(position) : Integer.valueOf(position + 1);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// validate position according to activedLaneIndex
			int index;
			
			// Same mapping as getItem.
			if (position < activedLaneIndex)
			{
				index = position;
			}
			else
			{
				index = position + 1;
			}
			
			// Typefaces are set only when a row is first inflated; recycled rows keep theirs.
			if (convertView == null) 
			{
				LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.layout_auction_deactivelane_item, parent, false);
				
				TextView lblLaneName = (TextView) convertView.findViewById(R.id.lblLaneTitle);
				lblLaneName.setTypeface(font);
				
				TextView lblProductNo = (TextView) convertView.findViewById(R.id.lblProductNo);
				lblProductNo.setTypeface(font);
			}
			
			switch (index % 4)
	        {
	            case 0:
	                convertView.setBackgroundResource(R.drawable.auction_deactivelane_item_bg_a);
	                break;
	            case 1:
	                convertView.setBackgroundResource(R.drawable.auction_deactivelane_item_bg_b);
	                break;
	            case 2:
	                convertView.setBackgroundResource(R.drawable.auction_deactivelane_item_bg_c);
	                break;
	            case 3:
	                convertView.setBackgroundResource(R.drawable.auction_deactivelane_item_bg_d);
	                break;
	        }
			
			TextView lblLaneName = (TextView) convertView.findViewById(R.id.lblLaneTitle);
			lblLaneName.setText(String.format(mContext.getString(R.string.auction_lane), lstLanes.get(index).getLaneMark()));
			TextView lblProductNo = (TextView) convertView.findViewById(R.id.lblProductNo);
			
			// A product number of 0 or below shows a blank, as before a lane's first summary
			// message.
			if (lstLanes.get(index).getCurrentProductNo() > 0)
			{
				lblProductNo.setText(String.valueOf(lstLanes.get(index).getCurrentProductNo()));
			}
			else
			{
				lblProductNo.setText("");
			}
			
			// The tag carries the lane index, not the row position, for vLaneSelectClick.
			convertView.setTag(index);
			convertView.setOnClickListener(vLaneSelectClick);
			
			return convertView;
		}
		
		public View.OnClickListener vLaneSelectClick = new View.OnClickListener()
		{
			// changeLane takes the lane index from the tag; the list is then redrawn because the
			// mapping from positions to lanes shifts around the new active lane.
			public void onClick(View v)
			{
				// change active lane
				changeLane((Integer) v.getTag());
				
				// refresh listview
				((BaseAdapter) lstDetactiveLanes.getAdapter()).notifyDataSetChanged();
			}	
		};
	}
	
	final class SocketsManagmentStatus implements SocketsManagementCallback
	{
		@Override
		public void onChangedStatus(SocketsStatus socketsStatus)
		{
			// Logged at ASSERT priority.
			Log.println(Log.ASSERT, "SocketsManagement Status", socketsStatus.toString());
			
			switch(socketsStatus)
			{
				case Searching:
				case Connecting:
					// While searching or connecting, the wait dialog appears unless a dialog is
					// already up; if the connection dialog is up, it switches to its connecting
					// view instead.
					if (!connectionDialog.isShowing() && !progressDialog.isShowing())
					{
						// Show dialog
						showProgressDialog(R.string.connecting_gateway);
					}
					else
					{
						if (connectionDialog.isShowing())
						{
							connectionDialog.showConnecting();
						}
					}
					break;
				case CompletedConnectSuccessfully:
					hideProgressDialog();
					
					// Close connection dialog
					if (connectionDialog.isShowing())
					{
						connectionDialog.dismiss();
					}
					break;
				// A failed connect asks the user, through connectionDialog, to retry or leave the
				// screen.
				case CompletedConnectFailed:
					hideProgressDialog();
					
					// show confirm connecting
					connectionDialog.showConfirmConnecting();
					break;
				case Disconnected:
					hideProgressDialog();
					
					// Close connection dialog
					if (connectionDialog.isShowing())
					{
						connectionDialog.dismiss();
					}
					
					break;
			}
		}
	}
	
	final class DeactivedLaneReceived implements SocketReceivedCallback
	{
		@Override
		public void onReceivedData(Object param, Object returnData)
		{
			// cast value
			SimpleAuctionInfo auctionInfo = (SimpleAuctionInfo)returnData;
			
			// update value into listview
			int iFirst = lstDetactiveLanes.getFirstVisiblePosition();
			int iLast = lstDetactiveLanes.getLastVisiblePosition();
			// The index given to the socket client when loadLanes created it.
			int position = (Integer) param;
			
			// update detactive lane info
			lstLanes.get(position).setCurrentPrice(auctionInfo.getPrice());
			lstLanes.get(position).setCurrentProductNo(auctionInfo.getItemNo());
			
			// Converts the lane index to a list position by skipping the active lane. Example:
			// lane 1 active and data for lane 3 gives position 2; with first visible position 1
			// the row is child 1.
			if (position > activedLaneIndex)
			{
				position--;
			}
			
			// Only rows on screen are updated directly; other rows read the stored product number
			// from lstLanes in their next getView.
			if (position >= iFirst && position <= iLast)
			{
				View convertView = lstDetactiveLanes.getChildAt(position - iFirst);
				if (convertView != null) 
				{
					TextView lblProductNo = (TextView) convertView.findViewById(R.id.lblProductNo);
					lblProductNo.setText(String.valueOf(auctionInfo.getItemNo()));
				}
			}
		}	
	}
	
	final class ActivedLaneReceived implements SocketReceivedCallback
	{
		@Override
		public void onReceivedData(Object param, Object returnData)
		{
			AuctionInfo auctionInfo = (AuctionInfo)returnData;
			
			// Only messages with code "01" are handled; state '0' is a live update, '1' closes the
			// current lane, and '2' closes the whole place.
			LaneInfo lane = lstLanes.get(activedLaneIndex);
			
			if (auctionInfo.getCode().equalsIgnoreCase("01"))
			{
				switch (auctionInfo.getState())
				{
					case '0': // live
						// set start price for active lane
						lane.setStartPrice(auctionInfo.getStartPrice());
						
						// A new item number triggers changeCar, which blanks the prices, so the
						// start price is shown right after it.
						if (lane.getCurrentCar() == null || lane.getCurrentCar().getItemNo() != auctionInfo.getItemNo())
						{
							// change current car
							changeCar(auctionInfo.getItemNo());
							
							// show start price
							lblStartPrice.setText(String.format(getString(R.string.auction_start_price), auctionInfo.getStartPrice()));
						}
						
						if (lane.getNextCar() == null || lane.getNextCar().getItemNo() != auctionInfo.getNextItemNo())
						{
							// change next car
							changeNextCar(auctionInfo.getNextItemNo());
						}
						
						// show/hide status Top Bit
						if (auctionInfo.getLastMemberNo() == Integer.parseInt(place.getMemberNo()))
						{
							imvStatusTopBit.setAlpha(255);
						
						}
						else
						{
							imvStatusTopBit.setAlpha(0);
						}
						
						// update price
						changeCurrentPrice(auctionInfo.getPrice());
						
						// change status
						switch (auctionInfo.getSeri())
						{
							case '0':
								if (auctionInfo.getFlagSellout() == '1')
								{
									imvStatusStart.setAlpha(0);
									imvStatusSellOut.setAlpha(255);
									imvStatusSucessfullBit.setAlpha(0);
									imvStatusDecide.setAlpha(0);
									imvStatusInProgress.setAlpha(0);
								}
								else if (auctionInfo.getFlagStart() == '1')
								{
									imvStatusStart.setAlpha(255);
									imvStatusSellOut.setAlpha(0);
									imvStatusSucessfullBit.setAlpha(0);
									imvStatusDecide.setAlpha(0);
									imvStatusInProgress.setAlpha(0);
									
								}
								else
								{
									imvStatusStart.setAlpha(0);
									imvStatusSellOut.setAlpha(0);
									imvStatusSucessfullBit.setAlpha(0);
									imvStatusDecide.setAlpha(0);
									imvStatusInProgress.setAlpha(0);
								}
								
								break;
							case '1':
								imvStatusStart.setAlpha(0);
								imvStatusSellOut.setAlpha(0);
								imvStatusSucessfullBit.setAlpha(0);
								imvStatusDecide.setAlpha(0);
								imvStatusInProgress.setAlpha(255);
								playSound("nagare");
								break;
							case '2':
								imvStatusStart.setAlpha(0);
								imvStatusSellOut.setAlpha(0);
								imvStatusSucessfullBit.setAlpha(0);
								imvStatusDecide.setAlpha(255);
								imvStatusInProgress.setAlpha(0);
								playSound("end");
								break;
							case '6':
							case '7':
								// check whether the bid of this member succeeded
								if (auctionInfo.getLastMemberNo() == Integer.parseInt(place.getMemberNo()))
								{
									imvStatusStart.setAlpha(0);
									imvStatusSellOut.setAlpha(0);
									imvStatusSucessfullBit.setAlpha(255);
									imvStatusDecide.setAlpha(0);
									imvStatusInProgress.setAlpha(0);
									playSound("success");
									// show confirm dialog
									showSuccessfullNotification();
								}
								else
								{
									imvStatusStart.setAlpha(0);
									imvStatusSellOut.setAlpha(0);
									imvStatusSucessfullBit.setAlpha(0);
									imvStatusDecide.setAlpha(255);
									imvStatusInProgress.setAlpha(0);
									playSound("end");
								}
								break;
						}
						
						// InSeri
						if (auctionInfo.getInSeri() == '1')
						{
							playSound("start");
						}
						else if (auctionInfo.getInSeri() == '2')
						{
							playSound("urikiri");
						}
						
						if (auctionInfo.getFlagCorrection() == '1') // 補正チェックON
						{
							imvStatusCorrect.setAlpha(255);
							
							// The border is drawn only when correction is on and the current car
							// has image bytes.
							if (lane.getCurrentCar() != null && lane.getCurrentCar().getImageF() != null)
							{
								drawImageBorder(true);
							}
							else
							{
								drawImageBorder(false);
							}
						}
						else
						{
							imvStatusCorrect.setAlpha(0);
							drawImageBorder(false);
						}
						
						// bidding is allowed while seri is open and started; without seri audio the correction flag must also be off
						if (!IsSupportSeriAudio)
						{
							// Example: seri '0', start flag '1' and correction flag '1' disable
							// bidding here, while with voice support the same message allows it.
							updateMode(auctionInfo.getSeri() == '0' && auctionInfo.getFlagStart() == '1' && auctionInfo.getFlagCorrection() != '1');
						}
						else
						{
							updateMode(auctionInfo.getSeri() == '0' && auctionInfo.getFlagStart() == '1');
						}
						
						// turn on lamp
						turnLamp(auctionInfo.getFlagLamp());
						
						// Marks the lane open so a later close state shows its message once.
						lane.setOpen(true);
						break;
					case '1':
						// Only the first close message for an open lane shows a dialog; repeats
						// are ignored until a live message reopens the lane.
						if (lane.isOpen())
						{
							lane.setOpen(false);
							updateMode(false);
							
							//レーンクローズ
							MessageBox.show
							(
								getActivityContext(), 
								R.string.auction_end_information, 
								R.string.auction_current_lane_close
							);
						}
						
						break;
					case '2':
						// 場内クローズ
						if (isAllLaneClosed == false)
						{
							// Every socket is stopped and the screen closes when the dialog is
							// dismissed; the flag keeps repeated messages from stacking dialogs.
							isAllLaneClosed = true;
							
							// disconnect all socket
							socketsManagement.stop();
							
							MessageBox.show
							(
								getActivityContext(), 
								R.string.auction_end_information, 
								R.string.auction_all_lane_close,
								new DialogInterface.OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface dialog)
									{
										closeActivity();
									}
								}
							);
						}
						break;
				}
			}
		}
	}
	
	/**
	 * Play some source
	 */
	private void playSound(String soundName)
	{
		if (mediaPlayers == null)
		{
			mediaPlayers = new HashMap<String, MediaPlayer>();
			
			// Players are created from the application context, not from this activity.
			MediaPlayer mediaPlayer = MediaPlayer.create(RealCarAuctionApplication.getAppContext(), R.raw.start);
			mediaPlayers.put("start", mediaPlayer);
			
			mediaPlayer = MediaPlayer.create(RealCarAuctionApplication.getAppContext(), R.raw.end);
			mediaPlayers.put("end", mediaPlayer);
			
			mediaPlayer = MediaPlayer.create(RealCarAuctionApplication.getAppContext(), R.raw.lane_change);
			mediaPlayers.put("lane_change", mediaPlayer);
			
			mediaPlayer = MediaPlayer.create(RealCarAuctionApplication.getAppContext(), R.raw.mode);
			mediaPlayers.put("mode", mediaPlayer);
			
			mediaPlayer = MediaPlayer.create(RealCarAuctionApplication.getAppContext(), R.raw.push);
			mediaPlayers.put("push", mediaPlayer);
			
			mediaPlayer = MediaPlayer.create(RealCarAuctionApplication.getAppContext(), R.raw.success);
			mediaPlayers.put("success", mediaPlayer);
			
			mediaPlayer = MediaPlayer.create(RealCarAuctionApplication.getAppContext(), R.raw.urikiri);
			mediaPlayers.put("urikiri", mediaPlayer);
			
			mediaPlayer = MediaPlayer.create(RealCarAuctionApplication.getAppContext(), R.raw.nagare);
			mediaPlayers.put("nagare", mediaPlayer);
		}
		
		// An unknown name, or a player that MediaPlayer.create could not make and left null, plays
		// nothing.
		MediaPlayer mediaPlayer = mediaPlayers.get(soundName);
		if (mediaPlayer != null)
		{
			// start media player
			mediaPlayer.start();
		}
	}
	
	private void drawImageBorder(boolean showBorder)
	{
		if (showBorder)
        {
            // A padding of 15 on each side leaves a margin of blockLaneImageBorder around its
            // content; 0 removes it.
            blockLaneImageBorder.setPadding(15, 15, 15, 15);
        }
        else
        {
            blockLaneImageBorder.setPadding(0, 0, 0, 0);
        }
	}
	
	private void turnLamp(char lamp)
	{
		// Lamp '1' lights red, '2' yellow, '3' green; any other value turns all three off.
		switch (lamp)
		{
			case '1':
				imvLamRed.setAlpha(255);
				imvLamYellow.setAlpha(0);
				imvLamGreen.setAlpha(0);
				break;
			case '2':
				imvLamRed.setAlpha(0);
				imvLamYellow.setAlpha(255);
				imvLamGreen.setAlpha(0);
				break;
			case '3':
                imvLamRed.setAlpha(0);
                imvLamYellow.setAlpha(0);
                imvLamGreen.setAlpha(255);
				break;
			default:
                imvLamRed.setAlpha(0);
                imvLamYellow.setAlpha(0);
                imvLamGreen.setAlpha(0);
				break;	
		}
	}
	
	private void changeCurrentPrice(int price)
	{
		LaneInfo lane = lstLanes.get(activedLaneIndex);
		
		String strPrice = String.valueOf(price);
		
		lane.setCurrentPrice(price);
		// The price string is split before its last digit. Example: 12345 puts "1234" through the
		// auction_yen_man format and "5" in the other label; a one-digit price leaves the first
		// part empty.
		lblCurrentPriceMan.setText(String.format(getString(R.string.auction_yen_man), strPrice.substring(0, strPrice.length() - 1)));
		lblCurrentPriceSen.setText(strPrice.substring(strPrice.length() - 1));
		lblLabelYen.setText(R.string.auction_yen);
	}
	
	private void showSuccessfullNotification()
	{
		// The dialog receives the active lane.
		successfullBitDialog.show(lstLanes.get(activedLaneIndex));
	}
	
	private class AsyncTaskManager extends AsyncTask<Void, Void, String>
	{
		@Override
        protected String doInBackground(Void... params)
        {
			// get current lane
			LaneInfo lane = lstLanes.get(activedLaneIndex);
			
			// push
			lane.placeBit(place);
			
			return null;
        }
	}
}
