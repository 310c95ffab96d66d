/*
 * Edits one of the signed-in user's topics end to end. It opens user 10001's list in MyListAct at
 * index 0, finds topic 151 among its rows and taps that row's edit control. In ModifyTopicActivity
 * it changes the title and body and saves, then checks the topic stored on the server. Finally it
 * hands the editor's result back to the list, so a rebuilt row shows the new title.
 */
package com.solrano.sjbj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.sjbj.adapter.TopicAdapter;
import com.solrano.sjgslib.bean.TopicBean;

import org.junit.Test;

public class ModifyTopicTest extends AppTest {

	@Test
	public void editTitleAndContent() throws Exception {
		signIn("tester", "test123");
		Intent i = new Intent(app(), MyListAct.class).putExtra("index", 0).putExtra("userid", 10001).putExtra("ismyself", true);
		MyListAct my = start(MyListAct.class, i);
		final ListView lv = ((PullToRefreshListView) my.findViewById(R.id.phone_mine_collect_list_id)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the wait holds
		// until the wrapped adapter is the TopicAdapter.
		waitFor(() -> lv.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof TopicAdapter);
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Topic 151 must be among the loaded rows; the search steps through positions until it
		// finds it.
		int pos = 0;
		while (((TopicBean) ad.getItem(pos)).topicid != 151) pos++;
		// getView builds a fresh row bound to that position, and the click listener on its edit
		// control starts the editor.
		ad.getView(pos, null, lv).findViewById(R.id.ace_post_editor_topic).performClick();
		// peek leaves the intent queued for next() and keeps it so that receiveResult can match
		// the result to this request.
		Intent req = shadowOf(my).peekNextStartedActivity();
		final ModifyTopicActivity m = next(my, ModifyTopicActivity.class);
		waitFor(() -> m.findViewById(R.id.ace_post_edit_content_id) != null);
		EditText content = (EditText) m.findViewById(R.id.ace_post_edit_content_id);
		assertEquals("大家好，我是新人。\n有问题请多指教。", content.getText().toString());
		((EditText) m.findViewById(R.id.post_edit_title_content_id)).setText("我的第一个帖子（已改）");
		content.setText("大家好，我是新人。\n改过的第二行内容");
		m.findViewById(R.id.phone_act_head_imbtn_finish_id).performClick();
		waitFor(() -> m.isFinishing());

		JsonObject t = server.find("topics", "topicid", 151);
		assertEquals("我的第一个帖子（已改）", t.get("title").getAsString());
		// The body is stored as the msg of the topic's first entry in its parts array.
		assertEquals("大家好，我是新人。\n改过的第二行内容", t.getAsJsonArray("parts").get(0).getAsJsonObject().get("msg").getAsString());
		// Feeding the editor's result code and intent back to MyListAct updates its data; the row
		// is then rebuilt to read the title.
		shadowOf(my).receiveResult(req, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		View row = ad.getView(pos, null, lv);
		assertEquals("我的第一个帖子（已改）", ((TextView) row.findViewById(R.id.ace_post_title_text_id)).getText().toString());
	}
}
