/*
 * Shows the static article list that WriteTopicActivity and this screen fill. Every access here
 * takes the list's own lock. Any SendService broadcast triggers refresh, which drops sent articles
 * and has the adapter copy the rest into a snapshot for drawing. On opening, stored unsent
 * articles missing from this run's list are added, and those left queued or sending are marked
 * failed. Resend requeues an article and starts the service, while stop is handed to SendService.
 */
package com.solrano.sendtopic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrano.sendtopic.bean.Article;
import com.solrano.sendtopic.db.ado.ArticleAdo;
import com.solrano.sendtopic.send.SendService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The outbox: the articles not sent yet (queued, sending, failed) with their progress; a failed
 * one can be resent, a queued or sending one stopped. Follows SendService's broadcasts.
 */
public class SendingActivity extends Activity {
	/** The articles of this run, shared with SendService (same objects, so their state shows). */
	private static final List<Article> list = new ArrayList<Article>();
	private ListView listView;
	private View emptyView;
	private OutboxAdapter adapter;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so refreshes stop once the screen is
	 * gone.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/** Adds an article to the outbox list (once). */
	public static void addArticle2List(Article article) {
		synchronized (list) {
			// contains uses equals, which Article does not override. This keeps the same object
			// from being added twice, but a separate instance with an equal localid would still be
			// added.
			if (!list.contains(article)) {
				list.add(article);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ace_post_outbox_g3);
		findViewById(R.id.phone_act_head_imbtn_back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.ace_post_list_out_box_id);
		emptyView = findViewById(R.id.id_no_result);
		((TextView) findViewById(R.id.show_error_status_text)).setText(R.string.tips_no_result_article);
		adapter = new OutboxAdapter();
		listView.setAdapter(adapter);
		// Runs before the receiver is registered and before the first refresh, so the first
		// drawing already includes stored articles.
		loadSaved();
		IntentFilter filter = new IntentFilter(SendService.ACTION);
		// From API 33 a flag is passed, and RECEIVER_NOT_EXPORTED limits delivery to this app's
		// own broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		refresh();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** Adds the stored unsent articles that this run's list does not hold yet. */
	private void loadSaved() {
		for (Article saved : ArticleAdo.getUnsent(this)) {
			boolean known = false;
			synchronized (list) {
				for (Article a : list) {
					// Matched by localid rather than with contains, so a stored copy of an article
					// already in the list is not added again.
					if (a.localid == saved.localid) {
						known = true;
						break;
					}
				}
			}
			if (!known) {
				// A queued article from an earlier run has no sender left: it shows as failed.
				if (saved.state == Article.STATE_QUEUED || saved.state == Article.STATE_SENDING) {
					ArticleAdo.updateState(this, saved, Article.STATE_FAILED, "");
				}
				addArticle2List(saved);
			}
		}
	}

	private void refresh() {
		synchronized (list) {
			for (Iterator<Article> it = list.iterator(); it.hasNext();) {
				// Sent articles leave the outbox, while queued, sending and failed ones stay.
				if (it.next().state == Article.STATE_SENT) {
					it.remove();
				}
			}
		}
		adapter.notifyDataSetChanged();
		boolean empty = adapter.getCount() == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	private void resend(Article a) {
		// Progress restarts at 0 so the bar does not show the failed attempt's share.
		a.progress = 0;
		ArticleAdo.updateState(this, a, Article.STATE_QUEUED, "");
		// The article goes back on the service's queue, and the service is started whether or not
		// it is already running.
		SendService.queue.offer(a);
		startService(new Intent(this, SendService.class));
		refresh();
	}

	private class OutboxAdapter extends BaseAdapter {
		/**
		 * A copy of the shared list taken under its lock, so getCount and getView read a stable
		 * list between refreshes.
		 */
		private final List<Article> shown = new ArrayList<Article>();

		@Override
		public void notifyDataSetChanged() {
			shown.clear();
			synchronized (list) {
				shown.addAll(list);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(SendingActivity.this).inflate(
						R.layout.ace_post_out_box_item, parent, false);
			}
			final Article a = shown.get(position);
			((TextView) view.findViewById(R.id.ace_outbox_send_file_name_id)).setText(a.topicBean.title);
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.ace_outbox_send_progress_bar_id);
			TextView speed = (TextView) view.findViewById(R.id.outbox_textView);
			TextView fail = (TextView) view.findViewById(R.id.outbox_textView_failure_id);
			Button btn = (Button) view.findViewById(R.id.ace_outbox_btn_repost_id);
			bar.setMax(100);
			bar.setProgress(a.progress);
			if (a.state == Article.STATE_FAILED) {
				speed.setVisibility(View.GONE);
				fail.setVisibility(View.VISIBLE);
				// A null msg shows as empty text in the failure line.
				fail.setText(getString(R.string.post_send_fail_tx, a.msg == null ? "" : a.msg));
				btn.setText(R.string.btn_send_resend);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resend(a);
					}
				});
			} else {
				fail.setVisibility(View.GONE);
				speed.setVisibility(View.VISIBLE);
				speed.setText(getString(R.string.post_speed_text, a.progress));
				btn.setText(R.string.btn_send_stop);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stopping is left to SendService; the refresh only redraws whatever state
						// it set.
						SendService.stop(SendingActivity.this, a);
						refresh();
					}
				});
			}
			return view;
		}
	}
}
