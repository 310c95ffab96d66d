/*
 * Turns a list of RlyFloorBean items into reply rows: in each item's floor list, the last RlyBean
 * is the reply shown in full and the earlier entries are the replies it quotes, drawn into up to
 * four slots above it. Callers configure the adapter through its setters, must call setList before
 * any row is built, and call update after add to refresh the view. getView fills a recycled
 * Holder, hands the quoted slots to setFloorView and hands content rendering to
 * DetailHelper.createContentView. When a quote chain is trimmed, a more bar runs a CommonTask that
 * fetches the hidden replies, splices them into that item's floor list and redraws the chain as
 * nested views through addOneReplyView. Clicks reach the caller through the three listener
 * interfaces at the end.
 */
package com.solrano.sjbj.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrano.common.user.UserBean;
import com.solrano.lexunspecalwindow.dialog.DialogUtil;
import com.solrano.sjbj.R;
import com.solrano.sjbj.detail.TC;
import com.solrano.sjbj.task.CommonTask;
import com.solrano.sjbj.task.OnTaskListener;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.DetailHelper;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjbj.view.ReplyFloor;
import com.solrano.sjgslib.bean.RlyBean;
import com.solrano.sjgslib.bean.RlyFloorBean;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.data.RlyOperate;
import com.solrano.sjgslib.pagebean.RlyFloorPageBean;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class Reply2Adapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	private List<RlyFloorBean> list;
	private ReferenceReply refrlylistener;
	private AnswerSetBestQues answerlistener;
	private ReplyUserNick usernicklistener;
	/**
	 * Total reply count, used to number rows downward when orders is 1 and as the number for
	 * replies whose ip matches the fixed string in getView.
	 */
	private int rlycount;
	private TopicBean topic;
	/**
	 * bestrlyid picks the reply that gets the best-answer icon; tc is compared with TC.ANSWER to
	 * decide whether a best answer may be chosen; tk is only stored.
	 */
	private int bestrlyid, tc, tk;
	private boolean ismyself, canreply, islogin;
	private ExecutorService pool;
	/**
	 * With 1, rows are numbered down from rlycount; with any other value, they are numbered up
	 * from 1.
	 */
	private int orders = 1;
	final int MAX_FLOOR = 2;

	public Reply2Adapter(Activity _context, ExecutorService _pool) {
		context = _context;
		pool = _pool;
		ismyself = false;
		canreply = true;
		// Read once here, so a login or logout after construction does not change this adapter.
		islogin = UserBean.userid > 0;
	}

	public void setBestRlyid(int _rlyid) {
		bestrlyid = _rlyid;
	}

	public void setCanReply(boolean _canreply) {
		canreply = _canreply;
	}

	public void setTK_TC(int _tk, int _tc) {
		tk = _tk;
		tc = _tc;
	}

	public void setIsMyself(boolean _ismyself) {
		ismyself = _ismyself;
	}

	public void setOrders(int _orders) {
		orders = _orders;
	}

	public void setTopic(TopicBean _topic) {
		topic = _topic;
	}

	/**
	 * Must run before getView, because this is the only place mInflater is set. The list is kept
	 * by reference, so the add methods and the more-bar splice change the caller's list as well.
	 */
	public void setList(List<RlyFloorBean> _list) {
		list = _list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setRefReplyListener(ReferenceReply refrlylistener2) {
		refrlylistener = refrlylistener2;
	}

	public void setAnswerSetBestQues(AnswerSetBestQues _answerlistener) {
		answerlistener = _answerlistener;
	}

	public void setUserNickListener(ReplyUserNick _usernicklistener) {
		usernicklistener = _usernicklistener;
	}

	public void setRlyCount(int _rlycount) {
		rlycount = _rlycount;
	}

	public void update() {
		super.notifyDataSetChanged();
	}

	/**
	 * The add methods never notify the view, so call update afterwards. They do nothing until
	 * setList has supplied a list.
	 */
	public void add(RlyFloorBean info, int location) {
		if (list != null) {
			list.add(location, info);
		}
	}

	public void add(RlyFloorBean info) {
		if (list != null) {
			list.add(info);
		}
	}

	public void add(List<RlyFloorBean> _list) {
		if (_list != null && _list.size() > 0 && list != null) {
			for (RlyFloorBean info : _list) {
				add(info);
			}
		}
	}

	public int getCount() {
		// Returning 0 without a list keeps the view from calling getItem, which would fail on a
		// null list.
		return (list == null ? 0 : list.size());
	}

	public RlyFloorBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position is the id, so an item's id changes when entries are inserted before it.
		return position;
	}

	/**
	 * Caches a row's views so recycled rows skip the findViewById lookups. replyFloor has one
	 * entry for each of the four quoted-reply slots in the layout.
	 */
	class Holder {
		TextView getscore, date, floor, nick, userid, userrank;
		ImageView avatar, img1, img2, img3;
		View setbest, rlybtn, imglayout;
		ReplyFloor reply;

		FloorHolder[] replyFloor = new FloorHolder[4];
		LinearLayout floorLayout,floorMore;

	}

	/**
	 * One quoted-reply slot: floorLyaout is the part shown or hidden, and floorLyaout_content
	 * holds the name, number and content views that init looks up.
	 */
	class FloorHolder {
		LinearLayout floorLyaout;
		LinearLayout floorLyaout_content;
		LinearLayout floorContent;
		TextView nickName;
		TextView floorId;

		/**
		 * Must run after floorLyaout_content is assigned. If that layout is absent, the three
		 * child views stay null.
		 */
		public void init() {
			if (floorLyaout_content != null) {
				nickName = (TextView) floorLyaout_content
						.findViewById(R.id.reply_floor_nickname);
				floorId = (TextView) floorLyaout_content
						.findViewById(R.id.reply_floor_id);
				floorContent = (LinearLayout) floorLyaout_content
						.findViewById(R.id.reply_floor_content);
			}
		}

		public void setVisiable(boolean show) {
			if (floorLyaout != null) {
				if (show)
					floorLyaout.setVisibility(View.VISIBLE);
				else {
					floorLyaout.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Writes only the name and the slot number. If init found no content layout, the null
		 * views raise an exception that is caught and printed here.
		 */
		public void setText(String nickname, String content, int id) {
			try {
				nickName.setText(nickname);
				floorId.setText(id + "");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void clearFloorContent(){
			if(floorContent != null){
				floorContent.removeAllViews();
			}
		}
	}

	/**
	 * True from onTaskStart to onTaskOver of a more-replies fetch.
	 */
	boolean isreading_moreReply = false;

	/**
	 * Builds a row or reuses one, then fills it from the last RlyBean of the item's floor list. A
	 * null item or an empty floor list returns the reused view unchanged.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(
					R.layout.phone_ace_comment_item_reply, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.ace_post_img_head_id);
			holder.nick = (TextView) convertView
					.findViewById(R.id.ace_post_text_nickname_id);
			holder.rlybtn = convertView
					.findViewById(R.id.phone_ace_btn_reply_id);
			holder.setbest = (View) convertView
					.findViewById(R.id.phone_ace_btn_score_id);
			holder.getscore = (TextView) convertView
					.findViewById(R.id.ace_comment_text_score_id);
			holder.date = (TextView) convertView
					.findViewById(R.id.ace_pose_comment_time_id);
			holder.floor = (TextView) convertView
					.findViewById(R.id.ace_pose_comment_floor_id);
			holder.reply = (ReplyFloor) convertView
					.findViewById(R.id.solrano_text_comment_content_id);
			holder.userid = (TextView) convertView
					.findViewById(R.id.flea_market_use_id);
			holder.userrank = (TextView) convertView
					.findViewById(R.id.ace_comment_text_duan_id);
			holder.imglayout = convertView
					.findViewById(R.id.ace_post_layou_pic_id);
			holder.img1 = (ImageView) convertView
					.findViewById(R.id.ace_post_shown_pic);
			holder.img2 = (ImageView) convertView
					.findViewById(R.id.ace_post_shown_pic_two);
			holder.img3 = (ImageView) convertView
					.findViewById(R.id.ace_post_shown_pic_three);

			holder.floorLayout = (LinearLayout) convertView
					.findViewById(R.id.solrano_text_comment_content_id_floor);

			// Slot k uses the k-th floor layout pair, one through four; setFloorView fills these
			// slots in reverse list order.
			holder.replyFloor[0] = new FloorHolder();
			holder.replyFloor[0].floorLyaout = (LinearLayout) convertView
					.findViewById(R.id.ace_layout_floor_one);
			holder.replyFloor[0].floorLyaout_content = (LinearLayout) convertView
					.findViewById(R.id.ace_layout_floor_one_f);
			holder.replyFloor[1] = new FloorHolder();
			holder.replyFloor[1].floorLyaout = (LinearLayout) convertView
					.findViewById(R.id.ace_layout_floor_two);
			holder.replyFloor[1].floorLyaout_content = (LinearLayout) convertView
					.findViewById(R.id.ace_layout_floor_two_f);
			holder.replyFloor[2] = new FloorHolder();
			holder.replyFloor[2].floorLyaout = (LinearLayout) convertView
					.findViewById(R.id.ace_layout_floor_three);
			holder.replyFloor[2].floorLyaout_content = (LinearLayout) convertView
					.findViewById(R.id.ace_layout_floor_three_f);
			holder.replyFloor[3] = new FloorHolder();
			holder.replyFloor[3].floorLyaout = (LinearLayout) convertView
					.findViewById(R.id.ace_layout_floor_four);
			holder.replyFloor[3].floorLyaout_content = (LinearLayout) convertView
					.findViewById(R.id.ace_layout_floor_four_f);

			// This has to come after all four content layouts are assigned, because init reads
			// them.
			for (int i = 0; i < 4; i++) {
				holder.replyFloor[i].init();
			}

			holder.floorMore = (LinearLayout) convertView
					.findViewById(R.id.ace_layout_floor_more_yy);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RlyFloorBean info = getItem(position);
		if (info != null) {
			List<RlyBean> floorlist = info.floor;
			Log.e("replyAdapter", "floorlist.size: " + (floorlist == null ? 0 : floorlist.size()));
			if (floorlist != null && floorlist.size() != 0) {
				final int floorsize = floorlist.size();

				// The last entry is the reply this row stands for; the earlier entries are the
				// replies it quotes.
				final RlyBean floor = floorlist.get(floorsize - 1);

				String avatarurl = floor.headimg;
				if (!TextUtils.isEmpty(avatarurl)) {
					CIM.from(context).displayImage(context, holder.avatar,
							avatarurl, R.drawable.picture_default_small_img,
							pool, position, null);
				} else
					holder.avatar
							.setImageResource(R.drawable.picture_default_small_img);

				if (islogin)
					holder.rlybtn.setVisibility(View.VISIBLE);
				else
					holder.rlybtn.setVisibility(View.GONE);

				if (canreply) {
					holder.rlybtn.setVisibility(View.VISIBLE);
				} else
					holder.rlybtn.setVisibility(View.GONE);

				// The listener is attached only when replying is allowed and a listener is set. It
				// passes the rid of the row's own reply.
				if (canreply && holder.rlybtn != null && refrlylistener != null)
					holder.rlybtn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							refrlylistener.onClick(floor.rid);
						}
					});

				holder.userrank.setText(floor.userrank + "段");
				holder.nick.setText(floor.nick);
				holder.userid.setText(String.valueOf(floor.userid));

				// 显示最佳答案
				if (bestrlyid == floor.rid && bestrlyid > 0) {
					// The bestrlyid > 0 test keeps the default of 0 from matching a reply; the
					// helper gets 1 for the best reply and 0 for all others.
					SystemUtil.setCompoundDrawables(context,
							holder.floor, R.drawable.gaoshou_ico_best_answer_img, 1);
				} else {
					SystemUtil.setCompoundDrawables(context,
							holder.floor, R.drawable.gaoshou_ico_best_answer_img, 0);
				}

				// rlydate is divided by 1000 before conversion, and the interval text is what the
				// row shows.
				holder.date.setText(SystemUtil.getInterval(SystemUtil
						.TimeStamp2Date(floor.rlydate / 1000)));

				// Example with orders 1 and rlycount 20: position 0 shows 20楼 and position 3 shows
				// 17楼; with any other orders, position 3 shows 4楼. Replies whose ip equals the
				// fixed string always show rlycount and hide the rank.
				int cpos = 0;
				if (floor.ip.equals("8.5.2.7")) {
					cpos = rlycount;
					holder.userrank.setVisibility(View.GONE);
				} else {
					if (orders == 1) {
						cpos = rlycount - position;
					} else {
						cpos = (int) (position + 1);
					}
					holder.userrank.setVisibility(View.VISIBLE);
				}
				holder.floor.setText(cpos + "楼");
				if (floor.score > 0) {
					holder.getscore.setText("得分" + floor.score);
					holder.getscore.setVisibility(View.VISIBLE);
				} else
					holder.getscore.setVisibility(View.GONE);

				// 自己的问答帖且未结帖时，可设置最佳答案
				if (ismyself && tc == TC.ANSWER && topic.tstate == 0) {
					// topic is read only after the first two tests pass, so setTopic must have
					// been called for an owner's answer topic. A tstate of 0 is the only state
					// that shows the button.
					holder.setbest.setVisibility(View.VISIBLE);
					if (answerlistener != null)
						holder.setbest
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										answerlistener.onClick(floor.topicid,
												floor.rid);
									}
								});
				} else {
					holder.setbest.setVisibility(View.GONE);
				}

				// Avatar, nickname and user id all report the same user to usernicklistener.
				if (usernicklistener != null) {
					holder.avatar.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							usernicklistener.onClick(floor.userid, floor.nick,
									floor.headimg);
						}
					});
					holder.nick.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							usernicklistener.onClick(floor.userid, floor.nick,
									floor.headimg);
						}
					});
					holder.userid.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							usernicklistener.onClick(floor.userid, floor.nick,
									floor.headimg);
						}
					});
				}

				// Resets the row before redrawing, since a recycled row would otherwise keep the
				// previous item's picture area and more bar.
				holder.imglayout.setVisibility(View.GONE);
				
				
				holder.floorMore.setVisibility(View.GONE);
				// The tag is this item's floor list; the more-bar task compares it on completion
				// to find out whether the row was recycled for another item meanwhile.
				holder.floorMore.setTag(floorlist);

				// Cleared here because both the nested chain from addOneReplyView and the content
				// views are added into holder.reply.
				holder.reply.removeAllViews();
				long begin = System.currentTimeMillis();
				Log.e("time  floorlist---  ", "begin: " + begin);
				// 引用楼层显示
				if (floorsize > 1) {
					// Only a list with more than one entry has quoted replies; otherwise the quote
					// area is hidden.
					holder.floorLayout.setVisibility(View.VISIBLE);
					setFloorView(floorlist, holder);
				} else {
					holder.floorLayout.setVisibility(View.GONE);
				}

				Log.i(" floor.contentlist", "position:" + position);

				// text内容显示
				if (floor.contentlist != null && floor.contentlist.size() > 0
						&& holder.reply != null) {
					Log.e("time  floorlist---  ",
							"end 0: " + (System.currentTimeMillis() - begin));
					DetailHelper.createContentView(pool, context, "",
							floor.contentlist, holder.reply);
					Log.e("time  floorlist---  ",
							"end 1: " + (System.currentTimeMillis() - begin));
				}

				Log.e("time  floorlist---  ",
						"end: " + (System.currentTimeMillis() - begin));

			}

		}
		return convertView;
	}

	/**
	 * Empties every slot, then chooses from floorsize how many quoted entries to draw, with the
	 * last entry being the row's own reply. Entry i is labelled i+1 and goes to the slot counted
	 * back from the highest one used. For example, with four entries, entries 0, 1 and 2 fill
	 * slots 2, 1 and 0.
	 */
	private void setFloorView(List<RlyBean> floorlist, Holder holder) {
		for(int i = 0; i < 4; i++){
			holder.replyFloor[i].clearFloorContent();
		}
		int floorsize = floorlist.size();
		// Tested first: with more than three entries and a third entry whose order exceeds 3, only
		// three slots are filled and the more bar is offered.
		if (floorsize > 3 && floorlist.get(2).order > 3) {
			holder.replyFloor[0].setVisiable(true);
			holder.replyFloor[1].setVisiable(true);
			holder.replyFloor[2].setVisiable(true);
			holder.replyFloor[3].setVisiable(false);
			try {
				for (int i = 0; i < 3; i++) {
					long begin = System.currentTimeMillis();
					Log.i("setFloorView", "i:" + i);
					RlyBean f1 = floorlist.get(i);
					holder.replyFloor[2 - i].setText(f1.nick, "",
							i + 1);
					holder.replyFloor[2 - i].floorContent
							.removeAllViews();
					Log.e("setFloorView",
							"====end 1: " + (System.currentTimeMillis() - begin));
					if (f1.contentlist != null && f1.contentlist.size() > 0
							&& holder.replyFloor[2 - i].floorContent != null) {
						DetailHelper.createContentView(pool, context, "",
								f1.contentlist, holder.replyFloor[2 - i].floorContent);
					}
					Log.e("setFloorView",
							"i:" + i + "====end 2: " + (System.currentTimeMillis() - begin));
				}
				
				
				//设置向上的点击事件
				holder.floorMore.setVisibility(View.VISIBLE);
				// A click on the bar fetches the hidden replies into holder.reply and hides the
				// slot area.
				setHideFloorLayoutListener(holder.floorMore, floorlist, holder.reply,holder.floorLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (floorsize >= 5) {
			holder.replyFloor[0].setVisiable(true);
			holder.replyFloor[1].setVisiable(true);
			holder.replyFloor[2].setVisiable(true);
			holder.replyFloor[3].setVisiable(true);
			for (int i = 0; i < 4; i++) {
				long begin = System.currentTimeMillis();
				Log.i("setFloorView", "i:" + i);
				RlyBean f1 = floorlist.get(i);
				holder.replyFloor[3 - i].setText(f1.nick, "",
						i + 1);
				holder.replyFloor[3 - i].floorContent
						.removeAllViews();
				Log.e("setFloorView",
						"5 i:" + i + "====end 1: " + (System.currentTimeMillis() - begin));
				if (f1.contentlist != null && f1.contentlist.size() > 0
						&& holder.replyFloor[3 - i].floorContent != null) {
					DetailHelper.createContentView(pool, context, "",
							f1.contentlist, holder.replyFloor[3 - i].floorContent);
				}
				Log.e("setFloorView",
						"5 i:" + i + "====end 2: " + (System.currentTimeMillis() - begin));
			}
		} else if (floorsize >= 4) {
			holder.replyFloor[0].setVisiable(true);
			holder.replyFloor[1].setVisiable(true);
			holder.replyFloor[2].setVisiable(true);
			holder.replyFloor[3].setVisiable(false);
			for (int i = 0; i < 3; i++) {
				Log.i("4 reply floor", "i:" + i);
				RlyBean f1 = floorlist.get(i);
				holder.replyFloor[2 - i].setText(f1.nick, "",
						i + 1);
				holder.replyFloor[2 - i].floorContent
						.removeAllViews();
				if (f1.contentlist != null && f1.contentlist.size() > 0
						&& holder.replyFloor[2 - i].floorContent != null) {
					DetailHelper.createContentView(pool, context, "",
							f1.contentlist, holder.replyFloor[2 - i].floorContent);
				}
				Log.i("4 reply floor", "i:" + i);
			}
		} else if (floorsize >= 3) {
			holder.replyFloor[0].setVisiable(true);
			holder.replyFloor[1].setVisiable(true);
			holder.replyFloor[2].setVisiable(false);
			holder.replyFloor[3].setVisiable(false);
			for (int i = 0; i < 2; i++) {
				Log.i("3 reply floor", "i:" + i);
				RlyBean f1 = floorlist.get(i);
				holder.replyFloor[1 - i].setText(f1.nick, "",
						i + 1);
				holder.replyFloor[1 - i].floorContent
						.removeAllViews();
				if (f1.contentlist != null && f1.contentlist.size() > 0
						&& holder.replyFloor[1 - i].floorContent != null) {
					DetailHelper.createContentView(pool, context, "",
							f1.contentlist, holder.replyFloor[1 - i].floorContent);
				}
				Log.i("3 reply floor", "i:" + i);
			}
		} else if (floorsize >= 2) {
			holder.replyFloor[0].setVisiable(true);
			holder.replyFloor[1].setVisiable(false);
			holder.replyFloor[2].setVisiable(false);
			holder.replyFloor[3].setVisiable(false);
			RlyBean f1 = floorlist.get(0);
			holder.replyFloor[0].setText(f1.nick, "", 1);
			if (f1.contentlist != null && f1.contentlist.size() > 0
					&& holder.replyFloor[0].floorContent != null) {
				DetailHelper.createContentView(pool, context, "",
						f1.contentlist, holder.replyFloor[0].floorContent);
			}
		}
	}
	
	
	/**
	 * 把楼层回复按嵌套方式逐层加入 replyFloor
	 * @param floorlist
	 * @param floorsize
	 * @param replyFloor
	 */
	public void addOneReplyView(List<RlyBean> floorlist,int floorsize,LinearLayout replyFloor){
		// Nests entries 0 to floorsize-2 into one view tree, with each later entry's view wrapping
		// the one before. Trace with floorsize 6: entries 0 and 1 go flat into misslayout, entry 2
		// takes misslayout as its first child, entry 3 wraps entry 2, and entry 4 wraps entry 3
		// and is added to replyFloor. With floorsize 1, the loop does not run and nothing is
		// added.
		ReplyFloorAdapter ad = new ReplyFloorAdapter(context, pool);
		ad.setList(floorlist);
		
		ViewGroup vg_last = null;
		ViewGroup vg_cur = null;
		LinearLayout misslayout = null;
		// The last entry is excluded, because it is the row's own reply shown by getView.
		int startsub = floorsize - 2;
		
		for(int i = 0; i <= startsub; i++){
			
			View v = ad.getView(i, null, null);
			ViewGroup tmp = (ViewGroup)v;
			if(tmp != null){
				// Distance from the last view built. Entries at distance 2 or more are the ones
				// collapsed into misslayout or made to hold it.
				int cur_sub = startsub - i;
				boolean ismaxfloor = false;
				if(cur_sub >= 2)
					ismaxfloor = true;
				if(ismaxfloor && misslayout == null){
					misslayout = new LinearLayout(context);
					misslayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					misslayout.setLayoutParams(ppp);
				}
				
				// Inner views get a small margin; the outermost view keeps the layout params it
				// already has.
				if(i != startsub){
					LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					int margin = (int)SystemUtil.getDimension(context, 2);
					params.setMargins(margin, margin, margin, margin);//设置外边距
					tmp.setLayoutParams(params);
				}
				if(ismaxfloor && cur_sub == 2){
					vg_last = misslayout;
				}
				// Views at distance 2, 1 and 0 each wrap the current chain at index 0; views
				// farther back are appended side by side in misslayout.
				if(!ismaxfloor || cur_sub == 2){
					vg_cur = tmp;
					if(vg_last != null)
						vg_cur.addView(vg_last,0);
					vg_last = vg_cur;
				}else {
					misslayout.addView(tmp,misslayout.getChildCount());
				}
				System.out.println("最高楼层 : " + i);
			}
			
		}
		if(vg_cur != null && replyFloor != null){
			// Index 0 puts the chain above the content views that getView adds to the same layout.
			replyFloor.addView(vg_cur, 0);
			int margin = (int)SystemUtil.getDimension(context, 5);
			LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, 0, 0);//设置外边距
			replyFloor.setLayoutParams(params);
		}
		
		
	}
	
	
	/**
	 * 缩写处理
	 * @param hideFloorLayout
	 * @param list
	 * @param replyFloor
	 * @param nowFloor
	 * @return
	 */
	public ViewGroup setHideFloorLayoutListener(final LinearLayout  hideFloorLayout, final List<RlyBean> list,final LinearLayout replyFloor,final LinearLayout nowFloor){
		// Makes the bar fetch the replies beyond the last entry of list. It splices them in at
		// index 2, draws the full chain into replyFloor and hides nowFloor. It returns the same
		// bar it was given.
		Log.e("hideFloorLayout  btn ", "hideFloorLayout  cilck================1");
		hideFloorLayout.setClickable(true);
		hideFloorLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list != null && list.size()>0 && replyFloor != null && topic.topicid > 0){
					
					RlyBean temp = list.get(list.size()-1);
					// A non-positive rid on the last entry gives no position to fetch from, so the
					// user only sees a message.
					if(temp.rid <= 0){
						Msg.show(context, "暂时无法获取更多的回复");
					}else{
						
						new CommonTask().setListener(new OnTaskListener() {
							List<RlyBean> tmplist = null;
							String error_msg = "";
							@Override
							public void onTaskStart() {
								isreading_moreReply = true;
							}

							@Override
							public void onTaskOver(Object val) {
								isreading_moreReply = false;
								DialogUtil.hideLoadingDialog();
								// getView resets this tag on every bind, so a row recycled during
								// the fetch drops the result instead of drawing another item's
								// replies.
								if (hideFloorLayout.getTag() != list) {
									return;
								}
								if (tmplist != null && tmplist.size() > 0) {
									
									try {
										// Inserting at index 2 keeps the first two entries in
										// front of the fetched ones. Because list is the item's
										// own floor list, later binds of that row see the fetched
										// entries too.
										list.addAll(2, tmplist);
									} catch (Exception e) {
									}
									try {
										// addOneReplyView gets the grown list, so the fetched
										// entries end up in misslayout or in the nested chain by
										// their distance from the end.
										addOneReplyView(list, list.size(), replyFloor);
										nowFloor.setVisibility(View.GONE);
										replyFloor.setVisibility(View.VISIBLE);
									} catch (Error e) {
										Msg.show(context, "暂时无法获取更多的回复");
									}catch (Exception e) {
										Msg.show(context, "暂时无法获取更多的回复");
									}
								} else {
									Msg.show(context, error_msg);
								}
							}

							@Override
							public void onTaskDo() {
								RlyOperate rlyOperate = new RlyOperate(context);
								// The last rid marks where the fetch continues. tmplist is set
								// only when errortype is 0 and a floor list came back; any other
								// reply only keeps its msg.
								RlyFloorPageBean bean = rlyOperate.GetMoreFloor(topic.topicid,list.get(list.size() - 1).rid);

								if (bean != null && bean.errortype == 0 && bean.floorlist != null) {
									tmplist = bean.floorlist;
								}else if (bean != null){
									error_msg = bean.msg;
								}
							}
						}).execute();
						// The dialog is shown after execute and hidden in onTaskOver.
						DialogUtil.showmiddleLoadingDialog(context, "正在加载更多回复...");
					}
				}else {
					Msg.show(context, "暂时无法获取更多的回复");
				}
			}
		});
		return  hideFloorLayout;
	}
	
	/**
	 * 缩写处理
	 * @param list
	 * @param replyFloor
	 * @return
	 */
	public ViewGroup initHideFloorLayout(final List<RlyBean> list,final LinearLayout replyFloor){
		Log.e("hideFloorLayout  btn ", "hideFloorLayout  cilck================0");
		// Inflates a separate bar whose click rebuilds replyFloor from list as it stands, with no
		// fetch. The bar is returned, not attached to any layout.
		final ViewGroup hideFloorLayout = (ViewGroup) mInflater.inflate(R.layout.phone_ace_comment_item_hide_floor, null);
		Log.e("hideFloorLayout  btn ", "hideFloorLayout  cilck================1");
		hideFloorLayout.setClickable(true);
		hideFloorLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list != null && list.size()>0 && replyFloor != null && topic.topicid > 0){
				try {
					replyFloor.removeAllViews();
					addOneReplyView(list, list.size(), replyFloor);
				} catch (Error e) {
					Msg.show(context, "暂时无法获取更多的回复");
				}catch (Exception e) {
					Msg.show(context, "暂时无法获取更多的回复");
				}
			}else {
				Msg.show(context, "暂时无法获取更多的回复");
			}
		}
	});
		return  hideFloorLayout;
	}
	
	/**
	 * Called with the rid of the row being replied to.
	 */
	public interface ReferenceReply {
		void onClick(int rlyid);
	}

	public interface AnswerSetBestQues {
		/**
		 * Called with the topic and reply chosen as best answer.
		 */
		void onClick(int topicid, int rlyid);
	}

	// 用户昵称监听
	public interface ReplyUserNick {
		/**
		 * Called with the user behind a tapped avatar, nickname or user id.
		 */
		void onClick(int uid, String nick, String headimg);
	}
}
