/*
 * Fills the detail screen for a real-name payment. It reports order number, time, status, the
 * operType text as the type, paying bank, formatted card and masked user name, then the cashier
 * and memo block and a fee section that carries only the order amount.
 */
package com.chinaums.mpos.model.transaction.entity;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.model.transaction.TransactionModel;
import com.chinaums.mpos.util.Common;

import java.util.List;

/***
 * 实名支付交易
 */
public class RealPaymentTransactionDetail extends TransactionModel {
    @Override
    public void initView() {
        callback.addItem(R.string.transaction_order_no, response.orderId);
        // Only saleType "12" shows orderTime instead of payTime.
        String payTime = response.payTime;
        if ("12".equals(response.saleType)) {
            payTime = response.orderTime;
        }
        callback.addItem(R.string.transaction_time, payTime);
        callback.addItem(R.string.transaction_status, getStateResId(response.orderState));
        List<TransactionDetailResultInfo> info = response.resultSet;
        // Unlike the models that show a fixed label for saleType "12", the type here is always the
        // operType text from resultSet.
        callback.addItem(R.string.transaction_type, getString("operType", info));

        callback.addItem(R.string.transaction_payment_bank, response.bankName);// 付款银行
        callback.addItem(R.string.transaction_payment_cardno,
                Common.getFormatCardNo(response.bankCardId));// 付款卡号


        // The user name is read from resultSet and passed through Common.getAsteriskUserName
        // before display.
        String username = getString("userName", info);
        callback.addItem(R.string.transaction_payment_username,
                        Common.getAsteriskUserName(username));
        // 收银员 备注 是否可见及显示
        callback.showCasherAndMemo();

        // 加交易费用明细项
        callback.showFee(false, Common.moneyTran(
                String.valueOf(response.orderAmt), 1), null, null);
    }
}
