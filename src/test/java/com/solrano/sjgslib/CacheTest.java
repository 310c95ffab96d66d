package com.solrano.sjgslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrano.sjgslib.bean.ForumBean;
import com.solrano.sjgslib.bean.ResourcePageElementBean;
import com.solrano.sjgslib.cache.ForumAdo;
import com.solrano.sjgslib.cache.ResourceGoodAdo;
import com.solrano.sjgslib.cache.TopicCacheAdo;
import com.solrano.sjgslib.data.GoodResourceOperate;
import com.solrano.sjgslib.pagebean.ResourcepagePageBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Issue 2 item 7: the rules of the local caches. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		System.clearProperty("sjbj.server");
	}

	@Test
	public void voteRecordIsPerUserAndTopic() {
		TopicCacheAdo ado = new TopicCacheAdo(ctx);
		assertFalse(ado.hasVote(7, 100));
		ado.insertTopicVoteRecord(7, 100, 2);
		assertTrue(new TopicCacheAdo(ctx).hasVote(7, 100));
		assertFalse(ado.hasVote(8, 100));
		assertFalse(ado.hasVote(7, 101));
	}

	@Test
	public void resourceElementsAreStampedKeptInOrderAndFreshForAnHour() {
		long before = System.currentTimeMillis();
		new ResourceGoodAdo(ctx).insertPageElement(elements("推荐", "软件", "游戏"));
		List<ResourcePageElementBean> got = new ResourceGoodAdo(ctx).getAllPageElement();
		assertEquals("推荐", got.get(0).name);
		assertEquals("软件", got.get(1).name);
		assertEquals("游戏", got.get(2).name);
		for (ResourcePageElementBean e : got) assertTrue(e.addtime >= before);

		// fresh, so the Operate answers from the cache with no server at all
		System.setProperty("sjbj.server", "http://127.0.0.1:1");
		ResourcepagePageBean page = new GoodResourceOperate(ctx).GetResourcesPageElement();
		assertEquals(0, page.errortype);
		assertEquals(3, page.elementlist.size());

		new ResourceGoodAdo(ctx).insertPageElement(elements("新"));
		assertEquals(1, new ResourceGoodAdo(ctx).getAllPageElement().size());
	}

	@Test
	public void visitRecordsNewestFirstAndClearedByZero() {
		ForumAdo ado = new ForumAdo(ctx);
		assertTrue(ado.insertVisitRecord(forum(1, "一")));
		ado.insertVisitRecord(forum(2, "二"));
		ado.insertVisitRecord(forum(1, "一"));
		List<ForumBean> all = ado.getAllVisitRecord();
		assertEquals(2, all.size());
		assertEquals(1, all.get(0).forumid);
		assertEquals(2, all.get(1).forumid);

		ado.delVisitRecord(0);
		assertTrue(ado.getAllVisitRecord().isEmpty());
	}

	private static List<ResourcePageElementBean> elements(String... names) {
		List<ResourcePageElementBean> list = new ArrayList<ResourcePageElementBean>();
		for (String n : names) {
			ResourcePageElementBean e = new ResourcePageElementBean();
			e.name = n;
			list.add(e);
		}
		return list;
	}

	private static ForumBean forum(int id, String name) {
		ForumBean f = new ForumBean();
		f.forumid = id;
		f.forumname = name;
		return f;
	}
}
