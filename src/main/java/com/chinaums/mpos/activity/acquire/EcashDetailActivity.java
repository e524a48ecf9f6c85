/*
 * Shows a read-only list of electronic cash transaction records handed over by the launching
 * screen in the "TransactionInfoList" extra. initActivity sets the layout and then calls initData,
 * which wires the empty view and footer into the ListView and binds the list through the inner
 * adapter. Each record is a string map whose "Amount", "Time", "Type" and "Merchant" entries fill
 * one row. The amount goes through Common.moneyTran with mode 1, and the other entries are shown
 * as given.
 */
package com.chinaums.mpos.activity.acquire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 电子现金交易明细
 * 
 */
@SuppressLint("SimpleDateFormat")
public class EcashDetailActivity extends AutoOrientationActivity {

    @AbIocView(id = R.id.ecash_transaction_detail)
    private ListView ecashTransactionDetail;

    /**
     * Taken from the intent extra and may be null when the extra is absent, which the adapter
     * treats as an empty list.
     */
    private ArrayList<HashMap<String, String>> transactionList;

    @Override
    protected void initActivity(int orietation) {

        // The content view must be set before initData, because initData looks up views inside
        // this layout.
        setAbContentView(R.layout.activity_ecash_detail_list);
    
        initData();
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {

        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.ecash_detail_list_title);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    private void initData() {

        // The empty view is shown whenever the adapter reports zero rows, including when no list
        // was passed at all.
        ecashTransactionDetail.setEmptyView(findViewById(R.id.ecash_transaction_emptyview));

        View view = LayoutInflater.from(this).inflate(R.layout.activity_ecash_detail_list_footview, null);
        // The footer is added before setAdapter, which is the order older ListView versions
        // require for header and footer views.
        ecashTransactionDetail.addFooterView(view);

        Intent i = getIntent();
        // This is an unchecked cast, so entries are expected to be string maps keyed by Amount,
        // Time, Type and Merchant.
        transactionList = (ArrayList<HashMap<String, String>>) i.getSerializableExtra("TransactionInfoList");

        EcashDetailAdapter adapter = new EcashDetailAdapter(this, transactionList);
        ecashTransactionDetail.setAdapter(adapter);
    }

    public void btnClickBack(View v) {

        this.finish();
    }

    /**
     * The adapter keeps a reference to the activity's list rather than a copy, so later changes to
     * that list appear only after notifyDataSetChanged.
     */
    private class EcashDetailAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private List<HashMap<String, String>> mList;

        public EcashDetailAdapter(Context context, List<HashMap<String, String>> list) {

            super();
            mInflater = LayoutInflater.from(context);
            this.mList = list;
        }

        @Override
        public int getCount() {

            // A null list counts as zero rows, so the ListView shows the empty view instead of
            // failing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int arg0) {

            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A row view is inflated only the first time; reused views carry their ViewHolder as
            // the tag, which avoids repeated findViewById calls.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.activity_ecash_detail_list_item, null);
                holder = new ViewHolder();

                holder.money = (TextView) convertView.findViewById(R.id.ecash_trans_amount);
                holder.time = (TextView) convertView.findViewById(R.id.ecash_trans_time);
                holder.type = (TextView) convertView.findViewById(R.id.ecash_trans_type);
                holder.merchant = (TextView) convertView.findViewById(R.id.ecash_trans_merchant_mark);
                convertView.setTag(holder);
            }
            else {

                holder = (ViewHolder) convertView.getTag();
            }

            // A missing key yields null, and TextView shows null text as empty for the time, type
            // and merchant fields.
            HashMap<String, String> details = getItem(position);
            String money = details.get("Amount");
            holder.money.setText(Common.moneyTran(money, 1));
            String time = details.get("Time");
            holder.time.setText(time);
            String type = details.get("Type");
            holder.type.setText(type);
            String merchant = details.get("Merchant");
            holder.merchant.setText(merchant);

            return convertView;
        }

        /**
         * Holds the four text views of one row and is stored as that row view's tag.
         */
        public final class ViewHolder {

            public TextView money;

            public TextView time;

            public TextView type;

            public TextView merchant;
        }

    }
}
