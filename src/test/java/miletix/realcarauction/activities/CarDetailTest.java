/*
 * Drives the car detail screen of a logged-in app under Robolectric. Each test first opens a car
 * by tapping its row in a car list and waits until the title starts with that lot number. It then
 * taps buttons and checks what shows, which dialogs open and what WebServiceStandIn's data holds.
 * The detail field keeps the screen that open reached, and title, shown, step and mark all read
 * it, so open must run before any of them. Every check after a tap polls with a timeout because
 * the screen fills in after the tap returns.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import miletix.realcarauction.R;
import miletix.realcarauction.dialog.ImageViewDialog;
import miletix.realcarauction.dialog.SpecDetailDialog;
import standin.WebServiceStandIn;

/** The car detail screen, opened from a row of the car list. */
@RunWith(RobolectricTestRunner.class)
public class CarDetailTest {
	/**
	 * Set only by open and replaced on each call, so helpers always act on the car opened last;
	 * null until open runs.
	 */
	private CarDetailActivity detail;

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	/** Lists Tokyo Bay's cars and opens the one with the item number. */
	private void open(String itemNo) {
		// A null place searches at the top screen's own place, whose list starts 101, 102, 103, as
		// CarsTest's TOKYO_BAY shows.
		open(CarsTest.search(AppDriver.login("member1", "pass1"), "a", null), itemNo);
	}

	private void open(CarsActivity cars, String itemNo) {
		// Taps the list row whose lblItemNo text equals itemNo.
		AppDriver.clickRow(cars.findViewById(R.id.lvItemInfoList), R.id.lblItemNo, itemNo);
		detail = AppDriver.next(CarDetailActivity.class, 5000);
		// Titles read "lot:name", for example "102:Skyline", so waiting for the "102:" prefix
		// proves this car's data has arrived and the text is not left over from before.
		assertTrue(AppDriver.waitFor(() -> title().startsWith(itemNo + ":"), 10000));
	}

	private String title() {
		return ((TextView) detail.findViewById(R.id.lblCarTitle)).getText().toString();
	}

	private boolean shown(int id) {
		return detail.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Taps previous or next and waits for the exact title of the neighbouring car, so each call
	 * both moves and checks where it landed.
	 */
	private void step(int button, String expectedTitle) {
		detail.findViewById(button).performClick();
		assertTrue(AppDriver.waitFor(() -> title().equals(expectedTitle), 10000));
	}

	@Test
	public void previousAndNextStepThroughTheList() {
		// Car 102 sits in the middle of the list, so both the previous and next buttons show.
		open("102");
		assertTrue(shown(R.id.btnPreview) && shown(R.id.btnNext));
		step(R.id.btnNext, "103:Accord");
		step(R.id.btnPreview, "102:Skyline");
		// 101 is the first row, so after this step previous is hidden.
		step(R.id.btnPreview, "101:Crown");
		assertFalse(shown(R.id.btnPreview));
	}

	@Test
	public void sliderImageOpensFullSize() {
		open("101");
		View slider = detail.findViewById(R.id.sldImages);
		// Front, back and one more image: the third slot and the slider's next button show.
		assertEquals(View.VISIBLE, slider.findViewById(R.id.imgImage3).getVisibility());
		assertEquals(View.VISIBLE, slider.findViewById(R.id.btnNext).getVisibility());
		slider.findViewById(R.id.btnNext).performClick();
		// Sliding once brings up the slider's previous button, which shows that the slider moved.
		assertTrue(AppDriver.waitFor(() -> slider.findViewById(R.id.btnPrev).getVisibility() == View.VISIBLE, 2000));
		slider.findViewById(R.id.imgImage3).performClick();
		// Takes the dialog opened most recently, which must be the full-size image view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ImageViewDialog && dialog.isShowing());
		assertNotNull(((ImageView) dialog.findViewById(R.id.imvImage)).getDrawable());
		dialog.findViewById(R.id.btnBack).performClick();
		// The dialog's back button closes it.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void specChartOpensItsDialog() {
		open("101");
		assertTrue(shown(R.id.blockCharImage));
		detail.findViewById(R.id.imvChartImage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SpecDetailDialog && dialog.isShowing());
		assertNotNull(((ImageView) dialog.findViewById(R.id.imvSpecImage)).getDrawable());
	}

	/** Taps the mark button, checks the confirm message, confirms and waits for the stand-in to hold the mark as wanted. */
	private void mark(int button, int message, boolean wanted, boolean myList) {
		// Every check below is on car 101 in place "1", so mark only works after open("101").
		detail.findViewById(button).performClick();
		// The confirm dialog must show the message that belongs to this button before the test
		// confirms.
		assertEquals(detail.getString(message), AppDriver.alertMessage(2000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls the list chosen by myList until membership equals wanted: true after a sign-up,
		// false after a release.
		assertTrue(AppDriver.waitFor(() -> wanted == (myList ? WebServiceStandIn.data().onMyList("member1", "1", 101)
				: WebServiceStandIn.data().onNotificationList("member1", "1", 101)), 10000));
		// The tapped button hides once the change is made, so a release only becomes tappable
		// after its sign-up.
		assertTrue(AppDriver.waitFor(() -> !shown(button), 10000));
	}

	@Test
	public void marksAreRegisteredAndReleasedAfterConfirming() {
		open("101");
		// Order matters: each release needs the mark that the line before it registered.
		mark(R.id.btnMyListFlagSignUp, R.string.car_detail_message_regist_mylist, true, true);
		assertEquals(detail.getString(R.string.car_detail_regist_string), ((TextView) detail.findViewById(R.id.lblMyListFlagVal)).getText().toString());
		mark(R.id.btnMyListFlagRelease, R.string.car_detail_message_unregist_mylist, false, true);
		mark(R.id.btnNotificationFlagSignUp, R.string.car_detail_message_regist_notify, true, false);
		mark(R.id.btnNotificationFlagRelease, R.string.car_detail_message_unregist_notify, false, false);
		assertEquals(detail.getString(R.string.car_detail_none_string), ((TextView) detail.findViewById(R.id.lblNotificationFlagVal)).getText().toString());
	}

	@Test
	public void previewRequestReturnsWhenSteppingBackToAnOpenCar() {
		standin.Data data = WebServiceStandIn.data();
		// The marks are added while holding data's lock and before login, so the MyList menu shows
		// exactly these three cars.
		synchronized (data) {
			data.myList.add("member1|1|101");
			data.myList.add("member1|2|3101"); // one-price sale: no preview request
			data.myList.add("member1|3|4001"); // sold
		}
		CarsActivity cars = CarsTest.menuList(AppDriver.login("member1", "pass1"), R.id.btnListMenuMyList);
		// Read only so the list has loaded before a row is tapped.
		SearchTest.items(cars);
		// 4001 is the last of the three rows, so stepping back reaches 3101 and then 101.
		open(cars, "4001");
		// The sold car keeps the preview request button, but it is disabled.
		assertFalse(detail.findViewById(R.id.btnPreviewRequest).isEnabled());
		step(R.id.btnPreview, "3101:Voxy");
		assertFalse(shown(R.id.blockPreviewRequest));
		// Returning to the open car must bring the request block back and enable it, even though
		// the car just before hid it.
		step(R.id.btnPreview, "101:Crown");
		assertTrue(shown(R.id.blockPreviewRequest) && detail.findViewById(R.id.btnPreviewRequest).isEnabled());
	}

	@Test
	public void failedStepThenReloadKeepsThePlaceInTheList() {
		open("101");
		// put hands back the earlier value, which is kept so it can be restored.
		String key = WebServiceStandIn.data().system.put("SystemKey", "other"); // the service refuses the next request
		detail.findViewById(R.id.btnNext).performClick();
		// The next step fails with the general error, and the screen is left on 101.
		assertEquals(detail.getString(R.string.error_message_unknow), AppDriver.alertMessage(10000));
		// Puts back the key the service had, so later requests succeed.
		WebServiceStandIn.data().system.put("SystemKey", key);
		// Opening the absence bid screen and backing out makes the detail screen load its car
		// again.
		detail.findViewById(R.id.btnAbsencePrice).performClick();
		AppDriver.next(RegisterAbsenceBidActivity.class, 5000).findViewById(R.id.btnBack).performClick();
		// the car on screen is loaded again
		assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		// Next still leads to 102, so the failed step did not move the place in the list.
		step(R.id.btnNext, "102:Skyline");
	}

	@Test
	public void bidAndNotificationButtonsNeedACarNotYetAuctioned() {
		// "All places" adds the Nagoya cars, 4001 among them, to the same list.
		CarsActivity cars = CarsTest.search(AppDriver.login("member1", "pass1"), "a", "All places");
		open(cars, "101");
		// 101 has not been auctioned yet, so absence bids and notification sign-up are both
		// enabled.
		assertTrue(detail.findViewById(R.id.btnAbsencePrice).isEnabled() && detail.findViewById(R.id.btnNotificationFlagSignUp).isEnabled());
		detail.findViewById(R.id.btnBack).performClick();
		open(cars, "4001");
		// On 4001 neither is enabled.
		assertFalse(detail.findViewById(R.id.btnAbsencePrice).isEnabled() || detail.findViewById(R.id.btnNotificationFlagSignUp).isEnabled());
	}
}
