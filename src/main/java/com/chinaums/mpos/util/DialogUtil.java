/*
 * Builds the app's modal dialogs, loading overlay and toast hints. The static show helpers resolve
 * resource ids to strings and, in most cases after a null-context check, construct one of the
 * nested Dialog subclasses. Each subclass inflates its layout in onCreate, picks text sizes by
 * whether the DataManager screen width exceeds its height, and sizes its containers from those two
 * values. On a button tap it dismisses itself and runs the caller's Runnable or callback. One
 * loading dialog at a time lives in the static dialogLoading field: showLoading calls
 * cancelLoading first, updateLoading and updateProgressbarContent write into it, and cancelLoading
 * dismisses it and clears the field.
 */
package com.chinaums.mpos.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.DataManager;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Silences the ShowToast lint check for the whole class; showHint builds a Toast with a custom
 * view and shows it within the same method.
 */
@SuppressLint("ShowToast")
public class DialogUtil {

    /**
     * 确认对话框
     * 
     * @param con
     *            上下文
     * @param content
     *            对话框内容
     * @param action
     *            点击确认后需要执行的action
     */
    public static void showDialog(Context con, String content,
            final Runnable action) {

        // A null context shows nothing; otherwise the message gets one button labeled with
        // R.string.confirm, and the action runs only after that button is tapped.
        if (con != null) {
            new ConfirmDialog(con, content, action).show();
        }
    }

    /**
     * 确认对话框
     * 
     * @param con     上下文
     * @param content 对话框内容
     * @param btnStr  按钮内容
     * @param action  点击确认后需要执行的action
     */
    public static void showDialog(Context con, String content, String btnStr,
            final Runnable action) {

        // Same as the three-argument form but with a caller-chosen button label; a null action
        // still lets the button close the dialog.
        if (con != null) {
            new ConfirmDialog(con, content, btnStr, action).show();
        }

    }

    /**
     * 确认对话框(内容滚动版)
     * @param con 上下文
     * @param content 对话框内容
     * @param btnStr  按钮内容
     * @param action  点击确认后需要执行的action
     */
    public static void showDialogScroll(Context con, String content,
                                  String btnStr, final Runnable action) {

        // Uses the scrolling variant, which in portrait grows its message area with the estimated
        // line count of content.
        if (con != null) {
            new ConfirmDialogScroll(con, content, btnStr, action).show();
        }

    }
    
    
    /**
     * One-button prompt whose message sits in a ScrollView. onCreate sizes the scroll area from an
     * estimated line count of the message, and the single button dismisses and then runs the
     * stored Runnable.
     */
    public static class ConfirmDialogScroll extends Dialog implements android.view.View.OnClickListener{
        private Context     context;
        private String      message;
        private String      bnStr;
        private Button      btnDialog;
        private TextView    msg;
        private Runnable    runnable;
        private ScrollView  scroll;
        
        
        public ConfirmDialogScroll(Context context, String message,String bnStr, Runnable runnable) {
            super(context, R.style.umsDialogStyle);

            this.context = context;
            this.message = message;
            this.bnStr = bnStr;
            this.runnable = runnable;
        }
        

        /**
         * The default label comes from R.string.confirm, so the context is read for resources
         * already in the constructor and must be non-null here.
         */
        public ConfirmDialogScroll(Context context, String message,
                Runnable runnable) {
            super(context, R.style.umsDialogStyle);

            this.context = context;
            this.message = message;
            this.runnable = runnable;
            bnStr = context.getResources().getString(R.string.confirm);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            
            // findViewById searches this content view, so it has to be set before any lookup;
            // every field below is assigned only here, after show() triggers onCreate.
            setContentView(R.layout.dialog_prompt_one_button_scroll);
            btnDialog = (Button) findViewById(R.id.bn_dialog_prompt_ob);
            msg = (TextView) findViewById(R.id.msg_dilaog_peompt_ob);
            scroll = (ScrollView) findViewById(R.id.dialog_one_button_scroll);
            
            // Text sizes: a screen strictly wider than tall gets the pad size for both views;
            // otherwise the button uses big_text_size and the message normal_text_size.
            if(DataManager.getScreen_width() > DataManager.getScreen_height()){
                btnDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
            }else {
                btnDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_text_size));
            }
            
            // The ScrollView is resized rather than the TextView, so the message keeps its natural
            // height and scrolls inside the fixed area.
            LayoutParams lp = scroll.getLayoutParams();
            LayoutParams btnLp = btnDialog.getLayoutParams();
            // The layout test is the opposite strict comparison, so a square screen gets the
            // portrait text sizes but the landscape layout below.
            if (DataManager.getScreen_width() < DataManager.getScreen_height()) {
                lp.width = DataManager.getScreen_width();
                // rowNum first counts explicit line breaks; it is then raised to the wrapped-line
                // estimate if that is larger, and the larger of the two picks the height band.
                int rowNum = 0;
                for(char c : message.toCharArray()){
                    if(c == '\n')
                        rowNum++;
                }
                int width = lp.width-DisplayUtil.dip2px(context, 40);
                // Estimates characters per line by dividing the usable width by the message text
                // size times 1.05. Example with made-up values: width 1080, a margin that comes to
                // 40 px, and a 40 px text size give 1040 / 42 = 24 characters per line, so a
                // 300-character message estimates 12 rows and lands in the half-screen band.
                int txtNum = (int) (width/(context.getResources().getDimension(R.dimen.normal_text_size)*1.05));
                int rows = message.length()/txtNum;
                if(rowNum < rows)
                    rowNum = rows;
                // Bands: fewer than 8 estimated rows take a quarter of the screen height, 8 to 11
                // a third, and 12 or more half; text beyond the chosen height scrolls.
                if(rowNum < 8){
                    lp.height = DataManager.getScreen_height() / 4;
                }else if(rowNum < 12){
                    lp.height = DataManager.getScreen_height() / 3;
                }else{
                    lp.height = DataManager.getScreen_height() / 2;
                }
                btnLp.width = DataManager.getScreen_width();
                // The button spans the screen width at 7.92 percent of the screen height; a height
                // of 1920 gives (int) 152.064 = 152 px.
                btnLp.height = (int) (DataManager.getScreen_height() * 0.0792f);
            } else {
                // Landscape: the area is 74 percent of the screen height wide and 37 percent of
                // that tall, and the button is 35 percent of the area height. Example: screen
                // height 1200 gives width 888, height (int) 328.56 = 328 and button (int) 114.8 =
                // 114.
                lp.width = (int) (DataManager.getScreen_height() * 0.74);
                lp.height = (int) (lp.width * 0.37);
                btnDialog.setHeight((int)(lp.height * 0.35));
            }
            
            scroll.setLayoutParams(lp);
            // In landscape btnLp was not changed, so it is reapplied as it came from the layout
            // and only the setHeight call above alters the button.
            btnDialog.setLayoutParams(btnLp);
            
            msg.setText(message);
            btnDialog.setText(bnStr);
            btnDialog.setOnClickListener(this);

            // Neither Back nor an outside touch closes this dialog, so closing it always goes
            // through onClick.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        
        }

    
        @Override
        public void onClick(View v) {
            // Dismisses first and then runs the action, so the action runs with this dialog
            // already dismissed; a null action only closes it.
            dismiss();
            if(runnable != null)
                runnable.run();
            
        }
        

    }
    
    /**
     * 提交复核提示框
     * @param context
     * @param agentPayCount
     * @param callback
     */
    public static void showReviewDialog(Context context, int agentPayCount, final InputDialogCallback callback){
        // Shows the review dialog with the pending count; the callback later receives the
        // six-character entry through onConfirm or onRefuse. A null context shows nothing.
        if (context != null) {
            new DialogInput(context, agentPayCount, callback).show();
        }
    }
    
    
    /**
     * 带有回调函数的输入框
     * 
     * @param context
     *            上下文对象
     * @param contentStr
     *            输入框内默认显示的内容
     * @param callback
     *            回调函数
     */
    public static void showInputDialog(Context context, String contentStr,
            final DialogCallback callback) {
        // InputDialog pre-fills its field with contentStr when that is not blank and hands the
        // typed text to callback.onCallback when OK is tapped.
        if (context != null) {
            new InputDialog(context, contentStr, callback).show();
        }

    }

    /**
     * 带标题的弹窗提示
     * 
     * @param context
     *            上下文
     * @param titleId
     *            标题
     * @param messageId
     *            提示消息
     * @param bnStrId
     *            按钮内容
     * @param runnable
     *            点击确定后的动作
     */
    public static void showPromptDialogWithTitle(Context context,
            int titleId, int messageId, int bnStrId, final Runnable runnable) {
        // All three resource ids are resolved to strings before ConfirmDialogWithTitle is built; a
        // null context skips both the lookups and the dialog.
        if (context != null) {
            String title = context.getResources().getString(titleId);
            String message = context.getResources().getString(messageId);
            String bnStr = context.getResources().getString(bnStrId);
            new ConfirmDialogWithTitle(context, title, message, bnStr, runnable)
                    .show();
        }
    }

    /**
     * 带标题的Diaglog
     * 
     * @param context
     *            上下文
     * @param isCancel
     *            点返回键是否可以关闭
     * @param title
     *            标题
     * @param message
     *            提示消息
     * @param btnNames
     *            按钮数组
     * @param callbackChoose
     *            执行结果
     * @param runnable
     *            执行成功
     */
    public static void showDialogWithTitle(Context context, boolean isCancel,
            String title, String message, String[] btnNames,
            AtomicInteger callbackChoose, final Runnable runnable) {
        // btnNames supplies up to three buttons; the one tapped is written as 1, 2 or 3 into
        // callbackChoose just before runnable runs, so the runnable reads the choice from that
        // shared AtomicInteger. isCancel also decides whether an outside touch closes it.
        new DialogMultiBtnTitle(context, isCancel, title, message, btnNames,
                callbackChoose, runnable).show();
    }

    /**
     * 确认对话框
     *
     * @param con
     *            上下文
     * @param resId
     *            对话框内容
     * @param action
     *            点击确认后需要执行的action
     */
    public static void showDialog(Context con, int resId,
                                  final Runnable action) {
         
        // getText(...).toString() keeps only the characters of the resource, dropping any styling
        // spans, before delegating to the String overload.
        showDialog(con, con.getResources().getText(resId).toString(), action);
    }

    /**
     * 确认对话框
     *
     * @param con     上下文
     * @param resId 对话框内容Id
     * @param btnStrResId  按钮内容Id
     * @param action  点击确认后需要执行的action
     */
    public static void showDialog(Context con, int resId, int btnStrResId,
                                  final Runnable action) {
        // Both ids are resolved the same way and passed to the overload that takes a custom button
        // label.
        showDialog(con, con.getResources().getText(resId).toString(), con.getResources().getText(btnStrResId).toString(), action);
    }

    /**
     * 确认对话框(可滚动)
     *
     * @param con            上下文对象
     * @param content        对话框内容
     * @param strConfirm     确认按钮内容
     * @param strCancel     取消按钮内容
     * @param confirmAction 点击确认后需要执行的action
     * @param cancelAction 点击取消后需要执行的action
     */
    public static void showConfirmScrollDialog(Context con, int content,
                                               int strConfirm, int strCancel, final Runnable confirmAction,
                                               final Runnable cancelAction) {
        if (con != null) {
            // The lookups here happen after the null check; scroll=true makes SelectedDialog put
            // the text into its ScrollView instead of the fixed short view.
            String contentStr = con.getResources().getString(content);
            String confirmStr = con.getResources().getString(strConfirm);
            String cancelStr = con.getResources().getString(strCancel);
            new SelectedDialog(con, contentStr, true, confirmStr, cancelStr,
                    confirmAction, cancelAction).show();
        }
    }

    /**
     * 确认对话框(可滚动)
     *
     * @param con            上下文对象
     * @param content        对话框内容
     * @param strConfirm     确认按钮内容
     * @param strCancel     取消按钮内容
     * @param confirmAction 点击确认后需要执行的action
     * @param cancelAction 点击取消后需要执行的action
     */
    public static void showConfirmScrollDialog(Context con, String content,String strConfirm, String strCancel, final Runnable confirmAction,
                                               final Runnable cancelAction) {
        if (con != null) {
            // Same scrolling SelectedDialog, with the text and labels supplied directly.
            new SelectedDialog(con, content, true, strConfirm, strCancel,
                    confirmAction, cancelAction).show();
        }
    }
    
    
    /**
     * 升级提示
     * @param con
     * @param content
     * @param strConfirm
     * @param strCancel
     * @param confirmAction
     * @param cancelAction
     */
    public static void showUnnecessaryUpgradeDialog(final Context con, String content,
            String strConfirm, String strCancel, final Runnable confirmAction,
            final Runnable cancelAction) {
        if (con != null) {
            // DownloadDialog always shows the scrolling message area and, in portrait, sizes it
            // from an estimated line count, like ConfirmDialogScroll.
            new DownloadDialog(con, content, strConfirm, strCancel,
                    confirmAction, cancelAction).show();
        }

    }
    
    /**
     * 确认对话框
     * 
     * @param con
     *            上下文对象
     * @param content
     *            对话框内容Id
     * @param strConfirm
     *            确认按钮内容
     * @param strCancel
     *            取消按钮内容
     * @param confirmAction
     *            点击确认后需要执行的action
     * @param cancelAction
     *            点击取消后需要执行的action
     */
    public static void showConfirmDialog(Context con, int content,
            int strConfirm, int strCancel, final Runnable confirmAction,
            final Runnable cancelAction) {

        String contentStr = con.getResources().getString(content);
        String confirmStr = con.getResources().getString(strConfirm);
        String cancelStr = con.getResources().getString(strCancel);
        if (con != null) {
            // Non-scrolling SelectedDialog: the message goes into the short text view at a fixed
            // height.
            new SelectedDialog(con, contentStr, false, confirmStr, cancelStr,
                    confirmAction, cancelAction).show();
        }
    }

    /**
     * 确认对话框
     * 
     * @param con
     *            上下文对象
     * @param content
     *            对话框内容
     * @param strConfirm
     *            确认按钮内容
     * @param strCancel
     *            取消按钮内容
     * @param confirmAction
     *            点击确认后需要执行的action
     * @param cancelAction
     *            点击取消后需要执行的action
     */
    public static void showConfirmDialog(Context con, String content,
            int strConfirm, int strCancel, final Runnable confirmAction,
            final Runnable cancelAction) {

        String contentStr = content;
        String confirmStr = con.getResources().getString(strConfirm);
        String cancelStr = con.getResources().getString(strCancel);
        if (con != null) {
            new SelectedDialog(con, contentStr, false, confirmStr, cancelStr,
                    confirmAction, cancelAction).show();
        }
    }

    /**
     * 确认对话框
     * 
     * @param con
     *            上下文对象
     * @param content
     *            对话框内容
     * @param strConfirm
     *            确认按钮内容
     * @param strCancel
     *            取消按钮内容
     * @param strOther
     *            另外一个按钮内容
     * @param confirmAction
     *            第一个按钮点击后执行的action
     * @param cancelAction
     *            第二个按钮点击后执行的action
     * @param otherAction
     *            第三个按钮点击后执行的action
     */
    public static void showConfirmDialog(Context con, String content,
            int strConfirm, int strCancel, int strOther,
            final Runnable confirmAction, final Runnable cancelAction,
            final Runnable otherAction) {

        String contentStr = content;
        String confirmStr = con.getResources().getString(strConfirm);
        String cancelStr = con.getResources().getString(strCancel);
        String otherStr = con.getResources().getString(strOther);
        if (con != null) {
            // Three-button variant: each label is paired with its own action, in the order
            // confirm, cancel, other.
            new SelectedThreeButtonDialog(con, contentStr, false, confirmStr,
                    cancelStr, otherStr, confirmAction, cancelAction,
                    otherAction).show();
        }
    }

    /**
     * 确认对话框
     * 
     * @param con
     *            上下文对象
     * @param content
     *            对话框内容
     * @param confirmAction
     *            点击确认后需要执行的action
     * @param cancelAction
     *            点击取消后需要执行的action
     */
    public static void showConfirmDialog(Context con, String content,
            final Runnable confirmAction, final Runnable cancelAction) {
        if (con != null) {
            // Labels come from R.string.ok and R.string.no, and the message is shown without
            // scrolling.
            new SelectedDialog(con, content, false, con.getResources().getString(R.string.ok), con
                    .getResources().getString(R.string.no), confirmAction,
                    cancelAction).show();
        }
    }

    /**
     * 显示提示
     * 
     * @param context
     */
    public static void showHint(Context context, String txt) {
        // Creates a new Toast with the dialog_toast layout as its view on every call, so each call
        // shows its own toast rather than updating an earlier one.
        Toast toast = new Toast(context);
        
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_toast, null);
        TextView  msg = (TextView) view.findViewById(
                R.id.toast_short_msg);
        
        //屏幕适配
        if(DataManager.getScreen_width() > DataManager.getScreen_height()){
            msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
        }else{
            msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_text_size));
        }
        
        msg.setText(txt);
        
        toast.setView(view);
        
        // Uses the long duration regardless of text length.
        toast.setDuration(Toast.LENGTH_LONG);
        
        toast.show();
    }

    /**
     * 显示提示
     * 
     * @param context
     */
    public static void showHint(Context context, int resId) {
        showHint(context, context.getResources().getString(resId));
    }

    /**
     * loading提示进度条
     * 
     * @param context
     * @param txtId
     */
    public static void showLoading(Context context, int txtId, boolean isCancel) {
        // Resolves the id with getText(...).toString() and delegates; isCancel decides whether
        // Back may close the loading dialog and its Activity.
        showLoading(context, context.getResources().getText(txtId).toString(), isCancel);

    }

    /**
     * loading提示进度条
     * 
     * @param context
     * @param txt
     */
    public static void showLoading(Context context, String txt, boolean isCancal) {
        // Dismisses and clears any current loading dialog first, so dialogLoading refers to at
        // most one dialog at a time.
        cancelLoading();
        // Nothing is shown for a null context or an Activity that is finishing, since a finishing
        // Activity can no longer host a new window; dialogLoading then stays null after the cancel
        // above.
        if (context != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            dialogLoading = new DialogProgressbar(context, txt, isCancal);
            dialogLoading.show();
        }

    }
    
    /**
     * 更新进度条的日志内容
     * @param txtId
     */
    public static void updateProgressbarContent(int txtId){
        // msg is assigned only in DialogProgressbar.onCreate, so this expects the loading dialog
        // to have been shown already.
        if(dialogLoading != null)
            dialogLoading.msg.setText(txtId);
    }

    
    /**
     * 更新loading中的内容
     * @param context
     * @param txtId
     */
    public static void updateLoading(final Context context, int txtId, String content){
        // Resolves the id to a string and delegates; the resolved text and content are joined into
        // one message.
        updateLoading(context, context.getResources().getString(txtId), content);
    }
    
    /**
     * 更新loading中的内容
     * @param context
     * @param txt
     */
    public static void updateLoading(final Context context, String txt, String content){
        
        if (dialogLoading != null && context != null
                && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            // Joins the two parts without a separator and treats a null content as empty; for
            // example "Reading " with content "3/5" shows "Reading 3/5", and with null content
            // shows "Reading ".
            dialogLoading.setContent(txt + (content == null ? "" : content));
            
        }
    }

    /**
     * 取消loading提示 -- 并重置
     */
    public static void cancelLoading() {

        // Acts only when a loading dialog is referenced; the field is cleared afterwards in every
        // case, even if dismissal is skipped or throws.
        if (dialogLoading != null) {
            try {
                Context mContext = dialogLoading.context;
                // Dismisses only when the dialog's context is an Activity that is not finishing
                // and the dialog is showing; for any other context the dialog is not dismissed
                // here, only dereferenced.
                if (mContext instanceof Activity
                        && !((Activity) mContext).isFinishing() 
                        && dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                } else if(mContext != null) {
                    if (mContext instanceof Activity) {

                    }
                }

            } catch (Exception e) {
                // Exceptions from the dismissal path are logged through MyLog and swallowed so the
                // reset below still runs.
                MyLog.e(e.getLocalizedMessage());
            }
            dialogLoading = null;
        }

    }

    /**
     * 商户冻结提示，可拨打客服电话
     * @param context
     */
    public static void showFreezeDialog(final Context context) {
        // The confirm button places a call to the R.string.umsPhoneNum number through
        // Common.giveACall; the cancel button finishes the context, so the context passed in must
        // be an Activity.
        showConfirmDialog(context, R.string.home_merinfo_freeze_text, R.string.account_dial_phone1, R.string.cancel,
                new Runnable() {
                    @Override
                    public void run() {
                        Common.giveACall(context, context.getResources().getString(R.string.umsPhoneNum));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                    }
                });
    }

    /**
     * Plain one-button prompt: fixed message height in portrait and the shared landscape rule;
     * tapping the button dismisses and then runs the Runnable.
     */
    public static class ConfirmDialog extends Dialog implements
            android.view.View.OnClickListener {
        private Context context;
        private String message;
        private Button btnDialog;
        private TextView msg;
        private Runnable runnable;
        
        private String btnStr;

        public ConfirmDialog(Context context, String message, String btnStr,
                Runnable runnable) {
            super(context, R.style.umsDialogStyle);

            this.message = message;
            this.btnStr = btnStr;
            this.runnable = runnable;
            this.context = context;
        }

        public ConfirmDialog(Context context, String message,
                Runnable runnable) {
            super(context, R.style.umsDialogStyle);

            this.context = context;
            this.message = message;
            this.runnable = runnable;
            btnStr = context.getResources().getString(R.string.confirm);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.dialog_prompt_one);
            btnDialog = (Button) findViewById(R.id.bn_dialog_prompt_ob);
            msg = (TextView) findViewById(R.id.msg_dilaog_peompt_ob);
            
            // Unlike ConfirmDialogScroll, portrait text here uses big_text_size for the message as
            // well as the button.
            if(DataManager.getScreen_width() > DataManager.getScreen_height()){
                btnDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
            }else {
                btnDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
            }
            
            // Here the TextView itself is resized, unlike the scrolling variant which sizes its
            // ScrollView.
            LayoutParams lp = msg.getLayoutParams();
            LayoutParams btnLp = btnDialog.getLayoutParams();
            if (DataManager.getScreen_width() < DataManager.getScreen_height()) {
                lp.width = DataManager.getScreen_width();
                // Portrait message height is 17.25 percent of the screen height; a height of 1920
                // gives (int) 331.2 = 331 px.
                lp.height = (int) (DataManager.getScreen_height() * 0.1725f);
                
                btnLp.width = DataManager.getScreen_width();
                btnLp.height = (int) (DataManager.getScreen_height() * 0.0792f);
            } else {
                lp.width = (int) (DataManager.getScreen_height() * 0.74);
                lp.height = (int) (lp.width * 0.37);
                btnDialog.setHeight((int)(lp.height * 0.35));
            }
            
            msg.setLayoutParams(lp);
            btnDialog.setLayoutParams(btnLp);
            
            msg.setText(message);
            btnDialog.setText(btnStr);
            btnDialog.setOnClickListener(this);

            setCancelable(false);
            setCanceledOnTouchOutside(false);
        
        }

    
        @Override
        public void onClick(View v) {
            dismiss();
            if(runnable != null)
                runnable.run();
        }


    }

    /**
     * The single shared loading dialog, written by showLoading and cleared by cancelLoading; null
     * when none has been created or after a cancel. Being static, it is shared by every screen
     * that uses these helpers.
     */
    public static DialogProgressbar dialogLoading;

    /**
     * Loading overlay with a sliding image and one message line. It is never cancelable through
     * the Dialog mechanism; Back closes it, and then also finishes the hosting Activity, only when
     * canCancel is true.
     */
    public static class DialogProgressbar extends Dialog implements
            View.OnClickListener {
        private String message;
        private boolean canCancel = false;
        private Context context;
        /**
         * Public so updateProgressbarContent can set its text directly; null until onCreate runs.
         */
        public TextView msg;
        private ImageView animImageView;

        public DialogProgressbar(Context context, String message,
                boolean canCancel) {
            super(context, R.style.umsLoadingDialogGrayBGStyle);

            this.message = message;
            this.context = context;
            this.canCancel = canCancel;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.dialog_progressbar);
            setCancelable(false);
            msg = (TextView) findViewById(R.id.msg);
            
            animImageView = (ImageView) findViewById(R.id.progress_bar);
            
            // Slides the image horizontally between -15 and +15 (in dip2px units) over 1200 ms,
            // repeating without end while the view is shown.
            TranslateAnimation alphaAnimation = new TranslateAnimation(-DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15), 0, 0);
            alphaAnimation.setDuration(1200);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            
            animImageView.startAnimation(alphaAnimation);
            
            if(DataManager.getScreen_width() > DataManager.getScreen_height()){
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
            }else{
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_text_size));
            }
            
            msg.setText(message);
            
            setCanceledOnTouchOutside(false);

        }

        /**
         * Like msg itself, this needs onCreate to have run.
         */
        public void setContent(String content) {
            msg.setText(content);
        }

        @Override
        public void onClick(View arg0) {
        }

        @Override
        public void onBackPressed() {
            // With canCancel, Back clears the shared loading dialog through cancelLoading and
            // finishes the context, which must be an Activity for the cast.
            if (canCancel) {
                cancelLoading();
                ((Activity) context).finish();

            }
            // Because onCreate made the dialog non-cancelable, Dialog.onBackPressed does not
            // cancel it, so without canCancel Back has no visible effect.
            super.onBackPressed();
        }

    }

    /**
     * Two-button confirm/cancel prompt. The scroll flag chooses between a ScrollView holding the
     * long text view and a fixed-size short text view; each button dismisses before running its
     * own Runnable.
     */
    public static class SelectedDialog extends Dialog implements
            android.view.View.OnClickListener {
        private Context context;
        private String content;
        private String yesStr;
        private String noStr;
        private Button selectDialog;
        private Button exitDialog;
        private Runnable runnableY;
        private Runnable runnableN;
        private TextView longTextView;
        private boolean scroll;
        private LinearLayout btn_layout;

        public SelectedDialog(Context context, String content, boolean scroll,
                String yesStr, String noStr, Runnable runnableY,
                Runnable runnableN) {
            super(context, R.style.umsDialogStyle);

            this.context = context;
            this.content = content;
            this.scroll = scroll;
            this.yesStr = yesStr;
            this.noStr = noStr;
            this.runnableY = runnableY;
            this.runnableN = runnableN;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            
            // The whole setup is wrapped so that any RuntimeException is reported with its stack
            // trace before being rethrown unchanged.
            try {
                
                super.onCreate(savedInstanceState);

                setContentView(R.layout.dialog_prompt_two);
                
                selectDialog = (Button) findViewById(R.id.btn_prompt_two_yes);
                btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
                ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_prompt_two_context);
                TextView shortTextView = (TextView) findViewById(R.id.txt_prompt_two_content_short);
                exitDialog = (Button) findViewById(R.id.btn_prompt_two_no);
                selectDialog.setBackgroundResource(R.drawable.dialog_white_blue_left);
                exitDialog.setBackgroundResource(R.drawable.dialog_white_blue_right);
                longTextView = (TextView) findViewById(R.id.txt_prompt_two_context_long);
                
                //屏幕适配
                if(DataManager.getScreen_width() > DataManager.getScreen_height()){
                    selectDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                    exitDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                    longTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                    shortTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                }else{
                    selectDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                    exitDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                    longTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_text_size));
                    shortTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                }
                
                //设置按钮layout宽高
                LayoutParams btnLp = btn_layout.getLayoutParams();
                // The button row is always the full screen width at 7.92 percent of the screen
                // height, in both orientations.
                btnLp.width = DataManager.getScreen_width();
                btnLp.height = (int) (DataManager.getScreen_height() * 0.0792f); 
                btn_layout.setLayoutParams(btnLp);
                
                // scroll=true shows the ScrollView and long text view and hides the short one;
                // otherwise the reverse. Both paths use the same sizes: portrait is full width at
                // 17.25 percent of screen height, landscape is 74 percent of screen height wide by
                // 37 percent of that tall.
                if (scroll) {
    
                    scrollView.setVisibility(View.VISIBLE);
                    LayoutParams lp = scrollView.getLayoutParams();
                    if(DataManager.getScreen_width() < DataManager.getScreen_height()){
                        lp.width = DataManager.getScreen_width();
                        lp.height = (int) (DataManager.getScreen_height() * 0.1725f); 
                    }else {
                        lp.width = (int) (DataManager.getScreen_height() * 0.74);
                        lp.height = (int) (lp.width * 0.37);
                        selectDialog.setHeight((int)(lp.height * 0.35));
                        exitDialog.setHeight((int)(lp.height * 0.35));
                    }
                    scrollView.setLayoutParams(lp);
                    shortTextView.setVisibility(View.GONE);
                    longTextView.setText(content);
                } else {
                    scrollView.setVisibility(View.GONE);
                    shortTextView.setVisibility(View.VISIBLE);
                    LayoutParams lp = shortTextView.getLayoutParams();
                    if(DataManager.getScreen_width() < DataManager.getScreen_height()){
                        lp.width = DataManager.getScreen_width();
                        lp.height = (int) (DataManager.getScreen_height() * 0.1725f); 
                    }else {
                        lp.width = (int) (DataManager.getScreen_height() * 0.74);
                        lp.height = (int) (lp.width * 0.37);
                        selectDialog.setHeight((int)(lp.height * 0.35));
                        exitDialog.setHeight((int)(lp.height * 0.35));
                    }
    
                    shortTextView.setLayoutParams(lp);
                    shortTextView.setText(content);
                }
    
                selectDialog.setText(yesStr);
                exitDialog.setText(noStr);
                selectDialog.setOnClickListener(this);
                exitDialog.setOnClickListener(this);
                setCancelable(false);
                setCanceledOnTouchOutside(false);
            } catch (RuntimeException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                // The stack trace text is collected through a StringWriter and sent to
                // MobclickAgent.reportError with a prefix naming this method.
                MobclickAgent.reportError(context, "DialogUtil::SelectedDialog::onCreate::"+sw.toString());
                // Rethrowing means the report does not swallow the failure; the original exception
                // still propagates.
                throw e;
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id; both buttons dismiss before their action, and a
            // null action only closes the dialog.
            int id = v.getId();
            Runnable runnable;
            switch (id) {
            case R.id.btn_prompt_two_yes:
                dismiss();
                runnable = runnableY;
                if (runnable != null)
                    runnable.run();
                break;
            case R.id.btn_prompt_two_no:
                dismiss();
                runnable = runnableN;
                if (runnable != null)
                    runnable.run();
                break;
            }
        }
    }

    /**
     * Two-button prompt that always scrolls its message. In portrait it sizes the scroll area from
     * the estimated number of lines, with the same banding as ConfirmDialogScroll, and it uses the
     * portrait text sizes in both orientations.
     */
    public static class DownloadDialog extends Dialog implements View.OnClickListener
    {
        private Context context;
        private String content;
        private String yesStr;
        private String noStr;
        private Button selectDialog;
        private Button exitDialog;
        private TextView longTextView;
        private Runnable runnableY;
        private Runnable runnableN;
        private LinearLayout btnLayout;
        
        public DownloadDialog(Context context, String content, String yesStr,
                String noStr, Runnable runnableY, Runnable runnableN) {
            super(context, R.style.umsDialogStyle);

            this.context = context;
            this.content = content;
            this.yesStr = yesStr;
            this.noStr = noStr;
            this.runnableY = runnableY;
            this.runnableN = runnableN;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.dialog_prompt_two);
            selectDialog = (Button) findViewById(R.id.btn_prompt_two_yes);
            btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
            ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_prompt_two_context);
            TextView shortTextView = (TextView) findViewById(R.id.txt_prompt_two_content_short);
            exitDialog = (Button) findViewById(R.id.btn_prompt_two_no);
            selectDialog.setBackgroundResource(R.drawable.dialog_white_blue_left);
            exitDialog.setBackgroundResource(R.drawable.dialog_white_blue_right);
            longTextView = (TextView) findViewById(R.id.txt_prompt_two_context_long);
            
            //屏幕适配
            selectDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
            // Text sizes here do not depend on orientation: buttons and the short view use
            // big_text_size, the long text normal_text_size.
            exitDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
            longTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_text_size));
            shortTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
            
            scrollView.setVisibility(View.VISIBLE);
            LayoutParams lp = scrollView.getLayoutParams();
            LayoutParams btnLp = btnLayout.getLayoutParams();
            if(DataManager.getScreen_width() < DataManager.getScreen_height()){
                lp.width = DataManager.getScreen_width();
                // Same line estimate as ConfirmDialogScroll: the larger of the line-break count
                // and length divided by characters per line selects a quarter, a third or half of
                // the screen height.
                int rowNum = 0;
                for(char c : content.toCharArray()){
                    if(c == '\n')
                        rowNum++;
                }
                int width = lp.width-DisplayUtil.dip2px(context, 40);
                int txtNum = (int) (width/(context.getResources().getDimension(R.dimen.normal_text_size)*1.05));
                int rows = content.length()/txtNum;
                if(rowNum < rows)
                    rowNum = rows;
                if(rowNum < 8){
                    lp.height = DataManager.getScreen_height() / 4;
                }else if(rowNum < 12){
                    lp.height = DataManager.getScreen_height() / 3;
                }else{
                    lp.height = DataManager.getScreen_height() / 2;
                }
                
                btnLp.width = DataManager.getScreen_width();
                btnLp.height = (int) (DataManager.getScreen_height() * 0.0792f); 
                
            }else {
                lp.width = (int) (DataManager.getScreen_height() * 0.74);
                lp.height = (int) (lp.width * 0.37);
                // In landscape only the button heights change; btnLp is reapplied below as it came
                // from the layout.
                selectDialog.setHeight((int)(lp.height * 0.35));
                exitDialog.setHeight((int)(lp.height * 0.35));
            }
            
            scrollView.setLayoutParams(lp);
            btnLayout.setLayoutParams(btnLp);
            
            shortTextView.setVisibility(View.GONE);
            longTextView.setText(content);

            selectDialog.setText(yesStr);
            exitDialog.setText(noStr);
            selectDialog.setOnClickListener(this);
            exitDialog.setOnClickListener(this);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Runnable runnable;
            switch (id) {
                case R.id.btn_prompt_two_yes:
                    dismiss();
                    runnable = runnableY;
                    if (runnable != null)
                        runnable.run();
                    break;
                case R.id.btn_prompt_two_no:
                    dismiss();
                    runnable = runnableN;
                    if (runnable != null)
                        runnable.run();
                    break;
            }
        }
    }
    

    /**
     * Like SelectedDialog with a third button; the three buttons get left, middle and right
     * backgrounds in the order confirm, cancel, other, and each dismisses before running its own
     * Runnable.
     */
    public static class SelectedThreeButtonDialog extends Dialog implements
            android.view.View.OnClickListener {
        private Context context;
        private String content;
        private String yesStr;
        private String noStr;
        private String otherStr;
        private Button selectDialog;
        private Button exitDialog;
        private Button buttonOther;
        private Runnable runnableY;
        private Runnable runnableN;
        private Runnable runnableOther;
        private TextView longTextView;
        private boolean scroll;
        private LinearLayout btn_layout;

        public SelectedThreeButtonDialog(Context context, String content,
                boolean scroll, String yesStr, String noStr, String otherStr,
                Runnable runnableY, Runnable runnableN, Runnable otherRun) {
            super(context, R.style.umsDialogStyle);

            this.context = context;
            this.content = content;
            this.scroll = scroll;
            this.yesStr = yesStr;
            this.noStr = noStr;
            this.otherStr = otherStr;
            this.runnableY = runnableY;
            this.runnableN = runnableN;
            runnableOther = otherRun;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.dialog_prompt_three);
            selectDialog = (Button) findViewById(R.id.btn_prompt_two_yes);
            btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
            ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_prompt_two_context);
            TextView shortTextView = (TextView) findViewById(R.id.txt_prompt_two_content_short);
            exitDialog = (Button) findViewById(R.id.btn_prompt_two_no);
            buttonOther = (Button) findViewById(R.id.btn_prompt_three_other);
            selectDialog.setBackgroundResource(R.drawable.dialog_white_blue_left);
            exitDialog.setBackgroundResource(R.drawable.dialog_white_blue_mid);
            buttonOther.setBackgroundResource(R.drawable.dialog_white_blue_right);
            longTextView = (TextView) findViewById(R.id.txt_prompt_two_context_long);

            //屏幕适配
            if(DataManager.getScreen_width() > DataManager.getScreen_height()){
                selectDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                exitDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                buttonOther.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                longTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                shortTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
            }else{
                selectDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                exitDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                buttonOther.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                longTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_text_size));
                shortTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
            }
            
          //设置按钮layout宽高
            LayoutParams btnLp = btn_layout.getLayoutParams();
            btnLp.width = DataManager.getScreen_width();
            btnLp.height = (int) (DataManager.getScreen_height() * 0.0792f); 
            btn_layout.setLayoutParams(btnLp);
            
            
            // Same sizing rule as SelectedDialog; in landscape all three buttons are set to 35
            // percent of the content height.
            if (scroll) {

                scrollView.setVisibility(View.VISIBLE);
                LayoutParams lp = scrollView.getLayoutParams();
                if(DataManager.getScreen_width() < DataManager.getScreen_height()){
                    lp.width = DataManager.getScreen_width();
                    lp.height = (int) (DataManager.getScreen_height() * 0.1725f);
                }else {
                    lp.width = (int) (DataManager.getScreen_height() * 0.74);
                    lp.height = (int) (lp.width * 0.37);
                    selectDialog.setHeight((int)(lp.height * 0.35));
                    buttonOther.setHeight((int)(lp.height * 0.35));
                    exitDialog.setHeight((int)(lp.height * 0.35));
                    
                }
                scrollView.setLayoutParams(lp);
                shortTextView.setVisibility(View.GONE);
                longTextView.setText(content);
            } else {
                scrollView.setVisibility(View.GONE);
                shortTextView.setVisibility(View.VISIBLE);
                LayoutParams lp = shortTextView.getLayoutParams();
                if(DataManager.getScreen_width() < DataManager.getScreen_height()){
                    lp.width = DataManager.getScreen_width();
                    lp.height = (int) (DataManager.getScreen_height() * 0.1725f);
                    
                }else {
                    lp.width = (int) (DataManager.getScreen_height() * 0.74);
                    lp.height = (int) (lp.width * 0.37);
                    selectDialog.setHeight((int)(lp.height * 0.35));
                    exitDialog.setHeight((int)(lp.height * 0.35));
                    buttonOther.setHeight((int)(lp.height * 0.35));
                }
                shortTextView.setLayoutParams(lp);
                shortTextView.setText(content);
            }

            selectDialog.setText(yesStr);
            exitDialog.setText(noStr);
            buttonOther.setText(otherStr);
            selectDialog.setOnClickListener(this);
            exitDialog.setOnClickListener(this);
            buttonOther.setOnClickListener(this);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            Runnable runnable;
            // Three ids map to three actions; a click from any other view does nothing.
            switch (id) {
            case R.id.btn_prompt_two_yes:
                dismiss();
                runnable = runnableY;
                if (runnable != null)
                    runnable.run();
                break;
            case R.id.btn_prompt_two_no:
                dismiss();
                runnable = runnableN;
                if (runnable != null)
                    runnable.run();
                break;
            case R.id.btn_prompt_three_other:
                dismiss();
                runnable = runnableOther;
                if (runnable != null)
                    runnable.run();
                break;
            }
        }
    }

    /**
     * Titled dialog with up to three buttons that share one Runnable; the choice is reported
     * through the caller's AtomicInteger rather than through separate actions.
     */
    public static class DialogMultiBtnTitle extends Dialog implements
            View.OnClickListener {
        private Context context;
        private AtomicInteger callbackChoose;
        private String strMsg;
        private String strTitle;
        private String[] btnNames;
        private TextView txtMsg;
        private TextView txtTitle;
        private Button btnFirst;
        private Button btnSecond;
        private Button btnThird;
        private View view1;
        private View view2;
        private Runnable runnable;
        private boolean canCancel;
        private ScrollView scrollView;
        private LinearLayout btnLayout;

        public DialogMultiBtnTitle(Context context, boolean canCancel,
                String title, String message, String[] btnNames, AtomicInteger callbackChoose, Runnable runnable) {
            super(context, R.style.umsDialogStyle);
            this.strMsg = message;
            this.btnNames = btnNames;
            this.strTitle = title;
            this.runnable = runnable;
            this.context = context;
            this.canCancel = canCancel;
            this.callbackChoose = callbackChoose;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_multi_btn_title);
            
            btnFirst = (Button) findViewById(R.id.btn_prompt_first);
            btnSecond = (Button) findViewById(R.id.btn_prompt_second);
            btnThird = (Button) findViewById(R.id.btn_prompt_third);
            view1 = findViewById(R.id.view_prompt_1);
            view2 = findViewById(R.id.view_prompt_2);
            txtTitle = (TextView) findViewById(R.id.dialogTitle);
            btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
            txtMsg = (TextView) findViewById(R.id.txt_prompt_multi_context_long);
            scrollView = (ScrollView) findViewById(R.id.scroll_prompt_multi_context);
            
            //屏幕适配
            if(DataManager.getScreen_width() > DataManager.getScreen_height()){
                btnFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                btnSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                btnThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_large_size));
                txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
            }else{
                btnFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                btnSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                btnThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
            }
            
            // All buttons and both separators start hidden; the loop below reveals one button per
            // supplied name, and the separator before button two or three appears only together
            // with that button.
            btnFirst.setVisibility(View.GONE);
            btnSecond.setVisibility(View.GONE);
            btnThird.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            
            scrollView.setVisibility(View.VISIBLE);
            // Portrait: content at 17.25 percent of screen height and the button row full width at
            // 7.92 percent. Landscape: the shared 74 / 37 percent content size, with each button
            // at 35 percent of the content height.
            LayoutParams lp = scrollView.getLayoutParams();
            LayoutParams btnLp = btnLayout.getLayoutParams();
            if(DataManager.getScreen_width() < DataManager.getScreen_height()){
                lp.width = DataManager.getScreen_width();
                lp.height = (int) (DataManager.getScreen_height() * 0.1725f);
                
                btnLp.width = DataManager.getScreen_width();
                btnLp.height = (int) (DataManager.getScreen_height() * 0.0792f); 
                
            }else {
                lp.width = (int) (DataManager.getScreen_height() * 0.74);
                lp.height = (int) (lp.width * 0.37);
                btnFirst.setHeight((int) (lp.height * 0.35));
                btnSecond.setHeight((int) (lp.height * 0.35));
                btnThird.setHeight((int) (lp.height * 0.35));
            }
            
            scrollView.setLayoutParams(lp);
            btnLayout.setLayoutParams(btnLp);
            
            txtMsg.setText(strMsg);
            txtTitle.setText(strTitle);
            // Names past the third are ignored; an empty array leaves no button visible, so with
            // canCancel false nothing in the UI closes the dialog.
            for (int i = 0; i < btnNames.length; i++) {
                if (i > 2)
                    break;
                switch (i) {
                case 0:
                    btnFirst.setText(btnNames[i]);
                    btnFirst.setOnClickListener(this);
                    btnFirst.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    btnSecond.setText(btnNames[i]);
                    btnSecond.setOnClickListener(this);
                    btnSecond.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    btnThird.setText(btnNames[i]);
                    btnThird.setOnClickListener(this);
                    btnThird.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // canCancel governs both Back and outside touches.
            setCancelable(canCancel);
            setCanceledOnTouchOutside(canCancel);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            Runnable runnable;
            switch (id) {
            case R.id.btn_prompt_first:
                dismiss();
                // The choice is stored before the runnable runs so the runnable can read it; the
                // first button is 1, not 0.
                callbackChoose.set(1);
                runnable = this.runnable;
                if (runnable != null)
                    runnable.run();
                break;
            case R.id.btn_prompt_second:
                dismiss();
                callbackChoose.set(2);
                runnable = this.runnable;
                if (runnable != null)
                    runnable.run();
                break;
            case R.id.btn_prompt_third:
                dismiss();
                callbackChoose.set(3);
                runnable = this.runnable;
                if (runnable != null)
                    runnable.run();
                break;
            }
        }
    }

    /**
     * One-button titled prompt; title, message and button label are applied only when
     * Common.hasValue accepts them, otherwise the layout's own text stays.
     */
    public static class ConfirmDialogWithTitle extends Dialog implements
            android.view.View.OnClickListener {
        private Context context;
        private String message;
        private String bnStr;
        private Button btnDialog;
        private TextView msg;
        private TextView title;
        private Runnable runnable;
        private String titleStr;
        private LinearLayout layout;

        public ConfirmDialogWithTitle(Context context, String title,
                String message, String bnStr, Runnable runnable) {
            super(context, R.style.umsDialogStyle);

            this.message = message;
            this.bnStr = bnStr;
            this.titleStr = title;
            this.runnable = runnable;
            this.context = context;
        }

        public ConfirmDialogWithTitle(Context context, String title,
                String message, Runnable runnable) {
            super(context, R.style.umsDialogStyle);
            this.context = context;
            this.message = message;
            this.runnable = runnable;
            this.titleStr = title;
            bnStr = context.getResources().getString(R.string.confirm);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.dialog_one_btn_title);
            btnDialog = (Button) findViewById(R.id.confirm);
            msg = (TextView) findViewById(R.id.dialogContent);
            title = (TextView) findViewById(R.id.dialogTitle);
            layout = (LinearLayout) findViewById(R.id.dialogContentView);
            
            //屏幕适配
            if(DataManager.getScreen_width() > DataManager.getScreen_height()){
                btnDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_large_size));
            }else{
                btnDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_text_size));
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
            }
            
            
            LayoutParams lp = layout.getLayoutParams();
            if (DataManager.getScreen_width() < DataManager.getScreen_height()) {
                lp.width = DataManager.getScreen_width();
                // Portrait content height is 29.8 percent of the screen height; a height of 1920
                // gives (int) 572.16 = 572 px.
                lp.height = (int) (DataManager.getScreen_height() * 0.298);
            } else {
                lp.width = (int) (DataManager.getScreen_height() * 0.74);
                lp.height = (int) (lp.width * 0.37);
                btnDialog.setHeight((int)(lp.height * 0.35));
            }
            layout.setLayoutParams(lp);
            if (Common.hasValue(message)){
                // 代付复核提示使用带格式的HTML文案显示
                if(context.getResources().getString(R.string.agentPay_dialog_content).equals(message)){
                     // When the message equals the R.string.agentPay_dialog_content resource
                     // exactly, it is replaced by fixed HTML-formatted text with a colored span
                     // and a line break; any other message is shown as plain text.
                     msg.setText(Html.fromHtml("请至<font color ='#7484A3'>管理中心</font>查询店长复核结果,<br/>复核通过后可发起付款"));
                }else{
                    msg.setText(message);
                }
           
            }
            if (Common.hasValue(bnStr)){
                btnDialog.setText(bnStr);
            }
            
            if (Common.hasValue(titleStr)){
                title.setText(titleStr);
            }

            btnDialog.setOnClickListener(this);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        
        }

    
 
        @Override
        public void onClick(View v) {
            dismiss();
            if(runnable != null)
                runnable.run();
        }

    }

    /**
     * 下载进度对话框
     */
    public static class DialogForDownloading extends ProgressDialog implements
            android.view.View.OnClickListener {
        private Context context;
        private Runnable runnable;
        private String titleContext = "";
        private boolean isShowCancel;
        private TextView progressBarDialogTitle;
        private TextView percentNum;
        private TextView percent;
        private ProgressBar progressBar;
        private Button stopUpGrade;
        private TextView lintStopUpGrade;
        private LinearLayout progressBarDialogLayout;

        /**
         * Default form: title from R.string.progressBar_title and the stop button shown; the
         * runnable runs after the stop button dismisses the dialog.
         */
        public DialogForDownloading(Context context, Runnable runnable) {
            super(context, R.style.umsDialogStyle);
            this.context = context;
            this.runnable = runnable;
            titleContext = context.getResources().getString(R.string.progressBar_title);
            isShowCancel = true;
        }

        public DialogForDownloading(Context context, String title,
                boolean isShowCancel, Runnable runnable) {
            super(context, R.style.umsDialogStyle);
            this.context = context;
            this.runnable = runnable;
            titleContext = title;
            this.isShowCancel = isShowCancel;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // Uses its own layout instead of the ProgressDialog one, so progress is displayed only
            // through the views found here and the setProgress override below.
            setContentView(R.layout.progress_bar_dialog);
            stopUpGrade = (Button) findViewById(R.id.stopUpGrade);
            lintStopUpGrade = (TextView) findViewById(R.id.line_stopUpGrade);
            percentNum = (TextView) findViewById(R.id.percent_num);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            progressBarDialogTitle = (TextView) findViewById(R.id.progressBar_dialog_title);
            percent = (TextView) findViewById(R.id.percent);
            progressBarDialogLayout = (LinearLayout) findViewById(R.id.progressBar_dialog_layout);

            //屏幕适配
            if(DataManager.getScreen_width() > DataManager.getScreen_height()){
                stopUpGrade.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                progressBarDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
            }else{
                stopUpGrade.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                progressBarDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
            }

            // Portrait sizes the container at 17.25 percent of screen height and the stop button
            // full width at 7.92 percent; landscape uses the shared 74 / 37 percent rule and
            // leaves the button as laid out.
            LayoutParams lp = progressBarDialogLayout.getLayoutParams();
            LayoutParams btnLp = stopUpGrade.getLayoutParams();
            if(DataManager.getScreen_width() < DataManager.getScreen_height()){
                lp.width = DataManager.getScreen_width();
                lp.height = (int) (DataManager.getScreen_height() * 0.1725f);

                btnLp.width = DataManager.getScreen_width();
                btnLp.height = (int) (DataManager.getScreen_height() * 0.0792f);
            }else {
                lp.width = (int) (DataManager.getScreen_height() * 0.74);
                lp.height = (int) (lp.width * 0.37);
            }

            progressBarDialogTitle.setText(titleContext);
            progressBarDialogLayout.setLayoutParams(lp);
            stopUpGrade.setLayoutParams(btnLp);

            // Both counters and the bar are reset to zero each time the dialog is created.
            percentNum.setText("0");
            percent.setText("0");
            progressBar.setProgress(0);
            stopUpGrade.setOnClickListener(this);

            // 不显示取消按钮时隐藏按钮及分隔线
            if (!isShowCancel) {
                // Without the cancel option the stop button and its separator are removed; the
                // listener stays attached, but a GONE view receives no taps.
                stopUpGrade.setVisibility(View.GONE);
                lintStopUpGrade.setVisibility(View.GONE);
            }
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        /**
         * Writes the same value to both text views and the bar without range checks; since the
         * views come from onCreate, call it only once the dialog is shown. Example: 42 shows "42"
         * in both views and moves the bar to 42.
         */
        @Override
        public void setProgress(int progress) {
            percentNum.setText("" + progress);
            percent.setText("" + progress);
            progressBar.setProgress(progress);
        }

        @Override
        public void onClick(View v) {
            dismiss();
            if(runnable != null)
                runnable.run();
        }
    }
    
    /**
     * 带有回调函数且输入框可以传入默认值的Dialog
     */
    public static class InputDialog extends Dialog implements View.OnClickListener {
        private Context context;
        private String contentStr; //默认显示的内容
        private EditText content;  //输入框
        private Button exitDialog;
        private Button selectDialog;
        private DialogCallback callback;
        /**
         * Edit dialog for a text of at most 20 characters; OK passes the text to the callback,
         * Cancel only closes. callback must be non-null by the time OK is tapped.
         */
        public InputDialog(Context context, String contentStr, DialogCallback callback) {
            super(context, R.style.umsDialogStyle);
            this.context = context;
            this.contentStr = contentStr;
            this.callback = callback;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_input);
            selectDialog = (Button) findViewById(R.id.dialog_ok);
            exitDialog = (Button) findViewById(R.id.dialog_cancel);
            LinearLayout linearLayout=(LinearLayout)findViewById(R.id.dialogContent);
            content = (EditText)findViewById(R.id.dialogInputContent);
            
            // 判断是否默认数据，设置默认数据和调整焦点位置
            if(contentStr!=null&&!"".equals(contentStr.trim())){
               // Only a non-blank default is written, and the cursor is placed after its last
               // character.
               content.setText(contentStr);
               content.setSelection(contentStr.length());
            }
            
            LayoutParams lp=linearLayout.getLayoutParams();
            if(DataManager.getScreen_width() < DataManager.getScreen_height()){
                lp.width = DataManager.getScreen_width();

                // Portrait height is 33.63 percent of the screen height; landscape follows the
                // shared 74 / 37 percent rule.
                lp.height = (int)(DataManager.getScreen_height()*0.3363);
            }else {
                lp.width = (int)(DataManager.getScreen_height()*0.74);
                lp.height = (int)(lp.width*0.37);
            }
            linearLayout.setLayoutParams(lp);
            
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            exitDialog.setOnClickListener(this);
            selectDialog.setOnClickListener(this);
            
            
            content.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    
            
                }
                
                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    
                    
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                  // Caps the input at 20 characters: longer text is cut to its first 20 and the
                  // cursor moved to the end. The setText call re-enters this method with exactly
                  // 20 characters, which passes the check, so the recursion stops after one step.
                  // Example: pasting 25 characters leaves only the first 20.
                  String contentStr=s.toString();
                  try {
                    if(contentStr.length()>20){
                        content.setText(contentStr.substring(0, 20));
                        content.setSelection(20);
                        } 
                    } catch (Exception e) {
                    e.printStackTrace();
                    }
                  
                }
            });
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.dialog_ok:// 确定按钮
                String contentStr=content.getText().toString();
                // The limit is checked on trimmed text, so leading and trailing spaces do not
                // count, but the callback receives the untrimmed text.
                if(contentStr.trim().length()>20){
                     DialogUtil.showHint(context, R.string.memo_content_error);
                }else{
                    // The callback runs before dismiss, so it sees this dialog still open.
                    callback.onCallback(context,contentStr);
                    dismiss();
                }
               
                break;
            case R.id.dialog_cancel://退出按钮
                // Cancel closes the dialog without calling the callback.
                dismiss();               
                break;
            }
        }

        
    }

    /**
     * 复核弹框
     */
    public static class DialogInput extends Dialog implements View.OnClickListener{
        private Context context;
        private int agentPayCount;
        private EditText content;  //输入框
        private Button confirm;//确定
        private Button refuse;//拒绝
        private ImageView close;
        private TextView count;
        private InputDialogCallback callback;
        
        /**
         * Review dialog: shows agentPayCount, takes a six-character entry and reports it through
         * onConfirm or onRefuse; the close icon hides the keyboard and closes without a callback.
         */
        public DialogInput(Context context, int agentPayCount, InputDialogCallback callback) {
            super(context, R.style.umsDialogStyle);
            this.context = context;
            this.agentPayCount = agentPayCount;
            this.callback = callback;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_review);
            confirm = (Button) findViewById(R.id.dialog_confirm);
            refuse = (Button) findViewById(R.id.dialog_refuse);
            close = (ImageView) findViewById(R.id.dialogClose);
            LinearLayout linearLayout=(LinearLayout)findViewById(R.id.dialogContent);
            content = (EditText)findViewById(R.id.dialogInputContent);
            count = (TextView)findViewById(R.id.dialogCount);
            // The count is shown as its decimal text, so 3 displays as "3".
            count.setText(""+agentPayCount);
            
            LayoutParams lp=linearLayout.getLayoutParams();
            if(DataManager.getScreen_width() < DataManager.getScreen_height()){
                lp.width = DataManager.getScreen_width();
                // Portrait height is 33.64 percent of the screen height; landscape uses the shared
                // 74 / 37 percent rule.
                lp.height = (int)(DataManager.getScreen_height()*0.3364);
            }else {
                lp.width = (int)(DataManager.getScreen_height()*0.74);
                lp.height = (int)(lp.width*0.37);
            }
            linearLayout.setLayoutParams(lp);
            
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            refuse.setOnClickListener(this);
            confirm.setOnClickListener(this);
            close.setOnClickListener(this);
            
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            String pwd;
            switch (id) {
            case R.id.dialogClose:
                InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
                //以下两行代码用来弹出键盘  隐藏键盘  
                inputMethodManager.showSoftInput(content, 0);
                // The field's window token is still valid here because dismiss comes after, so the
                // keyboard is closed before the dialog goes away.
                inputMethodManager.hideSoftInputFromWindow(content.getWindowToken(), 0);  
                dismiss();
                break;
            case R.id.dialog_confirm:// 确定按钮
                // Confirm removes every space, not just those at the ends, and then needs exactly
                // 6 characters. Example: "12 3456" becomes "123456" and is accepted, whereas
                // refuse keeps it as "12 3456" (7 characters) and rejects it.
                pwd = content.getText().toString().replace(" ", "");
                if (pwd == null || "".equals(pwd) || pwd.trim().length() != 6) {
                    DialogUtil.showHint(context, R.string.dialog_PWD_error);
                } else {
                    // On success the dialog closes first and the callback then receives the
                    // space-free entry.
                    dismiss();
                    callback.onConfirm(context,pwd);
                }
                break;
            case R.id.dialog_refuse:
                // Refuse trims only leading and trailing whitespace, so inner spaces remain and
                // count toward the 6 characters.
                pwd = content.getText().toString().trim();
                
                if (pwd == null || "".equals(pwd) || pwd.trim().length() != 6) {
                    DialogUtil.showHint(context, R.string.dialog_PWD_error);
                } else {
                    dismiss();
                    callback.onRefuse(context,pwd);         
                }
                break;
            }
        }
    }
    
    /**
     * 复核弹框的回调
     */
    public static interface InputDialogCallback{
        /**
         * Each method receives the entry as validated by its matching button: spaces removed for
         * confirm, ends trimmed for refuse.
         */
        public void onConfirm(Context context, String content);
        public void onRefuse(Context context, String content);
    }
    
    /**
     * 带有回调函数的Dialog
     */
    public static interface DialogCallback {
        /**
         * Used by InputDialog with the typed text and by DialogSelectFirmware with "1" or "0" for
         * its checkbox.
         */
        public void onCallback(Context context,String content);
    }
    
    /**
     * 选择固件版本的弹出框
     */
    public static class DialogSelectFirmware extends Dialog implements View.OnClickListener
    {
        private Context         context;
        private LinearLayout    btnLayout;
        private Button          selectDialog;
        private Button          exitDialog;
        private String          yesStr;
        private String          noStr;
        private DialogCallback  callBack;
        private LinearLayout    languageLayout;
        private CheckBox        checkBox;
        private Runnable        runnableAction;
        private LinearLayout    linearLayoutParent;
        
        /**
         * Two-button firmware prompt with a checkbox; yes runs runAction, no passes the checkbox
         * state to callback, so callback must be non-null before no is tapped.
         */
        public DialogSelectFirmware(Context context, String yes_str, String no_str,
                Runnable runAction ,DialogCallback callback)
        {
            super(context, R.style.umsDialogStyle);

            this.context = context;
            yesStr = yes_str;
            noStr = no_str;
            this.callBack = callback;
            runnableAction = runAction;
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.dialog_prompt_firmware);
            selectDialog = (Button) findViewById(R.id.btn_prompt_two_yes);
            btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
            languageLayout = (LinearLayout) findViewById(R.id.linear_context_firmware);
            linearLayoutParent = (LinearLayout) findViewById(R.id.linearLayoutParent);
            exitDialog = (Button) findViewById(R.id.btn_prompt_two_no);
            selectDialog.setBackgroundResource(R.drawable.dialog_white_blue_left);
            exitDialog.setBackgroundResource(R.drawable.dialog_white_blue_right);
            checkBox = (CheckBox) findViewById(R.id.check_mined);
            
            //屏幕适配
            if(DataManager.getScreen_width() > DataManager.getScreen_height()){
                selectDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
                exitDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pad_big_size));
            }else{
                selectDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                exitDialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
                // The checkbox text size is set only in portrait; in landscape it keeps the size
                // from the layout.
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_text_size));
            }
            
            //设置按钮layout宽高
            LayoutParams btn_lp = btnLayout.getLayoutParams();
            // The button row and the parent layout always take the full screen width; only the
            // content block becomes narrower in landscape.
            btn_lp.width = DataManager.getScreen_width();
            btn_lp.height = (int) (DataManager.getScreen_height() * 0.0792f); 
            btnLayout.setLayoutParams(btn_lp);
            //设置LinearLayoutParent的layout宽度
            LayoutParams layoutParent = linearLayoutParent.getLayoutParams();
            layoutParent.width = DataManager.getScreen_width();
            linearLayoutParent.setLayoutParams(layoutParent);
            //设置固件选择内容layout的宽高
            LayoutParams lp = languageLayout.getLayoutParams();
            // In portrait only the width changes and the content keeps the layout's own height;
            // landscape uses the shared 74 / 37 percent rule.
            if(DataManager.getScreen_width() < DataManager.getScreen_height()){
                lp.width = DataManager.getScreen_width();
            }else {
                lp.width = (int) (DataManager.getScreen_height() * 0.74);
                lp.height = (int) (lp.width * 0.37);
            }
            languageLayout.setLayoutParams(lp);

            selectDialog.setText(yesStr);
            exitDialog.setText(noStr);
            selectDialog.setOnClickListener(this);
            exitDialog.setOnClickListener(this);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            switch (id) {
                case R.id.btn_prompt_two_yes:
                    dismiss();
                    if(runnableAction != null)
                        runnableAction.run();
                    break;
                case R.id.btn_prompt_two_no:
                    dismiss();
                    // After dismissing, the no button reports "1" when the checkbox is checked and
                    // "0" otherwise.
                    String tag = "0";
                    if(checkBox.isChecked()){
                        tag = "1";
                    }
                    callBack.onCallback(context,tag);
                    break;
            }
        }
    }
    
    /**
     * 选择固件版本的确认框
     * @param con
     * @param strConfirm
     * @param strCancel
     * @param runAction
     * @param callback
     */
    public static void showSelectFirmwareConfirmDialog(final Context con,
            int strConfirm, int strCancel, Runnable runAction, DialogCallback callback)
    {
        String strConfirm_ = con.getResources().getString(strConfirm);
        String strCancel_ = con.getResources().getString(strCancel);
        if (con != null){
            new DialogSelectFirmware(con, strConfirm_, strCancel_, runAction,callback).show();
        }
    }

}
