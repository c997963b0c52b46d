/*
 * Displays a picture from encoded image bytes in a pinch-zoom view inside a full-width transparent
 * dialog with a back button. The caller passes the bytes to show(byte[]), which opens the dialog
 * and replaces whatever image was shown before.
 */
package miletix.realcarauction.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import miletix.realcarauction.R;
import miletix.realcarauction.view.PinchImageView;

public class ImageViewDialog extends Dialog {
	private ImageButton btnBack;
	private PinchImageView imvImage;
	private View.OnClickListener backClickListener;
	private ProgressDialog progressDialog;
	
	public ImageViewDialog(Activity activity, View.OnClickListener backClickListener){
		super(activity);
		this.backClickListener = backClickListener;
		this.setCanceledOnTouchOutside(false);
	}
	
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_image_view);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
	    // The width is forced to fill the screen after the content view is set, so the zoom view
	    // gets the whole width.
	    params.width = LayoutParams.MATCH_PARENT;
	    this.getWindow().setAttributes(params);
		
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		if (backClickListener != null){
			btnBack.setOnClickListener(backClickListener);
		}
		
		progressDialog = new ProgressDialog(this.getContext());
		progressDialog.setMessage(this.getContext().getText(R.string.please_waiting));
		progressDialog.setCancelable(false);
		
		imvImage = (PinchImageView) this.findViewById(R.id.imvImage);
	}
	
	/**
	 * A null array returns without showing anything. The dialog is shown first because imvImage is
	 * only looked up in onCreate. Clearing the view first stops the previous image from staying on
	 * screen if decoding yields null, which BitmapFactory does for data it cannot decode.
	 */
	public void show(byte[] imageData){
		if (imageData == null){
			return;
		}
		
		this.show();
		imvImage.setImageBitmap(null);
		
		if (imvImage != null){
			imvImage.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
		}
	}
	
}
