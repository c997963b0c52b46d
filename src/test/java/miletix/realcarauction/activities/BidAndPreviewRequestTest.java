/*
 * Each test opens CarDetailActivity as the car list would, by putting a one-car list and its
 * display settings in BaseActivity.transferData. It then follows the detail buttons to the absence
 * bid, one-price and preview request screens. message() reads the confirmation and result dialogs
 * and ok() closes them, and every result is checked both on screen and in
 * WebServiceStandIn.data(). The preview tests check that personal fields typed in are stored as
 * plain text and shown again when the screen reopens.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import miletix.realcarauction.HTTPInfo.CarInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.view.LimitedEditText;
import standin.WebServiceStandIn;

/** Absence bid, one-price bid and preview request, reached from the car detail as the app does. */
@RunWith(RobolectricTestRunner.class)
public class BidAndPreviewRequestTest {

	@Before
	public void setUp() {
		AppDriver.reset();
		// Sets the login ID directly instead of going through the login screen; the bids and
		// requests checked below are stored under this member.
		RealCarAuctionApplication.loginID = "member1";
	}

	/** The car detail as the car list opens it (its activity params), loaded from the stand-in. */
	private static CarDetailActivity detail(String placeId, String timesNo, int itemNo, String onePriceFlg) {
		// Only place, times number and item number are set; the detail screen loads the rest of
		// the car.
		CarInfo car = new CarInfo();
		car.setPlaceId(placeId);
		car.setTimesNo(timesNo);
		car.setItemNo(itemNo);
		ArrayList<CarInfo> list = new ArrayList<>();
		list.add(car);
		// These are the four keys the detail screen is given; DisplayIndex 0 picks the only car in
		// the list.
		BaseActivity.transferData.put("CarList", list);
		BaseActivity.transferData.put("OnePriceFlg", onePriceFlg);
		BaseActivity.transferData.put("DisplayIndex", 0);
		BaseActivity.transferData.put("SearchMode", 1);
		CarDetailActivity detail = AppDriver.launch(new Intent(AppDriver.app(), CarDetailActivity.class));
		// Loading is taken as done once the item number label shows the item.
		waitText(detail, R.id.lblItemNoVal, String.valueOf(itemNo));
		return detail;
	}

	private static void waitText(android.app.Activity a, int id, String text) {
		// Waits up to 10 seconds and then asserts, so a timeout fails with the expected and actual
		// text side by side.
		AppDriver.waitFor(() -> text.equals(((TextView) a.findViewById(id)).getText().toString()), 10000);
		assertEquals(text, ((TextView) a.findViewById(id)).getText().toString());
	}

	/** The message of the showing dialog (not the progress dialog), waited for. */
	private static String message() {
		// Waits up to 10 seconds for the same condition that alertMessage checks, so that
		// alertMessage(0) can read the message in its single pass.
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing(), 10000);
		return AppDriver.alertMessage(0);
	}

	/** Presses the positive button of the showing dialog (confirm OK, message OK). */
	private static void ok() {
		message();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A condition that is always false with 0 ms idles the main looper exactly once, so the
		// click's effects run before the next step.
		AppDriver.waitFor(() -> false, 0);
	}

	private static String str(int id) {
		return AppDriver.app().getString(id);
	}

	@Test
	public void absenceBidRegisteredThenReleasedAndDetailReloaded() {
		CarDetailActivity detail = detail("1", "1021", 101, "0");
		// A car without an absence bid shows the none string.
		waitText(detail, R.id.lblAbsencePriceVal, str(R.string.car_detail_none_string));

		detail.findViewById(R.id.btnAbsencePrice).performClick();
		RegisterAbsenceBidActivity bid = AppDriver.next(RegisterAbsenceBidActivity.class, 5000);
		((EditText) bid.findViewById(R.id.txtPrice)).setText("800");
		bid.findViewById(R.id.btnRegister).performClick();
		// Register asks for confirmation first, and only the OK on that dialog sends the bid.
		assertEquals(str(R.string.register_absence_bid_message_confirm_register), message());
		ok();
		assertEquals(str(R.string.register_absence_bid_message_register_success), message());
		// The web service data now holds 800 for member1, place 1 and item 101.
		assertEquals(Integer.valueOf(800), WebServiceStandIn.data().absenceBid("member1", "1", 101));
		ok();
		// The OK on the success message finishes the bid screen, and the detail reloads to show
		// the price.
		assertTrue(bid.isFinishing());
		waitText(detail, R.id.lblAbsencePriceVal, "800 thousand yen");

		detail.findViewById(R.id.btnAbsencePrice).performClick();
		bid = AppDriver.next(RegisterAbsenceBidActivity.class, 5000);
		// The bid screen opens again with the registered price filled in.
		assertEquals("800", ((EditText) bid.findViewById(R.id.txtPrice)).getText().toString());
		bid.findViewById(R.id.btnUnRegister).performClick();
		assertEquals(str(R.string.register_absence_bid_message_confirm_un_register), message());
		ok();
		assertEquals(str(R.string.register_absence_bid_message_un_register_success), message());
		// Releasing removes the bid, so the lookup gives null, and the detail goes back to the
		// none string.
		assertNull(WebServiceStandIn.data().absenceBid("member1", "1", 101));
		ok();
		waitText(detail, R.id.lblAbsencePriceVal, str(R.string.car_detail_none_string));
	}

	@Test
	public void absenceBidBelowStartPriceIsRefusedAndScreenStays() {
		CarDetailActivity detail = detail("1", "1021", 101, "0");
		detail.findViewById(R.id.btnAbsencePrice).performClick();
		RegisterAbsenceBidActivity bid = AppDriver.next(RegisterAbsenceBidActivity.class, 5000);
		// The start price shown is 500, so 400 lies below it: the confirmation is accepted and the
		// web service then refuses with its own message.
		assertEquals("¥ 500 thousand", ((TextView) bid.findViewById(R.id.lblStartPriceValue)).getText().toString());
		((EditText) bid.findViewById(R.id.txtPrice)).setText("400");
		bid.findViewById(R.id.btnRegister).performClick();
		ok();
		assertEquals("The price is below the start price", message());
		assertNull(WebServiceStandIn.data().absenceBid("member1", "1", 101));
		ok();
		// After a refusal the screen stays open and the register button stays usable for another
		// try.
		assertFalse(bid.isFinishing());
		assertTrue(bid.findViewById(R.id.btnRegister).isEnabled());
	}

	@Test
	public void aPriceAtItsLimitTakesANewDigitAfterADeletion() {
		CarDetailActivity detail = detail("1", "1021", 101, "0");
		detail.findViewById(R.id.btnAbsencePrice).performClick();
		EditText price = AppDriver.next(RegisterAbsenceBidActivity.class, 5000).findViewById(R.id.txtPrice);
		price.setText("1234567"); // android:maxLength="7"
		// Deleting the seventh digit and appending one checks that the limit counts the current
		// text: 1234567 becomes 123456, then 1234568.
		price.getText().delete(6, 7);
		price.getText().append("8");
		assertEquals("1234568", price.getText().toString());
	}

	@Test
	public void aLimitedEditTextMadeInCodeTakesText() {
		// Built in code with only a context and no XML attributes, which must still take text.
		LimitedEditText text = new LimitedEditText(AppDriver.app());
		text.setText("Taro");
		assertEquals("Taro", text.getText().toString());
	}

	@Test
	public void onePriceBoughtThenDetailShowsSoldAndSecondBuyRefused() {
		// Place 2, item 3101 with OnePriceFlg "1" is a car on sale at one fixed price.
		CarDetailActivity detail = detail("2", "512", 3101, "1");
		waitText(detail, R.id.lblOnePriceStatusVal, "On sale");
		detail.findViewById(R.id.btnOnePriceStatus).performClick();
		OnePriceActivity buy = AppDriver.next(OnePriceActivity.class, 5000);
		assertEquals("¥350 thousand", ((TextView) buy.findViewById(R.id.lblOnePriceVal)).getText().toString());
		buy.findViewById(R.id.btnOk).performClick();
		assertEquals(str(R.string.one_price_confirm), message());
		ok();
		assertEquals(str(R.string.one_price_push_message_success), message());
		ok();
		// After the purchase the detail reloads to Sold with its button disabled, and the car's
		// Winner becomes member1.
		waitText(detail, R.id.lblOnePriceStatusVal, "Sold");
		assertFalse(detail.findViewById(R.id.btnOnePriceStatus).isEnabled());
		assertEquals("member1", WebServiceStandIn.data().car("2", "3101").get("Winner"));

		// The same car bought again from the one-price screen with the car as it was handed on.
		OnePriceActivity again = AppDriver.launch(new Intent(AppDriver.app(), OnePriceActivity.class));
		// The confirmation is accepted, and the refusal then comes as the web service's own text,
		// not a resource string.
		again.findViewById(R.id.btnOk).performClick();
		ok();
		assertEquals("This item has already been sold", message());
		// After a refusal the buy button is enabled again.
		assertTrue(again.findViewById(R.id.btnOk).isEnabled());
	}

	@Test
	public void previewRequestSentEncryptedStoredAndShownDecrypted() {
		// Item 201 starts without a preview request.
		CarDetailActivity detail = detail("1", "1021", 201, "0");
		waitText(detail, R.id.lblPreviewRequestVal, str(R.string.car_detail_previewRequestStatus_0));
		detail.findViewById(R.id.btnPreviewRequest).performClick();
		PreviewRequestActivity request = AppDriver.next(PreviewRequestActivity.class, 5000);
		// The member's name came back encrypted from the stand-in and is shown decrypted.
		assertEquals("Taro Yamada", ((EditText) request.findViewById(R.id.txtPersonNameVal)).getText().toString());
		assertEquals("Aqua", ((TextView) request.findViewById(R.id.lblCarNameVal)).getText().toString());
		((EditText) request.findViewById(R.id.txtTelVal)).setText("03-1234-5678");
		((EditText) request.findViewById(R.id.txtFaxVal)).setText("03-1234-5679");
		((CheckBox) request.findViewById(R.id.cbEngineFlag)).setChecked(true);
		// Register shows a confirmation first, which ok() accepts.
		request.findViewById(R.id.btnRegisterPreviewRequest).performClick();
		ok();
		assertEquals(str(R.string.register_preview_request_success), message());
		// Looked up by member, place and item. The stored fields read as plain text, with the
		// checked flag stored as "1" and the unchecked one as "0".
		Map<String, String> stored = WebServiceStandIn.data().previewRequest("member1", "1", 201);
		assertEquals("Taro Yamada", stored.get("PersonName"));
		assertEquals("03-1234-5678", stored.get("TEL"));
		assertEquals("03-1234-5679", stored.get("FAX"));
		assertEquals("1", stored.get("EngineFlag"));
		assertEquals("0", stored.get("OutsideFlag"));
		ok();
		// The OK on the success message makes the detail reload to the requested status.
		waitText(detail, R.id.lblPreviewRequestVal, str(R.string.car_detail_previewRequestStatus_1));

		// Opened again: the stored request, decrypted, read-only.
		detail.findViewById(R.id.btnPreviewRequest).performClick();
		PreviewRequestActivity shown = AppDriver.next(PreviewRequestActivity.class, 5000);
		assertEquals("03-1234-5678", ((EditText) shown.findViewById(R.id.txtTelVal)).getText().toString());
		assertEquals("03-1234-5679", ((EditText) shown.findViewById(R.id.txtFaxVal)).getText().toString());
		assertTrue(((CheckBox) shown.findViewById(R.id.cbEngineFlag)).isChecked());
		// An existing request opens read-only, with the register button disabled.
		assertFalse(shown.findViewById(R.id.btnRegisterPreviewRequest).isEnabled());

		shown.findViewById(R.id.btnRuleURL).performClick();
		// The wait uses peek, so the intent stays queued for getNextStartedActivity, which must be
		// a view of the place's RuleURL.
		AppDriver.waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null, 10000);
		Intent view = shadowOf(shown).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(WebServiceStandIn.data().place("1").get("RuleURL")), view.getData());
	}

	@Test
	public void indentedPreviewRequestWithEmptyFieldsOpensWithThemEmpty() {
		// A stored request whose memo, second phone, fax and check flags are empty elements.
		WebServiceStandIn.data().previewRequests.put("member1|1|201", Map.of("PersonName", "Taro Yamada", "TEL", "03-1234-5678", "RequestMemo", ""));
		// The stored request has only three fields, keyed "member|place|item". With indented
		// replies, the missing and empty fields must still open empty and the flags unchecked.
		WebServiceStandIn.indented = true;
		detail("1", "1021", 201, "0").findViewById(R.id.btnPreviewRequest).performClick();
		PreviewRequestActivity shown = AppDriver.next(PreviewRequestActivity.class, 5000);
		assertEquals("03-1234-5678", ((EditText) shown.findViewById(R.id.txtTelVal)).getText().toString());
		assertEquals("", ((EditText) shown.findViewById(R.id.txtRequestMemo)).getText().toString());
		assertFalse(((CheckBox) shown.findViewById(R.id.cbEngineFlag)).isChecked());
	}

	@Test
	public void previewRequestWithoutNameIsNotSent() {
		CarDetailActivity detail = detail("1", "1021", 201, "0");
		detail.findViewById(R.id.btnPreviewRequest).performClick();
		PreviewRequestActivity request = AppDriver.next(PreviewRequestActivity.class, 5000);
		((EditText) request.findViewById(R.id.txtPersonNameVal)).setText("");
		((EditText) request.findViewById(R.id.txtTelVal)).setText("03-1234-5678");
		((CheckBox) request.findViewById(R.id.cbOutsideFlag)).setChecked(true);
		// With the name cleared the screen refuses before sending, so nothing is stored for item
		// 201.
		request.findViewById(R.id.btnRegisterPreviewRequest).performClick();
		assertEquals(str(R.string.register_preview_request_no_person_name), message());
		assertNull(WebServiceStandIn.data().previewRequest("member1", "1", 201));
	}
}
