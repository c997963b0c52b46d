package miletix.realcarauction.activities;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;

public class SplashActivity extends BaseActivity {
	private Handler handler = null;
	private Timer splashTimer = null;
	@Override
	protected void initialization() {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		setContentView(R.layout.activity_splash);
		super.initialization();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		handler = new Handler();
		// A timer of an earlier onStart is cancelled, or it would go on opening the login screen.
		if (splashTimer != null)
			splashTimer.cancel();
		// The first run comes after 5000 ms, then repeats every "splash_time" ms until cancelled;
		// the daemon flag keeps this timer thread from holding the process alive.
		splashTimer = new Timer(true);
		splashTimer.schedule(new TimerTask(){
			

			@Override
			public void run() {
				// Switch to the UI thread before leaving the splash screen
				handler.post(
					new Runnable() {

						@Override
						public void run() {
							// Cancelling on the first run keeps the repeating timer from opening
							// the login screen again.
							splashTimer.cancel();
							setTransitAnimationType(TRANSIT_ANIMATION_FADEINOUT);
							directToActivity(LoginActivity.class);
						}
						
					}
				);
				
			}
			
		}, 5000, RealCarAuctionApplication.getIntConfiguration("splash_time"));
		
	}
	
}
