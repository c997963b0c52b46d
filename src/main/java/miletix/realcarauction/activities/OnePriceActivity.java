/*
 * Shows the one price of the car passed in the CarInfo param and, after the user confirms in a
 * dialog, asks the server to register that price for the logged-in user. The OK button opens
 * confirmMessage, and its positive button calls onePricePush, which shows a progress dialog and
 * calls registOnePrice with the car's place ID, times number, item number, login ID and price. A
 * zero status shows a success message and closes the screen once that message is dismissed. A
 * non-zero status shows the server's message in Japanese or English and re-enables the button, and
 * transport errors map to fixed messages.
 */
package miletix.realcarauction.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import miletix.realcarauction.HTTPInfo.BaseInfo;
import miletix.realcarauction.HTTPInfo.CarInfo;
import miletix.realcarauction.HTTPInfo.HTTPService;
import miletix.realcarauction.HTTPInfo.HTTPServiceCallback;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.commons.MessageBox;

/**
 * Shows the one price of a car and registers it after confirmation
 */
public class OnePriceActivity extends BaseActivity {
    private TextView lblOnePriceVal;
    private ImageButton btnOk;
    private CarInfo carInfo;

    /**
     * Called when application init window UI.
     * To override method step of initialization application.
     */
    @Override
    protected void initialization() {
        setContentView(R.layout.activity_one_price);
        super.initialization();

        lblOnePriceVal = (TextView)findViewById(R.id.lblOnePriceVal);
        btnOk = (ImageButton) findViewById(R.id.btnOk);
        // A missing param gives an empty CarInfo, so the screen still opens.
        carInfo = (CarInfo)getActivityParam("CarInfo", new CarInfo());
        btnOk.setOnClickListener(btnOnePriceClick);
        setHelpResourceId(R.drawable.help_content_one_price);

        String onePrice = carInfo.getOnePrice();
        // The label is the yen text, the price, a space, then the unit text; for price "1200" it
        // reads yen text + "1200" + " " + unit text.
        lblOnePriceVal.setText(String.format("%s%s %s", getString(R.string.one_price_money_yen), onePrice, getString(R.string.one_price_money_unit)));
    }

    /**
     * Only opens the confirmation; nothing is sent until its positive button is pressed.
     */
    private View.OnClickListener btnOnePriceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            confirmMessage(R.string.oneprice_title, R.string.one_price_confirm, getString(R.string.one_price_ok), getString(R.string.one_price_cancel), okButtonOfOnePriceClick, cancelClick);
        }
    };

    public DialogInterface.OnClickListener okButtonOfOnePriceClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            onePricePush();
        }
    };

    /**
     * Cancel only closes the dialog; no request is made.
     */
    public DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    };

    /**
     * Sends the registration behind a progress dialog; the callback decides whether the screen
     * closes.
     */
    private void onePricePush() {
        HTTPService httpService = new HTTPService(new HTTPServiceCallback() {
            @Override
            public void onSucessfully(Object returnData) {
                // The result is cast to BaseInfo; status 0 means success, and any other value is a
                // rejection that carries a server message.
                BaseInfo resultInfo = (BaseInfo) returnData;
                hideProgressDialog();

                if (resultInfo.getStatus() != 0) {
                    setEnableControls(true);

                    String langKbn = "";
                    // Picks the message language from the device locale: "ja" gives "0" and the
                    // Japanese text, and anything else, e.g. "en", gives "1" and the English text.
                    if (Locale.getDefault().getLanguage().equals("ja")) {
                        langKbn = "0";
                    } else {
                        langKbn = "1";
                    }

                    if (langKbn.equals("0")) {
                        MessageBox.show(getActivityContext(), getString(R.string.oneprice_title),
                                resultInfo.getMessage());
                    } else {
                        MessageBox.show(getActivityContext(), getString(R.string.oneprice_title),
                                resultInfo.getMessageEnglish());
                    }
                } else {
                    // The screen closes only after the success message is dismissed.
                    MessageBox.show(getActivityContext(), R.string.oneprice_title, R.string.one_price_push_message_success, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            closeActivity();
                        }
                    });
                }
            }

            @Override
            public void onFailed(int errorCode) {
                hideProgressDialog();
                // Re-enables the button so the user can try again after any failure.
                setEnableControls(true);
                switch (errorCode) {
                    case HTTPService.ERROR_NETWORK:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_connect_gateway);
                        break;
                    case HTTPService.ERROR_XMLPARSER:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_xml_parser);
                        break;
                    case HTTPService.ERROR_RETURN_DATA_INVALID:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_return_data_invalid);
                        break;
                    case HTTPService.ERROR_SERVER_ERROR:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_server_error);
                        break;
                    // ERROR_CANCEL shows no message.
                    case HTTPService.ERROR_CANCEL:
                        break;
                    default:
                        MessageBox.show(getActivityContext(), R.string.error_title_webservice, R.string.error_message_unknow);
                }
            }
        });

        showProgressDialog(R.string.please_waiting);
        // The item number is sent as a string through String.valueOf.
        httpService.registOnePrice(carInfo.getPlaceId(), carInfo.getTimesNo(), String.valueOf(carInfo.getItemNo()),
                RealCarAuctionApplication.loginID, carInfo.getOnePrice());
    }

    private void setEnableControls(boolean enableMode) {
        btnOk.setEnabled(enableMode);
    }

    /**
     * create a capable alertdialog can decide to choice to option Yes/No
     *
     * @param titleId      title of dialog
     * @param messageId    message of dialog
     * @param okText       text of the positive button
     */
    private void confirmMessage(int titleId, int messageId, String okText, String cancelText, final DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // user must choose a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId);
        builder.setTitle(titleId);
        builder.setCancelable(false);
        builder.setPositiveButton(okText, okClick);
        builder.setNegativeButton(cancelText, cancelClick);
        AlertDialog alert = builder.create();
        alert.show();
        // The dialog's views exist only after show(), so centering happens after it; the title
        // view is looked up by the platform's "alertTitle" id and may be absent, hence the null
        // check.
        TextView messageView = (TextView)alert.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        TextView titleView = (TextView) alert.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
        if (titleView != null) {
            titleView.setGravity(Gravity.CENTER);
        }
    }
}
