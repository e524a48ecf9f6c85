/*
 * Implementers fill the passed menu by calling its addMenuItem.
 */
package com.unionpay.mysends.view.listView.swipeMenu;

/**
 * 为列表行创建侧滑菜单
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
