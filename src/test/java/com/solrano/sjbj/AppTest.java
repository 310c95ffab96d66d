package com.solrano.sjbj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solrano.common.user.UserBean;
import com.solrano.login.utils.LoginHelper;
import com.solrano.loginlib.bean.json.LoginJsonBean;
import com.solrano.loginlib.data.UserInfoOperate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.ForumServer;

/** Shared by the app's tests: the stand-in server, a stored sign-in, and waiting for background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ForumServer server;
	protected String base;

	@Before
	public void startServer() {
		server = new ForumServer();
		base = server.start();
	}

	@After
	public void stopServer() {
		server.stop();
		new LoginHelper(app()).loginout();
		UserBean.userid = 0;
		UserBean.lxt = UserBean.nick = UserBean.userface = UserBean.userfacesmall = "";
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in against the stand-in and stores it as the sign-in screen does; the next screen picks it up. */
	protected LoginJsonBean signIn(String name, String password) {
		LoginJsonBean b = new UserInfoOperate(app()).Login(name, password);
		new LoginHelper(app()).saveLogin(b.userid, b.lxt, b.nick, b.userface);
		UserBean.userid = b.userid;
		UserBean.lxt = b.lxt;
		UserBean.nick = b.nick;
		UserBean.userface = b.userface;
		return b;
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent == null ? new Intent(app(), c) : intent).setup().get();
	}

	/** The activity that {@code from} started last, built with the intent it was given. */
	protected static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + c.getSimpleName() + " started", i != null && c.getName().equals(i.getComponent().getClassName()));
		return start(c, i);
	}

	/** Runs the main looper, its clock moving with real time, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.call()) return;
			Thread.sleep(20);
		}
		assertTrue("timed out", cond.call());
	}

	protected static void idleFor(int ms) throws Exception {
		for (int i = 0; i < ms / 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
