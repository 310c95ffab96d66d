/*
 * Makes an uncaught exception on a new thread with BaseApplication.DEBUG off, then checks what
 * happens to the saved error file once DefaultAct starts. The @Before step clears
 * MessageExceptionHandler's static mHandler by reflection and reruns the application's onCreate
 * with DEBUG off. @After puts back the default handler that was there before and sets DEBUG true
 * again. One test expects the file's text in one errorlogs entry and the file deleted. The other
 * points the app at a refusing port and expects the file kept and nothing received.
 */
package com.solrano.sjbj;

import static org.junit.Assert.*;

import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.solrano.sjbj.util.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

/** The crash report: saved by the app's handler when DEBUG is off, sent at the next DefaultAct start. */
public class ReportTest extends AppTest {
	private Thread.UncaughtExceptionHandler before;
	private File log;

	@Before
	public void crashHandlerOn() throws Exception {
		before = Thread.getDefaultUncaughtExceptionHandler();
		Field f = MessageExceptionHandler.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		f.set(null, null);
		BaseApplication.DEBUG = false;
		app().onCreate();
		log = new File(SystemUtil.errorMessageSavePath(app()), MessageExceptionHandler.ErrorFileName);
	}

	@After
	public void crashHandlerOff() {
		Thread.setDefaultUncaughtExceptionHandler(before);
		BaseApplication.DEBUG = true;
	}

	static void crash(String why) throws Exception {
		Thread t = new Thread(() -> {
			throw new IllegalStateException(why);
		});
		t.start();
		// join returns only after the thread has ended, and the uncaught-exception handler runs on
		// that thread before it ends, so the error file is written when crash returns.
		t.join();
	}

	@Test
	public void crashIsSavedSentAtTheNextStartAndDeleted() throws Exception {
		crash("boom at the list");
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("IllegalStateException: boom at the list"));
		start(DefaultAct.class, null);
		waitFor(() -> !log.exists());
		JsonArray sent = server.list("errorlogs");
		assertEquals(1, sent.size());
		String content = sent.get(0).getAsJsonObject().get("content").getAsString();
		assertTrue(content.contains("boom at the list"));
		assertTrue(content.contains("\"sid\":12"));
	}

	@Test
	public void aRefusedSendKeepsTheReport() throws Exception {
		crash("kept");
		// A local port that the test expects to refuse connections, so the send at the next start
		// fails.
		System.setProperty("sjbj.server", "http://127.0.0.1:9");
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		final long done = pool.getCompletedTaskCount();
		start(DefaultAct.class, null);
		// Compares against the count taken before the start: the wait ends once at least one more
		// AsyncTask has completed and none is running. The test treats that point as the end of
		// the refused send.
		waitFor(() -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0);
		idleFor(40);
		assertTrue(log.exists());
		assertEquals(0, server.list("errorlogs").size());
	}
}
