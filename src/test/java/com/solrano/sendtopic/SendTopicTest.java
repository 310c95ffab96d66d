/*
 * Tests posting a topic: from HomeAct's release button through WriteTopicActivity, which finishes
 * on submit and starts SendService, to the topic appearing first in HomeAct's list. Robolectric
 * does not run a started service on its own, so runService builds SendService from the intent the
 * app started and delivers one start command. The static SendService.queue is cleared before each
 * test so nothing left from an earlier test is sent again. Other tests cover a composer recreated
 * mid-edit, the length checks that refuse a post, and an attachment upload the server is told to
 * fail and that is then resent from the outbox.
 */
package com.solrano.sendtopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.sendtopic.db.ado.ArticleAdo;
import com.solrano.sendtopic.send.SendService;
import com.solrano.sjbj.AppTest;
import com.solrano.sjbj.HomeAct;
import com.solrano.sjgslib.bean.TopicBean;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SendTopicTest extends AppTest {

	@Before
	public void reset() {
		SendService.queue.clear();
	}

	/**
	 * The first item after the pull-to-refresh header rows, or null while the list holds only
	 * headers; with one header and three topics, position 1 is read.
	 */
	static String top(HomeAct home) {
		ListView lv = ((PullToRefreshListView) home.findViewById(R.id.phone_ace_list_main_home_id)).getRefreshableView();
		int n = lv.getHeaderViewsCount();
		return lv.getCount() > n ? ((TopicBean) lv.getItemAtPosition(n)).title : null;
	}

	/** Runs the service the screen started, as the system would. */
	static SendService runService() {
		// getNextStartedService takes the intent off the recorded queue, so each call consumes one
		// start and a second post needs a second call.
		Intent i = shadowOf(app()).getNextStartedService();
		assertNotNull(i);
		// startCommand(0, 1) passes no flags and start id 1.
		return Robolectric.buildService(SendService.class, i).create().startCommand(0, 1).get();
	}

	/**
	 * Returns the composer with both fields filled but not submitted, so each test decides how to
	 * send it.
	 */
	static WriteTopicActivity write(HomeAct home, String title, String content) {
		home.findViewById(R.id.include_bottom_btn_release).performClick();
		WriteTopicActivity w = next(home, WriteTopicActivity.class);
		((EditText) w.findViewById(R.id.post_edit_title_content_id)).setText(title);
		((EditText) w.findViewById(R.id.ace_post_edit_content_id)).setText(content);
		return w;
	}

	@Test
	public void writeAndPost() throws Exception {
		signIn("tester", "test123");
		final HomeAct home = start(HomeAct.class, null);
		waitFor(() -> top(home) != null);
		WriteTopicActivity w = write(home, "新机上手体验", "第一行内容很长\n第二行");
		// The right header button submits; the composer finishes at once and leaves the post to
		// the service.
		w.findViewById(R.id.phone_act_head_imbtn_right_id).performClick();
		assertTrue(w.isFinishing());
		runService();
		waitFor(() -> "新机上手体验".equals(top(home)));
	}

	@Test
	public void aRotatedComposerKeepsItsTextAndPostsIt() throws Exception {
		signIn("tester", "test123");
		Intent i = new Intent(app(), WriteTopicActivity.class).putExtra("userid", 10001).putExtra("forumid", 19733);
		ActivityController<WriteTopicActivity> c = Robolectric.buildActivity(WriteTopicActivity.class, i).setup();
		((EditText) c.get().findViewById(R.id.post_edit_title_content_id)).setText("转屏以后的新帖");
		((EditText) c.get().findViewById(R.id.ace_post_edit_content_id)).setText("转屏以后内容还在吗");
		// recreate destroys and rebuilds the activity through its saved state, so the text must
		// survive that to be posted.
		WriteTopicActivity w = c.recreate().get();
		w.findViewById(R.id.phone_act_head_imbtn_right_id).performClick();
		assertTrue(w.isFinishing());
		SendService s = runService();
		// The service stops itself once it has sent its queue, which is the signal that the topic
		// should be on the server.
		waitFor(() -> shadowOf(s).isStoppedBySelf());
		assertNotNull(server.find("topics", "title", "转屏以后的新帖"));
	}

	@Test
	public void lengthRefused() throws Exception {
		signIn("tester", "test123");
		Intent i = new Intent(app(), WriteTopicActivity.class).putExtra("userid", 10001).putExtra("forumid", 19733);
		WriteTopicActivity w = start(WriteTopicActivity.class, i);
		((EditText) w.findViewById(R.id.post_edit_title_content_id)).setText("新机");
		((EditText) w.findViewById(R.id.ace_post_edit_content_id)).setText("内容足够长了吗是的");
		w.findViewById(R.id.phone_act_head_imbtn_right_id).performClick();
		// A 2-character title is refused first, even though the content has 9 characters.
		assertEquals(w.getString(R.string.len_title_3), ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.post_edit_title_content_id)).setText("新机上手");
		((EditText) w.findViewById(R.id.ace_post_edit_content_id)).setText("八个字的内容而已");
		w.findViewById(R.id.phone_act_head_imbtn_right_id).performClick();
		// With a 4-character title accepted, the 8-character content is now the one refused.
		assertEquals(w.getString(R.string.len_content_9), ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		// Neither refusal starts the service or leaves an article waiting to be sent.
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals(0, ArticleAdo.isHaveSend(w));
	}

	@Test
	public void uploadFailsThenResentFromOutbox() throws Exception {
		signIn("tester", "test123");
		final HomeAct home = start(HomeAct.class, null);
		waitFor(() -> top(home) != null);
		WriteTopicActivity w = write(home, "刷机包分享", "附件是刷机包请下载");
		File zip = new File(Environment.getExternalStorageDirectory(), "rom.zip");
		// A 3000-byte file in external storage gives the attachment picker something to list.
		Files.write(zip.toPath(), new byte[3000]);
		w.findViewById(R.id.ace_post_imgbt_atte_id).performClick();
		// peek leaves the pick intent recorded so next can still build SelResActivity from it; the
		// same intent is used to route the result back.
		Intent pick = shadowOf(w).peekNextStartedActivity();
		SelResActivity sel = next(w, SelResActivity.class);
		ListView files = (ListView) sel.findViewById(R.id.phone_ace_lis_chose_att_id);
		files.performItemClick(null, 0, 0);
		// The chosen file reaches the composer through its activity result, as the system would
		// deliver it.
		shadowOf(w).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals("rom.zip", ((TextView) w.findViewById(R.id.phone_ace_att_file_name_id)).getText().toString());

		// The failupload flag on the server state makes the upload fail, leaving the post in the
		// outbox.
		server.state.addProperty("failupload", true);
		w.findViewById(R.id.phone_act_head_imbtn_right_id).performClick();
		runService();
		home.findViewById(R.id.phone_ace_layou_post_pr_id).performClick();
		SendingActivity out = next(home, SendingActivity.class);
		final ListView lv = (ListView) out.findViewById(R.id.ace_post_list_out_box_id);
		waitFor(() -> lv.getAdapter().getView(0, null, lv).findViewById(R.id.outbox_textView_failure_id).getVisibility() == View.VISIBLE);
		// HomeAct's outbox counter shows the one failed post.
		assertEquals("1", ((TextView) home.findViewById(R.id.phone_ace_text_post_number_id)).getText().toString());

		// Reposting starts the service again, so runService is called a second time.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ace_outbox_btn_repost_id).performClick();
		runService();
		waitFor(() -> "刷机包分享".equals(top(home)));
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.phone_ace_layou_post_pr_layout).getVisibility());
		JsonObject t = server.find("topics", "title", "刷机包分享");
		// The stored topic has topictype 101, and the first entry of its ex array is titled with
		// the attached file's name.
		assertEquals(101, t.get("topictype").getAsInt());
		assertEquals("rom.zip", t.getAsJsonArray("ex").get(0).getAsJsonObject().get("title").getAsString());
	}
}
