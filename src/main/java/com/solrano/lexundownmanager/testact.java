/*
 * Shows a fixed list of five sample downloads in a ListView. addItem fills listall, and onCreate
 * then hands that same list to a listAdapter. Tapping a row opens DloadMainAct with that row's URL
 * in the "url" extra and finishes this activity.
 */
package com.solrano.lexundownmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class testact extends Activity {
	public List<Item> listall=new ArrayList<Item>();
	public Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		listall=new ArrayList<Item>();
		mContext=this;
		ListView listview=(ListView) findViewById(R.id.testlist);
		addItem("慕容晓晓 - 眼泪不值钱","http://m10.downhost.example:5016/10xg/act/20120430/11/62830475.mp3");
		addItem("哥不插电清唱","http://m1.downhost.example:5016/d12/act/20140117/6/%E7%BE%8E%E4%B8%AD%E4%B8%8D%E8%B6%B3_80971286.mp3");
		addItem("走你2013","http://m13.downhost.example:5016/13xg/act/20130811/9/75992307.mp3");
		addItem("apk","http://adown.downhost.example/ad/ad_soft/4/53704/2013627/xla_v162_tiantian006.apk");
		addItem("100多M大文件","http://m13.downhost.example:5016/13xi/act/20131003/22/%5b%E8%BD%BB%E9%9F%B3%E4%B9%90%5d2013%E5%8A%B3%E6%96%AF%E8%8E%B1%E6%96%AF%E5%B9%BB%E5%BD%B1%E5%8E%9F%E8%A3%85%E8%BD%A6%E8%BD%BD%E8%88%92%E6%9C%8D%E5%A5%BD%E5%90%AC%E5%A5%B3%E5%A3%B0CD_77588014.MP3");
		// The adapter keeps a reference to listall rather than a copy, so it shows exactly the
		// five items added above.
		listAdapter adapter=new listAdapter(listall);
		listview.setAdapter(adapter);
	}
	public void addItem(String title,String url){
		Item it=new Item();
		it.title=title;
		it.url=url;
		listall.add(it);
	}
	public class listAdapter extends BaseAdapter{
		public List<Item> list;
		public listAdapter(List<Item> list) {
			super();
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so an id matches a given Item only while the list
			// keeps its order.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Item it=list.get(position);
			TextView mtextview;
			// A recycled convertView keeps its text size of 36 from creation. The text and click
			// listener are set on every call because a recycled view may still hold another row's
			// values.
			if(convertView==null){
				mtextview=new TextView(mContext);
				mtextview.setTextSize(36);
			}else{
				mtextview=(TextView) convertView;
			}
			mtextview.setText(list.get(position).title);
			mtextview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,DloadMainAct.class);
					 // With CLEAR_TOP, if DloadMainAct is already in the task, the activities
					 // above it are cleared. The finish() below removes this list, so Back does
					 // not return to it.
					 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 注意本行的FLAG设置  
					intent.putExtra("url", list.get(position).url);
				    mContext.startActivity(intent);  
				    finish();
				}
			});
			return mtextview;
		}
		
	}
	/**
	 * A plain title and URL pair. As a non-static inner class, each instance also holds a
	 * reference to its testact.
	 */
	public class Item{
		public String title;
		public String url;
	}
}
