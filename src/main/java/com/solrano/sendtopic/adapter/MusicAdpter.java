package com.solrano.sendtopic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solrano.sendtopic.R;
import com.solrano.sendtopic.file.FileCategoryHelper;
import com.solrano.sendtopic.load.AsynImageLoader;
import com.solrano.sendtopic.util.EditTextUtil;

/** Icons for files in the attachment lists. */
public class MusicAdpter {

	/**
	 * Shows the icon of the file's kind in icon; a picture shows a placeholder, then its own
	 * 100 x 100 thumbnail. The three unnamed arguments are unused (callers pass null).
	 */
	public static void setIcon3(final Context context, Object a, Object b,
			ImageView icon, Object c, final String path, String name) {
		FileCategoryHelper.FileCategory type = FileCategoryHelper.getCategoryFromPath(path);
		switch (type) {
		case Picture:
			icon.setImageResource(R.drawable.post_ico_sel_picture_img);
			new AsynImageLoader().loadDrawable(icon, path, new AsynImageLoader.LoadCallBack() {
				@Override
				public Bitmap load(String imageUrl) {
					return EditTextUtil.zoomBitmap(context, path, 100, 100);
				}
			});
			break;
		case Music:
			icon.setImageResource(R.drawable.post_ico_sel_music_img);
			break;
		case Video:
			icon.setImageResource(R.drawable.post_ico_sel_video_img);
			break;
		case Apk:
			icon.setImageResource(R.drawable.post_ico_sel_apk_img);
			break;
		case Zip:
			icon.setImageResource(R.drawable.post_ico_sel_rar_img);
			break;
		case Doc:
			icon.setImageResource(R.drawable.post_ico_sel_doc_img);
			break;
		default:
			icon.setImageResource(R.drawable.post_ico_sel_unknown_img);
			break;
		}
	}
}
