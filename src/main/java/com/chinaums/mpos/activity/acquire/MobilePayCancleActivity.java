/*
 * Cancels a mobile payment for the TransactionInfo received under "TransactionInfo" once the user
 * enters a six-character voucher number. The field accepts at most six characters, and the confirm
 * button is enabled only at exactly six. okBtnClick checks the length again before
 * cancelTransaction sends the order id, amount and voucher number with the VERY_SLOW timeout.
 * Success, error and timeout all open QRCodePayResultActivity with resultType 3. When that screen
 * returns result code 10 or RESULT_OK, this activity passes the same code and data back to its
 * caller and finishes.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.business.presenter.QRCodePayResultActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.AcquireCancelAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.view.ClearEditText;

/**
 * 手机支付撤销交易，需要票据号
 */
public class MobilePayCancleActivity extends AutoOrientationActivity {

    private TransactionInfo ti;
    @AbIocView(id = R.id.coupon_number_et)
    private ClearEditText coupon_number_et;// 编辑框
    @AbIocView(click = "okBtnClick", id = R.id.negotiation_confirm)
    private Button negotiation_confirm;// 按钮
    @AbIocView(id = R.id.text1)
    private TextView tv_prompt1; // 提示信息
    @AbIocView(id = R.id.text2)
    private TextView tv_prompt2;// 提示信息

    private Intent intent;
    /**
     * Latest field text, updated by the watcher; it starts empty so the length check in okBtnClick
     * works before any typing.
     */
    private String code = "";

    public final static int RESULT_FAILED = 1800;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_coupon_check);
        intent = getIntent();
        ti = intent.getParcelableExtra("TransactionInfo");
        initView();
    }

    /**
     * initView 初始化view<br>
     */
    private void initView() {
        coupon_number_et.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.activity_auth_code_icon), null, null, null);
        coupon_number_et.setHint(R.string.input_code_to_cancle_transaction);
        // Six is both the input cap and the exact length that the watcher and okBtnClick require.
        coupon_number_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        tv_prompt1.setText(R.string.canle_moble_transaction_hint);
        tv_prompt2.setVisibility(View.GONE);

        coupon_number_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                code = editable.toString() + "";
                // Any length other than exactly six, including after a clear, disables the button
                // again.
                if (code.length() == 6) {
                    negotiation_confirm.setEnabled(true);
                } else {
                    negotiation_confirm.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.cancel_transaction);
        abTitleBar.setTitleBarGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL,
                Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * okBtnClick 确认点击<br>
     *
     * @param v
     */
    public void okBtnClick(View v) {
        if (code.length() == 6) {
            // 发送取消交易请求
            cancelTransaction(code);
        } else {
            showToast(R.string.erro_code_to_cancle);
        }
    }

    /**
     * cancelTransaction 取消交易<br>
     *
     * @param voucherNo 票据号
     */
    private void cancelTransaction(String voucherNo) {
        AcquireCancelAction.Request req = new AcquireCancelAction.Request();
        req.orderId = ti.orderId;
        // Sent as the plain string form of ti.amount.
        req.amount = ti.amount + "";
        req.voucherNo = voucherNo;
        req.msgType = "51000522";
        req.saleType = "38";
        NetManager.requestServer(this, req, NetManager.TIMEOUT.VERY_SLOW,
                AcquireCancelAction.Response.class, new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        // The response is stored on ti so the result screen receives it inside the
                        // TransactionInfo extra.
                        ti.payResponse = (PayResponse) resp;
                        // 跳到结果界面
                        Intent intent = new Intent(MobilePayCancleActivity.this,
                                QRCodePayResultActivity.class);
                        intent.putExtra("TransactionInfo", ti);
                        intent.putExtra("resultType", 3);
                        // Started for a result so onActivityResult can relay the outcome to this
                        // activity's caller.
                        startActivityForResult(intent, 1000);
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg,
                                        BaseResponse resp) {
                        //跳到失败结果界面
                        Intent intent = new Intent(MobilePayCancleActivity.this,
                                QRCodePayResultActivity.class);
                        // The failure screen receives only the error message as errInfo, with no
                        // TransactionInfo.
                        intent.putExtra("errInfo", errorMsg);
                        intent.putExtra("resultType", 3);
                        startActivityForResult(intent, 1000);
                    }

                    @Override
                    public void onTimeout(Context context) {
                        Intent intent = new Intent(MobilePayCancleActivity.this,
                                QRCodePayResultActivity.class);
                        // A timeout is shown as a failure with a fixed message; no reversal is
                        // sent from this screen.
                        intent.putExtra("errInfo", MyApplication.getResString(R.string.businessTimeOut));
                        intent.putExtra("resultType", 3);
                        startActivityForResult(intent, 1000);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. For other result codes this screen stays open, so another
        // voucher number can be tried.
        if (10 == resultCode || RESULT_OK == resultCode) {
            setResult(resultCode, data);
            finish();
        }
    }

}
