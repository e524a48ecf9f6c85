/*
 * Feeds a ListView with one row per AddressInfo, showing name, phone and a single address line.
 * The list passed to the constructor is held by reference, so later changes to it show up in
 * getCount and getView after the owner refreshes the view. getView reuses rows through a
 * ViewHolder kept in each row's tag.
 */
package com.unionpay.mysends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unionpay.mysends.R;
import com.unionpay.mysends.model.AddressInfo;
import com.unionpay.mysends.utils.L;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Must be non-null, because getCount and getItem use it directly.
     */
    private List<AddressInfo> list;


    public AddressAdapter(Context context, List<AddressInfo> list) {
        inflater = LayoutInflater.from(context);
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
        // The row position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its text views are cached in a holder only when no recycled
        // view is passed in. Otherwise the holder stored in the recycled view's tag is reused,
        // which avoids repeated findViewById calls.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ms_item_address, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_item_address);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone_item_address);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address_item_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AddressInfo bean = list.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_phone.setText(bean.getPhone());

        L.i("lg", "地址=====" + bean.getProvName() + bean.getCityName() + bean.getAreaName() + "\n 详细地址====" + bean.getDetailAddress());
        // Province, city, area and detail address are joined with no separator. For example, "P" +
        // "C" + "A" + "No.1" becomes "PCANo.1".
        holder.tv_address.setText(bean.getProvName() + bean.getCityName() + bean.getAreaName() + bean.getDetailAddress());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_name, tv_phone, tv_address;
    }

}
