/*
 * Shows a payment QR code and, for show types above zero, waits for the payment outcome. A delayed
 * status query fires after PAY_TIMEOUT, or earlier when a broadcast reports success for the same
 * bill. The query result opens QRCodePayResultActivity for a result; onActivityResult relays
 * cancel or OK to the caller and finishes, or re-arms the delayed query on scan-again. For show
 * types of zero or less, the code can instead be saved as an image through a long-press bottom
 * dialog. mHandler, isQueried and queryStatusTask are shared by the delayed post, the receiver and
 * the retry dialogs.
 */
package com.chinaums.mpos.business.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.delegate.QRCodeViewDelegate;
import com.chinaums.mpos.business.model.QRCodeModel;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryQRCodeBillStatusAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class QRCodeActivity extends AbBindActivity<QRCodeViewDelegate, QRCodeModel> {
    public static final String ACTION_BILL_STATUS_PUSH = "ACTION_BILL_STATUS_PUSH";
    private static final int QRCODE_RESULT_REQUEST = 0x01;
    /**
     * The value is in milliseconds for Handler.postDelayed: 30 * 1000 * 3 gives 90000.
     */
    private static final long PAY_TIMEOUT = 30 * 1000 * 3;// 实际超过1分半未返回支付状态

    private Handler mHandler = new Handler();
    /**
     * Set when a status query starts, so a later success push does not start a second query. It is
     * cleared only on scan-again.
     */
    private AtomicBoolean isQueried = new AtomicBoolean(false);
    /**
     * Reads the bill number and date from the bean each time it runs. It is posted by the initial
     * delay, the receiver, both retry dialogs and scan-again.
     */
    private Runnable queryStatusTask = new Runnable() {
        @Override
        public void run() {
            isQueried.set(true);
            String billNo = mDataModel.getBean().getBillNo();
            String billDate = mDataModel.getBean().getBillDate();
            mDataModel.queryStatus(QRCodeActivity.this, billNo, billDate, new DefaultRequestCallback() {
                @Override
                public void onSuccess(Context context, BaseResponse response) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("msgCode", "success");
                    MobclickAgent.onEvent(context, "syt_trans_pay_status_query_cscanb_pv", map);
                    QueryQRCodeBillStatusAction.Response result = (QueryQRCodeBillStatusAction.Response) response;
                    MyLog.i("QRCodeActivity::queryStatus()::onSuccess()::" + response._rawJson);
                    Intent intent = new Intent(getApplicationContext(), QRCodePayResultActivity.class);
                    // The raw JSON is forwarded rather than the parsed object. RESULT_TYPE_QR_CODE
                    // makes the result screen render it straight from its bean.
                    intent.putExtra("billStatusResponse", response._rawJson);
                    intent.putExtra("resultType", QRCodePayResultActivity.RESULT_TYPE_QR_CODE);
                    startActivityForResult(intent, QRCODE_RESULT_REQUEST);
                }

                @Override
                public void onError(Context context, String errorCode, String errorMessage, BaseResponse response) {
                    super.onError(context, errorCode, errorMessage, response);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("msgCode", errorCode);
                    MobclickAgent.onEvent(context, "syt_trans_pay_status_query_cscanb_pv", map);
                    MyLog.e("QRCodeActivity::queryStatus()::onError()::" + "errorCode:" + errorCode + ";errorMsg:"
                            + errorMessage + ";resp:" + (response == null ? "resp is null" : response._rawJson));
                    // Retry posts the same task again; isQueried stays true, so pushes are still
                    // ignored. Cancel returns RESULT_CANCEL with a message and closes this screen.
                    mViewDelegate.showConfirmDialog(R.string.mposQRCodePageQueryResultFail, new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(queryStatusTask);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("msg", getString(R.string.mposQRCodePageUserCancelQuery));
                            setResult(QRCodePayResultActivity.RESULT_CANCEL, intent);
                            finish();
                        }
                    });
                }

                @Override
                public void onTimeout(Context context) {
                    super.onTimeout(context);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("msgCode", "timeout");
                    MobclickAgent.onEvent(context, "syt_trans_pay_status_query_cscanb_pv", map);
                    // Offers the same retry-or-cancel choice as the error path, but with the
                    // timeout message.
                    mViewDelegate.showConfirmDialog(R.string.mposQRCodePageQueryResultTimeout, new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(queryStatusTask);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("msg", getString(R.string.mposQRCodePageUserCancelQuery));
                            setResult(QRCodePayResultActivity.RESULT_CANCEL, intent);
                            finish();
                        }
                    });
                }
            });
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String billNo = intent.getStringExtra("billNo");
            String billDate = intent.getStringExtra("billDate");
            String result = intent.getStringExtra("result");
            // A push counts only when this screen is waiting for a payment (show type above zero)
            // and both bill number and date match the current bill. Null extras never match.
            if (mDataModel.getBean().getShowType() > 0 && billNo != null
                    && billNo.equals(mDataModel.getBean().getBillNo()) && billDate != null
                    && billDate.equals(mDataModel.getBean().getBillDate())) {

                // Only a success result that arrives before any query has started cancels the
                // pending delayed query and runs it at once, so the bill is not queried twice.
                if ("S".equals(result) && !isQueried.get()) {
                    mHandler.removeCallbacks(queryStatusTask);
                    mHandler.post(queryStatusTask);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(ACTION_BILL_STATUS_PUSH);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, filter);

        // Runs before every getBean() read in this method and in the handler task and receiver
        // above.
        mDataModel.saveIntentData(getIntent());
        // 根据界面显示类型，显示不同的view
        mViewDelegate.updateView(mDataModel.getBean().getShowType(), mDataModel.getBean().getAmount(),
                mDataModel.getBean().getPayUrl());
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_bottom_list_btn1:
                        mViewDelegate.dismissBottomDialog();
                        String customerId = SessionManager.getCustomerId();
                        // The file name is MyQRCode_ plus the customer id, then _ and the cashier
                        // id number when a cashier is in session. For example, customer C1 with
                        // cashier 7 gives MyQRCode_C1_7.jpg, and with no cashier MyQRCode_C1.jpg.
                        String filename = "MyQRCode_" + customerId;
                        if (SessionManager.getCasher() != null) {
                            filename += "_" + SessionManager.getCasher().getCasherIdNo() + ".jpg";
                        } else {
                            filename += ".jpg";
                        }
                        File resultFile = mDataModel.saveQRCodeToFile(QRCodeActivity.this,
                                mViewDelegate.getQRCode(), filename);
                        // A null file from the model counts as a failed save. On success, the
                        // toast appends the absolute path.
                        if (resultFile != null) {
                            mViewDelegate.toast(getString(R.string.mposQRCodePageSaveSuccess)
                                    + resultFile.getAbsolutePath());
                        } else {
                            mViewDelegate.toast(getString(R.string.mposQRCodePageSaveFail));
                        }
                        break;
                    case R.id.dialog_bottom_list_btn2:
                        mViewDelegate.dismissBottomDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        // 初始化弹出层
        mViewDelegate.initBottomDialog(onClickListener);

        // Show types of zero or less never post the status query, and only they get the long-press
        // save menu. Returning false leaves the long press unconsumed.
        if (mDataModel.getBean().getShowType() <= 0) {
            mViewDelegate.setQRCodeLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mViewDelegate.showBottomDialog();
                    return false;
                }
            });
        }

        if (mDataModel.getBean().getShowType() > 0) {
            // Schedules the first status query 90 seconds after the code is shown. A matching
            // success push can bring it forward.
            mHandler.postDelayed(queryStatusTask, PAY_TIMEOUT);
        }
    }

    @Override
    protected Class<QRCodeViewDelegate> getViewDelegateClass() {
        return QRCodeViewDelegate.class;
    }

    @Override
    protected Class<QRCodeModel> getDataModelClass() {
        return QRCodeModel.class;
    }

    @Override
    protected void exitCurrentPage(String statusCode, String statusMessage, Bundle exitOptionBundle) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel, the result screen's intent is passed through, so its msg extra reaches this
        // activity's caller. On OK, no data is returned.
        if (requestCode == QRCODE_RESULT_REQUEST && QRCodePayResultActivity.RESULT_CANCEL == resultCode) {
            setResult(QRCodePayResultActivity.RESULT_CANCEL, data);
            finish();
        } else if (requestCode == QRCODE_RESULT_REQUEST && Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == QRCODE_RESULT_REQUEST && QRCodePayResultActivity.RESULT_SCAN_AGAIN == resultCode) {
            // Scan-again re-arms polling only for payment show types. isQueried is cleared so
            // pushes count again, and any pending query is removed before a fresh 90-second delay.
            if (mDataModel.getBean().getShowType() > 0) {
                isQueried.set(false);
                mHandler.removeCallbacks(queryStatusTask);
                mHandler.postDelayed(queryStatusTask, PAY_TIMEOUT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mViewDelegate.dismissBottomDialog();
        mViewDelegate.releaseQRCodeBitmap();

        // removeCallbacksAndMessages(null) drops every pending post on this handler, including the
        // delayed query and any retry, before the receiver is unregistered.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mReceiver);

        super.onDestroy();
    }
}
