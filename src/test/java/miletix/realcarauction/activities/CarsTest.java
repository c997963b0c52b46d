/*
 * Drives the car list screen under Robolectric from a logged-in top screen. The static helpers
 * search, settings, rows and menuList reach each list by the path a user taps, and CarDetailTest
 * and other tests call them too. The private helpers tap and sortBy detect a new page by waiting
 * for a different adapter object on the list view. The tests then compare item numbers, page
 * labels and shown buttons, and read the private sortId and sortOrder fields by reflection to
 * check what each sort row sends. Each test starts from AppDriver.reset and a fresh login.
 */
package miletix.realcarauction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import miletix.realcarauction.R;
import standin.Data;
import standin.WebServiceStandIn;

/** The car list: pages, sorting, settings, place re-selection and the main menu lists. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
	/**
	 * The eleven lot numbers in display order at the top screen's place for free word "a": one
	 * page of 20 rows, or 10 plus 1 at 10 rows per page.
	 */
	private static final List<String> TOKYO_BAY = Arrays.asList("101", "102", "103", "201", "202", "301", "302", "501", "502", "503", "504");
	private TopSearchActivity top;

	@Before
	public void setUp() {
		AppDriver.reset();
		// Every test starts logged in as member1 on a fresh top screen.
		top = AppDriver.login("member1", "pass1");
	}

	/** Free-word search from the top screen at the place (null: the top screen's place); waits for the list. */
	static CarsActivity search(TopSearchActivity top, String word, String place) {
		top.findViewById(R.id.btnFreeWordSearch).performClick();
		// A null place keeps the place the search screen opens with.
		SearchFreewordActivity search = SearchTest.atPlace(AppDriver.next(SearchFreewordActivity.class, 5000), place);
		((EditText) search.findViewById(R.id.txtFreeword)).setText(word);
		search.findViewById(R.id.btnSearch).performClick();
		CarsActivity cars = AppDriver.next(CarsActivity.class, 5000);
		// The rows returned are not used; the call is there so search returns only after the list
		// has loaded, as its comment states.
		SearchTest.items(cars);
		return cars;
	}

	/** Opens the settings screen through the main menu. */
	static SettingsActivity settings(BaseActivity screen) {
		screen.findViewById(R.id.btnMainMenuSetting).performClick();
		screen.findViewById(R.id.btnSettingsMenuConfiguration).performClick();
		return AppDriver.next(SettingsActivity.class, 5000);
	}

	/**
	 * Picks a rows-per-page button in settings, then goes back to search through the main menu and
	 * returns the new top screen, so the next search uses that setting.
	 */
	static TopSearchActivity rows(BaseActivity screen, int button) {
		SettingsActivity settings = settings(screen);
		settings.findViewById(button).performClick();
		settings.findViewById(R.id.btnMainMenuSearch).performClick();
		return AppDriver.next(TopSearchActivity.class, 5000);
	}

	/**
	 * Opens the list menu and taps one of its entries, such as my list or successful bids.
	 */
	static CarsActivity menuList(BaseActivity screen, int entry) {
		screen.findViewById(R.id.btnMainMenuList).performClick();
		screen.findViewById(entry).performClick();
		return AppDriver.next(CarsActivity.class, 5000);
	}

	private static String text(BaseActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean shown(BaseActivity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the button and waits for the list's new page. */
	private static List<String> tap(CarsActivity cars, int button) {
		ListView list = cars.findViewById(R.id.lvItemInfoList);
		// The list is given a new adapter for each page, so waiting for an adapter that differs
		// from this one is how a finished load is detected.
		Object before = list.getAdapter();
		cars.findViewById(button).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != before, 10000));
		// Returns the item numbers of the rows now shown.
		return AppDriver.column(list, R.id.lblItemNo);
	}

	/** Picks the sort dialog's row and waits for the sorted list. */
	private static String sortBy(CarsActivity cars, int row) {
		cars.findViewById(R.id.btnSort).performClick();
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.alert_list);
		ListView list = cars.findViewById(R.id.lvItemInfoList);
		Object before = list.getAdapter();
		// Builds the row's view with getView so that performItemClick has a view to pass along
		// with the position.
		options.performItemClick(options.getAdapter().getView(row, null, options), row, row);
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != before, 10000));
		// Returns the label of the chosen row, which checkSortRows uses to work out the expected
		// key and direction.
		return (String) options.getAdapter().getItem(row);
	}

	private static int sortRows(CarsActivity cars) {
		cars.findViewById(R.id.btnSort).performClick();
		// Counts the rows, then dismisses the dialog so the next sortBy opens a fresh one.
		int count = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_list)).getAdapter().getCount();
		ShadowDialog.getLatestDialog().dismiss();
		return count;
	}

	@Test
	public void pagesStepForwardAndBackAtTheChosenRowsPerPage() {
		CarsActivity cars = search(rows(top, R.id.btn10items), "a", null);
		String items = cars.getString(R.string.cars_items);
		assertEquals(TOKYO_BAY.subList(0, 10), SearchTest.items(cars));
		// Shown as "first-last/total": rows 1 to 10 of 11.
		assertEquals("1-10/11 " + items, text(cars, R.id.lblPageNo));
		assertTrue(shown(cars, R.id.btnNext) && !shown(cars, R.id.btnPrevious));

		assertEquals(Arrays.asList("504"), tap(cars, R.id.btnNext));
		// A page with one row shows a single number: "11/11".
		assertEquals("11/11 " + items, text(cars, R.id.lblPageNo));
		assertTrue(!shown(cars, R.id.btnNext) && shown(cars, R.id.btnPrevious));

		assertEquals(TOKYO_BAY.subList(0, 10), tap(cars, R.id.btnPrevious));
		assertEquals("1-10/11 " + items, text(cars, R.id.lblPageNo));
	}

	@Test
	public void pageLabelAndPageCountFollowTheItemCount() {
		// 17 cars at all places: one page of 20 rows, two pages of 10.
		CarsActivity cars = search(top, "a", "All places");
		String items = cars.getString(R.string.cars_items);
		assertEquals("1-17/17 " + items, text(cars, R.id.lblPageNo));
		assertTrue(!shown(cars, R.id.btnNext) && !shown(cars, R.id.btnPrevious));

		// Switches to 10 rows per page, then searches all places again from the new top screen: 10
		// rows, then the remaining 7.
		cars = search(rows(cars, R.id.btn10items), "a", "All places");
		assertEquals("1-10/17 " + items, text(cars, R.id.lblPageNo));
		assertTrue(shown(cars, R.id.btnNext));
		assertEquals(7, tap(cars, R.id.btnNext).size());
		assertEquals("11-17/17 " + items, text(cars, R.id.lblPageNo));
		assertTrue(!shown(cars, R.id.btnNext));
	}

	@Test
	public void sortDialogReordersTheList() {
		CarsActivity cars = search(top, "a", null);
		// Row 4 is the newest-first year sort; its label is returned and checked.
		assertEquals("Year (newest first)", sortBy(cars, 4));
		assertEquals(Arrays.asList("2021", "2020", "2019", "2019", "2019", "2019", "2018", "2018", "2018", "2018", "2017"),
				AppDriver.column(cars.findViewById(R.id.lvItemInfoList), R.id.lblModelYear));
	}

	/** Label word, the SortID the web service sorts by, and the column that shows it. */
	private static final Object[][] SORT_KEYS = {{"Lot number", "1", R.id.lblItemNo}, {"Year", "2", R.id.lblModelYear},
			{"Mileage", "3", R.id.lblDistance}, {"Auction date", "4", R.id.lblHoldDate}, {"Price", "5", R.id.lblLastPrice}};

	/** Every row of both sort lists sends the key and direction its label names, and the list comes back so ordered. */
	@Test
	public void sortRowsMatchTheirLabels() throws Exception {
		// First the search list's sort rows, then the same checks on the list reached through the
		// rate menu, which has its own sort list.
		checkSortRows(search(top, "a", "All places"));
		top.findViewById(R.id.btnMainMenuRate).performClick();
		top.findViewById(R.id.btnRateMenuFreeword).performClick();
		SearchFreewordActivity rate = SearchTest.atPlace(AppDriver.next(SearchFreewordActivity.class, 5000), "All places");
		((EditText) rate.findViewById(R.id.txtFreeword)).setText("a");
		rate.findViewById(R.id.btnSearch).performClick();
		CarsActivity cars = AppDriver.next(CarsActivity.class, 5000);
		SearchTest.items(cars);
		checkSortRows(cars);
	}

	private static void checkSortRows(CarsActivity cars) throws Exception {
		// sortId and sortOrder are private fields of CarsActivity and are read by reflection after
		// each sort.
		Field sortId = CarsActivity.class.getDeclaredField("sortId"), sortOrder = CarsActivity.class.getDeclaredField("sortOrder");
		sortId.setAccessible(true);
		sortOrder.setAccessible(true);
		for (int row = 0, rows = sortRows(cars); row < rows; row++) {
			String label = sortBy(cars, row);
			// Labels that start with no SORT_KEYS word count as the default sort, "0"; the column
			// 0 is never read, because default rows skip the order check.
			Object[] key = {"Default", "0", 0};
			for (Object[] k : SORT_KEYS) if (label.startsWith((String) k[0])) key = k;
			// The label's wording gives the expected order: 1 for ascending, 2 for descending, 0
			// for neither; for example, "Year (newest first)" expects "2/2".
			boolean up = label.matches(".*(ascending|oldest|lowest).*"), down = label.matches(".*(descending|newest|highest).*");
			// The label is the assertion message, so a failure names the row that sent the wrong
			// key.
			assertEquals(label, key[1] + "/" + (up ? 1 : down ? 2 : 0), sortId.get(cars) + "/" + sortOrder.get(cars));
			if (key[1].equals("0"))
				continue;
			List<Long> values = new ArrayList<>();
			for (String s : AppDriver.column(cars.findViewById(R.id.lvItemInfoList), (Integer) key[2]))
				if (!s.replaceAll("\\D", "").isEmpty()) values.add(Long.parseLong(s.replaceAll("\\D", "")));
			for (int i = 1; i < values.size(); i++)
				assertTrue(label + " " + values, up ? values.get(i - 1) <= values.get(i) : values.get(i - 1) >= values.get(i));
		}
	}

	@Test
	public void showPriceSettingBlanksThePrices() {
		CarsActivity cars = menuList(top, R.id.btnListMenuSuccessfullyBit);
		SearchTest.items(cars);
		// member1 has one successful bid, shown at 1150 in the yen format.
		assertEquals(Arrays.asList(String.format(cars.getString(R.string.cars_info_format_yen_string), "1150")),
				AppDriver.column(cars.findViewById(R.id.lvItemInfoList), R.id.lblLastPrice));
		SettingsActivity settings = settings(cars);
		// The show-price setting is switched, and the same list is opened again from the settings
		// screen.
		settings.findViewById(R.id.btnShowPrice).performClick();
		cars = menuList(settings, R.id.btnListMenuSuccessfullyBit);
		SearchTest.items(cars);
		// The row stays, but its price cell is now empty.
		assertEquals(Arrays.asList(""), AppDriver.column(cars.findViewById(R.id.lvItemInfoList), R.id.lblLastPrice));
	}

	@Test
	public void indentedListLeavesTheEmptyPricesOfUnsoldCarsEmpty() {
		// Makes WebServiceStandIn send indented replies; the list must still parse all eleven cars
		// and leave unsold cars' empty prices blank.
		WebServiceStandIn.indented = true;
		CarsActivity cars = search(top, "a", null);
		assertEquals(TOKYO_BAY, SearchTest.items(cars));
		assertEquals(Collections.nCopies(TOKYO_BAY.size(), ""), AppDriver.column(cars.findViewById(R.id.lvItemInfoList), R.id.lblLastPrice));
	}

	@Test
	public void emptyListSaysNoCars() {
		CarsActivity cars = menuList(top, R.id.btnListMenuMyList);
		// member1's my list is empty after reset, so the screen shows the no-cars message and
		// hides the list.
		assertEquals(cars.getString(R.string.cars_info_message_no_car), AppDriver.alertMessage(10000));
		assertTrue(!shown(cars, R.id.lvItemInfoList));
	}

	@Test
	public void anotherPlaceChosenReloadsTheList() {
		CarsActivity cars = search(top, "a", null);
		cars.findViewById(R.id.btnPlaceSelection).performClick();
		PlaceSelectionActivity selection = AppDriver.next(PlaceSelectionActivity.class, 5000);
		ListView places = selection.findViewById(R.id.lvPlaces);
		assertTrue(AppDriver.waitFor(() -> places.getAdapter() != null, 10000));
		ListView list = cars.findViewById(R.id.lvItemInfoList);
		Object before = list.getAdapter();
		// Finds the Nagoya row by its place name and taps a view built for that position.
		places.getAdapter().getView(AppDriver.column(places, R.id.lblPlaceName).indexOf("Nagoya"), null, places).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != before, 10000));
		// Choosing Nagoya reloads the list on the same screen with Nagoya's three cars, and the
		// place label follows.
		assertEquals(Arrays.asList("4001", "4002", "4003"), AppDriver.column(list, R.id.lblItemNo));
		assertEquals("Nagoya", text(cars, R.id.lblPlaceName));
	}

	@Test
	public void mainMenuListsShowTheMembersCars() {
		Data data = WebServiceStandIn.data();
		synchronized (data) {
			// An absence bid, a my-list mark and a notification mark are added under data's lock
			// before any list is opened.
			data.absenceBids.put("member1|1|201", 600);
			data.myList.add("member1|1|102");
			data.notifications.add("member1|1|302");
		}
		int[] entries = {R.id.btnListMenuSuccessfullyBit, R.id.btnListMenuProduct, R.id.btnListMenuBit, R.id.btnListMenuMyList,
				R.id.btnListMenuNotification};
		int[] titles = {R.string.cars_info_successfully_bit_title, R.string.cars_info_product_list_title, R.string.cars_info_bit_list_title,
				R.string.cars_info_mylist_list_title, R.string.cars_info_mylist_notification_title};
		// Expected item numbers for each menu entry, in order: successful bids, products, bids, my
		// list, notifications.
		String[][] items = {{"4001"}, {"101", "501", "3001"}, {"201"}, {"102"}, {"302"}};
		BaseActivity screen = top;
		for (int i = 0; i < entries.length; i++) {
			CarsActivity cars = menuList(screen, entries[i]);
			assertEquals(Arrays.asList(items[i]), SearchTest.items(cars));
			assertEquals(cars.getString(titles[i]), text(cars, R.id.lblScreenTitle));
			// Each list is opened from the main menu of the list shown before, so every list
			// screen's menu is used as well as the top screen's.
			screen = cars;
		}
	}
}
