/*
 * Drives a two-state connect dialog: a confirm state with both buttons enabled, and a connecting
 * state with a progress indicator and both buttons disabled. Callers switch states with
 * showConfirmConnecting and showConnecting, and each first shows the dialog if needed. Showing is
 * what runs onCreate, which looks up the views, so the views are set up only after the first show.
 */
package miletix.realcarauction.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import miletix.realcarauction.R;

public class ConnectionDialog extends Dialog {
	private TextView lblScreenTitle = null;
	private Button btnBack = null;
	private View.OnClickListener backClickListener = null;
	private Button btnConnect = null;
	private View.OnClickListener connectListener = null;
	private TextView lblLabelConfirm = null;
	private TextView lblLabelConnecting = null;
	private ProgressBar pgbIndicator = null;
	
	public ConnectionDialog(Activity activity, View.OnClickListener backClickListener, View.OnClickListener connectListener){
		super(activity);
		this.backClickListener = backClickListener;
		this.connectListener = connectListener;
		this.setCanceledOnTouchOutside(false);
	}
	
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_connect);
		
		btnBack = (Button) this.findViewById(R.id.btnBack);
		if (backClickListener != null){
			btnBack.setOnClickListener(backClickListener);
		}
		
		btnConnect = (Button) this.findViewById(R.id.btnConnect);
		if (connectListener != null){
			btnConnect.setOnClickListener(connectListener);
		}
		
		lblScreenTitle = (TextView) this.findViewById(R.id.lblScreenTitle);
		lblLabelConfirm = (TextView) this.findViewById(R.id.lblLabelConfirm);
		lblLabelConnecting = (TextView) this.findViewById(R.id.lblLabelConnecting);
		pgbIndicator = (ProgressBar) this.findViewById(R.id.pgbIndicator);
	}
	
	/**
	 * Replaces the default back behaviour. The back key is routed to the back listener as if
	 * btnBack were clicked, and does nothing when no listener was given. This still fires while
	 * the buttons are disabled in the connecting state.
	 */
	public void onBackPressed(){
		if (backClickListener != null){
			backClickListener.onClick(btnBack);
		}
	}
	
	public void showConfirmConnecting(){
		// show() comes first because the label, indicator and button fields stay null until
		// onCreate has run.
		if (this.isShowing() == false){
			this.show();
		}
		
		lblLabelConfirm.setVisibility(TextView.VISIBLE);
		lblLabelConnecting.setVisibility(TextView.INVISIBLE);
		pgbIndicator.setVisibility(ProgressBar.INVISIBLE);
		
		btnBack.setEnabled(true);
		btnConnect.setEnabled(true);
	}
	
	public void showConnecting(){
		if (this.isShowing() == false){
			this.show();
		}
		
		lblLabelConfirm.setVisibility(TextView.INVISIBLE);
		lblLabelConnecting.setVisibility(TextView.VISIBLE);
		pgbIndicator.setVisibility(ProgressBar.VISIBLE);
		
		btnBack.setEnabled(false);
		btnConnect.setEnabled(false);
	}
}
