/*
 * Callback that EngineGuanzi.setRecResult invokes with each recognition result.
 */
package com.ixlevia.guanzi;

public interface IMPRMBDetectFinishListener {
	
	public void onRMBDetectFinish(String RecResult);
}
