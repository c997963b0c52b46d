/*
 * Shows a modal one-button alert with its title and message centred. Every overload ends in the
 * five-argument String version: resource ids are first resolved to text through the application
 * context, and the button label defaults to the R.string.ok text when none is given. The dialog
 * itself is built with the caller's context, which therefore has to be one that can host a window.
 */
package miletix.realcarauction.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;

public class MessageBox {
	
	public static void show(Context context, int titleId, int messageId){
		show(context, RealCarAuctionApplication.getAppContext().getString(titleId), RealCarAuctionApplication.getAppContext().getString(messageId), null, RealCarAuctionApplication.getAppContext().getString(R.string.ok));
	}
	
	public static void show(Context context, String title, String message){
		show(context, title, message, null, RealCarAuctionApplication.getAppContext().getString(R.string.ok));
	}
	
	public static void show(Context context, int titleId, int messageId, DialogInterface.OnDismissListener dismissListener){
		show(context, RealCarAuctionApplication.getAppContext().getString(titleId), RealCarAuctionApplication.getAppContext().getString(messageId), dismissListener, RealCarAuctionApplication.getAppContext().getString(R.string.ok));
	}
	
	public static void show(Context context, String title, String message, DialogInterface.OnDismissListener dismissListener){
		show(context, title, message, dismissListener, RealCarAuctionApplication.getAppContext().getString(R.string.ok));
	}
	
	public static void show(Context context, int titleId, int messageId, DialogInterface.OnDismissListener dismissListener, int okTitleId){
		show(context, RealCarAuctionApplication.getAppContext().getString(titleId), RealCarAuctionApplication.getAppContext().getString(messageId), dismissListener, RealCarAuctionApplication.getAppContext().getString(okTitleId));
	}
	
	/**
	 * Builds, shows and restyles the dialog. Any exception along the way is printed and swallowed,
	 * so the caller gets no error, and a dismiss listener is never called if showing failed.
	 */
	public static void show(Context context, String title, String message, DialogInterface.OnDismissListener dismissListener, String okTitle)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			// The back key and outside taps cannot close the alert; only the button does, and its
			// dismiss is what fires the optional dismiss listener.
			builder.setCancelable(false);
			
			builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			AlertDialog dialog = builder.create();
			if (dismissListener != null)
				dialog.setOnDismissListener(dismissListener);
			dialog.show();
			// The text views exist only once show() has inflated the dialog, so centring has to
			// come after show().
			TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			
			TextView titleText = (TextView) dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
			if (titleText != null) {
				titleText.setGravity(Gravity.CENTER);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
