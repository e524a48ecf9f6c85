/*
 * Holds the state for today's transaction list screen: intent extras go into the bean, and
 * loadData builds a paged query for the current customer and cashier. It also reads and writes a
 * guide flag in shared preferences.
 */
package com.chinaums.mpos.business.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.bean.DayTransactionBean;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryDayTransactionsAction;

/**
 * 当日流水Model层.
 * 表示层的Activity应该拥有一个Model,重要的业务逻辑应该分发给Model.
 */
public class DayTransactionModel extends AbMposModel<DayTransactionBean> {

    @Override
    protected Class<DayTransactionBean> getBeanClass() {
        return DayTransactionBean.class;
    }

    //抽象intent数据到bean
    public void saveIntentData(Intent intent) {
        // When the extra is absent, the prompt flag defaults to true.
        boolean isPromtTextShowed = intent.getBooleanExtra("promptFlag", true);
        String orderId = intent.getStringExtra("orderId");
        mBean.setPromtTextShowed(isPromtTextShowed);
        mBean.setOrderId(orderId);
    }

    /**
     * 加载数据
     *
     * @param requestCallback 回调
     */
    public void loadData(Context context, DefaultRequestCallback requestCallback) {
        // The loading flag is set before the request goes out.
        mBean.setLoading(true);
        QueryDayTransactionsAction.Request toDaysRequest = new QueryDayTransactionsAction.Request();
        toDaysRequest.customerId = SessionManager.getCustomerId();
        // The time range is sent as empty strings.
        toDaysRequest.fromTime = "";
        toDaysRequest.toTime = "";
        toDaysRequest.orderType = "NORMAL";
        toDaysRequest.saleType = "30";
        // 每页条数
        toDaysRequest.pageSize = String.valueOf(10);
        toDaysRequest.pageIndex = String.valueOf(mBean.getPageNo());
        Casher clerk = SessionManager.getCasher();
        // The employee field is only filled when a cashier is in the session; otherwise it stays
        // unset.
        if (clerk != null) {
            toDaysRequest.employee = clerk.getCasherIdNo();
        }
        NetManager.requestServer(context, toDaysRequest, NetManager.TIMEOUT.SLOW, true, QueryDayTransactionsAction.Response.class, requestCallback);
    }

    /**
     * 设置商户收款信息显示提示标志
     */
    public void setGuidedPreferences(Context context, boolean isShow) {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously and its boolean result is ignored.
        SharedPreferences preferences = context.getSharedPreferences("STRING_USER_GUIDE", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("MERCHANTAQUIRE_GUIDE_KEY", isShow);
        editor.commit();
    }

    /**
     * 获取商户收款信息显示提示标志
     */
    public boolean getGuidedPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("STRING_USER_GUIDE", 0);
        // Returns false until a value has been stored under this key.
        return preferences.getBoolean("MERCHANTAQUIRE_GUIDE_KEY", false);
    }
}
