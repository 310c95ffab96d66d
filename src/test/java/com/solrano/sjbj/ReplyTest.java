/*
 * Checks the topic and reply screens while signed in as tester (userid 10001): replies with
 * emoticons and pictures, quoted replies, votes, favourites, reward points and best answer, and
 * refusals for empty or locked topics. Screens started for a result are run by result(), which
 * hands their result code and intent back to the caller, as the system would. Assertions read both
 * the screens' adapters and the records on the server object. texts() flattens visible view trees
 * into strings so that a whole row or vote block can be compared. server.state also takes flags,
 * such as the one that makes uploads fail.
 */
package com.solrano.sjbj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.sendtopic.SelResActivity;
import com.solrano.sjbj.util.DetailHelper;
import com.solrano.sjgslib.bean.PartContentBean;
import com.solrano.sjgslib.bean.RlyBean;
import com.solrano.sjgslib.cache.TopicCacheAdo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** Replying, quoting, replying with a picture, voting, favourites and best answer, signed in as tester. */
public class ReplyTest extends AppTest {

	@Before
	public void reset() {
		BaseApplication.IsClickTopicItem = false;
		// FaceCache is static, so it is cleared to keep one test's emoticon data out of the next.
		DetailHelper.FaceCache.clear();
		signIn("tester", "test123");
	}

	static DetailAct open(int topicid) throws Exception {
		final DetailAct a = start(DetailAct.class, new Intent(app(), DetailAct.class).putExtra("topicid", topicid));
		waitFor(() -> a.detail != null);
		return a;
	}

	/** The full reply list, as "查看更多" opens it. */
	static ReplyActivity replies(DetailAct a) throws Exception {
		a.findViewById(R.id.ace_dstail_look_more).performClick();
		final ReplyActivity r = next(a, ReplyActivity.class);
		waitFor(() -> r.baseReply.rlyAdapter.getCount() > 0);
		return r;
	}

	/** Runs the screen {@code from} started for a result, lets {@code act} finish it and hands its result back. */
	static <T extends Activity> void result(Activity from, Class<T> c, java.util.function.Consumer<T> act) {
		// The request is read before next() takes it, so receiveResult can match the child's
		// result to it.
		Intent req = shadowOf(from).peekNextStartedActivityForResult().intent;
		T child = next(from, c);
		act.accept(child);
		shadowOf(from).receiveResult(req, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static List<String> texts(View v) {
		// Walks the tree depth-first and collects the text of each visible TextView in child
		// order. Hidden views and everything under them are skipped, so the list order shows what
		// comes before what on screen.
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) out.addAll(texts(((ViewGroup) v).getChildAt(k)));
		return out;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static RlyBean last(List<RlyBean> floor) {
		// The newest reply in a floor is its last entry.
		return floor.get(floor.size() - 1);
	}

	static boolean hasFace(RlyBean r, String code) {
		// A reply carries an emoticon as a part of type 5 whose img starts with the emoticon's
		// code.
		for (PartContentBean p : r.contentlist) if (p.parttype == 5 && p.img.startsWith(code)) return true;
		return false;
	}

	static void toast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void replyWithFace() throws Exception {
		final DetailAct a = open(101);
		EditText box = (EditText) a.findViewById(R.id.ace_endit_comment_content_id);
		box.append("好机 ");
		a.findViewById(R.id.phone_ace_imgbt_face_id).performClick();
		((GridView) a.findViewById(R.id.phone_ace_gv_endit_pic_id)).performItemClick(null, 2, 2);
		assertEquals("好机 BQ1003", box.getText().toString());
		a.findViewById(R.id.leuxn_btn_send_id).performClick();
		toast("回复成功");
		RlyBean mine = last(a.detail.rlyAdapter.getItem(0).floor);
		// Ids of 900000 and above belong to replies that tests post.
		assertTrue(mine.rid >= 900000 && hasFace(mine, "BQ1003"));
		// Topic 101 had 25 comments; the new reply makes 26.
		assertEquals("全部评论(26)", text(a, R.id.ace_post_detail_comment_number_id));
		// A refresh replaces the adapter, so waiting for a different instance means the reload is
		// done.
		final Object shown = a.detail.rlyAdapter;
		a.findViewById(R.id.phone_ace_btn_refresh_id).performClick();
		waitFor(() -> a.detail.rlyAdapter != shown);
		RlyBean stored = last(a.detail.rlyAdapter.getItem(0).floor);
		// The reloaded reply keeps its id and its emoticon.
		assertEquals(mine.rid, stored.rid);
		assertTrue(hasFace(stored, "BQ1003"));
	}

	@Test
	public void quoteShowsChain() throws Exception {
		DetailAct a = open(101);
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.ace_post_comment_list_id);
		rows.getChildAt(0).findViewById(R.id.phone_ace_btn_reply_id).performClick();
		result(a, SendRefReplyAct.class, q -> {
			((EditText) q.findViewById(R.id.phone_ace_comment_quote_edit_id)).setText("同意楼上");
			q.findViewById(R.id.phone_act_head_imbtn_finish_id).performClick();
		});
		toast("回复成功");
		JsonObject posted = server.find("replies", "rid", last(a.detail.rlyAdapter.getItem(0).floor).rid);
		// The reply in the first row has rid 5025, and the posted quote refers to it.
		assertEquals(5025, posted.get("refid").getAsInt());
		List<String> row = texts(rows.getChildAt(0));
		// The quoted text is shown before the new text in the same row.
		assertTrue(row.toString(), row.contains("第25楼：说说我的看法。") && row.indexOf("第25楼：说说我的看法。") < row.indexOf("同意楼上"));
	}

	@Test
	public void quoteInReplyList() throws Exception {
		final ReplyActivity r = replies(open(101));
		assertTrue(r.baseReply.islogin);
		ListView lv = ((PullToRefreshListView) r.findViewById(R.id.ace_post_comment_list_id_2)).getRefreshableView();
		r.baseReply.rlyAdapter.getView(2, null, lv).findViewById(R.id.phone_ace_btn_reply_id).performClick();
		result(r, SendRefReplyAct.class, q -> {
			((EditText) q.findViewById(R.id.phone_ace_comment_quote_edit_id)).setText("再补充一点");
			q.findViewById(R.id.phone_act_head_imbtn_finish_id).performClick();
		});
		toast("回复成功");
		final RlyBean mine = last(r.baseReply.rlyAdapter.getItem(0).floor);
		// Row 2 of the full list is reply 5023, so the quote's refid is 5023.
		assertEquals(5023, server.find("replies", "rid", mine.rid).get("refid").getAsInt());
		r.findViewById(R.id.phone_ace_btn_refresh_id).performClick();
		// After a refresh, the first floor holds two entries: the quoted 5023 first and the new
		// reply last.
		waitFor(() -> r.baseReply.rlyAdapter.getItem(0).floor.size() == 2);
		assertEquals(5023, r.baseReply.rlyAdapter.getItem(0).floor.get(0).rid);
		assertEquals(mine.rid, last(r.baseReply.rlyAdapter.getItem(0).floor).rid);
	}

	/** A picture larger than 200 KB on the device's storage. */
	static File bigPicture() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		BufferedImage img = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
		// Random pixels with a fixed seed give the same image on every run, and noise keeps the
		// JPEG above the 200 KB threshold.
		Random rnd = new Random(1);
		for (int x = 0; x < 600; x++) for (int y = 0; y < 600; y++) img.setRGB(x, y, rnd.nextInt());
		ImageIO.write(img, "jpg", f);
		assertTrue(f.length() > 200 * 1024);
		return f;
	}

	@Test
	public void replyWithPicture() throws Exception {
		final File pic = bigPicture();
		final ReplyActivity r = replies(open(101));
		r.findViewById(R.id.ace_post_imgbt_akeyboard_id).performClick();
		// The attachment button starts its picker with request code 1010.
		assertEquals(1010, shadowOf(r).peekNextStartedActivityForResult().requestCode);
		result(r, SelResActivity.class, s -> {
			ListView files = (ListView) s.findViewById(R.id.phone_ace_lis_chose_att_id);
			shadowOf(files).performItemClick(0);
		});
		assertEquals(View.VISIBLE, r.findViewById(R.id.phone_ace_upload_res).getVisibility());
		assertEquals("photo.jpg", text(r, R.id.phone_ace_upload_name));
		((EditText) r.findViewById(R.id.ace_endit_comment_content_id)).setText("实拍");
		r.findViewById(R.id.leuxn_btn_send_id).performClick();
		// While sending, the button shows the sending label.
		assertEquals("发送中", text(r, R.id.leuxn_btn_send_id));
		toast("回复成功");
		JsonObject up = server.list("uploads").get(0).getAsJsonObject();
		// The uploaded file is smaller than the source picture.
		assertTrue(up.get("filesize").getAsLong() < pic.length());
		assertEquals(100, ((ProgressBar) r.findViewById(R.id.ace_outbox_send_progress_bar_id)).getProgress());
		assertEquals(View.GONE, r.findViewById(R.id.phone_ace_upload_res).getVisibility());
		JsonObject posted = server.list("replies").get(server.list("replies").size() - 1).getAsJsonObject();
		// Each pair names a field of the upload and the matching field of the posted reply; for
		// example, exrid on the upload equals exid on the reply.
		for (String k : new String[] {"exrid:exid", "actpath:actpath", "prevpath:prevpath", "fileext:fileext", "filesize:filesize"})
			assertEquals(up.get(k.split(":")[0]).getAsString(), posted.get(k.split(":")[1]).getAsString());
		waitFor(() -> last(r.baseReply.rlyAdapter.getItem(0).floor).rid == posted.get("rid").getAsInt());
		// The reply's second part is of type 3.
		assertEquals(3, last(r.baseReply.rlyAdapter.getItem(0).floor).contentlist.get(1).parttype);
	}

	@Test
	public void vote() throws Exception {
		DetailAct a = open(121);
		ViewGroup items = (ViewGroup) a.findViewById(R.id.phone_ace_post_vote_id);
		items.getChildAt(1).performClick();
		a.findViewById(R.id.phone_ace_btn_vote_id).performClick();
		toast("投票成功");
		// Choosing the second item and voting shows the updated counts, and that item's progress
		// bar reads 8, its vote count.
		assertEquals("[A1 外观好, 12投票, B5, 8投票, C3, 3投票]", texts(items).toString());
		assertEquals(8, ((ProgressBar) items.getChildAt(1).findViewById(R.id.phone_ace_progress_vote_id)).getProgress());
		assertTrue(new TopicCacheAdo(a).hasVote(10001, 121));
		DetailAct again = open(121);
		// Once the vote is recorded locally, reopening the topic shows no vote button but the same
		// results.
		assertNull(again.findViewById(R.id.phone_ace_btn_vote_id));
		assertEquals(texts(items), texts(again.findViewById(R.id.phone_ace_post_vote_id)));
	}

	@Test
	public void favourite() throws Exception {
		DetailAct a = open(131);
		a.findViewById(R.id.phone_act_head_imbtn_more_id).performClick();
		// The menu is reached through the activity's popup field, read by reflection.
		View menu = ReflectionHelpers.<PopupWindow>getField(a, "popup").getContentView();
		menu.findViewById(R.id.phone_ace_more_menu_third).performClick();
		toast("收藏成功");
		MyListAct list = start(MyListAct.class, new Intent(app(), MyListAct.class).putExtra("index", 2).putExtra("ismyself", true));
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.phone_mine_collect_list_id)).getRefreshableView();
		// The wait requires more than two rows and then idles, so the favourite's row has been
		// drawn before its text is searched.
		waitFor(() -> lv.getCount() > 2);
		idleFor(100);
		assertTrue(texts(lv).toString(), texts(lv).contains("手机无法开机怎么办"));
	}

	/** A reply's score button on the own question topic -> SetBestAct: points (reward) or, with none, best answer; returns the reopened topic. */
	static DetailAct score(DetailAct a, int row, String points, String said) throws Exception {
		((ViewGroup) a.findViewById(R.id.ace_post_comment_list_id)).getChildAt(row).findViewById(R.id.phone_ace_btn_score_id).performClick();
		SetBestAct set = next(a, SetBestAct.class);
		((EditText) set.findViewById(R.id.phone_ace_edit_fraction_id)).setText(points);
		// With no points entered, the best-answer button is tapped; otherwise the reward button.
		// Either way both screens finish and a new DetailAct opens.
		set.findViewById(points.isEmpty() ? R.id.phone_ace_post_btn_score_id : R.id.phone_ace_btn_reward_id).performClick();
		toast(said);
		assertTrue(a.isFinishing() && set.isFinishing());
		final DetailAct again = next(set, DetailAct.class);
		waitFor(() -> again.detail != null);
		return again;
	}

	@Test
	public void rewardAndBestAnswer() throws Exception {
		DetailAct a = score(open(131), 1, "5", "评分成功");
		// Row 1 shows the 5 points given.
		assertTrue(texts(((ViewGroup) a.findViewById(R.id.ace_post_comment_list_id)).getChildAt(1)).contains("得分5"));
		a = score(a, 0, "", "已设为最佳答案");
		assertEquals("已解决", text(a, R.id.ace_detail_mark_solve_id));
		View row = ((ViewGroup) a.findViewById(R.id.ace_post_comment_list_id)).getChildAt(0);
		// The best answer's floor label gets a left drawable and a score of 20, and its score
		// button is hidden.
		assertNotNull(((TextView) row.findViewById(R.id.ace_pose_comment_floor_id)).getCompoundDrawables()[0]);
		assertTrue(texts(row).contains("得分20"));
		assertEquals(View.GONE, row.findViewById(R.id.phone_ace_btn_score_id).getVisibility());
	}

	@Test
	public void emptyOrLockedReplyRefused() throws Exception {
		DetailAct locked = open(142);
		// Topic 142 is locked, so the reply box is hidden and a lock notice is shown.
		assertEquals(View.GONE, locked.findViewById(R.id.solrano_edit_comment_layout_id).getVisibility());
		assertEquals("本帖已锁定\n不能回复", text(locked, R.id.ace_post_lock_text_time_id));
		DetailAct a = open(101);
		View send = a.findViewById(R.id.leuxn_btn_send_id);
		// The send button is not clickable while the box is empty, yet performClick still runs its
		// handler, which toasts a prompt.
		assertFalse(send.isClickable());
		send.performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		// Topic 101 is locked on the server after its page has loaded, so the refusal comes back
		// from the send.
		server.find("topics", "topicid", 101).addProperty("tstate", 2);
		((EditText) a.findViewById(R.id.ace_endit_comment_content_id)).setText("晚了一步");
		send.performClick();
		toast("本帖已锁定，不能回复");
		assertNull(server.find("replies", "rid", 900000));
		// Nothing is stored, and the list keeps its 10 rows.
		assertEquals(10, a.detail.rlyAdapter.getCount());
	}

	@Test
	public void failedUpload() throws Exception {
		File pic = new File(Environment.getExternalStorageDirectory(), "s.png");
		java.nio.file.Files.write(pic.toPath(), new byte[] {1, 2, 3});
		DetailAct a = open(101);
		a.findViewById(R.id.ace_post_imgbt_akeyboard_id).performClick();
		// The picker's result carries the file path in the extra url.
		result(a, SelResActivity.class, s -> s.setResult(Activity.RESULT_OK, new Intent().putExtra("url", pic.getPath())));
		// The failupload flag makes the server refuse the upload.
		server.state.addProperty("failupload", true);
		((EditText) a.findViewById(R.id.ace_endit_comment_content_id)).setText("实拍");
		a.findViewById(R.id.leuxn_btn_send_id).performClick();
		toast("上传失败");
		// After the failure the button shows its normal label and the attachment stays in place,
		// with no upload or reply stored.
		assertEquals("发表", text(a, R.id.leuxn_btn_send_id));
		assertEquals(View.VISIBLE, a.findViewById(R.id.phone_ace_upload_res).getVisibility());
		assertEquals(0, server.list("uploads").size());
		assertNull(server.find("replies", "rid", 900000));
	}
}
