/*
 * Adapter base where every row allows swiping unless getSwipEnableByPosition is overridden.
 */
package com.unionpay.mysends.view.listView.swipeMenu;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter{
	public boolean getSwipEnableByPosition(int position){
		return true;
	}
}
