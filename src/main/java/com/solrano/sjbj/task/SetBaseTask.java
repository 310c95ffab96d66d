/*
 * Passes a reply id, opflag, topic id and score to RlyOperate.RlyGiveScoreApp and reports the
 * BasePageBean it returns to a SetBaseListener. setParams supplies all four values in one call.
 * setContext supplies the context, which the constructor leaves unset. doInBackground stores the
 * outcome in result for onPostExecute.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.RlyOperate;
import com.solrano.sjgslib.pagebean.BasePageBean;

public class SetBaseTask extends Task {

    private Context context;
    private SetBaseListener listener;
    private BasePageBean result;
    private int topicid = 0;
    private int rlyid = 0;
    /**
     * All four parameters default to 0 and are sent as 0 if setParams is never called.
     */
    private int opflag = 0;
    private int score = 0;

    public interface SetBaseListener {
        public void onOver(BasePageBean result);
    }

    public SetBaseTask(Activity act) {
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
        RlyOperate op = new RlyOperate(context);
        // The argument order differs from setParams: rlyid comes first and topicid third, so any
        // change to either list must keep them matched.
        result = op.RlyGiveScoreApp(rlyid, opflag, topicid, score);
        return null;
    }

    public SetBaseTask setContext(Context _context) {
        this.context = _context;
        return this;
    }

    public SetBaseTask setParams(int _topicid, int _rlyid, int _opflag, int _score) {
        this.topicid = _topicid;
        this.rlyid = _rlyid;
        this.opflag = _opflag;
        this.score = _score;
        return this;
    }

    public SetBaseTask setListener(SetBaseListener _listener) {
        this.listener = _listener;
        return this;
    }
}
