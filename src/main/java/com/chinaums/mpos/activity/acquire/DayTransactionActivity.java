/*
 * Shows the current day's acquiring transactions for the logged-in customer as a paged swipe list,
 * with a header giving the transaction count and amount. doLoadData requests one page of PAGESIZE
 * records and turns each record into a HashMap in listData, which the adapter shares; it then
 * advances PAGENO. Pull-to-refresh restarts at page one, and load-more continues until returnTotal
 * reaches the server's totalCount. Row actions call reprint, revocationOrder or toItemDetail with
 * a list position. Cancel results come back through onActivityResult, which either opens a voucher
 * and finishes or reloads page one. An orderId passed in the intent is looked for during QUERY
 * loads, and its row is swiped open.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.DayTransactionsAdapter;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.ToDaysTransactionInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryDayTransactionsAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.AbOnListViewListener;
import com.chinaums.mpos.view.SwipeListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DayTransactionActivity extends AutoOrientationActivity {

    /**
     * Records requested per page. Each successful load adds at most this many rows.
     */
    public static final int PAGESIZE = 10;
    /**
     * Request code for the card-based cancel flow that revocationOrder starts. onActivityResult
     * handles its result.
     */
    public static final int CANCEL_REQUEST = 4;
    /**
     * Request code for cancelling a saleType "38" order through MobilePayCancleActivity.
     */
    public static final int MOBILE_CANCEL_REQUEST = 5;
    @AbIocView(id = R.id.linear_view_container)
    private LinearLayout viewContainer;
    @AbIocView(id = R.id.same_num)
    private TextView historyNum;
    @AbIocView(id = R.id.same_money)
    private TextView historyMoney;
    @AbIocView(id = R.id.linear_listview)
    private LinearLayout linearListview;
    @AbIocView(id = R.id.linear_view_container_parent)
    private LinearLayout linearContainerParent;
    @AbIocView(id = R.id.ll_guide_1)
    private LinearLayout llGuide1;
    @AbIocView(id = R.id.ll_guide_2)
    private LinearLayout llGuide2;
    @AbIocView(id = R.id.ll_guide_3)
    private TextView llGuide3;

    private DayTransactionsAdapter mAdapter;
    private SwipeListView mSwipeListView;
    private String orderId = "";
    /**
     * Position of the row that matches orderId. It is stored as listData.size() right after that
     * row is added, so a match at index 0 gives 1. Integer.MAX_VALUE means no row is waiting to be
     * swiped open.
     */
    private int orderIdPositon = Integer.MAX_VALUE;

    /**
     * Set before each request and cleared in every callback, so refresh and load-more are ignored
     * while a page is in flight.
     */
    boolean isLoading = false;
    /**
     * Next page to request, kept as a string. It is reset to "1" before any full reload and set to
     * the response pageNo plus one after a non-empty page.
     */
    public String PAGENO = "1";
    /**
     * Starts from the promptFlag extra, which is true when absent, and is set true after the first
     * successful load. So the sliding prompt can appear only on that load, and only when the
     * caller passed false.
     */
    private boolean isPromtTextShowed = false;
    @AbIocView(id = R.id.id_text_right)
    private TextView idTextRight;
    private Animation animOut;
    private int trading = 0;
    private double transactionAmount = 0;
    /**
     * Operation types for doLoadData: QUERY replaces the list and resets returnTotal, while LOAD
     * appends.
     */
    final String QUERY = "QUERY", LOAD = "LOAD";
    public View listFootView;
    /**
     * remoteTotal is the server's totalCount, and returnTotal is the number of records received
     * since the last QUERY. Load-more stops once the two are equal.
     */
    private int remoteTotal = 0;
    private int returnTotal = 0;
    /**
     * Row data shared by reference with mAdapter, so changes here appear after
     * notifyDataSetChanged.
     */
    private LinkedList<HashMap<String, Object>> listData;
    /**
     * Row layout inflated in init only to read the width of the revoke button.
     */
    private View convertView;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_day_transactions);
        isPromtTextShowed = getIntent().getBooleanExtra("promptFlag", true);
        orderId = getIntent().getStringExtra("orderId");
        viewContainer.setVisibility(View.GONE);
        historyNum.setText("0");
        historyMoney.setText("0.00");

        mSwipeListView = (SwipeListView)findViewById(R.id.example_lv_list);
        mSwipeListView.setEmptyView(findViewById(R.id.example_lv_list_empty));
        mSwipeListView.setPullRefreshEnable(true);
        mSwipeListView.setPullLoadEnable(true);
        mSwipeListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mSwipeListView.getHeaderView().setBackgroundColor(getResources().getColor(R.color.white));
        mSwipeListView.getFooterView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mSwipeListView.getFooterView().setBackgroundColor(getResources().getColor(R.color.white));
        listData = new LinkedList<HashMap<String, Object>>();
        mAdapter = new DayTransactionsAdapter(this, listData, mSwipeListView);
        mSwipeListView.setAdapter(mAdapter);
        // init measures the revoke button and sets the swipe offset before any rows are loaded.
        init();
        mSwipeListView.setAbOnListViewListener(new AbOnListViewListener(){
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    // A refresh restarts paging and zeroes the header totals before requesting
                    // page one.
                    PAGENO = "1";
                    transactionAmount = 0;
                    trading = 0;
                    doLoadData(QUERY);
                }
            }

            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    // The server has more records than have been received. If PAGENO is still "1",
                    // meaning no non-empty page has arrived yet, the request is a QUERY, so the
                    // list is rebuilt rather than appended to.
                    if (remoteTotal != returnTotal) {
                        doLoadData("1".equals(PAGENO) ? QUERY : LOAD);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // All records have been received, so end the footer's loading state and
                        // tell the user the last item is reached.
                        mSwipeListView.stopLoadMore();
                        showToast(R.string.transactionLastItem);
                    }
                }
            }

        });
        getClass();
        // Initial load of page one when the activity is created.
        doLoadData(QUERY);
        llGuide1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                llGuide1.setVisibility(View.GONE);
            }
        });
        llGuide2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing the second guide stores MERCHANTAQUIRE_GUIDE_KEY in the
                // STRING_USER_GUIDE preferences, so later loads skip it. It then shows the first
                // guide, which hides itself when tapped.
                final SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("MERCHANTAQUIRE_GUIDE_KEY", true);
                editor.commit();
                llGuide2.setVisibility(View.GONE);
                llGuide1.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.todayGatheringTrade);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    /** Converts a dip value to pixels. **/
    public int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.0, returned as 5.
        return (int)(dipValue * scale + 0.5f);
    }

    private void init() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int deviceWidth = metrics.widthPixels;
        mSwipeListView.setSwipeMode(3);
        mSwipeListView.setSwipeActionLeft(0);

        // Inflated with no parent only to read the revoke button's layout width. This class never
        // adds it to a view.
        convertView = getLayoutInflater().inflate(R.layout.activity_day_transactions_listview, null);
        LinearLayout rleTrading = (LinearLayout)convertView.findViewById(R.id.btn_revoked_trading);
        // Swiping an item reveals only the width of its revoke button
        if (Env.isPadVersion) {
            // Pad builds also subtract a width derived from the screen width. For 1280 px, 1280 /
            // 25.6 * 0.54 * 2.0 = 54, so the offset is 1280 minus the button width minus 54.
            int width = (int)(deviceWidth / 25.6 * 0.54 * 2.0);
            mSwipeListView.setOffsetLeft(deviceWidth - rleTrading.getLayoutParams().width - width);
        } else {
            mSwipeListView.setOffsetLeft(deviceWidth - rleTrading.getLayoutParams().width);
        }
        mSwipeListView.setAnimationTime(0);
        mSwipeListView.setSwipeOpenOnLongPress(false);
    }

    /**
     * 获取交易列表记录
     * @param optType 操作类型，QUERY 查询，LOAD 加载更多
     */
    public void doLoadData(final String optType) {
        isLoading = true;
        QueryDayTransactionsAction.Request toDaysRequest = new QueryDayTransactionsAction.Request();
        // Asks for the current customer's day list with empty time bounds, orderType NORMAL and
        // saleType "30". The page size and index come from PAGESIZE and PAGENO.
        toDaysRequest.customerId = SessionManager.getCustomerId();
        toDaysRequest.fromTime = "";
        toDaysRequest.toTime = "";
        toDaysRequest.orderType = "NORMAL";
        toDaysRequest.saleType = "30";
        toDaysRequest.pageSize = String.valueOf(PAGESIZE);
        toDaysRequest.pageIndex = String.valueOf(PAGENO);
        Casher clerk = SessionManager.getCasher();
        // The cashier's id is sent only when a cashier is in the session; otherwise employee stays
        // unset.
        if (clerk != null) {
            toDaysRequest.employee = clerk.getCasherIdNo();
        }
        NetManager.requestServer(this, toDaysRequest, NetManager.TIMEOUT.SLOW, true,
            QueryDayTransactionsAction.Response.class, new DefaultRequestCallback() {
                @Override
                public void onSuccess(Context context, BaseResponse resp) {

                    MyLog.i("DayTransactionData::resp:" + resp._rawJson);
                    QueryDayTransactionsAction.Response respData = (QueryDayTransactionsAction.Response)resp;
                    // Header totals keep their previous values when the response omits
                    // totalAmountSuccess or totalCount.
                    if (Common.hasValue(respData.totalAmountSuccess)) {
                        transactionAmount = Double.parseDouble(respData.totalAmountSuccess);
                    }
                    if (Common.hasValue(respData.totalCount)) {
                        trading = Integer.parseInt(respData.totalCount);
                    }
                    historyNum.setText(String.valueOf(trading));
                    // The header shows whatever totals have been parsed. If no response ever
                    // carries them, they stay at 0 and 0.00, or at the zeros set by onRefresh.
                    historyMoney.setText(Common.moneyTran(String.valueOf(transactionAmount), 1));
                    isLoading = false;
                    List<ToDaysTransactionInfo> historyInfo = respData.details;
                    if (historyInfo != null) {
                        // A QUERY drops the old rows and the received count before the new page is
                        // added.
                        if (QUERY.equals(optType)) {
                            returnTotal = 0;
                            listData.clear();
                        }

                        if (historyInfo.size() <= 0) {
                            // An empty first page forces the header back to zero, even if the
                            // server sent totals.
                            if (QUERY.equals(optType)) {
                                trading = 0;
                                transactionAmount = 0.00;
                                historyNum.setText("0");
                                historyMoney.setText("0.00");
                            }

                        } else {

                            ToDaysTransactionInfo historyItem;
                            for (Iterator<ToDaysTransactionInfo> it = historyInfo.iterator(); it.hasNext();) {
                                historyItem = it.next();
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("item_payment_type", historyItem.payType);
                                // A missing amount is stored as "0", so both the raw value and the
                                // display value are always present in the map.
                                if (Common.hasValue(historyItem.totalAmount)) {

                                    map.put("item_money", historyItem.totalAmount);
                                    map.put("item_show_money", Common.moneyTran(historyItem.totalAmount, 1));
                                } else {
                                    map.put("item_money", "0");
                                    map.put("item_show_money", Common.moneyTran("0", 1));
                                }
                                map.put("item_time", historyItem.payTime);
                                map.put("item_cardno", historyItem.bankCardNo);
                                map.put("item_status", historyItem.orderState);
                                map.put("orderNo", historyItem.orderId);
                                map.put("item_mobile", historyItem.mobileNo);
                                map.put("item_paySerialNum", historyItem.billNo);
                                map.put("item_opertype", historyItem.operType);
                                map.put("clerk_No", historyItem.employee);
                                map.put("memo", historyItem.comments);
                                listData.add(map);
                                // The intent's orderId is matched only during a QUERY load. A
                                // later match in the same load overwrites the stored position.
                                if (QUERY.equals(optType)) {
                                    if (historyItem.orderId.equals(orderId)) {
                                        orderIdPositon = listData.size();
                                    }
                                }

                            }
                            // Advances only after a non-empty page: a response with pageNo "1"
                            // sets PAGENO to "2".
                            PAGENO = String.valueOf((Integer.parseInt(respData.pageNo) + 1));
                        }
                    }
                    if (Common.hasValue(respData.totalCount)) {
                        // Example: with totalCount "23", pages of 10, 10 and 3 bring returnTotal
                        // to 23, after which onLoadMore stops and shows the last-item toast.
                        remoteTotal = Integer.parseInt(respData.totalCount);
                    }
                    if (respData.details != null) {
                        returnTotal += respData.details.size();
                    }
                    Animation animIn;
                    final SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", 0);
                    boolean isPrivacyGuide = sp.getBoolean("MERCHANTAQUIRE_GUIDE_KEY", false);
                    // The stored guide flag takes priority. Until MERCHANTAQUIRE_GUIDE_KEY is set,
                    // any non-empty load shows the second guide, and the sliding prompt is not
                    // used.
                    if (!isPrivacyGuide && respData.details != null && respData.details.size() > 0) {
                        llGuide2.setVisibility(View.VISIBLE);
                    } else if (!isPromtTextShowed && respData.details != null && respData.details.size() > 0
                            && !isPromptShowed) {
                        animIn = AnimationUtils.loadAnimation(DayTransactionActivity.this, R.anim.prompt_in);
                        animIn.setFillAfter(true);
                        animOut = AnimationUtils.loadAnimation(DayTransactionActivity.this, R.anim.prompt_out);
                        animOut.setFillAfter(true);
                        llGuide3.setAnimation(animIn);
                        llGuide3.setVisibility(View.VISIBLE);
                        // The handler starts the slide-out animation 1800 ms later. animOut is
                        // assigned just above, so it exists when the message arrives.
                        handler.sendEmptyMessageDelayed(0, 1800);
                    }
                    isPromtTextShowed = true;
                    viewContainer.setVisibility(View.VISIBLE);

                    // Ends both pull indicators, then redraws the rows from the updated listData.
                    mSwipeListView.stopRefresh();
                    mSwipeListView.stopLoadMore();
                    mAdapter.notifyDataSetChanged();
                    // After the first page has loaded (PAGENO is now "2"), the list scrolls back
                    // to the top.
                    if("2".equals(PAGENO)){
                        mSwipeListView.setSelection(0);
                    }
                    // orderIdPositon falls within the list size only when a row matched orderId;
                    // the MAX_VALUE value never does.
                    if (!listData.isEmpty() && orderIdPositon <= listData.size()) {
                        mSwipeListView.setSelection(orderIdPositon);
                        // Starts 200 ms after this load and polls every 100 ms until the target
                        // row is within the visible range. It then swipes that row open and clears
                        // orderIdPositon and orderId, so later loads do not reopen it.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (mSwipeListView.getLastVisiblePosition() < (orderIdPositon)) {
                                    mSwipeListView.postDelayed(this, 100l);
                                } else {
                                    mSwipeListView.openItemAnimate(orderIdPositon);
                                    orderIdPositon = Integer.MAX_VALUE;
                                    orderId = "";
                                }
                            }
                        };
                        mSwipeListView.postDelayed(runnable, 200l);
                    }
                }

                @Override
                public void onError(Context context, String errCode, String errMsg, BaseResponse resp) {
                    // A failure leaves listData and the paging state unchanged. Only the loading
                    // flag and the indicators are reset, and the container is shown.
                    isLoading = false;
                    showToast(errMsg);

                    mSwipeListView.stopRefresh();
                    mSwipeListView.stopLoadMore();
                    viewContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTimeout(Context context) {
                    // Same reset as onError, followed by a fixed timeout message.
                    mSwipeListView.stopLoadMore();
                    isLoading = false;
                    mSwipeListView.stopRefresh();
                    viewContainer.setVisibility(View.VISIBLE);
                    showToast(R.string.connect_timeout);

                }
            });
    }

    private boolean isPromptShowed = false;
    /**
     * Receives the delayed message sent after the prompt slides in, and starts the prompt's
     * slide-out animation.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llGuide3.startAnimation(animOut);
        }
    };

    /**
     * Opens ElectricVoucherActivity with a TransactionInfo for the row at position, marked as a
     * reprint. If the merchant has an id and merchantState "2", only a confirm dialog appears, and
     * its positive action dials the service number. saleType "40" rows do nothing, and only
     * statuses "1" and "4" open the voucher.
     */
    public void reprint(final int position) {
        if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)
                && "2".equals(SessionManager.getMerchantInfo().merchantState)) {
            DialogUtil.showConfirmDialog(this, R.string.home_merinfo_freeze_text, R.string.account_dial_phone1,
                R.string.cancel, new Runnable() {
                    @Override
                    public void run() {
                        Common.giveACall(DayTransactionActivity.this, getResources().getString(R.string.umsPhoneNum));
                    }
                }, null);
        } else {
            String status = String.valueOf(listData.get(position).get("item_status"));
            String saleType = String.valueOf(listData.get(position).get("item_payment_type"));
            if ("40".equals(saleType)) {
                return;
            }
            // The voucher offers revocation only for status "1" rows that are not saleType "38".
            boolean isRevocation = false;
            if ("1".equals(status) && !"38".equals(saleType)) {
                isRevocation = true;
            }
            if ("1".equals(status) || "4".equals(status)) {
                String orderNo = String.valueOf(listData.get(position).get("orderNo"));
                TransactionInfo ti = new TransactionInfo();
                if ("4".equals(status)) {
                    ti.voucherTitle = getResources().getString(R.string.congratulation);
                }
                ti.title = getResources().getString(R.string.mechant_aquire);
                ti.VoucherType = 1;
                ti.orderId = orderNo;
                ti.isReprint = true;
                ti.isRevocation = isRevocation;
                Intent intent = new Intent();
                intent.setClass(this, ElectricVoucherActivity.class);
                intent.putExtra("TransactionInfo", ti);
                intent.putExtra("orderState", status);
                startActivity(intent);
            }
        }

    }

    /**
     * Starts cancellation of a status "1" row, after the same merchant-state check and saleType
     * "40" exclusion as reprint. saleType "38" rows go to MobilePayCancleActivity; all others go
     * to BoxSwipeActivity with IC card support. Both return through onActivityResult.
     */
    public void revocationOrder(final int position) {
        if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)
                && "2".equals(SessionManager.getMerchantInfo().merchantState)) {
            DialogUtil.showConfirmDialog(this, R.string.home_merinfo_freeze_text, R.string.account_dial_phone1,
                R.string.cancel, new Runnable() {
                    @Override
                    public void run() {
                        Common.giveACall(DayTransactionActivity.this, getResources().getString(R.string.umsPhoneNum));
                    }
                }, null);
        } else {
            String status = String.valueOf(listData.get(position).get("item_status"));
            String saleType = String.valueOf(listData.get(position).get("item_payment_type"));
            if ("40".equals(saleType)) {
                return;
            }
            if ("1".equals(status)) {
                // Closes the row that was opened automatically for orderId, if it is still
                // tracked.
                if (orderIdPositon != Integer.MAX_VALUE) {
                    mSwipeListView.closeAnimate(orderIdPositon);
                }
                String orderNo = String.valueOf(listData.get(position).get("orderNo"));
                TransactionInfo ti = new TransactionInfo();
                ti.orderId = orderNo;
                ti.supportReversal = false;
                ti.msgType = "29902500";
                ti.transactionType = 3;
                ti.title = getResources().getString(R.string.cancel_transaction);
                ti.hint = getResources().getString(R.string.pay_with_ic_hint);
                if ("38".equals(saleType)) {
                    // The mobile cancel screen gets the row's item_paySerialNum as paySN.
                    ti.paySN = String.valueOf(listData.get(position).get("item_paySerialNum"));
                    Intent intent = new Intent(this, MobilePayCancleActivity.class);
                    intent.putExtra("TransactionInfo", ti);
                    startActivityForResult(intent, MOBILE_CANCEL_REQUEST);
                } else {
                    ti.supportICCard = true;
                    Intent intent = new Intent(this, BoxSwipeActivity.class);
                    intent.putExtra("TransactionInfo", ti);
                    startActivityForResult(intent, DayTransactionActivity.CANCEL_REQUEST);
                }
            }

        }
    }

    public void toItemDetail(int position) {
        // String.valueOf turns an absent map value into the text "null" rather than throwing, so
        // every extra is a non-null string.
        String orderNo = String.valueOf(listData.get(position).get("orderNo"));
        String clerkNo = String.valueOf(listData.get(position).get("clerk_No"));
        String memo = String.valueOf(listData.get(position).get("memo"));
        String operType = String.valueOf(listData.get(position).get("item_opertype"));
        Intent intent = new Intent();
        intent.putExtra("infoType", "DAY");
        intent.setClass(this, TransactionDetailActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("clerk_No", clerkNo);
        intent.putExtra("operType", operType);
        intent.putExtra("memo", memo);
        intent.putExtra("modelName", "DayTransactionDetail");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful card cancel replaces this screen with a voucher built from the returned
        // TransactionInfo.
        if (requestCode == DayTransactionActivity.CANCEL_REQUEST && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ElectricVoucherActivity.class);
            intent.putExtra("TransactionInfo", (Parcelable)data.getParcelableExtra("TransactionInfo"));
            startActivity(intent);
            finish();
        } else if (requestCode == DayTransactionActivity.CANCEL_REQUEST && resultCode == RESULT_CANCELED
                || resultCode == 1000) {
            // 交易失败
            TransactionInfo ti = (TransactionInfo)data.getParcelableExtra("TransactionInfo");
            // This branch runs for a cancelled CANCEL_REQUEST, or for result code 1000 from any
            // request, and it reads a TransactionInfo from data. A payResponse error message is
            // preferred over resultDesc. When neither is present, nothing is shown or reloaded.
            String desc = ti.resultDesc;
            PayResponse response = ti.payResponse;
            if (response != null && response.hasError()) {
                showMsgAndReload(response.getErrorMsg());
            } else if (Common.hasValue(desc)) {
                showMsgAndReload(desc);
            }
        } else if (requestCode == DayTransactionActivity.MOBILE_CANCEL_REQUEST
                && (resultCode == 10 || resultCode == RESULT_OK)) {
            // 交易成功
            if (resultCode == 10) {
                // Result code 10 may carry a message to show. For both codes, page one is then
                // reloaded.
                String msg = data.getStringExtra("msg");
                if (Common.hasValue(msg)) {
                    showToast(msg);
                }
            }
            PAGENO = "1";
            doLoadData(QUERY);
        }
    }

    /**
     * Shows the text, then reloads from page one with QUERY, which replaces the current rows.
     */
    private void showMsgAndReload(String msg) {
        showToast(msg);
        PAGENO = "1";
        doLoadData(QUERY);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending slide-out message so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
