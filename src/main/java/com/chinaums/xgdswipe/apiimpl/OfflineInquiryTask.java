/*
 * Forwards the inquiry table captured at construction unchanged to the delegate's
 * onReturnOfflineInquiry, keeping its raw Hashtable type.
 */
package com.chinaums.xgdswipe.apiimpl;

import java.util.Hashtable;

class OfflineInquiryTask implements Runnable {
	
	final EmvProcessListener outer;
	final Hashtable inquiryData;

	OfflineInquiryTask(EmvProcessListener outer,Hashtable inquiryData){
		this.outer = outer;
		this.inquiryData = inquiryData;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnOfflineInquiry(this.inquiryData);
		}
}
