/*
 * Fills the detail screen for a credit card repayment. It reports the paying bank and card from
 * the response and the receiving card's bank and number from resultSet. The payment method is
 * derived with the creditcard_pay text. It ends with the cashier and memo block and a full fee
 * breakdown: amount, billAmount and commission, all taken from resultSet.
 */
package com.chinaums.mpos.model.transaction.entity;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.model.transaction.TransactionModel;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class CreditRefundDetail extends TransactionModel {
    @Override
    public void initView() {
        callback.addItem(R.string.transaction_order_no, response.orderId);
        // orderTime replaces payTime only for saleType "12".
        String payTime = response.payTime;
        if ("12".equals(response.saleType)) {
            payTime = response.orderTime;
        }
        callback.addItem(R.string.transaction_time, payTime);
        callback.addItem(R.string.transaction_status, getStateResId(response.orderState));
        List<TransactionDetailResultInfo> info = response.resultSet;
        // The type is always the creditcard_pay label, whatever the response says.
        callback.addItem(R.string.trans_type, R.string.creditcard_pay);
        // The first card pair comes from the response's bankName and bankCardId.
        callback.addItem(R.string.transaction_payment_zhuanchu_name, response.bankName);
        callback.addItem(R.string.transaction_payment_zhuanchu_card,
                Common.getFormatCardNo(response.bankCardId));
        // The second bank and card come from resultSet under creditCardBankName and creditCardNo,
        // and the card number is formatted the same way as the first.
        callback.addItem(R.string.transaction_payment_zhuanru_bankname,
                getString("creditCardBankName", info));
        String creditCardNo = getString("creditCardNo", info);
        callback.addItem(R.string.transaction_payment_zhuanru_card,
                Common.getFormatCardNo(creditCardNo));
        // The creditcard_pay text makes getSaleType give bankCard_payment for sale types 0, 10, 11
        // and 12.
        callback.addItem(
                R.string.transaction_payment_method_pay,
                getSaleType(response.saleType,
                        context.getResources().getString(R.string.creditcard_pay)));

        // 收银员 备注 是否可见及显示
        callback.showCasherAndMemo();
        // All three fee figures are read from resultSet and converted with Common.moneyTran and
        // the same argument, 1, so they share one format.
        String realSaleAmount = Common.moneyTran(getString("amount", info),
                1);
        String addUpAmount = Common.moneyTran(
                String.valueOf(getString("billAmount", info)), 1);
        // commission fills the fee slot of showFee.
        String fee = Common.moneyTran(getString("commission", info), 1);
        // 加交易费用明细项
        callback.showFee(true, realSaleAmount,
                addUpAmount, fee);
    }
}
