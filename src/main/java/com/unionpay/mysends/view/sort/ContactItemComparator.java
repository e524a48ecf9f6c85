package com.unionpay.mysends.view.sort;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {

	/**
	 * Orders items by getItemForIndex(). Items with a null value sort first.
	 */
	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {

		if (null == lhs.getItemForIndex() || null == rhs.getItemForIndex()) {
			return (null == lhs.getItemForIndex() ? 0 : 1) - (null == rhs.getItemForIndex() ? 0 : 1);
		}

		return (lhs.getItemForIndex().compareTo(rhs.getItemForIndex()));
	}
}
