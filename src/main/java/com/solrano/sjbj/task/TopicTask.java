/*
 * Loads a page of topics through TopicListOperate, choosing one query from the filter fields set
 * by the chained setters. A positive forumid leads to the search, software, bible, score, zt, type
 * or plain forum listing, checked in that order of priority. Otherwise a positive userid leads to
 * the per-user list. With neither set, no request is made and result is not assigned.
 * onPostExecute records the returned total and writes the page size onto the result before passing
 * it to the TopicLoadListener.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.TopicListOperate;
import com.solrano.sjgslib.pagebean.TopicListPageBean;

public class TopicTask extends Task {

    private int pid = 0;
    private int forumid = 0;
    private int userid = 0;
    private String keyword = "";
    private int flag = 0;
    private int bibleanswer = 0;
    private int ztid = 0;
    /**
     * Page index starts at 1 unless setPage changes it.
     */
    private int pageindex = 1;
    private int pagesize = 10;
    /**
     * Starts at 0 and is refreshed from each non-null result; every query receives it.
     */
    private int total = 0;
    private int typeid = 0;
    private int softtype = 0;
    private int classid = 0;
    private Context context;
    private TopicListPageBean result;
    private TopicLoadListener listener;
    /**
     * Only stored by setIsLogin and read by getIsLogin; no query uses it.
     */
    private boolean islogin = false;
    /**
     * Used only by the plain forum listing.
     */
    private int orderby = 1;

    public interface TopicLoadListener {
        public void onOver(TopicListPageBean result);
    }

    public TopicTask(Activity act) {
        super(act);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The requested page size is written onto the result, whatever the service returned.
        if (this.result != null) {
            total = this.result.total;
            this.result.pagesize = pagesize;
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
        TopicListOperate ado = new TopicListOperate(context);
        if (forumid > 0) {
            // A non-empty keyword takes precedence over every other forum filter. For example,
            // forumid 5 with a keyword and softtype 2 still runs the search.
            if (!TextUtils.isEmpty(keyword)) {
                result = ado.GetTopicListBySreach(pid, forumid, keyword, pageindex, pagesize, total);
            } else {
                // The checks run in order: softtype above zero, then bibleanswer 1, then
                // bibleanswer 2, then a positive ztid, then a positive typeid. The first match
                // wins, and any other bibleanswer value falls through to the later checks.
                if (softtype > 0) {
                    result = ado.GetTopicListBySoft(pid, forumid, softtype, classid, pageindex,
                            pagesize, total);
                } else if (bibleanswer == 1) {
                    result = ado.GetTopicListByBible(pid, forumid, pageindex, pagesize, total);
                } else if (bibleanswer == 2) {
                    result = ado.GetTopicListByScore(pid, forumid, pageindex, pagesize, total);
                } else if (ztid > 0) {
                    // The zt query receives neither pid nor forumid.
                    result = ado.GetTopicListByZt(ztid, pageindex, pagesize, total);
                } else if (typeid > 0) {
                    result = ado.GetTopicListByType(pid, forumid, typeid, pageindex, pagesize,
                            total);
                } else {
                    // Reached when no other forum filter is set; pid is not passed here.
                    result = ado.GetTopicListByForum(forumid, orderby, pageindex, pagesize, total);
                }

            }

        } else if (userid > 0) {
            // Consulted only when forumid is 0 or negative. The user list uses typeid and flag but
            // ignores the keyword and the other filters.
            result = ado.GetTopicListByUser(userid, typeid, flag, pageindex, pagesize, total);
        }
        return null;
    }

    /**
     * softtype selects the software query only when it is positive, and classid is sent with it.
     */
    public TopicTask setSoftClassid(int _softtype, int _classid) {
        this.softtype = _softtype;
        this.classid = _classid;
        return this;
    }

    public TopicTask setPage(int _page) {
        this.pageindex = _page;
        return this;
    }

    public TopicTask setKeyWord(String _keyword) {
        this.keyword = _keyword;
        return this;
    }

    public TopicTask setBibleanswer(int bibleanswer) {
        this.bibleanswer = bibleanswer;
        return this;
    }

    public TopicTask setIsLogin(boolean islogin) {
        this.islogin = islogin;
        return this;
    }

    public boolean getIsLogin() {
        return islogin;
    }

    public TopicTask setZtid(int ztid) {
        this.ztid = ztid;
        return this;
    }

    public TopicTask setTypeid(int _typeid) {
        this.typeid = _typeid;
        return this;
    }

    public TopicTask setPid(int _pid) {
        this.pid = _pid;
        return this;
    }

    public TopicTask setContext(Context _context) {
        this.context = _context;
        return this;
    }

    public TopicTask setPagesize(int pagesize) {
        this.pagesize = pagesize;
        return this;
    }

    public TopicTask setOrderBy(int orderby) {
        this.orderby = orderby;
        return this;
    }

    public TopicTask setUserid(int userid) {
        this.userid = userid;
        return this;
    }

    public TopicTask setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public TopicTask setForumid(int forumid) {
        this.forumid = forumid;
        return this;
    }

    public TopicTask setListener(TopicLoadListener _listener) {
        this.listener = _listener;
        return this;
    }
}
