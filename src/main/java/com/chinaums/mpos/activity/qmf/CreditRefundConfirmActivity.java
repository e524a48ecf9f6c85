/*
 * Shows a booked repayment order from the extras that CreditRefundActivity sends, and on
 * confirmation starts BoxSwipeActivity to pay that order id. A successful payment passes the
 * returned TransactionInfo to ElectricVoucherActivity and closes this screen. A cancel or result
 * code 1000 shows the server error or the description, and closes the screen only when the
 * description is the swipe-timeout text.
 */
package com.chinaums.mpos.activity.qmf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.ElectricVoucherActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class CreditRefundConfirmActivity extends AutoOrientationActivity {

    @AbIocView(id = R.id.ordercom_no)
    private TextView tvOrderId;
    @AbIocView(id = R.id.ordercom_card_no)
    private TextView tvBankcard;
    @AbIocView(id = R.id.ordercom_payment)
    private TextView tvAmount;
    @AbIocView(id = R.id.ordercom_fee)
    private TextView tvFee;
    @AbIocView(id = R.id.account_date)
    private TextView tvAccountDate;

    @AbIocView(id = R.id.btn_order_next, click = "btnClickOrderConfirm")
    private Button btnNext;
    @AbIocView(id = R.id.ll_account_date)
    private LinearLayout llAccountDate;

    /**
     * Values read once from the launching intent in initData; btnClickOrderConfirm uses orderId as
     * the payment's order.
     */
    private String orderId;
    private String amount;
    private String bankcard;
    private String commission;

    public static final int REFUND_BOX_REQUEST = 5;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_credit_refund_confirm);
        initData();
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.ordercom_title);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    private void initData() {
        orderId = getIntent().getStringExtra("order_id");
        amount = getIntent().getStringExtra("amount");
        bankcard = getIntent().getStringExtra("bank_card");
        commission = getIntent().getStringExtra("commission");

        tvOrderId.setText(orderId);
        tvBankcard.setText(Common.getFormatCardNo(bankcard));
        tvFee.setText(commission);
        tvAmount.setText(amount);
        String accountDate = getIntent().getStringExtra("term_info");
        // The account-date row is hidden when term info is missing or empty, so only orders that
        // carry term info show it.
        if (null != accountDate && !StringUtils.isEmpty(accountDate)) {
            tvAccountDate.setText(getIntent().getStringExtra("term_info"));
        } else {
            llAccountDate.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the first six and the last four characters with five asterisks between them, so a
     * 16-character number gives 15 characters; it needs at least six characters.
     */
    public static String hideBankCard(String bankCard) {
        return bankCard.substring(0, 6) + "*****" + bankCard.substring(bankCard.length() - 4, bankCard.length());
    }

    /**
     * Adds a space before every fourth character after the first, so "1234567890" becomes "1234
     * 5678 90".
     */
    public static String cardNoFormat(String cardNo) {
        String sb = new String();
        char[] chars = cardNo.toCharArray();

        for (int i = 0; i < chars.length; i++) {

            if (i != 0 && i % 4 == 0) {
                sb = sb + " ";
            }
            sb = sb + chars[i];
        }
        return sb;
    }

    /**
     * Starts the actual payment, unlike the card read on the entry screen: transactionType 1, a
     * fixed msgType and voucher type 18 go with this order id.
     */
    public void btnClickOrderConfirm(View v) {// 确认还款页面下一步
        MobclickAgent.onEvent(this, "syt_xykhk_qrhk");
        Intent intent = new Intent(this, BoxSwipeActivity.class);
        TransactionInfo ti = new TransactionInfo();
        ti.orderId = orderId;
        ti.supportICCard = true;
        ti.supportReversal = false;
        ti.msgType = "21000302";
        ti.transactionType = 1;
        ti.title = getResources().getString(R.string.creditcard_pay);
        ti.hint = getResources().getString(R.string.box_swipe_MCR_content_credit);
        ti.VoucherType = 18;
        intent.putExtra("TransactionInfo", ti);
        startActivityForResult(intent, REFUND_BOX_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REFUND_BOX_REQUEST && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ElectricVoucherActivity.class);
            intent.putExtra("TransactionInfo", (Parcelable) data.getParcelableExtra("TransactionInfo"));

            startActivity(intent);
            finish();
        } else if ((requestCode == REFUND_BOX_REQUEST && resultCode == RESULT_CANCELED) || resultCode == 1000) {
            TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
            String desc = ti.resultDesc;
            PayResponse response = ti.payResponse;
            // A server error message in the payment response is shown in place of the plain
            // description.
            if (response != null && response.hasError()) {
                showToast(response.getErrorMsg());
            } else if (Common.hasValue(desc)) {
                showToast(desc);
            }
            if (getResources().getString(R.string.swipeCardTimeOut).equals(desc)) {
                finish();
            }
        }
    }
}
