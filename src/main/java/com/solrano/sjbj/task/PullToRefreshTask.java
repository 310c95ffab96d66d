/*
 * Runs caller-supplied refresh work for a pull-to-refresh list. doInBackground checks network
 * availability, waits sleep milliseconds (600 by default) and then calls the listener's doWorking.
 * onPostExecute ends the list's refresh state and then calls onCompleted. Without a network it
 * shows the tips_network_error message instead and skips doWorking, but onCompleted is still
 * called. The context used for the network check and the message comes only from setContext.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.common.task.Task;
import com.solrano.sjbj.R;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;

public class PullToRefreshTask extends Task {

    private PullToRefreshListView pullToRefreshListView;
    /**
     * Delay before doWorking, in milliseconds; zero or a negative value skips the sleep.
     */
    private int sleep = 600;
    private Context context;
    private PullToRefreshWork listener;

    public interface PullToRefreshWork {
        public void doWorking();

        public void onCompleted();
    }

    public PullToRefreshTask(Activity act) {
        super(act);
    }

    public PullToRefreshTask setPullToRefreshListView(PullToRefreshListView _pullToRefreshListView) {
        this.pullToRefreshListView = _pullToRefreshListView;
        return this;
    }

    public PullToRefreshTask setSleep(int _sleep) {
        this.sleep = _sleep;
        return this;
    }

    public PullToRefreshTask setContext(Context _context) {
        this.context = _context;
        return this;
    }

    @Override
    protected void onPostExecute(String result) {
        // The refresh is ended first, so the list leaves its refreshing state even when no
        // listener is set or the work was skipped.
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }
        super.onPostExecute(result);
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            if (SystemUtil.isNetworkAvilable(context)) {

                if (sleep > 0) {
                    Thread.sleep(sleep);
                }
                if (listener != null) {
                    listener.doWorking();
                }
            } else {
                Msg.showTask(context, R.string.tips_network_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public PullToRefreshTask setListener(PullToRefreshWork _listener) {
        this.listener = _listener;
        return this;
    }
}
