/*
 * Shows finished and failed download records as list rows and handles their actions. getView binds
 * each row to its CDFile; state 5 marks a failed download, whose button re-downloads, while other
 * rows open the file. Tapping a row toggles its action panel, and delete asks in a dialog, removes
 * the record through CDManager and refreshes the counts on the hosting DloadMainAct. Re-download
 * hands the url to the downloading adapter held in DownConfig, so that adapter must be set before
 * a failed row's button is pressed.
 */
package com.solrano.lexundownmanager.adapter;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrano.lexundownmanager.DloadMainAct;
import com.solrano.lexundownmanager.R;
import com.solrano.lexundownmanager.bean.CDFile;
import com.solrano.lexundownmanager.db.CDManager;
import com.solrano.lexundownmanager.utils.CUtils;
import com.solrano.lexundownmanager.utils.DownConfig;
import com.solrano.lexundownmanager.utils.Msg;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Adapter for the downloaded list (states 4 and 5). A finished row opens its file, a failed row
 * downloads it again; the row's panel deletes the record and the file.
 */
public class dloadedAdapter extends BaseAdapter {

	/**
	 * The same list object the caller passed in, so add, delete and clear change the caller's list
	 * too.
	 */
	public List<CDFile> list;
	public LayoutInflater linflater;
	public Handler mainhandler;
	public Context mContext;
	public Application app;
	public ExecutorService pool;
	public DloadMainAct act;

	public dloadedAdapter(Application aapp, Context amContext, DloadMainAct aact,
			List<CDFile> alist, ExecutorService apool, Handler amainhandler) {
		list = alist;
		app = aapp;
		mContext = amContext;
		act = aact;
		pool = apool;
		mainhandler = amainhandler;
		linflater = LayoutInflater.from(mContext);
	}

	/**
	 * Uses the application context and the activity held in DownConfig.act; showDeleteDialog needs
	 * that activity to be non-null.
	 */
	public dloadedAdapter(Application _app, List<CDFile> _list, ExecutorService _pool) {
		this(_app, _app.getApplicationContext(), DownConfig.act, _list, _pool, null);
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but the other list methods need it set.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A file already listed (the list may have been reloaded from the database) is not added again. */
	public void add(CDFile file) {
		// Compares by fileid, not by object, so a reloaded copy of a listed record is still found.
		for (CDFile f : list) {
			if (f.fileid == file.fileid) {
				return;
			}
		}
		list.add(file);
		notifyDataSetChanged();
	}

	public void updateList(List<CDFile> alist) {
		list = alist;
		notifyDataSetChanged();
	}

	public void deleteonebyfileid(int fileid) {
		// Walks backwards so a removal does not shift indexes still to be checked; every record
		// with that fileid is removed.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).fileid == fileid) {
				list.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	public void clearall() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so everything below is reset for the new record: the panel hidden and
		// all listeners replaced.
		if (convertView == null) {
			convertView = linflater.inflate(R.layout.down_downed_list, null);
		}
		final CDFile f = list.get(position);
		final View oplayout = convertView.findViewById(R.id.download_ed_op_layout);
		oplayout.setVisibility(View.GONE);
		((ImageView) convertView.findViewById(R.id.afilelogo)).setImageResource(CUtils.getIconUrl(f.fileName));
		((TextView) convertView.findViewById(R.id.afilename)).setText(CUtils.left(f.fileName, 20));
		((TextView) convertView.findViewById(R.id.afilesize)).setText(CUtils.getShowSize(f.totalsize));
		convertView.findViewById(R.id.filedownerror).setVisibility(f.state == 5 ? View.VISIBLE : View.GONE);
		// The separator line is hidden only under the last row.
		convertView.findViewById(R.id.lineed).setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);

		Button btn = (Button) convertView.findViewById(R.id.openfile);
		btn.setText(f.state == 5 ? "重新下载" : "打开");
		Drawable d = mContext.getResources().getDrawable(f.state == 5 ? R.drawable.solrano_down_ico_refresh : R.drawable.solrano_down_ico_open);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		btn.setCompoundDrawables(d, null, null, null);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read when clicked, so the action follows the record's state at that
				// moment.
				if (f.state == 5) {
					reDownLoad(f);
				} else {
					openFile(f);
				}
			}
		});
		convertView.findViewById(R.id.LinearLayout_downed_one).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oplayout.setVisibility(oplayout.isShown() ? View.GONE : View.VISIBLE);
			}
		});
		convertView.findViewById(R.id.delete_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(f);
			}
		});
		return convertView;
	}

	/** Opens the finished file with the app registered for its type. */
	void openFile(CDFile f) {
		// The path is SavePath plus fileName; a missing file shows a message instead of starting a
		// viewer.
		File file = new File(f.SavePath, f.fileName);
		if (!file.exists()) {
			Msg.show(mContext, "文件不存在");
			return;
		}
		String type = CUtils.getType(f.fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			Msg.show(mContext, "无法打开此文件");
		}
	}

	/** The failed record is dropped and the url starts again in the downloading list. */
	void reDownLoad(CDFile f) {
		// The row leaves this list before its url is queued again in the downloading adapter.
		deleteonebyfileid(f.fileid);
		DownConfig.dloadingadapter.reDownLoadFile(f.fileUrl);
		if (act != null) {
			// Shows listviewing, hides LinearLayouting, then refreshes the counts.
			act.listviewing.setVisibility(View.VISIBLE);
			act.LinearLayouting.setVisibility(View.GONE);
			act.updatecountView();
		}
	}

	/** Dialog point_delete: OK deletes the record and the file on disk. */
	void showDeleteDialog(final CDFile f) {
		View view = LayoutInflater.from(act).inflate(R.layout.point_delete, null);
		final Dialog dialog = new Dialog(act, R.style.dialog);
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		view.findViewById(R.id.yes_02).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record is removed from storage first, then from this list, before the counts
				// are refreshed.
				new CDManager().deleteDownFile(app, f.fileid, mContext, true);
				deleteonebyfileid(f.fileid);
				act.updatecountView();
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cencel_03).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
