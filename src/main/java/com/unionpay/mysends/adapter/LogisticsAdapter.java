/*
 * Adapts a list of LogisticsInfo to ListView rows that each show a remote image, a name and an
 * amount. The constructor keeps the list by reference and builds one Volley ImageLoader that every
 * row of this adapter shares. getView recycles rows through a ViewHolder and rebinds all three
 * fields on every call.
 */
package com.unionpay.mysends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.unionpay.mysends.R;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.model.LogisticsInfo;
import com.unionpay.mysends.utils.L;

import java.util.List;

public class LogisticsAdapter extends BaseAdapter {

    private List<LogisticsInfo> list;
    private LayoutInflater inflater;

    /**
     * Created once in the constructor and shared by all rows, instead of creating a loader for
     * each row.
     */
    private ImageLoader imageLoader;

    public LogisticsAdapter(Context context, List<LogisticsInfo> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);

        imageLoader = VolleyHttp.newImageLoader(context);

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

        // Inflates and caches the child views only for a brand-new row. A recycled row gets its
        // holder back from the tag set when it was first built.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ms_item_logistics, null);
            holder = new ViewHolder();
            holder.iv_icon = (NetworkImageView) convertView.findViewById(R.id.iv_icon_item_logistics);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_item_logistics);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money_item_logistics);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LogisticsInfo bean = list.get(position);
        // 头像
        L.i("lg","imageUrl ===="+bean.getImage());
        // The image URL is set again on every bind, so a recycled row shows this item's image
        // rather than the previous one.
        VolleyHttp.setNetWorkImageView(imageLoader, holder.iv_icon, bean.getImage());
        // The value of getNcod goes into the amount field unchanged.
        holder.tv_money.setText(bean.getNcod());
        holder.tv_name.setText(bean.getLogisticsName());
        return convertView;
    }


    /**
     * Caches the three child views for a row so that rebinding skips findViewById.
     */
    private class ViewHolder {
        //头像
        NetworkImageView iv_icon;
        //名称
        TextView tv_name;
        //金额
        TextView tv_money;
    }

}
