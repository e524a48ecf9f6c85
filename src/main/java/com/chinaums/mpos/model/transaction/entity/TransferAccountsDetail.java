/*
 * Fills the detail screen for a transfer. It reports the paying bank and card from the response,
 * and the receiving bank, card and masked user name from resultSet. It ends with the cashier and
 * memo block and a full fee breakdown: the order amount, the transfer amount and the fee.
 */
package com.chinaums.mpos.model.transaction.entity;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.model.transaction.TransactionModel;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class TransferAccountsDetail extends TransactionModel {
    @Override
    public void initView() {
        callback.addItem(R.string.transaction_order_no, response.orderId);
        // payTime is replaced by orderTime only when saleType is "12".
        String payTime = response.payTime;
        if ("12".equals(response.saleType)) {
            payTime = response.orderTime;
        }
        callback.addItem(R.string.transaction_time, payTime);
        callback.addItem(R.string.transaction_status, getStateResId(response.orderState));
        List<TransactionDetailResultInfo> info = response.resultSet;
        // The type is always the Transfer label.
        callback.addItem(R.string.trans_type, R.string.Transfer);
        callback.addItem(R.string.transaction_payment_zhuanchu_name, response.bankName);
        callback.addItem(R.string.transaction_payment_zhuanchu_card,
                Common.getFormatCardNo(response.bankCardId));
        // The receiving bank is read from resultSet under bankName, which is a separate value from
        // response.bankName shown on the row above.
        callback.addItem(R.string.transaction_payment_zhuanru_bankname,
                getString("bankName", info));
        // The receiving account comes from resultSet under transferAccount and is formatted like
        // the paying card.
        String transferAccount = getString("transferAccount", info);
        callback.addItem(R.string.transaction_payment_zhuanru_card,
                Common.getFormatCardNo(transferAccount));// 到账卡号
        callback.addItem(R.string.transaction_payment_username,
                        Common.getAsteriskUserName(getString("userName", info)));
        // 收银员 备注 是否可见及显示
        callback.showCasherAndMemo();

        // realSaleAmount comes from the response's orderAmt, while addUpAmount and fee come from
        // resultSet; all three are converted with Common.moneyTran and the same argument, 1.
        String realSaleAmount = Common.moneyTran(
                String.valueOf(response.orderAmt), 1);
        String addUpAmount = Common.moneyTran(
                getString("transferAmount", info), 1);
        String fee = Common.moneyTran(getString("fee", info), 1);

        // 加交易费用明细项
        callback.showFee(true, realSaleAmount,
                addUpAmount, fee);
    }
}
