/*
 * Binds a list of CommonTransactionInfo records to list rows, one row per record. The row layout
 * is inflated only when no recycled view is given, and its five text views are cached in a
 * ViewHolder stored as the view's tag. getView reads each record through getItem and formats the
 * amount and card number with Common helpers. It then turns the order state code into a status
 * text and color, and hides the employee label when there is no employee.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.util.Common;

import java.util.List;

public class EcashTransferTransactionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference from the constructor, so changes the caller makes to this list show up
     * here after the list view refreshes.
     */
    private List<CommonTransactionInfo> list;

    public EcashTransferTransactionAdapter(Context context, List<CommonTransactionInfo> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list view never calls getItem or getView.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public CommonTransactionInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place in the list and not the
        // record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a brand-new row inflates and looks up its views; a recycled row gets its holder
        // back from the tag set below, so that tag must always be the ViewHolder.
        if(convertView == null){
            holder = new ViewHolder();
            // 根据列表项的布局文件获取view对象
            convertView =  LayoutInflater.from(context).inflate(R.layout.activity_ecash_transfer_list_item, null);
            holder.amount = (TextView)convertView.findViewById(R.id.ecash_transaction_list_money_tv);
            holder.tradeTime = (TextView)convertView.findViewById(R.id.ecash_transaction_list_transtime_tv);
            holder.cardNo = (TextView)convertView.findViewById(R.id.ecash_transaction_list_cardno_tv);
            holder.employee = (TextView)convertView.findViewById(R.id.ecash_transaction_list_employee_tv);
            holder.tradeStatus = (TextView)convertView.findViewById(R.id.ecash_transaction_list_status_tv);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        CommonTransactionInfo info = getItem(position);

        // Every field is written on every bind, because a recycled row still holds the texts of
        // the record it showed before.
        holder.amount.setText(Common.moneyTran(info.amount, 1));
        holder.tradeTime.setText(info.orderTime);

        // Only the empty string is tested here, so a null card number still goes to
        // Common.getFormatCardNo.
        if(!"".equals(info.bankCardNo)){
            holder.cardNo.setText(Common.getFormatCardNo(info.bankCardNo));
        }else{
            holder.cardNo.setText("");
        }

        // Each of the codes "5", "4", "3", "2" and "1" picks its own status text and color, and
        // any other value, including null, falls to the last branch. For example "4" gives the
        // revoke text in the cancelled color. Every branch sets both color and text, so a recycled
        // row never keeps the old status.
        if("5".equals(info.orderState)){
            holder.tradeStatus.setTextColor(context.getResources().getColor(R.color.dayTrans_revocation));
            holder.tradeStatus.setText(R.string.revoking);
        }else if("4".equals(info.orderState)){
            holder.tradeStatus.setTextColor(context.getResources().getColor(R.color.dayTrans_cancelled));
            holder.tradeStatus.setText(R.string.revoke);
        }else if("3".equals(info.orderState)){
            holder.tradeStatus.setTextColor(context.getResources().getColor(R.color.dayTrans_payment));
            holder.tradeStatus.setText(R.string.repaymenting);
        }else if("2".equals(info.orderState)){
            holder.tradeStatus.setTextColor(context.getResources().getColor(R.color.history_fail));
            holder.tradeStatus.setText(R.string.fail);
        }else if("1".equals(info.orderState)){
            holder.tradeStatus.setTextColor(context.getResources().getColor(R.color.history_success));
            holder.tradeStatus.setText(R.string.success);
        }else{
            holder.tradeStatus.setTextColor(context.getResources().getColor(R.color.history_fail));
            holder.tradeStatus.setText(R.string.newOrder);
        }

        // INVISIBLE hides a null or empty employee label but keeps its space, so the row layout
        // does not shift between rows with and without an employee.
        if(null == info.employee || info.employee.length() == 0){
            holder.employee.setText("");
            holder.employee.setVisibility(View.INVISIBLE);
        }else{
            holder.employee.setText(info.employee);
            holder.employee.setBackgroundResource(R.drawable.blue_bg);
            holder.employee.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Caches the row's text views so that findViewById runs once per inflated row instead of on
     * every bind.
     */
    class ViewHolder{
        TextView amount;
        TextView tradeTime;
        TextView cardNo;
        TextView employee;
        TextView tradeStatus;
    }
}
