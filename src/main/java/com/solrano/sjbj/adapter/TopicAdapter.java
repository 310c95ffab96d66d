/*
 * Binds a list of TopicBean rows to a ListView, inflating one of two row layouts depending on
 * whether the list shows the signed-in user's own topics or the general feed. setList installs the
 * backing list and obtains the LayoutInflater, and it shares a set of topic ids with add so that
 * add never appends a topicid twice. Each row owns a HomeListItemBean that loads the author
 * avatar, and every such bean is kept in homeListItemBeanList so that startLoadLimitItems can
 * start loading for rows near the visible range. Own-topic rows can offer edit and delete, and
 * delete confirms through a dialog before running DelTopicTask.
 */
package com.solrano.sjbj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

import com.solrano.common.user.UserBean;
import com.solrano.lexundownmanager.DialogBox;
import com.solrano.sjbj.BaseApplication;
import com.solrano.sjbj.DetailAct;
import com.solrano.sjbj.ModifyTopicActivity;
import com.solrano.sjbj.R;
import com.solrano.sjbj.bean.HomeListItemBean;
import com.solrano.sjbj.task.DelTopicTask;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.StringTool;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.pagebean.BasePageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class TopicAdapter extends BaseAdapter {

	private Activity context;

	private ListView listview = null;

	private List<TopicBean> list = null;

	private LayoutInflater mInflater;

	private Resources resources = null;

	/**
	 * Intrinsic width of the pinned-label drawable, read once in the constructor; it stays 0 if
	 * the drawable is null.
	 */
	private int iconwidth = 0;

	private boolean ismyself;

	/**
	 * Label text per topictype, used only when the title carries no state icon; types 4 and 41
	 * share one label.
	 */
	private Map<Integer, String> topictypeMap;

	/**
	 * Used as a set of topicids already in the list; every value is null and only the keys matter.
	 */
	private Map<Integer, Object> keylist;

	/**
	 * Label per category id, consulted after topictypeMap; only cid 1 has an entry.
	 */
	private Map<Integer, String> cidMap;

	/**
	 * Result of SystemUtil.getDeviceInfo; getView reads element 0 as the width w.
	 */
	private int[] whs;

	private ExecutorService pool;

	private int typeid;

	/**
	 * Height-to-width ratio used by getItemImgMaxSize; 1 gives square images.
	 */
	private float imgHeightScale = 1f;
	/**
	 * When true, home_item starts the avatar load while binding; otherwise loading waits for
	 * startLoadLimitItems.
	 */
	private boolean autoLoadFirstPageImgs = false;

	public TopicAdapter(Activity _context, ListView _listview,
			ExecutorService _pool) {
		context = _context;
		listview = _listview;
		resources = context.getResources();
		ismyself = false;
		pool = _pool;
		// With typeid 0, myself_item keeps edit and delete hidden until setTypeid(1) is called.
		typeid = 0;
		whs = SystemUtil.getDeviceInfo(context);
		Drawable drawableright = context.getResources().getDrawable(
				R.drawable.ace_ico_item_label_ding_img);
		if (drawableright != null) {
			iconwidth = drawableright.getIntrinsicWidth();
		}

		topictypeMap = new HashMap<Integer, String>();
		keylist = new HashMap<Integer, Object>();
		topictypeMap.put(101, "软件");
		topictypeMap.put(102, "游戏");
		topictypeMap.put(103, "主题");
		topictypeMap.put(104, "图片");
		topictypeMap.put(105, "电子书");
		topictypeMap.put(106, "音乐");
		topictypeMap.put(107, "视频");
		topictypeMap.put(4, "投票");
		topictypeMap.put(41, "投票");
		topictypeMap.put(5, "隐藏");
		topictypeMap.put(81, "祝福");

		cidMap = new HashMap<Integer, String>();
		cidMap.put(1, "问答");
	}

	public void setTypeid(int _typeid) {
		typeid = _typeid;
	}

	public void setIsMyself(boolean _ismyself) {
		ismyself = _ismyself;
	}

	/**
	 * Keeps the given list by reference and rebuilds the id set from it; on a null or empty list
	 * the id set is left as it was. No notify is sent, so call update afterwards.
	 */
	public void setList(List<TopicBean> _list) {
		list = _list;
		// getView inflates with this; getCount returns 0 while list is null, so no row is built
		// before this runs.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (_list != null && _list.size() > 0) {
			keylist.clear();
			for (int i = 0; i < _list.size(); i++) {
				TopicBean tb = _list.get(i);
				// Duplicate topicids inside _list all stay in the list; only the first registers
				// in keylist.
				if (tb != null && !keylist.containsKey(tb.topicid)) {
					keylist.put(tb.topicid, null);
				}
			}
		}
	}

	public void update() {
		super.notifyDataSetChanged();
	}

	/**
	 * Appends only when a list exists and the topicid is new; adding topicid 7 twice leaves one
	 * row. No notify is sent.
	 */
	public void add(TopicBean info) {
		if (list != null && info != null && !keylist.containsKey(info.topicid)) {
			keylist.put(info.topicid, null);
			list.add(info);
		}
	}

	public void add(List<TopicBean> _list) {
		if (_list != null && _list.size() > 0 && list != null) {
			for (TopicBean info : _list)
				add(info);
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
		// The item id is simply the row position.
		return position;
	}

	// Item的内容填充
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// The layout is chosen from ismyself only at inflation, so a recycled view keeps the
		// layout it was created with.
		if (convertView == null) {
			holder = new Holder();
			if (ismyself)
				convertView = mInflater.inflate(
						R.layout.phone_ace_item_home_public_new, null); // 用户中心
			else
				convertView = mInflater.inflate(
						R.layout.phone_ace_item_home_only, null); // 首页
			holder.title = (TextView) convertView
					.findViewById(R.id.ace_post_title_text_id);
			holder.reads = (TextView) convertView
					.findViewById(R.id.ace_post_browse_number_id);
			holder.replys = (TextView) convertView
					.findViewById(R.id.ace_post_comment_number_id);
			holder.author = (TextView) convertView
					.findViewById(R.id.ace_post_post_nickname_text_id);
			holder.publishtime = (TextView) convertView
					.findViewById(R.id.ace_post_post_time_text_id);
			holder.layout = convertView
					.findViewById(R.id.tradelist_item);
			holder.imglayout = convertView
					.findViewById(R.id.ace_post_layou_pic_id);
			holder.img1 = (ImageView) convertView.findViewById(R.id.ace_post_shown_pic);
			holder.img2 = (ImageView) convertView.findViewById(R.id.ace_post_shown_pic_two);
			holder.img3 = (ImageView) convertView.findViewById(R.id.ace_post_shown_pic_three);

			holder.topictype = (TextView) convertView.findViewById(R.id.ace_post_title_tag_id);
			holder.line1 = (View) convertView.findViewById(R.id.ace_post_show_line_1);
			holder.line2 = (View) convertView.findViewById(R.id.ace_post_show_line_2);
			holder.delete = (View) convertView.findViewById(R.id.ace_post_delete_topic);//删除
			holder.editBtn = (View) convertView.findViewById(R.id.ace_post_editor_topic);//编辑
			holder.useravatar = (ImageView) convertView.findViewById(R.id.phone_ace_only_home_item_img_id);
			holder.description = (TextView) convertView.findViewById(R.id.phone_ace_item_text_post_content_id);
			convertView.setTag(holder);
			// Each inflated row gets its own avatar loader bound to its avatar ImageView;
			// home_item updates its position on every bind.
			holder.homeListItemBean = new HomeListItemBean(context);
			holder.homeListItemBean
					.setPool(pool)
					.setImgviews(new ImageView[] {holder.useravatar})
					.setPosition(position);
			// Entries are added per inflated view and never removed; recycled views reuse their
			// entry.
			homeListItemBeanList.add(holder.homeListItemBean);
			
			holder.id_new_answer = (ImageView)convertView.findViewById(R.id.id_new_answer);
			
		} else {
			holder = (Holder) convertView.getTag();
		}

		final TopicBean info = getItem(position);

		if (info != null) {

			if (ismyself) {// "我的中心"
				myself_item(holder, info, position);
				
				

			     Log.v("hasnewrly","hasnewrly: "+info.hasnewrly);
				// id_new_answer may be absent from the layout, hence the null check; the badge
				// shows while hasnewrly is above 0.
				if( holder.id_new_answer!=null){
					if(info.hasnewrly >0){//有新回复
						holder.id_new_answer.setVisibility(View.VISIBLE);
					}else{
						holder.id_new_answer.setVisibility(View.GONE);//无新回复
					}
				}
				
			}
			else{
				home_item(holder, info, position);
			}

			// A non-empty color wraps the title in a font tag that Html.fromHtml renders, after
			// StringTool.parseColor converts the stored color.
			if (TextUtils.isEmpty(info.color)) {
				holder.title.setText(info.title);
			} else {
				String color = StringTool.parseColor(info.color);
				StringBuilder title = new StringBuilder();
				title.append("<font color='").append(color).append("'>").append(info.title)
						.append("</font>");
				Log.v("color", info.color + "==" + color);
				holder.title.setText(Html.fromHtml(title.toString()));
			}

			holder.reads.setText(info.readtotal + "");
			holder.replys.setText(info.rlycount + "");
			holder.author.setText(info.nick);
			// Feed rows show time since the last reply when rlydate is set; own-topic rows, and
			// feed rows with rlydate 0, show the creation time. Both values are divided by 1000
			// before conversion.
			if (!ismyself && info.rlydate > 0) {
				holder.publishtime.setText(SystemUtil.getInterval(SystemUtil.TimeStamp2Date(info.rlydate / 1000)));
			} else {
				holder.publishtime.setText(SystemUtil.getInterval(SystemUtil.TimeStamp2Date(info.credate / 1000)));
			}

			// At most one title icon is set, taken from the first match in this order: tstate 2,
			// istop, isgood, topictype 11, state 102.
			boolean hasicon = true;
			if (info.tstate == 2) {
				SystemUtil.setCompoundDrawables(context, holder.title,
						R.drawable.ace_ico_item_label_lock_img, 1);
			}
			
			else if (info.istop > 0) {
				SystemUtil.setCompoundDrawables(context, holder.title,
						R.drawable.ace_ico_item_label_ding_img, 1);
			} else if (info.isgood > 0) {
				SystemUtil.setCompoundDrawables(context, holder.title,
						R.drawable.ace_ico_item_label_jing_img, 1);
			} else if (info.topictype == 11) {
				SystemUtil.setCompoundDrawables(context, holder.title,
						R.drawable.ace_ico_item_label_new_img, 1);
			} else if (info.state == 102) {
				SystemUtil.setCompoundDrawables(context, holder.title,
						R.drawable.ace_ico_item_label_strength_img, 1);
			} else {
				// Clearing is needed because a recycled row may still carry the icon of its
				// previous topic.
				holder.title.setCompoundDrawables(null, null, null, null);
				hasicon = false;
			}
			int subw = 0;
			// The type label appears only without an icon, and topictypeMap wins over cidMap; a
			// cid 1 row whose status has bit 0x10 set gets a suffix and subw of -30.
			if (!hasicon && topictypeMap.containsKey(info.topictype)) {
				holder.topictype.setVisibility(View.VISIBLE);
				holder.topictype.setText(topictypeMap.get((int) info.topictype));
			} else if (!hasicon && cidMap.containsKey(info.cid)) {
				holder.topictype.setVisibility(View.VISIBLE);
				String cidname = cidMap.get((int) info.cid);
				if ((info.status & 0x10) > 0) {
					cidname += "[结]";
					subw -= 30;
				}
				holder.topictype.setText(cidname);
			} else {
				holder.topictype.setVisibility(View.GONE);
			}
			// Width budget pw: 83% of w above 600, 80% from 540 to 600, 75% below; w 720 gives
			// 597, then iconwidth is taken off when an icon shows, 46 when the label is shown, and
			// subw is subtracted, adding 30 back for the suffixed label.
			int pw = 0;
			int w = whs[0];
			if (w > 600)
				pw = (int) (w * 0.83);
			else if (w >= 540)
				pw = (int) (w * 0.8);
			else
				pw = (int) (w * 0.75);
			if (hasicon && iconwidth > 0) {
				pw -= iconwidth;
			}
			if (holder.topictype.isShown()) {
				pw -= 46;
			}
			pw = pw - subw;

			// The listener is replaced on every bind so that it captures this row's current info
			// and holder.
			final Holder itemHolder = holder;
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// While BaseApplication.IsClickTopicItem is true, taps on any row do nothing,
					// so repeated taps open only one detail screen.
					if (!BaseApplication.IsClickTopicItem) {
						BaseApplication.IsClickTopicItem = true;
						Intent intent = new Intent(context, DetailAct.class);
						intent.putExtra("topicid", info.topicid);
						intent.putExtra("title", info.title);
						intent.putExtra("topictype", info.topictype);
						context.startActivity(intent);
						// Opening an own topic clears its new-reply flag in the bean and hides the
						// badge at once.
						if( ismyself &&itemHolder.id_new_answer != null){
							info.hasnewrly = 0;
							itemHolder.id_new_answer.setVisibility(View.GONE);

						}
					}
				}
			});
			
			
		}
		return convertView;
	}
	
	/**
	 * Hides read, reply and author fields; edit and delete appear only when the topic's userid
	 * equals a positive UserBean.userid and typeid is 1.
	 */
	private void myself_item(Holder holder,final TopicBean info,final int position){
		holder.reads.setVisibility(View.GONE);
		holder.replys.setVisibility(View.GONE);
		holder.author.setVisibility(View.GONE);
		
		//显示删除
		if (info.userid == UserBean.userid && UserBean.userid > 0 && typeid == 1) {
			holder.editBtn.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deltopic(info, position);
				}
			});
			// 帖子编辑
			holder.editBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("", "title:-编辑帖子----------");
					Intent editIntent = new Intent(context,
							ModifyTopicActivity.class);
					editIntent.putExtra("topicid", info.topicid);
					editIntent.putExtra("title", info.title);
					editIntent.putExtra("pos", position);
					// The result returns to the hosting activity under request code 101, with pos
					// naming the edited row.
					context.startActivityForResult(editIntent, 101);
				}
			});
		} else {
			// 取他人信息页面不显示删除,编辑
			holder.editBtn.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);
		}
	}
	
	private List<HomeListItemBean> homeListItemBeanList = new ArrayList<HomeListItemBean>();
	private void home_item(Holder holder,TopicBean info,int position){
			String headimg = info.headimg;
			// With no avatar URL the loader's position becomes -1, which lies outside the 0-based
			// window of startLoadLimitItems, and the default image is shown instead.
			if(TextUtils.isEmpty(headimg)){
				holder.homeListItemBean.setPosition(-1);
				holder.useravatar.setImageResource(R.drawable.picture_default_small_img);
			}else{
				HomeListItemBean item = holder.homeListItemBean;
				// Rebinding gives the loader the new position and URL and clears the bitmap left
				// from the previous topic.
				item.setPosition(position).setUrls(new String[]{headimg}).clearInitialBitmap();
				System.out.println("设置imgaview    homeListItemBean："+headimg);
				if(autoLoadFirstPageImgs){
					item.startLoadOneItem();
					System.out.println("设置imgaview    第一页开始："+headimg);
				}
			}
	
			if(info.descrip != null){
				// Removes the literal markers ///, (b) and (/b), writing the cleaned text back
				// into the bean, then trims.
				info.descrip = info.descrip.replaceAll("///", "").replaceAll("\\(b\\)", "").replaceAll("\\(/b\\)", "").trim();
			}
			if( TextUtils.isEmpty(info.descrip)){
				holder.description.setVisibility(View.GONE);
			}else{
				// Matches of StringTool's image and URL patterns are removed before display.
				String s = StringTool.replace2Null(StringTool.pattern_img, info.descrip);
				s = StringTool.replace2Null(StringTool.pattern_url, s);
				holder.description.setText(s);
				holder.description.setVisibility(View.VISIBLE);
			}
			
			// Made visible explicitly because myself_item hides these same views.
			holder.reads.setVisibility(View.VISIBLE);
			holder.replys.setVisibility(View.VISIBLE);
			holder.author.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Asks for confirmation, then runs DelTopicTask. errortype > 0 shows the server message and
	 * keeps the row. A null result reports failure. The dialog is dismissed in every outcome. The
	 * removed row is the topic that was bound to it.
	 */
	private void deltopic(final TopicBean info, final int position) {
		final DialogBox dialogbox = new DialogBox(context,"你确定删除吗?");
		dialogbox.setListener(new DialogBox.OnDialogBoxButtonClick() {
			@Override
			public void onOk() {
				// The request carries the signed-in user's id together with the topic id.
				DelTopicTask task = new DelTopicTask(context);
				task.setContext(context)
						.setParams(UserBean.userid, info.topicid)
						.setListener(new DelTopicTask.DelTopicOver() {
							@Override
							public void onOver(BasePageBean result) {
								if ( result != null) {
									if(result.errortype>0){
										Msg.show(context, result.msg);
									}else{
										if (list != null) list.remove(info);
										update();
										Msg.show(context, "删除成功");
									}
								}else{
									Msg.show(context, "删除失败");
								}
								dialogbox.dialogMiss();
							}
						}).exec();
			}
			@Override
			public void onCancel() {
				dialogbox.dialogMiss();
			}
		});

	}

	/**
	 * Removes by index only: the topicid stays in keylist, so add will not append it again until
	 * setList rebuilds the set. No notify is sent.
	 */
	public void remove(int position) {
		if (list != null) {
			list.remove(position);
		}
	}
	
	public void updateTitle(String title,int pos){
		// Negative positions are ignored; an out-of-range one throws in getItem, and the exception
		// is caught and printed with the list unchanged.
		if (pos>=0) {
			try {
				TopicBean bean=getItem(pos);
				bean.title=title;
				update();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * 加载可见范围前后两项内的头像
	 */
	public void startLoadLimitItems(ListView listview){
		try {
			if(listview != null && homeListItemBeanList.size() > 0){
				// The window runs from two rows before the first visible row to two after the
				// last, clamped to 0 and list.size()-1; rows 5 to 9 visible in a 10-item list give
				// 3 to 9.
				int start = listview.getFirstVisiblePosition() - 2;
				int end = listview.getLastVisiblePosition() + 2;
				start = start < 0 ? 0 :start;
				if(list != null && end >= list.size())end = list.size() - 1;
				
				for (HomeListItemBean bean : homeListItemBeanList) {
					System.out.println("startLoadLimitItems----------------------position-"+bean.position+
							"  | start "+start+"  end:"+end);
					if(bean != null){
						try {
							int position = bean.position;
							// Each loader whose current position falls inside the window is
							// started; a failure in one is caught so the rest still start.
							if(position >= start && position <= end){
								System.out.println("startLoadLimitItems-----------------------"+bean.position);
								bean.startLoadOneItem();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cached child views of one row, stored as the view's tag so that recycled rows skip
	 * findViewById.
	 */
	private class Holder {
		TextView title;
		TextView reads;
		TextView replys;
		TextView author;
		TextView publishtime;
		View layout;
		View imglayout;
		ImageView img1, img2, img3, useravatar;
		TextView topictype;
		View line1, line2;
		View delete,editBtn;//删除,编辑
		TextView description;
		ImageView id_new_answer;
		HomeListItemBean homeListItemBean;
	}

	/**
	 * Returns {width, height} for one of three images across the screen: BaseApplication.width
	 * minus the doubled padding, divided by 3, falling back to 100 when not positive; width 1080
	 * with 60 px padding gives 340, and height is width times imgHeightScale.
	 */
	private int[] getItemImgMaxSize(){
		int paddingDip = (int)(2 * context.getResources().getDimension(R.dimen.chat_item_lly_padding_left));
		int paddingPx = SystemUtil.dip2px(context, paddingDip);
		int maxWidth = (BaseApplication.width - paddingPx)/3;
		maxWidth = maxWidth <= 0 ? 100 : maxWidth;
		int heightPx = 0;
		if(maxWidth > 0)
			heightPx = (int) (maxWidth * imgHeightScale);
		else {
			int heightDip = (int) context.getResources().getDimension(R.dimen.market_shown_pic_height);
			heightPx = SystemUtil.dip2px(context, heightDip);
		}
		int[] sizes = new int[2];
		sizes[0] = maxWidth;
		sizes[1] = heightPx;
		return sizes;
	}

	public void setAutoLoadFirstPageImgs(boolean autoLoadFirstPageImgs) {
		this.autoLoadFirstPageImgs = autoLoadFirstPageImgs;
	}
	
}
