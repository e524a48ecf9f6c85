/*
 * Builds the result screen for a QR code payment. saveIntentData must run first, because
 * queryOrder reads the order id from the transaction info it stores in the bean. queryOrder sends
 * an order inquiry carrying the session's signature remarks. getNeedRemarkInfo filters a remark
 * list down to the fields shown on the result.
 */
package com.chinaums.mpos.business.model;

import android.content.Context;
import android.content.Intent;

import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.bean.QRCodePayResultBean;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.OrderInquiryAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * QRCodePayResultModel
 * 二维码表示层
 * 表示层的Activity应该拥有一个Model,重要的业务逻辑应该分发给Model.
 */
public class QRCodePayResultModel extends AbMposModel<QRCodePayResultBean> {

    @Override
    protected Class<QRCodePayResultBean> getBeanClass() {
        return QRCodePayResultBean.class;
    }

    //抽象intent数据到bean
    public void saveIntentData(Intent intent) {
        TransactionInfo transactionInfo = intent.getParcelableExtra("TransactionInfo");
        mBean.setTransactionInfo(transactionInfo);

        // A missing result type defaults to 0.
        int resultType = intent.getIntExtra("resultType", 0);
        mBean.setResultType(resultType);

        String errInfo = intent.getStringExtra("errInfo");
        mBean.setErrInfo(errInfo);

        String billStatusResponse = intent.getStringExtra("billStatusResponse");
        // When the extra is absent or not a JSON object, the exception is only printed and
        // setJsonObject is not called.
        try {
            JSONObject jsonObject = new JSONObject(billStatusResponse);
            mBean.setJsonObject(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询订单
     *
     * @param context                 上下文环境
     * @param defaultRequestCallback  回调
     */
    public void queryOrder(Context context, DefaultRequestCallback defaultRequestCallback) {
        OrderInquiryAction.OrderInquiryRequest orderRequest = new OrderInquiryAction.OrderInquiryRequest();
        // If no transaction info was stored, this line throws NullPointerException.
        orderRequest.orderId = getTransactionInfo().orderId;
        List<SignRemarkInfo> list = new ArrayList<>();
        List<SignRemarkInfo> verfyList = SessionManager.getSignRemarkList();
        // The session remarks are copied into a new list, so changes to the request list don't
        // touch the session list.
        list.addAll(verfyList);
        orderRequest.remarks = list;
        NetManager.requestServer(context, orderRequest, NetManager.TIMEOUT.SLOW, OrderInquiryAction.OrderInquiryResponse.class, true, defaultRequestCallback);
    }

    // 获得需要输出的字段名单
    public List<SignRemarkInfo> getNeedRemarkInfo(List<SignRemarkInfo> signRemarkList) {
        List<SignRemarkInfo> entityList = new ArrayList<>();
        // Only remarks whose id matches one of these nine names are kept, in input order;
        // duplicates stay, and an empty input gives an empty list.
        String[] needIds = {"merchantName", "merchantId", "termId", "transactionCode", "issNo", "transType", "voucherNo", "dealDate", "dealTime"};

        for (SignRemarkInfo remark : signRemarkList) {
            if (Arrays.asList(needIds).contains(remark.id)) {
                entityList.add(remark);
            }
        }
        return entityList;
    }
}
