/*
 * Tests private messages between the first two users in the ForumServer's user list: the
 * conversation list, an opened chat, sending a message and sending blank text. setUp signs in as
 * the first user without any screen, by writing an lxt into that user's server record and the same
 * values into the static UserBean fields. Messages are added to or counted in the server's
 * messages array under its state lock, because the app's requests read and write it from other
 * threads. Each screen is built with Robolectric, then waited on while its data loads in the
 * background.
 */
package com.solrano.msglib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrano.common.user.UserBean;
import com.solrano.msglib.bean.ConversationBean;
import com.solrano.msglib.bean.MessageBean;
import com.solrano.sjbj.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The conversation list, a chat that sends and shows a message, the empty box. */
public class MessageTest extends AppTest {
	/**
	 * These are the server's own user objects, so what signIn writes to them is what the server
	 * checks.
	 */
	private JsonObject me, other;

	@Before
	public void setUp() {
		me = server.list("users").get(0).getAsJsonObject();
		other = server.list("users").get(1).getAsJsonObject();
		signIn(me);
	}

	@Test
	public void conversationListShowsLastMessageAndOpensChat() throws Exception {
		// The message goes from other to me, so the conversation row shows other's nick and this
		// text.
		addMessage(other, me, "晚上好");
		MessageConversationList act = Robolectric.buildActivity(MessageConversationList.class, new Intent()).setup().get();
		final ListView lv = (ListView) act.findViewById(R.id.message_listView_id);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		ConversationBean row = (ConversationBean) lv.getAdapter().getItem(0);
		assertEquals(nick(other), row.nick);
		assertEquals("晚上好", row.content);
		assertEquals(View.GONE, act.findViewById(R.id.message_empty_view_id).getVisibility());

		// Clicking position 0 opens the first conversation; the started intent carries that user's
		// id.
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(other.get("userid").getAsInt(), next.getIntExtra("userid", 0));
	}

	@Test
	public void noConversationShowsEmptyNote() throws Exception {
		// Replacing the array with an empty one under the lock leaves no conversation to load.
		synchronized (server.state) {
			server.state.add("messages", new com.google.gson.JsonArray());
		}
		MessageConversationList act = Robolectric.buildActivity(MessageConversationList.class, new Intent()).setup().get();
		final TextView empty = (TextView) act.findViewById(R.id.message_empty_view_id);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(act.getString(R.string.message_empty_message_label), empty.getText().toString());
	}

	@Test
	public void chatSendsAndShowsMessage() throws Exception {
		MessageDetailActivity act = openChat();
		((EditText) act.findViewById(R.id.message_mbedded_text_editor)).setText("你好，在吗");
		act.findViewById(R.id.message_btn_send_id).performClick();
		final ListView lv = (ListView) act.findViewById(R.id.message_listView_id);
		// The sent message is at the end of the list right after the click, before the server has
		// stored it; the wait below checks that it was stored exactly once.
		MessageBean last = (MessageBean) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
		assertEquals("你好，在吗", last.content);
		waitFor(() -> countMessages("你好，在吗") == 1);

		// The other user sees the conversation with the sender.
		signIn(other);
		// Switching the sign-in to other only rewrites the static fields and other's server lxt;
		// the list then loads other's conversations, where me is the sender.
		MessageConversationList list = Robolectric.buildActivity(MessageConversationList.class, new Intent()).setup().get();
		final ListView clv = (ListView) list.findViewById(R.id.message_listView_id);
		waitFor(() -> clv.getAdapter().getCount() > 0);
		ConversationBean row = (ConversationBean) clv.getAdapter().getItem(0);
		assertEquals(nick(me), row.nick);
		assertEquals("你好，在吗", row.content);
	}

	@Test
	public void emptyBoxSendsNothing() throws Exception {
		MessageDetailActivity act = openChat();
		ListView lv = (ListView) act.findViewById(R.id.message_listView_id);
		// Both counts are taken before the click so anything the send might add would show as a
		// difference.
		int before = lv.getAdapter().getCount();
		int stored = server.list("messages").size();
		((EditText) act.findViewById(R.id.message_mbedded_text_editor)).setText("   ");
		act.findViewById(R.id.message_btn_send_id).performClick();
		// There is nothing to wait for, so the looper runs for 300 ms to give any send a chance to
		// show up.
		idleFor(300);
		assertEquals(before, lv.getAdapter().getCount());
		assertEquals(stored, server.list("messages").size());
		assertEquals(act.getString(R.string.message_input_right_label), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the chat with the other user the way a user's space does, and waits for the history. */
	private MessageDetailActivity openChat() throws Exception {
		// Seeding one message gives the chat history something to load, so the wait below has an
		// end.
		addMessage(other, me, "第一条");
		// A plain Activity is enough to launch from; the chat intent is then read back from its
		// shadow.
		Activity space = Robolectric.buildActivity(Activity.class).setup().get();
		SystemUtil.gotoMessageDetail(space, other.get("userid").getAsInt(), nick(other), false);
		Intent intent = shadowOf(space).getNextStartedActivity();
		MessageDetailActivity act = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
		final ListView lv = (ListView) act.findViewById(R.id.message_listView_id);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		MessageBean last = (MessageBean) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
		assertEquals("第一条", last.content);
		return act;
	}

	private void signIn(JsonObject user) {
		synchronized (server.state) {
			// The lxt is built from the userid, for example userid 10001 gives lxt-10001, and the
			// same value goes into UserBean so the server record and the app agree.
			user.addProperty("lxt", "lxt-" + user.get("userid").getAsString());
		}
		UserBean.userid = user.get("userid").getAsInt();
		UserBean.lxt = user.get("lxt").getAsString();
		UserBean.nick = nick(user);
	}

	private void addMessage(JsonObject from, JsonObject to, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("msgid", server.nextId());
		m.addProperty("fromuserid", from.get("userid").getAsInt());
		m.addProperty("touserid", to.get("userid").getAsInt());
		m.addProperty("content", content);
		m.addProperty("writetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		synchronized (server.state) {
			server.list("messages").add(m);
		}
	}

	/**
	 * Counts under the lock because the app's send may add to the same array from another thread.
	 */
	private int countMessages(String content) {
		int n = 0;
		synchronized (server.state) {
			for (JsonElement e : server.list("messages")) {
				if (content.equals(e.getAsJsonObject().get("content").getAsString())) n++;
			}
		}
		return n;
	}

	private static String nick(JsonObject user) {
		return user.get("nick").getAsString();
	}

}
