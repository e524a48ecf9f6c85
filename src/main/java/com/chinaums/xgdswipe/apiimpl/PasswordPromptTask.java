/*
 * Asks the delegate to display a fixed prompt asking for the password.
 */
package com.chinaums.xgdswipe.apiimpl;

class PasswordPromptTask implements Runnable {
	
	final EmvProcessListener outer;

	PasswordPromptTask(EmvProcessListener outer){
		this.outer = outer;
	}

	@Override
	public void run() {
		UMSSwipeICCImpl.delegate.onDisplayText("请输入密码");
	}

}
