/*
 * Shows a profile page that serves either the signed-in user or another user, chosen by comparing
 * the intent's "userid" extra with UserBean.userid and kept in the ismyself flag. onCreate runs
 * initView, initEvent and initData in that order; initView must run first because the other two
 * read ismyself and the view fields it fills. Three tabs (posts, replies, collections) share
 * parallel arrays indexed 0 to 2: a pull-to-refresh list, its inner ListView, a footer view and a
 * MyTopicFillListView loader that is created only when its tab is first loaded. Signature, coin
 * balance, avatar and rank come from asynchronous tasks whose callbacks update the header. When
 * BaseApplication.useLoginOut is set, the next onResume reloads the header and drops every loader
 * so tab 0 loads again from scratch.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrano.common.user.UserBean;
import com.solrano.common.utils.ImageUtil;
import com.solrano.common.utils.UBitmap;
import com.solrano.lexundownmanager.DloadMainAct;
import com.solrano.lexundownmanager.utils.DownConfig;
import com.solrano.login.UpdateUserinfoActivity;
import com.solrano.login.utils.LoginHelper;
import com.solrano.loginlib.bean.json.UserInfoJsonBean;
import com.solrano.msglib.MessageConversationList;
import com.solrano.sjbj.adapter.MyTopicFillListView;
import com.solrano.sjbj.bean.SignBean;
import com.solrano.sjbj.task.ReadSignatureTask;
import com.solrano.sjbj.task.ReadUserInfoTask;
import com.solrano.sjbj.task.SignInTask;
import com.solrano.sjbj.util.CIM;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.pagebean.MyInfoPageBean;

import java.io.Serializable;

public class CopyOfMyselfAct extends BaseActivity {
    /**
     * Replaced in initView by the intent's "userid" extra; when the extra is absent it defaults to
     * UserBean.userid, so the page opens as the user's own.
     */
    private int userid = 0;
    private String nick = "";
    private String avatar = "";
    /**
     * Drives almost every branch below: which buttons are wired, which labels and tabs show, and
     * whether nick and avatar come from UserBean or from the intent.
     */
    private boolean ismyself = true;

    /**
     * Holds a tab index from 0 to 2 into the per-tab arrays; last_tabindex only keeps the previous
     * value during a radio click.
     */
    int cur_tabindex = 0;
    int last_tabindex = 0;
    private ImageButton flea_mine_btn_setup, flea_mine_btn_email;

    private ImageView phone_ace_persnal_center_head_img_id;
    private TextView phone_ace_text_information_name_id;
    private TextView phone_ace_text_use_id;
    private LinearLayout phone_ace_layou_mine_id;
    private View flea_mine_edit_information;
    private Button select_album_btn;
    private TextView flea_shoot_preview_id;

    private RadioButton phone_mine_radbtn_post_id, phone_mine_radbtn_repost_id,
            phone_mine_radbtn_collect_id;
    private ListView phone_mine_list_id;

    private TextView flea_text_lebin_id;
    private View ace_myinfo_updateavatar, flea_mine_zhengbi_id,
            flea_mine_play_game_id, ace_download_enter;
    private View phone_ace_mine_ico_download_id;

    /**
     * All four arrays have length 3 and share indexes, so index i always refers to one tab; a null
     * mytrade[i] means that tab has never loaded or its last load failed.
     */
    private PullToRefreshListView[] pullToRefreshListView;
    private ListView[] listviews;
    private View[] bottomview;
    private MyTopicFillListView[] mytrade;
    private TextView phone_ace_mine_ico_message_id;
    private View phone_ace_mine_ico_choujiang_id;
    private View solrano_mine_text_visit_zone;

    private View solrano_ace_btn_one_key_registration;
    private TextView solrano_mine_text_grade_id;

    /**
     * Maps the three radio ids to tab indexes 0, 1 and 2; any other id is logged and ignored, and
     * clicking the tab that is already current does nothing.
     */
    private View.OnClickListener radioClickEvent = new View.OnClickListener() {
        public void onClick(View v) {
            int index = 0;
            if (v.getId() == R.id.phone_mine_radbtn_post_id) {
                index = 0;
            } else if (v.getId() == R.id.phone_mine_radbtn_repost_id) {
                index = 1;
            } else if (v.getId() == R.id.phone_mine_radbtn_collect_id) {
                index = 2;
            } else {
                Log.e(HXY, "程序异常,搜索: radioClickEvent");
                return;
            }

            // The current tab changes only after the login check passes, so a refused click can
            // be repeated on the same tab.
            last_tabindex = cur_tabindex;
            // Example: on tab 0 a click on the replies button gives index 1, which differs from 0,
            // so if isLogin(1) passes, cur_tabindex becomes 1 and showListView(1) runs.
            if (last_tabindex != index) {
                if (initLogin().isLogin(1)) {
                    cur_tabindex = index;
                    showListView(index);
                }
            }
        }
    };

    /**
     * 数据是否已经有加载过
     */
    private boolean isread = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there depends on
        // it.
        setContentView(R.layout.phone_ace_personal_center);
        initLogin();
        initView();
        initEvent();
        initData();
        // 置标记,执行该动作,后进行回复
        BaseApplication.IsClickTopicItem = false;
    }

    @Override
    protected void initView() {
        super.initView();

        Intent intent = getIntent();
        if (intent != null) {
            // If the id equals the signed-in user's id, the header data comes from UserBean;
            // otherwise the "nick" and "avatar" extras are used as they stand and may be null.
            this.userid = intent.getIntExtra("userid", UserBean.userid);
            this.ismyself = userid == UserBean.userid;
            if (ismyself) {
                this.nick = UserBean.nick;
                this.avatar = UserBean.userface;
            } else {
                this.nick = intent.getStringExtra("nick");
                this.avatar = intent.getStringExtra("avatar");

                // 不需要退出设置
                backkeyExit = false;
            }

        }

        flea_mine_btn_setup = (ImageButton) findViewById(R.id.flea_mine_btn_setup);
        flea_mine_btn_email = (ImageButton) findViewById(R.id.flea_mine_btn_email);
        phone_ace_persnal_center_head_img_id = (ImageView) findViewById(R.id.phone_ace_persnal_center_head_img_id);

        // 用户名
        phone_ace_text_information_name_id = (TextView) findViewById(R.id.phone_ace_text_information_name_id);
        phone_ace_text_use_id = (TextView) findViewById(R.id.phone_ace_text_use_id);
        phone_ace_layou_mine_id = (LinearLayout) findViewById(R.id.phone_ace_layou_mine_id);
        flea_mine_edit_information = findViewById(R.id.flea_mine_edit_information); // 头像更改
        select_album_btn = (Button) findViewById(R.id.select_album_btn);
        flea_shoot_preview_id = (TextView) findViewById(R.id.flea_shoot_preview_id); // 签名档还没有判断文本是否为空则要设置为不可见, 默认是不可见的
        phone_mine_radbtn_post_id = (RadioButton) findViewById(R.id.phone_mine_radbtn_post_id);
        phone_mine_radbtn_repost_id = (RadioButton) findViewById(R.id.phone_mine_radbtn_repost_id);
        phone_mine_radbtn_collect_id = (RadioButton) findViewById(R.id.phone_mine_radbtn_collect_id);
        phone_mine_list_id = (ListView) findViewById(R.id.phone_mine_list_id); // ListView
        // 乐币
        flea_text_lebin_id = (TextView) findViewById(R.id.flea_text_lebin_id);

        // 数据更新
        ace_myinfo_updateavatar = findViewById(R.id.ace_myinfo_updateavatar);

        flea_mine_zhengbi_id = findViewById(R.id.flea_mine_zhengbi_id);
        flea_mine_play_game_id = findViewById(R.id.flea_mine_play_game_id);
        ace_download_enter = findViewById(R.id.ace_download_enter);
        // 当前有游戏任务下载
        phone_ace_mine_ico_download_id = findViewById(R.id.phone_ace_mine_ico_download_id);

        // Index 0 is posts, 1 is replies and 2 is collections, the same order used by
        // radioClickEvent and by the typeid mapping in readListView; the footer array starts with
        // null entries.
        pullToRefreshListView = new PullToRefreshListView[3];
        listviews = new ListView[3];
        pullToRefreshListView[0] = (PullToRefreshListView) findViewById(R.id.phone_mine_posted_list_id);
        pullToRefreshListView[1] = (PullToRefreshListView) findViewById(R.id.phone_mine_replys_list_id);
        pullToRefreshListView[2] = (PullToRefreshListView) findViewById(R.id.phone_mine_collect_list_id);
        listviews[0] = pullToRefreshListView[0].getRefreshableView();
        listviews[1] = pullToRefreshListView[1].getRefreshableView();
        listviews[2] = pullToRefreshListView[2].getRefreshableView();
        // footer ListView
        bottomview = new View[3];

        phone_ace_mine_ico_message_id = (TextView) findViewById(R.id.phone_ace_mine_ico_message_id);
        // The unread badge starts hidden; on the user's own page onResume passes it to
        // DefaultAct.setMessageNoticeOnSelf.
        phone_ace_mine_ico_message_id.setVisibility(View.GONE);
        // 默认不可见
        flea_shoot_preview_id.setVisibility(View.GONE);

        phone_ace_mine_ico_choujiang_id = findViewById(R.id.phone_ace_mine_ico_choujiang_id);

        mytrade = new MyTopicFillListView[3];

        solrano_mine_text_visit_zone = findViewById(R.id.solrano_mine_text_visit_zone);
        solrano_ace_btn_one_key_registration = findViewById(R.id.solrano_ace_btn_one_key_registration);

        solrano_mine_text_grade_id = (TextView) findViewById(R.id.solrano_mine_text_grade_id);
        // The grade line starts empty until readUserInfo fills it or hides it.
        solrano_mine_text_grade_id.setText("");

        // The same two header buttons carry different icons per mode, and their click handlers in
        // initEvent branch on ismyself the same way: settings and messages on the own page, back
        // and chat on another user's page.
        if (ismyself) {
            flea_mine_btn_setup.setImageResource(R.drawable.ioc_setup_btn_pre);
            flea_mine_btn_email.setImageResource(R.drawable.ioc_email_btn_pre);
            solrano_ace_btn_one_key_registration.setVisibility(View.VISIBLE);
            phone_ace_mine_ico_choujiang_id.setVisibility(View.GONE);
        } else {
            flea_mine_btn_setup.setImageResource(R.drawable.message_login_back_hover);
            flea_mine_btn_email.setImageResource(R.drawable.phone_ace_ioc_talking);
            solrano_ace_btn_one_key_registration.setVisibility(View.GONE);
            phone_ace_mine_ico_choujiang_id.setVisibility(View.GONE);
        }

        // Another user's page shows no coin balance and no collections tab, so only tabs 0 and 1
        // can be chosen there.
        if (!ismyself) {
            flea_text_lebin_id.setVisibility(View.GONE);
            phone_mine_radbtn_collect_id.setVisibility(View.GONE);
        }

        // Runs last in initView; the pool field is later handed to CIM for the avatar and to each
        // MyTopicFillListView.
        initPool();
    }

    /**
     * Sets BaseApplication.useLoginOut so the next onResume rebuilds the page, then starts a
     * thread that waits one second before switching DefaultAct to the TRADELIST tab and clearing
     * its message count on the UI thread.
     */
    private void changeUserLogin() {
        BaseApplication.useLoginOut = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The tab switch touches views, so it is posted back to the UI thread instead of
                // running on the sleeping worker thread.
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        DefaultAct.setTabIndex(DefaultAct.TRADELIST);
                        DefaultAct.noticeMessage(0);
                    }
                });
            }
        }).start();

        // Resetting the radio button and cur_tabindex to 0 matches the showListView(0) that
        // onResume performs once useLoginOut is seen.
        phone_mine_radbtn_post_id.setChecked(true);
        cur_tabindex = 0;
        // 退出操作
        SystemUtil.systemQuit(act, true);
    }

    protected void initEvent() {
        super.initEvent();

        if (ismyself) {
            // Logout is only offered on the user's own page; OK in the confirmation dialog runs
            // changeUserLogin before dismissing, while Cancel only dismisses.
            select_album_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final DialogBox dialog = new DialogBox(act,
                            "确定退出当前登录吗?");
                    dialog.setListener(new DialogBox.OnDialogBoxButtonClick() {
                        public void onOk() {
                            changeUserLogin();
                            dialog.dialogMiss();
                        }

                        public void onCancel() {
                            dialog.dialogMiss();
                        }
                    });
                }
            });

            // Opens profile editing; when the user returns, onResume compares the stored avatar
            // with LoginHelper's face and redraws it if the two differ.
            ace_myinfo_updateavatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            UpdateUserinfoActivity.class);
                    startActivity(intent);

                }
            });

            // 乐抽奖
            phone_ace_mine_ico_choujiang_id
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

        } else {
            // On another user's page the logout button and the avatar edit entry are hidden
            // instead of wired.
            select_album_btn.setVisibility(View.GONE);
            flea_mine_edit_information.setVisibility(View.GONE);
        }

        // 发消息
        flea_mine_btn_email.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ismyself) {
                    phone_ace_mine_ico_message_id.setVisibility(View.GONE);
                    DefaultAct.noticeMessage(0);
                    Intent intent = new Intent();
                    intent.setClass(context, MessageConversationList.class);
                    // 进入消息页
                    startActivity(intent);
                } else {
                    // 进入楼中楼
                    com.solrano.msglib.SystemUtil.gotoMessageDetail(context,
                            userid, nick, false);
                }
            }
        });

        // Reuses one button: the settings screen on the own page, goback on another user's page.
        flea_mine_btn_setup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 进入设置页
                if (ismyself) {
                    Intent intent = new Intent(context, SetUpAct.class);
                    startActivity(intent);
                } else {
                    // 直接返回
                    goback();
                }
            }
        });

        // findViewById returns null when the layout lacks an id, so these optional entries get
        // listeners only when they exist.
        if (flea_mine_zhengbi_id != null) {
            flea_mine_zhengbi_id.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The page URL carries the session id, UserBean.lxt and the channel id as
                    // query parameters and is opened through SystemUtil.openWebSiteV2.
                    String uri = "http://g.portal.example/gamepage/gamezb.aspx?sid="
                            + SystemUtil.getSid(CopyOfMyselfAct.this) + "&lxt=" + UserBean.lxt + "&qd=" + SystemUtil.getChannelid(CopyOfMyselfAct.this);
                    SystemUtil.openWebSiteV2(context, uri);
                }
            });

        }

        // 下载管理
        if (ace_download_enter != null) {
            ace_download_enter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DloadMainAct.class);
                    startActivity(intent);
                }
            });
        }

        if (flea_mine_play_game_id != null) {
            flea_mine_play_game_id.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String uri = "http://g.portal.example/gamepage/gamegg.aspx?sid="
                            + SystemUtil.getSid(CopyOfMyselfAct.this) + "&lxt=" + UserBean.lxt + "&qd=" + SystemUtil.getChannelid(CopyOfMyselfAct.this);
                    SystemUtil.openWebSiteV2(context, uri);
                }
            });
        }

        // 点击错误页面时重新加载
        setClickErrorLayoutListener(new ClickErrorLayout() {
            public void onClick() {
                // 执行渲染操作
                readSignature();
                readUserInfo();
                readListView(cur_tabindex);
            }
        });

        solrano_mine_text_visit_zone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String visiturl;
                // The own page opens the zone index, while another user's page passes that user's
                // id as friuserid.
                if (ismyself) {
                    visiturl = "http://zone.portal.example/zone/index.aspx?vs=1";

                } else {
                    visiturl = "http://zone.portal.example/zone/showmyzone.aspx?vs=1&friuserid="
                            + userid;
                }

                SystemUtil.openWebSiteV2(context, visiturl);
            }
        });

        if (ismyself) {
            // Sign-in is only wired on the own page: a progress dialog is shown, the task carries
            // the login helper's md5 key, and onOver hides the dialog before handing the result to
            // signAction.
            solrano_ace_btn_one_key_registration.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Msg.showdialog(act, "正在签到...");
                    SignInTask task = new SignInTask(act);
                    task.setMd5Key(initLogin().getMd5Key());
                    task.setListener(new SignInTask.SignInTaskListener() {
                        @Override
                        public void onOver(SignBean result) {
                            Msg.hideDialog();
                            signAction(result);
                        }
                    }).exec();

                }
            });
        }

        phone_mine_radbtn_post_id.setOnClickListener(radioClickEvent);
        phone_mine_radbtn_repost_id.setOnClickListener(radioClickEvent);
        phone_mine_radbtn_collect_id.setOnClickListener(radioClickEvent);
    }

    /**
     * A null result gives a generic message and a non-zero errortype shows the server's msg; only
     * errortype 0 opens a dialog whose OK button opens SignDetailAct.
     */
    private void signAction(final SignBean result) {
        if (result == null) {
            Msg.show(context, "异常");
        } else {
            if (result.errortype != 0) {
                Msg.show(context, result.msg);
            } else {
                final DialogBox dialog = new DialogBox(act, result.msg);
                dialog.setOkText("查看详情");
                dialog.setListener(new DialogBox.OnDialogBoxButtonClick() {
                    public void onOk() {
                        try {
                            Intent intent = new Intent(context, SignDetailAct.class);
                            Bundle bd = new Bundle();
                            // result.list travels as the "signdetail" extra; any exception from
                            // the cast or from startActivity is caught and printed, and the dialog
                            // is still dismissed.
                            bd.putSerializable("signdetail", (Serializable) result.list);
                            intent.putExtras(bd);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        dialog.dialogMiss();
                    }

                    public void onCancel() {

                        dialog.dialogMiss();
                    }
                });

            }

        }

    }

    protected void initData() {
        super.initData();
        // Another user's page relabels all three tabs, even though the collections tab was already
        // hidden in initView.
        if (!ismyself) {
            phone_mine_radbtn_post_id.setText("TA的发帖");
            phone_mine_radbtn_repost_id.setText("TA的回帖");
            phone_mine_radbtn_collect_id.setText("TA的收藏");
        }
        flea_shoot_preview_id.setText("");
        // 异步加载
        if (initLogin().isLogin()) {
            readListView(0);
        } else {
            DefaultAct.setTabIndex(DefaultAct.TRADELIST);
            if (!ismyself)
                CopyOfMyselfAct.this.finish();
        }

        // 异步加载
        readSignature();
        readUserInfo();
    }

    /**
     * Loads the signature for this page's userid; the callback also sets the coin label and the
     * avatar.
     */
    private void readSignature() {
        ReadSignatureTask readsign = new ReadSignatureTask(act);
        readsign.setUserid(userid);
        readsign.setListener(new ReadSignatureTask.ReadSignatureListener() {
            @Override
            public void onOver(UserInfoJsonBean result) {

                // A missing or empty signature hides the signature line.
                if (result == null || result.info == null || TextUtils.isEmpty(result.info.memo)) {
                    flea_shoot_preview_id.setVisibility(View.GONE);
                } else {
                    flea_shoot_preview_id.setText(result.info.memo);
                    // 默认不可见 value 有值的情况下 为可见
                    flea_shoot_preview_id.setVisibility(View.VISIBLE);
                }
                if (result != null && result.info != null) {
                    // For the user's own page, showAvatar gets null and falls back to
                    // UserBean.userface; for others it gets the face returned here.
                    // A positive coin value already held by LoginHelper is kept; on the user's own
                    // page the server value only fills it in when it is zero or less.
                    if (ismyself && LoginHelper.UserStone <= 0)
                        LoginHelper.UserStone = result.info.stone;
                    // The label always shows LoginHelper.UserStone rather than this profile's own
                    // value; on another user's page the label was already hidden in initView.
                    flea_text_lebin_id.setText("乐币：" + SystemUtil.formatMoney(LoginHelper.UserStone));
                    // 显示头像
                    showAvatar(userid, ismyself ? null
                            : result.info.userface);
                }
            }
        }).exec();
    }

    /**
     * Rank and usable points are shown only on the own page with a non-null result and info; every
     * other case, including a failed load, hides the grade line.
     */
    private void readUserInfo() {
        ReadUserInfoTask readinfo = new ReadUserInfoTask(act);
        readinfo.setUserid(userid);
        readinfo.setListener(new ReadUserInfoTask.ReadUserInfoListener() {
            @Override
            public void onOver(MyInfoPageBean result) {
                if (ismyself && result != null && result.info != null) {
                    solrano_mine_text_grade_id.setVisibility(View.VISIBLE);
                    solrano_mine_text_grade_id.setText("段位："
                            + result.info.rank + "  可用分："
                            + result.info.validcent);
                } else {
                    solrano_mine_text_grade_id.setVisibility(View.GONE);
                }
            }
        }).exec();
    }

    /**
     * Precondition: index is 0 to 2. The loader is built only when mytrade[index] is null, and
     * read() runs on every call, so calling this for a tab that already has a loader triggers
     * another read.
     */
    private void readListView(final int index) {

        // 如果从来都没有执行
        if (mytrade[index] == null) {
            // flag=0为读取用户自己的相关信息，flag=1为读取其他用户的相关信息
            int flag, typeid;
            if (ismyself) {
                flag = 0;
            } else {
                flag = 1;
            }
            // The tab index maps to the server's type id: 0 gives 1, 1 gives 6 and 2 gives 8; for
            // example the collections tab asks for typeid 8.
            typeid = 0;
            switch (index) {
                case 0:
                    typeid = 1;
                    break;
                case 1:
                    typeid = 6;
                    break;
                case 2:
                    typeid = 8;
                    break;
            }

            // 显示昵称
            if (!isread) {
                isread = true;
                phone_ace_text_information_name_id.setText(nick);
                // 显示用户的用户id
                phone_ace_text_use_id.setText("(" + userid + ")");
            }
            // 进行重新加载,移除所有的视图列表项
            SystemUtil.removeFooterView(listviews[index], bottomview[index]);
            // The old footer is removed before a new one is attached, so reloading after an error
            // does not stack footers; on the first load the old footer is still null.
            bottomview[index] = this.setBottomView(listviews[index]);

            // 初始化
            mytrade[index] = new MyTopicFillListView(context, act,
                    pullToRefreshListView[index], listviews[index],
                    bottomview[index], pool);
            // flag, typeid and userid together decide whose items of which type the loader
            // fetches.
            mytrade[index].setParams(flag, typeid, userid);
            mytrade[index].setOnErrorListener(new MyTopicFillListView.MyTopicFillListViewError() {
                public void onError(String tip) {
                    mytrade[index] = null;//当网络连接超时或不可用时赋值为null，使其重新加载
                    // 处理错误情况
                    listviews[index].setVisibility(View.GONE);
                    pullToRefreshListView[index].setVisibility(View.GONE);
                    showError(tip, true, R.drawable.leuxn_ico_wifi_gray);
                }
            });
            mytrade[index]
                    .setOnEmptyListener(new MyTopicFillListView.MyTopicFillListViewEmpty() {
                        public void onEmpty(String tip) {
                            // An empty result keeps the loader, so showListView later sees isEmpty
                            // and shows its errorMsg again instead of reloading.
                            listviews[index].setVisibility(View.GONE);
                            pullToRefreshListView[index].setVisibility(View.GONE);
                            showError(tip, true);
                        }
                    });
            // The loader receives the unread badge view so it can update it.
            mytrade[index].setNewmsg(phone_ace_mine_ico_message_id);
        }
        // Both layers are made visible before read(), so rows appear as soon as they arrive.
        listviews[index].setVisibility(View.VISIBLE);
        pullToRefreshListView[index].setVisibility(View.VISIBLE);

        // 预加载数据
        mytrade[index].read();
    }

    /**
     * 显示标签所对应的组件信息
     */
    private void showListView(final int index) {

        // 隐藏所有的listview
        for (int i = 0; i < listviews.length; i++) {
            listviews[i].setVisibility(View.GONE);
            pullToRefreshListView[i].setVisibility(View.GONE);
        }

        if (mytrade[index] == null) {
            // 开始加载就行了
            readListView(index);
            return;
        }

        if (mytrade[index].isEmpty()) {
            showError(mytrade[index].errorMsg, true);
            return;
        }

        if (!SystemUtil.isNetworkAvilable(context)) {
            // 网络不可用
            if (listviews[index].getCount() <= 0) {
                // 没有数据
                showError(R.string.public_text_no_network, true,
                        R.drawable.leuxn_ico_wifi_gray);
                return;
            }
            hideError();
            listviews[index].setVisibility(View.VISIBLE);
            pullToRefreshListView[index].setVisibility(View.VISIBLE);
            return;
        }

        // 隐藏其他的所有不需要的组件
        hideError();
        // 显示值
        listviews[index].setVisibility(View.VISIBLE);
        pullToRefreshListView[index].setVisibility(View.VISIBLE);
    }

    /**
     * 显示用户的图像 如果显示的是其他人的头像 user 谁的ID ownface 是你好友显示的头像 如果是自己则不需要传送该值
     */
    private void showAvatar(int userid, String ownface) {
        String avatarurl = ownface;
        if (TextUtils.isEmpty(avatarurl)) {
            // 他人没有头像时显示默认图片
            if (!ismyself) {
                phone_ace_persnal_center_head_img_id
                        .setImageResource(R.drawable.img_hover1);
                return;
            }
            avatarurl = UserBean.userface;
        }

        if (avatarurl != null && avatarurl.indexOf("http://") == 0) {
            if (!TextUtils.isEmpty(avatarurl)) {
                CIM.from(context).displayImage(context,
                        phone_ace_persnal_center_head_img_id, avatarurl, R.drawable.img_hover1, pool, 0, new CIM.ImageManageListener() {
                            @Override
                            public void onCompleted(final Bitmap bitmap) {
                                if (bitmap != null) {
                                    Bitmap bitmap1 = ImageUtil.toRoundCorner(bitmap, 100);
                                    phone_ace_persnal_center_head_img_id.setImageBitmap(bitmap1);
                                }
                            }
                        });
            }
        } else if (avatarurl != null) {
            // Local images are decoded as thumbnails of the head size in pixels on both sides, so
            // the bitmap matches the head view before rounding.
            int w = (int) getResources().getDimension(R.dimen.phone_ace_center_head_size);
            Bitmap cachedImage = UBitmap.getThumbnailBitmap(avatarurl, w, w);
            if (cachedImage != null) {
                cachedImage = ImageUtil.toRoundCorner(cachedImage, 100);
                phone_ace_persnal_center_head_img_id
                        .setImageBitmap(cachedImage);
            }
        } else {
            phone_ace_persnal_center_head_img_id.setImageBitmap(null);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 returns an edited title and its position; pos defaults to -1 when absent,
        // data without extras is ignored, and only the current tab's adapter is updated.
        if (requestCode == 101) {
            if (data == null)
                return;

            String title = data.getStringExtra("title");
            int pos = data.getIntExtra("pos", -1);

            if (mytrade != null && mytrade[cur_tabindex] != null) {
                if (mytrade[cur_tabindex].topicadapter != null) {
                    mytrade[cur_tabindex].topicadapter.updateTitle(title, pos);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The unread badge is only kept up to date on the user's own page.
        if (ismyself){
            // 未读消息
            DefaultAct.setMessageNoticeOnSelf(phone_ace_mine_ico_message_id);
        }

        // Any exception in this block is caught and ignored, so the coin, download and logout
        // steps below still run.
        try {
            LoginHelper loginhelper = initLogin();
            String tmpavatar = loginhelper.getUserFace();
            // 如果是自己的并且头像变更
            if (ismyself && !avatar.equals(tmpavatar)) {
                // 头像变化了
                UserBean.userface = loginhelper.getUserFace();
                showAvatar(userid, UserBean.userface);
            }
            // 如果是查看自己的页面则更新信息
            // 否则 他人变更与否 不会进行频繁刷新用户昵称信息
            if (ismyself) {
                // 设置相关用户信息
                userid = UserBean.userid;
                nick = UserBean.nick;
                avatar = UserBean.userface;
                phone_ace_text_information_name_id.setText(loginhelper.getNick());
            }
            // 刷新用户签名信息
            if (ismyself && !TextUtils.isEmpty(LoginHelper.UserSign))
                flea_shoot_preview_id.setText(LoginHelper.UserSign);
        } catch (Exception ex) {

        }

        // The coin label is refreshed on every resume from LoginHelper.UserStone, which signing in
        // or readSignature may have changed.
        if (flea_text_lebin_id != null) {
            flea_text_lebin_id.setText("乐币：" + SystemUtil.formatMoney(LoginHelper.UserStone));
        }
        // 有游戏任务
        if (DownConfig.dloadingadapter != null
                && DownConfig.dloadingadapter.getCount() > 0)
            phone_ace_mine_ico_download_id.setVisibility(View.VISIBLE);
        else
            phone_ace_mine_ico_download_id.setVisibility(View.GONE);

        // After a logout the header is reloaded, the flag is cleared, the ListViews are fetched
        // again from their pull-to-refresh wrappers, footers are removed, isread is reset and
        // every loader is dropped; showListView(0) then finds mytrade[0] null and calls
        // readListView(0).
        if (BaseApplication.useLoginOut) {
            // activity销毁时只要数据不为空就不会重新加载,所以此处设置为空,使得重新加载,
            // 签名档与乐币信息
            readSignature();
            readUserInfo();
            BaseApplication.useLoginOut = false;
            listviews = new ListView[3];
            listviews[0] = pullToRefreshListView[0].getRefreshableView();
            listviews[1] = pullToRefreshListView[1].getRefreshableView();
            listviews[2] = pullToRefreshListView[2].getRefreshableView();

            for (int i = 0; i < listviews.length; i++)
                SystemUtil.removeFooterView(listviews[i], bottomview[i]);
            isread = false;
            mytrade = new MyTopicFillListView[3];
            showListView(0);
            return;
        }

    }

}
