/*
 * Fills the detail screen for an agricultural payment. It reports order number, time, status,
 * product name as the type, paying bank, formatted card number and masked user name, then the
 * cashier and memo block and a fee section that carries only the order amount.
 */
package com.chinaums.mpos.model.transaction.entity;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.model.transaction.TransactionModel;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class AgriculturalPaymentTransactionsDetail extends TransactionModel {

    @Override
    public void initView() {
        callback.addItem(R.string.transaction_order_no, response.orderId);
        // saleType "12" shows the order time instead of the pay time; any other value, null
        // included, keeps payTime.
        String payTime = response.payTime;
        if ("12".equals(response.saleType)) {
            payTime = response.orderTime;
        }
        callback.addItem(R.string.transaction_time, payTime);
        // orderState must be numeric, or getStateResId throws before any later row is added.
        callback.addItem(R.string.transaction_status, getStateResId(response.orderState));
        List<TransactionDetailResultInfo> info = response.resultSet;
        // The type text is whatever the server put under productName in resultSet, not a fixed
        // label.
        callback.addItem(R.string.trans_type, getString("productName", info));
        callback.addItem(R.string.transaction_payment_bank, response.bankName);// 付款银行
        callback.addItem(R.string.transaction_payment_cardno,
                Common.getFormatCardNo(response.bankCardId));// 付款卡号
        // The user name comes from resultSet rather than a top-level response field, and is masked
        // before display.
        callback.addItem(R.string.transaction_payment_username,
                        Common.getAsteriskUserName(getString("userName", info)));

        // 收银员 备注 是否可见及显示
        callback.showCasherAndMemo();

        // 加交易费用明细项
        callback.showFee(false,
                Common.moneyTran(String.valueOf(response.orderAmt), 1), null, null);
    }

}
