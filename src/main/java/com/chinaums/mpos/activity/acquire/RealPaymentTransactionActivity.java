/*
 * Transaction list screen built on AbstractQueryTransactionActivity. The subclass supplies the
 * layout, the title, fixed query parameters and the adapter. After the list data loads, a
 * two-layer guide overlay appears once per install, tracked by a flag in SharedPreferences.
 * Otherwise a prompt slides in and, 1800 ms later, slides out through the handler, at most once
 * per activity. Row actions open the transaction detail screen or, for frozen merchants, offer a
 * phone call; other merchants can reprint the voucher for orders in state "1".
 */
package com.chinaums.mpos.activity.acquire;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AbstractQueryTransactionActivity;
import com.chinaums.mpos.activity.adapter.RealPaymentTransactionAdapter;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.action.QueryCommonTransactionAction;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;

import java.util.List;

/**
 * 描述:实时收点交易查询记录列表页
 */
public class RealPaymentTransactionActivity extends AbstractQueryTransactionActivity {
    @AbIocView(id = R.id.ll_guide)     //引导单层
    private LinearLayout llGuide;

    @AbIocView(id = R.id.ll_guide_1)     //引导二层
    private LinearLayout llGuide1;

    /**
     * Although its name suggests a layout, this is the TextView that animates in as a prompt and
     * out through the handler.
     */
    @AbIocView( id = R.id.ll_guide_3)     //引导三层
    private TextView llGuide3;

    /**
     * 退出时的动画
     */
    private Animation animOut;
    /**
     * 提示是否已显示
     */
    private boolean isPromptShowed = false;
    /**
     * position indexes the shared list; the order id, employee, operType and a fixed model name
     * are passed to the detail screen.
     */
    public void toItemDetail(int position) {
        Intent intent = new Intent(this, TransactionDetailActivity.class);
        intent.putExtra("infoType", "ANDPAY");
        intent.putExtra("orderNo", list.get(position).orderId);
        intent.putExtra("clerk_No",""+list.get(position).employee);
        intent.putExtra("operType",list.get(position).operType);
        intent.putExtra("modelName", "RealPaymentTransactionDetail");
        startActivity(intent);
    }

    @Override
    public int initContentViewResId() {
        return R.layout.activity_real_payment_transaction_list;
    }

    @Override
    public int initTitleResId() {
        // Uses the same preferences file that handleData reads to decide whether the guide is
        // shown.
        final SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", Activity.MODE_PRIVATE);

        llGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the flag before hiding the first layer, so the guide does not return on
                // later loads; then the second layer is revealed.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("AGENTPAY_GUIDE_KEY", true);
                editor.commit();
                llGuide.setVisibility(View.GONE);
                llGuide1.setVisibility(View.VISIBLE);

            }
        });

        llGuide1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llGuide1.setVisibility(View.GONE);
            }
        });
        // Besides returning the title, this method wires the guide click listeners, so llGuide and
        // llGuide1 must already be bound when it runs.
        return R.string.real_payment_transaction_title;
    }

    @Override
    public void setRequestParams(QueryCommonTransactionAction.Request request) {
        request.operType = "63";
        request.state = "1,2,3";

    }

    @Override
    public BaseAdapter initAdapter(List<CommonTransactionInfo> list) {
        RealPaymentTransactionAdapter adapter = new RealPaymentTransactionAdapter(this, list, listView);
        return adapter;
    }

    @Override
    public void handleData(int queryType, int requestResultState, List<CommonTransactionInfo> list) {
        // Base handling runs first, and the guide and prompt logic below only decides what
        // overlays to show.
        super.handleData( queryType,  requestResultState,  list);
        final SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", Activity.MODE_PRIVATE);
        // Once true, this stays true. The extra defaults to true, so with no "promptFlag" extra
        // the prompt is skipped; it appears only when the caller passes false.
        isPromptShowed = isPromptShowed || getIntent().getBooleanExtra("promptFlag", true);
        // The unseen guide takes priority over the prompt. In that case isPromptShowed stays
        // unchanged, so the prompt can still appear on a later load after the guide flag is saved.
        if (!sp.getBoolean("AGENTPAY_GUIDE_KEY", false) && list != null && list.size() > 0) {
            llGuide.setVisibility(View.VISIBLE);
        } else if (list != null && list.size() > 0 && !isPromptShowed ) {
            //入场动画
            Animation anim_in = AnimationUtils.loadAnimation(this, R.anim.prompt_in);
            anim_in.setFillAfter(true);
            animOut = AnimationUtils.loadAnimation(this, R.anim.prompt_out);
            animOut.setFillAfter(true);
            llGuide3.setAnimation(anim_in);
            llGuide3.setVisibility(View.VISIBLE);
            // Message 0 reaches the handler after 1800 ms and plays animOut. setFillAfter keeps
            // the view in its end state after each animation.
            handler.sendEmptyMessageDelayed(0, 1800);
            isPromptShowed = true;
        }
    }

    /**
     * 提示退出动画
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not checked; any message plays the exit animation, which handleData has
            // already created.
            llGuide3.startAnimation(animOut);
        }
    };

    public void reprint(int position) {
        // A merchant with an id and state "2" gets a confirm dialog offering a call, and the list
        // row is not used; cancel has no action.
        if (Common.hasValue(SessionManager.getMerchantInfo().merchantId) && "2".equals(SessionManager.getMerchantInfo().merchantState)) {
            DialogUtil.showConfirmDialog(this, R.string.home_merinfo_freeze_text, R.string.account_dial_phone1, R.string.cancel, new Runnable() {
                @Override
                public void run() {
                    Common.giveACall(RealPaymentTransactionActivity.this, getResources().getString(R.string.umsPhoneNum));
                }
            }, null);
        }else{
            // Only rows with orderState "1" open a reprint; other states are ignored without a
            // message.
            if ("1".equals(list.get(position).orderState)) {
                String orderNo = String.valueOf(list.get(position).orderId);
                TransactionInfo transactionInfo = new TransactionInfo();
                transactionInfo.title = getResources().getString(R.string.negotiation_merchantPay);
                transactionInfo.VoucherType = 2;
                transactionInfo.orderId = orderNo;
                // isReprint marks the voucher screen's copy as a reprint of an existing order
                // rather than a new payment.
                transactionInfo.isReprint = true;
                Intent intent = new Intent(RealPaymentTransactionActivity.this, ElectricVoucherActivity.class);
                intent.putExtra("TransactionInfo", transactionInfo);
                startActivity(intent);
            }
        }
    }
}
