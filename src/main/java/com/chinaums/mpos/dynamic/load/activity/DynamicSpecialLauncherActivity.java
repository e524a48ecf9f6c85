/*
 * Launches a merchant-specific dynamic business package when another app opens this activity with
 * a data URI. Query values code, param, signature and returnurl are read first. The activity then
 * asks ResourceManager to update the business list, refreshes resources, picks a package code from
 * the business code, adds the signature and return URL to the Base64 JSON param, prepares that
 * package and opens it in DynamicBizActivity. Each step runs through listener callbacks that post
 * back onto myHandler, and most failures show a hint and exit the application. If the list update
 * fails on a URI launch, the parameters go through LoginActivity and the same chain restarts from
 * onActivityResult.
 */
package com.chinaums.mpos.dynamic.load.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.dynamic.download.model.AbsPack;
import com.chinaums.dynamic.download.model.BasePack;
import com.chinaums.dynamic.download.model.BizPack;
import com.chinaums.dynamic.download.model.IconPack;
import com.chinaums.dynamic.download.model.LocalBizPack;
import com.chinaums.dynamic.download.process.ResourceManager;
import com.chinaums.dynamic.download.process.ResourceManagerListener;
import com.chinaums.dynamic.download.process.ResourceManagerMultiListener;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.DynamicExtraParam;
import com.chinaums.mpos.model.UserInfo;
import com.chinaums.mpos.net.action.BizAppListAction;
import com.chinaums.mpos.util.Base64Encoder;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick is empty; all work is driven by the resource manager callbacks declared as fields below.
 */
public class DynamicSpecialLauncherActivity extends AutoOrientationActivity implements View.OnClickListener {
    /**
     * Created with the activity on the UI thread, so every listener below posts its work here
     * before touching dialogs or starting activities.
     */
    private Handler myHandler = new Handler();
    // 资源管理对象
    private BizPack bizPack;
    /**
     * True while the current parameters came from a data URI; the update error handler clears it
     * before sending the user to log in, so a second failed update exits instead of asking for
     * login again.
     */
    private boolean mIsFromThirtdParyApp = false;
    /**
     * A blank business code means the launch is invalid, and each stage checks it before going on;
     * 'hnrb' and 'lnrb' select regional packages, and any other code selects the national one.
     */
    private String mCodeOfBusiness = "";
    /**
     * Base64 text of a JSON object, decoded and extended in openSpecialBizPack.
     */
    private String mParamOfBusiness = "";
    /**
     * The signature and return URL are not checked here; they are copied into the param JSON under
     * the same key names.
     */
    private String mSignDataOfBusiness = "";
    private String mReturnUrlOfBusiness = "";

    /**
     * Query keys of the launch URI; the same keys name the Bundle extras sent to and returned from
     * LoginActivity.
     */
    public static final String URI_PARAM_CODE= "code";
    public static final String URI_PARAM_PARAM = "param";
    public static final String URI_PARAM_SIGNATURE = "signature";
    public static final String URI_PARAM_RETURNURL = "returnurl";

    /**
     * Request code that lets onActivityResult recognise the LoginActivity result.
     */
    public static final int LOGIN_BEFORE_DYNAMIC = 0x101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before initByStartActivity so it records whether the application was already set up
        // before this launch; initActivity uses it to choose the exit path when no URI is given.
        mIsInitedByStartActivity = MyApplication.isInitedByStartActivity();
        MyApplication.initByStartActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initActivity(int orietation) {

        Intent intent = getIntent();
        // Parameters arrive only as URI query values; any key that is missing ends up as an empty
        // string through getValueFromUri.
        Uri uri = intent.getData();
        if (uri != null) {
            mIsFromThirtdParyApp = true;
            mCodeOfBusiness = getValueFromUri(uri, URI_PARAM_CODE);
            mParamOfBusiness = getValueFromUri(uri, URI_PARAM_PARAM);
            mSignDataOfBusiness = getValueFromUri(uri, URI_PARAM_SIGNATURE);
            mReturnUrlOfBusiness = getValueFromUri(uri, URI_PARAM_RETURNURL);
        } else {
            // With no URI there is nothing to launch: exit(0) without a hint if the app was not
            // set up before, otherwise show a parameter error and exit(99).
            if (!mIsInitedByStartActivity) {
                MyApplication.exit(0);
            } else {
                DialogUtil.showHint(this, R.string.biz_3thirdparty_param_error);
                MyApplication.exit(99);
            }
        }

        setContentView(R.layout.activity_special_biz_launcher);
        init();
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.mechant_exclusive);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    private void init() {
        try {
            // A blank code, for example from a URI with no code key, stops here with a parameter
            // error instead of calling update.
            if (!StringUtil.isBlank(mCodeOfBusiness)) {
                update();
            } else {
                DialogUtil.showHint(this, R.string.biz_3thirdparty_param_error);
                MyApplication.exit(99);
            }
        } catch (Exception e) {
            MyLog.e("", e);
        }
    }

    private void update() {
        try {
            // The loading dialog stays up across the whole callback chain and is cancelled on the
            // error paths or in onActivityResult.
            DialogUtil.showLoading(this, R.string.biz_loadinging, false);
            Casher casher = SessionManager.getCasher();
            UserInfo userInfo = SessionManager.getUserInfo();
            BizAppListAction.Request request = new BizAppListAction.Request();
            // Without a casher in the session the request carries an empty casherId; userInfo is
            // used without a null check.
            request.casherId = casher == null ? "" : casher.getCasherIdNo();
            request.userCode = userInfo.usrsysid;
            // Results arrive on bizListListener: onUpdated goes on to refresh, while onError may
            // route the user to login.
            ResourceManager.getInstance().update(this, request, bizListListener);
        } catch (Exception e) {
            MyLog.e("", e);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancels any loading dialog still showing before deciding what to do with the login
        // result.
        DialogUtil.cancelLoading();
        switch (resultCode) {
            case RESULT_OK:
                if (LOGIN_BEFORE_DYNAMIC == requestCode) {
                    // After a successful login the bundle carries back the four values sent from
                    // the update error handler. They replace the fields and update runs again,
                    // while mIsFromThirtdParyApp stays false.
                    Bundle bunlde = data.getExtras();
                    if (bunlde != null) {
                        mCodeOfBusiness = bunlde.getString(URI_PARAM_CODE);
                        mParamOfBusiness = bunlde.getString(URI_PARAM_PARAM);
                        mSignDataOfBusiness = bunlde.getString(URI_PARAM_SIGNATURE);
                        mReturnUrlOfBusiness = bunlde.getString(URI_PARAM_RETURNURL);
                        update();
                    } else {
                        DialogUtil.showHint(this, R.string.biz_3thirdparty_param_error);
                        MyApplication.exit(99);
                    }
                }
                break;
            case RESULT_CANCELED:
                // Backing out of login ends the app with code 99; results for other request codes
                // are ignored.
                if (LOGIN_BEFORE_DYNAMIC == requestCode) {
                    MyApplication.exit(99);
                }
                break;
        }
    }

    /**
     * Listener for the business-list update started in update().
     */
    ResourceManagerListener bizListListener = new ResourceManagerListener() {

        @Override
        public void onUpdated(AbsPack pack) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Once the list is updated, resources are refreshed, and completion is
                        // reported to multiListener.
                        ResourceManager.getInstance().refresh(multiListener);
                    } catch (Exception e) {
                        MyLog.e("", e);
                    }
                }
            });

        }

        @Override
        public void onProgress(AbsPack pack, final String msg, final int progress) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyLog.i("msg=" + msg + " proress=" + progress);
                }
            });
        }

        @Override
        public void onError(AbsPack pack, boolean isIgnoreResouce, final String errorInfo, final Exception e) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (e == null) {
                        MyLog.e(errorInfo);
                    } else {
                        MyLog.e(errorInfo, e);
                    }
                    // 设置标志位，下次登录时再次更新
                    DataManager.getInstance().saveNeedUpdateAgain(true);
                    // The checks run in order. A blank code exits with a parameter error. A launch
                    // that already went through login exits as an unknown business. Only a first
                    // URI launch is sent to login.
                    if (StringUtil.isBlank(mCodeOfBusiness)) {
                        DialogUtil.showHint(DynamicSpecialLauncherActivity.this, R.string.biz_3thirdparty_param_error);
                        DialogUtil.cancelLoading();
                        MyApplication.exit(99);
                        return;
                    }

                    if(!mIsFromThirtdParyApp) {
                        DialogUtil.showHint(DynamicSpecialLauncherActivity.this, R.string.biz_3thirdparty_biz_not_exist);
                        DialogUtil.cancelLoading();
                        MyApplication.exit(99);
                        return;
                    } else {
                        DialogUtil.showHint(DynamicSpecialLauncherActivity.this, R.string.biz_3thirdparty_relogin);
                        DialogUtil.cancelLoading();
                        // Cleared before leaving so that, if the retry after login fails again, it
                        // takes the exit branch above.
                        mIsFromThirtdParyApp = false;
                        // The parameters travel through LoginActivity in a Bundle and come back to
                        // onActivityResult under the same keys.
                        Intent intent = new Intent(DynamicSpecialLauncherActivity.this, LoginActivity.class);
                        Bundle bunlde = new Bundle();
                        bunlde.putString(URI_PARAM_CODE, mCodeOfBusiness);
                        bunlde.putString(URI_PARAM_PARAM, mParamOfBusiness);
                        bunlde.putString(URI_PARAM_SIGNATURE, mSignDataOfBusiness);
                        bunlde.putString(URI_PARAM_RETURNURL, mReturnUrlOfBusiness);
                        intent.putExtras(bunlde);
                        startActivityForResult(intent, LOGIN_BEFORE_DYNAMIC);
                    }
                }
            });

        }

    };
    /**
     * Receives progress and completion of the resource refresh started in
     * bizListListener.onUpdated.
     */
    ResourceManagerMultiListener multiListener = new ResourceManagerMultiListener() {

        @Override
        protected void onTotalProgress(final int progress) {
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                    MyLog.d("加载中，进度:" + progress);
                }
            });

        }

        // Per-pack progress of the refresh is ignored; only total progress is logged.
        @Override
        public void onProgress(AbsPack pack, String msg, int progress) {
        }

        @Override
        protected void onFinish() {
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                    MyLog.d("加载完成===============================================================");
                    try {
                        // Maps the business code to a package code: 'hnrb' gives BIZ-LOCAL-HN-PG,
                        // 'lnrb' gives BIZ-LOCAL-LN-PG, and any other non-blank code, such as
                        // 'xyz', gives BIZ-NATIONAL-RENBAO.
                        if(!StringUtil.isBlank(mCodeOfBusiness)) {
                            if("hnrb".equals(mCodeOfBusiness)) {
                                openSpecialBizPack("BIZ-LOCAL-HN-PG");
                            }else if("lnrb".equals(mCodeOfBusiness)) {
                                openSpecialBizPack("BIZ-LOCAL-LN-PG");
                            } else {
                                openSpecialBizPack("BIZ-NATIONAL-RENBAO");
                            }
                        } else {
                            DialogUtil.showHint(DynamicSpecialLauncherActivity.this, R.string.biz_3thirdparty_param_error);
                            MyApplication.exit(99);
                        }
                    } catch (Exception e) {
                        // Any exception that escapes while opening the package is reported as a
                        // load error and ends the app.
                        DialogUtil.showHint(DynamicSpecialLauncherActivity.this, R.string.biz_3thirdparty_load_error);
                        MyLog.e("", e);
                        MyApplication.exit(99);
                    }
                }
            });

        }

        @Override
        protected void onUnableProcessError(final String errorInfo, final Exception e) {
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                    MyLog.d("下载错误===============================================================");
                    // Shows the manager's own error text rather than a string resource, flags
                    // another update for the next login, then exits.
                    DialogUtil.showHint(DynamicSpecialLauncherActivity.this, errorInfo);
                    // 设置标志位，下次登录会自动重新更新
                    DataManager.getInstance().saveNeedUpdateAgain(true);
                    DialogUtil.cancelLoading();
                    MyApplication.exit(99);
                }
            });

        }

    };

    /**
     * Builds the URL the package opens with and hands it to DynamicBizActivity under the extra
     * 'to'. It needs bizPack to be set by openSpecialBizPack. The pack's params are expanded
     * through DynamicExtraParam only when they are non-empty; otherwise getOpenUrl receives an
     * empty string.
     */
    private void openBizPack() throws JSONException {
        String param = "";
        if (StringUtil.isNotEmpty(bizPack.getBizParams())) {
            param = DynamicExtraParam.getInstance().getDynamicExtraParam(bizPack.getBizParams());
        }
        Intent intent = new Intent(this, DynamicBizActivity.class);
        intent.putExtra("to", bizPack.getOpenUrl(param));
        startActivity(intent);
        // This launcher finishes only after the business activity has been started; a blank code
        // at this point exits the app instead.
        if (!StringUtil.isBlank(mCodeOfBusiness)) {
            finish();
        } else {
            DialogUtil.showHint(DynamicSpecialLauncherActivity.this, R.string.biz_3thirdparty_param_error);
            MyApplication.exit(99);
        }
    }

    /**
     * Set in onCreate from MyApplication before this activity initialises the application.
     */
    private boolean mIsInitedByStartActivity = false;

    /**
     * Looks for bizCode among the packages shown as icons, stops at the first match and starts
     * preparing it, and bizPackPrepareMultiListener later opens it. If no package matches, it
     * shows 'business not exist' and exits.
     */
    private void openSpecialBizPack(String bizCode){
        try {
            List<IconPack> bizApps = ResourceManager.getInstance().getShowIconPacks();
            boolean isExist = false;
            for (IconPack iconPack : bizApps) {
                if (bizCode.equals(iconPack.getBizCode())) {
                    isExist = true;
                    bizPack = ResourceManager.getInstance().getBizPackByCode(iconPack.getBizCode());
                    // Local packages are pointed at the indexpg.op entrance page before their URL
                    // is built.
                    if (bizPack instanceof LocalBizPack) {
                        ((LocalBizPack) bizPack).setEntranceUrlPath("indexpg.op");
                    }
                    // Json参数，添加签名和返回地址
                    String json = mParamOfBusiness;
                    // If the decoded param is not JSON object text, a JSONException is thrown and
                    // leads to the parameter-error exit below.
                    JSONObject paramJson = new JSONObject(new String(Base64Encoder.decode(json)));
                    paramJson.put(URI_PARAM_SIGNATURE, mSignDataOfBusiness);
                    paramJson.put(URI_PARAM_RETURNURL, mReturnUrlOfBusiness);
                    // Regional codes are implied by their package, so only national launches carry
                    // rbCode; for example, code 'xyz' adds rbCode 'xyz', while 'hnrb' adds
                    // nothing.
                    if(!"hnrb".equals(mCodeOfBusiness) && !"lnrb".equals(mCodeOfBusiness)) {
                        paramJson.put("rbCode", mCodeOfBusiness);
                    }
                    String paramJsonStr = paramJson.toString();
                    // Stored on the pack so openBizPack can expand it into the open URL.
                    bizPack.setBizParams(paramJsonStr);

                    MyLog.d("param = " + paramJsonStr);

                    // 准备工作
                    ResourceManager.getInstance().prepare(bizPack, bizPackPrepareMultiListener);

                    // The loop breaks so that bizPack stays the first matching package.
                    break;
                }
            }
            if(!isExist) {
                DialogUtil.showHint(this, R.string.biz_3thirdparty_biz_not_exist);
                MyApplication.exit(99);
            }
        } catch (JSONException e) {
            // JSON failures are reported as parameter errors, and any other exception as an
            // unknown business; both end the app with code 99.
            MyLog.e("", e);
            DialogUtil.showHint(this, R.string.biz_3thirdparty_param_error);
            MyApplication.exit(99);
        } catch (Exception e) {
            MyLog.e("", e);
            DialogUtil.showHint(this, R.string.biz_3thirdparty_biz_not_exist);
            MyApplication.exit(99);
        }
    }

    /**
     * Single-pack listener: an update opens the current bizPack, and an error shows the manager's
     * text and exits.
     */
    ResourceManagerListener bizPackListener = new ResourceManagerListener() {
        @Override
        public void onProgress(AbsPack pack, final String msg, final int progress) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyLog.i("msg=" + msg + " proress=" + progress);
                }
            });
        }

        @Override
        public void onUpdated(AbsPack pack) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        openBizPack();
                    } catch (JSONException e) {
                        MyLog.e(e.getLocalizedMessage());
                        DialogUtil.showHint(DynamicSpecialLauncherActivity.this, R.string.biz_error);
                        MyApplication.exit(99);
                    }
                }
            });
        }

        @Override
        public void onError(AbsPack pack, boolean isIgnoreResouce, final String errorInfo, final Exception e) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (e == null) {
                        MyLog.e(errorInfo);
                    } else {
                        MyLog.e(errorInfo, e);
                    }
                    DialogUtil.showHint(DynamicSpecialLauncherActivity.this, errorInfo);
                    DialogUtil.cancelLoading();
                    MyApplication.exit(99);
                    return;
                }
            });
        }
    };

    /**
     * Receives the outcome of prepare() from openSpecialBizPack; only onFinish moves on to opening
     * the pack.
     */
    ResourceManagerMultiListener bizPackPrepareMultiListener = new ResourceManagerMultiListener() {
        @Override
        public void onProgress(final AbsPack pack, final String msg, final int progress) {
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Only BasePack instances have a business code to label the progress line.
                    if (pack != null && pack instanceof BasePack) {
                        MyLog.d("[" + ((BasePack) pack).getBizCode() + "]进度如下：" + msg + "(" + progress + ")");
                    }
                }
            });
        }

        @Override
        protected void onTotalProgress(final int progress) {
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                    MyLog.d("总体进度如下：" + progress);
                }
            });
        }

        @Override
        protected void onUnableProcessError(final String errorInfo, final Exception e) {
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (e == null) {
                        MyLog.e(errorInfo);
                    } else {
                        MyLog.e(errorInfo, e);
                    }
                    DialogUtil.showHint(DynamicSpecialLauncherActivity.this, errorInfo);
                    DialogUtil.cancelLoading();
                    MyApplication.exit(99);
                }
            });
        }

        @Override
        protected void onFinish() {

            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Even one error counted during preparation aborts with a hint before
                        // openBizPack runs.
                        if (getErrorCount().get() > 0) {
                            DialogUtil.showHint(DynamicSpecialLauncherActivity.this, "进入资源包时出错了.");
                            MyApplication.exit(99);
                            return;
                        } else {

                            openBizPack();
                        }
                    } catch (JSONException e) {
                        MyLog.e("", e);
                        DialogUtil.showHint(DynamicSpecialLauncherActivity.this, R.string.biz_error);
                        MyApplication.exit(99);
                    }
                }
            });
        }
    };

    /**
     * Returns the URL-decoded query value for key. If decoding throws, including for an absent
     * key, the empty catch leaves the empty default, so callers never get null.
     */
    private String getValueFromUri(Uri uri, String key){
        String result = "";
        try {
            result = URLDecoder.decode(uri.getQueryParameter(key), "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }
}
