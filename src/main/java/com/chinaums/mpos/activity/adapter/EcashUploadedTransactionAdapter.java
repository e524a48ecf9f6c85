/*
 * Shows uploaded transactions as ToDaysTransactionInfo rows: amount, order time, card number,
 * upload time and employee. Views are cached in a ViewHolder kept in each row's tag, as in the
 * other adapters here. A tap on a row is passed on to the hosting EcashUploadedTransactionActivity
 * with that row's position. The activity is reached through a weak reference built from the
 * constructor's context.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.management.EcashUploadedTransactionActivity;
import com.chinaums.mpos.model.ToDaysTransactionInfo;
import com.chinaums.mpos.util.Common;

import java.lang.ref.WeakReference;
import java.util.List;

public class EcashUploadedTransactionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Lets the click listeners reach the activity without the adapter holding a strong reference
     * to it.
     */
    private WeakReference<EcashUploadedTransactionActivity> weak;
    private List<ToDaysTransactionInfo> list;

    public EcashUploadedTransactionAdapter(Context context, List<ToDaysTransactionInfo> list){
        this.context = context;
        this.list = list;
        // The cast means this adapter can only be built with an EcashUploadedTransactionActivity
        // as its context; any other Context throws ClassCastException here.
        weak = new WeakReference<EcashUploadedTransactionActivity>((EcashUploadedTransactionActivity)context);
    }

    @Override
    public int getCount() {
        // A null list shows as no rows.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public ToDaysTransactionInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            // 根据列表项的布局文件获取view对象
            convertView =  LayoutInflater.from(context).inflate(R.layout.activity_ecash_uploaded_list_item, null);
            holder.amount = (TextView)convertView.findViewById(R.id.ecash_transaction_list_money_tv);
            holder.tradeTime = (TextView)convertView.findViewById(R.id.ecash_transaction_list_transtime_tv);
            holder.cardNo = (TextView)convertView.findViewById(R.id.ecash_transaction_list_cardno_tv);
            holder.employee = (TextView)convertView.findViewById(R.id.ecash_transaction_list_employee_tv);
            holder.uploadTime = (TextView)convertView.findViewById(R.id.ecash_transaction_list_uploadtime_tv);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        ToDaysTransactionInfo info = getItem(position);

        holder.amount.setText(Common.moneyTran(info.amount, 1));
        holder.tradeTime.setText(info.orderTime);

        // As in the transfer adapter, only "" clears the card number; any other value, including
        // null, is formatted.
        if(!"".equals(info.bankCardNo)){
            holder.cardNo.setText(Common.getFormatCardNo(info.bankCardNo));
        }else{
            holder.cardNo.setText("");
        }

        // The upload time column shows the record's payTime field.
        holder.uploadTime.setText(info.payTime);

        // An empty or null employee is hidden with INVISIBLE so the row keeps its layout; a
        // present one gets the blue corner background.
        if(null == info.employee || info.employee.length() ==0){
            holder.employee.setText("");
            holder.employee.setVisibility(View.INVISIBLE);
        }else{
            holder.employee.setText(info.employee);
            holder.employee.setBackgroundResource(R.drawable.blue_conner_bg);
            holder.employee.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind. It captures the final position, so a recycled
        // row always reports the record it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is fetched from the weak reference only when the tap happens, and
                // toItemDetail is then called with the row position.
                EcashUploadedTransactionActivity context = weak.get();
                context.toItemDetail(position);
            }
        });

        return convertView;
    }


    /**
     * Holds the row's five text views, found once when the row is inflated.
     */
    class ViewHolder{

        TextView amount;
        TextView tradeTime;
        TextView cardNo;
        TextView employee;
        TextView uploadTime;

    }
}
