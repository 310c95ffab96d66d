/*
 * Runs a paged keyword search for either phone models or forum topics, chosen by the "type" extra,
 * and lists the results. The search button resets the paging state and calls read(), which checks
 * the network on the first page and then hands off to phone() or topic(). Each of those starts an
 * async task whose onOver callback fills or extends the shared adapter. Scrolling to the bottom
 * while idle increments pageindex and reads the next page. The fields isreading, isover,
 * pageindex, adapter and searchid tie these calls together, and searchid makes callbacks from a
 * replaced search drop out.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solrano.sjbj.adapter.SearchAdapter;
import com.solrano.sjbj.task.PhoneListTask;
import com.solrano.sjbj.task.TopicTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.pagebean.PhoneTypeListPageBean;
import com.solrano.sjgslib.pagebean.TopicListPageBean;

public class SearchAct extends BaseActivity {

    private Button flea_shoot_btn_search_id;
    private ImageButton phone_ace_ico_delete_enter_id;
    private EditText search_head_results;

    /**
     * Defaults to PHONE when the extra is absent; for any other value typename stays null and
     * read() starts no task.
     */
    private int type;// 1代表搜机型，2代表搜帖子
    public static final int PHONE = 1;
    public static final int TOPIC = 2;
    private String typename;
    /**
     * Sent only with topic searches; it is 0 when the caller gives no "forumid".
     */
    private int forumid;
    private TextView phone_ace_empty_text_id;
    private View include_search_layout;
    private ImageButton includ_search_bt_back_id;
    private ListView listview;
    private View bottomview;
    private View phone_ace_layou_content_id;

    /**
     * Sent to the server as the requested page size; the end-of-data test uses the pagesize the
     * server returns instead.
     */
    private int pagesize = 20;
    private String keyword = "";
    /**
     * Guards against overlapping requests: phone() and topic() do nothing while it is true. It
     * stays true after the last page, which stops further scroll reads.
     */
    private boolean isreading = false;
    /**
     * One-based page counter shared by the scroll listener, read() and the task callbacks.
     */
    private int pageindex = 1;
    /** Bumped on each new search so callbacks from an earlier search are ignored. */
    private int searchid = 0;

    /**
     * Null means the next result creates a fresh adapter and installs it on the list, replacing
     * any earlier search's rows.
     */
    private SearchAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_ace_search);
        backkeyExit = false;
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", PHONE);
            forumid = intent.getIntExtra("forumid", 0);
        }
        if (type == PHONE) {
            typename = "机型";
        } else if (type == TOPIC) {
            typename = "帖子";
        }
        includ_search_bt_back_id = (ImageButton) findViewById(R.id.includ_search_bt_back_id);

        search_head_results = (EditText) findViewById(R.id.search_head_results);
        phone_ace_ico_delete_enter_id = (ImageButton) findViewById(R.id.phone_ace_ico_delete_enter_id);
        flea_shoot_btn_search_id = (Button) findViewById(R.id.flea_shoot_btn_search_id);
        phone_ace_empty_text_id = (TextView) findViewById(R.id.phone_ace_empty_text_id);

        include_search_layout = findViewById(R.id.include_search_layout);
        listview = (ListView) findViewById(R.id.search_key_word_list);
        phone_ace_layou_content_id = findViewById(R.id.phone_ace_layou_content_id);

        // Footer view that is shown while a later page loads and hidden when its callback arrives.
        bottomview = setBottomView(listview);

        initPool();
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        includ_search_bt_back_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });

        phone_ace_ico_delete_enter_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_head_results.setText("");
            }
        });
        flea_shoot_btn_search_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured once per search, so later pages reuse this keyword even if the text
                // field is edited afterwards.
                keyword = search_head_results.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    Msg.show(context, "请输入搜索关键词");
                } else {
                    SystemUtil.hideListViewBottom(listview, bottomview);// 隐藏底部
                    // A finished earlier search leaves isreading true, so it is cleared here or
                    // read() would do nothing.
                    isreading = false;
                    isover = false;
                    pageindex = 1;
                    adapter = null;
                    // Must change before read() so any still-running task from the previous search
                    // sees a different searchid and is ignored.
                    searchid++;
                    read();
                }
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 惯性滑动
                        CIM.from(context).Lock();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手指触摸滚动
                        CIM.from(context).Lock();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
                        CIM.from(context).UnLock(listview);
                        // Only fires when scrolling stops with the last row in view; if a read is
                        // running or the last page was reached, isreading is true and pageindex is
                        // left unchanged.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {// 滚到最底部
                            Log.v(HXY, "滚到了最底部,可以读取数据了");
                            if (!isreading) {
                                pageindex++;
                                read();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Retry reads the current pageindex again, which after a failed first page is still 1 and
        // so rechecks the network.
        setClickErrorLayoutListener(new ClickErrorLayout() {
            @Override
            public void onClick() {
                read();
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        search_head_results.setHint("搜索" + typename);
    }

    private void showLoading() {
        Msg.showdialog(act, "正在加载中...");
    }

    private void hideLoading() {
        Msg.hideDialog();
    }

    /**
     * Set once the last page has arrived; only a new search clears it.
     */
    private boolean isover = false;

    private void loadOver() {
        isover = true;
    }

    private void empty(String msg, int resid) {
        // Clearing isreading lets the retry in the error layout start a new read.
        isreading = false;
        showError(msg, true, resid);
        phone_ace_layou_content_id.setVisibility(View.GONE);
    }

    private void read() {
        // The network check and the error reset happen only for page 1; later pages go straight to
        // the task.
        if (pageindex == 1) {
            phone_ace_layou_content_id.setVisibility(View.VISIBLE);
            if (!SystemUtil.isNetworkAvilable(context)) {
                empty(getString(R.string.public_text_no_network), R.drawable.leuxn_ico_wifi_gray);
                return;// 没有网直接返回
            } else {
                hideError();
            }
        }

        if (type == PHONE) {
            phone();// 机型
        } else if (type == TOPIC) {
            topic();// 帖子
        }

    }

    private void phone() {
        // A second call while a request is running is silently dropped.
        if (!isreading) {
            isreading = true;
            if (pageindex == 1) {
                showLoading();
            }
            // Snapshot of the search generation this request belongs to, compared in the callback.
            final int sid = searchid;
            PhoneListTask task = new PhoneListTask(act);
            task.setParams(0, keyword).setContext(context).setPage(pageindex).setPagesize(pagesize);
            task.setListener(new PhoneListTask.PhoneListListener() {
                @Override
                public void onOver(PhoneTypeListPageBean result) {
                    // A result from a superseded search returns before touching the list, paging
                    // or loading state.
                    if (sid != searchid) {
                        return;
                    }
                    // Only a first page that is null or empty shows the empty screen; an empty
                    // later page is appended as is.
                    if (pageindex == 1 && (result == null || result.list == null || result.list.size() <= 0)) {
                        // 显示空界面
                        empty("抱歉,没有找到" + typename, R.drawable.gift_face_despair_img);
                    } else if (result != null) {
                        // First result of a search builds the adapter; later pages append to it
                        // and refresh.
                        if (adapter == null) {
                            adapter = new SearchAdapter(context, listview, pool);
                            adapter.setList(result.list);
                            adapter.setType(type);
                            listview.setAdapter(adapter);
                        } else {
                            adapter.add(result.list);
                            adapter.update();
                        }
                    }
                    if (pageindex == 1) {
                        hideLoading();
                    }
                    // 以下判断是否读完
                    if (result != null && pageindex >= Math.ceil((double) result.total / result.pagesize)) {
                        loadOver();
                    }
                    // When the end was reached isreading stays true, which blocks all further page
                    // reads until a new search.
                    if (!isover) {// 表示可以继续读
                        isreading = false;
                    }
                    if (pageindex > 1) {
                        SystemUtil.hideListViewBottom(listview, bottomview);
                        if (result == null) {
                            // A failed later page rolls the counter back, so the next scroll to
                            // the bottom asks for the same page again: failing on page 3 resets to
                            // 2, and the next scroll increments to 3.
                            pageindex--;
                        }
                    }
                }
            }).exec();

            // The footer is shown only for later pages; the first page uses the loading dialog
            // instead.
            if (pageindex > 1) {
                SystemUtil.showListViewBottom(listview, bottomview);
            }
        }
    }

    private void topic() {
        if (!isreading) {
            isreading = true;
            if (pageindex == 1) {
                showLoading();
            }
            final int sid = searchid;
            TopicTask task = new TopicTask(act);
            // Unlike phone(), the forum id goes with the request.
            task.setContext(context).setForumid(forumid).setKeyWord(keyword).setPagesize(pagesize).setPage(pageindex);
            task.setListener(new TopicTask.TopicLoadListener() {
                @Override
                public void onOver(TopicListPageBean result) {
                    if (sid != searchid) {
                        return;
                    }
                    if (pageindex == 1 && (result == null || result.topiclist == null || result.topiclist.size() <= 0)) {
                        // 显示空界面
                        empty("抱歉,没有找到" + typename, R.drawable.gift_face_despair_img);
                    } else if (result != null) {
                        if (adapter == null) {
                            adapter = new SearchAdapter(context, listview, pool);
                            adapter.setList(result.topiclist);
                            adapter.setType(type);
                            listview.setAdapter(adapter);
                        } else {
                            adapter.add(result.topiclist);
                            adapter.update();
                        }
                        // 以下判断是否读完
                        if (pageindex >= Math.ceil((double) result.total / result.pagesize)) {
                            loadOver();
                        }
                        // Makes the list visible again for topic results.
                        listview.setVisibility(View.VISIBLE);
                    }
                    if (pageindex == 1) {
                        hideLoading();
                    }
                    if (!isover) {// 表示可以继续读
                        isreading = false;
                    }
                    if (pageindex > 1) {
                        SystemUtil.hideListViewBottom(listview, bottomview);
                        // Same rollback as in phone(): a null later page lets the next scroll
                        // retry that page number.
                        if (result == null) {
                            pageindex--;
                        }
                    }
                }
            }).exec();

            if (pageindex > 1) {
                SystemUtil.showListViewBottom(listview, bottomview);
            }
        }
    }
}
