/*
 * Runs one card-reader transaction screen: it takes a TransactionInfo from the launching intent,
 * picks a reader mode and which card panels to show, makes sure a location is known, and then
 * connects the Bluetooth reader. The reader's UMSSwipeICCDelegate callbacks arrive in a fixed
 * chain: connected, device info, KSN, order or server-time lookup, checkCard, card result, PIN or
 * online-process request, a server pay, cancel or inquiry call, and for chip cards a final result
 * that is uploaded back to the server. Fields such as mServerTime, mBoxId, mAuthData and the KSN
 * strings are filled by earlier callbacks and read by later requests, so that order matters. Most
 * paths end in a finishWith helper that writes callResultStatus and resultDesc into the
 * TransactionInfo and returns it with a result code, or they hand off to the electronic voucher
 * screen or a spoken confirmation.
 */
package com.chinaums.mpos.activity.acquire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.baidu.location.BDLocation;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.chinaums.mpos.Const;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.management.DeviceManagerFragmentActivity;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.LocationManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.MyLocationListener;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.AcquireCancelAction;
import com.chinaums.mpos.net.action.BalanceInquiryAction;
import com.chinaums.mpos.net.action.GeneralReverseAction;
import com.chinaums.mpos.net.action.GetOrderInfoAction;
import com.chinaums.mpos.net.action.GetServerTimeAction;
import com.chinaums.mpos.net.action.ICUploadAction;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayRequest;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DeviceUtil;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeICC;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;
import com.chinaums.umsswipe.drivers.UMSSwipeDelegateAdaptor;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷卡盒
 */
public class BoxSwipeActivity extends AutoOrientationActivity implements
        UMSSwipeICCDelegate {
    /**
     * Result code that finishWithError sets. The caller reads callResultStatus inside the returned
     * TransactionInfo to tell an error from a timeout or a cancel.
     */
    public static final int RESULT_FAIL = 1000;
    /**
     * Request code for the GPS settings screen; onActivityResult re-runs checkGPS whatever the
     * outcome.
     */
    public static final int RESULT_OPEN_GPS = 156;
    /**
     * Request code for the device manager screen; only RESULT_OK from it retries the connection.
     */
    public static final int RESULT_DEVICE_SET = 154;
    /**
     * Request code for ElectricVoucherActivity, whose extras are forwarded to this screen's
     * caller.
     */
    public static final int RESULT_ELECTRICSIGNATURE = 155;

    /**
     * Result code for offline pay and offline inquiries, set in finishWithSuccessForOfflinePay.
     * 0x155 is 341, so it does not clash with the decimal request code 155 above.
     */
    public static final int RESULT_OK_OFFLINE_PAY = 0x155;// 离线结果
    public static final int RESULT_ERROR_OFFLINE_PAY = 0x156;// 离线结果

    /**
     * Swipe image animated while the all-card-types panel is visible; bound by the AbIocView
     * annotation, like the other annotated views.
     */
    @AbIocView(id = R.id.iv_swipe_anim)
    private ImageView mIvSwipe;
    @AbIocView(id = R.id.iv_qpass_anim)
    private ImageView mIvQpassSwipe;
    @AbIocView(id = R.id.iv_insert_anim)
    private ImageView mIvInsertSwipe;
    /**
     * Holds the last TranslateAnimation built by playAnimation; once it is non-null, later
     * playAnimation calls do nothing.
     */
    private TranslateAnimation alphaAnimation;

    /**
     * Transaction read from the intent extra "TransactionInfo". It is changed in place and put
     * back into every result intent, so the intent must carry it or initData fails at once.
     */
    private TransactionInfo ti;
    /**
     * Reader driver taken from DeviceManager in connectDevice. This activity is its delegate while
     * a transaction runs; swapping in a plain UMSSwipeDelegateAdaptor stops callbacks from
     * reaching this screen.
     */
    private UMSSwipeICC mDriver;
    private SpeechSynthesizer speechSynthesizer;
    private Handler uiHandler;

    /**
     * Set when the reader reports a PENDING_PROCESS card check, so that the next TERMINATED result
     * is routed through queryOrder and handlePendingTransaction instead of the normal chip path;
     * cleared there.
     */
    private boolean mIsProcessingPendingTransaction = false;

    /**
     * Chip-card KSN, card sequence number and IC data, filled in onRequestOnlineProcess and sent
     * as icCardDataKsn, icCardSn and icCardData.
     */
    private String mPbocKsn;
    private String mCardSeqNo;

    private String mICData;

    /**
     * Track and PIN fields, filled either by the magnetic MCR card result plus onReturnPINResult,
     * or all at once by onRequestOnlineProcess. mPersonIdDataKsn holds the encrypted PIN, from the
     * "encPIN" key or the PIN callback.
     */
    private String mTrackKsn;
    private String mTrack2DataKsn;
    private String mPersonIdDataKsn;
    private String mPinKsn;

    /**
     * mAuthData comes from the card check result; mBoxId is the reader's deviceId from that same
     * result; mServerTime is set by getOrderInfo and must be set before startCheckCard and any
     * server request.
     */
    private String mAuthData;
    private String mBoxId;
    private String mServerTime;

    /**
     * Decides saleType in every request: "0" for magnetic, "10" for chip, "11" for contactless. It
     * stays magnetic until a card check says otherwise.
     */
    private PayType mPayType = PayType.MEGNETIC_CARD;

    @AbIocView(id = R.id.tvSwipeStatus)
    private TextView mTvStatus;

    @AbIocView(id = R.id.MCR_prompt)
    private TextView MCR_prompt;
    @AbIocView(id = R.id.ic_card_type)
    private RelativeLayout mICCardTypeRL;
    @AbIocView(id = R.id.qpass_card_type)
    private RelativeLayout mQPassCardTypeRL;
    @AbIocView(id = R.id.all_card_types)
    private LinearLayout mAllCardTypeLL;

    @AbIocView(id = R.id.mcr_card)
    private LinearLayout mcr_card;
    @AbIocView(id = R.id.mcr_card_content)
    private LinearLayout mcr_card_content;
    @AbIocView(id = R.id.ic_swipe)
    private LinearLayout ic_swipe;
    @AbIocView(id = R.id.ic_swipe_content)
    private LinearLayout ic_swipe_content;
    @AbIocView(id = R.id.ic_swipe_contactless)
    private LinearLayout ic_swipe_contactless;
    @AbIocView(id = R.id.ic_swipe_contactless_content)
    private LinearLayout ic_swipe_contactless_content;

    @AbIocView(id = R.id.box_top)
    private TextView box_top;
    @AbIocView(id = R.id.box_bottom)
    private TextView box_bottom;

    @AbIocView(id = R.id.tvIcCard)
    private TextView tvIcCard;
    @AbIocView(id = R.id.tvIcPlayCard)
    private TextView tvIcPlayCard;
    @AbIocView(id = R.id.tvSwipeCard)
    private TextView tvSwipeCard;

    /**
     * Chosen in initPbocOption from transactionType and the online/offline settings, and passed to
     * checkCard.
     */
    private UMSSwipeBasic.PbocOption pbocOption;// 获取刷卡/IC交易类型
    /**
     * Becomes true when the pay request succeeds. If the later chip data upload fails and the
     * order does not support reversal, this flag still lets the screen finish with success; it is
     * reset when used.
     */
    private boolean transactionSuccess = false;
    /**
     * Copied from the pending order's isCreditForLoad in queryOrder(orderId, ...); decides whether
     * handlePendingTransaction sends reversalData. It is reset after one use.
     */
    private boolean postReversalData = false;

    ///////////////////////////////////////////////
    //						TitleBar 						//
    ///////////////////////////////////////////////
    @AbIocView(id = R.id.head_title)
    TextView head_title;
    /**
     * A click on the back image calls btnBackClick through the annotation's click attribute.
     */
    @AbIocView(id = R.id.head_back, click = "btnBackClick")
    ImageView head_back;

    ///////////////////////////////////////////////
    //                      交易类型          //
    ///////////////////////////////////////////////

    private enum PayType {
        /**
         * The three ways a card can be read; each maps to a saleType string in the request
         * builders.
         */
        MEGNETIC_CARD, IC_CARD, CONTACTLESS_CARD
    }

    /**
     * Order matters: initData must set ti before initPbocOption reads it, initPbocOption hides
     * panels before playAnimation checks their visibility, and checkGPS comes last because it
     * starts the connection chain.
     */
    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_box_swipe);
        // Keeps the display awake while the user waits at the reader.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initData();
        initPbocOption();
        playAnimation();
        checkGPS();
    }

    /**
     * Also re-entered from onActivityResult after the GPS or device settings screens. The location
     * must be known before connecting, because each server request is dropped by
     * hasLocationInRequestParam when it has no sourceLocation.
     */
    private void checkGPS() {
        if (mDriver != null) {
            // Detaches any earlier driver's callbacks, so a reader left from a previous attempt
            // cannot call into this screen before connectDevice registers it again.
            mDriver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
        }

        // With location services on but no fix yet, MyLocation runs a new location request and
        // calls connectDevice only once a location arrives; with a fix already known, it connects
        // at once.
        if (DeviceUtil.isOPen(this)) {
            MyLog.d("定位信息：" + LocationManager.getLocation() + "，地址：" + LocationManager.getAdress());

            if (StringUtil.isBlank(LocationManager.getLocation())) {
                DialogUtil.showLoading(this, R.string.box_swipe_reLocation, false);
                LocationManager.getInstance().reLocation(new MyLocation());
            } else
                connectDevice();
        } else {
            // Location services off: confirming opens the settings screen under RESULT_OPEN_GPS,
            // which calls checkGPS again on return; declining ends the screen as a cancelled
            // swipe.
            DialogUtil.showConfirmDialog(BoxSwipeActivity.this, R.string.to_open_gps_title,
                    R.string.to_open_gps, R.string.cancel_open_gps, new Runnable() {
                        @Override
                        public void run() {
                            DeviceUtil.openGPS(BoxSwipeActivity.this, RESULT_OPEN_GPS);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.cancelLoading();
                            finishWithCancel(R.string.revokeSwipeCard);
                        }
                    });
        }
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(ti.title);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        // The logo tap goes through onBackPressed, so it asks for the same exit confirmation as
        // the back key.
        abTitleBar.setLogoOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        ti = (TransactionInfo) getIntent().getParcelableExtra(
                "TransactionInfo");
        // The magnetic prompt text is replaced only when the passed hint equals the credit prompt
        // resource; any other hint leaves the layout's default text.
        if (getResources().getString(R.string.box_swipe_MCR_content_credit).equals(ti.hint)) {
            MCR_prompt.setText(ti.hint);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Maps ti.transactionType to a reader mode and hides the card panels that mode cannot use.
     * Example: type 1 with an empty onlineOfflineFlag, supportOffline false and supportICCard
     * false gives MSC_PAY and hides the chip and contactless panels; type 1 with "OFFLINE_PAY"
     * gives OFFLINE_PAY and hides the magnetic panel.
     */
    private void initPbocOption() {
        switch (ti.transactionType) {
            case 1:
            case 9:
                // A null onlineOfflineFlag also counts as non-empty here; it matches none of the
                // three names and falls to ONLINE_PAY with the contactless panel hidden.
                if (!"".equals(ti.onlineOfflineFlag)) {
                    if ("ONLINE_PAY".equals(ti.onlineOfflineFlag)) {
                        pbocOption = UMSSwipeBasic.PbocOption.ONLINE_PAY;
                    } else if ("OFFLINE_PAY".equals(ti.onlineOfflineFlag)) {
                        pbocOption = UMSSwipeBasic.PbocOption.OFFLINE_PAY;
                        goneMSCContent();
                    } else if ("ONLINE_OFFLINE_PAY".equals(ti.onlineOfflineFlag)) {
                        pbocOption = UMSSwipeBasic.PbocOption.ONLINE_OFFLINE_PAY;
                    } else {
                        pbocOption = UMSSwipeBasic.PbocOption.ONLINE_PAY;
                        goneQPASSContent();
                    }
                } else {
                    // With no flag, supportOffline outranks supportICCard; magnetic-only mode is
                    // used only when both are false.
                    if (ti.supportOffline) {// 支持离线，联机/离线消费
                        pbocOption = UMSSwipeBasic.PbocOption.ONLINE_OFFLINE_PAY;

                    } else if (ti.supportICCard) {// 仅支持IC，联机消费
                        pbocOption = UMSSwipeBasic.PbocOption.ONLINE_PAY;

                    } else {// 仅支持磁道
                        pbocOption = UMSSwipeBasic.PbocOption.MSC_PAY;
                        goneICContent();
                        goneQPASSContent();
                    }
                }

                break;
            // Type 2 only reads track 2 data for the caller; no order is paid.
            case 2:
                pbocOption = UMSSwipeBasic.PbocOption.GET_TRACK2;
                goneQPASSContent();
                break;
            case 3:
                pbocOption = UMSSwipeBasic.PbocOption.ONLINE_CANCEL;
                break;
            case 4:
                pbocOption = UMSSwipeBasic.PbocOption.ONLINE_INQUIRY;
                goneQPASSContent();
                break;
            // Type 5 accepts only an inserted chip card, so the combined and contactless panels
            // are hidden and only the insert panel is shown.
            case 5:
                pbocOption = UMSSwipeBasic.PbocOption.ONLINE_CREDIT_FOR_LOAD;
                goneMSCContent();
                goneQPASSContent();
                mAllCardTypeLL.setVisibility(View.GONE);
                mQPassCardTypeRL.setVisibility(View.GONE);
                mICCardTypeRL.setVisibility(View.VISIBLE);
                break;
            // Types 7 and 8 are offline contactless inquiries; the reader answers them through
            // onReturnOfflineInquiry, not through the PIN or online-process callbacks.
            case 7:
                pbocOption = UMSSwipeBasic.PbocOption.OFFLINE_INQUIRY_BALANCE;
                goneMSCContent();
                mAllCardTypeLL.setVisibility(View.GONE);
                mQPassCardTypeRL.setVisibility(View.VISIBLE);
                mICCardTypeRL.setVisibility(View.GONE);
                break;
            case 8:
                pbocOption = UMSSwipeBasic.PbocOption.OFFLINE_INQUIRY_TRANSACTIONS;
                goneMSCContent();
                mAllCardTypeLL.setVisibility(View.GONE);
                mQPassCardTypeRL.setVisibility(View.VISIBLE);
                mICCardTypeRL.setVisibility(View.GONE);
                break;
            // Any type not listed above, for example 6, uses online pay without contactless.
            default:
                pbocOption = UMSSwipeBasic.PbocOption.ONLINE_PAY;
                goneQPASSContent();
                break;
        }
    }

    // /////////////////////////////////////////////
    // 返回页逻辑
    // /////////////////////////////////////////////

    private void finishWithError(String msg) {
        // A callResultStatus already set by the caller, such as "timeout" from a reversal or
        // "cancel" from a reader cancel, is kept; only an empty status becomes "error". Example:
        // reverse() times out, sets "timeout", and the caller gets RESULT_FAIL with status
        // "timeout".
        Intent i = new Intent();

        if (StringUtils.isEmpty(ti.callResultStatus)) {
            ti.callResultStatus = "error";
        }
        ti.resultDesc = msg;
        i.putExtra("TransactionInfo", ti);
        setResult(RESULT_FAIL, i);
        finish();
    }

    private void finishWithError(int resId) {
        String msg = getResources().getString(resId);
        finishWithError(msg);
    }

    private void finishWithSuccess(Intent intent) {
        // Returns the given intent as it is, with no TransactionInfo in it; used by the track 2
        // read paths, which put their own extras in.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithSuccess(int resId) {
        // Marks success and returns ti with RESULT_OK, just like the version with no arguments.
        Intent i = new Intent();
        ti.callResultStatus = "success";
        i.putExtra("TransactionInfo", ti);
        setResult(RESULT_OK, i);
        finish();
    }

    private void finishWithSuccess() {
        Intent i = new Intent();
        ti.callResultStatus = "success";
        i.putExtra("TransactionInfo", ti);
        setResult(RESULT_OK, i);
        finish();
    }

    private void finishWithSuccessNoElectric() {
        Intent i = new Intent();
        ti.callResultStatus = "success";
        // Used after the spoken confirmation. The result code is RESULT_CANCELED even though the
        // status is "success", so the caller has to check the NO_ELECTRIC extra to tell this apart
        // from a real cancel.
        i.putExtra("NO_ELECTRIC", true);
        i.putExtra("TransactionInfo", ti);
        setResult(RESULT_CANCELED, i);
        finish();
    }

    private void finishWithSuccess(Hashtable<String, String> transactionInfo) {
        // Returns ti with success status and RESULT_OK, the same as the version with no arguments.
        Intent i = new Intent();
        ti.callResultStatus = "success";
        i.putExtra("TransactionInfo", ti);
        setResult(RESULT_OK, i);
        finish();
    }

    private void finishWithSuccessForOfflinePay(Bundle bundle, ArrayList<HashMap<String, String>> transactionList) {
        Intent i = new Intent();
        ti.callResultStatus = "success";
        // The bundle must be non-null because deviceId is written into it. transactionList is null
        // for offline pay and balance inquiry and is the reader's list for the details inquiry.
        bundle.putString("deviceId", mBoxId);  // 设置boxId
        i.putExtra("TransactionInfoBasic", bundle);
        i.putExtra("TransactionInfoList", transactionList);
        i.putExtra("TransactionInfo", ti);

        setResult(RESULT_OK_OFFLINE_PAY, i);

        // 重要，此处必须再次设置驱动响应类为空进行状态的重置
        if (mDriver != null) {
            mDriver.resetUMSSwipe();
            mDriver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
            // With mDriver cleared, onDestroy skips its own reset and detach, since both were
            // already done here.
            mDriver = null;
        }

        finish();
    }

    private void finishWithCancel(String msg) {

        Intent i = new Intent();
        // Keeps a status already set by the caller, such as "timeout", and defaults only an empty
        // one to "cancel".
        if (StringUtils.isEmpty(ti.callResultStatus)) {
            ti.callResultStatus = "cancel";
        }
        // A null or empty message leaves any earlier resultDesc as it was.
        if (!(msg == null || "".equals(msg))) {
            ti.resultDesc = msg;
        }
        i.putExtra("TransactionInfo", ti);
        setResult(RESULT_CANCELED, i);
        finish();
    }

    private void finishWithCancel() {
        String msg = "";
        finishWithCancel(msg);
    }

    public void finishAndCancelDialog() {
        // Closes any loading dialog first, then cancels without a message.
        DialogUtil.cancelLoading();
        String msg = "";
        finishWithCancel(msg);
    }

    private void finishWithCancel(int resId) {
        String msg = getResources().getString(resId);
        finishWithCancel(msg);
    }

    // /////////////////////////////////////////////
    // 用户逻辑
    // /////////////////////////////////////////////

    // 连接蓝牙设备操作失败
    private void showConnectDeviceDialog(int resId) {
        // Shown when no reader type is chosen or the connection fails. "Setup" opens the device
        // manager and returns under RESULT_DEVICE_SET; "cancel" ends the screen as a cancelled
        // swipe.
        DialogUtil.showConfirmDialog(BoxSwipeActivity.this,
                resId,
                R.string.setup,
                R.string.cancel,
                new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(
                                BoxSwipeActivity.this,
                                DeviceManagerFragmentActivity.class
                        );
                        startActivityForResult(
                                intent,
                                RESULT_DEVICE_SET
                        );

                    }
                },
                new Runnable() {

                    @Override
                    public void run() {
                        finishWithCancel(R.string.revokeSwipeCard);
                    }
                });

    }

    @Override
    protected void onDestroy() {
        Log.i("TAG", "onDestroy--->");
        if (mDriver != null) {
            mDriver.resetUMSSwipe();
            mDriver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
        }
        LocationManager.getInstance().reSetListener(new MyLocationListener());
        super.onDestroy();
    }

    public void btnBackClick(View v) {
        // Types 1, 9, 5, 3, 2 and 4 ask for confirmation through showExitPayDialog. Any other
        // type, for example the offline inquiries 7 and 8, resets the reader and cancels at once.
        // onBackPressed applies the same rule.
        if (ti.transactionType == 1
                || ti.transactionType == 9
                || ti.transactionType == 5
                || ti.transactionType == 3
                || ti.transactionType == 2
                || ti.transactionType == 4) {
            showExitPayDialog();
        } else {
            if (mDriver != null) {
                mDriver.resetUMSSwipe();
                mDriver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
            }
            DialogUtil.cancelLoading();
            finishWithCancel();
        }
    }

    private void setSwipeStatus(String s) {
        mTvStatus.setText(s);
    }

    @SuppressWarnings("deprecation")
    private void playAnimation() {
        if (alphaAnimation == null) {
            // Each visible card panel gets its own endless left-right slide of 3 seconds, 100 px
            // each way from its start position. The view animations start here through
            // startAnimation.
            if (mAllCardTypeLL.getVisibility() == View.VISIBLE) {
                alphaAnimation = new TranslateAnimation(-100f, 100f, 0f, 0f);
                alphaAnimation.setDuration(3000);
                alphaAnimation.setRepeatCount(TranslateAnimation.INFINITE);
                mIvSwipe.startAnimation(alphaAnimation);
            }

            if (mICCardTypeRL.getVisibility() == View.VISIBLE) {
                // The chip-insert slide takes its start and end offsets from dimension resources,
                // read as whole pixels.
                float fromXDelta = getResources().getDimensionPixelOffset(R.dimen.ic_card_anime_fromxdelta);
                float toXDelta = getResources().getDimensionPixelOffset(R.dimen.ic_card_anime_toxdelta);
                alphaAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0f, 0f);
                alphaAnimation.setDuration(3000);
                alphaAnimation.setRepeatCount(TranslateAnimation.INFINITE);
                mIvInsertSwipe.startAnimation(alphaAnimation);
            }

            if (mQPassCardTypeRL.getVisibility() == View.VISIBLE) {
                alphaAnimation = new TranslateAnimation(-100f, 100f, 0f, 0f);
                alphaAnimation.setDuration(3000);
                alphaAnimation.setRepeatCount(TranslateAnimation.INFINITE);
                mIvQpassSwipe.startAnimation(alphaAnimation);
            }

            // At least one of the three panels must be visible at this point, since the field is
            // used here without a null check; it refers to the last animation created above.
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            alphaAnimation.start();
        }
    }

    // /////////////////////////////////////////////
    // 驱动操作逻辑
    // /////////////////////////////////////////////
    private void connectDevice() {
        DriverInfo driverInfo = DeviceManager.getDriver();
        // A negative driverId means no reader type has been chosen, so the user is sent to the
        // device manager prompt instead.
        if (driverInfo.driverId < 0) {
            mDriver = null;
            showConnectDeviceDialog(R.string.selectMachineType);
        } else {
            mDriver = driverInfo.driver;
            // The delegate is registered before startBluetooth so the connect callbacks,
            // onDeviceConnected or onDeviceDisconnected, reach this screen; both close the loading
            // dialog shown next.
            mDriver.setUMSSwipeDelegate(this);
            DialogUtil.showLoading(this, R.string.machineConnecting, false);
            mDriver.startBluetooth(driverInfo.driverName,
                    driverInfo.driverIdentifier);
            setSwipeStatus(getResources().getString(
                    R.string.machineConnecting));
        }
    }

    // /////////////////////////////////////////////
    // 支付对接逻辑
    // /////////////////////////////////////////////
    private void querybalance() {
        // Balance inquiry for type 4, called after the PIN for magnetic cards or after the
        // online-process request for chip cards. On success it copies the balance, the card number
        // (pAccount) and the orderId into ti.
        BalanceInquiryAction.BalanceInquiryRequest request = new BalanceInquiryAction.BalanceInquiryRequest();

        // When the request has no sourceLocation, the check has already cancelled the screen and
        // reset the reader, so nothing is sent.
        if (hasLocationInRequestParam(request)) {
            request.orderId = ti.orderId;
            // Appending "00" gives the same authRandom that startCheckCard gave the reader, so the
            // server checks authData against the value the reader used. A 14-digit mServerTime
            // becomes a 16-character value.
            request.authRandomNum = mServerTime + "00";
            request.boxId = mBoxId;
            request.authData = mAuthData;
            request.trackKsn = mTrackKsn;
            request.track2DataKsn = mTrack2DataKsn;
            request.personIdDataKsn = mPersonIdDataKsn;
            request.pinKsn = mPinKsn;

            if (mPayType == PayType.IC_CARD) {
                request.saleType = "10";
                request.icCardData = mICData;
                request.icCardSn = mCardSeqNo;
                request.icCardDataKsn = mPbocKsn;
            } else if (mPayType == PayType.CONTACTLESS_CARD) {
                request.saleType = "11";
                request.icCardData = mICData;
                request.icCardSn = mCardSeqNo;
                request.icCardDataKsn = mPbocKsn;
            } else {
                request.saleType = "0";
            }

            NetManager.requestServer(this, request,
                    NetManager.TIMEOUT.VERY_SLOW,
                    BalanceInquiryAction.BalanceInquiryResponse.class,
                    new DefaultRequestCallback() {
                        @Override
                        public void onSuccess(Context context, BaseResponse resp) {
                            BalanceInquiryAction.BalanceInquiryResponse response = (BalanceInquiryAction.BalanceInquiryResponse) resp;
                            ti.payResponse = response;
                            ti.balance = response.balance;
                            ti.cardNo = response.pAccount;
                            ti.orderId = response.orderId;
                            finishWithSuccess();
                        }

                        @Override
                        public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                            // The status is set to "error" before finishWithError, so any earlier
                            // status is overwritten here.
                            ti.callResultStatus = "error";
                            finishWithError(errorMsg);
                        }

                        @Override
                        public void onTimeout(Context context) {
                            ti.callResultStatus = "timeout";
                            finishWithCancel(R.string.tradeTimeOut);
                        }
                    });
        }
    }

    @SuppressWarnings("all")
    private void boxPay() {
        // In pure offline mode the card may not go online, so the screen ends with an error before
        // any request is built.
        if (pbocOption == UMSSwipeBasic.PbocOption.OFFLINE_PAY) {
            finishWithError("该交易不支持联机");
        } else {
            PayRequest request = new PayRequest();

            if (hasLocationInRequestParam(request)) {
                // Type 9 also sends the bill merchant and terminal IDs and the cashier's ID, which
                // is an empty string when the session has no cashier.
                if (ti.transactionType == 9) {
                    request.billsMID = ti.billsMID;
                    request.billsTID = ti.billsTID;
                    request.operator = SessionManager.getCasher() == null ? "" : SessionManager.getCasher().getCasherIdNo();
                }
                request.orderId = ti.orderId;
                request.remark = ti.remark;
                request.authRandomNum = mServerTime + "00";
                request.boxId = mBoxId;
                request.authData = mAuthData;
                request.trackKsn = mTrackKsn;
                request.track2DataKsn = mTrack2DataKsn;
                request.personIdDataKsn = mPersonIdDataKsn;
                request.pinKsn = mPinKsn;
                request.msgType = ti.msgType;

                if (mPayType == PayType.IC_CARD) {
                    request.saleType = "10";
                    request.icCardData = mICData;
                    request.icCardSn = mCardSeqNo;
                    request.icCardDataKsn = mPbocKsn;
                } else if (mPayType == PayType.CONTACTLESS_CARD) {
                    request.saleType = "11";
                    request.icCardData = mICData;
                    request.icCardSn = mCardSeqNo;
                    request.icCardDataKsn = mPbocKsn;
                } else {
                    request.saleType = "0";
                }

                NetManager.requestServer(
                        this,
                        request,
                        NetManager.TIMEOUT.VERY_SLOW,
                        PayResponse.class,
                        new DefaultRequestCallback() {

                            @Override
                            public void onSuccess(Context context, BaseResponse resp) {
                                // The analytics event through MobclickAgent is logged only for
                                // type 1, with "success", the error code or "timeout" as msgCode.
                                if (ti.transactionType == 1) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("msgCode", "success");
                                    MobclickAgent.onEvent(BoxSwipeActivity.this, "syt_trans_pay_bankcard_pv", map);
                                }
                                // The typed response and its raw JSON, or "" when there is none,
                                // are kept on ti so the voucher screen and the caller can use
                                // them.
                                ti.payResponse = (PayResponse) resp;
                                String rawJsonStr = resp._rawJson;
                                if (rawJsonStr != null) {
                                    ti.payResponseRawJson = resp._rawJson.toString();
                                } else {
                                    ti.payResponseRawJson = "";
                                }


                                // Set before the chip branch: the chip flow finishes later in
                                // handleOnlineTransactionResult, where this flag lets a failed
                                // data upload still end in success.
                                transactionSuccess = true;

                                if (mPayType == PayType.IC_CARD) {
                                    Hashtable<String, String> result = new Hashtable<String, String>();
                                    // getValue turns nulls into "" because Hashtable rejects null
                                    // values. The card receives the host's IC data, auth code and
                                    // response code and then ends the chip session, reporting
                                    // through onReturnTransactionResult.
                                    result.put("icData", getValue(ti.payResponse.icCardData));
                                    result.put("authCode", getValue(ti.payResponse.authNo));
                                    result.put("respCode", getValue(ti.payResponse.respCode));
                                    result.put("pbocKsn", getValue(ti.payResponse.icCardDataKsn));
                                    mDriver.sendOnlineProcessResult(result);
                                } else if (mPayType == PayType.CONTACTLESS_CARD) {
                                    // Contactless and magnetic cards have no second card step, so
                                    // the reader is confirmed at once and the screen ends with a
                                    // spoken confirmation, the voucher screen or a plain success.
                                    mDriver.confirmTransaction();
                                    if (isSupportSignatureLess()) {
                                        startTTS(ti.payResponse.voiceWord);
                                    } else if (ti.supportSaleSlip) {
                                        goToSaleSlip();
                                    } else {
                                        finishWithSuccess();
                                    }
                                } else {
                                    mDriver.confirmTransaction();
                                    if (isSupportSignatureLess()) {
                                        startTTS(ti.payResponse.voiceWord);
                                    } else if (ti.supportSaleSlip) {
                                        goToSaleSlip();
                                    } else {
                                        finishWithSuccess();
                                    }
                                }
                            }

                            @Override
                            public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                                // A chip card with a response code still gets the host's answer,
                                // so the card closes its session and reports through
                                // onReturnTransactionResult.
                                super.onError(context, errorCode, errorMsg,
                                        resp);

                                if (ti.transactionType == 1) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("msgCode", errorCode);
                                    MobclickAgent.onEvent(BoxSwipeActivity.this, "syt_trans_pay_bankcard_pv", map);
                                }
                                ti.payResponse = (PayResponse) resp;

                                if (mPayType == PayType.IC_CARD) {
                                    if (ti.payResponse != null
                                            && Common.hasValue(ti.payResponse.respCode)) {
                                        Hashtable<String, String> result = new Hashtable<String, String>();
                                        result.put("icData", getValue(ti.payResponse.icCardData));
                                        result.put("authCode", getValue(ti.payResponse.authNo));
                                        result.put("respCode", getValue(ti.payResponse.respCode));
                                        result.put("pbocKsn", getValue(ti.payResponse.icCardDataKsn));
                                        mDriver.sendOnlineProcessResult(result);
                                    } else {
                                        // With no response code, the reader is confirmed only when
                                        // the order does not support reversal, and then the screen
                                        // ends with the server's message.
                                        if (!ti.supportReversal) {
                                            mDriver.confirmTransaction();
                                        }

                                        finishWithError(errorMsg);
                                    }
                                } else {
                                    finishWithError(errorMsg);
                                }
                            }

                            @Override
                            public void onTimeout(Context context) {
                                super.onTimeout(context);

                                if (ti.transactionType == 1) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("msgCode", "timeout");
                                    MobclickAgent.onEvent(BoxSwipeActivity.this, "syt_trans_pay_bankcard_pv", map);
                                }

                                // On a timeout, an order that supports reversal is reversed.
                                // Otherwise the chip session is closed, the reader is detached,
                                // and the order state is checked to decide between success and
                                // failure.
                                if (ti.supportReversal) {
                                    reverse();
                                } else {
                                    if (mPayType == PayType.IC_CARD) {
                                        mDriver.confirmTransaction();
                                    }
                                    if (mDriver != null) {
                                        mDriver.resetUMSSwipe();
                                        mDriver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
                                    }

                                    ti.callResultStatus = "timeout";
                                    queryOrder();
                                }
                            }
                        });
            }
        }
    }

    @SuppressWarnings("all")
    private void queryOrder(String orderId,
                            UMSSwipeBasic.TransactionResult transactionResult,
                            Hashtable<String, String> transactionInfo) {
        GetOrderInfoAction.Request request = new GetOrderInfoAction.Request();
        request.orderId = orderId;
        // Asks for the order without its details. This version is used only for a pending
        // transaction found during the card check.
        request.noDetailInfo = "0";

        // For type 9 the lookup carries the bill IDs and a fixed operator value, the same as in
        // the other two order lookups.
        if (ti.transactionType == 9) {
            request.billsMID = ti.billsMID;
            request.billsTID = ti.billsTID;
            request.customerId = "";
            request.employee = null;
            request.operator = "000001";
        }

        NetManager.requestServer(this, request, NetManager.TIMEOUT.NORMAL,
                GetOrderInfoAction.Response.class,
                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        GetOrderInfoAction.Response response = (GetOrderInfoAction.Response) resp;
                        // Records whether the pending order is a credit-for-load, which decides in
                        // handlePendingTransaction whether its reversal data is uploaded.
                        postReversalData = response.isCreditForLoad();
                        handlePendingTransaction(transactionResult, transactionInfo);
                    }

                    @Override
                    public void onTimeout(Context context) {
                        ti.callResultStatus = "timeout";
                        // A timeout and a server error both end with the user-cancelled message;
                        // only the timeout also sets status "timeout".
                        finishWithError(getResources().getString(R.string.user_cancel_trans));
                    }

                    @Override
                    public void onError(Context context, String errorCode,
                                        String errorMsg, BaseResponse resp) {
                        finishWithError(getResources().getString(R.string.user_cancel_trans));
                    }
                });
    }

    @SuppressWarnings("all")
    private void queryOrder() {
        GetOrderInfoAction.Request request = new GetOrderInfoAction.Request();
        request.orderId = ti.orderId;

        if (ti.transactionType == 9) {
            request.billsMID = ti.billsMID;
            request.billsTID = ti.billsTID;
            request.customerId = "";
            request.employee = null;
            request.operator = "000001";
        }

        NetManager.requestServer(this, request, NetManager.TIMEOUT.NORMAL,
                GetOrderInfoAction.Response.class,
                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        GetOrderInfoAction.Response response = (GetOrderInfoAction.Response) resp;
                        // Only orderState "1" counts as paid; any other state ends as a cancel
                        // with the businessFail message.
                        if (response.orderState.equals("1")) {
                            finishWithSuccess();
                        } else {
                            finishWithCancel(R.string.businessFail);
                        }
                    }

                    @Override
                    public void onTimeout(Context context) {
                        ti.callResultStatus = "timeout";
                        finishWithError(R.string.tradeTimeOut);
                    }

                    @Override
                    public void onError(Context context, String errorCode,
                                        String errorMsg, BaseResponse resp) {
                        // A server error here is reported with the same timeout message as a real
                        // timeout, but the status is not set to "timeout".
                        finishWithError(R.string.tradeTimeOut);
                    }
                });
    }

    /**
     * Voids an order (type 3), called after the PIN or the online-process request. saleType is
     * always "0" here, whatever card was read.
     */
    private void cancelTransaction() {
        AcquireCancelAction.Request request = new AcquireCancelAction.Request();

        if (hasLocationInRequestParam(request)) {
            request.orderId = ti.orderId;
            request.authRandomNum = mServerTime + "00";
            request.amount = ti.amount + "";
            request.boxId = mBoxId;
            request.authData = mAuthData;
            request.trackKsn = mTrackKsn;
            request.track2DataKsn = mTrack2DataKsn;
            request.personIdDataKsn = mPersonIdDataKsn;
            request.pinKsn = mPinKsn;
            request.msgType = ti.msgType;
            request.saleType = "0";

            // The chip or contactless session is closed before the cancel request is sent, so the
            // reader is idle whatever the server answers.
            if ((mPayType == PayType.IC_CARD) || (mPayType == PayType.CONTACTLESS_CARD)) {
                mDriver.confirmTransaction();
            }

            NetManager.requestServer(this, request, NetManager.TIMEOUT.VERY_SLOW,
                    com.chinaums.mpos.net.action.AcquireCancelAction.Response.class,
                    new DefaultRequestCallback() {
                        @Override
                        public void onSuccess(Context context, BaseResponse resp) {
                            // The response is kept on ti for the voucher screen, which opens when
                            // the order supports a sale slip.
                            ti.payResponse = (PayResponse) resp;
                            if (ti.supportSaleSlip) {
                                goToSaleSlip();// 去电子签名界面
                            } else {
                                finishWithSuccess(R.string.revokeBusiness);
                            }
                        }

                        @Override
                        public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                            finishWithError(errorMsg);
                        }

                        @Override
                        public void onTimeout(Context context) {
                            ti.callResultStatus = "timeout";
                            finishWithCancel(R.string.businessTimeOut);
                        }
                    });
        }
    }

    /**
     * Reverses ti.orderId. Every outcome ends through finishWithError, so even a successful
     * reversal comes back as RESULT_FAIL with the reverseOk message.
     */
    private void reverse() {
        GeneralReverseAction.Request reverseRequest = new GeneralReverseAction.Request();
        reverseRequest.orderId = ti.orderId;

        NetManager.requestServer(this, reverseRequest,
                NetManager.TIMEOUT.VERY_SLOW,
                GeneralReverseAction.Response.class,
                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        // The chip or contactless session is closed only after a successful
                        // reversal.
                        if (mPayType == PayType.IC_CARD
                                || mPayType == PayType.CONTACTLESS_CARD) {
                            mDriver.confirmTransaction();
                        }
                        finishWithError(R.string.reverseOk);
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                        finishWithError(R.string.reverseError);
                    }

                    @Override
                    public void onTimeout(Context context) {
                        ti.callResultStatus = "timeout";
                        finishWithError(R.string.reverseTimeOut);
                    }
                });
    }

    @Override
    public void onReturnCheckDeviceResult(boolean result) {
        MyLog.d("BoxSwipeActivity onReturnCheckDeviceResult result="
                + result);
    }

    @Override
    public void onWaitingForCard() {
        MyLog.d("BoxSwipeActivity onWaitingForCard");
        setSwipeStatus(getResources().getString(R.string.pleaseSwipeCard));
    }

    @Override
    public void onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult checkCardResult,
                                        Hashtable<String, String> decodeData) {
        MyLog.d("BoxSwipeActivity onReturnCheckCardResult checkCardResult="
                + checkCardResult);
        showLogHashTable(
                "BoxSwipeActivity onReturnCheckCardResult decodeData: ",
                decodeData);
        setSwipeStatus(getResources().getString(R.string.alreadySwipeCard));

        switch (checkCardResult) {
            case MCR:
                // mBoxId falls back to "" when the reader sends no data.
                mBoxId = decodeData == null ? "" : decodeData.get("deviceId");
                mPayType = PayType.MEGNETIC_CARD;
                // Type 2 returns every decoded field as a string extra, resets and detaches the
                // reader, and finishes without asking for a PIN.
                if (ti.transactionType == 2) {
                    Intent data = new Intent();
                    for (String key : decodeData.keySet()) {
                        String value = decodeData.get(key);
                        MyLog.d("key==" + key + ",value==" + value);
                        data.putExtra(key, decodeData.get(key));
                    }
                    // the readers name the card number PAN; the screens that asked read pan, as on the IC path
                    data.putExtra("pan", decodeData.get("PAN"));
                    if (mDriver != null) {
                        mDriver.resetUMSSwipe();
                        mDriver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
                    }
                    finishWithSuccess(data);

                } else {
                    // For a payment, the track data and authData are stored and a PIN is
                    // requested; the flow continues in onReturnPINResult.
                    mTrackKsn = decodeData.get("trackKsn");
                    mTrack2DataKsn = decodeData.get("encTrack2Ex");
                    mAuthData = decodeData.get("authData");
                    mDriver.requestPIN();
                }
                break;
            case ICC:
                mBoxId = decodeData == null ? "" : decodeData.get("deviceId");
                // For chip and contactless cards only the card type and authData are recorded
                // here. If neither offline nor chip support is on, the card is refused with
                // canNotSupportIC. Otherwise the reader goes on with the card and later calls
                // onRequestOnlineProcess or onReturnTransactionResult.
                if (ti.supportOffline || ti.supportICCard) {// IC or QPBOC
                    mPayType = PayType.IC_CARD;
                    mAuthData = decodeData.get("authData");

                } else {
                    finishWithCancel(R.string.canNotSupportIC);
                }
                break;
            case QPASS:
                mBoxId = decodeData == null ? "" : decodeData.get("deviceId");

                if (ti.supportOffline || ti.supportICCard) {// IC or QPBOC
                    mPayType = PayType.CONTACTLESS_CARD;
                    mAuthData = decodeData.get("authData");
                } else {
                    finishWithCancel(R.string.canNotSupportIC);
                }
                break;
            case PENDING_PROCESS:
                // The reader has found an unfinished earlier transaction; its result comes next as
                // a TERMINATED onReturnTransactionResult.
                mIsProcessingPendingTransaction = true;
                mAuthData = decodeData.get("authData");
                break;
            // Each failure result ends the screen as a cancel with its own message.
            case NONE:
                finishWithCancel(R.string.revokeSwipeCard);
                break;
            case BAD_SWIPE:
                finishWithCancel(R.string.swipeCardFail);
                break;
            case MAG_HEAD_FAIL:
                finishWithCancel(R.string.magHeadFail);
                break;
            case NOT_ICC:
                finishWithCancel(R.string.notIcc);
                break;
            case OLD_DEVICE:
                finishWithCancel(R.string.oldDevice);
                break;
            default:
                // Any result not listed above, including new enum values, is reported as a
                // card-read timeout.
                finishWithCancel(R.string.swipeCardTimeOut);
                break;
        }
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
        showLogHashTable("BoxSwipeActivity onReturnDeviceInfo deviceInfoData: ",
                deviceInfoData);
        String manufacturer = "";
        String model = "";
        // If reading the table throws, the error is logged and manufacturer and model stay "",
        // which are then stored in the session.
        try {
            manufacturer = deviceInfoData.get("manufacturer");
            model = deviceInfoData.get("model");
        } catch (Exception e) {
            MyLog.e("", e);
        }

        SessionManager.setManufacturer(manufacturer);
        SessionManager.setModel(model);
        // The next step in the chain; its answer arrives in onReturnKsn.
        mDriver.getKsn();
    }

    @Override
    public void onReturnKsn(Hashtable<String, String> ksnData) {
        showLogHashTable("BoxSwipeActivity onReturnKsn ksnData: ", ksnData);

        // The reader's deviceId is stored in the session, and then getOrderInfo fetches the time
        // and amount that startCheckCard needs.
        String deviceId = ksnData.get("deviceId");
        SessionManager.setDeviceId(deviceId);

        getOrderInfo();
    }

    @Override
    public void onBatteryLow(UMSSwipeBasic.BatteryStatus batteryStatus) {
        MyLog.d("BoxSwipeActivity onBatteryLow batteryStatus="
                + batteryStatus);
        // A null status is treated as LOW, so the user always sees the low-power hint here.
        batteryStatus = batteryStatus == null ? UMSSwipeBasic.BatteryStatus.LOW
                : batteryStatus;
        switch (batteryStatus) {
            case LOW:
                DialogUtil.showHint(this, R.string.powerlow);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNoDeviceDetected() {
        MyLog.d("BoxSwipeActivity onNoDeviceDetected 未检测到设备");
        // No dialog is shown once the screen is finishing, so a late disconnect does not open one
        // over a closing window.
        if (!isFinishing())
            showConnectDeviceDialog(R.string.connectedSwipeMachineFail);
    }

    @Override
    public void onDevicePlugged() {
        MyLog.d("BoxSwipeActivity onDevicePlugged");
    }

    @Override
    public void onDeviceUnplugged() {
        MyLog.d("BoxSwipeActivity onDeviceUnplugged");
    }

    @Override
    public void onDeviceConnected() {
        MyLog.d("BoxSwipeActivity onDeviceConnected 设备连接成功");
        DialogUtil.cancelLoading();
        setSwipeStatus(getResources().getString(R.string.machineConnected));
        // Device info comes first; onReturnDeviceInfo then asks for the KSN.
        mDriver.getDeviceInfo();
    }

    // 设备连接成功，开始走交易流程
    private void startCheckCard() {
        String authRandom = mServerTime + "00";
        // mServerTime must hold at least 12 characters. For a 14-character value in the form
        // yyyyMMddHHmmss, trackRandom is the yyyyMMddHHmm prefix and authRandom is the full value
        // plus "00", 16 characters in all.
        String trackRandom = mServerTime.substring(0, 12);
        String terminalTime = mServerTime;
        UMSSwipeBasic.TransactionType transactionType = UMSSwipeBasic.TransactionType.GOODS;
        // One msgType value selects the TRANSFER transaction type; every other value, including
        // null, reads as GOODS.
        if ("21000525".equals(ti.msgType)) {// 转账
            transactionType = UMSSwipeBasic.TransactionType.TRANSFER;
        }

        Hashtable<String, String> transactionParams = new Hashtable<String, String>();
        transactionParams.put("orderId", ti.orderId);
        transactionParams.put("trackRandom", trackRandom);
        transactionParams.put("authRandom", authRandom);
        transactionParams.put("amount", String.valueOf(ti.amount));
        transactionParams.put("terminalTime", terminalTime);
        // The merchant settings are passed as the strings "true" or "false" and qpsLimit as text;
        // getMerchantInfo must return a merchant here.
        transactionParams.put("isUseCDCVM", SessionManager.getMerchantInfo().isUseCDCVM ? "true" : "false");
        transactionParams.put("isNeedPIN", SessionManager.getMerchantInfo().isNeedPIN ? "true" : "false");
        transactionParams.put("isUseBINA", SessionManager.getMerchantInfo().isUseBINA ? "true" : "false");
        transactionParams.put("isUseBINB", SessionManager.getMerchantInfo().isUseBINB ? "true" : "false");
        transactionParams.put("qpsLimit", SessionManager.getMerchantInfo().qpsLimit + "");

        // In TEST and UAT environments a fixed BIN table is added as JSON in the form
        // {"binAList":[{"bank":...,"bins":[...]}],"binBList":[...]}; if building it throws,
        // binTables is sent as "".
        if (Const.Environment.TEST.equals(Env.currentEnvironment)
                || Const.Environment.UAT.equals(Env.currentEnvironment)
        ) {
            String temp = "";
            try {
                JSONObject jo = new JSONObject();
                JSONArray binAList = new JSONArray();
                JSONObject bankA = new JSONObject();
                bankA.put("bank", "银行A");
                JSONArray bankABINs = new JSONArray();
                bankABINs.put(0, "16621444");
                bankA.put("bins", bankABINs);
                binAList.put(0, bankA);

                JSONArray binBList = new JSONArray();
                JSONObject bankB1 = new JSONObject();
                bankB1.put("bank", "银行B1");
                JSONArray bankB1BINs = new JSONArray();
                bankB1BINs.put(0, "16621844");
                bankB1.put("bins", bankB1BINs);
                binBList.put(0, bankB1);

                jo.put("binAList", binAList);
                jo.put("binBList", binBList);

                temp = jo.toString();
            } catch (JSONException e) {
            }
            transactionParams.put("binTables", temp);
        }

        transactionParams.put("identifier", SessionManager.getCheckCardIdentifier());
        // Starts the card read. Progress comes through onWaitingForCard and the result through
        // onReturnCheckCardResult.
        mDriver.checkCard(pbocOption, transactionType, transactionParams);
    }

    @Override
    public void onDeviceDisconnected() {
        DialogUtil.cancelLoading();
        MyLog.d("BoxSwipeActivity onDeviceDisconnected 设备连接失败");
        if (!isFinishing())
            showConnectDeviceDialog(R.string.connectedSwipeMachineFail);
    }

    @Override
    public void onError(UMSSwipeBasic.ErrorCode code, String msg) {
        MyLog.d("BoxSwipeActivity onError code=" + code + " msg="
                + msg);
        MyLog.d("BoxSwipeActivity onError ti.transactionType" + ti.transactionType);
        String finishMsg = msg;
        // For types 1, 3 and 9, two exact reader messages are replaced with the localized
        // card-read timeout text. Example: "open cardreader error" during a type 1 payment returns
        // swipeCardTimeOut as resultDesc. Other types keep the raw message.
        switch (ti.transactionType) {
            case 1:
            case 3:
            case 9:
                if (msg != null && "open cardreader time out".equals(msg)) {
                    finishMsg = getResources().getString(R.string.swipeCardTimeOut);
                } else if (msg != null && "open cardreader error".equals(msg)) {
                    finishMsg = getResources().getString(R.string.swipeCardTimeOut);
                }
                break;
            default:
                break;
        }

        // The status line shows the raw reader message even when the returned message was
        // replaced.
        setSwipeStatus(getResources().getString(R.string.swipeMachineError)
                + msg);
        DialogUtil.cancelLoading();
        // Only the first line of the message is returned to the caller.
        finishWithCancel(MyApplication.getFirstLineOfStr(finishMsg));
    }

    @Override
    public void onDisplayText(String msg) {
        MyLog.d("BoxSwipeActivity onDisplayText msg=" + msg);
        setSwipeStatus(msg);
    }

    @Override
    public void onPowerDown() {
        MyLog.d("BoxSwipeActivity onPowerDown");
    }

    @Override
    public void onReturnAuthenticateDeviceResult(String data, String deviceId) {
        MyLog.d("BoxSwipeActivity onReturnAuthenticateDeviceResult data="
                + data + " deviceId=" + deviceId);
    }

    @Override
    public void onReturnPINResult(UMSSwipeBasic.PINResult result, String pinKsn, String pin) {
        MyLog.d("BoxSwipeActivity onReturnPINResult result=" + result
                + " pinKsn=" + pinKsn + " pin=" + (pin == null ? null : "***"));
        // Decides which PIN data go with the request: a bypass sends empty PIN fields, a cancel or
        // an unsupported result ends the screen, and an entered PIN needs both the PIN block and
        // its KSN.
        switch (result) {
            case BYPASS:
                mPersonIdDataKsn = "";
                mPinKsn = "";
                break;
            case CANCEL:
            case UNSUPPORTED:
                finishWithCancel(R.string.revokeSwipeCard);
                return;
            case ENTERED:
                // An entered result with a missing PIN block or KSN is treated as a cancelled
                // swipe rather than sent.
                if (pinKsn == null || pin == null) {
                    finishWithCancel(R.string.revokeSwipeCard);
                    return;
                }

                mPersonIdDataKsn = pin;
                mPinKsn = pinKsn;
                break;
            default:
                break;
        }

        // Types 1, 9 and 5 pay, type 3 voids and type 4 asks for the balance; any other type stops
        // here with no request and no finish.
        if (ti.transactionType == 1) {
            boxPay();
        } else if (ti.transactionType == 9) {
            boxPay();
        } else if (ti.transactionType == 5) {
            boxPay();
        } else if (ti.transactionType == 3) {
            cancelTransaction();
        } else if (ti.transactionType == 4) {
            querybalance();
        }
    }

    /*************************
     * IC卡使用
     ***************************/
    @SuppressWarnings("all")
    @Override
    public void onReturnTransactionResult(UMSSwipeBasic.TransactionResult transactionResult,
                                          Hashtable<String, String> transactionInfo) {
        // Final chip-card result from the reader. For online payments the card's TC, script and
        // reversal data are uploaded in handleOnlineTransactionResult; offline acceptance and the
        // track 2 read return their data directly.
        MyLog.d("BoxSwipeActivity onReturnTransactionResult transactionResult=" + transactionResult);
        showLogHashTable("BoxSwipeActivity onReturnTransactionResult transactionInfo: ", transactionInfo);
        setSwipeStatus(getResources().getString(R.string.returnICBusinessResult));

        switch (transactionResult) {
            case APPROVED:
                // An approved type 2 read returns the encrypted track 2 data, the KSN, the card
                // number and the reader ID instead of uploading anything.
                if (ti.transactionType == 2) {
                    handleGetTrack2DataTransactionResult(transactionInfo);
                } else {
                    handleOnlineTransactionResult(transactionResult, transactionInfo, false);
                }
                break;
            case DECLINED:
                finishWithError(getErrMsg(transactionInfo, R.string.cardDeclindTrasaction));
                break;
            case TERMINATED: {
                // A pending transaction found during the card check is resolved by looking up its
                // order first; the flag is cleared so a later TERMINATED result is handled
                // normally.
                if (mIsProcessingPendingTransaction) {
                    mIsProcessingPendingTransaction = false;
                    DialogUtil.showHint(this, R.string.unfinishedBusiness);
                    queryOrder(transactionInfo.get("orderId"), transactionResult,
                            transactionInfo);
                } else {
                    // The termination counts as a real transaction when any of pbocKsn, tcData or
                    // reversalData has a value, with reversalData counted only when the order
                    // supports reversal. Example: reversal off and only reversalData present, so
                    // the result is treated as a user cancel.
                    String pbocKsn = transactionInfo.get("pbocKsn");
                    String tcData = transactionInfo.get("tcData");
                    String reversalData = transactionInfo.get("reversalData");

                    if (!ti.supportReversal) {
                        reversalData = "";
                    }
                    // 交易终止时，如果上报数据都为空则视为用户取消。
                    if (Common.hasValue(pbocKsn) || Common.hasValue(tcData)
                            || Common.hasValue(reversalData)) {
                        handleOnlineTransactionResult(transactionResult,
                                transactionInfo, true);
                    } else {
                        finishWithError(getErrMsg(transactionInfo, R.string.user_cancel_trans));
                    }
                }

                break;
            }
            // Offline acceptance returns the reader's fields to the caller with
            // RESULT_OK_OFFLINE_PAY; nothing is sent to the server.
            case OFFLINE_ACCEPTED:
                handleOfflineTransactionResult(transactionResult, transactionInfo);
                break;
            case DEVICE_ERROR:
                finishWithError(getErrMsg(transactionInfo, R.string.deviceError));
                break;
            case CANCEL:
                // A reader cancel sets status "cancel" but still finishes through finishWithError,
                // so the caller gets RESULT_FAIL with status "cancel".
                ti.callResultStatus = "cancel";
                finishWithError(getErrMsg(transactionInfo, R.string.revokeSwipeCard));
                break;
            default:
                finishWithError(getErrMsg(transactionInfo, R.string.deviceTerminatedTrasaction));
                break;
        }
    }

    @SuppressWarnings("all")
    private void handleGetTrack2DataTransactionResult(
            Hashtable<String, String> transactionInfo) {
        Intent data = new Intent();
        data.putExtra("encTrack2Ex", transactionInfo.get("encTrack2Ex"));
        data.putExtra("trackKsn", transactionInfo.get("trackKsn"));
        data.putExtra("pan", transactionInfo.get("PAN"));
        data.putExtra("deviceId", mBoxId);
        finishWithSuccess(data);
    }

    @SuppressWarnings("all")
    private void handleOfflineTransactionResult(UMSSwipeBasic.TransactionResult transactionResult, Hashtable<String, String> transactionInfo) {
        // 设置参数
        Bundle bundle = new Bundle();
        // Every reader field is copied as a string into the bundle, and each value is logged; the
        // bundle then gets the order remark as "memo" and, in finishWithSuccessForOfflinePay, the
        // reader ID.
        Iterator<String> it = transactionInfo.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = transactionInfo.get(key);
            bundle.putString(key, value);
            MyLog.i("handleOfflineTransactionResult===" + value);
        }
        bundle.putString("memo", ti.remark);
        finishWithSuccessForOfflinePay(bundle, null);
    }

    @SuppressWarnings("all")
    private void handleOnlineTransactionResult(UMSSwipeBasic.TransactionResult transactionResult,
                                               Hashtable<String, String> transactionInfo,
                                               boolean isHandleReversal) {
        // The voucher remarks are rebuilt from the card data for every type except a void, for
        // which saveICRemarks does not run here.
        if (ti.transactionType != 3) {
            saveICRemarks(transactionInfo);
        }

        // 上报服务器
        String orderId = transactionInfo.get("orderId");
        String pbocKsn = transactionInfo.get("pbocKsn");
        String scriptData = transactionInfo.get("scriptData");
        String tcData = transactionInfo.get("tcData");
        String reversalData = transactionInfo.get("reversalData");

        ICUploadAction.Request request = new ICUploadAction.Request();
        request.boxId = mBoxId;
        request.tcIcData = tcData;
        request.scrRstIcData = scriptData;
        request.icCardDataKsn = pbocKsn;
        request.orderId = orderId;
        // Reversal data goes to the server only when the order supports reversal; otherwise an
        // empty string is sent.
        if (!ti.supportReversal) {// 订单支持冲正才传送冲正信息，否则传入为空
            request.reversalIcData = "";
        } else {
            request.reversalIcData = reversalData;
        }

        NetManager.requestServer(this, request, NetManager.TIMEOUT.NORMAL,
                ICUploadAction.Response.class,
                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        // A spoken confirmation is used only when the receipt can skip a signature
                        // and this is not a termination on an order that supports reversal;
                        // otherwise afterICUpload decides. When ti.payResponse is null,
                        // isSupportSignatureLess returns false, so voiceWord is never read from a
                        // null response.
                        mDriver.confirmTransaction();
                        if (isSupportSignatureLess() && !(isHandleReversal && ti.supportReversal)) {
                            startTTS(ti.payResponse.voiceWord);
                        } else {
                            afterICUpload(isHandleReversal, transactionInfo);
                        }
                    }

                    @Override
                    public void onError(Context context, String errorCode,
                                        String errorMsg, BaseResponse resp) {
                        mDriver.confirmTransaction();

                        // If the pay request already succeeded and the order has no reversal, a
                        // failed or timed-out upload still ends in success, since the payment
                        // stands. The flag is cleared so it affects only this upload.
                        if (transactionSuccess && !ti.supportReversal) {
                            transactionSuccess = false;// 交易已成功，此次是补传IC数据
                            finishWithSuccess();
                        } else {
                            mDriver.confirmTransaction();
                            afterICUpload(isHandleReversal, transactionInfo);
                        }
                    }

                    @Override
                    public void onTimeout(Context context) {
                        mDriver.confirmTransaction();

                        if (transactionSuccess && !ti.supportReversal) {
                            transactionSuccess = false;// 交易已成功，此次是补传IC数据
                            finishWithSuccess();
                        } else {
                            mDriver.confirmTransaction();
                            afterICUpload(isHandleReversal, transactionInfo);
                        }
                    }
                });
    }

    @SuppressWarnings("all")
    private void afterICUpload(boolean isHandleReversal,
                               Hashtable<String, String> transactionInfo) {
        // A termination on an order that supports reversal is reported as reverseOk through
        // finishWithError; all other cases open the voucher screen when a sale slip is supported,
        // or finish with success.
        if (isHandleReversal) {
            if (ti.supportReversal) {
                finishWithError(R.string.reverseOk);
            } else if (ti.supportSaleSlip) {
                goToSaleSlip();// 去电子签名界面
            } else {
                finishWithSuccess(transactionInfo);
            }
        } else {
            if (ti.supportSaleSlip) {
                goToSaleSlip();// 去电子签名界面
            } else {
                finishWithSuccess(transactionInfo);
            }
        }
    }

    @SuppressWarnings("all")
    private void handlePendingTransaction(
            UMSSwipeBasic.TransactionResult transactionResult,
            Hashtable<String, String> transactionInfo) {
        String orderId = transactionInfo.get("orderId");
        String pbocKsn = transactionInfo.get("pbocKsn");
        String scriptData = transactionInfo.get("scriptData");
        String tcData = transactionInfo.get("tcData");
        String reversalData = transactionInfo.get("reversalData");

        // With no script, TC or reversal data there is nothing to upload, so the reader is
        // confirmed and the current order starts at once.
        if (StringUtils.isEmpty(scriptData) && StringUtils.isEmpty(tcData)
                && StringUtils.isEmpty(reversalData)) {
            mDriver.confirmTransaction();
            getOrderInfo();
        } else {
            ICUploadAction.Request request = new ICUploadAction.Request();
            request.boxId = mBoxId;
            request.tcIcData = tcData;
            request.scrRstIcData = scriptData;
            request.icCardDataKsn = pbocKsn;
            request.orderId = orderId;
            if (!ti.supportReversal) {// 订单支持冲正才传送冲正信息，否则传入为空
                request.reversalIcData = "";
            } else {
                request.reversalIcData = reversalData;
            }


            // The block below sets reversalIcData in both branches, so the value sent depends only
            // on postReversalData: reversalData goes up only for a credit-for-load order.
            if (postReversalData) {
                postReversalData = false;
                request.reversalIcData = reversalData;
            } else {
                request.reversalIcData = "";
            }

            NetManager.requestServer(this, request, NetManager.TIMEOUT.NORMAL,
                    ICUploadAction.Response.class,
                    new DefaultRequestCallback() {
                        @Override
                        public void onSuccess(Context context, BaseResponse resp) {
                            mDriver.confirmTransaction();
                            getOrderInfo();
                        }

                        @Override
                        public void onError(Context context, String errorCode,
                                            String errorMsg, BaseResponse resp) {
                            // An error that still carries a server response counts as processed,
                            // so the flow goes on; with no response, the screen ends with
                            // ICPostError.
                            if (resp != null) {
                                mDriver.confirmTransaction();
                                getOrderInfo();
                            } else {
                                finishWithError(getResources().getString(R.string.ICPostError));
                            }
                        }

                        @Override
                        public void onTimeout(Context context) {
                            ti.callResultStatus = "timeout";
                            finishWithError(R.string.ICPostTimeOut);
                        }
                    });
        }
    }

    @Override
    public void onReturnPowerOnIccResult(boolean isSuccess, String ksn,
                                         String atr, int artLength) {
        MyLog.d("BoxSwipeActivity onReturnPowerOnIccResult isSuccess="
                + isSuccess + " ksn=" + ksn + " atr=" + atr + " artLength="
                + artLength);
    }

    @Override
    public void onReturnPowerOffIccResult(boolean isSuccess) {
        MyLog.d("BoxSwipeActivity onReturnPowerOffIccResult isSuccess="
                + isSuccess);
    }

    @Override
    public void onReturnApduResult(boolean isSuccess, String apdu,
                                   int apduLength) {
        MyLog.d("BoxSwipeActivity onReturnApduResult isSuccess=" + isSuccess
                + " apdu=" + apdu + " apduLength=" + apduLength);
    }

    @Override
    public void onReturnUpdateAIDResult(boolean result) {
        MyLog.d("BoxSwipeActivity onReturnUpdateAIDResult result=" + result);
    }

    @Override
    public void onReturnUpdateRIDResult(boolean result) {
        MyLog.d("BoxSwipeActivity onReturnUpdateRIDResult result=" + result);
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> applicationList) {

    }

    @Override
    public void onStartPboc() {
        MyLog.d("BoxSwipeActivity onStartPboc");
        setSwipeStatus(getResources().getString(R.string.startPBOC));
    }

    @SuppressWarnings("all")
    @Override
    public void onRequestOnlineProcess(Hashtable<String, String> decodeData) {
        showLogHashTable("BoxSwipeActivity onRequestOnlineProcess decodeData: ",
                decodeData);
        mPbocKsn = decodeData.get("pbocKsn");
        mCardSeqNo = decodeData.get("cardSeqNum");
        mICData = decodeData.get("icData");

        mTrackKsn = decodeData.get("trackKsn");
        mTrack2DataKsn = decodeData.get("encTrack2Ex");
        mPinKsn = decodeData.get("pinKsn");
        mPersonIdDataKsn = decodeData.get("encPIN");

        MyLog.d("-----BoxSwipeActivity::ti.transactionType::"
                + ti.transactionType);
        // Voucher remarks are saved except for a void (type 3).
        if (ti.transactionType != 3) {
            // 保存IC卡标记信息
            saveICRemarks(decodeData);
        }

        // Types 1, 9 and 5 pay, type 3 voids and type 4 asks for the balance; any other type,
        // including 2, 7 and 8, ends as a cancel with unknownRequest.
        if (ti.transactionType == 1) {
            boxPay();
        } else if (ti.transactionType == 9) {
            boxPay();
        } else if (ti.transactionType == 3) {
            cancelTransaction();
        } else if (ti.transactionType == 4) {
            querybalance();
        } else if (ti.transactionType == 5) {
            boxPay();
        } else {
            finishWithCancel(R.string.unknownRequest);
        }
    }

    @Override
    public void onReturnPAN(String pan) {
        MyLog.d("BoxSwipeActivity onReturnPAN pan=" + pan);
        setSwipeStatus(getResources().getString(R.string.returnCarNo) + pan);
    }

    @Override
    public void onReturnOfflineInquiry(Hashtable<String, Object> result) {
        MyLog.d("BoxSwipeActivity onReturnOfflineInquiry->" + "result=" + result);

        if (ti.transactionType == 7) {
            handleOfflineBanlanceInquiry(result);
        } else if (ti.transactionType == 8) {
            handleOfflineTransDetailInquiry(result);
        }
    }

    @SuppressWarnings("all")
    private void handleOfflineBanlanceInquiry(Hashtable<String, Object> result) {
        Bundle bundle = new Bundle();
        Iterator<String> it = result.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (!"Transactions".equals(key)) {
                String bundleValue = (String) result.get(key);
                bundle.putString(key, bundleValue);
            }
        }

        finishWithSuccessForOfflinePay(bundle, null);
    }

    @SuppressWarnings("all")
    private void handleOfflineTransDetailInquiry(Hashtable<String, Object> result) {
        ArrayList<HashMap<String, String>> transactionList = new ArrayList<HashMap<String, String>>();
        // The list stored under "Transactions" is returned as it is, or null when the key is
        // absent; the bundle carries only the deviceId.
        transactionList = (ArrayList<HashMap<String, String>>) result
                .get("Transactions");

        finishWithSuccessForOfflinePay(new Bundle(), transactionList);
    }

    @Override
    public void onBackPressed() {
        if (ti.transactionType == 1
                || ti.transactionType == 9
                || ti.transactionType == 5
                || ti.transactionType == 3
                || ti.transactionType == 2
                || ti.transactionType == 4) {
            showExitPayDialog();
        } else {
            if (mDriver != null) {
                mDriver.resetUMSSwipe();
                mDriver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
            }
            finishWithCancel();
            DialogUtil.cancelLoading();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @SuppressWarnings("all")
    private void getOrderInfo() {
        // A track 2 read (type 2) has no order to look up. The local time is set first, then
        // replaced with the server time, and the amount is forced to 0.
        if (ti.transactionType == 2) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            mServerTime = sdf.format(new Date());
            GetServerTimeAction.GetServerTimeRequest getServerTimeRequest = new GetServerTimeAction.GetServerTimeRequest();
            NetManager.requestServer(this, getServerTimeRequest,
                    NetManager.TIMEOUT.NORMAL, GetServerTimeAction.GetServerTimeResponse.class, new DefaultRequestCallback() {
                        @Override
                        public void onSuccess(Context context, BaseResponse resp) {
                            GetServerTimeAction.GetServerTimeResponse respData = (GetServerTimeAction.GetServerTimeResponse) resp;
                            mServerTime = respData.ServerTime + "00";
                            ti.amount = 0;
                            startCheckCard();
                        }
                        @Override
                        public void onError(Context context, String errorCode,
                                            String errorMsg, BaseResponse resp) {
                            finishWithError(errorMsg);
                        }

                        @Override
                        public void onTimeout(Context context) {
                            finishWithError(R.string.connect_timeout);
                        }
                    });
        } else {
            GetOrderInfoAction.Request request = new GetOrderInfoAction.Request();
            request.orderId = ti.orderId;

            if (ti.transactionType == 9) {
                request.billsMID = ti.billsMID;
                request.billsTID = ti.billsTID;
                request.customerId = "";
                request.employee = null;
                request.operator = "000001";
            }

            NetManager.requestServer(this, request,
                    NetManager.TIMEOUT.NORMAL,
                    GetOrderInfoAction.Response.class,
                    new DefaultRequestCallback() {
                        @Override
                        public void onSuccess(Context context, BaseResponse resp) {
                            GetOrderInfoAction.Response response = (GetOrderInfoAction.Response) resp;
                            // A void (type 3) is allowed only for an order whose state is "1"; any
                            // other state ends with notcancelorder.
                            if (ti.transactionType == 3
                                    && !"1".equals(response.orderState)) {
                                finishWithError(R.string.notcancelorder);
                            } else {
                                // serverTime must have at least 14 characters, and orderAmt must
                                // be a whole number. Example: orderAmt "1250" gives ti.amount
                                // 1250, which startCheckCard sends to the reader as "1250".
                                mServerTime = response.serverTime.substring(0, 14);
                                ti.amount = Integer.parseInt(response.orderAmt);
                                startCheckCard();
                            }

                        }
                        @Override
                        public void onTimeout(Context context) {
                            ti.callResultStatus = "timeout";
                            finishWithError(R.string.connect_timeout);
                        }

                        @Override
                        public void onError(Context context, String errorCode,
                                            String errorMsg, BaseResponse resp) {
                            finishWithError(errorMsg);
                        }
                    });
        }
    }

    /**
     * 退出支付流程
     */
    public void showExitPayDialog() {
        // Confirming resets and detaches the reader and ends as a cancelled swipe; no action is
        // given for the negative button, so the transaction goes on.
        DialogUtil.showConfirmDialog(BoxSwipeActivity.this, R.string.exit_pay, R.string.ok,
                R.string.no, new Runnable() {
                    @Override
                    public void run() {
                        if (mDriver != null) {
                            mDriver.resetUMSSwipe();
                            mDriver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
                        }
                        finishWithCancel(R.string.revokeSwipeCard);
                        DialogUtil.cancelLoading();
                    }
                }, null);
    }

    // /////////////////////////////////////////////
    // 页面跳转逻辑
    // /////////////////////////////////////////////
    @SuppressWarnings("all")
    private void goToSaleSlip() {
        // Opens the voucher and signature screen with the current ti; its result comes back under
        // RESULT_ELECTRICSIGNATURE.
        Intent intent = new Intent(this, ElectricVoucherActivity.class);
        intent.putExtra("TransactionInfo", ti);
        startActivityForResult(intent, RESULT_ELECTRICSIGNATURE);
    }

    @Override
    public void onReturnPrintInfoResult(UMSSwipeBasic.PrintInfoResult result) {
        MyLog.d("BoxSwipeActivity onReturnPrintInfoResult result="
                + result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The device manager must return RESULT_OK to retry the connection; the GPS screen and any
        // other request code retry whatever their result.
        Log.i("TAG", "onActivityResult--->" + resultCode);
        switch (requestCode) {
            case RESULT_DEVICE_SET:
                if (resultCode == RESULT_OK) {
                    checkGPS();
                } else {
                    finishWithCancel();
                }
                break;
            case RESULT_OPEN_GPS:
                checkGPS();
                break;
            case RESULT_ELECTRICSIGNATURE: {
                Intent intent = new Intent();
                // The voucher's TransactionInfo and SaleSlipResult are passed on, and the result
                // is RESULT_OK even when the voucher screen returned something else or no data.
                if (data != null) {
                    intent.putExtra("TransactionInfo", (Parcelable) data.getParcelableExtra("TransactionInfo"));
                    intent.putExtra("SaleSlipResult", (Parcelable) data.getParcelableExtra("SaleSlipResult"));
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            default:
                checkGPS();
                break;
        }
    }

    @Override
    public void onReturnUpgradeFirmwareProgress(
            UMSSwipeBasic.UpgradeFirmwareInfo upgradeFirmwareInfo, String result) {
        MyLog.d("BoxSwipeActivity onReturnUpgradeFirmwareProgress info="
                + upgradeFirmwareInfo + " msg=" + result);
    }

    @Override
    public void onReturnGetOfflineTransactionsResult(
            int result, ArrayList<Hashtable<String, String>> offlineTxnList) {
        MyLog.d("BoxSwipeActivity onReturnGetOfflineTransactionsResult count="
                + result + " transList=");
        for (Hashtable<String, String> itemData : offlineTxnList) {
            showLogHashTable(
                    "BoxSwipeActivity onReturnGetOfflineTransactionsResult transList: ",
                    itemData);
        }
    }

    @Override
    public void onReturnGetOfflineTransactionInfoResult(
            Hashtable<String, String> offlineTxnInfoData) {
        showLogHashTable(
                "BoxSwipeActivity onReturnGetOfflineTransactionInfoResult data: ",
                offlineTxnInfoData);
    }

    // /////////////////////////////////////////////
    // 其他公共逻辑
    // /////////////////////////////////////////////

    /*** 交易失败具体原因 */
    private String getErrMsg(Hashtable<String, String> transactionInfo,
                             int defaultValue) {
        // Picks a message from the reader's errCode and errInfo; any code not listed falls back to
        // the given resource.
        String result;
        String errInfo = transactionInfo.get("errInfo");
        // errCode is parsed as decimal text: "245" matches 0xF5. A missing or non-numeric code
        // throws NumberFormatException, which is caught, and leaves MAX_VALUE, so the default
        // message is used.
        int error = Integer.MAX_VALUE;
        try {
            String errCode = transactionInfo.get("errCode");
            error = Integer.parseInt(errCode);
        } catch (NumberFormatException e) {
        }

        switch (error) {
            case 0xF5:
                result = getResources().getString(R.string.over_ecash_balance_up_limit);
                break;
            case 0xFA:
                result = getResources().getString(R.string.do_not_support_qpboc);
                break;
            case 0xF8:
                result = getResources().getString(R.string.trans_only_for_qpboc);
                break;
            case 0xF9:
                result = getResources().getString(R.string.just_qpboc);
                break;
            case 0xFE:
                result = getResources().getString(R.string.fallback);
                break;
            case 0xFC:
                // For these four codes the reader's own errInfo text is returned as it is, and it
                // may be null.
                result = errInfo;
                break;
            case 0xFB:
                result = errInfo;
                break;
            case 0xFD:
                result = errInfo;
                break;
            case 0xFF:
                result = errInfo;
                break;
            default:
                result = getResources().getString(defaultValue);
                break;
        }

        return result;
    }

    /**
     * Hides the magnetic swipe panel and the top box label. The bottom label is shown only on the
     * phone layout, and the magnetic card label is shown. The IC and contactless variants below
     * follow the same pattern.
     */
    private void goneMSCContent() {
        mcr_card.setVisibility(View.GONE);
        mcr_card_content.setVisibility(View.GONE);
        box_top.setVisibility(View.GONE);
        if(!Env.isPadVersion)box_bottom.setVisibility(View.VISIBLE);
        tvSwipeCard.setVisibility(View.VISIBLE);
    }

    private void goneICContent() {
        ic_swipe.setVisibility(View.GONE);
        ic_swipe_content.setVisibility(View.GONE);
        box_top.setVisibility(View.GONE);
        if(!Env.isPadVersion)box_bottom.setVisibility(View.VISIBLE);
        tvIcCard.setVisibility(View.VISIBLE);
    }

    private void goneQPASSContent() {
        ic_swipe_contactless.setVisibility(View.GONE);
        ic_swipe_contactless_content.setVisibility(View.GONE);
        box_top.setVisibility(View.GONE);
        if(!Env.isPadVersion)box_bottom.setVisibility(View.VISIBLE);
        tvIcPlayCard.setVisibility(View.VISIBLE);
    }

    private String getValue(String value) {
        // Turns null into ""; used before putting values into a Hashtable, which does not accept
        // nulls.
        String result = "";

        if (value == null) {
            result = "";
        } else {
            result = value;
        }
        return result;
    }

    /**
     * Parses "key:value|key:value" text into a map; a null mark gives an empty map. Example:
     * "TC:AB12|CVR:|UNPR" gives TC=AB12, CVR="" and UNPR="". Only the text between the first and
     * second colon is kept, and a repeated key keeps its last value.
     */
    private HashMap<String, String> getMarkMap(String mark) {
        HashMap<String, String> map = null;
        if (mark == null) {
            map = new HashMap<String, String>();
        } else {
            map = new HashMap<String, String>();
            String[] strings = mark.split("\\|");
            for (String s : strings) {
                String[] temp = s.split(":");
                if (temp.length > 1) {
                    map.put(temp[0], temp[1]);
                } else {
                    map.put(temp[0], "");
                }
            }
        }

        return map;
    }

    /**
     * Turns the reader's mark fields into SignRemarkInfo lines for the voucher and stores them in
     * the session, where the voucher screen can read them.
     */
    @SuppressWarnings("all")
    private void saveICRemarks(Hashtable<String, String> transactionInfo) {

        List<SignRemarkInfo> signRemarkList = new ArrayList<SignRemarkInfo>();

        MyLog.d("BoxSwipeActivity saveICRemarks " + transactionInfo.get("mark"));

        HashMap<String, String> map = getMarkMap(transactionInfo.get("mark"));
        Iterator<String> markItem = map.keySet().iterator();

        while (markItem.hasNext()) {
            SignRemarkInfo remarkInfo = new SignRemarkInfo();
            String markKey = markItem.next();

            // Some reader keys are renamed for the voucher: TC becomes ARQC, UNPR becomes UnprNo
            // and CVR becomes CVMR; other keys are used as they are.
            if ("TC".equals(markKey)) {
                remarkInfo.id = "ARQC";
                remarkInfo.name = "ARQC";
            } else if ("UNPR".equals(markKey)) {
                remarkInfo.id = "UnprNo";
                remarkInfo.name = "UnprNo";
            } else if ("CVR".equals(markKey)) {
                remarkInfo.id = "CVMR";
                remarkInfo.name = "CVMR";
            } else if ("Term Capa".equals(markKey)) {
                // Only the id is set for this key, with its space removed, giving "TermCapa".
                remarkInfo.id = "Term Capa".replace(" ", "");
            } else {
                remarkInfo.id = markKey;
                remarkInfo.name = markKey;
            }

            // The literal text "null" from the reader is shown as an empty value.
            remarkInfo.value = "null".equals(map.get(markKey)) ? "" : map
                    .get(markKey);

            signRemarkList.add(remarkInfo);
        }

        // A load (type 5) adds a bold ("HB") balance line, "RMB " plus cardBalance formatted by
        // Common.moneyTran; a missing or "null" balance is formatted from "".
        if (ti.transactionType == 5) {
            String cardBalance = transactionInfo.get("cardBalance");
            SignRemarkInfo balance = new SignRemarkInfo();
            balance.id = "cardBalance";
            balance.name = getString(R.string.electric_voucher_balance);
            balance.value = "RMB "
                    + Common.moneyTran(cardBalance == null
                    || "null".equals(cardBalance) ? "" : cardBalance, 1);
            balance.fontStyle = "HB";
            signRemarkList.add(balance);
        }

        SessionManager.setSignRemarkList(signRemarkList);
    }

    /**
     * Returns false when the request has no sourceLocation, after showing a hint, resetting the
     * location listener, ending the screen as a cancel and detaching the reader. Each caller must
     * send nothing when it gets false.
     */
    private boolean hasLocationInRequestParam(BaseRequest request) {
        boolean result = true;

        if (StringUtil.isBlank(request.sourceLocation)) {
            DialogUtil.showHint(this, R.string.box_swipe_relocation_fail);
            LocationManager.getInstance().reSetListener(new MyLocationListener());
            finishWithCancel();

            if (mDriver != null) {
                mDriver.resetUMSSwipe();
                mDriver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
            }

            result = false;
        }

        return result;
    }

    private void showLogHashTable(String title, Hashtable<String, String> hashtab) {
        // Logs each key and value; the table must not be null.
        Iterator<String> iterator = hashtab.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            MyLog.d(title + key + "=" + hashtab.get(key));
        }
    }

    private void startTTS(final String words) {
        // The loading dialog stays up until speechFinish closes it at the end of speech or on an
        // error.
        DialogUtil.showLoading(this, R.string.connectInternet, false);
        speechSynthesizer = new SpeechSynthesizer(getApplicationContext(), "holder", new NewSpeechSynthesizerListener());

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The API key and secret key come from the manifest meta-data. If the package lookup
            // fails, the error is reported through MobclickAgent and nothing is spoken.
            String apiKey = appInfo.metaData.getString("com.baidu.apiKey");
            String secretKey = appInfo.metaData.getString("com.baidu.secretKey");
            speechSynthesizer.setApiKey(apiKey, secretKey);
        } catch (PackageManager.NameNotFoundException e) {
            MobclickAgent.reportError(this, e.getMessage());
            e.printStackTrace();
            return;
        }

        // Speech plays on the music stream, and the hardware volume keys are set to that same
        // stream.
        speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parameters must be set before speak. speak runs off the UI thread, and a nonzero
                // return ends the activity like a finished speech.
                setParams();
                // 调用合成
                int ret = speechSynthesizer.speak(words);
                if (ret != 0) {
                    MyLog.d("开始合成器失败：" + errorCodeAndDescription(ret));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speechFinish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Called on the worker thread in startTTS right before speak. Each call passes a parameter
     * name and its value as strings.
     */
    private void setParams() {
        // 设置在线发声音人
        speechSynthesizer.setParam("per", "0");
        // 设置合成音量
        speechSynthesizer.setParam("vol", "5");
        // 设置合成语速
        speechSynthesizer.setParam("spd", "5");
        // 设置合成音调
        speechSynthesizer.setParam("pit", "5");
        speechSynthesizer.setParam("aue", "1");
        speechSynthesizer.setParam("rate", "4");
        speechSynthesizer.setParam("lan", "ZH");
        speechSynthesizer.setParam("num", "0");
        speechSynthesizer.setParam("en", "0");
        speechSynthesizer.setParam("puc", "0");
        speechSynthesizer.setParam("bcg", "0");
        speechSynthesizer.setParam("sty", "0");
        speechSynthesizer.setParam("ter", "0");
    }

    private String errorCodeAndDescription(int errorCode) {
        // Formats a speech error as its description followed by the numeric code in brackets.
        String errorDescription = SpeechError.errorDescription(errorCode);
        return errorDescription + "(" + errorCode + ")";
    }

    /**
     * Callbacks from the speech synthesizer. onError and onSpeechFinish both call speechFinish, so
     * either one ends the screen; the other callbacks only log.
     */
    class NewSpeechSynthesizerListener implements SpeechSynthesizerListener {

        @Override
        public void onSpeechStart(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("朗读开始");
        }

        @Override
        public void onSpeechResume(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("朗读继续");
        }

        @Override
        public void onSpeechProgressChanged(
                SpeechSynthesizer speechSynthesizer, int progress) {
        }

        @Override
        public void onSpeechPause(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("朗读已暂停");
        }

        @Override
        public void onError(SpeechSynthesizer speechSynthesizer,
                            SpeechError speechError) {
            MyLog.d("发生错误："
                    + speechError.errorDescription + "("
                    + speechError.errorCode + ")");
            speechFinish();
        }

        @Override
        public void onSpeechFinish(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("朗读已停止");
            speechFinish();
        }

        @Override
        public void onNewDataArrive(SpeechSynthesizer speechSynthesizer,
                                    byte[] audioData, boolean isLastData) {
            MyLog.d("新的音频数据：" + audioData.length + (isLastData ? "(end)" : ""));
        }

        @Override
        public void onBufferProgressChanged(
                SpeechSynthesizer speechSynthesizer, int progress) {
        }

        @Override
        public void onStartWorking(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("开始工作，请等待数据...");
        }

        @Override
        public void onCancel(SpeechSynthesizer speechSynthesizer) {
            MyLog.d("已取消");
        }
    }

    private void speechFinish() {
        // Closes the loading dialog and returns success with the NO_ELECTRIC flag, so no
        // electronic voucher is made.
        DialogUtil.cancelLoading();
        finishWithSuccessNoElectric();
    }

    /**
     * A receipt may skip a signature only when the merchant flag is "1", the paid amount is at or
     * below the merchant limit, VoucherType is 1 and the type is not 9. Example: total "300" with
     * limit "300" qualifies, "300.01" does not. Any null or unparsable value throws inside the try
     * and gives false.
     */
    private boolean isSupportSignatureLess() {
        boolean result = false;
        try {
            double amount = Double.parseDouble(ti.payResponse.totalAmount);
            double limitAmount = Double.parseDouble(SessionManager.getMerchantInfo().supportSignatureLessAmount);
            if ("1".equals(SessionManager.getMerchantInfo().isSupportSignatureLess)
                    && amount <= limitAmount && ti.VoucherType == 1
                    && ti.transactionType != 9) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Listener for the location request started by checkGPS. A blank location ends the screen as
     * in hasLocationInRequestParam; a valid one starts the animation, which does nothing if it is
     * already running, and connects the reader.
     */
    private class MyLocation extends MyLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The parent handler runs first; the location is then read back through
            // LocationManager, not from the argument.
            super.onReceiveLocation(location);
            DialogUtil.cancelLoading();

            MyLog.d("重新定位信息：" + LocationManager.getLocation() + "，地址："
                    + LocationManager.getAdress());

            try {
                if (StringUtil.isBlank(LocationManager.getLocation())) {
                    DialogUtil.showHint(BoxSwipeActivity.this,
                            R.string.box_swipe_relocation_fail);
                    LocationManager.getInstance().reSetListener(
                            new MyLocationListener());
                    finishWithCancel();

                    if (mDriver != null) {
                        mDriver.resetUMSSwipe();
                        mDriver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
                    }
                } else {
                    playAnimation();
                    connectDevice();
                }
            } catch (Exception e) {
                MyLog.d("重新定位失败", e);
            }
        }
    }
}
