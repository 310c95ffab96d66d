/*
 * Lets the user pick a head image from the camera or an in-app gallery and returns its path to the
 * caller. The camera path writes to a fixed temporary file under the base path set in initData,
 * and onActivityResult treats that file's existence as proof the shot worked. The gallery path
 * reads a "filePath" extra from PhotoListAct. Both paths end in returnResult, which sets RESULT_OK
 * with the source type and path and then finishes.
 */
package com.solrano.sjbj;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solrano.login.utils.StringUtil;
import com.solrano.sendtopic.PhotoListAct;
import com.solrano.sendtopic.view.ToastUtil;

import java.io.File;

public class UploadImgActivity extends Activity implements View.OnClickListener {
	final String TAG = "UploadImgActivity";
	/**
	 * These serve both as request codes for startActivityForResult and as the "type" value
	 * returned to the caller.
	 */
	public static final int OPERATE_WAY_CAMERA = 1;// 使用相机
	public static final int OPERATE_WAY_PHOTO = 2;// 使用相册
	Button btn;
	ImageView head_icon;

	// 临时文件
	String tmpFilePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_changed_head_img);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		((Button) findViewById(R.id.solrano_pic_from_camera_id)).setOnClickListener(this);
		((Button) findViewById(R.id.solrano_pic_from_gallery_id)).setOnClickListener(this);
		((Button) findViewById(R.id.solrano_ben_jumped_cancel_id)).setOnClickListener(this);
	}

	private void initView() {
		btn = (Button) findViewById(R.id.edit_data_btn);
		head_icon = (ImageView) findViewById(R.id.user_headpic_iv);
	}

	private void initData() {

		// The name is fixed, so every camera shot reuses and overwrites the same file.
		tmpFilePath = StringUtil.getSolranoBasePath(this) + "/tmpface.jpg";

		System.out.println("tmpFilePath : --" + tmpFilePath);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("Intent data:        " + data);
		if (resultCode == RESULT_OK) {
			System.out.println("Intent data: 2        " + data);
			switch (requestCode) {
			case OPERATE_WAY_CAMERA: // 拍照返回
				Log.v(TAG, " 拍照返回。。。。。");
				File temp = new File(tmpFilePath);
				// The camera was given this file as EXTRA_OUTPUT, so an existing file means the
				// capture was written; the click handler deletes any older copy first, so a stale
				// file cannot pass this check.
				if (temp.exists()) {
					Log.v(TAG, " 拍照返回。。。tmpFilePath。is exist。");
					returnResult(OPERATE_WAY_CAMERA, tmpFilePath);
				} else {
					ToastUtil.showToast(UploadImgActivity.this, "拍照失败,请重试！");
				}
				break;
			case OPERATE_WAY_PHOTO: // 相册返回
				// The incoming key is "filePath" while returnResult sends back "filepath"; an
				// empty or missing value asks the user to pick again.
				String filePath = data.getStringExtra("filePath");
				if (!TextUtils.isEmpty(filePath)) {
					returnResult(OPERATE_WAY_PHOTO, filePath);
				} else {
					ToastUtil.showToast(UploadImgActivity.this, "请重新选择");
				}

				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Only logs; the temporary file stays on disk, and the next camera click deletes it before
		// reuse.
		System.out.println("onDestroy...");
		System.out.println("delete  tmp file............" + tmpFilePath);

		super.onDestroy();
	}

	public void returnResult(int type, String name) {
		Log.v(TAG, "returnResult: ..............path........ " + name);

		Intent intent = new Intent();
		intent.putExtra("type", type);// 使用相机或则 使用相册
		intent.putExtra("filepath", name); // 返回的图片路径
		// The caller gets "type" (OPERATE_WAY_CAMERA or OPERATE_WAY_PHOTO) and "filepath".
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.solrano_pic_from_camera_id) {// 相机
			System.out.println(" select   camera  ");
			// Any failure while starting the camera is printed, and the screen stays open.
			try {
				Intent intent;
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(tmpFilePath);
				if (file.exists()) {
					System.out.println("清除之前的拍照图片...");
					file.delete();
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, OPERATE_WAY_CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (id == R.id.solrano_pic_from_gallery_id) {// 相册
			System.out.println(" select   photo  ");
			Intent intent = new Intent(UploadImgActivity.this, PhotoListAct.class);
			intent.putExtra("sel_goal", 10);
			startActivityForResult(intent, OPERATE_WAY_PHOTO);

		} else if (id == R.id.solrano_ben_jumped_cancel_id) {// 取消
			finish();
		} else if (id == R.id.back) {
			finish();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("onConfigurationChanged ..............");
		// Both orientations end in a portrait request, so the screen is held in portrait.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("info", "onConfigurationChanged  landscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("info", "onConfigurationChanged  portrait");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}

}
