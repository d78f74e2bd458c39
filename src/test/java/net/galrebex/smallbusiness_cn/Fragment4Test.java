/*
 * Checks the settings tab. Its buttons open the store and a weibo page through view intents, and
 * start nothing when no app handles the link. It purges both tables after a confirm dialog, and
 * exports every record of every volume to a dated CSV that it then shares.
 */
package net.galrebex.smallbusiness_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Fragment4Test extends AppTestBase {

	@Test
	public void settingsTabOpensLinksAndSharesTheExport() throws Exception {
		addRecord("A", "2024/01/05", "apple", "", true, 2, 20, "");
		start();
		openTab("Fragment4");
		view(R.id.button1_frag4).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=net.galrebex.smallbusiness_cn", viewed());
		view(R.id.button3_frag4).performClick();
		assertEquals("http://www.weibo.com/example_shop", viewed());
		// With activity checking on, Robolectric starts only activities that resolve, so the store
		// link below starts nothing.
		shadowOf(activity.getApplication()).checkActivities(true); // no app opens the link
		view(R.id.button1_frag4).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(activity.getApplication()).checkActivities(false);

		view(R.id.button5_frag4).performClick();
		// Only the paths are compared, so the shared Uri's scheme does not matter.
		assertEquals(exportFile().getPath(), sharedFile().getPath());
		assertTrue(exportFile().isFile());
	}

	@Test
	public void purgeAsksThenCancelKeepsAllAndOkEmptiesBothTables() throws Exception {
		addRecord("A", "2024/01/05", "apple", "", true, 2, 20, "");
		start();
		// Puts a row in data_list so the purge can be seen to empty both tables, not only
		// product_data.
		MainActivity.sqldb.execSQL("insert into data_list (data1) values (?)", new Object[] { "apple" });
		openTab("Fragment4");
		view(R.id.button4_frag4).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.MessagePurgeDB_frag4),
				((TextView) ask.findViewById(R.id.tv_message_dialog2)).getText().toString());
		ask.findViewById(R.id.btn_message_dialog2_Cancel).performClick();
		// The pause and idle give any work started by Cancel time to run, so the unchanged counts
		// below show that no purge happened.
		Thread.sleep(300);
		idle();
		assertFalse(ask.isShowing());
		assertEquals("1 1", rows());
		assertNull(ShadowToast.getTextOfLatestToast());

		view(R.id.button4_frag4).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dialog2_OK).performClick();
		String done = activity.getString(R.string.MessagePurgeDBSuccess_frag4);
		// The success toast comes later than the click, so the test polls for it.
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0 0", rows());
	}

	@Test
	public void exportWritesEveryRecordOfEveryVolumeVolumeFirst() throws Exception {
		addRecord("A", "2024/01/05", "apple", "red", true, 2, 20, "Li");
		addRecord("B", "2023/12/31", "pear", "", false, 4, 10, "Wang");
		start();
		openTab("Fragment4");
		view(R.id.button5_frag4).performClick();
		// The share intent appearing marks the export as finished, so the file can then be read.
		waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
		// Unit price is money over quantity: 20 / 2 = 10.00 and 10 / 4 = 2.50. Purchase money is
		// negative, as on the other tabs.
		assertEquals(Arrays.asList(
				"\"账册\",\"日期\",\"品名\",\"规格\",\"进货\",\"出货\",\"客户/厂商\",\"单价\",\"金额\",\"备注\"",
				"\"A\",\"2024/01/05\",\"apple\",\"red\",\"0\",\"2\",\"Li\",\"10.00\",\"20.00\",\"\"",
				"\"B\",\"2023/12/31\",\"pear\",\"\",\"4\",\"0\",\"Wang\",\"2.50\",\"-10.00\",\"\""),
				Files.readAllLines(exportFile().toPath()));
	}

	private String viewed() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/**
	 * Returns the row counts as "product_data data_list", such as "1 1" after setup.
	 */
	private static String rows() {
		return DatabaseUtils.queryNumEntries(MainActivity.sqldb, "product_data") + " "
				+ DatabaseUtils.queryNumEntries(MainActivity.sqldb, "data_list");
	}

	/**
	 * Unlike the per-volume exports, this name has no volume suffix, and its day is unpadded.
	 */
	private File exportFile() {
		return new File(Environment.getExternalStorageDirectory(), "smallbusiness_cn/"
				+ new SimpleDateFormat("yyyy_MM_d").format(new Date()) + activity.getString(R.string.Filename_Frag4) + ".csv");
	}
}
