/*
 * Checks the main activity: six tabs with Fragment0 current, the install date stored on first
 * start, and tab titles that shrink long text to fit. It also checks a review notice shown once
 * three days after install, where OK opens the store and Cancel only closes it. installedDaysAgo
 * must run before start so the activity reads the backdated date.
 */
package net.galrebex.smallbusiness_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics make drawing produce real pixels, which saveScreen needs for a meaningful PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestBase {

	/** Also the README's start command: it saves what the screen shows to target/start-screen.png. */
	@Test
	public void startShowsSixTabsAndStoresInstallDate() throws Exception {
		start();
		TabHost tabHost = view(android.R.id.tabhost);
		assertEquals(6, tabHost.getTabWidget().getTabCount());
		assertEquals("Fragment0", tabHost.getCurrentTabTag());
		TextView title = (TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.custom_tab_title);
		assertEquals(activity.getString(R.string.TabName1), title.getText().toString());
		saveScreen(new File("target/start-screen.png"));

		Calendar today = Calendar.getInstance();
		ConfigIni config = new ConfigIni(activity);
		config.load();
		// The stored date has no zero padding, for example "2025/3/7".
		assertEquals(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH),
				config.get("install_date"));
		// Each tag must become the current tab; ending with Fragment0 returns to the first tab.
		for (String tag : new String[] { "Fragment1", "Fragment2", "Fragment3", "Fragment5", "Fragment4", "Fragment0" }) {
			openTab(tag);
			assertEquals(tag, tabHost.getCurrentTabTag());
		}
	}

	@Test
	public void noticeShowsOnceThreeDaysAfterInstallAndOkOpensStore() throws Exception {
		installedDaysAgo(3);
		start();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.Message_Comment_frag4),
				((TextView) notice.findViewById(R.id.tv_message_dialog2)).getText().toString());
		notice.findViewById(R.id.btn_message_dialog2_OK).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("id=net.galrebex.smallbusiness_cn"));
		assertFalse(notice.isShowing());

		// After the reset, a null latest dialog means the second start showed no notice, so it
		// appears only once.
		ShadowDialog.reset();
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noticeCancelCloses() throws Exception {
		installedDaysAgo(3);
		start();
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.btn_message_dialog2_Cancel).performClick();
		assertFalse(notice.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void tabTitleShrinksLongTextToItsWidth() throws Exception {
		start();
		TabHost tabHost = view(android.R.id.tabhost);
		AutoResizeTextView title = (AutoResizeTextView) tabHost.getTabWidget().getChildTabViewAt(0)
				.findViewById(R.id.custom_tab_title);
		float before = title.getTextSize();
		String text = "一个很长很长很长的账册标签";
		title.setText(text);
		idle();
		// The shrunk text must fit the width yet fill more than three quarters of it, so the text
		// is not made far smaller than needed.
		assertTrue(title.getTextSize() < before);
		assertTrue(title.getPaint().measureText(text) <= title.getWidth());
		assertTrue(title.getPaint().measureText(text) > title.getWidth() * 3 / 4);
		// Null text reads back as an empty string.
		title.setText(null);
		assertEquals("", title.getText().toString());

		title.setMaxLines(1);
		assertEquals(1, title.getMaxLines());
	}

	private void installedDaysAgo(int days) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, -days);
		ConfigIni config = new ConfigIni(RuntimeEnvironment.getApplication());
		config.load();
		// Writes the date as y/m/d, unpadded and the given number of days before today, the same
		// form the start test expects.
		config.set("install_date", date.get(Calendar.YEAR) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.DAY_OF_MONTH));
		config.store();
		// a volume, so the Volume tab asks for none
		addRecord("A", "2024/01/05", "apple", "", false, 1, 1, "");
	}

	private void saveScreen(File file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's size. The quality of 100 has no effect for PNG,
		// which is lossless.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
