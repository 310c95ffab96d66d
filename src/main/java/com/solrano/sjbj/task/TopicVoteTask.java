/*
 * Casts a vote for an item in a topic through TopicOperate.TopicVote and hands the returned
 * BasePageBean to a TopicVoteListener. setParams supplies the topic id, item id, forum id and
 * topic type together. doInBackground stores the outcome in result, and onPostExecute passes that
 * field to the listener if one is set.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.TopicOperate;
import com.solrano.sjgslib.pagebean.BasePageBean;

public class TopicVoteTask extends Task {

    private int topicid;
    private int itemid;
    private int forumid;
    private int topictype;
    private Context context;
    private BasePageBean result;
    private TopicVoteListener listener;

    public interface TopicVoteListener {
        public void onOver(BasePageBean result);
    }

    public TopicVoteTask(Activity act) {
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
        TopicOperate ado = new TopicOperate(context);
        // Without a positive topicid and itemid, no vote is sent and result is not assigned, so on
        // a fresh task the listener receives null.
        if (topicid > 0 && itemid > 0) {
            result = ado.TopicVote(topicid, itemid, forumid, topictype);
        }
        return null;
    }

    /**
     * Only topicid and itemid are checked before voting; forumid and topictype go to TopicVote as
     * given.
     */
    public TopicVoteTask setParams(int _topicid, int _itemid, int _forumid, int _topictype) {
        this.topicid = _topicid;
        this.itemid = _itemid;
        this.forumid = _forumid;
        this.topictype = _topictype;
        return this;
    }

    public TopicVoteTask setListener(TopicVoteListener _listener) {
        this.listener = _listener;
        return this;
    }

}
