/*
 * Settings screen where every button sends its click through one onClick switch, to a font-size
 * cycle, an update check, cache cleanup, a forum or web jump, a logout dialog, a download-path
 * picker, or one of two preference toggles. onCreate must find the views before listeners are
 * attached and before the toggles are synced from SystemConfig. It also creates the
 * UpdateSoftVersion helper, whose broadcast onResume registers and onDestroy cancels. The chosen
 * download path comes back through onActivityResult under SET_DOWNLOADPATH. Cache cleanup runs on
 * the CleanCache task, which closes the dialog that the click opened.
 */
package com.solrano.sjbj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrano.common.task.Task;
import com.solrano.common.utils.UPreference;
import com.solrano.sjbj.util.FileHelp;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SetUp;
import com.solrano.sjbj.util.SystemConfig;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjbj.util.UpdateSoftVersion;

public class SetUpAct extends BaseActivity implements View.OnClickListener {
	private Button ace_set_up_tip_message_id;
	private Button ace_set_up_clean_cache_id;
	private Button ace_set_up_version_update_id;
	private Button ace_set_up_feedback_id;
	private Button ace_set_up_communication_id;
	private Button ace_set_up_about_id;
	private Button ace_set_up_btn_quit_id;
	private Button ace_set_up_tolexun_id;
	
	private Button ace_set_up_setsdcard_id;
	
	/**
	 * Created in onCreate after the views exist; onClick, onResume and onDestroy each null-check
	 * it before use.
	 */
	private UpdateSoftVersion updatesoft;
	private String forumurl = "http://forum.portal.example/bbs_listbymodel.php?forumid=19428&cd=0&vs=1";
	
	//跳转标志，2-退出用户操作
	public static int FORM_FLAG = 0;
	
	ToggleButton ace_set_up_tip_main_list_no_img_id;
	/**
	 * Request code for the download-path picker; onActivityResult acts on it only when the result
	 * is RESULT_OK.
	 */
	static final int SET_DOWNLOADPATH = 257;
	// Set up night mode
	ToggleButton ace_set_up_night_model_img_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_main_ace);
		backkeyExit = false;
		// Views must be found before initEvent attaches listeners and before the two toggle syncs
		// below read them; initImgStatus and initNightModel do nothing when their toggle is null.
		initView();
		updatesoft = new UpdateSoftVersion(act);
		initEvent();
		initData();
		// Passing false only copies the stored no-image and night-mode flags onto the toggles,
		// without changing the stored values.
		initImgStatus(false);
		initNightModel(false);
	}

	@Override
	protected void initView() {
		super.initView();
		ace_set_up_tip_message_id = (Button) findViewById(R.id.ace_set_up_tip_message_id);
		ace_set_up_clean_cache_id = (Button) findViewById(R.id.ace_set_up_clean_cache_id);
		ace_set_up_version_update_id = (Button) findViewById(R.id.ace_set_up_version_update_id);
		ace_set_up_feedback_id = (Button) findViewById(R.id.ace_set_up_feedback_id);
		ace_set_up_communication_id = (Button) findViewById(R.id.ace_set_up_communication_id);
		ace_set_up_about_id = (Button) findViewById(R.id.ace_set_up_about_id);
		ace_set_up_btn_quit_id = (Button) findViewById(R.id.ace_set_up_btn_quit_id);
		ace_set_up_tolexun_id = (Button) findViewById(R.id.ace_set_up_tolexun_id);
		flea_set_up_font_size = findViewById(R.id.flea_set_up_font_size);
		flea_set_up_font_size_shown = (TextView) findViewById(R.id.flea_set_up_font_size_shown);
		ace_set_up_setsdcard_id = (Button) findViewById(R.id.ace_set_up_setsdcard_id);
		ace_set_up_tip_main_list_no_img_id = (ToggleButton) findViewById(R.id.ace_set_up_tip_main_list_no_img_id);
		ace_set_up_night_model_img_id = (ToggleButton) findViewById(R.id.ace_set_up_night_model_img_id);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		ace_set_up_tip_message_id.setOnClickListener(this);
		ace_set_up_clean_cache_id.setOnClickListener(this);
		ace_set_up_version_update_id.setOnClickListener(this);
		ace_set_up_feedback_id.setOnClickListener(this);
		ace_set_up_communication_id.setOnClickListener(this);
		ace_set_up_about_id.setOnClickListener(this);
		ace_set_up_btn_quit_id.setOnClickListener(this);
		flea_set_up_font_size.setOnClickListener(this);
		ace_set_up_tolexun_id.setOnClickListener(this);
		ace_set_up_setsdcard_id.setOnClickListener(this);
		ace_set_up_tip_main_list_no_img_id.setOnClickListener(this);
		ace_set_up_night_model_img_id.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		if (headtitle != null)
			headtitle.setText("设置");
		// Guests never see the logout button, so loginout is reached only by a logged-in user.
		if (!initLogin().isLogin()){
			ace_set_up_btn_quit_id.setVisibility(View.GONE);
		}
		// Shows the saved size's name with the same "T " prefix and suffix that setFontSize
		// writes, so both paths give the same label.
		float fontsize = SetUp.getFontSize(context);
		flea_set_up_font_size_shown.setText("T " +
				SetUp.getFontSizeName(fontsize)+"号字体");
		// An empty saved path keeps the layout's default button text; otherwise the label is
		// followed by three spaces and the path, the same format onActivityResult uses.
		String path = UPreference.getString(this, "downloadPath", "");
		if (!TextUtils.isEmpty(path)) {
			ace_set_up_setsdcard_id.setText(getString(R.string.mine_set_sdcard_us_text)
					+ "   " + path);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flea_set_up_font_size:// 字体大小
			setFontSize();
			break;
		case R.id.ace_set_up_version_update_id:// 版本升级
			if (updatesoft != null)
				updatesoft.check();
			break;
		case R.id.ace_set_up_clean_cache_id:// 清除缓存
			// The loading dialog opened here is closed by CleanCache.onPostExecute once both cache
			// folders are deleted.
			Msg.showdialog(act,getString(R.string.tips_clean_nowing));
			new CleanCache(act).exec();
			break;
		// No break: the feedback button shares the forum jump below.
		case R.id.ace_set_up_feedback_id: 
		case R.id.ace_set_up_communication_id:// 联系高手
			int forumid = 19428;// 高手论坛客户端
			String forumname = "高手论坛客户端";
        	Intent intent = new Intent(context,DefaultAct.class);
			intent.putExtra("forumid", forumid);
			intent.putExtra("title", forumname);
			intent.putExtra("forumname", forumname);
			// The extras are also stored in BaseApplication.bundles, isChangeForum is set and the
			// tab index is reset to 0 before DefaultAct starts; this screen then finishes instead
			// of staying on the back stack.
			BaseApplication.bundles = intent.getExtras();
			BaseApplication.isChangeForum = true;
			DefaultAct.setTabIndex(0);
			startActivity(intent);// 跳转到论坛
			finish();
			break;
		case R.id.ace_set_up_about_id:// 关于高手
			Intent about = new Intent(context, AboutAct.class);
			startActivity(about);
			break;
		case R.id.ace_set_up_tolexun_id:// 官网
			SystemUtil.openWebSiteV2(context, "http://wap.portal.example");
			break;
		case R.id.ace_set_up_btn_quit_id:// 退出登录
			loginout();
			break;
		case R.id.ace_set_up_tip_main_list_no_img_id:// 是否无图模式
			// Passing true flips the stored flag; the toggle's own click state is then overwritten
			// to match it.
			initImgStatus(true);
			break;
		case R.id.ace_set_up_night_model_img_id: // 更换夜间模式
			initNightModel(true);
			break;
		case R.id.ace_set_up_setsdcard_id:// 设置文件保存路径
			Intent downloadPathIntent = new Intent(context,
					DownloadPathActivity.class);
			// The chosen path comes back in onActivityResult under SET_DOWNLOADPATH.
			startActivityForResult(downloadPathIntent, SET_DOWNLOADPATH);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the button text unchanged.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case SET_DOWNLOADPATH:
					// Reads the "path" extra and rebuilds the label in the same format as
					// initData.
					String path = data.getStringExtra("path");
					ace_set_up_setsdcard_id.setText(getString(R.string.mine_set_sdcard_us_text)
							+ "   " + path);
					break;
			}
		}
		
	}

	private TextView flea_set_up_font_size_shown;
	private View flea_set_up_font_size;
	/**
	 * Cycles the stored size Big to Small to Middle to Big; for example, a stored SmaFontSize
	 * becomes MidFontSize, the label shows MidFontSize's name and the new value is saved. A stored
	 * value that equals none of the three passes through unchanged and is saved again.
	 */
	private void setFontSize() {
		float fontsize = SetUp.getFontSize(context);
		if(fontsize == SetUp.BigFontSize)
			fontsize = SetUp.SmaFontSize;
		else if(fontsize == SetUp.SmaFontSize)
			fontsize = SetUp.MidFontSize;
		else if(fontsize == SetUp.MidFontSize)
			fontsize = SetUp.BigFontSize;
		String font = SetUp.getFontSizeName(fontsize)+"号字体";
		flea_set_up_font_size_shown.setText("T " + font);
		SetUp.setFontSize(context, fontsize);
		Msg.show(context, "已经设置为"+font);
	}
	/**
	 * Builds a confirm dialog; only onOk logs out, and both buttons dismiss it.
	 */
	private void loginout() {
		DialogBox dialogbox = new DialogBox(act, "亲," + "确定要退出吗?");
		dialogbox.setListener(new DialogBox.OnDialogBoxButtonClick() {

			@Override
			public void onOk() {
				// The static flag, tab index and useLoginOut are all set before this screen
				// finishes and systemQuit runs; the dialog is dismissed last.
				FORM_FLAG = 2;
				DefaultAct.setTabIndex(DefaultAct.TRADELIST);
				BaseApplication.useLoginOut = true;
				SetUpAct.this.finish();
				SystemUtil.systemQuit(act, true);
				dialogbox.dialogMiss();

			}

			@Override
			public void onCancel() {
				dialogbox.dialogMiss();
			}
		});
	}

	/**
	 * doInBackground deletes the image cache folder and the app cache directory off the UI thread
	 * and always returns null. onPostExecute then hides the dialog opened in onClick and shows the
	 * finish toast.
	 */
	class CleanCache extends Task {
		public CleanCache(Activity act) {
			super(act);
		}

		@Override
		protected void onPostExecute(String _result) {
			super.onPostExecute(_result);
			Msg.hideDialog();
			Msg.show(context, R.string.tips_clear_finish_tips);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			FileHelp fh = new FileHelp();
			fh.deleteFile(SystemUtil.getImageCachePath(context).getAbsolutePath());
			fh.deleteFile(context.getCacheDir().getAbsolutePath());
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers the update receiver on every resume; onDestroy cancels it.
		if (updatesoft != null)
			updatesoft.registBrocast();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updatesoft != null) {
			updatesoft.cancelBrocast();
		}
	}

	
	
	/**
	 * 设置无图模式状态
	 * @param change 是否改变状态
	 */
	private void initImgStatus(boolean change) {
		// When change is false, this copies the stored NO_IMG_MODE flag onto the toggle. When
		// change is true, it writes the opposite value and checks the toggle to match; for
		// example, a stored false becomes true and checked. Any exception is printed and the
		// toggle is left as it is.
		if (ace_set_up_tip_main_list_no_img_id != null){
			try {
				//noImgState 为true说明为无图模式。
				boolean noImgState = SystemConfig.getBoolean(this, SystemConfig.NO_IMG_MODE, false);
				if(change){//需要改变状态
					if(noImgState){
						SystemConfig.putBoolean(this, SystemConfig.NO_IMG_MODE, false);
						ace_set_up_tip_main_list_no_img_id.setChecked(false);
					}else{
						SystemConfig.putBoolean(this, SystemConfig.NO_IMG_MODE, true);
						ace_set_up_tip_main_list_no_img_id.setChecked(true);
					}
				}else{
					ace_set_up_tip_main_list_no_img_id.setChecked(noImgState);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 初始化夜间模式的设置样式
	 */
	private void initNightModel(boolean change) {
		// Same flow as initImgStatus but for the SystemUtil.NIGHT_MODE key, still stored through
		// SystemConfig, so a click flips night mode in storage and the toggle then mirrors it.
		if (ace_set_up_night_model_img_id != null) {
			try {
				//nightModelState 返回true表示 当前是夜间模式
				boolean nightModelState = SystemConfig.getBoolean(this, SystemUtil.NIGHT_MODE, false);
				if(change){
					if(nightModelState){
						SystemConfig.putBoolean(this, SystemUtil.NIGHT_MODE, false);
						ace_set_up_night_model_img_id.setChecked(false);
					}else{
						SystemConfig.putBoolean(this, SystemUtil.NIGHT_MODE, true);
						ace_set_up_night_model_img_id.setChecked(true);
					}
				}else{
					ace_set_up_night_model_img_id.setChecked(nightModelState);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
