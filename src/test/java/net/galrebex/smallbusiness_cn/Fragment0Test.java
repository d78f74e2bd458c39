/*
 * Drives the volume tab. The spinner lists "" and then each distinct volume, and the chosen volume
 * shows on every tab. New adds a volume, and an empty book keeps asking until a volume is named.
 * Delete removes only that volume's records, even when the activity is destroyed while the delete
 * is running. Records are written before start through addRecord and read back through volumes().
 */
package net.galrebex.smallbusiness_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Fragment0Test extends AppTestBase {

	@Test
	public void chosenVolumeShowsOnEveryTabAndNewAddsOne() {
		addRecord("A", "2024/01/05", "apple", "", false, 1, 1, "");
		addRecord("B", "2024/01/06", "pear", "", true, 1, 2, "");
		start();
		Spinner spinner = view(R.id.spinner_Volume);
		// The empty head row comes first; the app then starts on A, the first volume.
		assertEquals(List.of("", "A", "B"), items(spinner));
		assertEquals("A", text(R.id.tv_CurrentVolume_Frag0));
		// Position 2 is B, because position 0 is the head row.
		spinner.setSelection(2);
		idle();
		assertEquals("B", text(R.id.tv_CurrentVolume_Frag0));
		openTab("Fragment1");
		assertEquals("B", text(R.id.tv_CurrentVolume_Frag1));
		openTab("Fragment2");
		assertEquals("B", text(R.id.tv_CurrentVolume_Frag2));
		openTab("Fragment3");
		assertEquals("B", text(R.id.tv_CurrentVolume_Frag3));
		openTab("Fragment5");
		assertEquals("B", text(R.id.tv_CurrentVolume_Frag5));

		openTab("Fragment0");
		spinner = view(R.id.spinner_Volume);
		// The first child of the drop-down's first row is the New button.
		button(spinner, 0).performClick(); // New
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_add_item_dialog)).setText("C");
		dialog.findViewById(R.id.btn_add_item_dialog_ok).performClick();
		idle();
		assertEquals(List.of("", "A", "B", "C"), items(spinner));
		assertEquals("C", text(R.id.tv_CurrentVolume_Frag0));
	}

	@Test
	public void emptyBookAsksForVolumeAgainUntilNamed() {
		start();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// The dialog cannot be cancelled, so Back does not get past it without a name.
		assertFalse(shadowOf(ask).isCancelable());
		// OK with no name closes this dialog and opens a new one.
		ask.findViewById(R.id.btn_message_dialog).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertFalse(ask.isShowing());
		assertTrue(again.isShowing());

		((EditText) again.findViewById(R.id.edVolume)).setText("Shop");
		again.findViewById(R.id.btn_message_dialog).performClick();
		idle();
		assertFalse(again.isShowing());
		assertEquals("Shop", text(R.id.tv_CurrentVolume_Frag0));
		openTab("Fragment1");
		assertEquals("Shop", text(R.id.tv_CurrentVolume_Frag1));
	}

	@Test
	public void deleteRemovesOnlyThatVolumesRecords() throws Exception {
		addRecord("A", "2024/01/05", "apple", "", false, 1, 1, "");
		addRecord("A", "2024/02/05", "apple", "", true, 1, 2, "");
		addRecord("B", "2024/01/06", "pear", "", true, 1, 2, "");
		start();
		Spinner spinner = view(R.id.spinner_Volume);
		// The first click turns on delete mode, and the same button then reads Cancel.
		button(spinner, 1).performClick(); // Delete: delete mode
		assertEquals(activity.getString(R.string.Cancel), button(spinner, 1).getText().toString());
		// Position 1 is A's row.
		ViewGroup rowA = dropDown(spinner, 1);
		ImageView icon = rowA.findViewById(R.id.IV_ItemSpinner);
		View doDelete = rowA.findViewById(R.id.btn_ItemSpinner_DoDelete);
		assertNotNull(icon.getDrawable());
		// Tapping the row's icon brings up its own delete button.
		icon.performClick();
		assertEquals(View.VISIBLE, doDelete.getVisibility());

		doDelete.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_message_dialog2_Cancel).performClick();
		assertFalse(confirm.isShowing());
		// Cancel in the confirmation leaves all three records.
		assertEquals("A,A,B", volumes());

		doDelete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dialog2_OK).performClick();
		String done = activity.getString(R.string.VolumeDeleteSuccess_Frag0);
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		// The delete runs off the main thread, hence waitFor. Only B's record is left, and B
		// becomes the current volume.
		assertEquals("B", volumes());
		assertEquals(List.of("", "B"), items(spinner));
		assertEquals("B", text(R.id.tv_CurrentVolume_Frag0));

		button(spinner, 1).performClick(); // Delete, then the mode's Cancel
		button(spinner, 1).performClick();
		// Two clicks turn delete mode on and off again, and the label goes back to Delete.
		assertEquals(activity.getString(R.string.Delete), button(spinner, 1).getText().toString());

		// the user leaves while the delete still runs
		button(spinner, 1).performClick();
		ViewGroup rowB = dropDown(spinner, 1);
		rowB.findViewById(R.id.IV_ItemSpinner).performClick();
		rowB.findViewById(R.id.btn_ItemSpinner_DoDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dialog2_OK).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The activity is destroyed before the delete ends. The delete still finishes, and its
		// progress dialog closes.
		controller.pause().stop().destroy();
		waitFor(() -> !progress.isShowing());
		assertEquals(null, volumes());
	}

	/** The volume of each saved record. */
	private static String volumes() {
		// group_concat over no rows gives null, which the last check expects.
		return DatabaseUtils.stringForQuery(MainActivity.sqldb, "select group_concat(p_data2) from product_data", null);
	}
}
