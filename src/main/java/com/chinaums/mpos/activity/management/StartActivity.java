/*
 * Runs the launch splash screen and decides where the app goes next. When a cached advertisement
 * image exists it replaces the default background, and tapping it opens the ad link on top of the
 * login screen. initActivity starts a 100 ms timer and a server version check. A newer version
 * leads to an optional or forced upgrade dialog, then an APK download and install. Otherwise
 * gotoLogin waits until about 3 seconds have elapsed, then tries automatic login with the saved
 * serial, loads merchant info and opens the home page or a push-specific page. Failures in that
 * chain fall back to LoginActivity, and isClickAdvert suppresses the delayed chain once the ad has
 * been tapped.
 */
package com.chinaums.mpos.activity.management;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.view.ioc.AbIocView;
import com.chinaums.dynamic.util.StringUtil;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.services.AdVideoServiceActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.app.CrashHandler;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.MerchantInfo;
import com.chinaums.mpos.model.UserLoginInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.AutoLoginAction;
import com.chinaums.mpos.net.action.CheckVersionUpdateAction;
import com.chinaums.mpos.net.action.GetMerchantInfoAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.AppIconBadgeUtil;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.DisplayUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.util.PageJumpUtil;
import com.chinaums.mpos.util.downloadprovider.UtilDownload;
import com.chinaums.mpos.util.downloadprovider.UtilDownloadUpdate;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AutoOrientationActivity {
    /**
     * Shown by default and hidden only when a cached splash image is found.
     */
    @AbIocView(id = R.id.start_default_bg)
    private LinearLayout startDefaultBg;

    /**
     * Container made visible in place of the default background when the cached splash image
     * exists; it also receives the ad click listener.
     */
    @AbIocView(id = R.id.start_reset_bg)
    private LinearLayout startResetBg;

    /**
     * Shows the cached splash image loaded from the temp directory.
     */
    @AbIocView(id = R.id.start_reset_image)
    private ImageView startResetImage;

    /**
     * Approximate milliseconds since the version check began: the timer task adds 100 per tick.
     * gotoLogin freezes it and uses it to pad the splash to 3000 ms. It is written on the timer
     * thread and read on the main thread.
     */
    private int stopTime = 0;
    /**
     * The tick task that advances stopTime; it is scheduled once in checkVersionUpdate.
     */
    private TimerTask timeTask = null;
    /**
     * Created as a daemon timer, so it cannot keep the process alive by itself; gotoLogin cancels
     * it.
     */
    private Timer timer = null;
    
    /**
     * Progress dialog created in downloadApk; handleProgress and iCallBack update and dismiss it,
     * so they must only run after downloadApk has assigned it.
     */
    private DialogUtil.DialogForDownloading loadDialog;
    /**
     * Assigned in downloadApk and used by the dialog's cancel action and by iCallBack on
     * completion.
     */
    private UtilDownloadUpdate download;	// 下载APK的工具类
    private DownloadThread downloadThread;
    /**
     * Extras of the launching intent, captured in getExtraBundle and possibly null. The ad tap and
     * skipToLoginActivity create it lazily, add the push flags and forward it to LoginActivity.
     */
    private Bundle bundle;

    /**
     * Set from the launching intent in initActivity; when true, the push extras are copied into
     * the bundle passed to LoginActivity.
     */
    private boolean mIsFromJPush = false;
    /**
     * Overwritten in initActivity by getStringExtra, which yields null when the extra is absent;
     * gotoMainPage treats null as "no push".
     */
    private String mJPushExtras = "";

    /**
     * Only the delayed runnable in gotoLogin reads it. A tap made before that delay expires
     * therefore stops the automatic login and navigation.
     */
    private boolean isClickAdvert = false;//是否点击了广告页,防止点击广告后又跳转到其他页面
    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so application initialization precedes the base class setup.
        MyApplication.initByStartActivity(this);//调用初始化代码只要自己在清单里启动的首页类
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        // The counter only starts advancing once checkVersionUpdate schedules the timer task.
        stopTime = 0;

        // 首次启动时更新推送标签
        if(Common.isFirstPush(this)) {
            Common.updatePushTags(this);
        }

        // Analytics agent setup: debug logging off and automatic capture of uncaught exceptions
        // on.
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setCatchUncaughtExceptions(true); // 自动捕获fc

        try {
            // Both checks must pass for the custom image to be used; the visibility swap happens
            // before the ad JSON is parsed.
            File imageFile = new File(FileUtil.getTmpDir() + File.separator + DataManager.getStartBgFileName());
            if (imageFile.exists() && StringUtil.isNotEmpty(DataManager.getStartBgFileName())) {
                startResetImage.setImageURI(Uri.fromFile(imageFile));
                startResetBg.setVisibility(View.VISIBLE);
                startDefaultBg.setVisibility(View.GONE);
                // The ad list is read from SharedPreferences as JSON, and the first element of
                // results.adWel becomes the tap target. Several cases end in the outer catch with
                // the image still shown but no click listener: an absent preference (the empty
                // string makes JSONObject throw), a missing "results" (optJSONObject returns null)
                // and an empty adWel array.
                SharedPreferences spManager = getSharedPreferences("MPOS_AD_SP", Context.MODE_PRIVATE);
                String data = spManager.getString("adNavList", "");
                JSONObject json = new JSONObject(data);
                final JSONObject action = json.optJSONObject("results").getJSONArray("adWel").getJSONObject(0);
                startResetBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (action != null && !"[]".equals(action.toString())) {//是否存在跳过页url
                                // getString throws JSONException when linkUri is missing, which
                                // lands in the catch below instead of navigating.
                                if (StringUtil.isNotEmpty(action.getString("linkUri"))) {
                                    isClickAdvert = true;
                                    // The ad page gets its link, header and footer flags, and a
                                    // title given as a string resource id rather than text.
                                    Intent mainIntent = new Intent(StartActivity.this, AdVideoServiceActivity.class);
                                    mainIntent.putExtra("to", action.getString("linkUri"));
                                    mainIntent.putExtra("needBackHome", false);
                                    mainIntent.putExtra("is.need.head", true);
                                    mainIntent.putExtra("is.need.foot", true);
                                    mainIntent.putExtra("title", R.string.video_service);
                                    Intent toLoginActivity = new Intent(StartActivity.this, LoginActivity.class);
                                    // The push flags are added exactly as in skipToLoginActivity,
                                    // so LoginActivity receives the same extras whichever path
                                    // reaches it.
                                    if (bundle == null) {
                                        bundle = new Bundle();
                                    }
                                    if(mIsFromJPush){
                                        bundle.putBoolean("IS_FROM_JPUSH",true);
                                        bundle.putString("JPUSH_EXTRA",mJPushExtras);
                                    }
                                    toLoginActivity.putExtras(bundle);
                                    // startActivities places the last intent on top, so the ad
                                    // page shows first with LoginActivity beneath it; backing out
                                    // of the ad lands on the login screen.
                                    Intent[] intents = new Intent[]{toLoginActivity, mainIntent};
                                    startActivities(intents);
                                    // The splash leaves the back stack, while isClickAdvert stays
                                    // true so the pending delayed runnable does nothing.
                                    finish();
                                }
                            } else {
                                MyLog.d("链接地址不存在！");
                            }
                        } catch (Exception e) {
                            // Clearing the flag lets the delayed automatic login still proceed if
                            // the ad could not be opened.
                            isClickAdvert = false;
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Captures the launch extras, then stores the screen size and a UUID through DataManager. It
     * prepares the timer, warns on a rooted device and issues the version check. The push fields
     * are assigned last, after the check has been issued.
     */
    @Override
    protected void initActivity(int orietation) {
        getExtraBundle();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Stored width excludes a 20 dp margin on each side. For example, a 1080 px wide screen
        // where dip2px gives 60 stores 1080 − 120 = 960.
        DataManager.saveScreen_width(dm.widthPixels - DisplayUtil.dip2px(this, 20.0F) * 2);
        DataManager.saveScreen_height(dm.heightPixels);
        DataManager.saveUUID();

        // Each run adds 100 because checkVersionUpdate schedules it at a 100 ms period.
        timeTask = new TimerTask() {
            @Override
            public void run() {
                stopTime += 100;
            }
        };

        timer = new Timer(true);

        //检测是否是root
        if (StartActivity.isRoot()) {
            showToast(R.string.system_root_hint);
        }

        //升级访问的接口
        checkVersionUpdate();

        // These reads come from the launching intent directly, not from the bundle captured
        // earlier.
        mIsFromJPush =  getIntent().getBooleanExtra("IS_FROM_JPUSH",false);
        mJPushExtras = getIntent().getStringExtra("JPUSH_EXTRA");

    }


    @Override
    protected void onPause() {
        // The crash handler is initialized on every pause with the application context.
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        // Pairs with onPageStart in onResume, using the class's simple name as the page name.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }


    /**
     * 检查更新
     */
    private void checkVersionUpdate() {

        // The elapsed-time count starts right before the request. A TimerTask can be scheduled
        // only once, so a second call would throw IllegalStateException.
        timer.schedule(timeTask, 0, 100);

        // 设置请求参数
        CheckVersionUpdateAction.Request request = new CheckVersionUpdateAction.Request();
        NetManager.requestServer(this, request, NetManager.TIMEOUT.FAST,
                CheckVersionUpdateAction.Response.class, false, new DefaultRequestCallback() {

                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {

                        CheckVersionUpdateAction.Response response = (CheckVersionUpdateAction.Response) resp;
                        // Only "0" means no update. Any other status, including null, leads to
                        // upgrade, which in turn treats only "1" as optional and everything else
                        // as forced.
                        if (!"0".equals(response.status)) {
                            // 更新
                            SessionManager.setNewVersionUrl(response.downloadPath);
                            upgrade(response);

                        } else {
                            // 进入到登陆页面
                            gotoLogin();

                        }
                    }

                    // A failed check does not block startup; the flow continues as if no update
                    // were available.
                    @Override
                    public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                        gotoLogin();
                    }

                    @Override
                    public void onTimeout(Context context) {
                        gotoLogin();
                    }
                });
    }

    /**
     * 跳转到登录界面时加了一个显示动画完成的判断
     */
    private void gotoLogin() {
        // Cancelling the timer freezes stopTime, and the remaining delay is 3000 minus the elapsed
        // time, floored at 0. If the check returns after 1200 ms, navigation waits 1800 ms. When
        // an optional upgrade is declined after the dialog has been open for a while, stopTime is
        // already above 3000, so navigation is immediate.
        timer.cancel();
        int timeNum = 3000 - stopTime;
        if (stopTime > 3000) {
            timeNum = 0;
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isClickAdvert) {
                    // A stored serial enables automatic login. The last login role picks the
                    // cashier or shop-manager request; without a serial the user goes straight to
                    // manual login.
                    if (!"".equals(DataManager.getSerial())) {
                        if (DataManager.getLastLoginIsCasher()) {
                            loginCasherByToken();
                        } else {
                            loginByToken();
                        }
                    } else {
                        skipToLoginActivity();
                    }
                }
            }
        }, timeNum);
    }

    /**
     * 收银员自动登录
     */
    private void loginCasherByToken() {
        // The user name comes from the saved cashier login JSON. Gson returns null for empty
        // input, in which case the request carries an empty user name.
        String userName = "";
        String strCasherLogin = DataManager.getCasherLoginInfo();
        com.google.gson.Gson gson = new Gson();
        UserLoginInfo casherLoginInfo = gson.fromJson(strCasherLogin.trim(), UserLoginInfo.class);
        if (casherLoginInfo != null) {
            userName = casherLoginInfo.userName;
        }
        // Unlike the shop-manager request, this one also sends the saved cashier id number.
        final AutoLoginAction.RequestCasher autoLoginCasherRequest = new AutoLoginAction.RequestCasher();
        autoLoginCasherRequest.serial = DataManager.getSerial();
        autoLoginCasherRequest.userName = userName;
        autoLoginCasherRequest.casherIdNo = DataManager.getCasherIdNo();

        NetManager.requestServer(this, autoLoginCasherRequest, NetManager.TIMEOUT.SLOW, AutoLoginAction.ResponseCasher.class,
                false, new DefaultRequestCallback() {

                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        // 缓存登录用户信息
                        AutoLoginAction.ResponseCasher respData = (AutoLoginAction.ResponseCasher) resp;
                        // User and cashier info are cached in the session first. The saved login
                        // record keeps only the user name, with an empty password and zero length.
                        // The serial is replaced by the one the server returns before merchant
                        // info is requested.
                        SessionManager.setUserInfo(respData.userInfo, autoLoginCasherRequest.userName);
                        SessionManager.setCasher(respData.casherInfo);
                        Log.d("LoginActivity", " ----- " + respData.userInfo.accountNo);

                        //保存登录用户的修改密码
                        UserLoginInfo userLoginInfo = new UserLoginInfo();
                        userLoginInfo.userName = autoLoginCasherRequest.userName;
                        userLoginInfo.userPwd = "";
                        userLoginInfo.userPwdLength = 0;
                        Gson gson = new Gson();
                        DataManager.saveCasherLoginInfo(gson.toJson(userLoginInfo));
                        DataManager.saveLastLoginIsCasher(true);
                        DataManager.saveCasherIdNo(autoLoginCasherRequest.casherIdNo);
                        DataManager.saveSerial(respData.serial);
                        DataManager.getInstance().saveNeedUpdateAgain(true);
                        getMerchantInfo();
                    }

                    // An error clears the stored serial, so later launches skip automatic login
                    // until the user signs in manually. A timeout keeps the serial, so the next
                    // launch tries again.
                    @Override
                    public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                        DialogUtil.showHint(context, errorMsg);
                        DataManager.saveSerial("");
                        skipToLoginActivity();
                    }

                    @Override
                    public void onTimeout(Context context) {

                        DialogUtil.showHint(context, MyApplication.getResString(R.string.connect_timeout));
                        skipToLoginActivity();
                    }
                });
    }


    /**
     * 如果有token，尝试token登录-门店管理员
     */
    private void loginByToken() {
        // Same flow as the cashier login but for the shop manager: no cashier id is sent, and the
        // last-login role is saved as non-cashier.
        String userName = "";
        String strShopManagerLogin = DataManager.getShopManagerLoginInfo();
        com.google.gson.Gson gson = new Gson();
        UserLoginInfo shopManagerLoginInfo = gson.fromJson(strShopManagerLogin.trim(), UserLoginInfo.class);
        if (shopManagerLoginInfo != null) {
            userName = shopManagerLoginInfo.userName;
        }
        final AutoLoginAction.Request autoLoginAction = new AutoLoginAction.Request();
        autoLoginAction.serial = DataManager.getSerial();
        autoLoginAction.userName = userName;

        NetManager.requestServer(this, autoLoginAction, NetManager.TIMEOUT.SLOW, AutoLoginAction.Response.class,
                false, new DefaultRequestCallback() {

                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        // 缓存登录用户信息
                        AutoLoginAction.Response respData = (AutoLoginAction.Response) resp;
                        // Session user info is set before the persisted records, and merchant info
                        // is requested only after the new serial has been saved.
                        SessionManager.setUserInfo(respData.userInfo, autoLoginAction.userName);
                        Log.d("LoginActivity", " ----- " + respData.userInfo.accountNo);

                        DataManager.saveLastLoginIsCasher(false);
                        UserLoginInfo userLoginInfo = new UserLoginInfo();
                        userLoginInfo.userName = autoLoginAction.userName;
                        userLoginInfo.userPwd = "";
                        userLoginInfo.userPwdLength = 0;
                        Gson gson = new Gson();
                        DataManager.saveShopManagerLoginInfo(gson.toJson(userLoginInfo));
                        DataManager.saveSerial(respData.serial);
                        DataManager.getInstance().saveNeedUpdateAgain(true);
                        getMerchantInfo();
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                        // As with the cashier login, an error clears the serial and a timeout
                        // leaves it intact.
                        DialogUtil.showHint(context, errorMsg);
                        DataManager.saveSerial("");
                        skipToLoginActivity();
                    }

                    @Override
                    public void onTimeout(Context context) {
                        DialogUtil.showHint(context, MyApplication.getResString(R.string.connect_timeout));
                        skipToLoginActivity();
                    }
                });
    }

    /**
     * Opens LoginActivity with the launch extras plus push flags. Unlike startHomeActivity, it
     * does not call finish on the splash.
     */
    private void skipToLoginActivity() {
        Intent mainIntent = new Intent(StartActivity.this, LoginActivity.class);
        if (bundle == null) {
            bundle = new Bundle();
        }
        if(mIsFromJPush){
            bundle.putBoolean("IS_FROM_JPUSH",true);
            bundle.putString("JPUSH_EXTRA",mJPushExtras);
        }
        mainIntent.putExtras(bundle);
        startActivity(mainIntent);
    }

    /**
     * 软件升级：非手动升级强制升级
     */
    private void upgrade(final CheckVersionUpdateAction.Response response) {

        // The message is the new-version text, the version label, then major.sub.min and a
        // newline. For example 3, 2, 1 gives "3.2.1". Update notes are appended only when
        // versionInfo has a value.
        String content = getResources().getString(R.string.findNewVersion);
        content += getResources().getString(R.string.label_version) + response.majorVersion
                + "." + response.subVersion + "." + response.minVersion+"\n";
        String versionContent = "";
        if (Common.hasValue(response.versionInfo)) {
            content += getResources().getString(R.string.updateContent);
            versionContent = response.versionInfo;
            content += versionContent;
        }

        // Status "1" offers Upgrade and Cancel, where Cancel resumes the normal flow through
        // gotoLogin. Any other status shows a dialog with only the upgrade action, so startup
        // cannot continue past it without downloading.
        if ("1".equals(response.status)) {
            // 非强制升级
            DialogUtil.showUnnecessaryUpgradeDialog(this, content, getResources().getString(R.string.upGrade),
                    getResources().getString(R.string.cancel), new Runnable() {
                        public void run() {
                            downloadApk(response);
                        }
                    }, new Runnable() {
                        public void run() {
                            // 如果用户取消更新，则返回登录页面
                            gotoLogin();
                        }
                    });
        } else {
            // 强制升级
            DialogUtil.showDialogScroll(this, content, getResources()
                    .getString(R.string.upGrade), new Runnable() {
                @Override
                public void run() {
                    downloadApk(response);
                }
            });
        }
    }

    /**
     * 下載APK
     *
     * @param response 检查升级信息
     */
    private void downloadApk(final CheckVersionUpdateAction.Response response) {
        // The dialog's cancel action pauses the download, dismisses the dialog and exits the
        // process with code 0. The dialog is created before the download starts so that progress
        // callbacks have a target.
        loadDialog = new DialogUtil.DialogForDownloading(this, new Runnable() {
            @Override
            public void run() {
                download.pauseDownload();
                loadDialog.dismiss();
                MyApplication.exit(0); // 退出系统
            }
        });
        loadDialog.show();

        String path = response.downloadPath;
        MyLog.d("开始下载");

        // Progress and completion arrive through iCallBack, which dismisses the dialog and
        // installs the file when done.
        download = new UtilDownloadUpdate(this);
        download.download(iCallBack, path, "", "mpos");
    }

    /**
     * DownloadThread <BR/>
     * 文件下载线程类
     * 不支持断点续传
     *
     */
    private class DownloadThread extends Thread {

        private String path;
        private volatile boolean stop = false;

        public DownloadThread(String path) {
            this.path = path.trim();
        }

        public void run() {
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            // 等待数据的缓冲流
            InputStream is = null;

            try {
                String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                String tmpdir = FileUtil.getTmpDir();
                File dir = new File(tmpdir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(tmpdir + filename);
                if (!file.exists()) {
                    file.createNewFile();
                }

                URL url = new URL(path);
                fos = new FileOutputStream(file.getAbsolutePath());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // 设置连接超时时间
                conn.setConnectTimeout(10000);
                // 读取下载文件总大小
                int fileSize = conn.getContentLength();

                is = conn.getInputStream();

                MyLog.d("fileSize------>" + fileSize + "--->" + path);

                // 缓冲数据
                byte[] buffer = new byte[1024];
                int len = 0;
                int process = 0;
                while (!this.stop && (len = is.read(buffer)) >= 0) {
                    fos.write(buffer, 0, len);
                    process += len;
                    handleProgress.sendEmptyMessage(process * 100 / fileSize);

                }
                fos.flush();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadDialog.dismiss();
                        if (!stop) {
                        }
                    }
                });

            } catch (Exception e) {
                MyLog.e("下载出错!", e);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showDialog(StartActivity.this, R.string.loadingError, new Runnable() {
                            @Override
                            public void run() {
                                // 退出系统
                                MyApplication.exit(10);
                            }
                        });
                    }
                });
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (conn != null) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Created during activity construction on the main thread, so messages are handled there.
     * msg.what carries the progress value given to the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadDialog.setProgress(msg.what);
        }
    };
    
    /**
     * 安装apk
     * @param filePath
     */
    private void installApk(String filePath) {
        // Hands the file to the system package installer through a VIEW intent with the APK MIME
        // type, then exits the process with code 0.
        Intent intentApk = new Intent();
        intentApk.setAction("android.intent.action.VIEW");
        intentApk.addCategory("android.intent.category.DEFAULT");
        intentApk.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        startActivity(intentApk);
        MyApplication.exit(0); // 退出系统
    }
    
    /**
     * 下载进度显示
     */
    UtilDownloadUpdate.IReportDownloadProgress iCallBack = new UtilDownloadUpdate.IReportDownloadProgress() {
        @Override
        public void onUpdate(String pathFile, long byteTotal, long byteCurrent) {
            MyLog.i("byteTotal:" + byteTotal + "  byteCurrent:" + byteCurrent);
            // Used only for logging. The long arithmetic multiplies before dividing: 2,500,000 of
            // 10,000,000 bytes gives 25.
            int bp = (int)(100 * byteCurrent / byteTotal);
            MyLog.d("下载进度="+bp+"%");
            // Progress is posted through handleProgress so the dialog is updated on the handler's
            // thread rather than the callback's.
            if (pathFile != null) {
                int progress = UtilDownload.getProgressValue(byteTotal, byteCurrent);
                handleProgress.sendEmptyMessage(progress);
                // Completion is detected when the current byte count equals the total. The dialog
                // is then dismissed, deleteDownload is called and the installer is launched.
                if (byteCurrent == byteTotal) {
                    loadDialog.dismiss();
                    MyLog.d("apk下载完成！");
                    download.deleteDownload();
                    installApk(pathFile);
                    finish();
                }
            }
        }
    };

    /**
     * 请求商户信息
     */
    private void getMerchantInfo() {
        // 设置请求参数
        final GetMerchantInfoAction.Request deviceInfoRequest = new GetMerchantInfoAction.Request();
        // The request sets no fields. On success the response is copied into a MerchantInfo, the
        // logo may be fetched and the quick-pass options are read. The result is stored in the
        // session, driver info is reset with the app version name, and gotoMainPage decides the
        // landing page.
        NetManager.requestServer(this, deviceInfoRequest, NetManager.TIMEOUT.NORMAL,
                GetMerchantInfoAction.Response.class, false, new DefaultRequestCallback() {

                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {

                        GetMerchantInfoAction.Response respData = (GetMerchantInfoAction.Response) resp;
                        SessionManager.setDeviceList(respData.deviceList);
                        MerchantInfo merchantInfo = new MerchantInfo();
                        merchantInfo.merchantId = respData.merchantId;        //商户号
                        merchantInfo.merchantName = respData.merchantName;
                        merchantInfo.childMchntName = respData.childMchntName;
                        merchantInfo.termId = respData.termId;        //终端号
                        merchantInfo.protocolId = respData.protocolId;        //签约卡号
                        merchantInfo.subInst = respData.subInst;            //子机构号
                        merchantInfo.merchantState = respData.merchantState;    //商户状态
                        merchantInfo.merchantType = respData.merchantType;            //商户类型 0企业 1个人
                        merchantInfo.merchantLevel = respData.merchantLevel;        //商户等级
                        merchantInfo.merAuditStatus = respData.merAuditStatus;    //商户状态 完成认证或未完成认证
                        merchantInfo.merAuditResult = respData.merAuditResult;    //商户认证结果
                        merchantInfo.deviceCount = respData.deviceCount;

                        merchantInfo.isSupportSignatureLess = respData.isSupportSignatureLess;
                        merchantInfo.umsSsoId = respData.umsSsoId;
                        merchantInfo.avsMerchantList = respData.avsMerchantList;
                        merchantInfo.limitAmountList = respData.limitAmountList;

                        //商户logo路径
                        merchantInfo.logoServerPath = respData.logo;
                        merchantInfo.accountName = respData.accountName;
                        merchantInfo.accountNo = respData.accountNo;
                        merchantInfo.bankName = respData.bankName;
                        merchantInfo.bankNo = respData.bankNo;
                        merchantInfo.supportSignatureLessAmount = respData.supportSignatureLessAmount;
                        // 获取商户logo
                        if (Common.hasValue(respData.logo)) {
                            // The logo is downloaded when its URL differs from the saved one, or
                            // when isMerchantImage returns true for this merchant id. A response
                            // with no logo clears the saved path.
                            if (!DataManager.getMerchantLogoPath().equals(respData.logo) || FileUtil.getInstance().isMerchantImage(respData.merchantId)) {
                                downLoadLogo(respData.logo, respData.merchantId);
                            }
                        } else {
                            DataManager.setMerchantLogoPath("");
                        }

                        // Defaults are isNeedPIN true, the other flags false and qpsLimit 0. A
                        // null map makes the first lookup throw, because containsKey runs outside
                        // the helpers' try; this catch then leaves all five fields as MerchantInfo
                        // initialized them.
                        HashMap<String, Object> qpassPayParam = respData.qPassPayParams;
                        try {
                            merchantInfo.isNeedPIN = getBoolFromMap(qpassPayParam, "isNeedPIN", true);
                            merchantInfo.isUseCDCVM = getBoolFromMap(qpassPayParam, "isUseCDCVM", false);
                            merchantInfo.isUseBINA = getBoolFromMap(qpassPayParam, "isUseBINA", false);
                            merchantInfo.isUseBINB = getBoolFromMap(qpassPayParam, "isUseBINB", false);
                            merchantInfo.qpsLimit = getIntFromMap(qpassPayParam, "qpsLimit", 0);
                        }catch (Exception e){
                            MyLog.d(e.getMessage());
                        }

                        SessionManager.setMerchantInfo(merchantInfo);
                        DataManager.resetDriverInfo(Common.getAppVersionName(StartActivity.this));
                        gotoMainPage();

                    }

                    // Unlike the login requests, errors here do not clear the stored serial.
                    @Override
                    public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                        DialogUtil.showHint(StartActivity.this, errorMsg);
                        skipToLoginActivity();
                    }

                    @Override
                    public void onTimeout(Context context) {
                        DialogUtil.showHint(StartActivity.this, MyApplication.getResString(R.string.connect_timeout));
                        skipToLoginActivity();
                    }
                });
    }

    /**
     * 从服务器拉取商户logo
     *
     * @param url 商户logo地址
     */
    private void downLoadLogo(final String url, String merchantId) {
        // The temp directory is created if missing. The file is named after the merchant id, or
        // head_portrait.jpg when the id has no value.
        AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
        File file = new File(FileUtil.getTmpDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        String file_path = FileUtil.getTmpDir() + "/head_portrait.jpg";
        if (Common.hasValue(merchantId)) {
            file_path = FileUtil.getTmpDir() + "/" + merchantId + ".jpg";
        }
        File f = new File(file_path);
        httpUtil.get(url, new AbFileHttpResponseListener(f) {

            @Override
            public void onSuccess(int statusCode, File file) {
                super.onSuccess(statusCode, file);
                // The saved logo URL changes only on success, so a failed download differs from
                // the saved URL and is retried on the next launch. An ordered broadcast with
                // LOGO_DOWN_SUCCESS tells receivers the file is ready.
                DataManager.setMerchantLogoPath(url);
                Intent intent = new Intent();
                intent.setAction("com.chinaums.mpos.logodown");
                intent.putExtra("MERCHANT_PARAMS", "LOGO_DOWN_SUCCESS");
                sendOrderedBroadcast(intent, null);
            }

            @Override
            public void onStart() {
                MyLog.d("LOGO开始下载!");
            }

            @Override
            public void onFinish() {
                MyLog.d("LOGO下载结束!");
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                MyLog.d("LOGO下载失败");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

    /**
     * A push page is opened only when the push's cid equals the session customer id and its cno
     * equals the current cashier id. A shop manager has no cashier, so the cno must be empty. For
     * example, {"cid":"A","cno":"","type":"2"} for customer A logged in as manager opens the
     * scan-code trade detail. A mismatch, an unknown type or malformed JSON (an empty string
     * included) leads to the home page.
     */
    private void gotoMainPage(){
        if(mJPushExtras != null){//从推送消息跳转
            try {
                //假如判断不是当前登录收银员的交易推送，直接进入首页
                JSONObject extraJson = new JSONObject(mJPushExtras);
                String customId = extraJson.optString("cid", "");
                String cashierNo = extraJson.optString("cno", "");
                String curCustomId = SessionManager.getCustomerId();
                String curCashierNo = (SessionManager.getCasher() == null ? "" : SessionManager.getCasher().getCasherIdNo());
                if(curCustomId.equals(customId) && curCashierNo.equals(cashierNo)){
                    String type = extraJson.optString("type", "");
                    if("0".equals(type)){//来账通知
                        PageJumpUtil.merchantPayChkJump(this, mJPushExtras, false);
                    }else if("1".equals(type)){//化肥受理通知
                        PageJumpUtil.agriMaterialPayChkJump(this,mJPushExtras,false);
                    }else if("2".equals(type)){//支付结果通知
                        PageJumpUtil.scanCodeTradeDetailJump(this,mJPushExtras,false);
                    }else{
                        startHomeActivity();
                    }
                }else{
                    startHomeActivity();
                }
            } catch (JSONException e) {
                startHomeActivity();
            }


        }else{
            startHomeActivity();
        }
    }
    /**
     * 跳转至首页
     */
    private void startHomeActivity(){
        // Opens the home page and removes the splash from the back stack.
        Intent intent=new Intent(StartActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 获取页面传入的参数
     */
    private void getExtraBundle() {
        // getExtras returns null when the launch intent carried none; the navigation paths create
        // the bundle lazily in that case.
        bundle = getIntent().getExtras();
        MyLog.e(Common.printBundle(bundle));
    }



    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        super.onResume();
        // The app icon badge is reset to 0 on every resume, not only on first launch.
        AppIconBadgeUtil.updateCount(this, 0); // 在进入程序后就清除角标
    }

    /**
     * 取整型配置参数
     * @param map 业务参数
     * @param key 参数key
     * @param defaultValue 默认值
     * @return 参数值
     */
    private int getIntFromMap(HashMap<String, Object> map, String key, int defaultValue) {
        // A missing key returns the default. An Integer value is used as is and a String is
        // parsed, so "15" gives 15 while "abc" throws NumberFormatException and falls back to the
        // default. Any other type, such as a Double, also keeps the default.
        int result = defaultValue;
        if (map.containsKey(key)) {
            try {
                if (map.get(key) instanceof Integer) {
                    result = (Integer)map.get(key);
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
     * 取布尔型配置参数
     * @param map 业务参数
     * @param key 参数key
     * @param defaultValue 默认值
     * @return 参数值
     */
    private boolean getBoolFromMap(HashMap<String, Object> map, String key, boolean defaultValue) {
        // Only a Boolean or the exact strings "true" and "false" change the result. "TRUE", "1",
        // any other type or a missing key give the default. A null map throws from containsKey to
        // the caller, since that call is outside the try.
        boolean result = defaultValue;
        if (map.containsKey(key)) {
            try {
                if (map.get(key) instanceof Boolean) {
                    result = (Boolean)map.get(key);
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

    /**
     * 是否是root权限
     *
     * @return true 是       false 不是
     */
    public static boolean isRoot() {
        // Five common su locations are checked in order. The first one that exists and passes
        // isExecutable ends the loop with true.
        boolean rooted = false;
        String binPath = "/system/bin/su";
        String xBinPath = "/system/xbin/su";
        String sbinPath = "/system/sbin/su";
        String sysPath = "/sbin/su";
        String vendorPath = "/vendor/bin/su";
        String paths[] = {binPath, xBinPath, sbinPath, sysPath, vendorPath};
        for (int i = 0; i < paths.length; i++) {
            if (new File(paths[i]).exists()) {
                if (StartActivity.isExecutable(paths[i])) {
                    rooted = true;
                    break;
                }
            }
        }
        return rooted;
    }


    /**
     * @param filePath 文件路径
     * @return true 可执行  false 不可执行
     */
    private static boolean isExecutable(String filePath) {
        // Runs "ls -l" on the path and reads the first output line. Character 3 is the owner
        // execute slot of the permission string: "-rwsr-xr-x" gives 's' and "-rwxr-xr-x" gives
        // 'x', both true. "-rw-r--r--" gives '-', which is false. An IOException from exec also
        // returns false, and the process is destroyed in finally.
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // readResult
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }
}
