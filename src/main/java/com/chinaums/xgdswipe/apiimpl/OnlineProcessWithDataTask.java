/*
 * Requests online processing, passing impl.resultMap as it stands when the task runs, reached
 * through the EMV listener.
 */
package com.chinaums.xgdswipe.apiimpl;

class OnlineProcessWithDataTask implements Runnable {
	
	final EmvProcessListener outer;

	OnlineProcessWithDataTask(EmvProcessListener outer){
		this.outer = outer;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onRequestOnlineProcess(this.outer.impl.resultMap);
		}
}
