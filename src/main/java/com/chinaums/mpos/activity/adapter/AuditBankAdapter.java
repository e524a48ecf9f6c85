/*
 * Feeds a ListView with branch rows, putting a letter header over the first row of each letter
 * group and a divider between rows of the same group. Grouping compares each row's letter only
 * with its neighbours, so the list must already be sorted by letter for each letter to appear
 * once. Rows are reused through a ViewHolder kept as the view's tag.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.model.BranchInfo;

import java.util.List;

/**
 * 支行列表adapter: branch names grouped under their first letter (BranchInfo.getAbbrLet), in the
 * row layout of the bank list.
 */
public class AuditBankAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BranchInfo> list;

	public AuditBankAdapter(Context context, List<BranchInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for one.
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the root layout_* attributes of the row layout are
			// not applied.
			convertView = inflater.inflate(R.layout.location_select_item, null);
			holder = new ViewHolder();
			holder.location_letter = (TextView) convertView.findViewById(R.id.location_letter);
			holder.location_name = (TextView) convertView.findViewById(R.id.location_name);
			holder.isSelect = (ImageView) convertView.findViewById(R.id.location_isCheck);
			holder.line = (LinearLayout) convertView.findViewById(R.id.line);
			// Stored as the tag so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row must not keep the check mark of the row the user tapped.
		holder.isSelect.setBackgroundResource(R.drawable.location_ischeck_bg);
		holder.location_name.setText(list.get(position).getBranchName());

		String currentLetter = letterAt(position);
		String lastLetter = position > 0 ? letterAt(position - 1) : "";
		String nextLetter = position + 1 < list.size() ? letterAt(position + 1) : "";
		// A divider shows only when the next row shares the letter, so a group's last row has
		// none: letters A, A, B give a divider on row 0 only.
		holder.line.setVisibility(nextLetter.equals(currentLetter) ? View.VISIBLE : View.GONE);
		// A header shows only when the previous letter differs; the first row compares with "" and
		// gets one unless its own letter is blank too.
		if (!lastLetter.equals(currentLetter)) {
			holder.location_letter.setText(currentLetter);
			holder.location_letter.setVisibility(View.VISIBLE);
		} else {
			holder.location_letter.setVisibility(View.GONE);
		}
		return convertView;
	}

	private String letterAt(int position) {
		String letter = list.get(position).getAbbrLet();
		// Null letters become "" so the equals comparisons in getView never throw.
		return letter == null ? "" : letter;
	}

	public class ViewHolder {
		TextView location_letter;
		TextView location_name;
		ImageView isSelect;
		LinearLayout line;
	}
}
