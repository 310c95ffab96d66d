/*
 * Walks from the splash screen to the tab host and the forum topic list, and saves the windows as
 * PNG files under target/screens. Native graphics mode and a fixed 360x640 dp hdpi screen let shot
 * draw real pixels at a known size. While the user is signed out, the mine and more buttons start
 * LoginAct and the current tab stays 1. After signIn, those buttons switch to tabs 2 and 3. topics
 * unwraps the list's HeaderViewListAdapter to reach the TopicAdapter and returns null until the
 * list has an adapter, which waitFor uses as the sign that the first page has arrived.
 */
package com.solrano.sjbj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrano.login.LoginAct;
import com.solrano.sjbj.adapter.TopicAdapter;
import com.solrano.sjgslib.bean.TopicBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher, the tabs, the forum list, against the stand-in. Run it alone with
 * {@code mvn test -Dtest=StartTest}: it saves each screen as a PNG under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartTest extends AppTest {

	@Before
	public void reset() {
		BaseApplication.isChangeForum = false;
		BaseApplication.bundles = null;
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		// Uses the decor view's laid-out size. Bitmap.createBitmap throws if the width or height
		// is 0, so the window must already be measured.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// The quality argument is ignored for PNG, which is lossless.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static TopicAdapter topics(HomeAct home) {
		ListView l = (ListView) home.findViewById(R.id.phone_ace_list_main_home_id).findViewById(android.R.id.list);
		return l.getAdapter() == null ? null : (TopicAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void launcherOpensTheTabsAndTheForumList() throws Exception {
		final LodingActivity splash = start(LodingActivity.class, null);
		shot(splash, "1-splash");
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		DefaultAct tabs = next(splash, DefaultAct.class);
		TabHost host = tabs.getTabHost();
		assertEquals(0, host.getCurrentTab());
		tabs.findViewById(R.id.include_bottom_btn_down).performClick();
		assertEquals(1, host.getCurrentTab());
		// signed out, "mine" and "more" ask for sign-in and stay on the tab
		tabs.findViewById(R.id.include_bottom_btn_mine).performClick();
		next(tabs, LoginAct.class);
		tabs.findViewById(R.id.click_more_btn_id).performClick();
		next(tabs, LoginAct.class);
		assertEquals(1, host.getCurrentTab());
		signIn("tester", "test123");
		tabs.findViewById(R.id.include_bottom_btn_mine).performClick();
		assertEquals(2, host.getCurrentTab());
		tabs.findViewById(R.id.click_more_btn_id).performClick();
		assertEquals(3, host.getCurrentTab());
		tabs.findViewById(R.id.include_bottom_btn_forum).performClick();
		assertEquals(0, host.getCurrentTab());

		final HomeAct home = start(HomeAct.class, null);
		waitFor(() -> topics(home) != null);
		assertEquals("手机报价", ((TextView) home.findViewById(R.id.phone_act_head_title_text_id)).getText().toString());
		assertEquals(10, topics(home).getCount());
		assertEquals("报价讨论 第1帖", ((TopicBean) topics(home).getItem(0)).title);
		assertEquals(19733, BaseApplication.currentForumId);
		// Lets pending work run on before the windows are drawn, so the screenshots show the
		// loaded state.
		idleFor(300);
		shot(tabs, "2-tabs");
		shot(home, "3-forum");
	}
}
