/*
 * Shows a list of banks grouped under abbreviation letters. Each row shows the bank name, and it
 * shows a letter header only when its letter differs from the previous row's. A divider is shown
 * only when the next row has the same letter. The grouping works only if the list keeps entries
 * with the same letter next to each other. A row is marked as selected only when the inquiry
 * activity's static request code equals the deposit bank view id and the session's selected bank
 * name equals the row's name.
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
import com.chinaums.mpos.activity.acquire.AuditBankInquiryActivity;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.BankInfo;

import java.util.List;

/**
 * 银行列表adapter
 */
public class BankListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BankInfo> list;
	public BankListAdapter(Context context,List<BankInfo> list){
		inflater=LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.location_select_item,
					null);
			holder = new ViewHolder();
			holder.location_letter = (TextView) convertView
					.findViewById(R.id.location_letter);
			holder.location_name = (TextView) convertView
					.findViewById(R.id.location_name);

			holder.isSelect = (ImageView) convertView
					.findViewById(R.id.location_isCheck);
			holder.line = (LinearLayout) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// The session's selected bank name is read only when the request code matches, and equals
		// is called on it, so it must not be null in that case.
		if ((AuditBankInquiryActivity.requestCode== R.id.iv_deposit_bank)&&SessionManager.getInstance()
				.getOpenInfo().bankCurrentSelect
				.equals(list.get(position).getBankName())) {
			holder.isSelect.setImageResource(R.drawable.location_select);
		} else{
			// Rows that are not selected get a colour resource as their image, which also clears a
			// check mark left on a reused row.
			holder.isSelect.setImageResource(R.color.login_bg);
		}
		holder.location_name.setText(list.get(position).getBankName());
		String currentLetter = list.get(position).getAbbrLet();
		
		String lastLetter;
		// Rows at either end of the list compare against an empty string where they have no
		// neighbour.
		if(position > 0) {
			lastLetter = list.get(position - 1).getAbbrLet();
		}else {
			lastLetter = "";
		}
		String nextLetter;
		if(position + 1 < list.size()) {
			nextLetter = list.get(position + 1).getAbbrLet();
		}else {
			nextLetter = "";
		}
		if (!nextLetter.equals(currentLetter)) {
			holder.line.setVisibility(View.GONE);
		}else {
			holder.line.setVisibility(View.VISIBLE);
		}

		if (!lastLetter.equals(currentLetter)) {
			// The letter 热 is shown as the longer heading 热门银行.
			if ("热".equals(currentLetter)) {
				currentLetter = "热门银行";
			}
			holder.location_letter.setText(currentLetter);
			holder.location_letter.setVisibility(View.VISIBLE);
		}else{
			holder.location_letter.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public class ViewHolder {
		TextView location_letter;
		TextView location_name;
		ImageView isSelect;
		LinearLayout line;
	}

}
