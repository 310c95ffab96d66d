/*
 * Checks FilterAct as opened from HomeAct's filter button. Each of its rows leads to a
 * FilterResAct topic list, a series or category list, a search page, a switched forum or a web
 * page, and tests compare the ids shown with expected ones. filters opens the page and checks its
 * eleven labels in order; open taps one row and returns the topics of the FilterResAct it starts.
 * rows, row, topics, switched, FOUND and BTN come from SwitchForumTest's static imports.
 */
package com.solrano.sjbj;

import static com.solrano.sjbj.SwitchForumTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.webview.WebViewAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** HomeAct's filter button -> FilterAct and the lists it opens. */
public class FilterTest extends AppTest {
	/**
	 * LIST is the list id used on the filter, series and category pages; TEXT is the label inside
	 * each row.
	 */
	static final int LIST = R.id.phone_ace_list_b2_public_id, TEXT = R.id.phone_ace_switch_item_text_id;

	@Before
	public void reset() {
		// Both are static, so a forum switch in one test would otherwise carry into the next.
		BaseApplication.isChangeForum = false;
		BaseApplication.bundles = null;
	}

	static FilterAct filters() throws Exception {
		HomeAct home = start(HomeAct.class, null);
		home.findViewById(R.id.ace_head_btn_filter_id).performClick();
		FilterAct f = next(home, FilterAct.class);
		assertEquals(asList("搜索帖子", "新帖", "精帖", "专题", "宝典", "问答", "软件", "游戏", "音乐", "视频", "访问wap页"), rows(f, LIST, TEXT));
		return f;
	}

	static List<Integer> open(FilterAct f, int pos) throws Exception {
		// pos counts from 0 in the order filters checked, so 1 is the second label.
		row(f, LIST, pos).performClick();
		return topics(next(f, FilterResAct.class));
	}

	@Test
	public void listsNewEliteGuidesAndAnswers() throws Exception {
		FilterAct f = filters();
		assertEquals(asList(1001, 1002, 1003, 1004, 1005, 151, 1006, 1007, 1008, 1009), open(f, 1));
		assertEquals(asList(101), open(f, 2));
		assertEquals(asList(101), open(f, 4));
		assertEquals(asList(131, 133, 132), open(f, 5));
	}

	@Test
	public void listsSeries() throws Exception {
		FilterAct f = filters();
		row(f, LIST, 3).performClick();
		ZtListAct zt = next(f, ZtListAct.class);
		assertEquals(asList("新机评测", "刷机教程"), rows(zt, LIST, TEXT));
		row(zt, LIST, 0).performClick();
		assertEquals(asList(102, 101), topics(next(zt, FilterResAct.class)));
	}

	@Test
	public void listsSoftwareAndGameCategories() throws Exception {
		FilterAct f = filters();
		for (int type : new int[] {101, 102}) {
			// Software is type 101 at row 6 and games are type 102 at row 7. Their all-category
			// lists hold 7 and 6 topics, each with that topictype on the server.
			row(f, LIST, type == 101 ? 6 : 7).performClick();
			SoftCategoryAct cats = next(f, SoftCategoryAct.class);
			assertEquals(type == 101 ? asList("全部分类", "系统工具", "影音播放", "聊天社交") : asList("全部分类", "休闲益智", "动作射击", "棋牌桌游"),
					rows(cats, LIST, TEXT)); // the flag-0 category is not listed
			row(cats, LIST, 0).performClick(); // 全部: every topic of that resource type
			List<Integer> all = topics(next(cats, FilterResAct.class));
			assertEquals(type == 101 ? 7 : 6, all.size());
			for (int id : all) assertEquals(type, server.find("topics", "topicid", id).get("topictype").getAsInt());
			row(cats, LIST, 1).performClick();
			List<Integer> one = topics(next(cats, FilterResAct.class));
			// The first real category must include 111 (software) or 112 (games) and be a subset
			// of the all list.
			assertTrue(one.contains(type == 101 ? 111 : 112) && all.containsAll(one));
		}
	}

	@Test
	public void opensMusicAndVideoForums() throws Exception {
		FilterAct f = filters();
		row(f, LIST, 8).performClick();
		assertEquals(asList(161), topics(switched(f)));
		row(f, LIST, 9).performClick();
		assertEquals(asList(171), topics(switched(f)));
	}

	@Test
	public void searchesTopics() throws Exception {
		FilterAct f = filters();
		row(f, LIST, 0).performClick();
		SearchAct s = next(f, SearchAct.class);
		((TextView) s.findViewById(R.id.search_head_results)).setText("开机");
		s.findViewById(R.id.flea_shoot_btn_search_id).performClick();
		assertEquals(asList("手机无法开机怎么办"), rows(s, FOUND, BTN));
		row(s, FOUND, 0).findViewById(BTN).performClick();
		assertEquals(131, shadowOf(s).getNextStartedActivity().getIntExtra("topicid", 0));
	}

	@Test
	public void opensForumWebPage() throws Exception {
		FilterAct f = filters();
		row(f, LIST, 10).performClick();
		Intent i = shadowOf(f).getNextStartedActivity();
		// The wap row starts WebViewAct with a url ending in the forum's listing page and a
		// homeurl. Starting WebViewAct with that same intent must load exactly that url.
		assertTrue(i.getStringExtra("url").endsWith("bbs_listbymodel.aspx?forumid=19733"));
		assertNotNull(i.getStringExtra("homeurl"));
		WebView web = (WebView) start(WebViewAct.class, i).findViewById(com.solrano.webview.R.id.solrano_webview_id);
		assertEquals(i.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pullRefreshesAfterTheLastPage() throws Exception {
		FilterAct f = filters();
		row(f, LIST, 2).performClick();
		final FilterResAct r = next(f, FilterResAct.class);
		assertEquals(asList(101), topics(r));
		// Changed under server.state's lock, as GoodResTest's expected does when reading the
		// topics.
		synchronized (server.state) {
			server.find("topics", "topicid", 102).addProperty("isgood", 1);
		}
		PullToRefreshListView ptr = (PullToRefreshListView) r.findViewById(R.id.phone_ace_list_new_post_id);
		// The refresh listener is read from the view's private field and called directly, with no
		// touch gesture. Topic 102, now elite, joins the list ahead of 101.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(ptr, "mOnRefreshListener").onRefresh(ptr); // the user's pull
		waitFor(() -> topics(r).size() == 2);
		assertEquals(asList(102, 101), topics(r));
	}
}
