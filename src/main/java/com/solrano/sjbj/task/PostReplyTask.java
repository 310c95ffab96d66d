/*
 * Sends a reply to a topic through RlyOperate.WriteRly, optionally with one attachment, and passes
 * the returned WriteRlyPageBean to a PostReplyOver listener. Callers configure the task with the
 * chained setters and with setUplaodFile, then run it. doInBackground stores the reply outcome in
 * the result field and returns null, and onPostExecute reads that field. The constructor does not
 * set the context field, so RlyOperate receives whatever setContext supplied, or null if it was
 * never called.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.bean.TopicAttachmentBean;
import com.solrano.sjgslib.data.RlyOperate;
import com.solrano.sjgslib.pagebean.WriteRlyPageBean;

public class PostReplyTask extends Task {

    private int topicid;
    private int refid;
    private String message;
    private Context context;
    private PostReplyOver listener;
    private WriteRlyPageBean result;

    /**
     * Optional attachment, set through setUplaodFile; unlike the other setters, that one returns
     * void, so it cannot be chained.
     */
    TopicAttachmentBean uplaodFile;

    public interface PostReplyOver {
        public void onOver(WriteRlyPageBean result);
    }

    public PostReplyTask(Activity act) {
        super(act);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // With no listener the reply is still posted, but its result is dropped.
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

        // All five attachment arguments default to empty strings, so a reply without an attachment
        // still passes non-null values to WriteRly.
        String exid = "";
        String prevpath = "";
        String actpath = "";
        String fileext = "";
        String filesize = "";

        if (uplaodFile != null) {
            // The id and the size are converted to strings by concatenating them with an empty
            // string.
            exid = uplaodFile.exrid + "";
            prevpath = uplaodFile.httpprevurl;
            actpath = uplaodFile.httpurl;
            fileext = uplaodFile.exfiletype;
            filesize = uplaodFile.filesize + "";
        }

        result = ado.WriteRly(topicid, refid, message, exid, prevpath, actpath, fileext, filesize);
        return null;
    }

    public PostReplyTask setTopicid(int _topicid) {
        this.topicid = _topicid;
        return this;
    }

    public PostReplyTask setContext(Context _context) {
        this.context = _context;
        return this;
    }

    public PostReplyTask setMessage(String _message) {
        this.message = _message;
        return this;
    }

    public PostReplyTask setRefid(int _refid) {
        this.refid = _refid;
        return this;
    }

    public PostReplyTask setListener(PostReplyOver _listener) {
        this.listener = _listener;
        return this;
    }

    public void setUplaodFile(TopicAttachmentBean uplaodFile) {
        this.uplaodFile = uplaodFile;
    }
}
