/*
 * Shows a paged list of resource entries fetched through GoodResourceOperate, with pull-to-refresh
 * and load-more on scroll. onCreate builds the views, then initData reads the forum id and title,
 * starts the first read and attaches the adapter, and initEvent hooks up the scroll listener. Each
 * background read appends the next page of PAGE_SIZE rows to resourceztlist, which the adapter
 * draws, and advances page. A pull-to-refresh instead fetches page 1, replaces the list and sets
 * page to 2. A refresh also bumps listGeneration, and any load-more that was started under an
 * older generation drops its result.
 */
package com.solrano.sjbj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.common.utils.UPreference;
import com.solrano.lexundownmanager.utils.Msg;
import com.solrano.lexunspecalwindow.customerview.BottomLinearLayout;
import com.solrano.sjbj.adapter.GoodSubjectAdapter;
import com.solrano.sjbj.task.CommonTask;
import com.solrano.sjbj.task.OnTaskListener;
import com.solrano.sjbj.task.PullToRefreshTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.ResourcePageElementBean;
import com.solrano.sjgslib.bean.ResourceZtBean;
import com.solrano.sjgslib.data.GoodResourceOperate;
import com.solrano.sjgslib.pagebean.ResourceZtPageBean;
import com.solrano.sjgslib.pagebean.TopicListPageBean;

import java.util.ArrayList;
import java.util.List;

public class  GoodSubjectActivity extends BaseActivity implements View.OnClickListener{
    String TAG = "GoodSubjectActivity";
    public final static int type_topic_search = 1;

    public final static int type_topic_daren= 2;
    public final static int type_topic_all_res= 3;
    public final static int type_topic_recommend=4;

    LinearLayout id_empty_list_ly;

    ListView listView;
    PullToRefreshListView pullToRefreshListView;
    BottomLinearLayout bottomview;
    GoodSubjectAdapter adapter;
    /**
     * Rows asked for per request; both the load-more read and the refresh fetch use it.
     */
    final int PAGE_SIZE=15;
    /**
     * Next page number for read, starting at 1; it advances only after a successful non-empty
     * load, so a failed or empty page is asked for again at the same number.
     */
    int page=1;
    int activity_id=9;

    int forumid;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter keeps the same list object.
     */
    List<ResourceZtBean> resourceztlist= new ArrayList<ResourceZtBean>();

    GoodResourceOperate goodResOperate=new GoodResourceOperate(this);
    int type;
    String searchString="";
    /**
     * Blocks overlapping load-more reads; it is set when the read task starts and cleared when it
     * finishes, whatever the result.
     */
    boolean isreading=false;
    /**
     * Counter bumped on each successful refresh; read captures it so that a page finishing after a
     * refresh is not appended to the new list.
     */
    int listGeneration=0;
    ResourcePageElementBean recommendBean;
    final int REFESH_DATA=10;
    Handler handle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.good_resources_his_b5_1);//设置改activity展示的布局文件
        initView();
        initData();
        initEvent();
        backkeyExit=false;
    }

    @Override
    public void initView() {
        super.initView();
        //可以下拉刷新的listview
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.good_resources_his_list_id);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time, abbreviated, before the
                // fetch starts.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                PullToRefreshTask pullToRefreshTask=new PullToRefreshTask(act);
                pullToRefreshTask.setContext(act).setPullToRefreshListView(pullToRefreshListView);
                pullToRefreshTask.setListener(new PullToRefreshTask.PullToRefreshWork() {
                    List<ResourceZtBean> tmplist;
                    ResourceZtPageBean bean;
                    @Override
                    public void doWorking() {
                        Log.v(TAG,"onTaskDo   page:"+page+"  --forumid"+forumid);
                        // Always requests page 1 of PAGE_SIZE rows.
                        bean= goodResOperate.GetResourceZt(0,1,PAGE_SIZE,0);

                        Log.v(TAG, "page:" + page + "--size:" + PAGE_SIZE + "--result:msg:" + bean.msg);
                        // Only a zero errortype fills tmplist; otherwise it stays null and
                        // onCompleted leaves the list as it was.
                        if (bean.errortype == 0) tmplist = bean.resourceztlist;

                    }

                    @Override
                    public void onCompleted() {
                        if(tmplist!=null) {
                            // Bumping the generation makes any load-more still in flight discard
                            // its rows; page becomes 2 because page 1 is what was just loaded.
                            listGeneration++;
                            page=2;
                            resourceztlist.clear();
                            resourceztlist.addAll(tmplist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).exec();
            }
        });

        listView = pullToRefreshListView.getRefreshableView();
        // The footer is added here, before initData calls setAdapter, which older ListView
        // versions require.
        bottomview=setBottomView(listView);
    }

    @Override
    public void initData() {
        super.initData();
        // Falls back to 0 when no forumid is stored; in this class the value is only written to
        // the log.
        this.forumid= UPreference.getInt(act, "forumid", 0);
        Intent dIntent=this.getIntent();
        String title=dIntent.getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            setHeadtitle("资源列表");
        }else{
            setHeadtitle(title);
        }
        // -1 when the intent carries no type extra.
        this.type=dIntent.getIntExtra("type",-1);

        // The rows from this read reach the adapter created on the next line, so onTaskOver relies
        // on running after initData returns.
        read(false);
        adapter=new GoodSubjectAdapter(this,resourceztlist,pool);
        listView.setAdapter(adapter);
    }



    @Override
    public void initEvent() {
        super.initEvent();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                                // Runs only when scrolling stops with the last row in view; images
                                // are resumed first, and another page is requested unless one is
                                // already loading.
                                startLoadImgs();
                                Log.v(TAG, "滚到了最底部,可以读取数据了");
                                if (!isreading) {
                                    read(false);
                                }
                            }
                        break;
                }
            }

        });

    }

    @Override
    protected BottomLinearLayout setBottomView(ListView listview) {
        // Stays null when listview is null or inflation fails; the exception is swallowed, so
        // callers must cope with a null footer.
        BottomLinearLayout bottomview = null;
        if (listview != null) {
            try{
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                bottomview =  (BottomLinearLayout) inflater
                        .inflate(R.layout.flea_market_loading, null);
                bottomview.showBottomNext(null);
                listview.addFooterView(bottomview);
            }catch (Exception ex){

            }

        }
        return bottomview;

    }



    /**
     * Loads the page numbered by page on a background CommonTask and appends it; a call made while
     * isreading is true does nothing. ispullRefresh only decides whether Msg.hideDialog runs on
     * success.
     */
    public void read(boolean ispullRefresh) {
        if (!this.isreading) {
            Log.v(TAG, "read   page:" + page);
            // The footer shows while loading and is hidden again in onTaskOver on every outcome.
            SystemUtil.showListViewBottom(listView,bottomview);
            // Snapshot checked in onTaskOver: a read started at generation 0 that returns after a
            // refresh has raised it to 1 is dropped, so stale rows don't land after the fresh page
            // 1.
            final int generation = listGeneration;
            new CommonTask().setListener(new OnTaskListener() {
                ResourceZtPageBean bean;

                @Override
                public void onTaskStart() {
                    isreading = true;

                }

                @Override
                public void onTaskOver(Object val) {
                    isreading = false;
                    if (bean != null) {
                        Log.v(TAG, "msg:" + bean.errortype + "--" + bean.msg + "    ");
                    }
                    if (generation == listGeneration && bean != null && bean.errortype== 0 && bean.resourceztlist!=null && bean.resourceztlist.size()>0) {
                        Log.v(TAG, "msg:" + bean.errortype + "--" + bean.msg + "   size: " + bean.resourceztlist.size());
                        resourceztlist.addAll(bean.resourceztlist);
                        // Image auto-loading is switched on only when the appended rows are the
                        // first page, with page still 1, and off for later pages.
                        if(page>=2){
                            adapter.setAutoLoadFirstPageImgs(false);
                        }else {
                            adapter.setAutoLoadFirstPageImgs(true);
                        }
                        page++;
                        adapter.notifyDataSetChanged();
                        if (!ispullRefresh) {
                            Msg.hideDialog();
                        }

                    } else if (bean != null) {
                        Log.v(TAG, "msg:" + bean.errortype + "--" + bean.msg);
                    }
                    SystemUtil.hideListViewBottom(listView,bottomview);
                }

                @Override
                public void onTaskDo() {
                    Log.v(TAG, "forumid" + forumid);
                    // Fills bean for onTaskOver; if bean stays null there, the list, page and
                    // dialog are left unchanged.
                    bean = goodResOperate.GetResourceZt(0, page, PAGE_SIZE, 0);
                }
            }).execute();
        }
    }

    @Override
    public void onClick(View v) {

    }


    /***
     * 控制列表   开始图片加载
     * **/
    private void startLoadImgs() {
        // Any exception from restoring the image loader or starting the adapter's loads is printed
        // and ignored, so the scroll handling carries on.
        try {
            CIM.from(context).Restore();
            // adapter is null until initData creates it.
            if (adapter != null) {
                System.out.println("----------onscrool后-----------开始加载图片-----------------");
                adapter.startLoadLimitItems(listView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void showEmptyLayout(final boolean isShow,final String str){
    }

}
