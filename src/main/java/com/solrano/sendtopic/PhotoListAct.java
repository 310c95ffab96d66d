/*
 * Builds the list of picture paths once in onCreate, before the grid's adapter is set, so the
 * adapter reads a complete list. Paths come from the media store, newest first, keeping only those
 * that still exist as files. Only when that yields nothing are the storage volumes scanned. A tap
 * returns that position's path and closes the screen.
 */
package com.solrano.sendtopic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrano.sendtopic.file.FileExplore;
import com.solrano.sendtopic.load.AsynImageLoader;
import com.solrano.sendtopic.util.EditTextUtil;
import com.solrano.sendtopic.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's pictures as a grid, newest first (the media store's, or when it has none the
 * picture files found on the storage volumes). Tapping one returns RESULT_OK with "filePath".
 * Extra "sel_goal" 10 means one picture (the only use).
 */
public class PhotoListAct extends Activity {
	/**
	 * How many folder levels below a root scan enters. A root is depth 0, so files in root/a/b/c/d
	 * (depth 4) are listed but nothing deeper.
	 */
	private static final int SCAN_DEPTH = 4;
	/**
	 * Shared by loadPhotos, the adapter and the click handler; a grid position is an index here.
	 */
	private final List<String> photos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_photos_chose_photos);
		findViewById(R.id.phone_act_head_imbtn_back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.show_error_status_text)).setText(R.string.tips_no_result_pic);
		GridView grid = (GridView) findViewById(R.id.phone_ace_gridview_chose_phonts_id);
		loadPhotos();
		// The empty-result view shows only when neither source found a picture.
		findViewById(R.id.id_no_result).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
		grid.setAdapter(new PhotoAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				i.putExtra("filePath", photos.get(position));
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	private void loadPhotos() {
		try {
			Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (c != null) {
				while (c.moveToNext()) {
					String path = c.getString(0);
					// The store can list rows whose file is gone; those rows are not offered.
					if (path != null && new File(path).isFile()) {
						photos.add(path);
					}
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The storage scan is only a fallback, and one media-store hit is enough to skip it.
		if (!photos.isEmpty()) {
			return;
		}
		List<File> found = new ArrayList<File>();
		for (String root : FileExplore.searchSdcard()) {
			scan(new File(root), 0, found);
		}
		Collections.sort(found, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b before a gives descending order, so the later-modified file sorts
				// first.
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
		for (File f : found) {
			photos.add(f.getAbsolutePath());
		}
	}

	private void scan(File dir, int depth, List<File> out) {
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable folder, and that folder is simply not scanned.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Hidden files and folders are skipped, and so is everything beneath a hidden folder.
			if (f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				if (depth < SCAN_DEPTH) {
					scan(f, depth + 1, out);
				}
			} else if (StringUtils.isPicFile(f.getName())) {
				out.add(f);
			}
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(PhotoListAct.this).inflate(
						R.layout.phone_photos_chose_photos_item, parent, false);
			}
			final String path = photos.get(position);
			ImageView img = (ImageView) view.findViewById(R.id.phontos_item_photo_id);
			// The placeholder is set first because a recycled row may still show another picture
			// until the thumbnail loads.
			img.setImageResource(R.drawable.post_bg_default_img);
			new AsynImageLoader().loadDrawable(img, path, new AsynImageLoader.LoadCallBack() {
				@Override
				public Bitmap load(String imageUrl) {
					// Thumbnails are scaled to 100 x 100 from the local path; imageUrl is not
					// used.
					return EditTextUtil.zoomBitmap(PhotoListAct.this, path, 100, 100);
				}
			});
			return view;
		}
	}
}
