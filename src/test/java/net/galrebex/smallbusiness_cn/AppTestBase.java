package net.galrebex.smallbusiness_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its host does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void clearStaticState() {
		// static fields outlive a test in Robolectric's sandbox
		MainActivity.FCurrentVolume = null;
	}

	protected MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void openTab(String tag) {
		TabHost tabHost = activity.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTabByTag(tag);
		idle();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	/** The rows the list shows: in each, the texts of the given views joined by a space. */
	protected List<String> rows(int listId, int... ids) {
		ListView list = view(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringJoiner texts = new StringJoiner(" ");
			for (int id : ids)
				texts.add(((TextView) row.findViewById(id)).getText());
			rows.add(texts.toString());
		}
		return rows;
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The rows a spinner lists. */
	protected static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add(String.valueOf(spinner.getItemAtPosition(i)));
		}
		return items;
	}

	/**
	 * A spinner's drop-down row as its adapter draws it, under a detached parent: the BACK key the
	 * row's buttons send to close the drop-down does not reach the activity.
	 */
	protected ViewGroup dropDown(Spinner spinner, int position) {
		return (ViewGroup) spinner.getAdapter().getDropDownView(position, null, new FrameLayout(activity));
	}

	/** The New (0) or Delete/Cancel (1) button of the drop-down's first row. */
	protected TextView button(Spinner spinner, int which) {
		return (TextView) dropDown(spinner, 0).getChildAt(which);
	}

	/** Runs the main looper until work on other threads has made the condition true. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Waits for the share chooser and returns the file its ACTION_SEND attaches. */
	protected Uri sharedFile() throws InterruptedException {
		Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	/** A record as the Entry tab saves it, written before the app starts. */
	protected static void addRecord(String volume, String date, String item, String spec, boolean out,
			double qty, double money, String who) {
		SQLiteDatabase db = new DataHelper(RuntimeEnvironment.getApplication(), MainActivity.DB_NAME, null,
				MainActivity.DB_VERSION).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("p_date", date);
		values.put("p_name", item);
		values.put("p_rule", spec);
		values.put("p_in", out ? 0 : qty);
		values.put("p_out", out ? qty : 0);
		values.put("p_who", who);
		values.put("p_single_price", qty == 0 ? 0 : money / qty);
		values.put("p_price", money);
		values.put("p_command", "");
		values.put("p_data1", date.substring(0, 4) + date.substring(5, 7));
		values.put("p_data2", volume);
		values.put("p_data3", out ? "1" : "0");
		db.insert("product_data", null, values);
		db.close();
	}
}
