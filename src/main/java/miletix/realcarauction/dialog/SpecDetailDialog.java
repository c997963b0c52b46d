/*
 * Shows a car's spec sheet image in a pinch-zoom view inside a full-width transparent dialog.
 * show(CarInfo) only displays bytes the car already holds. show(LaneInfo, CarInfo) falls back to
 * fetching the image through HTTPService when the car has none, and covers the wait with a
 * non-cancelable progress dialog. The result arrives through a callback that dismisses the
 * progress dialog and either draws the returned image or shows an error alert chosen by error
 * code. Both show methods open the dialog before touching the image view, because that view is
 * looked up in onCreate.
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

import miletix.realcarauction.HTTPInfo.CarInfo;
import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.HTTPInfo.LaneInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.commons.MessageBox;
import miletix.realcarauction.view.PinchImageView;

public class SpecDetailDialog extends Dialog {
	private ImageButton btnBack;
	private PinchImageView imvSpecImage;
	private View.OnClickListener backClickListener;
	private ProgressDialog progressDialog;
	
	public SpecDetailDialog(Activity activity, View.OnClickListener backClickListener){
		super(activity);
		this.backClickListener = backClickListener;
		this.setCanceledOnTouchOutside(false);
	}
	
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_spec_detail);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
	    params.width = LayoutParams.MATCH_PARENT;
	    this.getWindow().setAttributes(params);
		
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		if (backClickListener != null){
			btnBack.setOnClickListener(backClickListener);
		}
		
		progressDialog = new ProgressDialog(this.getContext());
		progressDialog.setMessage(this.getContext().getText(R.string.please_waiting));
		progressDialog.setCancelable(false);
		
		imvSpecImage = (PinchImageView) this.findViewById(R.id.imvSpecImage);
	}
	
	/**
	 * Shows the cached spec bytes or leaves the view blank; no request is made. The car must not
	 * be null.
	 */
	public void show(CarInfo car){
		this.show();
		imvSpecImage.setImageBitmap(null);
		
		if (car.getImageSpect() != null){
			imvSpecImage.setImageBitmap(BitmapFactory.decodeByteArray(car.getImageSpect(), 0, car.getImageSpect().length));
		}
	}
	
	/**
	 * The view is cleared first so a previous car's sheet is not shown while the new one loads.
	 */
	public void show(LaneInfo lane, CarInfo car){
		this.show();
		imvSpecImage.setImageBitmap(null);
		
		if (car.getImageSpect() != null){
			imvSpecImage.setImageBitmap(BitmapFactory.decodeByteArray(car.getImageSpect(), 0, car.getImageSpect().length));
		}
		else{
			//Get car spect image from WS...
			HTTPService objService = new HTTPService(new HTTPServiceCallback() {
				
				// The return value is cast to CarInfo, and only its spec bytes are drawn; when
				// they are null the view stays blank and no message appears.
				@Override
				public void onSucessfully(Object returnData) {
					CarInfo objCar = (CarInfo) returnData;
					progressDialog.dismiss();
					
					if (objCar.getImageSpect() != null){
						imvSpecImage.setImageBitmap(BitmapFactory.decodeByteArray(objCar.getImageSpect(), 0, objCar.getImageSpect().length));
					}
				}
				
				@Override
				public void onFailed(int errorCode) {
					try {
						progressDialog.dismiss();
						// Each known error code maps to its own alert text. ERROR_CANCEL shows
						// nothing, any other code gets the unknown-error text, and exceptions
						// raised while showing the alerts are dropped.
						switch(errorCode){
							case HTTPService.ERROR_NETWORK:
								MessageBox.show(getContext(), R.string.error_title_webservice, R.string.error_message_xml_connect_gateway);
								break;
							case HTTPService.ERROR_XMLPARSER:
								MessageBox.show(getContext(), R.string.error_title_webservice, R.string.error_message_xml_parser);
								break;
							case HTTPService.ERROR_RETURN_DATA_INVALID:
								MessageBox.show(getContext(), R.string.error_title_webservice, R.string.error_message_return_data_invalid);
								break;
							case HTTPService.ERROR_SERVER_ERROR:
								MessageBox.show(getContext(), R.string.error_title_webservice, R.string.error_message_server_error);
								break;
							case HTTPService.ERROR_CANCEL:
								break;
							default:
								MessageBox.show(getContext(), R.string.error_title_webservice, R.string.error_message_unknow);
								break;
						}
					} catch (Exception e) {
					}
				}
			});
			
			objService.getCarSpecImage(lane, car);
			progressDialog.show();
		}
	}
}
