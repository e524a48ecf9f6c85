/*
 * Requests online processing from the delegate with a null map instead of impl.resultMap.
 */
package com.chinaums.xgdswipe.apiimpl;

class OnlineProcessNullTask implements Runnable {
	
	final EmvProcessListener outer;
	
	OnlineProcessNullTask(EmvProcessListener outer){
		this.outer = outer;
	}
	
	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onRequestOnlineProcess(null);
		}
	}
