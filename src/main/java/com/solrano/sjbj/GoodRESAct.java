/*
 * Resource home screen with a search box, entry buttons to the topic, big-gun, all-resources and
 * recommended lists, and software and game list and category screens. initData fetches the page
 * elements through a CommonTask: onTaskDo stores a non-empty list in the shared elementlist field,
 * and onTaskOver puts element 0's name on the recommend view. onClick and start2Soft read
 * elementlist, so the recommend button and the software and game list buttons do nothing until
 * that fetch has succeeded. Search runs a second task and hands the results to GoodRESListActivity
 * as JSON.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrano.common.utils.UPreference;
import com.solrano.sendtopic.view.ToastUtil;
import com.solrano.sjbj.task.CommonTask;
import com.solrano.sjbj.task.OnTaskListener;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.ResourcePageElementBean;
import com.solrano.sjgslib.data.GoodResourceOperate;
import com.solrano.sjgslib.pagebean.ResourcepagePageBean;
import com.solrano.sjgslib.pagebean.TopicListPageBean;

import java.util.List;

public class GoodRESAct extends BaseActivity  implements View.OnClickListener {
	
	final String TAG = "GoodRESAct";
	
	int forumid;

	/**
	 * Passed to SoftCategoryAct as the operate_type extra by start2Category.
	 */
	public static final int GOOD_RES_SOFT = 201;
	EditText et_search;
	ImageButton delete_serarch_btn;

	Button btn_search;
	
	TextView tv_recommend;
	List<ResourcePageElementBean>  elementlist;
	private int userid = 0;
	private String nick = "";
	private String avatar = "";
	private boolean ismyself = true;
	GoodResourceOperate goodResOperate;
	/**
	 * Page size for the search request in startSearch.
	 */
	final int PAGE_SIZE = 10;
	
	
	
	public GoodRESAct() {
		
		// onCreate later assigns a new instance to this field after starting initData's task.
		goodResOperate = new GoodResourceOperate(this);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_resources_new_box);
		
		initView();

		// initEvent runs before initData, so the buttons can be tapped before elementlist has been
		// fetched; onClick checks for null.
		initEvent();
		
		initData();
		
		BaseApplication.IsClickTopicItem = false;

		goodResOperate = new GoodResourceOperate(this);
	}

	@Override
	protected void initView() {
		super.initView();
		
		
		delete_serarch_btn  = (ImageButton) findViewById(R.id.phone_ace_ico_delete_enter_id);
		et_search =  (EditText) findViewById(R.id.search_head_results);
		btn_search = (Button)findViewById(R.id.flea_shoot_btn_search_id);
		tv_recommend = (TextView) findViewById(R.id.phone_ace_set_up_id);
		
		initPool();
	}
	
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		
		findViewById(R.id.id_jingping_zhuanti).setOnClickListener(this);
		findViewById(R.id.id_res_biggun).setOnClickListener(this);
		findViewById(R.id.id_all_res).setOnClickListener(this);
		findViewById(R.id.phone_ace_layout_set_up_id).setOnClickListener(this);
		findViewById(R.id.phone_ace_layout_set_up_id_2).setOnClickListener(this);
		
		
		delete_serarch_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_search.setText("");
			}
			});
		
		btn_search.setOnClickListener(this);
		
		
		
		findViewById(R.id.id_soft_category).setOnClickListener(this);
		findViewById(R.id.id_game_category).setOnClickListener(this);
		
		findViewById(R.id.id_game_new).setOnClickListener(this);
		findViewById(R.id.id_game_score).setOnClickListener(this);
		findViewById(R.id.id_game_hot).setOnClickListener(this);
		
		findViewById(R.id.id_soft_new).setOnClickListener(this);
		findViewById(R.id.id_soft_score).setOnClickListener(this);
		findViewById(R.id.id_soft_hot).setOnClickListener(this);
		
		
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !TextUtils.isEmpty(s.toString())) {
					delete_serarch_btn.setVisibility(View.VISIBLE);
				}
				else {
					delete_serarch_btn.setVisibility(View.GONE);
				}
			}
			
		});
		
		
		
		// Hidden at start because the field is empty; the watcher above shows it once text is
		// typed and hides it again when the text is cleared.
		delete_serarch_btn.setVisibility(View.GONE);
	}
	
	@Override
	protected void initData() {
		super.initData();
		
		this.setHeadtitle(getString(R.string.ace_title_text_goodres));
		
		forumid = UPreference.getInt(this, "forumid", 0);
		
		
		new CommonTask().setListener(new OnTaskListener() {

			// Holds the fetched page so onTaskOver can log its status after onTaskDo has stored
			// it.
			ResourcepagePageBean bean;

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskOver(Object val) {
				if (bean != null) {
					Log.v(TAG,
							"msg:" + bean.errortype + "--"
									+ bean.msg);
				}
				
				
				
				
			// elementlist is only assigned when the result has errortype 0 and at least one
			// element, so get(0) here has an item.
			if (elementlist != null && elementlist.size() > 0) {

					ResourcePageElementBean elementBean = elementlist.get(0);
					tv_recommend.setText(elementBean.name);
					tv_recommend.setTag(elementBean);
					
			
					Log.v(TAG, "elementBean.name:"+elementBean.name);
					
					
					
				}

			}

			@Override
			public void onTaskDo() {

				Log.v(TAG, "forumid" + forumid);

				bean = goodResOperate.GetResourcesPageElement();
				
				// On failure elementlist keeps its previous value (null at first), which leaves
				// the element-driven buttons inactive.
				if (bean != null && bean.errortype == 0  
				
				&& bean.elementlist != null && bean.elementlist.size() > 0) {
					
					
					elementlist = bean.elementlist;
					
					Log.v(TAG, "elementlist.size:--"+elementlist.size());

				} else if (bean != null) {
					Log.e(TAG, "初始化参数为空。。。。"+ 
							 bean.errortype+"--"+ bean.msg
							);

				}

			}
		}).execute();
		
		
	}
	
	@Override
	protected void  onActivityResult(int requestCode, int resultCode,Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 101 && data != null) {
			
			String  titleString = data.getStringExtra("title");
			
			int bean_index = data.getIntExtra("pos",-1); 
			
			
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	

		
	}
	

	@Override
	public void onClick(View v) {
	
	
		switch (v.getId()) {
		
		//精品专题
		case R.id.id_jingping_zhuanti:
			Intent it = new Intent(context,GoodSubjectActivity.class);
			startActivity(it);	
			
		    break;
		//资源达人
		case R.id.id_res_biggun:
			Intent it1 = new Intent(context,GoodBigGunActivity.class);
			startActivity(it1);	
			
			break;
		
		//全部资源
	    case R.id.id_all_res:
	    	// Each entry sends a different "type" extra: all resources here, recommended for the
	    	// recommended entry, soft-game for element lists, search for search results.
	    	Intent it2 = new Intent(context,GoodRESListActivity.class);
	    	it2.putExtra("title", "全部资源");
	    	it2.putExtra("type", GoodRESListActivity.type_topic_all_res);
			startActivity(it2);	
	    	break;
	    	
	    case R.id.phone_ace_layout_set_up_id://推荐
	    	Intent it3 = new Intent(context,GoodRESListActivity.class);
	    	it3.putExtra("title", "资源列表");
	    	it3.putExtra("type", GoodRESListActivity.type_topic_recommend); 
			
	    	// A non-null elementlist always has at least one element, because of the check in
	    	// onTaskDo, so get(0) is in range; before the fetch the tap does nothing.
	    	if (elementlist != null) {
				
				ResourcePageElementBean elementBean = elementlist.get(0);
				if (elementBean == null) {
					
					it3.putExtra("bean_typeid", 0);
					it3.putExtra("bean_param", 0);
				}
				else {
					
					it3.putExtra("bean_typeid", elementBean.typeid);
					it3.putExtra("bean_param", elementBean.param);
				}
				
				startActivity(it3);	
			}
	    	break;
	    	
	    	
	  case  R.id.flea_shoot_btn_search_id://搜索
			Log.v(TAG, "search  start..............");
			String txt = et_search.getText().toString();
			
			if (TextUtils.isEmpty(txt)) {
				ToastUtil.showToast(this, "请输入搜索内容");
				
			} else {
				
				startSearch(txt);
			}
			
		  break;
		
		// The numbers are indexes into elementlist: software uses 1 to 3 and games 5 to 7, while
		// element 0 is the recommended entry. For example, the software hot button opens
		// elementlist.get(2) with the title bean.name + "软件".
		case R.id.id_soft_new://最新
			start2Soft("软件",1);
			break;
		case R.id.id_soft_hot:
			start2Soft("软件",2);
			break;

		case R.id.id_soft_score :
			start2Soft("软件",3);
			break;
		case R.id.id_soft_category : 
			//进入软件分类
			
			start2Category("软件",1,3);
			
			break;
		 case R.id.id_game_new:
			 start2Soft("游戏",5);
				break;
			case R.id.id_game_hot:
				start2Soft("游戏",6);
				break;

			case R.id.id_game_score :
				start2Soft("游戏",7);
				break;
			case R.id.id_game_category : 
				//进入游戏分类 
	            start2Category("游戏",2,3);
				
				break;
				
        default:
        	  break;
		}
		
	  
		
	}

	/**
	 * keyid is 1 for software and 2 for games, and both callers pass 3 as category.
	 */
	void start2Category(String title,int keyid,int category){
		Intent intent = new Intent(context, SoftCategoryAct.class);
		intent.putExtra("forumid", forumid);
		intent.putExtra("title", title);
    	intent.putExtra("category", category);
    	intent.putExtra("softtype", keyid); 
    	intent.putExtra("operate_type", GOOD_RES_SOFT); 
    	
		startActivity(intent);	
 
	}

	void start2Soft(String title,int index){
		
		// The list must be longer than the index, so the game score button (index 7) needs at
		// least 8 elements; a shorter list makes the tap do nothing.
		if (elementlist != null && elementlist.size() > index) {
			
			ResourcePageElementBean bean  = elementlist.get(index);
			
			
			if (bean != null) {
				
				
				Intent intent = new Intent(context, GoodRESListActivity.class);
				intent.putExtra("type", GoodRESListActivity.type_topic_soft_game);
		    	intent.putExtra("forumid",forumid);
		    	intent.putExtra("title", bean.name+title); 
		    	intent.putExtra("typeid",  bean.typeid);
				intent.putExtra("param",  bean.param);
				startActivity(intent);	
			}
		}
		
	}
	
	
	private void startSearch(final String txt) {

		new CommonTask().setListener(new OnTaskListener() {

			TopicListPageBean bean;

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskOver(Object val) {
				if (bean != null) {
					Log.v(TAG,
							"msg:" + bean.errortype + "--"
									+ bean.msg + "    "
									+ txt);
				}
				// Success needs errortype 0 and a non-empty topiclist; a null bean, an error or no
				// hits all lead to the toast instead.
				if (bean != null && bean.errortype == 0 && bean.topiclist != null&&bean.topiclist.size() > 0) {

					Intent resIntent = new Intent(GoodRESAct.this, GoodRESListActivity.class);
					resIntent.putExtra("type", GoodRESListActivity.type_topic_search);
					resIntent.putExtra("searchString", txt);
					// The topic list is turned into a JSON string with Gson so that it can travel
					// as a plain String extra.
					String TopicList = new Gson().toJson(bean.topiclist);
					resIntent.putExtra("list", TopicList);
					GoodRESAct.this.startActivity(resIntent);
					SystemUtil.hideInputMethod(act);
				} else {
					ToastUtil.showToast(GoodRESAct.this, "搜索结果为空,请重试");
					if (bean != null) {
						Log.v(TAG, "msg:" + bean.errortype + "--"
										+ bean.msg);
					}

				}

			}

			@Override
			public void onTaskDo() {

				Log.v(TAG, "forumid" + forumid);

				// Requests the first page, PAGE_SIZE (10) results, for the search text in the
				// stored forumid.
				bean = goodResOperate.GetResourceGoodSearch(0, forumid, txt, 0, 1, GoodRESAct.this.PAGE_SIZE, 0);

			}
		}).execute();

	}
}
