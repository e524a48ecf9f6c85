/*
 * Checked Exception subclass with a no-argument constructor and a message constructor.
 */
package com.unionpay.mysends.view.sort;

public class ContactItemException extends Exception {
	public ContactItemException() {
		super();
	}

	public ContactItemException(String detailMessage) {
		super(detailMessage);
	}
}
