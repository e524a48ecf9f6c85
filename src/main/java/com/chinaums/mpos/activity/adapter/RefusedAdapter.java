/*
 * Binds transaction records into rows of the reviewed_item layout, showing amount, order time,
 * masked card number, an order-state label and an optional clerk number. getView reuses the
 * HoldView from a recycled row's tag and maps the order state to a string resource through
 * orderStatetran. An approvalState of "5" then overrides that label. Rows have no click handling
 * here.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class RefusedAdapter extends BaseAdapter {
    private List<CommonTransactionInfo> list;
    private LayoutInflater inflater;
    /**
     * Holds the record that is currently being bound; it is overwritten on each getView call.
     */
    private CommonTransactionInfo itemInfo;

    public RefusedAdapter(Context context, List<CommonTransactionInfo> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            holdView = new HoldView();
            convertView = inflater.inflate(R.layout.reviewed_item, null);
            holdView.amount = (TextView) convertView.findViewById(R.id.agent_amount);
            holdView.time = (TextView) convertView.findViewById(R.id.review_time);
            holdView.bankNo = (TextView) convertView.findViewById(R.id.agent_bankNo);
            holdView.state = (TextView) convertView.findViewById(R.id.agent_state);
            holdView.clerkNo = (TextView) convertView.findViewById(R.id.clerkNo_review);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        itemInfo = list.get(position);

        holdView.amount.setText(Common.moneyTran(itemInfo.getAmount(), 1));
        holdView.time.setText(itemInfo.getOrderTime());
        // The card number is first masked with asterisks, and the masked text is then formatted
        // for display.
        holdView.bankNo.setText(Common.cardNoFormat(Common.getAsteriskCardNo(
                itemInfo.getBankCardNo())));
        // Only order states 0..5 set a label. Any other value clears the label.
        if (orderStatetran(itemInfo.getOrderState()) != -1) {
            holdView.state.setText(orderStatetran(itemInfo.getOrderState()));
        } else {
            holdView.state.setText("");
        }

        // Runs after the order-state label is set, so approvalState "5" takes precedence over any
        // orderState label.
        if("5".equals(itemInfo.approvalState))
            holdView.state.setText(R.string.orderState_4);

        // An empty employee hides the clerk view with GONE, so a recycled row does not show the
        // previous clerk.
        if (Common.hasValue(itemInfo.getEmployee())) {
            holdView.clerkNo.setText(itemInfo.getEmployee());
            holdView.clerkNo.setVisibility(View.VISIBLE);
        } else {
            holdView.clerkNo.setText("");
            holdView.clerkNo.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns the string resource id for states "0" through "5". It returns -1 when
     * Common.hasValue rejects the input or the integer falls outside that range; for example, "3"
     * gives orderState3 and "7" gives -1. getView treats -1 as "no label". Text that is not an
     * integer throws NumberFormatException.
     */
    public int orderStatetran(String state) {
        if (Common.hasValue(state)) {
            int stateInt = Integer.parseInt(state);
            switch (stateInt) {
                case 0:
                    return R.string.orderState0;
                case 1:
                    return R.string.orderState1;
                case 2:
                    return R.string.orderState2;
                case 3:
                    return R.string.orderState3;
                case 4:
                    return R.string.orderState4;
                case 5:
                    return R.string.orderState5;
                default:

                    break;
            }
        }

        return -1;
    }

    public class HoldView {
        TextView time, amount, state, bankNo, clerkNo;
        CheckBox checkBox;

    }
}
