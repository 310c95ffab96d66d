/*
 * Posts or updates one download-progress notification per url. Each start command carries the
 * whole state in extras: isDelete cancels that url's notification, otherwise the sizes give a
 * progress value and text shown in a custom RemoteViews layout.
 */
package com.solrano.lexundownmanager.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.solrano.lexundownmanager.DloadMainAct;
import com.solrano.lexundownmanager.R;
import com.solrano.lexundownmanager.utils.CUtils;

/**
 * One notification per download url (layout down_notify): name, progress, sizes. Extras: isDelete,
 * fileUrl, fileName, totalsize, upsize, speed. isDelete removes it. Tapping it opens DloadMainAct.
 */
public class NotificationService extends Service {

	private static final String CHANNEL = "download";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String fileUrl = intent.getStringExtra("fileUrl");
		// The id is the url's hashCode, so each update for one url replaces the same notification;
		// a missing url uses id 0.
		int id = fileUrl == null ? 0 : fileUrl.hashCode();
		if (intent.getBooleanExtra("isDelete", false)) {
			manager.cancel(id);
			return START_NOT_STICKY;
		}
		long totalsize = intent.getLongExtra("totalsize", 0);
		long upsize = intent.getLongExtra("upsize", 0);
		long speed = intent.getLongExtra("speed", 0);
		// Example: totalsize 2000 and upsize 500 give progress 25; a total of 0 gives 0 and never
		// counts as done.
		boolean done = totalsize > 0 && upsize >= totalsize;
		int progress = totalsize > 0 ? (int) (upsize * 100 / totalsize) : 0;

		RemoteViews view = new RemoteViews(getPackageName(), R.layout.down_notify);
		view.setTextViewText(R.id.text_title, intent.getStringExtra("fileName"));
		view.setProgressBar(R.id.progress, 100, Math.min(progress, 100), false);
		view.setTextViewText(R.id.text1, done ? "下载完成" : CUtils.getShowSize(upsize) + "/"
				+ CUtils.getShowSize(totalsize) + "  " + CUtils.getShowSize(speed) + "/S");

		Notification.Builder builder = new Notification.Builder(this);
		// Channels exist from API 26; creating the same channel id again does not add a second
		// one.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId(CHANNEL);
		}
		Intent open = new Intent(this, DloadMainAct.class);
		// Once done it is no longer ongoing, so it can be swiped away and closes when tapped.
		builder.setSmallIcon(R.drawable.download_ing).setContent(view).setOngoing(!done)
				.setAutoCancel(done).setContentIntent(PendingIntent.getActivity(this, 0, open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(id, builder.build());
		return START_NOT_STICKY;
	}
}
