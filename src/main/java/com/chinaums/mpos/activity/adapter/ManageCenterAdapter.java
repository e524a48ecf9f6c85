/*
 * Backs a list of management-center entries, each a map whose "item_imageview" value holds an icon
 * resource id and whose "item_title" value holds the display text. getView reuses rows through a
 * ListItemView holder stored as the row's tag. It then compares the title with several string
 * resources to choose the icon background, the divider style and the click action. Clicks reach
 * the owning screen only through the TransactionAdapterCallback given to the constructor, and a
 * title that matches none of the five callback strings gets a listener that does nothing.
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

import java.util.HashMap;
import java.util.LinkedList;

public class ManageCenterAdapter extends BaseAdapter{
	
	/**
	 * Receives the navigation calls made from row clicks; it is never checked for null, so
	 * clicking a row with a matching title needs a non-null callback.
	 */
	private TransactionAdapterCallback callback;
	/**
	 * Rows in display order; the adapter keeps the caller's list reference, so changes the caller
	 * makes show up after the list is refreshed.
	 */
	private LinkedList<HashMap<String,Object>> listItems;
	private Context context;
	private LayoutInflater listContainer;
	
	/**
	 * One method per row title that opens a screen; the method called is chosen only by matching
	 * the row title to a string resource inside getView's click listener.
	 */
	public static interface TransactionAdapterCallback {
		void toTransactionDay();
		void toAgentPaymentTransaction();
		void toTransactionHistory();
		void toTransactionConvenience();
		void toAgriculturalPurchase();
	}
	
	public ManageCenterAdapter(Context con, LinkedList<HashMap<String,Object>> list, TransactionAdapterCallback callback){
		this.context  = con;
		this.listContainer = LayoutInflater.from(context);
		this.callback = callback;
		listItems = list;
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
        // Child views are inflated and looked up only for a fresh row; a recycled convertView
        // already carries its holder as its tag.
        if(convertView == null){
        	listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.activity_managecenter_listitem, null);
            listItemView.iconImageView = (ImageView)convertView.findViewById(R.id.managecenter_imageview);
            listItemView.titleName = (TextView)convertView.findViewById(R.id.managecenter_titletext);
            listItemView.bottom_line = (TextView)convertView.findViewById(R.id.bottom_line);
            listItemView.bottom_line_long = (TextView)convertView.findViewById(R.id.bottom_line_long);
            listItemView.linear_center1 = (LinearLayout)convertView.findViewById(R.id.linear_center1);
            listItemView.linear_center_imageview = (LinearLayout)convertView.findViewById(R.id.linear_imageview);
            convertView.setTag(listItemView);

        }else {
            listItemView = (ListItemView)convertView.getTag();
        }
        
        // The icon value goes through String.valueOf and then parseInt, so it may be stored as an
        // Integer or as a numeric String; a missing key becomes "null" and parseInt throws
        // NumberFormatException.
        int imageview = Integer.parseInt(String.valueOf(listItems.get(position).get("item_imageview")));
        final String title_text = String.valueOf(listItems.get(position).get("item_title"));
        
        //还原下划线
        listItemView.bottom_line.setVisibility(View.VISIBLE);
        // A recycled row may still show the long divider from an earlier row, so both dividers are
        // reset here before the title check below can switch them again.
        listItemView.bottom_line_long.setVisibility(View.GONE);
        
        //设置图标背景的样式
        int linearCenteImgviewBg = R.drawable.transaction_centermanager_noselect;
        // The transaction background is the default; the first title that matches in this chain
        // replaces it, and the two pay-check titles share one drawable.
        if(context.getResources().getString(R.string.brush_top_text).equals(title_text))
        	linearCenteImgviewBg = R.drawable.posmanager_centermanager_noselect;
        else if(context.getResources().getString(R.string.pocket_network_services).equals(title_text))
        	linearCenteImgviewBg = R.drawable.pocket_services_centermanager_noselect;
        else if(context.getResources().getString(R.string.accountManager).equals(title_text))
        	linearCenteImgviewBg = R.drawable.account_manager_centermanager_noselect;
        else if(context.getResources().getString(R.string.cashierManager).equals(title_text))
        	linearCenteImgviewBg = R.drawable.cashier_management_noselect;
        else if(context.getResources().getString(R.string.cashier_pay_check).equals(title_text))
        	linearCenteImgviewBg = R.drawable.management_pay_check_noselect;
        else if(context.getResources().getString(R.string.shopmanager_pay_check).equals(title_text))
        	linearCenteImgviewBg = R.drawable.management_pay_check_noselect;
        else if(context.getResources().getString(R.string.aboutUMS).equals(title_text))
        	linearCenteImgviewBg = R.drawable.about_centermanager_noselect;
        // The background is set on every bind, including the default, so a recycled row never
        // keeps another row's background.
        listItemView.linear_center_imageview.setBackgroundResource(linearCenteImgviewBg);
        
        //赋值
        listItemView.iconImageView.setImageResource(imageview);
        listItemView.titleName.setText(title_text);
        
        // Only the row whose title equals this string shows the long bottom line in place of the
        // short one.
        if(context.getResources().getString(R.string.agricultural_purchase_transaction).equals(title_text)){
        	listItemView.bottom_line.setVisibility(View.GONE);
            listItemView.bottom_line_long.setVisibility(View.VISIBLE);
        }
        
        //添加点击事件
        listItemView.linear_center1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// title_text is final and captured, so each listener acts on the title bound with
				// it. The checks are separate ifs, so if two of these resources held the same
				// text, one click would call each matching callback.
				if(context.getResources().getString(R.string.todayGatheringTrade).equals(title_text)){
					callback.toTransactionDay();
				}
				if(context.getResources().getString(R.string.historyGatheringTrade).equals(title_text)){
					callback.toTransactionHistory();
				}
				if(context.getResources().getString(R.string.real_payment_transaction_times).equals(title_text)){
					callback.toAgentPaymentTransaction();
				}
				if(context.getResources().getString(R.string.transactionConvenieceTrade).equals(title_text)){
					callback.toTransactionConvenience();
				}
				if(context.getResources().getString(R.string.agricultural_purchase_transaction).equals(title_text)){
					callback.toAgriculturalPurchase();
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the child views found at inflation so rebinding a recycled row skips findViewById;
	 * its fields are written only in getView.
	 */
	public final class ListItemView{
        ImageView iconImageView;
        TextView titleName;
        TextView bottom_line;
        TextView bottom_line_long;
        LinearLayout linear_center1;
        LinearLayout linear_center_imageview;
    }

}
