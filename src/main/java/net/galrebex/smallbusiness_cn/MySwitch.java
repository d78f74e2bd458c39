package net.galrebex.smallbusiness_cn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch; Fragment3 keeps a field of this type, and no layout creates one.
 */
public class MySwitch extends CompoundButton {

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
