/*
 * Turns a list of SendsInfo into the main list rows, each showing a carrier logo, the carrier
 * name, a number-or-place line, the receiver name and a status. One Volley ImageLoader is built
 * per adapter and shared by all rows. getView recycles rows through a ViewHolder and then fills
 * every field from the item at that position. The status text comes from BasicTools.status, which
 * is given both the status view and the status value.
 */
package com.unionpay.mysends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.unionpay.mysends.R;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.model.SendsInfo;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.L;

import java.util.List;

public class MainAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<SendsInfo> list;

    private final String Tag = "MainAdapter";

    private ImageLoader imageLoader;

    public MainAdapter(Context context, List<SendsInfo> list) {
        inflater = LayoutInflater.from(context);
        // Held by reference, so the adapter sees whatever the list holds at the time of each call.
        this.list = list;

        imageLoader = VolleyHttp.newImageLoader(context);
    }

    @Override
    public int getCount() {
        // Runs on every count query, and ListView asks for the count often.
        L.i(Tag, "length=====" + list.size());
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ms_item_main, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon_item);
            holder.tv_logisticsName = (TextView) convertView.findViewById(R.id.tv_logisticsName_item);
            holder.tv_orderNumber = (TextView) convertView.findViewById(R.id.tv_orderNumber_item);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status_item);
            holder.tv_recName = (TextView) convertView.findViewById(R.id.tv_recName_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SendsInfo bean = list.get(position);
        L.i(Tag, "orderId ===" + bean.getOrderId());

        // logo
        VolleyHttp.setImage(imageLoader, holder.iv_icon, bean.getWlPic());
        holder.tv_logisticsName.setText(bean.getWlName());

        // The field named orderNumber holds different data depending on the waybill id. If the id
        // is non-null and non-empty, it shows receive city plus area; for example, "Xcity" +
        // "Yarea" gives "XcityYarea". If the id is null or "", it falls back to the order id.
        if (bean.getWayBillId() != null && !bean.getWayBillId().equals("")) {
            holder.tv_orderNumber.setText(bean.getReceiveCity() + bean.getReceiveArea());
        } else {
            holder.tv_orderNumber.setText(bean.getOrderId());
        }

        holder.tv_recName.setText(bean.getReceiveName());

        // The same TextView is passed in and then receives the returned string as its text.
        // Because this runs on every bind, a recycled row always gets this item's status.
        holder.tv_status.setText(BasicTools.status(holder.tv_status, bean.getNstatus()));

        return convertView;

    }

    private class ViewHolder {
        // 头像
        ImageView iv_icon;
        // 名称
        TextView tv_logisticsName;
        // 订单编号
        TextView tv_orderNumber;
        // 收件人
        TextView tv_recName;
        // 状态
        TextView tv_status;
    }

}
