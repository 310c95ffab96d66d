/*
 * Loads the software category list for the chosen softtype from the local TopicResourcesTypeAdo
 * store. When the store returns nothing, it calls TopicResourcesTypeOperate.InitResourcesType and
 * reads the store again. The resulting list, which may still be empty or null, goes to a
 * SoftCategoryLoadListener in onPostExecute. setContext must supply the context, and setSofttype
 * raises values below 100 by 100.
 */
package com.solrano.sjbj.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrano.common.task.Task;
import com.solrano.sjgslib.bean.TopicResourcesTypeBean;
import com.solrano.sjgslib.cache.TopicResourcesTypeAdo;
import com.solrano.sjgslib.data.TopicResourcesTypeOperate;

import java.util.List;

public class SoftCategoryTask extends Task {

    private Context context;
    private List<TopicResourcesTypeBean> result;
    private SoftCategoryLoadListener listener;
    private int softtype = 0;

    public interface SoftCategoryLoadListener {
        public void onOver(List<TopicResourcesTypeBean> result);
    }

    public SoftCategoryTask(Activity act) {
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
        try {

            TopicResourcesTypeAdo trado = new TopicResourcesTypeAdo(context);
            result = trado.getResourcesTypeList(softtype);

            // Both null and an empty list trigger initialization, so a type that still has no
            // categories afterwards repeats this fallback on every run.
            if (result == null || result.size() == 0) {
                // 本地还没有分类数据时，初始化分类后重新读取
                TopicResourcesTypeOperate ado = new TopicResourcesTypeOperate(context);
                ado.InitResourcesType();
                result = trado.getResourcesTypeList(softtype);
                Log.v("HXY", "这里联网初始化了软件游戏的分类");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public SoftCategoryTask setContext(Context _context) {

        this.context = _context;
        return this;
    }

    public SoftCategoryTask setSofttype(int _softtype) {
        // Values below 100 gain 100: 3 becomes 103. Values of 100 or more are kept: 105 stays 105.
        // A negative input such as -5 becomes 95.
        this.softtype = _softtype < 100 ? _softtype + 100 : _softtype;
        return this;
    }

    public SoftCategoryTask setListener(SoftCategoryLoadListener _listener) {
        this.listener = _listener;
        return this;
    }
}
