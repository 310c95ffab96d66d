/*
 * Runs HomeAct against the server at the sjbj.server system property and checks its topic list: a
 * first page of ten rows, ten more each time the list is scrolled to its end and comes to rest,
 * and a return to the first ten on a pull or a tap on the refresh button. The static helpers open
 * the screen, find the list inside its PullToRefreshListView and read rows from its TopicAdapter.
 * scrollToEnd and pull drive the list with the scroll state and touch events a user would produce.
 * Failure cases point sjbj.server at an unreachable local port, and some later point it back at
 * base to check recovery.
 */
package com.solrano.sjbj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.msglib.MessageDetailActivity;
import com.solrano.sjbj.adapter.TopicAdapter;
import com.solrano.sjgslib.bean.TopicBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** HomeAct: the forum's topics page by page, pull to refresh, the refresh button, cached page 1, the badge. */
public class HomeTest extends AppTest {

	/**
	 * BaseApplication's static fields outlive a single test, so they are cleared before each test
	 * to keep one test's state out of the next test's first load.
	 */
	@Before
	public void reset() {
		BaseApplication.isChangeForum = false;
		BaseApplication.bundles = null;
	}

	static TopicAdapter topics(HomeAct home) {
		return StartTest.topics(home);
	}

	/**
	 * The refreshable view is the plain ListView inside the pull-to-refresh wrapper; scrolling and
	 * selection act on it.
	 */
	static ListView list(HomeAct home) {
		return ((PullToRefreshListView) home.findViewById(R.id.phone_ace_list_main_home_id)).getRefreshableView();
	}

	static String title(HomeAct home, int row) {
		return ((TopicBean) topics(home).getItem(row)).title;
	}

	/**
	 * Waits until the adapter exists, so callers can read counts and titles straight away.
	 */
	static HomeAct open() throws Exception {
		final HomeAct home = start(HomeAct.class, null);
		waitFor(() -> topics(home) != null);
		return home;
	}

	/** Scrolls the list to its end and stops there, as a fling does. */
	static void scrollToEnd(final HomeAct home, final int rows) throws Exception {
		// Each step scrolls by half the list's height until the last row is visible. The cap of 50
		// steps ends the loop even if the end is never reached.
		ListView l = list(home);
		for (int k = 0; k < 50 && l.getLastVisiblePosition() < l.getCount() - 1; k++) l.scrollListBy(l.getHeight() / 2);
		// Scrolling alone does not report that the list came to rest, so the registered listener
		// is called directly with SCROLL_STATE_IDLE, as a fling that stops would call it.
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// rows is the count expected afterwards: 20 after a scroll from the first page, or 10 when
		// the next page cannot load.
		waitFor(() -> topics(home).getCount() == rows);
	}

	/** A finger drags the list down from its top and lets go. */
	static void pull(HomeAct home) throws Exception {
		// The list must sit at its top for a downward drag to become a pull rather than a scroll;
		// idleFor lets the selection settle first.
		list(home).setSelection(0);
		idleFor(40);
		// Events go through the decor view so that the pull-to-refresh wrapper can intercept them
		// before the inner list sees them.
		View ptr = home.findViewById(R.id.phone_ace_list_main_home_id), root = home.getWindow().getDecorView();
		int[] at = new int[2];
		ptr.getLocationInWindow(at);
		float x = at[0] + ptr.getWidth() / 2f, y = at[1] + 20;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 10 ms and 40 px apart, carry the finger from 40 px to 400 px below the start
		// point; the release at 120 ms stays at 400 px.
		for (int k = 1; k <= 10; k++) root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x, y + 40 * k, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
	}

	@Test
	public void pagesOnScrollAndGoesBackToPageOneOnPullAndRefreshButton() throws Exception {
		// The user must be signed in before DefaultAct starts for its badge to show an unread
		// count.
		signIn("tester", "test123");
		DefaultAct tabs = start(DefaultAct.class, null);
		final HomeAct home = open();
		assertEquals(10, topics(home).getCount());
		assertEquals("报价讨论 第1帖", title(home, 0));
		TextView badge = (TextView) tabs.findViewById(R.id.community_text_shown_message_no_id);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		View refresh = home.findViewById(R.id.ace_listview_refresh);
		// The refresh button stays hidden while only the first page is shown.
		assertEquals(View.GONE, refresh.getVisibility());
		scrollToEnd(home, 20);
		assertEquals("报价讨论 第17帖", title(home, 19));
		assertEquals(View.VISIBLE, refresh.getVisibility());
		pull(home);
		// A pull drops the second page and reloads the first, from 20 rows back to 10.
		waitFor(() -> topics(home).getCount() == 10);
		assertEquals("报价讨论 第1帖", title(home, 0));
		assertEquals(View.GONE, refresh.getVisibility());

		scrollToEnd(home, 20);
		// The refresh button has the same effect as a pull: back to 10 rows, and the button hidden
		// again.
		refresh.performClick();
		waitFor(() -> topics(home).getCount() == 10);
		assertEquals(View.GONE, refresh.getVisibility());
	}

	@Test
	public void aFailedNextPageIsAskedForAgainOnTheNextScroll() throws Exception {
		final HomeAct home = open();
		System.setProperty("sjbj.server", "http://127.0.0.1:9");
		// With the server unreachable, the count stays at 10 and a toast reports the failure.
		scrollToEnd(home, 10);
		waitFor(() -> "网络连接失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("sjbj.server", base);
		// Once the address is restored, the next scroll to the end asks again and gets the second
		// page.
		scrollToEnd(home, 20);
		assertEquals("报价讨论 第17帖", title(home, 19));
	}

	@Test
	public void badgeFallsOnceTheSendersChatIsRead() throws Exception {
		signIn("tester", "test123");
		DefaultAct tabs = start(DefaultAct.class, null);
		open();
		final TextView badge = (TextView) tabs.findViewById(R.id.community_text_shown_message_no_id);
		assertEquals("1", badge.getText().toString());
		// A plain Activity hosts the call that opens the chat with user 10002.
		Activity space = start(Activity.class, null);
		com.solrano.msglib.SystemUtil.gotoMessageDetail(space, 10002, "小艾", false);
		final ListView chat = (ListView) next(space, MessageDetailActivity.class).findViewById(R.id.message_listView_id);
		// Waiting for the chat's rows means the conversation has loaded before HomeAct is opened
		// again.
		waitFor(() -> chat.getAdapter().getCount() > 0);
		// Reopening the home screen makes the badge's count be fetched again; it is expected to
		// hide.
		open();
		waitFor(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void failedFirstPageShowsTheErrorThenComesFromTheCache() throws Exception {
		System.setProperty("sjbj.server", "http://127.0.0.1:9");
		HomeAct home = start(HomeAct.class, null);
		final View error = home.findViewById(R.id.show_error_status_layout);
		// With the first page unreachable and nothing cached, the error layout replaces the list.
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("获取数据失败！", ((TextView) home.findViewById(R.id.show_error_status_text)).getText().toString());
		assertEquals(View.GONE, list(home).getVisibility());

		// a tap on the error retries; page 1 is then kept for the next failure
		System.setProperty("sjbj.server", base);
		// A tap on the error layout retries the load once the address points back at base.
		error.performClick();
		final HomeAct first = home;
		waitFor(() -> topics(first) != null);
		assertEquals(View.GONE, error.getVisibility());
		System.setProperty("sjbj.server", "http://127.0.0.1:9");
		// The second load fails again, but a fresh HomeAct shows the ten cached rows and no error
		// layout.
		home = open();
		assertEquals(10, topics(home).getCount());
		assertEquals("报价讨论 第1帖", title(home, 0));
		assertEquals(View.GONE, home.findViewById(R.id.show_error_status_layout).getVisibility());
	}
}
