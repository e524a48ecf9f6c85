/*
 * Fills a transaction detail screen for a withdrawal record. initView reads the inherited response
 * and its result set, and pushes label and value rows to the inherited callback in display order.
 * Values come either from response fields or from keyed getString lookups in the result set. Bank,
 * reference and device rows appear only when orderState is "1" or "2", and the fee row is added
 * last.
 */
package com.chinaums.mpos.model.transaction.entity;

import android.text.TextUtils;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.model.transaction.TransactionModel;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class WithdrawingDetail extends TransactionModel {

    @Override
    public void initView() {
        //订单号
        callback.addItem(R.string.transaction_order_no, response.orderId);
        // Key-value entries that every getString lookup below searches; packetNo, refId, boxId and
        // similar rows come from here rather than from response fields.
        List<TransactionDetailResultInfo> listInfo = response.resultSet;
        // 红包编号
        callback.addItem(R.string.packetNo, getString("packetNo", listInfo));
        //交易时间
        if (!TextUtils.isEmpty(response.payTime)) {
            callback.addItem(R.string.transaction_time, response.payTime);
        } else {
            callback.addItem(R.string.transaction_time, response.orderTime);
        }
        // 支付状态
        if (!TextUtils.isEmpty(getString("orderState", listInfo))) {
            // States 1 and 2 show a resource label through the int overload of addItem; any other
            // value, including non-numeric text, falls back to the result-set text.
            if (getState(response.orderState) == 0) {
                callback.addItem(R.string.transaction_status,
                        getString("orderState", listInfo));
            } else {
                callback.addItem(R.string.transaction_status,
                        getState(response.orderState));
            }
        }
        if (!TextUtils.isEmpty(getString("productName", listInfo))) {
            callback.addItem(R.string.trans_type, getString("productName", listInfo));
        }
        //付款账号/付款银行
        if ("1".equals(response.orderState) || "2".equals(response.orderState)) {
            if (!TextUtils.isEmpty(response.bankCardId)) {
                callback.addItem(R.string.transaction_bank_cardno,
                        Common.getFormatCardNo(response.bankCardId));
            }
            if (!TextUtils.isEmpty(response.bankName)) {
                callback.addItem(R.string.transaction_bank_name, response.bankName);
            }
            if (!TextUtils.isEmpty(getString("refId", listInfo))) {
                callback.addItem(R.string.transaction_reference, getString("refId", listInfo));
            }
        }

        //收银员、备注字段显示
        callback.showCasherAndMemo();

        //设备号
        if (("1".equals(response.orderState) || "2".equals(response.orderState))
                && !TextUtils.isEmpty(getString("boxId", listInfo))) {
            callback.addItem(R.string.transaction_epos_no, getString("boxId", listInfo));
        }

        // Entries split on ';' are laid out two per line: even positions end with two tabs and odd
        // ones with a newline, so "a;b;c" becomes "a\t\tb\nc\t\t".
        if (!TextUtils.isEmpty(getString("guanzihao", listInfo))) {
            String[] guanzihao = getString("guanzihao", listInfo).split(";");
            StringBuffer guanzihaoStr = new StringBuffer();
            for(int i = 0; i < guanzihao.length; i++) {
                if (i % 2 == 0) {
                    guanzihaoStr.append(guanzihao[i] + "\t\t");
                } else {
                    guanzihaoStr.append(guanzihao[i] + "\n");
                }
            }
            callback.addItem(R.string.guanzihao, guanzihaoStr.toString());
        }
        callback.showFee(false, Common.moneyTran(String.valueOf(response.orderAmt), 1), null, null);
    }

    /**
     * Maps orderState to a string resource id: "1" gives zzqk_success and "2" gives zzqk_fail. Any
     * other number, null or non-numeric text yields 0, which initView treats as having no label.
     */
    private int getState(String orderState) {
        int state = 0;
        int tmp = 0;
        try {
            tmp = Integer.parseInt(orderState);
        } catch (NumberFormatException e) {

        }
        switch (tmp) {
            case 1:
                state = R.string.zzqk_success;
                break;
            case 2:
                state = R.string.zzqk_fail;
                break;
        }
        return state;
    }

}
