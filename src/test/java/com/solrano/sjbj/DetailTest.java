/*
 * Drives DetailAct under Robolectric against the server at base and checks what a topic shows and
 * what each tap starts: header, body spans, newest replies, hidden, bounty, locked and vote
 * topics, pictures, attachments, reply order and refresh. Each test gets its activity from open,
 * which starts DetailAct with a topic id and waits until the activity's detail field is set. After
 * that, the small finders (text, shown, texts, replies) read views directly. Picture taps are
 * checked through pictures, which reads the list handed to the next PhotoDetilActivity. The
 * all-replies tests move on to ReplyActivity and compare reply ids with range.
 */
package com.solrano.sjbj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.lexundownmanager.db.SQLAdapter;
import com.solrano.lexundownmanager.utils.DownConfig;
import com.solrano.lexungallery.activity.PhotoDetilActivity;
import com.solrano.lexungallery.entity.infoBean;
import com.solrano.sjbj.util.DetailHelper;
import com.solrano.sjbj.util.ImageSpan;
import com.solrano.sjbj.util.URLSpan;
import com.solrano.sjgslib.bean.RlyFloorBean;
import com.solrano.sjgslib.data.RlyOperate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reading a topic, its pictures and attachments: DetailAct opened as a topic row opens it. */
public class DetailTest extends AppTest {

	@Before
	public void reset() {
		// FaceCache is static, so without this clear a later test would start with faces an
		// earlier test already loaded.
		DetailHelper.FaceCache.clear();
		// frames come as the clock moves (unpaused, a smooth scroll runs forever at one instant)
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * The title is empty and the topic type is 0. Callers read header and body views only after
	 * detail is non-null, so no view is read before the activity has its topic.
	 */
	static DetailAct open(int topicid) throws Exception {
		Intent i = new Intent(app(), DetailAct.class).putExtra("topicid", topicid).putExtra("title", "").putExtra("topictype", 0);
		final DetailAct a = start(DetailAct.class, i);
		waitFor(() -> a.detail != null);
		return a;
	}

	/** Visible texts under v starting with prefix, depth first. */
	static List<String> texts(View v, String prefix) {
		List<String> out = new ArrayList<>();
		// A view that is not VISIBLE cuts off its whole subtree, so text under a GONE or INVISIBLE
		// parent is never collected.
		if (v.getVisibility() != View.VISIBLE) return out;
		// An empty prefix matches every TextView; the hidden-content check uses this to gather all
		// visible text.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) out.add(((TextView) v).getText().toString());
		// Children are walked in index order, so results follow layout order, which the ordered
		// floor-list asserts rely on.
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) out.addAll(texts(((ViewGroup) v).getChildAt(k), prefix));
		return out;
	}

	static List<String> texts(View v, String a, String b) {
		// Two separate searches are joined, so every match of a comes before every match of b
		// wherever they sit in the tree. The vote check expects that order.
		List<String> out = texts(v, a);
		out.addAll(texts(v, b));
		return out;
	}

	/** Taps the bar that stands for hidden floors. */
	static boolean tapMarker(View v) {
		// Clicks the parent of the marker text, not the text itself, and returns whether that
		// click was handled.
		if (v instanceof TextView && "点击展开隐藏的楼层".equals(((TextView) v).getText().toString())) return ((View) v.getParent()).performClick();
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) if (tapMarker(((ViewGroup) v).getChildAt(k))) return true;
		return false;
	}

	static String text(View root, int id) {
		// Throws ClassCastException if id is not a TextView, and NullPointerException if root has
		// no view with that id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static boolean shown(Activity a, int id) {
		// Checks only the view's own flag: a VISIBLE view under a GONE parent still counts as
		// shown.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void menu(BaseActivity a, int item) {
		// The more button must open the popup first; the item is then looked up in the latest
		// popup window the app showed.
		a.findViewById(R.id.phone_act_head_imbtn_more_id).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	static ViewGroup replies(DetailAct a) {
		return (ViewGroup) a.findViewById(R.id.ace_post_comment_list_id);
	}

	@SuppressWarnings("unchecked")
	static List<infoBean> pictures(Activity from) {
		// Unchecked cast: RESULT_LIST is read as Serializable and taken to be a list of infoBean
		// from the PhotoDetilActivity started from from.
		return (List<infoBean>) next(from, PhotoDetilActivity.class).getIntent().getSerializableExtra("RESULT_LIST");
	}

	@Test
	public void generalTopicShowsHeaderBodyAndNewestRepliesAndOpensAuthorsAndPictures() throws Exception {
		signIn("tester", "test123");
		DetailAct a = open(101);
		assertEquals("这台手机值得买吗", text(a, R.id.ace_post_title_text_id));
		assertEquals("25", text(a, R.id.ace_post_comment_number_id));
		assertEquals("小艾", text(a, R.id.ace_post_text_nickname_id));
		// text; picture; face, icon, link and text in one line
		ViewGroup body = (ViewGroup) a.findViewById(R.id.detail_content);
		assertEquals("外观很漂亮，\"手感\"也不错。", ((TextView) body.getChildAt(0)).getText().toString());
		final TextView line = (TextView) body.getChildAt(2);
		assertEquals("\ufffc\ufffc官方介绍续航一般，大家怎么看？", line.getText().toString());
		// Faces load asynchronously, so the test waits until both ImageSpans cover characters 0 to
		// 2 before checking the link span over 2 to 6.
		waitFor(() -> ((Spanned) line.getText()).getSpans(0, 2, ImageSpan.class).length == 2);
		assertEquals(1, ((Spanned) line.getText()).getSpans(2, 6, URLSpan.class).length);
		// Only 10 of the 25 replies show, newest first: the top row is floor 25, and the look-more
		// link is visible because more replies remain.
		assertEquals(10, replies(a).getChildCount());
		assertEquals("25楼", text(replies(a).getChildAt(0), R.id.ace_pose_comment_floor_id));
		assertEquals("全部评论(25)", text(a, R.id.ace_post_detail_comment_number_id));
		assertTrue(shown(a, R.id.ace_dstail_look_more));

		a.findViewById(R.id.ace_detail_nick_userid_layout).performClick();
		// getNextStartedActivity removes the intent it returns, so each later check sees only the
		// start that followed.
		assertEquals(10002, shadowOf(a).getNextStartedActivity().getIntExtra("userid", 0));
		replies(a).getChildAt(0).findViewById(R.id.ace_post_text_nickname_id).performClick();
		Intent space = shadowOf(a).getNextStartedActivity();
		assertEquals(MyselfOtherAct.class.getName(), space.getComponent().getClassName());
		assertEquals(10003, space.getIntExtra("userid", 0));
		// Body child 1 is the picture; tapping it opens the viewer with that picture's full path
		// under base.
		body.getChildAt(1).performClick();
		assertEquals(base + "/img/detail/101a.jpg", pictures(a).get(0).actpath);
	}

	/**
	 * NATIVE graphics mode gives decoded bitmaps their real sizes, so the width can tell the saved
	 * picture from the 120 px placeholder.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureIsSavedThenDecodedFromItsFile() throws Exception {
		// With storage reported as mounted, the picture can be written to a file before it is
		// decoded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DetailAct a = open(101);
		final ImageView pic = (ImageView) ((ViewGroup) a.findViewById(R.id.detail_content)).getChildAt(1);
		// the stand-in's 16 px picture in place of the 120 px placeholder
		waitFor(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 16);
	}

	@Test
	public void hiddenBountyLockedAndVoteTopics() throws Exception {
		signIn("tester", "test123");
		// Topic 141 hides part of its content from tester: the tip shows and the hidden block does
		// not.
		DetailAct a = open(141);
		assertTrue(shown(a, R.id.acr_post_deatil_text_tip_id));
		assertFalse(shown(a, R.id.ace_post_hide_main));
		a = open(133);
		assertEquals("剩余赏分：50", text(a, R.id.ace_mark_remaining_bounty_text_id));
		a = open(142);
		// The locked topic shows its lock text and layout and hides the comment editor.
		assertEquals("本帖已锁定\n不能回复", text(a, R.id.ace_post_lock_text_time_id));
		assertTrue(shown(a, R.id.ace_layout_lock_id));
		assertFalse(shown(a, R.id.solrano_edit_comment_layout_id));
		a = open(121);
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.phone_ace_post_vote_id)).getChildCount());
		a = open(122);
		// Texts beginning with either side's prefix are listed, first side first.
		assertEquals(Arrays.asList("红方夜景强", "蓝方色彩准"), texts(a.findViewById(R.id.phone_ace_post_vote_id), "红方", "蓝方"));

		signIn("alice", "alice123");
		// Signed in as alice, the same topic drops the tip and reveals the hidden block, whose
		// only visible text is the download line.
		a = open(141);
		assertFalse(shown(a, R.id.acr_post_deatil_text_tip_id));
		assertEquals(Arrays.asList("下载地址：rom.zip"), texts(a.findViewById(R.id.ace_post_hide_main), ""));
	}

	@Test
	public void pictureTopicOpensTheViewerThatMovesBetweenItsPictures() throws Exception {
		DetailAct a = open(102);
		assertEquals("共3张", text(a, R.id.phone_ace_gallery_number_id));
		a.findViewById(R.id.phone_ace_gallery_image_id).performClick();
		final PhotoDetilActivity p = next(a, PhotoDetilActivity.class);
		assertEquals("1/3", text(p, com.solrano.lexungallery.R.id.gallery_btygirl_img_num_text));
		final ViewPager pager = (ViewPager) p.findViewById(com.solrano.lexungallery.R.id.gallery_btygirl);
		// The counter and description are asserted right after the page change, with no wait; only
		// the picture load is waited for.
		pager.setCurrentItem(1);
		assertEquals("2/3", text(p, com.solrano.lexungallery.R.id.gallery_btygirl_img_num_text));
		assertEquals("sample2.jpg", text(p, com.solrano.lexungallery.R.id.gallery_bottom_img_des));
		// the stand-in's 16 px picture in place of the 32 px placeholder
		waitFor(() -> pager.findViewWithTag(1) != null && ((ImageView) pager.findViewWithTag(1)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) pager.findViewWithTag(1)).getDrawable()).getBitmap().getWidth() == 16);
	}

	@Test
	public void resourceTopicAttachmentsOpenThePictureOrDownloadTheFile() throws Exception {
		// Clears SQLAdapter's static INSTANCE by reflection, so its next use builds a new one for
		// this test's application instead of reusing an earlier test's.
		Field f = SQLAdapter.class.getDeclaredField("INSTANCE");
		f.setAccessible(true);
		f.set(null, null);
		start(DefaultAct.class, null); // sets up the download manager
		DetailAct a = open(111);
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.ace_post_list_resources_id);
		assertEquals(Arrays.asList("screen.png", "filemanager.apk"), texts(rows, "screen", "filemanager"));
		// Row 0 is the picture attachment: it opens the viewer with screen.png as its first title.
		rows.getChildAt(0).performClick();
		assertEquals("screen.png", pictures(a).get(0).title);
		rows.getChildAt(1).performClick();
		// Tapping the apk queues exactly one download. The queue empties when the download ends,
		// and the saved file must be 1048576 bytes (1024 × 1024).
		assertEquals(1, DownConfig.dloadingadapter.getCount());
		waitFor(() -> DownConfig.dloadingadapter.getCount() == 0);
		assertEquals(1048576, new File(DownConfig.savePath, "filemanager.apk").length());
	}

	@Test
	public void reverseOrderShowsQuoteFloorsWhoseHiddenFloorsExpandAndRefreshKeepsThemOnFailure() throws Exception {
		final DetailAct a = open(101);
		// Menu item two switches to reverse order; the list then loads 20 rows from floor 1 up, so
		// index 6 is floor 7.
		menu(a, R.id.phone_ace_more_menu_two);
		waitFor(() -> replies(a).getChildCount() == 20);
		final View row = replies(a).getChildAt(6);
		assertEquals("7楼", text(row, R.id.ace_pose_comment_floor_id));
		// Floor 7 quotes a chain whose floors 3 to 5 are folded behind the marker. Four quotes
		// show before the tap and seven after, in floor order.
		assertEquals(Arrays.asList("第1楼：说说我的看法。", "第2楼：说说我的看法。", "第6楼：说说我的看法。", "第7楼：说说我的看法。"), texts(row, "第"));
		assertTrue(tapMarker(row));
		waitFor(() -> texts(row, "第").size() == 7);
		assertEquals("第3楼：说说我的看法。", texts(row, "第").get(2));
		assertEquals("第7楼：说说我的看法。", texts(row, "第").get(6));

		final View spin = a.findViewById(R.id.phone_ace_btn_refresh_img_id);
		// Pointing the server property at a local address where the request fails makes this
		// refresh fail. The spinner's animation still ends and the 20 rows stay.
		System.setProperty("sjbj.server", "http://127.0.0.1:9");
		a.findViewById(R.id.phone_ace_btn_refresh_id).performClick();
		waitFor(() -> spin.getAnimation() == null);
		// With base restored, the second refresh succeeds and the top row is floor 25 again.
		System.setProperty("sjbj.server", base);
		assertEquals(20, replies(a).getChildCount());
		a.findViewById(R.id.phone_ace_btn_refresh_id).performClick();
		waitFor(() -> spin.getAnimation() == null);
		assertEquals("25楼", text(replies(a).getChildAt(0), R.id.ace_pose_comment_floor_id));
	}

	static List<Integer> rids(ReplyActivity r) {
		List<Integer> out = new ArrayList<>();
		// Each reply row carries a list of floors; the rid of its last element identifies the row.
		for (RlyFloorBean b : r.replylist) out.add(b.floor.get(b.floor.size() - 1).rid);
		return out;
	}

	static List<Integer> range(int from, int to) {
		List<Integer> out = new ArrayList<>();
		// Both ends are included, and the range counts down when from > to: range(5025, 5006)
		// gives 20 values from 5025 down to 5006. from == to gives one element. The loop's only
		// exit is k reaching to.
		for (int k = from; ; k += from < to ? 1 : -1) {
			out.add(k);
			if (k == to) return out;
		}
	}

	/** Scrolls to the end, where the list comes to rest twice before the next page is in. */
	static void scrollToEnd(ReplyActivity r) throws Exception {
		ListView lv = r.replyListView;
		// Selecting the second-to-last row brings the end into view, so the 500 px scroll then
		// moves past it.
		lv.setSelection(lv.getCount() - 2);
		idleFor(100);
		lv.scrollListBy(500);
		AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
		// The idle state changes are delivered straight to the list's registered listener, and the
		// 300 ms idle gives the page load time to finish.
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleFor(300);
	}

	/** Back at the top, a finger drags the list down and lets go. */
	static void pullDown(ReplyActivity r) throws Exception {
		r.replyListView.setSelection(0);
		idleFor(100);
		View v = r.pullToRefreshListView;
		long t = SystemClock.uptimeMillis();
		// All events share time t: the finger goes down at y 10, makes 16 moves 40 px apart up to
		// 640, and lifts there, a 630 px drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));
	}

	@Test
	public void allRepliesPageOnceEachInTheChosenOrderAndPullRefreshes() throws Exception {
		DetailAct a = open(101);
		a.findViewById(R.id.ace_dstail_look_more).performClick();
		final ReplyActivity r = next(a, ReplyActivity.class);
		waitFor(() -> r.replylist.size() == 20);
		// The first page holds 20 replies newest first, rids 5025 to 5006. Reaching the end
		// appends the last five, giving 25 with none repeated.
		assertEquals(range(5025, 5006), rids(r));
		scrollToEnd(r);
		assertEquals(range(5025, 5001), rids(r));

		menu(r, R.id.phone_ace_more_menu_two);
		waitFor(() -> r.replylist.size() == 20);
		// Reverse order restarts from the oldest reply: 5001 to 5020, then 5021 to 5025 after
		// scrolling.
		assertEquals(range(5001, 5020), rids(r));
		scrollToEnd(r);
		assertEquals(range(5001, 5025), rids(r));
		// The pull reloads from the first page and drops the five appended rows.
		pullDown(r);
		waitFor(() -> r.replylist.size() == 20);
		assertEquals(range(5001, 5020), rids(r));
	}

	@Test
	public void ownTopicWithThirteenRepliesReachesThemAllAndOpensItsManagePage() throws Exception {
		signIn("tester", "test123");
		// Eleven replies written as tester bring topic 151 to 13. The detail shows 10 with the
		// look-more link, and the reply page lists all 13.
		for (int k = 0; k < 11; k++) new RlyOperate(app()).WriteRly(151, 0, "回复" + k, "", "", "", "", "");
		DetailAct a = open(151);
		assertEquals(10, replies(a).getChildCount());
		assertTrue(shown(a, R.id.ace_dstail_look_more));
		a.findViewById(R.id.ace_dstail_look_more).performClick();
		final ReplyActivity r = next(a, ReplyActivity.class);
		waitFor(() -> r.replylist.size() == 13);

		// The manage item opens WebViewAct with an https url ending in the topic id and UserBean's
		// lxt value.
		menu(a, R.id.phone_ace_more_menu_manage);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(com.solrano.webview.WebViewAct.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith("https://"));
		assertTrue(web.getStringExtra("url").endsWith("bbs_manage.php?topicId=151&lxt=" + com.solrano.common.user.UserBean.lxt));
	}
}
