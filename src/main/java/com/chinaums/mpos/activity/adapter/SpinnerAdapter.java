/*
 * Supplies an array of strings as single-text rows, reusing each row through a HoldView kept in
 * its tag. The text size is chosen once per inflated row from the screen shape reported by
 * DataManager.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.DataManager;

public class SpinnerAdapter extends BaseAdapter {
	private String[] questions;
	private Context context;
	class HoldView {
		TextView msg;
	}

	public SpinnerAdapter(Context context, String[] questions) {
		this.context = context;
		this.questions = questions;
	}

	@Override
	public int getCount() {
		return questions.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView v;
		if (convertView == null) {
			v = new HoldView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.spinner_adapter_item, null);
			v.msg = (TextView) convertView.findViewById(R.id.msg_spinner);
			// Size unit 0 is pixels, which matches what getDimension returns. A screen wider than
			// it is tall gets the larger pad size; any other shape gets the normal size.
			if (DataManager.getScreen_width() > DataManager.getScreen_height()) {
				v.msg.setTextSize(0, context.getResources().getDimension(
						R.dimen.pad_big_size));
			} else {
				v.msg.setTextSize(0, context.getResources().getDimension(
						R.dimen.normal_text_size));
			}
			convertView.setTag(v);
		} else {
			v = (HoldView) convertView.getTag();
		}

		v.msg.setText(questions[position]);

		return convertView;
	}

}
