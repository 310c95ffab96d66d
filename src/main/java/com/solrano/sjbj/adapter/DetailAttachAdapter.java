/*
 * Binds a topic's attachments into rows, and the row type picks what a tap does.
 * SystemUtil.isImageExt decides from exfiletype whether an attachment is a picture. A picture row
 * shows a default image first, then has CIM load its preview on the shared pool. Tapping a picture
 * sends the full actpath to the listener. Tapping any other file starts DownLoadFile with the app,
 * the context, actpath and title. The isimage flag and the bean are captured in the click listener
 * that each bind creates.
 */
package com.solrano.sjbj.adapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrano.common.utils.UConvert;
import com.solrano.sjbj.R;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.DownLoadFile;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicExBean;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The attachments of a topic (rows of a MyListView). A picture shows its preview and a tap calls
 * the listener with its address; any other file is handed to the download manager. The context
 * must be an Activity.
 */
public class DetailAttachAdapter extends BaseAdapter {
	/**
	 * Passed only to DownLoadFile when a non-image attachment is tapped.
	 */
	private Application app;
	private Context context;
	/**
	 * This is the executor that CIM runs the preview downloads on.
	 */
	private ExecutorService pool;
	private LayoutInflater mInflater;
	private List<TopicExBean> list;
	/**
	 * While no listener is set, tapping a picture does nothing.
	 */
	private DetailImageListener listener;

	public interface DetailImageListener {
		public void onClick(String actpath);
	}

	public DetailAttachAdapter(Application app, Context context, ExecutorService pool) {
		this.app = app;
		this.context = context;
		this.pool = pool;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<TopicExBean> list) {
		this.list = list;
	}

	public void setListener(DetailImageListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public TopicExBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.phone_ace_post_attach_item, null);
			holder.layout = convertView.findViewById(R.id.phone_ace_post_attach_item_id);
			holder.icon = (ImageView) convertView.findViewById(R.id.phone_ace_img_att_logo_id);
			holder.name = (TextView) convertView.findViewById(R.id.phone_ace_att_file_name_id);
			holder.size = (TextView) convertView.findViewById(R.id.phone_ace_att_file_size_id);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final TopicExBean info = getItem(position);
		if (info == null) {
			return convertView;
		}
		// Computed once per bind and captured by the listener, so the tap follows the same image
		// or file choice as the icon.
		final boolean isimage = SystemUtil.isImageExt(info.exfiletype);
		holder.name.setText(TextUtils.isEmpty(info.title) ? "" : info.title);
		// The byte count is shown through UConvert.ByteToFitFormat.
		holder.size.setText(UConvert.ByteToFitFormat(info.filesize));
		if (isimage) {
			// The default picture goes in first, so a reused row does not show the previous
			// attachment's preview while the new one loads.
			holder.icon.setImageResource(R.drawable.picture_default_small_img);
			// The preview falls back to the full file: when prevpath is empty and actpath is set,
			// actpath is loaded. When both are empty, only the default picture stays.
			String preview = TextUtils.isEmpty(info.prevpath) ? info.actpath : info.prevpath;
			if (!TextUtils.isEmpty(preview)) {
				CIM.from(context).displayImage(context, holder.icon, preview,
						R.drawable.picture_default_small_img, pool, 0);
			}
		} else {
			// The tag is cleared, as HomeListItemBean.clearInitialBitmap does for reused views,
			// before the file icon replaces any picture.
			holder.icon.setTag(null);
			holder.icon.setImageResource(R.drawable.ace_default_logo_file_img);
		}
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isimage) {
					if (listener != null) {
						// The full-size address goes to the listener, not the preview shown in the
						// row.
						listener.onClick(info.actpath);
					}
				} else if (!TextUtils.isEmpty(info.actpath)) {
					// A file with an empty actpath is ignored. Otherwise the title is passed along
					// with the address.
					DownLoadFile.create(context).downdLoadBySolrano(app, context, info.actpath, info.title);
				}
			}
		});
		return convertView;
	}

	private class Holder {
		View layout;
		ImageView icon;
		TextView name;
		TextView size;
	}
}
