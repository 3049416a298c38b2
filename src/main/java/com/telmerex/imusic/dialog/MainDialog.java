/*
 * Builds a dialog from the main_dialog layout. Its title, message and two-button bar each hide
 * themselves when given nothing to show. Each instance gets a random flag at construction. The two
 * buttons share one click handler: it picks the matching IClickListener and, when that listener is
 * absent or returns true, asks DialogManager to close the dialog by that flag. setContentView is
 * redirected into the content area, so callers add views under the message instead of replacing
 * the whole layout.
 */
package com.telmerex.imusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.xjiting.R;

import java.util.UUID;

/**
 * 通用对话框：标题、消息、内容区和按钮。按钮的监听返回true时关闭对话框，没有监听时直接关闭。
 */
public class MainDialog extends Dialog {
    /**
     * 对话框的标识，DialogManager以它登记和关闭对话框
     */
    public String dialog_flag;

    private View mView;
    private TextView titleText;
    private TextView messageText;
    private LinearLayout contentView;
    private Button btnOK;
    private Button btnCancel;
    /**
     * 确定、取消两个按钮所在的行
     */
    protected LinearLayout btnLayout;
    /**
     * 逐个添加的单按钮所在的区域
     */
    protected LinearLayout singleBtnLayout;
    private LinearLayout bottomDiyLayout;

    private DialogManager.IClickListener okListener;
    private DialogManager.IClickListener cancelListener;

    public MainDialog(Context context) {
        super(context, R.style.dialog);
        // A random UUID keeps flags distinct between dialogs, so closing by flag reaches only this
        // one.
        dialog_flag = UUID.randomUUID().toString();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = LayoutInflater.from(context).inflate(R.layout.main_dialog, null);
        // super is called here because this class's own setContentView only adds to the content
        // area, which is not found until after this line.
        super.setContentView(mView);
        // 宽度为屏幕的90%
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        titleText = (TextView) mView.findViewById(R.id.dialogTitleText);
        messageText = (TextView) mView.findViewById(R.id.dialogMsg);
        contentView = (LinearLayout) mView.findViewById(R.id.dialogContentView);
        btnLayout = (LinearLayout) mView.findViewById(R.id.buttonBar);
        singleBtnLayout = (LinearLayout) mView.findViewById(R.id.singleBtnLayout);
        bottomDiyLayout = (LinearLayout) mView.findViewById(R.id.bottomDiyLayout);
        btnOK = (Button) mView.findViewById(R.id.btnOK);
        btnCancel = (Button) mView.findViewById(R.id.btnCancel);
        // Both buttons share clickListener, which tells them apart by comparing the clicked view
        // with btnOK.
        btnOK.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        // Starts with the title and its divider hidden until a non-empty title is set.
        setTitle(null);
    }

    public String getDialog_flag() {
        return dialog_flag;
    }

    /**
     * 空标题时隐藏标题栏
     */
    @Override
    public void setTitle(CharSequence title) {
        int visibility = TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE;
        titleText.setText(title);
        titleText.setVisibility(visibility);
        // The split line follows the title, so no divider is left showing when the title is
        // hidden.
        mView.findViewById(R.id.dlgTitleSplit).setVisibility(visibility);
    }

    public void setTitle(String title, int color) {
        setTitle(title);
        titleText.setTextColor(color);
    }

    /**
     * 消息可带html标记；空消息时隐藏
     */
    public void setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            messageText.setVisibility(View.GONE);
        } else {
            // Html.fromHtml renders tags in the message as styled spans instead of showing them as
            // text.
            messageText.setText(Html.fromHtml(message));
            messageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 视图加到内容区，标题和按钮保持不变
     */
    @Override
    public void setContentView(View view) {
        // Each call appends, so two calls show both views; nothing here removes earlier ones.
        contentView.addView(view);
    }

    public LinearLayout getContentView() {
        return contentView;
    }

    public LinearLayout getBottomDiyLayout() {
        return bottomDiyLayout;
    }

    /**
     * 空文字时不显示确定按钮
     */
    public void setOKButton(String text, DialogManager.IClickListener listener) {
        // The listener is kept even when the text is empty and the button is hidden.
        okListener = listener;
        setButton(btnOK, text);
    }

    public void setOKButton(String text, int color, DialogManager.IClickListener listener) {
        setOKButton(text, listener);
        btnOK.setTextColor(color);
    }

    /**
     * 空文字时不显示取消按钮
     */
    public void setCancelButton(String text, DialogManager.IClickListener listener) {
        cancelListener = listener;
        setButton(btnCancel, text);
    }

    public void setCancelButton(String text, int color, DialogManager.IClickListener listener) {
        setCancelButton(text, listener);
        btnCancel.setTextColor(color);
    }

    private void setButton(Button button, String text) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // The bar hides only when both buttons are hidden: setOKButton("确定", l) then
        // setCancelButton("", l) leaves the bar showing one button.
        boolean hasButton = btnOK.getVisibility() == View.VISIBLE || btnCancel.getVisibility() == View.VISIBLE;
        btnLayout.setVisibility(hasButton ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any clicked view other than btnOK is treated as the cancel button.
            DialogManager.IClickListener listener = view == btnOK ? okListener : cancelListener;
            // A listener returning false keeps the dialog open; with no listener the dialog always
            // closes.
            if (listener == null || listener.click(MainDialog.this, view)) {
                DialogManager.closeDialog(dialog_flag);
            }
        }
    };
}
