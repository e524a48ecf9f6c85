/*
 * Shows the amount and the serial number that MobilePayActivity obtained by NFC or scan, and
 * submits the payment when the user confirms. initData builds a PayRequest from the
 * TransactionInfo extra, and btnClick fills in the displayed serial number and sends it. On
 * success the PayResponse is stored on ti and ElectricVoucherActivity opens. A timeout sends a
 * reversal for the order id, and errors get the default callback handling.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.GeneralReverseAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayRequest;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;

/**
 *
 * 手机银联支付二维码or NFC支付展示界面<br>
 * <p>
 * ClassName: MobilePayConfirmActivity<br>
 */
public class MobilePayConfirmActivity extends AutoOrientationActivity {

    @AbIocView(click = "btnClick", id = R.id.btn_phone_pay)
    private Button mBtnAquire;// 消费按钮
    @AbIocView(id = R.id.phone_pay_code)
    private TextView mTvCode;// 二维码/NFC流水显示界面
    @AbIocView(id = R.id.mobileConfirm_accout)
    private TextView mobileConfirmAccout;// 账单金额显示界面
    @AbIocView(id = R.id.head_title)
    private TextView headTitle;
    @AbIocView(click = "btnBack", id = R.id.head_back)
    private ImageView back;

    private TransactionInfo ti;// 交易信息
    private PayRequest payRequest;// 交易请求

    @Override
    protected void initActivity(int orietation) {
        setContentView(R.layout.activity_mobile_pay_confirm);
        headTitle.setText(R.string.mechant_aquire);
        initData();
    }

    /**
     * initData 初始化数据<br>
     */
    private void initData() {
        ti = this.getIntent().getParcelableExtra("TransactionInfo");
        mobileConfirmAccout.setText(Common.moneyTran(ti.amount + "", 1));
        payRequest = new PayRequest();
        payRequest.orderId = ti.orderId;
        payRequest.msgType = ti.msgType;
        payRequest.remark = ti.remark;

        // The serial number is shown here and read back from this view in btnClick, so the value
        // submitted is whatever is displayed.
        mTvCode.setText(ti.paySN); // 二维码或NFC流水
    }

    /**
     * btnBack 退出按钮点击<br>
     *
     * @param v
     */
    public void btnBack(View v) {
        // Leaves without paying; MobilePayActivity already finished itself, so Back does not
        // return to it.
        finish();
    }

    /**
     * btnClick 消费点击<br>
     *
     * @param v
     */
    public void btnClick(View v) {

        // 支付编号
        payRequest.paySerialNum = mTvCode.getText().toString();
        // paySerialNum is read from mTvCode rather than ti.paySN, though both start equal.
        payRequest.saleType = "38";

        // 支付
        NetManager.requestServer(this, payRequest, NetManager.TIMEOUT.NORMAL, PayResponse.class,
                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        PayResponse respData = (PayResponse) resp;
                        ti.payResponse = respData;
                        // 跳轉到電子付款單界面
                        gotoElectricVoucher();

                    }

                    // The outcome is unknown after a timeout, so a reversal is sent for the same
                    // order id.
                    @Override
                    public void onTimeout(Context context) {
                        // 超时冲正
                        reverse();
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg,
                                        BaseResponse resp) {
                        // Default error handling only; the screen stays open and the user can tap
                        // again.
                        super.onError(context, errorCode, errorMsg, resp);
                    }
                });
    }


    /**
     * gotoElectricVoucher 去电子小票界面<br>
     */
    private void gotoElectricVoucher() {
        Intent intent = new Intent(MobilePayConfirmActivity.this, ElectricVoucherActivity.class);
        intent.putExtra("TransactionInfo", ti);
        startActivity(intent);
        // Finishing removes this confirm screen from the back stack.
        finish();
    }

    /**
     * reverse 冲正<br>
     */
    private void reverse() {
        // 以下为冲正请求
        GeneralReverseAction.Request reverseReq = new GeneralReverseAction.Request();
        // The reversal outcome is shown only as a toast; the screen stays open.
        reverseReq.orderId = payRequest.orderId;
        NetManager.requestServer(this, reverseReq, NetManager.TIMEOUT.NORMAL,
                GeneralReverseAction.Response.class, new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        showToast(R.string.reverseOk);
                    }

                    @Override
                    public void onTimeout(Context context) {
                        showToast(R.string.reverseTimeOut);
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg,
                                        BaseResponse resp) {
                        showToast(R.string.reverseError);
                    }
                });
    }
}
