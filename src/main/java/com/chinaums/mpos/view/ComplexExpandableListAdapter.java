/*
 * Shows a list of AppGroupBean groups in an expandable list: each group's name becomes a plain
 * grey title row and each entry of its apps list becomes a row with an icon and a title, all built
 * in code with no layout file. Rows handed back as convertView are reused when their type matches,
 * refilled with the current entry and given a fresh click listener. The adapter keeps the list
 * passed in, not a copy, so later changes to it show up on the next refresh.
 */
package com.chinaums.mpos.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.business.AppGroupBean;
import com.chinaums.mpos.model.ListItemInfo;
import com.chinaums.mpos.util.DisplayUtil;

import java.util.List;

/**
 * Groups of function entries: each group is a title row and each child an icon with a title. A
 * tap on a child runs its ListItemInfo.function.
 */
public class ComplexExpandableListAdapter extends BaseExpandableListAdapter {

	private final List<AppGroupBean> groups;
	private final Context context;

	public ComplexExpandableListAdapter(List<AppGroupBean> groups, Context context) {
		this.groups = groups;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose apps list is null shows no children.
		List<ListItemInfo> apps = groups.get(groupPosition).apps;
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).apps.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groups.get(groupPosition).groupId;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only the position inside its group, so ids repeat across groups;
		// hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Every style is set again on each call, so a reused TextView and a new one look the same.
		TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = DisplayUtil.dip2px(context, 12);
		// Bottom padding is half the rest, e.g. 12 dp that converts to 36 px gives 18 px at the
		// bottom.
		title.setPadding(pad, pad, pad, pad / 2);
		title.setTextColor(Color.rgb(0x78, 0x78, 0x78));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		title.setText(groups.get(groupPosition).name);
		return title;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		LinearLayout row;
		ImageView icon;
		TextView title;
		// A reused LinearLayout must be one built in the else branch, with the icon at index 0 and
		// the title at index 1; the casts rely on that order.
		if (convertView instanceof LinearLayout) {
			row = (LinearLayout) convertView;
			icon = (ImageView) row.getChildAt(0);
			title = (TextView) row.getChildAt(1);
		} else {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setBackgroundColor(Color.WHITE);
			int pad = DisplayUtil.dip2px(context, 12);
			row.setPadding(pad, pad, pad, pad);
			// The row is a direct child of the list, so it takes AbsListView layout params.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			icon = new ImageView(context);
			int size = DisplayUtil.dip2px(context, 32);
			row.addView(icon, new LinearLayout.LayoutParams(size, size));
			title = new TextView(context);
			title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = pad;
			row.addView(title, lp);
		}
		final ListItemInfo info = groups.get(groupPosition).apps.get(childPosition);
		icon.setImageResource(info.iconResId);
		title.setText(info.titleResId);
		// The listener is replaced on every bind, so a reused row runs the function of the entry
		// it now shows, not the one it was first built for.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				info.function.run();
			}
		});
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
