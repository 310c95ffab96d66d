/*
 * Fetches a share address string from ShareUtil.getSoftShareAddress for the configured type and
 * gives it to a ShareAppTaskListener. The type defaults to 2 and is changed with setType, which
 * returns void rather than the task. doInBackground saves the string in result, and onPostExecute
 * passes it on.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.util.Log;

import com.solrano.common.share.ShareUtil;
import com.solrano.common.task.Task;

/**
 * 应用下载分享的链接 ShareAppTask
 */
public class ShareAppTask extends Task{

    private  String result;
    private ShareAppTaskListener listener;
    private int type=2;
    private  Activity act ;
    public ShareAppTask(Activity act) {
        super(act);
        this.act = act;
    }

    public interface ShareAppTaskListener{
        public void onOver(String result);
    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            Log.v("HXYTASK", "onPostExecute" + this.result);
            listener.onOver(this.result);
        }
        
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... arg0) {

        try {
            // The application context is passed rather than the activity itself. If the call
            // throws, the exception is printed and result stays null, so the listener receives
            // null.
            result = ShareUtil.getSoftShareAddress(act.getApplicationContext() ,type);
           
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    public ShareAppTask setListener(ShareAppTaskListener _listener) {
        this.listener = _listener;
        return this;
    }
    public void setType(int type) {
        this.type = type;
    }
    

}
