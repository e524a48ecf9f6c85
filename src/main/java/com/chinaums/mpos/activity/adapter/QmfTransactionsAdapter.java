/*
 * Binds a list of CommonTransactionInfo records to swipeable rows showing amount, time, status,
 * clerk, product and a card or phone number. getView reuses a HoldView, stores the current record
 * in the shared info field, and then calls setStatus and setTranType. setTranType reads that
 * field, so it must run only after info holds the same row's record. Row clicks and reprint clicks
 * are passed by position to the hosting QmfTransactionsActivity, held through a WeakReference. The
 * constructor casts both its context and its list view, so it needs a QmfTransactionsActivity and
 * a SwipeListView.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.qmf.QmfTransactionsActivity;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.AbPullListView;
import com.chinaums.mpos.view.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

public class QmfTransactionsAdapter extends BaseAdapter {
    private List<CommonTransactionInfo> list;
    private Context context;
    /**
     * The record being bound; it is written at the start of each getView and read by setTranType,
     * so it only has meaning during a bind.
     */
    private CommonTransactionInfo info;
    /**
     * A two-decimal pattern for amounts stored in hundredths, e.g. "1234" is shown as 12.34.
     */
    private DecimalFormat formater;
    private SwipeListView listView;
    /**
     * Held weakly so the adapter does not keep the activity alive; the click handlers look it up
     * at click time.
     */
    private WeakReference<QmfTransactionsActivity> weak;

    public QmfTransactionsAdapter(Context context, List<CommonTransactionInfo> list, AbPullListView listView) {
        this.context = context;
        this.list = list;
        formater = new DecimalFormat("0.00");
        // The cast throws ClassCastException unless the list view passed in is a SwipeListView.
        this.listView = (SwipeListView) listView;
        weak = new WeakReference<QmfTransactionsActivity>((QmfTransactionsActivity) context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HoldView view;
        if (convertView == null) {
            view = new HoldView();
            // 根据自定义的Item布局加载布局
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_qmf_transactions_listview, null);
            view.amount = (TextView) convertView
                    .findViewById(R.id.money_num_transaction_convenience);
            view.trade_time = (TextView) convertView
                    .findViewById(R.id.trade_time_num_transaction_convenience);
            view.number = (TextView) convertView.findViewById(R.id.mobile_num_transaction_convenience);
            view.promptOfNum = (TextView) convertView.findViewById(R.id.mible_prompt_transaction_convenience);
            view.businessDiscrible = (TextView) convertView
                    .findViewById(R.id.trade_way_transaction_convenience);
            view.status = (TextView) convertView
                    .findViewById(R.id.trade_discrible_transaction_convenience);
            view.clerkNo = (TextView) convertView.findViewById(R.id.clerk_No);
            view.linerListView = (LinearLayout) convertView.findViewById(R.id.front_layout);
            view.reprintIcon = (ImageView) convertView.findViewById(R.id.reprint_icon);
            view.reprintLayout = (LinearLayout) convertView.findViewById(R.id.reprint_layout);
            convertView.setTag(view);
        } else {
            view = (HoldView) convertView.getTag();
        }
        info = list.get(position);


        // If the cached holder has no clerk view, an error is reported and the view is looked up
        // again from the row; a second report records whether that retry found it.
        if (view.clerkNo == null) {
            MobclickAgent.reportError(context, "\u4fbf\u6c11clerkNo\u4e3a\u7a7a");
            view.clerkNo = (TextView) convertView.findViewById(R.id.clerk_No);
            MobclickAgent.reportError(context, "\u91cd\u8d4b\u503cclerkNo=" + (view.clerkNo == null ? "null" : "not null"));
        }
        // When Common.hasValue rejects employee, the clerk text is emptied and hidden, so a
        // recycled row shows no earlier clerk.
        if (Common.hasValue(info.employee)) {
            view.clerkNo.setText(info.employee);
            view.clerkNo.setVisibility(View.VISIBLE);
        } else {
            view.clerkNo.setText("");
            view.clerkNo.setVisibility(View.GONE);

        }


        // Only reports a missing status view; binding carries on and setStatus uses the view
        // regardless.
        if (view.status == null) {
            MobclickAgent.reportError(context, "\u4fbf\u6c11status\u4e3a\u7a7a");
        }
        // 状态
        if (!"".equals(info.orderState) && info.orderState != null) {
            // A non-empty orderState must be a decimal integer or parseInt throws. Empty or null
            // uses status 0, which matches no case in setStatus and so only applies the
            // non-reprintable look, and the status text is cleared just after.
            int paysta = Integer.parseInt(info.orderState);
            setStatus(paysta, view);
        } else {
            setStatus(0, view);
            view.status.setText("");
        }

        // 商圈描述
        if (Common.hasValue(info.productName)) {
            // The gray background appears only when there is product text; otherwise it is made
            // transparent, so a recycled row does not keep the gray.
            view.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
            view.businessDiscrible.setText(info.productName);
        } else {
            view.businessDiscrible.setBackgroundResource(R.drawable.transparent);
            view.businessDiscrible.setText("");

        }
        if (!"".equals(info.operType) && info.operType != null) {
            // Like orderState, operType must parse as an integer; when it is empty or null, both
            // the number label and the number are cleared.
            int type = Integer.parseInt(info.operType);
            setTranType(type, view);
        } else {
            view.promptOfNum.setText("");
            view.number.setText("");
        }
        // 金额
        if (!"".equals(info.amount) && info.amount != null) {
            // The amount is stored in hundredths: "1500" is shown as 15.00 and "7" as 0.07;
            // parseDouble throws on non-numeric text.
            view.amount.setText(formater
                    .format(Double.parseDouble(info.amount) / 100));
        } else {
            view.amount.setText("");
        }
        // payTime is shown exactly as stored, with no formatting.
        view.trade_time.setText(info.payTime);
        // 点击条目跳转到详细页
        view.linerListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QmfTransactionsActivity cont = weak.get();
                // The captured adapter position is passed, so the activity resolves the record
                // from its own data.
                cont.toItemDetail(position);
            }
        });

        // After asking the activity to reprint, the handler closes any swiped-open rows so the
        // reprint action slides back out of view.
        view.reprintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QmfTransactionsActivity cont = weak.get();
                cont.reprint(position);
                listView.closeOpenedItems();
            }
        });

        return convertView;
    }

    /**
     * 保留前三位和后四位，中间以****代替
     */
    private String getAsteriskPhoneNo(String phoneNo) {
        // Keeps the first three and last four characters, e.g. "12345678901" becomes
        // "123****8901"; empty or null input returns "".
        String card_no = "";
        if (!"".equals(phoneNo) && phoneNo != null) {
            card_no = phoneNo.substring(0, 3) + "****"
                    + phoneNo.substring(phoneNo.length() - 4);
        }
        return card_no;

    }

    /**
     * Starts from the non-reprintable background and icon, and only status 1 switches to the
     * reprintable ones. Statuses 2 to 5 each set their own colour and text, and any other value
     * leaves the status text and colour unchanged.
     */
    public void setStatus(int status, HoldView view) {
        view.reprintLayout.setBackgroundResource(R.drawable.today_trans_cannot_revocation);
        view.reprintIcon.setImageResource(R.drawable.cannot_reprint);
        switch (status) {
            case 1:
                view.status.setTextColor(context.getResources().getColor(
                        R.color.success_transaction));
                view.status.setText(R.string.success);
                view.reprintLayout.setBackgroundResource(R.drawable.today_trans_revoucher);
                view.reprintIcon.setImageResource(R.drawable.trans_revoucher_btn_icon);

                break;
            case 2:
                view.status.setTextColor(context.getResources().getColor(
                        R.color.fail_transaction));
                view.status.setText(R.string.fail);
                break;
            case 3:
                view.status.setTextColor(context.getResources().getColor(
                        R.color.paying_transaction));
                view.status.setText(R.string.repaymenting);
                break;
            case 4:
                view.status.setTextColor(context.getResources().getColor(
                        R.color.revoke_transaction));
                view.status.setText(R.string.revoke);
                break;
            case 5:
                view.status.setTextColor(context.getResources().getColor(
                        R.color.revoking_transaction));
                view.status.setText(R.string.revoking);
                break;
        }
    }

    /**
     * Maps a pay type to a label resource: 0 and 10 give the bank card label, 30 gives the phone
     * label, and any other value gives the credit card label.
     */
    public int getPayType(int type, HoldView view) {
        int wordResId = 0;
        switch (type) {
            case 0: // 银行卡
                wordResId = R.string.bankCradNo;
                break;
            case 10:
                wordResId = R.string.bankCradNo;
                break;
            case 30:
                wordResId = R.string.phoneNo;
                break;
            default:
                wordResId = R.string.creditCradNo;
                break;
        }
        return wordResId;
    }

    /**
     * 根据不同的交易类型显示不同的文字
     *
     * @param operType 交易类型
     * @param view 条目视图
     */
    public void setTranType(int operType, HoldView view) {
        // The debit-card label and bankCardNo are applied before the switch, so every case that
        // only breaks keeps them.
        view.promptOfNum.setText(R.string.ecash_transaction_list_cardno);
        view.number.setText(Common
                .getFormatCardNo(info.bankCardNo));
        switch (operType) {
            case 0:
                view.promptOfNum.setText(R.string.ecash_transaction_list_cardno);
                view.number.setText(Common
                        .getFormatCardNo(info.bankCardNo));
                break;
            // For type 12, the number shown is billNo instead of bankCardNo.
            case 12:
                view.promptOfNum.setText(R.string.transaction_payment_zhuanru_card);
                view.number.setText(Common.getFormatCardNo(info.billNo));
                break;
            // For credit transactions, the number also comes from billNo.
            case 1:
                // 贷记卡号
                view.promptOfNum.setText(R.string.creditCradNo);
                view.number
                        .setText(Common.getFormatCardNo(info.billNo));

                break;
            case 5:
            case 60:
            case 13:
            case 63:
            case 8:
            case 9:
            case 10:
            case 11:
                // 借记卡号
                view.promptOfNum.setText(R.string.ecash_transaction_list_cardno);
                view.number.setText(Common
                        .getFormatCardNo(info.bankCardNo));
                break;
            // For phone transactions, billNo is masked by getAsteriskPhoneNo, keeping three
            // leading and four trailing characters.
            case 3:
                // 手机号码
                view.promptOfNum.setText(R.string.phoneNo);
                view.number.setText(getAsteriskPhoneNo(info.billNo));
                break;
            // These types keep the default label and bankCardNo set before the switch.
            case 6:
            case 2:
            case 4:
            case 7:
            case 20:
            case 21:
            case 22:
            case 23:
            case 30:
            case 31:
            case 32:
            case 61:
            case 62:
            case 66:
            case 97:
            case 98:
            case 99:
                break;
            // setTranType runs after getView's product block, so type 70 overwrites whatever
            // product description that block set.
            case 70:
                view.businessDiscrible.setBackgroundResource(R.drawable.gray_bg);
                view.businessDiscrible.setText(R.string.manage_electronic_tips);
                break;
            default:
                // "类型未知"
                view.promptOfNum.setText(R.string.ecash_transaction_list_cardno);
                view.number.setText(Common
                        .getFormatCardNo(info.bankCardNo));
                break;
        }
    }

    /**
     * Caches the row's child views; the reprint views are read by setStatus, and the clerk view
     * can be looked up again in getView.
     */
    class HoldView {

        TextView status;
        TextView businessDiscrible, amount, trade_time, number, promptOfNum, clerkNo;
        public LinearLayout linerListView;
        public LinearLayout reprintLayout;
        public ImageView reprintIcon;
    }
}
