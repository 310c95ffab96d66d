/*
 * Collects the text of a quoted reply to the reply whose id arrives as the "rlyid" extra. It does
 * not submit anything itself: posting puts the text and rlyid into a result intent and finishes
 * the screen, so the caller sends the reply. A face button switches between an emoji grid and the
 * soft keyboard through faceOrKeyboad. A grid tap either inserts an emoji span or simulates a
 * delete key, and insertion is refused once the text nears 256 characters. A text watcher keeps
 * the post button clickable only while the field holds text.
 */
package com.solrano.sjbj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.solrano.login.utils.LoginHelper;
import com.solrano.sjbj.adapter.ExpressionAdapter;
import com.solrano.sjbj.util.Expressions;
import com.solrano.sjbj.util.Msg;
import com.solrano.sjbj.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表引用回复
 */

public class SendRefReplyAct extends BaseActivity {

    /**
     * Plain View used as the post button; setSendBtnBgColor switches whether it is clickable.
     */
    private View btnpost;
    private EditText reply_comment;
    protected ImageButton phone_ace_imgbt_face_id;
    protected GridView phone_ace_gv_endit_pic_id;
    /**
     * State shared by the face button and the edit-text click listener, so both agree on whether
     * the grid is open.
     */
    private int faceOrKeyboad = 1;// 1：显示表情，2：显示键盘
    /**
     * Appended as the last grid item; an item equal to it is treated as a backspace.
     */
    private final String DELETE_BTN_TAG = "DELETE_BTN";

    /**
     * It is 0 if the caller gives no extra, and it is returned unchanged with the text.
     */
    private int rlyid;// 要引用的回复id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_ace_post_quote_c6);
        backkeyExit = false;
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        rlyid = intent.getIntExtra("rlyid", 0);

        btnpost = findViewById(R.id.phone_act_head_imbtn_finish_id);
        reply_comment = (EditText) findViewById(R.id.phone_ace_comment_quote_edit_id);
        phone_ace_imgbt_face_id = (ImageButton) findViewById(R.id.phone_ace_imgbt_face_id);
        phone_ace_gv_endit_pic_id = (GridView) findViewById(R.id.phone_ace_gv_endit_pic_id);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        btnpost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginHelper login = new LoginHelper(context);
                login.isLogin(1);
                String msg = reply_comment.getText().toString();
                if (TextUtils.isEmpty(msg)) {
                    Msg.show(context, "请填写回复内容");
                } else {
                    // The result goes back to the activity that started this one for a result; the
                    // text is posted there, not here.
                    Intent intent = new Intent();
                    intent.putExtra("msg", msg);
                    intent.putExtra("rlyid", rlyid);
                    intent.setClass(context, DetailAct.class);
                    act.setResult(Activity.RESULT_OK, intent);
                    act.finish();
                }
            }
        });
        phone_ace_imgbt_face_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Opening the grid hides the keyboard; closing it shows the keyboard on the
                    // reply field again.
                    if (faceOrKeyboad == 1) {
                        phone_ace_gv_endit_pic_id.setVisibility(View.VISIBLE);
                        SystemUtil.hideInputMethod(act);
                        faceOrKeyboad = 2;
                    } else {
                        phone_ace_gv_endit_pic_id.setVisibility(View.GONE);
                        SystemUtil.showInputMethod(act, reply_comment);// 显示键盘
                        faceOrKeyboad = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        phone_ace_gv_endit_pic_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 判断输入是否超了最大字数
                try {
                    if (parent != null && parent.getAdapter() != null) {
                        String faceCode = ((ExpressionAdapter) parent.getAdapter()).getItem(position);
                        // Backspace skips the length check, since deleting can only shorten the
                        // text.
                        if (DELETE_BTN_TAG.equals(faceCode)) {// 点退格键，这个需要用到KeyEvent,就不判断字数了
                            keyPressed(KeyEvent.KEYCODE_DEL);
                            return;// 点退格键直接返回，不用判断字数
                        } else if (reply_comment != null) {
                            String mHtml = reply_comment.getText().toString();
                            // Refuses an emoji that would push the text past 256 characters: for a
                            // face code of 10 characters, insertion is blocked once the field
                            // already holds 246 or more.
                            int checkCount = 256 - faceCode.length();
                            if (mHtml != null && mHtml.length() >= checkCount) {
                                Msg.show(act, "很抱歉，您的输入超过了最大字数256");
                                return;
                            }
                        }
                    }

                } catch (Exception e) {
                    // An exception during the check is only printed, and the code still falls
                    // through to insertion.
                    e.printStackTrace();
                }

                // 插入表情
                try {
                    // The span is built from the grid position, not from faceCode, so grid order
                    // must match the order of the expression list.
                    SpannableString spannableString = Expressions.replaceFaceImg(act, position);
                    if (reply_comment != null && spannableString != null) {
                        Expressions.insertFaceToEditText(reply_comment, spannableString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        reply_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field while the grid is open hides the grid and resets the face
                // icon, so the keyboard can take over.
                if (faceOrKeyboad == 2) {
                    faceOrKeyboad = 1;
                    phone_ace_imgbt_face_id.setImageResource(R.drawable.click_ico_comment_face);
                    phone_ace_gv_endit_pic_id.setVisibility(View.GONE);
                }
            }
        });

        // 添加输入监听器，输入框里有文字的时候才能点击发送按钮
        reply_comment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Null or empty text disables posting; any text enables it.
                if (s == null || TextUtils.isEmpty(s.toString())) {
                    setSendBtnBgColor(1);// 不可点击
                } else {
                    setSendBtnBgColor(2);// 可点击
                }
            }
        });

        // Posting stays disabled until afterTextChanged sees some text.
        setSendBtnBgColor(1);// 默认不可点击
    }

    private void keyPressed(int keyCode) {
        try {
            if (reply_comment != null) {
                // Only a key-down event is sent, which is enough for the field to delete one
                // character as a hardware backspace would.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                reply_comment.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Value is in pixels, as setMaxHeight expects.
        reply_comment.setMaxHeight(4000);
        initFaces();
    }

    /**
     * Builds the grid list with the expression names in array order, followed by the delete tag.
     * Positions 0 to length-1 map to expressions, and the final position is backspace.
     */
    public void initFaces() {
        List<String> faceList = new ArrayList<String>();
        for (int i = 0; i < Expressions.expressionAssetsImgs.length; i++) {
            faceList.add(Expressions.expressionAssetsImgs[i]);
        }
        // 将删除按钮的资源放到即将显示的集合中
        faceList.add(DELETE_BTN_TAG);
        ExpressionAdapter adp = new ExpressionAdapter(act, faceList);
        phone_ace_gv_endit_pic_id.setAdapter(adp);
        phone_ace_gv_endit_pic_id.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 设置发送按钮背景和是否可点击<br>
     * type: 1:不能点击，2:可以点击
     */
    private void setSendBtnBgColor(int type) {
        // Value 1 disables the button and sets a grey background with 10dp horizontal padding,
        // converted to pixels. Value 2 enables it and changes only the background. Any other value
        // does nothing.
        try {
            if (type == 1) {
                btnpost.setClickable(false);
                btnpost.setBackgroundResource(R.drawable.community_send_msg_gray_btn_bg);// 设置背景颜色
                int padding = SystemUtil.dip2px(act, 10f);
                btnpost.setPadding(padding, 0, padding, 0);// 左右两边设置10dp,上下两边不变
            } else if (type == 2) {
                btnpost.setClickable(true);
                btnpost.setBackgroundResource(R.drawable.chat_send_message_btn_nor);// 设置背景颜色
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
