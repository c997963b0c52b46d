/*
 * Handles Google Cloud Messaging callbacks for the app. A new registration token is sent to the
 * server with the static loginID. Each incoming message's alert and badge extras become one of two
 * things. When the app is in the background, they become a system notification that opens
 * SplashActivity. Otherwise they become a message to the top activity's UI handler, after which
 * existing notifications are cleared.
 */
package miletix.realcarauction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gcm.GCMBaseIntentService;

import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.activities.BaseActivity;
import miletix.realcarauction.activities.SplashActivity;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService(){
		// The sender id comes from app.properties; a missing key gives null and a load failure
		// gives an empty string.
		super(RealCarAuctionApplication.getConfiguration("gcm_sender_id"));
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		String message = data.getString("alert");
		// The badge extra is a decimal integer string; a missing or non-numeric one shows no count.
		int badge = 0;
		try {
			badge = Integer.valueOf(data.getString("badge"));
		} catch (NumberFormatException e) {
		}
		generateNotification(context, message, badge);
	}

	@Override
	protected void onRegistered(Context context, String registrationToken) {		
		HTTPService objService = new HTTPService(null);
		objService.registerNotification(RealCarAuctionApplication.loginID,
				registrationToken);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

	private void generateNotification(Context context, String message, int number) {
		int icon = R.drawable.app_icon74;
		long when = System.currentTimeMillis();
		if(BaseActivity.isRunningBackground()){
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);

			String title = context.getString(R.string.app_name);
			Intent notificationIntent = new Intent(context, SplashActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// With request code 0 and no flags, a matching existing PendingIntent is returned
			// rather than a new one.
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			notification.setLatestEventInfo(context, title, message, intent);			

			// Play the default notification sound
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notification.sound = alarmSound;
			notification.number = number;

			// Clear the notification after the user taps it
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Every notification uses id 0, so a new message replaces the one shown instead of
			// adding another.
			notificationManager.notify(0, notification);
		}
		else{
			// The top activity is cast to BaseActivity, and its handler receives the alert text
			// under the "Message" key.
			BaseActivity activity = (BaseActivity)BaseActivity.getTopActivity();

			Message msg = new Message();
			Bundle data = new Bundle();
			msg.what = BaseActivity.UICOMMAND_SHOW_NOTIFICATION;
			data.putString("Message", message);
			msg.setData(data);

			activity.UIThreadHandler.sendMessage(msg);			

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Removes all notifications this app has posted, including any left from earlier
			// background messages.
			notificationManager.cancelAll();
		}
	}
}
