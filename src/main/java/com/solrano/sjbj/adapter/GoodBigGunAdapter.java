/*
 * Feeds a ranked user list: each row shows a rank badge, nickname, upload count and avatar, and a
 * tap opens GoodRESListActivity with type 6 and the user's id. Rows recycle their views through
 * Holder. Each newly inflated row owns one HomeListItemBean bound to its avatar view; the bean is
 * kept in homeListItemBeanList and re-pointed to the current position on every bind. Avatars load
 * during getView when autoLoadFirstPageImgs is set, otherwise when startLoadLimitItems is called
 * with the ListView. After addList, call update so the list redraws.
 */
package com.solrano.sjbj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.solrano.sjgslib.bean.GoodexUserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class GoodBigGunAdapter extends BaseAdapter{

	/** 所有用户 */
	private List<GoodexUserBean> list = null;

	/** 上下文 */
	private Activity context;

	/** 布局填充器 */
	private LayoutInflater mInflater;

	/** 缓存线程池 */
	private ExecutorService pool;

	private float imgHeightScale=1f;
	/**
	 * Holds one bean per inflated row view, not per user, so its size tracks how many row views
	 * the ListView creates.
	 */
	private List<HomeListItemBean> homeListItemBeanList=new ArrayList<HomeListItemBean>();

	private Map<Integer, Object> keylist;

	/** 第一页的图片直接加载出来 */
	boolean autoLoadFirstPageImgs = false;

	/**
	 * 大神
	 */
	public GoodBigGunAdapter(Activity _context, List<GoodexUserBean> list, ExecutorService _pool) {
		this.context = _context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pool = _pool;
	}

	/**
	 * 大神
	 */
	public GoodBigGunAdapter(Activity _context, ExecutorService _pool) {
		this.context = _context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pool = _pool;
	}

	/**
	 * Appends without removing duplicates and creates the list on first use, since the second
	 * constructor leaves it null.
	 */
	public void addList(List<GoodexUserBean> list) {
		if(this.list==null){
			this.list=new ArrayList<GoodexUserBean>();
		}
		this.list.addAll(list);
	}

	public void update() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.good_resources_intelligent_top_b5_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.resources_imgview_psot_pic_id);
			holder.title = (TextView) convertView.findViewById(R.id.resources_intelligent_name_id);
			holder.description = (TextView) convertView.findViewById(R.id.resources_ntelligent_update_number_id);
			holder.layout = convertView.findViewById(R.id.resources_layout_intelligent_id);
			holder.pm = (TextView) convertView.findViewById(R.id.resources_textview_top_id_pm);

			convertView.setTag(holder);
			// Registering the bean here lets startLoadLimitItems reach it later; its position is
			// overwritten on each bind.
			holder.homeListItemBean=new HomeListItemBean(context);
			holder.homeListItemBean.setPool(pool).setImgviews(new ImageView[] { holder.icon}).setPosition(position);
			homeListItemBeanList.add(holder.homeListItemBean);

		} else {
			holder = (Holder) convertView.getTag();
		}

		final GoodexUserBean info = (GoodexUserBean) getItem(position);
		if (info != null) {
			// Rank is position plus one, so positions 0 to 2 get the top badge. Both branches set
			// a background so a recycled row drops its old one.
			holder.pm.setText(""+(position+1));
			if(position<3){
				holder.pm.setBackgroundResource(R.drawable.resourace_bg_top_number);
			}else{
				holder.pm.setBackgroundResource(R.drawable.resourace_bg_top_numberother);
			}

			holder.title.setText(info.nick);
			holder.description.setText("上传资源: "+info.sourcenum);
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first tap sets the shared BaseApplication flag before launching, so
					// while it stays true further taps start nothing.
					if(!BaseApplication.IsClickTopicItem){
						BaseApplication.IsClickTopicItem=true;
						Intent intent=new Intent(context,GoodRESListActivity.class);

						intent.putExtra("type", 6);
						intent.putExtra("title", info.nick+"的资源");
						intent.putExtra("userid", info.userid);
						context.startActivity(intent);
					}
				}
			});

			/**图片部分*/
			if(TextUtils.isEmpty(info.headimg)){
				holder.icon.setImageResource(R.drawable.picture_default_small_img);
				// Position -1 falls outside every window startLoadLimitItems builds, since start
				// is never below 0, so this reused bean stops loading the previous user's avatar.
				holder.homeListItemBean.setPosition(-1);
			}else{
				final HomeListItemBean item=holder.homeListItemBean;
				item.setPosition(position).setUrls(new String[] { info.headimg }).clearInitialBitmap();
				System.out.println("设置imgaview    homeListItemBean："+info.headimg+"| autoLoadFirstPageImgs:"+autoLoadFirstPageImgs);

				// Without this flag the load waits for startLoadLimitItems.
				if (autoLoadFirstPageImgs){
					item.startLoadOneItem();
					System.out.println("设置imgaview    第一页开始load："+info.headimg);
				}
			}

		}

		return convertView;
	}

	/**
	 * The window is two rows either side of the visible range, clamped to the data: visible 10 to
	 * 16 with 18 users gives 8 to 18, clamped to 17. Each bean whose current position lies inside
	 * starts loading, and an exception from one bean is printed without stopping the loop.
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
	 * Width is BaseApplication.width minus twice the padding dimension after SystemUtil.dip2px,
	 * split in three, with 100 when that is not positive; height is width times imgHeightScale.
	 * With width 1080 and 60 px removed this gives 340 by 340.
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
		TextView pm;
		View layout;

		HomeListItemBean homeListItemBean;
	}

}
