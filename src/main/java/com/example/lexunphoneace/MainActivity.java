/*
 * Lists layout resources by label and opens the chosen one in full screen. onCreate fills listall
 * through addItem, then hands that same list to listAdapter, which turns each Item into a styled
 * TextView row. Tapping a row starts MainActivityDetail with the row's layout id in the "rid"
 * extra. This activity reads the same extra for its own content view, falling back to
 * activity_main. It then looks up the list view in whichever layout was set.
 */
package com.example.lexunphoneace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.sjbj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开Activity时默认跳到的地方
 * 这个文件包含页面链接页面的跳转链接
 *
 */
public class MainActivity extends Activity {
	/**
	 * Assigned in onCreate before the adapter exists; the adapter uses it to build row views, read
	 * the text color and start the detail activity.
	 */
	public Context mContext;
	/**
	 * Rows in display order; addItem appends here and the adapter reads this same list by
	 * reference.
	 */
	public List<Item> listall=new ArrayList<MainActivity.Item>();

	/**
	 * Pairs a row label with the layout resource id that the row opens.
	 */
	public class Item{
		public String title;
		public int rid;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext=this;
		int rerid =R.layout.activity_main;
		Intent it = getIntent();
		if (it!=null) {
			// When the extra is absent the default comes back, so a plain launch shows
			// activity_main.
			rerid=it.getIntExtra("rid", R.layout.activity_main);//传递进来的id
		}
		setContentView(rerid);
		ListView listview=(ListView)findViewById(R.id.app_list);
		// Row order follows call order, so position 0 is this home layout and each later call adds
		// the next position.
		addItem("主页", R.layout.activity_main_home);
		addItem("主页的底部", R.layout.incluide_bottom_mainnav);
		addItem("A1列表公用", R.layout.phone_ace_list_a1);
		addItem("A1,A2-2列表的item", R.layout.phone_ace_a1_item);
		addItem("A1切换机型", R.layout.phone_ace_switch_phone_type);
		addItem("A1切换机型页面的list的item", R.layout.phone_ace_switch_item);
		addItem("A1主页的list的item，公用", R.layout.phone_ace_item_home_public);
		addItem("B1,B4,B5新贴或精帖,item是A1home公共", R.layout.phone_ace_b1_new_post);
		addItem("B,B2软件，游戏list", R.layout.phone_ace_list_b2);
		addItem("B,B2分类筛选item", R.layout.phone_ace_list_b2_item);
		addItem("B7分类内页，item,item是A1home公共", R.layout.phone_ace_list_b7);
		addItem("C7帖子详情页", R.layout.phone_ace_post_detail_c7);
		addItem("发表评论的item", R.layout.phone_ace_comment_item);
		addItem("帖子详情页，中间部分。C7,C8,C9,C12", R.layout.phone_ace_post_middle_normal);
		addItem("帖子详情页，中间部分,C10投票贴,投票前", R.layout.phone_ace_post_middle_vote);
		addItem("帖子详情页，投票前的item", R.layout.phone_ace_post_vote_item_before);
		addItem("帖子详情页，中间部分,C10投票贴,投票后", R.layout.phone_ace_post_middle_vote_finish);
		addItem("帖子详情页，投票后的item", R.layout.phone_ace_post_vote_item_finish);
		addItem("帖子详情页，中间部分,C综合帖", R.layout.phone_ace_post_middle_composite);
		addItem("附件的list的item项", R.layout.phone_ace_annex_item);
		addItem("帖子详情页，中间部部分，C11资源帖", R.layout.phone_ace_post_middle_resources);
		addItem("资源帖的item", R.layout.phone_ace_post_resources_item);
		addItem("子菜单", R.layout.phone_ace_submenu);
		addItem("子菜单的item", R.layout.phone_ace_submenu_item);
		addItem("提示框常见的两个按钮的", R.layout.tips_two_btn_normal);
		addItem("E个人中心", R.layout.phone_ace_personal_center);
		addItem("设置主页", R.layout.set_up_main_ace);
		addItem("设置关于我们", R.layout.set_up_about);
		addItem("消息提醒设置", R.layout.set_up_tips_message);
		addItem("后台消息提醒设置", R.layout.set_up_message_tips);
		addItem("搜索页A2-1,A2-2,", R.layout.phone_ace_search);
		addItem("搜索历史记录item", R.layout.phone_ace_search_history_item_a2);
		addItem("下拉刷新单独的布局,", R.layout.phone_ace_pull_down);
		addItem("B3专题,", R.layout.phone_ace_list_b3_special_topic);
		addItem("B3专题的item", R.layout.phone_ace_special_topic_item_b3);
		addItem("C5-3举报帖子", R.layout.phone_ace_post_new_c5_3);
		addItem("C5-3推荐贴子", R.layout.phone_ace_recommend_c5_3);
		addItem("C6评论", R.layout.phone_ace_post_comment_c6);
		addItem("C6传图片显示的item", R.layout.phone_ace_post_comment_pic_item);
		addItem("C6评论,表情", R.layout.message_face);
		addItem("C6引用", R.layout.phone_ace_post_quote_c6);
		addItem("C7-1给分", R.layout.phone_ace_post_score_c7_1);
		addItem("C13-1图集", R.layout.phone_ace_photo_gallery_c13_1);
		addItem("C底部弹出更多", R.layout.phone_ace_post_more_c);
		addItem("正在加载中单独的布局", R.layout.include_loading_bottom);
		
		// Every item is added before the adapter is built, so the list is complete when it is
		// first displayed.
		listAdapter adapter = new listAdapter(listall);
		listview.setAdapter(adapter);
	}
	
	/**
	 * Appends without checks, so duplicate titles or ids each produce their own row.
	 */
	public void addItem(String title,int rid){
		MainActivity.Item item = new MainActivity.Item();
		item.title=title;
		item.rid=rid;
		listall.add(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	/**
	 * Builds one TextView per row from the Item list it is given.
	 */
	public class listAdapter extends BaseAdapter {
		public List<MainActivity.Item> list;
		public listAdapter(List<MainActivity.Item> ainfoList) {
			list = ainfoList;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The row id is just its position, for example 0 for the first row.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView mtextview ;
			// Styling is applied only to new views; a recycled view keeps the size, padding and
			// color it got when it was created.
			if(convertView == null){
				mtextview = new TextView(mContext);
				mtextview.setTextSize(18);
				mtextview.setPadding(10, 20, 10, 20);
				int _color=mContext.getResources().getColor(R.color.phone_text_color_special);
				mtextview.setTextColor(_color);
			}else{
				mtextview=(TextView)convertView;
			}
			// Text is set on every call because a recycled view may still show another row's
			// title.
			MainActivity.Item aItem=list.get(position);
			mtextview.setText(aItem.title);
			// The listener is replaced on every bind, so a click always uses the position this
			// view currently shows.
			mtextview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent itent=new Intent(mContext,MainActivityDetail.class);
					// Clear-top removes activities above an existing MainActivityDetail in the
					// task instead of stacking another on top.
					itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The id is read when the row is clicked, for example position 2 sends
					// phone_ace_list_a1.
					itent.putExtra("rid", list.get(position).rid);
					mContext.startActivity(itent);
				}
			});
			return mtextview;
													
		}
	}
}
