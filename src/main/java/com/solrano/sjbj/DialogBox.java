/*
 * Builds a two-button confirm dialog from a layout and shows it as soon as it is constructed,
 * provided the activity is not finishing. Text setters called after construction update the
 * already-shown views. The buttons only forward taps to the listener, which must call dialogMiss
 * to close the dialog.
 */
package com.solrano.sjbj;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class DialogBox {
	/**title*/
	private TextView dialog_box_title;
	/**提示信息*/
	private TextView dialog_box_tips;
	/**取消按钮*/
	private Button dialog_box_cancel;
	/**确定按钮*/
	private Button dialog_box_ok;
	/**视图根*/
	private View view;
	/**对话框*/
	private Dialog dialog;
	private ViewGroup.LayoutParams params;
	/**上下文*/
	private Activity act;
	/**事件监听*/
	private OnDialogBoxButtonClick listener;
	
	public DialogBox(Activity _act) {
		// The title defaults to "提示", and this message is the default body text.
		this(_act, "提示信息");
	}
	
	public DialogBox(Activity _act, String _message) {
		act = _act;
		view = LayoutInflater.from(act).inflate(R.layout.tips_two_btn_normal, null);
		initView();
		// initDialog shows the dialog before initEvent and the default texts run; those later
		// steps still apply because the views belong to the showing dialog.
		initDialog();
		initEvent();
		
		setCancelText("取消");
		setOkText("确定");
		setTitle("提示");
		setMessage(_message);
	}
	
	private void initView() {
		dialog_box_title = (TextView) view.findViewById(R.id.ace_list_customer_dialog_title);
		dialog_box_tips = (TextView) view.findViewById(R.id.ace_list_customer_dialog_content);
		dialog_box_cancel = (Button) view.findViewById(R.id.ace_white_dialog_negative_btn);
		dialog_box_ok = (Button) view.findViewById(R.id.ace_white_dialog_positive_btn);
	}

	private void initEvent() {
		dialog_box_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps with no listener set do nothing and do not close the dialog.
				if(listener != null) {
					listener.onCancel();
				}
			}
		});
		
		dialog_box_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onOk();
				}
			}
		});
	}

	private void initDialog() {
		dialog = new Dialog(act, R.style.dialog); 
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.addContentView(view, params);//设置布局
		dialog.setCancelable(true);       //点击空白地方可以关闭
		
		// If the activity is finishing the dialog is not shown, but the window layout below is
		// still applied.
		if(act != null && !act.isFinishing()){
			dialog.show();
		}
		
		int wighth = dialog.getWindow().getAttributes().width;
		int height = dialog.getWindow().getAttributes().height;
		
		// Writes back the width and height the window attributes already hold.
		dialog.getWindow().setLayout(wighth, height);
	}
	
	public void setListener(OnDialogBoxButtonClick _listener) {
		this.listener = _listener;
	} 

	public interface OnDialogBoxButtonClick{
		public void onCancel();
		public void onOk();
	}
	
	public void setMessage(String message) {
		if(dialog_box_tips != null) {
			dialog_box_tips.setText(message);
		}
	}
	
	public void isshowCancel(boolean isshow) {
		// GONE rather than INVISIBLE, so a hidden cancel button takes no space in the layout.
		int i = isshow?View.VISIBLE:View.GONE;
		if(dialog_box_cancel != null) {
			dialog_box_cancel.setVisibility(i);
		}
	}
	
	public void setCancelText(String cancel) {
		if(dialog_box_cancel != null) {
			dialog_box_cancel.setText(cancel);
		}
	}
	
	public void setOkText(String ok) {
		if(dialog_box_ok != null) {
			dialog_box_ok.setText(ok);
		}
	}
	
	public void setTitle(String title) {
		if(dialog_box_title != null) {
			dialog_box_title.setText(title);
		}
	}
	
	/**
	 * Does nothing if the dialog is not showing.
	 */
	public void dialogMiss() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
