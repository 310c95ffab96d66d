/*
 * Checks the personal centre of the signed-in user 10001 and the space of other users, against
 * records kept on the server object. Tests cover the profile figures and avatar, daily check-in,
 * the lists of own posts, replies and favourites, deleting a post, and editing the nickname,
 * signature and avatar. They also open someone else's space from a topic's author and from an
 * intent like the one ReplyActivity sends. The helpers read text views, open a list row of a
 * centre page and wait for its MyListAct, and pick the next started activity. Several tests change
 * server records first to set up a case, such as an empty signature or extra favourites.
 */
package com.solrano.sjbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrano.lexundownmanager.DloadMainAct;
import com.solrano.login.UpdateUserinfoActivity;
import com.solrano.login.utils.LoginHelper;
import com.solrano.msglib.MessageDetailActivity;
import com.solrano.sendtopic.PhotoListAct;
import com.solrano.sjbj.bean.SignItemBean;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.webview.WebViewAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** My centre (profile, check-in, my lists, delete, profile edit) and someone's space. */
public class MyselfTest extends AppTest {

	/**
	 * Every test runs as tester, whose userid is 10001, which is the id the assertions and server
	 * lookups use.
	 */
	@Before
	public void signedIn() {
		BaseApplication.IsClickTopicItem = false;
		signIn("tester", "test123");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call reads the next activity
	 * that was started.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static ListAdapter rows(Activity list) {
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// Returns null until the list has an adapter; otherwise unwraps the adapter from the
		// header wrapper the list adds.
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Taps a list row of a centre page; the MyListAct it opens, once its first page is in (or it is empty). */
	private static MyListAct list(Activity centre, int row) throws Exception {
		centre.findViewById(row).performClick();
		MyListAct l = next(centre, MyListAct.class);
		// Returns once rows are in or the error layout is shown, so a list with no records also
		// returns instead of waiting on rows.
		waitFor(() -> rows(l) != null && rows(l).getCount() > 0 || l.findViewById(R.id.show_error_status_layout).isShown());
		return l;
	}

	/** The stand-in's 16 px picture (not the 96 px placeholder) is drawn. */
	private static boolean faceShown(Activity a) {
		ImageView v = (ImageView) a.findViewById(R.id.phone_ace_pic_id);
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() <= 16;
	}

	@Test
	public void myCentreShowsProfileStatsAndAvatarWithoutSignature() throws Exception {
		// An empty memo is the case where no signature is shown.
		server.find("users", "userid", 10001).addProperty("memo", "");
		MyselfAct me = start(MyselfAct.class, null);
		// Waits for both the score text and the avatar before reading the other fields.
		waitFor(() -> "120".equals(text(me, R.id.phone_ace_keyongfen_id)) && faceShown(me));
		assertEquals("3", text(me, R.id.phone_ace_duanwei_id));
		assertEquals("测试员", text(me, R.id.phone_ace_name_id));
		assertEquals("10001", text(me, R.id.phone_ace_id_id));
		assertEquals(View.GONE, me.findViewById(R.id.id_zhiwei_tv).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.phone_ace_jiang_id).getVisibility());
		me.findViewById(R.id.phone_ace_layout_my_kongjian_id).performClick();
		// Each tap should start its screen straight away; started() takes that intent off the
		// queue.
		assertEquals(WebViewAct.class.getName(), started(me));
		me.findViewById(R.id.phone_ace_layout_my_down_id).performClick();
		assertEquals(DloadMainAct.class.getName(), started(me));
	}

	@Test
	public void checkInOnceADayAndItsDetail() throws Exception {
		MyselfAct me = start(MyselfAct.class, null);
		me.findViewById(R.id.solrano_ace_btn_one_key_registration).performClick();
		// The check-in confirmation is a dialog; the wait holds until its positive button exists.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ace_white_dialog_positive_btn) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ace_white_dialog_positive_btn).performClick();
		ListView lv = (ListView) next(me, SignDetailAct.class).findViewById(R.id.phone_ace_list_registrat_detail);
		// After check-in, the detail screen lists three entries, and the first is the check-in
		// reward.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("签到奖励", ((SignItemBean) lv.getAdapter().getItem(0)).title);
		// The user's stone count on the server reads 105 after the check-in.
		assertEquals(105, server.find("users", "userid", 10001).get("stone").getAsInt());
		me.findViewById(R.id.solrano_ace_btn_one_key_registration).performClick();
		// A second tap the same day gets only a toast.
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myPostsOpenATopicAndDeleteOne() throws Exception {
		MyListAct posts = list(start(MyselfAct.class, null), R.id.phone_ace_layout_my_fatie_id);
		assertEquals("我的发帖", text(posts, R.id.phone_act_head_title_text_id));
		assertEquals(10, rows(posts).getCount());
		TopicBean first = (TopicBean) rows(posts).getItem(0);
		assertEquals(10001, first.userid);
		// The row is built from the adapter so that its controls can be tapped directly.
		View row = rows(posts).getView(0, null, (ListView) posts.findViewById(android.R.id.list));
		row.findViewById(R.id.tradelist_item).performClick();
		Intent i = shadowOf(posts).getNextStartedActivity();
		assertEquals(DetailAct.class.getName(), i.getComponent().getClassName());
		// The topic screen receives the tapped row's topicid as the extra topicid.
		assertEquals(first.topicid, i.getIntExtra("topicid", 0));

		row.findViewById(R.id.ace_post_delete_topic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ace_white_dialog_positive_btn).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.find("topics", "topicid", first.topicid));
		// Deleting the first of ten rows removes the record on the server and leaves nine rows.
		assertEquals(9, rows(posts).getCount());
	}

	@Test
	public void noRepliesSaysSoAndFavouritesAreNotListedTwiceOnReturn() throws Exception {
		// The server's lists are changed while holding server.state, so the change does not
		// interleave with other code that synchronizes on that object.
		synchronized (server.state) {
			JsonArray rs = server.list("replies");
			// Removing from the end keeps the indexes of entries not yet visited from shifting.
			for (int k = rs.size() - 1; k >= 0; k--)
				if (rs.get(k).getAsJsonObject().get("userid").getAsInt() == 10001) rs.remove(k);
			// Eleven favourites, topics 1001 to 1011, are more than the ten rows of the first page
			// that the list shows.
			for (int t = 1001; t <= 1011; t++) {
				JsonObject f = new JsonObject();
				f.addProperty("userid", 10001);
				f.addProperty("topicid", t);
				server.list("favs").add(f);
			}
		}
		MyselfAct me = start(MyselfAct.class, null);
		MyListAct replies = list(me, R.id.phone_ace_layout_my_huitie_id);
		assertEquals("没有找到回帖记录", text(replies, R.id.show_error_status_text));

		me.findViewById(R.id.phone_ace_layout_my_shoucang_id).performClick();
		// The list is built with a controller so that it can be paused and resumed afterwards.
		ActivityController<MyListAct> c = Robolectric.buildActivity(MyListAct.class, shadowOf(me).getNextStartedActivity()).setup();
		waitFor(() -> rows(c.get()) != null && rows(c.get()).getCount() == 10);
		assertEquals("我的收藏", text(c.get(), R.id.phone_act_head_title_text_id));
		// Coming back to the screen must not load the favourites again on top of the rows already
		// shown; the count stays 10.
		c.pause().resume();
		idleFor(300);
		assertEquals(10, rows(c.get()).getCount());
	}

	@Test
	public void editMyProfileNickSignatureAndAvatar() throws Exception {
		// The image is copied into DCIM on device storage, where the gallery screen can find it.
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/face.png");
		pic.getParentFile().mkdirs();
		try (InputStream in = new URL(base + "/img/pick.png").openStream()) {
			Files.copy(in, pic.toPath());
		}
		ActivityController<MyselfAct> mc = Robolectric.buildActivity(MyselfAct.class).setup();
		MyselfAct me = mc.get();
		me.findViewById(R.id.phone_ace_layout_mine_id).performClick();
		UpdateUserinfoActivity edit = next(me, UpdateUserinfoActivity.class);
		((EditText) edit.findViewById(R.id.solrano_enter_nickname_id)).setText("新昵称");
		edit.findViewById(R.id.mine_paper_change_nick_btn).performClick();
		((EditText) edit.findViewById(R.id.mine_paper_change_sign_edit_text)).setText("新签名");
		edit.findViewById(R.id.mine_paper_change_sign_btn).performClick();
		JsonObject u = server.find("users", "userid", 10001);
		// The nickname and signature are saved on the server and also into LoginHelper.
		waitFor(() -> "新昵称".equals(new LoginHelper(app()).getNick()) && "新签名".equals(LoginHelper.UserSign));
		assertEquals("新昵称", u.get("nick").getAsString());
		assertEquals("新签名", u.get("memo").getAsString());

		// avatar: UploadImgActivity -> gallery (PhotoListAct) -> the picture's path back to the editor
		edit.findViewById(R.id.solrano_login_head_shown_id).performClick();
		// Each screen in the avatar chain is started from the intent its parent issued. Results
		// then flow back in reverse order: gallery to upload screen, then upload screen to editor.
		Intent toUpload = shadowOf(edit).getNextStartedActivity();
		UploadImgActivity upload = start(UploadImgActivity.class, toUpload);
		upload.findViewById(R.id.solrano_pic_from_gallery_id).performClick();
		Intent toPhotos = shadowOf(upload).getNextStartedActivity();
		PhotoListAct photos = start(PhotoListAct.class, toPhotos);
		((GridView) photos.findViewById(R.id.phone_ace_gridview_chose_phonts_id)).performItemClick(null, 0, 0);
		shadowOf(upload).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		shadowOf(edit).receiveResult(toUpload, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		// Done once the server has a userface path and LoginHelper's avatar address is base
		// followed by that path.
		waitFor(() -> u.has("userface") && new LoginHelper(app()).getUserFace().equals(base + u.get("userface").getAsString()));

		// Pausing and resuming the centre makes it show the new nickname and avatar.
		mc.pause().resume();
		waitFor(() -> "新昵称".equals(text(me, R.id.phone_ace_name_id)) && faceShown(me));
	}

	@Test
	public void someonesSpaceFromATopicsAuthor() throws Exception {
		server.find("users", "userid", 10002).addProperty("memo", "");
		Intent i = new Intent(app(), DetailAct.class);
		i.putExtra("topicid", 101);
		DetailAct topic = start(DetailAct.class, i);
		// The author's head view is tapped only after the topic has loaded.
		waitFor(() -> topic.detail != null && topic.detail.topic != null);
		topic.findViewById(R.id.ace_post_img_head_id).performClick();
		MyselfOtherAct other = next(topic, MyselfOtherAct.class);
		assertEquals("小艾", text(other, R.id.phone_ace_name_id));
		assertEquals("10002", text(other, R.id.phone_ace_id_id));
		waitFor(() -> faceShown(other));
		MyListAct posts = list(other, R.id.phone_ace_layout_my_fatie_id);
		assertEquals("她的发帖", text(posts, R.id.phone_act_head_title_text_id));
		// Every row of this list belongs to user 10002.
		for (int k = 0; k < rows(posts).getCount(); k++) assertEquals(10002, ((TopicBean) rows(posts).getItem(k)).userid);
		other.findViewById(R.id.phone_ace_btn_get_message_id).performClick();
		Intent chat = shadowOf(other).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
		// The message button opens a chat with the space's owner, passing the id as the extra
		// userid.
		assertEquals(10002, chat.getIntExtra("userid", 0));
	}

	@Test
	public void someonesSpaceFromARepliesAuthor() throws Exception {
		Intent i = new Intent(app(), MyselfAct.class); // as ReplyActivity opens it
		i.putExtra("userid", 10003);
		i.putExtra("nick", "老鲍");
		i.putExtra("avatar", base + "/img/face/10003.png");
		i.putExtra("ismyself", false);
		MyselfAct other = start(MyselfAct.class, i);
		assertEquals("老鲍", text(other, R.id.phone_ace_name_id));
		assertEquals("10003", text(other, R.id.phone_ace_id_id));
		other.findViewById(R.id.phone_ace_pic_id).performClick();
		// Tapping another user's avatar starts nothing.
		assertNull(shadowOf(other).getNextStartedActivity());
		MyListAct replies = list(other, R.id.phone_ace_layout_my_huitie_id);
		assertEquals("她的回帖", text(replies, R.id.phone_act_head_title_text_id));
		// Collects the distinct topics user 10003 replied to. The list must show one row per
		// topic, even when the user replied to a topic more than once.
		Set<Integer> replied = new HashSet<>();
		for (JsonElement r : server.list("replies"))
			if (r.getAsJsonObject().get("userid").getAsInt() == 10003) replied.add(r.getAsJsonObject().get("topicid").getAsInt());
		assertEquals(replied.size(), rows(replies).getCount());
		for (int k = 0; k < rows(replies).getCount(); k++) assertTrue(replied.contains(((TopicBean) rows(replies).getItem(k)).topicid));
		other.findViewById(R.id.phone_ace_layout_my_xiaoxi_id).performClick();
		Intent chat = shadowOf(other).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(10003, chat.getIntExtra("userid", 0));
	}
}
