/*
 * Builds the personal tab of the home screen: a header with the merchant name and avatar, and a
 * menu list whose entries depend on the user's role. onCreateView inflates the layout and calls
 * initData, which wraps each menu action in a Runnable that runs only while the host activity's
 * side menu is closed. onResume reloads the stored avatar, and onDestroyView recycles it. A
 * version check runs from checkVersionUpdate through upgrade and downloadApk to the iCallBack
 * listener, which posts percentages to handleProgress and installs the package once the byte count
 * reaches the total. Merchant data is read from SessionManager on each call. The role flag,
 * however, is computed once, when the fragment instance is created.
 */
package com.chinaums.mpos.activity.management;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.MerchantOpenActivity;
import com.chinaums.mpos.activity.adapter.MenuListAdapter;
import com.chinaums.mpos.activity.user.AccountManagementActivity;
import com.chinaums.mpos.activity.user.CashierModifyPwdActivity;
import com.chinaums.mpos.activity.user.ModifyPasswordActivity;
import com.chinaums.mpos.activity.user.MyAdviceActivity;
import com.chinaums.mpos.activity.user.MyInformationActivity;
import com.chinaums.mpos.activity.user.RegisterHelpActivity;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.presenter.QRCodeActivity;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.model.ListItemInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.CheckVersionUpdateAction;
import com.chinaums.mpos.net.action.GetQRCodeAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.util.downloadprovider.UtilDownload;
import com.chinaums.mpos.util.downloadprovider.UtilDownloadUpdate;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的Fragment
 */
public class MineFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; every other view in this fragment is found inside it.
     */
    private View contentView;

    /**
     * Host activity, cast in onCreateView. Toasts, dialogs, intents and the side-menu check all go
     * through it, so the fragment only works when attached to a HomeActivity.
     */
    private HomeActivity homeActivity;

    // 列表适配器
    private MenuListAdapter listItemAdapter = null;

    // listView
    private ListView listview;

    // 头像
    private ImageView coverUserPhoto = null;

    // 默认头像
    private ImageView coveruserPhotoDefault = null;

    // 商户名称
    private TextView mineMerchantName = null;

    // 是否为店长（非收银员）
    private boolean isShopManager = SessionManager.getCasher() == null;

    // 头像Bitmap
    private Bitmap bmpPhoto = null;

    // 更新下载进度
    @SuppressLint("HandlerLeak")
    private Handler handleProgress = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the fragment.
        // Progress sent from download callbacks therefore reaches the dialog on that thread.
        @Override
        public void handleMessage(Message msg) {
            // The percentage travels in msg.what rather than as an object payload. loadDialog must
            // already exist, and downloadApk creates it before starting any download.
            loadDialog.setProgress(msg.what);
        }
    };

    // 下载线程
    protected DownloadThread downloadThread;

    // 加载对话框
    private DialogUtil.DialogForDownloading loadDialog;

    // 对话框
    private Dialog dialog;

    // 外部存储状态
    private String storageState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        homeActivity = (HomeActivity) getActivity();
        listview = (ListView) contentView.findViewById(R.id.mine_listview);
        // Must run after homeActivity and listview are assigned, because initData builds the
        // adapter with the activity and sets it on the list.
        initData();
        coverUserPhoto = (ImageView) contentView.findViewById(R.id.cover_user_photo);
        coveruserPhotoDefault = (ImageView) contentView.findViewById(R.id.cover_user_photo_default);
        mineMerchantName = (TextView) contentView.findViewById(R.id.mine_merchant_name);
        // A merchant with a non-empty id shows its name. Without an id the header shows the
        // not-opened string instead.
        if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)) {
            mineMerchantName.setText(SessionManager.getMerchantInfo().merchantName);
        } else {
            mineMerchantName.setText(R.string.not_opened_receivables);
        }

        // Both the real photo view and the default photo view open the same flow. onResume shows
        // only one of them at a time once a stored photo exists.
        coverUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageInit();
            }
        });
        coveruserPhotoDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageInit();
            }
        });

        // The storage state is sampled once here. The camera and gallery buttons test this cached
        // value, so a card mounted or removed later is not noticed until the view is recreated.
        storageState = Environment.getExternalStorageState();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, which uses the same simple class name as the page key.
        MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
        // 读取头像
        bmpPhoto = FileUtil.getFaceImage(SessionManager.getMerchantInfo().merchantId);
        // The avatar is read by merchant id on every resume, so a photo saved in another screen
        // appears on return. When no photo is stored, the visibility set by the layout is left
        // unchanged.
        if (bmpPhoto != null && Common.hasValue(SessionManager.getMerchantInfo().merchantId)) { // 是否已经存有头像
            coverUserPhoto.setImageBitmap(bmpPhoto);
            coverUserPhoto.setVisibility(View.VISIBLE);
            coveruserPhotoDefault.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName()); // 统计页面
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Insertion order is display order. Managers get four leading entries (information, QR
        // code, quota, cashiers), while cashiers get only the QR code entry; both roles then share
        // the entries added below.
        List<ListItemInfo> listItemInfo = new ArrayList<ListItemInfo>();
        if (isShopManager) {
            ListItemInfo myInfomation = new ListItemInfo();
            myInfomation.iconResId = R.drawable.my_imformatin;
            myInfomation.titleResId = R.string.myInfomation;
            myInfomation.function = new Runnable() {
                @Override
                public void run() {
                    // Each entry repeats this guard, so a tap is ignored while the side menu is
                    // open.
                    if (!homeActivity.resideMenu.isOpened()) {
                        goToMyInfomation();
                    }
                }
            };
            listItemInfo.add(myInfomation);

            ListItemInfo myQRCode = new ListItemInfo();
            myQRCode.iconResId = R.drawable.my_qr_code;
            myQRCode.titleResId = R.string.mposQRCodePageMyCode;
            myQRCode.function = new Runnable() {
                @Override
                public void run() {
                    if (!homeActivity.resideMenu.isOpened()) {
                        goToMyQRCode();
                    }
                }
            };
            listItemInfo.add(myQRCode);

            ListItemInfo myQuota = new ListItemInfo();
            myQuota.iconResId = R.drawable.my_quota;
            myQuota.titleResId = R.string.myQuota;
            myQuota.function = new Runnable() {
                @Override
                public void run() {
                    if (!homeActivity.resideMenu.isOpened()) {
                        goToMyQuota();
                    }
                }
            };
            listItemInfo.add(myQuota);

            ListItemInfo myCashier = new ListItemInfo();
            myCashier.iconResId = R.drawable.my_cashier;
            myCashier.titleResId = R.string.myCashier;
            myCashier.function = new Runnable() {
                @Override
                public void run() {
                    if (!homeActivity.resideMenu.isOpened()) {
                        goToMyCashier();
                    }
                }
            };
            listItemInfo.add(myCashier);
        } else {

            ListItemInfo myQRCode = new ListItemInfo();
            myQRCode.iconResId = R.drawable.my_qr_code;
            myQRCode.titleResId = R.string.mposQRCodePageMyCode;
            myQRCode.function = new Runnable() {
                @Override
                public void run() {
                    if (!homeActivity.resideMenu.isOpened()) {
                        goToMyQRCode();
                    }
                }
            };
            listItemInfo.add(myQRCode);
        }

        // The entries from here on are added for both roles.
        ListItemInfo myPos = new ListItemInfo();
        myPos.iconResId = R.drawable.my_pos_upgrade;
        myPos.titleResId = R.string.myPosUpgrade;
        myPos.function = new Runnable() {
            @Override
            public void run() {
                if (!homeActivity.resideMenu.isOpened()) {
                    goToDeviceManager();
                }
            }
        };
        listItemInfo.add(myPos);

        ListItemInfo modifyPSW = new ListItemInfo();
        modifyPSW.iconResId = R.drawable.modify_psw;
        modifyPSW.titleResId = R.string.modifyPSW;
        modifyPSW.function = new Runnable() {
            @Override
            public void run() {
                if (!homeActivity.resideMenu.isOpened()) {
                    goToModifyPSW();
                }
            }
        };
        listItemInfo.add(modifyPSW);

        ListItemInfo mySound = new ListItemInfo();
        mySound.iconResId = R.drawable.my_sound;
        // This entry's title is the privacy-policy string, and its action opens the policy text
        // through goToMySound.
        mySound.titleResId = R.string.privacy_policy;
        mySound.function = new Runnable() {
            @Override
            public void run() {
                if (!homeActivity.resideMenu.isOpened()) {
                    goToMySound();
                }
            }
        };
        listItemInfo.add(mySound);

        ListItemInfo checkVersion = new ListItemInfo();
        checkVersion.iconResId = R.drawable.check_version;
        checkVersion.titleResId = R.string.checkVersion;
        checkVersion.function = new Runnable() {
            @Override
            public void run() {
                if (!homeActivity.resideMenu.isOpened()) {
                    checkVersion();
                }
            }
        };
        listItemInfo.add(checkVersion);

        ListItemInfo myAdvice = new ListItemInfo();
        myAdvice.iconResId = R.drawable.my_advice_default;
        myAdvice.titleResId = R.string.my_advice_title;
        myAdvice.function = new Runnable() {
            @Override
            public void run() {
                if (!homeActivity.resideMenu.isOpened()) {
                    // The only entry that starts its activity inline instead of through a helper
                    // method.
                    homeActivity.startActivity(new Intent(homeActivity, MyAdviceActivity.class));
                }
            }
        };
        listItemInfo.add(myAdvice);

        ListItemInfo aboutUMS = new ListItemInfo();
        aboutUMS.iconResId = R.drawable.about_ums;
        aboutUMS.titleResId = R.string.aboutUMS;
        aboutUMS.function = new Runnable() {
            @Override
            public void run() {
                if (!homeActivity.resideMenu.isOpened()) {
                    goToAboutUMS();
                }
            }
        };
        listItemInfo.add(aboutUMS);
        // 创建listView适配器
        listItemAdapter = new MenuListAdapter(listItemInfo, homeActivity);
        // 设置listview适配器
        listview.setAdapter(listItemAdapter);
        listItemAdapter = new MenuListAdapter(listItemInfo, homeActivity);
        listview.setAdapter(listItemAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 回收头像的Bitmap引用对象
        if (bmpPhoto != null && !bmpPhoto.isRecycled()) {
            // The isRecycled check prevents a second recycle. Nulling the field lets onResume load
            // a fresh bitmap when the view is rebuilt.
            bmpPhoto.recycle();
            bmpPhoto = null;
        }
    }

    /**
     * 显示修改图片页面
     */
    public void setImageInit() {

        // Editing requires both a merchant id and merchantState "1"; otherwise a toast explains
        // that receiving is not opened. A cashier passes this check but gets no dialog, because
        // only managers reach showChooseDialog.
        if (!Common.hasValue(SessionManager.getMerchantInfo().merchantId)
                || !"1".equals(SessionManager.getMerchantInfo().merchantState)) {
            homeActivity.showToast(R.string.not_opened_receivables);
            return;
        }
        if (isShopManager) {// 店长可进入编辑
            showChooseDialog();
        }
    }

    private void showShareDialog() {
        // The share board offers three platforms and uses the launcher icon as the shared image.
        // Results are reported through umShareListener.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA };
        UMImage image = new UMImage(MineFragment.this.homeActivity, BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher));
        new ShareAction(homeActivity).setDisplayList(displaylist).withText("全民付收银台").withTitle("title")
                .withTargetUrl("https://www.payapp.example/mobile/appdownload/qmfsytxz/").withMedia(image).setListenerList(umShareListener).open();
    }

    /**
     * When a board item is picked, shares the launcher icon, text and link immediately through
     * ShareAction. The outcome reaches umShareListener.
     */
    ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image = new UMImage(MineFragment.this.homeActivity, BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher));

            new ShareAction(MineFragment.this.homeActivity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                    .withMedia(image).withTargetUrl("http://www.payapp.example/Info/1800264").withText("全民付收银台微信分享测试！").share();
        }
    };

    /**
     * Turns each share outcome (success, error, cancel) into a short toast on the host activity.
     */
    UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            homeActivity.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            homeActivity.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            homeActivity.showToast("分享取消");
        }
    };

    /**
     * 下载监听器
     */
    UtilDownloadUpdate.IReportDownloadProgress iCallBack = new UtilDownloadUpdate.IReportDownloadProgress() {

        @Override
        public void onUpdate(String pathFile, long byteTotal, long byteCurrent) {
            // Called by UtilDownloadUpdate with the target file path and byte counts.
            int progress;
            MyLog.i("byteTotal:" + byteTotal + "  byteCurrent:" + byteCurrent);
            // This percentage is only logged; for example, 500000 of 2000000 bytes gives 25. The
            // dialog receives the value from UtilDownload.getProgressValue instead.
            int bp = (int) (100 * byteCurrent / byteTotal);
            MyLog.d("下载进度=" + bp + "%");
            // A null path skips the progress update and completion handling; only the log lines
            // above run.
            if (pathFile != null) {
                progress = UtilDownload.getProgressValue(byteTotal, byteCurrent);// 下载进度值
                handleProgress.sendEmptyMessage(progress);
                // Completion is detected only by exact equality of the current and total counts.
                // At that point the dialog closes, the download record is removed, and the
                // installer starts.
                if (byteCurrent == byteTotal) { // 下载完成
                    loadDialog.dismiss();
                    MyLog.d("apk下载完成！");
                    download.deleteDownload();
                    installApk(pathFile);
                }
            }
        }
    };

    /**
     * Created in downloadApk. It is read by iCallBack on completion and by the dialog's cancel
     * action to pause the transfer.
     */
    private UtilDownloadUpdate download;

    /**
     * 检查版本
     */
    public void checkVersion() {
        // 检查更新
        checkVersionUpdate();
    }

    /**
     * 检查更新
     */
    private void checkVersionUpdate() {
        // The response is parsed into CheckVersionUpdateAction.Response before onSuccess runs,
        // which is why the cast below holds.
        final CheckVersionUpdateAction.Request request = new CheckVersionUpdateAction.Request();
        NetManager.requestServer(homeActivity, request, NetManager.TIMEOUT.FAST, CheckVersionUpdateAction.Response.class, true, new DefaultRequestCallback() {
            @Override
            public void onSuccess(Context context, BaseResponse resp) {
                CheckVersionUpdateAction.Response response = (CheckVersionUpdateAction.Response) resp;
                // Status "0" means no upgrade, shown as a toast. Any other status saves the
                // download path in the session and builds the upgrade prompt.
                if (!"0".equals(response.status)) {
                    SessionManager.setNewVersionUrl(response.downloadPath);
                    upgrade(response);
                } else {
                    homeActivity.showToast(R.string.needNotToUpgrade);
                }
            }
        });
    }

    private void upgrade(final CheckVersionUpdateAction.Response response) {
        // The prompt joins the headline, a version line and optional release notes. For example,
        // major 3, sub 1 and min 2 give "3.1.2" followed by a newline.
        StringBuilder build = new StringBuilder();
        build.append(getResources().getString(R.string.findNewVersion));
        build.append(getResources().getString(R.string.label_version))
                .append(response.majorVersion).append(".")
                .append(response.subVersion).append(".")
                .append(response.minVersion).append("\n");
        if (Common.hasValue(response.versionInfo)) {
            build.append(getResources().getString(R.string.updateContent));
            String versionContent = response.versionInfo;
            build.append(versionContent);
        }
        // Status "1" offers upgrade and cancel buttons. Every other non-zero status uses a
        // scrolling dialog that offers only the upgrade button.
        if ("1".equals(response.status)) {
            DialogUtil.showUnnecessaryUpgradeDialog(homeActivity,
                    build.toString(), getResources().getString(R.string.upGrade),
                    getResources().getString(R.string.cancel), new Runnable() {
                        @Override
                        public void run() {
                            downloadApk(response.downloadPath);
                        }
                    }, null);
        } else {
            DialogUtil.showDialogScroll(homeActivity, build.toString(),
                    getResources().getString(R.string.upGrade), new Runnable() {

                        @Override
                        public void run() {
                            downloadApk(response.downloadPath);
                        }

                    });
        }
    }

    private void downloadApk(final String url) {
        // The dialog exists before the download starts, so handleProgress and iCallBack can find
        // it. Its cancel action pauses the transfer, closes the dialog and exits the app.
        loadDialog = new DialogUtil.DialogForDownloading(homeActivity,
                new Runnable() {
                    @Override
                    public void run() {
                        download.pauseDownload();
                        loadDialog.dismiss();
                        MyApplication.exit(0);
                    }
                });
        loadDialog.show();
        MyLog.d("开始下载");
        download = new UtilDownloadUpdate(homeActivity);
        // Progress and completion arrive asynchronously through iCallBack.
        download.download(iCallBack, url, "", "mpos");
    }

    /**
     * 查看我的信息
     */
    public void goToMyInfomation() {
        // 跳转到查看页面
        Intent intent = new Intent(homeActivity, MyInformationActivity.class);
        homeActivity.startActivity(intent);
    }

    /**
     * 我的二维码
     */
    public void goToMyQRCode() {
        // 获取二维码信息
        queryCode();
    }

    /**
     * 获取二维码信息
     */
    private void queryCode() {
        final GetQRCodeAction.Request request = new GetQRCodeAction.Request();
        // Sets queryType before the request is logged and sent with the SLOW timeout.
        request.queryType = "2";
        // 请求服务器
        MyLog.i("MineFragment::queryCode()::request " + " data::" + request.toJsonString());
        NetManager.requestServer(homeActivity, request, NetManager.TIMEOUT.SLOW, GetQRCodeAction.Response.class, new DefaultRequestCallback() {
            @Override
            public void onSuccess(Context context, BaseResponse resp) {
                GetQRCodeAction.Response response = (GetQRCodeAction.Response) resp;
                MyLog.i("MineFragment::queryCode()::onSuccess()::" + resp._rawJson);
                MyLog.i("MineFragment::queryCode()::onSuccess()::billQRCode:" + response.billQRCode);
                // Only a non-empty code opens QRCodeActivity, passing the code under the "payUrl"
                // extra. An empty code ends the flow with nothing shown.
                if (StringUtil.isNotEmpty(response.billQRCode)) {
                    String payUrl = response.billQRCode;
                    Intent intent = new Intent(homeActivity, QRCodeActivity.class);
                    intent.putExtra("payUrl", payUrl);
                    startActivity(intent);
                }

            }

            @Override
            public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                // Keeps the default error handling from DefaultRequestCallback and adds a log
                // line; a null response is logged as text instead of being dereferenced.
                super.onError(context, errorCode, errorMsg, resp);

                MyLog.e("MineFragment::queryCode()::onError()::" + "errorCode:" + errorCode + ";" + "errorMsg:" + errorMsg + ";resp:" + (resp == null ? "resp is null" : resp._rawJson));
            }

            @Override
            public void onTimeout(Context context) {
                // Default timeout handling runs first, then the event is logged.
                super.onTimeout(context);
                MyLog.e("MerchantAcquireActivity::getCode()::onTimeout()::");
            }
        });
    }

    /**
     * 判断是否开通服务
     */
    private boolean checkQR() {
        // Returns true as soon as any entry has merchantType "9". A null or empty list gives
        // false.
        boolean flag = false;
        List<AvsMerchantInfo> list = SessionManager.getMerchantInfo().avsMerchantList;
        if (list != null) {
            for (AvsMerchantInfo avsMerchantInfo : list) {
                if ("9".equals(avsMerchantInfo.merchantType)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;

    }

    /**
     * 我的额度
     */
    public void goToMyQuota() {
        // 友盟统计 我的-额度
        MobclickAgent.onEvent(homeActivity, "syt_wd_sked");

        // With no merchant id: audit status "1" shows the under-audit notice, "3" shows the
        // rejection dialog, and any other status shows the not-opened notice. With an id, only
        // state "2" combined with audit status "2" shows the audit notice; every other case opens
        // AccountManagementActivity.
        if (Common.isBlank(SessionManager.getMerchantInfo().merchantId)) {
            // 提示初始化商户
            if ("1".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
                DialogUtil.showDialog(homeActivity, getResources().getString(R.string.home_merinfo_audit_text), null);
            } else if ("3".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
                showOpenFailDialog();
            } else {
                gotoMerOpen();
            }
        } else if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)) {
            if ("1".equals(SessionManager.getMerchantInfo().merchantState)) {
                Intent intent = new Intent(homeActivity, AccountManagementActivity.class);
                homeActivity.startActivity(intent);
            } else if ("2".equals(SessionManager.getMerchantInfo().merchantState)) {
                // Compared by calling equals on the field itself, so this branch expects
                // merAuditStatus to be set whenever merchantState is "2".
                if (SessionManager.getMerchantInfo().merAuditStatus.equals("2")) {
                    DialogUtil.showDialog(homeActivity, getResources().getString(R.string.home_merinfo_audit_text), null);
                } else {
                    Intent intent = new Intent(homeActivity, AccountManagementActivity.class);
                    homeActivity.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(homeActivity, AccountManagementActivity.class);
                homeActivity.startActivity(intent);
            }
        }
    }

    /**
     * 收银员管理
     */
    private void goToMyCashier() {

        // Same decision tree as goToMyQuota, with CashierManagerActivity as the target. A change
        // to one tree likely needs the same change in the other.
        if (Common.isBlank(SessionManager.getMerchantInfo().merchantId)) {
            // 提示初始化商户
            if ("1".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
                DialogUtil.showDialog(homeActivity, getResources().getString(R.string.home_merinfo_audit_text), null);
            } else if ("3".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
                showOpenFailDialog();
            } else {
                gotoMerOpen();
            }
        } else if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)) {
            if ("1".equals(SessionManager.getMerchantInfo().merchantState)) {
                Intent intent = new Intent(homeActivity, CashierManagerActivity.class);
                homeActivity.startActivity(intent);
            } else if ("2".equals(SessionManager.getMerchantInfo().merchantState)) {
                if (SessionManager.getMerchantInfo().merAuditStatus.equals("2")) {
                    DialogUtil.showDialog(homeActivity, getResources().getString(R.string.home_merinfo_audit_text), null);
                } else {
                    Intent intent = new Intent(homeActivity, CashierManagerActivity.class);
                    homeActivity.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(homeActivity, CashierManagerActivity.class);
                homeActivity.startActivity(intent);
            }
        }
    }

    /**
     * 修改密码
     */
    public void goToModifyPSW() {
        // The role flag chooses the screen: managers change the account password, cashiers use the
        // cashier password screen.
        if (isShopManager) {
            // 修改密码
            Intent intent = new Intent(homeActivity, ModifyPasswordActivity.class);
            homeActivity.startActivity(intent);
        } else {
            // 收银员修改密码
            Intent intent = new Intent(homeActivity, CashierModifyPwdActivity.class);
            homeActivity.startActivity(intent);
        }
    }

    /**
     * 查看隐私政策
     */
    public void goToMySound() {
        Intent intent = new Intent(homeActivity, RegisterHelpActivity.class);
        // The target screen receives the privacy-protocol string under "protocol_name".
        intent.putExtra("protocol_name", getString(R.string.register_protocol3));
        homeActivity.startActivity(intent);
    }

    /**
     * 设备管理
     */
    public void goToDeviceManager() {
        Intent intent = new Intent(homeActivity, DeviceManagerFragmentActivity.class);
        // Marks the caller with the CLASS_NAME extra "MINE".
        intent.putExtra("CLASS_NAME", "MINE");
        homeActivity.startActivity(intent);
    }

    /**
     * 关于银联商务
     */
    public void goToAboutUMS() {
        // 友盟统计 关于银联
        MobclickAgent.onEvent(homeActivity, "syt_wd_about");

        Intent intent = new Intent(homeActivity, com.chinaums.mpos.business.presenter.AboutUsActivity.class);
        homeActivity.startActivity(intent);
    }

    /**
     * 商户开通被拒绝
     */
    private void showOpenFailDialog() {

        // The confirm action is null, so that button only closes the dialog. The re-apply action,
        // passed second, opens MerchantOpenActivity.
        DialogUtil.showConfirmDialog(homeActivity, R.string.merchant_open_notby, R.string.confirm, R.string.merchant_open_re_apply, null,
                new Runnable() {

                    @Override
                    public void run() {
                        startActivity(new Intent(homeActivity, MerchantOpenActivity.class));
                    }

                });
    }

    /**
     * 商户未开通
     */
    public void gotoMerOpen() {
        // The callback is empty, so this dialog only informs the user.
        DialogUtil.showDialog(homeActivity, getResources().getString(R.string.you_have_not_opened_the_collection_business_yet), new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 显示选择对话框
     */
    private void showChooseDialog() {
        // Builds a full-width dialog anchored at the bottom of the screen with camera, gallery and
        // cancel buttons.
        View view = homeActivity.getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        dialog = new Dialog(homeActivity, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the screen height pushes the window to the bottom edge. The window is then
        // shown with the menu animation style.
        wl.y = homeActivity.getResources().getDisplayMetrics().heightPixels;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(wl);
        // Touches outside the dialog do not dismiss it, so the user must press the cancel button
        // or leave through another button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button btnCamera = (Button) view.findViewById(R.id.photo_camera);
        btnCamera.setTextColor(Color.RED);
        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is cancelled before any launch, so it does not remain behind the
                // camera or gallery screen.
                dialog.cancel();
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    // 调用相机
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 指定调用相机拍照后照片的储存路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(FileUtil.getTmpDir() + "/head_portrait_source.jpg")));
                    // The camera writes the full-size picture to head_portrait_source.jpg in the
                    // temp directory. The launch goes through the activity, so the result arrives
                    // in the activity's onActivityResult with request code 19.
                    homeActivity.startActivityForResult(intent, 19);
                } else {
                    homeActivity.showToast(R.string.limits_no_sdcard_text);
                }
            }
        });

        Button btnPhotoList = (Button) view.findViewById(R.id.photo_phones);
        btnPhotoList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    // 打开手机相册
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Also launched from the activity, so the picked image returns to the
                    // activity's onActivityResult under request code 16.
                    getActivity().startActivityForResult(intent, 16);
                } else {
                    homeActivity.showToast(R.string.limits_no_sdcard_text);
                }

            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.photo_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Used by DownloadThread with a File; the app exits right after handing the package to the
     * installer.
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        MyApplication.exit(0);
    }

    private void installApk(String filePath) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        startActivity(intent);
        MyApplication.exit(0);
    }

    /**
     * 商户未开通，给出提示
     */
    private void merNotOpen() {
        // Follows the same three-way split on audit status as the quota and cashier flows. Status
        // "1" shows an informational notice, "3" offers a re-application, and any other status
        // asks the user to open a merchant account.
        if ("1".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
            DialogUtil.showDialog(getActivity(), getResources().getString(R.string.home_merinfo_audit_text), new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if ("3".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
            DialogUtil.showConfirmDialog(getActivity(), R.string.merchant_open_notby, R.string.confirm, R.string.merchant_open_re_apply,
                    new Runnable() {

                        @Override
                        public void run() {
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {
                            startActivity(new Intent(getActivity(), MerchantOpenActivity.class));
                        }
                    });
        } else {
            // Here the first action starts MerchantOpenActivity and the second does nothing,
            // matching the open and cancel button order.
            DialogUtil.showConfirmDialog(getActivity(), R.string.please_open_merchant_account, R.string.merchant_open, R.string.cancel,
                    new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getActivity(), MerchantOpenActivity.class));
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
        }
    }

    // 下载线程
    private class DownloadThread extends Thread {
        /**
         * Stored trimmed by the constructor, so leading or trailing spaces in the URL are removed.
         */
        private String path;

        /**
         * Volatile so that a value written by another thread is seen by the read loop and by the
         * UI callback below.
         */
        private volatile boolean stop = false;

        public DownloadThread(String path) {
            super();
            this.path = path.trim();
        }

        @Override
        public void run() {
            FileOutputStream fileOut = null;
            HttpURLConnection conn = null;
            InputStream inStream = null;
            try {
                // 获取文件名
                String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                // The file name is the text after the last slash; for example, a path ending in
                // "/app/mpos.apk" gives "mpos.apk". The name is joined to the temp directory
                // exactly as the directory string is returned.
                String tmpdir = FileUtil.getTmpDir();
                File dir = new File(tmpdir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final File file = new File(tmpdir + filename);
                if (!file.exists()) {
                    file.createNewFile();
                }

                URL url = new URL(path);
                // Opening a FileOutputStream truncates any earlier file of the same name, so a
                // previous partial download is overwritten.
                fileOut = new FileOutputStream(file.getAbsolutePath());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Only a connect timeout is set; reads have no timeout here.
                conn.setConnectTimeout(10000);

                // The server's declared length is the denominator for the progress percentage.
                int contentLength = conn.getContentLength();
                inStream = conn.getInputStream();
                int process = 0;
                byte[] b = new byte[1024];
                int len = 0;
                // The loop ends when read returns -1 at end of stream or when stop becomes true.
                // Each 1024-byte buffer is written before progress is counted.
                while (!stop && (len = inStream.read(b)) >= 0) {
                    fileOut.write(b, 0, len);
                    process += len;
                    // For example, 512000 of 1024000 bytes sends 50 to handleProgress.
                    handleProgress.sendEmptyMessage(process * 100 / contentLength);
                }
                fileOut.flush();

                // Dismissing the dialog and starting the installer must happen on the UI thread. A
                // stopped download skips installation but still closes the dialog.
                homeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDialog.dismiss();
                        if (!stop) { // 未取消下载时安装
                            // 安装应用
                            installApk(file);
                        }
                    }
                });

            } catch (Exception e) {
                // Any failure, from the URL to file I/O, is logged and reported by an error dialog
                // posted to the UI thread.
                MyLog.e("下载出错!", e);
                homeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showDialog(homeActivity, R.string.loadingError, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });
            } finally {
                // Cleanup runs on success and failure alike. The input stream is only ever opened
                // after the connection, so it is closed inside the connection check before
                // disconnecting.
                if (fileOut != null) {
                    try {
                        fileOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    conn.disconnect();
                }
            }
        }
    }
}
