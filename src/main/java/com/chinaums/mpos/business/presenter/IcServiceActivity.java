/*
 * Presents three IC card service entries and routes each tap. The first entry goes straight to the
 * delegate's toQuanCunActivity; the balance and detail entries first run an offline inquiry
 * through the data model. On success, the inner callback builds a TransactionInfo for its request
 * code and passes both to the delegate's swipe step. onActivityResult then matches the returned
 * request code against the same two constants, opening the balance or detail display or toasting
 * the transaction's result description.
 */
package com.chinaums.mpos.business.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chinaums.mpos.R;
import com.chinaums.mpos.business.delegate.IcServiceViewDelegate;
import com.chinaums.mpos.business.model.IcServiceModel;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.umeng.analytics.MobclickAgent;

public class IcServiceActivity extends AbBindActivity<IcServiceViewDelegate, IcServiceModel> {

    /**
     * These request codes tell the two inquiry flows apart. Each is stored in an
     * IcServiceDefaultRequestCallback and compared again in onActivityResult, so the two values
     * must stay distinct.
     */
    public static final int IC_SERVICE_BALANCE_REQUEST = 0x08;
    public static final int IC_SERVICE_DETAIL_REQUEST = 0x09;

    @Override protected Class<IcServiceViewDelegate> getViewDelegateClass() {
        return IcServiceViewDelegate.class;
    }

    @Override protected Class<IcServiceModel> getDataModelClass() {
        return IcServiceModel.class;
    }


    @Override protected void exitCurrentPage(String statusCode, String statusMessage,
                                             Bundle exitOptionBundle) {

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One listener serves the three ids passed after it, and the switch on the clicked view's
        // id picks the flow.
        mViewDelegate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.liner_ic_service_quancun:
                        MobclickAgent.onEvent(IcServiceActivity.this,"syt_ic_dzxjqc");
                        mViewDelegate.toQuanCunActivity();
                        break;
                    case R.id.liner_ic_service_balance:
                        MobclickAgent.onEvent(IcServiceActivity.this,"syt_ic_dzxjyecx");
                        // Balance and detail call the same offlineInquiry, and only the request
                        // code in the callback separates them afterwards.
                        mDataModel.offlineInquiry(IcServiceActivity.this,
                                new IcServiceDefaultRequestCallback(IC_SERVICE_BALANCE_REQUEST));
                        break;
                    case R.id.liner_ic_service_detail:
                        MobclickAgent.onEvent(IcServiceActivity.this,"syt_ic_jymxcx");
                        mDataModel.offlineInquiry(IcServiceActivity.this,
                                        new IcServiceDefaultRequestCallback(IC_SERVICE_DETAIL_REQUEST));
                        break;
                    default:
                        break;
                }
            }
        }, R.id.liner_ic_service_quancun,
                R.id.liner_ic_service_balance,
                R.id.liner_ic_service_detail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 341 with a matching request code selects the display screen, and the
        // returned intent is passed on unchanged.
        if (requestCode == IC_SERVICE_BALANCE_REQUEST
                && resultCode == 341) {
            mViewDelegate.toEcashBalanceActivity(data);
        }else if (requestCode == IC_SERVICE_DETAIL_REQUEST
                && resultCode == 341) {
            mViewDelegate.toEcashDetailActivity(data);
        }else if(((requestCode == IC_SERVICE_DETAIL_REQUEST || requestCode == IC_SERVICE_BALANCE_REQUEST) && resultCode == 0) || resultCode == 1000){
            // a cancelled result may come back without any data
            TransactionInfo ti= data == null ? null : (TransactionInfo) data.getParcelableExtra("TransactionInfo");
            // This chain is null-safe: a missing intent or a missing TransactionInfo extra both
            // give a null description instead of throwing.
            String resultDesc = ti == null ? null : ti.resultDesc;

            // This branch runs for result code 0 on either inquiry request, or for result code
            // 1000 whatever the request code. The toast appears only when Common.hasValue accepts
            // the description.
            if (Common.hasValue(resultDesc)) {
                mViewDelegate.toast(resultDesc);
            }
        }
    }

    /**
     * Binds one inquiry to its request code. It is an inner class because it uses the enclosing
     * activity's mDataModel, mViewDelegate and resources.
     */
    public class IcServiceDefaultRequestCallback extends DefaultRequestCallback {

        private int requestCode;

        IcServiceDefaultRequestCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }

        @Override public void onSuccess(Context context, BaseResponse response) {
            // Success turns the response into a TransactionInfo for this request code and forwards
            // it, with the same code, to the swipe step.
            TransactionInfo ti = mDataModel.generateTransactionInfo(requestCode, response, getResources());
            mViewDelegate.toBoxSwipeActivity(ti,requestCode);
        }

        @Override public void onError(Context context, String errorCode, String errorMessage,
                                      BaseResponse response) {
            // Error and timeout both show a toast first and then fall back to
            // DefaultRequestCallback's own handling.
            mViewDelegate.toast(errorMessage);
            super.onError(context, errorCode, errorMessage, response);
        }

        @Override public void onTimeout(Context context) {
            mViewDelegate.toast(getString(R.string.connect_timeout));
            super.onTimeout(context);
        }
    }

}
