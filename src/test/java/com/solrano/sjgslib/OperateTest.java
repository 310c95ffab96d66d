package com.solrano.sjgslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrano.common.user.UserBean;
import com.solrano.sjgslib.bean.PartContentBean;
import com.solrano.sjgslib.bean.RlyBean;
import com.solrano.sjgslib.bean.RlyFloorBean;
import com.solrano.sjgslib.data.ForumOperate;
import com.solrano.sjgslib.data.RlyOperate;
import com.solrano.sjgslib.data.TopicListOperate;
import com.solrano.sjgslib.data.TopicOperate;
import com.solrano.sjgslib.pagebean.BasePageBean;
import com.solrano.sjgslib.pagebean.TopicDetailPageBean;
import com.solrano.sjgslib.pagebean.TopicListPageBean;
import com.solrano.sjgslib.pagebean.TopicRlyListPageBean;
import com.solrano.sjgslib.pagebean.WriteRlyPageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import stub.ForumServer;

/** Issue 2 item 7: the data layer's Operates against the stand-in server, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class OperateTest {
	private ForumServer server;
	private Context ctx;

	@Before
	public void setUp() {
		server = new ForumServer();
		server.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		UserBean.userid = 0;
		UserBean.lxt = "";
	}

	@Test
	public void forumListPagesAndOpensDetail() {
		int forumid = busiestForum();
		TopicListOperate op = new TopicListOperate(ctx);
		TopicListPageBean p1 = op.GetTopicListByForum(forumid, 1, 1, 2, 0);
		assertEquals(0, p1.errortype);
		assertEquals(2, p1.topiclist.size());
		assertTrue(p1.total > 2);
		TopicListPageBean p2 = op.GetTopicListByForum(forumid, 1, 2, 2, p1.total);
		assertEquals(0, p2.errortype);
		assertFalse(p2.topiclist.isEmpty());
		assertNotEquals(p1.topiclist.get(0).topicid, p2.topiclist.get(0).topicid);

		TopicDetailPageBean d = new TopicOperate(ctx).GetTopicDetail(p1.topiclist.get(0).topicid, true);
		assertEquals(0, d.errortype);
		assertEquals(p1.topiclist.get(0).topicid, d.topic.topicid);
		assertEquals(p1.topiclist.get(0).title, d.topic.title);
		assertFalse(d.topiccontent.isEmpty());
	}

	@Test
	public void replyShowsInLaterRead() {
		JsonObject user = server.list("users").get(0).getAsJsonObject();
		synchronized (server.state) {
			user.addProperty("lxt", "lxt-" + user.get("userid").getAsString());
		}
		UserBean.userid = user.get("userid").getAsInt();
		UserBean.lxt = user.get("lxt").getAsString();
		int topicid = server.list("topics").get(0).getAsJsonObject().get("topicid").getAsInt();

		RlyOperate op = new RlyOperate(ctx);
		WriteRlyPageBean w = op.WriteRly(topicid, 0, "新评论 a&b=1", "", "", "", "", "");
		assertEquals(0, w.errortype);
		assertTrue(w.rlyid > 0);

		TopicRlyListPageBean list = op.GetRlyListNew(topicid, 1, 1, 20, 0);
		assertEquals(0, list.errortype);
		RlyBean mine = null;
		for (RlyFloorBean f : list.rlylist) {
			RlyBean last = f.floor.get(f.floor.size() - 1);
			if (last.rid == w.rlyid) mine = last;
		}
		assertNotNull(mine);
		assertEquals(UserBean.userid, mine.userid);
		String text = "";
		for (PartContentBean part : mine.contentlist) text += part.msg;
		assertTrue(text, text.contains("新评论 a&b=1"));
	}

	@Test
	public void failuresGiveErrorTypes() throws Exception {
		int forumid = busiestForum();
		TopicListPageBean fresh = new TopicListOperate(ctx).GetTopicListByForum(forumid, 1, 1, 2, 0);
		String base = server.base();

		// a closed port: a transport error with a readable message ...
		System.setProperty("sjbj.server", "http://127.0.0.1:" + closedPort());
		BasePageBean down = new ForumOperate(ctx).Top50Forum(1, 20, 0);
		assertTrue(down.errortype > 0);
		assertFalse(down.msg == null || down.msg.isEmpty());
		// ... except page 1 of a forum, which falls back to the cached list
		TopicListPageBean cached = new TopicListOperate(ctx).GetTopicListByForum(forumid, 1, 1, 2, 0);
		assertEquals(0, cached.errortype);
		assertEquals("从缓存获取数据！", cached.msg);
		assertEquals(fresh.topiclist.get(0).topicid, cached.topiclist.get(0).topicid);

		// a body that is no JSON (the server's image path answers every API page with a PNG): 101
		System.setProperty("sjbj.server", base + "/img");
		assertEquals(101, new TopicOperate(ctx).GetTopicDetail(fresh.topiclist.get(0).topicid, true).errortype);
	}

	private int busiestForum() {
		Map<Integer, Integer> count = new HashMap<Integer, Integer>();
		int best = 0;
		for (JsonElement e : server.list("topics")) {
			int f = e.getAsJsonObject().get("forumid").getAsInt();
			count.put(f, count.containsKey(f) ? count.get(f) + 1 : 1);
			if (!count.containsKey(best) || count.get(f) > count.get(best)) best = f;
		}
		return best;
	}

	private static int closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
