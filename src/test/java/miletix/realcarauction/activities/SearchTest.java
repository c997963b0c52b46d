package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.R;
import miletix.realcarauction.view.PlacesView;
import standin.WebServiceStandIn;

/** The searches, from the top screen or the "rate" menu to the cars they find. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * The top screen reached by setUp's login; every search starts from its buttons or menus.
	 */
	private TopSearchActivity top;

	@Before
	public void setUp() {
		AppDriver.reset();
		top = AppDriver.login("member1", "pass1");
	}

	/** Waits for the screen's place list, picks the place (null: keep the one chosen) and gives the screen. */
	static <T extends BaseActivity> T atPlace(T screen, String place) {
		PlacesView places = screen.findViewById(R.id.blockPlace);
		// The place buttons are searched only after getPlaces is non-null, so the picker is filled
		// before it is read.
		assertTrue(AppDriver.waitFor(() -> places.getPlaces() != null, 10000));
		if (place != null) {
			ViewGroup buttons = places.findViewById(R.id.scrollContent);
			// Every button whose label equals the name is clicked; if none matches, nothing is
			// clicked and the current place stays selected.
			for (int i = 0; i < buttons.getChildCount(); i++)
				if (((Button) buttons.getChildAt(i)).getText().toString().equals(place))
					buttons.getChildAt(i).performClick();
		}
		return screen;
	}

	/** Waits until the list has rows and gives the item numbers of its first page. */
	static List<String> items(CarsActivity cars) {
		ListView list = cars.findViewById(R.id.lvItemInfoList);
		// The adapter can be null before the first answer, so both the null check and a positive
		// count are required before the column is read.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		return AppDriver.column(list, R.id.lblItemNo);
	}

	static ListView rows(BaseActivity screen, int listId) {
		ListView list = screen.findViewById(listId);
		// Waits for the list to become VISIBLE, the state in which these screens show loaded rows;
		// a list left INVISIBLE, as happens with no places, fails the assertion after ten seconds.
		assertTrue(AppDriver.waitFor(() -> list.getVisibility() == View.VISIBLE, 10000));
		return list;
	}

	/**
	 * Types the word, runs the search and passes the CarsActivity that opens to items.
	 */
	static List<String> freeWord(SearchFreewordActivity search, String word) {
		((EditText) search.findViewById(R.id.txtFreeword)).setText(word);
		search.findViewById(R.id.btnSearch).performClick();
		return items(AppDriver.next(CarsActivity.class, 5000));
	}

	/**
	 * Opens the rate menu and clicks one of its entries; the screen that entry opens is picked up
	 * afterwards with AppDriver.next.
	 */
	private void rateMenu(int entry) {
		top.findViewById(R.id.btnMainMenuRate).performClick();
		top.findViewById(entry).performClick();
	}

	@Test
	public void productNumberOpensThatCar() {
		top.findViewById(R.id.btnProductSearch).performClick();
		// Passing null keeps the place already selected on the top screen.
		SearchProductNoActivity search = atPlace(AppDriver.next(SearchProductNoActivity.class, 5000), null);
		((EditText) search.findViewById(R.id.txtProductNo)).setText("302");
		search.findViewById(R.id.btnSearch).performClick();
		TextView title = AppDriver.next(CarDetailActivity.class, 5000).findViewById(R.id.lblCarTitle);
		// The title arrives once the detail has loaded, showing the item number and the car name
		// joined by a colon.
		assertTrue(AppDriver.waitFor(() -> title.getText().toString().equals("302:X-Trail"), 10000));
	}

	@Test
	public void freeWordListsMatchingCarsOfThePlace() {
		top.findViewById(R.id.btnFreeWordSearch).performClick();
		SearchFreewordActivity search = atPlace(AppDriver.next(SearchFreewordActivity.class, 5000), null);
		// Only cars of the chosen place that match the word come back, in the order listed.
		assertEquals(Arrays.asList("101", "201", "301", "503"), freeWord(search, "toyota"));
	}

	@Test
	public void cornerListsItsCars() {
		top.findViewById(R.id.btnCornerSearch).performClick();
		SearchCornerActivity search = atPlace(AppDriver.next(SearchCornerActivity.class, 5000), null);
		AppDriver.clickRow(rows(search, R.id.lvCornerList), R.id.lblCornerName, "SUV");
		assertEquals(Arrays.asList("301", "302"), items(AppDriver.next(CarsActivity.class, 5000)));
	}

	@Test
	public void cornerSearchWithNoPlacesShowsNoCorners() {
		// An empty Places value leaves the member with no places, so the corner list stays
		// INVISIBLE; that is why this test does not use rows.
		WebServiceStandIn.data().member("member1").put("Places", "");
		top.findViewById(R.id.btnCornerSearch).performClick();
		SearchCornerActivity search = atPlace(AppDriver.next(SearchCornerActivity.class, 5000), null);
		assertEquals(View.INVISIBLE, search.findViewById(R.id.lvCornerList).getVisibility());
	}

	@Test
	public void makerThenCarNameListsThoseCars() {
		top.findViewById(R.id.btnCarSearch).performClick();
		ManufacturersActivity makers = atPlace(AppDriver.next(ManufacturersActivity.class, 5000), null);
		AppDriver.clickRow(rows(makers, R.id.lvMakerList), R.id.lblMakerName, "Nissan");
		CarNameActivity names = AppDriver.next(CarNameActivity.class, 5000);
		ListView list = rows(names, R.id.lvCarNameList);
		// Car names keep the order of the service's answer rather than alphabetical order.
		assertEquals(Arrays.asList("Skyline", "X-Trail", "Dayz"), AppDriver.column(list, R.id.lblCarName));
		AppDriver.clickRow(list, R.id.lblCarName, "X-Trail");
		assertEquals(Arrays.asList("302"), items(AppDriver.next(CarsActivity.class, 5000)));
	}

	@Test
	public void rateFreeWordListsHeldAuctionsOnly() {
		rateMenu(R.id.btnRateMenuFreeword);
		// The rate variant of the free-word search has its own screen title and, with All places
		// chosen, lists only auctions already held, each with a result label.
		SearchFreewordActivity search = atPlace(AppDriver.next(SearchFreewordActivity.class, 5000), "All places");
		assertEquals(search.getString(R.string.freeword_search_screen_title_7),
				((TextView) search.findViewById(R.id.lblScreenTitle)).getText().toString());
		assertEquals(Arrays.asList("4001"), freeWord(search, "white"));
		// getTopActivity returns the CarsActivity opened by freeWord, whose rows carry a result
		// column.
		ListView list = BaseActivity.getTopActivity().findViewById(R.id.lvItemInfoList);
		assertEquals(Arrays.asList("Sold"), AppDriver.column(list, R.id.lblResultName));
	}

	@Test
	public void rateCarNameListsHeldAuctionsOnly() {
		rateMenu(R.id.btnRateMenuCarName);
		ManufacturersActivity makers = AppDriver.next(ManufacturersActivity.class, 5000);
		assertEquals(makers.getString(R.string.manufacturer_title_7), ((TextView) makers.findViewById(R.id.lblScreenTitle)).getText().toString());
		// The first place (Tokyo Bay) has held no auction yet.
		assertEquals(makers.getString(R.string.manufacturer_search_message_no_manufacturer), AppDriver.alertMessage(10000));
		// After the no-manufacturer alert, switching to a place that has held auctions reloads the
		// maker list.
		atPlace(makers, "Nagoya");
		AppDriver.clickRow(rows(makers, R.id.lvMakerList), R.id.lblMakerName, "Toyota");
		CarNameActivity names = AppDriver.next(CarNameActivity.class, 5000);
		AppDriver.clickRow(rows(names, R.id.lvCarNameList), R.id.lblCarName, "Hiace");
		assertEquals(Arrays.asList("4001"), items(AppDriver.next(CarsActivity.class, 5000)));
	}

	@Test
	public void searchesRefuseEmptyInputAndReportNoResult() {
		top.findViewById(R.id.btnProductSearch).performClick();
		SearchProductNoActivity product = atPlace(AppDriver.next(SearchProductNoActivity.class, 5000), null);
		EditText number = product.findViewById(R.id.txtProductNo);
		number.setText("");
		product.findViewById(R.id.btnSearch).performClick();
		assertEquals(product.getString(R.string.product_search_message_no_product_number), AppDriver.alertMessage(2000));
		// A number with no matching car gives a separate no-result message instead of opening the
		// detail screen.
		number.setText("999");
		product.findViewById(R.id.btnSearch).performClick();
		assertEquals(product.getString(R.string.product_search_message_no_result), AppDriver.alertMessage(10000));

		// The free-word search is opened from the same top screen, which is still held in the
		// field.
		top.findViewById(R.id.btnFreeWordSearch).performClick();
		SearchFreewordActivity word = atPlace(AppDriver.next(SearchFreewordActivity.class, 5000), null);
		((EditText) word.findViewById(R.id.txtFreeword)).setText("");
		word.findViewById(R.id.btnSearch).performClick();
		assertEquals(word.getString(R.string.freeword_search_message_no_freeword), AppDriver.alertMessage(2000));
	}
}
