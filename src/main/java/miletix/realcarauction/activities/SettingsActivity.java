/*
 * Shows and stores two display preferences and opens the agreement screen. Initialization reads
 * show_price and max_row_count from the RealCarAuctionSettings preferences to set the price button
 * image and the checked row-count button. Each listener writes its change straight back to the
 * same file with commit.
 */
package miletix.realcarauction.activities;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import miletix.realcarauction.R;
import miletix.realcarauction.view.SegmentedRadioGroup;

public class SettingsActivity extends BaseActivity {
	
	/**
	 * Mirror of the stored show_price value; set in initialization and flipped on each click.
	 */
	private boolean showPrice;
	
	private ImageButton btnShowPrice = null;
	private SegmentedRadioGroup rdoMaxRowCountGroup = null;
	private Button btnShowAgreement = null;
	
	private View.OnClickListener btnShowPriceClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Flips the cached value, commits it, then reads it back with default true to choose
			// the button image.
			showPrice = !showPrice;
			editor.putBoolean("show_price", showPrice);
			editor.commit();
			
			if (settings.getBoolean("show_price", true)) {
				//Show Price
				btnShowPrice.setImageResource(R.drawable.settings_show_price_button_style);
			} else {
				//Hide Price
				btnShowPrice.setImageResource(R.drawable.settings_hide_price_button_style);
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener rdoMaxRowCountGroupChanged =
			new RadioGroup.OnCheckedChangeListener () {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();			
			
			// Only the three known buttons write a value; any other ID commits an unchanged
			// editor.
			if (checkedId == R.id.btn10items) {				
				editor.putInt("max_row_count", 10);
			} else if (checkedId == R.id.btn20items) {
				editor.putInt("max_row_count", 20);
			} else if (checkedId == R.id.btn50items) {
				editor.putInt("max_row_count", 50);
			}
			
			editor.commit();			
		}
	};

	private View.OnClickListener btnShowAgreementClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setActivityParam("showAgreeButton", false);
			showActivity(AgreementActivity.class);
		}
	};
	
	@Override
	protected void initialization() {
		setContentView(R.layout.activity_settings);
		
		super.initialization();
		
		SharedPreferences settings = getSharedPreferences("RealCarAuctionSettings", MODE_PRIVATE);
		
		rdoMaxRowCountGroup = (SegmentedRadioGroup) findViewById(R.id.rdoMaxRowCountGroup);
		rdoMaxRowCountGroup.setOnCheckedChangeListener(rdoMaxRowCountGroupChanged);
		
		btnShowPrice = (ImageButton) findViewById(R.id.btnShowPrice);
		btnShowPrice.setOnClickListener(btnShowPriceClick);
		
		btnShowAgreement = (Button) findViewById(R.id.btnShowAgreement);
		btnShowAgreement.setOnClickListener(btnShowAgreementClick);
		
		// With nothing stored, prices are shown.
		if (settings.getBoolean("show_price", true)) {
			//Show Price
			showPrice = true;
			btnShowPrice.setImageResource(R.drawable.settings_show_price_button_style);
		} else {
			showPrice = false;
			//Hide Price
			btnShowPrice.setImageResource(R.drawable.settings_hide_price_button_style);
		}
		
		// Defaults to 20; a stored 50 or 20 checks that button, and any other value, such as 10 or
		// 30, checks the 10-item button.
		if (settings.getInt("max_row_count", 20) == 50) {
			rdoMaxRowCountGroup.check(R.id.btn50items);
		} else if (settings.getInt("max_row_count", 20) == 20) {
			rdoMaxRowCountGroup.check(R.id.btn20items);
		} else {
			rdoMaxRowCountGroup.check(R.id.btn10items);			
		}
	}	
}
