/*
 * Shows a grid of dynamic business icons, opens a business pack when one is tapped, and on resume
 * can upload offline card transactions held by a swipe device. On start it either shows the icon
 * list cached in ResourceManager or, when DataManager has flagged a pending refresh, fetches the
 * list with update(); bizListListener then calls refresh(), and multiListener fills the grid or
 * shows the empty layout. A tap guarded by isLoadingBiz prepares the chosen BizPack and, if
 * preparation reports no errors, opens DynamicBizActivity. The upload is a chain of swipe-driver
 * callbacks: connect, read the KSN, fetch offline transactions, then reconnect once per uploaded
 * transaction. Every resource callback posts its work to myHandler.
 */
package com.chinaums.mpos.dynamic.load.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.dynamic.download.model.AbsPack;
import com.chinaums.dynamic.download.model.BasePack;
import com.chinaums.dynamic.download.model.BizPack;
import com.chinaums.dynamic.download.model.IconPack;
import com.chinaums.dynamic.download.process.ResourceManager;
import com.chinaums.dynamic.download.process.ResourceManagerListener;
import com.chinaums.dynamic.download.process.ResourceManagerMultiListener;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.ResourceKitAdapter;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.model.DynamicExtraParam;
import com.chinaums.mpos.model.UserInfo;
import com.chinaums.mpos.net.action.BizAppListAction;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.util.UploadOfflineTransactionUtil;
import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.drivers.UMSSwipeDelegateAdaptor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

/***
 * 动态业务的入口页面，显示请求回来的业务列表
 */
public class DynamicLauncherActivity extends AutoOrientationActivity implements View.OnClickListener {
    /**
     * Static, so another screen can set it before this one resumes; onResume clears it and starts
     * the offline-upload chain only when it is true.
     */
    public static boolean isNeedUpload = false;
    /** 业务图标可选颜色 */
    private static ArrayList<String> colors = new ArrayList<String>();
    static {
        // The sixteen colour strings are passed as a whole to ResourceKitAdapter in initGridView,
        // which draws the icons from them.
        colors.add("#5280a9");
        colors.add("#55a6ba");
        colors.add("#a97d6a");
        colors.add("#67b7a0");
        colors.add("#739db0");
        colors.add("#8897a5");
        colors.add("#c1ae7b");
        colors.add("#7baa9c");
        colors.add("#5b7d9c");
        colors.add("#b38e81");
        colors.add("#78aa75");
        colors.add("#73a4b0");
        colors.add("#c89685");
        colors.add("#c89f70");
        colors.add("#80afbb");
        colors.add("#6fb5a1");
    }

    /**
     * Holds the "deviceId" value from the KSN reply and is handed to UploadOfflineTransactionUtil
     * as the box id for the upload.
     */
    private String boxId = "";
    /**
     * True while transactions are being uploaded, so onDeviceConnected continues the upload
     * instead of querying the KSN again; onPause, onError and onUploadAllFinish clear it.
     */
    private boolean startUpload = false;

    /**
     * Rebuilt on every offline-transaction reply and holds only the entries that pass the
     * merchant-identifier filter.
     */
    private ArrayList<Hashtable<String, String>> transactionList;
    private DriverInfo driverInfo;
    /**
     * Created once the filtered list is non-empty; startUpload() must not run before it exists.
     */
    private UploadOfflineTransactionUtil updateUtil;
    /**
     * Index of the next transaction to upload: 0 for a fresh list, then the position that
     * onUploadOneFinish reports after each transaction.
     */
    private int nextPosition = 0;

    @AbIocView(id = R.id.layout_icon_root)
    private LinearLayout layout_icon_root;
    @AbIocView(id = R.id.gridview_resourcekit)
    private GridView gridview;
    @AbIocView(id = R.id.biz_list_empty)
    private LinearLayout layout_list_empty;
    private ResourceKitAdapter resourceKitAdapter = null;

    /**
     * Created with the activity, so each callback that posts to it runs its view and dialog work
     * on that thread's looper rather than on whatever thread ResourceManager or the driver calls
     * from.
     */
    private Handler myHandler = new Handler();

    private int edgeWidth = 0;
    private int padding = 0;
    private boolean isLoadingBiz = false;// 防止双击，加载业务包
    /**
     * The pack chosen by the last grid tap; openBizPack reads it after preparation finishes.
     */
    private BizPack bizPack;
    /**
     * The progress image of the tapped cell, kept so the preparation callbacks can hide it again
     * on finish or error.
     */
    private ImageView animatedImageView;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_biz_launcher);
        // Must run before init(), because initGridView passes edgeWidth and padding to the
        // adapter.
        setWidthNPadding();
        init();
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.mechant_exclusive);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    /***
     * 初始化动态加载的页面，主要读取本地数据进行显示
     */
    private void init() {
        try {
            layout_list_empty.setVisibility(View.GONE);
            // 检查是否需要重新更新业务列表
            boolean isNeedUpdateAgain = DataManager.getInstance().getNeedUpdateAgain();
            // The flag is cleared before fetching; the error callbacks set it again, so a failed
            // fetch is retried the next time this page opens.
            if (isNeedUpdateAgain) {
                DataManager.getInstance().saveNeedUpdateAgain(false);
                update();
            } else {
                // Without a pending refresh the cached list is shown; a null or empty list swaps
                // the grid for the empty-list layout.
                List<IconPack> bizApps = ResourceManager.getInstance().getShowIconPacks();
                if (bizApps != null && bizApps.size() > 0) {
                    initGridView(bizApps);
                } else {
                    layout_list_empty.setVisibility(View.VISIBLE);
                    gridview.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级业务
     */
    private void update() {
        try {
            // The loading dialog stays up until multiListener.onFinish or one of the error
            // callbacks cancels it.
            DialogUtil.showLoading(this, R.string.biz_loadinging, true);
            Casher casher = SessionManager.getCasher();
            UserInfo userInfo = SessionManager.getUserInfo();
            BizAppListAction.Request request = new BizAppListAction.Request();
            // A missing cashier becomes an empty id, while the user code is read from the session
            // user info directly.
            request.casherId = casher == null ? "" : casher.getCasherIdNo();
            request.userCode = userInfo.usrsysid;
            // ResourceManager reports the list fetch to bizListListener, which in turn drives
            // multiListener through refresh().
            ResourceManager.getInstance().update(this, request, bizListListener);
        } catch (Exception e) {
            MyLog.e("", e);
        }
    }

    /**
     * 加载业务列表
     */
    ResourceManagerListener bizListListener = new ResourceManagerListener() {
        // Once the list is updated, refresh() prepares the listed resources and reports overall
        // progress and completion to multiListener.
        @Override
        public void onUpdated(AbsPack pack) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ResourceManager.getInstance().refresh(multiListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onProgress(final AbsPack pack, final String msg, final int progress) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyLog.i("msg=" + msg + " proress=" + progress);
                }
            });
        }

        // A fetch failure shows the message, marks the list for a refresh on the next visit and
        // closes the page.
        @Override
        public void onError(AbsPack pack, boolean isIgnoreResouce, final String errorInfo, final Exception e) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (e == null) {
                        MyLog.e(errorInfo);
                    } else {
                        MyLog.e("ResourceManagerListener::" + errorInfo, e);
                    }
                    DialogUtil.showHint(DynamicLauncherActivity.this, errorInfo);
                    //标记下次进入页面时要刷新业务列表
                    DataManager.getInstance().saveNeedUpdateAgain(true);
                    DialogUtil.cancelLoading();
                    finish();
                }
            });
        }
    };

    /**
     * Receives the refresh started by bizListListener; onFinish is where the grid finally gets
     * filled after a fetch.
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

        @Override
        public void onProgress(final AbsPack pack, final String msg, final int progress) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Keeps only the last path segment for the log; for example,
                    // "res/packs/pay.zip" is logged as "pay.zip".
                    String[] arr = pack.getResOriginalPath().split("/");
                    String packName = arr[arr.length - 1];
                    MyLog.d("DynamicLauncherActivity::" + packName + "::onProcess::" + progress + "::msg::" + msg);

                }
            });
        }

        @Override
        protected void onFinish() {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyLog.d("加载完成===============================================================");
                    DialogUtil.cancelLoading();
                    try {
                        // Reads the icon list again after the refresh, so the grid shows what
                        // ResourceManager now holds.
                        List<IconPack> bizApps = ResourceManager.getInstance().getShowIconPacks();
                        if (bizApps != null && bizApps.size() > 0) {
                            initGridView(bizApps);
                        } else {
                            layout_list_empty.setVisibility(View.VISIBLE);
                            gridview.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        DialogUtil.showHint(DynamicLauncherActivity.this, "加载出错");
                        MyLog.e("", e);
                    }
                }
            });
        }

        // Handled like a fetch error: it shows a hint, flags a refresh for the next visit and
        // finishes the activity.
        @Override
        protected void onUnableProcessError(final String errorInfo, final Exception e) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyLog.d("下载错误===============================================================");
                    MyLog.d("onUnableProcessError::errorInfo::" + errorInfo);
                    MyLog.d("onUnableProcessError::errorInfo::" + (e == null ? null : e.getMessage()));
                    DialogUtil.showHint(DynamicLauncherActivity.this, errorInfo);
                    //标记下次进入页面时要刷新业务列表
                    DataManager.getInstance().saveNeedUpdateAgain(true);
                    DialogUtil.cancelLoading();
                    finish();
                }
            });
        }
    };

    /** 加载业务包进入业务 */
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
            // Opens the pack straight away once it reports updated; a JSONException from the
            // parameter lookup is only printed.
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        openBizPack();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // On error only the dialog is cleared; unlike the preparation listener, this one does not
        // reset isLoadingBiz.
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
                    DialogUtil.showHint(DynamicLauncherActivity.this, errorInfo);
                    DialogUtil.cancelLoading();
                }
            });
        }
    };

    /** 加载业务包进入业务 */
    ResourceManagerMultiListener bizPackPrepareMultiListener = new ResourceManagerMultiListener() {
        // Receives the prepare() call made on a grid tap; its finish and error paths are where
        // isLoadingBiz is released again.
        @Override
        public void onProgress(final AbsPack pack, final String msg, final int progress) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Progress is logged only for BasePack instances, which carry a business code;
                    // other packs are ignored.
                    if (pack != null && pack instanceof BasePack) {
                        String packBizCode = ((BasePack) pack).getBizCode();
                        MyLog.d("[" + packBizCode + "]进度如下：" + msg + "(" + progress + ")");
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
                    // Resetting the guard lets the user tap another icon after a failed
                    // preparation.
                    isLoadingBiz = false;
                    DialogUtil.showHint(DynamicLauncherActivity.this, errorInfo);
                    animatedImageView.setVisibility(View.INVISIBLE);
                    DialogUtil.cancelLoading();
                }
            });
        }

        @Override
        protected void onFinish() {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        animatedImageView.setVisibility(View.INVISIBLE);
                        // Preparation that ended with any recorded error shows a hint instead of
                        // opening the pack; the guard is reset on both paths, here or in
                        // openBizPack.
                        if (getErrorCount().get() > 0) {
                            isLoadingBiz = false;
                            DialogUtil.showHint(DynamicLauncherActivity.this, "进入资源包时出错了.");
                        } else {
                            openBizPack();
                        }
                    } catch (JSONException e) {
                        isLoadingBiz = false;
                        MyLog.e("", e);
                        DialogUtil.showHint(DynamicLauncherActivity.this, R.string.biz_error);
                    }
                }
            });
        }
    };

    /**
     * 初始化业务界面
     */
    private void initGridView(List<IconPack> bizApps) {
        // Each icon is edgeWidth pixels wide and is drawn using the shared colour list and
        // padding.
        resourceKitAdapter = new ResourceKitAdapter(this, bizApps, edgeWidth, colors, padding);
        gridview.setAdapter(resourceKitAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell's tag is the adapter's HoldView, which carries the IconPack and the
                // progress image view for that position.
                final ResourceKitAdapter.HoldView tag = (ResourceKitAdapter.HoldView) view.getTag();
                // The guard ignores further taps until preparation fails, reports errors or opens
                // the pack, so one pack is prepared at a time.
                if (!isLoadingBiz) {
                    isLoadingBiz = true;
                    IconPack iconPack = tag.pack;

                    // 动画
                    animatedImageView = tag.animatedImageView;
                    try {
                        // Icons only carry a business code, so the full BizPack is looked up by
                        // that code before it is prepared.
                        bizPack = ResourceManager.getInstance().getBizPackByCode(iconPack.getBizCode());
                        ResourceManager.getInstance().prepare(bizPack, bizPackPrepareMultiListener);
                        // The animation starts only after prepare() returns without throwing; the
                        // image drawable must be an AnimationDrawable or the cast throws.
                        animatedImageView.setVisibility(View.VISIBLE);
                        AnimationDrawable animDrawable = (AnimationDrawable) animatedImageView.getDrawable();
                        animDrawable.start();
                    } catch (Exception e) {
                        // Any failure in lookup, prepare or animation setup releases the guard and
                        // shows a generic business error.
                        isLoadingBiz = false;
                        MyLog.e("", e);
                        DialogUtil.showHint(DynamicLauncherActivity.this, R.string.biz_error);
                    }
                }
            }
        });

    }

    /**
     * 设置图标的宽度和间距
     */
    private void setWidthNPadding() {
        // Reads the current screen width in pixels to size the grid icons.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric); // 屏幕宽度（像素）
        int width = metric.widthPixels;

        padding = (int) getResources().getDimension(R.dimen.dynamic_main_margin);
        // Two icons and three gaps (left, middle, right) fill the width: at 1080 px with a 30 px
        // margin, each icon is (1080 - 90) / 2 = 495 px.
        edgeWidth = (width - padding * 3) / 2;
    }

    /***
     * 进入大业务包的页面
     * @throws JSONException
     */
    private void openBizPack() throws JSONException {
        // Stays empty when the pack has no business parameters, so getOpenUrl then gets an empty
        // string.
        String param = "";
        // 获取动态参数
        if (StringUtil.isNotEmpty(bizPack.getBizParams())) {
            param = DynamicExtraParam.getInstance().getDynamicExtraParam(bizPack.getBizParams());
        }
        // The guard is released before the new page starts, so icons are tappable again when the
        // user comes back.
        isLoadingBiz = false;
        Intent intent = new Intent(this, DynamicBizActivity.class);
        // DynamicBizActivity reads the URL to open from the "to" extra.
        intent.putExtra("to", bizPack.getOpenUrl(param));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed here, so the upload chain starts once per request and not on every
        // resume.
        if (isNeedUpload) {
            isNeedUpload = false;
            driverInfo = DeviceManager.getDriver();
            setUMSSwipeDelegate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag means a later connection starts again with the KSN query rather than
        // continuing the upload.
        startUpload = false;
        if (driverInfo != null && driverInfo.driver != null) {
            // A bare adaptor replaces this page's delegate, so driver events that arrive while
            // paused reach none of the callbacks below.
            driverInfo.driver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
        }
    }

    public void setUMSSwipeDelegate() {

        // The delegate is installed and Bluetooth started only for a driver id of zero or more.
        if (driverInfo.driverId >= 0) {

            driverInfo.driver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor() {
                public void onDeviceConnected() {

                    // The same connect event serves two stages: before an upload it asks for the
                    // KSN, and during an upload it sends the transaction at nextPosition.
                    if (startUpload) {
                        startUpload();
                    } else {
                        DialogUtil.cancelLoading();
                        DialogUtil.showLoading(DynamicLauncherActivity.this, R.string.manage_electronic_searching, false);
                        // The KSN reply arrives in onReturnKsn, which continues the chain.
                        driverInfo.driver.getKsn();
                    }
                }

                @Override
                public void onError(UMSSwipeBasic.ErrorCode errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    startUpload = false;
                    DialogUtil.cancelLoading();
                    DialogUtil.showHint(DynamicLauncherActivity.this, MyApplication.getFirstLineOfStr(errorMessage));
                    if (driverInfo != null && driverInfo.driver != null) {
                        driverInfo.driver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
                    }
                }

                public void onReturnKsn(Hashtable<String, String> deviceData) {
                    // The box id comes from the KSN reply's "deviceId" entry; the offline
                    // transactions are requested right after it.
                    boxId = deviceData.get("deviceId");
                    driverInfo.driver.getOfflineTransactions(true);
                }

                public void onDeviceDisconnected() {
                    // The upload flag is kept, so a later connect resumes the upload at
                    // nextPosition instead of starting over from the KSN query.
                    DialogUtil.cancelLoading();
                }

                public void onReturnGetOfflineTransactionsResult(int count,
                        ArrayList<Hashtable<String, String>> list) {
                    DialogUtil.cancelLoading();
                    // The list is replaced on every reply, so a count of zero leaves it empty and
                    // no upload starts.
                    transactionList = new ArrayList<Hashtable<String, String>>();
                    if (count > 0) {
                        String customer = SessionManager.getCheckCardIdentifier();
                        for (Hashtable<String, String> map : list) {
                            // Entries with no identifier are kept; otherwise only identifiers that
                            // start with the session's card identifier stay, e.g. prefix "A12":
                            // "A12-7" is kept and "B34-1" is skipped.
                            String identifier = map.get("identifier");
                            // 跳过属于其他商户的交易
                            if (identifier != null && !identifier.startsWith(customer)) {
                                continue;
                            }
                            transactionList.add(map);
                        }
                        if (transactionList.size() > 0) {
                            DialogUtil.showLoading(DynamicLauncherActivity.this,
                                    R.string.offline_transaction_uploading, false);
                            // The uploader gets the device, the box id and the filtered list; it
                            // is used from startUpload() once the device reconnects.
                            updateUtil =
                                              new UploadOfflineTransactionUtil(DynamicLauncherActivity.this,
                                                      driverInfo.driver, boxId, transactionList, false);
                            nextPosition = 0;
                            startUpload = true;
                            // Reconnecting with startUpload set makes onDeviceConnected call
                            // startUpload() instead of asking for the KSN again.
                            driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
                        }
                    }
                }

                @Override
                public void onReturnGetOfflineTransactionInfoResult(Hashtable<String, String> info) {
                }
            });

            // Starting Bluetooth fires onDeviceConnected, the first step of the chain.
            driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
        }
    }

    private void startUpload() {
        // Uploads from nextPosition, so a reconnect carries on after the last transaction that
        // finished instead of starting over.
        updateUtil.uploadOfflineTransaction(nextPosition, new UploadOfflineTransactionUtil.Callback() {
            public void onUploadOneFinish(int position) {
                // After each transaction the position is stored and the device is reconnected, and
                // that connect event uploads the next one.
                nextPosition = position;
                driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
            }

            public void onUploadAllFinish(int successCount, int failCount) {
                // Clearing the flag ends the loop; the hint shows the success and failure counts
                // from the uploader.
                startUpload = false;
                DialogUtil.cancelLoading();
                String message = getString(R.string.ecash_transaction_uploading_finish, successCount, failCount);
                DialogUtil.showHint(DynamicLauncherActivity.this, message);
            }
        });
    }
}
