/*
 * Asks SoftUpdateOperate.CheckUpdate about the version set through setCurrentVersion, together
 * with the sid from SystemUtil.getSid, and hands the resulting SoftUpdatePageBean to an
 * OnCheckSoftUpdateOverListener. setContext provides the context. doInBackground stores the
 * result, and onPostExecute delivers it.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.data.SoftUpdateOperate;
import com.solrano.sjgslib.pagebean.SoftUpdatePageBean;

public class SoftUpdateTask extends Task {

    private Context context;

    private SoftUpdatePageBean result;
    private OnCheckSoftUpdateOverListener listener;
    /**
     * Defaults to 0 if setCurrentVersion is never called.
     */
    private int currentversion;

    public SoftUpdateTask setCurrentVersion(int _version) {
        this.currentversion = _version;
        return this;
    }

    public SoftUpdateTask setContext(Context _context) {
        this.context = _context;
        return this;
    }

    public interface OnCheckSoftUpdateOverListener {
        public void onOver(SoftUpdatePageBean result);
    }
    
    public SoftUpdateTask(Activity act) {
        super(act);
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
        SoftUpdateOperate ado = new SoftUpdateOperate(context);
        // The context is cast to Activity for getSid, so setContext must be given an Activity; any
        // other Context type causes a ClassCastException here.
        result = ado.CheckUpdate(SystemUtil.getSid((Activity) context), currentversion);
        return null;
    }

    public SoftUpdateTask setListener(OnCheckSoftUpdateOverListener listener) {
        this.listener = listener;
        return this;
    }
}
