/*
 * Provides the shared base for the app's screens: each instance registers itself in a static list
 * that serves as a screen stack, and the navigation helpers use that list to finish, replace or
 * return to screens. Values passed between screens go through a static table, and a static
 * function code records which main-menu entry is active, so every new screen highlights the same
 * button. Layouts that include a sub-menu get three panels that animate in and out under a small
 * status machine; layouts without one mark the menu disabled. Background threads post a message to
 * the handler to play a sound and drop a notification bar over the header. The message text stays
 * pending until it is closed, so later screens show it again on resume. Integer and string
 * settings are kept in one preferences file.
 */
package miletix.realcarauction.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.dialog.HelpDialog;

public abstract class BaseActivity extends Activity {
	/**
	 * Sub-menu states: HIDING means the panel is invisible, and the four SHOWING values name which
	 * panel is up. DISABLED marks a layout with no sub-menu, which both showSubMenu and
	 * hideSubMenu ignore.
	 */
	private static final int MENU_STATUS_HIDING = 5;
	private static final int MENU_STATUS_SHOWING_SEARCH = 1;
	private static final int MENU_STATUS_SHOWING_LIST = 2;
	private static final int MENU_STATUS_SHOWING_RATE = 3;
	private static final int MENU_STATUS_SHOWING_SETTINGS = 4;
	private static final int MENU_STATUS_DISABLED = 6;
	
	/**
	 * Arguments to showSubMenu; each maps to the SHOWING state with the same number.
	 */
	private static final int MENU_SUBTYPE_LIST = 2;
	private static final int MENU_SUBTYPE_RATE = 3;
	private static final int MENU_SUBTYPE_SETTINGS = 4;

	/**
	 * Codes for the active menu function. resetMainMenuButtons groups them by main button, and the
	 * click handlers compare against them so they skip re-opening a function that is already
	 * active.
	 */
	private static final int MENU_CURRENT_FUNCTION_SEARCH = 1;
	private static final int MENU_CURRENT_FUNCTION_BIT = 5;
	private static final int MENU_CURRENT_FUNCTION_LIST_SUCCESSFULLY_BIT = 6;
	private static final int MENU_CURRENT_FUNCTION_LIST_PRODUCT = 7;
	private static final int MENU_CURRENT_FUNCTION_LIST_BIT = 8;
	private static final int MENU_CURRENT_FUNCTION_LIST_MY_LIST = 9;
	private static final int MENU_CURRENT_FUNCTION_LIST_NOTIFICATION = 10;
	private static final int MENU_CURRENT_FUNCTION_RATE_FREEWORD = 12;
	private static final int MENU_CURRENT_FUNCTION_RATE_CAR_NAME = 13;
	private static final int MENU_CURRENT_FUNCTION_SETTINGS_CONFIGURATION = 14;
	private static final int MENU_CURRENT_FUNCTION_SETTINGS_MONITOR = 15;
	
	/**
	 * Static, so the active function carries over from one screen to the next. It is reset to
	 * SEARCH on logoff, and also when closing the last screen falls back to the top search screen.
	 */
	private static int currentFunction = MENU_CURRENT_FUNCTION_SEARCH;
	
	/**
	 * Live screens in creation order, newest last. onCreate appends an entry, and onDestroy,
	 * closeActivity, directToActivity and logoff remove entries, so the last element is treated as
	 * the top screen.
	 */
	protected static List<BaseActivity> screenStack = new ArrayList<BaseActivity>();
	/**
	 * Parameters handed from one screen to the next, keyed by name and shared by all screens.
	 * Values stay until they are overwritten or removed, so a later screen can read what an
	 * earlier one stored.
	 */
	protected static Hashtable<String, Object> transferData = new Hashtable<String, Object>();
	
	protected HelpDialog helpDialog;
	protected PopupWindow notificationDialog;
	protected ProgressDialog progressDialog;
	/**
	 * Text of the notification still waiting to be closed; an empty string means none is pending.
	 */
	protected static String notificationMessage = "";
	
	private ImageButton btnBack;
	private ImageButton btnLogoff;
	private ImageButton btnSearchMenuCollapse;
	private ImageButton btnMainMenuSearch;
	private ImageButton btnMainMenuBit;
	private ImageButton btnMainMenuList;
	private ImageButton btnMainMenuSetting;
	private ImageButton btnMainMenuRate;
	private ImageButton btnHelp;
	private ImageButton btnListMenuSuccessfullyBit;
	private ImageButton btnListMenuProduct;
	private ImageButton btnListMenuBit;
	private ImageButton btnListMenuMyList;
	private ImageButton btnListMenuNotification;
	private ImageButton btnRateMenuFreeword;
	private ImageButton btnRateMenuCarName;
	private ImageButton btnSettingsMenuConfiguration;
	private ImageButton btnSettingsMenuMonitor;
	private RelativeLayout subMenu;
	private RelativeLayout subMenuList;
	private RelativeLayout subMenuRate;
	private RelativeLayout subMenuSettings;
	
	private int subMenuStatus;
	
	/**
	 * Message code for UIThreadHandler; the message's data bundle must carry the text under the
	 * key "Message".
	 */
	public static final int UICOMMAND_SHOW_NOTIFICATION = 1;
	
	
	/**
	 * Set false in onResume and true in onPause and onStop; isRunningBackground reads it from the
	 * top screen.
	 */
	public boolean isRunningInBackground;
	
	/**
	 * Screen that closeActivity falls back to when the last remaining screen closes; if that last
	 * screen is itself this class, it logs off instead.
	 */
	private final Class<?> topScreenClass = TopSearchActivity.class;
	
	/**
	 * Resource id passed to HelpDialog; the help button does nothing while it is 0 or negative.
	 */
	protected int helpResourceId = 0;
	
	/**
	 * Transition choices read by fillTransitAnimation; each selects a pair of enter and exit
	 * animations.
	 */
	public static final int TRANSIT_ANIMATION_NONE = 0;
	public static final int TRANSIT_ANIMATION_FADEINOUT = 1;
	public static final int TRANSIT_ANIMATION_FULL_LEFT = 2;
	public static final int TRANSIT_ANIMATION_FULL_RIGHT = 3;
	public static final int TRANSIT_ANIMATION_FULL_UP = 4;
	public static final int TRANSIT_ANIMATION_FULL_DOWN = 5;
	
	/**
	 * Static, so a type chosen once stays in force for every later transition on any screen until
	 * it is changed. The menu handlers set FADEINOUT before navigating.
	 */
	public static int transitAnimationType = TRANSIT_ANIMATION_NONE;
	
	// Lets other threads run UI commands on the main thread
	@SuppressLint("HandlerLeak")
	public final Handler UIThreadHandler = new Handler() {  
				
		@Override  
		public void handleMessage(Message msg) {  
			// Only UICOMMAND_SHOW_NOTIFICATION is handled; other codes go straight to the default
			// handling after the switch.
			switch (msg.what) {
			case UICOMMAND_SHOW_NOTIFICATION:
				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), alarmSound);
				// Each sound has its own player, released when it has played.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mediaPlayer.start();
					
				// notificationDialog is built in initialization, so a message must not arrive
				// before that has run.
				TextView lblMessage = (TextView) notificationDialog.getContentView().findViewById(R.id.lblMessage);
				lblMessage.setText(msg.getData().getString("Message"));
				// The text is also stored statically so that onResume on whichever screen comes
				// next shows it again, until the close button clears it.
				notificationMessage = msg.getData().getString("Message");
				
				// When the bar is already up only its text changes, so several messages in a row
				// leave one bar showing the latest.
				if (!notificationDialog.isShowing()) {
					// Posting to the header view delays the show until the header is attached and
					// laid out. The negative y offset, equal to the header height, moves the
					// drop-down from below the header up to its top, so the bar covers the header;
					// for a 48-pixel header the offset is -48.
					findViewById(R.id.blockHeader).post(new Runnable() {
						public void run() {
							notificationDialog.showAsDropDown(
									findViewById(R.id.blockHeader), 
									0, 
									0 - findViewById(R.id.blockHeader).getHeight());
						}
					});
				}
				break;
			}
			super.handleMessage(msg);  
		}  
		
  	};  
	
	/**
	 * Runs the base setup for every screen in this order: window feature, entry transition, login
	 * check, view wiring, and finally registration on the screen stack.
	 */
	public void onCreate(Bundle savedInstanceState) {	
	    super.onCreate(savedInstanceState);
		
		 // On API levels above 9, the main thread's StrictMode policy is replaced with one that
		 // permits every operation.
		 if (Build.VERSION.SDK_INT > 9) {
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
	    }
		
	    // Window features must be requested before any content view is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    // Applies the current transitAnimationType to this screen's entry.
	    fillTransitAnimation();
	    
	    // Every screen except LoginActivity and the splash before it needs a non-empty loginID;
	    // without one the user is sent back to login.
	    if (!LoginActivity.class.isInstance(this) && !SplashActivity.class.isInstance(this)) {
		    // logoff returns here after starting the login screen, so this instance still runs
		    // initialization and joins the stack. It is already finishing, and onDestroy takes it
		    // off the stack again.
		    if (RealCarAuctionApplication.loginID == null || RealCarAuctionApplication.loginID.length() <= 0) {
		    	logoff();
		    }
	    }
	    
	    // initialization finds every view by id in the current content. Views that are not present
	    // come back null, which disables the sub-menu and skips the back, log-off and help
	    // buttons.
	    initialization();
	    
	    // Added last, after the login check, so getTopActivity returns this screen until another
	    // one is created.
	    screenStack.add(this);
	}
	
	/**
	 * Each time the screen returns to the front it is marked as foreground, the sub-menu is hidden
	 * at once without animation, and any pending notification is shown again.
	 */
	protected void onResume() {
		super.onResume();
		
		isRunningInBackground = false;
		
		// Setting the status to HIDING keeps it in step with the now-invisible panel, so the next
		// main-menu click animates the panel in.
		if (subMenu != null) {
			subMenu.setVisibility(RelativeLayout.INVISIBLE);
			subMenuStatus = MENU_STATUS_HIDING;
		}
		
		// A notification that was never closed with its button is still in notificationMessage. It
		// is shown here in the same position the handler uses.
		if (notificationMessage != null && notificationMessage.length() > 0) {
			TextView lblMessage = (TextView) notificationDialog.getContentView().findViewById(R.id.lblMessage);
			lblMessage.setText(notificationMessage);
			findViewById(R.id.blockHeader).post(new Runnable() {
				public void run() {
					notificationDialog.showAsDropDown(
							findViewById(R.id.blockHeader), 
							0, 
							0 - findViewById(R.id.blockHeader).getHeight());
				}
			});
		}
	}
	
	/**
	 * Wires this screen's views: the menu and its listeners if the layout has a subMenu, the
	 * optional back, log-off and help buttons, a non-cancelable progress dialog, and the
	 * notification pop-up.
	 */
	protected void initialization() {
		subMenu = (RelativeLayout) findViewById(R.id.subMenu);
		
	    // When subMenu exists, every menu button and panel below is assumed present, since none of
	    // them is null-checked. Without subMenu the status becomes DISABLED and none of the menu
	    // views are looked up.
	    if (subMenu != null) {
	    	subMenuStatus = MENU_STATUS_HIDING;
	    	
			btnSearchMenuCollapse = (ImageButton) findViewById(R.id.btnSearchMenuCollapse);
			btnMainMenuSearch = (ImageButton) findViewById(R.id.btnMainMenuSearch);
			btnMainMenuBit = (ImageButton) findViewById(R.id.btnMainMenuBit);
			btnMainMenuList = (ImageButton) findViewById(R.id.btnMainMenuList);
			btnMainMenuRate = (ImageButton) findViewById(R.id.btnMainMenuRate);
			btnMainMenuSetting = (ImageButton) findViewById(R.id.btnMainMenuSetting);
			
			subMenuList = (RelativeLayout) findViewById(R.id.listMenu);
			subMenuRate = (RelativeLayout) findViewById(R.id.rateMenu);
			subMenuSettings = (RelativeLayout) findViewById(R.id.settingsMenu);
			
			btnListMenuSuccessfullyBit = (ImageButton) findViewById(R.id.btnListMenuSuccessfullyBit);
			btnListMenuProduct = (ImageButton) findViewById(R.id.btnListMenuProduct);
			btnListMenuBit = (ImageButton) findViewById(R.id.btnListMenuBit);
			btnListMenuMyList = (ImageButton) findViewById(R.id.btnListMenuMyList);
			btnListMenuNotification = (ImageButton) findViewById(R.id.btnListMenuNotification);
			btnRateMenuFreeword = (ImageButton) findViewById(R.id.btnRateMenuFreeword);
			btnRateMenuCarName = (ImageButton) findViewById(R.id.btnRateMenuCarName);
			btnSettingsMenuConfiguration = (ImageButton) findViewById(R.id.btnSettingsMenuConfiguration);
			btnSettingsMenuMonitor = (ImageButton) findViewById(R.id.btnSettingsMenuMonitor);
			
			btnSearchMenuCollapse.setOnClickListener(btnSearchMenuCollapseClick);
			btnMainMenuSearch.setOnClickListener(btnMainMenuSearchClick);
			btnMainMenuBit.setOnClickListener(btnMainMenuBitClick);
			btnMainMenuList.setOnClickListener(btnMainMenuListClick);
			btnMainMenuSetting.setOnClickListener(btnMainMenuSettingsClick);
			btnMainMenuRate.setOnClickListener(btnMainMenuRateClick);
			btnListMenuSuccessfullyBit.setOnClickListener(btnListMenuSuccessfullyBitClick);
			btnListMenuProduct.setOnClickListener(btnListMenuProductClick);
			btnListMenuBit.setOnClickListener(btnListMenuBitClick);
			btnListMenuMyList.setOnClickListener(btnListMenuMyListClick);
			btnListMenuNotification.setOnClickListener(btnListMenuNotificationClick);
			btnRateMenuFreeword.setOnClickListener(btnRateMenuFreewordClick);
			btnRateMenuCarName.setOnClickListener(btnRateMenuCarNameClick);
			btnSettingsMenuConfiguration.setOnClickListener(btnSettingsMenuConfigurationClick);
			btnSettingsMenuMonitor.setOnClickListener(btnSettingsMenuMonitorClick);
			
			// Highlights the main button for the shared currentFunction, so a newly created screen
			// shows the same active entry as the screen before it.
			resetMainMenuButtons();
		}
	    else
			subMenuStatus = MENU_STATUS_DISABLED;
	    
	    btnLogoff = (ImageButton) findViewById(R.id.btnLogoff);
		if (btnLogoff != null)
			btnLogoff.setOnClickListener(btnLogoffClick);
	    
	    btnBack = (ImageButton) findViewById(R.id.btnBack);
		if (btnBack != null)
			btnBack.setOnClickListener(btnBackClick);
		
		btnHelp = (ImageButton) findViewById(R.id.btnHelp);
		if (btnHelp != null) {
			btnHelp.setOnClickListener(btnHelpClick);
		}
		
		// setCancelable(false) keeps the back key from dismissing the dialog, so it stays up until
		// hideProgressDialog or onStop dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		
		LayoutInflater inflater = (LayoutInflater)
				this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; the popup window below gives it full width and content
			// height.
			View popupView = inflater.inflate(R.layout.dialog_notification, null);  
			
		notificationDialog = new PopupWindow(
			popupView, 
			LayoutParams.MATCH_PARENT, 
			LayoutParams.WRAP_CONTENT);
		
		// Closing the bar also clears the stored message, which stops onResume on later screens
		// from showing it again.
		Button btnDismiss = (Button) popupView.findViewById(R.id.btnClose);
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationDialog.dismiss();
				notificationMessage = "";
			}
		});
	}
	
	/**
	 * With a null loginID only this screen finishes, and the stack is not touched here; otherwise
	 * back goes through closeActivity. An empty loginID is not null, so it takes the closeActivity
	 * path.
	 */
	public void onBackPressed() {
		if (RealCarAuctionApplication.loginID == null)
			finish();
		else
			closeActivity();
	}
	
	/**
	 * Called by closeActivity on the screen left on top after another screen closes. It is empty
	 * here, and subclasses may override it to react.
	 */
	public void onChildActivityClosed(BaseActivity fromActivity) {
	}
	
	/**
	 * Hook run at the start of closeActivity, before any change to the stack.
	 */
	public void onClosing() {
	}
	
	/**
	 * Hook run at the end of closeActivity, after finish, and only when another screen remained on
	 * the stack.
	 */
	public void onClosed() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the session was cleared while the child screen was open, the user is sent to login.
		// The method still goes on to reapply the transition and call the superclass.
		if (RealCarAuctionApplication.loginID == null || RealCarAuctionApplication.loginID.length() <= 0)
			directToActivity(LoginActivity.class);
		
		fillTransitAnimation();
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onPause() {
		super.onPause();
		isRunningInBackground = true;
	}

	protected void onStop() {
		// Dialogs and the pop-up are dismissed whenever the screen stops, so none stays attached
		// to a window that is no longer visible. A pending notification survives in
		// notificationMessage and comes back in onResume.
		if (helpDialog != null && helpDialog.isShowing())
			helpDialog.dismiss();
		
		if (notificationDialog != null && notificationDialog.isShowing())
			notificationDialog.dismiss();
		
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		super.onStop();
		
		isRunningInBackground = true;
	}

	protected void onDestroy() {
		super.onDestroy();
		
		// Removing an instance that is no longer in the list, such as one already taken out by
		// closeActivity or directToActivity, leaves the list unchanged.
		screenStack.remove(this);
	}
	
	protected Activity getActivityContext() {
		return this;
	}
	
	/**
	 * Finishes every other screen, drops this one from the stack, clears the application's data,
	 * resets the active function to SEARCH, and replaces this screen with the login screen.
	 */
	protected void logoff() {
		clearActivityHistory();
		
		// directToActivity removes this screen again; that second removal finds nothing and
		// changes nothing.
		screenStack.remove(this);
		
		RealCarAuctionApplication.clearData();
		
		currentFunction = MENU_CURRENT_FUNCTION_SEARCH;
		
		directToActivity(LoginActivity.class);
	}
	
	/**
	 * Finishes and unregisters every screen on the stack except this one.
	 */
	protected void clearActivityHistory() {
		// Walking from the end keeps the indexes not yet visited valid while entries are removed.
		// remove is called with the object, so the List.remove(Object) overload is used. Example:
		// stack [A, B, this] skips this at index 2, removes B at 1, then A at 0, leaving [this].
		for (int i = screenStack.size() - 1; i >= 0; i--) {
			BaseActivity activity = screenStack.get(i);
			if (activity != this) {
				screenStack.remove(activity);
				activity.finish();
			}
		}
	}
	
	/**
	 * Replaces the whole stack with a new screen. The others are finished, and this one is removed
	 * and finished after the start. The new screen adds itself in its onCreate, so the stack ends
	 * with just that screen.
	 */
	protected void directToActivity(Class<?> activityClass) {
		clearActivityHistory();

		screenStack.remove(this);
		
		Intent intent = new Intent(this, activityClass);
		// CLEAR_TOP finishes any instances above an existing copy of the target in the task, and
		// NO_ANIMATION asks the system to skip its own transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);		
		
		finish();
	}
	
	/**
	 * A null value removes the key, since Hashtable rejects null values. After that,
	 * getActivityParam returns null for the key and the two-argument form returns its default.
	 */
	protected void setActivityParam(String key, Object value) {
		if (value != null)
			transferData.put(key, value);
		else
			transferData.remove(key);
	}
	
	protected Object getActivityParam(String key) {
		return transferData.get(key);
	}
	
	/**
	 * Returns defaultValue only when the key is absent; a stored empty string is returned as is.
	 */
	protected Object getActivityParam(String key, Object defaultValue) {
		return transferData.containsKey(key) ? transferData.get(key) : defaultValue;
	}
	
	/**
	 * Opens a screen on top of this one, which stays on the stack. The child appends itself in
	 * onCreate, and onActivityResult runs here when it closes. The request code is always 1.
	 */
	protected void showActivity(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Closes this screen and reveals the one below it. When this is the only screen left, it
	 * either logs off from the top search screen or returns to that screen.
	 */
	protected void closeActivity() {
		onClosing();
		
		// Example: stack [TopSearch, Cars, this] becomes [TopSearch, Cars], Cars receives
		// onChildActivityClosed(this), and this screen finishes.
		if (screenStack.size() > 1) {
			screenStack.remove(this);

			// After the removal, the last element is the screen that was below this one, provided
			// this screen was on top.
			screenStack.get(screenStack.size() - 1).onChildActivityClosed(this);

			fillTransitAnimation();
			
			finish();
			
			this.onClosed();
		}
		else {
			if (topScreenClass.isInstance(this)) {
				logoff();
			}
			else {
				screenStack.remove(this);

				// Example: with [Places] as the only entry and back pressed, Places is removed,
				// currentFunction returns to SEARCH and the top search screen starts; that
				// screen's onCreate makes the stack [TopSearch].
				currentFunction = MENU_CURRENT_FUNCTION_SEARCH;
				
				Intent intent = new Intent(this, topScreenClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);

				finish();
			}
		}
	}
	
	protected void setHelpResourceId(int helpResourseId) {
		this.helpResourceId = helpResourseId;
	}
	
	/**
	 * Replaces the dialog message with the string resource and shows the dialog; pairs with
	 * hideProgressDialog.
	 */
	protected void showProgressDialog(int messageId) {
		progressDialog.setMessage(getText(messageId));
		progressDialog.show();
	}
	
	protected void hideProgressDialog() {
		progressDialog.dismiss();
	}
	
	/**
	 * Changes the static type for every later transition, not only this screen's.
	 */
	public void setTransitAnimationType(int type) {
		transitAnimationType = type;
	}
	
	/**
	 * Returns the newest registered screen, or null when none is registered.
	 */
	public static Activity getTopActivity() {
		if (screenStack != null && screenStack.size() > 0)
			return screenStack.get(screenStack.size() - 1);
		return null;
	}
	
	/**
	 * With no registered screen the app counts as in the background; otherwise the top screen's
	 * flag decides.
	 */
	public static boolean isRunningBackground() {
		BaseActivity activity = (BaseActivity) BaseActivity.getTopActivity();
		return (activity == null ? true : activity.isRunningInBackground);
	}
	
	@Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
	
	/**
	 * Only the collapse and search buttons are locked while a menu animation runs; the other menu
	 * buttons stay enabled.
	 */
	private void disableMenuButtons() {
		btnSearchMenuCollapse.setEnabled(false);
		btnMainMenuSearch.setEnabled(false);
	}
	
	private void enableMenuButtons() {
		btnSearchMenuCollapse.setEnabled(true);
		btnMainMenuSearch.setEnabled(true);
	}
	
	/**
	 * Shared by every show animation: the buttons are locked when it starts and unlocked when it
	 * ends.
	 */
	private Animation.AnimationListener showMenuAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			disableMenuButtons();
		}

		public void onAnimationEnd(Animation animation) {
			enableMenuButtons();
		}

		public void onAnimationRepeat(Animation animation) {}
	};
	
	private Animation.AnimationListener hideMenuAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			disableMenuButtons();
		}

		public void onAnimationEnd(Animation animation) {
			// The panel is hidden only when the hide animation ends, so it stays visible while it
			// animates out.
			subMenu.setVisibility(RelativeLayout.INVISIBLE);
			enableMenuButtons();
		}

		public void onAnimationRepeat(Animation animation) {}
	};
	
	private View.OnClickListener btnLogoffClick = new View.OnClickListener() {
		public void onClick(View view) {
			logoff();	    	
		}
	};
	
	private View.OnClickListener btnBackClick = new View.OnClickListener() {
		public void onClick(View view) {
			closeActivity();
		}
	};
	
	/**
	 * Sets the enter and exit animations for the pending screen change; a type outside 0 to 5
	 * leaves the transition unchanged.
	 */
	private void fillTransitAnimation() {
		switch (transitAnimationType) {
		case TRANSIT_ANIMATION_NONE:
			// Zero for both resources means no animation for either screen.
			overridePendingTransition(0, 0);
			break;
		case TRANSIT_ANIMATION_FADEINOUT:
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case TRANSIT_ANIMATION_FULL_LEFT:
			overridePendingTransition(R.anim.pull_in_from_right, R.anim.pull_out_to_left);
			break;
		case TRANSIT_ANIMATION_FULL_RIGHT:
			overridePendingTransition(R.anim.pull_in_from_left, R.anim.pull_out_to_right);
			break;
		case TRANSIT_ANIMATION_FULL_UP:
			overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.hold);
			break;
		case TRANSIT_ANIMATION_FULL_DOWN:
			overridePendingTransition(R.anim.hold, R.anim.pull_out_to_bottom);
			break;
		}
	}
	
	private View.OnClickListener btnHelpClick = new View.OnClickListener() {
		public void onClick(View view) {
			// Nothing happens when there is no help resource or while help is already up.
			// Otherwise a fresh dialog is built each time, and its button closes it.
			if (helpResourceId > 0 && (helpDialog == null || !helpDialog.isShowing())) {
				helpDialog = new HelpDialog(getActivityContext(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						helpDialog.dismiss();
					}
				}, helpResourceId);
				helpDialog.show();
			}
		}
	};
	
	/**
	 * Shows the requested panel and hides the other two with GONE. If the menu was hidden, it also
	 * becomes visible and animates in; a switch between open panels only swaps the content.
	 * Example: from SHOWING_LIST, showSubMenu(MENU_SUBTYPE_RATE) makes rateMenu visible with no
	 * animation and sets SHOWING_RATE.
	 */
	private void showSubMenu(int subMenuType) {
		if (subMenuStatus != MENU_STATUS_DISABLED) {
			switch (subMenuType) {
			case MENU_SUBTYPE_LIST:
				subMenuList.setVisibility(RelativeLayout.VISIBLE);
				subMenuRate.setVisibility(RelativeLayout.GONE);		
				subMenuSettings.setVisibility(RelativeLayout.GONE);		
				break;
			case MENU_SUBTYPE_RATE:
				subMenuList.setVisibility(RelativeLayout.GONE);
				subMenuRate.setVisibility(RelativeLayout.VISIBLE);
				subMenuSettings.setVisibility(RelativeLayout.GONE);			
				break;
			case MENU_SUBTYPE_SETTINGS:
				subMenuList.setVisibility(RelativeLayout.GONE);
				subMenuRate.setVisibility(RelativeLayout.GONE);
				subMenuSettings.setVisibility(RelativeLayout.VISIBLE);	
				break;
			}
			
			if (subMenuStatus == MENU_STATUS_HIDING) {
				subMenu.setVisibility(RelativeLayout.VISIBLE);
		
				Animation animation = AnimationUtils.loadAnimation(getActivityContext(), R.anim.show_sub_menu);
				animation.setAnimationListener(showMenuAnimationListener);
				subMenu.startAnimation(animation);
			}
			
			// The status is set after the animation check, because that check needs the old value
			// to tell a hidden menu from one already open.
			switch (subMenuType) {
			case MENU_SUBTYPE_LIST:
				subMenuStatus = MENU_STATUS_SHOWING_LIST;
				break;
			case MENU_SUBTYPE_RATE:
				subMenuStatus = MENU_STATUS_SHOWING_RATE;
				break;
			case MENU_SUBTYPE_SETTINGS:
				subMenuStatus = MENU_STATUS_SHOWING_SETTINGS;
				break;
			}
		}
	}
	
	private View.OnClickListener btnSearchMenuCollapseClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();	    	
		}
	};
	
	/**
	 * Navigates when another function is active, or when search is active but another screen is on
	 * top, so it also returns from screens opened inside search.
	 */
	private View.OnClickListener btnMainMenuSearchClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();
			BaseActivity topActivity = (BaseActivity) getTopActivity();			
			if (currentFunction != MENU_CURRENT_FUNCTION_SEARCH ||
				!TopSearchActivity.class.isInstance(topActivity)) {
				// currentFunction is set before resetMainMenuButtons, which reads it to pick the
				// highlighted button.
				currentFunction = MENU_CURRENT_FUNCTION_SEARCH;
				resetMainMenuButtons();
	    	
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				directToActivity(TopSearchActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnMainMenuBitClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();
			// Only the function code is checked, so while bit is active a click does nothing, even
			// if another screen is on top.
			if (currentFunction != MENU_CURRENT_FUNCTION_BIT) {
				currentFunction = MENU_CURRENT_FUNCTION_BIT;
				resetMainMenuButtons();
	    	
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				directToActivity(PlacesActivity.class);
			}
		}
	};
	
	/**
	 * A second click on the same main button closes its panel; a click on another main button
	 * switches panels through showSubMenu.
	 */
	private View.OnClickListener btnMainMenuListClick = new View.OnClickListener() {
		public void onClick(View view) {
			if (subMenuStatus == MENU_STATUS_SHOWING_LIST)
				hideSubMenu();   
			else
				showSubMenu(MENU_SUBTYPE_LIST);
		}
	};
	
	private View.OnClickListener btnMainMenuRateClick = new View.OnClickListener() {
		public void onClick(View view) {
			if (subMenuStatus == MENU_STATUS_SHOWING_RATE)
				hideSubMenu();   
			else
				showSubMenu(MENU_SUBTYPE_RATE);
		}
	};
	
	private View.OnClickListener btnMainMenuSettingsClick = new View.OnClickListener() {
		public void onClick(View view) {
			if (subMenuStatus == MENU_STATUS_SHOWING_SETTINGS)
				hideSubMenu();   
			else
				showSubMenu(MENU_SUBTYPE_SETTINGS);
		}
	};
	

	/**
	 * Each list entry stores its search parameters and then replaces the stack with the cars
	 * screen. The five list entries differ only in the SearchMode number they store.
	 */
	private View.OnClickListener btnListMenuSuccessfullyBitClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();    		
			if (currentFunction != MENU_CURRENT_FUNCTION_LIST_SUCCESSFULLY_BIT) {
				currentFunction = MENU_CURRENT_FUNCTION_LIST_SUCCESSFULLY_BIT;
				resetMainMenuButtons();
				
				// Filters are stored as empty strings rather than null, so the keys stay present
				// and replace values left by an earlier search. Mode and SearchMode are stored as
				// boxed Integers, the rest as Strings.
				setActivityParam("Mode", 0);
				setActivityParam("SearchMode", 3);
	    		setActivityParam("PlaceID", "");
	    		setActivityParam("PlaceName", "");
	    		setActivityParam("ItemNo", "");
				setActivityParam("Freeword", "");
				setActivityParam("CornerId", "");
				setActivityParam("MakerID", "");
				setActivityParam("CarName", "");
	    		setActivityParam("OnePriceFlg", "0");

	    		setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
	    		directToActivity(CarsActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnListMenuProductClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();
			if (currentFunction != MENU_CURRENT_FUNCTION_LIST_PRODUCT) {
				currentFunction = MENU_CURRENT_FUNCTION_LIST_PRODUCT;
				resetMainMenuButtons();

				setActivityParam("Mode", 0);
				setActivityParam("SearchMode", 2);
				setActivityParam("PlaceName", "");
				setActivityParam("PlaceID", "");
				setActivityParam("ItemNo", "");
				setActivityParam("Freeword", "");
				setActivityParam("CornerId", "");
				setActivityParam("MakerID", "");
				setActivityParam("CarName", "");
	    		setActivityParam("OnePriceFlg", "0");
	    		
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
	    		directToActivity(CarsActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnListMenuBitClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();
			if (currentFunction != MENU_CURRENT_FUNCTION_LIST_BIT) {
				currentFunction = MENU_CURRENT_FUNCTION_LIST_BIT;
				resetMainMenuButtons();
	    	
				setActivityParam("Mode", 0);
				setActivityParam("SearchMode", 4);
	    		setActivityParam("PlaceID", "");
				setActivityParam("PlaceName", "");
				setActivityParam("ItemNo", "");
				setActivityParam("Freeword", "");
				setActivityParam("CornerId", "");
				setActivityParam("MakerID", "");
				setActivityParam("CarName", "");
	    		setActivityParam("OnePriceFlg", "0");
	    		
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
	    		directToActivity(CarsActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnListMenuMyListClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();
			if (currentFunction != MENU_CURRENT_FUNCTION_LIST_MY_LIST) {
				currentFunction = MENU_CURRENT_FUNCTION_LIST_MY_LIST;
				resetMainMenuButtons();
	    	
				setActivityParam("Mode", 0);
				setActivityParam("SearchMode", 5);
	    		setActivityParam("PlaceID", "");
				setActivityParam("PlaceName", "");
				setActivityParam("ItemNo", "");
				setActivityParam("Freeword", "");
				setActivityParam("CornerId", "");
				setActivityParam("MakerID", "");
				setActivityParam("CarName", "");
	    		setActivityParam("OnePriceFlg", "0");
	    		
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
	    		directToActivity(CarsActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnListMenuNotificationClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();
			if (currentFunction != MENU_CURRENT_FUNCTION_LIST_NOTIFICATION) {
				currentFunction = MENU_CURRENT_FUNCTION_LIST_NOTIFICATION;
				resetMainMenuButtons();
	    	
				setActivityParam("Mode", 0);
				setActivityParam("SearchMode", 6);
	    		setActivityParam("PlaceName", "");
	    		setActivityParam("PlaceID", "");
				setActivityParam("ItemNo", "");
				setActivityParam("Freeword", "");
				setActivityParam("CornerId", "");
				setActivityParam("MakerID", "");
				setActivityParam("CarName", "");
	    		setActivityParam("OnePriceFlg", "0");
	    		
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
	    		directToActivity(CarsActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnRateMenuFreewordClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();
			BaseActivity topActivity = (BaseActivity) getTopActivity();
			// Like the search button, this also navigates when the function matches but a
			// different screen is on top.
			if (currentFunction != MENU_CURRENT_FUNCTION_RATE_FREEWORD ||
				!SearchFreewordActivity.class.isInstance(topActivity)) {
				currentFunction = MENU_CURRENT_FUNCTION_RATE_FREEWORD;
				resetMainMenuButtons();
	    	
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				// Both rate entries use SearchMode 7 and differ in Mode: 6 here and 7 for car
				// name. No filter keys are reset, so earlier values stay in transferData.
				setActivityParam("SearchMode", 7);
				setActivityParam("Mode", 6);
				directToActivity(SearchFreewordActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnRateMenuCarNameClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();
			BaseActivity topActivity = (BaseActivity) getTopActivity();
			if (currentFunction != MENU_CURRENT_FUNCTION_RATE_CAR_NAME ||
				!ManufacturersActivity.class.isInstance(topActivity)) {
				currentFunction = MENU_CURRENT_FUNCTION_RATE_CAR_NAME;
				resetMainMenuButtons();
	    	
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				setActivityParam("SearchMode", 7);
				setActivityParam("Mode", 7);
				directToActivity(ManufacturersActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnSettingsMenuConfigurationClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();
			if (currentFunction != MENU_CURRENT_FUNCTION_SETTINGS_CONFIGURATION) {
				currentFunction = MENU_CURRENT_FUNCTION_SETTINGS_CONFIGURATION;
				resetMainMenuButtons();
	    	
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				directToActivity(SettingsActivity.class);
			}
		}
	};
	
	private View.OnClickListener btnSettingsMenuMonitorClick = new View.OnClickListener() {
		public void onClick(View view) {
			hideSubMenu();
			if (currentFunction != MENU_CURRENT_FUNCTION_SETTINGS_MONITOR) {
				currentFunction = MENU_CURRENT_FUNCTION_SETTINGS_MONITOR;
				resetMainMenuButtons();
	    	
				setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
				directToActivity(AuctionStatusActivity.class);
			}
		}
	};	
	
	/**
	 * Only a showing state starts the hide animation. From HIDING or DISABLED nothing happens, so
	 * a screen without subMenu never touches the null panel.
	 */
	private void hideSubMenu() {
		if (subMenuStatus == MENU_STATUS_SHOWING_SEARCH ||
			subMenuStatus == MENU_STATUS_SHOWING_LIST ||
			subMenuStatus == MENU_STATUS_SHOWING_RATE ||
			subMenuStatus == MENU_STATUS_SHOWING_SETTINGS) {
			// The status becomes HIDING at once, while the panel stays visible until
			// hideMenuAnimationListener ends the animation.
			subMenuStatus = MENU_STATUS_HIDING;
	  
			Animation animation = AnimationUtils.loadAnimation(getActivityContext(), R.anim.hide_sub_menu);
			animation.setAnimationListener(hideMenuAnimationListener);
			subMenu.startAnimation(animation);	    	
		}
	}
	
	/**
	 * Clears every main button to its normal image, then highlights the one that owns
	 * currentFunction. The five list codes share the list button, and the two rate codes and the
	 * two settings codes share theirs. Example: MENU_CURRENT_FUNCTION_LIST_BIT (8) highlights only
	 * the list button.
	 */
	private void resetMainMenuButtons() {
		btnMainMenuSearch.setImageResource(R.drawable.menu_search_button);
		btnMainMenuBit.setImageResource(R.drawable.menu_bit_button);
		btnMainMenuList.setImageResource(R.drawable.menu_list_button);
		btnMainMenuRate.setImageResource(R.drawable.menu_rate_button);
		btnMainMenuSetting.setImageResource(R.drawable.menu_setting_button);
		
		switch (currentFunction) {
		case MENU_CURRENT_FUNCTION_SEARCH:
			btnMainMenuSearch.setImageResource(R.drawable.menu_actived_search_button);
			break;
		case MENU_CURRENT_FUNCTION_BIT:
			btnMainMenuBit.setImageResource(R.drawable.menu_actived_bit_button);
			break;
		case MENU_CURRENT_FUNCTION_LIST_SUCCESSFULLY_BIT:
		case MENU_CURRENT_FUNCTION_LIST_PRODUCT:
		case MENU_CURRENT_FUNCTION_LIST_BIT:
		case MENU_CURRENT_FUNCTION_LIST_MY_LIST:
		case MENU_CURRENT_FUNCTION_LIST_NOTIFICATION:
			btnMainMenuList.setImageResource(R.drawable.menu_actived_list_button);
			break;
		case MENU_CURRENT_FUNCTION_RATE_FREEWORD:
		case MENU_CURRENT_FUNCTION_RATE_CAR_NAME:
			btnMainMenuRate.setImageResource(R.drawable.menu_actived_rate_button);
			break;
		case MENU_CURRENT_FUNCTION_SETTINGS_CONFIGURATION:
		case MENU_CURRENT_FUNCTION_SETTINGS_MONITOR:
			btnMainMenuSetting.setImageResource(R.drawable.menu_actived_setting_button);
			break;
		}
	}
	
	protected void setIntSetting(String key, int value) {
		// All settings share one preferences file opened in private mode; commit writes the
		// change before returning.
		SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		
		editor.commit();
	}
	
	/**
	 * Returns defaultValue when the key was never written. Int and string settings share one file,
	 * so reading with getInt a key written by setStringSetting throws ClassCastException.
	 */
	protected int getIntSetting(String key, int defaultValue) {
		SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		
		return settings.getInt(key, defaultValue);
	}
	
	protected void setStringSetting(String key, String value) {
		SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		
		editor.commit();
	}
	
	/**
	 * Returns defaultValue when the key is absent.
	 */
	protected String getStringSetting(String key, String defaultValue) {
		SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		
		return settings.getString(key, defaultValue);
	}
}
