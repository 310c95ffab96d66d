/*
 * Lets the user edit an article's title and content and attach at most one file. The attach button
 * starts SelResActivity for REQUEST_RES. onActivityResult turns the returned "url" extra into a
 * CFileM that replaces any earlier attachment, and showAdjunct redraws the attachment row from
 * article.adjunctList after every change. send() copies the edited text back into the article
 * before handing it to the host.
 */
package com.solrano.sendtopic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrano.sendtopic.R;
import com.solrano.sendtopic.SelResActivity;
import com.solrano.sendtopic.adapter.MusicAdpter;
import com.solrano.sendtopic.bean.Article;
import com.solrano.sendtopic.bean.CFileM;
import com.solrano.sendtopic.listerner.FragmentListiner;
import com.solrano.sendtopic.util.Util;

import java.io.File;

/**
 * Edits an article: title, content and one attachment (picked with SelResActivity; the topic API
 * carries one file). The host sets {@link #article} before the fragment's view is made, and
 * implements FragmentListiner.
 */
public class CompositeFragment extends BaseFragment {
	/**
	 * onActivityResult matches this request code, and results that carry any other code are
	 * ignored.
	 */
	public static final int REQUEST_RES = 1010;
	public Article article;
	private EditText titleEdit;
	private EditText contentEdit;
	private View resRow;
	private ImageView resIcon;
	private TextView resName;
	private TextView resSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ace_post_composite_d, container, false);
		titleEdit = (EditText) v.findViewById(R.id.post_edit_title_content_id);
		contentEdit = (EditText) v.findViewById(R.id.ace_post_edit_content_id);
		resRow = v.findViewById(R.id.ly_res_show);
		resIcon = (ImageView) v.findViewById(R.id.phone_ace_catt_img_id);
		resName = (TextView) v.findViewById(R.id.phone_ace_att_file_name_id);
		resSize = (TextView) v.findViewById(R.id.phone_ace_att_file_size_id);
		// With no article set, the fields start empty and showAdjunct hides the attachment row.
		if (article != null) {
			titleEdit.setText(article.topicBean.title);
			contentEdit.setText(article.topicBean.content);
		}
		v.findViewById(R.id.ace_post_imgbt_atte_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), SelResActivity.class);
				i.putExtra("id", 0);
				startActivityForResult(i, REQUEST_RES);
			}
		});
		v.findViewById(R.id.phone_ace_att_img_delete_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The whole list is emptied, since at most one attachment is held, and the row is
				// then hidden.
				article.adjunctList.clear();
				showAdjunct();
			}
		});
		showAdjunct();
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a different request or a result with no data leaves the attachment
		// unchanged.
		if (requestCode != REQUEST_RES || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		String path = data.getStringExtra("url");
		File f = path == null ? null : new File(path);
		// Only a path naming an existing regular file becomes an attachment, and directories and
		// missing paths are dropped without notice.
		if (f == null || !f.isFile()) {
			return;
		}
		CFileM file = new CFileM();
		file.filepathandName = path;
		file.prevpath = path;
		file.dirPath = f.getParent();
		// The size is read when the file is picked, and showAdjunct shows it through
		// Util.formatSize, so 2048 bytes appear as "2.00KB".
		file.size = f.length();
		file.check = 1;
		// Clearing before the add makes a second pick replace the first attachment.
		article.adjunctList.clear();
		article.adjunctList.add(file);
		showAdjunct();
	}

	private void showAdjunct() {
		// The row stays hidden when there is no article or no attachment, and otherwise the first
		// entry is shown with its name, size and icon.
		if (article == null || article.adjunctList.isEmpty()) {
			resRow.setVisibility(View.GONE);
			return;
		}
		CFileM file = article.adjunctList.get(0);
		resRow.setVisibility(View.VISIBLE);
		// The name is the last path segment, so "/sdcard/a/b.jpg" shows "b.jpg".
		resName.setText(Util.getFileNameByHttpUrl(file.filepathandName));
		resSize.setText(Util.formatSize(file.size));
		MusicAdpter.setIcon3(getActivity(), null, null, resIcon, null, file.filepathandName, "");
	}

	/** Copies the title and content into the article and hands it to the host. */
	@Override
	public void send() {
		// Nothing happens before the view exists (titleEdit is still null) or when there is no
		// article.
		if (article == null || titleEdit == null) {
			return;
		}
		// Only the title is trimmed, and the content keeps its line breaks, which SendService
		// rewrites before posting. The host activity must implement FragmentListiner or the cast
		// below throws.
		article.topicBean.title = titleEdit.getText().toString().trim();
		article.topicBean.content = contentEdit.getText().toString();
		((FragmentListiner) getActivity()).doSend(article);
	}
}
