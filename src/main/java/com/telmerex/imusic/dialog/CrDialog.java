/*
 * Extends MainDialog to build a ring dialog from a DialogElement. setButtons picks one of three
 * layouts: type 3 gives a selectable list with one OK button; an exact order-success message gives
 * the element's buttons minus one titled 关闭; anything else gives all buttons in a centred column.
 * Extension buttons are then added at the bottom. setButtonsNew uses a list variant whose OK
 * button switches to a VIP-benefits action for high-quality choices, and it adds no extension
 * buttons. Every button click goes through CrLocalClickListener with the dialog flag. Single
 * buttons also set the default ring when the content view is tagged with a PlayModel and its check
 * box is checked.
 */
package com.telmerex.imusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.DlgExtButton;
import com.telmerex.imusic.view.DlgListView;
import com.telmerex.net.imusic.element.DialogElement;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * 彩铃对话框
 */
public class CrDialog extends MainDialog {
    /**
     * The same context given to super, kept for inflating views, measuring the screen and building
     * click listeners.
     */
    private Context context;

    public CrDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A null element does nothing. Extension buttons are added after the main buttons, so
     * addExtButtons sees the single-button layout visibility that the earlier step set.
     */
    public void setButtons(final DialogElement dialogJo, DialogManager.LocalCallInterface localCallInterface, final boolean isOrderRing) {
        if (dialogJo != null) {
            if (dialogJo.type == 3) {
                setupDialogList(dialogJo, localCallInterface, isOrderRing);
            } else if ("恭喜您彩铃订购成功".equals(dialogJo.message)) {
                addSingleButtonsExceptClose(dialogJo.buttons, localCallInterface, isOrderRing);
            } else {
                addSingleButtons(dialogJo.buttons, localCallInterface, isOrderRing);
            }
            addExtButtons(dialogJo.extButtons, localCallInterface, isOrderRing);
        }
    }

    /**
     * 创建List对话框（新），不添加扩展按钮
     */
    public void setButtonsNew(final DialogElement dialogJo, DialogManager.LocalCallInterface localCallInterface, final boolean isOrderRing) {
        if (dialogJo != null) {
            if (dialogJo.type == 3) {
                addListButtons(dialogJo, localCallInterface, isOrderRing);
            } else {
                addSingleButtons(dialogJo.buttons, localCallInterface, isOrderRing);
            }
        }
    }

    /**
     * 列表按钮：选中超高音质或无损音质时，确认按钮改为查看VIP权益。
     */
    private void addListButtons(final DialogElement element, final DialogManager.LocalCallInterface lci, final boolean isOrderRing) {
        // The list is built from element.buttons and becomes the dialog's content view.
        final DlgListView listView = new DlgListView(context, element.buttons);
        try {
            setContentView(listView);
            new View(context).setBackgroundColor(Color.parseColor("#e4e4e4"));

            // Read once, when the dialog is built. These values decide only the initial OK button;
            // later selection changes do not consult them.
            int vipType = UserInfoManager.getInstance().getVipType();
            int memberType = UserInfoManager.getInstance().getMemberType();

            // 普通用户 点击超高音质提示开通会员。
            if (listView.getSelectedButton() != null &&
                    !TextUtils.isEmpty(listView.getSelectedButton().text) &&
                    (listView.getSelectedButton().text.contains("超高音质") ||
                            listView.getSelectedButton().text.contains("无损音质")) &&
                    element.extButtons != null && element.extButtons.size() > 0 &&
                    vipType != 1 && memberType != 2 && memberType != 1) {
                // The element's sureButtonString label wins when present; the hard-coded text is
                // used only when it is null.
                final String okString = element.sureButtonString == null ? "查看VIP权益" : element.sureButtonString.text;
                setOKButton(okString, new DialogManager.IClickListener() {
                    @Override
                    public boolean click(Dialog dialog, View view) {
                        // On this branch OK runs the first extension button's action, not the
                        // selected list item.
                        new CrLocalClickListener(context, getDialog_flag(), element.extButtons.get(0), lci, isOrderRing).onClick(view);
                        return true;
                    }
                });
            } else {
                final String okString = element.sureButtonString == null ? "确定" : element.sureButtonString.text;
                setOKButton(okString, new DialogManager.IClickListener() {
                    @Override
                    public boolean click(Dialog dialog, View view) {
                        // getSelectedButton is called at click time, so OK acts on whatever item
                        // is selected when it is pressed.
                        new CrLocalClickListener(context, getDialog_flag(), listView.getSelectedButton(), lci, isOrderRing).onClick(view);
                        return true;
                    }
                });
            }

            // This runs on every selection change. Its test looks only at the item text and the
            // extension buttons, not at vip or member type, and its labels ignore
            // sureButtonString.
            listView.addSelectedItemChangeListener(new DlgListView.SelectedItemChangeListener() {
                @Override
                public void itemChange(DialogElement.Button itemValue) {
                    // 选中超高音质或无损音质时提示查看VIP权益。
                    if (itemValue != null &&
                            !TextUtils.isEmpty(itemValue.text) &&
                            (itemValue.text.contains("超高音质") || itemValue.text.contains("无损音质")) &&
                            element.extButtons != null && element.extButtons.size() > 0) {
                        final String okString = "查看VIP权益";
                        setOKButton(okString, new DialogManager.IClickListener() {
                            @Override
                            public boolean click(Dialog dialog, View view) {
                                new CrLocalClickListener(context, getDialog_flag(), element.extButtons.get(0), lci, isOrderRing).onClick(view);
                                return true;
                            }
                        });
                    } else {
                        final String okString = "确定";
                        setOKButton(okString, new DialogManager.IClickListener() {
                            @Override
                            public boolean click(Dialog dialog, View view) {
                                new CrLocalClickListener(context, getDialog_flag(), listView.getSelectedButton(), lci, isOrderRing).onClick(view);
                                return true;
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while building is printed, and the dialog keeps whatever content and OK
            // button had already been set.
            e.printStackTrace();
        }
    }

    /**
     * The plain list form: no VIP switching, no exception handling, and OK always acts on the item
     * selected at click time.
     */
    private void setupDialogList(final DialogElement element, final DialogManager.LocalCallInterface localCallInterface, final boolean isOrderRing) {
        final DlgListView listView = new DlgListView(context, element.buttons);
        setContentView(listView);
        new View(context).setBackgroundColor(Color.parseColor("#e4e4e4"));
        final String okButtonString = element.sureButtonString == null ? "确定" : element.sureButtonString.text;
        setOKButton(okButtonString, new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dialog, View view) {
                new CrLocalClickListener(context, getDialog_flag(), listView.getSelectedButton(), localCallInterface, isOrderRing).onClick(view);
                return true;
            }
        });
    }

    /**
     * A null or empty list returns before any layout is touched. Otherwise the two-button bar is
     * hidden and each button becomes its own full-width row in the single-button column.
     */
    private void addSingleButtons(List<DialogElement.Button> buttons, final DialogManager.LocalCallInterface localCallInterface, final boolean isOrderRing) {
        if (buttons == null || buttons.size() == 0)
            return;
        int size = buttons.size();
        btnLayout.setVisibility(View.GONE);
        singleBtnLayout.setVisibility(View.VISIBLE);
        singleBtnLayout.removeAllViews();
        singleBtnLayout.setGravity(Gravity.CENTER);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtil.dip2px(context, 45));
        // Width is 90% of the screen width minus 15 dp. For example, on a 1080 px screen where 15
        // dp is 45 px: round(972 − 45) = 927 px.
        int texWidth = Math.round(PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9f - ViewUtil.dip2px(getContext(), 15));
        params.width = texWidth;
        for (int i = 0; i < size; i++) {
            final DialogElement.Button btn = buttons.get(i);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.dialog_btn, null, false);
            // One params object is shared by every row, so all buttons get the same width and the
            // same 45 dp height.
            layout.setLayoutParams(params);
            singleBtnLayout.addView(layout);
            Button okBtn = (Button) layout.findViewById(R.id.btnOK);
            // A label of exactly 确定 is shown with padding spaces; every other label is shown as
            // given.
            okBtn.setText("确定".equals(btn.text) ? "确    定" : btn.text);
            okBtn.setOnClickListener(new CrLocalClickListener(context, getDialog_flag(), btn, localCallInterface, isOrderRing) {
                @Override
                public void onClick(View view) {
                    // The button's normal action runs first; the default-ring step follows only
                    // after it returns.
                    super.onClick(view);
                    // The default ring is set only when the content root's tag is a PlayModel and
                    // a CheckBox with the player's check-box id is found there and checked.
                    View root = CrDialog.this.getContentView();
                    Object obj = root.getTag();
                    if (null != obj && obj instanceof PlayModel) {
                        View checkbox = root.findViewById(R.id.dialog_cr_check_box);
                        if (null != checkbox && checkbox instanceof CheckBox) {
                            boolean isDefault = ((CheckBox) checkbox).isChecked();
                            if(isDefault)
                                ServiceManager.getInstance().setDefaultRing2(CrDialog.this.context, (PlayModel)obj, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same as addSingleButtons, except that it first removes the first button titled 关闭. The
     * removal changes the caller's list itself, so dialogJo.buttons loses that entry.
     */
    private void addSingleButtonsExceptClose(List<DialogElement.Button> buttons, final DialogManager.LocalCallInterface localCallInterface, final boolean isOrderRing) {
        if (buttons == null || buttons.size() == 0)
            return;
        try {
            for (DialogElement.Button b : buttons) {
                if ("关闭".equals(b.text)) {
                    // Breaking right after the removal ends the for-each loop before its iterator
                    // can detect the change. Any exception in the loop is printed, and the
                    // remaining list is still used.
                    buttons.remove(b);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the removed button was the only one, size is 0. The layouts are still switched,
        // leaving an empty single-button column visible.
        int size = buttons.size();
        btnLayout.setVisibility(View.GONE);
        singleBtnLayout.setVisibility(View.VISIBLE);
        singleBtnLayout.removeAllViews();
        singleBtnLayout.setGravity(Gravity.CENTER);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtil.dip2px(context, 45));
        int texWidth = Math.round(PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9f - ViewUtil.dip2px(getContext(), 15));
        params.width = texWidth;
        for (int i = 0; i < size; i++) {
            final DialogElement.Button btn = buttons.get(i);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.dialog_btn, null, false);
            layout.setLayoutParams(params);
            singleBtnLayout.addView(layout);
            Button okBtn = (Button) layout.findViewById(R.id.btnOK);
            okBtn.setText("确定".equals(btn.text) ? "确    定" : btn.text);
            okBtn.setOnClickListener(new CrLocalClickListener(context, getDialog_flag(), btn, localCallInterface, isOrderRing) {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    View root = CrDialog.this.getContentView();
                    Object obj = root.getTag();
                    if (null != obj && obj instanceof PlayModel) {
                        View checkbox = root.findViewById(R.id.dialog_cr_check_box);
                        if (null != checkbox && checkbox instanceof CheckBox) {
                            boolean isDefault = ((CheckBox) checkbox).isChecked();
                            if(isDefault)
                                ServiceManager.getInstance().setDefaultRing2(CrDialog.this.context, (PlayModel)obj, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * A null list returns. An empty list adds no buttons and leaves the bottom layout hidden, but
     * may still set its margin.
     */
    private void addExtButtons(List<DialogElement.Button> lists, DialogManager.LocalCallInterface localCallInterface, boolean isOrderRing) {
        if (lists == null)
            return;
        int size = lists.size();
        LinearLayout linearLayout = getBottomDiyLayout();
        // When no single-button column is showing (for example in list dialogs), a 10 dp top
        // margin separates the extension buttons from the content. The cast requires the bottom
        // layout to sit inside a LinearLayout.
        if (singleBtnLayout.getVisibility() == View.GONE)
            ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).topMargin = ViewUtil.dip2px(context, 10);
        for (int i = 0; i < size; i++) {
            // Each extension button fills the width and gets its own click listener bound to that
            // button's element.
            DlgExtButton extButton = new DlgExtButton(context, lists.get(i));
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.addView(extButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            extButton.setOnClickListener(new CrLocalClickListener(context, getDialog_flag(), lists.get(i), localCallInterface, isOrderRing));
        }
    }
}
