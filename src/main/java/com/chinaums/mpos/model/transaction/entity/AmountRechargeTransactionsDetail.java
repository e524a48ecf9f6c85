/*
 * Fills the detail screen for an amount recharge. It reports order number, time, status, product
 * name, paying bank and card, and the reference number when present. It then shows the cashier and
 * memo block, followed by the EPOS serial and an order-amount-only fee section.
 */
package com.chinaums.mpos.model.transaction.entity;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.model.transaction.TransactionModel;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class AmountRechargeTransactionsDetail extends TransactionModel {

    @Override
    public void initView() {
        callback.addItem(R.string.transaction_order_no, response.orderId);
        // When saleType is "12" the order time is shown; otherwise payTime is shown, even if
        // saleType is null.
        String payTime = response.payTime;
        if ("12".equals(response.saleType)) {
            payTime = response.orderTime;
        }
        callback.addItem(R.string.transaction_time, payTime);
        callback.addItem(R.string.transaction_status, getStateResId(response.orderState));
        List<TransactionDetailResultInfo> info = response.resultSet;
        // The type row shows the productName value from resultSet.
        callback.addItem(R.string.trans_type, getString("productName", info));
        callback.addItem(R.string.transaction_payment_bank, response.bankName);// 付款银行
        callback.addItem(R.string.transaction_payment_cardno,
                Common.getFormatCardNo(response.bankCardId));// 付款卡号
        // An empty refId means the server sent no reference, so the row is left out instead of
        // being shown blank.
        String refId = getString("refId", info);
        if (!"".equals(refId)) {
            callback.addItem(R.string.transaction_reference, refId);
        }

        // 收银员 备注 是否可见及显示
        callback.showCasherAndMemo();
        // The EPOS serial is reported after showCasherAndMemo, unlike every row above it, and is
        // added whatever the sale type is.
        callback.addItem(R.string.transaction_epos_no, getString("boxId", info));// epos唯一序列号

        // 加交易费用明细项
        callback.showFee(false,
                Common.moneyTran(String.valueOf(response.orderAmt), 1), null, null);
    }

}
