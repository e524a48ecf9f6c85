/*
 * Shows today's scan-code transactions as a paged, pull-to-refresh list with a count and amount
 * summary above it. initActivity sets the layout and calls initView, which wires the list view,
 * adapter and refresh listener and then issues the first QUERY. doLoadData sends one page request,
 * and its success callback updates the summary, clears (QUERY) or extends (LOAD) the shared
 * listData, advances pageNo and tracks remoteTotal against returnTotal to decide whether load-more
 * still fetches. The isLoading flag keeps refresh and load-more from starting a second request
 * while one is pending, and toItemDetail reads a row's map by position to open the detail screen.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.ScanCodeDayTradeAdapter;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.model.ScanCodeDayTradeInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.ScanCodeDayTradeQueryAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.AbOnListViewListener;
import com.chinaums.mpos.view.SwipeListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Description: 扫码当日交易
 */
public class DayScanCodeTradeActivity extends AutoOrientationActivity {
    /**
     * Summary container; initView hides it and each of the three doLoadData callbacks (success,
     * error, timeout) shows it again.
     */
    @AbIocView(id = R.id.linear_view_container)
    private LinearLayout        viewContainer;

    @AbIocView(id = R.id.same_num)
    private TextView            historyNum;

    @AbIocView(id = R.id.same_money)
    private TextView            historyMoney;

    @AbIocView(id = R.id.example_lv_list)
    private SwipeListView       mSwipeListView;

    @AbIocView(id = R.id.ll_guide_1)
    private LinearLayout        llGuide1;

    private ScanCodeDayTradeAdapter mAdapter;

    /**
     * The same list instance is handed to the adapter, so rows are changed in place and made
     * visible with notifyDataSetChanged.
     */
    private LinkedList<HashMap<String, Object>> listData;

    /**
     * Set true by doLoadData and cleared in onSuccess, onError and onTimeout; onRefresh and
     * onLoadMore do nothing while it is true.
     */
    private boolean             isLoading           = false;

    /**
     * Next page to request, kept as a string. "1" means the next request starts from the
     * beginning; after a successful page it becomes the server's pageNo plus one, e.g. "1"
     * returned gives "2".
     */
    public String               pageNo              = "1";

    public static final int     PAGE_SIZE           = 10;

    /**
     * Transaction count shown in historyNum; a response only overwrites it when its total is above
     * zero.
     */
    private int                 trading             = 0;

    private double              transactionAmount   = 0;

    /**
     * remoteTotal is the server's total and returnTotal the rows received so far; load-more
     * fetches only while they differ, e.g. total 23 with pages of 10 gives returnTotal 10, 20, 23
     * and then stops.
     */
    private int                 remoteTotal         = 0;

    private int                 returnTotal         = 0;

    /**
     * QUERY clears the list and returnTotal before adding rows; LOAD appends to what is already
     * there.
     */
    private final String        QUERY               = "QUERY";
    private final String        LOAD                = "LOAD";

    @Override
    protected void initActivity(int screenOrientation) {
        setAbContentView(R.layout.activity_scan_code_day_trade);
        initView();
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.today_scan_code_trade);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    private void initView() {
        // Kept hidden until a callback of doLoadData makes it visible.
        viewContainer.setVisibility(View.GONE);

        historyNum.setText("0");
        historyMoney.setText("0.00");

        mSwipeListView.setEmptyView(findViewById(R.id.example_lv_list_empty));
        mSwipeListView.setPullRefreshEnable(true);
        mSwipeListView.setPullLoadEnable(true);
        mSwipeListView.setSwipeMode(0);
        mSwipeListView.getHeaderView().setHeaderProgressBarDrawable(
            getResources().getDrawable(R.drawable.progress_circular));
        mSwipeListView.getHeaderView().setBackgroundColor(getResources().getColor(R.color.white));
        mSwipeListView.getFooterView().setHeaderProgressBarDrawable(
            getResources().getDrawable(R.drawable.progress_circular));
        mSwipeListView.getFooterView().setBackgroundColor(getResources().getColor(R.color.white));
        listData = new LinkedList<HashMap<String, Object>>();
        // The adapter receives this activity, the shared listData and the list view.
        mAdapter = new ScanCodeDayTradeAdapter(DayScanCodeTradeActivity.this, listData, mSwipeListView);
        mSwipeListView.setAdapter(mAdapter);
        mSwipeListView.setAnimationTime(0);
        mSwipeListView.setSwipeOpenOnLongPress(false);

        mSwipeListView.setAbOnListViewListener(new AbOnListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 and zeroes the running totals before the QUERY, so
                // stale summary values are not kept if the server omits them.
                if (!isLoading) {
                    pageNo = "1";
                    transactionAmount = 0;
                    trading = 0;
                    doLoadData(QUERY);
                }
            }

            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    if (remoteTotal != returnTotal) {
                        // If pageNo is still "1" nothing has been loaded yet, so the request is
                        // sent as QUERY and clears the list instead of appending.
                        doLoadData("1".equals(pageNo) ? QUERY : LOAD);
                        // Only redraws the current rows; the new page arrives later and is drawn
                        // in onSuccess.
                        mAdapter.notifyDataSetChanged();
                    }
                    else {
                        // All rows the server reported have already been received, so the footer
                        // is stopped and a message shown instead of a request.
                        mSwipeListView.stopLoadMore();
                        showToast(R.string.transactionLastItem);
                    }
                }
            }
        });
        doLoadData(QUERY);

        llGuide1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the dismissal under the same preference key that onSuccess reads, so the
                // guide is not shown again.
                SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("SCAN_CODE_GUIDE_KEY", true);
                editor.commit();
                llGuide1.setVisibility(View.GONE);
            }
        });
    }

    public void doLoadData(final String optType) {
        // Cleared again only by one of the callbacks below; if none ran, later refresh and
        // load-more would be ignored.
        isLoading = true;
        ScanCodeDayTradeQueryAction.Request request = new ScanCodeDayTradeQueryAction.Request();
        request.payType = "1,2";
        request.pageIndex = String.valueOf(pageNo);
        request.pageSize = String.valueOf(PAGE_SIZE);
        request.time = "";
        NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW, true,
            ScanCodeDayTradeQueryAction.Response.class, new DefaultRequestCallback() {

                @Override
                public void onSuccess(Context context, BaseResponse resp) {
                    ScanCodeDayTradeQueryAction.Response respData = (ScanCodeDayTradeQueryAction.Response)resp;

                    if (Common.hasValue(respData.totalAmountBills)) {
                        // The amount is replaced only when the server sends a value; otherwise the
                        // previous value, zero after a refresh, is shown.
                        transactionAmount = Double.parseDouble(respData.totalAmountBills);
                    }
                    if (respData.total > 0) {
                        trading = respData.total;
                    }

                    historyNum.setText(String.valueOf(trading));
                    historyMoney.setText(Common.moneyTran(String.valueOf(transactionAmount), 1));
                    isLoading = false;

                    List<ScanCodeDayTradeInfo> details = respData.details;
                    if (details != null) {

                        // A QUERY replaces the list rather than appending, so a refresh does not
                        // duplicate rows.
                        if (QUERY.equals(optType)) {
                            returnTotal = 0;
                            listData.clear();
                        }
                        if (details.size() <= 0) {
                            // An empty first page zeroes the summary even when the response total
                            // was positive.
                            if (QUERY.equals(optType)) {
                                trading = 0;
                                transactionAmount = 0;
                                historyNum.setText("0");
                                historyMoney.setText("0.00");
                            }
                        }
                        else {
                            // Each item becomes one map row; the display amounts are formatted,
                            // with zero or negative amounts shown as a formatted "0", while the
                            // raw amounts are also stored for toItemDetail.
                            for (ScanCodeDayTradeInfo item : details) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                if (item.totalAmount > 0) {
                                    map.put("item_show_total_money", Common.moneyTran(item.totalAmount + "", 1));
                                }
                                else {
                                    map.put("item_show_total_money", Common.moneyTran("0", 1));
                                }
                                if (item.refundAmount > 0) {
                                    map.put("item_show_refund_money", Common.moneyTran(item.refundAmount + "", 1));
                                }
                                else {
                                    map.put("item_show_refund_money", Common.moneyTran("0", 1));
                                }
                                map.put("item_payTime", item.payTime);
                                map.put("item_billStatus", item.billStatus);
                                map.put("item_targetSys", item.targetSys);
                                map.put("item_clerkNo", item.employee);
                                map.put("item_merOrderId", item.merOrderId);
                                map.put("item_paySeqId", item.paySeqId);
                                map.put("item_counterNo", item.counterNo);
                                map.put("item_memo", item.memo);
                                map.put("item_totalAmount", item.totalAmount);
                                map.put("item_refundAmount", item.refundAmount);
                                map.put("item_refundDesc", item.refundDesc);
                                listData.add(map);
                            }

                            // pageNo advances only when rows arrived, so an empty page is
                            // requested again on the next load-more; a non-numeric respData.pageNo
                            // makes Integer.parseInt throw NumberFormatException.
                            pageNo = String.valueOf(Integer.parseInt(respData.pageNo) + 1);
                        }
                    }

                    // remoteTotal is taken from every response, including a total of 0, which with
                    // no rows received leaves both counters equal and stops further load-more.
                    remoteTotal = respData.total;
                    if (respData.details != null) {
                        returnTotal = returnTotal + respData.details.size();
                    }

                    SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", 0);
                    boolean guide = sp.getBoolean("SCAN_CODE_GUIDE_KEY", false);
                    // The guide appears only if it was never dismissed and this page contains
                    // rows.
                    if (!guide && respData.details != null && respData.details.size() > 0) {
                        llGuide1.setVisibility(View.VISIBLE);
                    }

                    viewContainer.setVisibility(View.VISIBLE);
                    // Both indicators are stopped whichever gesture started the request.
                    mSwipeListView.stopRefresh();
                    mSwipeListView.stopLoadMore();
                    mAdapter.notifyDataSetChanged();

                    //滚动至顶部
                    if ("2".equals(pageNo)) {
                        // pageNo equal to "2" means the first page has just loaded, so the list is
                        // scrolled back to its top.
                        mSwipeListView.setSelection(0);
                    }
                }

                @Override
                public void onError(Context context, String errorCode, String errorMessage,
                    BaseResponse response) {
                    // The rows and totals are left as they were; only the loading state and
                    // indicators are reset and the server's message shown.
                    isLoading = false;
                    showToast(errorMessage);
                    mSwipeListView.stopRefresh();
                    mSwipeListView.stopLoadMore();
                    viewContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTimeout(Context context) {
                    // Same cleanup as onError, with a fixed timeout message instead of a server
                    // message.
                    mSwipeListView.stopLoadMore();
                    isLoading = false;
                    mSwipeListView.stopRefresh();
                    viewContainer.setVisibility(View.VISIBLE);
                    showToast(R.string.connect_timeout);
                }
            });
    }

    public void toItemDetail(int position) {
        Intent intent = new Intent(this, ScanCodeTradeDetailActivity.class);
        // position indexes listData directly, and each value goes through String.valueOf, so a
        // null field is passed on as the text "null".
        intent.putExtra("merOrderId", String.valueOf(listData.get(position).get("item_merOrderId")));
        intent.putExtra("payTime", String.valueOf(listData.get(position).get("item_payTime")));
        intent.putExtra("payStatus", String.valueOf(listData.get(position).get("item_billStatus")));
        intent.putExtra("paySeqId", String.valueOf(listData.get(position).get("item_paySeqId")));
        intent.putExtra("payChannel", String.valueOf(listData.get(position).get("item_targetSys")));
        intent.putExtra("counterNo", String.valueOf(listData.get(position).get("item_counterNo")));
        intent.putExtra("memo", String.valueOf(listData.get(position).get("item_memo")));
        intent.putExtra("totalAmount", String.valueOf(listData.get(position).get("item_totalAmount")));
        intent.putExtra("refundAmount", String.valueOf(listData.get(position).get("item_refundAmount")));
        intent.putExtra("refundDesc", String.valueOf(listData.get(position).get("item_refundDesc")));
        intent.putExtra("clerkNo", String.valueOf(listData.get(position).get("item_clerkNo")));
        startActivity(intent);
    }

}
