/*
 * Last step of the withdrawal flow: it offers two ways to settle the order that arrives as a
 * TransactionInfo plus packetNo. The card path fills the TransactionInfo for a swipe, runs the
 * swipe screen and then the voucher screen, and returns RESULT_OK once the voucher screen comes
 * back OK. The other path asks for confirmation in a dialog that shows packetNo and returns result
 * code 1, which OrderConfirmActivity passes further back.
 */
package com.chinaums.mpos.activity.znqk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.ElectricVoucherActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.util.DialogUtil;

/**
 * 银联刷卡功能
 *
 */
public class ChoosePaymentActivity extends AutoOrientationActivity {

    @AbIocView(id = R.id.rl_ypos, click = "yposPay")
    private View rlYpos;

    @AbIocView(id = R.id.rl_qmf, click = "qmfPay")
    private View rlQmf;

    /**
     * Read once in initActivity; yposPay and onActivityResult then change this object in place
     * before forwarding it.
     */
    private TransactionInfo ti;
    private String packetNo;

    /**
     * Request codes that let onActivityResult tell the swipe result (0x101 = 257) from the voucher
     * result (0x102 = 258).
     */
    public final int BANKCARD_REQUEST = 0X101;
    public final int TO_VOUCHER = 0X102;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_znqk_payment);
        ti = (TransactionInfo) this.getIntent()
                .getParcelableExtra("TransactionInfo");
        packetNo = this.getIntent().getStringExtra("packetNo");
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.znqk_payment);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    /**
     * yPos
     *
     */
    public void yposPay(View v) {
        // Sets up ti for the swipe screen: IC cards allowed, no reversal, transaction type 1, a
        // fixed message type and a swipe hint; the same object goes on to the voucher screen
        // afterwards.
        Intent intent = new Intent(this, BoxSwipeActivity.class);
        ti.supportICCard = true;
        ti.supportReversal = false;
        ti.transactionType = 1;
        ti.title = getResources()
                .getString(R.string.znqk_agricultural_cash_withdrawal);
        ti.msgType = "29901554";
        ti.hint = getResources().getString(R.string.get_track_swipe_hint);
        intent.putExtra("TransactionInfo", ti);
        startActivityForResult(intent, BANKCARD_REQUEST);
    }

    /**
     * 全民付支付
     *
     */
    public void qmfPay(View v) {
        String message = "" + getText(R.string.znqk_qmf_pay);
        String message2 = "" + getText(R.string.znqk_entry_orderId_toPay);
        // The second message ends with packetNo appended to the prompt text; confirming returns
        // code 1 rather than RESULT_OK.
        new DialogUtil.ConfirmDialogWithTitle(this, message, message2 + packetNo,
                new Runnable() {
                    @Override
                    public void run() {
                        ChoosePaymentActivity.this.setResult(1);
                        ChoosePaymentActivity.this.finish();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful swipe leads to the voucher screen with the same ti, now marked as voucher
        // type 19.
        if (requestCode == BANKCARD_REQUEST && resultCode == Activity.RESULT_OK) {// 银联刷卡返回
            Intent intent = new Intent(ChoosePaymentActivity.this, ElectricVoucherActivity.class);
            ti.title = this.getResources().getString(R.string.znqk_agricultural_cash_withdrawal);
            ti.orderId = ti.orderId;
            ti.VoucherType = 19;// 农村金融取款
            intent.putExtra("TransactionInfo", ti);
            startActivityForResult(intent, TO_VOUCHER);
        } else if (requestCode == TO_VOUCHER && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // Any other outcome, cancels included, replaces ti with the TransactionInfo from the
            // launching intent and shows its resultDesc only when that text is non-empty.
            ti = (TransactionInfo) this.getIntent().getParcelableExtra("TransactionInfo");
            if (!TextUtils.isEmpty(ti.resultDesc))
                showToast(ti.resultDesc);
        }
    }

}
