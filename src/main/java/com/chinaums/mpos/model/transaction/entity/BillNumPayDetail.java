/*
 * Fills the detail screen for a bill-number payment. It reports order number, time, status,
 * product name, bill number, bank and formatted card. The payment method is derived from saleType
 * with the phone_charge title, then come the cashier and memo block and a fee section that carries
 * only the order amount.
 */
package com.chinaums.mpos.model.transaction.entity;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.model.transaction.TransactionModel;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class BillNumPayDetail extends TransactionModel {
    @Override
    public void initView() {
        callback.addItem(R.string.transaction_order_no, response.orderId);
        // Only saleType "12" switches the displayed time to orderTime.
        String payTime = response.payTime;
        if ("12".equals(response.saleType)) {
            payTime = response.orderTime;
        }
        callback.addItem(R.string.transaction_time, payTime);
        callback.addItem(R.string.transaction_status, getStateResId(response.orderState));
        List<TransactionDetailResultInfo> info = response.resultSet;
        callback.addItem(R.string.trans_type, getString("productName", info));
        // The bill number is read from resultSet under billNo.
        callback.addItem(R.string.billNo_adapter, getString("billNo", info));
        callback.addItem(R.string.transaction_bank_name, response.bankName);
        callback.addItem(R.string.transaction_bank_cardno,
                Common.getFormatCardNo(response.bankCardId));
        // Passing the phone_charge title makes getSaleType map sale types 0, 10, 11 and 12 to
        // bankCard_payment, 38 to phone_aquire, and anything else to an empty value.
        callback.addItem(
                R.string.transaction_payment_method_pay,
                getSaleType(response.saleType,
                        context.getResources().getString(R.string.phone_charge)));
        // 收银员 备注 是否可见及显示
        callback.showCasherAndMemo();

        // 加交易费用明细项
        callback.showFee(false,
                Common.moneyTran(String.valueOf(response.orderAmt), 1), null, null);
    }
}
