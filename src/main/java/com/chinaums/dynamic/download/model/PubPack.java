/*
 * Base for shared packs: refresh does nothing but prepare, and the prepare result sets the show
 * state to NORMAL on success or UNAVAILABLE on failure. It reports no dependency classes and no
 * open URL, and initPack returns false.
 */
package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.cons.DynamicBizShowState;
import com.chinaums.dynamic.download.process.ResourceManagerListener;

/**
 * 公用包基础类
 */
public abstract class PubPack extends BasePack {

	@Override
	public void refresh(ResourceManagerListener listener) throws Exception {
		prepare(listener);
	}

	@Override
	public Class<?>[] getDependentClasses() throws Exception {
		return null;
	}

	@Override
	protected boolean initPack() throws Exception {
		return false;
	}

	@Override
	protected void changedShowState(boolean isPrepareSuccess) throws Exception {
		if(isPrepareSuccess){
			setShowState(DynamicBizShowState.NORMAL);
		}else{
			setShowState(DynamicBizShowState.UNAVAILABLE);
		}
	}

	@Override
	public String getOpenUrl(String param) {
		return null;
	}
}
