/*
 * Shows one day's transactions as a pageable list with running totals. Every load goes through
 * mDataModel.loadData with a LoadDataRequestCallback tagged QUERY, which replaces the list, or
 * LOAD, which appends to it. The bean holds the shared state: page number, loading flag, totals,
 * returned and remote counts, and the order id to highlight. Pull to refresh resets the page and
 * totals, load more stops once the returned count reaches the remote total, and results from the
 * cancel flows in onActivityResult show a message and reload from page one.
 */
package com.chinaums.mpos.business.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.business.bean.DayTransactionBean;
import com.chinaums.mpos.business.delegate.DayTransactionViewDelegate;
import com.chinaums.mpos.business.model.DayTransactionModel;
import com.chinaums.mpos.model.ToDaysTransactionInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryDayTransactionsAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.AbOnListViewListener;

import java.util.HashMap;
import java.util.List;

public class DayTransactionActivity
        extends AbBindActivity<DayTransactionViewDelegate, DayTransactionModel> {
    /**
     * Request codes checked in onActivityResult to tell the two cancellation results apart.
     */
    public static final int CANCEL_REQUEST = 4;

    public static final int MOBILE_CANCEL_REQUEST = 5;

    /**
     * Tags handed to LoadDataRequestCallback: QUERY replaces the list and totals, LOAD appends the
     * next page.
     */
    private final String QUERY = "QUERY";

    private final String LOAD = "LOAD";

    /**
     * Runs the delayed slide-out of the prompt overlay; its pending posts are removed in
     * onDestroy.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is saved into the model before the view is initialised from the bean.
        mDataModel.saveIntentData(getIntent());

        mViewDelegate.initView(mDataModel.getBean().getListData(), mDataModel);

        mViewDelegate.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                // Ignored while a load is in flight; the callback clears the flag on success,
                // error and timeout.
                if (!mDataModel.getBean().isLoading()) {
                    // Back to page one with zeroed totals, so a response without total fields
                    // shows zero instead of the previous figures.
                    mDataModel.getBean().setPageNo("1");
                    mDataModel.getBean().setTransactionAmount(0.00);
                    mDataModel.getBean().setTrading(0);
                    mDataModel.loadData(DayTransactionActivity.this,
                            new LoadDataRequestCallback(QUERY));
                }
            }

            @Override
            public void onLoadMore() {
                if (!mDataModel.getBean().isLoading()) {
                    // Equal counts mean every remote record is already in the list: remote 20 and
                    // returned 20 stops here, while 20 and 10 loads again.
                    if (mDataModel.getBean().getRemoteTotal() == mDataModel.getBean().getReturnTotal()) {
                        mViewDelegate.stopLoadMore();
                        mViewDelegate.toast(getString(R.string.transactionLastItem));
                    } else {
                        // If the page number is still "1", no page has been applied yet, so the
                        // request replaces the list rather than appending to it.
                        mDataModel.loadData(DayTransactionActivity.this,
                                new LoadDataRequestCallback("1".equals(mDataModel.getBean().getPageNo()) ? QUERY : LOAD));
                        mViewDelegate.notifyDataSetChanged();
                    }
                }

            }
        });

        mViewDelegate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second guide comes first: tapping it records that guiding is done, hides it
                // and reveals the first guide, which a further tap hides.
                switch (v.getId()) {
                    case R.id.ll_guide_1:
                        mViewDelegate.setViewVisibility(R.id.ll_guide_1, View.GONE);
                        break;
                    case R.id.ll_guide_2:
                        mDataModel.setGuidedPreferences(DayTransactionActivity.this, true);
                        mViewDelegate.setViewVisibility(R.id.ll_guide_2, View.GONE);
                        mViewDelegate.setViewVisibility(R.id.ll_guide_1, View.VISIBLE);
                        break;
                }
            }
        }, R.id.ll_guide_1, R.id.ll_guide_2);

        // The first load of the page is always a replacing query.
        mDataModel.loadData(this, new LoadDataRequestCallback(QUERY));
    }

    @Override
    protected Class<DayTransactionModel> getDataModelClass() {
        return DayTransactionModel.class;
    }

    @Override
    protected void exitCurrentPage(String exitCode, String exitMsg, Bundle exitInfo) {

    }

    @Override
    protected Class<DayTransactionViewDelegate> getViewDelegateClass() {
        return DayTransactionViewDelegate.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful cancel opens the voucher with the flag true; the mobile branch below passes
        // false.
        if (requestCode == CANCEL_REQUEST && resultCode == Activity.RESULT_OK) {
            TransactionInfo ti =
                    data.getParcelableExtra("TransactionInfo");
            mViewDelegate.toElectricVoucherActivity(ti, true);
        } else if (requestCode == CANCEL_REQUEST && resultCode == Activity.RESULT_CANCELED ||
                resultCode == 1000) {
            // Reached for a cancelled CANCEL_REQUEST or for result code 1000 from any request,
            // since && binds tighter than ||; data may be null here, so it is checked first.
            TransactionInfo ti = data == null ? null :
                    data.getParcelableExtra("TransactionInfo");
            if (ti == null) {
                return;
            }

            String desc = ti.resultDesc;
            PayResponse response = ti.payResponse;
            // The response's error message wins over the plain result description; with neither,
            // nothing is shown and no reload happens.
            if (response != null && response.hasError())
                showMsgAndReload(response.getErrorMsg());
            else if (Common.hasValue(desc))
                showMsgAndReload(desc);
        } else if (requestCode == MOBILE_CANCEL_REQUEST) {
            // Any exception in this branch, including one from a null data intent, drops to the
            // catch, which shows the user-cancel text and reloads.
            try {
                TransactionInfo ti =
                        data.getParcelableExtra("TransactionInfo");
                // RESULT_OK without a transaction record falls through silently, as does any
                // result code other than those checked here.
                if (resultCode == Activity.RESULT_OK && ti != null) {
                    mViewDelegate.toElectricVoucherActivity(ti, false);
                } else if (resultCode == 1800 || resultCode == Activity.RESULT_CANCELED) {
                    if (ti != null) {
                        String desc = ti.resultDesc;
                        PayResponse response = ti.payResponse;
                        if (response != null && response.hasError())
                            showMsgAndReload(response.getErrorMsg());
                        else if (Common.hasValue(desc))
                            showMsgAndReload(desc);
                    }
                }
            } catch (Exception e) {
                showMsgAndReload(MyApplication.getResString(R.string.user_cancel_trans));
            }

        }
    }

    /**
     * Resets only the page number before querying; the QUERY callback then clears the list and
     * returned count, and totals change only if the response carries them.
     */
    private void showMsgAndReload(String msg) {
        mViewDelegate.toast(msg);
        mDataModel.getBean().setPageNo("1");
        mDataModel.loadData(this, new LoadDataRequestCallback(QUERY));
    }

    /**
     * Handles one load response; optType decides whether it replaces or extends the list.
     */
    private class LoadDataRequestCallback extends DefaultRequestCallback {
        private String optType;

        LoadDataRequestCallback(String optType) {
            this.optType = optType;
        }

        @Override
        public void onSuccess(Context context, BaseResponse resp) {
            QueryDayTransactionsAction.Response respData =
                    (QueryDayTransactionsAction.Response) resp;

            // Totals are parsed only when present; otherwise the previous values stay, which
            // onRefresh has zeroed.
            if (Common.hasValue(respData.totalAmountSuccess)) {
                mDataModel.getBean().setTransactionAmount(Double.parseDouble(respData.totalAmountSuccess));
            }
            if (Common.hasValue(respData.totalCount)) {
                mDataModel.getBean().setTrading(Integer.parseInt(respData.totalCount));
            }

            mViewDelegate.showTotalTradeNum(String.valueOf(
                    mDataModel.getBean().getTrading()));
            mViewDelegate.showTotalTradeAmount(Common.moneyTran(String.valueOf(
                    mDataModel.getBean().getTransactionAmount()), 1));

            // Loading ends here on success; onError and onTimeout clear the flag too.
            mDataModel.getBean().setLoading(false);
            List<ToDaysTransactionInfo> historyInfo = respData.details;
            // With null details the list, page number and returned count are all left unchanged.
            if (historyInfo != null) {
                if (QUERY.equals(optType)) {
                    // A query starts over: the returned count goes back to zero and the old rows
                    // are dropped before the new page is added.
                    mDataModel.getBean().setReturnTotal(0);
                    mDataModel.getBean().getListData().clear();
                }

                // 当返回数据量为0时，清除页面上保存的数据
                if (historyInfo.size() <= 0) {
                    // An empty query result also forces both totals and their labels to zero,
                    // replacing what was just shown; an empty LOAD changes nothing.
                    if (QUERY.equals(optType)) {
                        mDataModel.getBean().setTrading(0);
                        mDataModel.getBean().setTransactionAmount(0.00);
                        mViewDelegate.showTotalTradeNum("0");
                        mViewDelegate.showTotalTradeAmount("0.00");
                    }
                } else {
                    for (ToDaysTransactionInfo item : historyInfo) {
                        // Each record becomes one map row; a missing amount is stored and shown as
                        // "0" rather than left out.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("item_payment_type", item.payType);
                        if (Common.hasValue(item.totalAmount)) {
                            map.put("item_money", item.totalAmount);
                            map.put("item_show_money", Common.moneyTran(item.totalAmount, 1));
                        } else {
                            map.put("item_money", "0");
                            map.put("item_show_money", Common.moneyTran("0", 1));
                        }
                        // 支付时间
                        map.put("item_time", item.payTime);
                        //银行卡号
                        map.put("item_cardno", item.bankCardNo);
                        //status状态
                        map.put("item_status", item.orderState);
                        map.put("orderNo", item.orderId);
                        //手机号
                        map.put("item_mobile", item.mobileNo);
                        //支付流水号
                        map.put("item_paySerialNum", item.billNo);
                        //操作详细类型
                        map.put("item_opertype", item.operType);
                        //店员号
                        map.put("clerk_No", item.employee);
                        //备注
                        map.put("memo", item.comments);
                        mDataModel.getBean().getListData().add(map);

                        if (QUERY.equals(optType)
                                && item.orderId.equals(mDataModel.getBean().getOrderId())) {
                            // The list size right after adding the row is its zero-based index
                            // plus one, so the third row stores 3.
                            mDataModel.getBean().setOrderIdPositon(mDataModel.getBean().getListData().size());
                        }
                    }
                    // The next page to request is the server's page plus one: a response for page
                    // 2 sets "3".
                    mDataModel.getBean().setPageNo(
                            String.valueOf(Integer.parseInt(respData.pageNo) + 1));
                }
            }

            if (Common.hasValue(respData.totalCount)) {
                mDataModel.getBean().setRemoteTotal(Integer.parseInt(respData.totalCount));
            }
            if (respData.details != null) {
                // The returned count accumulates across pages, e.g. 10 after a query of ten rows
                // and 20 after one load of ten more; load more compares it with the remote total.
                int returnTotal = mDataModel.getBean().getReturnTotal() + respData.details.size();
                mDataModel.getBean().setReturnTotal(returnTotal);
            }

            // The second guide shows on any non-empty load until the guided preference is saved;
            // otherwise the sliding prompt may show once.
            if (!mDataModel.getGuidedPreferences(DayTransactionActivity.this)
                    && respData.details != null
                    && respData.details.size() > 0) {
                mViewDelegate.setViewVisibility(R.id.ll_guide_2, View.VISIBLE);
            } else if (! mDataModel.getBean().isPromtTextShowed()
                    && respData.details != null
                    && respData.details.size() > 0
                    && ! mDataModel.getBean().isPromptShowed()) {

                Animation animIn = AnimationUtils.loadAnimation(DayTransactionActivity.this, R.anim.prompt_in);
                // setFillAfter keeps each animation's end state on the view after it finishes.
                animIn.setFillAfter(true);
                final Animation animOut = AnimationUtils.loadAnimation(DayTransactionActivity.this, R.anim.prompt_out);
                animOut.setFillAfter(true);
                mViewDelegate.viewSetAnimation(R.id.ll_guide_3, animIn);

                mViewDelegate.setViewVisibility(R.id.ll_guide_3, View.VISIBLE);

                // The slide-out starts 1800 ms after the slide-in begins, through the handler that
                // onDestroy clears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewDelegate.viewStartAnimation(R.id.ll_guide_3, animOut);
                    }
                }, 1800);
            }
            // Set after every success, so the prompt can only appear on the first successful load
            // of this bean.
            mDataModel.getBean().setPromtTextShowed(true);

            mViewDelegate.setViewVisibility(R.id.linear_view_container, View.VISIBLE);
            mViewDelegate.stopRefresh();
            mViewDelegate.stopLoadMore();

            mViewDelegate.notifyDataSetChanged();

            // "2" means the response was for page 1, so the list jumps back to the top.
            if ("2".equals(mDataModel.getBean().getPageNo())) {
                mViewDelegate.getListView().setSelection(0);
            }

            // Scrolls to the row of the saved order id; once that is done the position is set to
            // Integer.MAX_VALUE, which exceeds any list size, so this block is skipped until a new
            // position is stored.
            if (! mDataModel.getBean().getListData().isEmpty()
                    && mDataModel.getBean().getOrderIdPositon() <= mDataModel.getBean().getListData().size()) {
                mViewDelegate.getListView().setSelection(mDataModel.getBean().getOrderIdPositon());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 100 ms until the target row is visible, then opens it with
                        // an animation and clears the saved order id.
                        if (mViewDelegate.getListView().getLastVisiblePosition()
                                < mDataModel.getBean().getOrderIdPositon()) {
                            mViewDelegate.getListView().postDelayed(this,
                                    100);
                        } else {
                            mViewDelegate.getListView().openItemAnimate(
                                    mDataModel.getBean().getOrderIdPositon());
                            mDataModel.getBean().setOrderIdPositon(0x7FFFFFFF);
                            mDataModel.getBean().setOrderId("");
                        }

                    }
                };
                mViewDelegate.getListView().postDelayed(runnable, 200);
            }
        }

        @Override
        public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
            // Errors keep the current list and page number; only the loading flag, indicators and
            // container visibility are reset before the message is shown.
            mDataModel.getBean().setLoading(false);
            mViewDelegate.toast(errorMsg);
            mViewDelegate.stopRefresh();
            mViewDelegate.stopLoadMore();
            mViewDelegate.setViewVisibility(R.id.linear_view_container, View.VISIBLE);
        }

        @Override
        public void onTimeout(Context context) {
            // Same cleanup as onError, with a fixed timeout message.
            mViewDelegate.stopLoadMore();
            mDataModel.getBean().setLoading(false);
            mViewDelegate.stopRefresh();
            mViewDelegate.setViewVisibility(R.id.linear_view_container, View.VISIBLE);
            mViewDelegate.toast(getString(R.string.connect_timeout));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending prompt slide-out so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
