/*
 * Sends a sign-in request with HttpUtil.get, building the query from the md5key given to setMd5Key
 * and the sid from SystemUtil.getSid, and turns the reply into a SignBean for a
 * SignInTaskListener. The activity passed to the constructor serves both as the request context
 * and as the argument to getSid. doInBackground assigns result on every path, and onPostExecute
 * passes it to the listener.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.task.Task;
import com.solrano.common.utils.StreamUtil;
import com.solrano.sjbj.bean.SignBean;
import com.solrano.sjbj.util.SystemUtil;

public class SignInTask extends Task {

    private String md5key;
    private Context context;
    private SignInTaskListener listener;
    private SignBean result;
    private Activity act ;

    public interface SignInTaskListener {
        public void onOver(SignBean result);
    }

    public SignInTask(Activity _act) {
        super(_act);
        act = _act;
        context = _act;
    }

    @Override
    protected void onPostExecute(String result){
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
        SignBean pageBean = null;
        HttpUtil http = HttpUtil.get(context,
                "https://clubh.sample.example/AKeySign/index.aspx?type=2&key=" + md5key + "&sid=" + SystemUtil.getSid(act),
                "");
        // A positive mErrorType means the request failed. In that case a SignBean is built by hand
        // with the error message and type, so the listener sees the failure without a parsed body.
        if (http.mErrorType > 0) {
            pageBean = new SignBean();
            pageBean.msg = http.mErrorMsg;
            pageBean.errortype = http.mErrorType;
        } else {
            String strJson = StreamUtil.getStreamString(http.mInStream);
            // If the body cannot be parsed into a SignBean, the error is logged together with the
            // raw text and pageBean stays null, so the listener gets null.
            try {
                pageBean = new Gson().fromJson(strJson, SignBean.class);
            } catch (Exception ex1) {
                Log.e("HXYTASK", "doInBackground parse failed: " + strJson, ex1);
            }
        }
        result = pageBean;
        return null;
    }

    public SignInTask setListener(SignInTaskListener _listener) {
        this.listener = _listener;
        return this;
    }

    /**
     * The key is concatenated into the query string, so a null key becomes the text "null".
     */
    public SignInTask setMd5Key(String _md5key) {
        this.md5key = _md5key;
        return this;
    }

}
