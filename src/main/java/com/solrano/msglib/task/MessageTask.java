/*
 * Runs one MessageOperate call, chosen by the type passed to the constructor. The setters supply
 * the call's arguments and the listener, and must be called before the task starts. The reply is
 * stored in result on the background thread and handed to the listener when the task completes.
 */
package com.solrano.msglib.task;

import android.app.Activity;

import com.solrano.common.task.Task;
import com.solrano.msglib.bean.MessagePageBean;
import com.solrano.msglib.data.MessageOperate;

/** Runs one message-server call (TYPE_*) in the background and hands the reply to the listener. */
public class MessageTask extends Task {
	public static final int TYPE_CONVERSATIONS = 1;
	public static final int TYPE_LIST = 2;
	public static final int TYPE_SEND = 3;

	private Activity act;
	private int userid;
	private String content;
	private MessagePageBean result;
	private MessageListener listener;

	public MessageTask(Activity _act, int type) {
		super(_act);
		act = _act;
		mTaskType = type;
	}

	public MessageTask setUserid(int _userid) {
		userid = _userid;
		return this;
	}

	public MessageTask setContent(String _content) {
		content = _content;
		return this;
	}

	public MessageTask setListener(MessageListener _listener) {
		listener = _listener;
		return this;
	}

	@Override
	protected String doInBackground(String... params) {
		MessageOperate ado = new MessageOperate(act);
		if (mTaskType == TYPE_CONVERSATIONS) {
			result = ado.GetConversations();
		} else if (mTaskType == TYPE_LIST) {
			result = ado.GetMessages(userid);
		} else {
			// Any type other than the first two sends, using the userid and content set
			// beforehand.
			result = ado.SendMessage(userid, content);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String _result) {
		super.onPostExecute(_result);
		// There is no callback once the activity has begun finishing, so a listener never touches
		// a closing screen.
		if (listener != null && !act.isFinishing()) {
			listener.onOver(result);
		}
	}

	public interface MessageListener {
		public void onOver(MessagePageBean result);
	}
}
