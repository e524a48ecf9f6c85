/*
 * Entry screen for a Quancun amount that creates an order on the server and then hands that order
 * to the card-swipe flow. A text watcher enables the next button only for a positive amount.
 * btnQuancunClick validates the text, records an analytics event, and sends a QuancunAction
 * request carrying the converted amount and, when a casher is logged in, the casher id. A returned
 * orderId goes to orderPayment, which starts BoxSwipeActivity for a result under
 * QUANCUN_BOX_REQUEST. onActivityResult then chooses a path from the result code: it opens the
 * electronic voucher, shows an error toast, or shows the payment result message.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QuancunAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class QuancunActivity extends AutoOrientationActivity {

    @AbIocView(id = R.id.quancun_amount)
    private ClearEditText quancunAmount;

    @AbIocView(click = "btnClickBack", id = R.id.head_back)
    private ImageView headBack;

    @AbIocView(id = R.id.head_title)
    private TextView headTitle;

    @AbIocView(click = "btnQuancunClick", id = R.id.btn_quancun_next)
    private Button btnQuancunNext;

    /**
     * Request code passed to startActivityForResult in orderPayment; every branch of
     * onActivityResult compares against it.
     */
    public final static int QUANCUN_BOX_REQUEST = 3;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_quancun);
        // The watcher is attached right after the layout is set, so the button state follows the
        // field from the first keystroke.
        addTextChange(quancunAmount);
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.quancun_title);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

    }

    /**
     * Only delegates to the superclass; there is no state here to save.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    public void btnQuancunClick(View view) {

        // Blank input is rejected before checkMoney runs, and both failures show the same hint.
        if (StringUtils.isEmpty(quancunAmount.getText().toString().trim())) {
            DialogUtil.showHint(this, getResources().getString(R.string.input_valid_quancun_money));
            return;
        }

        if (!Common.checkMoney(quancunAmount.getText().toString().trim())) {
            DialogUtil.showHint(this, getResources().getString(R.string.input_valid_quancun_money));
            return;
        }
        MobclickAgent.onEvent(this, "syt_ic_dzxjqc_qr");
        QuancunAction.Request request = new QuancunAction.Request();
        // The amount is sent as the string that Common.moneyTran returns for the trimmed input.
        request.amount = Common.moneyTran(String.valueOf(quancunAmount.getText()).trim(), 0);

        // The employee field is filled only when a casher is in session; otherwise the request
        // goes out without it.
        if (SessionManager.getCasher() != null) {
            request.employee = SessionManager.getCasher().getCasherIdNo();
        }
        NetManager.requestServer(QuancunActivity.this, request, NetManager.TIMEOUT.NORMAL, QuancunAction.Response.class, new DefaultRequestCallback() {
            @Override
            public void onSuccess(Context context, BaseResponse resp) {
                QuancunAction.Response response = (QuancunAction.Response) resp;
                // When the response has no orderId, nothing further happens and no message is
                // shown.
                if (Common.hasValue(response.orderId)) {
                    orderPayment(response.orderId);
                }
            }

            @Override
            public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                super.onError(context, errorCode, errorMsg, resp);
            }

            public void onTimeout(Context context) {
                super.onTimeout(context);
            }
        });
    }

    public void btnClickBack(View v) {
        finish();
    }

    /**
     * 圈存订单支付
     *
     * @param orderNo 订单号
     */
    public void orderPayment(String orderNo) {
        Intent intent = new Intent(QuancunActivity.this, BoxSwipeActivity.class);
        TransactionInfo transactionInfo = new TransactionInfo();
        transactionInfo.orderId = orderNo;
        transactionInfo.transactionType = 5;
        // The swipe screen is told to accept IC cards and to allow reversal for this order.
        transactionInfo.supportICCard = true;
        transactionInfo.supportReversal = true;
        transactionInfo.hint = getResources().getString(R.string.pay_without_ic_hint);
        transactionInfo.msgType = "21000532";
        transactionInfo.title = getResources().getString(R.string.quancun_title);
        transactionInfo.VoucherType = 5;
        intent.putExtra("TransactionInfo", transactionInfo);
        // Started for a result, so the outcome comes back to onActivityResult under
        // QUANCUN_BOX_REQUEST.
        startActivityForResult(intent, QUANCUN_BOX_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == QUANCUN_BOX_REQUEST && resultCode == RESULT_OK) {
            TransactionInfo transactionInfo = new TransactionInfo();
            Bundle tiBundle = new Bundle();

            // Both extras are forwarded unchanged to ElectricVoucherActivity.
            transactionInfo = data.getParcelableExtra("TransactionInfo");
            tiBundle = data.getBundleExtra("TransactionInfoBasic");

            Intent intent = new Intent(QuancunActivity.this, ElectricVoucherActivity.class);
            intent.putExtra("TransactionInfo", transactionInfo);
            intent.putExtra("TransactionInfoBasic", tiBundle);
            startActivity(intent);
            // Finishing here means going back from the voucher does not return to this amount
            // screen.
            finish();
        } else if (requestCode == QUANCUN_BOX_REQUEST && resultCode == 342) {
            // Result code 342 expects a TransactionInfoBasic bundle carrying the "errormsg"
            // string, which is shown as a toast.
            Bundle tiBundle = data.getBundleExtra("TransactionInfoBasic");
            String errormsg = tiBundle.getString("errormsg");
            showToast(errormsg);
        } else if (requestCode == QUANCUN_BOX_REQUEST && resultCode == 0 || resultCode == 1000) {
            TransactionInfo transactionInfo = data.getParcelableExtra("TransactionInfo");
            String resultDesc = transactionInfo.resultDesc;
            PayResponse enumPayResultResponse = transactionInfo.payResponse;
            // An error from payResponse takes precedence over resultDesc; when neither is present,
            // nothing is shown.
            if (enumPayResultResponse != null && enumPayResultResponse.hasError()) {
                showToast(enumPayResultResponse.getErrorMsg());
            } else if (Common.hasValue(resultDesc)) {
                showToast(resultDesc);
            }
        }
    }


    private void addTextChange(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et == (quancunAmount)) {
                    Common.checkMoneyFormat(et, s, 6);
                }
                // Rereads the field after checkMoneyFormat, so the positive check below uses the
                // formatted text.
                if (com.chinaums.dynamic.util.Common.hasValue(quancunAmount.getText().toString())) {
                    // The button is enabled only for values above zero, so "0.00" keeps it
                    // disabled.
                    if (Float.parseFloat(quancunAmount.getText().toString()) > 0) {
                        btnQuancunNext.setEnabled(true);
                    } else {
                        btnQuancunNext.setEnabled(false);
                    }
                } else {
                    btnQuancunNext.setEnabled(false);
                }
            }
        });

    }

}
