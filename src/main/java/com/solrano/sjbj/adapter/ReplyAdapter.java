/*
 * Binds a list of reply rows, each an RlyFloorBean whose floor list is a chain of RlyBean entries.
 * The last entry in the chain is the reply shown in the row, and the entries before it are the
 * replies it quotes. getView fills the row header from that last entry, numbers the row from
 * rlycount and orders, and wires taps to the callbacks given through the setters. addOneReplyView
 * nests the earlier entries into the row's ReplyFloor through a ReplyFloorAdapter. setList has to
 * run before any row is drawn, since it creates the inflater that getView uses.
 */
package com.solrano.sjbj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrano.common.user.UserBean;
import com.solrano.sjbj.DetailAct;
import com.solrano.sjbj.R;
import com.solrano.sjbj.detail.TC;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.DetailHelper;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjbj.view.ReplyFloor;
import com.solrano.sjbj.view.ReplyListView;
import com.solrano.sjgslib.bean.RlyBean;
import com.solrano.sjgslib.bean.RlyFloorBean;
import com.solrano.sjgslib.bean.TopicBean;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 *   平台帖子回复列表 Adapter
 */
public class ReplyAdapter extends BaseAdapter {

	private ReferenceReply refrlylistener;
	private AnswerSetBestQues answerlistener;
	private ReplyUserNick usernicklistener;
	private ShowHideFloorListener showHideFloorListener;
	private Context context;
	private ReplyListView listview;
	private ExecutorService pool;
	private LayoutInflater mInflater;
	private List<RlyFloorBean> list;
	private TopicBean topic;
	/**
	 * orders 1 numbers rows downward from rlycount, and any other value numbers them upward from
	 * 1. bestrlyid 0 means no reply is marked as the best answer.
	 */
	private int orders =1,tk,tc,bestrlyid,rlycount;
	private boolean ismyself,islogin;
	private boolean canreply;
	private DetailAct detailAct;


	public ReplyAdapter(Context _context, ReplyListView _listview,ExecutorService _pool,DetailAct _detailAct) {
		context=_context;
		listview=_listview;
		pool=_pool;
		ismyself=false;
		detailAct=_detailAct;
		canreply=true;
		// Login state is read once here from UserBean.userid, so a later login or logout is not
		// seen by this adapter.
		islogin=UserBean.userid>0;
	}
	
	public void setBestRlyid(int _rlyid) {
		bestrlyid=_rlyid;
	}

	public void setCanReply(boolean _canreply) {
		canreply=_canreply;
	}
	public void setTK_TC(int _tk,int _tc) {
		tk=_tk;
		tc =_tc;
	}
	public void setIsMyself(boolean _ismyself) {
		ismyself=_ismyself;
	}
	public void setOrders(int _orders) {
		orders=_orders;
	}
	public void setTopic(TopicBean _topic) {
		topic= _topic;
	}


	/**
	 * The caller's list object itself is kept, so the add and refresh methods below change that
	 * same list.
	 */
	public void setList(List<RlyFloorBean> _list){
		list=_list;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
	}

	public void setRefReplyListener(ReferenceReply _refrlylistener) {
		refrlylistener= _refrlylistener;
	}

	public void setAnswerSetBestQues(AnswerSetBestQues _answerlistener) {
		answerlistener= _answerlistener;
	}
	
	public void setUserNickListener(ReplyUserNick _usernicklistener) {
		usernicklistener= _usernicklistener;
	}

	public void setShowHideFloorListener(ShowHideFloorListener _showHideFloorListener) {
		showHideFloorListener = _showHideFloorListener;
	}
	
	public void setRlyCount(int _rlycount) {
		rlycount = _rlycount;
	}
	
	/**
	 * Callers change the list through add or refreshAdapterData and then call this to redraw.
	 */
	public void update() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Both add overloads do nothing until setList has given a list.
	 */
	public void add(RlyFloorBean info,int location){
		if(list!=null) {
			list.add(location, info);
		}
	}
	public void add(RlyFloorBean info){
		if(list!=null) {
			list.add(info);
		}
	}

	/**
	 * Empties the held list and refills it from _list. Before setList nothing happens here, and
	 * rlycount is not updated either. A null or empty _list leaves the held list empty with the
	 * new count.
	 */
	public void refreshAdapterData(List<RlyFloorBean> _list,int _rlycount) {
		if(list!=null) {
			list.clear();
			rlycount =_rlycount;
			if(_list!=null && _list.size()>0){
				for(RlyFloorBean info : _list) {
					add(info);
				}
			}
		}
	}
	
	public void add(List<RlyFloorBean> _list){
		if(_list!=null && _list.size()>0 && list!=null){
			for(RlyFloorBean info : _list) {
				add(info);
			}
		}
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public RlyFloorBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when rows are inserted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final long time = System.currentTimeMillis();
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.phone_ace_comment_item,null);
			//用户头像
			holder.avatar = (ImageView)convertView.findViewById(R.id.ace_post_img_head_id);
			//用户昵称
			holder.nick = (TextView)convertView.findViewById(R.id.ace_post_text_nickname_id);
			//回复按钮
			holder.rlybtn=convertView.findViewById(R.id.phone_ace_btn_reply_id);
			//答案按钮
			holder.setbest=convertView.findViewById(R.id.phone_ace_btn_score_id);
			//得分
			holder.getscore = (TextView) convertView.findViewById(R.id.ace_comment_text_score_id);
			// 时间
			holder.date = (TextView) convertView.findViewById(R.id.ace_pose_comment_time_id);
			// 楼层
			holder.floor = (TextView) convertView.findViewById(R.id.ace_pose_comment_floor_id);
			//内容
			holder.reply = (ReplyFloor) convertView.findViewById(R.id.solrano_text_comment_content_id);
			// 用户ID
			holder.userid = (TextView) convertView.findViewById(R.id.flea_market_use_id);
			//等级
			holder.userrank = (TextView) convertView.findViewById(R.id.ace_comment_text_duan_id);
			//帖子内容图片可能的图
			holder.imglayout=convertView.findViewById(R.id.ace_post_layou_pic_id);
			holder.img1=(ImageView) convertView.findViewById(R.id.ace_post_shown_pic);
			holder.img2=(ImageView) convertView.findViewById(R.id.ace_post_shown_pic_two);
			holder.img3=(ImageView) convertView.findViewById(R.id.ace_post_shown_pic_three);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Rows with a null bean or an empty chain are returned with whatever the recycled view
		// last showed.
		final RlyFloorBean info = getItem(position);
		if(info!=null&&info.floor!=null &&info.floor.size()!=0) {
			final List<RlyBean> floorlist=info.floor;
			int floorsize= floorlist.size();
			// The last entry of the chain is this row's own reply; the entries before it are the
			// quotes handed to addOneReplyView.
			final RlyBean floor = floorlist.get(floorsize-1);
			final String avatarurl = floor.headimg;
			if (!TextUtils.isEmpty(avatarurl)) {
				CIM.from(context).displayImage(context, holder.avatar,avatarurl,R.drawable.picture_default_small_img, pool,position, null);
			}else {
				holder.avatar.setImageResource(R.drawable.picture_default_small_img);
			}
			if(islogin) {
				holder.rlybtn.setVisibility(View.VISIBLE);
			}else {
				holder.rlybtn.setVisibility(View.GONE);
			}
			if(canreply) {
				holder.rlybtn.setVisibility(View.VISIBLE);
			}else {
				holder.rlybtn.setVisibility(View.GONE);
			}
			// The listener is attached only when replies are allowed and a ReferenceReply callback
			// is set. On a tap it first stores this row's whole chain in detailAct.floorList, then
			// reports the rid of the row's own reply.
			if(canreply&&holder.rlybtn!=null && refrlylistener!=null) {
				holder.rlybtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (detailAct!=null) {
							detailAct.floorList = floorlist;
						}
						refrlylistener.onClick(floor.rid);
					}
				});
			}
			holder.userrank.setText(floor.userrank+"段");
			holder.nick.setText(floor.nick);
			holder.userid.setText(floor.userid+"");
			
			// The bestrlyid > 0 test keeps the default 0 from matching a reply whose rid is 0.
			// Example: bestrlyid 0 and rid 0 give no icon, while bestrlyid 57 and rid 57 show it.
			if(bestrlyid==floor.rid&&bestrlyid>0) {
				//最佳答案回复的楼层上加个“最佳回答”图标
				SystemUtil.setCompoundDrawables(context,holder.floor, R.drawable.gaoshou_ico_best_answer_img,1);
			}else {
				SystemUtil.setCompoundDrawables(context,holder.floor, R.drawable.gaoshou_ico_best_answer_img,0);
			}
			holder.date.setText(SystemUtil.getInterval(SystemUtil.TimeStamp2Date(floor.rlydate/1000)));
			//特殊 IP 标记的回复楼层取总回复数，并隐藏段位
			int cpos;
			if(floor.ip.equals("8.5.2.7")) {
				cpos = rlycount;
				holder.userrank.setVisibility(View.GONE);
			}else {
				// Example with rlycount 20: orders 1 labels position 0 as "20楼" and position 3 as
				// "17楼". Any other orders value labels position 3 as "4楼".
				if(orders==1) {
					cpos=rlycount-position;
				}else {
					cpos=position+1;
				}
				holder.userrank.setVisibility(View.VISIBLE);
			}
			// 楼层
			holder.floor.setText(cpos + "楼");
			if (floor.score>0) {
				holder.getscore.setText("得分"+floor.score);
				holder.getscore.setVisibility(View.VISIBLE);
			}else {
				holder.getscore.setVisibility(View.GONE);
			}
			// topic must be set through setTopic before rows are drawn whenever ismyself is true
			// and tc is TC.ANSWER, because its tstate is read here.
			if(ismyself&&tc==TC.ANSWER&&topic.tstate==0) {
				//如果是我的提问并且 我未解决
				holder.setbest.setVisibility(View.VISIBLE);
				if(answerlistener!=null) {
					holder.setbest.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							answerlistener.onClick(floor.topicid, floor.rid);
						}
					});
				}
			}else {
				holder.setbest.setVisibility(View.GONE);
			}
			// Taps on the avatar, nickname and user-id views all reach the same callback, with the
			// last entry's userid, nick and headimg.
			if(usernicklistener!=null) {
				holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						usernicklistener.onClick(floor.userid, floor.nick, floor.headimg);
					}
				});
				holder.nick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						usernicklistener.onClick(floor.userid, floor.nick, floor.headimg);
					}
				});
				holder.userid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						usernicklistener.onClick(floor.userid, floor.nick, floor.headimg);
					}
				});
			}
			holder.imglayout.setVisibility(View.GONE);
			// The quoted chain is added to holder.reply first, and then the row's own content is
			// built into the same ReplyFloor.
			addOneReplyView(floorlist,holder.reply);
			if(floor.contentlist!=null&&floor.contentlist.size()>0&&holder.reply!=null) {
				DetailHelper.createContentView(pool, context, "", floor.contentlist, holder.reply);
			}
		}
		return convertView;
	}
	
	/**
	 * Builds nested views for every chain entry except the last. Each quote's view is placed at
	 * index 0 of the next newer one, so the oldest quote sits innermost and the newest quote wraps
	 * them all and goes into replyFloor. A chain of zero or one entry, or a null replyFloor, adds
	 * nothing.
	 */
	public void addOneReplyView(List<RlyBean> floorlist, ReplyFloor replyFloor) {
		if(floorlist ==null || floorlist.size()<=0 || replyFloor ==null) {
			return;
		}
		int floorsize = floorlist.size();
		if(floorsize<=1) {
			return;
		}
		ReplyFloorAdapter floorAdapter = new ReplyFloorAdapter(context,pool);
		floorAdapter.setShowHideListener(showHideFloorListener);
		floorAdapter.setList(floorlist);
		floorAdapter.setFloorContainer(replyFloor);
		ViewGroup vg_cur=null;
		ViewGroup vg_last=null;
		LinearLayout misslayout = null;
		// startsub is the index of the newest quote, and cur_sub counts how far entry i lies below
		// it. Example with 4 entries: startsub is 2, and i = 0, 1, 2 give cur_sub 2, 1, 0. If none
		// of them reaches MAX_FLOOR, view 0 goes inside view 1, view 1 goes inside view 2, and
		// view 2 goes into replyFloor.
		int startsub = floorsize-2;
		Log.i("replyadapter", "floorsize:"+floorsize+"   --startsub:"+startsub);
		for (int i=0;i<=startsub;i++) {
			Log.i("replyadapter", "floorsize:"+floorsize+"   floorAdapter.getView:");
			View v = floorAdapter.getView(i, null, null);
			ViewGroup tmp =  (ViewGroup) v;
			if(tmp!=null) {
				int cur_sub =  startsub - i;
				boolean ismaxfloor = cur_sub >= ReplyListView.MAX_FLOOR;//是否达到最高嵌套楼层

				// All entries at or beyond MAX_FLOOR share one vertical LinearLayout, which is
				// created on the first such entry.
				if(ismaxfloor){
					//楼层数大于最高显示楼层数量
					if(misslayout==null ) {
						//第一条命中最高楼层数,生成新容器
						misslayout = new LinearLayout(context);
						misslayout.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						misslayout.setLayoutParams(ppp);
					}
				}					
				// Every view except the newest quote's gets a margin of getDimension(context, 2)
				// on all sides; the newest quote's view is the outer box.
				if(i!=startsub) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					int margin = (int)SystemUtil.getDimension(context, 2);
					params.setMargins(margin,margin,margin,margin);
					tmp.setLayoutParams(params);
				}
				//最高楼层处，容器作为上一层布局嵌入下一楼层
				if(ismaxfloor && cur_sub == ReplyListView.MAX_FLOOR) {
					// Setting vg_last to the flat container means the entry exactly at MAX_FLOOR
					// takes that container at index 0 in the else branch below.
					vg_last = misslayout;
				}
				//超出最高楼层的楼层平铺到容器中，其余楼层逐层嵌套
				if (ismaxfloor && cur_sub != ReplyListView.MAX_FLOOR) {
					// Because cur_sub falls as i rises, the entries deeper than MAX_FLOOR come
					// first in the loop, so they are appended to the container in chain order
					// before it is nested.
					misslayout.addView(tmp, misslayout.getChildCount());
				}
				else {	
					vg_cur = tmp;
					if (vg_last != null) {
						//添加上一楼层的容器，形成交错布局
						vg_cur.addView(vg_last, 0);
					}
					vg_last = vg_cur;
				}
				System.out.println("最高楼层 : " + i);	
			}
		}
		// vg_cur ends as the newest quote's view, the outermost box; it stays null when no view
		// reached the nesting branch.
		ViewGroup vg = vg_cur;
		if (vg != null && replyFloor!=null) {
			//将本次添加的 楼层列表视图 添加到容器
			replyFloor.addView(vg,0);
			int margin = (int)SystemUtil.getDimension(context, 5);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin,margin,0,0);
			// Whenever a quote chain is added, replyFloor's own layout params are replaced by ones
			// with a left and top margin of getDimension(context, 5).
			replyFloor.setLayoutParams(params);
		}
	}

	/**
	 * Reports the rid of a row's own reply when that row's reply button is tapped.
	 */
	public interface ReferenceReply {
		void onClick(int rid);
	}
	
	/**
	 * Receives the topicid and rid of a row's own reply when its best-answer button is tapped.
	 */
	public interface AnswerSetBestQues {
		void onClick(int topicid,int rid);
	}
	
	public interface ReplyUserNick {
		void onClick(int userid,String nick,String headimg);
	}
	/**
	 * Raised by ReplyFloorAdapter when its hidden-floors marker is tapped, passing the full chain
	 * and the ReplyFloor that holds it.
	 */
	public interface ShowHideFloorListener {
		void onClick(List<RlyBean> floorlist , ReplyFloor replyFloor);
	}
	/**
	 * Caches each row's child views so that recycled rows skip findViewById.
	 */
	class Holder {
		ImageView avatar;// 头像
		TextView nick;// 昵称
		View rlybtn;//帖子内回复按钮
		View setbest;//最佳答案
		TextView getscore; //得分
		TextView date;// 时间
		TextView floor;// 楼层
		ReplyFloor reply; // 内容
		TextView userid;// 用户ID
		TextView userrank;//段位
		View imglayout;
		ImageView img1;
		ImageView img2;
		ImageView img3;
	}
	
}
