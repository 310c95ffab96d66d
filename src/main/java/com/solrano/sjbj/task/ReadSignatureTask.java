/*
 * Fetches a user's information through UserInfoOperate.GetUserInfo for the id given to setUserid
 * and delivers the resulting UserInfoJsonBean to a ReadSignatureListener. The activity passed to
 * the constructor also serves as the context, so no setContext call exists or is needed.
 * doInBackground stores the bean in result, and onPostExecute hands it to the listener.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.loginlib.bean.json.UserInfoJsonBean;
import com.solrano.loginlib.data.UserInfoOperate;

public class ReadSignatureTask extends Task {

    private Context context;
    private ReadSignatureListener listener;
    private UserInfoJsonBean result;
    /**
     * Defaults to 0 when setUserid is never called, and that 0 is passed to GetUserInfo unchanged.
     */
    private int userid;

    public interface ReadSignatureListener {
        public void onOver(UserInfoJsonBean result);
    }

    public ReadSignatureTask(Activity act) {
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
        UserInfoOperate operate = new UserInfoOperate(context);
        result = operate.GetUserInfo(userid);
        return null;
    }

    public ReadSignatureTask setUserid(int _userid) {
        this.userid = _userid;
        return this;
    }

    public ReadSignatureTask setListener(ReadSignatureListener _listener) {
        this.listener = _listener;
        return this;
    }
}
