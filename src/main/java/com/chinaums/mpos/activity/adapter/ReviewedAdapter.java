/*
 * Binds agent-payment orders into swipeable review rows. For clerks viewing an order in state "0",
 * it wires the two swipe buttons: the right one cancels the order after a confirm dialog, and the
 * left one sends a clerk agent-pay request at once. The flag isClick is shared by all rows as a
 * single-request guard. A tap clears it, checkPermission sets it back and shows a frozen-merchant
 * dialog when a session merchant entry matches, and each network outcome, or the dialog's "no"
 * action, sets it true again. Request results go to the AgentPayCallback supplied by the host. The
 * context must be a BaseActivity for the cancel toast and a ReviewFragmentActivity for the left
 * button.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.BaseActivity;
import com.chinaums.mpos.activity.management.ReviewFragmentActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.CancelAgentPayAction;
import com.chinaums.mpos.net.action.ClerkAgentPayAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.view.SwipeListView;

import java.util.List;

public class ReviewedAdapter extends BaseAdapter {
    private List<CommonTransactionInfo> list;
    private LayoutInflater inflater;
    private CommonTransactionInfo itemInfo;
    /**
     * Only when this is true can state-0 rows get active buttons.
     */
    private boolean isClerk = false;
    private Context context;
    /**
     * Compared with "67" and "63" in checkPermission to choose which merchant sub-type counts as
     * frozen. Any other value never blocks a tap.
     */
    private String operType;
    /**
     * Shared by every row, so while one request or dialog is pending, taps on any row's buttons
     * are ignored.
     */
    private boolean isClick = true;
    /**
     * Receives the outcome of the cancel and agent-pay requests.
     */
    private AgentPayCallback callback;
    /**
     * Swiped rows are closed through it before a dialog or request starts.
     */
    private SwipeListView mSwipeListView;

    public ReviewedAdapter(Context context, AgentPayCallback back, boolean isClerk, String operType, List<CommonTransactionInfo> list, SwipeListView mSwipeListView) {
        this.inflater = LayoutInflater.from(context);
        this.callback = back;
        this.isClerk = isClerk;
        this.context = context;
        this.list = list;
        this.operType = operType;
        this.mSwipeListView = mSwipeListView;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            holdView = new HoldView();
            convertView = inflater.inflate(R.layout.reviewed_item, null);
            holdView.amount = (TextView) convertView.findViewById(R.id.agent_amount);
            holdView.time = (TextView) convertView.findViewById(R.id.review_time);
            holdView.bankNo = (TextView) convertView.findViewById(R.id.agent_bankNo);
            holdView.state = (TextView) convertView.findViewById(R.id.agent_state);
            // Read once when the row is inflated, before any orange override, so the else branch
            // can restore the default colours on a recycled row.
            holdView.stateColors = holdView.state.getTextColors();
            holdView.clerkNo = (TextView) convertView.findViewById(R.id.clerkNo_review);
            holdView.btnLeft = (LinearLayout) convertView.findViewById(R.id.btn_left);
            holdView.btnRight = (LinearLayout) convertView.findViewById(R.id.btn_right);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // The click handlers do not use this field. They read list.get(position) at click time.
        itemInfo = list.get(position);
        holdView.amount.setText(Common.moneyTran(itemInfo.getAmount(), 1));
        holdView.time.setText(itemInfo.getOrderTime());
        holdView.bankNo.setText(Common.cardNoFormat(Common.getAsteriskCardNo(itemInfo.getBankCardNo())));
        // A -1 from orderStatetran clears the label, so a recycled row does not keep the previous
        // text.
        if (orderStatetran(itemInfo.getOrderState()) != -1) {
            holdView.state.setText(orderStatetran(itemInfo.getOrderState()));
        } else {
            holdView.state.setText("");
        }

        if (Common.hasValue(itemInfo.getEmployee())) {
            holdView.clerkNo.setText(itemInfo.getEmployee());
            holdView.clerkNo.setVisibility(View.VISIBLE);
        } else {
            holdView.clerkNo.setText("");
            holdView.clerkNo.setVisibility(View.GONE);
        }
//        店员且订单状态为0时，操作按钮才响应点击
        if (isClerk && "0".equals(itemInfo.getOrderState())) {
            // Overrides the label from orderStatetran with the waiting-for-payment text in orange.
            holdView.state.setTextColor(context.getResources().getColor(R.color.text_color_orange));
            holdView.state.setText(R.string.waittingForPaying);
            holdView.btnRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clear the flag before the check. checkPermission sets it true again only
                    // when a frozen merchant entry matches, and then shows a dialog. A true value
                    // right after the call therefore means the dialog was shown, and the tap ends
                    // without a request.
                    if (isClick) {
                        isClick = false;
                        checkPermission();
                        if (isClick)
                            return;
                        // Close the swiped row before the confirm dialog covers it.
                        mSwipeListView.closeOpenedItems();
                        DialogUtil.showConfirmDialog(
                                context,
                                R.string.cancelAgentPay,
                                R.string.yes,
                                R.string.no,
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        CancelAgentPayAction.CancelAgentPayRequest request = new CancelAgentPayAction.CancelAgentPayRequest();
                                        // Reads the order id at confirm time, from the list at the
                                        // captured position.
                                        request.orderId = list.get(position).getOrderId();
                                        NetManager.requestServer(context, request,
                                                NetManager.TIMEOUT.SLOW,
                                                CancelAgentPayAction.CancelAgentPayResponse.class,
                                                new DefaultRequestCallback() {

                                                    @Override
                                                    public void onSuccess(Context context, BaseResponse resp) {
                                                        isClick = true;
                                                        ((BaseActivity) context).showToast(R.string.cancelTransactionSuccess);
                                                        callback.onError(context, "", "", resp);
                                                    }

                                                    @Override
                                                    public void onError(
                                                            Context context,
                                                            String errorCode,
                                                            String errorMsg,
                                                            BaseResponse resp) {
                                                        // The default error handling runs first, and then
                                                        // the guard is released so that a new tap can be
                                                        // made.
                                                        super.onError(
                                                                context,
                                                                errorCode,
                                                                errorMsg,
                                                                resp);
                                                        isClick = true;
                                                        callback.onError(context, errorCode, errorMsg, resp);
                                                    }

                                                    @Override
                                                    public void onTimeout(Context context) {
                                                        // Timeout is not passed to the callback. It only
                                                        // releases the guard.
                                                        super.onTimeout(context);
                                                        isClick = true;
                                                    }

                                                });

                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Choosing "no" in the dialog releases the guard without
                                        // sending anything.
                                        isClick = true;
                                    }
                                });

                    }

                }
            });
            holdView.btnLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isClick) {
                        isClick = false;
                        checkPermission();
                        if (isClick)
                            return;
                        // Unlike the right button, this sends the request at once, with no
                        // confirmation dialog.
                        mSwipeListView.closeOpenedItems();
                        ClerkAgentPayAction.ClerkAgentPayRequest request = new ClerkAgentPayAction.ClerkAgentPayRequest();
                        request.orderId = list.get(position).getOrderId();
                        request.employee = list.get(position).getEmployee();
                        // The message type follows the host activity's operType: "67" selects
                        // "29905539", and any other value selects "29901534". The cast requires
                        // the context to be a ReviewFragmentActivity.
                        request.msgType = "67".equals(((ReviewFragmentActivity) context)
                                .getOperType()) ? "29905539"
                                : "29901534";
                        NetManager
                                .requestServer(
                                        context,
                                        request,
                                        NetManager.TIMEOUT.SLOW,
                                        ClerkAgentPayAction.ClerkAgentPayResponse.class,
                                        new DefaultRequestCallback() {

                                            @Override
                                            public void onSuccess(Context context, BaseResponse resp) {
                                                // Release the guard before telling the host, so a
                                                // refresh the host starts is not blocked.
                                                isClick = true;
                                                callback.onSuccess(context, resp);
                                            }

                                            @Override
                                            public void onError(
                                                    Context context,
                                                    String errorCode,
                                                    String errorMsg,
                                                    BaseResponse resp) {
                                                super.onError(context, errorCode, errorMsg, resp);
                                                isClick = true;
                                                callback.onError(context, errorCode, errorMsg, resp);
                                            }

                                            @Override
                                            public void onTimeout(Context context) {
                                                super.onTimeout(context);
                                                isClick = true;
                                            }
                                        });
                    }
                }
            });
        } else {
            // A row that is not a clerk's state-0 order gets its saved colours back and loses its
            // listeners. The recycled view may otherwise carry the orange text and active handlers
            // of an earlier state-0 row.
            holdView.state.setTextColor(holdView.stateColors);
            holdView.btnRight.setOnClickListener(null);
            holdView.btnLeft.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Offers to dial the number in R.string.umsPhoneNum through Common.giveACall. The cancel
     * choice passes no action.
     */
    private void showFrozen() {
        DialogUtil
                .showConfirmDialog(
                        context,
                        R.string.home_merinfo_freeze_text,
                        R.string.account_dial_phone1,
                        R.string.cancel, new Runnable() {

                            @Override
                            public void run() {
                                Common.giveACall(
                                        context,
                                        context.getResources().getString(
                                                R.string.umsPhoneNum));
                            }
                        }, null);
    }


    /**
     * Same mapping as in getView: states "0" through "5" give a string resource id, and anything
     * else that passes Common.hasValue gives -1. Non-numeric text throws NumberFormatException.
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

    /**
     * Holder kept in each row's tag. stateColors keeps the layout's original text colours for the
     * restore in getView.
     */
    public class HoldView {
        TextView time, amount, state, bankNo, clerkNo;
        LinearLayout btnLeft, btnRight;
        CheckBox checkBox;
        ColorStateList stateColors;
    }


    /**
     * 检查当前用户的商户是否冻结
     * 查看商户信息列表，如果有
     * merchantType
     * appSubType
     * merchantState=2
     * 就提示商户冻结不能使用该功能
     */
    private void checkPermission() {
        // A match needs merchantType "74" and merchantState "2". The appSubTypeId must be "2" when
        // operType is "67" and "1" when it is "63". The first match sets isClick true, shows the
        // dialog and stops the loop. For example, with operType "63", an entry of 74/1/2 blocks
        // the tap.
        List<AvsMerchantInfo> avsMerchantList = SessionManager.getMerchantInfo().avsMerchantList;
        // A null list, or no matching entry, leaves isClick false, so the caller goes on with the
        // request.
        if (avsMerchantList != null) {
            String merchantType = "74";
            String appSubType = "2";
            for (AvsMerchantInfo info : avsMerchantList) {
                if ("67".equals(operType)) {
                    if (merchantType.equals(info.merchantType) && appSubType.equals(info.appSubTypeId) && "2".equals(info.merchantState)) {
                        isClick = true;
                        showFrozen();
                        break;
                    }
                } else if ("63".equals(operType)) {
                    if (merchantType.equals(info.merchantType) && "1".equals(info.appSubTypeId) && "2".equals(info.merchantState)) {
                        isClick = true;
                        showFrozen();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host to learn the result of the requests sent from a row's buttons.
     */
    public interface AgentPayCallback {
        void onError(Context context, String errorCode, String errorMsg, BaseResponse resp);

        void onSuccess(Context context, BaseResponse resp);

        void onTimeout(Context context);
    }
}
