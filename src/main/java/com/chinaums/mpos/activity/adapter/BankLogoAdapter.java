/*
 * Shows bank logos and names two per row, taken from two parallel arrays of resource ids. The row
 * for a position uses array indexes 2*position and 2*position+1. getCount rounds up, so an odd
 * number of banks gives a last row with one entry, and its second slot is blanked out.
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

public class BankLogoAdapter extends BaseAdapter {
	private int[] listLogo ;
	/**
	 * Indexed the same way as listLogo, so it needs at least as many entries.
	 */
	private int[] listBankName;
	private LayoutInflater inflater;
	private Context context;

	public BankLogoAdapter(Context context,int[] list_logo,int[] list_bankName) {
		this.listLogo = list_logo;
		this.listBankName = list_bankName;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// 每行显示两个银行
		if (listLogo.length%2==0) {
			// Examples: 4 logos give 2 rows, and 5 logos give 5/2+1 = 3 rows.
			return listLogo.length/2;
		}else{
			return (listLogo.length/2+1);
		}
		
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers get null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HoldView holdView;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = inflater.inflate(R.layout.bank_logo_item,
					null);
			holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1_bank_logo);
			holdView.iv2 = (ImageView) convertView.findViewById(R.id.iv2_bank_logo);
			holdView.bankName1 = (TextView) convertView.findViewById(R.id.bank_name1);
			holdView.bankName2 = (TextView) convertView.findViewById(R.id.bank_name2);
			holdView.bank_logo2_layout = (LinearLayout) convertView.findViewById(R.id.bank_logo2_layout);
			convertView.setTag(holdView);
		}else {
			holdView = (HoldView) convertView.getTag();
		}

		// (position+1)*2-2 equals 2*position, so row 2 shows index 4 here and index 5 in the
		// second slot.
		holdView.iv1.setImageResource(listLogo[(position+1)*2-2]);
		holdView.bankName1.setText(listBankName[(position+1)*2-2]);
		
		// The second slot is filled only if its index is inside the logo array; with 5 logos, row
		// 2 checks index 5, which is out of range, so the slot is cleared.
		if(((position+1)*2-1)<listLogo.length){
			holdView.iv2.setImageResource(listLogo[(position+1)*2-1]);
			holdView.bankName2.setText(listBankName[(position+1)*2-1]);
			holdView.bank_logo2_layout.setBackgroundResource(R.drawable.bank_logo_bg);
		} else{
			// Text, image and background are all reset so a reused row shows no leftover second
			// bank.
			holdView.bankName2.setText("");
			holdView.iv2.setImageResource(R.drawable.whtie);
			holdView.bank_logo2_layout.setBackgroundResource(R.drawable.whtie);
		}
		return convertView;
	}
	
	class HoldView{
		ImageView iv1;
		ImageView iv2;
		TextView bankName1;
		TextView bankName2;
		LinearLayout bank_logo2_layout;
	}

}
