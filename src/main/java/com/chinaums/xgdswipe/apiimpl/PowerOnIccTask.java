/*
 * Reports a successful IC card power-on with the fixed string FFFFFFFF, the ATR given at
 * construction and its character length.
 */
package com.chinaums.xgdswipe.apiimpl;

class PowerOnIccTask implements Runnable{
	
	final UMSSwipeICCImpl impl;
	final String atr;

	PowerOnIccTask(UMSSwipeICCImpl impl,String atr){
		this.impl = impl;
		this.atr = atr;
	}
	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onReturnPowerOnIccResult(true, "FFFFFFFF", this.atr, this.atr.length());
	}

}
