/*
 * Checks the yearly analysis tab. For the year shown, it sums in and out quantity and money per
 * item and spec of volume A, and the arrows step between years.
 */
package net.galrebex.smallbusiness_cn;

import static org.junit.Assert.assertEquals;


import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class Fragment5Test extends AppTestBase {

	@Test
	public void analysisSumsPerItemForTheYearAndTheArrowsChangeIt() {
		int y = Calendar.getInstance().get(Calendar.YEAR);
		addRecord("A", y + "/01/05", "apple", "red", false, 1200, 2400, "Li");
		addRecord("A", y + "/02/05", "apple", "red", true, 4, 60.5, "Zhang");
		addRecord("A", y + "/02/06", "pear", "", true, 2.5, 30, "Zhang");
		addRecord("A", (y - 1) + "/12/31", "apple", "red", false, 3, 9, "Li");
		addRecord("B", y + "/01/05", "apple", "red", true, 7, 70, "Wang");
		start();
		openTab("Fragment5");
		assertEquals(String.valueOf(y), text(R.id.tv_Year_frag5));
		// Apple is 1200 in and 4 out, so stock is 1,196. In money is 2,400.00 and out money is
		// 60.50, giving a profit of 60.5 − 2400 = −2,339.50. Whole quantities show no decimals,
		// while 2.5 shows as 2.50.
		assertEquals(Arrays.asList("apple red 1,200 4 1,196 2,400.00 60.50 -2,339.50", "pear  0 2.50 -2.50 0.00 30.00 30.00"), rows());

		view(R.id.img_btn_year_left_frag5).performClick();
		assertEquals(String.valueOf(y - 1), text(R.id.tv_Year_frag5));
		// Last year holds only the 12/31 purchase: 3 in, with a profit of −9.00. Volume B is left
		// out in both years.
		assertEquals(Arrays.asList("apple red 3 0 3 9.00 0.00 -9.00"), rows());
		view(R.id.img_btn_year_right_frag5).performClick();
		assertEquals(2, rows().size());
	}

	private List<String> rows() {
		return rows(R.id.listView_fragment5, R.id.Item_frag5, R.id.Spec_frag5, R.id.Qty_In_frag5, R.id.Qty_out_frag5,
				R.id.Qty_frag5, R.id.InPrice_frag5, R.id.OutPrice_frag5, R.id.Profit_frag5);
	}
}
