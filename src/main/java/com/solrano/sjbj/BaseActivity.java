/*
 * Base for the app's screens. onCreate fills the shared context fields, registers the activity
 * with CRuntime under its simple class name, restores CIM state and builds a fixed-size worker
 * pool. Subclasses call super.onCreate, set their layout, then call initView, initEvent and
 * initData in that order, because initEvent wires listeners onto the views initView found. The
 * header and error views are looked up by shared ids and stay null when a layout lacks them, so
 * the helpers check for null first.
 */
package com.solrano.sjbj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrano.common.user.UserBean;
import com.solrano.lexunspecalwindow.customerview.BottomLinearLayout;
import com.solrano.lexunspecalwindow.dialog.DialogUtil;
import com.solrano.login.utils.LoginHelper;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.CRuntime;
import com.solrano.sjbj.util.SystemConfig;
import com.solrano.sjbj.util.SystemUtil;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends Activity{
	protected Activity act;
	protected Context context;
	protected TextView headtitle;
	protected View backprev;
	protected View error_layout;
	protected TextView error_text;
	protected ImageView error_image;
	protected Application app;
	protected LoginHelper lh;
	/**
	 * Taken from Object.toString(), so it belongs to this instance; onDestroy passes it to
	 * CIM.destroy.
	 */
	protected String actkey;
	protected ExecutorService pool;
	protected String HXY = "HXY";
	private long exitTime = 0;
	protected boolean mustlogin = false;
	/**
	 * True means back needs a double press to exit the app through CRuntime; false means back only
	 * calls goback. Subscreens clear it in onCreate.
	 */
	protected boolean backkeyExit = true;
	
	protected String classname = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		context = act;
		app = getApplication();
		classname = getClass().getSimpleName();
		actkey = toString();
		CRuntime.add(classname, act);
		CIM.from(context).Restore();
		initPool();
	}
	
	protected void initPool(){
		initPool(3);
	}
	
	protected void initPool(int num){
		// Core and maximum size are both num, so at most num tasks run at once. The queue has no
		// capacity bound, so further tasks wait in order, and the discard policy applies only when
		// the executor rejects a task.
		pool = new ThreadPoolExecutor(
				num,									//核心线程数
				num,									//最多也启动，这样就运行带上限的线程池
				0,										//等待下一个请求的新时间
				TimeUnit.MILLISECONDS,					//新时间的单位
				new LinkedBlockingQueue<Runnable>(),	//传递任务链表
				new ThreadPoolExecutor.DiscardOldestPolicy()   //如果线程池没有空,丢弃旧任务
				);
	}
	
	/**
	 * Copies the stored login into the static UserBean fields only when logged in; the helper is
	 * kept in lh and returned either way.
	 */
	protected LoginHelper initLogin(){
        lh = new LoginHelper(context);
        lh.setClass(context.getPackageName(), classname);
        if (lh.isLogin()) {
        	UserBean.userid = lh.getUserid();
        	UserBean.lxt = lh.getUserLxt();
        	UserBean.nick = lh.getNick();
        	UserBean.userface = lh.getUserFace();
			UserBean.userfacesmall = lh.getUserFace();
			//保存头像
			if(SystemConfig.getString(context, SystemUtil.UserAvatarKey + UserBean.userid, null) == null){ 
				SystemConfig.putString(context, SystemUtil.UserAvatarKey + UserBean.userid, UserBean.userface);
			}
			Log.v("test", String.valueOf(UserBean.userid));
        }
		return lh;
	}
	
	public interface ClickErrorLayout{
		void onClick();
	}
	
	protected ClickErrorLayout clickerrorLayout;
	protected void setClickErrorLayoutListener(ClickErrorLayout _clickerrorLayout){
		this.clickerrorLayout = _clickerrorLayout;
	}
	
	/**
	 * A resid above zero replaces the error image. A value of 0, which the two-argument overloads
	 * pass, keeps the image the layout already has.
	 */
	protected void showError(String tip,boolean showimage,int resid){
		if(error_layout != null && error_text != null){
			error_layout.setVisibility(View.VISIBLE);
			error_text.setText(tip);
		}
		if(error_image != null){
			if(resid > 0){
				error_image.setImageResource(resid);
			}
			error_image.setVisibility(showimage ? View.VISIBLE : View.GONE);
		}
	}
	protected void showError(String tip,boolean showimage){
		showError(tip, showimage, 0);
	}
	
	protected void showError(int resId,boolean showimage,int resid){
		showError(getString(resId), showimage, resid);
	}
	
	protected void showError(int resId,boolean showimage){
		showError(getString(resId), showimage, 0);
	}
	
	protected void hideError(){
		if(error_layout != null){
			error_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns null when listview is null or when inflating or casting the loading footer throws,
	 * since the exception is swallowed; callers must check.
	 */
	protected BottomLinearLayout setBottomView(ListView listview){
		BottomLinearLayout bottomview = null;
		if(listview != null){
			try{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(
		                Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.flea_market_loading, null);
				bottomview = (BottomLinearLayout)view;
				bottomview.showBottomNext(null);
				listview.addFooterView(bottomview);
			}catch(Exception ex){
				
			}
		}
		return bottomview;
	}
	
	protected void showIntentData(){
		Intent intent = getIntent();          
		Bundle b = intent.getExtras(); 
		if(b != null){
			Set<String> keySet = b.keySet();
			for(String key : keySet){
				System.out.println("Class:" + classname + ", Key=" + key + ",Value=" + b.get(key));
			}
		}
	}
	
	protected void initView(){
		backprev = findViewById(R.id.phone_act_head_imbtn_back_id);
		headtitle = (TextView)findViewById(R.id.phone_act_head_title_text_id);
		error_layout = findViewById(R.id.show_error_status_layout);
		error_text = (TextView)findViewById(R.id.show_error_status_text);
		error_image = (ImageView)findViewById(R.id.show_error_status_image);
	}
	
	protected void initEvent(){
		if(backprev != null){
			backprev.setOnClickListener(gobacklistener);
		}
		if(error_layout != null){
			error_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickerrorLayout != null){
						clickerrorLayout.onClick();
					}
				}
			});
		}
	}
	
	protected void initData(){
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the down action of the back key goes to onBackKeyDown, which always consumes it;
		// other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return onBackKeyDown(keyCode,event);
    	}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onBackKeyDown(int keyCode, KeyEvent event) {
		if(backkeyExit){
			// Example: a first press at 10000 ms with exitTime 0 gives 10000 > 2000, so the toast
			// shows and exitTime becomes 10000. A second press at 11500 gives 1500, so
			// CRuntime.exit runs.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				CRuntime.exit(act,0);
			}
		}else{
			goback();
		}
		return true;
	}
	
	/**
	 * 返回事件
	 */
	protected void goback(){
		// The launching intent itself is returned as the result, so the caller gets its own extras
		// back with RESULT_OK.
		setResult(Activity.RESULT_OK, this.getIntent());
		this.finish();
	}
	
	/**
	 * Set Back Click Listener
	 */
	private View.OnClickListener gobacklistener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goback();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("LIVE", "onDestroy");
		// Releases what CIM holds for this instance's actkey, then hands the pool to
		// SystemUtil.stopThreadPool.
		CIM.from(context).destroy(actkey);
		SystemUtil.stopThreadPool(pool);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SystemUtil.setActScreemLight(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public void setHeadtitle(String title){
		if(headtitle != null){
			headtitle.setText(title);
		}
	}
	/**
	 * 延时关闭Loading Dialog
	 * @param delayMillions
	 */
	public void hideLoading(int delayMillions){
		// The Handler binds to the calling thread's looper, so this must be called from a thread
		// that has one, normally the UI thread. The dialog is hidden after delayMillions
		// milliseconds.
		Handler h = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				DialogUtil.hideLoadingDialog();
				return false;
			}
		});
		h.sendEmptyMessageDelayed(0, delayMillions);
	}
}
