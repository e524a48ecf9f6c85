/*
 * Holds a named list of app items; each new instance takes the next group id, starting at 1.
 */
package com.chinaums.mpos.business;

import com.chinaums.mpos.model.ListItemInfo;

import java.util.List;

public class AppGroupBean
{
	public String name;
	public int groupId = ++groupIdCounter;
	public List<ListItemInfo> apps;
	
	private static int groupIdCounter = 0;
}
