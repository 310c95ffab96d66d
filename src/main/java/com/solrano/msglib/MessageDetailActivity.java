/*
 * Shows and extends the chat with one user. onCreate reads the other user's id and nick from the
 * intent, wires the send button and starts a single load. load asks MessageTask for the message
 * list, and send posts one message. Both work on the shared list that backs the adapter: a sent
 * message is appended at once, before the server answers, and load puts the server's messages
 * ahead of whatever the list already holds. The signed-in user comes from UserBean, which decides
 * the bubble side and blocks sending to oneself.
 */
package com.solrano.msglib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrano.common.user.UserBean;
import com.solrano.msglib.bean.MessageBean;
import com.solrano.msglib.bean.MessagePageBean;
import com.solrano.msglib.task.MessageTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The chat with one user (extras "userid", "nick"): the messages between the two, oldest first,
 * a text box and a send button. A sent message shows at once and is marked if the server refuses it.
 */
public class MessageDetailActivity extends Activity {
	private int userid;
	private String nick;
	private ListView listView;
	private EditText editText;
	private View progress;
	private DetailAdapter adapter;
	private List<MessageBean> list = new ArrayList<MessageBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		userid = getIntent().getIntExtra("userid", 0);
		nick = getIntent().getStringExtra("nick");
		// The nick becomes the title, so a missing extra is shown as empty text.
		if (nick == null) {
			nick = "";
		}
		((TextView) findViewById(R.id.message_title_id)).setText(nick);
		findViewById(R.id.message_back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.message_listView_id);
		editText = (EditText) findViewById(R.id.message_mbedded_text_editor);
		progress = findViewById(R.id.message_process_more_id);
		adapter = new DetailAdapter();
		listView.setAdapter(adapter);
		findViewById(R.id.message_btn_send_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Loaded only here, not in onResume, so coming back to the screen keeps sent rows and
		// their fail marks.
		load();
	}

	private void load() {
		progress.setVisibility(View.VISIBLE);
		new MessageTask(this, MessageTask.TYPE_LIST).setUserid(userid).setListener(new MessageTask.MessageListener() {
			@Override
			public void onOver(MessagePageBean result) {
				progress.setVisibility(View.GONE);
				// On an error the rows already shown stay as they are, and only a toast reports
				// it.
				if (result.errortype > 0) {
					Toast.makeText(MessageDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
					return;
				}
				// Keep messages sent while the list was loading.
				List<MessageBean> sent = new ArrayList<MessageBean>(list);
				list.clear();
				if (result.list != null) {
					list.addAll(result.list);
				}
				// Local rows go after the server's: for example, 3 loaded messages and 1 pending
				// message give 4 rows with the pending one last.
				list.addAll(sent);
				adapter.notifyDataSetChanged();
				// Jumps to the newest message, which is always the last row.
				listView.setSelection(list.size() - 1);
			}
		}).exec();
	}

	private void send() {
		String content = editText.getText().toString().trim();
		// The text is trimmed first, so a message of spaces alone counts as empty.
		if (content.length() == 0) {
			Toast.makeText(this, R.string.message_input_right_label, Toast.LENGTH_SHORT).show();
			return;
		}
		// Sending to the signed-in user's own id is refused before anything is added to the list.
		if (userid == UserBean.userid) {
			Toast.makeText(this, R.string.message_send_self_tips_label, Toast.LENGTH_SHORT).show();
			return;
		}
		final MessageBean bean = new MessageBean();
		bean.fromuserid = UserBean.userid;
		bean.fromnick = UserBean.nick;
		bean.touserid = userid;
		bean.content = content;
		// Local clock time to the minute. It is shown until a later load brings the server's rows.
		bean.writetime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// Added before the request so the message shows at once. bean is final, so the callback
		// marks this same row object.
		list.add(bean);
		adapter.notifyDataSetChanged();
		listView.setSelection(list.size() - 1);
		// The box is cleared now; content was already copied and is passed to the request.
		editText.setText("");
		new MessageTask(this, MessageTask.TYPE_SEND).setUserid(userid).setContent(content)
				.setListener(new MessageTask.MessageListener() {
					@Override
					public void onOver(MessagePageBean result) {
						// On success nothing changes, and the row added above stays as shown.
						if (result.errortype > 0) {
							// fail is transient, so Gson skips it, and the mark lives only in this
							// in-memory row.
							bean.fail = true;
							adapter.notifyDataSetChanged();
							Toast.makeText(MessageDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
						}
					}
				}).exec();
	}

	private class DetailAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageDetailActivity.this).inflate(
						R.layout.message_detail_list_item, parent, false);
			}
			MessageBean bean = list.get(position);
			// Messages from the signed-in user sit on the right in white bubbles, and others sit
			// on the left in yellow.
			boolean mine = bean.fromuserid == UserBean.userid;
			((LinearLayout) convertView.findViewById(R.id.message_list_item_main))
					.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.message_send_name_id)).setText(bean.fromnick);
			((TextView) convertView.findViewById(R.id.message_detail_date)).setText(bean.writetime);
			TextView body = (TextView) convertView.findViewById(R.id.message_detail_body);
			body.setText(bean.content);
			body.setBackgroundResource(mine ? R.drawable.messager_bg_whitebubbleright
					: R.drawable.messager_bg_yellowbubbleleft);
			// Set in both directions because row views are reused.
			convertView.findViewById(R.id.message_fail_stauts_id).setVisibility(bean.fail ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
