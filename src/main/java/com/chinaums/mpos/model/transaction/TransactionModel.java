/*
 * Builds the rows of a transaction-detail screen from a server response by choosing a concrete
 * subclass at run time and letting it push labelled values into a callback. getInstance loads a
 * class by name from the entity package, creates it, fills the four public fields and returns it.
 * initView reads response and context and reports rows through callback, so it can only run after
 * getInstance has set them. The shared helpers turn sale-type, state and QR target-system codes
 * into string resources, so every subclass renders these codes the same way.
 */
package com.chinaums.mpos.model.transaction;

import android.content.Context;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.TransactionDetailResultInfo;
import com.chinaums.mpos.net.action.TransactionDetailAction;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;

import java.util.List;

public abstract class TransactionModel {
    /**
     * These fields are null on a freshly built instance and are filled only by getInstance after
     * construction; initView and the helpers dereference context, callback and response.
     */
    public Context context;
    public TransactionModelCallback callback;
    public TransactionDetailAction.TransactionDetailResponse response;
    /**
     * Raw operation-type code; when transactionType is QmfTransactionsDetail it also decides which
     * subclass getInstance loads.
     */
    public String operType;
    /**
     * getInstance joins this prefix with a simple class name to form the fully qualified name it
     * loads, so every loadable model must live in the entity package.
     */
    private static final String MODELPPATH = "com.chinaums.mpos.model.transaction.entity.";

    /**
     * Looks up a key in the response's result set through Common.getString; subclasses treat an
     * empty result as an absent field, as with refId.
     */
    public String getString(String key, List<TransactionDetailResultInfo> info) {
        return Common.getString(key, info);
    }

    /**
     * Gives the display text of a payment method. Codes 0, 10, 11 and 12 defer to getPayMentModel
     * with the operation text, 38 picks phone_aquire, and any other code, including null, leaves
     * the id at 0. Example: saleType "11" with the creditcard_pay text gives the bankCard_payment
     * string, while saleType "99" gives "".
     */
    public String getSaleType(String saleType, String opertionType) {

        int payMentModel = 0;
        if ("0".equals(saleType)) {

            payMentModel = getPayMentModel(opertionType);

        }
        if ("38".equals(saleType)) {
            payMentModel = R.string.phone_aquire;
        }
        if ("10".equals(saleType)) {

            payMentModel = getPayMentModel(opertionType);
        }
        if ("11".equals(saleType) || "12".equals(saleType)) {
            payMentModel = getPayMentModel(opertionType);
        }

        // Zero marks "no match"; passing it to getString would throw Resources.NotFoundException,
        // so the method returns an empty string first.
        if (payMentModel == 0) {
            return "";
        }
        return context.getResources().getString(payMentModel);
    }

    /**
     * Compares the operation text with three localized titles: quancun_title, creditcard_pay and
     * phone_charge. A match gives bankCard_payment and anything else gives bankcard_aquire; for
     * example, the empty string passed by DayTransactionDetail gives bankcard_aquire. Callers must
     * pass text from the same resources, and str must not be null.
     */
    private int getPayMentModel(String str) {
        int resid;
        if (str.equals(context.getResources().getString(R.string.quancun_title))
                || str.equals(context.getResources()
                .getString(R.string.creditcard_pay))
                || str.equals(context.getResources().getString(
                R.string.phone_charge))) {
            resid = R.string.bankCard_payment;
        } else {
            resid = R.string.bankcard_aquire;
        }
        return resid;
    }

    /**
     * Reflective factory. The generic QmfTransactionsDetail type is first swapped for a class name
     * derived from operType, then the class is loaded from MODELPPATH and built through its
     * no-argument constructor. Every failure is logged and returns null: a non-numeric operType,
     * an unmapped code, a class that cannot be found or a class that cannot be cast. Callers must
     * check the result for null.
     */
    public static TransactionModel getInstance(Context context, String transactionType,
            TransactionModelCallback callback, TransactionDetailAction.TransactionDetailResponse response,
            String operType) {
        TransactionModel instance = null;
        try {
            if ("QmfTransactionsDetail".equals(transactionType)) {
                transactionType = getModelName(operType);
            }
            // Class.newInstance needs an accessible no-argument constructor; a class that does not
            // extend TransactionModel fails the cast, and that too ends in the catch.
            instance = (TransactionModel) Class.forName(MODELPPATH + transactionType)
                    .newInstance();
            // Fields are assigned after construction, so a subclass constructor never sees them.
            instance.context = context;
            instance.callback = callback;
            instance.response = response;
            instance.operType = operType;
            MyLog.d(MODELPPATH + transactionType + "--->报告大王，实例化完毕！");
        } catch (Exception e) {
            MyLog.d(MODELPPATH + transactionType + "--->报告大王，实...实...实例化失败了！\n"
                    + e.getMessage());
        }
        return instance;
    }

    /**
     * Each subclass reports its rows here through callback, in the order the screen should list
     * them.
     */
    public abstract void initView();

    /***
     * 交易状态 转换
     *
     * @param state
     */
    public int getStateResId(String state) {
        // state must be a decimal integer string; null or other text makes parseInt throw
        // NumberFormatException, which is not caught here. Codes 1 to 5 map to success, fail,
        // repaymenting, revoke and revoking, and any other number returns 0.
        int stateResId = 0;
        switch (Integer.parseInt(state)) {
            case 1:
                stateResId = R.string.success;
                break;

            case 2:
                stateResId = R.string.fail;
                break;

            case 3:
                stateResId = R.string.repaymenting;
                break;

            case 4:
                stateResId = R.string.revoke;
                break;

            case 5:
                stateResId = R.string.revoking;
                break;
        }
        return stateResId;
    }

    /**
     * Matches the target-system code exactly and with case. Null or any unlisted value, such as
     * "wxpay", keeps the unknown label, so the result is always a real resource id that
     * context.getString can resolve.
     */
    public int getQRCodePayTypeRes(String targetSys) {
        int resId = R.string.mposQRCodePagePayTypeUnknow;

        if (targetSys != null) {
            if ("ACP".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeACP;
            else if ("Alipay 1.0".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeAlipay1;
            else if ("Alipay 2.0".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeAlipay2;
            else if ("BaiDu".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeBaiDu;
            else if ("BestPay".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeBestPay;
            else if ("COMM".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeCOMM;
            else if ("JD".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeJD;
            else if ("QMF".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeQMF;
            else if ("QmfWebPay".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeQmfWebPay;
            else if ("SF".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeSF;
            else if ("UnionPay".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeUnionPay;
            else if ("WXPay".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeWXPay;
            else if ("YQB".equals(targetSys))
                resId = R.string.mposQRCodePagePayTypeYQB;
        }

        return resId;
    }

    /**
     * Receives the rows a model produces. The addItem overloads take a title resource with a text
     * or resource value, or a literal title and value. The detail models that follow call
     * showCasherAndMemo and then, last, showFee.
     */
    public static interface TransactionModelCallback {
        public void addItem(int titleResId, String value);

        public void addItem(int titleResId, int valueResId);

        public void addItem(String title, String value);

        public void showCasherAndMemo();

        /**
         * Callers pass true only together with all three amounts; models without a fee breakdown
         * pass false with null addUpAmount and fee.
         */
        public void showFee(boolean canAddFeeItem, String realSaleAmount, String addUpAmount,
                            String fee);
    }

    /**
     * Maps a numeric operType to an entity class name: 5 gives BillNumPayDetail, 3
     * MobileRechargeDetail, 1 CreditRefundDetail, 12 TransferAccountsDetail, 45 WithdrawingDetail
     * and 70 CircleOfDepositDetail. Any other number returns null, which getInstance turns into a
     * failed load of a class named "null" and a null model. Non-numeric input throws
     * NumberFormatException, which getInstance catches.
     */
    private static String getModelName(String operType) {
        String modelName = null;
        switch (Integer.parseInt(operType)) {
            case 5:// 水电煤结果
                modelName = "BillNumPayDetail";
                break;
            case 3:// 号码代充的结果
                modelName = "MobileRechargeDetail";
                break;
            case 1:// "信用卡还款结果"
                modelName = "CreditRefundDetail";
                break;
            case 12:// "转账结果"
                modelName = "TransferAccountsDetail";
                break;
            case 45:// "提现结果"
                modelName = "WithdrawingDetail";
                break;
            case 70:
                modelName = "CircleOfDepositDetail";
                break;
        }

        return modelName;
    }
}
