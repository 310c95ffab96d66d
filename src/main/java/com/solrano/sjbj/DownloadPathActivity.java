/*
 * Lets the user browse storage directories and pick one as the download folder. The chosen folder
 * is returned as the "path" result extra and saved under the "downloadPath" preference. A
 * breadcrumb trail in dirList drives navigation. initData seeds the trail with the first storage
 * root and loads it on a background RefreshFileListThread, whose result reaches MyHandler.
 * Breadcrumb taps, goback and the storage popup instead reload list synchronously on the main
 * thread, and refeshDir rebuilds the buttons after each change to the trail.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrano.common.utils.UPreference;
import com.solrano.sendtopic.file.FileExplore;
import com.solrano.sendtopic.file.FileInfo;
import com.solrano.sendtopic.file.FileUtil;
import com.solrano.sendtopic.util.SystemUtil;
import com.solrano.sendtopic.view.ToastUtil;
import com.solrano.sjbj.adapter.FileListAdpter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadPathActivity extends BaseActivity implements View.OnClickListener {

    String TAG = "DownPathActivity";
    public static final int multi_add_one = 61;
    public static final int multi_del_one = 62;
    LinearLayout ly_no_result;
    /**
     * Created as a field, so it is bound to the main thread; background loads post their results
     * through it, and the adapter receives it too.
     */
    Handler handler = new MyHandler();
    ImageButton bt_back;
    Button btn_sel_ok;
    TextView tv_title;

    ListView listview;
    /**
     * Backing list shared with fileListAdpter: it is only cleared and refilled, never reassigned,
     * so the adapter keeps the same object and needs notifyDataSetChanged after each change.
     */
    public List<FileInfo> list = new ArrayList<FileInfo>();

    // 存放从文件夹中获取的文件列表
    List<FileInfo> tmpFileList = new ArrayList<FileInfo>();
    public int pos = 0;
    FileListAdpter fileListAdpter;
    List<String> sdcardList;
    /**
     * Breadcrumb trail: index 0 is the current storage root and the last entry is the directory
     * being shown, whose path currentPath normally matches.
     */
    public List<FileInfo> dirList = new ArrayList<FileInfo>();
    public String rootPath;
    /**
     * Directory whose contents are in list; the confirm button saves this value, and background
     * results for any other path are dropped.
     */
    public String currentPath;
    LinearLayout ly_sdcard;
    HorizontalScrollView ly_dir_sroll;
    LinearLayout ly_dir_listbtn;
    /**
     * Shared by all breadcrumb buttons; each button's tag is its index in dirList, set in
     * refeshDir.
     */
    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            if (pos != null) {
                int size = dirList.size();

                // The root crumb opens the storage picker only when more than one storage root
                // exists; with a single root it is handled like any other crumb, so on a one-entry
                // trail nothing reloads.
                if (pos == 0 && sdcardList.size() > 1) {
                    showDirDialog();
                } else if (pos == size - 1) {
                    // 点击的是当前目录
                    System.err.println("已显示当前目录 不刷新....");
                } else {
                    // Jumping back to an ancestor: with trail [root, A, B, C] and a tap on A (pos
                    // 1), the list reloads for A and the loop removes indexes 3 then 2, leaving
                    // [root, A]. Removing from the end keeps lower indexes valid during the loop.
                    currentPath = dirList.get(pos).filePath;
                    FileExplore.refreshFileList(dirList.get(pos).filePath, list);
                    fileListAdpter.notifyDataSetChanged();
                    showView_filelist(list.size() > 0, R.string.tips_no_result_file);
                    for (int i = size - 1; i > pos; i--) {
                        dirList.remove(i);
                    }
                    refeshDir();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_download_path);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {
        fileListAdpter = new FileListAdpter(this, list, handler, 10);
        listview.setAdapter(fileListAdpter);
        // With no storage roots found nothing is set up: the trail stays empty and currentPath
        // stays null, so confirming shows the 请选择目录 toast.
        sdcardList = FileExplore.searchSdcard();
        if (sdcardList.size() > 0) {
            dirList.clear();
            list.clear();
            rootPath = sdcardList.get(0);
            currentPath = rootPath;
            // The first listing is built off the main thread; the crumb is added at once, and the
            // files arrive later through MyHandler as MSG_REFESH_FILELSIT.
            new Thread(new RefreshFileListThread(rootPath)).start();
            FileInfo file = new FileInfo();
            file.filePath = rootPath;
            file.fileName = FileUtil.getNameFromFilepath(file.filePath);
            dirList.add(file);
            refeshDir();

        }
    }

    @Override
    public void initView() {
        bt_back = (ImageButton) findViewById(R.id.phone_act_head_imbtn_back_id);
        bt_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.phone_act_head_title_text_id);
        tv_title.setText("设置下载目录");
        ly_no_result = (LinearLayout) findViewById(R.id.id_no_result);
        ly_sdcard = (LinearLayout) findViewById(R.id.ly_sdcard);
        ly_dir_sroll = (android.widget.HorizontalScrollView) findViewById(R.id.post_add_att_sdcard_dir);
        ly_dir_listbtn = (LinearLayout) findViewById(R.id.id_ly_dir);
        listview = (ListView) findViewById(R.id.post_add_att_card_second);

        btn_sel_ok = (Button) findViewById(R.id.phone_act_head_imbtn_right_id);
        btn_sel_ok.setOnClickListener(this);
    }

    @Override
    public void initEvent() {
    }

    public void returnResult(FileInfo file) {
        System.out.println("returnResult:  " + file.fileName + "-----" + file.filePath + "-----" + file.fileSize);
        Intent i = new Intent();
        i.putExtra("path", file.filePath);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Rebuilds every button from dirList so each tag matches its current index; call it after any
     * change to dirList, or taps resolve to stale positions.
     */
    public void refeshDir() {
        ly_dir_listbtn.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        Button btn;
        int size = dirList.size();
        for (int i = 0; i < size; i++) {
            FileInfo file = dirList.get(i);
            btn = (Button) inflater.inflate(R.layout.post_add_att_button, null);
            btn.setText(file.fileName);
            btn.setOnClickListener(listener);
            btn.setTag(i);
            ly_dir_listbtn.addView(btn);
        }
        clickDir();
    }

    @Override
    public void onClick(android.view.View v) {
        int id = v.getId();
        if (id == R.id.phone_act_head_imbtn_back_id) {
            goback();

        } else if (id == R.id.phone_act_head_imbtn_right_id) {

            // Ensures a trailing separator: /storage/emulated/0 becomes /storage/emulated/0/
            // before it is stored and returned.
            if (!TextUtils.isEmpty(currentPath)) {
                if (!currentPath.endsWith(File.separator)) currentPath += File.separator;
                UPreference.putString(this, "downloadPath", currentPath);
                Intent i = new Intent();
                i.putExtra("path", currentPath);
                setResult(RESULT_OK, i);
                finish();
                Log.v(TAG, "set downloadPath:" + currentPath);
            } else {
                ToastUtil.showToast(this, "请选择目录");
            }

        }
    }

    @Override
    public void goback() {
        // Back climbs one level: trail [root, A, B] becomes [root, A] and A reloads synchronously;
        // with one crumb or none the activity closes without setting a result.
        if ((dirList != null && dirList.size() > 1)) {
            dirList.remove(dirList.size() - 1);
            refeshDir();
            currentPath = dirList.get(dirList.size() - 1).filePath;
            FileExplore.refreshFileList(dirList.get(dirList.size() - 1).filePath, list);
            fileListAdpter.notifyDataSetChanged();
            showView_filelist(list.size() > 0, R.string.tips_no_result_file);
        } else {
            finish();
        }
    }

    /**
     * Only ever makes the empty-result view visible with the given message; a false status leaves
     * the view as it is.
     */
    public void showNoResultView(boolean status, int messageid) {
        if (status) {
            ly_no_result.setVisibility(View.VISIBLE);
            TextView messageText = (TextView) ly_no_result.findViewById(R.id.show_error_status_text);
            messageText.setText(messageid);
        }
    }

    /**
     * Hides the empty-result view when the listing has entries.
     */
    public void showView_filelist(boolean status, int messageid) {
        if (status) {
            ly_no_result.setVisibility(View.GONE);
        } else {
            showNoResultView(status, messageid);
        }
    }

    /**
     * Fills its own result list off the main thread, then posts MSG_REFESH_FILELSIT so list and
     * the adapter change only on the main thread.
     */
    class RefreshFileListThread implements Runnable {
        /**
         * Compared with currentPath on delivery to decide whether the result is still wanted.
         */
        String path = "";
        List<FileInfo> result = new ArrayList<FileInfo>();

        public RefreshFileListThread(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            Log.e(TAG, "RefreshFileListThread  start");
            FileExplore.refreshDirList(path, result);
            // The runnable itself is the message object, carrying both its path and its result to
            // MyHandler.
            handler.obtainMessage(MyHandler.MSG_REFESH_FILELSIT, this).sendToTarget();
            Log.e(TAG, "RefreshFileListThread  edn :size:" + result.size());
        }
    }

    public class MyHandler extends Handler {
        public static final int MSG_FINISH = 0x01;
        public static final int MSG_REFESH_DIR = 2;
        public static final int MSG_REFESH_FILELSIT = 11;
        public static final int REFESH_IMAGE = 9;
        public static final int MSG_SELECT_PIC = 12;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("handler", "msg.what：" + msg.what);

            if (msg.what == MSG_REFESH_FILELSIT) {
                // If the user moved to another directory while this load ran, the stale result is
                // dropped; a message without a runnable reuses the last tmpFileList.
                if (msg.obj instanceof RefreshFileListThread) {
                    RefreshFileListThread done = (RefreshFileListThread) msg.obj;
                    if (!done.path.equals(currentPath)) return;
                    tmpFileList = done.result;
                }
                // Copies into the shared list instead of adopting the result list, so the
                // adapter's reference stays valid.
                list.clear();
                list.addAll(tmpFileList);
                fileListAdpter.notifyDataSetChanged();
                listview.setVisibility(View.VISIBLE);
                ly_no_result.setVisibility(View.GONE);
                refeshDir();
                showNoResultView(list.size() == 0, R.string.tips_no_result_file);
                Log.e(TAG, "MSG_REFESH_FILELSIT   size:" + list.size());
            } else if (msg.what == MSG_REFESH_DIR) {
                // Reloads the current directory in the background; the result returns as
                // MSG_REFESH_FILELSIT.
                new Thread(new RefreshFileListThread(currentPath)).start();
            }
        }
    }

    public void clickDir() {

    }

    /**
     * Reads sdcardList entries 0 and 1 directly, so at least two roots must exist, as the
     * breadcrumb listener checks before calling.
     */
    public void showDirDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dview = inflater.inflate(R.layout.sdcard_nav, null);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        // 设置popupwindow的宽高
        popupWindow.setWidth(w / 2);
        // Taller when a third storage entry is shown.
        if (sdcardList.size() > 2) {
            popupWindow.setHeight(SystemUtil.dip2px(DownloadPathActivity.this, 150));
        } else {
            popupWindow.setHeight(SystemUtil.dip2px(DownloadPathActivity.this, 100));
        }

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(dview);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // 设置popupwindow弹出的位置
        int xPos = (w - popupWindow.getWidth()) / 2;
        popupWindow.showAsDropDown(ly_dir_sroll, xPos, 0);

        // Common reset for every storage entry: each entry sets rootPath first, then this clears
        // trail and list, reloads the new root on the main thread and leaves a one-crumb trail
        // before dismissing.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dirList.clear();
                list.clear();
                currentPath = rootPath;
                FileExplore.refreshFileList(rootPath, list);
                fileListAdpter.notifyDataSetChanged();
                showView_filelist(list.size() > 0, R.string.tips_no_result_file);
                FileInfo file = new FileInfo();
                file.filePath = rootPath;
                file.fileName = FileUtil.getNameFromFilepath(file.filePath);
                dirList.add(file);
                refeshDir();
                popupWindow.dismiss();
            }
        };

        TextView tv_sdcard1 = (TextView) dview.findViewById(R.id.sd_1);
        tv_sdcard1.setText(FileUtil.getNameFromFilepath(sdcardList.get(0)));
        tv_sdcard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                rootPath = sdcardList.get(0);
                listener.onClick(view);
            }
        });
        TextView tv_sdcard2 = (TextView) dview.findViewById(R.id.sd_2);
        tv_sdcard2.setText(FileUtil.getNameFromFilepath(sdcardList.get(1)));
        tv_sdcard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                rootPath = sdcardList.get(1);
                listener.onClick(view);
            }
        });
        TextView tv_sdcard3 = (TextView) dview.findViewById(R.id.sd_3);
        // The layout has three entries; the third is hidden when only two roots exist.
        if (sdcardList.size() > 2) {
            tv_sdcard3.setText(FileUtil.getNameFromFilepath(sdcardList.get(2)));
            tv_sdcard3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    rootPath = sdcardList.get(2);
                    listener.onClick(view);
                }
            });
        } else {
            tv_sdcard3.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean back = false;
        System.out.println("onKeyDown...");
        // Back steps up one directory through goback instead of closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("onKeyDown...KeyEvent.KEYCODE_BACK");
            goback();
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

}
