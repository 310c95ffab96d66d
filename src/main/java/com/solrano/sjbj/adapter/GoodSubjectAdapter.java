/*
 * Feeds a list of subjects: each row shows a picture, name and remark, and a tap opens
 * GoodRESListActivity with type 5 and the subject's sid. keylist records every sid already held,
 * so add skips items whose sid is present, while setList replaces the list and rebuilds the keys
 * from it. Rows recycle views through Holder, and each inflated row owns one HomeListItemBean tied
 * to its picture view. Pictures load in getView when autoLoadFirstPageImgs is set, or later
 * through startLoadLimitItems. Call update after changing data.
 */
package com.solrano.sjbj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.sjbj.BaseApplication;
import com.solrano.sjbj.GoodRESListActivity;
import com.solrano.sjbj.R;
import com.solrano.sjbj.bean.HomeListItemBean;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.ResourceZtBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class GoodSubjectAdapter extends BaseAdapter{

	/** 所有专题 */
	private List<ResourceZtBean> list = null;

	/** 上下文 */
	private Activity context;

	/** 布局填充器 */
	private LayoutInflater mInflater;

	/** 缓存线程池 */
	private ExecutorService pool;

	/**
	 * Device info from SystemUtil.getDeviceInfo and the label icon's intrinsic width are read once
	 * in the constructor; iconwidth stays 0 when the drawable is null.
	 */
	private int[] whs;
	private int iconwidth=0;

	private float imgHeightScale=1f;
	private List<HomeListItemBean> homeListItemBeanList=new ArrayList<HomeListItemBean>();

	private Map<Integer, Object> keylist;

	/** 第一页的图片直接加载出来 */
	boolean autoLoadFirstPageImgs = false;

	/**
	 * 专题
	 */
	public GoodSubjectAdapter(Activity _context, List<ResourceZtBean> list, ExecutorService _pool) {
		this.context = _context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pool = _pool;
		keylist=new HashMap<Integer, Object>();
		whs=SystemUtil.getDeviceInfo(context);
		Drawable drawableright=context.getResources().getDrawable(R.drawable.ace_ico_item_label_ding_img);

		if(drawableright!=null){
			iconwidth=drawableright.getIntrinsicWidth();
		}

	}

	/**
	 * Stores the caller's list by reference, so later add calls append to that same list. Keys are
	 * cleared and rebuilt only when the new list has items; a null item is skipped, and a repeated
	 * sid is recorded once though both copies stay in the list.
	 */
	public void setList(List<ResourceZtBean> _list){
		this.list=_list;
		if(_list!=null && _list.size()>0){
			keylist.clear();
			for(int i=0;i<_list.size();i++){
				ResourceZtBean tb=_list.get(i);
				if(tb!=null && !keylist.containsKey(tb.sid)){
					keylist.put(tb.sid, null);
				}
			}
		}
	}

	public void update() {
		super.notifyDataSetChanged();
	}

	/**
	 * Does nothing when no list is set, info is null or its sid is already in keylist; otherwise
	 * records the sid and appends.
	 */
	public void add(ResourceZtBean info){
		if(list!=null && info!=null){
			if(!keylist.containsKey(info.sid)){
				keylist.put(info.sid, null);
				list.add(info);
			}
		}
	}

	/**
	 * Each item goes through add, so duplicates within _list itself are dropped too: sids 3, 4, 3
	 * append only two items.
	 */
	public void add(List<ResourceZtBean> _list){
		if(_list!=null&&_list.size()>0&&list!=null){
			for(ResourceZtBean info:_list){
				add(info);
			}
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ResourceZtBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A null convertView means inflate the row, cache its views in a new Holder stored as the
		// tag, and create the row's image bean; otherwise the tag's Holder is reused.
		if (convertView == null) {
			holder = new Holder();
			convertView=mInflater.inflate(R.layout.good_resources_topic_b3_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.resources_imgview_psot_pic_id);
			holder.title = (TextView) convertView.findViewById(R.id.resources_textview_psot_title_id);
			holder.description = (TextView) convertView.findViewById(R.id.resources_textview_psot_content_id);
			holder.layout = convertView.findViewById(R.id.resources_layout_topic_id);

			convertView.setTag(holder);
			holder.homeListItemBean=new HomeListItemBean(context);
			holder.homeListItemBean.setPool(pool).setImgviews(new ImageView[] { holder.icon}).setPosition(position);
			homeListItemBeanList.add(holder.homeListItemBean);

		} else {
			holder = (Holder) convertView.getTag();
		}

		final ResourceZtBean info = getItem(position);
		if (info != null) {

			holder.title.setText(info.name);
			holder.description.setText(info.remark);
			// A fresh listener per bind captures this row's info, not the item the recycled view
			// showed before.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first tap sets the shared flag before launching, so while it stays true
					// further taps start nothing.
					if(!BaseApplication.IsClickTopicItem){
						BaseApplication.IsClickTopicItem=true;
						Intent intent=new Intent(context,GoodRESListActivity.class);

						intent.putExtra("type", 5);
						intent.putExtra("title", info.name);
						intent.putExtra("sid", info.sid);
						context.startActivity(intent);
					}
				}
			});

			/**图片部分*/
			if(TextUtils.isEmpty(info.pic)){
				holder.icon.setImageResource(R.drawable.picture_default_small_img);
				// Keep a recycled bean out of the load window while this row has no picture.
				holder.homeListItemBean.setPosition(-1);
			}else{
				final HomeListItemBean item=holder.homeListItemBean;
				// Position and URL are updated and the old bitmap cleared before any load, so a
				// reused bean fetches this subject's picture.
				item.setPosition(position).setUrls(new String[] { info.pic }).clearInitialBitmap();
				System.out.println("设置imgaview    homeListItemBean："+info.pic+"| autoLoadFirstPageImgs:"+autoLoadFirstPageImgs);

				if (autoLoadFirstPageImgs){
					item.startLoadOneItem();
					System.out.println("设置imgaview    第一页开始load："+info.pic);
				}
			}

		}

		return convertView;
	}

	/**
	 * Starts loads for beans whose position lies within two rows of the visible range, clamped to
	 * 0 and the last index: visible 0 to 3 with 4 subjects gives -2 to 5, clamped to 0 to 3.
	 * Errors per bean are printed and the loop continues.
	 */
	public void startLoadLimitItems(ListView listview) {
		try {
			if (listview != null && homeListItemBeanList.size() > 0) {
				int start = listview.getFirstVisiblePosition() - 2;
				int end = listview.getLastVisiblePosition()+2;
				if (start < 0)
					start = 0;
				if (list != null && end >= list.size())
					end = list.size() - 1;


				for (HomeListItemBean bean : homeListItemBeanList) {
					System.out.println("startLoadLimitItems----------------------position-" + bean.position + "  | start " + start + "  end:" + end);
					if (bean != null) {
						try {
							if (bean.position >= start && bean.position <= end) {
								System.out.println("startLoadLimitItems-----------------------" + bean.position);
								bean.startLoadOneItem();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Width is BaseApplication.width less twice the padding dimension after SystemUtil.dip2px,
	 * divided by three, falling back to 100 when not positive. Height is width times
	 * imgHeightScale, so 1080 less 60 gives 340 by 340.
	 */
	private int[] getItemImgMaxSize() {
		int imgDip;
		int imgPx;
		imgDip = (int) (2 * context.getResources().getDimension(R.dimen.chat_item_lly_padding_left));
		imgPx = SystemUtil.dip2px(context, imgDip);

		int imgW=(BaseApplication.width-imgPx)/3;
		if(imgW<=0)imgW=100;
		int imgH=0;
		if(imgW > 0){
			imgH = (int) (imgW * imgHeightScale);
		}else{
			imgDip = (int) context.getResources().getDimension(R.dimen.market_shown_pic_height);
			imgH = SystemUtil.dip2px(context, imgDip);
		}

		int[] wh = { imgW, imgH };
		return wh;
	}

	public void setAutoLoadFirstPageImgs(boolean autoLoadFirstPageImgs) {
		this.autoLoadFirstPageImgs = autoLoadFirstPageImgs;
	}

	private class Holder {
		public ImageView icon;
		TextView title;
		TextView description;
		View layout;

		HomeListItemBean homeListItemBean;
	}

}
