package net.galrebex.smallbusiness_cn;

import static org.junit.Assert.assertEquals;

import android.widget.TabHost;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
	static void dump(android.view.View v, String ind) {
		System.out.println("DBG " + ind + v.getClass().getSimpleName() + " id=" + Integer.toHexString(v.getId()) + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
		}
	}

	@Test
	public void startShowsSixTabsWithVolumeTabFirst() throws Exception {
		start();
		TabHost tabHost = view(android.R.id.tabhost);
		dump(activity.getWindow().getDecorView(), "");
		System.out.println("DBG "+tabHost.getTabWidget().getTabCount()+" "+tabHost.getTabWidget().getChildCount()+" "+tabHost.getCurrentTabTag()+" "+tabHost.getTabContentView().getChildCount());
		assertEquals(6, tabHost.getTabWidget().getTabCount());
		assertEquals("Fragment0", tabHost.getCurrentTabTag());
		for (String tag : new String[] { "Fragment1", "Fragment2", "Fragment3", "Fragment5", "Fragment4", "Fragment0" }) {
			openTab(tag);
		}
	}
}
