/*
 * Loads the conversations through MessageTask each time the screen resumes and shows them in a
 * ListView backed by the shared list field. onCreate wires the back button, the list and a row
 * click that opens the chat through SystemUtil.gotoMessageDetail with that row's user id and nick.
 * The task's callback hides the progress view, replaces the list contents and shows either the
 * server's error message or the empty label when no row is left.
 */
package com.solrano.msglib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.msglib.bean.ConversationBean;
import com.solrano.msglib.bean.MessagePageBean;
import com.solrano.msglib.task.MessageTask;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's conversations, newest first; a row opens the chat. */
public class MessageConversationList extends Activity {
	private ListView listView;
	private TextView emptyView;
	private View progress;
	private ConversationAdapter adapter;
	/**
	 * Backs both the adapter and the row clicks; the load callback is the only place that changes
	 * it, and it always calls notifyDataSetChanged afterwards.
	 */
	private List<ConversationBean> list = new ArrayList<ConversationBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_conversation_list);
		((TextView) findViewById(R.id.message_title_id)).setText(R.string.message_head_title_label);
		findViewById(R.id.message_back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.message_listView_id);
		emptyView = (TextView) findViewById(R.id.message_empty_view_id);
		progress = findViewById(R.id.message_process_more_id);
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is used as the list index directly; this ListView has no
				// header views.
				ConversationBean bean = list.get(position);
				SystemUtil.gotoMessageDetail(MessageConversationList.this, bean.userid, bean.nick, false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reload on every return, so a message sent from a chat shows here.
		load();
	}

	private void load() {
		progress.setVisibility(View.VISIBLE);
		new MessageTask(this, MessageTask.TYPE_CONVERSATIONS).setListener(new MessageTask.MessageListener() {
			@Override
			public void onOver(MessagePageBean result) {
				progress.setVisibility(View.GONE);
				list.clear();
				// A failed load also leaves the list cleared, so any earlier rows disappear and
				// the error text takes the place of the empty label.
				if (result.errortype > 0) {
					emptyView.setText(result.msg);
				} else {
					emptyView.setText(R.string.message_empty_message_label);
					// A successful answer may hold no conversations at all, and then the empty
					// label shows.
					if (result.conversations != null) {
						list.addAll(result.conversations);
					}
				}
				adapter.notifyDataSetChanged();
				// Visible only when no rows remain, whether the load failed or the answer was
				// empty.
				emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}).exec();
	}

	private class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids change on every reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused, so every field is set on each call to keep text from an earlier
			// row from showing.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageConversationList.this).inflate(
						R.layout.message_conversation_list_item, parent, false);
			}
			ConversationBean bean = list.get(position);
			((TextView) convertView.findViewById(R.id.message_user_name_id)).setText(bean.nick);
			((TextView) convertView.findViewById(R.id.message_coversation_body_id)).setText(bean.content);
			((TextView) convertView.findViewById(R.id.message_detail_date)).setText(bean.writetime);
			return convertView;
		}
	}
}
