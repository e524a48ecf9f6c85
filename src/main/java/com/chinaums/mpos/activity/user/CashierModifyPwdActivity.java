/*
 * Lets a cashier change their password. It shows the cashier id from DataManager and keeps the
 * confirm button enabled only while all three password fields hold text. On confirm it validates
 * the entries locally, then sends both passwords, encrypted, in a CashierModifyPwdAction request
 * through NetManager. On success it clears the stored serial and closes, opening LoginActivity
 * first when the launching intent set fromLoginIn to true. The back handler hides the soft
 * keyboard for each field before finishing.
 */
package com.chinaums.mpos.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.CashierModifyPwdAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.ClearEditText;

/**
 * 更改收银员密码
 */

public class CashierModifyPwdActivity extends AutoOrientationActivity {

    @AbIocView(id = R.id.head_title)
    private TextView headTitle;

    @AbIocView(id = R.id.head_back, click = "btnClickBack")
    private ImageView headBack;

    @AbIocView(id = R.id.cashier_id)
    private TextView tvCashierId;

    @AbIocView(id = R.id.cashier_old_pwd)
    private ClearEditText etCashierOldPwd;

    @AbIocView(id = R.id.cashier_new_pwd)
    private ClearEditText etCashierNewPwd;

    @AbIocView(id = R.id.cashier_new_pwd_confirm)
    private ClearEditText etCashierNewPwdConfirm;

    @AbIocView(id = R.id.btnCashierConfirm, click = "btnClickConfirm")
    private Button btnConfirm;

    /**
     * Read once in initActivity and sent unchanged as the request's cashier id, so it decides
     * whose password is changed.
     */
    private String cashierIdNo;

    @Override
    protected void initActivity(int orietation)
    {
        setContentView(R.layout.activity_cashier_modify_pwd);
        headTitle.setText(R.string.modify_pass);
        cashierIdNo = DataManager.getCasherIdNo();
        tvCashierId.setText(cashierIdNo);
        // The flag only decides what a successful change does next; a missing extra leaves it
        // false, and any exception is just logged.
        try
        {
            isFromLoginIn = getIntent().getBooleanExtra("fromLoginIn", false);
        }
        catch (Exception e)
        {
            MyLog.d(e.getMessage());
        }
        // Watchers fire only on later edits, so until the first change the button keeps whatever
        // enabled state the layout gives it.
        addTextChangeListener();
    }

    /**
     * Starts as false and is set only from the launching intent in initActivity.
     */
    private boolean isFromLoginIn = false;

    /**
     * 确定
     * 
     * @param v
     */
    public void btnClickConfirm(View v) {
        String oldPassword = etCashierOldPwd.getText().toString();
        String newPassword = etCashierNewPwd.getText().toString();
        String newPasswordConfirm = etCashierNewPwdConfirm.getText().toString();
        // Checks run in order and only the first failing one shows a hint. The old password must
        // be 6 to 20 characters and must pass both blank checks. For example, a 5-character old
        // password stops here before the new password is looked at.
        if (Common.isBlank(oldPassword) || Common.hasBlank(oldPassword) || oldPassword.length() < 6 || oldPassword.length() > 20) {
            DialogUtil.showHint(this, R.string.cashier_weak_pwd);
        } else if (Common.isBlank(newPassword) || Common.hasBlank(newPassword) || newPassword.length() < 8 || newPassword.length() > 20) {
            // The new password must be 8 to 20 characters, so a 7-character new password gets the
            // weak hint here even if the confirmation matches.
            DialogUtil.showHint(this, R.string.cashier_weak_pwd);
        } else if (!Common.checkPassWord(newPassword)) {
            DialogUtil.showHint(this, R.string.cashier_weak_pwd);

        } else if (Common.isBlank(newPasswordConfirm)) {
            DialogUtil.showHint(this, R.string.cashier_weak_pwd);

        } else if (!newPassword.equals(newPasswordConfirm)) {
            // Reached only after the new password passed every strength check, so this hint means
            // the confirmation was typed differently.
            DialogUtil.showHint(this, R.string.twoTimesPSW);

        } else if (oldPassword.equals(newPassword) || Common.hasBlank(newPassword)) {
            // Rejects an unchanged password, where the new entry equals the old one.
            DialogUtil.showHint(this, R.string.newSameToOld);

        } else {
            CashierModifyPwdAction.Request request = new CashierModifyPwdAction.Request();
            request.casherIdNo = cashierIdNo;
            request.functionType = "1";// 修改收银员密码
            // The request carries only the encrypted forms of both passwords.
            request.oldPassword = com.chinaums.mpos.app.SecurityManager.encryptPassword(oldPassword);
            request.newPassword = com.chinaums.mpos.app.SecurityManager.encryptPassword(newPassword);
            // Sent with the normal timeout; what happens next depends on the server's reply.
            NetManager.requestServer(this, request, NetManager.TIMEOUT.NORMAL, CashierModifyPwdAction.Response.class, new DefaultRequestCallback() {
                @Override
                public void onSuccess(Context context, BaseResponse resp) {
                    // 清除交易流水号
                    DataManager.saveSerial("");
                    // A user who came from login gets a re-login toast and is sent to
                    // LoginActivity; anyone else gets only a success toast. In both cases this
                    // screen then finishes.
                    if (isFromLoginIn) {
                        showToast(R.string.pswChangeSuccessRelogin);
                        startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        showToast(R.string.pswChangeSuccess);
                    }
                    finish();
                }

                @Override
                public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                    // Adds no handling of its own; whatever DefaultRequestCallback does on error
                    // or timeout applies.
                    super.onError(context, errorCode, errorMsg, resp);
                }

                @Override
                public void onTimeout(Context context) {
                    super.onTimeout(context);
                }
            });
        }
    }

    /**
     * 返回
     * 
     * @param v
     */
    public void btnClickBack(View v) {
        // 隐藏软键盘
        InputMethodManager inputMethodManagerOld = (InputMethodManager) etCashierOldPwd.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // Each field is asked with its own window token, so the keyboard is hidden whichever of
        // the three had focus.
        inputMethodManagerOld.hideSoftInputFromWindow(etCashierOldPwd.getWindowToken(), 0);
        InputMethodManager inputMethodManagerNew = (InputMethodManager) etCashierNewPwd.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManagerNew.hideSoftInputFromWindow(etCashierNewPwd.getWindowToken(), 0);
        InputMethodManager inputMethodManagerNewConfirm = (InputMethodManager) etCashierNewPwdConfirm.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManagerNewConfirm.hideSoftInputFromWindow(etCashierNewPwdConfirm.getWindowToken(), 0);
        finish();

    }

    /**
     * 对输入框增加改变监听器，检查是否可以启用按钮
     */
    private void addTextChangeListener() {
        // All three fields drive the same button, and any edit re-evaluates every field.
        addTextChangeListener(etCashierOldPwd, btnConfirm);
        addTextChangeListener(etCashierNewPwd, btnConfirm);
        addTextChangeListener(etCashierNewPwdConfirm, btnConfirm);
    }

    private void addTextChangeListener(EditText edit, final Button btn) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks all three fields, not just the edited one. Clearing any field disables
                // the button, and filling the last empty one enables it.
                if (hasTextInput()) {
                    btn.setEnabled(true);
                } else {
                    btn.setEnabled(false);
                }
            }
        });
    }

    private boolean hasTextInput() {
        return hasTextInput(etCashierOldPwd) && hasTextInput(etCashierNewPwd) && hasTextInput(etCashierNewPwdConfirm);
    }

    private boolean hasTextInput(EditText edit) {
        // An unbound field counts as empty, which keeps the button disabled.
        if (edit == null) {
            return false;
        } else {
            return edit.getText().toString().length() > 0;
        }
    }
}
