/*
 * Request and response shapes for sending the IDs of accepted public keys and applications to the
 * server. The request lists those entries in keyList with the device box ID and flags for a
 * complete or forced update, under function code 81010004.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.model.CardPublicKeyDetail;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * 公钥、APPLICATION受理成功后将受理的ID上传到服务器
 * 
 *
 */

public class UpdateDeviceRidOrAidAction {

	public static class Request extends BaseRequest {

		// false:没更新完整
		// true:更新完整
		public String isUpdated;
		public String isForce;
		public String msgType = "71000556";
		public String boxId;
		public String orderSource = ConfigManager.getOSType();

		public List<CardPublicKeyDetail> keyList;// RID或AID
		                                                                        
		@Override
		public String getFunctionCode() {
			return "81010004";// 交易接口
		}

		@Override
		public int[] getRequestingMsg() {
			// Replaces the default progress text with the activation message while this request
			// runs.
			return new int[]{R.string.pos_activing};
		}
	}

	public static class Response extends NormalResponse {

	}

}
