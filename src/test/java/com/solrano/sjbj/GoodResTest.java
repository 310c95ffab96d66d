/*
 * Exercises the good-resources tab GoodRESAct and the screens it opens: resource lists by type and
 * sort key, search, software categories, featured series, expert rankings and the one-hour cache
 * of the tab's entries. expected computes the ids a list should show from server's topics,
 * filtered by a Predicate and sorted by a numeric key, largest first. page1 trims that to the
 * first 15, as the app's first page. open taps an entry and checks the opened list's type, title
 * and first page together. scrollToEnd, pull and avatars stand for paging, pull-to-refresh and
 * picture loading on any ListView.
 */
package com.solrano.sjbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.bean.TopicResourcesTypeBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** The good-resources tab and its lists; expected rows come from the stand-in's topics. */
public class GoodResTest extends AppTest {
	/**
	 * Resource topics have topictype 101 to 107 inclusive; a topic with no topictype reads as 0
	 * and fails.
	 */
	static final Predicate<JsonObject> RES = t -> gi(t, "topictype") > 100 && gi(t, "topictype") <= 107;
	static final int AVATAR = R.id.phone_ace_only_home_item_img_id, PIC = R.id.resources_imgview_psot_pic_id;

	@Before
	public void reset() {
		// A static flag outlives the activity, so it is reset before each test.
		BaseApplication.IsClickTopicItem = false;
		new Instrumentation().setInTouchMode(true); // as on a phone: a list keeps no selected row
	}

	@Test
	public void tabNamesItsEntriesAndOpensEachListOfItsType() throws Exception {
		GoodRESAct tab = tab();
		assertEquals("编辑推荐", text(tab, R.id.phone_ace_set_up_id));
		// The editor entry keeps only resource topics whose sid is 1. Every other entry differs
		// only in topic type and sort key.
		open(tab, R.id.phone_ace_layout_set_up_id, 4, "资源列表", t -> RES.test(t) && gi(t, "sid") == 1, "credate");
		open(tab, R.id.id_all_res, 3, "全部资源", RES, "credate");
		open(tab, R.id.id_soft_new, 8, "最新软件", soft(101), "credate");
		open(tab, R.id.id_soft_hot, 8, "热门软件", soft(101), "downcount");
		open(tab, R.id.id_soft_score, 8, "高分软件", soft(101), "actscore");
		open(tab, R.id.id_game_new, 8, "最新游戏", soft(102), "credate");
		open(tab, R.id.id_game_hot, 8, "热门游戏", soft(102), "downcount");
		open(tab, R.id.id_game_score, 8, "高分游戏", soft(102), "actscore");
	}

	@Test
	public void listRowsPageOnScrollRefreshOnPullAndOpenDetail() throws Exception {
		final GoodRESListActivity l = open(tab(), R.id.id_all_res, 3, "全部资源", RES, "credate");
		TopicBean b = l.topicList.get(0);
		View row = l.adapter.getView(0, null, l.listView);
		// Title, nick, score, download count and their suffixes are joined into one string, so a
		// single assert covers five views.
		assertEquals(b.title + b.nick + b.actscore + "分" + b.downcount + "次下载", text(row, R.id.ace_post_title_text_id)
				+ text(row, R.id.ace_post_post_nickname_text_id) + text(row, R.id.ace_fen1) + text(row, R.id.ace_fen2)
				+ text(row, R.id.ace_post_comment_number_id));
		assertTrue(text(row, R.id.ace_post_post_time_text_id).endsWith("前"));
		waitFor(() -> avatars(l.listView, AVATAR));

		// After scrolling, the list holds every resource topic once, in credate order.
		final List<Integer> all = expected(RES, "credate");
		scrollToEnd(l.listView);
		waitFor(() -> l.topicList.size() == all.size());
		assertEquals(all, ids(l.topicList));
		scrollToEnd(l.listView); // resting on the second page's rows loads their avatars
		waitFor(() -> avatars(l.listView, AVATAR));

		// Retitles the first topic on the server. The pull then brings back only the first page,
		// 15 rows, with the new title.
		server.find("topics", "topicid", b.topicid).addProperty("title", "刷新后的标题");
		pull(l.pullToRefreshListView);
		waitFor(() -> "刷新后的标题".equals(l.topicList.get(0).title));
		assertEquals(15, l.topicList.size());
		waitFor(() -> avatars(l.listView, AVATAR));

		l.adapter.getView(0, null, l.listView).performClick();
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(DetailAct.class.getName(), i.getComponent().getClassName());
		// Id, title and type are joined so one assert checks the three extras DetailAct is started
		// with.
		assertEquals(b.topicid + "刷新后的标题" + b.topictype, i.getIntExtra("topicid", 0) + i.getStringExtra("title") + i.getIntExtra("topictype", 0));
	}

	@Test
	public void searchListsEveryHitOnceAndAnEmptyBoxOnlyWarns() throws Exception {
		final GoodRESAct tab = tab();
		tab.findViewById(R.id.flea_shoot_btn_search_id).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		search(tab, "没有这个");
		waitFor(() -> "搜索结果为空,请重试".equals(ShadowToast.getTextOfLatestToast()));
		// A search with no hits only shows a toast; no activity is started.
		assertNull(shadowOf(tab).getNextStartedActivity());

		search(tab, "帖");
		waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
		final GoodRESListActivity l = next(tab, GoodRESListActivity.class);
		final List<Integer> hits = expected(t -> RES.test(t) && t.get("title").getAsString().contains("帖"), "credate");
		waitFor(() -> !l.isreading);
		// Search results are list type 1 and page like the others: the first 15 hits, then all of
		// them after scrolling.
		assertEquals(1, l.type);
		assertEquals(page1(hits), ids(l.topicList));
		scrollToEnd(l.listView);
		waitFor(() -> l.topicList.size() == hits.size());
		assertEquals(hits, ids(l.topicList));
	}

	@Test
	public void softwareCategoryOpensTheListOfThatCategory() throws Exception {
		GoodRESAct tab = tab();
		tab.findViewById(R.id.id_soft_category).performClick();
		assertEquals(201, shadowOf(tab).peekNextStartedActivity().getIntExtra("operate_type", 0));
		SoftCategoryAct c = next(tab, SoftCategoryAct.class);
		final ListView lv = (ListView) c.findViewById(R.id.phone_ace_list_b2_public_id);
		waitFor(() -> lv.getAdapter() != null);
		int pos = 0;
		while (((TopicResourcesTypeBean) lv.getAdapter().getItem(pos)).classid != 1) pos++;
		View row = lv.getAdapter().getView(pos, null, lv);
		assertEquals("系统工具", text(row, R.id.phone_ace_switch_item_text_id));
		row.findViewById(R.id.phone_ace_layout_switch_id).performClick();
		final GoodRESListActivity l = next(c, GoodRESListActivity.class);
		waitFor(() -> !l.isreading);
		assertEquals(7, l.type);
		assertEquals(expected(t -> soft(101).test(t) && gi(t, "classid") == 1, "credate"), ids(l.topicList));
	}

	@Test
	public void featuredSeriesShowRefreshAndOpenTheirList() throws Exception {
		GoodRESAct tab = tab();
		tab.findViewById(R.id.id_jingping_zhuanti).performClick();
		final GoodSubjectActivity s = next(tab, GoodSubjectActivity.class);
		waitFor(() -> s.resourceztlist.size() == 2);
		View row = s.adapter.getView(0, null, s.listView);
		assertEquals("装机必备", text(row, R.id.resources_textview_psot_title_id));
		assertEquals("新机到手先装这些", text(row, R.id.resources_textview_psot_content_id));
		waitFor(() -> avatars(s.listView, PIC));

		// Adds a third series; the pull must reload the list to 3 rows.
		server.list("resourcezt").add(JsonParser.parseString("{sid:3,name:'新专题',remark:'刚上线',pic:'/img/zt/3.png',typeid:1}"));
		pull(s.pullToRefreshListView);
		waitFor(() -> s.resourceztlist.size() == 3);

		// row was built before the pull and still opens the first series: a type-5 list of
		// resource topics with sid 1.
		row.performClick();
		final GoodRESListActivity l = next(s, GoodRESListActivity.class);
		waitFor(() -> !l.isreading);
		assertEquals(5, l.type);
		assertEquals(expected(t -> RES.test(t) && gi(t, "sid") == 1, "credate"), ids(l.topicList));
	}

	@Test
	public void expertsRankThreePeriodsPageOnAndOpenTheirUploads() throws Exception {
		long day = 86400000L, now = System.currentTimeMillis();
		// Uploaders 20001 to 20008 get a type-101 topic 10 days old and 20009 one 60 days old.
		// None reach the week ranking, which stays at 3, but 20001 to 20008 add to the month
		// ranking.
		synchronized (server.state) { // 9 more uploaders: 8 this month, one 60 days ago
			for (int k = 1; k <= 9; k++) {
				server.list("users").add(JsonParser.parseString("{userid:" + (20000 + k) + ",nick:'达人" + k + "'}"));
				server.list("topics").add(JsonParser.parseString("{topicid:" + (30000 + k) + ",userid:" + (20000 + k)
						+ ",topictype:101,credate:" + (now - (k < 9 ? 10 : 60) * day) + "}"));
			}
		}
		final GoodBigGunActivity g = start(GoodBigGunActivity.class, null);
		final ListView week = experts(g, R.id.good_resources_list_7day);
		waitFor(() -> count(week) == 3);
		// The first row after the headers is rank 1, uploader 10003, whose label shows rank, nick
		// and upload count.
		View row = week.getAdapter().getView(week.getHeaderViewsCount(), null, week);
		List<Integer> bobs = expected(t -> RES.test(t) && gi(t, "userid") == 10003, "credate");
		assertEquals("1老鲍上传资源: " + bobs.size(), text(row, R.id.resources_textview_top_id_pm)
				+ text(row, R.id.resources_intelligent_name_id) + text(row, R.id.resources_ntelligent_update_number_id));
		waitFor(() -> avatars(week, PIC));

		g.findViewById(R.id.resources_radbtn_this_month_id).performClick();
		final ListView month = experts(g, R.id.good_resources_list_month);
		waitFor(() -> count(month) == 10);
		scrollToEnd(month);
		waitFor(() -> count(month) == 11);
		scrollToEnd(month);
		waitFor(() -> avatars(month, PIC));
		// The wrapped adapter is kept so the wait after the pull can tell the reloaded list, again
		// 10 entries, from the old one.
		final Object before = ((HeaderViewListAdapter) month.getAdapter()).getWrappedAdapter();
		pull((PullToRefreshListView) g.findViewById(R.id.good_resources_list_month));
		waitFor(() -> ((HeaderViewListAdapter) month.getAdapter()).getWrappedAdapter() != before && count(month) == 10);

		// With the server unreachable, switching to the all-time tab must still close its loading
		// dialog.
		System.setProperty("sjbj.server", "http://127.0.0.1:1"); // the server is gone
		g.findViewById(R.id.resources_radbtn_all_top_id).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("sjbj.server", base);

		// The week row built earlier opens that uploader's list, titled with his name.
		row.performClick();
		final GoodRESListActivity l = next(g, GoodRESListActivity.class);
		waitFor(() -> !l.isreading);
		assertEquals("老鲍的资源", text(l, R.id.phone_act_head_title_text_id));
		assertEquals(page1(bobs), ids(l.topicList));
	}

	@Test
	public void entriesAreKeptForAnHour() throws Exception {
		tab();
		server.list("resourcepage").get(0).getAsJsonObject().addProperty("name", "本周推荐");
		// Backdating by 3590000 ms keeps the entries younger than an hour, so the old name shows.
		// 20000 ms more makes 3610000 ms, past 3600000, and the renamed entry is fetched.
		ageCache(3590000); // 59 min 50 s
		assertEquals("编辑推荐", text(tab(), R.id.phone_ace_set_up_id));
		ageCache(20000);
		assertEquals("本周推荐", text(tab(), R.id.phone_ace_set_up_id));
	}

	static GoodRESAct tab() throws Exception {
		final GoodRESAct tab = start(GoodRESAct.class, null);
		// elementlist is non-null once the tab has its entries, so callers can read them straight
		// away.
		waitFor(() -> tab.elementlist != null);
		return tab;
	}

	/** Taps an entry; the list it opens has the type, the title and the first page of the topics f passes, largest key first. */
	GoodRESListActivity open(Activity from, int button, int type, String title, Predicate<JsonObject> f, String key) throws Exception {
		from.findViewById(button).performClick();
		final GoodRESListActivity l = next(from, GoodRESListActivity.class);
		waitFor(() -> !l.isreading);
		assertEquals(type + title, l.type + text(l, R.id.phone_act_head_title_text_id));
		assertEquals(page1(expected(f, key)), ids(l.topicList));
		return l;
	}

	List<Integer> expected(Predicate<JsonObject> f, final String key) {
		List<JsonObject> ts = new ArrayList<>();
		// Matches are copied under server.state's lock; sorting happens outside it on the copies.
		synchronized (server.state) {
			for (JsonElement e : server.list("topics")) if (f.test(e.getAsJsonObject())) ts.add(e.getAsJsonObject());
		}
		// The key is negated so larger values come first, and a topic without the key counts as 0.
		// List.sort is stable, so ties keep server order.
		ts.sort(Comparator.comparingDouble(t -> -(t.has(key) ? t.get(key).getAsDouble() : 0)));
		List<Integer> ids = new ArrayList<>();
		for (JsonObject t : ts) ids.add(gi(t, "topicid"));
		return ids;
	}

	static Predicate<JsonObject> soft(int type) {
		return t -> gi(t, "topictype") == type;
	}

	static List<Integer> page1(List<Integer> all) {
		// Returns the first 15 ids, or all of them if fewer, as a view of all rather than a copy.
		return all.subList(0, Math.min(15, all.size()));
	}

	static List<Integer> ids(List<TopicBean> l) {
		List<Integer> ids = new ArrayList<>();
		for (TopicBean b : l) ids.add(b.topicid);
		return ids;
	}

	static int gi(JsonObject t, String k) {
		// A missing key reads as 0, which every predicate here treats as a non-match.
		return t.has(k) ? t.get(k).getAsInt() : 0;
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void search(Activity tab, String s) {
		((TextView) tab.findViewById(R.id.search_head_results)).setText(s);
		tab.findViewById(R.id.flea_shoot_btn_search_id).performClick();
	}

	static ListView experts(Activity a, int id) {
		// Unwraps the pull-to-refresh container to the ListView inside it.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static int count(ListView lv) {
		// Counts the wrapped adapter's items without header rows, and gives 0 until an adapter
		// with headers is set.
		return lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() : 0;
	}

	/** Drags the list to its last row and lets it come to rest there. */
	static void scrollToEnd(ListView lv) throws Exception {
		idleFor(40); // rows just added are laid out first
		// At most 50 steps of 300 px, stopping once the last item is visible.
		for (int i = 0; i < 50 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) lv.scrollListBy(300);
		// The listener is read from AbsListView's private mOnScrollListener and told the list is
		// idle, as when a drag comes to rest.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	static void pull(PullToRefreshListView p) throws Exception {
		p.getRefreshableView().setSelection(0);
		idleFor(40);
		long t = android.os.SystemClock.uptimeMillis();
		// 25 events 1 ms apart: down at y 0, then moves 40 px apart up to 960, then the up at t +
		// 30 at y 1000.
		for (int k = 0; k < 25; k++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + k, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, k * 40, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	/** Every row on screen shows a downloaded picture in view id, not the default resource. */
	static boolean avatars(ListView lv, int id) {
		int rows = 0;
		// Rows without view id are skipped. Any row whose image is missing, or was made from a
		// resource (resource id above 0), returns false at once.
		for (int i = 0; i < lv.getChildCount(); i++) {
			ImageView iv = (ImageView) lv.getChildAt(i).findViewById(id);
			if (iv == null) continue;
			if (iv.getDrawable() == null || shadowOf(iv.getDrawable()).getCreatedFromResId() > 0) return false;
			rows++;
		}
		// Returns false when no row on screen has the view, so an empty list never passes.
		return rows > 0;
	}

	void ageCache(long ms) {
		// Opens the app's cache database and moves every addtime in t_resourceelement back by ms,
		// so the cached entries look that much older.
		SQLiteDatabase db = app().openOrCreateDatabase("sjgscache.db", 0, null);
		db.execSQL("update t_resourceelement set addtime = addtime - ?", new Object[]{ms});
		db.close();
	}
}
