/*
 * Feeds a topic list whose row layout depends on type: types 1 and 6 use a simple layout with only
 * the title, and other types add avatar, nickname, score, download count and time. Titles with a
 * color are wrapped in a font tag and rendered through Html.fromHtml, and a tap opens DetailAct
 * with the topic id, title and topictype. keylist holds every topicid present so add skips
 * repeats, and setList replaces the list and rebuilds the keys. Avatar rows own a HomeListItemBean
 * that loads in getView when autoLoadFirstPageImgs is set, or through startLoadLimitItems. Call
 * setType before the first row is built.
 */
package com.solrano.sjbj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.sjbj.BaseApplication;
import com.solrano.sjbj.DetailAct;
import com.solrano.sjbj.R;
import com.solrano.sjbj.bean.HomeListItemBean;
import com.solrano.sjbj.util.StringTool;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class GoodTopicAdapter extends BaseAdapter{

	/** 所有主题 */
	private List<TopicBean> list = null;

	/** 上下文 */
	private Activity context;

	/** 布局填充器 */
	private LayoutInflater mInflater;

	/** 缓存线程池 */
	private ExecutorService pool;
	/**
	 * Selects the row layout. Recycled views keep the layout chosen when they were inflated, while
	 * binding branches on the current value, so set it before the first getView.
	 */
	int type;

	private float imgHeightScale=1f;
	private List<HomeListItemBean> homeListItemBeanList=new ArrayList<HomeListItemBean>();

	private Map<Integer, Object> keylist;

	/** 第一页的图片直接加载出来 */
	boolean autoLoadFirstPageImgs = false;

	/**
	 * 主题
	 */
	public GoodTopicAdapter(Activity _context, List<TopicBean> list, ExecutorService _pool) {
		this.context = _context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pool = _pool;
		keylist=new HashMap<Integer, Object>();
	}

	/**
	 * Keeps the caller's list by reference; keys are cleared and rebuilt only when the new list
	 * has items, with null items skipped.
	 */
	public void setList(List<TopicBean> _list){
		this.list=_list;
		if(_list!=null && _list.size()>0){
			keylist.clear();
			for(int i=0;i<_list.size();i++){
				TopicBean tb=_list.get(i);
				if(tb!=null && !keylist.containsKey(tb.topicid)){
					keylist.put(tb.topicid, null);
				}
			}
		}
	}

	public void update() {
		super.notifyDataSetChanged();
	}

	/**
	 * Ignored when no list is set, info is null or its topicid is already known; otherwise the id
	 * is recorded and the topic appended.
	 */
	public void add(TopicBean info){
		if(list!=null && info!=null){
			if(!keylist.containsKey(info.topicid)){
				keylist.put(info.topicid, null);
				list.add(info);
			}
		}
	}

	/**
	 * Routes each item through add, so repeats inside _list are dropped as well.
	 */
	public void add(List<TopicBean> _list){
		if(_list!=null&&_list.size()>0&&list!=null){
			for(TopicBean info:_list){
				add(info);
			}
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public TopicBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Simple rows never get a HomeListItemBean, so they are absent from
			// homeListItemBeanList and startLoadLimitItems never loads for them.
			if(type==1||type==6){//资源界面，不显示图片等信息
				convertView = mInflater.inflate(R.layout.good_resources_his_b5_item_simple, null);
			}else{
				convertView = mInflater.inflate(R.layout.good_resources_his_b5_item, null);
				holder.nick = (TextView) convertView.findViewById(R.id.ace_post_post_nickname_text_id);
				holder.useravatar = (ImageView) convertView.findViewById(R.id.phone_ace_only_home_item_img_id);
				holder.fen1 = (TextView) convertView.findViewById(R.id.ace_fen1);
				holder.fen2 = (TextView) convertView.findViewById(R.id.ace_fen2);
				holder.downnum = (TextView) convertView.findViewById(R.id.ace_post_comment_number_id);
				holder.publishtime = (TextView) convertView.findViewById(R.id.ace_post_post_time_text_id);

				holder.homeListItemBean=new HomeListItemBean(context);
				holder.homeListItemBean.setPool(pool).setImgviews(new ImageView[] { holder.useravatar}).setPosition(position);
				homeListItemBeanList.add(holder.homeListItemBean);
			}

			holder.title = (TextView) convertView.findViewById(R.id.ace_post_title_text_id);
			holder.layout = convertView.findViewById(R.id.resources_layout_topic_id);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		final TopicBean info = getItem(position);
		if (info != null) {

			if(type==1||type==6){//资源界面，不显示图片等信息
			}else{
				Log.v("headimg","info.headimg"+info.headimg);
				/**图片部分*/
				if(TextUtils.isEmpty(info.headimg)){
					// Position -1 keeps this reused bean outside every load window, since
					// startLoadLimitItems never uses a start below 0.
					holder.homeListItemBean.setPosition(-1);
					holder.useravatar.setImageResource(R.drawable.picture_default_small_img);
				}else{
					final HomeListItemBean item=holder.homeListItemBean;
					item.setPosition(position).setUrls(new String[] { info.headimg }).clearInitialBitmap();
					System.out.println("设置imgaview    homeListItemBean："+info.headimg+"| autoLoadFirstPageImgs:"+autoLoadFirstPageImgs);

					if (autoLoadFirstPageImgs){
						item.startLoadOneItem();
						System.out.println("设置imgaview    第一页开始load："+info.headimg);
					}
				}

				holder.nick.setText(info.nick);
				holder.downnum.setText(""+info.downcount+"次下载");
				// When spiltFloat returns parts, the first is shown alone and the second as a dot,
				// the part, then 分, so parts 8 and 5 read 8 and .5分; a null result hides both
				// views.
				String[] a= StringTool.spiltFloat(info.actscore);
				if(a!=null){
					holder.fen1.setText(a[0]);
					holder.fen2.setText("."+a[1]+"分");
					holder.fen1.setVisibility(View.VISIBLE);
					holder.fen2.setVisibility(View.VISIBLE);
				}else{
					holder.fen1.setVisibility(View.GONE);
					holder.fen2.setVisibility(View.GONE);
				}
				// Made visible first because a recycled row may have been hidden by an earlier
				// topic without dates.
				holder.publishtime.setVisibility(View.VISIBLE);
				if(info.credate<=0 && info.rlydate<=0){
					holder.publishtime.setVisibility(View.GONE);
				}else{
					// rlydate wins when positive, otherwise credate is used; either is divided by
					// 1000 before SystemUtil.TimeStamp2Date.
					if(info.rlydate<=0){
						holder.publishtime.setText(SystemUtil.getInterval(SystemUtil.TimeStamp2Date(info.credate/1000)));
					}else{
						holder.publishtime.setText(SystemUtil.getInterval(SystemUtil.TimeStamp2Date(info.rlydate/1000)));
					}
				}

			}

			Log.v("headimg","info.nick"+info.nick+"   actscore:"+info.actscore+"  --info.downcount: "+info.downcount+" --  info.credate:"+info.credate+"   info.rlydate:"+info.rlydate);

			String xx="";
			// A non-empty color is passed through StringTool.parseColor, and its result becomes
			// the color attribute of a font tag wrapped around the title.
			if(TextUtils.isEmpty(info.color)){
				holder.title.setText(info.title);
			}else{
				xx=StringTool.parseColor(info.color);
				StringBuilder sb=new StringBuilder();
				sb.append("<font color='");
				sb.append(xx);
				sb.append("'>");
				sb.append(info.title);
				sb.append("</font>");
				Log.v("color", info.color+"=="+xx);
				holder.title.setText(Html.fromHtml(sb.toString()));
			}

			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first tap sets the shared flag before launching DetailAct, so while it
					// stays true further taps start nothing.
					if(!BaseApplication.IsClickTopicItem){
						BaseApplication.IsClickTopicItem=true;
						Intent intent=new Intent(context,DetailAct.class);
						intent.putExtra("topicid", info.topicid);
						intent.putExtra("title", info.title);
						intent.putExtra("topictype", info.topictype);
						context.startActivity(intent);
					}
				}
			});


		}

		return convertView;
	}

	/**
	 * Removes by index only. keylist keeps the topicid, so add will still skip that topic, and
	 * update must be called to redraw.
	 */
	public void remove(int position){
		if(list!=null){
			list.remove(position);
		}
	}

	/**
	 * Negative positions are ignored, and an out-of-range one throws inside getItem and is
	 * printed. Otherwise the title is replaced in place and update redraws.
	 */
	public void updateTitle(String title,int pos){
		if(pos>=0){
			try {
				getItem(pos).title=title;
				update();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Loads beans within two rows of the visible range, clamped to the data: visible 3 to 9 with
	 * 10 topics gives 1 to 11, clamped to 9. Each failing bean is printed and the loop goes on;
	 * only avatar rows have beans here.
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
	 * split in three, with 100 when not positive; height is width times imgHeightScale.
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

	public void setType(int type){
		this.type=type;
	}

	/**
	 * Avatar, nickname, score, count and time views stay null for simple rows; title and layout
	 * are filled for both layouts.
	 */
	private class Holder {
		ImageView useravatar;
		TextView nick;
		TextView title;
		TextView fen1;
		TextView fen2;
		TextView downnum;
		TextView publishtime;
		View layout;

		HomeListItemBean homeListItemBean;


	}

}
