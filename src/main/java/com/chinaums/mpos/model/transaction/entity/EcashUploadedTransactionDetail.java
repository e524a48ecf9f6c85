/*
 * Fills the detail screen for an uploaded e-cash transaction. It reports order number, time,
 * status, a type chosen by saleType, bank, card and a payment method derived with empty operation
 * text. An optional reference number, the cashier and memo block, the EPOS serial unless saleType
 * is 38, and an order-amount-only fee section follow.
 */
package com.chinaums.mpos.model.transaction.entity;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.model.transaction.TransactionModel;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class EcashUploadedTransactionDetail extends TransactionModel {

    @Override
    public void initView() {
        callback.addItem(R.string.transaction_order_no, response.orderId);
        // Only saleType "12" shows orderTime; anything else shows payTime.
        String payTime = response.payTime;
        if ("12".equals(response.saleType)) {
            payTime = response.orderTime;
        }
        callback.addItem(R.string.transaction_time, payTime);
        callback.addItem(R.string.transaction_status, getStateResId(response.orderState));
        List<TransactionDetailResultInfo> info = response.resultSet;
        // saleType "12" gets the fixed electronic-transaction label; other values, null included,
        // show operType from resultSet.
        if (response.saleType != null && response.saleType.equals("12")) {
            callback.addItem(R.string.transaction_type, R.string.manage_electronic_transaction);
        } else {
            callback.addItem(R.string.transaction_type, getString("operType", info));
        }
        callback.addItem(R.string.transaction_bank_name, response.bankName);
        callback.addItem(R.string.transaction_bank_cardno,
                Common.getFormatCardNo(response.bankCardId));
        // With empty operation text, sale types 0, 10, 11 and 12 give bankcard_aquire, 38 gives
        // phone_aquire, and others give an empty value.
        callback.addItem(R.string.transaction_payment_method, getSaleType(response.saleType, ""));
        // An empty refId leaves the reference row out.
        String refId = getString("refId", info);
        if (!"".equals(refId)) {
            callback.addItem(R.string.transaction_reference, refId);
        }
        // 收银员 备注 是否可见及显示
        callback.showCasherAndMemo();
        // Sale type 38 omits the EPOS serial; every other value, null included, adds it.
        if (!"38".equals(response.saleType)) {

            callback.addItem(R.string.transaction_epos_no, getString("boxId", info));
        }

        // 加交易费用明细项
        callback.showFee(false, Common.moneyTran(String.valueOf(response.orderAmt), 1),
                null, null);
    }
}
