/*
 * Two no-argument callbacks, onRefresh and onLoadMore, for implementers to supply.
 */
package com.chinaums.mpos.view;

public interface AbOnListViewListener {

	public void onRefresh();

	public void onLoadMore();
	
}
