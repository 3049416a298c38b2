/*
 * Builds, shows and tracks the app's dialogs: alerts, item lists, custom-view dialogs, a
 * file-download progress dialog, ring preview players, pay-method pickers, dialogs described by a
 * DialogElement, progress spinners and popup menus. Most builders get a MainDialog or CrDialog
 * from createDialog or createCrDialog, which store it in the shared dialogs map under its flag
 * string. The builder then sets title, content and buttons, shows the dialog only over an Activity
 * that is neither finishing nor restricted, and returns the flag. Callers later pass that flag to
 * closeDialog, which dismisses and unregisters the dialog, or to isProgressShowing to ask whether
 * it is still visible.
 */
package com.telmerex.imusic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.cr.CRPlayer;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.FeeManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.DeviceUtil;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.RingBox;
import com.telmerex.net.imusic.element.Song;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.pay.Alipay;
import com.telmerex.pay.WXPay;
import com.telmerex.pay.YiPay;
import com.fenberen.xjiting.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogManager {
    public static boolean isMsg;
    /**
     * Registry of dialogs keyed by flag string. createDialog, createCrDialog and the
     * LocalProgressDialog constructor add entries, and only closeDialog removes them. The map is a
     * plain HashMap. Of the methods that touch it, only closeDialog is synchronized.
     */
    private static final Map<String, Dialog> dialogs;
    /**判断是否显示了Dialog*/
    public static boolean isShowing = false;
    static{
        dialogs = new HashMap<String, Dialog>();
    }

    /**
     * Shorter form of the overload below, with no dismiss listener; returns the new dialog's flag.
     */
    public static String showAlertDialog(Context context,
                                         String title,
                                         String messgae,
                                         boolean cancelable ,
                                         String ok_title, IClickListener ok_listener,
                                         String cancel_title, IClickListener cancel_listener){
        return  showAlertDialog(context ,title ,messgae , cancelable ,ok_title ,ok_listener ,cancel_title ,cancel_listener ,null);
    }

    /**
     * Alert with a title, a message and two buttons; returns the flag even when the dialog could
     * not be shown. When cancelable, a key listener consumes every BACK event. It dismisses only
     * on an UP that follows a DOWN this dialog received, so a BACK press that began before the
     * dialog appeared (DOWN elsewhere, UP here) does not close it.
     */
    public static String showAlertDialog(Context context,
                                         String title,
                                         String messgae, boolean cancelable,
                                         String ok_title, IClickListener ok_listener,
                                         String cancel_title, IClickListener cancel_listener,
                                         OnDismissListener dismissListener) {
        // Creating first registers the dialog and raises isShowing before any step below can fail,
        // so the returned flag is always present in the registry.
        MainDialog dlg = createDialog(context);
        dlg.setTitle(title);
        dlg.setMessage(messgae);
        dlg.setOKButton(ok_title, ok_listener);
        dlg.setCancelButton(cancel_title, cancel_listener);
        // Only a non-null dismiss listener is installed.
        if(dismissListener!=null){
            dlg.setOnDismissListener(dismissListener);
        }
        // When cancelable is false no key listener is added, and the default Dialog handling
        // ignores BACK for a non-cancelable dialog.
        dlg.setCancelable(cancelable);
        if(cancelable){
            dlg.setOnKeyListener(new OnKeyListener() {
                // Set by the first BACK DOWN this dialog sees and never reset, so after that any
                // BACK UP dismisses.
                boolean key = false;
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
                        flag = true;
                        if(event.getAction()==KeyEvent.ACTION_UP){
                            if(key)
                                dialog.dismiss();
                        }else if(event.getAction()==KeyEvent.ACTION_DOWN)
                            key = true;
                    }
                    // Returning true for every BACK event stops the default back handling from
                    // also cancelling the dialog.
                    return flag;
                }
            });
        }

        try{
            // Shows only over a live Activity. With any other context, such as an Application, the
            // dialog is still built and registered but never shown.
            if (context != null && context instanceof android.app.Activity){
                Activity activity = (Activity) context;
                if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
                    dlg.show();
                }
            }else{
                Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return dlg.dialog_flag;
    }
    /**
     * Alert variant whose cancelable path also stops the shared FeeManager.timerMsg when the
     * dialog is cancelled. Otherwise it is built and shown like the overload above.
     */
    public static String showAlertDialog(Context context,
                                         String title,
                                         String messgae, boolean cancelable,
                                         String ok_title,String ok_pre, String ok_nex, IClickListener ok_listener,
                                         String cancel_title,String cancel_pre,String cancel_next, IClickListener cancel_listener) {
        MainDialog dlg = createDialog(context);
        dlg.setTitle(title);
        dlg.setMessage(messgae);
        dlg.setOKButton(ok_title, ok_listener);
        dlg.setCancelButton(cancel_title, cancel_listener);
        dlg.setCancelable(cancelable);
        if(cancelable) {
            dlg.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
                        flag = true;
                        if(event.getAction()==KeyEvent.ACTION_UP){
                            // Unlike the overload above, this dismisses on any BACK UP, without
                            // first needing a DOWN.
                            dialog.dismiss();
                        }
                    }
                    return flag;
                }
            });
        }
        if(cancelable) {
            // Runs on cancel only. A plain dismiss, including the one the BACK handler above
            // makes, does not reach this listener.
            dlg.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // The timer field is static and shared, so it is checked for null before it is
                    // cancelled and then cleared to null.
                    if(FeeManager.timerMsg!=null){
                        Log.e("TEST","onCancel");
                        FeeManager.timerMsg.cancel();
                        FeeManager.timerMsg = null;
                    }

                }
            });
        }
        try{
            if (context != null && context instanceof android.app.Activity){
                Activity activity = (Activity) context;
                if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
                    dlg.show();
                }
            }else{
                Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return dlg.dialog_flag;
    }
    /**
     * Raises isShowing and registers the new dialog under its own flag so that closeDialog and
     * isProgressShowing can find it later; nothing is shown here.
     */
    public static MainDialog createDialog(Context context) {
        isShowing = true;
        MainDialog dlg = new MainDialog(context);
        dialogs.put(dlg.getDialog_flag(), dlg);
        return dlg;
    }

    /**
     * Same as createDialog, but for CrDialog; both use the same registry and the same isShowing
     * flag.
     */
    public static CrDialog createCrDialog(Context context) {
        isShowing = true;
        CrDialog dlg = new CrDialog(context);
        dialogs.put(dlg.getDialog_flag(), dlg);
        return dlg;
    }

    /**
     * Button listener of a dialog: a true return from click closes the dialog.
     */
    public static interface IClickListener {
        /**
         * view is null when a BACK key handler in this class calls a dismiss listener.
         */
        public boolean click(Dialog dialog, View view);
    }

    public static interface IListItemClickListener {
        /**
         * As showListDialog calls it, item_id is the list position, data is the raw entry string,
         * and index is the number parsed from the entry's id part.
         */
        public boolean click(View view, int item_id, Object data, int index);
    }

    /**
     * List dialog without buttons; the full overload below describes the item format.
     */
    public static String showListDialog(Context context,
                                        String title, List<String> lst,
                                        IListItemClickListener listener) {
        return showListDialog(context, title, lst, listener, null, null, null, null, null);
    }

    /**
     * Each entry in lst has the form "number;text". The text becomes the row label and the number
     * becomes the row tag, which is reported back as index on click; for "7;Ring" the row shows
     * "Ring" and a click reports index 7. An entry that does not split into exactly two parts is
     * left with no text and no tag. When listener returns true, the dialog is closed through its
     * flag.
     */
    public static String showListDialog(Context context,
                                        String title, final List<String> lst,
                                        final IListItemClickListener listener,
                                        String ok_title, IClickListener ok_listener,
                                        String cancel_title, IClickListener cancel_listener,
                                        IClickListener click4Dismiss) {
        // Holds the flag, which exists only once showDialog returns below. The click handler reads
        // it at click time, after it has been set.
        final AtomicReference<String> dialog_idRef = new AtomicReference<String>();

        final ListView listview = new ListView(context);
        listview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listview.setDivider(null);
        listview.setDividerHeight(0);
        // Each row is built from scratch on every getView call and convertView is not reused, so
        // skin drawables and colours are read again for every row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lst) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                Drawable background = SkinManager.getInstance().getDrawable(R.drawable.item_selector);
                linearLayout.setBackgroundDrawable(background);
                TextView tv = new TextView(context);
                linearLayout.addView(tv);
                // addView gave the TextView LinearLayout.LayoutParams, so this cast works and the
                // margin edits change the parameters already attached: 16dp on the left and 10dp
                // on the other sides.
                LayoutParams layoutParams = (LayoutParams) tv.getLayoutParams();
                int margin = ViewUtil.dip2px(context, 10);
                int marginLeft = ViewUtil.dip2px(context, 16);
                layoutParams.leftMargin = marginLeft;
                layoutParams.rightMargin = margin;
                layoutParams.topMargin = margin;
                layoutParams.bottomMargin = margin;
                tv.getLayoutParams().width =LayoutParams.MATCH_PARENT;
                tv.getLayoutParams().height =LayoutParams.MATCH_PARENT;
                tv.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                // A 1dp divider line drawn under the text, because the ListView's own divider is
                // turned off above.
                View view = new View(context);
                linearLayout.addView(view);
                view.getLayoutParams().width =LayoutParams.MATCH_PARENT;
                view.getLayoutParams().height =ViewUtil.dip2px(context, 1);
                view.setBackgroundColor(SkinManager.getInstance().getColor(R.color.gray_df));
                String item = getItem(position);
                // Splits "id;text". An entry with no ';' gives an array of length 1, and the row
                // keeps empty text.
                String[] items = item.split(";");
                if(items!=null&&items.length==2){
                    // The first occurrence of the marker text is drawn as the free-flow icon by
                    // markFreeFlowText.
                    if(items[1].contains("免流量")){
                        tv.setText(markFreeFlowText(context,items[1]));
                    }else
                        tv.setText(items[1]);
                    // The id part must be a decimal integer, or Integer.valueOf throws
                    // NumberFormatException.
                    linearLayout.setTag(Integer.valueOf(items[0]));
                }
                return linearLayout;
            }
        };
        listview.setAdapter(adapter);

        if (listener != null) {
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // item is the raw "id;text" entry, and data is the row tag set in getView,
                    // parsed here back to an int.
                    String item = lst.get(position);
                    Object data = view.getTag();
                    if (listener.click(view, position, item, Integer.valueOf(data.toString())))
                        closeDialog(dialog_idRef.get());
                }
            });
        }

        // Shows the ListView as the dialog content with the given buttons, then stores the flag
        // for the click handler.
        dialog_idRef.set(showDialog(context, title, listview, ok_title, ok_listener, cancel_title, cancel_listener, click4Dismiss));

        return dialog_idRef.get();
    }

    /**
     * Dismisses and unregisters the dialog stored under flag; a flag that is not registered is
     * ignored. Dismiss is skipped when the dialog is not showing, has no context, or its Activity
     * is finishing, but a registered entry is still removed and isShowing lowered. Synchronized on
     * the class; any exception is printed and swallowed.
     */
    public static synchronized void closeDialog(String flag) {
        try{
            if (dialogs != null && dialogs.containsKey(flag)) {
                Dialog dlg = dialogs.get(flag);
                // A dialog that is already hidden is not dismissed again, but it is still
                // unregistered below.
                if (dlg != null && dlg.isShowing()) {
                    boolean needDissmiss = true;
                    // These context checks decide only whether to dismiss, never whether to
                    // unregister.
                    if (dlg.getContext() != null) {
                        needDissmiss = true;
                    } else {
                        needDissmiss = false;
                    }

                    // For an Activity context, dismiss is skipped while that Activity is
                    // finishing.
                    if(needDissmiss && dlg.getContext() instanceof Activity){
                        if(((Activity)dlg.getContext()).isFinishing())
                            needDissmiss = false;
                        else
                            needDissmiss = true;
                    }
                    if (needDissmiss) {
                        dlg.dismiss();
                    }
                }
                dialogs.remove(flag);
                // isShowing reflects only the most recent create or close call, not how many
                // dialogs are still registered.
                isShowing = false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the full overload with cancelable set to true.
     */
    public static String showDialog(Context context,
                                    String title,
                                    String viewTitle,
                                    View view,
                                    String ok_title, IClickListener ok_listener,
                                    String cancel_title, IClickListener cancel_listener,
                                    IClickListener dismiss_listener) {
        return showDialog(context, title, viewTitle, view, ok_title, ok_listener, cancel_title, cancel_listener, dismiss_listener, true);
    }


    /**
     * Custom-view dialog with no cancelable setting. On BACK UP it closes through closeDialog, so
     * the registry entry goes too.
     */
    public static String showDialog(Context context,
                                    String title,
                                    View view,
                                    String ok_title, IClickListener ok_listener,
                                    String cancel_title, IClickListener cancel_listener,
                                    IClickListener dismiss_listener) {
        final MainDialog dlg = createDialog(context);
        dlg.setTitle(title);
        // Skin is applied to the whole view tree before it becomes the content; see
        // setDlgViewSkin.
        setDlgViewSkin(view);
        dlg.setContentView(view);
        dlg.setOKButton(ok_title, ok_listener);
        dlg.setCancelButton(cancel_title, cancel_listener);
        dlg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode() &&
                        KeyEvent.ACTION_UP == event.getAction()) {
                    closeDialog(dlg.dialog_flag);
                }
                // Returning false lets the dialog's own back handling run after the registry entry
                // is already gone.
                return false;
            }
        });
        if (context != null && context instanceof android.app.Activity){
            Activity activity = (Activity) context;
            if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
                dlg.show();
            }
        }else{
            Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
        }

        return dlg.dialog_flag;
    }

    /**
     * Like the overload above, but it applies cancelable and calls dismiss_listener with a null
     * view after closeDialog on BACK UP. closeDialog runs whatever cancelable is, so BACK closes
     * even a non-cancelable dialog.
     */
    public static String showDialog(Context context,
                                    String title,
                                    String viewTitle,
                                    View view,
                                    String ok_title, IClickListener ok_listener,
                                    String cancel_title, IClickListener cancel_listener,
                                    IClickListener dismiss_listener,boolean cancelable) {
        final MainDialog dlg = createDialog(context);
        dlg.setTitle(title);
        dlg.setCancelable(cancelable);
        setDlgViewSkin(view);
        dlg.setContentView(view);
        dlg.setOKButton(ok_title, ok_listener);
        dlg.setCancelButton(cancel_title, cancel_listener);
        dlg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode() &&
                        KeyEvent.ACTION_UP == event.getAction()) {
                    closeDialog(dlg.dialog_flag);
                    if (dismiss_listener != null)
                        dismiss_listener.click(dlg,null);
                }
                return false;
            }
        });
        if (context != null && context instanceof android.app.Activity){
            Activity activity = (Activity) context;
            if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
                dlg.show();
            }
        }else{
            Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
        }

        return dlg.dialog_flag;
    }
    /**
     * Variant with explicit colours for the title and both buttons. On BACK UP it calls
     * dismiss_listener and consumes the event only when the dialog is not cancelable. It never
     * calls closeDialog, so the registry entry stays until some caller closes the flag.
     */
    public static String showDialog(Context context,
                                    String title, int titleColor,
                                    View view,
                                    String ok_title, int okColor, IClickListener ok_listener,
                                    String cancel_title, int cancelColor,IClickListener cancel_listener,
                                    final IClickListener dismiss_listener, boolean cancelable) {
        final MainDialog dlg = createDialog(context);
        dlg.setTitle(title, titleColor);
        dlg.setCancelable(cancelable);
        setDlgViewSkin(view);
        dlg.setContentView(view);
        dlg.setOKButton(ok_title, okColor, ok_listener);
        dlg.setCancelButton(cancel_title, cancelColor,cancel_listener);
        dlg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean b = false;
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode() &&
                        KeyEvent.ACTION_UP == event.getAction()) {
                    if (dismiss_listener != null)
                        dismiss_listener.click(dlg,null);
                    // Example: with cancelable false, b becomes true, so BACK is consumed and the
                    // dialog stays open after the listener has been told. With cancelable true, b
                    // is false and the default handling cancels the dialog.
                    b = !cancelable;
                }
                return b;
            }
        });
        if (context != null && context instanceof android.app.Activity){
            Activity activity = (Activity) context;
            if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
                dlg.show();
            }
        }else{
            Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
        }

        return dlg.dialog_flag;
    }

    /**
     * Same as the coloured showDialog, except that the content is styled through
     * setSsoApiDlgViewSkin, which uses the other SkinManager.
     */
    public static String showDialogSSoApi(Context context,
                                    String title, int titleColor,
                                    View view,
                                    String ok_title, int okColor, IClickListener ok_listener,
                                    String cancel_title, int cancelColor,IClickListener cancel_listener,
                                    final IClickListener dismiss_listener, boolean cancelable) {
        final MainDialog dlg = createDialog(context);
        dlg.setTitle(title, titleColor);
        dlg.setCancelable(cancelable);
        setSsoApiDlgViewSkin(view);
        dlg.setContentView(view);
        dlg.setOKButton(ok_title, okColor, ok_listener);
        dlg.setCancelButton(cancel_title, cancelColor,cancel_listener);
        dlg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean b = false;
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode() &&
                        KeyEvent.ACTION_UP == event.getAction()) {
                    if (dismiss_listener != null)
                        dismiss_listener.click(dlg,null);
                    b = !cancelable;
                }
                return b;
            }
        });
        if (context != null && context instanceof android.app.Activity){
            Activity activity = (Activity) context;
            if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
                dlg.show();
            }
        }else{
            Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
        }

        return dlg.dialog_flag;
    }

    /**
     * Recursively styles dialog content. EditTexts get the skin text colour, the skin background
     * and 10px of left padding. Other TextViews get 16dp text, and ViewGroups recurse into every
     * child. EditText is tested first because it is itself a TextView.
     */
    public static void setDlgViewSkin(View view) {
        if (view instanceof EditText) {//设置编辑框的样式
            EditText editText = (EditText) view;
            editText.setTextColor(SkinManager.getInstance().getColor(R.color.v6_deep_color));
            editText.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.border_gray_df_searchinput_bg));
            editText.setPadding(10, 0, 0, 0);
        } else if (view instanceof TextView) {
            TextView txt = (TextView) view;
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);//设置文本的大小
        } else if (view instanceof ViewGroup) {//设置视图组的样式
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                setDlgViewSkin(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Styles only EditTexts, with the "INPUT_TEXT" style of the other SkinManager. It walks into
     * ViewGroups and leaves every other view unchanged.
     */
    public static void setSsoApiDlgViewSkin(View view) {
        if (view instanceof EditText) {//设置编辑框的样式
            EditText editText = (EditText) view;
            com.telmerex.imusic.skin.SkinManager.getInstance().setStyleSsoApi(editText, "INPUT_TEXT", true);
        } else if (!(view instanceof TextView) && view instanceof ViewGroup) {//设置视图组的样式
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                setSsoApiDlgViewSkin(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Deletes any old file at filePath, builds a progress dialog and starts
     * DownloadFileUtil.download, whose handler messages drive the dialog. On completion the dialog
     * is cancelled and downloadHandler gets an empty message. On failure or cancel the partial
     * file is deleted. The dialog's flag is not returned.
     */
    public static void showDownloadDlg(final Context context,
                                       String title,
                                       String url,
                                       final String filePath,
                                       boolean canCel,
                                       final Handler downloadHandler) {
        // A path containing "sdcard" needs external storage. Without it the user is warned and
        // nothing is created or started.
        if (filePath.contains("sdcard") && !PhoneUtil.isHaveSDCard()) {
            AppUtils.showToastWarn(context, "请插入存储卡");
            return;
        }
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        // getParentFile is null for a bare file name, so filePath must include a directory part.
        File dir = file.getParentFile();
        dir.mkdirs();

        final MainDialog dlg = createDialog(context);
        dlg.setCancelable(canCel);
        dlg.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FileUtil.deleteFile(filePath);
            }
        });

        //skin
        com.telmerex.imusic.skin.SkinManager skinManager = com.telmerex.imusic.skin.SkinManager.getInstance();

        View view = skinManager.layoutInflate(context, R.layout.progressbar_horizontal);
        view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The maximum stays 0 until the first progress message supplies the total.
        progressBar.setMax(0);
        progressBar.setProgress(0);
        final TextView infoText = (TextView) view.findViewById(R.id.txtInfo);
        infoText.setText("下载准备中，请稍候...");
        skinManager.setStyle(infoText, "TEXT_1");

        dlg.setContentView(view);
        dlg.setTitle(title);

        // id identifies this download so that the dismiss listener below can cancel it.
        final String id = DownloadFileUtil.download(context, url, filePath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1://下载完成
                        // isRestricted is the only liveness check here; an exception from cancel
                        // is printed and the message is still handled.
                        if (context != null && !context.isRestricted()) {
                            try {
                                dlg.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (downloadHandler != null) {
                            // An empty message, so the receiver learns only that the download
                            // finished.
                            downloadHandler.obtainMessage().sendToTarget();
                        }
                        break;
                    // Cancel and failure share the same cleanup; only failure also shows a toast.
                    case 3://下载取消
                    case 2://下载失败
                        if (context != null && !context.isRestricted()) {
                            try {
                                dlg.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        FileUtil.deleteFile(filePath);
                        if (msg.what == 2) {
                            AppUtils.showToast(context, "下载失败，请稍后重试");
                        }
                        break;
                    case 0://进度条
                        // arg2 carries the total bytes and arg1 the bytes so far. For example,
                        // arg1 = 1572864 and arg2 = 3145728 show "1.50M / 3.00M".
                        progressBar.setMax(msg.arg2);
                        progressBar.setProgress(msg.arg1);
                        infoText.setText(String.format("%.2fM / %.2fM", msg.arg1 * 1f / 1024 / 1024, msg.arg2 * 1f / 1024 / 1024));
                        break;
                    case 4://网络不稳定提示
                        // Opens a separate alert; the progress dialog itself stays open.
                        showAlertDialog(context, "提示", "当前网络不稳定，歌曲加载失败了！", "确定", null, null, null);
                        break;
                }
            }
        });
        // Every close of the progress dialog, including the one after completion, calls
        // cancelDownload with this id.
        dlg.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DownloadFileUtil.cancelDownload(id);
            }
        });

        dlg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Deletes the file on any BACK event, DOWN or UP, and returns false so the default
                // back handling still runs.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    FileUtil.deleteFile(filePath);
                }
                return false;
            }
        });
        // The download has already started before this check, so with a non-Activity context it
        // runs without a visible dialog.
        if (context != null && context instanceof android.app.Activity){
            Activity activity = (Activity) context;
            if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
                dlg.show();
            }
        }else{
            Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
        }

    }

    /**
     * Confirmation before exit. OK exits through the clicked view's context and returns true to
     * close the dialog; Cancel has no listener.
     */
    public static void showExitDialog(final Context context) {
        showAlertDialog(context, "退出", "确定退出爱听新疆？",
                "确定", new IClickListener() {
                    @Override
                    public boolean click(Dialog dialog, View view) {
                        AppUtils.exitApp(view.getContext());
                        return true;
                    }
                },
                "取消", null);
    }

    /**
     * Alert that is always cancelable.
     */
    public static String showAlertDialog(Context context,
                                         String title, String messgae,
                                         String ok_title, IClickListener ok_listener,
                                         String cancel_title, IClickListener cancel_listener) {
        return DialogManager.showAlertDialog(context, title, messgae, true, ok_title, ok_listener, cancel_title, cancel_listener);
    }


    /**
     * Result callback for the local dialog flows. showProgressDialog also calls onFailed when its
     * spinner is closed with BACK.
     */
    public static interface LocalCallInterface {
        public void onFinished(String result);

        public void onFailed();
    }
    /**
     * Adds raw key handling; showProgressDialogKey forwards every key event to onKey and returns
     * its result.
     */
    public static interface KeyLocalCallInterface extends LocalCallInterface{
        public boolean onKey(int keyCode, KeyEvent event);
    }

    /**
     * Plays the box starting at index 0.
     */
    public static String showRingBoxPlayerDialog(final Context context, final RingBox box) {
        return showRingBoxPlayerDialog(context, box, 0);
    }

    /**
     * Checks index against the box's ring list; a null list skips the upper bound. It then shows a
     * non-cancelable player dialog whose player starts the box at index when the view reports id
     * 11. OK orders the box, Cancel only stops playback, and any dismissal releases the shared
     * CRPlayer. Returns null when box or index is rejected.
     */
    public static String showRingBoxPlayerDialog(final Context context, final RingBox box, final int index) {
        if (box == null) {
            AppUtils.showToastWarn(context, "音乐盒为空值！");
        } else {
            // For a list of 5 rings, index 5 is rejected and index 4 is accepted.
            if (index < 0 || (box.colorRingList != null && index >= box.colorRingList.size())) {
                AppUtils.showToastWarn(context, "数据不正确！");
            } else {
                CrDialog crDialog = DialogManager.createCrDialog(context);
                crDialog.setTitle("好听吗？快订购为手机彩铃吧！");
                crDialog.setCancelable(false);

                // Each dialog gets a new player view, but playback goes through the shared
                // CRPlayer singleton, which every dismiss releases.
                final CRPlayerView playerView = new CRPlayerView(context);
                playerView.setOnClickListener(new CRPlayerView.OnClickListener() {
                    @Override
                    public void onClick(View view, int id) {
                        if (id == 11) {
                            playerView.playRingBox(box, index);
                        }
                    }
                });
                crDialog.getContentView().addView(playerView);
                crDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Releasing on dismiss also covers paths that skip the buttons, such as
                        // closeDialog.
                        CRPlayer.getInstance().release();
                    }
                });


                crDialog.setOKButton("订购", new IClickListener() {
                    @Override
                    public boolean click(Dialog dialog, View view) {
                        // Orders with the box's resource, parent id and parent path. The release
                        // that follows stops playback whatever the purchase call does.
                        ServiceManager.getInstance().purchaseCRBTLocal(context, box.resId,
                                box.parentId,
                                box.parentPath,
                                true,
                                0, null);

                        CRPlayer.getInstance().release();
                        return true;
                    }
                });
                crDialog.setCancelButton("取消", new IClickListener() {
                    @Override
                    public boolean click(Dialog dialog, View view) {
                        CRPlayer.getInstance().release();
                        return true;
                    }
                });

                crDialog.show();
                return crDialog.dialog_flag;
            }
        }
        return null;
    }

    /**
     * Picks the ordering path from the user's login state. With no user, the login screen opens. A
     * user whose loginAccountId is non-zero and differs from userId may order only when
     * mobileSource is 0; otherwise the callback gets onFailed. Any other user orders when
     * mobileSource is 0 and is otherwise sent to login.
     */
    public static void showSetRing$CrbtDialog(final Context context, final ColorRing color_ring, final LocalCallInterface callInterface) {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo == null) {
            AppUtils.showToast(context, "未知用户,请先登录！");
            context.startActivity(new Intent(context, LoginActivity.class));
        } else if (userInfo.loginAccountId != 0 && userInfo.loginAccountId != userInfo.userId) {
            if (userInfo.mobileSource == 0) {
                ServiceManager.getInstance().purchaseCRBTLocal(context, color_ring.resId,
                        color_ring.parentId,
                        color_ring.parentPath,
                        false,
                        false, 0, callInterface, "crlist");
            } else {
                AppUtils.showToast(context, "抱歉，暂不支持非电信号码订购彩铃！");
                if (callInterface != null) {
                    callInterface.onFailed();
                }
            }
        } else {
            if (userInfo.mobileSource == 0) {
                ServiceManager.getInstance().purchaseCRBTLocal(context, color_ring.resId,
                        color_ring.parentId,
                        color_ring.parentPath,
                        false,
                        false, 0, callInterface, "crlist");
            } else {
                AppUtils.showToast(context, "非电信用户,请先登录！");
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }
    }

    /**播放彩铃*/
    public static String showCrPlayerDialog(final Context context, final Song song) {
        // Returns null without building a dialog when no network is available.
        if (!NetworkUtil.isNetworkConnectivity(context)) {
            AppUtils.showToast(context, "网络不可用！");
            return null;
        }

        // Wraps the song as a ColorRing with parentId 0. song_id must be non-null, because
        // intValue unboxes it.
        final ColorRing color_ring = new ColorRing();
        color_ring.resId = song.song_id.intValue();
        color_ring.singer = song.singer_name;
        color_ring.resName = song.song_name;
        color_ring.parentId = Long.valueOf(0);

        // The OK handler starts the ordering flow and returns false, but the wrapper in the
        // four-argument overload returns true, so the dialog still closes.
        return DialogManager.showCrPlayerDialog(context, color_ring, new IClickListener() {
            @Override
            public boolean click(Dialog dialog, View view) {
                DialogManager.showSetRing$CrbtDialog(context, color_ring, null);
                return false;
            }
        }, "订购");
    }

    /**
     * With a null title, the four-argument overload adds no OK button.
     */
    public static String showCrPlayerDialog(final Context context, final ColorRing color_ring, final IClickListener ok_clickListener) {
        return showCrPlayerDialog(context, color_ring, ok_clickListener, null);
    }

    /**
     * Non-cancelable preview of one ring. The player plays it when its view reports id 11,
     * dismissal releases CRPlayer, and an OK button is added only for a non-blank ok_title.
     * Returns null for a null ring.
     */
    public static String showCrPlayerDialog(final Context context, final ColorRing color_ring, final IClickListener ok_clickListener, String ok_title) {
        if (color_ring == null) {
            AppUtils.showToastWarn(context, "彩铃为空值！");
        } else {
            CrDialog crDialog = DialogManager.createCrDialog(context);
            crDialog.setTitle("彩铃试听");
            crDialog.setCancelable(false);


            final CRPlayerView playerView = new CRPlayerView(context);
            playerView.setOnClickListener(new CRPlayerView.OnClickListener() {
                @Override
                public void onClick(View view, int id) {
                    if (id == 11) {
                        playerView.playColorRing(color_ring);
                    }
                }
            });
            crDialog.getContentView().addView(playerView);
            crDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    CRPlayer.getInstance().release();
                }
            });
            // A title made only of spaces counts as blank, so no OK button is added.
            if (ok_title != null && ok_title.trim().length() > 0) {
                crDialog.setOKButton(ok_title, new IClickListener() {
                    @Override
                    public boolean click(Dialog dialog, View view) {
                        CRPlayer.getInstance().release();
                        // The wrapper returns true, which closes the dialog whatever
                        // ok_clickListener returns.
                        ok_clickListener.click(crDialog, view);
                        return true;
                    }
                });
            }
            crDialog.show();
            return crDialog.dialog_flag;
        }

        return null;
    }

    /**
     * ring_type 1 selects one title and any other value selects the other; the resource id passed
     * on is always 0.
     */
    public static String showRingPlayerDialog(final Context context, int ring_type, String songName, String songer_name, String down_url) {
        String title;
        long resID = 0;
        if (ring_type == 1) {
            title = "振铃试听";
        } else {
            title = "彩铃试听";
        }

        return showPlayerDialog(context, title, resID, songName, songer_name, down_url);
    }

    /**
     * Rejects a null url, or one shorter than 5 characters, before any dialog is created. The
     * player gets the url and resID, and OK releases playback and closes.
     */
    private static String showPlayerDialog(final Context context,
                                           String title,
                                           final long resID,
                                           String song,
                                           String singer,
                                           String down_url) {
        if(down_url==null||down_url.length()<5){
            AppUtils.showToastWarn(context, "该资源已下架！");
            return null;
        }


        CrDialog crDialog = DialogManager.createCrDialog(context);
        if (!TextUtils.isEmpty(title)) {
            crDialog.setTitle(title);
        }

        CRPlayerView playerView = new CRPlayerView(context);
        // Here the player replaces the dialog content, while most other builders add it to
        // getContentView.
        crDialog.setContentView(playerView);

        playerView.setInfo(song, singer);
        playerView.setPlayerInfo(down_url, resID);
        crDialog.setCancelable(false);


        crDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CRPlayer.getInstance().release();
            }
        });


        crDialog.setOKButton("确定", new IClickListener() {
            @Override
            public boolean click(Dialog dialog, View view) {
                CRPlayer.getInstance().release();
                return true;
            }
        });

        crDialog.show();
        return crDialog.dialog_flag;
    }


    /**
     * Preview for a PlayModel. OK releases playback and calls setDefaultRing with the model;
     * Cancel only releases playback.
     */
    public static String showRingPlayerDialog(final Context context, final PlayModel model) {
        CrDialog crDialog = DialogManager.createCrDialog(context);
        crDialog.setTitle("振铃试听");

        CRPlayerView playerView = new CRPlayerView(context);
        playerView.setMsgTitle("好听吗？设为来电铃音吧！");
        crDialog.getContentView().addView(playerView);

        playerView.setInfo(model.musicName, model.songerName);
        playerView.setPlayerInfo(model.downloadUrl, model.resID);

        crDialog.setCancelable(false);

        crDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CRPlayer.getInstance().release();
            }
        });


        crDialog.setOKButton("确定", new IClickListener() {
            @Override
            public boolean click(Dialog dialog, View view) {
                CRPlayer.getInstance().release();

                ServiceManager.getInstance().setDefaultRing(context, model, null);

                return true;
            }
        });
        crDialog.setCancelButton("取消", new IClickListener() {
            @Override
            public boolean click(Dialog dialog, View view) {
                CRPlayer.getInstance().release();
                return true;
            }
        });


        // This cast has no instanceof check, so context must be an Activity.
        Activity activity = (Activity) context;
        if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
            try {
                crDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return crDialog.dialog_flag;
    }

    public static String showPayDialog(final Context context, final DialogElement element, boolean canCel, final LocalCallInterface callback) {
        if (element == null || element.buttons == null || element.buttons.size() == 0)
            return null;

        // A one-element array, so that click handlers created before the dialog exists can read
        // the flag stored after showDialog returns.
        final String[] dlgId = new String[1];

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < element.buttons.size(); i++) {
            final DialogElement.Button button = element.buttons.get(i);
            String text = element.buttons.get(i).text;


            LinearLayout item = new LinearLayout(context);
            linearLayout.addView(item);
            item.setOrientation(LinearLayout.HORIZONTAL);

            TextView tv = new TextView(context);
            item.addView(tv);
            // Each row label is 146dp by 53dp, with a 10dp left margin.
            tv.getLayoutParams().width = ViewUtil.dip2px(context, 146);
            tv.getLayoutParams().height = ViewUtil.dip2px(context, 53);

            LayoutParams layoutParams = (LayoutParams) tv.getLayoutParams();
            int marginLeft = ViewUtil.dip2px(context, 10);
            layoutParams.leftMargin = marginLeft;

            if ("微信支付".equals(text)) {
                tv.setBackgroundResource(R.drawable.pay_item_wx);
            } else if ("支付宝".equals(text)) {
                tv.setBackgroundResource(R.drawable.pay_item_alipay);
            } else if ("翼支付".equals(text)) {
                tv.setBackgroundResource(R.drawable.pay_item_yi);
            } else {
                tv.setText(element.buttons.get(i).text);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = button.url;
                    if (!TextUtils.isEmpty(url) && url.startsWith("sdkpay://")) {
                        try {
                            String pay_params = url.replace("sdkpay://", "");
                            JSONObject jsonObject = new JSONObject(pay_params);
                            String type = jsonObject.getString("type");
                            if ("wxpay".equals(type)) {
                                WXPay wxp = new WXPay(context, pay_params, null, null);
                                wxp.pay();
                            } else if ("alipay".equals(type)) {
                                // This pay class takes an Activity, so the cast requires an
                                // Activity context.
                                Alipay alipay = new Alipay((Activity) context, pay_params, null, null);
                                alipay.pay();
                            } else if ("yipay".equals(type)) {
                                YiPay yiPay = new YiPay(context, pay_params, null, null);
                                yiPay.pay();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Closes after any tap, whether or not a payment started.
                    if (dlgId[0] != null && dlgId[0].length() > 0) {
                        closeDialog(dlgId[0]);
                    }
                }
            });
            View lineView = new View(context);
            linearLayout.addView(lineView);
            lineView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            lineView.getLayoutParams().height = ViewUtil.dip2px(context, 1);
            lineView.setBackgroundColor(Color.argb(255, 240, 240, 240));
        }

        // Uses the showDialog overload that is cancelable and has no buttons.
        String dialogFlag = showDialog(context, element.title, null, linearLayout,
                null, null, null, null, null, true);
        dlgId[0] = dialogFlag;


        return dialogFlag;
    }

    /**
     * Delegates to the MenuAttribute form of showElementDialog.
     */
    public static String showLocalDialog2(final Context context,
                                          final MenuAttribute attribute,
                                          final DialogElement element,
                                          final boolean cancelable,
                                          final boolean isSystemWindow,
                                          final LocalCallInterface callback) {
        return showElementDialog(context, attribute, element, cancelable, isSystemWindow, callback);
    }

    /**
     * Uses the compact builder with resource id 0 and no cancel button.
     */
    public static String showLocalDialog(Context context,
                                         DialogElement element,
                                         boolean canCel,
                                         boolean isSystemWindow,
                                         LocalCallInterface callback) {
        return showElementDialogCompact(context, 0L, element, canCel, null, null, isSystemWindow, callback);
    }

    /**
     * Uses the long-id builder with resource id 0 and the given cancel button.
     */
    public static String showLocalDialog(Context context,
                                         DialogElement element,
                                         boolean canCel, String cancel_title,
                                         IClickListener cancel_listener,
                                         boolean isSystemWindow,
                                         LocalCallInterface callback) {
        return showElementDialog(context, 0L, element, canCel, cancel_title, cancel_listener, isSystemWindow, callback);
    }

    /**
     * Builds a dialog from a DialogElement. Type 4 skips the dialog: it runs the first button's
     * CrLocalClickListener at once and returns null. Otherwise it shows a mini player when
     * element.miniPlayer is set, else the plain message, and takes its buttons from the element
     * through setButtons. A system-window dialog is shown for any non-null context; any other
     * dialog is shown only over a live Activity.
     */
    private static String showElementDialog(final Context context,
                                            final MenuAttribute attribute, final DialogElement element,
                                            final boolean cancelable,
                                            final boolean isSystemWindow,
                                            final LocalCallInterface callback) {
        if (element == null) {
            return null;
        }

        if (element.type == 4) {//彩铃的
            // Type 4 needs at least one button, and the listener receives a null view.
            CrLocalClickListener clickListener = new CrLocalClickListener(context, null, element.buttons.get(0), callback, isSystemWindow);
            clickListener.onClick(null);

            return null;
        }

        CrDialog crDialog = DialogManager.createCrDialog(context);
        crDialog.setTitle(element.title);

        if (element.miniPlayer != null) {

            LinearLayout linearLayout = crDialog.getContentView();
            final CRPlayerView playerView = new CRPlayerView(context);
            linearLayout.addView(playerView);
            String song = element.miniPlayer.song;
            // The player's second line is the mini-player message, falling back to the element
            // message when that is empty.
            String message = (!TextUtils.isEmpty(element.miniPlayer.message)) ? element.miniPlayer.message : element.message;

            // Strips the center tags only when both are present; for example,
            // "<center>Song</center>" becomes "Song".
            if(!TextUtils.isEmpty(song) && song.contains("<center>") && song.contains("</center>")){
                song = song.replace("<center>", "").replace("</center>", "");
                System.out.println("-----------!!!!!!msg:"+song);
            }
            playerView.setInfo(song, message);
            // attribute must be non-null in this branch, because its resId goes to the player.
            playerView.setPlayerInfo(element.miniPlayer.url, attribute.resId);
            playerView.setCheckBoxVisibly(View.VISIBLE);
            //设置tag
            linearLayout.setTag(MenuConverter.getPlayModel(attribute));
        } else {
            crDialog.setMessage(element.message);
        }

        crDialog.setButtons(element, callback, isSystemWindow);
        crDialog.setCancelable(cancelable);

        // Alias so that the dismiss listener can refer to the dialog.
        final MainDialog dlg = crDialog;

        crDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CRPlayer.getInstance().release();
                dlg.dismiss();
            }
        });
        if (isSystemWindow) {
            // TYPE_SYSTEM_ALERT lets the dialog appear without an Activity window, which Android
            // allows only with the overlay permission. The type must be set before show.
            crDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            if (context != null) {
                crDialog.show();
            }
        } else {
            if (context != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity != null && !activity.isFinishing() && !activity.isRestricted()) {
                    try {
                        crDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
            }
        }
        return crDialog.dialog_flag;
    }

    /**
     * Same flow with a plain long resource id. Element buttons come from setButtonsNew, and
     * cancelText and cancelListener add a cancel button.
     */
    private static String showElementDialog(Context context,
                                            long attribute, DialogElement element,
                                            boolean cancelable, String cancelText, IClickListener cancelListener,
                                            boolean isSystemWindow,
                                            LocalCallInterface callback) {
        if (element == null) {
            return null;
        }

        if (element.type == 4) {//彩铃的
            CrLocalClickListener clickListener = new CrLocalClickListener(context, null, element.buttons.get(0), callback, isSystemWindow);
            clickListener.onClick(null);
            return null;
        }

        final CrDialog crDialog = DialogManager.createCrDialog(context);
        crDialog.setTitle(element.title);

        if (element.miniPlayer != null) {
            LinearLayout linearLayout = crDialog.getContentView();
            final CRPlayerView playerView = new CRPlayerView(context);
            linearLayout.addView(playerView);

            String song = element.miniPlayer.song;
            String message = (!TextUtils.isEmpty(element.miniPlayer.message)) ? element.miniPlayer.message : element.message;

            if(!TextUtils.isEmpty(song) && song.contains("<center>") && song.contains("</center>")){
                song = song.replace("<center>", "").replace("</center>", "");
                System.out.println("-----------!!!!!!msg:"+song);
            }
            playerView.setInfo(song, message);
            playerView.setPlayerInfo(element.miniPlayer.url, attribute);
        } else {
            crDialog.setMessage(element.message);
        }

        crDialog.setButtonsNew(element, callback, isSystemWindow);
        crDialog.setCancelable(cancelable);
        // Added after the element buttons.
        crDialog.setCancelButton(cancelText, cancelListener);

        final MainDialog dlg = crDialog;

        crDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CRPlayer.getInstance().release();
                dlg.dismiss();
            }
        });
        if (isSystemWindow) {
            crDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            if (context != null) {
                crDialog.show();
            }
        } else {
            if (context != null && context instanceof android.app.Activity){
                Activity activity = (Activity) context;
                if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
                    try{
                        crDialog.show();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }else{
                Log.e("imusic", "currentActivity has finished when show dialog in DialogManager...");
            }
        }
        return crDialog.dialog_flag;
    }

    /**
     * Like the long-id builder, but element buttons are laid out by setButtons instead of
     * setButtonsNew.
     */
    private static String showElementDialogCompact(final Context context, long attribute, DialogElement element,
                                                   boolean cancelable, String cancelText,
                                                   IClickListener cancelListener,
                                                   final boolean isSystemWindow,
                                                   final LocalCallInterface callback) {
        if (element == null) {
            return null;
        }

        if (element.type == 4) {//彩铃的
            CrLocalClickListener clickListener = new CrLocalClickListener(context, null, element.buttons.get(0), callback, isSystemWindow);
            clickListener.onClick(null);

            return null;
        }

        final CrDialog crDialog = createCrDialog(context);
        crDialog.setTitle(element.title);

        if (element.miniPlayer != null) {
            LinearLayout linearLayout = crDialog.getContentView();
            final CRPlayerView playerView = new CRPlayerView(context);
            linearLayout.addView(playerView);
            String song = element.miniPlayer.song;
            String message = (!TextUtils.isEmpty(element.miniPlayer.message)) ? element.miniPlayer.message : element.message;

            if(!TextUtils.isEmpty(song) && song.contains("<center>") && song.contains("</center>")){
                song = song.replace("<center>", "").replace("</center>", "");
            }
            playerView.setInfo(song, message);
            playerView.setPlayerInfo(element.miniPlayer.url, attribute);
        } else {
            crDialog.setMessage(element.message);
        }

        crDialog.setButtons(element, callback, isSystemWindow);
        crDialog.setCancelable(cancelable);
        crDialog.setCancelButton(cancelText, cancelListener);

        final MainDialog dlg = crDialog;
        crDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CRPlayer.getInstance().release();
                dlg.dismiss();
            }
        });
        if (isSystemWindow) {
            crDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            if (context != null) {
                crDialog.show();
            }
        } else {
            if (context != null && context instanceof android.app.Activity){
                Activity activity = (Activity) context;
                if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
                    try{
                        crDialog.show();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }else{
                Log.e("imusic", "currentActivity has finished when show dialog in DialogManager...");
            }
        }
        return crDialog.dialog_flag;
    }

    /**
     * Shows title and message, plus a player built from miniPlayer when displayPlayer is 1;
     * miniPlayer must then be non-null. No buttons are set here, and playback is released on
     * dismiss.
     */
    public static String showLocalListenDialog(final Context context, final DialogElement element, boolean cancelable) {
        if (element == null) {
            return null;
        }

        final CrDialog crDialog = DialogManager.createCrDialog(context);
        crDialog.setTitle(element.title);
        crDialog.setMessage(element.message);
        crDialog.setCancelable(cancelable);
        if(element.displayPlayer == 1){
            final CRPlayerView playerView = new CRPlayerView(context);
            crDialog.setContentView(playerView);
            playerView.setInfo(element.miniPlayer.song,element.miniPlayer.singer);
            playerView.setPlayerInfo(element.miniPlayer.url, 0);
        }
        final MainDialog dlg = crDialog;
        crDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CRPlayer.getInstance().release();
                dlg.dismiss();
            }
        });

        if (context != null && context instanceof android.app.Activity){
            Activity activity = (Activity) context;
            if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
                try {
                    crDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
        }
        return crDialog.dialog_flag;
    }

    /**
     * Non-cancelable spinner registered through the LocalProgressDialog constructor rather than
     * createDialog, so isShowing is not raised. When DeviceUtil.isMIUIRom returns false, it
     * becomes a system alert window. BACK UP closes it and reports onFailed.
     */
    public static String showProgressDialog(final Context context, String message, final LocalCallInterface callback) {
        final LocalProgressDialog dlg = LocalProgressDialog.getDialog(context);
        dlg.setMessage(message);
        dlg.setCancelable(false);

        if (!DeviceUtil.isMIUIRom()) {
            dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dlg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode &&
                        KeyEvent.ACTION_UP == event.getAction()) {
                    closeDialog(dlg.dialogFlag);
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
                // Returns false; with setCancelable(false), the default handling then does nothing
                // further.
                return false;
            }
        });

        // Any exception from show is printed, and the flag is returned anyway.
        try {
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dlg.dialogFlag;
    }

    /**
     * No setCancelable call, so the Dialog default applies. keyCallback decides for each key event
     * whether to consume it, and it must be non-null.
     */
    public static String showProgressDialogKey(final Context context, String message, final KeyLocalCallInterface keyCallback) {
        final LocalProgressDialog dlg = LocalProgressDialog.getDialog(context);
        dlg.setMessage(message);
        dlg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCallback.onKey(keyCode, event);
            }
        });

        try {
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dlg.dialogFlag;
    }

    /**
     * True only when id is registered and its dialog is showing. It works for any dialog in the
     * registry, not only progress ones.
     */
    public static boolean isProgressShowing(String id) {
        boolean showing = false;
        if (dialogs != null && dialogs.containsKey(id)) {
            Dialog dlg = dialogs.get(id);
            if (dlg != null) {
                showing = dlg.isShowing();
            }
        }

        return showing;
    }

    /**
     * 将文字中的“免流量”显示为免流量图标
     * */
    private static SpannableString markFreeFlowText(Context context, String textString5){
        // Covers only the first occurrence of the three-character marker with the icon. Its caller
        // checks contains first, so freeIndex is never -1. With five characters before the marker,
        // the span runs from 5 to 8.
        ImageSpan imageSpan = new ImageSpan(context, R.drawable.icon_free);
        int freeIndex = textString5.indexOf("免流量");

        SpannableString sb = new SpannableString(textString5);
        sb.setSpan(imageSpan, freeIndex, freeIndex + "免流量".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return sb;
    }

    /**
     * ProgressDialog that registers itself in dialogs under a random UUID when constructed, so
     * closeDialog and isProgressShowing work with its flag.
     */
    public static class LocalProgressDialog extends ProgressDialog {

        private String dialogFlag;

        /**
         * Returns a new instance on every call.
         */
        public static LocalProgressDialog getDialog(Context c) {
            return new LocalProgressDialog(c);
        }

        public LocalProgressDialog(Context context) {
            super(context);
            // The field is still null at this point, so every instance gets a fresh UUID.
            if (TextUtils.isEmpty(dialogFlag)) {
                dialogFlag = UUID.randomUUID().toString();
            }

            dialogs.put(dialogFlag, this);
        }
    }

    //定制样式的弹窗
    public static String showDIYDialog(final Context context, final DialogElement element, boolean cancelable,
                                       final boolean isSystemWindow, final LocalCallInterface callback) {
        // Type 4 runs the first button's listener and returns null. Title, message and cancelable
        // are set, then set again after the optional player and the dismiss listener. An Activity
        // context is checked first; only for a non-Activity context does isSystemWindow decide
        // whether to show the dialog as a system alert.
        if (element == null) {
            return null;
        }

        if (element.type == 4) {//彩铃的
            CrLocalClickListener clickListener = new CrLocalClickListener(context, null, element.buttons.get(0), callback, isSystemWindow);
            clickListener.onClick(null);
            return null;
        }

        final CrDialog crDialog = DialogManager.createCrDialog(context);
        crDialog.setTitle(element.title);
        crDialog.setMessage(element.message);
        crDialog.setCancelable(cancelable);

        //设置miniPlayer
        if(element.displayPlayer == 1){
            // displayPlayer 1 requires a non-null miniPlayer. The player replaces the content and
            // is given resource id 0.
            final CRPlayerView playerView = new CRPlayerView(context);
            crDialog.setContentView(playerView);
            playerView.setInfo(element.miniPlayer.song,element.miniPlayer.singer);
            playerView.setPlayerInfo(element.miniPlayer.url, 0);
        }

        final MainDialog dlg = crDialog;
        crDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CRPlayer.getInstance().release();
                dlg.dismiss();
            }
        });
        // The message is set again here, after any player content has been set.
        crDialog.setMessage(element.message);
        crDialog.setButtons(element, callback, isSystemWindow);
        crDialog.setCancelable(cancelable);
        if (context != null && context instanceof android.app.Activity) {
            try {
                Activity activity = (Activity) context;
                if (activity != null && !activity.isFinishing() && !activity.isRestricted()) {
                    crDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // showElementDialog checks isSystemWindow first, so there an Activity context can
            // still be shown as a system alert; here the Activity branch always wins.
            if (isSystemWindow) {
                crDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                if (context != null) {
                    crDialog.show();
                }
            } else {
                Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
            }
        }

        return crDialog.dialog_flag;
    }

    /**
     * Builds a popup that is not yet shown, with one row per item: icon, 17dp text, a 1px divider
     * between rows and the row index as tag. A click passes that index to listener and dismisses
     * when it returns true. needBg picks the selector background or a transparent one. Place it
     * with PopupDialog.show(gravity, x, y).
     */
    public static PopupDialog getPopuDialog(Context c, boolean needBg, List<MenuDataItem> items, final IPopuClickListener listener) {
        final PopupDialog popuDialog = new PopupDialog(c);

        LinearLayout mainContentView = new LinearLayout(c);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainContentView.setLayoutParams(params);
        mainContentView.setOrientation(LinearLayout.VERTICAL);

        int color = c.getResources().getColor(R.color.v6_deep_color);

        int paddingRight = ViewUtil.dip2px(c, 30);
        int padding10 = ViewUtil.dip2px(c, 12);
        for (int i = 0; i < items.size(); i++) {
            LinearLayout itemLinearLayout = new LinearLayout(c);
            if (needBg) {
                itemLinearLayout.setBackgroundResource(R.drawable.item_selector);
            } else {
                itemLinearLayout.setBackgroundColor(c.getResources().getColor(R.color.transparent));
            }
            // params is one object shared by the container and every row, so changing it affects
            // them all.
            mainContentView.addView(itemLinearLayout, params);
            itemLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLinearLayout.setPadding(0, padding10, paddingRight, padding10);

            MenuDataItem item = items.get(i);
            ImageView img = new ImageView(c);
            itemLinearLayout.addView(img, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            img.setImageResource(item.bmpid);
            ((LinearLayout.LayoutParams) img.getLayoutParams()).leftMargin = padding10;

            TextView textView = new TextView(c);
            itemLinearLayout.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            textView.setTextColor(color);
            textView.setText(item.text);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            ((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = padding10;

            // Dividers go only between rows; for example, 3 items get 2 dividers.
            if (items.size() > 1 && i < items.size() - 1) {
                View view = new View(c);
                mainContentView.addView(view, LayoutParams.MATCH_PARENT, 1);
                view.setBackgroundResource(R.color.home_line_color);
            }

            itemLinearLayout.setTag(i);
            itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The tag is the loop index i, boxed by setTag.
                        int id = (Integer) v.getTag();
                        if (listener.click(id, v)) {
                            popuDialog.dismiss();
                        }
                    }
                }
            });
        }

        popuDialog.setContentView(mainContentView);

        return popuDialog;
    }

    /**
     * String-array form: no icons, always the selector background, and 50dp of right padding
     * instead of 30dp.
     */
    public static PopupDialog getPopuDialog(Context c, String[] itemArray, final IPopuClickListener listener) {
        final PopupDialog popuDialog = new PopupDialog(c);

        LinearLayout mainContentView = new LinearLayout(c);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainContentView.setLayoutParams(params);
        mainContentView.setOrientation(LinearLayout.VERTICAL);

        int color = c.getResources().getColor(R.color.v6_deep_color);
        int paddingRight = ViewUtil.dip2px(c, 50);
        int padding10 = ViewUtil.dip2px(c, 12);
        for (int i = 0; i < itemArray.length; i++) {
            LinearLayout itemLinearLayout = new LinearLayout(c);
            itemLinearLayout.setBackgroundResource(R.drawable.item_selector);
            mainContentView.addView(itemLinearLayout, params);
            itemLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLinearLayout.setGravity(128);
            itemLinearLayout.setPadding(0, padding10, paddingRight, padding10);

            String str = itemArray[i];
            TextView textView = new TextView(c);
            itemLinearLayout.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            textView.setTextColor(color);
            textView.setText(str);
            textView.setGravity(128);
            ((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = padding10;

            if (itemArray.length > 1 && i < itemArray.length - 1) {
                View view = new View(c);
                mainContentView.addView(view, LayoutParams.MATCH_PARENT, 1);
                view.setBackgroundResource(R.color.home_line_color);
            }

            itemLinearLayout.setTag(i);
            itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = (Integer) v.getTag();
                        if (listener.click(position, v)) {
                            popuDialog.dismiss();
                        }
                    }
                }
            });
        }

        popuDialog.setContentView(mainContentView);

        return popuDialog;
    }


    public static interface IPopuClickListener {
        public boolean click(int position, View v);
    }

    /**
     * Dialog in the popuDialog style; it is not added to the registry.
     */
    public static class PopupDialog extends Dialog {
        protected PopupDialog(Context context) {
            super(context, R.style.popuDialog);
            init();
        }

        private void init() {

        }

        /**
         * The window manager applies x and y as offsets relative to gravity. Width wraps content,
         * and the attributes are set before show.
         */
        public void show(int gravity, int x, int y) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = x;
            lp.y = y;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(gravity);
            show();
        }
    }

    /**
     * Plain dialog in the dialog style that is not added to the registry. It is centred, takes 90%
     * of the screen width and ignores outside touches. The caller shows and dismisses it.
     */
    public static Dialog createCustomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // The cast truncates; a 1081px-wide screen gives 972.9, stored as 972.
        lp.width = (int) (PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9);

        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Same as above, except the content is inflated from a layout resource by setContentView.
     */
    public static Dialog createCustomDialog(Context context, int resourceId) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(resourceId);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) (PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9);
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
}
