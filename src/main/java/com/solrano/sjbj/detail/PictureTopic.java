/*
 * Shows a gallery-style post. After the shared detail setup it hides the collection control and,
 * unless no-image mode is on, uses the first image attachment as the preview. The preview loads
 * asynchronously and is resized once its bitmap arrives. A label shows how many attachments are
 * images, and tapping the preview opens the photo viewer with only the image attachments. The
 * count and the viewer list both filter exlist with the same SystemUtil.isImageExt test, so the
 * number shown matches the pictures the viewer receives.
 */
package com.solrano.sjbj.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.solrano.lexungallery.activity.PhotoDetilActivity;
import com.solrano.lexungallery.entity.infoBean;
import com.solrano.sjbj.R;
import com.solrano.sjbj.bean.ZoomImageInfo;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.SystemConfig;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicExBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图集帖子
 */
public class PictureTopic extends BaseDetail {
	public PictureTopic(Context _context) {
		super(_context);
	}

	@Override
	public void run() {
		// Runs the shared detail setup before this subclass changes the gallery views.
		super.run();
		ace_post_list_composite_id.setVisibility(View.GONE);// 隐藏合辑控件
		// No-image mode reads as false when the setting was never stored, so previews are shown by
		// default.
		boolean model = SystemConfig.getBoolean(context,
				SystemConfig.NO_IMG_MODE, false);
		Log.v("PictureTopic", "表示无图模式  model: " + model);
		if (model) {
			Log.v("PictureTopic", "表示无图模式");
		} else {
			if (exlist != null && exlist.size() > 0) {
				for (TopicExBean info : exlist) {
					// Only the first attachment that passes the image test becomes the preview;
					// the break at the end of this block stops the loop there.
					if (SystemUtil.isImageExt(info.exfiletype)) {// 用第一张图片作为图集预览
						ace_layout_gallery_id.setVisibility(View.VISIBLE);
						CIM.from(context)
								.displayImage(
										context,
										phone_ace_gallery_image_id,
										info.prevpath,
										R.drawable.default_detail_image,
										pool,
										R.drawable.default_show_pic,
										new CIM.ImageManageListener() {
											@Override
											public void onCompleted(Bitmap bitmap) {
												// The listener may receive a null or recycled
												// bitmap; sizing is skipped then and the view keeps
												// its current layout.
												if (bitmap != null
														&& !bitmap
																.isRecycled()) {
													// The horizontal margin is twice the left padding
													// dimension less 4 pixels. For a 10px padding that
													// gives 20 - 4 = 16, which getImageWidthHeight takes
													// with the bitmap to return the width, height and
													// scale type applied below.
													int pads = (int) context
															.getResources()
															.getDimension(
																	R.dimen.chat_item_lly_padding_left) * 2;// 左右间距
													pads = pads - 4;
													ZoomImageInfo zoom = SystemUtil
															.getImageWidthHeight(
																	bitmap,
																	pads, 1);
													FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
															zoom.width,
															zoom.height);
													phone_ace_gallery_image_id
															.setScaleType(zoom.scale);
													phone_ace_gallery_image_id
															.setLayoutParams(layout);
												}
											}
										});
						phone_ace_gallery_number_id.setVisibility(View.VISIBLE);
						phone_ace_gallery_image_id.setVisibility(View.VISIBLE);
						// The count covers image attachments only.
						phone_ace_gallery_number_id.setText("共"
								+ imageCount() + "张");
						phone_ace_gallery_image_id
								.setOnClickListener(piclistClick);
						break;

					}
				}
			} else {
				ace_layout_gallery_id.setVisibility(View.GONE);
			}
		}

	}

	// 图集点击事件
	private View.OnClickListener piclistClick = new View.OnClickListener() {

		public void onClick(View v) {
			// With a null or empty attachment list the tap does nothing.
			if (exlist == null || exlist.size() == 0)
				return;
			List<infoBean> piclist = new ArrayList<infoBean>();
			// Only image attachments go into the viewer list, and viewing always
			// starts at position 0.
			for (TopicExBean ex : exlist) {
				if (!SystemUtil.isImageExt(ex.exfiletype))
					continue;
				infoBean mo = new infoBean(ex.filesize, ex.actpath, ex.title);
				piclist.add(mo);
			}
			Intent intent = new Intent(context, PhotoDetilActivity.class);
			Bundle bd = new Bundle();
			bd.putSerializable("RESULT_LIST", (Serializable) piclist);
			bd.putInt("POSITION", 0);
			intent.putExtras(bd);
			Log.v("HXY", "浏览图集,图片数量:" + exlist.size());
			context.startActivity(intent);
		}
	};

	/**
	 * Counts attachments whose file type passes the image test; for three attachments of which two
	 * are images it returns 2. exlist must be non-null, which run checks before calling it.
	 */
	private int imageCount() {
		int count = 0;
		for (TopicExBean ex : exlist) {
			if (SystemUtil.isImageExt(ex.exfiletype))
				count++;
		}
		return count;
	}

}
