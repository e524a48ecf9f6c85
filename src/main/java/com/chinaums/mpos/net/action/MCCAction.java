/*
 * Fetches the MCC category list. The response returns a type, a count, the list and a memo.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.model.Mccinfo;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * MCC品类查询
 * 
 */
public class MCCAction {
	public static class MCCRquest extends BaseRequest {
		public String msgType = "71000514";
		/**
		 * Set from ConfigManager when the request is constructed.
		 */
		public String orderSource = ConfigManager.getOSType();

		@Override
		public String getFunctionCode() {
			return "81010004";
		}
	}

	public static class MCCResponse extends NormalResponse {
		public String type;
		public String mccCount;
		public List<Mccinfo> mccList;
		public String memo;
	}
	
}
