/*
 * Shows payment-method names from a list of strings and pairs two particular names with icons.
 * getView compares each entry with the box and mobile fields and sets the matching drawable. For
 * any other name it clears the image, so a recycled row shows no stale icon. getItem returns null
 * and getItemId returns 0, so callers must read the chosen name from their own list by position.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinaums.mpos.R;

import java.util.List;

/**
 * 支付方式选择列表适配器
 */
public class PaySelectorAdapter extends BaseAdapter {
	private Context con;
	/**
	 * Entry text in display order; the string itself decides which icon is shown.
	 */
	private List<String> list;
	/**
	 * Compared with each entry using equals; only an exact match selects the first icon.
	 */
	private String box = "\u5237\u5361\u652f\u4ed8";
	/**
	 * An exact match with this value selects the second icon.
	 */
	private String mobile = "POS\u901a\u652f\u4ed8";

	public PaySelectorAdapter(Context con, List<String> list) {
		this.con = con;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PayHolder holder;
		if (view == null) {
			holder = new PayHolder();
			// The row is inflated against the parent for layout params, but attachToRoot is false
			// because the list attaches the row itself.
			view = LayoutInflater.from(con).inflate(
					R.layout.activity_paytype_choose_item, parent, false);
			holder.iView = (ImageView) view.findViewById(R.id.csli_iv);
			holder.tv = (TextView) view.findViewById(R.id.csli_text);
			view.setTag(holder);
		} else {
			holder = (PayHolder) view.getTag();
		}
		if (list.get(position).equals(box)) {
			holder.iView.setImageResource(R.drawable.chinaums_hezi);
		} else if (list.get(position).equals(mobile)) {
			holder.iView.setImageResource(R.drawable.chinaums_kuaijie);
		} else {
			// The image is cleared for unmatched names so that a recycled row does not keep an
			// earlier row's icon.
			holder.iView.setImageDrawable(null);
		}
		holder.tv.setText(list.get(position));
		return view;
	}

	class PayHolder {
		ImageView iView;
		TextView tv;
	}

}
