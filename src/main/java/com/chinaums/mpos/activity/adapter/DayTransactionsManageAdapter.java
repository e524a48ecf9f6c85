/*
 * Shows the management menu, where each row is an icon and a title taken from a map. A tap on a
 * row is sent to DayTransactionManageActivity by comparing the row's title with string resources,
 * so the displayed text decides which action runs. The context given to the constructor must be
 * that activity, because it is cast when the weak reference is made.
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
import com.chinaums.mpos.activity.management.DayTransactionManageActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

public class DayTransactionsManageAdapter extends BaseAdapter {
	
	WeakReference<DayTransactionManageActivity> weak;
    private LinkedList<HashMap<String, Object>> listItems;//列表数据
    private LayoutInflater listContainer;  				//视图容器
    private Context context;						//运行上下文
    	
    public DayTransactionsManageAdapter(Context context,LinkedList<HashMap<String, Object>> listItems) {
    	this.context=context;
    	// Weak so that the click listeners do not keep the activity reachable; each click fetches
    	// it again.
    	weak = new WeakReference<DayTransactionManageActivity>((DayTransactionManageActivity)context);
        listContainer= LayoutInflater.from(context);
        this.listItems=listItems;
    }

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView listItemView = null;
        if (convertView == null) {
        	listItemView = new ListItemView();
             
            convertView = listContainer.inflate(R.layout.activity_managecenter_listitem, null); 
    
            listItemView.iconImageView = (ImageView)convertView.findViewById(R.id.managecenter_imageview);
            listItemView.titleName = (TextView)convertView.findViewById(R.id.managecenter_titletext);
            listItemView.linearCenter1 = (LinearLayout)convertView.findViewById(R.id.linear_center1);
            listItemView.linearCenterImageview = (LinearLayout)convertView.findViewById(R.id.linear_imageview);
            convertView.setTag(listItemView);
        }else{
        	listItemView = (ListItemView)convertView.getTag();
        }
		
		// "item_imageview" must hold a drawable resource id as a decimal number; a missing key
		// becomes "null" and parseInt throws NumberFormatException.
		int imageview = Integer.parseInt(String.valueOf(listItems.get(position).get("item_imageview")));
		final String title_text = String.valueOf(listItems.get(position).get("item_title"));
		
		// The default background is set on every bind before the override below, so a recycled row
		// never keeps the highlighted background of an earlier row.
		listItemView.linearCenterImageview.setBackgroundResource(R.drawable.electronic_cash_transaction_bg);
		if(context.getResources().getString(R.string.manage_electronic_cash4).equals(title_text)){
			listItemView.linearCenterImageview.setBackgroundResource(R.drawable.payments_centermanager_noselect);
		}
		
		listItemView.iconImageView.setImageResource(imageview);
		listItemView.titleName.setText(title_text);
		
		// The three title checks are separate ifs; a title that matches none of the resources
		// makes the tap do nothing.
		listItemView.linearCenter1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DayTransactionManageActivity cont=weak.get();
				if(context.getResources().getString(R.string.manage_electronic_cash1).equals(title_text)){
					cont.btnClickSentCashTransaction();
				}
				//电子现金没有上载的交易
				if(context.getResources().getString(R.string.manage_electronic_cash2).equals(title_text)){
					cont.btnClickNoSentCashTransaction();
				}
				//当日交易查询
				if(context.getResources().getString(R.string.manage_electronic_cash4).equals(title_text)){
					cont.btnClickTransactionDday();
				}		
			}
		});
		
		return convertView;
	}

    public final class ListItemView{				//自定义控件集合   

           ImageView iconImageView;	
           TextView titleName;	
           LinearLayout linearCenter1;
           LinearLayout linearCenterImageview;
    }
}
