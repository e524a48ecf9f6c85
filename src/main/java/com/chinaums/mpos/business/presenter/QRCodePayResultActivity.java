/*
 * Shows the outcome of a QR code payment or of a mobile pay or revoke, chosen by the result type
 * in the saved intent data, and reports the user's choice back as a result code. QR code results
 * are drawn directly from the bean. Mobile pay and revoke either show a failure view when there is
 * no transaction info, or run mQueryOrderTask and show the success view. A failed or timed-out
 * query opens a dialog whose confirm re-runs the same task and whose cancel finishes with
 * RESULT_CANCEL.
 */
package com.chinaums.mpos.business.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.delegate.QRCodePayResultViewDelegate;
import com.chinaums.mpos.business.model.QRCodePayResultModel;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;

import java.util.ArrayList;
import java.util.List;

public class QRCodePayResultActivity extends AbBindActivity<QRCodePayResultViewDelegate, QRCodePayResultModel> {

    /**
     * QRCodeActivity.onActivityResult reads these codes: RESULT_CANCEL is forwarded to its caller,
     * and RESULT_SCAN_AGAIN restarts its status polling. The values 10 and 11 stay clear of
     * Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_CANCEL = 10;
    public static final int RESULT_SCAN_AGAIN = 11;
    /**
     * The result type comes from the intent and decides both the title and which branch onCreate
     * takes.
     */
    public static final int RESULT_TYPE_QR_CODE = 1;
    public static final int RESULT_TYPE_MOBILE_PAY = 2;
    public static final int RESULT_TYPE_MOBILE_REVOKE = 3;

    private Runnable mQueryOrderTask = new Runnable() {
        @Override
        public void run() {
            mDataModel.queryOrder(QRCodePayResultActivity.this, new DefaultRequestCallback() {
                @Override
                public void onSuccess(Context context, BaseResponse response) {
                    // The session's sign remark list is reset to an empty list before this
                    // response's remarks are filtered for display.
                    SessionManager.setSignRemarkList(new ArrayList<>());
                    List<SignRemarkInfo> remarkInfos = mDataModel.getNeedRemarkInfo(((PayResponse) response).remarks);
                    mViewDelegate.showMobilePaySuccessView(mDataModel.getBean().getResultType(), remarkInfos,
                            ((PayResponse) response).totalAmount);
                }

                @Override
                public void onError(Context context, String errorCode, String errorMessage, BaseResponse response) {
                    super.onError(context, errorCode, errorMessage, response);
                    // mReloadContentRes is read when the dialog is shown, so it carries the pay or
                    // revoke text set in onCreate. Passing mQueryOrderTask itself as the confirm
                    // action makes each retry a fresh query with the same callbacks.
                    mViewDelegate.showConfirmDialog(QRCodePayResultActivity.this, mReloadContentRes,
                            R.string.ElectricVoucher_get, R.string.ElectricVoucher_cancel, mQueryOrderTask,
                            new Runnable() {
                                @Override
                                public void run() {
                                    mViewDelegate.finishWithResultCode(RESULT_CANCEL);
                                }
                            });
                }

                @Override
                public void onTimeout(Context context) {
                    super.onTimeout(context);
                    mViewDelegate.showConfirmDialog(QRCodePayResultActivity.this, mReloadContentRes,
                            R.string.ElectricVoucher_get, R.string.ElectricVoucher_cancel, mQueryOrderTask,
                            new Runnable() {
                                @Override
                                public void run() {
                                    mViewDelegate.finishWithResultCode(RESULT_CANCEL);
                                }
                            });
                }
            });

        }
    };
    private Handler mHandler = new Handler();
    /**
     * Defaults to the unknown-pay-type text. onCreate replaces it only for mobile pay and revoke,
     * the only types that run the query.
     */
    private int mReloadContentRes = R.string.mposQRCodePagePayTypeUnknow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any bean read below and before the buttons can fire.
        mDataModel.saveIntentData(getIntent());
        mViewDelegate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.give_up:
                        // Every button leaves through the delegate with a result code, and only
                        // give-up also passes a cancel message.
                        mViewDelegate.finishWithResultCode(RESULT_CANCEL,
                                getString(R.string.mposQRCodePageUserCancelTrans));
                        break;
                    case R.id.confirm:
                        mViewDelegate.finishWithResultCode(Activity.RESULT_OK);
                        break;
                    case R.id.scan_again:
                        mViewDelegate.finishWithResultCode(RESULT_SCAN_AGAIN);
                        break;
                    default:
                        break;
                }
            }
        }, R.id.give_up, R.id.confirm, R.id.scan_again);

        // Together with onKeyDown swallowing the back key, this leaves the buttons and dialogs as
        // the only way out.
        mViewDelegate.dismissBackBtn();
        if (mDataModel.getBean().getResultType() == RESULT_TYPE_MOBILE_PAY) {
            mReloadContentRes = R.string.ElectricVoucher_error;
            mViewDelegate.updateTitle(R.string.mposQRCodePagePayResult);
        } else if (mDataModel.getBean().getResultType() == RESULT_TYPE_MOBILE_REVOKE) {
            mReloadContentRes = R.string.ElectricVoucher_error_revoke;
            mViewDelegate.updateTitle(R.string.mposQRCodePageRevokeResult);
        }

        if (mDataModel.getBean().getResultType() == RESULT_TYPE_QR_CODE) {
            mViewDelegate.updateView(mDataModel.getBean());
        } else if (mDataModel.getBean().getResultType() == RESULT_TYPE_MOBILE_PAY
                || mDataModel.getBean().getResultType() == RESULT_TYPE_MOBILE_REVOKE) {
            // With no transaction info there is nothing to query, so the bean's error info is
            // shown at once. Otherwise the query is posted to the handler rather than run inline.
            if (mDataModel.getTransactionInfo() == null) {
                mViewDelegate.showMobilePayFailView(mDataModel.getBean().getResultType(),
                        mDataModel.getBean().getErrInfo());
            } else {
                mHandler.post(mQueryOrderTask);
            }
        }
    }

    @Override
    protected Class<QRCodePayResultModel> getDataModelClass() {
        return QRCodePayResultModel.class;
    }

    @Override
    protected void exitCurrentPage(String statusCode, String statusMessage, Bundle exitOptionBundle) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the caller gets one of the explicit result
        // codes rather than a default cancellation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Class<QRCodePayResultViewDelegate> getViewDelegateClass() {
        return QRCodePayResultViewDelegate.class;
    }
}
