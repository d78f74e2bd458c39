/*
 * Drives the Entry tab against records written before start. It covers: saving new records, the
 * checks that refuse a save, filling quantity, unit price or money from the other two, the month
 * and year arrows with the day list they rebuild, editing in the popup, delete mode in the list,
 * and the item, spec and customer spinners. startOnEntryTab always adds a 2020 record, so volume A
 * exists outside this month.
 */
package net.galrebex.smallbusiness_cn;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class Fragment1Test extends AppTestBase {
	private final String ym = new SimpleDateFormat("yyyy/MM/").format(new Date()); // this month
	/**
	 * ym is the date prefix yyyy/MM/ and month drops the slashes to yyyyMM, the form of p_data1,
	 * so records() reads only this month.
	 */
	private final String month = ym.substring(0, 4) + ym.substring(5, 7);

	@Test
	public void newSavesRecordsThatTheListShowsAndSorts() {
		startOnEntryTab(false);
		((Spinner) view(R.id.spinner_day)).setSelection(5);
		idle();
		type(R.id.edt_item, "pear", R.id.ed_Qty, "2", R.id.ed_UnitPrice, "3", R.id.ed_Money, "6", R.id.edt_custumer, "Sam");
		click(R.id.button_New_Item);
		// OUT makes the next record a sale: p_data3 is 1 and the quantity goes to p_out.
		click(R.id.button_OUT);
		type(R.id.edt_item, "apple", R.id.edt_spec, "big", R.id.ed_Qty, "1", R.id.ed_Money, "4.5");
		click(R.id.button_New_Item);
		idle();

		// Pear is a purchase, with its quantity in p_in and its customer. Apple is a sale with no
		// customer. Both take volume A, and money is kept as typed, 6 and 4.5.
		assertEquals(ym + "05|pear||2.0|0.0|6.0|Sam|" + month + "|A|0;" + ym + "05|apple|big|0.0|1.0|4.5||" + month + "|A|1",
				records("p_date,p_name,p_rule,p_in,p_out,p_price,p_who,p_data1,p_data2,p_data3"));
		click(R.id.tv_item_frag1);
		// Each click on the item header flips the name order: first apple, pear, then pear, apple.
		assertEquals(List.of("apple", "pear"), shown(R.id.Item));
		// Purchase money shows negative in red, and sales money positive in blue.
		assertEquals(List.of("4.50", "-6.00"), shown(R.id.Money));
		assertEquals(List.of(Color.BLUE, Color.RED), rows().stream()
				.map(row -> ((TextView) row.findViewById(R.id.Money)).getCurrentTextColor()).collect(toList()));
		click(R.id.tv_item_frag1);
		assertEquals(List.of("pear", "apple"), shown(R.id.Item));
	}

	@Test
	public void newWithoutQtyAndUnitPriceOrWithoutItemSavesNothing() {
		startOnEntryTab(false);
		type(R.id.edt_item, "pear");
		click(R.id.button_New_Item);
		// message() reads the text and then closes the dialog, so no dialog is left for the next
		// click.
		assertEquals(activity.getString(R.string.QtyCheck_Frag1), message());
		type(R.id.edt_item, "", R.id.ed_UnitPrice, "3");
		click(R.id.button_New_Item);
		assertEquals(activity.getString(R.string.ItemCheck_Frag1), message());
		// Neither refused save wrote a row for this month.
		assertEquals(null, records("p_name"));
	}

	@Test
	public void leavingAFieldFillsItFromTheOtherTwo() {
		startOnEntryTab(false);
		EditText qty = view(R.id.ed_Qty), price = view(R.id.ed_UnitPrice), money = view(R.id.ed_Money);
		type(R.id.ed_Qty, "2", R.id.ed_UnitPrice, "3");
		leave(qty);
		// Quantity 2 and unit price 3 give money 6 when the focus leaves the quantity.
		assertEquals("6", money.getText().toString());
		type(R.id.ed_UnitPrice, "", R.id.ed_Money, "10", R.id.ed_Qty, "3");
		leave(price);
		// Money 10 over quantity 3 is 3.333…, shown with two decimals as 3.33.
		assertEquals("3.33", price.getText().toString());
		type(R.id.ed_Qty, "", R.id.ed_UnitPrice, "3", R.id.ed_Money, "10");
		leave(money);
		// Money 10 over price 3 fills the quantity as 3, not 3.33.
		assertEquals("3", qty.getText().toString());
	}

	@Test
	public void arrowsKeepTheirBoundsAndTheDaysFitTheMonth() {
		startOnEntryTab(false);
		Spinner days = view(R.id.spinner_day);
		// Twelve left clicks from any month stop at 1, so the month cannot go below 1.
		for (int i = 0; i < 12; i++) click(R.id.img_btn_mon_left);
		assertEquals("1", text(R.id.textView_month));
		// January: 31 days plus the empty head makes 32.
		assertEquals(32, days.getCount());
		assertEquals("", days.getItemAtPosition(0));
		click(R.id.img_btn_mon_right);
		// Goes back to 2024, a leap year, so February lists 29 days plus the head.
		for (int i = Integer.parseInt(text(R.id.textView_year)); i > 2024; i--) click(R.id.img_btn_year_left);
		assertEquals(30, days.getCount());
		assertEquals("29", days.getItemAtPosition(29));
		click(R.id.img_btn_year_left);
		// 2023 gives February 28 days plus the head.
		assertEquals(29, days.getCount());
		for (int i = 0; i < 12; i++) click(R.id.img_btn_mon_right);
		assertEquals("12", text(R.id.textView_month));
		// 130 left clicks from 2023 stop at 1900, the lowest year the arrows reach.
		for (int i = 0; i < 130; i++) click(R.id.img_btn_year_left);
		assertEquals("1900", text(R.id.textView_year));
	}

	@Test
	public void editSavesQtyMoneyAndPickedDateOfAThousandsRow() {
		startOnEntryTab(true);
		// Pear's 3000 over quantity 2 shows a unit price of 1,500.00.
		assertEquals(List.of("1,500.00", "1.00"), shown(R.id.UnitPrice));
		((ListView) view(R.id.listView_fragment1)).performItemClick(rows().get(0), 0, 0);
		View popup = latestPopup();
		assertEquals("2", ((TextView) popup.findViewById(R.id.pop_edt_qty)).getText().toString());
		((EditText) popup.findViewById(R.id.pop_edt_qty)).setText("3");
		((EditText) popup.findViewById(R.id.pop_edt_price)).setText("4,500.00");
		popup.findViewById(R.id.pop_edt_day).performClick();
		View picker = latestPopup();
		DatePicker datePicker = picker.findViewById(R.id.datePicker1);
		// Keeps the picker's year and month and changes only the day, to 7.
		datePicker.updateDate(datePicker.getYear(), datePicker.getMonth(), 7);
		picker.findViewById(R.id.btn_PickDate).performClick();
		popup.findViewById(R.id.btn_update_popup).performClick();
		idle();

		// Only pear changed: day 07, p_out 3 and p_price 4500. Fig is untouched.
		assertEquals(ym + "07|pear|0.0|3.0|1500.0|4500.0|" + month + "|1;" + ym + "10|fig|0.0|1.0|1.0|1.0|" + month + "|1",
				records("p_date,p_name,p_in,p_out,p_single_price,p_price,p_data1,p_data3"));
		assertEquals(List.of(ym + "07", ym + "10"), shown(R.id.OrderDate));
		assertEquals(List.of("4,500.00", "1.00"), shown(R.id.Money));
	}

	@Test
	public void deleteModeRemovesTheTappedRecord() {
		startOnEntryTab(true);
		click(R.id.button_DropItem);
		ListView lv = view(R.id.listView_fragment1);
		// scrolling, the list hands fig's row the view that showed pear
		View fig = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals("fig", ((TextView) fig.findViewById(R.id.Item)).getText().toString());
		// The reused view shows its delete icon because delete mode is on.
		assertEquals(View.VISIBLE, fig.findViewById(R.id.imgBtn_lv_del).getVisibility());
		fig.findViewById(R.id.imgBtn_lv_del).performClick();
		// The icon brings up the row's DoDelete, and DoDelete removes fig's record.
		fig.findViewById(R.id.lv_frag1_DoDelete).performClick();
		idle();
		assertEquals(ym + "05|pear", records("p_date,p_name"));
		assertEquals(List.of("pear"), shown(R.id.Item));

		click(R.id.button_CancelItem);
		assertEquals(View.VISIBLE, view(R.id.button_DropItem).getVisibility());
		// After Cancel the rows hide their delete icon completely.
		assertEquals(View.GONE, rows().get(0).findViewById(R.id.imgBtn_lv_del).getVisibility());
	}

	@Test
	public void spinnersAddAndDeleteItemsSpecsAndCustomers() {
		startOnEntryTab(false);
		Spinner item = view(R.id.spinner_Item), spec = view(R.id.spinner_Spec), who = view(R.id.spinner_Customer);
		button(spec, 0).performClick();
		// Adding a spec before any item is chosen gives this message instead of a dialog.
		assertEquals(activity.getString(R.string.NewItemFirst_Frag1), message());
		add(item, "apple");
		add(spec, "big");
		// Each name added also fills its text field on the Entry tab.
		assertEquals("apple/big", text(R.id.edt_item) + "/" + text(R.id.edt_spec));
		add(who, "Supplier");
		click(R.id.button_OUT);
		add(who, "Customer");
		assertEquals(List.of("", "Customer"), items(who));
		click(R.id.button_IN);
		// The customer list follows IN and OUT: OUT lists customers, IN lists suppliers.
		assertEquals(List.of("", "Supplier"), items(who));

		button(item, 1).performClick(); // delete mode
		ViewGroup apple = dropDown(item, 1);
		apple.findViewById(R.id.IV_ItemSpinner).performClick();
		apple.findViewById(R.id.btn_ItemSpinner_DoDelete).performClick();
		assertEquals(List.of(""), items(item));
		// Deleting apple also removed its spec row, so only the two data3 entries are left.
		assertEquals("0##Supplier,1##Customer", query("select group_concat(data3) from data_list")); // apple/big gone
	}

	private void startOnEntryTab(boolean pearAndFig) {
		addRecord("A", "2020/01/01", "seed", "", false, 1, 1, ""); // a volume, in another month
		if (pearAndFig) { // two sales of this month
			addRecord("A", ym + "05", "pear", "", true, 2, 3000, "");
			addRecord("A", ym + "10", "fig", "", true, 1, 1, "");
		}
		start();
		openTab("Fragment1");
	}

	private void click(int id) {
		view(id).performClick();
	}

	/**
	 * Takes pairs of view id and text, in that order.
	 */
	private void type(Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) view((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	/**
	 * Moving the focus away lets the field's focus-loss handler fill the others.
	 */
	private void leave(View field) { // focus moves on to the comment
		field.requestFocus();
		view(R.id.ed_Comment).requestFocus();
	}

	private void add(Spinner spinner, String name) {
		button(spinner, 0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_add_item_dialog)).setText(name);
		dialog.findViewById(R.id.btn_add_item_dialog_ok).performClick();
		idle();
	}

	private String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.tv_message_dialog)).getText().toString();
		dialog.findViewById(R.id.btn_message_dialog).performClick();
		return text;
	}

	private View latestPopup() {
		// The content view of the popup window the app opened last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The list's rows, as its adapter draws them. */
	private List<View> rows() {
		idle();
		ListView lv = view(R.id.listView_fragment1);
		// Each getView call gets a null view to reuse, so every row is drawn new.
		return IntStream.range(0, lv.getCount()).mapToObj(i -> lv.getAdapter().getView(i, null, lv)).collect(toList());
	}

	private List<String> shown(int id) {
		idle();
		return rows(R.id.listView_fragment1, id);
	}

	/** This month's records: columns joined by '|', records by ';'. */
	private String records(String columns) {
		// Each column name becomes col||'|'||col, rows are joined by ';', and the result is null
		// when this month has no rows.
		return query("select group_concat(" + columns.replace(",", "||'|'||") + ", ';') from product_data where p_data1=?", month);
	}

	private static String query(String sql, String... args) {
		return DatabaseUtils.stringForQuery(MainActivity.sqldb, sql, args);
	}
}
