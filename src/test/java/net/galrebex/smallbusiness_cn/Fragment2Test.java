/*
 * Checks the stock tab for volume A. Each item and spec gets a quantity and a money figure, and
 * negative stock is coloured. The tab sorts by header clicks, can hide zero stock, and exports a
 * CSV that it shares, or shows a toast when the file cannot be written. A record with true is a
 * sale that takes quantity out; a record with false is a purchase that adds it.
 */
package net.galrebex.smallbusiness_cn;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Fragment2Test extends AppTestBase {

	/**
	 * Volume B's apple record never appears, so every list below covers volume A only.
	 */
	@Before
	public void records() {
		addRecord("A", "2024/01/05", "apple", "red", false, 10, 1300.5, "Li");
		addRecord("A", "2024/01/06", "apple", "red", true, 3.5, 60, "Zhang");
		addRecord("A", "2024/01/07", "pear", "", false, 2, 30, "Li");
		addRecord("A", "2024/02/01", "pear", "", true, 2, 50, "Zhang");
		addRecord("A", "2024/02/02", "plum", "big", true, 3, 12.5, "Zhang");
		addRecord("B", "2024/02/03", "apple", "red", false, 99, 99, "Li");
	}

	@Test
	public void stockShowsQtyAndReversedMoneyPerItemAndSpecAndSortsByHeader() {
		start();
		openTab("Fragment2");
		// Rows join their columns with spaces. Apple is 10 in minus 3.5 out, giving 6.50. Its
		// money is purchase minus sale: 1300.5 − 60 = 1,240.50. Pear nets to 0, with 30 − 50 =
		// −20.00. Plum is only a sale, so −3 and −12.50.
		assertEquals(Arrays.asList("apple red 6.50 1,240.50", "pear  0 -20.00", "plum big -3 -12.50"),
				rows(R.id.listView_fragment2, R.id.Item_frag2, R.id.Spec_frag2, R.id.Qty_frag2, R.id.Money_frag2));
		// Row 2 is plum with stock −3, so negative stock is red; apple's positive stock stays
		// black.
		assertEquals(Color.RED, qtyColour(2));
		assertEquals(Color.BLACK, qtyColour(0));

		// The first click sorts by quantity ascending (−3, 0, 6.5), and the second click reverses
		// it.
		view(R.id.tv_frag2_stock_qty).performClick();
		assertEquals(Arrays.asList("plum", "pear", "apple"), items());
		view(R.id.tv_frag2_stock_qty).performClick();
		assertEquals(Arrays.asList("apple", "pear", "plum"), items());
	}

	@Test
	public void nonZeroSwitchHidesZeroStock() {
		start();
		openTab("Fragment2");
		((RadioButton) view(R.id.button_None_Zero_frag2)).setChecked(true);
		assertEquals(Arrays.asList("apple", "plum"), items());
		((RadioButton) view(R.id.button_All_Item_frag2)).setChecked(true);
		assertEquals(Arrays.asList("apple", "pear", "plum"), items());
	}

	@Test
	public void exportWritesStockLinesAndSharesFileOrToastsFailure() throws Exception {
		start();
		openTab("Fragment2");
		// The name uses an unpadded day ("d"), the tab's file-name string and the volume name.
		File file = new File(Environment.getExternalStorageDirectory() + "/smallbusiness_cn/",
				new SimpleDateFormat("yyyy_MM_d").format(new Date()) + activity.getString(R.string.Filename_Frag2) + "A.csv");
		view(R.id.imgButton_SendOut_frag2).performClick();
		assertEquals(Uri.parse("file://" + file), sharedFile());
		assertEquals(Arrays.asList("\"品名\",\"规格\",\"库存量\",\"库存金额\"", "\"apple\",\"red\",\"6.50\",\"1,240.50\"",
				"\"pear\",\"\",\"0\",\"-20.00\"", "\"plum\",\"big\",\"-3\",\"-12.50\""), Files.readAllLines(file.toPath()));

		file.delete();
		// A folder at the file's path makes the write fail. The toast is waited for rather than
		// checked at once.
		file.mkdir(); // the file can't be written
		view(R.id.imgButton_SendOut_frag2).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.CSV_ExportFailed), ShadowToast.getTextOfLatestToast());
	}

	private List<String> items() {
		return rows(R.id.listView_fragment2, R.id.Item_frag2);
	}

	/**
	 * Builds a fresh row view from the adapter and reads the text colour of its quantity.
	 */
	private int qtyColour(int pos) {
		ListView lv = view(R.id.listView_fragment2);
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.Qty_frag2)).getCurrentTextColor();
	}
}
