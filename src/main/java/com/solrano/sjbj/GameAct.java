/*
 * Personal center screen that shows either the signed-in user or another user chosen through the
 * "userid" extra, with ismyself deciding how several rows behave. initView finds the rows and
 * attaches this activity as their shared click handler, initEvent adds the avatar, space and
 * sign-in listeners, and initData works out whose page it is and handles a missing login. A tap on
 * a row opens a related screen: profile editing, settings, the message list or a chat, the
 * download manager, or MyListAct with a list index. The sign-in button runs SignInTask and hands
 * its SignBean to signAction, which reports the error or offers the sign details.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrano.common.user.UserBean;
import com.solrano.lexundownmanager.DloadMainAct;
import com.solrano.login.UpdateUserinfoActivity;
import com.solrano.msglib.MessageConversationList;
import com.solrano.sjbj.bean.SignBean;
import com.solrano.sjbj.task.SignInTask;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;

import java.io.Serializable;

public class GameAct extends BaseActivity implements View.OnClickListener {
    LinearLayout phone_ace_layout_mine_id;// 我的信息
    LinearLayout phone_ace_layout_set_up_id;// 设置
    LinearLayout phone_ace_layout_my_xiaoxi_id;
    LinearLayout phone_ace_layout_my_kongjian_id;
    LinearLayout phone_ace_layout_my_fatie_id;// 我发表的主题
    LinearLayout phone_ace_layout_my_huitie_id;// 我回复的主题
    LinearLayout phone_ace_layout_my_shoucang_id;// 我收藏的主题
    LinearLayout phone_ace_layout_my_down_id;// 我下载的
    private ImageView phone_ace_persnal_center_head_img_id;// 头像
    private TextView phone_ace_text_information_name_id;
    private TextView phone_ace_text_use_id;
    TextView phone_ace_keyongfen_id;
    TextView phone_ace_duanwei_id;
    TextView phone_ace_zhiwu_id;
    TextView phone_ace_jiang_id;
    TextView id_message_tips;// 消息提示

    /**
     * Starts at 0, and initData replaces it with the "userid" extra or, when that extra is absent,
     * with UserBean.userid.
     */
    private int userid = 0;
    private String nick = "";
    private String avatar = "";
    /**
     * True when the viewed user is the signed-in one; it decides the space address, the sign-in
     * listener and what the set-up and message rows do.
     */
    private boolean ismyself = true;
    private View solrano_ace_btn_one_key_registration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_ace_new_game);
        // The returned login object is not kept here; initLogin() is called again wherever the
        // login state or key is needed.
        initLogin();
        BaseApplication.IsClickTopicItem = false;
        backkeyExit = false;

    }

    @Override
    protected void initView() {
        super.initView();
        phone_ace_layout_mine_id = (LinearLayout) findViewById(R.id.phone_ace_layout_mine_id);
        phone_ace_layout_mine_id.setOnClickListener(this);// 个人信息的监听

        phone_ace_layout_set_up_id = (LinearLayout) findViewById(R.id.phone_ace_layout_set_up_id);//设置
        phone_ace_layout_my_xiaoxi_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_xiaoxi_id);// 我的消息
        phone_ace_layout_my_kongjian_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_kongjian_id);// 我的空间
        phone_ace_layout_set_up_id.setOnClickListener(this);
        phone_ace_layout_my_xiaoxi_id.setOnClickListener(this);

        phone_ace_layout_my_fatie_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_fatie_id);//我发表的主题
        phone_ace_layout_my_huitie_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_huitie_id);//我回复的主题
        phone_ace_layout_my_shoucang_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_shoucang_id);//我收藏的主题

        phone_ace_layout_my_fatie_id.setOnClickListener(this);
        phone_ace_layout_my_huitie_id.setOnClickListener(this);
        phone_ace_layout_my_shoucang_id.setOnClickListener(this);

        phone_ace_layout_my_down_id = (LinearLayout) findViewById(R.id.phone_ace_layout_my_down_id);//我下载的
        phone_ace_layout_my_down_id.setOnClickListener(this);

        phone_ace_persnal_center_head_img_id = (ImageView) findViewById(R.id.phone_ace_pic_id);//头像
        phone_ace_text_information_name_id = (TextView) findViewById(R.id.phone_ace_name_id);//昵称
        phone_ace_text_use_id = (TextView) findViewById(R.id.phone_ace_id_id);//id号

        phone_ace_keyongfen_id = (TextView) findViewById(R.id.phone_ace_keyongfen_id);
        phone_ace_duanwei_id = (TextView) findViewById(R.id.phone_ace_duanwei_id);
        phone_ace_zhiwu_id = (TextView) findViewById(R.id.phone_ace_zhiwu_id);
        phone_ace_jiang_id = (TextView) findViewById(R.id.phone_ace_jiang_id);
        id_message_tips = (TextView) findViewById(R.id.id_message_tips);//消息提示
        solrano_ace_btn_one_key_registration = findViewById(R.id.solrano_ace_btn_one_key_registration);
        initPool();
    }

    /**
     * Marks a logout in BaseApplication, then calls SystemUtil.systemQuit(act, true) at once while
     * a background thread waits one second before switching DefaultAct to the TRADELIST tab and
     * clearing its message count.
     */
    private void changeUserLogin() {// 切换用户登录
        BaseApplication.useLoginOut = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // DefaultAct changes touch the UI, so they are posted to the main thread rather
                // than run on the sleeping worker thread.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DefaultAct.setTabIndex(DefaultAct.TRADELIST);
                        DefaultAct.noticeMessage(0);// 设为0不带数字
                    }
                });
            }
        });
        thread.start();
        SystemUtil.systemQuit(act, true);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        phone_ace_persnal_center_head_img_id
                .setOnClickListener(new View.OnClickListener() {// 头像修改编辑
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                UpdateUserinfoActivity.class);
                        startActivity(intent);
                    }
                });
        phone_ace_layout_my_kongjian_id
                .setOnClickListener(new View.OnClickListener() {// 移至空间
                    @Override
                    public void onClick(View v) {
                        String visiturl = "";
                        // The user's own space and another user's space use different pages, and
                        // the second is given the viewed userid.
                        if (ismyself) {
                            visiturl = "http://zone.sample-site.example/zone/index.aspx?vs=1";
                        } else
                            visiturl = "http://zone.sample-site.example/zone/showmyzone.aspx?vs=1&friuserid="
                                    + userid;
                        SystemUtil.openWebSiteV2(context, visiturl);
                    }
                });
        // The listener is attached only if ismyself is true when initEvent runs; without it, a tap
        // on the button does nothing.
        if (ismyself)
            solrano_ace_btn_one_key_registration
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Msg.showdialog(act, "正在签到...");
                            SignInTask task = new SignInTask(act);
                            // The sign-in request carries the MD5 key taken from the current
                            // login.
                            task.setMd5Key(initLogin().getMd5Key());
                            task
                                    .setListener(
                                            new SignInTask.SignInTaskListener() {
                                                @Override
                                                public void onOver(
                                                        SignBean result) {
                                                    // The progress dialog is closed before the result is
                                                    // handled, so it never stays behind the result
                                                    // dialog or toast.
                                                    Msg.hideDialog();
                                                    signAction(result);
                                                }
                                            }).exec();
                        }
                    });
    }

    /**
     * A null result gives a generic message and a nonzero errortype shows the server message; only
     * a success opens the dialog whose OK button leads to SignDetailAct.
     */
    private void signAction(final SignBean result) {
        if (result == null)
            Msg.show(context, "异常");
        else if (result.errortype != 0)
            Msg.show(context, result.msg);
        else {
            final DialogBox dialog = new DialogBox(act, result.msg);
            dialog.setOkText("查看详情");
            dialog.setListener(new DialogBox.OnDialogBoxButtonClick() {// 弹出框
                        @Override
                        public void onOk() {
                            Intent intent = new Intent(context,
                                    SignDetailAct.class);
                            Bundle bd = new Bundle();
                            // The sign entries go to SignDetailAct as a Serializable extra under
                            // "signdetail", so result.list has to be serializable at runtime.
                            bd.putSerializable("signdetail",
                                    (Serializable) result.list);
                            intent.putExtras(bd);
                            startActivity(intent);
                            dialog.dialogMiss();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dialogMiss();
                        }
                    });
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            // The signed-in id is used as the default, so an Intent without "userid" always opens
            // the user's own page.
            userid = intent.getIntExtra("userid", UserBean.userid);
            ismyself = userid == UserBean.userid;
            if (ismyself) {
                nick = UserBean.nick;
                avatar = UserBean.userface;
            } else {
                // For another user the nickname and avatar come only from the extras, so they are
                // null when the caller does not send them.
                nick = intent.getStringExtra("nick");
                avatar = intent.getStringExtra("avatar");
                backkeyExit = false;
            }
        }
        // Without a login, the main screen is set to the TRADELIST tab, and a page for another
        // user is closed at once.
        if (!initLogin().isLogin()) {
            DefaultAct.setTabIndex(DefaultAct.TRADELIST);
            if (!ismyself)
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && data != null) {
            data.getStringExtra("title");
            data.getIntExtra("pos", -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.phone_ace_layout_mine_id:// 上方的个人信息
                intent = new Intent(context, UpdateUserinfoActivity.class);
                startActivity(intent);
                break;
            case R.id.phone_ace_layout_set_up_id:// 设置
                // When viewing someone else, the settings row works as a back button instead.
                if (ismyself) {
                    intent = new Intent(context, SetUpAct.class);
                    startActivity(intent);
                } else
                    goback();
                break;
            case R.id.phone_ace_layout_my_xiaoxi_id:// 消息
                // For the own page, the unread marker and the main screen's counter are cleared
                // before the conversation list opens.
                if (ismyself) {
                    id_message_tips.setVisibility(View.GONE);
                    DefaultAct.noticeMessage(0);// 设为0不带数字
                    intent = new Intent();
                    intent.setClass(context,
                            MessageConversationList.class);
                    this.startActivity(intent);
                } else {
                    // For another user, the row opens a direct conversation with that userid and
                    // nickname.
                    com.solrano.msglib.SystemUtil.gotoMessageDetail(context,
                            userid, nick, false);
                }
                break;
            case R.id.phone_ace_layout_my_fatie_id:// 我发表的主题
                gotoTopicList(0);
                break;
            case R.id.phone_ace_layout_my_huitie_id:// 我回复的主题
                gotoTopicList(1);
                break;
            case R.id.phone_ace_layout_my_shoucang_id:// 我收藏的主题
                gotoTopicList(2);
                break;
            case R.id.phone_ace_layout_my_down_id:// 我下载的
                intent = new Intent(context, DloadMainAct.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The index picks which list MyListAct shows, as the case labels in onClick describe; userid
     * and ismyself are passed so that list belongs to the user shown here.
     */
    private void gotoTopicList(int index) {
        Intent listIntent = new Intent(this, MyListAct.class);
        listIntent.putExtra("index", index);
        listIntent.putExtra("userid", userid);
        listIntent.putExtra("ismyself", ismyself);
        startActivity(listIntent);
    }

}
