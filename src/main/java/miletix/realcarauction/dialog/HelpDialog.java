/*
 * Shows one help image, given as a drawable resource id at construction, over a transparent dialog
 * with a strongly dimmed background and a single back button. The id is applied in onCreate, which
 * runs once per dialog, so a different image needs a new dialog.
 */
package miletix.realcarauction.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import miletix.realcarauction.R;

public class HelpDialog extends Dialog {
	private ImageView imvHelpContent = null;
	private ImageButton btnBack = null;
	private View.OnClickListener backClickListener = null;
	private int helpContentResourceId = 0;
	
	public HelpDialog(Activity activity, View.OnClickListener backClickListener, int helpContentResourceId){
		super(activity);
		this.backClickListener = backClickListener;
		this.setCanceledOnTouchOutside(false);
		this.helpContentResourceId = helpContentResourceId;
	}
	
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_help);
		// A fully transparent window background means only the layout's own content is drawn over
		// the dim.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount=0.9f;
        this.getWindow().setAttributes(lp);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window pass through to the
        // windows behind it.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		if (backClickListener != null){
			btnBack.setOnClickListener(backClickListener);
		}
		
		imvHelpContent = (ImageView) this.findViewById(R.id.imvContentHelp);
		imvHelpContent.setImageResource(this.helpContentResourceId);
	}
}
