/*
 * Displays electronic cash details for a card, passed in by the caller: the formatted card number,
 * the balance, the load limit and the single-purchase limit. initActivity sets the layout and then
 * calls initData. initData reads all four values from the TransactionInfoBasic bundle extra and
 * formats the amounts with Common.moneyTran. Tapping the back image finishes the activity.
 */
package com.chinaums.mpos.activity.acquire;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.util.Common;

public class EcashBalanceActivity extends AutoOrientationActivity {

    @AbIocView(id = R.id.head_title)
    private TextView headTitle;
    /**
     * The click attribute binds this view to btnClickBack by name.
     */
    @AbIocView(click = "btnClickBack", id = R.id.head_back)
    private ImageView headBack;
    @AbIocView(id = R.id.ecash_balance_cardno_textview)
    private TextView ecashBalanceCardnoTextview;
    @AbIocView(id = R.id.ecash_balance_balance_textview)
    private TextView ecashBalanceBalanceTextview;// 余额
    @AbIocView(id = R.id.ecash_balance_transfer_limit_textview)
    private TextView ecashBalanceBransferLimitTextview;//转入限额
    @AbIocView(id = R.id.ecash_balance_consume_limit_textview)
    private TextView ecashBalanceConsumeLimitTextview;// 单笔消费限额

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_ecash_balance_inquiry);
        initData();
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.ecash_balance_title);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    private void initData() {
        // 持卡相关信息
        Bundle bundle = getIntent().getBundleExtra("TransactionInfoBasic");
        // 卡号
        String cardNo = bundle.getString("PAN");
        ecashBalanceCardnoTextview.setText(Common.getFormatCardNo(cardNo));
        // 转入限额
        String transferLimit = bundle.getString("CLoadLimit");
        ecashBalanceBransferLimitTextview.setText(Common.moneyTran(transferLimit, 1));
        // 单笔消费限额
        String consumeLimit = bundle.getString("SingleLimit");
        ecashBalanceConsumeLimitTextview.setText(Common.moneyTran(consumeLimit, 1));
        // 余额
        String ecahBalance = bundle.getString("Balance");
        ecashBalanceBalanceTextview.setText(Common.moneyTran(ecahBalance, 1));
    }

    /**
     * Public so that the click binding on headBack can call it by name.
     */
    public void btnClickBack(View v) {
        finish();
    }

}
