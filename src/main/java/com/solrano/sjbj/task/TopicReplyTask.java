/*
 * Loads one page of replies for a topic through RlyOperate.GetRlyListNew, using topicid, orders,
 * page index and page size from the chained setters, plus a total count. onPostExecute copies the
 * returned total into the total field before passing the TopicRlyListPageBean to the
 * TopicReplyLoadOver listener. The next GetRlyListNew call made by this instance then sends that
 * known total along.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.RlyOperate;
import com.solrano.sjgslib.pagebean.TopicRlyListPageBean;

public class TopicReplyTask extends Task {

    private int orders;
    private int topicid;
    private Context context;
    private int pageindex;
    /**
     * Ten replies per page unless setPagesize changes it.
     */
    private int pagesize = 10;
    /**
     * Starts at 0 and is updated only from a non-null result.
     */
    private int total;
    private TopicReplyLoadOver listener;
    private TopicRlyListPageBean result;

    public interface TopicReplyLoadOver {
        public void onOver(TopicRlyListPageBean rlylist);
    }

    public TopicReplyTask(Activity act) {
        super(act);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (this.result != null) {
            total = this.result.total;
        }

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
        RlyOperate ado = new RlyOperate(context);
        result = ado.GetRlyListNew(topicid, orders, pageindex, pagesize, total);
        return null;
    }

    public TopicReplyTask setOrders(int _orders) {
        orders = _orders;
        return this;
    }

    public TopicReplyTask setTopicid(int _topicid) {
        this.topicid = _topicid;
        return this;
    }

    public TopicReplyTask setContext(Context _context) {
        this.context = _context;
        return this;
    }

    /**
     * Stored as pageindex, which has no explicit default, so an unset page is 0.
     */
    public TopicReplyTask setPage(int _page) {
        this.pageindex = _page;
        return this;
    }

    public TopicReplyTask setPagesize(int pagesize) {
        this.pagesize = pagesize;
        return this;
    }

    public TopicReplyTask setListener(TopicReplyLoadOver _listener) {
        this.listener = _listener;
        return this;
    }
}
