/*
 * Lets the user change the login password through three fields (old, new, confirmation) and a
 * confirm button that is enabled only while all three hold text. initActivity sets the layout,
 * reads the fromLoginIn flag and attaches one watcher per field; each watcher re-checks all three
 * fields. btnClickConfirm validates the input in a fixed order, stopping at the first failure with
 * a hint, then sends both passwords through SecurityManager.encryptPassword to NetManager. On
 * success it clears the stored password and serial, reopens LoginActivity when fromLoginIn was
 * set, and closes the screen.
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
import com.chinaums.mpos.net.action.ModifyPasswordAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;

/**
 * 修改用户密码
 */
public class ModifyPasswordActivity extends AutoOrientationActivity {

    @AbIocView(id = R.id.head_title)
    private TextView headTitle;
    /**
     * The click attribute names the handler as a string, so renaming btnClickBack must be matched
     * here.
     */
    @AbIocView(click = "btnClickBack", id = R.id.head_back)
    private ImageView headBack;

    @AbIocView(id = R.id.etOldPassword)
    private EditText etOldPassword;
    @AbIocView(id = R.id.etNewPassword)
    private EditText etNewPassword;
    @AbIocView(id = R.id.etNewPasswordConfirm)
    private EditText etNewPasswordConfirm;

    /**
     * Until the first edit, the button keeps whatever enabled state the layout gives it.
     */
    @AbIocView(click = "btnClickConfirm", id = R.id.btnConfirm)
    private Button btnConfirm;

    /**
     * Decides, on success, whether LoginActivity is started before this screen finishes.
     */
    private boolean isFromLoginIn = false;

    @Override
    protected void initActivity(int orietation) {
        setContentView(R.layout.activity_modify_password);
        // headTitle is used right after setContentView, so the views must already be bound by
        // then.
        headTitle.setText(R.string.modify_pass);
        try {
            // If reading the extra throws, the error is only logged and the flag stays false.
            isFromLoginIn = getIntent().getBooleanExtra("fromLoginIn", false);
        }catch (Exception e){
            MyLog.d(e.getMessage());
        }
        addTextChangeLinstener();
    }


    private void addTextChangeLinstener() {
        addTextChangeListener(etOldPassword, btnConfirm);
        addTextChangeListener(etNewPassword, btnConfirm);
        addTextChangeListener(etNewPasswordConfirm, btnConfirm);
    }

    private boolean hasTextInput() {
        // Combines the three per-field checks with &&, so one empty field is enough to return
        // false.
        return hasTextInput(etOldPassword)
                && hasTextInput(etNewPassword)
                && hasTextInput(etNewPasswordConfirm);
    }

    private boolean hasTextInput(EditText edit) {
        // A null field counts as having no input.
        return edit != null && edit.getText().toString().length() > 0;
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
                // Runs after every edit in any field, so clearing any one field disables the
                // button again.
                if (hasTextInput()) {
                    btn.setEnabled(true);
                } else {
                    btn.setEnabled(false);
                }
            }
        });
    }


    public void btnClickConfirm(View v) {
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String newPasswordConfirm = etNewPasswordConfirm.getText().toString();

        // The old password is checked first, before anything about the new one.
        if (Common.isBlank(oldPassword) || Common.hasBlank(oldPassword)) {
            DialogUtil.showHint(this, R.string.intputOriginalPSW);
            return;
        }
        // The old password must be 6 to 20 characters; for example, 5 characters shows the
        // intputOriginalPSW hint and stops here.
        if (oldPassword.length() < 6 || oldPassword.length() > 20) {
            DialogUtil.showHint(this, R.string.intputOriginalPSW);
            return;

        }
        if (Common.isBlank(newPassword) || Common.hasBlank(newPassword)) {
            DialogUtil.showHint(this, R.string.inputYourNewPSW);
            return;
        }
        // The new password has a stricter lower bound of 8 characters; for example, 7 characters
        // is rejected here even though it would pass the old-password range.
        if (newPassword.length() < 8 || newPassword.length() > 20) {
            DialogUtil.showHint(this, R.string.inputYourNewPSW);
            return;
        }
        if(!Common.checkPassWord(newPassword)){
            DialogUtil.showHint(this, R.string.text_passowrd_check);
            return;
        }

        // The confirmation only needs to be non-blank here; the equality check below covers the
        // rest.
        if (Common.isBlank(newPasswordConfirm)) {
            DialogUtil.showHint(this, R.string.inputYourNewPSW);
            return;
        }
        if (!newPassword.equals(newPasswordConfirm)) {
            DialogUtil.showHint(this, R.string.twoTimesPSW);
            return;
        }

        // A new password identical to the old one, for example both "abc12345", shows the
        // newSameToOld hint.
        if (oldPassword.equals(newPassword)||Common.hasBlank(newPassword)) {
            DialogUtil.showHint(this, R.string.newSameToOld);
            return;
        }

        ModifyPasswordAction.Request request = new ModifyPasswordAction.Request();
        // Both passwords go through encryptPassword, so no raw text is put into the request.
        request.oldPassword = com.chinaums.mpos.app.SecurityManager.encryptPassword(oldPassword);
        request.newPassword = com.chinaums.mpos.app.SecurityManager.encryptPassword(newPassword);

        NetManager.requestServer(this, request, NetManager.TIMEOUT.NORMAL,
                ModifyPasswordAction.Response.class,
                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {

                        // The password and serial are reset only after the server reports success.
                        DataManager.clearSavedPassword();
                        DataManager.saveSerial("");
                        showToast(R.string.pswChangeSuccess);

                        if (isFromLoginIn) {
                            startActivity(new Intent(context,LoginActivity.class));
                        }
                        finish();
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                        // Both the error and timeout handlers only delegate to the default
                        // callback, so all fields keep their input.
                        super.onError(context, errorCode, errorMsg, resp);
                    }

                    @Override
                    public void onTimeout(Context context) {
                        super.onTimeout(context);
                    }
                });
    }

    public void btnClickBack(View v) {
        // The keyboard is hidden once for each field's window token before the screen closes.
        InputMethodManager imm = (InputMethodManager) etOldPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etOldPassword.getWindowToken(), 0);
        imm = (InputMethodManager) etNewPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etNewPassword.getWindowToken(), 0);
        imm = (InputMethodManager) etNewPasswordConfirm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etNewPasswordConfirm.getWindowToken(), 0);
        finish();
    }
}
