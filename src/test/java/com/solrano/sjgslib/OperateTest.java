package com.solrano.sjgslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrano.sjgslib.data.ForumOperate;
import com.solrano.sjgslib.data.TopicOperate;
import com.solrano.sjgslib.pagebean.BasePageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import stub.ForumServer;

/** The data layer's error paths: a server that cannot be reached, and a body that is no JSON. */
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
	}

	@Test
	public void failuresGiveErrorTypes() throws Exception {
		String base = server.base();

		// a closed port: a transport error with a readable message
		System.setProperty("sjbj.server", "http://127.0.0.1:" + closedPort());
		BasePageBean down = new ForumOperate(ctx).Top50Forum(1, 20, 0);
		assertTrue(down.errortype > 0);
		assertFalse(down.msg == null || down.msg.isEmpty());

		// a body that is no JSON (the server's image path answers every API page with a PNG): 101
		System.setProperty("sjbj.server", base + "/img");
		assertEquals(101, new TopicOperate(ctx).GetTopicDetail(101, true).errortype);
	}

	private static int closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
