/*
 * Wraps an Android Dialog that shows a two-button prompt inflated from a layout. The constructor
 * inflates the view, finds the title, the message and both buttons, and builds and shows the
 * dialog. It then wires the button clicks and fills in default texts. Clicks are forwarded to an
 * OnDialogBoxButtonClick given through setListener, and do nothing until one is set. Neither
 * button closes the dialog itself, so the listener has to call dialogMiss.
 */
package com.solrano.lexundownmanager;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class DialogBox {

    private Activity act;

    private ViewGroup.LayoutParams params;
    private Dialog dialog;

    private View view;
    private TextView dialog_box_title;
    private TextView dialog_box_tips;
    private Button dialog_box_cancel;
    private Button dialog_box_ok;

    private OnDialogBoxButtonClick listener;

    public DialogBox(Activity act) {
        // Supplies a default message when the caller gives none.
        this(act, "提示信息");
    }

    public DialogBox(Activity act, String message) {
        this.act = act;
        LayoutInflater tempInflater = LayoutInflater.from(this.act);
        // Inflated without a parent; the layout params are attached later in initDialog.
        view = tempInflater.inflate(R.layout.tips_two_btn_normal, null);
        // Order matters: initView must find the widgets before initEvent attaches click handlers
        // to them. The dialog is already shown inside initDialog, so the default texts set below
        // change a visible view.
        initView();
        initDialog();
        initEvent();
        setCancelText("取消");
        setOkText("确定");
        setTitle("提示");
        setMessage(message);
    }

    private void initView() {
        dialog_box_title = (TextView) view
                .findViewById(R.id.ace_list_customer_dialog_title);
        dialog_box_tips = (TextView) view
                .findViewById(R.id.ace_list_customer_dialog_content);
        dialog_box_cancel = (Button) view
                .findViewById(R.id.ace_white_dialog_negative_btn);
        dialog_box_ok = (Button) view
                .findViewById(R.id.ace_white_dialog_positive_btn);
    }

    private void initEvent() {
        dialog_box_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click made before setListener is called is ignored rather than failing.
                if (listener != null) {
                    listener.onCancel();
                }

            }
        });
        dialog_box_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }

            }
        });
    }

    private void initDialog() {
        dialog = new Dialog(act, R.style.dialog);
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        dialog.addContentView(view, params);
        dialog.setCancelable(true);
        // Shows only while the activity is alive. Otherwise the dialog exists but is never shown,
        // and dialogMiss then has nothing to close.
        if (act != null && !act.isFinishing()) {
            dialog.show();
        }
        // Reads the window's current width and height and applies the same values again through
        // setLayout.
        int wighth = dialog.getWindow().getAttributes().width;
        int height = dialog.getWindow().getAttributes().height;
        dialog.getWindow().setLayout(wighth, height);
    }

    /**
     * 设置按钮监听
     * 
     * @param listener
     */
    public void setListener(OnDialogBoxButtonClick listener) {
        this.listener = listener;
    }

    /**
     * 设置内容
     * 
     * @param message
     */
    public void setMessage(String message) {
        // Each setter checks its widget for null, so a layout without that id leaves the call
        // without effect.
        if (dialog_box_tips != null) {
            dialog_box_tips.setText(message);
        }
    }

    /**
     * 是否显示取消按钮
     * 
     * @param isshow
     */
    public void isshowCancel(boolean isshow) {
        // GONE removes the cancel button from the layout, not only from sight.
        int visibity = isshow ? View.VISIBLE : View.GONE;
        if (dialog_box_cancel != null) {
            dialog_box_cancel.setVisibility(visibity);
        }
    }

    /**
     * 设置取消按钮内容
     * 
     * @param cancel
     */
    public void setCancelText(String cancel) {
        if (dialog_box_cancel != null) {
            dialog_box_cancel.setText(cancel);
        }
    }

    /**
     * 设置确认按钮内容
     * 
     * @param cancel
     */
    public void setOkText(String cancel) {
        if (dialog_box_ok != null) {
            dialog_box_ok.setText(cancel);
        }
    }

    public void setTitle(String title) {
        if (dialog_box_title != null) {
            dialog_box_title.setText(title);
        }
    }

    /**
     * Both methods are called from the button click handlers, so they run on the UI thread.
     */
    public interface OnDialogBoxButtonClick {
        void onOk();

        void onCancel();
    }

    public void dialogMiss() {
        // Does nothing if the dialog is already closed, so repeated calls are harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
