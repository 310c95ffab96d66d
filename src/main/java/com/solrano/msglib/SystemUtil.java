package com.solrano.msglib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Entry points of the private-message library. */
public class SystemUtil {

	/** Opens the chat with userid (nick shown in the head). */
	public static void gotoMessageDetail(Context context, int userid, String nick, boolean flag) {
		Intent intent = new Intent(context, MessageDetailActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("nick", nick);
		intent.putExtra("flag", flag);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
