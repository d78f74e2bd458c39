package net.galrebex.smallbusiness_cn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A spinner whose choice Fragment4 reads as text; no layout creates one.
 */
public class MultiSelectionSpinner extends Spinner {

	public MultiSelectionSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getSelectedItemsAsString() {
		return getSelectedItem() == null ? "" : getSelectedItem().toString();
	}
}
