/*
 * Plain holder for a business group's code, display name and sort number; the accessors are final
 * so subclasses cannot override them, and the sort number is a boxed Integer that may be null.
 */
package com.chinaums.dynamic.download.model;

public class BizGroup {

	private String groupCode;
	private String groupName;
	private Integer groupSortNumber;

	public final String getGroupCode() {
		return groupCode;
	}

	public final void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public final String getGroupName() {
		return groupName;
	}

	public final void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public final Integer getGroupSortNumber() {
		return groupSortNumber;
	}

	public final void setGroupSortNumber(Integer groupSortNumber) {
		this.groupSortNumber = groupSortNumber;
	}

}
