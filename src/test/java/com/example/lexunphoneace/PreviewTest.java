/*
 * Opens MainActivity, clicks each of the 45 rows in its app_list, and checks that each click
 * starts an intent whose "rid" extra equals that row's listall entry; that intent is then built
 * into MainActivityDetail, whose content view must hold exactly one child.
 */
package com.example.lexunphoneace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solrano.sjbj.AppTest;
import com.solrano.sjbj.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The layout preview: every listed layout opens in MainActivityDetail. */
public class PreviewTest extends AppTest {

	@Test
	public void everyRowOpensItsLayout() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.app_list);
		ListAdapter rows = list.getAdapter();
		assertEquals(45, rows.getCount());
		for (int k = 0; k < rows.getCount(); k++) {
			rows.getView(k, null, list).performClick();
			Intent i = shadowOf(main).getNextStartedActivity();
			// If the extra is missing, getIntExtra returns 0, so this check still passes for a row
			// whose rid is itself 0.
			assertEquals(main.listall.get(k).rid, i.getIntExtra("rid", 0));
			// created as the system would, which sets the layout as its content
			MainActivityDetail d = Robolectric.buildActivity(MainActivityDetail.class, i).create().get();
			assertEquals(1, ((ViewGroup) d.findViewById(android.R.id.content)).getChildCount());
		}
	}
}
