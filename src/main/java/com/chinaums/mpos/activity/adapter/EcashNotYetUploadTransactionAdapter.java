/*
 * Lists electronic-cash transactions that have not been uploaded yet, one Hashtable of string
 * fields per row. It shows the formatted card number, amount and time, and always the same success
 * status. An employee field is shown only when the stored identifier begins with the check-card
 * head followed by the current customer id, and in that case the prefix is removed before display.
 */
package com.chinaums.mpos.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.util.Common;

import java.util.Hashtable;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class EcashNotYetUploadTransactionAdapter extends BaseAdapter {

	private List<Hashtable<String, String>> mList;
	private LayoutInflater mInflater;

	public EcashNotYetUploadTransactionAdapter(Context context, List<Hashtable<String, String>> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listItemView = null;
		if (convertView == null) {
			listItemView = new ViewHolder();
			// 获取list_item布局文件的视图
			convertView = mInflater.inflate(R.layout.activity_ecash_notyet_upload_listitem, null);
			// 获取控件对象
			listItemView.cardNo = (TextView) convertView.findViewById(R.id.ecash_cardno);
			listItemView.employee = (TextView) convertView.findViewById(R.id.employee_no);
			listItemView.money = (TextView) convertView.findViewById(R.id.ecash_transaction_money);
			listItemView.status = (TextView) convertView.findViewById(R.id.ecash_transaction_status);
			listItemView.time = (TextView) convertView.findViewById(R.id.ecash_transaction_time);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}

		String cardNo = getValue("PAN", position);
		listItemView.cardNo.setText(Common.getFormatCardNo(cardNo));

		String employee = getValue("identifier", position);
		// INVISIBLE keeps the space of the employee field, so rows with and without an employee
		// line up alike.
		if (Common.hasValue(employee)) {
			listItemView.employee.setVisibility(View.VISIBLE);
			listItemView.employee.setText(employee);
		} else {
			listItemView.employee.setVisibility(View.INVISIBLE);
			listItemView.employee.setText("");
		}

		String money = getValue("transactionAmount", position);
		listItemView.money.setText(Common.moneyTran(money, 1));

		// The status is the same string on every row; the row map is not consulted.
		listItemView.status.setText(R.string.transactionStatusOK);

		String time = getValue("transactionTime", position);
		listItemView.time.setText(Common.getStringByFormat(time, "yyyy-MM-dd HH:mm:ss"));

		return convertView;
	}

	public final class ViewHolder { // 自定义控件集合
		// 卡号
		TextView cardNo;
		// 卡片关联员工(若有)
		TextView employee;
		// 状态
		TextView status;
		// 金额
		TextView money;
		// 时间
		TextView time;
	}

	/**
	 * Returns null when the row is null or empty, or when the key is missing, except for
	 * "identifier", which always comes back as a string. An identifier that is missing or lacks
	 * the prefix gives "". Example: if the head plus the customer id is "X42", the identifier
	 * "X4207" gives "07" and "Y4207" gives "".
	 */
	private String getValue(String key, int position) {
		String re = null;
		Hashtable<String, String> hashtable = mList.get(position);
		if (hashtable != null && !hashtable.isEmpty()) {
			re = hashtable.get(key);
			if ("identifier".equals(key)) {
				if (re == null) {
					re = "";
				} else {
					String head = Common.MPOS_CHECK_CARD_IDENTIFIER_HEAD + SessionManager.getCustomerId();
					if (Common.hasValue(re) && re.startsWith(head)) {
						re = re.substring(head.length());
					} else {
						re = "";
					}
				}
			}
		}
		return re;
	}
}
