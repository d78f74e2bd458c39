/*
 * Runs the backup tab against a cloud service started locally before each test and closed after
 * it. Its settings come from a properties file, with data.dir pointed at a new temporary folder.
 * The tests cover upload then purge and restore, a wrong password in both directions, a service
 * that cannot be reached, and a restore that cannot unpack. Work on other threads is awaited with
 * waitFor, which polls the latest dialog's message or toast.
 */
package net.galrebex.smallbusiness_cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cloudstandin.CloudStandIn;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CloudBackupTest extends AppTestBase {
	@Rule
	public TemporaryFolder cloudData = new TemporaryFolder();
	private CloudStandIn cloud;

	@Before
	public void startCloud() throws Exception {
		Properties settings = new Properties();
		try (Reader in = new FileReader("stubs/cloud/cloud.properties")) {
			settings.load(in);
		}
		// Each test's uploads land in its own empty folder, so the userdata/demo checks start
		// clean.
		settings.setProperty("data.dir", cloudData.getRoot().getPath());
		cloud = CloudStandIn.start(settings);
	}

	@After
	public void stopCloud() {
		cloud.close();
	}

	@Test
	public void uploadThenDownloadAfterPurgeBringsTheRecordsBack() throws Exception {
		// Dated today, so the Entry list of this month shows it; with the record saved through the
		// app the list holds 2.
		addRecord("A", new SimpleDateFormat("yyyy/MM/dd").format(new Date()), "apple", "", true, 2, 20, "");
		start();
		openTab("Fragment1");
		((EditText) view(R.id.edt_item)).setText("pear"); // one saved through the running app
		((EditText) view(R.id.ed_Qty)).setText("3");
		view(R.id.button_New_Item).performClick();
		assertEquals(2, ((ListView) view(R.id.listView_fragment1)).getCount());

		openTab("Fragment4");
		backup(R.id.btnExp, "demo", "demo123");
		waitFor(() -> "傳輸成功".equals(message()));
		// The upload is kept as a zip under the user's folder in the service data.
		assertTrue(new File(cloudData.getRoot(), "userdata/demo/product_sqlite.zip").isFile());

		view(R.id.button4_frag4).performClick();
		// Purge asks first; OK in the two-button dialog lets it run.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dialog2_OK).performClick();
		String purged = activity.getString(R.string.MessagePurgeDBSuccess_frag4);
		waitFor(() -> purged.equals(ShadowToast.getTextOfLatestToast()));

		backup(R.id.btnImp, "demo", "demo123");
		String restored = activity.getString(R.string.MessageImportDBSuccess_frag4);
		waitFor(() -> restored.equals(ShadowToast.getTextOfLatestToast()));
		openTab("Fragment1");
		// The same count as before the purge shows both records came back.
		assertEquals(2, ((ListView) view(R.id.listView_fragment1)).getCount());
	}

	@Test
	public void wrongPasswordShowsTheServiceMessageAndMovesNothing() throws Exception {
		addRecord("A", "2024/01/05", "apple", "", true, 2, 20, "");
		start();
		openTab("Fragment4");
		for (int button : new int[] { R.id.btnExp, R.id.btnImp }) {
			backup(button, "demo", "wrong");
			// Both buttons give the same text. Clicking its button closes it before the next
			// button opens a login dialog.
			waitFor(() -> "請輸入正確的帳號密碼".equals(message()));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dialog).performClick();
		}
		// Nothing was kept for the user, nothing was unpacked to external storage, and the one
		// record is still there.
		assertArrayEquals(new String[0], new File(cloudData.getRoot(), "userdata/demo").list());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "smallbusiness").exists());
		assertEquals(1, DatabaseUtils.queryNumEntries(MainActivity.sqldb, "product_data"));
	}

	@Test
	public void unreachableServiceShowsTheErrorAndClosesTheProgress() throws Exception {
		// With the service closed before start, every connection fails.
		cloud.close();
		start();
		openTab("Fragment4");
		backup(R.id.btnExp, "demo", "demo123");
		// Read right after the click, the latest dialog is still the progress one, before a
		// message dialog takes its place.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> message() != null);
		assertTrue(message().contains("Connect"));
		assertFalse(progress.isShowing());
	}

	@Test
	public void restoreThatCannotCopyIsReportedAsFailed() throws Exception {
		addRecord("A", "2024/01/05", "apple", "", true, 2, 20, "");
		start();
		openTab("Fragment4");
		backup(R.id.btnExp, "demo", "demo123");
		waitFor(() -> "傳輸成功".equals(message()));
		// a folder stands where the backup is unpacked to
		new File(Environment.getExternalStorageDirectory(), "smallbusiness/product.sqlite/old").mkdirs();

		backup(R.id.btnImp, "demo", "demo123");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("資料庫匯入失敗"));
		// The count is unchanged, so the failed restore left the open data as it was.
		assertEquals(1, DatabaseUtils.queryNumEntries(MainActivity.sqldb, "product_data"));
	}

	/**
	 * Opens the login dialog of the given button, fills it in and confirms.
	 */
	private void backup(int button, String user, String password) {
		view(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_username)).setText(user);
		((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
		dialog.findViewById(R.id.btn_message_dialog_backup_OK).performClick();
	}

	private static String message() {
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_dialog);
		// null when the latest dialog has no message view, as while only progress shows.
		return text == null ? null : text.getText().toString();
	}
}
