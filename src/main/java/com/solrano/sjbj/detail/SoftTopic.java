/*
 * Lists a software post's attachments through DetailAttachAdapter after the shared detail setup,
 * and hides the list when there are none. Tapping an image in the list opens the photo viewer with
 * every image attachment, starting at the tapped one.
 */
package com.solrano.sjbj.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solrano.lexungallery.activity.PhotoDetilActivity;
import com.solrano.lexungallery.entity.infoBean;
import com.solrano.sjbj.adapter.DetailAttachAdapter;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicExBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 软件帖子，附件以列表显示
 */
public class SoftTopic extends BaseDetail {

	public SoftTopic(Context _context) {
		super(_context);
	}

	@Override
	public void run() {
		super.run();

		if (exlist != null && exlist.size() > 0) {
			DetailAttachAdapter adapter = new DetailAttachAdapter(app, context,
					pool);
			adapter.setList(exlist);
			ace_post_list_resources_id.setOrientation(1);
			ace_post_list_resources_id.setAdapterTypeId(1);
			adapter.setListener(new DetailAttachAdapter.DetailImageListener() {
				@Override
				public void onClick(String actpath) {
					List<infoBean> piclist = new ArrayList<infoBean>();
					// index is the tapped image's position among images only, because i advances
					// only for image attachments. For attachments [app, image A, image B] with B
					// tapped, piclist is [A, B] and index is 1. On duplicate paths the first match
					// wins, and with no match the viewer opens at 0.
					int index = -1;
					int i = 0;

					// 只收集图片附件，并定位被点击的图片
					for (TopicExBean ex : exlist) {
						if (SystemUtil.isImageExt(ex.exfiletype)) {
							infoBean mo = new infoBean(ex.filesize, ex.actpath,
									ex.title);
							piclist.add(mo);
							if (mo.actpath.equals(actpath) && index == -1) {
								index = i;
							}
							i++;
						}
					}
					if (index < 0) {
						index = 0;
					}
					Intent intent = new Intent(context,
							PhotoDetilActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable("RESULT_LIST", (Serializable) piclist);
					bd.putInt("POSITION", index);
					intent.putExtras(bd);
					Log.v("HXY", "浏览图集,图片数量:" + exlist.size());
					context.startActivity(intent);
				}
			});
			// The adapter and its listener are attached before the list is made visible.
			ace_post_list_resources_id.setAdapter(adapter);
			ace_post_list_resources_id.setVisibility(View.VISIBLE);
		} else {
			ace_post_list_resources_id.setVisibility(View.GONE);
		}

	}

}
