/*
 * Requests online processing from the delegate with the shared impl.resultMap, read at run time
 * through outer.impl.
 */
package com.chinaums.xgdswipe.apiimpl;

class OnlineProcessRetryTask implements Runnable {
	
	final EmvProcessListener outer;
	
	OnlineProcessRetryTask(EmvProcessListener outer){
		this.outer = outer;
	}
	
	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onRequestOnlineProcess(this.outer.impl.resultMap);
		}

}
