/*
 * Fetches IC card transaction history from the server and shows it in a ListView. initActivity
 * creates an empty linked list, hands it to IcCardTransactionDetailAdapter and attaches that
 * adapter, so every later load appends to the same list and notifies the adapter. doLoadData
 * requests page 1 with PAGESIZE rows for the session's customer, and on success maps each returned
 * detail into a row map. Errors and timeouts are shown as toasts.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.widget.ListView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.IcCardTransactionDetailAdapter;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.IcCardTransactionDetail;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.IcCardTransactionDetailAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * IC卡交易明细分页
 *
 */
public class IcCardTransactionDetailActivity extends AutoOrientationActivity {

    /**
     * The number of rows requested per page, sent to the server as a string.
     */
    public static final int PAGESIZE = 10;
    private ListView listView;
    private LinkedList<HashMap<String, Object>> listData;
    private IcCardTransactionDetailAdapter mAdapter;

    @Override
    protected void initActivity(int orietation) {

        setContentView(R.layout.activity_ic_card_transaction_detail);
        listView = (ListView) findViewById(R.id.ic_card_transaction_detail);
        listView.setEmptyView(findViewById(R.id.transaction_lv_list_empty));

        // The adapter holds this same list object, so rows added here appear after
        // notifyDataSetChanged.
        listData = new LinkedList<HashMap<String, Object>>();
        mAdapter = new IcCardTransactionDetailAdapter(this, listData);
        listView.setAdapter(mAdapter);
    }

    /**
     * Each call requests page 1 and appends the results after any rows already in the list.
     */
    public void doLoadData(String optType) {

        IcCardTransactionDetailAction.Request icRequest = new IcCardTransactionDetailAction.Request();
        icRequest.customerId = SessionManager.getCustomerId();
        icRequest.pageSize = String.valueOf(PAGESIZE);
        icRequest.pageIndex = String.valueOf("1");

        NetManager.requestServer(this, icRequest, NetManager.TIMEOUT.SLOW, IcCardTransactionDetailAction.Response.class, new DefaultRequestCallback() {

            @Override
            public void onSuccess(Context context, BaseResponse resp) {

                IcCardTransactionDetailAction.Response respData = (IcCardTransactionDetailAction.Response) resp;

                List<IcCardTransactionDetail> historyInfo = respData.details;

                // A null details list adds no rows, but the adapter is still notified.
                if (historyInfo != null) {
                    for (IcCardTransactionDetail item : historyInfo) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // The transaction time is stored under the key item_cardno, and the amount
                        // is formatted with Common.moneyTran mode 1.
                        map.put("item_cardno", item.transTime);
                        map.put("item_amount", Common.moneyTran(item.transAmount, 1));
                        map.put("item_mark", item.merchantMark);
                        map.put("item_type",item.transType);
                        listData.add(map);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Context context, String errCode, String errMsg, BaseResponse resp) {

                // Only the server message is shown, and the list keeps whatever rows it already
                // had.
                showToast(errMsg);
            }

            @Override
            public void onTimeout(Context context) {

                showToast(R.string.connect_timeout);
            }
        });
    }
}
