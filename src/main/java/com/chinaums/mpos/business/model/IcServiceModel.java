/*
 * Drives the IC card balance and detail screens. offlineInquiry sends an order request only for
 * request codes 8 or 9, and generateTransactionInfo turns the returned order into a
 * TransactionInfo for an offline, contactless-capable, non-reversible card transaction. The
 * callback's request code decides both the request and the resulting title and type.
 */
package com.chinaums.mpos.business.model;

import android.content.Context;
import android.content.res.Resources;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.business.bean.IcServiceBean;
import com.chinaums.mpos.business.presenter.IcServiceActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.action.BalanceInquiryOrderAction;
import com.chinaums.mpos.net.base.BaseResponse;

public class IcServiceModel extends AbMposModel<IcServiceBean> {

    @Override
    protected Class<IcServiceBean> getBeanClass() {
        return IcServiceBean.class;
    }

    /**
     * 请求IC卡余额脱机交易信息
     * @param context 传递便于请求
     * @param callback 回调
     */
    public void offlineInquiry(Context context, IcServiceActivity.IcServiceDefaultRequestCallback callback) {
        // For any code other than 8 or 9, no request is sent and the callback is never called.
        int type = callback.getRequestCode();
        // 8: 余额查询, 9: 明细查询
        if (type == 8 || type == 9) {
            BalanceInquiryOrderAction.BalanceInquiryOrderRequest orderRequest = new BalanceInquiryOrderAction.BalanceInquiryOrderRequest();
            NetManager.requestServer(context, orderRequest, NetManager.TIMEOUT.SLOW, BalanceInquiryOrderAction.BalanceInquiryOrderResponse.class, callback);
        }
    }

    /**
     * 生成交易信息
     * @param respoonse 服务器请求的回应信封
     */
    public TransactionInfo generateTransactionInfo(int requestCode, BaseResponse respoonse, Resources res) {
        // Request code 8 gives transaction type 7, and any other code, such as 9, gives type 8.
        int type = requestCode == 8 ? 7 : 8;
        // The response must be a BalanceInquiryOrderResponse; any other type throws
        // ClassCastException.
        BalanceInquiryOrderAction.BalanceInquiryOrderResponse orderResponse = (BalanceInquiryOrderAction.BalanceInquiryOrderResponse) respoonse;
        TransactionInfo info = new TransactionInfo();
        info.orderId = orderResponse.orderId;
        info.title = res.getString(R.string.ecash_balance_title);
        // Code 9 replaces the balance title with the detail list title; every other code keeps the
        // balance title.
        if (requestCode == 9) {
            info.title = res.getString(R.string.ecash_detail_list_title);
        }
        info.transactionType = type;
        // The transaction accepts IC cards and offline processing but disallows reversal.
        info.supportICCard = true;
        info.supportOffline = true;
        info.supportReversal = false;
        info.hint = res.getString(R.string.pay_with_contactless_hint);

        return info;
    }
}
