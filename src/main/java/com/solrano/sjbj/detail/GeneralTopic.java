/*
 * Shows a plain topic's attachments after the BaseDetail setup in run(). Attachments go into a
 * vertical composite list through DetailAttachAdapter, and tapping an image opens
 * PhotoDetilActivity over all image attachments. The gallery view is always hidden here, and the
 * attachment list is hidden when exlist is null or empty.
 */
package com.solrano.sjbj.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.solrano.lexungallery.activity.PhotoDetilActivity;
import com.solrano.lexungallery.entity.infoBean;
import com.solrano.sjbj.adapter.DetailAttachAdapter;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicExBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 普通帖子
 */
public class GeneralTopic extends BaseDetail {
	public GeneralTopic(Context _context) {
		super(_context);
	}

	@Override
	public void run() {
		super.run();
		super.contentBottom();
		ace_layout_gallery_id.setVisibility(View.GONE);
		
		// The list is only shown and given an adapter when there is at least one attachment.
		if(exlist!=null && exlist.size()>0){
			ace_post_list_composite_id.setVisibility(View.VISIBLE);
			DetailAttachAdapter adapter = new DetailAttachAdapter(app,context,pool);
			adapter.setList(exlist);
			ace_post_list_composite_id.setOrientation(LinearLayout.VERTICAL);
			ace_post_list_composite_id.setAdapterTypeId(1);
			ace_post_list_composite_id.setVisibility(View.VISIBLE);
			adapter.setListener(new  DetailAttachAdapter.DetailImageListener(){
				@Override
				public void onClick(String actpath) {
					List<infoBean> piclist = new ArrayList<infoBean>();
					infoBean mo;
					int i = 0;
					int index =0;
			        // Collects only image-type attachments and counts them with i, so the position
			        // is among images only. For [pdf, A, B], tapping B gives index 1. If no path
			        // matches, index stays 0.
			        for(TopicExBean ex:exlist){
			        	if(SystemUtil.isImageExt(ex.exfiletype)){
			        		  mo = new  infoBean(ex.filesize, ex.actpath, ex.title);
				        	  piclist.add(mo);
				        	  if(mo.actpath.equals(actpath)){
				        		  index = i;
				        	  }
				        	  i++;
			        	}
			        }
					
					// Passes the image list under RESULT_LIST and the tapped position under
					// POSITION in the intent extras.
					Intent intent = new Intent(context, PhotoDetilActivity.class);
	        		Bundle bd = new Bundle();
	        		bd.putSerializable("RESULT_LIST",(Serializable) piclist);
	        		bd.putInt("POSITION", index);
	        		intent.putExtras(bd);
	        		Log.v("HXY", "浏览图集,图片数量:"+exlist.size());
	        		context.startActivity(intent);
					
				}
			});
			
			ace_post_list_composite_id.setAdapter(adapter);
		}else{

			ace_post_list_composite_id.setVisibility(View.GONE);
		}
	}
}
