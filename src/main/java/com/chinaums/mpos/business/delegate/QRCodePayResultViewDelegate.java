/*
 * Fills the QR-code payment result screen with either a success panel showing an amount and a list
 * of label/value rows, or a failure panel showing an error text and two action labels. updateView
 * reads a result bean keyed by field name, while showMobilePaySuccessView and
 * showMobilePayFailView take values already prepared by the caller; all three toggle the same pair
 * of success and fail layouts so one panel replaces the other. Each row goes through addView,
 * which inflates an item layout and can add a hairline separator sized from the density captured
 * in initLayout, so initLayout must run before any row is added. finishWithResultCode hands a
 * result code and optional message back to the caller and closes the activity.
 */
package com.chinaums.mpos.business.delegate;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.business.bean.QRCodePayResultBean;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.util.Common;

import java.text.DecimalFormat;
import java.util.List;

public class QRCodePayResultViewDelegate extends AbMposBaseViewDelegate {

    /**
     * Screen density scale, captured in initLayout; addView multiplies it by 0.5 to get the
     * separator height.
     */
    private float density;

    @Override
    public void initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initLayout(inflater, container, savedInstanceState);
        density =getActivity().getResources().getDisplayMetrics().density;
    }

    /**
     * Hides the action bar's back button; does nothing without an action bar, and expects the
     * custom view to contain the view whose id getGoBackButtonId returns.
     */
    public void dismissBackBtn() {
        if (mActionBar != null) {
            ImageView mBackBtn = (ImageView) mActionBar.getCustomView().findViewById(
                getGoBackButtonId());
            mBackBtn.setVisibility(View.GONE);
        }
    }

    public void updateTitle(int titleRes) {
        // A zero resource id means no title to set, so the current title is kept.
        if (mActionBar != null && titleRes != 0) {
            TextView mTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.head_title);
            mTitle.setText(titleRes);
        }
    }

    /**
     * Chooses the panel from billStatus and transactionStatus: UNPAID, or PAID with any status
     * other than TRADE_SUCCESS, shows the fail panel with the generic pay-fail text; PAID with
     * TRADE_SUCCESS shows the success panel and its detail rows. Any other billStatus, including
     * null, changes neither panel.
     */
    public void updateView(QRCodePayResultBean resultBean) {
        String billStatus = resultBean.getItem("billStatus");
        String transactionStatus = resultBean.getItem("transactionStatus");
        String payTime = resultBean.getItem("payTime");
        String payDetails = resultBean.getItem("payDetails");
        String totalAmount = resultBean.getItem("totalAmount");
        String merchantOrderId = resultBean.getItem("merchantOrderId");
        String billsMercName = resultBean.getItem("billsMercName");
        String merchantId = resultBean.getItem("merchantId");
        String termId = resultBean.getItem("termId");
        String transactionCode = resultBean.getItem("transactionCode");
        String userId = resultBean.getItem("userId");
        String targetSys = resultBean.getItem("targetSys");

        if("UNPAID".equals(billStatus)){
            //账单状态：UNPAID-未支付, PAID-已支付
            get(R.id.code_pay_success_layout).setVisibility(View.GONE);
            get(R.id.code_pay_fail_layout).setVisibility(View.VISIBLE);
            TextView errTv = (TextView) get(R.id.errorInfo);
            errTv.setText(R.string.mposQRCodePagePayFail);
        }
        else if("PAID".equals(billStatus)){
            if(!"TRADE_SUCCESS".equals(transactionStatus)){
                //账单为已支付状态时，若transactionStatus = TRADE_SUCCESS表示交易成功，其他表示交易失败
                get(R.id.code_pay_success_layout).setVisibility(View.GONE);
                get(R.id.code_pay_fail_layout).setVisibility(View.VISIBLE);
                TextView errTv = (TextView) get(R.id.errorInfo);
                errTv.setText(R.string.mposQRCodePagePayFail);
            }else{
                get(R.id.code_pay_success_layout).setVisibility(View.VISIBLE);
                get(R.id.code_pay_fail_layout).setVisibility(View.GONE);
                TextView amountTv = (TextView) get(R.id.amount);
                DecimalFormat df = new DecimalFormat("0.00");
                // totalAmount is in cents: "1234" parses to 1234.0, divided by 100 gives 12.34 and
                // prints as "12.34"; "5" prints as "0.05".
                amountTv.setText(df.format(Double.parseDouble(totalAmount) / 100));

                // Rows are appended in display order, and every row here passes false, so no
                // separators are drawn between them.
                LinearLayout llayout = (LinearLayout) get(R.id.container);

                addView(llayout, getActivity().getString(R.string.mposQRCodePageMerchantNo), merchantId, false);
                addView(llayout, getActivity().getString(R.string.merchant_name), billsMercName, false);

                // payTime is "date time", split at the first space
                String payDate = payTime.substring(0, payTime.indexOf(" "));
                // Everything after the first space becomes the time, including any further spaces.
                String transTime = payTime.substring(payTime.indexOf(" ") + 1);
                addView(llayout, getActivity().getString(R.string.trans_date), payDate, false);
                addView(llayout, getActivity().getString(R.string.trans_time), transTime, false);

                addView(llayout, getActivity().getString(R.string.trans_type), getActivity().getString(R.string.mposQRCodePageTranTypeConsume), false);
                addView(llayout, getActivity().getString(R.string.mposQRCodePageMerchantOrderId), merchantOrderId, false);

                addView(llayout, getActivity().getString(R.string.trade_reference_no), transactionCode, false);
                // targetSys is turned into a localized pay-type label by getPayType.
                addView(llayout, getActivity().getString(R.string.mposQRCodePagePayType), getPayType(targetSys), false);
            }
        }
    }

    /**
     * actionType 2 labels the panel as a failed payment with give-up and scan-again actions; 3
     * labels it as a failed revoke with cancel and retry actions. Other values leave the three
     * labels as they were, but the fail panel is still shown and errInfo still replaces the error
     * text.
     */
    public void showMobilePayFailView(int actionType, String errInfo) {
        get(R.id.code_pay_success_layout).setVisibility(View.GONE);
        get(R.id.code_pay_fail_layout).setVisibility(View.VISIBLE);
        TextView typeTv = (TextView) get(R.id.fail_action_type_tv);
        TextView giveUpTv = (TextView) get(R.id.give_up);
        TextView scanAgainTv = (TextView) get(R.id.scan_again);
        if (actionType == 2) {
            typeTv.setText(R.string.mposQRCodePagePayFail);
            giveUpTv.setText(R.string.mposQRCodePageGaveUpPay);
            scanAgainTv.setText(R.string.mposQRCodePageScanAgain);
        } else if (actionType == 3) {
            typeTv.setText(R.string.mposQRCodePageRevokeFail);
            giveUpTv.setText(R.string.ElectricVoucher_cancel);
            scanAgainTv.setText(R.string.mposQRCodePageRetry);
        }

        TextView errTv = (TextView) get(R.id.errorInfo);
        errTv.setText(errInfo);
    }

    /**
     * Shows the success panel for actionType 2 (payment) or 3 (revoke) and rebuilds the detail
     * rows from remarks, using each remark's name as the label and its value as the value.
     */
    public void showMobilePaySuccessView(int actionType, List<SignRemarkInfo> remarks, String amount) {
        // The raw amount string is formatted by Common.moneyTran with mode 1 before display.
        String s = Common.moneyTran(amount, 1);
        TextView amountTv = (TextView) get(R.id.amount);
        amountTv.setText(s);

        get(R.id.code_pay_success_layout).setVisibility(View.VISIBLE);
        get(R.id.code_pay_fail_layout).setVisibility(View.GONE);
        TextView typeTv = (TextView) get(R.id.success_action_type_tv);
        if (actionType == 2) {
            typeTv.setText(R.string.mposQRCodePagePaySuccess);
        } else if (actionType == 3) {
            typeTv.setText(R.string.mposQRCodePageRevokeSuccess);
        }

        LinearLayout llayout = (LinearLayout) get(R.id.container);
        // Clearing first keeps rows from an earlier call from piling up under the new ones.
        llayout.removeAllViews();
        for (int i = 0; i < remarks.size(); i++) {
            // Separators go only between rows: with 3 remarks, lines follow rows 0 and 1 but not
            // row 2. An empty list leaves the container empty.
            boolean addLine = i == remarks.size() - 1 ? false : true;
            addView(llayout, remarks.get(i).name, remarks.get(i).value, addLine);
        }
    }

    /**
     * Inflates one label/value row, sets each text only when Common.hasValue accepts it so a
     * missing value keeps the item layout's default text, gives both the same font size and adds
     * the row to llayout.
     */
    private void addView(LinearLayout llayout, String key, String value, boolean addLine) {
        LinearLayout childView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.code_pay_result_item, null);
        TextView title = (TextView) childView.findViewById(R.id.key);
        if(Common.hasValue(key)) {
            title.setText(key);
        }

        TextView content = (TextView) childView.findViewById(R.id.value);
        if (Common.hasValue(value)) {
            content.setText(value);
        }

        Resources resources = MyApplication.getAppContext().getResources();
        // getDimension returns pixels, hence COMPLEX_UNIT_PX below so the size is not scaled a
        // second time.
        float fontSize = resources.getDimension(R.dimen.pay_result_give_up_font);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // Height 0 with weight 1 makes each row take an equal share of the container's leftover
        // height rather than its own measured height; separators have no weight and keep their
        // fixed height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        childView.setLayoutParams(lp);
        llayout.addView(childView);

        if (addLine) {
            TextView line = new TextView(getActivity());
            // Half a density-independent pixel truncated to int: density 2.0 gives 1 px, and 3.0
            // gives 1.5, truncated to 1 px.
            ViewGroup.LayoutParams textLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(density * 0.5));
            line.setLayoutParams(textLp);
            line.setBackgroundResource(R.color.pay_result_item_line);
            llayout.addView(line);
        }
    }

    /**
     * Sets the activity result, then finishes; the "msg" extra is added only when msg is non-null,
     * so a reader of the result must handle its absence.
     */
    public void finishWithResultCode(int resultCode, String msg) {
        Intent intent = new Intent();
        if (msg != null) {
            intent.putExtra("msg", msg);
        }
        getActivity().setResult(resultCode, intent);
        getActivity().finish();
    }

    public void finishWithResultCode(int resultCode) {
        finishWithResultCode(resultCode, null);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_qr_code_pay_result;
    }

    @Override
    public int getPageTitleId() {
        return R.string.mposQRCodePagePayResult;
    }

    @Override
    public int getOptionsMenuId() {
        return 0;
    }

    /**
     * Maps a targetSys code to its localized label; null yields an empty string, and an unknown
     * code is returned unchanged, so its row shows the raw code.
     */
    private String getPayType(String payType){
        if(payType == null){
            payType = "";
        }else if("ACP".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeACP);
        }else if("Alipay 1.0".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeAlipay1);
        }else if("Alipay 2.0".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeAlipay2);
        }else if("BaiDu".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeBaiDu);
        }else if("BestPay".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeBestPay);
        }else if("COMM".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeCOMM);
        }else if("JD".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeJD);
        }else if("QMF".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeQMF);
        }else if("QmfWebPay".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeQmfWebPay);
        }else if("SF".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeSF);
        }else if("UnionPay".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeUnionPay);
        }else if("WXPay".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeWXPay);
        }else if("YQB".equals(payType)){
            payType = getActivity().getString(R.string.mposQRCodePagePayTypeYQB);
        }

        return payType;
    }
}
