/*
 * Shows a waybill's tracking events as a vertical list, one row per SendedDetailsInfo with its
 * description and time. getView calls getPhoneNumber on each description. When a number is found,
 * that number is highlighted through BasicTools.setColor, and tapping the text starts a phone call
 * to it. The first row, position 0, gets its own marker icon and colour, and its item_first_view
 * is hidden. Every other row gets the normal icon and black text.
 */
package com.unionpay.mysends.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unionpay.mysends.R;
import com.unionpay.mysends.model.SendedDetailsInfo;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WaybillDetaillAdapter extends BaseAdapter {

    private List<SendedDetailsInfo> list;
    private LayoutInflater inflater;

    private final String Tag = "WaybillDetaillAdapter";

    /**
     * Kept so that the click handler can start the call activity and getView can read colour
     * resources.
     */
    private Context context;

    public WaybillDetaillAdapter(Context context, List<SendedDetailsInfo> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;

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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ms_item_willbill_details, null);
            holder = new ViewHolder();
            holder.item_first_view = convertView.findViewById(R.id.item_first_view);
            holder.iv_status_icon = (ImageView) convertView.findViewById(R.id.iv_status_icon_item);
            holder.tv_current_status = (TextView) convertView.findViewById(R.id.tv_current_status_item);
            holder.tv_current_time = (TextView) convertView.findViewById(R.id.tv_current_time_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SendedDetailsInfo bean = list.get(position);

        // The description must be non-null, because getPhoneNumber matches regexes against it
        // directly.
        final String telNum = getPhoneNumber(bean.getSignAddress());
        if (!telNum.equals("")) {

            // The colour passed is pure blue, rgb(0,0,255), and the found number text is passed
            // along with the full description.
            holder.tv_current_status.setText(BasicTools.setColor(Color.rgb(0, 0, 255), bean.getSignAddress(), telNum));
            holder.tv_current_status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The call intent needs the CALL_PHONE permission on Android; starting it
                    // without that permission throws a SecurityException.
                    Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + telNum));
                    context.startActivity(phoneIntent);
                }
            });
        } else {
            holder.tv_current_status.setText(bean.getSignAddress());
            // a recycled row must not keep the previous row's dial action
            holder.tv_current_status.setOnClickListener(null);
        }

        holder.tv_current_time.setText(bean.getSignTime());

        // The state is set in both branches so that a recycled row never keeps the first row's
        // icon, colours or hidden view.
        if (position == 0) {
            holder.item_first_view.setVisibility(View.INVISIBLE);
            holder.tv_current_status.setTextColor(context.getResources().getColor(R.color.xgb_state));
            holder.tv_current_time.setTextColor(context.getResources().getColor(R.color.xgb_state));
            holder.iv_status_icon.setImageResource(R.drawable.ms_waybill_details_point_new);
        } else {
            holder.item_first_view.setVisibility(View.VISIBLE);
            holder.tv_current_status.setTextColor(context.getResources().getColor(R.color.xgb_black));
            holder.tv_current_time.setTextColor(context.getResources().getColor(R.color.xgb_black));
            holder.iv_status_icon.setImageResource(R.drawable.ms_waybill_details_point);
        }

        return convertView;
    }

    /**
     * 获取文字中的电话号码
     */
    private String getPhoneNumber(String signAddress) {
        // Collects at most one candidate, so the loop below runs zero or one time.
        List<String> listNum = new ArrayList<String>();
        // Matches an optional plus sign followed by 8 to 13 digits. It is greedy, so a run of 15
        // digits yields only its first 13.
        final String regEx3 = "(\\+?[\\d]{8,13})";
        Pattern pp = Pattern.compile(regEx3);
        Matcher ppm = pp.matcher(signAddress);

        // Matches a 3 to 5 digit prefix, a dash, then 7 to 8 digits, such as "010-12345678".
        final String regEx2 = "([\\d]{3,5}-[\\d]{7,8})";
        Pattern t2 = Pattern.compile(regEx2);
        Matcher tm2 = t2.matcher(signAddress);


        // The dashed form is tried first, and the plain digit run is tried only when no dashed
        // number exists. With "call 010-12345678 or 13812345678", the dashed number wins.
        if (tm2.find()) {
            String find = tm2.group(1).toString();
            listNum.add(find);
        } else if (ppm.find()) {
            String find = ppm.group(1).toString();
            listNum.add(find);
        }

        L.i(Tag, "字符串中所有数字--------" + listNum.toString());

        String phoneNum = "";
        for (int i = 0; i < listNum.size(); i++) {
            String temp = listNum.get(i).toString();
            // Keeps the candidate only if it is longer than 8 characters. "13812345678" (11) is
            // kept, "12345678" (8) gives "", and "+12345678" (9) is kept because the plus sign
            // counts.
            if (temp.length() > 8) {
                phoneNum = temp;
            } else {
                phoneNum = "";
            }

            L.i(Tag, "字符串中电话号码***********" + phoneNum);
        }
        // Returns "" when nothing qualifies; getView relies on that to choose plain text with no
        // click handler.
        return phoneNum;
    }

    /**
     * Caches the connector view, the marker icon and the two text views of a row so that rebinding
     * skips findViewById.
     */
    private class ViewHolder {
        View item_first_view;
        ImageView iv_status_icon;
        TextView tv_current_status, tv_current_time;
    }

}
