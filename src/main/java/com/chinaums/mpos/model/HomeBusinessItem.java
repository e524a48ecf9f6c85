/*
 * Pairs a title resource id and an icon resource id with a Runnable for one cashier home-page
 * business entry.
 */
package com.chinaums.mpos.model;

/**
 * 收银台首页各项业务
 */
public class HomeBusinessItem {
    public int titleId;
    public int iconId;
    public Runnable action;

    public HomeBusinessItem(int titleId, int iconId, Runnable action) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.action = action;
    }
}
