/*
 * Fills the detail screen for a day's transaction, whose rows branch on saleType. Type 38 shows a
 * masked mobile number, the payment method and a pay code. Type 40 shows the QR pay type and
 * merchant order id. Other types show bank, card and payment method plus an optional reference
 * number. Every type gets the common header, the cashier and memo block and an order-amount-only
 * fee section; the EPOS serial appears for types other than 38 and 40.
 */
package com.chinaums.mpos.model.transaction.entity;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.model.transaction.TransactionModel;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class DayTransactionDetail extends TransactionModel {

    @Override
    public void initView() {

        callback.addItem(R.string.transaction_order_no, response.orderId);
        // saleType "12" shows orderTime instead of payTime.
        String payTime = response.payTime;
        if ("12".equals(response.saleType)) {
            payTime = response.orderTime;
        }
        callback.addItem(R.string.transaction_time, payTime);
        callback.addItem(R.string.transaction_status, getStateResId(response.orderState));
        List<TransactionDetailResultInfo> info = response.resultSet;
        // The electronic-transaction label is used only for saleType "12"; otherwise the type
        // comes from operType in resultSet.
        if (response.saleType != null && response.saleType.equals("12")) {
            callback.addItem(R.string.transaction_type, R.string.manage_electronic_transaction);
        } else {
            callback.addItem(R.string.transaction_type, getString("operType", info));
        }

        // For sale types other than 38 and 40, bank, card and payment method are shown. An empty
        // operation text makes getSaleType give bankcard_aquire for 0, 10, 11 and 12, and empty
        // text for other codes. Type 40 adds none of these rows.
        if (!"38".equals(response.saleType)) {
            if (!"40".equals(response.saleType)) {
                callback.addItem(R.string.transaction_bank_name, response.bankName);
                callback.addItem(R.string.transaction_bank_cardno,
                        Common.getFormatCardNo(response.bankCardId));
                callback.addItem(R.string.transaction_payment_method, getSaleType(response.saleType, ""));
            }
        } else {
            // Type 38 shows a masked mobile number; getSaleType gives phone_aquire here, and
            // billNo fills the pay-code row.
            callback.addItem(R.string.todays_item_phone_number_,
                    Common.getAsteriskMobileNo(getString("mobileId", info)));
            callback.addItem(R.string.transaction_payment_method, getSaleType(response.saleType, ""));
            callback.addItem(R.string.trans_paycode, getString("billNo", info));
        }
        // Type 40 resolves targetSys to a QR pay-type label, which falls back to the unknown
        // label, and shows the merchant order id. Every other type shows refId only when it is
        // non-empty.
        if ("40".equals(response.saleType)) {
            callback.addItem(R.string.mposQRCodePagePayType,
                    context.getString(getQRCodePayTypeRes(getString("targetSys", info))));
            callback.addItem(R.string.mposQRCodePageMerchantOrderId, response.merOrderId);
        } else {
            String referenceNumber = getString("refId", info);
            if (!"".equals(referenceNumber)) {
                callback.addItem(R.string.transaction_reference, referenceNumber);
            }
        }
        // 收银员 备注 是否可见及显示
        callback.showCasherAndMemo();
        // The EPOS serial row is skipped for both 38 and 40; for example, saleType "0" gets it and
        // "40" does not.
        if (!"38".equals(response.saleType) && !"40".equals(response.saleType)) {
            callback.addItem(R.string.transaction_epos_no, getString("boxId", info));
        }

        // 加交易费用明细项
        callback.showFee(false,
                Common.moneyTran(String.valueOf(response.orderAmt), 1), null, null);
    }
}
