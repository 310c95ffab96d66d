/*
 * Builds and drives a topic detail screen inside a host activity that must be a DetailAct. setData
 * copies a TopicDetailPageBean into public fields, and run then looks up views and fills the
 * header, body, reply list and bottom state in a fixed order. Replies go through two async tasks:
 * TopicReplyTask reloads the first page in a chosen order, and PostReplyTask posts a reply that is
 * then inserted locally at the top of the list, without a reload. The paging fields pageindex and
 * defShowRlys and the rlyAdapter are shared state that both paths change. After a successful post,
 * contentBottom builds the reply-visible part, and the list beyond the first page opens in
 * ReplyActivity with the current state passed as JSON extras.
 */
package com.solrano.sjbj.detail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrano.common.user.UserBean;
import com.solrano.login.utils.LoginHelper;
import com.solrano.sjbj.DetailAct;
import com.solrano.sjbj.R;
import com.solrano.sjbj.ReplyActivity;
import com.solrano.sjbj.adapter.ExpressionAdapter;
import com.solrano.sjbj.adapter.ReplyAdapter;
import com.solrano.sjbj.task.PostReplyTask;
import com.solrano.sjbj.task.TopicReplyTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.DetailHelper;
import com.solrano.sjbj.util.Expressions;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjbj.view.MyEditText;
import com.solrano.sjbj.view.MyListView;
import com.solrano.sjbj.view.ReplyListView;
import com.solrano.sjgslib.bean.BestAnswerBean;
import com.solrano.sjgslib.bean.ForumBean;
import com.solrano.sjgslib.bean.PartContentBean;
import com.solrano.sjgslib.bean.RlyBean;
import com.solrano.sjgslib.bean.RlyFloorBean;
import com.solrano.sjgslib.bean.TopicBean;
import com.solrano.sjgslib.bean.TopicExBean;
import com.solrano.sjgslib.bean.TopicVoteBean;
import com.solrano.sjgslib.pagebean.TopicDetailPageBean;
import com.solrano.sjgslib.pagebean.TopicRlyListPageBean;
import com.solrano.sjgslib.pagebean.WriteRlyPageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class BaseDetail {

    /**
     * Log tag used by run to print the concrete subclass name.
     */
    protected String HXY = "HXY";

    public Application app;

    /** 帖子信息 **/
    public TopicBean topic;

    /** 楼主答案 **/
    public BestAnswerBean bestanswer;

    /** 帖子内容，悬赏经验和评论可见前。 **/
    public List<PartContentBean> content;

    /** 回复可见部分 **/
    public List<PartContentBean> hideinfo;

    /** 帖子扩展信息 **/
    public List<TopicExBean> exlist;

    /** 帖子投票信息 **/
    public List<TopicVoteBean> votelist;

    /** 楼层内容 **/
    public List<RlyFloorBean> rlylist;

    /** 论坛信息 **/
    public ForumBean foruminfo;

    /** 回复可见时，是否可见。 **/
    public boolean isreplyhidetopic = false;

    /** 是否可回复用 **/
    private boolean canreply = true;

    private int totalReplyCount = 0;

    /**
     * Text for the lock area when replies are disabled; set by setData, and stateBottom rewrites
     * each "///" in it as a line break.
     */
    private String replymsg = "";

    /**
     * In this class it is only read by loadMoreReply, which forwards it to ReplyActivity.
     */
    public boolean islogin = false;

    /**
     * Called by commentOnlyAuthor when a reload returns, whether or not it brought data.
     */
    private RefreshReplyFinisheListener refreshReplyFinisheListener;

    /**
     * Its label doubles as state: loadMoreReply only proceeds while the text equals "查看更多".
     */
    protected Button ace_dstail_look_more;

    /** 是否是楼主本人。 **/
    public boolean ismyself;

    public int tc;

    public int tk;

    /**
     * Handed to each ReplyAdapter created in this class; answerlistener below is attached only
     * when the viewer is the poster.
     */
    public ReplyAdapter.ReferenceReply refrlylistener = null;

    public ReplyAdapter.AnswerSetBestQues answerlistener = null;

    public ReplyAdapter.ReplyUserNick usernicklistener;

    /**
     * Only forwarded to ReplyActivity by loadMoreReply; set through setIsVoted.
     */
    public boolean isVoted;

    public ReplyAdapter.ShowHideFloorListener showHideFloorListener;

    /** 表情图片列表 **/
    public GridView phone_ace_gv_endit_pic_id;

    /** 键盘图标 按钮 **/
    public ImageButton phone_ace_imgbt_face_id;

    /** 1:显示键盘；2:显示表情图片 **/
    public int faceOrKeyboad = 1;
    /**
     * Sentinel appended after the expression names, so the last grid cell acts as a backspace; the
     * item click handler tests for it before any length check.
     */
    private final String DELETE_BTN_TAG = "DELETE_BTN";

    /** 回复列表 **/
    public ReplyAdapter rlyAdapter = null;

    /**
     * Reset to false when a reload finishes in commentOnlyAuthor.
     */
    public boolean isRefreshingReply = false;

    /** 回复顺序排列 **/
    public int commentOrderBy = 1;

    /**
     * Handed to content building, image loading and every ReplyAdapter created here.
     */
    public ExecutorService pool;

    public Context context;

    private Resources res;

    private boolean replyFlag = false;

    /** 是否已经加载过内容以及相关信息 **/
    private boolean contentBottomflag = false;

    /**
     * Total reply count reported by the server, not the number of floors loaded; sendReply raises
     * it by one per posted reply.
     */
    int rlyCount = 0;

    /**
     * Number of replies the list is treated as holding; reset to one page on reload, raised by one
     * per post, and compared with rlyCount to decide whether the more button shows.
     */
    int defShowRlys = 20;
    /**
     * Page size sent to TopicReplyTask, 20 from the initial value above.
     */
    int defPageSize = defShowRlys;
    /**
     * Next page number to request; commentOnlyAuthor sets it to 1, loads, then increments it, so
     * after each reload it reads 2.
     */
    int pageindex = 2;

    public Activity act;

    public DetailAct dact;

    private String _classname;

    /**
     * The context must be a DetailAct activity: it is cast to both Activity and DetailAct, so any
     * other context throws ClassCastException here. Resources are cached for the header drawables
     * and colors.
     */
    public BaseDetail(Context _context)
    {
        context = _context;
        res = context.getResources();
        act = (Activity) context;
        dact = (DetailAct) act;
        _classname = this.getClass().getSimpleName();
        isVoted = false;
    }

    public void setApp(Application _app)
    {
        app = _app;
    }

    public void setIsLogin(boolean _islogin)
    {
        islogin = _islogin;
    }

    public void setIsVoted(boolean isvote)
    {
        isVoted = isvote;
    }

    public void setPool(ExecutorService _pool)
    {
        pool = _pool;
    }

    /**
     * Needs initView to have found the grid first. The adapter list holds every expression asset
     * name in order, then the delete sentinel, so with N expressions the delete cell sits at
     * position N and positions 0 to N-1 are the indices passed to Expressions.replaceFaceImg.
     */
    public void initFaces()
    {
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < Expressions.expressionAssetsImgs.length; i++) {
            list.add(Expressions.expressionAssetsImgs[i]);
        }

        list.add(DELETE_BTN_TAG);

        ExpressionAdapter adp = new ExpressionAdapter(act, list);
        phone_ace_gv_endit_pic_id.setAdapter(adp);
        // The transparent selector removes the default highlight on a pressed cell.
        phone_ace_gv_endit_pic_id.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Must run before run, because initHead and later steps dereference topic. isreplyhidetopic is
     * only ever raised here, when the page reports a positive value or the viewer is the poster,
     * so once true it stays true across later calls.
     */
    public void setData(TopicDetailPageBean info)
    {
        foruminfo = info.forum;
        topic = info.topic;
        content = info.topiccontent;
        exlist = info.topicexlist;
        rlyCount = info.totalrly;
        // 首次加载10条
        if (info.rlylist != null && info.rlylist.size() > 10) {
            // Keeps only the first 10 floors, in a new list: 25 received floors become indices 0
            // to 9. With 10 or fewer, or with null, the page's own list reference is used as is.
            rlylist = new ArrayList<RlyFloorBean>();
            for (int i = 0; i < 10; i++) {
                rlylist.add(info.rlylist.get(i));
            }
        }
        else {
            rlylist = info.rlylist;
        }
        votelist = info.topicvotelist;
        // Compares the static logged-in user id with the poster's id. The result gates the
        // best-answer listener and forces hidden content visible.
        ismyself = UserBean.userid == topic.userid;

        if (info.isreplyhidetopic > 0 || ismyself) {
            isreplyhidetopic = true;
        }
        bestanswer = info.bestanswer;
        hideinfo = info.hideinfo;
        // A positive value allows replies. Zero or below hides the comment box in initReplyData
        // and shows the lock area in stateBottom.
        canreply = (info.canreply > 0) ? true : false;
        replymsg = info.replymsg;
    }

    /**
     * Does nothing until setData and initView have supplied topic, content and the container. Old
     * children are removed first, so a second call replaces the body instead of appending another
     * copy.
     */
    protected void buildContext()
    {
        if (topic == null || content == null || detail_content == null)
            return;

        if (detail_content.getChildCount() > 0) detail_content.removeAllViews();

        DetailHelper.createContentView(pool, context, topic.title, content, detail_content);
    }

    /**
     * Inflates the given layout and appends it to ace_post_main at full width. Every later lookup
     * goes through the activity's findViewById, so this must run before run for the inflated views
     * to be found.
     */
    public void setView(int layoutresid)
    {
        LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view = inflater.inflate(layoutresid, null);
        LinearLayout ly = (LinearLayout) findViewById(R.id.ace_post_main);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ly.addView(view, params);
    }

    public void setTK_TC(int _tk, int _tc)
    {
        tk = _tk;
        tc = _tc;
    }

    /**
     * All lookups search the whole activity window, not a local root view.
     */
    protected View findViewById(int resid)
    {
        return act.findViewById(resid);
    }

    /**
     * The order is fixed. Views are looked up before the face grid is filled and listeners are
     * attached, header data and body need those views, and stateBottom relies on topicbottom from
     * initView. topic must already be set, since initHead reads topic.credate without a null
     * check.
     */
    public void run()
    {
        Log.v(HXY, new StringBuilder(_classname).append(" --- ").toString());

        initHead();
        initView();
        initFaces();
        initEvent();
        initHeadData();
        buildContext();
        initReplyData();
        stateBottom();
    }

    private TextView ace_detail_mark_solve_id, ace_mark_bounty_text_id, ace_post_title_text_id,
            ace_mark_remaining_bounty_text_id, ace_post_detail_text_remaining_day_id, ace_post_browse_number_id,
            ace_post_comment_number_id, ace_post_text_nickname_id, ace_post_text_post_time_id, ace_post_text_useid_id,
            ace_post_text_use_duan_id;

    private ImageView ace_post_img_head_id;

    /**
     * All four badges start hidden and are shown case by case. The remaining-days value is 7 minus
     * the day count for the creation time, clamped to 0..7: 3 days gives 4, and 9 days gives -2,
     * which becomes 0.
     */
    protected void initHead()
    {
        ace_detail_mark_solve_id = (TextView) findViewById(R.id.ace_detail_mark_solve_id);
        ace_mark_bounty_text_id = (TextView) findViewById(R.id.ace_mark_bounty_text_id);
        ace_post_title_text_id = (TextView) findViewById(R.id.ace_post_title_text_id);
        ace_mark_remaining_bounty_text_id = (TextView) findViewById(R.id.ace_mark_remaining_bounty_text_id);
        ace_post_detail_text_remaining_day_id = (TextView) findViewById(R.id.ace_post_detail_text_remaining_day_id);

        ace_post_browse_number_id = (TextView) findViewById(R.id.ace_post_browse_number_id);

        ace_post_comment_number_id = (TextView) findViewById(R.id.ace_post_comment_number_id);

        ace_post_img_head_id = (ImageView) findViewById(R.id.ace_post_img_head_id);

        ace_post_text_nickname_id = (TextView) findViewById(R.id.ace_post_text_nickname_id);

        ace_post_text_useid_id = (TextView) findViewById(R.id.ace_post_text_useid_id);

        ace_post_text_post_time_id = (TextView) findViewById(R.id.ace_post_text_post_time_id);

        ace_post_text_use_duan_id = (TextView) findViewById(R.id.ace_post_text_use_duan_id);

        ace_mark_bounty_text_id.setVisibility(View.GONE);
        ace_mark_remaining_bounty_text_id.setVisibility(View.GONE);
        ace_post_detail_text_remaining_day_id.setVisibility(View.GONE);
        ace_detail_mark_solve_id.setVisibility(View.GONE);

        // credate is divided by 1000 before it is passed on, as it also is for the post time in
        // initHeadData.
        int howManyDay = SystemUtil.howManyDay(topic.credate / 1000);
        howManyDay = 7 - howManyDay;
        // Both ends are clamped: a day count of -1 would give 8, which is cut to 7.
        if (howManyDay > 7) howManyDay = 7;
        if (howManyDay < 0) howManyDay = 0;
        // 悬赏帖子
        Drawable bg;
        int color;
        // This check and the next are independent, so both badge groups can show, and each writes
        // the same remaining-day text.
        if (tc == TC.ANSWER) {
            ace_mark_bounty_text_id.setText("赏" + topic.score + "分");
            ace_mark_bounty_text_id.setVisibility(View.VISIBLE);

            int tstate = topic.tstate;
            // With status bit 0x20 set, the mark keeps its layout text on the normal background in
            // white. Otherwise it shows "已解决" in the finished colors.
            if ((topic.status & 0x20) > 0) {
                bg = res.getDrawable(R.drawable.ace_post_detail_bg_mark_img);
                color = Color.WHITE;
            }
            else {
                bg = res.getDrawable(R.drawable.ace_post_detail_bg_mark_finish_img);
                color = res.getColor(R.color.ace_mark_text_colot_finish);
                ace_detail_mark_solve_id.setText("已解决");
            }
            ace_detail_mark_solve_id.setTextColor(color);
            ace_detail_mark_solve_id.setBackgroundDrawable(bg);
            ace_detail_mark_solve_id.setVisibility(View.VISIBLE);

            ace_post_detail_text_remaining_day_id.setText("剩" + howManyDay + "天");
            ace_post_detail_text_remaining_day_id.setVisibility(View.VISIBLE);
        }
        // 经验帖子.
        if (tk == TK.WISH) {

            int score = topic.score;
            // A score of zero or below uses the empty-bounty background with the finished text
            // color.
            if (score <= 0) {
                bg = res.getDrawable(R.drawable.dr_bg_bounty_0);
                color = res.getColor(R.color.ace_mark_text_colot_finish);
            }
            else {
                bg = res.getDrawable(R.drawable.dr_bg_bounty);
                color = res.getColor(R.color.ace_mark_text_color_bounty);
            }
            ace_mark_remaining_bounty_text_id.setTextColor(color);
            ace_mark_remaining_bounty_text_id.setBackgroundDrawable(bg);
            ace_mark_remaining_bounty_text_id.setText("剩余赏分：" + score);
            ace_mark_remaining_bounty_text_id.setVisibility(View.VISIBLE);
            // Padding is set after the background because setting a background drawable can
            // replace the view's padding.
            ace_mark_remaining_bounty_text_id.setPadding(10, 1, 10, 1);

            ace_post_detail_text_remaining_day_id.setText("剩" + howManyDay + "天");
            ace_post_detail_text_remaining_day_id.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns without touching any view when topic is null. Numbers are turned into strings with +
     * "" because TextView.setText(int) would treat the number as a string resource id.
     */
    protected void initHeadData()
    {
        if (topic == null) return;
        // 标题
        ace_post_title_text_id.setText(topic.title);
        // 浏览
        ace_post_browse_number_id.setText(topic.readtotal + "");
        // 回复
        ace_post_comment_number_id.setText(topic.rlycount + "");
        // 楼主昵称
        ace_post_text_nickname_id.setText(topic.nick);
        // 发表时间
        ace_post_text_post_time_id.setText(SystemUtil.getInterval(SystemUtil.TimeStamp2Date(topic.credate / 1000)));
        // 楼主id
        ace_post_text_useid_id.setText(topic.userid + "");
        // 楼主段位
        ace_post_text_use_duan_id.setText(topic.rank + "段");
        // 楼主头像
        CIM.from(context).displayImage(context, ace_post_img_head_id, topic.headimg, R.drawable.picture_default_large_img, pool, 0);
    }

    /**
     * Builds a fresh ReplyAdapter for the reply list and copies the page state into it; a best
     * reply id of 0 means there is no best answer. A null rlylist is replaced by an empty list
     * before it is handed over, so the size comparison below never sees null.
     */
    protected void initReplyData()
    {
        if (!canreply) {
            solrano_edit_comment_layout_id.setVisibility(View.GONE);
        }
        else {
            solrano_edit_comment_layout_id.setVisibility(View.VISIBLE);
        }
        rlyAdapter = new ReplyAdapter(context, ace_post_comment_list_id, pool, dact);
        // 引用回复
        rlyAdapter.setRefReplyListener(refrlylistener);
        // 设置为最佳答案
        if (ismyself) {
            rlyAdapter.setAnswerSetBestQues(answerlistener);
        }
        // 跳转到用户
        rlyAdapter.setUserNickListener(usernicklistener);
        // 隐藏/显示楼层回复 监听
        rlyAdapter.setShowHideFloorListener(showHideFloorListener);

        if (rlylist == null) rlylist = new ArrayList<RlyFloorBean>();
        rlyAdapter.setCanReply(canreply);
        rlyAdapter.setBestRlyid((bestanswer == null) ? 0 : bestanswer.rlyid);
        rlyAdapter.setIsMyself(ismyself);

        rlyAdapter.setRlyCount(rlyCount);
        rlyAdapter.setTopic(topic);
        rlyAdapter.setTK_TC(tk, tc);
        rlyAdapter.setList(rlylist);
        ace_post_comment_list_id.setAdapter(rlyAdapter);
        // The click only forwards to loadMoreReply, which applies its own guards.
        ace_dstail_look_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                loadMoreReply();
            }
        });
        // The header shows rlyCount, the server total, not the number of loaded floors.
        ace_post_detail_comment_number_id.setText("全部评论" + "(" + this.rlyCount + ")");

        // Any reply shows the header, divider and more button. With rlyCount 30 and 10 loaded
        // floors the button stays; with rlyCount 8 and 8 loaded, the branch below hides it.
        if (rlyCount > 0) {
            ace_post_detail_comment_number_id.setVisibility(View.VISIBLE);
            ace_post_detail_comment_number_line_id.setVisibility(View.VISIBLE);
            ace_dstail_look_more.setText("查看更多");
            ace_dstail_look_more.setVisibility(View.VISIBLE);
        }

        if (rlyCount <= 0) {
            // With no replies, the placeholder's image is hidden, its text is replaced and the
            // more button is hidden.
            ace_post_comment_list_empty.setVisibility(View.VISIBLE);
            ace_post_comment_list_empty.findViewById(R.id.show_error_status_image).setVisibility(View.GONE);
            ((TextView) ace_post_comment_list_empty.findViewById(R.id.show_error_status_text)).setText("暂时没有评论");
            ace_dstail_look_more.setVisibility(View.GONE);
            ace_post_detail_comment_number_id.setVisibility(View.VISIBLE);
            ace_post_detail_comment_number_line_id.setVisibility(View.VISIBLE);
        }
        else if (rlyCount <= rlylist.size() && rlyCount > 0) {
            // When every reply is already shown the more button is hidden. With more replies than
            // shown it stays visible, and 0 shows the empty placeholder instead.
            ace_dstail_look_more.setVisibility(View.GONE);
        }
    }

    /** 相关帖子链接投票 **/
    protected MyListView ace_post_list_resources_id;
    /** 相关帖子链接投票 **/
    protected MyListView ace_post_list_vote_id;
    /** 相关帖子链接投票 **/
    protected MyListView ace_post_list_composite_id;
    /** 相关帖子链接投票 **/
    protected View ace_layout_gallery_id;
    /** 相关帖子链接投票：图片 **/
    protected ImageView phone_ace_gallery_image_id;
    /** 相关帖子链接投票：图片个数 **/
    protected TextView phone_ace_gallery_number_id;
    /** 帖子内容 **/
    protected LinearLayout detail_content;
    /** 评论个数 **/
    protected TextView ace_post_detail_comment_number_id;
    /** 编辑评论布局 **/
    protected View solrano_edit_comment_layout_id;
    /** 评论列表ListView **/
    protected ReplyListView ace_post_comment_list_id;
    /** 投票按钮 **/
    protected Button phone_ace_btn_vote_id;
    /** 评论个数分隔线 **/
    protected View ace_post_detail_comment_number_line_id;

    public View ace_post_comment_list_empty;

    protected View topicbottom;

    /**
     * Looks up every view the later steps use. An id not found in the window leaves its field
     * null, and the step that uses that field fails. The vote list is looked up under
     * phone_ace_post_vote_id.
     */
    protected void initView()
    {
        ace_post_list_resources_id = (MyListView) findViewById(R.id.ace_post_list_resources_id);
        ace_post_list_vote_id = (MyListView) findViewById(R.id.phone_ace_post_vote_id);
        ace_post_list_composite_id = (MyListView) findViewById(R.id.ace_post_list_composite_id);
        ace_layout_gallery_id = findViewById(R.id.ace_layout_gallery_id);
        phone_ace_gallery_image_id = (ImageView) findViewById(R.id.phone_ace_gallery_image_id);
        phone_ace_gallery_number_id = (TextView) findViewById(R.id.phone_ace_gallery_number_id);
        detail_content = (LinearLayout) findViewById(R.id.detail_content);
        ace_post_detail_comment_number_id = (TextView) findViewById(R.id.ace_post_detail_comment_number_id);
        solrano_edit_comment_layout_id = findViewById(R.id.solrano_edit_comment_layout_id);
        ace_post_comment_list_id = (ReplyListView) findViewById(R.id.ace_post_comment_list_id);
        phone_ace_btn_vote_id = (Button) findViewById(R.id.phone_ace_btn_vote_id);
        ace_dstail_look_more = (Button) findViewById(R.id.ace_dstail_look_more);
        leuxn_btn_send_id = findViewById(R.id.leuxn_btn_send_id);
        ace_post_detail_comment_number_line_id = findViewById(R.id.ace_post_detail_comment_number_line_id);
        ace_post_comment_list_empty = findViewById(R.id.ace_post_comment_list_empty);
        topicbottom = findViewById(R.id.acr_post_deatil_text_tip_layout);
        // 发表评论
        ace_endit_comment_content_id = (MyEditText) findViewById(R.id.ace_endit_comment_content_id);
        phone_ace_imgbt_face_id = (ImageButton) findViewById(R.id.phone_ace_imgbt_face_id);
        phone_ace_gv_endit_pic_id = (GridView) findViewById(R.id.phone_ace_gv_endit_pic_id);
    }

    protected EditText ace_endit_comment_content_id;
    protected View leuxn_btn_send_id;

    /**
     * Three listeners share faceOrKeyboad. Tapping the text field or the face button moves it
     * between 1 and 2, together with the icon and the grid visibility.
     */
    protected void initEvent()
    {

        // Tapping the text field while the grid is open closes the grid and restores the face
        // icon, so the grid does not stay open beside the keyboard.
        ace_endit_comment_content_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // 控制表情图片按钮，隐藏表情图片;
                if (faceOrKeyboad == 2) {
                    faceOrKeyboad = 1;
                    phone_ace_imgbt_face_id.setImageResource(R.drawable.click_ico_comment_face);
                    phone_ace_gv_endit_pic_id.setVisibility(View.GONE);
                }
            }
        });

        phone_ace_imgbt_face_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Icon and grid change first, then the input method is hidden or shown. If either
                // call throws before the assignment, the exception is printed and faceOrKeyboad
                // keeps its old value.
                try {

                    // 点击，弹出表情图片, 显示键盘按钮
                    if (faceOrKeyboad == 1) {
                        phone_ace_imgbt_face_id.setImageResource(R.drawable.click_ico_comment_keyboard);
                        phone_ace_gv_endit_pic_id.setVisibility(View.VISIBLE);
                        SystemUtil.hideInputMethod(act);
                        faceOrKeyboad = 2;
                    }
                    else {
                        // 点击，隐藏表情图片, 显示表情图片按钮
                        phone_ace_imgbt_face_id.setImageResource(R.drawable.click_ico_comment_face);
                        phone_ace_gv_endit_pic_id.setVisibility(View.GONE);
                        SystemUtil.showInputMethod(act, ace_endit_comment_content_id);
                        faceOrKeyboad = 1;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 表情按钮
        phone_ace_gv_endit_pic_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // This first block only vetoes. The delete sentinel sends a backspace and returns,
                // and a face is refused when the current text plus the face name would reach 256
                // characters: for a 4-character name the limit is 252, so text of 252 characters
                // or more is rejected.
                try {
                    if (parent != null && parent.getAdapter() != null) {
                        String key = ((ExpressionAdapter) parent.getAdapter()).getItem(position);

                        if (DELETE_BTN_TAG.equals(key)) {
                            keyPressed(KeyEvent.KEYCODE_DEL);
                            return;
                        }
                        else {
                            if (ace_endit_comment_content_id != null) {
                                String text = ace_endit_comment_content_id.getText().toString();
                                int length = 256 - key.length();
                                if (text != null && text.length() >= length) {
                                    Msg.show(act, "很抱歉，您的输入超过了最大字数256");
                                    return;
                                }
                            }
                        }

                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Also reached when the adapter is missing or the check above threw, since that
                // catch does not return. The face is built from the grid position, not from the
                // key string.
                try {

                    SpannableString spannableString = Expressions.replaceFaceImg(act, position);
                    if (ace_endit_comment_content_id != null && spannableString != null) {
                        Expressions.insertFaceToEditText(ace_endit_comment_content_id, spannableString);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 切换回复排序，刷新列表。 **/
    public void commentOnlyAuthor(boolean isrefresh)
    {
        // Restarts paging at page 1; the list view is emptied once the new list is in.
        pageindex = 1;
        // Passing true restores order 1, and false flips between 1 and 2, so two calls with false
        // return to the starting order. defShowRlys drops back to one page, so the more-button
        // test after loading compares rlyCount with 20.
        defShowRlys = defPageSize;
        if (isrefresh) {
            commentOrderBy = 1;
        }
        else {
            commentOrderBy = (commentOrderBy == 1) ? 2 : 1;
        }

        // A blocking dialog is shown before the task runs and is hidden first in the callback,
        // before any result check.
        Msg.showdialog(act, "正在读取...");
        TopicReplyTask task = new TopicReplyTask(act);
        task.setContext(context).setPage(pageindex).setTopicid(topic.topicid).setPagesize(defPageSize).setOrders(commentOrderBy);
        task.setListener(new TopicReplyTask.TopicReplyLoadOver() {

            @Override
            public void onOver(TopicRlyListPageBean result)
            {
                Msg.hideDialog();
                isRefreshingReply = false;
                // The finish listener is called even when the result is null.
                if (refreshReplyFinisheListener != null) {
                    refreshReplyFinisheListener.refreshFinishe();
                }
                if (result != null && result.rlylist != null) {
                    // On a usable result the list view and its cache are cleared, and a new
                    // adapter is built with the same settings as in initReplyData plus the chosen
                    // order; the old adapter is dropped.
                    ace_post_comment_list_id.clear();
                    ace_post_comment_list_id.clearCache();
                    rlylist = result.rlylist;
                    rlyAdapter = new ReplyAdapter(context, ace_post_comment_list_id, pool, dact);
                    rlyAdapter.setCanReply(canreply);
                    rlyAdapter.setBestRlyid((bestanswer == null) ? 0 : bestanswer.rlyid);

                    rlyAdapter.setRefReplyListener(refrlylistener);
                    // 设置为最佳答案
                    if (ismyself) {
                        rlyAdapter.setAnswerSetBestQues(answerlistener);
                    }
                    // 跳转到用户
                    rlyAdapter.setUserNickListener(usernicklistener);
                    if (rlylist == null) rlylist = new ArrayList<RlyFloorBean>();
                    rlyAdapter.setOrders(commentOrderBy);
                    rlyAdapter.setIsMyself(ismyself);
                    rlyAdapter.setRlyCount(rlyCount);
                    rlyAdapter.setTopic(topic);
                    rlyAdapter.setTK_TC(tk, tc);
                    rlyAdapter.setList(rlylist);
                    rlyAdapter.setShowHideFloorListener(showHideFloorListener);
                    ace_post_comment_list_id.setAdapter(rlyAdapter);
                    dact.scrollToCommentTop();
                }
                // The button is shown again only when more replies exist than one page, e.g.
                // rlyCount 45 against 20. It is never hidden here, and its label is reset even
                // after a failed load.
                if (rlyCount > defShowRlys) {
                    ace_dstail_look_more.setVisibility(View.VISIBLE);
                }
                ace_dstail_look_more.setText("查看更多");
                // Incremented even when the load failed, so a failed reload still leaves it at 2.
                pageindex++;
            }
        }).exec();

    }

    /**
     * Does nothing when there are 3 or fewer replies or when the button label differs from "查看更多".
     * Otherwise it opens ReplyActivity with the current state; lists and beans are serialized with
     * Gson, so they travel as JSON text, not as objects.
     */
    private void loadMoreReply()
    {
        if (rlyCount <= 3 || !ace_dstail_look_more.getText().toString().equals("查看更多")) return;
        Intent replyIntent = new Intent(act, ReplyActivity.class);
        replyIntent.putExtra("topicid", topic.topicid);
        replyIntent.putExtra("tk", tk);
        replyIntent.putExtra("tc", tc);
        replyIntent.putExtra("rlylist", new Gson().toJson(rlylist));
        replyIntent.putExtra("topic", new Gson().toJson(topic));
        replyIntent.putExtra("isreplyhidetopic", isreplyhidetopic);
        replyIntent.putExtra("canreply", canreply);
        replyIntent.putExtra("replymsg", replymsg);
        replyIntent.putExtra("islogin", islogin);
        replyIntent.putExtra("isVoted", isVoted);
        replyIntent.putExtra("ismyself", ismyself);
        replyIntent.putExtra("rlyCount", rlyCount);
        replyIntent.putExtra("bestanswer", new Gson().toJson(bestanswer));
        replyIntent.putExtra("content", new Gson().toJson(content));
        replyIntent.putExtra("exlist", new Gson().toJson(exlist));
        act.startActivity(replyIntent);
    }

    /**
     * Null or empty text is rejected with a toast before any network work. On success (rlyid above
     * 0) nothing is reloaded from the server: a local floor is built from the static user fields
     * and the current time and inserted at the top of the adapter.
     */
    public void sendReply(final String msg, int refid)
    {
        if (TextUtils.isEmpty(msg)) {
            Msg.show(context, "请填写回复内容");
            return;
        }
        new LoginHelper(context).isLogin(1);

        Msg.showdialog(act, "正在发表评论,请稍后...");

        PostReplyTask task = new PostReplyTask(act);
        task.setContext(context).setRefid(0).setTopicid(topic.topicid).setMessage(msg).setRefid(refid);

        task.setListener(new PostReplyTask.PostReplyOver() {

            @Override
            public void onOver(WriteRlyPageBean result)
            {
                Msg.hideDialog();
                if (result != null && result.rlyid > 0) {
                    ace_endit_comment_content_id.setText("");
                    ace_post_comment_list_empty.setVisibility(View.GONE);
                    Msg.show(context, "回复成功");
                    RlyBean rlybean = new RlyBean();
                    rlybean.rlydate = System.currentTimeMillis();
                    rlybean.nick = UserBean.nick;
                    rlybean.headimg = UserBean.userface;
                    rlybean.topicid = topic.topicid;
                    rlybean.rid = result.rlyid;
                    rlybean.userid = UserBean.userid;
                    rlybean.ip = "203.0.113.7";

                    PartContentBean contentbean = new PartContentBean();
                    contentbean.parttype = 1;
                    contentbean.msg = msg;
                    contentbean.height = 0;
                    contentbean.width = 0;
                    contentbean.size = 0;
                    contentbean.img = "";
                    List<PartContentBean> contentlist = Expressions.getBqTextList(msg);
                    rlybean.contentlist = contentlist;
                    List<RlyBean> floor = new ArrayList<RlyBean>();
                    // Entries waiting in dact.floorList are copied ahead of the new reply, and the
                    // activity's list is then set to null, so the next post starts without them.
                    if (dact.floorList != null && dact.floorList.size() > 0) {
                        for (RlyBean f : dact.floorList) {
                            floor.add(f);
                        }
                    }
                    dact.floorList = null;
                    replyFlag = true;
                    floor.add(rlybean);
                    RlyFloorBean floorbean = new RlyFloorBean();
                    floorbean.floor = floor;

                    // Index 0 puts the new floor first; the list view is then bound to the same
                    // adapter again.
                    rlyAdapter.add(floorbean, 0);
                    defShowRlys++;
                    // Once defShowRlys reaches two pages, pageindex advances by defShowRlys
                    // divided by two pages: with a page size of 20, the post that brings it to 40
                    // adds 1.
                    if (defShowRlys >= defPageSize * 2) {
                        pageindex += (defShowRlys / (defPageSize * 2));
                    }
                    // The local total and the topic's own count both rise by one, so the header
                    // and any later ReplyActivity launch carry the new total.
                    rlyCount++;
                    topic.rlycount++;
                    ace_post_detail_comment_number_id.setVisibility(View.VISIBLE);
                    ace_post_detail_comment_number_line_id.setVisibility(View.VISIBLE);
                    ace_post_detail_comment_number_id.setText("全部评论" + "(" + rlyCount + ")");
                    rlyAdapter.setRlyCount(rlyCount);
                    ace_post_comment_list_id.setAdapter(rlyAdapter);
                    // Having replied, the user may now see the reply-visible part, and
                    // contentBottom tries to build it.
                    isreplyhidetopic = true;
                    contentBottom();
                }
                // This check is separate from the success check, so a result with both a positive
                // rlyid and a positive errortype shows both toasts.
                if (result != null && result.errortype > 0) {
                    Msg.show(context, result.msg);
                }
            }
        }).exec();
    }

    /**
     * The flag is set before the branch and cleared only when the hidden part could not be shown,
     * so a later call, such as one after a post, retries. For a topic whose tk differs from
     * TK.HIDE, the flag stays set and nothing is shown.
     */
    public void contentBottom()
    {
        if (contentBottomflag) {
            return;
        }

        View hidetopic = findViewById(R.id.acr_post_deatil_text_tip_id);
        LinearLayout hidetopicly = (LinearLayout) findViewById(R.id.ace_post_hide_main);

        contentBottomflag = true;

        if (tk == TK.HIDE) {

            if (isreplyhidetopic && hidetopicly != null && hideinfo != null) {
                DetailHelper.createContentView(pool, context, topic.title, hideinfo, hidetopicly);
                hidetopic.setVisibility(View.GONE);
                hidetopicly.setVisibility(View.VISIBLE);
            }
            else {
                hidetopic.setVisibility(View.VISIBLE);
                contentBottomflag = false;
            }
            // The tip area is shown whether or not the hidden part was built.
            topicbottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only acts when replies are disabled: the bottom area and the lock view are shown, and a
     * non-empty replymsg is shown on several lines.
     */
    protected void stateBottom()
    {
        if (topic.tstate != 2 && topic.tstate != 3) {
            int isFoot = topic.isFoot;
        }

        if (!canreply) {
            topicbottom.setVisibility(View.VISIBLE);
            // 屏蔽回复
            View wishtopic = findViewById(R.id.ace_layout_lock_id);
            wishtopic.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(replymsg)) {
                // Each "///" becomes a line break, so "a///b" shows as two lines. The result is
                // written back into the field, so a second call finds no "///" left.
                replymsg = replymsg.replace("///", "\n");
                TextView oplog = (TextView) findViewById(R.id.ace_post_lock_text_time_id);
                oplog.setSingleLine(false);
                oplog.setText(replymsg);
            }
        }
    }

    public void setRefreshReplyFinisheListener(RefreshReplyFinisheListener _listener)
    {
        refreshReplyFinisheListener = _listener;
    }

    /**
     * Callback for the end of a reply reload in commentOnlyAuthor.
     */
    public interface RefreshReplyFinisheListener
    {
        void refreshFinishe();
    }

    /**
     * Feeds a synthetic key-down straight to the text field's onKeyDown, so the delete cell edits
     * the text as a pressed key would; no key-up is sent.
     */
    private void keyPressed(int keyCode)
    {
        try {
            if (ace_endit_comment_content_id != null) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                ace_endit_comment_content_id.onKeyDown(keyCode, event);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
