/*
 * Browses one folder at a time. open sets currentPath, refills the shared list through
 * FileExplore, redraws, and toggles the empty view. Tapping a folder opens it, tapping a file with
 * an uploadable extension returns its path, and anything else shows a toast. The gallery button
 * defers to PhotoListAct and forwards its picked path through the same returnUrl, so both routes
 * answer with "url".
 */
package com.solrano.sendtopic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.sendtopic.adapter.MusicAdpter;
import com.solrano.sendtopic.bean.Constant;
import com.solrano.sendtopic.file.FileExplore;
import com.solrano.sendtopic.file.FileInfo;
import com.solrano.sendtopic.util.Util;
import com.solrano.sendtopic.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a local file to attach: browse the storage card's folders (or the picture gallery,
 * PhotoListAct) and tap a file of an uploadable type. Returns RESULT_OK with "url", the file's
 * path. Extra "id" (0) is the caller's; back climbs one folder, then cancels.
 */
public class SelResActivity extends Activity {
	/**
	 * Request code that ties the gallery result back in onActivityResult.
	 */
	private static final int REQUEST_PHOTO = 1;
	private final List<FileInfo> list = new ArrayList<FileInfo>();
	/**
	 * The top folder, where back stops climbing.
	 */
	private String rootPath;
	private String currentPath;
	private TextView pathText;
	private ListView listView;
	private View emptyView;
	private FileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_post_res);
		pathText = (TextView) findViewById(R.id.text_title);
		listView = (ListView) findViewById(R.id.phone_ace_lis_chose_att_id);
		emptyView = findViewById(R.id.id_no_result);
		((TextView) findViewById(R.id.show_error_status_text)).setText(R.string.tips_no_result_filetype);
		findViewById(R.id.phone_act_head_imbtn_back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ace_btn_chose_from_gallery_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SelResActivity.this, PhotoListAct.class);
				i.putExtra("sel_goal", 10);
				startActivityForResult(i, REQUEST_PHOTO);
			}
		});
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo file = list.get(position);
				if (file.IsDir) {
					open(file.filePath);
				} else if (Constant.canUpload(Util.getEXTByUrl(file.filePath).toLowerCase())) {
					returnUrl(file.filePath);
				} else {
					ToastUtil.showToast(SelResActivity.this, R.string.tips_cannot_upload);
				}
			}
		});
		// The first storage volume that FileExplore reports becomes the root. When it reports
		// none, the device's external storage directory is used.
		List<String> cards = FileExplore.searchSdcard();
		rootPath = cards.isEmpty() ? Environment.getExternalStorageDirectory().getAbsolutePath()
				: cards.get(0);
		open(rootPath);
	}

	private void open(String dir) {
		currentPath = dir;
		FileExplore.refreshFileList(dir, list);
		pathText.setText(dir);
		// The adapter reads list directly, so it must be notified after every refill.
		adapter.notifyDataSetChanged();
		// The list and the empty view are shown in turn, never both at once.
		emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Ends the picker with RESULT_OK; the caller reads the path from the "url" extra.
	 */
	private void returnUrl(String path) {
		Intent i = new Intent();
		i.putExtra("url", path);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled gallery or an empty result leaves this screen open on the current folder.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null
				&& data.getStringExtra("filePath") != null) {
			returnUrl(data.getStringExtra("filePath"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes up one folder until rootPath is reached. At the root, the default handling
		// closes the screen without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentPath != null && !currentPath.equals(rootPath)) {
			open(new File(currentPath).getParent());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class FileAdapter extends BaseAdapter {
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
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(SelResActivity.this).inflate(
						R.layout.post_chose_card_file_item, parent, false);
			}
			FileInfo file = list.get(position);
			ImageView icon = (ImageView) view.findViewById(R.id.ace_post_file_img_id);
			TextView name = (TextView) view.findViewById(R.id.ace_post_file_item_name_id);
			TextView size = (TextView) view.findViewById(R.id.ace_post_file_item_size_id);
			if (file.IsDir) {
				icon.setImageResource(R.drawable.format_ico128_folder_img);
				// Folders show their entry count instead of a size.
				name.setText(file.fileName + " (" + file.Count + ")");
				size.setText("");
			} else {
				// Files get the icon of their kind, and a picture gets its thumbnail. The three
				// nulls are arguments that setIcon3 does not use.
				MusicAdpter.setIcon3(SelResActivity.this, null, null, icon, null, file.filePath, file.fileName);
				name.setText(file.fileName);
				size.setText(Util.formatSize(file.fileSize));
			}
			return view;
		}
	}
}
