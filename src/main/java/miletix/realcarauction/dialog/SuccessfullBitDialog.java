/*
 * Shows a result summary for the lane's current car: name, item number with an ordinal-style
 * suffix, grade, model year, the lane's current price and the front image. show(LaneInfo) opens
 * the dialog first, which runs onCreate and binds the views, then overwrites every value field, so
 * a reused dialog never keeps the previous car's year or image. The close listener is attached to
 * the view with id btnBack.
 */
package miletix.realcarauction.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import miletix.realcarauction.HTTPInfo.LaneInfo;
import miletix.realcarauction.R;

public class SuccessfullBitDialog extends Dialog {
	private TextView lblLableName = null;
	private TextView lblName = null;
	private TextView lblLableItemNo = null;
	private TextView lblItemNo = null;
	private TextView lblLabelGrade = null;
	private TextView lblGrade = null;
	private TextView lblLabelYear = null;
	private TextView lblYear = null;
	private TextView lblLabelPrice = null;
	private TextView lblPrice = null;
	private ImageView imvLaneImage = null;
	
	private ImageButton btnClose = null;
	private View.OnClickListener closeClickListener = null;
	
	public SuccessfullBitDialog(Activity activity, View.OnClickListener closeClickListener){
		super(activity);
		this.closeClickListener = closeClickListener;
		this.setCanceledOnTouchOutside(false);
	}

	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_successfull_bit);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		btnClose = (ImageButton) this.findViewById(R.id.btnBack);
		if (closeClickListener != null){
			btnClose.setOnClickListener(closeClickListener);
		}
		
		lblLableName = (TextView) this.findViewById(R.id.lblLabelName);
		lblName = (TextView) this.findViewById(R.id.lblName);
		
		lblLableItemNo = (TextView) this.findViewById(R.id.lblLabelItemNo);
		lblItemNo = (TextView) this.findViewById(R.id.lblItemNo);
		
		lblLabelGrade = (TextView) this.findViewById(R.id.lblLabelGrade);
		lblGrade = (TextView) this.findViewById(R.id.lblGrade);
		
		lblLabelYear = (TextView) this.findViewById(R.id.lblLabelYear);
		lblYear = (TextView) this.findViewById(R.id.lblYear);
		
		lblLabelPrice = (TextView) this.findViewById(R.id.lblLabelPrice);
		lblPrice = (TextView) this.findViewById(R.id.lblPrice);
		
		imvLaneImage = (ImageView) this.findViewById(R.id.imvLaneImage);
	}
	
	/**
	 * The lane and its current car must not be null; the car is fetched again for each field.
	 */
	public void show(LaneInfo lane){
		this.show();
		
		lblName.setText(lane.getCurrentCar().getCarName());
		
		//item no
		int itemNo = lane.getCurrentCar().getItemNo();
		// The suffix is chosen from the last two digits. 112 gives hunRem 12 and tenRem 2, a
		// difference of 10, so it takes the plain suffix. 22 gives 22 and 2, a difference of 20,
		// so it takes suffix resource 2. 105 ends in 5 and falls to the default. A negative number
		// yields negative remainders and also reaches the default.
		int hunRem = itemNo % 100;
		int tenRem = itemNo % 10;
		String suffixStr = "";
		
		// numbers ending in 11-19 always take the plain suffix
		if (hunRem - tenRem == 10) {
			suffixStr = this.getContext().getString(R.string.successfull_bit_item_no_value);
		}
		else {
			switch (tenRem){
				case 1:
					suffixStr = this.getContext().getString(R.string.successfull_bit_item_no_value_1);
					break;
				case 2:
					suffixStr = this.getContext().getString(R.string.successfull_bit_item_no_value_2);
					break;
				case 3:
					suffixStr = this.getContext().getString(R.string.successfull_bit_item_no_value_3);
					break;
				default:
					suffixStr = this.getContext().getString(R.string.successfull_bit_item_no_value);
					break;
			}
		}
		
		// The chosen resource is used as a format pattern with itemNo as its argument.
		lblItemNo.setText(String.format(suffixStr, itemNo));
		
		//grade
		lblGrade.setText(lane.getCurrentCar().getGradeName());
		
		//year
		if (lane.getCurrentCar().getModelYear() != null && lane.getCurrentCar().getModelYear().length() > 0){
			lblYear.setText(String.format(this.getContext().getString(R.string.auction_year_model), lane.getCurrentCar().getModelYear()));
		}
		else{
			lblYear.setText("");
		}
		
		//bid price
		lblPrice.setText(String.format(this.getContext().getString(R.string.successfull_bit_price_value), lane.getCurrentPrice()));
		
		// Falls back to the bundled no-photo drawable when the car has no front image bytes.
		if (lane.getCurrentCar().getImageF() != null){
			imvLaneImage.setImageBitmap(BitmapFactory.decodeByteArray(lane.getCurrentCar().getImageF(), 0, lane.getCurrentCar().getImageF().length));
		}
		else{
			imvLaneImage.setImageResource(R.drawable.auction_no_photo);
		}
	}
}
