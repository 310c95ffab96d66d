package com.solrano.sendtopic.send;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Hands SendService's broadcasts to a screen's handler as what 100: obj = Integer, the number of
 * articles not sent yet; then, when an article has just been sent, a second message with arg1 2.
 */
public class SendSizeBroadcastReciver extends BroadcastReceiver {
	private final Handler handler;

	public SendSizeBroadcastReciver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int size = intent.getIntExtra(SendService.EXTRA_SIZE, -1);
		if (size >= 0) {
			handler.obtainMessage(100, 1, 0, Integer.valueOf(size)).sendToTarget();
		}
		if (intent.getBooleanExtra(SendService.EXTRA_DONE, false)) {
			handler.obtainMessage(100, 2, 0).sendToTarget();
		}
	}
}
