/*
 * Loads a MyInfoPageBean for the id given to setUserid through MyInfoOperate.GetUserInfo and
 * passes it to a ReadUserInfoListener. The constructor takes the context from the activity.
 * doInBackground leaves the bean in the result field and returns null. onPostExecute forwards that
 * field to the listener, or discards it if no listener is set.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.data.MyInfoOperate;
import com.solrano.sjgslib.pagebean.MyInfoPageBean;

public class ReadUserInfoTask extends Task {

    private Context context;
    private ReadUserInfoListener listener;
    private MyInfoPageBean result;
    private int userid;

    public interface ReadUserInfoListener {
        public void onOver(MyInfoPageBean result);
    }

    public ReadUserInfoTask(Activity act) {
        super(act);
        this.context = act;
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
        MyInfoOperate operate = new MyInfoOperate(context);
        // The id is not checked here, so an id that was never set reaches GetUserInfo as 0.
        result = operate.GetUserInfo(userid);
        return null;
    }

    public ReadUserInfoTask setUserid(int _userid) {
        this.userid = _userid;
        return this;
    }

    public ReadUserInfoTask setListener(ReadUserInfoListener _listener) {
        this.listener = _listener;
        return this;
    }
}
