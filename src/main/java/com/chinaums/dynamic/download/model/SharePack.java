package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.DataUtil;

/**
 * Description: 公用包
 */

public class SharePack extends PubPack {


	@Override
	protected boolean initPack() throws Exception {
		// Overrides PubPack, which returns false.
		return true;
	}

	@Override
	public String getOpenUrl(String param) {

		// Same URL shape as LocalBizPack's default, without an entrance path.
		return "ums://biz/" + getBizCode() +  "/index.op?param=" + (Common.isBlank(param) ? "" :  DataUtil.encryptBase64(param));
	}
}
