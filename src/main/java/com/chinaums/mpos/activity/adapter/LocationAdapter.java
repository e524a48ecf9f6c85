/*
 * Lists locations for selection, grouped by abbreviation letter. Each row compares its letter with
 * its neighbors: the letter header shows only on the first row of a group, and the divider line
 * only between rows of the same group. This relies on the list being ordered so that equal letters
 * are adjacent. A check mark is drawn when the row's name equals the session's current province or
 * city, chosen by the static SelectLocationActivity.REQUESTCODE.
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
import com.chinaums.mpos.activity.acquire.SelectLocationActivity;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.LocationInfo;

import java.util.List;

public class LocationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<LocationInfo> list;

	public LocationAdapter(Context context, List<LocationInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;

	}

	@Override
	public int getCount() {
		// There is no null check, so the list must not be null.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.location_select_item, null);
			holder = new ViewHolder();
			holder.locationLetter = (TextView) convertView.findViewById(R.id.location_letter);
			holder.locationName = (TextView) convertView.findViewById(R.id.location_name);
			holder.isSelect = (ImageView) convertView.findViewById(R.id.location_isCheck);
			holder.line = (LinearLayout) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// REQUESTCODE is compared with view ids to decide whether the province or the city
		// selection from SessionManager applies to the mark.
		if (SelectLocationActivity.REQUESTCODE == R.id.iv_shop_info_province
				&& SessionManager.getInstance().getOpenInfo().provinceCurrentSelect.equals(list.get(position).getName())) {
			holder.isSelect.setImageResource(R.drawable.location_select);
		} else if (SelectLocationActivity.REQUESTCODE == R.id.iv_shop_addr_city
				&& SessionManager.getInstance().getOpenInfo().cityCurrentSelect.equals(list.get(position).getName())) {
			holder.isSelect.setImageResource(R.drawable.location_select);
		} else {
			// The else branch clears the mark with a color resource, so a recycled row never keeps
			// a stale check.
			holder.isSelect.setImageResource(R.color.login_bg);
		}
		holder.locationName.setText(list.get(position).getName());

		String currentLetter = list.get(position).getAbbrLet();
		// Neighbor letters default to "" at the ends of the list, so the first row always shows
		// its header and the last row always hides its line, unless a letter is itself "". For
		// example, with letters A, A, B: row 0 shows header A and a line, row 1 shows neither, and
		// row 2 shows header B and no line.
		String lastLetter = "", nextLetter = "";
		if (position > 0) {
			lastLetter = list.get(position - 1).getAbbrLet();
		}
		if (position + 1 < list.size()) {
			nextLetter = list.get(position + 1).getAbbrLet();
		}
		if (!nextLetter.equals(currentLetter)) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		if (!lastLetter.equals(currentLetter)) {
			holder.locationLetter.setText(currentLetter);
			holder.locationLetter.setVisibility(View.VISIBLE);
		} else {
			holder.locationLetter.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the letter header, name, divider line and check image of a row.
	 */
	public class ViewHolder {
		TextView locationLetter;
		TextView locationName;
		LinearLayout line;
		ImageView isSelect;

	}

};
