/*
 * Lists ListItemInfo menu entries as text-only rows; each row shows its title resource and runs
 * the item's function Runnable when clicked. Rows are reused through a HoldView tag, and the
 * dividers follow the position alone: the first row shows the top line and the last row shows the
 * long bottom line instead of the short one. The row logic matches MenuListAdapter except that no
 * icon is looked up or set.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.ListItemInfo;

import java.util.List;

public class NoIconMenuListAdapter extends BaseAdapter {

    private List<ListItemInfo> listItemInfo;
    private LayoutInflater inflater;

    public NoIconMenuListAdapter(List<ListItemInfo> list_itemInfo, Context context) {
        this.listItemInfo = list_itemInfo;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return listItemInfo.size();
    }

    @Override
    public Object getItem(int position) {

        return listItemInfo.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HoldView holder = null;
        // Child views are looked up once per inflated row and cached as the tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new HoldView();
            convertView = inflater.inflate(R.layout.no_icon_menu_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.titletext);
            holder.topLine = (TextView) convertView.findViewById(R.id.top_line);
            holder.bottomLine = (TextView) convertView.findViewById(R.id.bottom_line);
            holder.bottomLineLong = (TextView) convertView.findViewById(R.id.bottom_line_long);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.linear_center1);
            convertView.setTag(holder);
        } else {
            holder = (HoldView) convertView.getTag();
        }
        final ListItemInfo iteminfo = listItemInfo.get(position);
        // Visibility is set in both branches because recycled rows can come from any position.
        if (position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }

        // In a list of size n, only position n - 1 gets the long bottom line; for n = 1 the same
        // row also shows the top line.
        if (position == listItemInfo.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
            holder.bottomLineLong.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomLineLong.setVisibility(View.GONE);
        }
        // titleResId is a string resource id, so this overload looks up the text.
        holder.title.setText(iteminfo.titleResId);
        // Each bind installs a new listener that captures this position's item, replacing the
        // recycled row's old one.
        holder.ll.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iteminfo.function.run();
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so that rebinding skips the lookups.
     */
    private class HoldView {

        TextView title;
        TextView topLine;
        TextView bottomLine;
        TextView bottomLineLong;
        LinearLayout ll;
    }

}
