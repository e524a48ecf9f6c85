/*
 * Runs the credit-card repayment entry screen: it checks the session merchant's state on start,
 * then lets the user type or swipe a card number and type a bill amount. A card number goes to
 * verifyBankCard when the card field loses focus, when Next is pressed, or when a swipe returns.
 * The shared isNext flag decides what a successful lookup does: it either only moves focus to the
 * amount field or goes on through queryFee, bookOrder and gotoOrderConfirm. Each network step
 * starts the next from its success callback, so the order is fixed and a failure stops the chain
 * with a message.
 */
package com.chinaums.mpos.activity.qmf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.MerchantOpenActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.presenter.HelpActivity;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.CreditCardRefundFeeAction;
import com.chinaums.mpos.net.action.CreditCardRefundOrderAction;
import com.chinaums.mpos.net.action.QueryBankCardAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class CreditRefundActivity extends AutoOrientationActivity {

    @AbIocView(id = R.id.creditcardno)
    private ClearEditText mEtCreditcardNo;
    @AbIocView(id = R.id.billamount)
    private ClearEditText mEtBillAmount;

    @AbIocView(id = R.id.textView3)
    private TextView mTvBankName;
    @AbIocView(id = R.id.tv_descripton, click = "btnClick")
    private TextView mTvDescrption;
    @AbIocView(id = R.id.btn_card_next, click = "btnClick")
    private Button btnCardNext;

    @AbIocView(id = R.id.btn_credit_card, click = "btnClick")
    private Button btnCreditCard;

    /**
     * Card-read results from the last successful BoxSwipeActivity return; onActivityResult stores
     * them and copies them into the verification request.
     */
    private String mTrackKsn;
    private String mDeviceId;
    private String mEncTrack2Ex;
    /**
     * True only while a Next press is being handled: btnClick sets it, any focus change on the
     * amount field clears it, and a swipe result clears it. verifyBankCard's success callback
     * reads it to choose between the fee query and just focusing the amount field.
     */
    private boolean isNext;

    /**
     * Request code that links the swipe started in btnClick to the branch in onActivityResult.
     */
    public static final int BANKCARD_REQUEST = 1;

    @Override
    protected void initActivity(int orietation) {

        setAbContentView(R.layout.activity_credit_refund);

        // Underlines the business description text so it reads as a link; btnClick opens the help
        // page when it is tapped.
        mTvDescrption.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        initData();
        // Both focus wrappers read the listener already on their field at this moment and forward
        // to it, so a listener set later replaces the wrapper instead of being chained.
        removeBankcardHint();
        removeAccountHint();

        // Runs after the views are built so its dialogs appear over a complete screen; each branch
        // that shows a dialog ends by finishing or leaving the screen.
        checkState();
    }

    /**
     * Decides from the session merchant info whether the screen may be used. With a merchant id,
     * only merchantState "2" acts: audit status "2" shows a dialog and closes, and any other
     * status goes to freeze(). Without an id, audit status "1" closes after a dialog, and "3"
     * offers to close or to reapply through MerchantOpenActivity. Any other status, null included,
     * closes after a not-opened notice. A merchant with an id and any state other than "2" passes
     * silently.
     */
    private void checkState() {
        if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)) {
            if ("2".equals(SessionManager.getMerchantInfo().merchantState)) {
                if (SessionManager.getMerchantInfo().merAuditStatus.equals("2")) {
                    DialogUtil.showDialog(this, getResources().getString(R.string.home_merinfo_audit_text), new Runnable() {

                        @Override
                        public void run() {
                            CreditRefundActivity.this.finish();
                        }
                    });
                } else {
                    freeze();
                }
            }
        } else {
            if ("1".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
                DialogUtil.showDialog(this, getResources().getString(R.string.home_merinfo_audit_text), new Runnable() {

                    @Override
                    public void run() {
                        CreditRefundActivity.this.finish();
                    }
                });
            }else if ("3".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
                DialogUtil.showConfirmDialog(this, R.string.merchant_open_notby, R.string.confirm,
                        R.string.merchant_open_re_apply, new Runnable() {

                            @Override
                            public void run() {
                                CreditRefundActivity.this.finish();
                            }
                        }, new Runnable() {

                            @Override
                            public void run() {
                                startActivity(new Intent(CreditRefundActivity.this, MerchantOpenActivity.class));
                                CreditRefundActivity.this.finish();
                            }
                        });
            }else {
                DialogUtil.showDialog(this, getResources().getString(R.string.you_have_not_opened_the_collection_business_yet), new Runnable() {

                    @Override
                    public void run() {
                        CreditRefundActivity.this.finish();
                    }
                });
            }
        }
    }

    /**
     * Shows a confirm dialog whose first action dials the support number taken from resources and
     * keeps the screen open, while the second action finishes the activity.
     */
    public void freeze() {
        DialogUtil.showConfirmDialog(this, R.string.home_merinfo_freeze_text, R.string.account_dial_phone1, R.string.cancel, new Runnable() {

            @Override
            public void run() {
                Common.giveACall(CreditRefundActivity.this, getResources().getString(R.string.umsPhoneNum));
            }
        }, new Runnable() {

            @Override
            public void run() {
                CreditRefundActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.creditcard_pay);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        abTitleBar.setLogoOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the keyboard using the window token of the amount field; the token belongs
                // to the whole window, so this works whichever field has focus.
                InputMethodManager inputManager = (InputMethodManager) mEtBillAmount.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mEtBillAmount.getWindowToken(), 0);
                CreditRefundActivity.this.finish();
            }
        });
    }

    /**
     * Both fields must be non-empty for the Next button to be enabled; afterTextChanged uses this
     * after every edit.
     */
    private boolean hasTextInput() {
        return hasTextInput(mEtCreditcardNo) && hasTextInput(mEtBillAmount);
    }

    private boolean hasTextInput(EditText edit) {
        return edit != null && edit.getText().toString().length() > 0;
    }

    /**
     * Wraps the amount field's focus handling. On losing focus, a value ending in a dot such as
     * "25." becomes "25". Every focus change also clears isNext before the earlier listener runs.
     */
    private void removeAccountHint() {

        final OnFocusChangeListener oldFocusListener = mEtBillAmount.getOnFocusChangeListener();
        mEtBillAmount.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText) v;
                if (!hasFocus) {
                    String amount = et.getText().toString();
                    if (amount.endsWith(".")) {
                        et.setText(amount.replace(".", ""));
                    }
                }
                // Because of this reset, a card lookup that finishes after the user moves to or
                // from the amount field only moves focus and does not go on to book an order.
                isNext = false;
                if (oldFocusListener != null) {
                    oldFocusListener.onFocusChange(v, hasFocus);
                }
            }

        });
    }

    /**
     * When the card field loses focus, input that is non-empty and has at most 20 characters after
     * removing spaces is sent for lookup; empty or longer input shows the card-number hint. Unlike
     * btnClick, this check has no 12-character minimum. The earlier listener runs before this
     * check.
     */
    private void removeBankcardHint() {
        final OnFocusChangeListener oldFocusListener = mEtCreditcardNo.getOnFocusChangeListener();
        mEtCreditcardNo.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText) v;
                if (oldFocusListener != null) {
                    oldFocusListener.onFocusChange(v, hasFocus);
                }
                if (!hasFocus) {
                    final String cardNo = et.getText().toString();
                    if (!StringUtils.isEmpty(cardNo) && cardNo.replace(" ", "").length() <= 20) {
                        QueryBankCardAction.Request bankcardRequest = new QueryBankCardAction.Request();
                        bankcardRequest.account = cardNo.replace(" ", "");
                        verifyBankCard(bankcardRequest);
                    } else {
                        DialogUtil.showHint(CreditRefundActivity.this, R.string.cardNoNotNull);
                    }
                }

            }

        });
    }

    /**
     * Single click handler bound through the AbIocView click attribute for the Next button, the
     * swipe button and the description text, told apart by identity.
     */
    public void btnClick(View v) {
        if (v == btnCardNext) {// 下一步点击事件
            MobclickAgent.onEvent(this, "syt_xykhk_next");
            InputMethodManager inputManager = (InputMethodManager) mEtBillAmount.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mEtBillAmount.getWindowToken(), 0);
            // Set before validation so that the lookup callback continues into queryFee; if
            // validation fails it stays true until the next focus change clears it.
            isNext = true;
            String money = mEtBillAmount.getText().toString();
            final String bankcard = mEtCreditcardNo.getText().toString();

            // Spaces added by the formatter are removed before counting, so 12 to 20 characters
            // are accepted; for example "1234 5678 9012" counts 12 and passes.
            if (StringUtils.isEmpty(bankcard) || bankcard.replace(" ", "").length() > 20 || bankcard.replace(" ", "").length() < 12) {
                DialogUtil.showHint(this, R.string.cardNoNotNull);
            } else if (StringUtils.isEmpty(money)) {
                DialogUtil.showHint(this, getResources().getString(R.string.input_credit_money));
            } else if (Float.parseFloat(money) < 10) {
                DialogUtil.showHint(this, getResources().getString(R.string.money_min));
            } else {
                // Passing validation only starts the card lookup; the fee query follows from its
                // callback, and only when the card type is "c".
                QueryBankCardAction.Request bankcardRequest = new QueryBankCardAction.Request();
                bankcardRequest.account = bankcard.replace(" ", "");
                verifyBankCard(bankcardRequest);
            }

        } else if (v == btnCreditCard) {// 使用刷卡
            InputMethodManager inputManager = (InputMethodManager) mEtBillAmount.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mEtBillAmount.getWindowToken(), 0);
            // Card-read flow: BoxSwipeActivity is started with transactionType 2 and an empty
            // msgType, and the PAN and track data come back in onActivityResult.
            Intent intent = new Intent(this, BoxSwipeActivity.class);
            TransactionInfo ti = new TransactionInfo();
            ti.orderId = "122014062726708688";
            ti.supportICCard = true;
            ti.supportReversal = false;
            ti.msgType = "";
            ti.transactionType = 2;
            ti.title = getResources().getString(R.string.creditcard_pay);
            ti.hint = getResources().getString(R.string.get_track_swipe_hint);
            intent.putExtra("TransactionInfo", ti);
            startActivityForResult(intent, BANKCARD_REQUEST);
        } else if (v == mTvDescrption) {// 业务说明
            Intent intent = new Intent(this, HelpActivity.class);
            // The title is passed as a resource id, not as text, and the page address is read from
            // configuration with a built-in default.
            intent.putExtra("title", R.string.businessExplain);
            intent.putExtra("url", ConfigManager.getProperty("creditrefund.help.url", "https://www.payments.example/help/creditcard_refund.shtml"));
            startActivity(intent);
        }
    }

    private void initData() {

        addTextChange(mEtCreditcardNo);
        addTextChange(mEtBillAmount);
    }

    /**
     * One watcher class serves both fields and branches on which field it belongs to. Card input
     * is re-spaced by fillBankcardSpace as it changes. Amount input is checked by checkMoneyFormat
     * with argument 6 after each change. Both fields then refresh whether Next is enabled.
     */
    private void addTextChange(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (et == mEtCreditcardNo) {

                    Common.fillBankcardSpace(s, et, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (et == mEtBillAmount) {
                    Common.checkMoneyFormat(et, s, 6);
                }

                if (hasTextInput()) {
                    btnCardNext.setEnabled(true);
                } else {
                    btnCardNext.setEnabled(false);
                }
            }
        });
    }

    /**
     * Passes the booked order under the keys that CreditRefundConfirmActivity reads in initData.
     * Amount and commission go through moneyTran with argument 1, whereas queryFee converted the
     * typed amount with argument 0. The card number is sent without spaces.
     */
    private void gotoOrderConfirm(String orderId, String orderTime, String billAmount, String commission, String termInfo) {
        Intent intent = new Intent(this, CreditRefundConfirmActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_time", orderTime);
        intent.putExtra("amount", Common.moneyTran(billAmount, 1));
        intent.putExtra("bank_card", mEtCreditcardNo.getText().toString().replace(" ", ""));
        intent.putExtra("commission", Common.moneyTran(commission, 1));
        intent.putExtra("term_info", termInfo);
        startActivity(intent);
    }

    /**
     * 查询刷卡还款的手续费信息
     */
    public void queryFee() {
        // Sends the card number without spaces and the amount converted with moneyTran argument 0.
        // The response's amount, commission, total and term info go straight into bookOrder; an
        // error or timeout ends the chain with a toast.
        CreditCardRefundFeeAction.Request queryFeeRequest = new CreditCardRefundFeeAction.Request();
        queryFeeRequest.creditCardNo = mEtCreditcardNo.getText().toString().replace(" ", "");
        queryFeeRequest.amount = Common.moneyTran(mEtBillAmount.getText().toString(), 0);
        NetManager.requestServer(this, queryFeeRequest, NetManager.TIMEOUT.NORMAL, CreditCardRefundFeeAction.Response.class,
                new DefaultRequestCallback() {

                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        CreditCardRefundFeeAction.Response respData = (CreditCardRefundFeeAction.Response) resp;
                        bookOrder(respData.amount, respData.commission, respData.totalAmount, respData.termInfo);
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                        showToast(errorMsg);
                    }

                    @Override
                    public void onTimeout(Context context) {
                        showToast(R.string.connect_timeout);
                    }
                });
    }

    /**
     * 预约刷卡还款
     * 
     * @param billAmount
     * @param commission
     * @param totalAmount
     * @param termInfo
     */
    public void bookOrder(String billAmount, String commission, String totalAmount, final String termInfo) {
        // Books the repayment with amount set to the fee query's totalAmount and billAmount set to
        // its bill amount. The bank name comes from the label that verifyBankCard filled, and the
        // SMS mobile comes from the session user. The employee id is added only when the session
        // has a cashier.
        final CreditCardRefundOrderAction.Request bookOrderRequest = new CreditCardRefundOrderAction.Request();
        bookOrderRequest.creditCardNo = mEtCreditcardNo.getText().toString().replace(" ", "");
        bookOrderRequest.billAmount = billAmount;
        bookOrderRequest.amount = totalAmount;
        bookOrderRequest.commission = commission;
        bookOrderRequest.mobileSMS = SessionManager.getUserInfo().mobile;
        bookOrderRequest.creditCardBankName = mTvBankName.getText().toString();
        Casher casher = SessionManager.getCasher();
        if (casher != null) {
            bookOrderRequest.employee = casher.getCasherIdNo();
        }
        NetManager.requestServer(this, bookOrderRequest, NetManager.TIMEOUT.NORMAL, CreditCardRefundOrderAction.Response.class,
                new DefaultRequestCallback() {

                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        CreditCardRefundOrderAction.Response respData = (CreditCardRefundOrderAction.Response) resp;
                        // Reads billAmount and commission back from the final request object, so
                        // the confirm screen shows the same values that were booked.
                        gotoOrderConfirm(respData.orderId, respData.orderTime, bookOrderRequest.billAmount, bookOrderRequest.commission, termInfo);
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                        showToast(errorMsg);
                    }

                    @Override
                    public void onTimeout(Context context) {
                        showToast(R.string.connect_timeout);
                    }
                });
    };

    /**
     * Passes the result code and data on to this activity's own caller before handling them. A
     * successful swipe stores the track data, KSN and device id, verifies the card with the
     * returned PAN and clears isNext.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode, data);
        if (requestCode == BANKCARD_REQUEST && resultCode == RESULT_OK) {
            mTrackKsn = data.getStringExtra("trackKsn");
            mDeviceId = data.getStringExtra("deviceId");
            mEncTrack2Ex = data.getStringExtra("encTrack2Ex");
            final QueryBankCardAction.Request bankcardRequest = new QueryBankCardAction.Request();
            bankcardRequest.track2DataKsn = mEncTrack2Ex;
            bankcardRequest.trackKsn = mTrackKsn;
            bankcardRequest.boxId = mDeviceId;
            bankcardRequest.account = data.getStringExtra("pan");
            verifyBankCard(bankcardRequest);
            isNext = false;
        } else if ((requestCode == BANKCARD_REQUEST && resultCode == RESULT_CANCELED) || resultCode == 1000) {
            TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
            String desc = ti.resultDesc;
            if (Common.hasValue(desc)) {
                showToast(desc);
            }
        }
    }

    /**
     * 
     * 功能：通过后台验证卡号信息
     * 
     * @param bankcardRequest
     */

    private void verifyBankCard(final QueryBankCardAction.Request bankcardRequest) {
        // On success, shows the bank name and rewrites the card field with the formatted account
        // that was returned, then either continues the Next chain or focuses the amount field. On
        // error, clears the bank name so bookOrder cannot send a name from an earlier card, then
        // applies the default error handling.
        NetManager.requestServer(this, bankcardRequest, NetManager.TIMEOUT.NORMAL, QueryBankCardAction.Response.class,
                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        QueryBankCardAction.Response respData = (QueryBankCardAction.Response) resp;
                        mTvBankName.setText(respData.bankName);
                        mEtCreditcardNo.setText(Common.cardNoFormat(respData.account));
                        if (isNext) {//判断是否由下一步触发
                            if (!respData.cardType.equals("c")) {//判断是不是贷记卡
                                DialogUtil.showHint(CreditRefundActivity.this, getResources().getString(R.string.discreditcard));
                            } else {//通过验证后查找手续费
                                queryFee();
                            }
                        } else {
                            requestFocus(mEtBillAmount);
                        }

                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                        mTvBankName.setText("");
                        super.onError(context, errorCode, errorMsg, resp);

                    }

                    @Override
                    public void onTimeout(Context context) {
                        showToast(R.string.connect_timeout);

                    }
                });

    }

    /**
     * Makes the field focusable in both modes, focuses it and forces the keyboard open; if
     * showSoftInput reports failure, toggles the keyboard instead.
     */
    public void requestFocus(EditText edit) {
        InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        if (!inputManager.showSoftInput(edit, InputMethodManager.SHOW_FORCED)) {
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

}
