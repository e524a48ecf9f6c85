/*
 * Runs the login screen for two kinds of account, merchant and cashier, using one form that
 * switches between them and keeps each mode's last username. A form login sends the password
 * encrypted by SecurityManager. On success it stores the session and the saved username, then a
 * second request fetches merchant details, may start a logo download, and ends in gotoMainPage.
 * That step opens a page named by a push payload, returns a result to the calling app, or opens
 * HomeActivity. A launch carrying a token and a mobile number, and not flagged as from a push,
 * logs in with the token and skips the form. A weak-password flag from the server stops a form
 * login at a dialog offering a password change.
 */
package com.chinaums.mpos.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.model.MerchantInfo;
import com.chinaums.mpos.model.UserInfo;
import com.chinaums.mpos.model.UserLoginInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.GetMerchantInfoAction;
import com.chinaums.mpos.net.action.LoginAction;
import com.chinaums.mpos.net.action.LoginFromTokenAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.util.PageJumpUtil;
import com.chinaums.mpos.view.ClearEditText;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AbIocView annotations bind the view fields, and each click attribute names a public handler
 * method of this class as a string, so renaming one of those methods breaks its binding.
 */
public class LoginActivity extends AutoOrientationActivity {
    /**
     * Set by the first back press and cleared 3000 ms later through mHandler; a second press while
     * it is true leaves to the launcher.
     */
    private boolean isExit = false;
    /**
     * Becomes true the first time the password field gains focus, so that field is cleared only
     * once per activity instance.
     */
    private boolean bUseSavedPassword = false;

    /**
     * Serializes and parses the UserLoginInfo JSON that is saved separately for each account type.
     */
    private Gson gson = new Gson();
    /**
     * Used only to post the delayed reset of isExit.
     */
    private Handler mHandler = new Handler();

    @AbIocView(click = "btnClickLogin", id = R.id.login_ok)
    private Button mBtnOk;
    @AbIocView(id = R.id.login_save_password)
    private CheckBox mCbAutoLogin;
    @AbIocView(click = "btnClickRegister", id = R.id.login_register)
    private Button mBtnRegister;

    @AbIocView(click = "btnClickRegister", id = R.id.tvRegister)
    private TextView tvRegister;

    @AbIocView(click = "btnClickForgot", id = R.id.login_forget_psd)
    private TextView mTvForgetPwd;
    @AbIocView(id = R.id.etOldPassword)
    private ClearEditText mEtUserName; // 账号
    @AbIocView(id = R.id.login_password)
    private ClearEditText mEtPwd; // 密码
    @AbIocView(id = R.id.etCasherId)
    private ClearEditText etCasherId; // 收银员编号

    /********************* 商户，收银员 start ******************/
    @AbIocView(click = "btnCasher", id = R.id.llCasher)
    private LinearLayout llCasher; // 点击收银员登录切换
    @AbIocView(click = "btnShopManager", id = R.id.llShopManager)
    private LinearLayout llShopManager; // 点击商户登录切换
    @AbIocView(id = R.id.lineCasherId)
    private ImageView lineCasherId;
    @AbIocView(id = R.id.llForm)
    private LinearLayout llForm;
    @AbIocView(id = R.id.tvBottom)
    private TextView tvBottom;
    @AbIocView(id = R.id.shopManager_line)
    private TextView shopManager_line;
    @AbIocView(id = R.id.casher_line)
    private TextView casher_line;
    /**
     * Read by hasTextInput, btnClickLogin and btnClickForgot; the two toggle handlers check it
     * before changing it, to know which mode's username to save.
     */
    private boolean isShopManager = true; // true 商户登录，false收银员登录
    /**
     * Hold each mode's username while the other mode is shown: filled from saved login info in
     * initData, and from the field when switching away.
     */
    private String strNameCasher = ""; // 收银员账号
    private String strNameShopManager = ""; // 商户账号

    /********************* 商户，收银员 end ******************/

    public static final String LOGO_DOWN_PACKAGE = "com.chinaums.mpos.logodown";
    /**
     * Extra value sent with the LOGO_DOWN_PACKAGE broadcast after a logo download succeeds.
     */
    public static final String LOGO_DOWN_SUCCESS = "LOGO_DOWN_SUCCESS";
    /**
     * Intent extra keys: the first carries a JSON push payload that gotoMainPage reads, the second
     * marks a launch from a push, which suppresses token login.
     */
    public static final String JPUSH_EXTRA = "JPUSH_EXTRA";
    public static final String IS_FROM_JPUSH = "IS_FROM_JPUSH";

    // 第三方APP传入的业务参数
    private String mCodeOfBusiness = "";
    /**
     * These four are read from the launch intent and, when the code is present, sent back
     * unchanged as the activity result.
     */
    private String mParamOfBusiness = "";
    private String mSignDataOfBusiness = "";
    private String mReturnUrlOfBusiness = "";

    /**
     * True when the launch intent carried a non-blank "code"; it makes goToHomeOrDynamic return a
     * result instead of opening the home screen.
     */
    private boolean mIsFromThirtdParyApp = false;
    /**
     * Raw JSON of a push message; onNewIntent replaces it when the activity receives a new intent.
     */
    private String mJPushExtras;

    /**
     * Clears the saved terminal serial, marks the app logged out, reads the launch extras and
     * wraps the password focus listener before initData runs. Bundle.getString returns null for an
     * absent key, so the business fields can become null rather than empty.
     */
    @Override
    protected void initActivity(int orientation) {
        setContentView(R.layout.activity_login);

        // 把终端号清空
        DataManager.saveSerial("");
        // The strong-password success paths and token login set this back to false.
        MyApplication.setIsLogout(true);
        Bundle bunlde = getIntent().getExtras();
        if (bunlde != null) {
            mJPushExtras = bunlde.getString(JPUSH_EXTRA);
            mCodeOfBusiness = bunlde.getString("code");
            mParamOfBusiness = bunlde.getString("param");
            mSignDataOfBusiness = bunlde.getString("signature");
            mReturnUrlOfBusiness = bunlde
                .getString("returnurl");
        }

        if (!StringUtil.isBlank(mCodeOfBusiness)) {
            mIsFromThirtdParyApp = true;
        }
        // Starts unchecked each time the screen is set up.
        mCbAutoLogin.setChecked(false);
        // 密码框首次获得焦点时清空
        final View.OnFocusChangeListener oldFocusListener = mEtPwd.getOnFocusChangeListener();
        // The new listener calls the one already installed, so whatever that listener does for the
        // field keeps working.
        mEtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Only the first focus clears the field; onPasswordClick holds the flag.
                    onPasswordClick(v);
                }
                if (oldFocusListener != null) {
                    oldFocusListener.onFocusChange(v, hasFocus);
                }
            }
        });

        initData();
    }

    /**
     * 新的消息
     *
     * @see android.app.Activity#onNewIntent(Intent)
     */
    protected void onNewIntent(Intent intent) {
        // Only the push payload is refreshed; the business parameters and token keep the values
        // from the launching intent.
        super.onNewIntent(intent);
        Bundle bunlde = intent.getExtras();
        if (bunlde != null) {
            mJPushExtras = intent.getExtras().getString(JPUSH_EXTRA);
        }
    }

    /**
     * Starts token login when the launch extras allow it, restores the saved usernames and cashier
     * number, then selects the last-used mode by simulating a click on its tab.
     */
    private void initData() {

	    /* 从其他第三方APP登录 */
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            boolean isFromJPush = bundle.getBoolean(LoginActivity.IS_FROM_JPUSH, false);
            sourceAppToken = bundle.getString("sourceAppToken");
            mobile = bundle.getString("mobile");

            // Needs both token and mobile and no push flag; the current session is logged off
            // before the token request. The form setup below still runs in this case.
            if (!isFromJPush && sourceAppToken != null && mobile != null) {
                MyLog.e("login from source app token");
                SessionManager.logoffSimple(LoginActivity.this);
                loginFromToken();
            }
        }

        // 收银员ID号
        etCasherId.setText(DataManager.getCasherIdNo());
        // The cashier number is filled even in merchant mode, where its field stays hidden.
        String strCasherLogin = DataManager.getCasherLoginInfo();
        String strShopManagerLogin = DataManager.getShopManagerLoginInfo();

        // A null result leaves strNameCasher at its empty default; the same holds for the merchant
        // name below.
        UserLoginInfo casherLoginInfo = gson.fromJson(strCasherLogin.trim(), UserLoginInfo.class);
        if (null != casherLoginInfo) {
            strNameCasher = casherLoginInfo.userName;
        }
        UserLoginInfo shopManagerLoginInfo = gson.fromJson(strShopManagerLogin.trim(),
            UserLoginInfo.class);
        if (null != shopManagerLoginInfo) {
            strNameShopManager = shopManagerLoginInfo.userName;
        }

        // isShopManager is set to false before the click so that btnCasher does not copy the
        // still-empty username field into strNameShopManager. The merchant branch needs no such
        // step because the flag starts true.
        if (DataManager.getLastLoginIsCasher()) { // 切换到收银员
            isShopManager = false;
            llCasher.performClick();
        } else {
            llShopManager.performClick();
        }

        // Added after the mode is chosen, so the setText calls made while switching at startup
        // fire no watchers; the toggle handlers set the button state themselves.
        addTextChangLinstener();
    }

    public void btnClickRegister(View v) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /*
     * 点击商户登录
     */
    public void btnShopManager(View v) {
        // Switches to merchant mode. It saves the cashier username only when leaving cashier mode,
        // hides the cashier number field, restores the merchant username and clears the password.
        if (!isShopManager) {
            strNameCasher = mEtUserName.getText().toString();
        }
        isShopManager = true;
        mEtUserName.setHint(R.string.login_user);
        mTvForgetPwd.setText(R.string.login_forget_psd);
        mTvForgetPwd.setTextColor(getResources().getColorStateList(R.color.c7c7c7_dark));
        etCasherId.setVisibility(View.GONE);
        lineCasherId.setVisibility(View.GONE);
        shopManager_line.setSelected(true);
        casher_line.setSelected(false);

        // 设置密码编辑框位置
        mEtPwd.setHint(R.string.login_psd);
        // The form weights are 1.85 here and 2.77 in cashier mode, paired with bottom weights of
        // 2.36 and 1.44. Both pairs sum to 4.21, so the form grows by exactly what the bottom area
        // gives up.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.85f);
        llForm.setLayoutParams(llp);
        // 设置底部登录按钮的位置
        tvBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 2.36f));

        // The password is cleared on every switch, so it never carries over between account types.
        mEtPwd.setText("");
        if (strNameShopManager.equals("")) {
            mEtUserName.setText("");
        } else {
            mEtUserName.setText(strNameShopManager);
        }

        // Enabled only when every field the new mode needs is non-empty.
        if (hasTextInput()) {
            mBtnOk.setEnabled(true);
        } else {
            mBtnOk.setEnabled(false);
        }
    }

    /**
     * All three fields are watched, including the hidden cashier field; hasTextInput ignores that
     * field in merchant mode.
     */
    private void addTextChangLinstener() {
        addTextChangeListener(etCasherId, mBtnOk);
        addTextChangeListener(mEtUserName, mBtnOk);
        addTextChangeListener(mEtPwd, mBtnOk);
    }

    /**
     * Both modes need a username and a password, and only cashier mode needs the cashier number.
     * For example, merchant mode with an empty cashier field still returns true.
     */
    private boolean hasTextInput() {
        return (isShopManager || hasTextInput(etCasherId)) && hasTextInput(mEtUserName)
                && hasTextInput(mEtPwd);
    }

    /**
     * A null field or an empty string counts as no input, while spaces count as input.
     */
    private boolean hasTextInput(EditText edit) {
        if (edit != null && edit.getText().toString().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Each watcher recomputes the state of the whole form after any change, not just its own
     * field, so the button reflects all fields together.
     */
    private void addTextChangeListener(EditText edit, final Button btn) {
        edit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            public void afterTextChanged(Editable arg0) {
                if (hasTextInput()) {
                    btn.setEnabled(true);
                } else if (!hasTextInput()) {
                    btn.setEnabled(false);
                }
            }
        });
    }

    /*
     * 点击收银员登录
     */
    public void btnCasher(View v) {
        // Switches to cashier mode, mirroring btnShopManager, and shows the cashier number field.
        if (isShopManager) {
            strNameShopManager = mEtUserName.getText().toString();
        }
        isShopManager = false;
        shopManager_line.setSelected(false);
        casher_line.setSelected(true);
        mEtUserName.setHint(R.string.login_casher);
        mEtPwd.setHint(R.string.login_psd_casher);
        String strCasher = getResources().getString(R.string.login_forget_psd_casher);
        Spannable richword = new SpannableString(strCasher);
        // Colors characters 9 through 13 of the resource string; setSpan throws if that string is
        // shorter than 14 characters.
        richword.setSpan(new ForegroundColorSpan(0xFFB6C4E4), 9, 14,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvForgetPwd.setText(richword);
        mTvForgetPwd.setTextColor(getResources().getColor(R.color.login_text_color));
        etCasherId.setVisibility(View.VISIBLE);
        lineCasherId.setVisibility(View.VISIBLE);

        // 设置密码编辑框位置
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.77f);
        llForm.setLayoutParams(llp);

        // 设置底部登录按钮的位置
        tvBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1.44f));
        mEtPwd.setText("");
        if (strNameCasher.equals("")) {
            mEtUserName.setText("");
        } else {
            mEtUserName.setText(strNameCasher);
        }
        if (hasTextInput()) {
            mBtnOk.setEnabled(true);
        } else {
            mBtnOk.setEnabled(false);
        }
    }

    /*
     * 登录界面 忘记密码
     */
    public void btnClickForgot(View v) {

        // 收银员时不允许忘记密码
        if (isShopManager) {
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            startActivity(intent);
        }
    }

    /*
     * 登录点击事件
     */
    public void btnClickLogin(View v) {
        // Checks the input locally before any request. A missing username, or a password outside 6
        // to 20 characters, shakes the field and shows a toast: a 5-character password is rejected
        // and a 20-character one passes.
        String userName = mEtUserName.getText().toString();
        String password = mEtPwd.getText().toString();

        if (!Common.hasValue(userName)) {
            mEtUserName.startShakeAnimation();
            showToast(R.string.inputMailOrPhoneNo);
            // A failed check ends the attempt here, so any loading dialog still showing is
            // dismissed.
            DialogUtil.cancelLoading();
            return;
        }
        else if (!Common.hasValue(password) || password.length() < 6 || password.length() > 20) {
            mEtPwd.startShakeAnimation();
            showToast(R.string.confirmPSW);
            DialogUtil.cancelLoading();
            return;
        } else {
            // 收银员
            if (!isShopManager) {
                // Cashier mode also requires the cashier number, and the loading dialog appears
                // just before the matching request starts.
                String casherIdNo = etCasherId.getText().toString();
                if (!Common.hasValue(casherIdNo)) {
                    etCasherId.startShakeAnimation();
                    showToast(R.string.hint_input_casher_id_no);
                    DialogUtil.cancelLoading();
                    return;
                } else {
                    DialogUtil.showLoading(this, R.string.connectInternet, false);
                    loginCasher();
                }
            } else { // 商户
                DialogUtil.showLoading(this, R.string.connectInternet, false);
                login();
            }
        }
    }

    // 商户登录
    private void login() {
        // Merchant login: sends the username and the encrypted password with the slow timeout.
        LoginAction.Request LoginRequest = new LoginAction.Request();
        LoginRequest.userName = mEtUserName.getText().toString();
        LoginRequest.password = com.chinaums.mpos.app.SecurityManager.encryptPassword(mEtPwd.getText().toString());

        NetManager.requestServer(this, LoginRequest, NetManager.TIMEOUT.SLOW,
            LoginAction.Response.class, false, new DefaultRequestCallback() {
                @Override
                public void onSuccess(final Context context, BaseResponse resp) {
                    // Stores the session and clears any cashier, then saves only the username with
                    // an empty password and a length of zero, so no password is persisted.
                    LoginAction.Response respData = (LoginAction.Response) resp;

                    UserInfo userInfo = respData.userInfo;

                    SessionManager.setUserInfo(userInfo, LoginRequest.userName);
                    SessionManager.setCasher(null);

                    UserLoginInfo userLoginInfo = new UserLoginInfo();

                    userLoginInfo.userName = mEtUserName.getText().toString();
                    userLoginInfo.userPwd = "";
                    userLoginInfo.userPwdLength = 0;

                    DataManager.saveShopManagerLoginInfo(gson.toJson(userLoginInfo));
                    DataManager.saveLastLoginIsCasher(false);
                    // The serial from the response replaces the one cleared in initActivity.
                    DataManager.saveSerial(respData.serial);
                    DataManager.getInstance().saveNeedUpdateAgain(true);

                    // 弱密码时提示修改密码，否则更新推送标签
                    if ("0".equals(userInfo.strongPwdFlag)) {
                        // A flag of "0" ends the chain at a dialog. The session is already stored,
                        // but merchant info is not fetched and this screen is not finished; the
                        // dialog's action opens ModifyPasswordActivity with fromLoginIn set.
                        DialogUtil.cancelLoading();
                        DialogUtil.showDialog(context,
                            MyApplication.getResString(R.string.weakPasswordPrompt),
                            MyApplication.getResString(R.string.modifyPSW), new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, ModifyPasswordActivity.class);
                                    intent.putExtra("fromLoginIn", true);
                                    startActivity(intent);
                                }
                            });

                    } else {

                        // Runs only for a strong password: marks the app logged in, adds push
                        // tags, then fetches merchant info, whose success leads to gotoMainPage.
                        MyApplication.setIsLogout(false);
                        MyApplication.addJPushTag(Common.getCustomIDForJPush());
                        MyApplication.addJPushTag(Common.getVersionForJPush());
                        Common.updatePushTags(context);

                        Common.completeFirstPush(context);
                        getMerchantInfo();
                    }
                }

                @Override
                public void onError(Context context, String errorCode, String errorMsg,
                                    BaseResponse resp) {
                    // Errors and timeouts both show a hint and drop the loading dialog, leaving
                    // the form as it was typed.
                    DialogUtil.showHint(context, errorMsg);
                    DialogUtil.cancelLoading();
                }

                @Override
                public void onTimeout(Context context) {
                    DialogUtil.showHint(context, MyApplication.getResString(R.string.connect_timeout));
                    DialogUtil.cancelLoading();
                }
            });
    }

    // 收银员登录
    private void loginCasher() {
        // Cashier login works like login but also sends the cashier number; in this request the
        // password field is named passWord.
        LoginAction.RequestCasher LoginRequest = new LoginAction.RequestCasher();
        LoginRequest.userName = mEtUserName.getText().toString();
        LoginRequest.passWord = com.chinaums.mpos.app.SecurityManager.encryptPassword(mEtPwd.getText().toString());
        LoginRequest.casherIdNo = etCasherId.getText().toString();

        NetManager.requestServer(this, LoginRequest, NetManager.TIMEOUT.SLOW, false,
            LoginAction.ResponseCasher.class, new DefaultRequestCallback() {
                @Override
                public void onSuccess(final Context context, BaseResponse resp) {
                    LoginAction.ResponseCasher respData = (LoginAction.ResponseCasher) resp;
                    // 保存用户信息
                    SessionManager.setUserInfo(respData.userInfo, LoginRequest.userName);
                    // The cashier info kept in the session is what gotoMainPage reads to match
                    // push payloads against the logged-in cashier number.
                    SessionManager.setCasher(respData.casherInfo);

                    UserLoginInfo userLoginInfo = new UserLoginInfo();
                    userLoginInfo.userName = mEtUserName.getText().toString();
                    userLoginInfo.userPwd = "";
                    userLoginInfo.userPwdLength = 0;

                    DataManager.saveCasherLoginInfo(gson.toJson(userLoginInfo));
                    DataManager.saveLastLoginIsCasher(true);
                    // 保存登录成功时的收银员编号
                    DataManager.saveCasherIdNo(etCasherId.getText().toString());

                    DataManager.saveSerial(respData.serial);
                    DataManager.getInstance().saveNeedUpdateAgain(true);

                    // Here the weak-password flag comes from the cashier info, not the user info,
                    // and the dialog opens CashierModifyPwdActivity.
                    if ("0".equals(respData.casherInfo.getStrongPwdFlag())) {
                        DialogUtil.cancelLoading();
                        DialogUtil.showDialog(context,
                            MyApplication.getResString(R.string.weakPasswordPrompt),
                            MyApplication.getResString(R.string.modifyPSW), new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(LoginActivity.this, CashierModifyPwdActivity.class);
                                    intent.putExtra("fromLoginIn", true);
                                    startActivity(intent);
                                }
                            });
                    } else {
                        MyApplication.setIsLogout(false);
                        MyApplication.addJPushTag(Common.getCustomIDForJPush());
                        MyApplication.addJPushTag(Common.getVersionForJPush());
                        Common.updatePushTags(context);

                        Common.completeFirstPush(context);
                        getMerchantInfo();
                    }
                }

                @Override
                public void onError(Context context, String errorCode, String errorMsg,
                                    BaseResponse resp) {
                    DialogUtil.showHint(context, errorMsg);
                    DialogUtil.cancelLoading();
                }

                @Override
                public void onTimeout(Context context) {
                    DialogUtil.showHint(context, MyApplication.getResString(R.string.connect_timeout));
                    DialogUtil.cancelLoading();
                }
            });
    }

    /**
     * The last request shared by all three login paths: fetches merchant details with the normal
     * timeout and copies them field by field into a MerchantInfo stored in the session.
     */
    private void getMerchantInfo() {
        GetMerchantInfoAction.Request deviceInfoRequest = new GetMerchantInfoAction.Request();
        NetManager.requestServer(this, deviceInfoRequest, NetManager.TIMEOUT.NORMAL,
            GetMerchantInfoAction.Response.class, false, new DefaultRequestCallback() {
                public void onSuccess(Context context, BaseResponse resp) {
                    GetMerchantInfoAction.Response respData = (GetMerchantInfoAction.Response) resp;
                    SessionManager.setDeviceList(respData.deviceList);
                    MerchantInfo merchantInfo = new MerchantInfo();
                    merchantInfo.merchantId = respData.merchantId;
                    merchantInfo.merchantName = respData.merchantName;
                    merchantInfo.childMchntName = respData.childMchntName;
                    merchantInfo.termId = respData.termId;
                    merchantInfo.protocolId = respData.protocolId;
                    merchantInfo.subInst = respData.subInst;
                    merchantInfo.merchantState = respData.merchantState;
                    merchantInfo.merchantType = respData.merchantType;
                    merchantInfo.merchantLevel = respData.merchantLevel;
                    merchantInfo.merAuditStatus = respData.merAuditStatus;
                    merchantInfo.merAuditResult = respData.merAuditResult;
                    merchantInfo.deviceCount = respData.deviceCount;
                    merchantInfo.umsSsoId = respData.umsSsoId;
                    merchantInfo.avsMerchantList = respData.avsMerchantList;
                    merchantInfo.limitAmountList = respData.limitAmountList;
                    merchantInfo.logoServerPath = respData.logo;
                    merchantInfo.accountName = respData.accountName;
                    merchantInfo.accountNo = respData.accountNo;
                    merchantInfo.bankName = respData.bankName;
                    merchantInfo.bankNo = respData.bankNo;

                    merchantInfo.isSupportSignatureLess = respData.isSupportSignatureLess;
                    merchantInfo.supportSignatureLessAmount = respData.supportSignatureLessAmount;

                    // A logo is downloaded when the response has one and either its URL differs
                    // from the stored path or FileUtil.isMerchantImage is true for the merchant
                    // ID. For example, the same URL with that check false skips the download. An
                    // empty logo clears the stored path.
                    if (Common.hasValue(respData.logo)) {
                        if (!DataManager.getMerchantLogoPath().equals(respData.logo)
                            || FileUtil.getInstance().isMerchantImage(respData.merchantId)) {
                            downLoadLogo(respData.logo, respData.merchantId);
                        }
                    } else {
                        DataManager.setMerchantLogoPath("");
                    }
                    // 闪付参数
                    HashMap<String, Object> qpassPayParam = respData.qPassPayParams;

                    // Missing keys keep the defaults: isNeedPIN true, the three isUse flags false,
                    // and qpsLimit 0. An exception, such as from a null map, stops the remaining
                    // assignments and is only logged; merchant info is still stored below.
                    try {
                        merchantInfo.isNeedPIN = getBoolFromMap(qpassPayParam, "isNeedPIN", true);
                        merchantInfo.isUseCDCVM = getBoolFromMap(qpassPayParam, "isUseCDCVM", false);
                        merchantInfo.isUseBINA = getBoolFromMap(qpassPayParam, "isUseBINA", false);
                        merchantInfo.isUseBINB = getBoolFromMap(qpassPayParam, "isUseBINB", false);
                        merchantInfo.qpsLimit = getIntFromMap(qpassPayParam, "qpsLimit", 0);
                    } catch (Exception e) {
                        MyLog.e(e.getMessage());
                    }

                    // Driver info is reset with the current app version name before navigating.
                    SessionManager.setMerchantInfo(merchantInfo);
                    DataManager.resetDriverInfo(Common.getAppVersionName(LoginActivity.this));
                    // The loading dialog is still showing at this point; goToHomeOrDynamic cancels
                    // it.
                    gotoMainPage();
                }

                // A failure here leaves the user on this screen with the dialog dismissed, even
                // though the session from the login step is already stored.
                public void onTimeout(Context context) {
                    DialogUtil.cancelLoading();
                    DialogUtil.showHint(context, MyApplication.getResString(R.string.connect_timeout));
                }

                public void onError(Context context, String errorCode, String errorMsg,
                                    BaseResponse resp) {
                    DialogUtil.cancelLoading();
                    DialogUtil.showHint(context, errorMsg);
                }
            });
    }

    /**
     * 进入首页
     */
    private void gotoMainPage() {
        // The push payload is used only if its "cid" and "cno" match the logged-in customer and
        // cashier. Every other case goes to goToHomeOrDynamic, including a payload that is not
        // valid JSON.
        if (mJPushExtras != null) {
            MyLog.d("mJPushExtras----->" + mJPushExtras);
            try {
                JSONObject extraJson = new JSONObject(mJPushExtras);
                // 检查消息用户身份是否和当前session相同
                String customId = extraJson.optString("cid", "");
                String cashierNo = extraJson.optString("cno", "");
                String curCustomId = SessionManager.getCustomerId();
                // Without a cashier the current number is "", and optString also defaults to "".
                // So for a merchant login, a payload with a matching cid and no "cno" counts as a
                // match.
                String curCashierNo =
                    SessionManager.getCasher() == null ? "" : SessionManager.getCasher()
                        .getCasherIdNo();

                if (curCustomId.equals(customId) && curCashierNo.equals(cashierNo)) {
                    String type = extraJson.optString("type", "");
                    // Types "0", "1" and "2" pass the whole payload to PageJumpUtil; any other
                    // type falls back to goToHomeOrDynamic.
                    if ("0".equals(type)) { // 下单
                        PageJumpUtil.merchantPayChkJump(LoginActivity.this, mJPushExtras, false);
                    } else if ("1".equals(type)) { // 农资下单
                        PageJumpUtil.agriMaterialPayChkJump(LoginActivity.this, mJPushExtras, false);
                    } else if ("2".equals(type)) { // 扫码交易详情
                        PageJumpUtil.scanCodeTradeDetailJump(LoginActivity.this, mJPushExtras, false);
                    } else { // 默认到主界面
                        goToHomeOrDynamic();
                    }
                } else { // 不是同一个session
                    goToHomeOrDynamic();
                }
            } catch (JSONException e) {
                goToHomeOrDynamic();
            }
        } else {
            goToHomeOrDynamic();
        }
    }

    /*
     * 前往首页或返回第三方app
     */
    private void goToHomeOrDynamic() {
        // 从第三方APP过来的，返回到第三方APP
        if (mIsFromThirtdParyApp) {
            // Echoes the four business values back to the caller with RESULT_OK, then finishes.
            Intent intent = new Intent();
            // 传递参数
            Bundle bundle = new Bundle();
            bundle.putString("code", mCodeOfBusiness);
            bundle.putString("param", mParamOfBusiness);
            bundle.putString("returnurl", mReturnUrlOfBusiness);
            bundle.putString("signature", mSignDataOfBusiness);

            intent.putExtras(bundle);
            // 返回结果
            setResult(Activity.RESULT_OK, intent);
            DialogUtil.cancelLoading();
            finish();

        } // 由APP过来的，则到首页
        else {
            // Finishing after starting HomeActivity removes the login screen from the back stack.
            DialogUtil.cancelLoading();
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Back never closes this screen, because super.onBackPressed is not called. The first press
     * shows a hint and arms isExit for 3000 ms; a second press within that window sends an intent
     * to the launcher home and leaves this activity in place.
     */
    public void onBackPressed() {
        if (isExit) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            isExit = true;
            DialogUtil.showHint(this, R.string.oneMoreTimePress);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 3000);
        }
    }

    /**
     * Called from the focus listener as well; the flag limits clearing to the first call.
     */
    public void onPasswordClick(View v) {
        if (!bUseSavedPassword) {
            bUseSavedPassword = true;
            mEtPwd.setText("");
        }
    }

    /**
     * Downloads the logo with AbHttpUtil into FileUtil's tmp dir, creating that directory first if
     * it is absent.
     */
    private void downLoadLogo(String url, String merchantId) {
        /*
         * 下载商户LOGO
         */
        // 初始化一个AbHttpUtil
        AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);

        // 下载路径
        String url_path = url;
        // 保存文件路径
        File file = new File(FileUtil.getTmpDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file is named after the merchant ID when the response carries one, otherwise
        // "head_portrait.jpg". Either way it goes in FileUtil's tmp dir.
        String file_path = FileUtil.getTmpDir() + "/" + "head_portrait" + ".jpg";

        if (Common.hasValue(merchantId)) {
            file_path =
                FileUtil.getTmpDir() + "/" + merchantId + ".jpg";
        }

        final File f = new File(file_path);
        httpUtil.get(url_path, new AbFileHttpResponseListener(f) {
            @Override
            public void onSuccess(int statusCode, File file) {
                super.onSuccess(statusCode, file);
                // Recording the URL means the next login skips the download for an unchanged URL
                // unless isMerchantImage says otherwise. A failure records nothing, so the next
                // login tries again.
                DataManager.setMerchantLogoPath(url);

                Intent intent = new Intent();
                intent.setAction(LOGO_DOWN_PACKAGE);

                intent.putExtra("MERCHANT_PARAMS", LOGO_DOWN_SUCCESS);
                // Sent as an ordered broadcast whose action is LOGO_DOWN_PACKAGE, with no receiver
                // permission required.
                sendOrderedBroadcast(intent, null);
            }

            // 开始执行前
            @Override
            public void onStart() {
                MyLog.d("LOGO开始下载!");
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                MyLog.d("LOGO下载失败");
            }

            // 完成后调用，失败，成功
            @Override
            public void onFinish() {
                MyLog.d("LOGO下载结束!");
            }

            // 在下载的时候实时返回数据
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }
        });

    }

    /**
     * Read from the launch extras in initData; token login needs both of these to be non-null.
     */
    private String sourceAppToken; // 用户标识
    private String mobile; // 手机号

    // 免登
    private void loginFromToken() {
        // Token login sends only the token and stores the user info under the mobile number, then
        // goes straight to merchant info. It saves no login info, serial or cashier, and makes no
        // weak-password check.
        LoginFromTokenAction.Request request = new LoginFromTokenAction.Request();
        request.token = sourceAppToken;

        NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW,
            LoginFromTokenAction.Response.class, new DefaultRequestCallback() {
                @Override
                public void onSuccess(Context context, BaseResponse resp) {
                    LoginFromTokenAction.Response respData = (LoginFromTokenAction.Response) resp;
                    SessionManager.setUserInfo(respData.userInfo, mobile);
                    DataManager.getInstance().saveNeedUpdateAgain(true);

                    MyApplication.setIsLogout(false);
                    MyApplication.addJPushTag(Common.getCustomIDForJPush());
                    MyApplication.addJPushTag(Common.getVersionForJPush());
                    Common.updatePushTags(context);

                    Common.completeFirstPush(context);
                    getMerchantInfo();
                }

                @Override
                public void onError(Context context, String errorCode, String errorMsg,
                                    BaseResponse resp) {
                    // Shows a toast, then lets DefaultRequestCallback's own handling run before
                    // the loading dialog is cancelled.
                    showToast(errorMsg);
                    super.onError(context, errorCode, errorMsg, resp);
                    DialogUtil.cancelLoading();
                }

                @Override
                public void onTimeout(Context context) {
                    showToast(R.string.connect_timeout);
                    super.onTimeout(context);
                    DialogUtil.cancelLoading();
                }
            });
    }

    /**
     * Reads an int that may arrive as an Integer or a numeric String. "15" gives 15, while "abc"
     * throws inside and gives the default; any other type, such as a Double, also keeps the
     * default.
     */
    private int getIntFromMap(HashMap<String, Object> map, String key, int defaultValue) {
        int result = defaultValue;
        if (map.containsKey(key)) {
            try {
                if (map.get(key) instanceof Integer) {
                    result = (Integer) map.get(key);
                } else if (map.get(key) instanceof String) {
                    result = Integer.valueOf((String) map.get(key));
                }
            } catch (Exception e) {
                result = defaultValue;
                MyLog.e(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Accepts a Boolean or exactly the strings "true" and "false"; "TRUE", "1" or any other value
     * keeps the default.
     */
    private boolean getBoolFromMap(HashMap<String, Object> map, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (map.containsKey(key)) {
            try {
                if (map.get(key) instanceof Boolean) {
                    result = (Boolean) map.get(key);
                } else if (map.get(key) instanceof String) {
                    if ("true".equals((String) map.get(key))) {
                        result = true;
                    } else if ("false".equals((String) map.get(key))) {
                        result = false;
                    } else {
                        result = defaultValue;
                    }
                }
            } catch (Exception e) {
                result = defaultValue;
                MyLog.e(e.getMessage());
            }
        }
        return result;
    }

}
