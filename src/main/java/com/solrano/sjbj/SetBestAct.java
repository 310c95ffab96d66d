/*
 * Submits either a typed score reward (opflag 1) or an excellent mark (opflag 2) for a reply in a
 * topic through SetBaseTask. The topic id, reply id and default score come from the launching
 * intent. When the task finishes and the user is logged in, it shows the server message, closes
 * whatever is registered under the caller's "actkey", opens DetailAct for the topic and finishes.
 */
package com.solrano.sjbj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solrano.common.utils.UConvert;
import com.solrano.sjbj.task.SetBaseTask;
import com.solrano.sjbj.util.CRuntime;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjgslib.pagebean.BasePageBean;

public class SetBestAct extends BaseActivity {
    private Button set_best_give_best;
    private Button set_best_give_score;
    private EditText set_best_score;
    /**
     * Passed to the task and to the DetailAct opened afterwards; it is 0 if the extra is missing.
     */
    private int topicid;
    /**
     * Score used for the excellent mark instead of the typed value; it is 0 if the caller gives
     * none.
     */
    private int score;
    private int rlyid;
    /**
     * Key handed to CRuntime.close after success; it is null when not supplied, and then nothing
     * is closed.
     */
    private String fromactkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_ace_post_score_c7_1);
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
            topicid = intent.getIntExtra("topicid", 0);
            rlyid = intent.getIntExtra("rlyid", 0);
            score = intent.getIntExtra("score", 0);
            fromactkey = intent.getStringExtra("actkey");
        }

        set_best_score = (EditText) findViewById(R.id.phone_ace_edit_fraction_id);
        set_best_give_score = (Button) findViewById(R.id.phone_ace_btn_reward_id);
        set_best_give_best = (Button) findViewById(R.id.phone_ace_post_btn_score_id);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        set_best_give_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveScore(1);
            }
        });
        set_best_give_best.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveScore(2);// 2为优秀
            }
        });
    }

    private void giveScore(int opflag) {
        int num = UConvert.ToInt(set_best_score.getText().toString());
        // A missing or non-positive score blocks only the reward; the excellent mark goes ahead
        // without a typed value.
        if (num <= 0 && opflag == 1) {
            Msg.show(context, "请输入奖励分数");
            return;
        } else {
            if (opflag == 2) {// 优秀
                // For the excellent mark, the intent's score replaces whatever was typed.
                num = score;
            }
            SetBaseTask task = new SetBaseTask(act);
            task.setContext(context).setParams(topicid, rlyid, opflag, num);
            task.setListener(new SetBaseTask.SetBaseListener() {
                @Override
                public void onOver(BasePageBean result) {
                    // The login check runs only after the task has finished; if it fails, this
                    // screen stays open and shows no message.
                    if (initLogin().isLogin(1)) {
                        Msg.show(context, result.msg);
                        Intent intent = new Intent();
                        intent.putExtra("topicid", topicid);
                        intent.setClass(context, DetailAct.class);
                        if (!TextUtils.isEmpty(fromactkey)) {
                            // Runs only when the caller passed an actkey.
                            CRuntime.close(fromactkey);
                        }
                        startActivity(intent);
                        finish();
                    }
                }
            }).exec();
        }

    }

    @Override
    protected void initData() {
        super.initData();
    }

}
