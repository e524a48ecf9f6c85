package com.unionpay.mysends.view.sort;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {

	/**
	 * Orders items by getItemForIndex(). If either value is null, the left item sorts first.
	 */
	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {

		if (null == lhs.getItemForIndex() || null == rhs.getItemForIndex()) {
			return -1;
		}

		return (lhs.getItemForIndex().compareTo(rhs.getItemForIndex()));
	}
}
