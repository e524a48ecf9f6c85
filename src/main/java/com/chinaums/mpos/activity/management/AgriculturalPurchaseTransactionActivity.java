/*
 * Presents a two-entry menu for agricultural card transactions: initActivity sets the layout and
 * title, then intiData builds the list items, each pairing a title string with a Runnable that
 * opens the matching transaction screen, and hands them to NoIconMenuListAdapter for display.
 */
package com.chinaums.mpos.activity.management;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.AgriculturalPaymentTransactionsActivity;
import com.chinaums.mpos.activity.acquire.AmountRechargeTransactionsActivity;
import com.chinaums.mpos.activity.adapter.NoIconMenuListAdapter;
import com.chinaums.mpos.model.ListItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 农业卡收单交易
 * @title AgriculturalPurchaseTransactionActivity
 */
public class AgriculturalPurchaseTransactionActivity extends AutoOrientationActivity {
    /**
     * The injected click handler finishes the activity through back.
     */
    @AbIocView(click = "back", id = R.id.head_back)
    private ImageView headBack;
    @AbIocView(id = R.id.head_title)
    private TextView headTitle;
    
    @AbIocView(id = R.id.manage_listview)
    private ListView listview;
    
    /** ListView的adapter */
    private NoIconMenuListAdapter adapter;
    
    @Override
    protected void initActivity(int orientation) {
        setContentView(R.layout.activity_managecenter);
        headTitle.setText(R.string.agricultural_purchase_transaction);
        
        intiData();
    }

    public void intiData() {
        // Looked up again from the layout that initActivity has just set, so it must run after
        // setContentView.
        listview = (ListView) findViewById(R.id.manage_listview);

        // Insertion order is display order: recharge first, then agricultural payment.
        List<ListItemInfo> list = new ArrayList<ListItemInfo>();

        ListItemInfo amountRechargeTransactions = new ListItemInfo();
        amountRechargeTransactions.titleResId = R.string.amount_recharge_transaction;
        // The Runnable is stored on the item for later; building the list starts nothing.
        amountRechargeTransactions.function = new Runnable() {

            @Override
            public void run() {
                toAmountRecharge();
            }
        };
        list.add(amountRechargeTransactions);

        ListItemInfo agriculturalPaymentTransactions = new ListItemInfo();
        agriculturalPaymentTransactions.titleResId = R.string.agricultural_payment_transaction;
        agriculturalPaymentTransactions.function = new Runnable() {

            @Override
            public void run() {
                toAgriculturalPayment();
            }
        };
        list.add(agriculturalPaymentTransactions);

        // The adapter receives this activity as context along with the finished list.
        adapter = new NoIconMenuListAdapter(list, this);
        listview.setAdapter(adapter);
    }

    public void back(View v) {
        finish();
    }

    /**
     * Each navigation method starts its screen without extras, leaving this menu on the back
     * stack.
     */
    public void toAmountRecharge() {
        Intent intent = new Intent(this, AmountRechargeTransactionsActivity.class);
        startActivity(intent);
    }

    public void toAgriculturalPayment() {
        Intent intent = new Intent(this, AgriculturalPaymentTransactionsActivity.class);
        startActivity(intent);
    }
}
