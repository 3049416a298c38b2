/*
 * A dialog built with the dialog style whose window is pinned to the bottom of the screen,
 * stretched to full width and given the AnimBottom window animation. The window styling is applied
 * only from setContentView(View), so content set through other overloads keeps the default window
 * placement. Any exception while styling is printed and otherwise ignored.
 */
package com.telmerex.imusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenberen.xjiting.R;

/**
 * 从底部弹出、宽度铺满的对话框
 */
public class BottomDialog extends Dialog {
    public BottomDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyBottomStyle();
    }

    private void applyBottomStyle() {
        try {
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp;
                dialogWindow.setGravity(Gravity.BOTTOM);
                lp = dialogWindow.getAttributes();
                if (lp != null) {
                    // FILL_PARENT is the older name for MATCH_PARENT. The width change takes
                    // effect only once the attributes are passed back through setAttributes.
                    lp.width = ViewGroup.LayoutParams.FILL_PARENT;
                    dialogWindow.setAttributes(lp);
                }
                dialogWindow.setWindowAnimations(R.style.AnimBottom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
