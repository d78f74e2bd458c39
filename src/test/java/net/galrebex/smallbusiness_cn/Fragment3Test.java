/*
 * Checks the dated ledger tab for volume A. It lists records with in and out quantity, customer
 * and signed money, and sums sales, purchases and profit. It moves by month, year or date range,
 * filters by type, item and customer, and exports the records of the chosen type. Dates come from
 * the current clock, so the "this month" records always fall in the month shown first.
 */
package net.galrebex.smallbusiness_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Fragment3Test extends AppTestBase {
	static final Calendar NOW = Calendar.getInstance();
	static final int Y = NOW.get(Calendar.YEAR);
	/**
	 * M is this month's "yyyy/MM/" prefix, such as "2025/03/", and the tests append a day to it.
	 */
	static final String M = String.format("%d/%02d/", Y, NOW.get(Calendar.MONTH) + 1);

	@Before
	public void records() {
		addRecord("A", M + "01", "apple", "red", true, 2, 1200.5, "Zhang");
		addRecord("A", M + "02", "pear", "", false, 5, 450, "Li");
		addRecord("A", M + "03", "pear", "", true, 1, 100, "Zhang");
		// this year, another month
		addRecord("A", String.format("%d/%02d/10", Y, NOW.get(Calendar.MONTH) == 0 ? 2 : NOW.get(Calendar.MONTH)), "plum", "", true, 1, 5, "Li");
		addRecord("A", (Y - 1) + "/03/15", "apple", "red", true, 1, 80, "Zhang");
		addRecord("A", (Y - 1) + "/11/20", "apple", "red", false, 3, 30, "Li");
		addRecord("B", M + "01", "apple", "red", true, 9, 999, "Wang");
	}

	@Test
	public void monthListShowsRecordsTotalsAndSortsByHeader() {
		start();
		openTab("Fragment3");
		// Sales show positive money and purchases negative: pear's purchase of 450 shows as
		// −450.00.
		assertEquals(Arrays.asList(M + "01 apple red 0 2 Zhang 1,200.50", M + "02 pear  5 0 Li -450.00",
				M + "03 pear  0 1 Zhang 100.00"), rows(R.id.listView_fragment3, R.id.OrderDate_frag3, R.id.Item_frag3,
				R.id.Spec_frag3, R.id.Qty_In_frag3, R.id.Qty_out_frag3, R.id.Customer_frag3, R.id.Money_frag3));
		// Sales are 1200.5 + 100 = 1,300.50, purchases are −450.00, and profit is their sum,
		// 850.50. Volume B's 999 is left out.
		assertTotals("1,300.50", "-450.00", "850.50");

		// The first click sorts money ascending, and the second click sorts it descending.
		view(R.id.tv_money_frag3).performClick();
		assertEquals(Arrays.asList("-450.00", "100.00", "1,200.50"), column(R.id.Money_frag3));
		view(R.id.tv_money_frag3).performClick();
		assertEquals(Arrays.asList("1,200.50", "100.00", "-450.00"), column(R.id.Money_frag3));
	}

	@Test
	public void monthArrowsYearAndRangeModes() {
		start();
		openTab("Fragment3");
		// Moves to the month holding the plum record: right from January, left otherwise, matching
		// how that record's month was chosen.
		view(NOW.get(Calendar.MONTH) == 0 ? R.id.img_btn_frag3_mon_right : R.id.img_btn_frag3_mon_left).performClick();
		assertEquals(Arrays.asList("plum"), column(R.id.Item_frag3));
		((RadioButton) view(R.id.button_Year)).setChecked(true);
		// Year mode shows this year's four volume A records: the three of this month plus plum.
		assertEquals(4, column(R.id.Item_frag3).size());
		view(R.id.img_btn_frag3_year_left).performClick();
		assertEquals(Arrays.asList((Y - 1) + "/03/15", (Y - 1) + "/11/20"), column(R.id.OrderDate_frag3));

		((RadioButton) view(R.id.button_Duration)).setChecked(true);
		assertTrue(column(R.id.OrderDate_frag3).contains(M + "01")); // the shown default: a year up to today
		// A range from Y−1/03/15 to Y−1/11/19 keeps the 03/15 record and drops 11/20, one day past
		// the end.
		pick(R.id.ed_Begin_Date, R.id.datePicker_begin_date, R.id.btn_PickDate_begin, Y - 1, 3, 15);
		pick(R.id.ed_End_Date, R.id.datePicker_end_date, R.id.btn_PickDate_end, Y - 1, 11, 19);
		assertEquals(Arrays.asList((Y - 1) + "/03/15"), column(R.id.OrderDate_frag3));
	}

	@Test
	public void typeItemAndCustomerFiltersAndTheirTotals() {
		start();
		openTab("Fragment3");
		select(view(R.id.spinner_Type), 2); // in
		assertEquals(Arrays.asList(M + "02"), column(R.id.OrderDate_frag3));
		// With only purchases shown, sales read "0" and profit equals purchases.
		assertTotals("0", "-450.00", "-450.00");
		select(view(R.id.spinner_Type), 1); // out
		assertEquals(Arrays.asList(M + "01", M + "03"), column(R.id.OrderDate_frag3));
		assertTotals("1,300.50", "0", "1,300.50");
		select(view(R.id.spinner_Type), 0);

		Spinner items = view(R.id.spinner_item_frag3);
		Spinner customers = view(R.id.spinner_custumer_frag3);
		// The item list starts with an empty entry and All, followed by this month's items. Index
		// 3 is therefore pear, and in the customer list index 3 is Zhang.
		assertEquals(Arrays.asList("", activity.getString(R.string.All_frag3), "apple", "pear"), items(items));
		select(items, 3);
		assertEquals(Arrays.asList(M + "02", M + "03"), column(R.id.OrderDate_frag3));
		// For pear, the sale of 100.00 and the purchase of −450.00 give a profit of −350.00.
		assertTotals("100.00", "-450.00", "-350.00");
		assertEquals(Arrays.asList("", activity.getString(R.string.All_frag3), "Li", "Zhang"), items(customers));
		select(customers, 3);
		view(R.id.tv_item_frag3).performClick(); // reloads
		assertEquals("pear", items.getSelectedItem());
		assertEquals("Zhang", customers.getSelectedItem());
		assertEquals(Arrays.asList(M + "03"), column(R.id.OrderDate_frag3));
		assertTotals("100.00", "0", "100.00");

		// another month has neither: both fall back to All
		view(NOW.get(Calendar.MONTH) == 0 ? R.id.img_btn_frag3_mon_right : R.id.img_btn_frag3_mon_left).performClick();
		// Runs pending main-thread work so both spinners have been refilled for the new month
		// before their selections are read.
		idle();
		assertEquals(activity.getString(R.string.All_frag3), items.getSelectedItem());
		assertEquals(activity.getString(R.string.All_frag3), customers.getSelectedItem());
	}

	@Test
	public void exportWritesVolumeRecordsOfTheTypeAndShares() throws Exception {
		start();
		openTab("Fragment3");
		// Index 2 picks purchases. The file holds volume A's purchases from both years, not just
		// the month shown, with negative money as on screen.
		select(view(R.id.spinner_Type), 2);
		view(R.id.imageButton1).performClick();
		Uri shared = sharedFile();
		File file = new File(Environment.getExternalStorageDirectory() + "/smallbusiness_cn/",
				new SimpleDateFormat("yyyy_MM_d").format(new Date()) + activity.getString(R.string.Filename_Frag3) + "A.csv");
		assertEquals(Uri.parse("file://" + file), shared);
		assertEquals(Arrays.asList("\"日期\",\"品名\",\"规格\",\"进货\",\"出货\",\"客户/厂商\",\"金额\",\"备注\"",
				"\"" + M + "02\",\"pear\",\"\",\"5\",\"0\",\"Li\",\"-450.00\",\"\"",
				"\"" + (Y - 1) + "/11/20\",\"apple\",\"red\",\"3\",\"0\",\"Li\",\"-30.00\",\"\""), Files.readAllLines(file.toPath()));
	}

	/**
	 * The month is 1-based here and becomes DatePicker's 0-based month. Clicking the field opens a
	 * popup holding the picker and its confirm button.
	 */
	private void pick(int field, int picker, int button, int year, int month, int day) {
		view(field).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((DatePicker) popup.findViewById(picker)).updateDate(year, month - 1, day);
		popup.findViewById(button).performClick();
		idle();
	}

	/**
	 * Runs pending main-thread work so the tab has reacted to the new selection before the test
	 * reads the list.
	 */
	private void select(Spinner spinner, int pos) {
		spinner.setSelection(pos);
		idle();
	}

	/**
	 * Sales are read from the out-quantity value view and purchases from the in-quantity one.
	 */
	private void assertTotals(String sales, String purchases, String profit) {
		assertEquals(Arrays.asList(sales, purchases, profit), Arrays.asList(text(R.id.tv_qty_out_frag3_value),
				text(R.id.tv_qty_in_frag3_value), text(R.id.tv_profit_frag3_value)));
	}


	private List<String> column(int id) {
		return rows(R.id.listView_fragment3, id);
	}
}
